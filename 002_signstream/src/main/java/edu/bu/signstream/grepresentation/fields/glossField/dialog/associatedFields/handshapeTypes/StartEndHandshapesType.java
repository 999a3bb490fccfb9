package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes;

/**
 * Whether a hand ends a sign with the handshape it started with.
 */
public enum StartEndHandshapesType {
	SAME("Same start/end handshapes"),
	DIFFERENT("Different start/end handshapes");

	private final String label;

	private StartEndHandshapesType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * A list or combo box of these shows the label text.
	 */
	@Override
	public String toString() {
		return label;
	}
}
