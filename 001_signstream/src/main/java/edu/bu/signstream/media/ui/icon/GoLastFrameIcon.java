/*
 * Paints the go-to-last-frame icon: a filled 2 by 15 bar at x 14 to 15 (y 4 to 18), with a
 * right-pointing chevron whose tip touches the bar at y 11.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GoLastFrameIcon extends ToggleIconDark {

    public GoLastFrameIcon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            Rectangle r1 = new Rectangle (14, 4, 2, 15);
            g2d.fill(r1);
            g2d.drawLine(7, 4, 14, 11);
            g2d.drawLine(6, 4, 13, 11);
            g2d.drawLine(7, 18, 14, 11);
        });
    }
}
