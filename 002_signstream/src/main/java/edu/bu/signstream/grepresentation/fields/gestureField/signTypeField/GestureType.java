/*
 * A plain value holder for one gesture type: ID, name, abbreviation and owning category, all
 * filled through setters after construction. The strings start empty and the category starts null,
 * so a half-filled type still prints without null checks.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

/**
 * A gesture type of the coding scheme (GESTURE_TYPES), e.g. "pointing" with abbreviation "pt".
 */
public class GestureType {

	private String id = "";
	private String name = "";
	private String abbr = "";
	/**
	 * Null until set. Setting it does not add this type to the category's list of types.
	 */
	private GestureCategory parentCategory = null;

	public GestureType() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public GestureCategory getParentCategory() {
		return parentCategory;
	}

	public void setParentCategory(GestureCategory parentCategory) {
		this.parentCategory = parentCategory;
	}

	@Override
	public String toString() {
		// Lists show the full name, while the entity painter prefers the abbreviation when one is
		// set.
		return name;
	}
}
