package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

/**
 * The current-time line drawn across the segment views. Its position is kept as a time, so it
 * stays on the same frame when the zoom changes.
 */
public class Slider {

    /**
     * Starts at absolute zero, so getSliderPosition has a time to convert before any setter is
     * called.
     */
    private Time time = TimeRange.ABSOLUTE.zero();

    public Slider() {
    }

    /**
     * The x coordinate of the line at the current zoom.
     */
    public double getSliderPosition() {
        return time.absolute().as(TimeUnit.COORDINATE);
    }

    /**
     * @param timestamp an absolute time in timestamp units
     */
    public void setSliderPositionTime(double timestamp) {
        // Rounds to the nearest whole timestamp unit, so 12.5 is stored as 13.
        this.time = TimeRange.ABSOLUTE.time(Math.round(timestamp), TimeUnit.TIMESTAMP);
    }

    public void setSliderPositionTime(Time time) {
        // Kept in absolute form, like the value the other setter stores.
        this.time = time.absolute();
    }

    public Time getSliderPositionTime() {
        return time;
    }
}
