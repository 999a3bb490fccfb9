package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;

/**
 * Per-gesture sign attributes. The boolean flags are also exposed as "T"/"F" strings and the hand
 * count as "1"/"2" for text round-tripping.
 */
public class GestureEntityProperties {

	private SignType signType;

	private boolean verifiedFromSignBank = false;
	private boolean differingFromOccurrence = false;

	private String sourceResource = "";

	private String mainGestureID = "";
	private String variantID = "";
	private String occurrenceID = "";

	private boolean nameSign = false;
	private boolean oneFrameGesture = false;

	private boolean markedNumberOfHands = false;

	private boolean passiveBaseArm = false;

	private boolean twoHanded = false;

	private boolean twoHandedEnabled = false;

	// includes 'SAME_HANDSHAPES_DOM_NDOM', 'DIFFERENT_HANDSHAPES_DOM_NDOM',
	// 'ALTERNATING_SAME_HANDSHAPES_DOM_NDOM'
	private String twoHandedHandshapesClassification = GestureEntityProperties.SAME_HANDSHAPES_DOM_NDOM;

	private String startEndHandshape = "";

	private String startEndHandshapeNdomHand = "";

	private String startEndHandshapeDomHand = "";

	/**
	 * Holds "L" or "R".
	 */
	private String dominamtHand = "R"; // DETERMINES L OR R

	private String onehandedSignHand = "R"; // DETERMINES L OR R

	// / Constants
	public static final String SAME_HANDSHAPES_DOM_NDOM = "SAME HANDSHAPES DOM NDOM";
	public static final String ALTERNATING_SAME_HANDSHAPES_DOM_NDOM = "ALTERNATING SAME HANDSHAPES DOM NDOM";
	public static final String DIFFERENT_HANDSHAPES_DOM_NDOM = "DIFFERENT HANDSHAPES DOM NDOM";
	public static final String SAME_START_END_HANDSHAPE = "SAME START/END HANDSHAPE";
	public static final String DIFFERENT_START_END_HANDSHAPE = "DIFFERENT START/END HANDSHAPE";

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

	public String getMainGestureID() {
		return mainGestureID;
	}

	public void setMainGestureID(String mainGestureID) {
		this.mainGestureID = mainGestureID;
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

	public boolean isTwoHandedEnabled() {
		return twoHandedEnabled;
	}

	public void setTwoHandedEnabled(boolean twoHandedEnabled) {
		this.twoHandedEnabled = twoHandedEnabled;
	}

	public boolean isNameSign() {
		return nameSign;
	}

	public void setNameSign(boolean nameSign) {
		this.nameSign = nameSign;
	}

	public boolean isOneFrameGesture() {
		return oneFrameGesture;
	}

	public void setOneFrameGesture(boolean oneFrameGesture) {
		this.oneFrameGesture = oneFrameGesture;
	}

	public boolean isMarkedNumberOfHands() {
		return markedNumberOfHands;
	}

	public void setMarkedNumberOfHands(boolean markedNumberOfHands) {

		this.markedNumberOfHands = markedNumberOfHands;
	}

	public void setMarkedNumberOfHandsString(String markedNumberOfHandsStr) {

		// Only "T", ignoring case and surrounding spaces, counts as true; any other text gives
		// false and null throws.
		markedNumberOfHands = markedNumberOfHandsStr.trim().equalsIgnoreCase("T");
	}

	public boolean isPassiveBaseArm() {
		return passiveBaseArm;
	}

	public void setPassiveBaseArm(boolean passiveBaseArm) {
		this.passiveBaseArm = passiveBaseArm;
	}

	public boolean isTwoHanded() {
		return twoHanded;
	}

	public void setTwoHanded(boolean twoHanded) {
		this.twoHanded = twoHanded;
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

	public String getStartEndHandshapeNdomHand() {
		return startEndHandshapeNdomHand;
	}

	public void setStartEndHandshapeNdomHand(String startEndHandshapeNdomHand) {
		this.startEndHandshapeNdomHand = startEndHandshapeNdomHand;
	}

	public String getStartEndHandshapeDomHand() {
		return startEndHandshapeDomHand;
	}

	public void setStartEndHandshapeDomHand(String startEndHandshapeDomHand) {
		this.startEndHandshapeDomHand = startEndHandshapeDomHand;
	}

	public String getDominamtHand() {
		return dominamtHand;
	}

	public void setDominamtHand(String dominamtHand) {

		this.dominamtHand = dominamtHand;
	}

	public void setFingerspelled() {
		signType = SignType.FINGERSPELLED;
	}

	public void setLoan() {
		signType = SignType.LOAN;
	}

	public void setLexical() {
		signType = SignType.LEXICAL;
	}

	public void setClassifier() {
		signType = SignType.CLASSIFIER;
	}

	/**
	 * Empty text clears the sign type; any other text must match a SignType constant name exactly,
	 * or valueOf throws IllegalArgumentException. Null throws NullPointerException.
	 */
	public void setSignTypeAsString(String signType_) {
		if (signType_.isEmpty()) {
			signType = null;
		} else {
			signType = SignType.valueOf(signType_);
		}
	}

	public void setGesture() {
		signType = SignType.GESTURE;
	}

	public void setNumber() {
		signType = SignType.NUMBER;

	}

	public SignType getSignType() {
		return signType;
	}

	/**
	 * Constant-first equals keeps these checks false, not throwing, while signType is null.
	 */
	public boolean isFingerspelled() {
		return SignType.FINGERSPELLED.equals(signType);
	}

	public boolean isLoan() {
		return SignType.LOAN.equals(signType);
	}

	public boolean isLexical() {
		return SignType.LEXICAL.equals(signType);
	}

	public boolean isClassifier() {
		return SignType.CLASSIFIER.equals(signType);
	}

	public boolean isGesture() {
		return SignType.GESTURE.equals(signType);
	}

	public boolean isNumber() {
		return SignType.NUMBER.equals(signType);
	}

	public String getOnehandedSignHand() {
		return onehandedSignHand;
	}

	public void setOnehandedSignHand(String onehandedSignHand) {
		this.onehandedSignHand = onehandedSignHand;
	}

	/**
	 * Same field as isNameSign, as "T" or "F" to match the form read by
	 * setMarkedNumberOfHandsString.
	 */
	public String getNameSign() {

		if (nameSign) {
			return "T";
		} else {
			return "F";
		}
	}

	public String getPassiveBaseArm() {
		if (passiveBaseArm) {
			return "T";
		} else {
			return "F";
		}
	}

	public String getMarkedNumberOfHands() {
		if (markedNumberOfHands) {
			return "T";
		} else {
			return "F";
		}
	}

	/**
	 * Reflects only twoHanded; twoHandedEnabled does not affect it.
	 */
	public String getNumberOfHands() {
		if (twoHanded) {
			return "2";
		} else {
			return "1";
		}
	}

	/**
	 * Classification is blanked too, leaving it matching none of the handshape constants until set
	 * again.
	 */
	public void clearHandshapeInformation() {

		twoHandedHandshapesClassification = "";
		startEndHandshape = "";
		startEndHandshapeNdomHand = "";
		startEndHandshapeDomHand = "";
	}

	@Override
	public String toString() {
		String stringToPrint = "SignType = " + signType + "\n" + ", nameSign = " + nameSign + ", \n markedNumberOfHands = "
				+ markedNumberOfHands + ", \n passiveBaseArm = " + passiveBaseArm;

		stringToPrint = stringToPrint + ", \n twoHanded = " + twoHanded + ", \n twoHandedEnabled = " + twoHandedEnabled
				+ ", \n twoHandedHandshapesClassification = " + twoHandedHandshapesClassification;

		stringToPrint = stringToPrint + ", \n startEndHandshape = " + startEndHandshape + ", \n startEndHandshapeNdomHand = "
				+ startEndHandshapeNdomHand + ", \n startEndHandshapeDomHand = " + startEndHandshapeDomHand;

		stringToPrint = stringToPrint + ", \n dominamtHand = " + dominamtHand + ", \n onehandedSignHand = " + onehandedSignHand;
		return stringToPrint;
	}
}
