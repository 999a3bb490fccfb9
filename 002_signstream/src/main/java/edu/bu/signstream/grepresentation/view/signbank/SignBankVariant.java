package edu.bu.signstream.grepresentation.view.signbank;

import java.util.ArrayList;

/**
 * A variant of a main gloss with its occurrences; the first occurrence is the default one.
 */
public class SignBankVariant {
	private String mainGlossID;
	private String variantID;
	private String label;
	private String mainGlossLabel;
	/**
	 * Occurrences are kept in document order, so the first one read is the default.
	 */
	private ArrayList<SignBankOccurrence> occurrences = new ArrayList<SignBankOccurrence>();

	public SignBankVariant(String mainGlossID, String variantID, String label) {
		this.mainGlossID = mainGlossID;
		this.variantID = variantID;
		this.label = label;
	}

	public String getMainGlossID() {
		return mainGlossID;
	}

	public String getVariantID() {
		return variantID;
	}

	public String getLabel() {
		return label;
	}

	/** The label of the main gloss (the primary entry) the variant belongs to; null if the bank has none. */
	public String getMainGlossLabel() {
		return mainGlossLabel;
	}

	public void setMainGlossLabel(String mainGlossLabel) {
		this.mainGlossLabel = mainGlossLabel;
	}

	public void addOccurrence(SignBankOccurrence occurrence) {
		occurrences.add(occurrence);
	}

	public ArrayList<SignBankOccurrence> getOccurrences() {
		return occurrences;
	}

	public SignBankOccurrence getOccurrence(String occurrenceID) {
		for (SignBankOccurrence occurrence : occurrences) {
			// The first occurrence with a matching ID wins. IDs read by the parser are never null,
			// since an absent attribute gives an empty string.
			if (occurrence.getOccurrenceID().equals(occurrenceID)) {
				return occurrence;
			}
		}
		return null;
	}

	public SignBankOccurrence getDefaultOccurrence() {
		// This returns null when the variant has no occurrences.
		return occurrences.isEmpty() ? null : occurrences.get(0);
	}
}
