package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes;

/**
 * How the handshapes of the two hands of a two-handed sign relate.
 */
public enum DomNdomHandshapesType {
	SAME("Same handshapes"),
	ALTERNATING("Same handshapes, alternating"),
	DIFFERENT("Different handshapes");

	private final String label;

	private DomNdomHandshapesType(String label) {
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
