package edu.bu.signstream.common.util.vo;

import edu.bu.signstream.time.Time;

/**
 * A coded value of a legacy track: the value ID, its text and its time span.
 */
public class TrackValue {
	/**
	 * Immutable; the value ID matches a CodingSchemaValue of the track's field.
	 */
	private final int valueId;
	private final String textValue;
	private final Time startTimeInfo;
	private final Time endTimeInfo;

	public TrackValue(int valueId, String textValue, Time startTimeInfo, Time endTimeInfo) {
		this.valueId = valueId;
		this.textValue = textValue;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	public int getValueId() {
		return valueId;
	}

	public String getTextValue() {
		return textValue;
	}

	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	public Time getEndTimeInfo() {
		return endTimeInfo;
	}
}
