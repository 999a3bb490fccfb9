package edu.bu.signstream.media.ui.painter;

import edu.bu.signstream.media.data.Samples;
import edu.bu.signstream.media.ui.color.ColorMap;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/**
 * Draws the pitch track, one point every 10 ms, on a scale from 75 Hz at the bottom to 600 Hz at
 * the top; a point's colour gives how periodic the sound is there. The pitch is found with the YIN
 * method on the track brought down to about 16 kHz, and each frame is analysed the first time it
 * is shown.
 */
public class PitchPainter extends SamplesPainter {
    private static final double MIN_PITCH = 75;
    private static final double MAX_PITCH = 600;
    /**
     * YIN's threshold on the normalised difference below which a period is accepted.
     */
    private static final double THRESHOLD = 0.15;
    /**
     * Frames quieter than this RMS (-60 dB) are unvoiced.
     */
    private static final double SILENCE = 0.001;
    private static final int ANALYSIS_RATE = 16000;
    private static final int DOT = 4;
    private static final int MARK = 6;

    private final int hop;
    private final int decimation;
    /**
     * Per frame: the pitch in Hz, 0 when unvoiced, NaN until analysed.
     */
    private final float[] pitch;
    private final float[] clarity;

    public PitchPainter(Samples samples, ColorMap colors, TimeRange range, Duration page) {
        super(samples, colors, range, page);
        // One frame per 10 ms: 44100 Hz gives a hop of 441 samples. At least 1, so the divisions
        // by hop hold at any rate.
        this.hop = Math.max(1, samples.rate / 100);
        // Only whole factors: 44100 Hz gives 2, so the analysis runs at 22050 Hz; rates below
        // 32000 Hz are not reduced.
        this.decimation = Math.max(1, samples.rate / ANALYSIS_RATE);
        // One more slot so the frame nearest the last sample has a place.
        this.pitch = new float[samples.length / hop + 1];
        this.clarity = new float[pitch.length];
        Arrays.fill(pitch, Float.NaN);
    }

    private float pitch(int frame) {
        if (Float.isNaN(pitch[frame])) analyse(frame);
        return pitch[frame];
    }

    private void analyse(int frame) {
        double rate = (double) samples.rate / decimation;
        int minLag = (int) Math.floor(rate / MAX_PITCH);
        // At 16000 Hz the lags run from 26 (600 Hz) to 214 (75 Hz).
        int maxLag = (int) Math.ceil(rate / MIN_PITCH);
        // The window holds one period of the lowest pitch, compared with itself up to that lag.
        int w = maxLag;
        // Room for the window plus the largest shift: 429 points when maxLag is 214.
        double[] x = new double[w + maxLag + 1];
        // Centres the window on the frame's sample; positions outside the track count as zero.
        int start = frame * hop - x.length * decimation / 2;
        double energy = 0;
        for (int i = 0; i < x.length; i++) {
            double sum = 0;
            for (int d = 0; d < decimation; d++) {
                int j = start + i * decimation + d;
                if (j >= 0 && j < samples.length) sum += samples.data[j];
            }
            // Averaging each group both smooths the signal and brings it down to the analysis
            // rate.
            x[i] = sum / decimation;
            energy += x[i] * x[i];
        }
        // Set before any early return, so a silent or undecided frame is no longer NaN and is not
        // analysed again.
        pitch[frame] = 0;
        clarity[frame] = 0;
        if (Math.sqrt(energy / x.length) < SILENCE) return;

        // Cumulative mean normalised difference.
        double[] cmnd = new double[maxLag + 1];
        cmnd[0] = 1;
        double total = 0;
        for (int tau = 1; tau <= maxLag; tau++) {
            double diff = 0;
            for (int j = 0; j < w; j++) {
                double delta = x[j] - x[j + tau];
                diff += delta * delta;
            }
            total += diff;
            // Total stays zero only when every difference so far is zero, such as a constant
            // signal; 1 avoids 0/0.
            cmnd[tau] = total == 0 ? 1 : diff * tau / total;
        }

        // The first dip under the threshold, followed down to its bottom.
        int tau = -1;
        // Starting at 2 keeps tau - 1 at 1 or more, and stopping below maxLag keeps tau + 1 within
        // cmnd.
        for (int t = Math.max(2, minLag); t < maxLag; t++) {
            if (cmnd[t] < THRESHOLD) {
                while (t + 1 < maxLag && cmnd[t + 1] < cmnd[t]) t++;
                tau = t;
                break;
            }
        }
        if (tau < 0) return;

        double a = cmnd[tau - 1];
        double b = cmnd[tau];
        double c = cmnd[tau + 1];
        double denominator = a - 2 * b + c;
        // Parabola through the three points: a = 0.3, b = 0.1, c = 0.2 puts the bottom at tau +
        // 0.167. A flat triple keeps tau.
        double period = denominator == 0 ? tau : tau + 0.5 * (a - c) / denominator;
        pitch[frame] = (float) (rate / period);
        // b is below THRESHOLD, so clarity lies between 0.85 and 1.
        clarity[frame] = (float) (1 - b);
    }

    private int frame(int sample) {
        // Nearest frame, clamped to the track.
        return Math.max(0, Math.min(pitch.length - 1, Math.round((float) sample / hop)));
    }

    private int y(double hz, int h) {
        // Not clamped: pitches outside 75..600 Hz land above or below the plot area.
        return (int) Math.round(h - (hz - MIN_PITCH) / (MAX_PITCH - MIN_PITCH) * h);
    }

    public void paint(JPanel panel, Graphics g) {
        int h = height(panel);
        int first = first();
        // Only the frames of the page are analysed, each once.
        for (int f = frame(first); f <= frame(first + page); f++) {
            float p = pitch(f);
            if (p <= 0) continue;
            g.setColor(colors.color(clarity[f]));
            int x = (int) Math.round(x(panel, (double) f * hop));
            g.fillOval(x - DOT / 2, y(p, h) - DOT / 2, DOT, DOT);
        }
    }

    /**
     * Rings the pitch point of the page nearest the mouse and writes its value beside it.
     */
    public void paintNearest(JPanel panel, Graphics g, Color color) {
        if (mouse == null) return;
        int h = height(panel);
        int first = first();
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (int f = frame(first); f <= frame(first + page); f++) {
            float p = pitch(f);
            if (p <= 0) continue;
            double dx = x(panel, (double) f * hop) - mouse.x;
            double dy = y(p, h) - mouse.y;
            double d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                nearest = f;
            }
        }
        if (nearest < 0) return;
        int x = (int) Math.round(x(panel, (double) nearest * hop));
        // Already analysed by the loop, so the array can be read directly.
        int y = y(pitch[nearest], h);
        g.setColor(color);
        g.drawOval(x - MARK, y - MARK, 2 * MARK, 2 * MARK);
        g.drawString(String.format("%,.1f Hz", pitch[nearest]), x + MARK + 2, y - MARK);
    }

    /**
     * The pitch at the cursor.
     */
    public Collection<? extends String> text(JPanel panel) {
        float p = pitch(frame(position));
        return List.of(p > 0 ? String.format("Pitch: %,.1f Hz", p) : "Pitch: unvoiced");
    }
}
