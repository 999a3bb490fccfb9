package edu.bu.signstream.media.data;

/**
 * A decoded mono audio track: sample values between -1 and 1 at a fixed rate.
 */
public class Samples {
    public final float[] data;
    public final int length;
    /**
     * Samples per second; the painters divide by it to turn sample counts into seconds and
     * frequencies.
     */
    public final int rate;

    public Samples(float[] data, int rate) {
        this.data = data;
        this.length = data.length;
        this.rate = rate;
    }
}
