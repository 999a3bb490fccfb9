/*
 * Puts a gesture orientation field on screen over a time range, creating the field from the track
 * itself. The typed getter and add method let dialog code reach the field and add orientation
 * entities without casting.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.orientationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

/**
 * Shows a gesture orientation field. Orientations are chosen in the gesture dialog, not drawn with the
 * mouse.
 */
public class GestureOrientationFieldWrapper extends FieldWrapper {

	public GestureOrientationFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		super(new GestureOrientationField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	public GestureOrientationField getGestureOrientationField() {
		// The cast holds because the constructor passes a GestureOrientationField to the
		// superclass.
		return (GestureOrientationField) getField();
	}

	public void addEventsEntity(GestureOrientationEntity entity) {
		getField().addEventsEntity(entity);
	}
}
