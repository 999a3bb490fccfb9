package edu.bu.signstream.common.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A downward arrow in a square box, shown to the left of the text of borderless drop-down
 * buttons.
 */
public class DropDownIcon2 implements Icon {

	private static final int SIZE = 12;

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled.
		boolean enabled = c == null || c.isEnabled();
		g.setColor(Color.GRAY);
		// The width and height are SIZE - 1 because drawRect covers one pixel more than its
		// arguments, so the outline fills exactly 12 x 12.
		g.drawRect(x, y, SIZE - 1, SIZE - 1);
		g.setColor(enabled ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		// The base runs from (x+3, y+4) to (x+9, y+4) and the tip is at (x+6, y+8), so the arrow
		// stays inside the box.
		int[] xs = { x + 3, x + SIZE - 3, x + SIZE / 2 };
		int[] ys = { y + 4, y + 4, y + SIZE - 4 };
		g.fillPolygon(xs, ys, 3);
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
