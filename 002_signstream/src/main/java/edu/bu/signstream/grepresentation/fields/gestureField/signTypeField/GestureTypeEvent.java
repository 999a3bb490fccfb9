package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.TimedEvent;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * One selected gesture type over the time of its gesture. The ID is the gesture type ID in the
 * gesture type fields (27011/27012) and the value ID of the category field in the category
 * fields.
 */
public class GestureTypeEvent extends TimedEvent {
	/**
	 * Stored as given, with no check; the same ID may come from a saved item or a new selection.
	 */
	private final String id;

	public GestureTypeEvent(SignStreamSegmentPanel segmentPanel, String id, Time startTimeInfo, Time endTimeInfo) {
		super(segmentPanel, startTimeInfo, endTimeInfo);
		this.id = id;
	}

	public GestureTypeEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		// The saved item's own ID becomes the event ID, so the item and its event share one ID.
		this(segmentPanel, item.getId(), item.getStartTimeInfo(), item.getEndTimeInfo());
	}

	public String getID() {
		return id;
	}
}
