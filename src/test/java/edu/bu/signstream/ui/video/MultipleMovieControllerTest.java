/*
 * Checks that the movie controller steps one frame forward and back on the time scale of a 29.97
 * fps movie, both in a frame range and in a millisecond range. The shared converter's time scale
 * is set for the test and restored afterwards.
 */
package edu.bu.signstream.ui.video;

import static org.junit.Assert.assertEquals;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import org.junit.Test;

/**
 * Frame arithmetic on the time scale of a 29.97 fps movie (timescale 30000, packet duration 1001),
 * as the onset and offset actions and the event time rules use it.
 */
public class MultipleMovieControllerTest {

    @Test
    public void framesFollowTheMovieTimeScale() {
        // The converter comes from the singleton and is shared, so its settings are saved for the
        // finally block.
        CoordinateTimeConverter converter = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
        double timebase = converter.timebase();
        double timestep = converter.timestep();
        double duration = converter.duration();
        try {
            // A timescale of 30000 with a step of 1001 gives 29.97 frames per second, over 300
            // frames.
            converter.setTimeScale(30000, 1001, 1001 * 300);
            MultipleMovieController controller = SS3Singleton.getVideoControlManager().getMultipleMovieController();

            TimeUnit frames = new TimeUnit("Video", "FRAMES", TimeUnit.Type.FRAME, 30000 / 1001.0);
            TimeRange video = TimeRange.ABSOLUTE.subrange("Video", frames, Duration.sec(1), new Duration(300, frames), 1);
            // Frame 10 in the video range; the following frame must be 11 and the preceding one 9,
            // both in the same range.
            Time t = video.time(10, frames);
            Time next = controller.getFollowingFrameTimeInfo(t);
            Time previous = controller.getPrecedingFrameTimeInfo(t);
            assertEquals(video, next.range());
            assertEquals(11, next.value());
            assertEquals(9, previous.value());

            // In milliseconds a frame is 33.4 ms, rounded to the unit.
            Time ms = TimeRange.ABSOLUTE.subrange("Ms", TimeUnit.MILLISECOND, Duration.ZERO, Duration.ms(10000), 1)
                    .time(1000, TimeUnit.MILLISECOND);
            // One frame is 1001/30000 s, about 33.37 ms, so 1000 ms plus one frame becomes 1033.
            assertEquals(1033, controller.getFollowingFrameTimeInfo(ms).value());
        } finally {
            // Restores the saved time scale even if an assertion fails.
            converter.setTimeScale(timebase, timestep, duration);
        }
    }
}
