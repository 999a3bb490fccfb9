package edu.bu.signstream.time;

/**
 * The interval from t0 to t1, where t0 <= t1. The constructor swaps the
 * given times if they are out of order.
 */
public class Interval
{
    public final Time t0; // the start time of an interval
    public final Time t1; // the end time of an interval
    
    public Interval(Time t0, Time t1)
    {
        // Order is decided by absolute position, so the two times may keep different ranges and
        // units; passing them reversed yields the same interval.
        this.t0 = t0.lessThanOrEq(t1) ? t0 : t1;
        this.t1 = t1.greaterThanOrEq(t0) ? t1 : t0;
    }
    
    public Duration duration()
    {
        return t1.subtract(t0.in(t1.range()));
    }
    
    public boolean empty()
    {
        return t0.equals(t1);
    }
    
    /**
     * The bound applies to both end comparisons, so with EXCLUSIVE two intervals that only touch
     * at one end do not overlap.
     */
    public boolean overlaps(Interval o, Bound b)
    {
        return o.t0.less(t1, b) && o.t1.greater(t0, b);
    }
    
    public boolean contains(Interval o, Bound b)
    {
        return o.t0.greater(t0, b) && o.t1.less(t1, b);
    }
    
    public boolean contains(Time t, Bound b)
    {
        return t.greater(t0, b) && t.less(t1, b);
    }
    
    /**
     * Both ends are converted with the same rounding and rebuilt through to(), so rounding that
     * reverses them is swapped back.
     */
    public Interval convert(TimeUnit u, Rounding r)
    {
        return t0.convert(u, r).to(t1.convert(u, r));
    }
    
    @Override
    public boolean equals(Object o)
    {
        return (o instanceof Interval && ((Interval) o).t0.equals(t0) && ((Interval) o).t1.equals(t1));
    }
    
    @Override
    public String toString()
    {
        return "Interval{" + t0 + " -> " + t1 + "}";
    }
}
