package edu.bu.signstream.common.util.vo;

import java.util.ArrayList;

/**
 * A field of a legacy (version 2) coding scheme with its values, in the order they were read.
 * Legacy field IDs are numbers; the tracks of a legacy document refer to them.
 */
public class CodingSchemaField {

	/**
	 * Final because SignStreamDocument keys the field by this ID as a string, so changing it would
	 * strand that entry.
	 */
	private final int fieldId;
	private String name;
	private String label;
	private final String prefix;
	private final CodingSchemaFieldType type;
	/**
	 * Values stay in the order they are added, and duplicate IDs are kept.
	 */
	private final ArrayList<CodingSchemaValue> values = new ArrayList<CodingSchemaValue>();

	public CodingSchemaField(int fieldId, String name, String label, String prefix, CodingSchemaFieldType type) {
		this.fieldId = fieldId;
		this.name = name;
		this.label = label;
		this.prefix = prefix;
		this.type = type;
	}

	public int getFieldId() {
		return fieldId;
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

	public String getPrefix() {
		return prefix;
	}

	public CodingSchemaFieldType getCodingSchemaFieldType() {
		return type;
	}

	public void addValue(CodingSchemaValue value) {
		values.add(value);
	}

	/**
	 * Returns the live list, so changes to it change the field.
	 */
	public ArrayList<CodingSchemaValue> getCodingSchemeValues() {
		return values;
	}

	/**
	 * The value with the given legacy ID, or null.
	 */
	public CodingSchemaValue getValue(int valueID) {
		// Linear search, so with duplicate IDs the first value added wins.
		for (CodingSchemaValue value : values) {
			if (value.getValueID() == valueID) {
				return value;
			}
		}
		return null;
	}
}
