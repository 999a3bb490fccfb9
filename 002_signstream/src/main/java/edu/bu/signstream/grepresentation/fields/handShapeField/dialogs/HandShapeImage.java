/*
 * Pairs a handshape coding-scheme value with its picture; HandShapeEntity scales the result of
 * getImage to icon size and skips a null image.
 */
package edu.bu.signstream.grepresentation.fields.handShapeField.dialogs;

import edu.bu.signstream.common.util.FieldValueImage;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

/**
 * A handshape value together with its picture.
 */
public class HandShapeImage extends FieldValueImage {

	public HandShapeImage(SS3FieldValue value, SS3CodingScheme codingScheme) {
		// Only the handshape image ID constant is added to the base FieldValueImage arguments.
		super(value, codingScheme, Util.DNI_HANDSHAPE_IMAGE_ID);
	}
}
