package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.ui.panels.table.sortable.TableSorter;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * Copies what is typed into a value editor into one column of the selected value row, so the
 * values table always shows the edited name or label. The delete button follows the selection.
 */
public class UpdateValueListener implements DocumentListener {

	private final JTextField textField;
	private final JTable table;
	private final DefaultTableModel model;
	private final int column;
	private final JButton deleteBtn;

	public UpdateValueListener(JTextField textField, JTable table, DefaultTableModel model, int column,
			JButton deleteBtn) {
		this.textField = textField;
		this.table = table;
		this.model = model;
		this.column = column;
		this.deleteBtn = deleteBtn;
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
		int row = table.getSelectedRow();
		// The delete button is checked again on every keystroke, so it stays disabled when no row
		// is selected.
		deleteBtn.setEnabled(row >= 0);
		if (row < 0) {
			return;
		}
		// The table may show the model through a sorter, so the selected view row is mapped to
		// its model row.
		if (table.getModel() instanceof TableSorter) {
			row = ((TableSorter) table.getModel()).modelIndex(row);
		}
		String text = textField.getText();
		// Only changed text is written. An edit that leaves the text equal to the cell fires no
		// table change.
		if (!text.equals(model.getValueAt(row, column))) {
			model.setValueAt(text, row, column);
		}
	}
}
