package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A named set of field values shared by several fields, kept by value ID in the order they were
 * added.
 */
public class ValueCollection {
	private final String id;
	/**
	 * A LinkedHashMap keeps first-insertion order, so a replaced value keeps its original
	 * position.
	 */
	private final LinkedHashMap<String, SS3FieldValue> values = new LinkedHashMap<String, SS3FieldValue>();

	public ValueCollection(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * A value with the ID of a stored value replaces it.
	 */
	public void addValue(SS3FieldValue value) {
		values.put(value.getId(), value);
	}

	public SS3FieldValue getValue(String valueID) {
		return values.get(valueID);
	}

	public ArrayList<SS3FieldValue> getValues() {
		// Returns a copy; changing the list does not change the collection.
		return new ArrayList<SS3FieldValue>(values.values());
	}
}
