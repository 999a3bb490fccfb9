/*
 * Chooses the wrapper class for a track by the field type that the database coding scheme lists
 * under the track's ID. It constructs that wrapper with the same panel, parent field and time
 * range. Types that come as dominant and non-dominant pairs share one wrapper, which takes the
 * track and builds its own field. The graph, free-text, custom and default non-manual cases build
 * the field here and hand it to the wrapper. The factory holds no state, so one instance can serve
 * any number of tracks.
 */
package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.apexField.ApexFieldWrapper;
import edu.bu.signstream.grepresentation.fields.customField.CustomIntervalField;
import edu.bu.signstream.grepresentation.fields.customField.CustomIntervalFieldWrapper;
import edu.bu.signstream.grepresentation.fields.customField.CustomPointField;
import edu.bu.signstream.grepresentation.fields.customField.CustomPointFieldWrapper;
import edu.bu.signstream.grepresentation.fields.domNdomField.DomNdomHandFieldWrapper;
import edu.bu.signstream.grepresentation.fields.freeTextField.FreeTextFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.domNdomField.GestureDomNdomHandFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.locationField.LocationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFreeTextFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeFieldWrapper;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

/**
 * Builds the field and its wrapper for a track of a segment tier, by the type the database coding
 * scheme gives the track's field.
 */
public class FieldsFactory {

	/**
	 * Keeps no fields, so nothing has to happen before createFieldWrapper is called.
	 */
	public FieldsFactory() {
	}

	/**
	 * A field whose type the scheme does not know, or that is not in the scheme, is shown as a
	 * non-manual field.
	 */
	public FieldWrapper createFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel,
			PresentationField parentField, TimeRange timeRange) {
		// Needs a loaded database with a coding scheme; the track ID is used directly as the
		// coding scheme field ID.
		SS3Field csField = segmentPanel.getSS3Database().getSS3CodingScheme().getField(track.getId());
		// Example: a track whose ID the scheme does not list gives a null csField, so type becomes
		// TYPE_NON_MANUAL and the default branch builds a non-manual wrapper.
		String type = csField == null || csField.getType() == null ? Constants.TYPE_NON_MANUAL : csField.getType();

		// A switch on a String compares with equals and fails on null, which the line above rules
		// out by always giving a type.
		switch (type) {
			// The graph wrapper gets its field from its own nested GraphField class.
			case Constants.TYPE_GRAPH:
				return new GraphFieldWrapper(new GraphFieldWrapper.GraphField(track, segmentPanel, parentField),
						segmentPanel, timeRange);
			// Non-manual free text and plain free text both keep their data in a NonManualField;
			// only the wrapper differs.
			case Constants.TYPE_NON_MANUAL_FREE_TEXT:
				return new NonManualFreeTextFieldWrapper(new NonManualField(track, segmentPanel, parentField),
						segmentPanel, timeRange);
			case Constants.TYPE_FREE_TEXT:
				return new FreeTextFieldWrapper(new NonManualField(track, segmentPanel, parentField), segmentPanel,
						timeRange);
			// Custom interval and custom section tracks share the interval field and wrapper.
			case Constants.TYPE_CUSTOM_INTERVAL:
			case Constants.TYPE_CUSTOM_SECTION:
				return new CustomIntervalFieldWrapper(new CustomIntervalField(track, segmentPanel, parentField),
						segmentPanel, timeRange);
			case Constants.TYPE_CUSTOM_POINT:
				return new CustomPointFieldWrapper(new CustomPointField(track, segmentPanel, parentField), segmentPanel,
						timeRange);
			// From here on, each case passes the track itself, and the wrapper creates its own
			// field; the dominant and non-dominant type of each pair share one wrapper.
			case Constants.TYPE_DOM_GLOSS:
			case Constants.TYPE_NDOM_GLOSS:
				return new GlossFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_HAND:
			case Constants.TYPE_NDOM_HAND:
				return new DomNdomHandFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_HAND_SHAPE:
			case Constants.TYPE_NDOM_HAND_SHAPE:
				return new HandShapeFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_LOCATION:
			case Constants.TYPE_NDOM_LOCATION:
				return new LocationFieldWrapper(track, segmentPanel, parentField, timeRange);
			// SignTypeFieldWrapper builds a SignTypeField, which loads one SignTypeEntity for each
			// saved entity that has items.
			case Constants.TYPE_DOM_SIGN_TYPE:
			case Constants.TYPE_NDOM_SIGN_TYPE:
				return new SignTypeFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_GESTURE:
			case Constants.TYPE_NDOM_GESTURE:
				return new GestureFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_GESTURE_APEX:
			case Constants.TYPE_NDOM_GESTURE_APEX:
				return new ApexFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_GESTURE_HAND:
			case Constants.TYPE_NDOM_GESTURE_HAND:
				return new GestureDomNdomHandFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_GESTURE_HANDSHAPE:
			case Constants.TYPE_NDOM_GESTURE_HANDSHAPE:
				return new GestureHandShapeFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_GESTURE_ORIENTATION:
			case Constants.TYPE_NDOM_GESTURE_ORIENTATION:
				return new GestureOrientationFieldWrapper(track, segmentPanel, parentField, timeRange);
			// Four types, gesture type and gesture category for both hands, share one wrapper.
			case Constants.TYPE_DOM_GESTURE_TYPE:
			case Constants.TYPE_NDOM_GESTURE_TYPE:
			case Constants.TYPE_DOM_GESTURE_CATEGORY:
			case Constants.TYPE_NDOM_GESTURE_CATEGORY:
				return new GestureTypeFieldWrapper(track, segmentPanel, parentField, timeRange);
			case Constants.TYPE_DOM_GESTURE_LOCATION:
			case Constants.TYPE_NDOM_GESTURE_LOCATION:
				return new GestureLocationFieldWrapper(track, segmentPanel, parentField, timeRange);
			// Reached for TYPE_NON_MANUAL and for any type text not listed above, so a track of an
			// unknown type is still shown, as a non-manual field.
			default:
				return new NonManualFieldWrapper(new NonManualField(track, segmentPanel, parentField), segmentPanel,
						timeRange);
		}
	}
}
