package edu.bu.signstream.time;

/**
 * Whether a comparison at the end of a range counts the end itself.
 */
public enum Bound
{
    /**
     * EXCLUSIVE leaves a value equal to the end outside; INCLUSIVE counts it.
     */
    EXCLUSIVE, INCLUSIVE
}
