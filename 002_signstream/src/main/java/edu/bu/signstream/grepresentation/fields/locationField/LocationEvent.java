package edu.bu.signstream.grepresentation.fields.locationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.time.Time;

/**
 * The region of the signing space a sign takes for one location type, over part of the sign's
 * time.
 */
public class LocationEvent {
	private final String id;
	private final LocationType locationType;
	private final Region location;
	private Time startTimeInfo;
	private Time endTimeInfo;

	/**
	 * The region is not checked here. LocationEntity puts Region.NONE in place of a null region,
	 * and isRegionNone and getSS3Item read it without a check.
	 */
	public LocationEvent(String id, LocationType locationType, Region location, Time startTimeInfo, Time endTimeInfo) {
		this.id = id;
		this.locationType = locationType;
		this.location = location;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	public String getID() {
		return id;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public Region getLocation() {
		return location;
	}

	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	/**
	 * This is package-private, so only LocationEntity moves the times. That keeps the events
	 * spread over the entity.
	 */
	void setTimes(Time startTimeInfo, Time endTimeInfo) {
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	/**
	 * A location read without a type keeps type 0 when it is saved again.
	 */
	SS3Item getSS3Item() {
		if (locationType == null) {
			SS3Item item = new SS3Item(id, startTimeInfo, endTimeInfo);
			item.setLocationRegionID(location.getId());
			return item;
		}
		return new SS3Item(this);
	}
}
