/*
 * Paints one left-pointing chevron with its tip at y 11 and arms reaching x 8 at y 4 and y 18. The
 * lower arm is drawn twice, one pixel apart.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class GoFrameBack1Icon extends ToggleIconDark {

    public GoFrameBack1Icon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawLine(1, 11, 8, 4);
            g2d.drawLine(0, 11, 7, 18);
            g2d.drawLine(1, 11, 8, 18);
        });
    }
}
