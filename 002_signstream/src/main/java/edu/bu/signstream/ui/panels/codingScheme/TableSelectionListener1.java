package edu.bu.signstream.ui.panels.codingScheme;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Puts the name and label of the selected value row into the value editors and enables them and
 * the delete button; with no row selected they are emptied and disabled.
 */
public class TableSelectionListener1 implements ListSelectionListener {

	private final JTable table;
	private final JTextField nameTxt;
	private final JTextField labelTxt;
	private final JButton deleteBtn;

	public TableSelectionListener1(JTable table, JTextField nameTxt, JTextField labelTxt, JButton deleteBtn) {
		this.table = table;
		this.nameTxt = nameTxt;
		this.labelTxt = labelTxt;
		this.deleteBtn = deleteBtn;
	}

	public void valueChanged(ListSelectionEvent e) {
		// The fields are filled only once the selection settles, not at each step of a drag.
		if (e.getValueIsAdjusting()) {
			return;
		}
		int row = table.getSelectedRow();
		boolean selected = row >= 0;
		// Columns 0 and 1 of the values table are the value name and label.
		nameTxt.setText(selected ? (String) table.getValueAt(row, 0) : "");
		labelTxt.setText(selected ? (String) table.getValueAt(row, 1) : "");
		nameTxt.setEnabled(selected);
		labelTxt.setEnabled(selected);
		// The delete button follows the same rule as the editors: enabled only with a row
		// selected.
		deleteBtn.setEnabled(selected);
	}
}
