/*
 * Turns each stored entity of the track into a location entity. Every item becomes a location
 * event, and the events are gathered into a collection in item order. The new entity keeps the
 * stored ID, reference ID and parent utterances before it is added to the field.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The dominant (75000) or non-dominant (75001) gesture location field.
 */
public class GestureLocationField extends Field {

	public GestureLocationField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			GestureLocationEventsCollection collection = new GestureLocationEventsCollection();
			for (SS3Item item : entity.getItemsAsList()) {
				collection.addEvent(new GestureLocationEvent(item, segmentPanel));
			}
			GestureLocationEntity location = new GestureLocationEntity(entity.getID(), collection, segmentPanel, this);
			// The stored reference ID is copied as is, but no gesture object is linked here.
			// updateTimes therefore has no effect until setRefGestureEntity is called.
			location.setRefEntityId(entity.getRefEntityId());
			location.setParentEntities(GestureField.utterancesOf(this, entity));
			addEventsEntity(location);
		}
	}
}
