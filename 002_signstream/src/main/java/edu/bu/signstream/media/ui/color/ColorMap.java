package edu.bu.signstream.media.ui.color;

import java.awt.Color;

/**
 * Maps a value between 0 and 1 to a colour; values outside are clamped.
 */
public interface ColorMap {

    /**
     * Packed ARGB with alpha in the top byte, as Color(int, true) reads it.
     */
    public int rgb(double value);

    public default Color color(double value) {
        return new Color(rgb(value), true);
    }
}
