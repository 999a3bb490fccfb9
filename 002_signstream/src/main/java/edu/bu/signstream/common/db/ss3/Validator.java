package edu.bu.signstream.common.db.ss3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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

  /**
   * Detaches the entity from its track if it is still there, and says whether it was.
   */
  protected static boolean removeFromTrack(Element trackEl, Element entityEl) {
    if (trackEl == null || entityEl == null || entityEl.getParentNode() != trackEl) {
      return false;
    }
    trackEl.removeChild(entityEl);
    return true;
  }

}
