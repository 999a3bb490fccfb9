/*
 * Holds the values chosen in the gesture dialog for one stroke. Its defaults stand for no
 * classification yet, one hand and same handshapes. Fields are read and written singly through
 * plain accessors, and cloneClassifications returns a separate object with the same values.
 */
package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;

/**
 * The classification entered in the gesture dialog for one gesture text event. The sign
 * classification codes are 0 fingerspelled, 1 loan, 2 lexical, 3 classifier, 4 gesture and
 * 5 number.
 */
public class GestureClassifications {

	/**
	 * -1 lies outside the codes 0 to 5, so it marks a gesture whose classification has not been
	 * set.
	 */
	private int signClassifications = -1;
	private boolean nameSign = false;
	private boolean oneFrameGesture = false;
	private boolean passiveBaseArm = false;
	private boolean markedNamberOfHands = false;
	/**
	 * Starts at one hand; nothing in this class ties it to markedNamberOfHands or limits its
	 * range.
	 */
	private int numberOfHands = 1;
	private boolean sameHandshapes = true;
	/**
	 * Both hands start as SAME, which matches sameHandshapes starting true.
	 */
	private StartEndHandshapesType domHandShapesSameDIfferent = StartEndHandshapesType.SAME;
	private StartEndHandshapesType nondomHandShapesSameDIfferent = StartEndHandshapesType.SAME;

	public int getSignClassifications() {
		return signClassifications;
	}

	public void setSignClassifications(int signClassifications) {
		this.signClassifications = signClassifications;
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

	public boolean isPassiveBaseArm() {
		return passiveBaseArm;
	}

	public void setPassiveBaseArm(boolean passiveBaseArm) {
		this.passiveBaseArm = passiveBaseArm;
	}

	public boolean isMarkedNamberOfHands() {
		return markedNamberOfHands;
	}

	public void setMarkedNamberOfHands(boolean markedNamberOfHands) {
		this.markedNamberOfHands = markedNamberOfHands;
	}

	public int getNumberOfHands() {
		return numberOfHands;
	}

	public void setNumberOfHands(int numberOfHands) {
		this.numberOfHands = numberOfHands;
	}

	public boolean isSameHandshapes() {
		return sameHandshapes;
	}

	public void setSameHandshapes(boolean sameHandshapes) {
		this.sameHandshapes = sameHandshapes;
	}

	public StartEndHandshapesType getDomHandShapesSameDIfferent() {
		return domHandShapesSameDIfferent;
	}

	public void setDomHandShapesSameDIfferent(StartEndHandshapesType domHandShapesSameDIfferent) {
		this.domHandShapesSameDIfferent = domHandShapesSameDIfferent;
	}

	public StartEndHandshapesType getNondomHandShapesSameDIfferent() {
		return nondomHandShapesSameDIfferent;
	}

	public void setNondomHandShapesSameDIfferent(StartEndHandshapesType nondomHandShapesSameDIfferent) {
		this.nondomHandShapesSameDIfferent = nondomHandShapesSameDIfferent;
	}

	/**
	 * A copy that shares nothing with this one, for cloned gesture events.
	 */
	public GestureClassifications cloneClassifications() {
		// Copies field by field into the new object. The enum fields can share their values
		// because enum constants are single shared instances. A field added to the class must also
		// be copied here, or the clone will carry its default instead.
		GestureClassifications c = new GestureClassifications();
		c.signClassifications = signClassifications;
		c.nameSign = nameSign;
		c.oneFrameGesture = oneFrameGesture;
		c.passiveBaseArm = passiveBaseArm;
		c.markedNamberOfHands = markedNamberOfHands;
		c.numberOfHands = numberOfHands;
		c.sameHandshapes = sameHandshapes;
		c.domHandShapesSameDIfferent = domHandShapesSameDIfferent;
		c.nondomHandShapesSameDIfferent = nondomHandShapesSameDIfferent;
		return c;
	}
}
