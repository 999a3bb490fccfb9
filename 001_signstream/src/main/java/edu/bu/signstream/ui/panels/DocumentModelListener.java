/*
 * Recomputes the button's enabled state from the field's whole text after every insert, removal or
 * attribute change that the document reports.
 */
package edu.bu.signstream.ui.panels;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Enables the button only while the text field holds some text.
 */
public class DocumentModelListener implements DocumentListener {

	private final JTextField textField;
	private final JButton button;

	public DocumentModelListener(JTextField textField, JButton button) {
		this.textField = textField;
		this.button = button;
	}

	public void changedUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	private void update() {
		// The event itself is not read, so every kind of change gives the same result; the button
		// keeps its state until the first change, because the constructor does not call update.
		button.setEnabled(textField.getText().length() > 0);
	}
}
