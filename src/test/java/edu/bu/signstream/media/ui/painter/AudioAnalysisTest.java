/*
 * Reads the TestMedia tone back with GstAudioReader, paints waveform, spectrogram and pitch views
 * off screen, and checks pixels where the known tone must appear. Each painter receives the
 * samples, a colour map, a 0 to 2000 ms range and a one-second page. Each is seeked, then drawn by
 * the paint helper into a W by H + BAR image. blue reads the low byte of a pixel, which is the
 * blue channel; it grows with loudness on the black-to-blue gradient.
 */
package edu.bu.signstream.media.ui.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.media.TestMedia;
import edu.bu.signstream.media.data.Samples;
import edu.bu.signstream.media.gstreamer.GstAudioReader;
import edu.bu.signstream.media.ui.color.ColorMap;
import edu.bu.signstream.media.ui.color.Gradient;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The analysis views of a 440 Hz sine at half scale, painted on a 400 x 200 area above the time
 * bar, one second per page.
 */
public class AudioAnalysisTest {
    /**
     * The painted area; SamplesPainter.BAR is added below it for the time bar.
     */
    private static final int W = 400;
    private static final int H = 200;

    @Test
    public void waveformSpectrogramAndPitchOfATone() throws Exception {
        // The temp files are deleted right after reading, even if reading throws, since only the
        // samples are needed.
        TestMedia files = new TestMedia();
        Samples samples;
        try {
            samples = GstAudioReader.read(files.audio.toURI());
        } finally {
            files.delete();
        }
        // 2 * 48000 = 96000 samples for the 2 s tone.
        assertEquals(2 * TestMedia.RATE, samples.length);

        TimeRange range = TimeRange.ABSOLUTE.subrange("Audio", TimeUnit.MILLISECOND, Duration.ZERO, Duration.ms(2000), 10);
        ColorMap colors = Gradient.of(Color.BLACK, Color.BLUE);
        JPanel panel = new JPanel();
        panel.setSize(W, H + SamplesPainter.BAR);
        Duration page = Duration.sec(1);

        // Half scale spans the middle half of the height.
        WaveformPainter waveform = new WaveformPainter(samples, colors, range, page);
        waveform.seek(0.25);
        BufferedImage image = paint(g -> waveform.paint(panel, g));
        // At half scale the peaks reach H / 4 = 50 and 3H / 4 = 150, so two pixels inside each
        // edge are blue and three outside are black.
        assertTrue(blue(image, W / 2, H / 4 + 2) > 0);
        assertEquals(0, blue(image, W / 2, H / 4 - 3));
        assertTrue(blue(image, W / 2, 3 * H / 4 - 2) > 0);
        assertEquals(0, blue(image, W / 2, 3 * H / 4 + 3));

        // The loudest row of a column is the tone's frequency on the 0 to 5000 Hz scale.
        SpectrogramPainter spectrogram = new SpectrogramPainter(samples, colors, range, page);
        spectrogram.seek(0.25);
        image = paint(g -> spectrogram.paint(panel, g));
        // Scans column x = 200 for its brightest row.
        int loudest = 0;
        for (int y = 0; y < H; y++) {
            if (blue(image, W / 2, y) > blue(image, W / 2, loudest)) loudest = y;
        }
        // 440 Hz on a 0 to 5000 Hz scale gives row 200 - 0.088 * 200 = 182.4, allowed within 3
        // rows.
        assertEquals(H - TestMedia.TONE / 5000 * H, loudest, 3);
        // Row 100 (2500 Hz) must stay below a quarter of the peak, so the peak is not simply broad
        // noise.
        assertTrue(blue(image, W / 2, H / 2) < blue(image, W / 2, loudest) / 4);

        // The pitch at the cursor is the sine's frequency, and its point is drawn at that height on
        // the 75 to 600 Hz scale.
        PitchPainter pitch = new PitchPainter(samples, Gradient.of(Color.BLACK, Color.ORANGE), range, page);
        pitch.seek(0.5);
        List<String> text = new ArrayList<>(pitch.text(panel));
        Matcher m = Pattern.compile("Pitch: ([\\d.,]+) Hz").matcher(text.get(0));
        assertTrue(text.toString(), m.matches());
        // Commas become dots so the number parses in locales that format decimals with a comma.
        assertEquals(TestMedia.TONE, Double.parseDouble(m.group(1).replace(",", ".")), 1.0);
        image = paint(g -> pitch.paint(panel, g));
        // (440 - 75) / 525 * 200 = 139.05, so y = round(60.95) = 61; x = W / 4 is checked there
        // and 10 rows above.
        int y = (int) Math.round(H - (TestMedia.TONE - 75) / (600 - 75) * H);
        assertTrue(image.getRGB(W / 4, y) != Color.BLACK.getRGB());
        assertEquals(Color.BLACK.getRGB(), image.getRGB(W / 4, y - 10));
    }

    /**
     * Lets the helper take the painter calls as lambdas.
     */
    private interface Painting {
        void paint(Graphics g);
    }

    private static BufferedImage paint(Painting painting) {
        // TYPE_INT_RGB starts all black, so any unpainted pixel compares equal to
        // Color.BLACK.getRGB().
        BufferedImage image = new BufferedImage(W, H + SamplesPainter.BAR, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        painting.paint(g);
        g.dispose();
        return image;
    }

    private static int blue(BufferedImage image, int x, int y) {
        // The mask keeps bits 0 to 7 of the packed RGB value.
        return image.getRGB(x, y) & 0xff;
    }
}
