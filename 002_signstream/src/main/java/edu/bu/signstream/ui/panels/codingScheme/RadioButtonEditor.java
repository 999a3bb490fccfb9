package edu.bu.signstream.ui.panels.codingScheme;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Edits a boolean cell with a radio button instead of the check box the table would use. A click
 * flips the value and ends the edit at once.
 */
public class RadioButtonEditor extends DefaultCellEditor implements ItemListener {

	private static final long serialVersionUID = 1L;

	private final JRadioButton button = new JRadioButton();

	public RadioButtonEditor(JCheckBox checkBox) {
		// The check box only satisfies the superclass. The radio button is what the cell shows and
		// what its value comes from.
		super(checkBox);
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.addItemListener(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// The listener is off while the cell's value is loaded, so loading does not end the edit.
		button.removeItemListener(this);
		button.setSelected(Boolean.TRUE.equals(value));
		button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		button.addItemListener(this);
		return button;
	}

	public Object getCellEditorValue() {
		return Boolean.valueOf(button.isSelected());
	}

	public void itemStateChanged(ItemEvent e) {
		// Any change of state, on or off, ends the edit at once, so a single click commits.
		fireEditingStopped();
	}
}
