/*
 * Paints two right-pointing chevrons, the second a copy of the first moved 4 pixels right, so the
 * tips land at x 8 and x 12. Each chevron's upper arm is doubled.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class GoFrameForward2Icon extends ToggleIconDark {

    public GoFrameForward2Icon(boolean enabled) {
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
        });
    }
}
