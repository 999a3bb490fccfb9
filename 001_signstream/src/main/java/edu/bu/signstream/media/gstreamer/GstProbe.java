package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.time.Duration;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Format;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pad;
import org.freedesktop.gstreamer.PadLinkException;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.URIDecodeBin;

/**
 * Reads the properties of a media file by decoding it up to its first frame.
 */
public class GstProbe {

    /**
     * Upper bound on the wait for preroll. A file that does not preroll in 10 s is read with
     * whatever pads have appeared by then.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toNanos(10);

    /**
     * Gives the caps fields of the file's first decoded stream of the given type, for example
     * "width", "height" (Integer) and "framerate" (Fraction) for "video/x-raw", or "rate" and
     * "channels" for "audio/x-raw", plus the file's "duration" (Duration). A file without such a
     * stream gives only the duration.
     */
    public static HashMap<String, Object> probe(URI uri, String type) {
        if (!Gst.isInitialized()) {
            Gst.init();
        }

        Pipeline pipeline = new Pipeline();
        // No caps are set, so every stream is exposed. Each one gets a fakesink.
        URIDecodeBin decode = new URIDecodeBin("probe");
        decode.set("uri", uri.toString());
        pipeline.add(decode);

        // Every decoded stream needs a sink, or the file never prerolls; only the first stream of
        // the asked type is read.
        AtomicReference<Pad> match = new AtomicReference<>();
        decode.connect((Element.PAD_ADDED) (element, pad) -> {
            Element sink = ElementFactory.make("fakesink", null);
            pipeline.add(sink);
            // The sink is added while the pipeline is already going to PAUSED. Without syncing it
            // would stay in NULL and block preroll.
            sink.syncStateWithParent();
            try {
                pad.link(sink.getStaticPad("sink"));
            } catch (PadLinkException e) {
                e.printStackTrace();
            }
            // Caps may not be set yet when the pad appears. Such a pad is never matched, and
            // compareAndSet keeps the first match.
            Caps caps = pad.getCurrentCaps();
            if (caps != null && caps.getStructure(0).getName().equals(type)) {
                match.compareAndSet(null, pad);
            }
        });

        pipeline.pause();
        // Waits until preroll finishes or TIMEOUT passes. The caps and duration read below depend
        // on it.
        pipeline.getState(TIMEOUT);

        HashMap<String, Object> fields = new HashMap<>();
        Pad pad = match.get();
        if (pad != null) {
            Structure s = pad.getCurrentCaps().getStructure(0);
            for (int i = 0; i < s.getFields(); i++) {
                String name = s.getName(i);
                Object value = value(s, name);
                if (value != null) fields.put(name, value);
            }
        }
        // The pipeline duration is read in nanoseconds, whether or not a matching stream was
        // found.
        fields.put("duration", Duration.ns(pipeline.queryDuration(Format.TIME)));

        pipeline.stop();
        pipeline.dispose();
        return fields;
    }

    /**
     * Fractions, integers, doubles and strings are read; other field types give null.
     */
    private static Object value(Structure s, String name) {
        // The fraction is tried first because getFraction throws on other types. The fallbacks
        // handle the rest.
        try {
            return s.getFraction(name);
        } catch (Structure.InvalidFieldException notFraction) {
            if (s.hasIntField(name)) return s.getInteger(name);
            if (s.hasDoubleField(name)) return s.getDouble(name);
            if (s.hasField(name, String.class)) return s.getString(name);
            return null;
        }
    }
}
