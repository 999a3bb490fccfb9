package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations;

import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationType;

/**
 * A kind of location that a sign can be given (a TYPE of the coding scheme's LOCATION_CONFIG).
 * Two location types are equal when their IDs are equal.
 */
public class LocationType implements Comparable<LocationType> {
	private final String name;
	private final int id;
	private final int order;

	public LocationType(String name, int id, int order) {
		this.name = name;
		this.id = id;
		this.order = order;
	}

	public LocationType(GestureLocationType type) {
		this(type.getName(), type.getId(), type.getOrder());
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public int compareTo(LocationType other) {
		// Ordering uses ORDER but equality uses ID. Two types with the same ORDER compare as 0
		// without being equal, so a sorted set would keep only one of them.
		return Integer.compare(order, other.order);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocationType)) {
			return false;
		}
		return id == ((LocationType) o).id;
	}

	@Override
	public int hashCode() {
		// The hash agrees with equals on ID, so a type works as a HashMap key, as in LocationInfo.
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
