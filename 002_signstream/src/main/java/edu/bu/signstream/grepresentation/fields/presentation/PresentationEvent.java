package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.grepresentation.fields.TimedEvent;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * An utterance (or display time period) of the gloss window. Its ID, label and times are those of
 * its SS3GlossWindowItem, which points back at the event.
 */
public class PresentationEvent extends TimedEvent {
	private SS3GlossWindowItem item;

	public PresentationEvent(SS3GlossWindowItem item, SignStreamSegmentPanel segmentPanel) {
		// No times are kept in the event itself; the overrides below read and write the item's
		// times.
		super(segmentPanel, null, null);
		setSS3GlossWindowItem(item);
	}

	public SS3GlossWindowItem getSS3GlossWindowItem() {
		return item;
	}

	public void setSS3GlossWindowItem(SS3GlossWindowItem item) {
		// A null item fails at setEvent. An item replaced here still points at this event.
		this.item = item;
		item.setEvent(this);
	}

	public String getID() {
		return item.getId();
	}

	public void setID(String id) {
		item.setId(id);
	}

	/**
	 * The label of the utterance, e.g. "U3".
	 */
	public String getText() {
		return item.getLabel();
	}

	public void setText(String text) {
		item.setLabel(text);
	}

	@Override
	public Time getStartTimeInfo() {
		return item.getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		return item.getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		item.setStartTimeInfo(startTimeInfo);
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		item.setEndTimeInfo(endTimeInfo);
	}

	@Override
	public String toString() {
		return "PresentationEvent: " + getText() + " (" + getID() + ")";
	}
}
