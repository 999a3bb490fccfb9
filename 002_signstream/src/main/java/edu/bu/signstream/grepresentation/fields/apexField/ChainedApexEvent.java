package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

/**
 * One phase of an apex chain (onset, initial hold, value, final hold or offset), read from or
 * written to one SS3Item of the apex entity.
 */
public class ChainedApexEvent implements Event {

	protected SignStreamSegmentPanel segmentPanel;
	private String id;
	private String text = "";
	private Time startTimeInfo;
	private Time endTimeInfo;
	private boolean selected = false;
	private boolean highlighted = false;

	public ChainedApexEvent(SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		this.id = Util.getUniqueNumber();
	}

	public ChainedApexEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		this.id = item.getId();
		this.text = item.getText() == null ? "" : item.getText();
		this.startTimeInfo = item.getStartTimeInfo();
		this.endTimeInfo = item.getEndTimeInfo();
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
		SS3Item item = new SS3Item(itemID, startTimeInfo, endTimeInfo);
		item.setText(text);
		return item;
	}

	protected void copyTo(ChainedApexEvent event) {
		event.id = id;
		event.text = text;
		event.startTimeInfo = startTimeInfo;
		event.endTimeInfo = endTimeInfo;
	}

	@Override
	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		this.startTimeInfo = startTimeInfo;
	}

	@Override
	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		this.endTimeInfo = endTimeInfo;
	}

	@Override
	public double getStartTimeCoordinate() {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(startTimeInfo);
	}

	@Override
	public double getEndTimeCoordinate() {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(endTimeInfo);
	}

	@Override
	public Interval interval() {
		return new Interval(startTimeInfo, endTimeInfo);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean select() {
		selected = true;
		return true;
	}

	@Override
	public boolean unselect() {
		selected = false;
		return true;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public void highlight() {
		highlighted = true;
	}

	@Override
	public void unhighlight() {
		highlighted = false;
	}

}
