package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.util.ArrayList;

/**
 * The handshapes shown in the handshape panel of the dialog for the two hands. They are loaded
 * from the gloss's handshape entities when the dialog opens and follow the picks made in the
 * panel.
 */
public class HandShapeFormBean {
	private ArrayList<HandShapeImage> domHandShapeImages = new ArrayList<HandShapeImage>();
	private ArrayList<HandShapeImage> ndomHandShapeImages = new ArrayList<HandShapeImage>();

	/**
	 * This returns the live list, not a copy.
	 */
	public ArrayList<HandShapeImage> getSelectedDomHandShapeImages() {
		return domHandShapeImages;
	}

	/**
	 * Stores a copy, so giving one list to both hands still leaves each hand its own list.
	 */
	public void setSelectedDomHandShapeImages(ArrayList<HandShapeImage> images) {
		domHandShapeImages = new ArrayList<HandShapeImage>(images);
	}

	public ArrayList<HandShapeImage> getSelectedNdomHandShapeImages() {
		return ndomHandShapeImages;
	}

	public void setSelectedNdomHandShapeImages(ArrayList<HandShapeImage> images) {
		ndomHandShapeImages = new ArrayList<HandShapeImage>(images);
	}
}
