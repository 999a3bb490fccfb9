package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.time.Duration;

/**
 * Holds the zoom level of the time axis. The level itself lives in the coordinate time converter,
 * which every view uses to turn times into x coordinates.
 */
public class Zoomer {

    private final CoordinateTimeConverter converter;

    public Zoomer() {
        this(new CoordinateTimeConverter());
    }

    public Zoomer(CoordinateTimeConverter converter) {
        this.converter = converter;
    }

    public CoordinateTimeConverter getCoordinateTimeConvertor() {
        return converter;
    }

    /**
     * The zoom as a slider value from 0 (whole duration) to 1 (ten frames).
     */
    public double zoom() {
        return converter.zoom();
    }

    public void zoom(double zoom) {
        converter.zoom(zoom);
    }

    public void fit(Duration duration) {
        converter.fit(duration);
    }

    @Deprecated
    public void fit(double duration) {
        converter.fit(duration);
    }

    /**
     * The slider value at which the duration fills the view; the zoom is not changed.
     */
    public double getFit(Duration duration) {
        return converter.getFit(duration);
    }

    /**
     * Makes the whole media duration fill a page of the given width, starting at x. The y
     * coordinate of the page origin does not affect the time axis.
     */
    public void fillEntirePage(int x, int y, double width) {
        // The page starts at x, so only the width past x is drawable. For example, width 800.4 and
        // x 20 resize the axis to 780.
        converter.resize(Math.round(width) - x);
        // This runs after the resize, so zoom 0 (the whole duration) spans the new width rather
        // than the old one.
        converter.zoom(0.0);
    }
}
