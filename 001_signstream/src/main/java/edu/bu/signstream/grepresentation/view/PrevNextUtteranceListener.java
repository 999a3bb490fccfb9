/*
 * Moves the segment control panel to the previous or next utterance when the action command is "1"
 * or "2", pausing the media player first. If the move fails, a warning dialog is shown and the
 * method returns without changing any selection. Otherwise the media toolbar selection is cleared,
 * the wrappers in the non-manual, custom, gloss and speech views are unselected, and all fields
 * are shown again.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.MediaPlayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is there so that you can move to the next or prev utterance easily.
 */
class PrevNextUtteranceListener implements ActionListener {
    
	private SegmentControlPanel segmentControlPanel = null;
	
	//CONSTRUCTOR
	public PrevNextUtteranceListener(SegmentControlPanel segmentControlPanel) {
		this.segmentControlPanel = segmentControlPanel;
	}
	
	/**
	 * Reacts to 1 and 2 events for previous and next utterance
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing()) {
			player.pause(); 
		}
		
		String str = e.getActionCommand();
		
		// A command that is not numeric throws NumberFormatException; any other number skips the
		// move but still clears selections below.
		switch(Integer.parseInt(str)) {
			case 1: 
				if( ! segmentControlPanel.offsetSelectedUtterance(-1)) {
					String msg = "<HTML>Warning: Previous utterance does not exist <BR>";
					msg += "Please use \"Next Utterance\" to view other utterances</HTML>";
					
					SS3Singleton.getSignStreamApplication().confirmationDialog("Resource Update", msg);
					return;
				}
				
				break;
			case 2:
				if( ! segmentControlPanel.offsetSelectedUtterance(1)) {
					String msg = "<HTML>Warning: Next utterance does not exist <BR>";
					msg += "Please use \"Prev Utterance\" to view other utterances</HTML>";
					
					SS3Singleton.getSignStreamApplication().confirmationDialog("Resource Update", msg);
					return;
				}
				break;
				
			default:
				break;
		}
		
		
		// Reached only after a successful move or an unmatched command, because both failure
		// branches return above.
		segmentControlPanel.getSignStreamSegmentPanel().getToolBarPanels().getMediaToolBar().selectEvent(null, null, null);
		segmentControlPanel.getSignStreamSegmentPanel().getUtteranceView().getNonmanualFieldsView().getFieldWrappersCollection().unselectAll();
		segmentControlPanel.getSignStreamSegmentPanel().getUtteranceView().getCustomView().getFieldWrappersCollection().unselectAll();
		segmentControlPanel.getSignStreamSegmentPanel().getUtteranceView().getGlossNRelatedView().getFieldWrappersCollection().unselectAll();
		segmentControlPanel.getSignStreamSegmentPanel().getUtteranceView().getSpeechView().getFieldWrappersCollection().unselectAll();
		segmentControlPanel.getSignStreamSegmentPanel().getUtteranceView().showAllFields();
		
	}
	
}
