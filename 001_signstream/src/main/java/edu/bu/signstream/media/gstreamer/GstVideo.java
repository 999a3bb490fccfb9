/*
 * Shows a video file as one medium of the player's pipeline. The constructor takes width, height
 * and framerate from the probe, builds a frame-counting time unit at that framerate and converts
 * the probed duration into it. The decoded stream goes through videoconvert to an app sink fixed
 * to BGRx. Both preroll and playing samples are drawn into the Screen, which copies the pixels
 * into a BufferedImage under its own lock and asks for a repaint. paintComponent reads that image
 * under the same lock on the Swing thread.
 */
package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.ui.MediaView;
import edu.bu.signstream.media.ui.VideoView;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.JComponent;

import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.FlowReturn;
import org.freedesktop.gstreamer.Fraction;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.AppSink;

/**
 * A video whose frames are converted to 32-bit RGB and drawn on a Swing component. Its range
 * counts frames and steps one frame at a time.
 */
public class GstVideo extends GstMedia implements Video {
    private final int width;
    private final int height;
    private final Fraction framerate;
    private final Screen screen = new Screen();

    public GstVideo(URI uri, int order, GstMediaPlayer player) {
        super(uri, order, player, "video/x-raw");
        this.width = (Integer) info.get("width");
        this.height = (Integer) info.get("height");
        this.framerate = (Fraction) info.get("framerate");

        TimeUnit unit = new TimeUnit("Video" + order, "FRAMES", TimeUnit.Type.FRAME, framerate());
        this.duration = ((Duration) info.get("duration")).convert(unit);
        // With a step of 1, positions in the range are whole frame numbers.
        this.range = TimeRange.ABSOLUTE.subrange("Video " + order, unit, Duration.ZERO, duration, 1L);

        // BGRx in memory is 0x00RRGGBB as a little-endian int, the layout of TYPE_INT_RGB.
        AppSink sink = new AppSink("sink");
        sink.setCaps(Caps.fromString("video/x-raw, format=BGRx"));
        // Signals must be on, or the NEW_PREROLL and NEW_SAMPLE callbacks below never fire.
        sink.set("emit-signals", true);
        // The preroll frame is the one shown while paused, e.g. after a seek or a frame step.
        sink.connect((AppSink.NEW_PREROLL) s -> screen.draw(s.pullPreroll()));
        sink.connect((AppSink.NEW_SAMPLE) s -> screen.draw(s.pullSample()));
        // videoconvert turns whatever format the decoder outputs into the BGRx that the sink's
        // caps demand.
        build(ElementFactory.make("videoconvert", "convert"), sink);
    }

    @Override
    protected MediaView createView() {
        return new VideoView(player, this, screen, () -> view.dispose());
    }

    @Override
    public int width() { return width; }

    @Override
    public int height() { return height; }

    @Override
    public double framerate() { return framerate.toDouble(); }

    /**
     * For a 30000/1001 framerate, the timebase is 30000 and the timestep 1001, about 29.97 frames
     * per second.
     */
    @Override
    public int timebase() { return framerate.getNumerator(); }

    @Override
    public int timestep() { return framerate.getDenominator(); }

    @Override
    public JComponent image() { return screen; }

    /**
     * Shows the latest frame scaled to the component's size.
     */
    private static class Screen extends JComponent {
        private BufferedImage frame;

        /**
         * Runs on a GStreamer streaming thread. The size comes from each sample's own caps, so a
         * change of size mid-stream replaces the image.
         */
        private FlowReturn draw(Sample sample) {
            Structure caps = sample.getCaps().getStructure(0);
            int w = caps.getInteger("width");
            int h = caps.getInteger("height");
            Buffer buffer = sample.getBuffer();
            ByteBuffer bytes = buffer.map(false);
            synchronized (this) {
                if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
                    frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                }
                int[] pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
                // One int per pixel: a 640x480 frame copies 307200 ints straight into the image's
                // backing array.
                bytes.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels, 0, w * h);
            }
            buffer.unmap();
            sample.dispose();
            // repaint only queues a paint on the Swing thread, and paintComponent then waits for
            // the lock held above.
            repaint();
            return FlowReturn.OK;
        }

        @Override
        protected synchronized void paintComponent(Graphics g) {
            if (frame == null) return;
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The frame is stretched to the component's full bounds with bilinear filtering,
            // without keeping its aspect ratio.
            g2.drawImage(frame, 0, 0, getWidth(), getHeight(), null);
        }
    }
}
