/*
 * Binds an orientation coding-scheme value to the shared field-value image class. Its only
 * addition is the fixed orientation image ID, which it hands to the superclass constructor.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes;

import edu.bu.signstream.common.util.FieldValueImage;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

/**
 * An orientation value (fields 27009/27010) together with its picture.
 */
public class OrientationImage extends FieldValueImage {

	public OrientationImage(SS3FieldValue value, SS3CodingScheme codingScheme) {
		super(value, codingScheme, Util.DNI_ORIENTATION_IMAGE_ID);
	}
}
