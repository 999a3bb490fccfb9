package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.IPAKeyboard;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.MorphologicalPhonologicalInfoDialog;

/**
 * Holds the dialogs shared by the gloss and non-manual fields. The morphological/phonological
 * dialog is null until a field opens one and registers it here.
 */
public class NonManuelFieldDialogs {

	private MorphologicalPhonologicalInfoDialog morphologicalPhonologicalInfoDialog = null;
	private IPAKeyboard ipaKeyboard = null;

	public MorphologicalPhonologicalInfoDialog getMorphologicalPhonologicalInfoDialog() {
		return morphologicalPhonologicalInfoDialog;
	}

	/**
	 * Passing null clears the registration.
	 */
	public void setMorphologicalPhonologicalInfoDialog(MorphologicalPhonologicalInfoDialog dialog) {
		this.morphologicalPhonologicalInfoDialog = dialog;
	}

	public IPAKeyboard getIPAKeyboard() {
		// The keyboard is created on first request and reused afterwards, unlike the
		// morphological/phonological dialog, which stays null until a field registers one.
		if (ipaKeyboard == null) {
			ipaKeyboard = new IPAKeyboard();
		}
		return ipaKeyboard;
	}
}
