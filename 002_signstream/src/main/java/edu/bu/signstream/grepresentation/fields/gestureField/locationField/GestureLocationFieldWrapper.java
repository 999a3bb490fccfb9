package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

/**
 * Shows a gesture location field. Locations are set from the gesture dialog, not drawn with the
 * mouse.
 */
public class GestureLocationFieldWrapper extends FieldWrapper {

	public GestureLocationFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		super(new GestureLocationField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	/**
	 * Only location entities go in through the wrapper, and they are passed straight to the
	 * wrapped field.
	 */
	public void addEventsEntity(GestureLocationEntity entity) {
		getField().addEventsEntity(entity);
	}
}
