package edu.bu.signstream.common.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small downward arrow shown to the right of the text of drop-down buttons.
 */
public class DropDownIcon implements Icon {

	private static final int WIDTH = 9;
	private static final int HEIGHT = 5;

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component is painted as enabled, in black; a disabled one is painted grey.
		g.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.BLACK);
		// With WIDTH 9 and HEIGHT 5, the base runs from x to x+8 on the top row and the tip is at
		// (x+4, y+4).
		int[] xs = { x, x + WIDTH - 1, x + (WIDTH - 1) / 2 };
		int[] ys = { y, y, y + HEIGHT - 1 };
		g.fillPolygon(xs, ys, 3);
	}

	@Override
	public int getIconWidth() {
		return WIDTH;
	}

	@Override
	public int getIconHeight() {
		return HEIGHT;
	}
}
