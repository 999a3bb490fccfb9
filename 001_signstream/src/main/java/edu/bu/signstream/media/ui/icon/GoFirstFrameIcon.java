/*
 * Paints the go-to-first-frame icon: a filled 2 by 15 bar at the left edge (x 0 to 1, y 4 to 18),
 * with a left-pointing chevron whose tip meets the bar at y 11.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GoFirstFrameIcon extends ToggleIconDark {

    public GoFirstFrameIcon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            Rectangle r1 = new Rectangle (0, 4, 2, 15);
            g2d.fill(r1);
            g2d.drawLine(1, 11, 8, 4);
            g2d.drawLine(0, 11, 7, 18);
            g2d.drawLine(1, 11, 8, 18);
        });
    }
}
