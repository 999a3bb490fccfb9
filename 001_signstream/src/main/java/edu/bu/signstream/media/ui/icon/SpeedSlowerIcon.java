/*
 * Paints two filled left-pointing triangles, each 7 pixels wide. Their vertical edges sit at x 11
 * and x 19, spanning y 4 to 18, and their tips are at (4, 11) and (12, 11).
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

public class SpeedSlowerIcon extends ToggleIconDark {

    public SpeedSlowerIcon(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            int[] xPoints1 = { 11, 11, 4};
            int[] yPoints1 = { 18, 4, 11 };
            int[] xPoints2 = { 19, 19, 12};
            int[] yPoints2 = { 18, 4, 11 };
            Polygon image1 = new Polygon (xPoints1, yPoints1, 3);
            g2d.fill(image1);
            Polygon image2 = new Polygon (xPoints2, yPoints2, 3);
            g2d.fill(image2);
        });
    }
}
