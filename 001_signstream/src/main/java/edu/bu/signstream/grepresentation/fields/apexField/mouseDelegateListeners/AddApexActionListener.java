/*
 * Creates a new apex entity under the gesture entity a menu action was opened on. It reads the
 * gesture's value or text event and finds the apex field wrapper among the children of the
 * segment's gesture label object. It then builds an ApexChainedApexEvent inside the gesture's
 * span, wraps it in a ChainedApexEventsCollection and an ApexChainedApexEventsEntity, and adds
 * that entity to the ApexField. Finally it links the gesture to the new apex, selects the apex in
 * the media toolbar, seeks the player, refreshes the fields panel and marks the loaded collection
 * as changed.
 */
package edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners;

import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEvent;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.apexField.ApexField;
import edu.bu.signstream.grepresentation.fields.apexField.ApexFieldWrapper;
import edu.bu.signstream.grepresentation.fields.apexField.ChainedApexEventsCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AddApexActionListener implements ActionListener
{
	/**
	 * Both references are set once by the constructor and read on each action.
	 */
	private GestureNRelatedView gestureView = null;
	private GestureEventsEntity selectedEntity = null;

	public AddApexActionListener(GestureNRelatedView gestureView, GestureEventsEntity selectedEntity)
	{
		this.gestureView = gestureView;
		this.selectedEntity = selectedEntity;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		Event gestureTextEvent = selectedEntity.getValueOrTextValueEvent();
		LabelObject gestObj = gestureView.getSegment().getRootLabelObject().getGestureLabelObject();
		ApexFieldWrapper apexWrapper;
		// Field ID 27001 takes the wrapper of child 27003, and every other ID takes child 27004;
		// the cast requires that child's wrapper to be an ApexFieldWrapper.
		if(selectedEntity.getField().getFieldID().equals("27001"))
			apexWrapper = (ApexFieldWrapper) gestObj.getChildWithFieldID("27003").getWrapper();
		else
			apexWrapper = (ApexFieldWrapper) gestObj.getChildWithFieldID("27004").getWrapper();
		// the new apex covers the middle half of the gesture
		Time start = gestureTextEvent.getStartTimeInfo();
		Time end = gestureTextEvent.getEndTimeInfo();
		// Example: a gesture from 100 to 300 gives a distance of 200 and a quarter of 50, so the
		// apex runs from 150 to 250.
		Duration quarter = end.distance(start).divide(4d);
		Time newStart = start.add(quarter);
		Time newEnd = end.subtract(quarter);
		ApexChainedApexEvent textEvent = new ApexChainedApexEvent(segmentPanel);
		textEvent.setText("apex");
		textEvent.setStartTimeInfo(newStart);
		textEvent.setEndTimeInfo(newEnd);
		textEvent.select();
		ChainedApexEventsCollection collection = new ChainedApexEventsCollection();
		collection.setTextValueEvent(textEvent);
		// The entity is built on the apex wrapper's field, so it belongs to the field it is then
		// added to.
		ApexChainedApexEventsEntity apexEntity = new ApexChainedApexEventsEntity(collection, segmentPanel, apexWrapper.getField());
		apexEntity.updateParentEntity();
		// The entity gets the same span as its text event, so the two stay aligned.
		apexEntity.setStartTimeInfo(newStart);
		apexEntity.setEndTimeInfo(newEnd);
		apexEntity.select();
		((ApexField) apexWrapper.getField()).addChainedApexEventEntity(apexEntity);
		// The gesture keeps this link until DeleteApexActionListener sets it back to null.
		selectedEntity.setDependentApexEntity(apexEntity);
		SS3Singleton.getMediaToolBar(segmentPanel).selectEvent(textEvent, apexEntity, apexEntity.getField());
		// Moves playback to the start of the new apex.
		SS3Singleton.getMediaPlayer().seek(newStart);
		// Refreshes the fields panel for the segment of the gesture's field.
		SS3Singleton.getMediaToolBar().segmentPanel().getUtteranceView().getSegmentTemplate(selectedEntity.getField().getSegmentID()).getNonmanView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
	}

}
