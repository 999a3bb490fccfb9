/*
 * Holds the rows of the media-file table as Object arrays indexed by the column constants. Each
 * row is copied from the given data. The user ticks the display and delete boxes; addNewValue
 * appends a chosen file, deleteTableRows drops the ticked rows, and getMediaFiles turns every row
 * into a LoadedMediaFile. Each change fires the matching table event so the view refreshes.
 */
package edu.bu.signstream.media.fileNavigation;

import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Rows of {display, file, delete, id}: the two flags are check boxes, the id stays hidden.
 */
public class MediaTableModel extends AbstractTableModel {
    /**
     * These are positions in each row array. getColumnCount uses columnNames.length, so a header
     * with three names keeps ID out of the view while the rows still carry it.
     */
    private static final int DISPLAY = 0;
    private static final int FILE = 1;
    private static final int DELETE = 2;
    private static final int ID = 3;

    private final Object[] columnNames;
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();
    /**
     * Owner of the message dialog shown for a duplicate file.
     */
    private final JDialog parent;

    public MediaTableModel(Object[] columnNames, Object[][] data, JDialog parent) {
        this.columnNames = columnNames;
        this.parent = parent;
        for (Object[] row : data) {
            // The row arrays are copied, so later setValueAt calls do not change the caller's
            // arrays.
            rows.add(Arrays.copyOf(row, row.length));
        }
    }

    /**
     * A new file is displayed and has no id yet. A file already listed is refused with a message.
     */
    public void addNewValue(File file) {
        for (Object[] row : rows) {
            // The check uses File.equals, which compares paths as written, so it only catches a
            // file given by the same path.
            if (file.equals(row[FILE])) {
                JOptionPane.showMessageDialog(parent, file.getName() + " is already in the list.",
                        "Add Movie", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        // A new row starts with display ticked, delete unticked and a null id.
        rows.add(new Object[] {Boolean.TRUE, file, Boolean.FALSE, null});
        // The new row is the last one: with three rows before the add, row 3 is reported as
        // inserted.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /**
     * Removes the rows marked for deletion.
     */
    public void deleteTableRows() {
        // Only a delete cell holding Boolean.TRUE removes its row; a null or false cell keeps it.
        rows.removeIf(row -> Boolean.TRUE.equals(row[DELETE]));
        // The removed rows need not be next to each other, so the whole table is reported as
        // changed.
        fireTableDataChanged();
    }

    /**
     * One LoadedMediaFile per row; a file is loaded and displayed when its display box is
     * checked.
     */
    public ArrayList getMediaFiles() {
        ArrayList<LoadedMediaFile> files = new ArrayList<LoadedMediaFile>();
        for (Object[] row : rows) {
            File file = (File) row[FILE];
            SS3MediaFile mediaFile = new SS3MediaFile();
            mediaFile.setFile(file);
            // Rows added through addNewValue give a null id here.
            mediaFile.setId((String) row[ID]);
            boolean display = Boolean.TRUE.equals(row[DISPLAY]);
            LoadedMediaFile lFile = new LoadedMediaFile();
            lFile.setMediaFile(mediaFile);
            lFile.setLoaded(display);
            lFile.setDisplay(display);
            lFile.setLocated(file.exists());
            files.add(lFile);
        }
        return files;
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(columnNames[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boolean columns are drawn and edited by JTable as check boxes. File.class lets the table
        // use a renderer registered for that class.
        switch (column) {
            case DISPLAY:
            case DELETE:
                return Boolean.class;
            case FILE:
                return File.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the two check-box columns can be edited, so edits made in the table reach
        // setValueAt only for those columns.
        return column == DISPLAY || column == DELETE;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        rows.get(row)[column] = value;
        fireTableCellUpdated(row, column);
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }
}
