package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.ui.MediaView;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.frame.SSFrame;

import java.net.URI;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.freedesktop.gstreamer.Bin;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Format;
import org.freedesktop.gstreamer.PadLinkException;
import org.freedesktop.gstreamer.State;
import org.freedesktop.gstreamer.elements.URIDecodeBin;

/**
 * One medium inside the player's pipeline: a bin that decodes the file and ends in its own sink,
 * so the player can seek and offset each medium on its own while they share one clock.
 */
public abstract class GstMedia implements Media {

    /**
     * Shared by all media. It is only changed inside synchronized nextId, so ids stay unique
     * across threads.
     */
    private static int count = 0;

    protected final URI uri;
    protected final int order;
    protected final int id;
    protected final GstMediaPlayer player;
    /**
     * The probed caps fields of the decoded stream and its duration (see GstProbe).
     */
    protected final HashMap<String, Object> info;
    protected TimeRange range;
    protected Duration duration;
    protected MediaView view;

    private final Bin bin;
    private final URIDecodeBin decode;
    private Element sink;

    /**
     * Only the streams of the given type, e.g. "video/x-raw", are decoded.
     */
    protected GstMedia(URI uri, int order, GstMediaPlayer player, String type) {
        this.uri = uri;
        this.order = order;
        this.player = player;
        this.id = nextId();
        // Probing runs its own pipeline and blocks until it prerolls or times out.
        this.info = GstProbe.probe(uri, type);

        // Child names must be unique in the player's pipeline, hence the id. "decode" only needs
        // to be unique inside this bin.
        this.bin = new Bin("media" + id);
        this.decode = new URIDecodeBin("decode");
        decode.set("uri", uri.toString());
        decode.set("caps", Caps.fromString(type));
        decode.set("expose-all-streams", false);
        bin.add(decode);
    }

    private static synchronized int nextId() {
        return ++count;
    }

    /**
     * Links the decoded stream through the given elements, the last of which is the sink, and puts
     * the medium into the player's pipeline.
     */
    protected void build(Element... chain) {
        // Subclasses must pass at least one element, and the last one is the sink. pos() throws
        // until build has run.
        sink = chain[chain.length - 1];
        bin.addMany(chain);
        if (chain.length > 1) Element.linkMany(chain);
        // The decoder's pad only appears once the stream is known, so the head of the chain is
        // linked here.
        decode.connect((Element.PAD_ADDED) (element, pad) -> {
            try {
                pad.link(chain[0].getStaticPad("sink"));
            } catch (PadLinkException e) {
                e.printStackTrace();
            }
        });
        // The bin is added, but its state is not changed here.
        player.pipeline.add(bin);
    }

    protected abstract MediaView createView();

    /**
     * Creation order; unique names the medium's bin in the pipeline.
     */
    public int id() { return id; }

    public Element sink() { return sink; }

    /**
     * Position of this medium's own stream in nanoseconds, -1 if unknown.
     */
    public long pos() {
        return sink.queryPosition(Format.TIME);
    }

    /**
     * Takes the medium out of the pipeline and drops its window. The player calls this on the
     * GStreamer thread.
     */
    public void close() {
        // Brought to NULL before removal, so its decoder and sink release their resources while
        // still in the pipeline.
        bin.setState(State.NULL);
        player.pipeline.remove(bin);
        // The view is a Swing window and is disposed on the event thread, since close runs on the
        // GStreamer thread.
        SwingUtilities.invokeLater(() -> {
            if (view != null) view.dispose();
        });
    }

    @Override
    public URI uri() { return uri; }

    @Override
    public int order() { return order; }

    @Override
    public Duration duration() { return duration; }

    @Override
    public TimeRange range() { return range; }

    @Override
    public void range(TimeRange range) { this.range = range; }

    @Override
    public SSFrame view() { return view; }

    /**
     * A window closed by the user is disposed, so the next call builds a new one.
     */
    @Override
    public void display() {
        // A disposed window is no longer displayable, so it gets rebuilt instead of being shown
        // again.
        if (view == null || !view.isDisplayable()) {
            view = createView();
        } else {
            view.setVisible(true);
        }
    }

    @Override
    public void hide() {
        if (view != null) view.setVisible(false);
    }

    @Override
    public boolean displayed() {
        return view != null && view.isVisible();
    }
}
