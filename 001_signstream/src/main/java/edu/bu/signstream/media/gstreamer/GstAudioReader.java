/*
 * Builds its own short-lived pipeline that decodes the file's audio and converts it to mono 32-bit
 * floats at RATE. It pulls each buffer from an app sink until the stream ends or an error stops
 * the pipeline, then joins the chunks into one array. The caller is blocked for the whole decode.
 */
package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.data.Samples;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.PadLinkException;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.State;
import org.freedesktop.gstreamer.elements.AppSink;
import org.freedesktop.gstreamer.elements.URIDecodeBin;

/**
 * Decodes a whole audio track, as fast as it can, into mono samples at 48000 Hz.
 */
public class GstAudioReader {

    /**
     * Fixed in the sink caps, so the returned Samples always use this rate, whatever the file's
     * own rate is.
     */
    public static final int RATE = 48000;

    /**
     * Reads the first audio stream of the file. On a decoding error the samples read so far are
     * returned.
     */
    public static Samples read(URI uri) {
        if (!Gst.isInitialized()) {
            Gst.init();
        }

        Pipeline pipeline = new Pipeline();
        URIDecodeBin decode = new URIDecodeBin("decode");
        decode.set("uri", uri.toString());
        // With these caps and expose-all-streams off, only raw audio pads appear, so the pad-added
        // handler below sees only audio.
        decode.set("caps", Caps.fromString("audio/x-raw"));
        decode.set("expose-all-streams", false);
        Element convert = ElementFactory.make("audioconvert", "convert");
        Element resample = ElementFactory.make("audioresample", "resample");
        AppSink sink = new AppSink("sink");
        sink.setCaps(Caps.fromString("audio/x-raw, format=F32LE, layout=interleaved, channels=1, rate=" + RATE));
        // With sync off, the sink takes buffers without waiting on the clock, so decoding runs
        // faster than real time.
        sink.set("sync", false);
        pipeline.addMany(decode, convert, resample, sink);
        Element.linkMany(convert, resample, sink);
        // The decoder's pad exists only once the stream type is known, so it is linked to convert
        // at run time; a failed link is only printed.
        decode.connect((Element.PAD_ADDED) (element, pad) -> {
            try {
                pad.link(convert.getStaticPad("sink"));
            } catch (PadLinkException e) {
                e.printStackTrace();
            }
        });
        // Stopping the pipeline wakes the pull below, which then returns null as at the end.
        pipeline.getBus().connect((Bus.ERROR) (source, code, message) -> {
            System.err.println("GstAudioReader: " + uri + ": " + message);
            pipeline.setState(State.NULL);
        });

        pipeline.play();
        ArrayList<float[]> chunks = new ArrayList<>();
        int length = 0;
        Sample sample;
        while ((sample = sink.pullSample()) != null) {
            Buffer buffer = sample.getBuffer();
            ByteBuffer bytes = buffer.map(false);
            // The caps force F32LE with one channel, so the bytes are read little-endian and each
            // float is one sample.
            FloatBuffer floats = bytes.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            float[] chunk = new float[floats.remaining()];
            floats.get(chunk);
            buffer.unmap();
            // The chunk is copied out before unmap and dispose release the mapped memory.
            sample.dispose();
            chunks.add(chunk);
            length += chunk.length;
        }
        pipeline.stop();
        pipeline.dispose();

        // The length is summed while pulling, so one array of exact size is allocated; for
        // example, chunks of 1024 and 512 floats give 1536 floats, with the second chunk starting
        // at index 1024.
        float[] data = new float[length];
        int at = 0;
        for (float[] chunk : chunks) {
            System.arraycopy(chunk, 0, data, at, chunk.length);
            at += chunk.length;
        }
        return new Samples(data, RATE);
    }
}
