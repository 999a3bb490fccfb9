package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoDialog;

/**
 * Holds the gesture information dialog, which is null until a gesture field opens one and
 * registers it here.
 */
public class GestureFieldDialogs {

	private GestureInfoDialog gestureInfoDialog = null;

	public GestureInfoDialog getGestureInfoDialog() {
		return gestureInfoDialog;
	}

	/**
	 * Passing null clears the registration, and the getter returns null again until a field
	 * registers another dialog.
	 */
	public void setGestureInfoDialog(GestureInfoDialog dialog) {
		this.gestureInfoDialog = dialog;
	}
}
