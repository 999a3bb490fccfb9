package edu.bu.signstream.ui.video;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

/**
 * Frame arithmetic for the loaded movies, on the time scale of the video zoomer: a frame lasts one
 * packet duration, counted in timestamp units.
 */
public class MultipleMovieController {

    public MultipleMovieController() {
    }

    /**
     * Timestamp units per frame, e.g. 1001 at a timescale of 30000 (29.97 fps).
     */
    public int getPacketDuration() {
        // Read from the zoomer on every call, so it follows the current video's timescale; a
        // fractional timestep is rounded to whole units.
        return (int) Math.round(converter().timestep());
    }

    /**
     * The time one frame after the given time, in the same range.
     */
    public Time getFollowingFrameTimeInfo(Time time) {
        return time.add(Duration.ts(getPacketDuration()));
    }

    /**
     * The time one frame before the given time, in the same range.
     */
    public Time getPrecedingFrameTimeInfo(Time time) {
        return time.subtract(Duration.ts(getPacketDuration()));
    }

    private CoordinateTimeConverter converter() {
        // Reached through the singleton each time, so this class holds no state and needs a video
        // control manager with a zoomer to exist.
        return SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
    }
}
