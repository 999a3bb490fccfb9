package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

/**
 * One selected gesture type over the time of its gesture. The ID is the gesture type ID in the
 * gesture type fields (27011/27012) and the value ID of the category field in the category
 * fields.
 */
public class GestureTypeEvent implements Event {
	private final SignStreamSegmentPanel segmentPanel;
	private final String id;
	private Time startTimeInfo;
	private Time endTimeInfo;
	private boolean selected = false;
	private boolean highlighted = false;

	public GestureTypeEvent(SignStreamSegmentPanel segmentPanel, String id, Time startTimeInfo, Time endTimeInfo) {
		this.segmentPanel = segmentPanel;
		this.id = id;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	public GestureTypeEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		this(segmentPanel, item.getId(), item.getStartTimeInfo(), item.getEndTimeInfo());
	}

	public String getID() {
		return id;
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
}
