/*
 * Holds a participant's or annotator's descriptive fields as plain strings, with no parsing or
 * validation. Every string starts empty except the dominant hand, which starts as "R", and the
 * graph file ID, which starts as null; the selected flag starts false.
 */
package edu.bu.signstream.common.util.vo.ss3.participants;

/**
 * A participant (signer) or an annotator. Annotators use only the ID and label.
 */
public class SS3Participant {
	private String id = "";
	private String label = "";
	private String fullName = "";
	/** "R" or "L". */
	private String dominantHand = "R";
	private String gender = "";
	private String nativeLanguage = "";
	private String background = "";
	private String comments = "";
	private String parentsInfo = "";
	/**
	 * Kept as text, so no numeric range is enforced.
	 */
	private String yearOfBirth = "";
	/**
	 * Callers must test this for null rather than for an empty string.
	 */
	private String graphFileID = null;
	private boolean selected = false;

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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDominantHand() {
		return dominantHand;
	}

	/**
	 * Stores any string unchecked, including null or lower-case values.
	 */
	public void setDominantHand(String dominantHand) {
		this.dominantHand = dominantHand;
	}

	/**
	 * This pair reads and writes the same field as getDominantHand and setDominantHand.
	 */
	public String getDomHand() {
		return dominantHand;
	}

	public void setDomHand(String dominantHand) {
		this.dominantHand = dominantHand;
	}

	/**
	 * Only a participant marked "L" is left-handed.
	 */
	public boolean isDominantHandRight() {
		// Compares case-sensitively: "L" gives false, while "l", "left", "" or null all give true.
		return !"L".equals(dominantHand);
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNativeLanguage() {
		return nativeLanguage;
	}

	public void setNativeLanguage(String nativeLanguage) {
		this.nativeLanguage = nativeLanguage;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getParentsInfo() {
		return parentsInfo;
	}

	public void setParentsInfo(String parentsInfo) {
		this.parentsInfo = parentsInfo;
	}

	public String getYearOfBirth() {
		return yearOfBirth;
	}

	public void setYearOfBirth(String yearOfBirth) {
		this.yearOfBirth = yearOfBirth;
	}

	public String getGraphFileID() {
		return graphFileID;
	}

	public void setGraphFileID(String graphFileID) {
		this.graphFileID = graphFileID;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Where the participant is shown through toString, an empty label appears blank.
	 */
	public String toString() {
		return label;
	}
}
