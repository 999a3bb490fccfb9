package edu.bu.signstream.grepresentation.fields.signTypeField;

import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;

import java.util.regex.Pattern;

/**
 * The morphological type of a sign.
 */
public enum SignType {
	LEXICAL("lexical"),
	FINGERSPELLED("fingerspelled"),
	LOAN("loan"),
	NUMBER("number"),
	CLASSIFIER("classifier"),
	GESTURE("gesture");

	// The gloss conventions: an optional "!" (possible sign), an optional "neu:" or hand marker,
	// then the sign itself.
	private static final String PREFIX = "^(!)?(neu:|([a-z_1-3][p:]))?((1h|2h)(\\.alt)?[.:-]?)?(ns-)?";
	private static final Pattern FINGERSPELLED_PATTERN = Pattern.compile(PREFIX + "fs-");
	private static final Pattern LOAN_PATTERN = Pattern.compile(PREFIX + "#");
	/**
	 * The classifier name must end the gloss or be followed by '-', '_' or ':', so "CLASS" is not
	 * a classifier.
	 */
	private static final Pattern CLASSIFIER_PATTERN = Pattern.compile(PREFIX + "(CL|DCL|LCL|SCL|BCL|BPCL|PCL|ICL)([-_:].*)?$");
	private static final Pattern GESTURE_PATTERN = Pattern.compile(PREFIX + "\".+\"");

	private final String label;

	private SignType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The sign type stored in the gloss's properties. A gloss without one is typed from its text:
	 * "fs-" is fingerspelled, "#" a loan, a classifier prefix (CL, DCL, ...) a classifier, a quoted
	 * text a gesture, and any other text lexical.
	 */
	public static SignType getSignTypeFromGloss(GlossChainedEventsEntity gloss) {
		GlossEntityProperties properties = gloss.getGlossEntityProperties();
		// A type stored in the properties always overrides the text.
		if (properties != null && properties.getSignType() != null) {
			return properties.getSignType();
		}
		// A null text is treated as empty and comes out LEXICAL.
		String text = gloss.getText() == null ? "" : gloss.getText().trim();
		// The checks run in this order, and the first match wins for a gloss that fits several
		// patterns.
		if (FINGERSPELLED_PATTERN.matcher(text).find()) {
			return FINGERSPELLED;
		}
		if (LOAN_PATTERN.matcher(text).find()) {
			return LOAN;
		}
		if (CLASSIFIER_PATTERN.matcher(text).find()) {
			return CLASSIFIER;
		}
		if (GESTURE_PATTERN.matcher(text).find()) {
			return GESTURE;
		}
		return LEXICAL;
	}

	/**
	 * The type whose name or label is the given text, ignoring case, or null.
	 */
	public static SignType fromString(String text) {
		for (SignType type : values()) {
			// Names and labels are both accepted, ignoring case. A null or unknown text gives
			// null.
			if (type.name().equalsIgnoreCase(text) || type.label.equalsIgnoreCase(text)) {
				return type;
			}
		}
		return null;
	}
}
