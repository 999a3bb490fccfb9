/*
 * Builds colour maps that blend two colours linearly, channel by channel. Instances come only from
 * the factory.
 */
package edu.bu.signstream.media.ui.color;

import java.awt.Color;

/**
 * Linear blend between two colours, alpha included: 0 gives the first, 1 the second.
 */
public class Gradient implements ColorMap {
    private final Color from;
    private final Color to;

    private Gradient(Color from, Color to) {
        this.from = from;
        this.to = to;
    }

    public static ColorMap of(Color from, Color to) {
        return new Gradient(from, to);
    }

    @Override
    public int rgb(double value) {
        double v = Math.max(0, Math.min(1, value));
        int a = blend(from.getAlpha(), to.getAlpha(), v);
        int r = blend(from.getRed(), to.getRed(), v);
        int g = blend(from.getGreen(), to.getGreen(), v);
        int b = blend(from.getBlue(), to.getBlue(), v);
        // Packs the colour as ARGB with alpha in the top byte, the layout read by new Color(int,
        // true) in ColorMap.color.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int c0, int c1, double v) {
        // Rounds to the nearest value: blending 0 and 255 at 0.5 gives 127.5, which becomes 128.
        return (int) Math.round(c0 + (c1 - c0) * v);
    }
}
