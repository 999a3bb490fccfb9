/*
 * Base of the light-themed icons. paint() only sets a diagonal gradient before running the
 * subclass's drawing lambda and fills no background, so shapes land on whatever the component
 * already painted. Enabled icons fade from black to dark gray and disabled icons from gray to
 * light gray, over 15 pixels.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.function.Consumer;

import javax.swing.Icon;

public abstract class ToggleIconLight implements Icon {
    private final boolean enabled;

    protected ToggleIconLight(boolean enabled) {
        this.enabled = enabled;
    }

    protected void paint(Graphics g, Consumer<Graphics2D> fn) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(enabled ?
            new GradientPaint(0, 0, Color.BLACK, 15, 15, Color.DARK_GRAY)
            : new GradientPaint(0, 0, Color.GRAY, 15, 15, Color.LIGHT_GRAY));

        fn.accept(g2d);
    }

    @Override
    public int getIconWidth() {
        return 22;
    }

    @Override
    public int getIconHeight() {
        return 21;
    }
}
