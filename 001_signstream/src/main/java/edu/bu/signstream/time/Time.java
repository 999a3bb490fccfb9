/*
 * Represents a point in time as a whole number in some TimeUnit, measured from the start of a
 * TimeRange. Arithmetic and unit conversion return new instances in the receiver's range. Moving
 * between ranges goes through nanoseconds and the ranges' start times. Ordering and equality
 * compare absolute nanosecond values, so Times in different units or ranges can be compared
 * directly.
 */
package edu.bu.signstream.time;

public class Time implements Comparable<Time> {

    private final TimeRange range;
    private final long value;
    private final TimeUnit unit;

    Time(TimeRange range, long time, TimeUnit unit) {
        this.range = range;
        this.value = time;
        this.unit = unit;
    }

    public TimeRange range() { return range; }

    @Deprecated
    public double doubleValue() {
        return as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
    }

    public long value() { return value; }
    public TimeUnit unit() { return unit; }

    /**
     * Rescales value through TimeUnit.convert, which divides by this unit's factor and multiplies
     * by the target's; 3 s as MILLISECOND is 3 / 1 * 1000 = 3000.
     */
    public long as(TimeUnit unit, Rounding r) {
        return this.unit.convert(value, unit, r);
    }

    public double as(TimeUnit unit) {
        return this.unit.convert((double) value, unit);
    }

    public Time convert(TimeUnit unit, Rounding round) {
        return new Time(range, as(unit, round), unit);
    }

    public Time convert(TimeUnit unit) {
        return new Time(range, as(unit, Rounding.NEAREST), unit);
    }

    /**
     * Shifts from this range's origin to the target's: 2 s in a range starting 10 s after absolute
     * zero, moved into ABSOLUTE, becomes 2e9 + 1e10 - 0 = 1.2e10 ns, then is converted to the
     * target unit, with r applied at every step.
     */
    public Time in(TimeRange range, Rounding r) {
        Time time = this.convert(TimeUnit.NANOSECOND, r)
                .add(range().start().duration(), r)
                .subtract(range.start().duration(), r)
                .convert(range.unit(), r);

        return new Time(range, time.value(), range.unit());
    }

    public Time in(TimeRange range) {
        Time time = this.convert(TimeUnit.NANOSECOND)
                .add(range().start().duration())
                .subtract(range.start().duration())
                .convert(range.unit());

        return new Time(range, time.value(), range.unit());
    }

    public Time absolute() {
        return in(TimeRange.ABSOLUTE);
    }

    public Duration duration() {
        return new Duration(value(), unit);
    }

    public Interval to(Time o) {
        return new Interval(this, o);
    }

    public Interval to(Duration d) {
        return new Interval(this, this.add(d));
    }

    public Time add(Duration d, Rounding r) {
        return new Time(range, this.value() + d.as(unit, r), unit);
    }

    public Time add(Duration d) {
        return new Time(range, this.value() + d.as(unit, Rounding.NEAREST), unit);
    }

    public Time subtract(long offset) {
        return new Time(range, this.value() - offset, unit);
    }

    public Time subtract(Duration d, Rounding r) {
        return new Time(range, this.value() - d.as(unit, r), unit);
    }

    public Time subtract(Duration d) {
        return new Time(range, this.value() - d.as(unit, Rounding.NEAREST), unit);
    }

    /**
     * o is only rescaled to this unit, not moved into this range, so both Times should share a
     * range first, as Interval.duration arranges.
     */
    public Duration subtract(Time o, Rounding r) {
        return new Duration(this.value() - o.as(unit, r), unit);
    }

    public Duration subtract(Time o) {
        return new Duration(this.value() - o.as(unit, Rounding.NEAREST), unit);
    }

    /**
     * Both sides are put in ABSOLUTE, whose unit is nanoseconds, so the result is a nanosecond
     * Duration of the absolute gap.
     */
    public Duration distance(Time o) {
        return new Duration(Math.abs(absolute().value() - o.absolute().value()), TimeUnit.NANOSECOND);
    }

    /**
     * A Time before the interval snaps to its start and one after snaps to its end, each
     * re-expressed in this Time's range; a Time inside or on an endpoint is returned unchanged.
     */
    public Time clamp(Interval i) {
        if (lessThan(i.t0)) {
            return i.t0.in(range());
        }

        if (greaterThan(i.t1)) {
            return i.t1.in(range());
        }

        return this;
    }

    @Override
    public int compareTo(Time o) {
        // Ordering uses absolute nanoseconds, so 1 s and 1000 ms in the same range compare equal,
        // while equal raw values in ranges with different starts do not.
        return Long.compare(absolute().value(),o.absolute().value());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Time && compareTo((Time) o) == 0;
    }

    public boolean greater(Time o, Bound b) {
        // Any Bound other than INCLUSIVE gives the strict comparison.
        return b == Bound.INCLUSIVE ? (this.compareTo(o) >= 0) : (this.compareTo(o) > 0);
    }

    public boolean greaterThan(Time o) {
        return greater(o, Bound.EXCLUSIVE);
    }

    public boolean greaterThanOrEq(Time o) {
        return greater(o, Bound.INCLUSIVE);
    }

    public boolean less(Time o, Bound b) {
        return b == Bound.INCLUSIVE ? (this.compareTo(o) <= 0) : (this.compareTo(o) < 0);
    }

    public boolean lessThan(Time o) {
        return less(o, Bound.EXCLUSIVE);
    }

    public boolean lessThanOrEq(Time o) {
        return less(o, Bound.INCLUSIVE);
    }

    /**
     * On a tie both return this.
     */
    public Time max(Time o) { return greaterThanOrEq(o) ? this : o; }
    public Time min(Time o) { return lessThanOrEq(o) ? this : o; }

    @Override
    public String toString() {
        return "Time { " + value + " " + unit.suffix() + " " + range.name() + " }";
    }

    // Hook for subclasses to override
    public void addDependentTimeInfo(Time timeInfo) {}

    public static void main(String[] args) {}

    /**
     * Stays -1 until setFrameNumber is called.
     */
    private int frameNumber = -1;

    @Deprecated
    public int getFrameNumber() {
        return frameNumber;
    }

    @Deprecated
    public void setFrameNumber(int i) {
        frameNumber = i;
    }
}
