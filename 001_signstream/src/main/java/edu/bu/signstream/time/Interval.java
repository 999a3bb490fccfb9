/*
 * Keeps two Time endpoints in order and answers length, emptiness, overlap and containment
 * questions about them; comparisons go through Time, which compares absolute nanosecond values,
 * and each Bound argument picks inclusive or strict tests at both ends.
 */
package edu.bu.signstream.time;

public class Interval {

    public final Time t0;
    public final Time t1;

    public Interval(Time t0, Time t1) {
        // Endpoints are ordered so that t0 is never after t1
        Time min = t0.lessThanOrEq(t1) ? t0 : t1;
        Time max = t1.greaterThanOrEq(t0) ? t1 : t0;

        this.t0 = min;
        this.t1 = max;
    }
    

    public Duration duration() {
        // t0 is first moved into t1's range because Time.subtract only rescales units; the
        // resulting Duration is in t1's unit.
        return t1.subtract(t0.in(t1.range()));
    }

    public boolean empty() {
        return t0.equals(t1);
    }

    public boolean overlaps(Interval o, Bound b) {
        return o.t0.less(this.t1, b) && o.t1.greater(this.t0, b);
    }

     public boolean contains(Interval o, Bound b) {
        return o.t0.greater(this.t0, b) && o.t1.less(this.t1, b);
    }

    public boolean contains(Time t, Bound b) {
        return t.greater(this.t0, b) && t.less(this.t1, b);
    }

    public Interval convert(TimeUnit u, Rounding r) {
        return t0.convert(u,r).to(t1.convert(u,r));
    }

    @Override
    public String toString() { return "Interval{" + t0 + " -> " + t1 + "}"; }
}
