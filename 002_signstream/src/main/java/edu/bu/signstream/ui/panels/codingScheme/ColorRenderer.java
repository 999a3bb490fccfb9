package edu.bu.signstream.ui.panels.codingScheme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a colour cell of the field tables as a swatch. A cell that does not hold a colour is
 * left in the table's background.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Border unselectedBorder = null;
	private Border selectedBorder = null;
	private boolean isBordered = true;

	public ColorRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		// The label must be opaque for its background to be painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (color instanceof Color) {
			Color newColor = (Color) color;
			setBackground(newColor);
			// The tooltip gives the swatch's components from 0 to 255, for example "RGB value:
			// 255, 0, 0".
			setToolTipText("RGB value: " + newColor.getRed() + ", " + newColor.getGreen() + ", " + newColor.getBlue());
		} else {
			setBackground(table.getBackground());
			setToolTipText(null);
		}
		// An unbordered renderer keeps the label's own border.
		if (isBordered) {
			if (isSelected) {
				if (selectedBorder == null) {
					// Each border is made once and reused. It keeps the table colour it was made
					// with.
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
