package edu.bu.signstream.media.ui.painter;

import edu.bu.signstream.media.data.Samples;
import edu.bu.signstream.media.ui.color.ColorMap;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/**
 * Draws the spectrogram of the page, one Hann-windowed FFT per pixel column, from 0 Hz at the
 * bottom to 5000 Hz (or half the sample rate) at the top. Levels are in dB below a full-scale sine
 * over a 70 dB range. The image of a page is kept until the page or the panel size changes.
 */
public class SpectrogramPainter extends SamplesPainter {
    /**
     * Must be a power of two for fft.
     */
    private static final int N = 1024;
    private static final double MAX_FREQUENCY = 5000;
    private static final double DYNAMIC_RANGE = 70;
    private static final int TEXT_MARGIN = 5;

    private final double[] window = new double[N];
    /**
     * A full-scale sine gives a peak of N / 4 under the Hann window.
     */
    private final double reference = 20 * Math.log10(N / 4.0);
    private final double top;

    private BufferedImage image = null;
    private int imageFirst = -1;
    private int imagePage = -1;

    public SpectrogramPainter(Samples samples, ColorMap colors, TimeRange range, Duration page) {
        super(samples, colors, range, page);
        // Never above half the sample rate: an 8000 Hz track tops out at 4000 Hz.
        this.top = Math.min(MAX_FREQUENCY, samples.rate / 2.0);
        for (int i = 0; i < N; i++) {
            // Symmetric Hann window, zero at both ends.
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (N - 1));
        }
    }

    public void paint(JPanel panel, Graphics g) {
        int w = panel.getWidth();
        int h = height(panel);
        if (w <= 0 || h <= 0) return;
        // Only size, page start and page length are checked; a change of colours does not trigger
        // a redraw.
        if (image == null || image.getWidth() != w || image.getHeight() != h
                || imageFirst != first() || imagePage != page) {
            render(panel, w, h);
        }
        g.drawImage(image, 0, 0, null);
    }

    private void render(JPanel panel, int w, int h) {
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        double[] re = new double[N];
        double[] im = new double[N];
        double[] level = new double[N / 2 + 1];
        for (int x = 0; x < w; x++) {
            // The sample under the middle of the pixel column.
            int center = (int) Math.round(sample(panel, x + 0.5));
            if (center >= samples.length) {
                // Columns past the end of the track get the bottom colour.
                for (int y = 0; y < h; y++) image.setRGB(x, y, colors.rgb(0));
                continue;
            }
            for (int i = 0; i < N; i++) {
                int j = center - N / 2 + i;
                // Window positions outside the track are zero-padded.
                re[i] = j >= 0 && j < samples.length ? samples.data[j] * window[i] : 0;
                im[i] = 0;
            }
            fft(re, im);
            for (int k = 0; k <= N / 2; k++) {
                // The tiny offset keeps log10 finite on silence; 0 dB maps to 1 and -70 dB to 0,
                // and ColorMap clamps the rest.
                double db = 10 * Math.log10(re[k] * re[k] + im[k] * im[k] + 1e-20) - reference;
                level[k] = (db + DYNAMIC_RANGE) / DYNAMIC_RANGE;
            }
            for (int y = 0; y < h; y++) {
                // Bin of the row's frequency: 1000 Hz at 44100 Hz is bin 23. The min guards a
                // rounding step past the last bin.
                int k = (int) Math.round(frequency(y, h) * N / samples.rate);
                image.setRGB(x, y, colors.rgb(level[Math.min(k, N / 2)]));
            }
        }
        imageFirst = first();
        imagePage = page;
    }

    private double frequency(double y, int h) {
        // Measured at the middle of the row, so the bottom row is half a row above 0 Hz.
        return (h - y - 0.5) / h * top;
    }

    /**
     * Time and frequency under the mouse; empty when the mouse is not over the spectrogram.
     */
    public Collection<? extends String> text(JPanel panel) {
        List<String> text = new ArrayList<>();
        int h = height(panel);
        // A mouse over the time bar gets no text.
        if (mouse != null && mouse.y < h) {
            text.add(String.format("Time: %,.3fs", seconds(sample(panel, mouse.x))));
            text.add(String.format("Frequency: %,.0f Hz", frequency(mouse.y, h)));
        }
        return text;
    }

    /**
     * The cursor line, with the given lines of text beside it at the top; the text goes to the
     * left of the cursor when it would not fit on the right.
     */
    public void paintCursor(JPanel panel, Graphics g, Color color, List<String> text) {
        paintCursorLine(panel, g, color);
        FontMetrics metrics = g.getFontMetrics();
        int width = 0;
        for (String line : text) width = Math.max(width, metrics.stringWidth(line));
        int x = (int) Math.round(x(panel, position)) + TEXT_MARGIN;
        // Moves across the cursor by the text width plus both margins, keeping the same gap on the
        // left.
        if (x + width > panel.getWidth()) x -= width + 2 * TEXT_MARGIN;
        int y = TEXT_MARGIN;
        for (String line : text) {
            y += metrics.getHeight();
            g.drawString(line, x, y);
        }
    }

    /**
     * In-place radix-2 FFT; the length must be a power of two.
     */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        // Bit-reversal reordering, so the butterflies below can work in place.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // Each stage steps its twiddle factor by one complex multiplication rather than a cos and
        // sin per k.
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wr = Math.cos(angle);
            double wi = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = i + k;
                    int b = a + len / 2;
                    double tr = re[b] * cr - im[b] * ci;
                    double ti = re[b] * ci + im[b] * cr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                    double nr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = nr;
                }
            }
        }
    }
}
