/*
 * Builds one orientation entity per stored entity of the track, tags each with the track ID and
 * the utterances it belongs to, and adds it to the field. The gesture dialog adds further entities
 * through addGestureOrientationEntity.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.orientationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The dominant (27009) or non-dominant (27010) gesture orientation field.
 */
public class GestureOrientationField extends Field {

	public GestureOrientationField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			// The track ID serves as the field ID handed to each entity.
			GestureOrientationEntity orientation = new GestureOrientationEntity(track.getId(), entity, segmentPanel, this);
			orientation.setParentEntities(GestureField.utterancesOf(this, entity));
			addEventsEntity(orientation);
		}
	}

	public void addGestureOrientationEntity(GestureOrientationEntity entity) {
		addEventsEntity(entity);
	}
}
