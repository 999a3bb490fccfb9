package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

/**
 * One link of a chained entity: an onset, a hold, the value or an offset. The ID is the item ID
 * of the saved item, i.e. the coding-scheme value ID for a value and a fixed ID for the other
 * links.
 */
public class ChainedEvent implements Event {
	protected SignStreamSegmentPanel segmentPanel = null;

	private String id = "";
	private String text = "";
	private String imageID = "";
	private String noteID = "";
	private boolean textOnly = false;
	private Time startTimeInfo = null;
	private Time endTimeInfo = null;

	private boolean selected = false;
	private boolean highlighted = false;

	/**
	 * An event with no item yet; its times and text are set later.
	 */
	public ChainedEvent(SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
	}

	/**
	 * Copies the ID, text, image, note and times of a saved item.
	 */
	public ChainedEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		id = item.getId();
		text = item.getText() == null ? "" : item.getText();
		imageID = item.getImageID();
		noteID = item.getNoteID();
		textOnly = item.isTextOnly();
		startTimeInfo = item.getStartTimeInfo();
		endTimeInfo = item.getEndTimeInfo();
	}

	/**
	 * A copy with the same ID, text and times, unselected.
	 */
	public ChainedEvent cloneChainedEvent() {
		return new ChainedEvent(getSS3Item(), segmentPanel);
	}

	/**
	 * The event as an item of a saved entity.
	 */
	public SS3Item getSS3Item() {
		SS3Item item = new SS3Item(id, imageID, startTimeInfo, endTimeInfo);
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

	@Override
	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	@Override
	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		this.startTimeInfo = startTimeInfo;
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		this.endTimeInfo = endTimeInfo;
	}

	@Override
	public double getStartTimeCoordinate() {
		return coordinate(startTimeInfo);
	}

	@Override
	public double getEndTimeCoordinate() {
		return coordinate(endTimeInfo);
	}

	private double coordinate(Time time) {
		if (segmentPanel != null) {
			return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(time);
		}
		return time.absolute().as(TimeUnit.COORDINATE, Rounding.NEAREST);
	}

	@Override
	public Interval interval() {
		return new Interval(startTimeInfo, endTimeInfo);
	}

	/**
	 * Whether the event covers the x coordinate; a zero-length event is hit within 5 pixels.
	 */
	public boolean contains(double x) {
		double x0 = getStartTimeCoordinate();
		double x1 = getEndTimeCoordinate();
		if (x0 == x1) {
			return x0 - 5 <= x && x <= x1 + 5;
		}
		return x0 <= x && x <= x1;
	}

	@Override
	public boolean select() {
		boolean changed = !selected;
		selected = true;
		return changed;
	}

	@Override
	public boolean unselect() {
		boolean changed = selected;
		selected = false;
		return changed;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void highlight() {
		highlighted = true;
	}

	@Override
	public void unhighlight() {
		highlighted = false;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public String toString() {
		return "ChainedEvent: id = " + id + ", text = " + text + ", startTime = " + startTimeInfo + ", endTime = "
				+ endTimeInfo;
	}
}
