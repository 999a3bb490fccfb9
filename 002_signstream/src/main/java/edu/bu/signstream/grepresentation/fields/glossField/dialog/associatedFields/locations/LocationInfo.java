package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations;

import java.util.HashMap;

/**
 * The region chosen for each location type of a sign.
 */
public class LocationInfo {
	private final HashMap<LocationType, Region> locations;

	public LocationInfo() {
		locations = new HashMap<>();
	}

	public LocationInfo(HashMap<LocationType, Region> locations) {
		// Copies the map, so later changes to the caller's map do not reach this info. The regions
		// themselves are shared.
		this.locations = new HashMap<>(locations);
	}

	public Region getLocation(LocationType type) {
		return locations.get(type);
	}

	/**
	 * A null region removes the type.
	 */
	public void setLocation(LocationType type, Region region) {
		// Null is never stored, so isEmpty and size count only the types that have a region.
		if (region == null) {
			locations.remove(type);
		} else {
			locations.put(type, region);
		}
	}

	public boolean isEmpty() {
		return locations.isEmpty();
	}

	public int size() {
		return locations.size();
	}
}
