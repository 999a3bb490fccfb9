package edu.bu.signstream.ui.panels.table.sortable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A view of a table model whose rows can be sorted by a column. A click on a column header sorts
 * by that column, a second click on the same header reverses the order. Edits of existing rows
 * keep the current row order, so a row being edited does not move away from its selection; rows
 * added to the model are shown at the end until the next sort.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 1L;

	private final TableModel model;
	// viewToModel.get(viewRow) is the model row shown at viewRow
	private final List<Integer> viewToModel = new ArrayList<Integer>();
	/**
	 * -1 means unsorted: rows keep model order.
	 */
	private int sortingColumn = -1;
	private boolean ascending = true;
	private JTableHeader tableHeader;
	private final MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewColumn = tableHeader.columnAtPoint(e.getPoint());
			if (viewColumn < 0) {
				return;
			}
			int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
			// The header column is converted to a model column, so sorting still follows the data
			// when columns are moved. A click on a new column starts ascending.
			sortByColumn(column, column == sortingColumn ? !ascending : true);
		}
	};

	public TableSorter(TableModel model) {
		this.model = model;
		resetMapping();
		model.addTableModelListener(this);
	}

	/**
	 * Makes clicks on the header sort the table.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		this.tableHeader = tableHeader;
		tableHeader.addMouseListener(headerListener);
	}

	private void sortByColumn(int column, boolean ascending) {
		this.sortingColumn = column;
		this.ascending = ascending;
		// Rebuilt from model order before sorting, so rows appended since the last sort take part.
		// Collections.sort is stable, so equal cells keep model order.
		resetMapping();
		sort();
		fireTableDataChanged();
	}

	/**
	 * The model row shown at the given view row.
	 */
	public int modelIndex(int viewIndex) {
		return viewToModel.get(viewIndex);
	}

	/**
	 * The view row showing the given model row, or -1.
	 */
	private int viewIndex(int modelIndex) {
		// Linear search, costing one pass over the view per call.
		return viewToModel.indexOf(modelIndex);
	}

	private void resetMapping() {
		viewToModel.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			viewToModel.add(i);
		}
	}

	private void sort() {
		if (sortingColumn < 0) {
			return;
		}
		// Strings compare by the default locale's collation, not by character codes.
		final Collator collator = Collator.getInstance();
		Comparator<Integer> comparator = new Comparator<Integer>() {
			@SuppressWarnings("unchecked")
			public int compare(Integer row1, Integer row2) {
				Object o1 = model.getValueAt(row1, sortingColumn);
				Object o2 = model.getValueAt(row2, sortingColumn);
				int result;
				// Empty cells sort before filled ones.
				if (o1 == null && o2 == null) {
					result = 0;
				} else if (o1 == null) {
					result = -1;
				} else if (o2 == null) {
					result = 1;
				} else if (o1 instanceof String && o2 instanceof String) {
					result = collator.compare((String) o1, (String) o2);
				} else if (o1 instanceof Comparable && o1.getClass().equals(o2.getClass())) {
					result = ((Comparable<Object>) o1).compareTo(o2);
				} else {
					result = collator.compare(o1.toString(), o2.toString());
				}
				// Negating also puts empty cells last in descending order.
				return ascending ? result : -result;
			}
		};
		Collections.sort(viewToModel, comparator);
	}

	/**
	 * Row updates are passed on at the rows that show them. Inserted rows are appended to the
	 * view, deleted rows are dropped from it; any other change rebuilds the view and sorts again.
	 */
	public void tableChanged(TableModelEvent e) {
		int first = e.getFirstRow();
		int last = e.getLastRow();
		if (e.getType() == TableModelEvent.UPDATE && first != TableModelEvent.HEADER_ROW
				&& last != Integer.MAX_VALUE && model.getRowCount() == viewToModel.size()) {
			for (int row = first; row <= last; row++) {
				int viewRow = viewIndex(row);
				if (viewRow >= 0) {
					fireTableRowsUpdated(viewRow, viewRow);
				}
			}
			return;
		}
		if (e.getType() == TableModelEvent.INSERT) {
			// Model rows at or after the insert point shift by count; inserting 2 rows at 3 turns
			// model row 5 into 7.
			int count = last - first + 1;
			for (int i = 0; i < viewToModel.size(); i++) {
				if (viewToModel.get(i) >= first) {
					viewToModel.set(i, viewToModel.get(i) + count);
				}
			}
			for (int row = first; row <= last; row++) {
				viewToModel.add(row);
			}
			// New rows are reported at the end of the view, not at their sorted position.
			fireTableRowsInserted(viewToModel.size() - count, viewToModel.size() - 1);
			return;
		}
		if (e.getType() == TableModelEvent.DELETE) {
			int count = last - first + 1;
			int removedAt = -1;
			// Walks backwards so a removal does not shift entries not yet visited.
			for (int i = viewToModel.size() - 1; i >= 0; i--) {
				int row = viewToModel.get(i);
				if (row >= first && row <= last) {
					viewToModel.remove(i);
					removedAt = i;
				} else if (row > last) {
					viewToModel.set(i, row - count);
				}
			}
			// The listeners are told once the mapping is complete; rows removed from several
			// places of a sorted view are passed on as a full change.
			if (count == 1) {
				// With a single row, removedAt is the only view row removed.
				fireTableRowsDeleted(removedAt, removedAt);
			} else {
				fireTableDataChanged();
			}
			return;
		}
		// Rebuilding instead of patching also covers changes that alter the row count without an
		// insert or delete event.
		resetMapping();
		sort();
		if (first == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	public int getRowCount() {
		return viewToModel.size();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelIndex(row), column);
	}
}
