/*
 * Rebuilds the local sign bank file from the whole in-memory collection. It walks every variant
 * and keeps only occurrences tagged with the local file name. It creates MAIN-GLOSS and VARIANT
 * elements only when a local occurrence needs them. The tree uses the same element and attribute
 * names that SignBankParser reads, so a saved file can be parsed back.
 */
package edu.bu.signstream.grepresentation.view.signbank;

import edu.bu.signstream.common.db.XMLWriter;
import edu.bu.signstream.common.util.Util;

import java.io.File;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the occurrences that belong to the local sign bank resource back to its file. The other
 * resources are installed from outside and only read.
 */
public class SignBankWriter {

	public SignBankWriter() {

	}

	public void writeCollectionToSignBank(SignBankCollection collection) {
		// The target is always the local default file in the sign bank directory, whatever the
		// priority list names.
		String fileName = new File(Util.SIGN_BANK_DIR, Util.SIGN_BANK_DEFAULT_LOCAL_FILE).getPath();
		Document doc = XMLWriter.createNewXMLDocument(fileName);
		Element root = doc.createElement("SIGN-BANK");
		// Variants of one main gloss are written under one MAIN-GLOSS element, in first-seen order.
		LinkedHashMap<String, Element> mainGlossEls = new LinkedHashMap<String, Element>();

		for (SignBankVariant variant : collection.getVariants()) {
			// Stays null until the variant's first local occurrence, so a variant with only
			// non-local occurrences writes no element at all.
			Element variantEl = null;
			for (SignBankOccurrence occurrence : variant.getOccurrences()) {
				// Exact match against the resource name the parser stored on the occurrence.
				if (!Util.SIGN_BANK_DEFAULT_LOCAL_FILE.equals(occurrence.getSIgnBankResourceFileName())) {
					continue;
				}
				if (variantEl == null) {
					// Example: variants A1 and A2 of gloss A both with local occurrences go under
					// one MAIN-GLOSS A, whose LABEL comes from whichever of them is met first.
					Element mainGlossEl = mainGlossEls.get(variant.getMainGlossID());
					if (mainGlossEl == null) {
						mainGlossEl = doc.createElement("MAIN-GLOSS");
						mainGlossEl.setAttribute("ID", variant.getMainGlossID());
						writeOptional(mainGlossEl, "LABEL", variant.getMainGlossLabel());
						root.appendChild(mainGlossEl);
						mainGlossEls.put(variant.getMainGlossID(), mainGlossEl);
					}
					variantEl = doc.createElement("VARIANT");
					variantEl.setAttribute("ID", variant.getVariantID());
					variantEl.setAttribute("LABEL", variant.getLabel());
					mainGlossEl.appendChild(variantEl);
				}
				variantEl.appendChild(createOccurrenceElement(doc, occurrence));
			}
		}
		XMLWriter.saveDocument(root, fileName);
	}

	private Element createOccurrenceElement(Document doc, SignBankOccurrence occurrence) {
		Element el = doc.createElement("OCCURRENCE");
		el.setAttribute("ID", occurrence.getOccurrenceID());
		el.setAttribute("SIGN_TYPE", occurrence.getSignType());
		// Flags are written as T or F; the parser reads them back through Util.isTrue.
		el.setAttribute("TWO_HANDED", occurrence.isTwoHanded() ? "T" : "F");
		el.setAttribute("MARKED_HANDS", occurrence.isMarkedHands() ? "T" : "F");
		el.setAttribute("PASSIVE_BASE_ARM", occurrence.isPassiveBaseArm() ? "T" : "F");
		writeOptional(el, "LEFT_RIGHT_HS", occurrence.getLeftRightHS());
		writeOptional(el, "START_END_HS", occurrence.getStartEndHS());
		writeOptional(el, "START_END_LEFT_HS", occurrence.getStartEndLeftHS());
		writeOptional(el, "START_END_RIGHT_HS", occurrence.getStartEndRightHS());
		writeOptional(el, "DOM_START_HS", occurrence.getDomStartHS());
		writeOptional(el, "DOM_END_HS", occurrence.getDomEndHS());
		writeOptional(el, "NONDOM_START_HS", occurrence.getNondomStartHS());
		writeOptional(el, "NONDOM_END_HS", occurrence.getNondomEndHS());
		return el;
	}

	/**
	 * Null values are left out, matching the parser, which reads an absent attribute as null.
	 */
	private void writeOptional(Element el, String attr, String value) {
		if (value != null) {
			el.setAttribute(attr, value);
		}
	}
}
