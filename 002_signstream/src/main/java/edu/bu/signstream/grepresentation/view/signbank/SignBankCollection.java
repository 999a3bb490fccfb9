package edu.bu.signstream.grepresentation.view.signbank;

import edu.bu.signstream.common.util.signbank.SignBankResourceCollection;

import java.util.ArrayList;

/**
 * Every variant read from the sign bank resources, in resource priority order.
 */
public class SignBankCollection {
	private SignBankResourceCollection resourceCollection;
	private ArrayList<SignBankVariant> variants = new ArrayList<SignBankVariant>();

	public SignBankCollection(SignBankResourceCollection resourceCollection) {
		this.resourceCollection = resourceCollection;
	}

	public SignBankResourceCollection getSignBankResourceCollection() {
		return resourceCollection;
	}

	public void addVariant(SignBankVariant variant) {
		variants.add(variant);
	}

	public ArrayList<SignBankVariant> getVariants() {
		return variants;
	}

	/**
	 * Returns null when the bank holds no such occurrence. When several resources hold the same
	 * IDs, the one with the highest priority wins.
	 */
	public SignBankOccurrence getOccurrenceWithID(String mainGlossID, String variantID, String occurrenceID) {
		// Variants are in the order the parser added them, which follows the sorted priority list,
		// so the first match wins. A variant whose IDs match but that lacks the occurrence does
		// not stop the search; lower-priority resources are still tried.
		for (SignBankVariant variant : variants) {
			if (variant.getMainGlossID().equals(mainGlossID) && variant.getVariantID().equals(variantID)) {
				SignBankOccurrence occurrence = variant.getOccurrence(occurrenceID);
				if (occurrence != null) {
					return occurrence;
				}
			}
		}
		return null;
	}
}
