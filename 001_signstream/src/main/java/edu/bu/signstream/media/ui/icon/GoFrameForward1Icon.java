/*
 * Paints one right-pointing chevron with its tip at (14, 11) and arms starting at x 7 on y 4 and y
 * 18. The upper arm is drawn twice, one pixel apart.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class GoFrameForward1Icon extends ToggleIconDark {

    public GoFrameForward1Icon(boolean enabled) {
        super(enabled);
    }
    
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawLine(7, 4, 14, 11);
            g2d.drawLine(6, 4, 13, 11);
            g2d.drawLine(7, 18, 14, 11);
        });
    }
}
