package edu.bu.signstream.media;

import javax.swing.JComponent;

/**
 * A video held by the player.
 */
public interface Video extends Media {

	public int width();

	public int height();

	/**
	 * May be fractional. For example, a timebase of 30000 with a timestep of 1001 gives about
	 * 29.97.
	 */
	public double framerate();

	/**
	 * Time units per second; framerate is timebase / timestep.
	 */
	public int timebase();

	/**
	 * Time units per frame, the packet duration.
	 */
	public int timestep();

	/**
	 * The component the frames are drawn on.
	 */
	public JComponent image();
}
