/*
 * Adds nothing to ImageSequenceValue but gives orientation entities their own event type, built
 * from one stored item.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.orientationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.ImageSequenceValue;

/**
 * One orientation of a gesture orientation entity.
 */
public class GestureOrientationEvent extends ImageSequenceValue {

	public GestureOrientationEvent(SS3Item item) {
		super(item);
	}
}
