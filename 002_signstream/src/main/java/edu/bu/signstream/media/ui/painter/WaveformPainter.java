package edu.bu.signstream.media.ui.painter;

import edu.bu.signstream.media.data.Samples;
import edu.bu.signstream.media.ui.color.ColorMap;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws the waveform of the page: for each pixel column the span from its lowest to its highest
 * sample, and over it the column's RMS level in the stronger colour.
 */
public class WaveformPainter extends SamplesPainter {
    private static final double MAX_GAIN = 64;

    private double gain = 1;

    public WaveformPainter(Samples samples, ColorMap colors, TimeRange range, Duration page) {
        super(samples, colors, range, page);
    }

    /**
     * Besides following the mouse, the wheel scales the amplitude: each notch up doubles it and
     * each notch down halves it, from 1 to 64 times.
     */
    @Override
    public void addListeners(JPanel panel) {
        super.addListeners(panel);
        panel.addMouseWheelListener(e -> {
            // Wheel up gives a negative rotation, so each notch up doubles the gain; the result
            // stays within 1..64.
            gain = Math.max(1, Math.min(MAX_GAIN, gain * Math.pow(2, -e.getWheelRotation())));
            panel.repaint();
        });
    }

    public void paint(JPanel panel, Graphics g) {
        int w = panel.getWidth();
        int h = height(panel);
        int first = first();
        Color span = colors.color(0.5);
        Color level = colors.color(1);
        for (int x = 0; x < w; x++) {
            // The long product keeps x * page from overflowing int. A page of 88200 on 700 pixels
            // gives 126 samples per column.
            int s0 = first + (int) ((long) x * page / w);
            // At least one sample, so on a page narrower than the panel neighbouring columns
            // repeat a sample.
            int s1 = Math.max(s0 + 1, first + (int) ((long) (x + 1) * page / w));
            // Past the track's end nothing more is drawn.
            if (s0 >= samples.length) break;
            s1 = Math.min(s1, samples.length);

            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            double sum = 0;
            for (int i = s0; i < s1; i++) {
                float v = samples.data[i];
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v * v;
            }
            // s0 is below the track length, so the range holds at least one sample and this never
            // divides by zero.
            double rms = Math.sqrt(sum / (s1 - s0));
            g.setColor(span);
            g.drawLine(x, y(max, h), x, y(min, h));
            g.setColor(level);
            g.drawLine(x, y(rms, h), x, y(-rms, h));
        }
    }

    /**
     * Full scale (1 or -1) at the current gain reaches the top or bottom edge.
     */
    private int y(double v, int h) {
        double mid = h / 2.0;
        // Clamped so samples loud at high gain pin to the edges instead of leaving the panel.
        return (int) Math.round(mid - Math.max(-1, Math.min(1, v * gain)) * mid);
    }

    public void paintCursor(JPanel panel, Graphics g, Color color) {
        paintCursorLine(panel, g, color);
    }
}
