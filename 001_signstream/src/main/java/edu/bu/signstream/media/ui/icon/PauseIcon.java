/*
 * Paints the pause symbol as two filled bars, each 6 wide and 20 tall, starting at x 7 and x 17
 * with a 4-pixel gap between them, both from y 1.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PauseIcon extends ToggleIconDark {

    public PauseIcon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon (Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            Rectangle r1 = new Rectangle(7,  1, 6, 20);
            Rectangle r2 = new Rectangle(17, 1, 6, 20);
            g2d.fill(r1);
            g2d.fill(r2);
        });
    }
}
