/*
 * Stops a one-frame gloss from being given different start and end handshapes for the non-dominant
 * hand. When DIFFERENT is chosen for such a gloss, it shows an error and sets the choice back to
 * SAME. If that reset fires this listener again, the SAME choice passes through with no action.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SameHandshapesStartEndNdomComboBoxListener implements ActionListener {

	private HandShapePanel panel = null;
	private boolean ignore = false;
	
	public SameHandshapesStartEndNdomComboBoxListener(HandShapePanel panel) {
		this.panel = panel;
	}
	
	public void setIgnoreFlag(boolean ignore) {
		this.ignore = ignore;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (ignore) {
			return;
		}

		StartEndHandshapesType selectedSameDifStartEndHandshapesNdomIndex = panel.getSelectedSameDifStartEndHandshapesNdom();
    	if (selectedSameDifStartEndHandshapesNdomIndex == StartEndHandshapesType.DIFFERENT) {
			if (panel.isOneFrameGloss()) {
				SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_SET_DIF_START_END_ONE_FRAME);
	    		panel.setSelectedSameDifStartEndHandshapesNdom(StartEndHandshapesType.SAME);
			}
		}
	}


}
