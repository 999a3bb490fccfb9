package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.time.Time;

/**
 * One value of an image sequence entity: the coding-scheme value ID, its image ID and the part of
 * the entity's time it covers.
 */
public class ImageSequenceValue {
	private final String id;
	private final String imageID;
	private Time startTimeInfo;
	private Time endTimeInfo;

	/**
	 * Takes the ID, image ID and times from the item.
	 */
	public ImageSequenceValue(SS3Item item) {
		this.id = item.getId();
		this.imageID = item.getImageID();
		this.startTimeInfo = item.getStartTimeInfo();
		this.endTimeInfo = item.getEndTimeInfo();
	}

	public String getID() {
		return id;
	}

	public String getImageID() {
		return imageID;
	}

	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	/**
	 * Package-private so that only the entity spreads the times of its values.
	 */
	void setTimes(Time startTimeInfo, Time endTimeInfo) {
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	SS3Item getSS3Item() {
		return new SS3Item(id, imageID, startTimeInfo, endTimeInfo);
	}
}
