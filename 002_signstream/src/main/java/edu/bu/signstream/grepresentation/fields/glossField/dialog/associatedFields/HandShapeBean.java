package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.util.ArrayList;

/**
 * The handshapes picked for the dominant and the non-dominant hand of a gloss, in order from the
 * start handshape to the end handshape.
 */
public class HandShapeBean {
	private ArrayList<HandShapeImage> domHandShapeImages = new ArrayList<HandShapeImage>();
	private ArrayList<HandShapeImage> ndomHandShapeImages = new ArrayList<HandShapeImage>();

	/**
	 * This returns the live list. The clear methods empty it in place, so any reference taken
	 * earlier empties too.
	 */
	public ArrayList<HandShapeImage> getSelectedDomHandShapeImages() {
		return domHandShapeImages;
	}

	/**
	 * Stores a copy, so the two hands never share one list.
	 */
	public void setSelectedDomHandShapeImages(ArrayList<HandShapeImage> images) {
		domHandShapeImages = new ArrayList<HandShapeImage>(images);
	}

	public ArrayList<HandShapeImage> getSelectedNdomHandShapeImages() {
		return ndomHandShapeImages;
	}

	/**
	 * Stores a copy, so the two hands never share one list.
	 */
	public void setSelectedNdomHandShapeImages(ArrayList<HandShapeImage> images) {
		ndomHandShapeImages = new ArrayList<HandShapeImage>(images);
	}

	/**
	 * Clears in place; lists returned earlier by the getter become empty as well.
	 */
	public void clearDomHandShapeImages() {
		domHandShapeImages.clear();
	}

	public void clearNdomHandShapeImages() {
		ndomHandShapeImages.clear();
	}
}
