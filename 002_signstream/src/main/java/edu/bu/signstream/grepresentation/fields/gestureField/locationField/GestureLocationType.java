/*
 * Wraps a LocationType so it can be listed by name: toString gives the name, and the ID, order and
 * name getters read through to the wrapped type.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;

/**
 * The location type (e.g. "start", "end") of a gesture location event.
 */
public class GestureLocationType {
	private final LocationType locationType;

	public GestureLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public String getName() {
		// These pass-through getters throw NullPointerException if the wrapped location type is
		// null.
		return locationType.getName();
	}

	public int getId() {
		return locationType.getId();
	}

	public int getOrder() {
		return locationType.getOrder();
	}

	@Override
	public String toString() {
		return getName();
	}
}
