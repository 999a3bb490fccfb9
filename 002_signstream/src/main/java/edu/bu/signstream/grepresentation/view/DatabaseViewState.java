package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

/**
 * Snapshot of the database view's zoom and of the time at the left edge of its graph, taken when
 * an utterance is opened so that the view can be restored on the way back.
 */
public class DatabaseViewState {

	public final double zoom;
	public final Time scroll;

	public DatabaseViewState(DatabaseView view) {
		zoom = view.getSignStreamSegmentPanel().getZoomer().zoom();
		// The view position holds int coordinates, so the rounding only turns the double getter
		// back into a whole pixel.
		long x = Math.round(view.pictureScrollPane.getViewport().getViewPosition().getX());
		// The time is taken at the current zoom, so it still names the same instant after the
		// zoom changes.
		scroll = TimeRange.ABSOLUTE.time(x, TimeUnit.COORDINATE).convert(TimeUnit.TIMESTAMP);
	}
}
