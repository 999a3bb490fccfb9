package edu.bu.signstream.grepresentation.fields.handShapeField.dialogs;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

/**
 * Receives the handshape picked in a handshape palette.
 */
public interface HandShapePalletClient {

	/**
	 * The value passed is the coding-scheme value of the handshape that was picked.
	 */
	public void setItem(SS3FieldValue value);

}
