package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A palette of the IPA symbols and diacritics of the coding scheme. A button types its character
 * into the text field being edited: the one last focused, or the one set as target. The palette's
 * window does not take the focus, so the caret stays in that field.
 */
public class IPAKeyboard {
	/**
	 * Shared by every palette and read at each open; until set, the palette has no buttons.
	 */
	private static String[] symbols = new String[0];
	// each diacritic is a preview character followed by the combining character
	private static String[] diacritics = new String[0];

	private JDialog dialog = null;
	private JTextComponent target = null;

	public IPAKeyboard() {
		// Remembers the last editable text component to hold the permanent focus. Focus moving to
		// anything else keeps the previous target.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
			Object owner = e.getNewValue();
			if (owner instanceof JTextComponent && ((JTextComponent) owner).isEditable()) {
				target = (JTextComponent) owner;
			}
		});
	}

	public static void setSymbols(String[] symbols) {
		IPAKeyboard.symbols = symbols;
	}

	public static void setDiacritics(String[] diacritics) {
		IPAKeyboard.diacritics = diacritics;
	}

	public void setTarget(JTextComponent target) {
		this.target = target;
	}

	/**
	 * Shows the palette, built from the current symbol and diacritic tables.
	 */
	public void open() {
		// A fresh window per open picks up tables set since the last one.
		if (dialog != null) {
			dialog.dispose();
		}
		dialog = new JDialog(SS3Singleton.getSignStreamApplication(), "IPA", false);
		dialog.setFocusableWindowState(false);
		JPanel symbolPanel = new JPanel(new GridLayout(0, 10));
		symbolPanel.setBorder(BorderFactory.createTitledBorder("Symbols"));
		for (String symbol : symbols) {
			symbolPanel.add(createButton(symbol, symbol));
		}
		JPanel diacriticPanel = new JPanel(new GridLayout(0, 10));
		diacriticPanel.setBorder(BorderFactory.createTitledBorder("Diacritics"));
		for (String diacritic : diacritics) {
			// Only the last character is typed, so an entry of a preview and a combining character
			// types the combining one. An empty entry throws here.
			diacriticPanel.add(createButton(diacritic, diacritic.substring(diacritic.length() - 1)));
		}
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(symbolPanel, BorderLayout.NORTH);
		dialog.getContentPane().add(diacriticPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setVisible(true);
	}

	public void close() {
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}

	/**
	 * The palette's window, or null before it was first opened.
	 */
	public JDialog getDialog() {
		return dialog;
	}

	private JButton createButton(String label, final String typed) {
		JButton button = new JButton(label);
		// A focusable button would take the focus, and the caret, away from the target.
		button.setFocusable(false);
		button.addActionListener(e -> type(typed));
		return button;
	}

	/**
	 * Types the text at the caret of the target, replacing its selection.
	 */
	public void type(String text) {
		if (target != null && target.isEditable() && target.isEnabled()) {
			target.replaceSelection(text);
			target.requestFocusInWindow();
		}
	}
}
