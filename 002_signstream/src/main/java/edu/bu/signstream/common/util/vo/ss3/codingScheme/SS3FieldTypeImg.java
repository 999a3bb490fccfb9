/*
 * Mutable holder for one hand shape image: its ID and label, two image paths, and the IDs of six
 * hand-configuration components. Every field starts as an empty string rather than null, so a
 * getter returns null only after its setter was given null.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme;

/**
 * A hand shape image of the coding scheme and the hand configuration it shows. The paths are
 * relative to the resources folder.
 */
public class SS3FieldTypeImg {
	/**
	 * The key other code looks images up by; SS3Database copies an image from the default scheme
	 * into a macro unit's scheme by this ID, and hand shape image items refer to it the same way.
	 */
	private String id = "";
	private String label = "";
	/**
	 * The two paths are set and read separately; nothing here combines them or checks that either
	 * file exists.
	 */
	private String path1 = "";
	private String path2 = "";
	/**
	 * The six fields hold IDs only, not the component values, so resolving each one is left to the
	 * caller.
	 */
	private String selectedFingersID = "";
	private String baseJointsID = "";
	private String spreadID = "";
	private String nonBaseJointsID = "";
	private String nonSelectedFingersID = "";
	private String thumbContactID = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPath1() {
		return path1;
	}

	public void setPath1(String path1) {
		this.path1 = path1;
	}

	public String getPath2() {
		return path2;
	}

	public void setPath2(String path2) {
		this.path2 = path2;
	}

	public String getSelectedFingersID() {
		return selectedFingersID;
	}

	public void setSelectedFingersID(String selectedFingersID) {
		this.selectedFingersID = selectedFingersID;
	}

	public String getBaseJointsID() {
		return baseJointsID;
	}

	public void setBaseJointsID(String baseJointsID) {
		this.baseJointsID = baseJointsID;
	}

	public String getSpreadID() {
		return spreadID;
	}

	public void setSpreadID(String spreadID) {
		this.spreadID = spreadID;
	}

	public String getNonBaseJointsID() {
		return nonBaseJointsID;
	}

	public void setNonBaseJointsID(String nonBaseJointsID) {
		this.nonBaseJointsID = nonBaseJointsID;
	}

	public String getNonSelectedFingersID() {
		return nonSelectedFingersID;
	}

	public void setNonSelectedFingersID(String nonSelectedFingersID) {
		this.nonSelectedFingersID = nonSelectedFingersID;
	}

	public String getThumbContactID() {
		return thumbContactID;
	}

	public void setThumbContactID(String thumbContactID) {
		this.thumbContactID = thumbContactID;
	}
}
