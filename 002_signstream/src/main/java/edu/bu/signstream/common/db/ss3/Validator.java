package edu.bu.signstream.common.db.ss3;

import org.w3c.dom.Document;

/**
 * Class {@code Validator} is the base API class for validation of SignStream collection files.
 * 
 */
public abstract class Validator extends ValidatorConverter {

	/**
	 * 
	 * @param schemaRoot the document object to validate
	 * @return SS3ValidatorConverterReturns an object containing information about the outcome of attempting the validation . See
	 *          {@link SS3ValidatorConverterReturns} class for details.
	 */
  public abstract SS3ValidatorConverterReturns validate(Document schemaRoot);

}
