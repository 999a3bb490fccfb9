package edu.bu.signstream.media.ui.painter;

import edu.bu.signstream.media.data.Samples;
import edu.bu.signstream.media.ui.color.ColorMap;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Shared paging for the audio painters. The panel shows one page of samples across its width, the
 * page that holds the cursor, and turns to the next page when the cursor leaves it. A time bar
 * runs along the bottom of the panel.
 */
abstract class SamplesPainter {
    protected static final int BAR = 18;
    private static final int MIN_TICK_SPACING = 70;
    private static final double[] TICKS = {0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 60};

    protected final Samples samples;
    protected final ColorMap colors;
    /**
     * The medium's range; its start places the samples in player time.
     */
    protected final TimeRange range;
    /**
     * Samples per page.
     */
    protected int page;
    /**
     * The cursor's sample.
     */
    protected int position = 0;
    /**
     * The mouse over the panel, null once it has left.
     */
    protected Point mouse = null;

    protected SamplesPainter(Samples samples, ColorMap colors, TimeRange range, Duration page) {
        this.samples = samples;
        this.colors = colors;
        this.range = range;
        page(page);
    }

    public void page(Duration page) {
        // At least one sample, so the divisions by page never fail; 2 s at 44100 Hz gives 88200.
        this.page = Math.max(1, (int) Math.round(page.as(TimeUnit.SECOND) * samples.rate));
    }

    /**
     * Moves the cursor to the given fraction of the track.
     */
    public void seek(double fr) {
        // A fraction of 1 lands one past the last sample; first() clamps it back into the last
        // page.
        position = (int) Math.round(Math.max(0, Math.min(1, fr)) * samples.length);
    }

    /**
     * First sample of the page that holds the cursor.
     */
    protected int first() {
        // Rounds down to a whole page: with a page of 88200, cursor 100000 gives 88200. An empty
        // track gives 0.
        return (Math.min(position, Math.max(0, samples.length - 1)) / page) * page;
    }

    protected double x(JPanel panel, double sample) {
        return (sample - first()) * panel.getWidth() / page;
    }

    protected double sample(JPanel panel, double x) {
        return first() + x * page / panel.getWidth();
    }

    /**
     * Height of the area above the time bar.
     */
    protected int height(JPanel panel) {
        // Never negative, even when the panel is shorter than the bar.
        return Math.max(0, panel.getHeight() - BAR);
    }

    /**
     * Player time in seconds of the given sample.
     */
    protected double seconds(double sample) {
        // Offsets by the medium's start so the labels match the player's clock.
        return range.start().absolute().as(TimeUnit.SECOND) + sample / samples.rate;
    }

    /**
     * Follows the mouse over the panel.
     */
    public void addListeners(JPanel panel) {
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouse = e.getPoint();
                panel.repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging is followed too, so the display keeps tracking while a button is held.
                mouse = e.getPoint();
                panel.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouse = null;
                panel.repaint();
            }
        };
        panel.addMouseListener(tracker);
        panel.addMouseMotionListener(tracker);
    }

    /**
     * Time axis of the page, labelled in seconds of player time; ticks are at least 70 pixels
     * apart.
     */
    public void paintBar(JPanel panel, Graphics g) {
        int w = panel.getWidth();
        int y = height(panel);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, y, w, BAR);
        // With no width no tick can be placed.
        if (w <= 0) return;

        double pageSeconds = (double) page / samples.rate;
        // Falls back to the coarsest step when even 60 s ticks would be closer than the minimum.
        double tick = TICKS[TICKS.length - 1];
        for (double t : TICKS) {
            // The smallest step at least MIN_TICK_SPACING apart: a 2 s page on 700 pixels takes
            // 0.2 s (70 pixels).
            if (t / pageSeconds * w >= MIN_TICK_SPACING) {
                tick = t;
                break;
            }
        }
        double t0 = seconds(first());
        g.setColor(Color.LIGHT_GRAY);
        // The first tick is the first whole multiple of the step at or after the page start.
        for (long k = (long) Math.ceil(t0 / tick); k * tick <= t0 + pageSeconds; k++) {
            int x = (int) Math.round((k * tick - t0) / pageSeconds * w);
            g.drawLine(x, y, x, y + 4);
            g.drawString(String.format("%,.2fs", k * tick), x + 2, y + BAR - 3);
        }
    }

    protected void paintCursorLine(JPanel panel, Graphics g, Color color) {
        int x = (int) Math.round(x(panel, position));
        g.setColor(color);
        g.drawLine(x, 0, x, height(panel));
    }
}
