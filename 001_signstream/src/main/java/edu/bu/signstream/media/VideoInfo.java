/*
 * Holds a Video's descriptive values: uri, order, duration, range, pixel width and height, and
 * framerate. It is built by copying another Video or from explicit values. Getters return the
 * stored values. range(TimeRange), image, view, display and hide throw
 * UnsupportedOperationException, and displayed always reports false.
 */
package edu.bu.signstream.media;

import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.frame.SSFrame;

import java.net.URI;

import javax.swing.JComponent;

public class VideoInfo implements Video {
	private final URI uri;
	private int order;
	private final Duration duration;
	private final TimeRange range;
	private final int width;
	private final int height;
	private final double framerate;

	/**
	 * Reads each accessor of the source once. timestep and timebase are not copied, because this
	 * class returns fixed values for them.
	 */
	public VideoInfo(Video video) {
		this.uri = video.uri();
		this.order = video.order();
		this.duration = video.duration();
		this.range = video.range();
		this.width = video.width();
		this.height = video.height();
		this.framerate = video.framerate();
	}
	/**
	 * Takes duration before range, the reverse of AudioInfo's constructor order.
	 */
	public VideoInfo(final URI uri, final int order, final Duration duration, final TimeRange range, final int width, final int height, final double framerate) {
		this.uri = uri;
		this.order = order;
		this.duration = duration;
		this.range = range;
		this.width = width;
		this.height = height;
		this.framerate = framerate;
	}
	
	@Override
	public URI uri() { return uri; }

	@Override
	public int order() { return order; }

	@Override
	public Duration duration() { return duration; }
	
	@Override
	public TimeRange range() { return range; }
	
	@Override
	public void range(final TimeRange range) { throw new UnsupportedOperationException(); } 
	
	@Override
	public int width() { return width; }
	
	@Override
	public int height() {return height; }

	@Override
	public double framerate() { return framerate; }

	/**
	 * This value is fixed and does not depend on the stored framerate. timebase below is fixed the
	 * same way, so both are the same for every instance.
	 */
	@Override
	public int timestep() { return 1001; }

	@Override
	public int timebase() { return 30000; }
	
	@Override
	public JComponent image() { throw new UnsupportedOperationException(); }

	@Override
	public SSFrame view() { throw new UnsupportedOperationException(); }
	
	@Override
	public void display() { throw new UnsupportedOperationException(); }

	@Override
	public void hide() { throw new UnsupportedOperationException(); }
	
	@Override
	public boolean displayed() { return false; }
}
