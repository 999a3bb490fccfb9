package edu.bu.signstream.common.codingSchema;

import edu.bu.signstream.common.util.vo.CodingSchemaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The coding scheme of a legacy (version 2) document: its fields keyed by field ID.
 */
public class CodingSchema {

	private final HashMap<String, CodingSchemaField> fields = new HashMap<String, CodingSchemaField>();

	public CodingSchema() {
	}

	/**
	 * Takes the fields of a document's coding scheme, keyed by field ID; fields loaded before are
	 * replaced.
	 */
	public void loadCodingSchema(HashMap<String, CodingSchemaField> codingScheme) {
		// Cleared first, so no field of an earlier document is left behind.
		fields.clear();
		fields.putAll(codingScheme);
	}

	public CodingSchemaField getField(String fieldID) {
		// null for an unknown ID.
		return fields.get(fieldID);
	}

	public ArrayList<CodingSchemaField> getFields() {
		// A copy, so changing the list leaves the scheme alone; its order is the HashMap's, not
		// field ID order.
		return new ArrayList<CodingSchemaField>(fields.values());
	}
}
