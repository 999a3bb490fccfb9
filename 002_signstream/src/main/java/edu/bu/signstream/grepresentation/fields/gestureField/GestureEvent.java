/*
 * Models the stroke of a gesture: the one phase that carries the label, with a
 * GestureClassifications object added to what GestureChainedEvent keeps.
 */
package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The text value (stroke) of a gesture: the labelled part, with the classification entered in
 * the gesture dialog.
 */
public class GestureEvent extends GestureChainedEvent {

	private GestureClassifications gestureClassifications = new GestureClassifications();

	public GestureEvent(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel);
		// Only an event made from scratch gets a fresh ID here; the item constructor does not set
		// one.
		setID(Util.getUniqueNumber());
	}

	public GestureEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(item, segmentPanel);
	}

	public GestureClassifications getGestureClassifications() {
		return gestureClassifications;
	}

	public GestureEvent cloneGestureEvent() {
		GestureEvent event = new GestureEvent(getSS3Item(), getSignStreamSegmentPanel());
		// The item constructor leaves default classifications, so the clone copies them over.
		// Keeping a separate copy stops dialog edits on one event from reaching the other.
		event.gestureClassifications = gestureClassifications.cloneClassifications();
		return event;
	}
}
