package edu.bu.signstream.ui.panels.table.sortable;

import edu.bu.signstream.media.fileNavigation.MediaTableModel;

/**
 * Sorting view of the media files table. Row and column arguments are view positions.
 */
public class CSFieldTableSorter extends TableSorter {
	private static final long serialVersionUID = 1L;

	public CSFieldTableSorter(MediaTableModel model) {
		super(model);
	}

	/**
	 * Has the table draw the cell at the given view position again.
	 */
	public void update(int row, int column) {
		// Negative positions, as from a table with no selection, are ignored instead of fired.
		if (row >= 0 && column >= 0) {
			fireTableCellUpdated(row, column);
		}
	}
}
