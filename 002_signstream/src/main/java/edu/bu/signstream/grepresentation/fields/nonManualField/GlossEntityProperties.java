/*
 * Holds one gloss's sign attributes as a plain mutable bean: every setter overwrites its field
 * with no checks or side effects, and every getter returns the stored value. Two setters parse
 * text, for the sign type and the marked-hands flag. The name sign, marked-hands, passive-arm and
 * two-hands flags each have a second getter that gives their text form, so values can pass through
 * strings while editing code works with the booleans.
 */
package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationInfo;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;

/**
 * Per-gloss sign attributes as saved with the gloss entity. The boolean flags are also exposed as
 * "T"/"F" strings and the hand count as "1"/"2", the form the writer puts in the file.
 */
public class GlossEntityProperties {

	/**
	 * Only the first constant is used inside this class, as the default classification. The
	 * classification setter accepts any text, not just these five names.
	 */
	public static final String SAME_HANDSHAPES_DOM_NDOM = "SAME HANDSHAPES DOM NDOM";
	public static final String ALTERNATING_SAME_HANDSHAPES_DOM_NDOM = "ALTERNATING SAME HANDSHAPES DOM NDOM";
	public static final String DIFFERENT_HANDSHAPES_DOM_NDOM = "DIFFERENT HANDSHAPES DOM NDOM";
	public static final String SAME_START_END_HANDSHAPE = "SAME START/END HANDSHAPE";
	public static final String DIFFERENT_START_END_HANDSHAPE = "DIFFERENT START/END HANDSHAPE";

	/**
	 * Null means no sign type, and then every isLexical-style predicate below returns false.
	 */
	private SignType signType = null;

	private boolean verifiedFromSignBank = false;
	private boolean differingFromOccurrence = false;
	/**
	 * The text fields here and below start as empty strings, so their getters return null only
	 * after a caller stores null.
	 */
	private String sourceResource = "";

	private String mainGlossID = "";
	private String variantID = "";
	private String occurrenceID = "";

	private boolean nameSign = false;
	private boolean markedNumberOfHands = false;
	private boolean passiveBaseArm = false;
	private boolean twoHanded = false;

	private String twoHandedHandshapesClassification = SAME_HANDSHAPES_DOM_NDOM;
	private String startEndHandshape = "";
	private String startEndHandshapeDomHand = "";
	private String startEndHandshapeNdomHand = "";

	/**
	 * Starts as null, and nothing here creates a LocationInfo, so readers must expect null until
	 * one is set.
	 */
	private LocationInfo locationInfo = null;

	public GlossEntityProperties() {
	}

	public SignType getSignType() {
		return signType;
	}

	/**
	 * Empty text clears the sign type; other text must be the name of a SignType constant.
	 */
	public void setSignTypeAsString(String signType) {
		if (signType == null || signType.isEmpty()) {
			this.signType = null;
		} else {
			// The text is passed on unchanged, with no trimming or case folding.
			this.signType = SignType.valueOf(signType);
		}
	}

	public boolean isLexical() {
		// equals is called on the constant, so a null sign type gives false instead of throwing.
		return SignType.LEXICAL.equals(signType);
	}

	public boolean isFingerspelled() {
		return SignType.FINGERSPELLED.equals(signType);
	}

	public boolean isLoan() {
		return SignType.LOAN.equals(signType);
	}

	public boolean isNumber() {
		return SignType.NUMBER.equals(signType);
	}

	public boolean isClassifier() {
		return SignType.CLASSIFIER.equals(signType);
	}

	public boolean isGesture() {
		return SignType.GESTURE.equals(signType);
	}

	public boolean isVerifiedFromSignBank() {
		return verifiedFromSignBank;
	}

	public void setVerifiedFromSignBank(boolean verifiedFromSignBank) {
		this.verifiedFromSignBank = verifiedFromSignBank;
	}

	public boolean isDifferingFromOccurrence() {
		return differingFromOccurrence;
	}

	public void setDifferingFromOccurrence(boolean differingFromOccurrence) {
		this.differingFromOccurrence = differingFromOccurrence;
	}

	public String getSourceResource() {
		return sourceResource;
	}

	public void setSourceResource(String sourceResource) {
		this.sourceResource = sourceResource;
	}

	/**
	 * The Sign Bank entry, variant and occurrence the gloss was taken from.
	 */
	public String getMainGlossID() {
		return mainGlossID;
	}

	public void setMainGlossID(String mainGlossID) {
		this.mainGlossID = mainGlossID;
	}

	public String getVariantID() {
		return variantID;
	}

	public void setVariantID(String variantID) {
		this.variantID = variantID;
	}

	public String getOccurrenceID() {
		return occurrenceID;
	}

	public void setOccurrenceID(String occurrenceID) {
		this.occurrenceID = occurrenceID;
	}

	public boolean isNameSign() {
		return nameSign;
	}

	public void setNameSign(boolean nameSign) {
		this.nameSign = nameSign;
	}

	/**
	 * Gives the same flag as isNameSign, as "T" or "F"; there is no matching text setter for this
	 * flag.
	 */
	public String getNameSign() {
		return nameSign ? "T" : "F";
	}

	public boolean isMarkedNumberOfHands() {
		return markedNumberOfHands;
	}

	/**
	 * Only "T", case and surrounding spaces ignored, counts as marked.
	 */
	public void setMarkedNumberOfHandsString(String markedNumberOfHands) {
		// For example " t " and "T" set the flag, while null, "", "F" and "true" clear it; this
		// setter never throws.
		this.markedNumberOfHands = markedNumberOfHands != null && markedNumberOfHands.trim().equalsIgnoreCase("T");
	}

	public String getMarkedNumberOfHands() {
		return markedNumberOfHands ? "T" : "F";
	}

	public boolean isPassiveBaseArm() {
		return passiveBaseArm;
	}

	public void setPassiveBaseArm(boolean passiveBaseArm) {
		this.passiveBaseArm = passiveBaseArm;
	}

	public String getPassiveBaseArm() {
		return passiveBaseArm ? "T" : "F";
	}

	public boolean isTwoHanded() {
		return twoHanded;
	}

	public void setTwoHanded(boolean twoHanded) {
		this.twoHanded = twoHanded;
	}

	/**
	 * Derived from twoHanded alone: true gives "2" and false gives "1". markedNumberOfHands is a
	 * separate flag and does not affect the result.
	 */
	public String getNumberOfHands() {
		return twoHanded ? "2" : "1";
	}

	public String getTwoHandedHandshapesClassification() {
		return twoHandedHandshapesClassification;
	}

	public void setTwoHandedHandshapesClassification(String twoHandedHandshapesClassification) {
		this.twoHandedHandshapesClassification = twoHandedHandshapesClassification;
	}

	public String getStartEndHandshape() {
		return startEndHandshape;
	}

	public void setStartEndHandshape(String startEndHandshape) {
		this.startEndHandshape = startEndHandshape;
	}

	public String getStartEndHandshapeDomHand() {
		return startEndHandshapeDomHand;
	}

	public void setStartEndHandshapeDomHand(String startEndHandshapeDomHand) {
		this.startEndHandshapeDomHand = startEndHandshapeDomHand;
	}

	public String getStartEndHandshapeNdomHand() {
		return startEndHandshapeNdomHand;
	}

	public void setStartEndHandshapeNdomHand(String startEndHandshapeNdomHand) {
		this.startEndHandshapeNdomHand = startEndHandshapeNdomHand;
	}

	/**
	 * The locations of the gloss, one region per location type.
	 */
	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	@Override
	public String toString() {
		// Lists only the sign type and the hand and handshape values; the Sign Bank flags, source,
		// IDs and location info are left out.
		return "SignType = " + signType + ", nameSign = " + nameSign + ", markedNumberOfHands = "
				+ markedNumberOfHands + ", passiveBaseArm = " + passiveBaseArm + ", twoHanded = " + twoHanded
				+ ", twoHandedHandshapesClassification = " + twoHandedHandshapesClassification
				+ ", startEndHandshape = " + startEndHandshape + ", startEndHandshapeDomHand = "
				+ startEndHandshapeDomHand + ", startEndHandshapeNdomHand = " + startEndHandshapeNdomHand;
	}
}
