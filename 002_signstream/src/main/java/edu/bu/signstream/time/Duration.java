/*
 * Immutable length of time: a long count held in a TimeUnit, with factories, conversion through
 * that unit's convert, and arithmetic that returns a new Duration in the receiver's unit.
 * Comparisons and the ratio go through whole nanoseconds.
 */
package edu.bu.signstream.time;

/**
 * A length of time, held as a whole value in a unit.
 */
public class Duration
{
    public static final Duration ZERO = new Duration(0L, TimeUnit.NANOSECOND);

    private final long value;
    private final TimeUnit unit;

    public Duration(long value, TimeUnit unit)
    {
        this.value = value;
        this.unit = unit;
    }

    public static Duration ns(long ns)
    {
        return new Duration(ns, TimeUnit.NANOSECOND);
    }

    public static Duration ms(int ms)
    {
        return new Duration(ms, TimeUnit.MILLISECOND);
    }

    public static Duration sec(double sec)
    {
        // Seconds become a nanosecond count rounded to the nearest whole value, so any fraction
        // below a nanosecond is lost.
        return new Duration(TimeUnit.SECOND.convert(sec, TimeUnit.NANOSECOND, Rounding.NEAREST), TimeUnit.NANOSECOND);
    }

    @Deprecated
    public static Duration ts(int ts)
    {
        return new Duration(ts, TimeUnit.TIMESTAMP);
    }

    public long value()
    {
        return value;
    }

    public TimeUnit unit()
    {
        return unit;
    }

    public double as(TimeUnit unit)
    {
        // The receiver's unit converts the stored value into the requested unit; this form keeps
        // fractions, while the overload below rounds them with r.
        return this.unit.convert(value, unit);
    }

    public long as(TimeUnit unit, Rounding r)
    {
        return this.unit.convert(value, unit, r);
    }

    /** The length in nanoseconds. */
    public long absolute()
    {
        return as(TimeUnit.NANOSECOND, Rounding.NEAREST);
    }

    public Duration convert(TimeUnit unit)
    {
        return new Duration(as(unit, Rounding.NEAREST), unit);
    }

    public Duration add(Duration d)
    {
        // The argument is rounded into this duration's unit first: 1 ms plus 1,400,000 ns adds 1
        // and gives 2 ms.
        return new Duration(value + d.as(unit, Rounding.NEAREST), unit);
    }

    public Duration subtract(Duration d)
    {
        return new Duration(value - d.as(unit, Rounding.NEAREST), unit);
    }

    public Duration multiply(double factor)
    {
        // Math.round rounds halves up, so 3 ms times 0.5 is 1.5 and gives 2 ms.
        return new Duration(Math.round(value * factor), unit);
    }

    public Duration divide(double divisor)
    {
        // A zero divisor gives infinity, which Math.round turns into Long.MAX_VALUE.
        return new Duration(Math.round(value / divisor), unit);
    }

    /** How many times the given duration fits in this one. */
    public double divide(Duration d)
    {
        // A zero-length argument gives infinity, or NaN when both lengths are zero.
        return (double) absolute() / d.absolute();
    }

    public Duration max(Duration d)
    {
        // On a tie this duration is returned.
        return absolute() >= d.absolute() ? this : d;
    }

    @Override
    public String toString()
    {
        return "Duration { " + value + " " + unit.suffix() + " }";
    }
}
