package edu.bu.signstream.ui.panels.codingScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a colour cell of the field tables: the cell becomes a button that opens a colour chooser.
 * OK takes the chosen colour; Cancel keeps the colour the cell had.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;

	private Color currentColor;
	private final JButton button;
	private final JColorChooser colorChooser;
	// made on the first edit, so tables that are never edited do not hold a dialog each
	private JDialog dialog = null;
	private static final String EDIT = "edit";

	public ColorEditor() {
		button = new JButton();
		button.setActionCommand(EDIT);
		button.addActionListener(this);
		button.setBorderPainted(false);

		colorChooser = new JColorChooser();
	}

	/**
	 * The button click opens the chooser; the chooser's OK stores its colour.
	 */
	public void actionPerformed(ActionEvent e) {
		if (EDIT.equals(e.getActionCommand())) {
			if (dialog == null) {
				// OK runs this editor with the dialog's "OK" command; Cancel has no listener.
				dialog = JColorChooser.createDialog(button, "Pick a Color", true, colorChooser, this, null);
			}
			// While the chooser is open, the button shows the colour the cell had.
			button.setBackground(currentColor);
			// The chooser opens on the cell's colour, not on the last colour picked in any cell.
			colorChooser.setColor(currentColor);
			dialog.setVisible(true);
			// The dialog is modal, so the cell is done once it closes.
			fireEditingStopped();
		} else {
			// Any command other than EDIT is the chooser's OK. Cancel never gets here, so
			// currentColor keeps the cell's value and the edit stores it unchanged.
			currentColor = colorChooser.getColor();
		}
	}

	public Object getCellEditorValue() {
		return currentColor;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// A cell that does not hold a colour starts as black.
		currentColor = (value instanceof Color) ? (Color) value : Color.black;
		return button;
	}
}
