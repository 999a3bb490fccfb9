package edu.bu.signstream.media;

/**
 * An audio track held by the player.
 */
public interface Audio extends Media {

	/**
	 * Samples per second of the track.
	 */
	public int rate();
}
