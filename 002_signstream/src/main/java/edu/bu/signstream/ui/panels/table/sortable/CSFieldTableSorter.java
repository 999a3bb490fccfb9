package edu.bu.signstream.ui.panels.table.sortable;

import edu.bu.signstream.media.fileNavigation.MediaTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting view of a table model. A click on a column header sorts the rows by that column, a
 * second click on the same header reverses the order. Row and column arguments are view
 * positions; they are mapped to the wrapped model's rows.
 */
public class CSFieldTableSorter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final TableModel model;
	private Integer[] viewToModel;
	private int sortColumn = -1;
	private boolean ascending = true;

	public CSFieldTableSorter(MediaTableModel model) {
		this.model = model;
		this.viewToModel = new Integer[0];
		model.addTableModelListener(e -> {
			// Any change to the wrapped rows is re-sorted and passed on as a full refresh.
			reindex();
			fireTableDataChanged();
		});
		reindex();
	}

	/**
	 * Sorts on clicks on the given header.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		tableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int viewColumn = tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn < 0) {
					return;
				}
				int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
				ascending = column == sortColumn ? !ascending : true;
				sortColumn = column;
				reindex();
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Has the table draw the cell at the given view position again.
	 */
	public void update(int row, int column) {
		if (row >= 0 && column >= 0) {
			fireTableCellUpdated(row, column);
		}
	}

	@Override
	public int getRowCount() {
		return model.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(viewToModel[row], column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(viewToModel[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, viewToModel[row], column);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void reindex() {
		int rows = model.getRowCount();
		viewToModel = new Integer[rows];
		for (int i = 0; i < rows; i++) {
			viewToModel[i] = i;
		}
		if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
			return;
		}
		// Comparable values are compared directly, anything else by its text; empty cells come
		// first.
		Comparator<Integer> byColumn = (a, b) -> {
			Object va = model.getValueAt(a, sortColumn);
			Object vb = model.getValueAt(b, sortColumn);
			if (va == null || vb == null) {
				return va == null ? (vb == null ? 0 : -1) : 1;
			}
			if (va instanceof Comparable && va.getClass().isInstance(vb)) {
				return ((Comparable) va).compareTo(vb);
			}
			return va.toString().compareTo(vb.toString());
		};
		Arrays.sort(viewToModel, ascending ? byColumn : byColumn.reversed());
	}
}
