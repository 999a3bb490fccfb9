package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import java.util.HashMap;

/**
 * The value collections of a coding scheme, kept by collection ID.
 */
public class ValueCollections {
	private final HashMap<String, ValueCollection> collections = new HashMap<String, ValueCollection>();

	public void addCollection(ValueCollection collection) {
		// A collection with the ID of a stored one replaces it.
		collections.put(collection.getId(), collection);
	}

	/**
	 * Null for an unknown ID.
	 */
	public ValueCollection getValueCollection(String collectionID) {
		return collections.get(collectionID);
	}
}
