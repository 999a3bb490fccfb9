/*
 * Adds an offset event after the value event of a selected apex chain entity, but first runs two
 * checks. The end must stay clear of the next entity in the chain. The frame after the value's end
 * must not pass the end of the parent gesture. Each failed check, and any warning returned by
 * addOffsetEvent, shows an error message and returns before selection or state is touched. On
 * success it moves the selection to the offset, places the slider at the offset's end, marks the
 * collection as changed and repaints.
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

public class AddApexOffsetActionListener implements ActionListener
{
	private ApexChainedApexEventsEntity selectedEntity = null;

	public AddApexOffsetActionListener (ApexChainedApexEventsEntity selectedEntity)
	{
		this.selectedEntity = selectedEntity;
	}

	@Override
	public void actionPerformed (ActionEvent e)
	{
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		// If there is no next entity, the neighbour check is skipped.
		ApexChainedApexEventsEntity nextEntity = selectedEntity.getNextEntity();
		if(nextEntity != null)
		{
			Time nextEntiyStartTimeInfo = nextEntity.getStartTimeInfo();
			// The offset takes the frame after the end, so the end must lie earlier than one frame
			// before the next entity starts, and the chains stay separate.
			Time maxOffsetTimeInfo = segmentPanel.getMultipleMovieController().getPrecedingFrameTimeInfo(nextEntiyStartTimeInfo);
			// Example: if the next entity starts at frame 10, the maximum is frame 9, so an end at
			// frame 9 is rejected and an end at frame 8 is allowed.
			if(!selectedEntity.getEndTimeInfo().lessThan(maxOffsetTimeInfo))
			{
				SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
				return;
			}
		}
		FieldWrappersCollection gestureWrappers = segmentPanel.getUtteranceView().getSpeechView().getFieldWrappersCollection();
		GestureFieldWrapper gestureWrapper;
		// Apex field 27003 pairs with gesture field 27001, and every other apex field pairs with
		// 27002, matching the mapping in AddApexActionListener.
		if(selectedEntity.getField().getFieldID().equals("27003"))
			gestureWrapper = (GestureFieldWrapper)gestureWrappers.getFieldWrapperWithFieldID("27001");
		else
			gestureWrapper = (GestureFieldWrapper)gestureWrappers.getFieldWrapperWithFieldID("27002");
		// The parent gesture is found at the midpoint of the apex's coordinates; for example, 40
		// and 60 look it up at 50.0.
		GestureEventsEntity parentGestureEntity = (GestureEventsEntity) gestureWrapper.getGestureField().getEntityAt((selectedEntity.getStartTimeCoordinate() + selectedEntity.getEndTimeCoordinate()) / 2.0);
		Time valueEndTimeInfo = selectedEntity.getValueOrTextValueEvent().getEndTimeInfo();
		Time nextFrame = segmentPanel.getMultipleMovieController().getFollowingFrameTimeInfo(valueEndTimeInfo);
		// Only a next frame strictly later than the gesture's value end is rejected, so an offset
		// ending exactly there is allowed.
		if(nextFrame.greaterThan(parentGestureEntity.getValueOrTextValueEvent().getEndTimeInfo()))
		{
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.APEX_EXTENDS_PAST_GESTURE);
			return;
		}
		// A null return means the offset was added, and any other string is a message to show
		// instead.
		String seWarning = selectedEntity.addOffsetEvent();
		if(seWarning != null)
		{
			SS3Singleton.getErrorMessages().showErrorMessage(seWarning);
			return;
		}
		Event offset = selectedEntity.getOffset();
		// Selection moves from the value event to the new offset, so the toolbar edits the offset.
		selectedEntity.getValueOrTextValueEvent().unselect();
		offset.select();
		MediaToolBar mToolBar = SS3Singleton.getMediaToolBar(segmentPanel);
		mToolBar.selectEvent(offset, selectedEntity, selectedEntity.getField());
		// The offset's end is turned into a timestamp, rounded to the nearest unit, for the
		// slider.
		double currentTime = offset.getEndTimeInfo().as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
		segmentPanel.getSlider().setSliderPositionTime(currentTime);
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		segmentPanel.repaint();
	}

}
