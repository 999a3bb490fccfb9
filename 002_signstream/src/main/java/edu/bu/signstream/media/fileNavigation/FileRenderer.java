/*
 * Renders a table cell holding a File as a label with the file's name as text and its absolute
 * path as tool tip, in the table's selection or normal colours. One renderer component is reused
 * for every cell, so each call resets the text, tool tip and colours. When bordered, the two matte
 * borders are built when first needed and kept.
 */
package edu.bu.signstream.media.fileNavigation;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a file cell by its name, with the full path as tool tip.
 */
public class FileRenderer extends JLabel implements TableCellRenderer {
    /**
     * Each border is made once, from the colour of the table in the first call that needs it, and
     * reused after that.
     */
    private Border unselectedBorder = null;
    private Border selectedBorder = null;
    private final boolean isBordered;

    /**
     * A bordered renderer frames the cell in the row's background colour.
     */
    public FileRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        // A JLabel is not opaque by default, so without this the background set for each cell
        // would not be painted.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A null cell gives empty text and no tool tip.
        File file = (File) value;
        setText(file == null ? "" : file.getName());
        setToolTipText(file == null ? null : file.getAbsolutePath());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        if (isBordered) {
            if (isSelected) {
                if (selectedBorder == null) {
                    // The border is 2 pixels at the top and bottom and 5 pixels at the sides.
                    selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
                }
                setBorder(unselectedBorder);
            }
        }
        return this;
    }
}
