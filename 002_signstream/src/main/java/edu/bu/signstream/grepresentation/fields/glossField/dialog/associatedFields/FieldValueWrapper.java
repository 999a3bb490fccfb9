package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.awt.Color;

/**
 * A handshape value of a palette together with the background of its cell.
 */
public class FieldValueWrapper {
	private final SS3FieldValue value;
	private final Color background;

	/**
	 * Both are held as given; no copy of the value is made.
	 */
	public FieldValueWrapper(SS3FieldValue value, Color background) {
		this.value = value;
		this.background = background;
	}

	public SS3FieldValue getSS3FieldValue() {
		return value;
	}

	public Color getBackground() {
		return background;
	}
}
