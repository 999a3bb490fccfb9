/*
 * Defines a frame of reference for Time values: each range has a unit, an offset from its parent,
 * a duration in its own unit and a step, and its start is found by adding offsets up the parent
 * chain. Equality uses only the id. The ABSOLUTE root starts at nanosecond zero, refuses offset
 * and duration changes, and reports the shared media player's length as its duration.
 */
package edu.bu.signstream.time;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.gstreamer.GstMediaPlayer;

/** Class representing a time frame of reference.
 *
 */
public class TimeRange {
    private final String id;
    private final String name;
    private final TimeRange parent;

    private final TimeUnit unit;

    private Duration offset;
    private Duration duration;
    private long step;

    TimeRange(String id, String name, TimeRange parent, TimeUnit unit, Duration offset, Duration duration, long step) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.unit = unit;
        // Offsets are stored in the parent's unit and durations in this range's own unit; a root
        // range keeps its offset in the unit it was given.
        this.offset = parent == null ? offset : offset.convert(parent.unit());
        this.duration = duration.convert(unit);
        this.step = step;
    }

    TimeRange(String name, TimeRange parent, TimeUnit unit, Duration offset, Duration duration, long step) {
        this(Util.uuid(), name, parent, unit, offset, duration, step);
    }

    public String id() { return id; }
    public String name() { return name; }
    public TimeRange parent() { return parent; }
    public TimeUnit unit() { return unit; }

    public Duration offset() { return offset; }

    public Duration duration() { return duration; }

    public long step() { return step; }

    public void offset(Duration offset) {
        // Needs a parent and converts the way the constructor does; ABSOLUTE overrides this to
        // throw.
        this.offset = offset.convert(parent().unit());
    }

    public void duration(Duration duration) {
        // Stored as given, without the conversion to this range's unit that the constructor
        // applies.
        this.duration = duration;
    }

    public void step(long step) {
        this.step = step;
    }

    public Time zero() {
        return new Time(this, 0L, unit);
    }

    public Time start() {
        // Recurses to the root: a range offset 10 s under ABSOLUTE starts at 0 ns + 10 s =
        // 10,000,000,000 ns, and a child offset 2 s under it starts at 12,000,000,000 ns.
        return parent().start().add(offset());
    }

    public Time end() {
        return start().add(duration());
    }

    public Interval interval() {
        return start().to(end());
    }

    public TimeRange subrange(String id, String name, TimeUnit unit, Duration offset, Duration duration, long step) {
        return new TimeRange(id, name, this, unit, offset, duration, step);
    }

    public TimeRange subrange(String name, TimeUnit unit, Duration offset, Duration duration, long step) {
        return new TimeRange(name, this, unit, offset, duration, step);
    }

    public Time time(long time, TimeUnit unit, Rounding r) {
        // Builds the Time in the caller's unit, then rescales to this range's unit; 1500 ms in a
        // SECOND range is 1.5 before r makes it whole.
        return new Time(this, time, unit).convert(unit(), r);
    }

    public Time time(long time, TimeUnit unit) {
        return new Time(this, time, unit).convert(unit());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TimeRange && id.equals(((TimeRange)obj).id);
    }

    @Override
    public String toString() {
        return name;
    }

    public final static String ABSOLUTE_ID = "0";
    public final static String VIDEO_ID = "1";
    public final static String AUDIO_ID = "2";

    public final static TimeRange ABSOLUTE = new TimeRange(ABSOLUTE_ID, "Absolute", null, TimeUnit.NANOSECOND, Duration.ZERO, Duration.ZERO, 10000000L) {
        @Override
        public void offset(Duration offset) {
            throw new IllegalStateException("Tried to offset ABSOLUTE TimeRage!");
        }

        @Override
        public Time start() {
            return new Time(this, 0l, TimeUnit.NANOSECOND);
        }

        @Override
        public Duration duration() {
            MediaPlayer player = SS3Singleton.getMediaPlayer();

            // Casts to GstMediaPlayer, so the shared player must be of that type; until it has
            // prerolled the length is reported as zero.
            if (!((GstMediaPlayer)player).prerolled()) {
                // not prerolled
                return Duration.ZERO;
            } else {

                return player.duration();
            }
        }

        @Override
        public void duration(Duration duration) {
            throw new IllegalStateException("Tried to set duration of ABSOLUTE TimeRage!");
        }
    };
}
