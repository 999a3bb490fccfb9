/*
 * Holds a point in time as a count in a TimeUnit, measured from the start of a TimeRange.
 * Arithmetic and unit changes return new Time objects in the same range, while in() moves a value
 * onto another range by passing through nanoseconds and shifting by both ranges' start offsets.
 * Ordering and equality go through absolute(), so times in different ranges or units compare by
 * their position in TimeRange.ABSOLUTE. subtract(Time) reads the other value in this unit without
 * regard to its range, so callers such as Interval.duration first move it into this range.
 */
package edu.bu.signstream.time;

/**
 * A time value in a given time range and unit.
 */
public class Time implements Comparable<Time>
{
    private final TimeRange range;
    private final long value;
    private final TimeUnit unit;
    
    Time(TimeRange range, long time, TimeUnit unit)
    {
        this.range = range;
        this.value = time;
        this.unit = unit;
    }
    
    public TimeRange range()
    {
        return range;
    }
    
    @Deprecated
    public double doubleValue()
        
    {
        return as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
    }
    
    public long value()
    {
        return value;
    }
    
    public TimeUnit unit()
    {
        return unit;
    }
    
    /**
     * Converts the stored count into the given unit and rounds it; the range plays no part, so the
     * result still counts from this time's own range start.
     */
    public long as(TimeUnit unit, Rounding r)
    {
        return this.unit.convert(value, unit, r);
    }
    
    public double as(TimeUnit unit)
    {
        return this.unit.convert(value, unit);
    }
    
    /**
     * Changes only the unit and keeps the range, so a coarser target unit can lose precision to
     * the given rounding.
     */
    public Time convert(TimeUnit unit, Rounding round)
    {
        return new Time(range, as(unit, round), unit);
    }
    
    public Time convert(TimeUnit unit)
    {
        return new Time(range, as(unit, Rounding.NEAREST), unit);
    }
    
    /**
     * Goes to nanoseconds, adds this range's start offset, subtracts the target range's start
     * offset, then converts to the target range's unit, rounding at every step. For example 2 s in
     * a range starting at 10 s, moved to a range starting at 4 s, gives 2 + 10 - 4 = 8 s before
     * the final unit change.
     */
    public Time in(TimeRange range, Rounding r)
    {
        Time time = convert(TimeUnit.NANOSECOND, r)
                .add(range().start().duration(), r)
                .subtract(range.start().duration(), r)
                .convert(range.unit(), r);
        // The intermediate result still carries the old range, so its value is rewrapped with the
        // target range and unit.
        return new Time(range, time.value(), range.unit());
    }
    
    public Time in(TimeRange range)
    {
        Time time = convert(TimeUnit.NANOSECOND)
                .add(range().start().duration())
                .subtract(range.start().duration())
                .convert(range.unit());
        return new Time(range, time.value(), range.unit());
    }
    
    public Time absolute()
    {
        return in(TimeRange.ABSOLUTE);
    }
    
    public Duration duration()
    {
        return new Duration(value(), unit);
    }
    
    public Interval to(Time o)
    {
        return new Interval(this, o);
    }
    
    public Interval to(Duration d)
    {
        return new Interval(this, add(d));
    }
    
    public Time add(long offset)
    {
        return new Time(range, value() + offset, unit);
    }
    
    public Time add(Duration d, Rounding r)
    {
        return new Time(range, value() + d.as(unit, r), unit);
    }
    
    public Time add(Duration d)
    {
        return new Time(range, value() + d.as(unit, Rounding.NEAREST), unit);
    }
    
    public Time subtract(long offset)
    {
        return new Time(range, value() - offset, unit);
    }
    
    public Time subtract(Duration d, Rounding r)
    {
        return new Time(range, value() - d.as(unit, r), unit);
    }
    
    public Time subtract(Duration d)
    {
        return new Time(range, value() - d.as(unit, Rounding.NEAREST), unit);
    }
    
    /**
     * The other time is converted by unit only, so it must already be in this range or the two
     * origins differ.
     */
    public Duration subtract(Time o, Rounding r)
    {
        return new Duration(value() - o.as(unit, r), unit);
    }
    
    public Duration subtract(Time o)
    {
        return new Duration(value() - o.as(unit, Rounding.NEAREST), unit);
    }
    
    /**
     * Both times are first moved into TimeRange.ABSOLUTE, so the result does not depend on the
     * order of the two times or on their ranges.
     */
    public Duration distance(Time o)
    {
        return new Duration(Math.abs(absolute().value() - o.absolute().value()), TimeUnit.NANOSECOND);
    }
    
    /**
     * A time outside the interval gets the nearer bound, moved into this time's range so the
     * caller keeps its range. A time inside the interval or on a bound comes back unchanged.
     */
    public Time clamp(Interval i)
    {
        if (lessThan(i.t0))
        {
            return i.t0.in(range());
        }
        else if (greaterThan(i.t1))
        {
            return i.t1.in(range());
        }
        else
        {
            return this;
        }
    }
    
    /**
     * Compares rounded absolute counts, so times in different units that round to the same
     * absolute value are equal.
     */
    @Override
    public int compareTo(Time o)
    {
        return Long.compare(absolute().value(), o.absolute().value());
    }
    
    @Override
    public boolean equals(Object o)
    {
        return (o instanceof Time && compareTo((Time) o) == 0);
    }
    
    public boolean greater(Time o, Bound b)
    {
        // INCLUSIVE also accepts equality; any other Bound value, null included, gives the strict
        // test.
        return b == Bound.INCLUSIVE ? compareTo(o) >= 0 : compareTo(o) > 0;
    }
    
    public boolean greaterThan(Time o)
    {
        return greater(o, Bound.EXCLUSIVE);
    }
    
    public boolean greaterThanOrEq(Time o)
    {
        return greater(o, Bound.INCLUSIVE);
    }
    
    public boolean less(Time o, Bound b)
    {
        return b == Bound.INCLUSIVE ? compareTo(o) <= 0 : compareTo(o) < 0;
    }
    
    public boolean lessThan(Time o)
    {
        return less(o, Bound.EXCLUSIVE);
    }
    
    public boolean lessThanOrEq(Time o)
    {
        return less(o, Bound.INCLUSIVE);
    }
    
    public Time max(Time o)
    {
        // On a tie this time is returned, here and in min.
        return greaterThanOrEq(o) ? this : o;
    }
    
    public Time min(Time o)
    {
        return lessThanOrEq(o) ? this : o;
    }
    
    @Override
    public String toString()
    {
        return "Time { " + value + " " + unit.suffix() + " " + range.name() + " }";
    }
    
    public void addDependentTimeInfo(Time timeInfo)
    {
    }
    
    public static void main(String[] args)
    {
    }
    
    /**
     * Stays -1 until setFrameNumber is called; comparison and arithmetic never read it.
     */
    private int frameNumber = -1;
    
    @Deprecated
    public int getFrameNumber()
    {
        return frameNumber;
    }
    
    @Deprecated
    public void setFrameNumber(int i)
    {
        frameNumber = i;
    }
}
