package edu.bu.signstream.common.util.vo;

/**
 * A value of a field of a legacy (version 2) coding scheme. Legacy value IDs are numbers; track
 * values refer to them.
 */
public class CodingSchemaValue {

	/**
	 * Final, since lookups such as CodingSchemaField.getValue compare this number.
	 */
	private final int valueID;
	private String name;
	private String label;

	public CodingSchemaValue(int valueID, String name, String label) {
		this.valueID = valueID;
		this.name = name;
		this.label = label;
	}

	public int getValueID() {
		return valueID;
	}

	/**
	 * Decimal text of the ID, e.g. 7 gives "7" and -3 gives "-3".
	 */
	public String getValueIDAsString() {
		return String.valueOf(valueID);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
