/*
 * Blocks a DIFFERENT start/end handshape choice for the non-dominant hand when the panel reports a
 * one-frame gloss: it shows an error message and puts the choice back to SAME. Any other choice,
 * or a gloss that is not one-frame, is left as is, and nothing happens while the ignore flag is
 * set.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SameHandshapesStartEndNdomComboBoxListener implements ActionListener{
    private GestureHandShapePanel panel = null;
    private boolean  ignore = false;
    
    public SameHandshapesStartEndNdomComboBoxListener(GestureHandShapePanel panel){
        this.panel = panel;
    }
    
    public void setIgnoreFlag(boolean ignore){this.ignore = ignore;}
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if(!ignore){
            StartEndHandshapesType selectedSameDifStartEndHandshapesNdomIndex = panel.getSelectedSameDifStartEndHandshapesNdom();
            if(selectedSameDifStartEndHandshapesNdomIndex == StartEndHandshapesType.DIFFERENT){
                //if one frame is selected show error message
                if(panel.isOneFrameGloss()){
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GESTURE_CANT_SET_DIF_START_END_ONE_FRAME);
                    // If this setter fires the listener again, the value read is now SAME, so the
                    // check does nothing more.
                    panel.setSelectedSameDifStartEndHandshapesNdom(StartEndHandshapesType.SAME);
                }
            }
        }
    }
}
