/*
 * Reads the handshape and orientation fields from the coding scheme of the database behind the
 * dominant gesture field. It wraps each value in an image object and stores the two lists in the
 * given form bean, together with the dominance flag. setRightHandDominant must be called before
 * populateFormBean for a left-dominant setting to reach the bean.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.util.ArrayList;
import edu.bu.signstream.common.util.Util;

/**
 * Fills a form bean with the handshapes (field 27007) and orientations (field 27009) of the
 * database coding scheme that the hands tab offers.
 */
public class GestureHandShapePreprocessor {

	private final FieldWrappersCollection collection;
	private boolean rightHandDominant = true;

	public GestureHandShapePreprocessor(FieldWrappersCollection collection) {
		this.collection = collection;
	}

	public void setRightHandDominant(boolean rightHandDominant) {
		this.rightHandDominant = rightHandDominant;
	}

	public void populateFormBean(GestureHandShapeFormBean bean) {
		// Set first, so the flag reaches the bean even when the method returns early below.
		bean.setRightHandDominant(rightHandDominant);
		FieldWrapper gesture = collection.getFieldWrapperWithFieldID(Util.DOM_GESTURE_FIELD_ID);
		// Without a dominant gesture field the bean's catalogs are left as they were.
		if (gesture == null) {
			return;
		}
		SS3CodingScheme scheme = gesture.getField().getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();

		ArrayList<HandShapeImage> handshapes = new ArrayList<HandShapeImage>();
		SS3Field hsField = scheme.getField(Util.DOM_GESTURE_HANDSHAPE_FIELD_ID);
		// A missing scheme field still replaces the bean's catalog, with an empty list. Otherwise
		// the entries follow the order of getValuesAsList.
		if (hsField != null) {
			for (SS3FieldValue value : hsField.getValuesAsList()) {
				handshapes.add(new HandShapeImage(value, scheme));
			}
		}
		bean.setAvailableHandShapeImages(handshapes);

		ArrayList<OrientationImage> orientations = new ArrayList<OrientationImage>();
		SS3Field ornField = scheme.getField(Util.DOM_GESTURE_ORIENTATION_FIELD_ID);
		if (ornField != null) {
			for (SS3FieldValue value : ornField.getValuesAsList()) {
				orientations.add(new OrientationImage(value, scheme));
			}
		}
		bean.setAvailableOrientationImages(orientations);
	}
}
