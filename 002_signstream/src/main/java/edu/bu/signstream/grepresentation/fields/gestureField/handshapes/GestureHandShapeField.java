/*
 * Builds one handshape entity per stored entity of the track, tags each with the track ID and the
 * utterances it belongs to, and adds it to the field. The gesture dialog adds further entities
 * later through addGestureHandShapeEntity.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.handshapes;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The dominant (27007) or non-dominant (27008) gesture handshape field.
 */
public class GestureHandShapeField extends Field {

	public GestureHandShapeField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			GestureHandShapeEntity handShape = new GestureHandShapeEntity(track.getId(), entity, segmentPanel, this);
			// Parent utterances are looked up from the stored entity and set before the entity
			// joins the field.
			handShape.setParentEntities(GestureField.utterancesOf(this, entity));
			addEventsEntity(handShape);
		}
	}

	public void addGestureHandShapeEntity(GestureHandShapeEntity entity) {
		addEventsEntity(entity);
	}
}
