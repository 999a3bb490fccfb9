/*
 * Holds what the hands tab of the gesture dialog reads and writes. This includes two catalogs of
 * handshapes and orientations that can be chosen, and four lists of chosen ones split by dominant
 * and non-dominant hand. It also holds a flag for which side is dominant, and references to the
 * gesture's field wrapper and properties. GestureHandShapePreprocessor fills the catalogs and the
 * flag, and GestureHandShapePanel builds its working GestureHandShapeBean from this bean and the
 * current gesture. Every setter stores the reference it is given, so a caller that keeps a list it
 * passed in and later changes it changes the bean's list too.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.util.ArrayList;

/**
 * What the gesture dialog's hands tab is loaded with: the handshapes and orientations that can be
 * chosen (filled by {@link GestureHandShapePreprocessor}) and those the gesture has for its
 * dominant and non-dominant hand, with the gesture's properties.
 */
public class GestureHandShapeFormBean {

	/**
	 * Starts empty rather than null, so a combo box built from it before the preprocessor runs
	 * offers nothing instead of failing.
	 */
	private ArrayList<HandShapeImage> availableHandShapeImages = new ArrayList<HandShapeImage>();
	private ArrayList<OrientationImage> availableOrientationImages = new ArrayList<OrientationImage>();
	/**
	 * Defaults to the right hand; populateFormBean overwrites it with the preprocessor's own flag,
	 * which also defaults to true.
	 */
	private boolean rightHandDominant = true;

	/**
	 * The four selection lists start empty, so a hand with nothing chosen reads as an empty list,
	 * never null, until a setter stores another reference.
	 */
	private ArrayList<HandShapeImage> selectedDomHandShapeImages = new ArrayList<HandShapeImage>();
	private ArrayList<HandShapeImage> selectedNdomHandShapeImages = new ArrayList<HandShapeImage>();
	private ArrayList<OrientationImage> selectedDomOrientationImages = new ArrayList<OrientationImage>();
	private ArrayList<OrientationImage> selectedNdomOrientationImages = new ArrayList<OrientationImage>();

	/**
	 * Both stay null until set; GestureHandShapePanel.update reads the properties without a null
	 * check, so they must be set before the tab is loaded.
	 */
	private GestureFieldWrapper gestFieldWrapper = null;
	private GestureEntityProperties gestureEntityProperties = null;

	public GestureHandShapeFormBean() {
	}

	public ArrayList<HandShapeImage> getAvailableHandShapeImages() {
		return availableHandShapeImages;
	}

	public void setAvailableHandShapeImages(ArrayList<HandShapeImage> images) {
		this.availableHandShapeImages = images;
	}

	public ArrayList<OrientationImage> getAvailableOrientationImages() {
		return availableOrientationImages;
	}

	public void setAvailableOrientationImages(ArrayList<OrientationImage> images) {
		this.availableOrientationImages = images;
	}

	public boolean isRightHandDominant() {
		return rightHandDominant;
	}

	public void setRightHandDominant(boolean rightHandDominant) {
		this.rightHandDominant = rightHandDominant;
	}

	public ArrayList<HandShapeImage> getSelectedDomHandShapeImages() {
		return selectedDomHandShapeImages;
	}

	public void setSelectedDomHandShapeImages(ArrayList<HandShapeImage> images) {
		this.selectedDomHandShapeImages = images;
	}

	public ArrayList<HandShapeImage> getSelectedNdomHandShapeImages() {
		return selectedNdomHandShapeImages;
	}

	public void setSelectedNdomHandShapeImages(ArrayList<HandShapeImage> images) {
		this.selectedNdomHandShapeImages = images;
	}

	public ArrayList<OrientationImage> getSelectedDomOrientationImages() {
		return selectedDomOrientationImages;
	}

	public void setSelectedDomOrientationImages(ArrayList<OrientationImage> images) {
		this.selectedDomOrientationImages = images;
	}

	public ArrayList<OrientationImage> getSelectedNdomOrientationImages() {
		return selectedNdomOrientationImages;
	}

	public void setSelectedNdomOrientationImages(ArrayList<OrientationImage> images) {
		this.selectedNdomOrientationImages = images;
	}

	public GestureFieldWrapper getGestFieldWrapper() {
		return gestFieldWrapper;
	}

	public void setGestFieldWrapper(GestureFieldWrapper gestFieldWrapper) {
		this.gestFieldWrapper = gestFieldWrapper;
	}

	public GestureEntityProperties getGestureEntityProperties() {
		return gestureEntityProperties;
	}

	public void setGestureEntityProperties(GestureEntityProperties gestureEntityProperties) {
		this.gestureEntityProperties = gestureEntityProperties;
	}
}
