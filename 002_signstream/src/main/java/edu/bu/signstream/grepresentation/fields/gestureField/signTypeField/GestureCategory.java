package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import java.util.ArrayList;
import edu.bu.signstream.common.util.Util;

/**
 * A gesture category of the coding scheme (GESTURE_CATEGORIES). Each category has one field per
 * hand (DOM_FIELD_ID, NDOM_FIELD_ID) whose values name the category's gesture types.
 */
public class GestureCategory {

	/**
	 * The fields start as empty strings, not null, though the setters accept null.
	 */
	private String id = "";
	private String name = "";
	private String parentCategoryId = "";
	private String domFieldID = "";
	private String nDomFieldID = "";
	private ArrayList<GestureType> gestureTypes = new ArrayList<GestureType>();

	public GestureCategory() {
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

	public String getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public String getDomFieldID() {
		return domFieldID;
	}

	public void setDomFieldID(String domFieldID) {
		this.domFieldID = domFieldID;
	}

	public String getNDomFieldID() {
		return nDomFieldID;
	}

	public void setNDomFieldID(String nDomFieldID) {
		this.nDomFieldID = nDomFieldID;
	}

	public void addGestureType(GestureType gestureType) {
		gestureTypes.add(gestureType);
	}

	public ArrayList<GestureType> getGestureTypes() {
		// This returns the live list, not a copy.
		return gestureTypes;
	}

	/**
	 * The category field of the given hand: the dominant field for "27011" and the non-dominant
	 * field for any other gesture type field.
	 */
	public String getFieldID(String gestureTypeFieldID) {
		// Any ID other than DOM_GESTURE_TYPE_FIELD_ID, including null, gives the non-dominant
		// field.
		return Util.DOM_GESTURE_TYPE_FIELD_ID.equals(gestureTypeFieldID) ? domFieldID : nDomFieldID;
	}

	@Override
	public String toString() {
		return name;
	}
}
