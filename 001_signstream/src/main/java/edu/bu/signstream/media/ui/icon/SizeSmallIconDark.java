/*
 * Draws the text "sm" with its baseline at (5, 15) on the dark icon background, using the gradient
 * set by the base class.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

public class SizeSmallIconDark extends ToggleIconDark {

    public SizeSmallIconDark(boolean enabled) {
        super(enabled);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paint(g, g2d -> {
            g2d.drawString("sm", 5, 15);
        });
    }
}
