package edu.bu.signstream.time;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

/** Representation of time units.
 * <p>
 * TimeUnits are responsible for representing the scale of time.
 * <p>
 * Essentially, {@link TimeUnit}s are the "ruler" or scale for time expressed
 * as a {@link Time}, {@link Duration}, or raw {@code long} value.
 * <p>
 * {@link Type#SECOND} is used to represent {@link Time} in SI units. This
 * includes: nanosecond (ns), microsecond (us), millisecond (ms),
 * and second (s).
 */
public class TimeUnit {

    public static enum Type {
        /** Time is given in units of seconds */
        SECOND,
        /** Time is given in units of Video frames */
        FRAME,
        /** Time is given in undefined units of Gstreamer time */
        @Deprecated
        TS,
        /** Time is given in undefined units of Pixels*/
        @Deprecated
        COORD
    }


    private final String id;
    private final String name;
    private final String suffix;

    private final Type type;
    private final double base;

    public TimeUnit(String id, String name, String suffix, Type type, double base) {
        this.id = id;
        this.name = name;
        this.suffix = suffix;
        this.type = type;
        this.base = base;
    }

    public TimeUnit(String name, String suffix, Type type, double base) {
        this(Util.uuid(), name, suffix, type, base);
    }

    public String id() { return id; }
    public String name() { return name; }
    public String suffix() { return suffix; }
    public Type type() { return type; }
    public double base() { return base; }

    /**
     * factor() is units per second. SECOND units use 10^base, so NANOSECOND gives 1e9; FRAME units
     * use base directly as frames per second.
     */
    public double factor() {
        if (this.type == Type.SECOND) {
            return Math.pow(10, base);
        } else if (this.type == Type.FRAME) {
            return base;
        } else if (type == Type.TS) {
            CoordinateTimeConverter converter = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
            return converter.timebase;
        } else if (type == Type.COORD) {
            // Allows conversion between raw time coordinates
            // and pixel coordinates
            CoordinateTimeConverter converter = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
            // Pixels per second come from the zoomer's current settings, so the factor changes
            // whenever the view does.
            return converter.timebase / converter.timestep * converter.frameWidth();
        } else {
            throw new IllegalStateException("Invalid TimeUnit Type!");
        }
    }

    public double convert(double value, TimeUnit unit) {
        // Conversion goes through seconds: 1500 MS to SECOND is 1500 / 1e3 * 1 = 1.5.
        double seconds = value / this.factor();
        return seconds * unit.factor();
    }

    public long convert(double value, TimeUnit unit, Rounding rounding) {
        return rounding.round(convert(value, unit));
    }

    public String label() {
        if (type == Type.FRAME) {
            // A whole frame rate prints with no decimals, for example "30 FPS"; any other rate
            // prints two decimals, for example "29.97 FPS".
            String v = base == (int)base ? (int)base + "" : String.format("%,.2f", base);
            return v + " FPS";
        }

        return name();
    }

    @Override
    public boolean equals(Object obj) {
        // Units are equal by id alone; a unit built without an id gets a fresh uuid, so it never
        // equals another unit.
        return obj instanceof TimeUnit && this.id.equals(((TimeUnit)obj).id);
    }

    public static TimeUnit NANOSECOND = new TimeUnit("9", "Nanoseconds", "NS", Type.SECOND, 9);
    public static TimeUnit MICROSECOND = new TimeUnit("6", "Microseconds", "US", Type.SECOND, 6);
    public static TimeUnit MILLISECOND = new TimeUnit("3", "Milliseconds", "MS", Type.SECOND, 3);
    public static TimeUnit SECOND = new TimeUnit("0", "Seconds", "S", Type.SECOND, 0);

    /**
     * These units have a NaN base because factor() for TS and COORD reads from the zoomer, not
     * from base.
     */
    @Deprecated
    public static TimeUnit TIMESTAMP = new TimeUnit("Timestamp", "TS", Type.TS, Double.NaN);

    @Deprecated
    public static TimeUnit COORDINATE = new TimeUnit("Pixels", "PX", Type.COORD, Double.NaN);
}
