package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.grepresentation.fields.apexField.ApexEntityProperties;

/**
 * Per-gesture sign attributes: the apex attributes, with the main ID and the one-frame flag
 * under their gesture names.
 */
public class GestureEntityProperties extends ApexEntityProperties {

	/**
	 * The gesture and apex names read and write one and the same value.
	 */
	public String getMainGestureID() {
		return getMainApexID();
	}

	public void setMainGestureID(String mainGestureID) {
		setMainApexID(mainGestureID);
	}

	public boolean isOneFrameGesture() {
		return isOneFrameApex();
	}

	public void setOneFrameGesture(boolean oneFrameGesture) {
		setOneFrameApex(oneFrameGesture);
	}
}
