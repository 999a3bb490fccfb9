package edu.bu.signstream.media.gstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.bu.signstream.media.TestMedia;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeUnit;

import java.util.HashMap;

import org.freedesktop.gstreamer.Fraction;
import org.junit.Test;

/**
 * What the validators read from a movie: its frame rate and duration.
 */
public class GstProbeTest {

    @Test
    public void probeVideoAndAudio() throws Exception {
        TestMedia files = new TestMedia();
        try {
            HashMap<String, Object> video = GstProbe.probe(files.video.toURI(), "video/x-raw");
            Fraction framerate = (Fraction) video.get("framerate");
            assertEquals(TestMedia.FPS, framerate.getNumerator());
            assertEquals(1, framerate.getDenominator());
            assertEquals(TestMedia.WIDTH, video.get("width"));
            assertEquals(TestMedia.HEIGHT, video.get("height"));
            assertEquals(2.0, ((Duration) video.get("duration")).as(TimeUnit.SECOND), 1e-3);

            // A file without the asked stream type gives its duration only.
            HashMap<String, Object> none = GstProbe.probe(files.audio.toURI(), "video/x-raw");
            assertFalse(none.containsKey("framerate"));
            assertEquals(2.0, ((Duration) none.get("duration")).as(TimeUnit.SECOND), 1e-3);

            HashMap<String, Object> audio = GstProbe.probe(files.audio.toURI(), "audio/x-raw");
            assertEquals(TestMedia.RATE, audio.get("rate"));
            assertEquals(1, audio.get("channels"));
        } finally {
            files.delete();
        }
    }
}
