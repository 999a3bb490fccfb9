package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import java.util.ArrayList;

/**
 * One row of the comparison of a legacy coding scheme with the default one: a legacy field, or a
 * value of one (then its children are empty). The markers are "*" or empty: the difference
 * marker is set when the field or value differs from the default scheme, the other one when it
 * is not in the default scheme at all.
 */
public class LegacyCodingSchemaEntity {

	private String id;
	private String fieldID;
	private String name;
	private String label;
	// the spelling of a value's name in the default scheme, where it differs
	private String masterName;
	/**
	 * Markers start empty, so a new entity is neither different nor missing until one is set to
	 * "*". Any other value counts as not set.
	 */
	private String diffEntityMarker = "";
	private String notFoundInMasterSchemaMarker = "";
	/**
	 * This starts as an empty list, so a value entity has no children. ComparedCodingSchemaPanel
	 * iterates it without a null check.
	 */
	private ArrayList<LegacyCodingSchemaEntity> children = new ArrayList<LegacyCodingSchemaEntity>();

	public LegacyCodingSchemaEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldID() {
		return fieldID;
	}

	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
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

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getDiffEntityMarker() {
		return diffEntityMarker;
	}

	public void setDiffEntityMarker(String diffEntityMarker) {
		this.diffEntityMarker = diffEntityMarker;
	}

	public String getNotFoundInMasterSchemaMarker() {
		return notFoundInMasterSchemaMarker;
	}

	public void setNotFoundInMasterSchemaMarker(String notFoundInMasterSchemaMarker) {
		this.notFoundInMasterSchemaMarker = notFoundInMasterSchemaMarker;
	}

	public ArrayList<LegacyCodingSchemaEntity> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<LegacyCodingSchemaEntity> children) {
		this.children = children;
	}

	public boolean isDifferent() {
		return "*".equals(diffEntityMarker);
	}

	public boolean isNotFoundInMasterSchema() {
		return "*".equals(notFoundInMasterSchemaMarker);
	}
}
