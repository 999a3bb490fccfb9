/*
 * Maps between timeline timestamps and horizontal pixel coordinates at an adjustable zoom. The
 * width of one frame in pixels is SSMath.lerp between fitting the whole duration into the view and
 * showing ten frames across it, driven by an internal zoom fraction. The public zoom value passes
 * through SSMath's logarithmic functions with LOG_A on the way in and out. setTimeScale and resize
 * set the video and view figures the math depends on. The coordinate conversions go through the
 * Time classes and use the video range from SS3Singleton.
 */
package edu.bu.signstream.common.util;

import edu.bu.signstream.common.SSMath;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

/**
 * All the time and coordinate conversion methods.
 */
public class CoordinateTimeConverter {

    private static final long MAX_ZOOM_FRAMES = 10L;
    private static final int WIDTH_PAD = -100;
    
	private static final double LOG_A = 0.99;

    public double timebase = 30000.0;
    public double timestep = 1001.0;
    /**
     * With the defaults, framerate is 30000/1001, about 29.97, and duration is 1800 frames, or
     * 1801800 timestamp units, about 60 seconds at that timebase.
     */
    public double framerate = timebase / timestep;
    public double duration = timestep * 30.0 * 60.0;

    private double width = 1000.0;
    private double zoom = 0.0;
    /*
     * the more the number of ticks the more the control
     */
    public static int NUMBER_OF_SLIDER_TICKS = 10000;
    
    
    public static int getNumberOfSliderTicks() {
        return NUMBER_OF_SLIDER_TICKS;
    }

    public void setNumberOfSliderTicks(int numberOfSliderTicks) {
        // Writes the static tick count, so the change applies to every converter.
        NUMBER_OF_SLIDER_TICKS = numberOfSliderTicks;
    }

    public void setTimeScale(double timebase, double timestep, double duration) {
        this.timebase = timebase;
        this.timestep = timestep;
        this.framerate = timebase / timestep;
        this.duration = duration;
    }

    public double timestep() { return timestep; }
    public double timebase() { return timebase; }
    public double duration() { return duration; }

    /**
     * WIDTH_PAD is negative, so a 1100-pixel view leaves a working width of 1000.
     */
    public void resize(long width) { this.width = width + WIDTH_PAD; }

    /**
     * Gives pixels per frame when the whole duration fills the width; with the defaults, 1000 /
     * 1800 is about 0.56.
     */
    private double minFrameWidth() {
        double frames = duration / timestep;
        return width / frames;
    }

    /**
     * Gives pixels per frame when ten frames fill the width, which is 100 for a width of 1000.
     */
    private double maxFrameWidth() { return width / MAX_ZOOM_FRAMES; }

    public double frameWidth() { return SSMath.lerp(minFrameWidth(), maxFrameWidth(), zoom); }

    /**
     * Returns the public zoom value that would fit the given duration without changing any state.
     * fit stores the uncurved fraction directly, so zoom() read afterwards equals this result.
     */
    public double getFit(double duration) {
        double frames = duration / timestep;
        double linearFit = SSMath.ilerp(minFrameWidth(), maxFrameWidth(), width / frames);
        return SSMath.logilerpc(LOG_A, linearFit);
    }

    public double getFit(Duration duration) {
        return getFit(duration.as(TimeUnit.TIMESTAMP));
    }

    public void fit(double duration) {
        double frames = duration / timestep;
        zoom = SSMath.ilerp(minFrameWidth(), maxFrameWidth(), width / frames);
    }
    
    public void fit(Duration duration){
    	fit(duration.as(TimeUnit.TIMESTAMP));
    }


    /**
     * The public value is curved with loglerpc before it becomes the fraction that frameWidth
     * uses, and zoom() reads it back through logilerpc.
     */
    public void zoom(double zoom) {
        this.zoom = SSMath.loglerpc(LOG_A, zoom);
    }

    public double zoom() { return SSMath.logilerpc(LOG_A, zoom); }

    /**
     * Times are rounded to whole timestamps before conversion, and coordinates are rounded to
     * whole pixels in the reverse direction.
     */
    public double convertTimeToCoordinate(double time) {
        return convertTimeInfoToCoordinate(TimeRange.ABSOLUTE.time(Math.round(time), TimeUnit.TIMESTAMP));
    }

    public long convertCoordinateToTime(double coordinate) {
        return convertCoordinateToTimeInfo(coordinate).as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
    }

    public double convertTimeInfoToCoordinate(Time timeInfo) {
        return timeInfo.absolute().as(TimeUnit.COORDINATE, Rounding.NEAREST);
    }

    public Time convertCoordinateToTimeInfo(double coordinate) {
        // The coordinate is read as an absolute time and then re-expressed within the video's time
        // range.
        return TimeRange.ABSOLUTE.time(Math.round(coordinate), TimeUnit.COORDINATE).in(SS3Singleton.getVideoTimeRange());
    }

    // DEPRECATED METHODS

    @Deprecated
    public double getMovieFrameDuration() { return timestep; }

    @Deprecated
    public double getPixelsInTimeFrame() { return frameWidth(); }

    /**
     * Ignores its argument and returns the padded width truncated to an int.
     */
    @Deprecated
    public int getScreenWidth(double _duration) { return (int) width; }

    @Deprecated
    public double getAdjustedMovieTime(double coordinate) { return convertCoordinateToTime(coordinate); }

    @Deprecated
    public double getFrameNumber(double time) { return time / timestep; }

    @Deprecated
    public double getCorrespondingMovieTime(double frame) { return frame * timestep; }

}
