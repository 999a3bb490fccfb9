/*
 * Draws the text "lg" with its baseline at (5, 15) in the light scheme's gradient. No background
 * is filled behind it.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class SizeLargeIconLight extends ToggleIconLight {

    public SizeLargeIconLight(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawString("lg", 5, 15);
        });
    }
}
