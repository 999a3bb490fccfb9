/*
 * Paints the play symbol as one filled triangle. Its vertical edge runs along x 5 from y 0 to y
 * 21, and its tip points right to (16, 10).
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

public class PlayIcon extends ToggleIconDark {

    public PlayIcon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            int[]  xPoints = { 5, 5, 16 };
            int[]  yPoints = { 21, 0, 10 };
            Polygon shape = new Polygon(xPoints, yPoints, 3);

            g2d.fill(shape);
        });
    }
}
