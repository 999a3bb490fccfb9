package edu.bu.signstream.common.textgrid;

import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * A Praat TextGrid: a time domain and its tiers. Interval tiers hold labelled intervals, text
 * (point) tiers hold labelled points. Times are in the absolute time range, counted from the
 * start of the annotated recording.
 */
public class TextGrid {

    public final Time xmin;
    public final Time xmax;
    /**
     * Interval tiers and point tiers are kept in separate lists, so the order of tiers in the file
     * is kept only within each kind.
     */
    public final List<IntervalTier> intervalTiers = new ArrayList<>();
    public final List<TextTier> textTiers = new ArrayList<>();

    public TextGrid(Time xmin, Time xmax) {
        this.xmin = xmin;
        this.xmax = xmax;
    }

    /**
     * Checks that the grid's domain is not empty, that every tier lies within it, that the
     * intervals of a tier are within the tier, in order and do not overlap, and that the points of
     * a tier are within the tier and in strictly increasing order.
     *
     * @throws IllegalStateException naming the first fault found
     */
    public void validate() {
        // A grid whose xmin equals its xmax is refused as well, since the domain must have a
        // length.
        if (!xmin.lessThan(xmax)) {
            throw new IllegalStateException("The TextGrid ends (" + seconds(xmax) + " s) before it starts ("
                    + seconds(xmin) + " s).");
        }
        for (IntervalTier tier : intervalTiers) {
            checkTierDomain(tier.name, tier.xmin, tier.xmax);
            // Starting from the tier's xmin lets one check catch both an interval that begins
            // before the tier and one that overlaps the previous interval. An interval may start
            // exactly where the previous one ended, and gaps are allowed.
            Time previousEnd = tier.xmin;
            for (int i = 0; i < tier.intervals.size(); i++) {
                Interval interval = tier.intervals.get(i).second;
                String which = "Interval " + (i + 1) + " (\"" + tier.intervals.get(i).first + "\") of tier \""
                        + tier.name + "\"";
                // The parser refuses intervals that end before they start but lets zero-length
                // ones through, so they are caught here.
                if (interval.empty()) {
                    throw new IllegalStateException(which + " has no duration.");
                }
                if (interval.t0.lessThan(previousEnd)) {
                    throw new IllegalStateException(which + " starts at " + seconds(interval.t0)
                            + " s, before the previous interval or the tier.");
                }
                if (interval.t1.greaterThan(tier.xmax)) {
                    throw new IllegalStateException(which + " ends at " + seconds(interval.t1)
                            + " s, after the end of the tier.");
                }
                previousEnd = interval.t1;
            }
        }
        for (TextTier tier : textTiers) {
            checkTierDomain(tier.name, tier.xmin, tier.xmax);
            // Null until the first point, which is only checked against the tier's bounds.
            Time previous = null;
            for (int i = 0; i < tier.points.size(); i++) {
                Time time = tier.points.get(i).second;
                String which = "Point " + (i + 1) + " (\"" + tier.points.get(i).first + "\") of tier \"" + tier.name
                        + "\"";
                // Both bounds are inclusive: a point at the tier's xmin or xmax is accepted.
                if (time.lessThan(tier.xmin) || time.greaterThan(tier.xmax)) {
                    throw new IllegalStateException(which + " at " + seconds(time) + " s is outside the tier.");
                }
                // Strictly increasing, so two points at the same time are refused.
                if (previous != null && !time.greaterThan(previous)) {
                    throw new IllegalStateException(which + " at " + seconds(time)
                            + " s does not come after the previous point.");
                }
                previous = time;
            }
        }
    }

    private void checkTierDomain(String name, Time tierMin, Time tierMax) {
        // A tier whose xmin equals its xmax passes, unlike the grid itself.
        if (tierMax.lessThan(tierMin)) {
            throw new IllegalStateException("Tier \"" + name + "\" ends before it starts.");
        }
        if (tierMin.lessThan(xmin) || tierMax.greaterThan(xmax)) {
            throw new IllegalStateException("Tier \"" + name + "\" (" + seconds(tierMin) + " s to " + seconds(tierMax)
                    + " s) extends beyond the TextGrid (" + seconds(xmin) + " s to " + seconds(xmax) + " s).");
        }
    }

    /**
     * Used only to put times into messages.
     */
    private static double seconds(Time time) {
        return time.as(edu.bu.signstream.time.TimeUnit.SECOND);
    }

    /** A tier of intervals; intervals without text are not kept. */
    public static class IntervalTier {
        public final String name;
        public final Time xmin;
        public final Time xmax;
        /**
         * Kept in file order, which validate expects to be ascending. Since intervals without text
         * are dropped, gaps between entries are normal.
         */
        public final List<Pair<String, Interval>> intervals = new ArrayList<>();

        public IntervalTier(String name, Time xmin, Time xmax) {
            this.name = name;
            this.xmin = xmin;
            this.xmax = xmax;
        }
    }

    /** A tier of points (Praat's TextTier). */
    public static class TextTier {
        public final String name;
        public final Time xmin;
        public final Time xmax;
        public final List<Pair<String, Time>> points = new ArrayList<>();

        public TextTier(String name, Time xmin, Time xmax) {
            this.name = name;
            this.xmin = xmin;
            this.xmax = xmax;
        }
    }
}
