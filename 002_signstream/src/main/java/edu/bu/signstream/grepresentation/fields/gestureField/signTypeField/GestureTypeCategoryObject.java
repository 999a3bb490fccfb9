package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The gesture categories of a coding scheme, keyed by category ID, with their gesture types.
 */
public class GestureTypeCategoryObject {

	private HashMap<String, GestureCategory> gestureCategories = new HashMap<String, GestureCategory>();

	public GestureTypeCategoryObject() {
	}

	public HashMap<String, GestureCategory> getGestureCategories() {
		return gestureCategories;
	}

	public void setGestureCategories(HashMap<String, GestureCategory> gestureCategories) {
		this.gestureCategories = gestureCategories;
	}

	/**
	 * The categories ordered by ID (numerically when the IDs are numbers).
	 */
	public ArrayList<GestureCategory> getSortedGestureCategories() {
		ArrayList<GestureCategory> list = new ArrayList<GestureCategory>(gestureCategories.values());
		// Shorter IDs come first and text order breaks ties, so "9" sorts before "10", where plain
		// text order would reverse them.
		list.sort(Comparator.comparing((GestureCategory c) -> c.getId().length()).thenComparing(GestureCategory::getId));
		return list;
	}

	/**
	 * The category whose dominant or non-dominant field has the given ID, or null.
	 */
	public GestureCategory getCategoryForField(String fieldID) {
		// HashMap order is not fixed, so if two categories share a field ID, which one is returned
		// is not fixed either.
		for (GestureCategory category : gestureCategories.values()) {
			// fieldID must not be null.
			if (fieldID.equals(category.getDomFieldID()) || fieldID.equals(category.getNDomFieldID())) {
				return category;
			}
		}
		return null;
	}

	public GestureType getGestureType(String typeID) {
		// The first match in HashMap order wins if type IDs repeat across categories.
		for (GestureCategory category : gestureCategories.values()) {
			for (GestureType type : category.getGestureTypes()) {
				if (type.getId().equals(typeID)) {
					return type;
				}
			}
		}
		return null;
	}
}
