/*
 * Base of the dark-themed control icons. Each subclass's paintIcon passes a drawing lambda to
 * paint(), which clears the 22 by 21 icon area to black and sets a diagonal gradient first, so
 * every shape the lambda draws takes that gradient.
 */
package edu.bu.signstream.media.ui.icon;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.function.Consumer;

import javax.swing.Icon;

public abstract class ToggleIconDark implements Icon {
    private final boolean enabled;

    protected ToggleIconDark(boolean enabled) {
        this.enabled = enabled;
    }

    protected void paint(Graphics g, Consumer <Graphics2D> fn) {
        // The cast requires the Graphics passed in to be a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setBackground(Color.BLACK);
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, getIconWidth(), getIconHeight());
        // Enabled icons fade from white to gray and disabled icons from gray to dark gray, between
        // (0, 0) and (15, 15). Because the gradient is acyclic, pixels past (15, 15) keep the end
        // color.
        g2d.setPaint(enabled ?
                new GradientPaint(0, 0, Color.WHITE, 15, 15, Color.GRAY)
            :   new GradientPaint(0, 0, Color.GRAY, 15, 15, Color.DARK_GRAY));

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
