package edu.bu.signstream.common;

/**
 * Interpolation helpers for the zoom scales.
 */
public class SSMath
{
    /** The value a fraction t of the way from a to b. */
    public static double lerp(double a, double b, double t)
    {
        return a + (b - a) * t;
    }

    /** The fraction of the way from a to b at which v lies. */
    public static double ilerp(double a, double b, double v)
    {
        // a equal to b divides by zero, giving infinity, or NaN when v also equals a.
        return (v - a) / (b - a);
    }

    /**
     * Bends t in [0,1] onto [0,1] on a logarithmic scale; the closer a is to 1, the stronger the
     * bend. t is clamped to [0,1] first.
     */
    public static double loglerpc(double a, double t)
    {
        // a must lie strictly between 0 and 1. With a = 0.5, b = 2, so t = 0.5 gives (√2 − 1) / 1
        // ≈ 0.414. At a = 0, b is 1 and the result is 0/0.
        double b = 1.0 / (1.0 - a);
        return (Math.pow(b, clamp(t)) - 1.0) / (b - 1.0);
    }

    /** The inverse of loglerpc. */
    public static double logilerpc(double a, double v)
    {
        double b = 1.0 / (1.0 - a);
        return Math.log(1.0 + clamp(v) * (b - 1.0)) / Math.log(b);
    }

    /** Maps x from the range [in0,in1] onto the range [out0,out1]. */
    public static double project(long out0, long out1, long in0, long in1, long x)
    {
        // Example: project(0, 100, 10, 20, 15) is 50.0.
        return lerp(out0, out1, ilerp(in0, in1, x));
    }

    private static double clamp(double t)
    {
        return Math.max(0.0, Math.min(1.0, t));
    }
}
