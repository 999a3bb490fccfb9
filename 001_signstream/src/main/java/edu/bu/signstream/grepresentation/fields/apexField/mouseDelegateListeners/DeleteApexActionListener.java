/*
 * Removes an apex entity from its field after clearing the gesture's link to it. It then repaints
 * the views, marks the collection as changed and refreshes the utterance lists and the fields
 * panel.
 */
package edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners;

import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DeleteApexActionListener implements ActionListener
{
	private GestureEventsEntity gestEntity = null;
	private ApexChainedApexEventsEntity entity = null;

	public DeleteApexActionListener(GestureEventsEntity gestEntity, ApexChainedApexEventsEntity entity)
	{
		this.gestEntity = gestEntity;
		this.entity = entity;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Clearing the link first keeps the gesture from pointing at an apex that is no longer in
		// its field.
		gestEntity.setDependentApexEntity(null);
		entity.getField().deleteEntity(entity);
		SS3Singleton.getMediaToolBar(null).selectedField().repaint();
		SS3Singleton.getSignStreamApplication().repaint();
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getUtteranceView().updateUtteranceLists();
		// The segment ID comes from the deleted entity's field, which the entity still refers to
		// after deletion.
		SS3Singleton.getMediaToolBar().segmentPanel().getUtteranceView().getSegmentTemplate(entity.getField().getSegmentID()).getNonmanView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
	}

}
