/*
 * Describes a time unit by a factor of units per second and converts counts between units through
 * those factors. Second-based units scale by ten to the power of base, frame units use base as
 * frames per second, and the timestamp and pixel units read their factor from the application's
 * current coordinate converter. Units are equal when their ids match.
 */
package edu.bu.signstream.time;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

public class TimeUnit
{
    public enum Type
    {
        SECOND, FRAME, @Deprecated TS, @Deprecated COORD
    }
    
    private final String id;
    private final String name;
    private final String suffix;
    private final Type type;
    private final double base;
    
    public TimeUnit(String id, String name, String suffix, Type type, double base)
    {
        this.id = id;
        this.name = name;
        this.suffix = suffix;
        this.type = type;
        this.base = base;
    }
    
    public TimeUnit(String name, String suffix, Type type, double base)
    {
        this(Util.uuid(), name, suffix, type, base);
    }
    
    public String id()
    {
        return id;
    }
    
    public String name()
    {
        return name;
    }
    
    public String suffix()
    {
        return suffix;
    }
    
    public Type type()
    {
        return type;
    }
    
    public double base()
    {
        return base;
    }
    
    public double factor()
    {
        // Gives units per second: NANOSECOND gives 1e9, MILLISECOND 1e3, SECOND 1, and a FRAME
        // unit with base 30 gives 30. A null type matches no branch and reaches the exception.
        if (type == Type.SECOND)
        {
            return Math.pow(10.0, base);
        }
        if (type == Type.FRAME)
        {
            return base;
        }
        if (type == Type.TS)
        {
            // The converter is fetched on every call, so TS and COORD factors follow its settings
            // at the time of conversion.
            final CoordinateTimeConverter converter = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
            return converter.timebase;
        }
        if (type == Type.COORD)
        {
            final CoordinateTimeConverter converter = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
            return (converter.timebase / converter.timestep) * converter.frameWidth();
        }
        throw new IllegalStateException("Invalid TimeUnit Type!");
    }
    
    /**
     * The value is in this unit and comes back in the given unit, through seconds:
     * 1500 MS to SECOND is 1500 * 1 / 1e3 = 1.5. Multiplying before dividing keeps whole
     * up-conversions exact.
     */
    public double convert(double value, TimeUnit unit)
    {
        double seconds = value * unit.factor();
        return seconds / this.factor();
    }
    
    public long convert(double value, TimeUnit unit, Rounding rounding)
    {
        // The fractional result is handed to the Rounding to become a whole count in the target
        // unit.
        return rounding.round(convert(value, unit));
    }
    
    public String label()
    {
        if (type == Type.FRAME)
        {
            // A whole base prints without decimals, so 30 gives "30 FPS"; 29.97 gives "29.97 FPS",
            // with grouping separators for large rates.
            String str = base == (int) base ? "" + (int) base : String.format("%,.2f", base);
            return str + " FPS";
        }
        else
        {
            return name();
        }
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Only ids are compared, so two units with the same id but different bases are equal; the
        // four-argument constructor takes its id from Util.uuid().
        return obj instanceof TimeUnit && id.equals(((TimeUnit) obj).id);
    }
    
    public static TimeUnit NANOSECOND = new TimeUnit("9", "Nanoseconds", "NS", Type.SECOND, 9.0);
    public static TimeUnit MICROSECOND = new TimeUnit("6", "Microseconds", "US", Type.SECOND, 6.0);
    public static TimeUnit MILLISECOND = new TimeUnit("3", "Milliseconds", "MS", Type.SECOND, 3.0);
    public static TimeUnit SECOND = new TimeUnit("0", "Seconds", "S", Type.SECOND, 0.0);
    /**
     * Base is NaN here because factor() never reads it for TS or COORD types.
     */
    @Deprecated
    public static TimeUnit TIMESTAMP = new TimeUnit("Timestamp", "TS", Type.TS, Double.NaN);
    @Deprecated
    public static TimeUnit COORDINATE = new TimeUnit("Pixels", "PX", Type.COORD, Double.NaN);
    
}
