/*
 * Draws the text "sm" with its baseline at (5, 15) in the light scheme's gradient. No background
 * is filled behind it.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class SizeSmallIconLight extends ToggleIconLight {

    public SizeSmallIconLight(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawString("sm", 5, 15);
        });
    }
}
