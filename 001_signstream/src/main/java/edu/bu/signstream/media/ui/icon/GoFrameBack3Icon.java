/*
 * Paints three identical left-pointing chevrons spaced 4 pixels apart, with tips at x 1, 5 and 9.
 * The rightmost arms end at x 16, inside the 22-pixel icon width. Each chevron's lower arm is
 * doubled.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class GoFrameBack3Icon extends ToggleIconDark {

    public GoFrameBack3Icon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawLine(1, 11, 8, 4);
            g2d.drawLine(0, 11, 7, 18);
            g2d.drawLine(1, 11, 8, 18);
            g2d.drawLine(5, 11, 12, 4);
            g2d.drawLine(4, 11, 11, 18);
            g2d.drawLine(5, 11, 12, 18);
            g2d.drawLine(9, 11, 16, 4);
            g2d.drawLine(8, 11, 15, 18);
            g2d.drawLine(9, 11, 16, 18);
        });
    }
}
