/*
 * Reacts to a settled utterance list selection. It pauses playback, moves zoom, media position and
 * scroll to the chosen utterance, and records it on the control panel. The utterance is found by
 * its list index in the segment's parent field entities, so the list must follow that entity
 * order.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// ListSelectionListener for managing utterance list selections
class UtteranceListSelectionListener implements ListSelectionListener{
	private SegmentControlPanel segmentControlPanel = null;	// segment control panel	
	private SignStreamSegmentPanel segmentPanel = null;	// segment panel	
	
	/**
	 * Constructor 
	 * @param segmentControlPanel control panel containing this action listener
	 */
	public UtteranceListSelectionListener(SegmentControlPanel segmentControlPanel){
		this.segmentControlPanel = segmentControlPanel;
		this.segmentPanel = segmentControlPanel.getSignStreamSegmentPanel();
	}	
	
	@Override
	public void valueChanged(ListSelectionEvent e){
		ListSelectionModel utteranceListSelectionModel = (ListSelectionModel) e.getSource();
		// Skips intermediate events and emptied selections, so clearing the list neither seeks nor
		// rezooms.
		if (e.getValueIsAdjusting())
			return;

		if (utteranceListSelectionModel.isSelectionEmpty())
			return;

		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing())
			player.pause();

		// get the last index of the selection
		int utteranceListIndex = utteranceListSelectionModel.getMaxSelectionIndex();
		// With several rows selected, the highest index wins, and it indexes straight into the
		// parent field's entity list.
		EventsEntity utterance = (EventsEntity) segmentControlPanel.getSegment().getParentField().getEntities().get(utteranceListIndex);

		// Only an unlocked zoom is refitted to the utterance's duration; a locked zoom keeps its
		// scale.
		if(!segmentPanel.getUtteranceView().getHeader().getTimelineView().getUpperLeftCorner().locked()) {
			segmentPanel.fitZoom(utterance.interval().duration());
		}
					
		// The player seeks and the panel scrolls to the same start time, so video and timeline
		// line up.
		Time time = utterance.getStartTimeInfo();
		SS3Singleton.getMediaPlayer().seek(time);
		segmentPanel.scroll(time);		
		
		// The media toolbar selection is cleared before the new utterance is stored.
		segmentControlPanel.getSignStreamSegmentPanel().getToolBarPanels().getMediaToolBar().deselect();
		segmentControlPanel.setSelectedUtterance(utterance);

		// let the custom field dialog know about the newly selected utterance
		segmentPanel.getUtteranceView().getSegmentTemplate().getNonmanView().getCSFieldDialog().updateCurrentUtterance();
		segmentPanel.getUtteranceView().showAllFields();
	}	
}
