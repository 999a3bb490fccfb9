package edu.bu.signstream.common.util.vo;

/**
 * The type of a field of a legacy (version 2) coding scheme, as the legacy type code: "0" for a
 * nonmanual field, "1" for a gloss field, "3" for a free text field.
 */
public class CodingSchemaFieldType {

	/**
	 * The type code is a string, so compare it with equals, not ==.
	 */
	private final String type;

	public CodingSchemaFieldType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
