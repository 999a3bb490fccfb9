package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import java.util.ArrayList;

/**
 * A named group of coding-scheme fields, such as Head or Face, at a position among the groups
 * of its pane. The IDs are kept in the order they were added.
 */
public class FieldsGroup {
	private final String groupName;
	private final int index;
	/**
	 * Duplicates are kept, so adding an ID twice lists it twice.
	 */
	private final ArrayList<String> fieldIDs = new ArrayList<String>();

	public FieldsGroup(String groupName, int index) {
		this.groupName = groupName;
		this.index = index;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * The position of the group among the groups of its pane.
	 */
	public String getID() {
		// The index as text, e.g. index 2 gives "2".
		return String.valueOf(index);
	}

	public void addFieldID(String fieldID) {
		fieldIDs.add(fieldID);
	}

	/**
	 * Returns the live list.
	 */
	public ArrayList<String> getFieldIDs() {
		return fieldIDs;
	}

	public String toString() {
		return groupName;
	}
}
