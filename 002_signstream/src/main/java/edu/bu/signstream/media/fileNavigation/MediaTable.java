package edu.bu.signstream.media.fileNavigation;

import edu.bu.signstream.ui.panels.table.sortable.CSFieldTableSorter;

import javax.swing.JTable;

/**
 * The table of media files, shown through its sorter. Columns cannot be dragged, since the
 * panel's column widths are looked up by model index.
 */
public class MediaTable extends JTable {

    public MediaTable(CSFieldTableSorter sorter) {
        // The sorter is the table's model, so the table sees rows in the sorter's order.
        super(sorter);
        getTableHeader().setReorderingAllowed(false);
    }
}
