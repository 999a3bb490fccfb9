package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

/**
 * Shows a gesture type field or a gesture category field. Gesture types are chosen in the
 * gesture dialog, not drawn with the mouse.
 */
public class GestureTypeFieldWrapper extends FieldWrapper {

	public GestureTypeFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		// Every wrapper builds its own GestureTypeField from the track; no field is shared between
		// wrappers.
		super(new GestureTypeField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}
}
