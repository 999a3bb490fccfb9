package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * One phase of a gesture (preparation, prestroke hold, stroke, poststroke hold, retraction or
 * relaxed); the stroke itself is the {@link GestureEvent} subclass.
 */
public class GestureChainedEvent extends ChainedEvent {

	public GestureChainedEvent(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel);
	}

	public GestureChainedEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(item, segmentPanel);
	}

	/**
	 * The copy is built from this event's item and panel, so it has the same times and text.
	 */
	public GestureChainedEvent cloneGestureChainedEvent() {
		return new GestureChainedEvent(getSS3Item(), getSignStreamSegmentPanel());
	}

	/**
	 * The item written for this phase under the given phase ID.
	 */
	public SS3Item createSS3Item(String itemID) {
		// The phase ID replaces whatever ID the item had. createCollection relies on that ID to
		// put the phase back in its place when the entity is read again.
		SS3Item item = getSS3Item();
		item.setId(itemID);
		return item;
	}
}
