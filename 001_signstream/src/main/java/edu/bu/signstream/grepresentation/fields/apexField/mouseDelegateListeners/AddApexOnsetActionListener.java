/*
 * Adds an onset event before the value event of a selected apex chain entity, mirroring the offset
 * action. It first checks that the start lies clear of the previous entity in the chain. It then
 * checks that the frame before the value's start does not fall before the parent gesture's start.
 * A failed check, or a warning from addOnsetEvent, shows a message and returns unchanged. On
 * success the onset becomes the selected event, the slider moves to its start, the collection is
 * marked changed and the panel repaints.
 */
package edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AddApexOnsetActionListener implements ActionListener
{
	private ApexChainedApexEventsEntity selectedEntity = null;

	public AddApexOnsetActionListener (ApexChainedApexEventsEntity selectedEntity)
	{
		this.selectedEntity = selectedEntity;
	}


	@Override
	public void actionPerformed (ActionEvent e)
	{
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		// If there is no previous entity, the neighbour check is skipped.
		ApexChainedApexEventsEntity prevEntity = selectedEntity.getPreviousEntity();
		if(prevEntity != null)
		{
			// The onset takes the frame before the start, so the start must lie later than one
			// frame after the previous entity ends.
			Time minOnsetMovieTimeInfo = segmentPanel.getMultipleMovieController().getFollowingFrameTimeInfo(prevEntity.getEndTimeInfo());
			// Example: if the previous entity ends at frame 5, the minimum is frame 6, so a start
			// at frame 6 is rejected and a start at frame 7 is allowed.
			if(!minOnsetMovieTimeInfo.lessThan(selectedEntity.getStartTimeInfo()))
			{
				SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
				return;
			}
		}
		FieldWrappersCollection gestureWrappers = segmentPanel.getUtteranceView().getSpeechView().getFieldWrappersCollection();
		GestureFieldWrapper gestureWrapper;
		// Same pairing as the offset action: apex field 27003 goes with gesture 27001, and any
		// other with 27002.
		if(selectedEntity.getField().getFieldID().equals("27003"))
			gestureWrapper = (GestureFieldWrapper)gestureWrappers.getFieldWrapperWithFieldID("27001");
		else
			gestureWrapper = (GestureFieldWrapper)gestureWrappers.getFieldWrapperWithFieldID("27002");
		// The parent gesture is the gesture entity found at the apex's midpoint coordinate.
		GestureEventsEntity parentGestureEntity = (GestureEventsEntity) gestureWrapper.getGestureField().getEntityAt((selectedEntity.getStartTimeCoordinate() + selectedEntity.getEndTimeCoordinate()) / 2.0);
		Time valueStartTimeInfo = selectedEntity.getValueOrTextValueEvent().getStartTimeInfo();
		Time prevFrame = segmentPanel.getMultipleMovieController().getPrecedingFrameTimeInfo(valueStartTimeInfo);
		// Only a preceding frame strictly earlier than the gesture's value start is rejected;
		// equal times pass.
		if(prevFrame.lessThan(parentGestureEntity.getValueOrTextValueEvent().getStartTimeInfo()))
		{
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.APEX_EXTENDS_PAST_GESTURE);
			return;
		}
		// A null return means the onset was added, and any other string aborts with that message.
		String seWarning = selectedEntity.addOnsetEvent();
		if(seWarning != null)
		{
			SS3Singleton.getErrorMessages().showErrorMessage(seWarning);
			return;
		}
		Event selectedEvent = selectedEntity.getOnset();
		selectedEntity.getValueOrTextValueEvent().unselect();
		selectedEvent.select();
		MediaToolBar mToolBar = SS3Singleton.getMediaToolBar(segmentPanel);
		mToolBar.selectEvent(selectedEvent, selectedEntity, selectedEntity.getField());
		// The onset's start, rounded to the nearest timestamp, sets the slider position.
		double currentTime = selectedEvent.getStartTimeInfo().as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
		segmentPanel.getSlider().setSliderPositionTime(currentTime);
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		segmentPanel.repaint();
	}

}
