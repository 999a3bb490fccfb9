/*
 * Plays an audio file as one medium of the player's pipeline. The probed sample rate defines a
 * time unit that counts samples, and the probed duration is converted into that unit. The decoded
 * stream then passes through conversion and resampling into the system's audio output.
 */
package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.ui.AudioView;
import edu.bu.signstream.media.ui.MediaView;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.net.URI;

import org.freedesktop.gstreamer.ElementFactory;

/**
 * An audio track played on the system's audio output. Its range counts samples and steps 10 ms.
 */
public class GstAudio extends GstMedia implements Audio {
    private final int rate;

    public GstAudio(URI uri, int order, GstMediaPlayer player) {
        super(uri, order, player, "audio/x-raw");
        this.rate = (Integer) info.get("rate");

        TimeUnit unit = new TimeUnit("Audio" + order, "SAMPLES", TimeUnit.Type.FRAME, rate);
        this.duration = ((Duration) info.get("duration")).convert(unit);
        // The step is rate / 100 samples by integer division, so 48000 Hz gives 480 samples (10
        // ms), while 22050 Hz rounds down to 220.
        this.range = TimeRange.ABSOLUTE.subrange("Audio " + order, unit, Duration.ZERO, duration, rate / 100);

        // The last element is the sink; build links the decoder's pad to audioconvert and adds the
        // bin to the player's pipeline.
        build(ElementFactory.make("audioconvert", "convert"),
                ElementFactory.make("audioresample", "resample"),
                ElementFactory.make("autoaudiosink", "sink"));
    }

    @Override
    protected MediaView createView() {
        return new AudioView(player, this, () -> view.dispose());
    }

    @Override
    public int rate() { return rate; }
}
