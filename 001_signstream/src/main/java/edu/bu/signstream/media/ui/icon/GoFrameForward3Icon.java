/*
 * Paints three identical right-pointing chevrons spaced 4 pixels apart, with tips at x 8, 12 and
 * 16. The arms start at x 1, 5 and 9, and each upper arm is drawn twice for thickness.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class GoFrameForward3Icon extends ToggleIconDark {

    public GoFrameForward3Icon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawLine(1, 4, 8, 11);
            g2d.drawLine(0, 4, 7, 11);
            g2d.drawLine(1, 18, 8, 11);
            g2d.drawLine(5, 4, 12, 11);
            g2d.drawLine(4, 4, 11, 11);
            g2d.drawLine(5, 18, 12, 11);
            g2d.drawLine(9, 4, 16, 11);
            g2d.drawLine(8, 4, 15, 11);
            g2d.drawLine(9, 18, 16, 11);
        });
    }
}
