package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import java.util.ArrayList;

/**
 * A type of coding-scheme field. A type may depend on another type (its REF) and then appears
 * among the fields that type contains.
 */
public class SS3FieldType {
	private String type = "";
	private String label = "";
	private String description = "";
	/**
	 * Names the type this one depends on; it starts empty.
	 */
	private String refType = "";
	/** "I" for an independent type, "D" for a type others depend on. */
	private String depType = "";
	/**
	 * SS3Database copies these types recursively along with this type, looking each up by name.
	 */
	private final ArrayList<SS3FieldType> dependentFields = new ArrayList<SS3FieldType>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDecsription(String description) {
		this.description = description;
	}

	public String getRefType() {
		return refType;
	}

	public void setRefType(String refType) {
		this.refType = refType;
	}

	public String getDepType() {
		return depType;
	}

	public void setDepType(String depType) {
		this.depType = depType;
	}

	public void addDependentField(SS3FieldType fieldType) {
		dependentFields.add(fieldType);
	}

	/**
	 * The types that depend on this type.
	 */
	public ArrayList<SS3FieldType> containsFields() {
		// Returns the live list, so changing it changes which types are copied with this one.
		return dependentFields;
	}
}
