package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

/**
 * The region of a gesture at one point in time, for one location type. Until an end time is set
 * the event ends where it starts.
 */
public class GestureLocationEvent implements Event {
	private final SignStreamSegmentPanel segmentPanel;
	private final String id;
	private final LocationType locationType;
	private final Region location;
	private Time startTimeInfo;
	private Time endTimeInfo;
	private boolean selected = false;
	private boolean highlighted = false;

	public GestureLocationEvent(SignStreamSegmentPanel segmentPanel, GestureLocationType type, Region location) {
		this.segmentPanel = segmentPanel;
		this.id = Util.getUniqueNumber();
		this.locationType = type.getLocationType();
		this.location = location;
	}

	/**
	 * A stored location item; its region and type are looked up in the location configuration.
	 */
	public GestureLocationEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		this.id = item.getId();
		this.locationType = SS3Singleton.getLocationConfig().getLocationType(item.getLocationTypeID());
		this.location = SS3Singleton.getLocationConfig().getRegion(item.getLocationRegionID());
		this.startTimeInfo = item.getStartTimeInfo();
		this.endTimeInfo = item.getEndTimeInfo();
	}

	public String getID() {
		return id;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public Region getGestureLocation() {
		return location;
	}

	@Override
	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	@Override
	public Time getEndTimeInfo() {
		return endTimeInfo != null ? endTimeInfo : startTimeInfo;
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
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(getStartTimeInfo());
	}

	@Override
	public double getEndTimeCoordinate() {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(getEndTimeInfo());
	}

	@Override
	public Interval interval() {
		return new Interval(getStartTimeInfo(), getEndTimeInfo());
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
