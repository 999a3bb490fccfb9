package edu.bu.signstream.time;

/**
 * How a converted time value is brought to a whole number.
 */
public enum Rounding
{
    FLOOR, NEAREST;

    public long round(double value)
    {
        // FLOOR goes toward negative infinity, so -1.5 becomes -2; NEAREST rounds halves up.
        return this == FLOOR ? (long) Math.floor(value) : Math.round(value);
    }
}
