/*
 * Checks the time library: converting between units under a rounding mode, moving a time between
 * the absolute range and a subrange through the subrange's start offset, and how intervals order
 * their ends and compare. Each test builds its times from TimeRange.ABSOLUTE, with a 30-per-second
 * frame unit for the video subrange.
 */
package edu.bu.signstream.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeTest
{
    /**
     * A frame unit at 30 per second, so 123 frames convert to 4.1 seconds, which is 4100000000
     * nanoseconds.
     */
    private static final TimeUnit FPS30 = new TimeUnit("30", "F", TimeUnit.Type.FRAME, 30);

    @Test
    public void unitConversionIsExactForWholeUpConversions()
    {
        assertEquals(1001000000L, TimeUnit.MILLISECOND.convert(1001, TimeUnit.NANOSECOND, Rounding.FLOOR));
        assertEquals(4100000000L, FPS30.convert(123, TimeUnit.NANOSECOND, Rounding.FLOOR));
        assertEquals(65000L, TimeUnit.MICROSECOND.convert(65, TimeUnit.NANOSECOND, Rounding.FLOOR));
        assertEquals(1.5, TimeUnit.MILLISECOND.convert(1500, TimeUnit.SECOND), 0.0);
    }

    @Test
    public void roundingFloorsOrRoundsHalfUp()
    {
        // 1.5 ms held in nanoseconds; FLOOR gives 1 ms and NEAREST gives 2 ms, as halves round up.
        Time t = TimeRange.ABSOLUTE.time(1500000L, TimeUnit.NANOSECOND);
        assertEquals(1L, t.as(TimeUnit.MILLISECOND, Rounding.FLOOR));
        assertEquals(2L, t.as(TimeUnit.MILLISECOND, Rounding.NEAREST));
        // FLOOR goes toward negative infinity, so -1.5 becomes -2, not -1.
        assertEquals(-2L, Rounding.FLOOR.round(-1.5));
    }

    @Test
    public void timeMovesBetweenRangesThroughTheirOffsets()
    {
        // The video starts 2 s into the absolute range and lasts 10 s, so its end is 12 s
        // absolute, and frame 30, one second in, is 3 s absolute.
        TimeRange video = TimeRange.ABSOLUTE.subrange("video", FPS30, Duration.sec(2), Duration.sec(10), 1);
        Time frame30 = video.time(30, FPS30);
        assertEquals(3000000000L, frame30.absolute().value());
        assertEquals(30L, TimeRange.ABSOLUTE.time(3, TimeUnit.SECOND).in(video).value());
        // Equality holds across ranges and units, so video frame 30 equals 3000 ms absolute.
        assertEquals(frame30, TimeRange.ABSOLUTE.time(3000, TimeUnit.MILLISECOND));
        assertEquals(video.start(), TimeRange.ABSOLUTE.time(2, TimeUnit.SECOND));
        assertEquals(12000000000L, video.end().absolute().value());
        assertEquals(Duration.sec(1).absolute(), frame30.distance(video.time(0, FPS30)).absolute());
        assertEquals(Duration.sec(1).absolute(), video.time(0, FPS30).to(TimeRange.ABSOLUTE.time(3, TimeUnit.SECOND)).duration().absolute());
    }

    @Test
    public void intervalsOrderTheirEndsAndCompareByBound()
    {
        TimeRange r = TimeRange.ABSOLUTE;
        Time t1 = r.time(1, TimeUnit.SECOND), t2 = r.time(2, TimeUnit.SECOND), t3 = r.time(3, TimeUnit.SECOND);
        // The ends are given out of order, and the constructor puts the earlier one in t0.
        Interval a = new Interval(t2, t1);
        assertEquals(t1, a.t0);
        assertEquals(t2, a.t1);
        Interval b = t2.to(t3);
        // a ends at 2 s, where b starts, so the two overlap only under an inclusive bound.
        assertFalse(a.overlaps(b, Bound.EXCLUSIVE));
        assertTrue(a.overlaps(b, Bound.INCLUSIVE));
        assertTrue(a.contains(t2, Bound.INCLUSIVE));
        assertFalse(a.contains(t2, Bound.EXCLUSIVE));
        assertEquals(a, r.time(1000, TimeUnit.MILLISECOND).to(r.time(2000, TimeUnit.MILLISECOND)));
        // Clamping 3 s into [1 s, 2 s] yields the upper end.
        assertEquals(t2, t3.clamp(a));
        assertEquals(Duration.sec(1).absolute(), a.duration().absolute());
    }
}
