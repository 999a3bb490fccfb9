package edu.bu.signstream.common.db.ss3;

/**
 * Converter is the base API class for (partial or restricted) conversion of SignStream collection files.
 * 
 *
 */
public abstract class Converter extends ValidatorConverter {

	/**
	 * Run the conversion.
	 * 
	 * @param validator the validator associated with this conversion
	 * @return SS3ValidatorConverterReturns an object containing information about the
	 * conversion. See {@link SS3ValidatorConverterReturns} class for details.
	 */
	public abstract SS3ValidatorConverterReturns convert(Validator validator);

}
