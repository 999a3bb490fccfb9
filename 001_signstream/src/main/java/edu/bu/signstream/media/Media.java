/*
 * Common contract for a media item: its source URI, order, duration, a time range that can be read
 * or set, and a frame that can be shown or hidden.
 */
package edu.bu.signstream.media;

import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.frame.SSFrame;

import java.net.URI;

public interface Media {
	
	public URI uri();

	public int order();

	public Duration duration();

	public TimeRange range();

	public void range(final TimeRange range);
	
	public SSFrame view();
	
	public void display();

	public void hide();

	public boolean displayed();
}
