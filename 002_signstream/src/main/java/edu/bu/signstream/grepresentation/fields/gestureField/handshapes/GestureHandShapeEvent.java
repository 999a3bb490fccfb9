package edu.bu.signstream.grepresentation.fields.gestureField.handshapes;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.ImageSequenceValue;

/**
 * One handshape of a gesture handshape entity.
 */
public class GestureHandShapeEvent extends ImageSequenceValue {

	/**
	 * This wraps one stored item; its value and times come from ImageSequenceValue.
	 */
	public GestureHandShapeEvent(SS3Item item) {
		super(item);
	}
}
