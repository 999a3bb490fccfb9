package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.TimedEvent;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * One phase of an apex chain (onset, initial hold, value, final hold or offset), read from or
 * written to one SS3Item of the apex entity.
 */
public class ChainedApexEvent extends TimedEvent {

	private String id;
	private String text = "";

	public ChainedApexEvent(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, null, null);
		// A new event has a generated ID, empty text and no times until they are set.
		this.id = Util.getUniqueNumber();
	}

	public ChainedApexEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, item.getStartTimeInfo(), item.getEndTimeInfo());
		this.id = item.getId();
		// Null item text is read as empty text.
		this.text = item.getText() == null ? "" : item.getText();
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
		this.text = text;
	}

	/**
	 * The item written for this event; phases pass their fixed phase ID, the value keeps its own.
	 */
	public SS3Item createSS3Item(String itemID) {
		SS3Item item = new SS3Item(itemID, getStartTimeInfo(), getEndTimeInfo());
		item.setText(text);
		return item;
	}

	protected void copyTo(ChainedApexEvent event) {
		event.id = id;
		event.text = text;
		event.setStartTimeInfo(getStartTimeInfo());
		event.setEndTimeInfo(getEndTimeInfo());
	}

	@Override
	public boolean select() {
		// Always returns true, even when already selected, whereas TimedEvent reports only real
		// changes.
		super.select();
		return true;
	}

	@Override
	public boolean unselect() {
		super.unselect();
		return true;
	}
}
