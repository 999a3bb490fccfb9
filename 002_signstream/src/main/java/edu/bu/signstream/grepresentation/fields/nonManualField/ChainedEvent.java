package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.TimedEvent;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * One link of a chained entity: an onset, a hold, the value or an offset. The ID is the item ID
 * of the saved item, i.e. the coding-scheme value ID for a value and a fixed ID for the other
 * links.
 */
public class ChainedEvent extends TimedEvent {
	/**
	 * The fields start as empty strings, so an event built without an item still has a non-null ID
	 * and text.
	 */
	private String id = "";
	private String text = "";
	private String imageID = "";
	private String noteID = "";
	private boolean textOnly = false;

	/**
	 * An event with no item yet; its times and text are set later.
	 */
	public ChainedEvent(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, null, null);
	}

	/**
	 * Copies the ID, text, image, note and times of a saved item.
	 */
	public ChainedEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, item.getStartTimeInfo(), item.getEndTimeInfo());
		id = item.getId();
		// A null text becomes "" so that label checks only for emptiness. The image and note IDs
		// are copied as they are and may be null.
		text = item.getText() == null ? "" : item.getText();
		imageID = item.getImageID();
		noteID = item.getNoteID();
		textOnly = item.isTextOnly();
	}

	/**
	 * A copy with the same ID, text and times, unselected.
	 */
	public ChainedEvent cloneChainedEvent() {
		// The copy is built from getSS3Item, so it carries exactly what would be saved.
		return new ChainedEvent(getSS3Item(), segmentPanel);
	}

	/**
	 * The event as an item of a saved entity.
	 */
	public SS3Item getSS3Item() {
		SS3Item item = new SS3Item(id, imageID, getStartTimeInfo(), getEndTimeInfo());
		item.setText(text);
		item.setNoteID(noteID);
		item.setTextOnly(textOnly);
		return item;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getNoteID() {
		return noteID;
	}

	public void setNoteID(String noteID) {
		this.noteID = noteID;
	}

	public boolean isTextOnly() {
		return textOnly;
	}

	public void setTextOnly(boolean textOnly) {
		this.textOnly = textOnly;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	/**
	 * Whether the event covers the x coordinate; a zero-length event is hit within 5 pixels.
	 */
	public boolean contains(double x) {
		double x0 = getStartTimeCoordinate();
		double x1 = getEndTimeCoordinate();
		// For x0 = x1 = 100, any x from 95 to 105 hits the event.
		if (x0 == x1) {
			return x0 - 5 <= x && x <= x1 + 5;
		}
		return x0 <= x && x <= x1;
	}

	@Override
	public String toString() {
		return "ChainedEvent: id = " + id + ", text = " + text + ", startTime = " + getStartTimeInfo() + ", endTime = "
				+ getEndTimeInfo();
	}
}
