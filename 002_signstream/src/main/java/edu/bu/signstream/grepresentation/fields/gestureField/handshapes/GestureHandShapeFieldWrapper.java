/*
 * Puts a gesture handshape field on screen over a time range. The wrapper creates the field itself
 * from the track. It offers a typed getter and an add method, so dialog code can reach the field
 * and add handshape entities without casting.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.handshapes;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

/**
 * Shows a gesture handshape field. Handshapes are chosen in the gesture dialog, not drawn with the
 * mouse.
 */
public class GestureHandShapeFieldWrapper extends FieldWrapper {

	public GestureHandShapeFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		super(new GestureHandShapeField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	/**
	 * The cast holds because the constructor hands a GestureHandShapeField to the superclass.
	 */
	public GestureHandShapeField getGestureHandShapeField() {
		return (GestureHandShapeField) getField();
	}

	public void addEventsEntity(GestureHandShapeEntity entity) {
		getField().addEventsEntity(entity);
	}
}
