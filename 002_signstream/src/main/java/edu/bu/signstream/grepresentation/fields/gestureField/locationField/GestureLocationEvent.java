package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.TimedEvent;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * The region of a gesture at one point in time, for one location type. Until an end time is set
 * the event ends where it starts.
 */
public class GestureLocationEvent extends TimedEvent {
	private final String id;
	private final LocationType locationType;
	private final Region location;

	public GestureLocationEvent(SignStreamSegmentPanel segmentPanel, GestureLocationType type, Region location) {
		// The times start as null until they are set, for example by
		// GestureLocationEntity.updateTimes.
		super(segmentPanel, null, null);
		this.id = Util.getUniqueNumber();
		// Only the wrapped LocationType is kept, not the GestureLocationType.
		this.locationType = type.getLocationType();
		this.location = location;
	}

	/**
	 * A stored location item; its region and type are looked up in the location configuration.
	 */
	public GestureLocationEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, item.getStartTimeInfo(), item.getEndTimeInfo());
		this.id = item.getId();
		// The item holds only IDs; the type and region objects come from the location
		// configuration.
		this.locationType = SS3Singleton.getLocationConfig().getLocationType(item.getLocationTypeID());
		this.location = SS3Singleton.getLocationConfig().getRegion(item.getLocationRegionID());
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
	public Time getEndTimeInfo() {
		// This returns null only when the start is also unset.
		Time endTimeInfo = super.getEndTimeInfo();
		return endTimeInfo != null ? endTimeInfo : getStartTimeInfo();
	}
}
