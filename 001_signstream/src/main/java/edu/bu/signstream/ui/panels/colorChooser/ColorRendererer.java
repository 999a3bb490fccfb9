package edu.bu.signstream.ui.panels.colorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows an Item of the colour list as a swatch of its colour, with its text if it has any.
 */
public class ColorRendererer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	public ColorRendererer() {
		// A JLabel paints no background unless opaque, so the swatch would not show.
		setOpaque(true);
		setPreferredSize(new Dimension(60, 18));
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// A value other than an Item, or an Item without a colour, falls back to the list
		// background.
		Color color = (value instanceof Item) ? ((Item) value).getColor() : null;
		setBackground(color == null ? list.getBackground() : color);
		// An Item with null text gives empty text, so only the swatch shows.
		setText(value == null ? "" : value.toString());
		// The selection is marked by the border, because the background shows the colour itself.
		Color borderColor = isSelected ? list.getSelectionBackground() : list.getBackground();
		setBorder(BorderFactory.createLineBorder(borderColor, 2));
		return this;
	}
}
