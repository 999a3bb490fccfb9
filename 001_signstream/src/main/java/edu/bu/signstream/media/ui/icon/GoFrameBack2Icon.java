/*
 * Paints two left-pointing chevrons, the second a copy of the first moved 4 pixels right, so the
 * tips sit at x 1 and x 5 and the arms end at x 8 and x 12.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class GoFrameBack2Icon extends ToggleIconDark {

    public GoFrameBack2Icon(boolean enabled) {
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
        });
    }
}
