package edu.bu.signstream.grepresentation.fields.signTypeField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * The sign type of a gloss over the gloss's time, and whether the sign is a name sign. It is saved
 * as the value of the sign type field whose name is the type's label.
 */
public class SignTypeEvent {
	private final SignStreamSegmentPanel segmentPanel;
	private Time startTimeInfo;
	private Time endTimeInfo;
	private SignType signType = null;
	private boolean nameSign = false;

	public SignTypeEvent(SignStreamSegmentPanel segmentPanel, Time startTimeInfo, Time endTimeInfo) {
		this.segmentPanel = segmentPanel;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	/**
	 * The event of a saved item: the item's ID is a value of the sign type field, or the name of
	 * a sign type.
	 */
	public SignTypeEvent(SignStreamSegmentPanel segmentPanel, String valueID, Time startTimeInfo, Time endTimeInfo) {
		this(segmentPanel, startTimeInfo, endTimeInfo);
		// The ID is first looked up as a value of the sign type field. With no field or no such
		// value, the ID itself is parsed as a type name or label. An unknown text leaves signType
		// null.
		SS3FieldValue value = signTypeField() == null ? null : signTypeField().getFieldValue(valueID);
		// The name sign flag is not read here and stays false.
		signType = SignType.fromString(value == null ? valueID : value.getName());
	}

	/**
	 * The ID of the sign type field's value for this sign type, or the type's name when the field
	 * has no such value.
	 */
	public String getID() {
		if (signType == null) {
			return "";
		}
		SS3Field field = signTypeField();
		if (field != null) {
			for (SS3FieldValue value : field.getValuesAsList()) {
				// The first value whose name parses to this type gives the ID.
				if (signType == SignType.fromString(value.getName())) {
					return value.getId();
				}
			}
		}
		// The enum name is accepted back by the reading constructor through fromString.
		return signType.name();
	}

	private SS3Field signTypeField() {
		if (segmentPanel == null || segmentPanel.getSS3Database() == null) {
			return null;
		}
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		// Values are always looked up in the field with ID Util.DOM_SIGN_TYPE_FIELD_ID. A missing
		// panel, database or scheme gives null.
		return scheme == null ? null : scheme.getField(Util.DOM_SIGN_TYPE_FIELD_ID);
	}

	public SignType getSignType() {
		return signType;
	}

	public void setSignType(SignType signType) {
		this.signType = signType;
	}

	public boolean isNameSign() {
		return nameSign;
	}

	public void setNameSign(boolean nameSign) {
		this.nameSign = nameSign;
	}

	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	public void setStartTimeInfo(Time startTimeInfo) {
		this.startTimeInfo = startTimeInfo;
	}

	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	public void setEndTimeInfo(Time endTimeInfo) {
		this.endTimeInfo = endTimeInfo;
	}

	/**
	 * The label of the sign type, marked as a name sign where it is one.
	 */
	public String getText() {
		if (signType == null) {
			return "";
		}
		// Example: LOAN as a name sign gives "loan (name sign)".
		return nameSign ? signType.getLabel() + " (name sign)" : signType.getLabel();
	}
}
