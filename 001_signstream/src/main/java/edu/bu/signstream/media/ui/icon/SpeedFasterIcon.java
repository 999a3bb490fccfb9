/*
 * Paints two filled right-pointing triangles, each 7 pixels wide. Their vertical edges sit at x 4
 * and x 12, spanning y 5 to 18, and their tips are at (11, 11) and (19, 11).
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

public class SpeedFasterIcon extends ToggleIconDark {

    public SpeedFasterIcon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            int[] xPoints1 = { 4, 4, 11 };
            int[] yPoints1 = { 18, 5, 11 };
            int[] xPoints2 = { 12, 12, 19 };
            int[] yPoints2 = { 18, 5, 11 };
            Polygon image1 = new Polygon (xPoints1, yPoints1, 3);
            g2d.fill(image1);
            Polygon image2 = new Polygon (xPoints2, yPoints2, 3);
            g2d.fill(image2);
        });
    }
}
