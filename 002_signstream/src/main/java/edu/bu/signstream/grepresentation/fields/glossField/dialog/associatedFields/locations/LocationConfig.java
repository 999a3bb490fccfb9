package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The signing-space configuration read from the coding scheme's LOCATION_CONFIG: images, regions
 * and location types. Adding an entry with an ID already present replaces the earlier one, so
 * reading a second coding scheme does not duplicate entries.
 */
public class LocationConfig {
	/**
	 * Folder of the location images, set by the coding scheme reader.
	 */
	public static String IMAGE_BASE_PATH;

	private final LinkedHashMap<String, LocationImage> images = new LinkedHashMap<>();
	private final LinkedHashMap<String, Region> regions = new LinkedHashMap<>();
	private final ArrayList<LocationType> locationTypes = new ArrayList<>();

	public LocationConfig() {
	}

	public void addImage(LocationImage image) {
		images.put(image.getId(), image);
	}

	public LocationImage getImage(String id) {
		return images.get(id);
	}

	public void addRegion(Region region) {
		regions.put(region.getId(), region);
	}

	public Region getRegion(String id) {
		return regions.get(id);
	}

	/**
	 * Returns the map itself, so changes made by the caller change this configuration.
	 */
	public HashMap<String, Region> getRegions() {
		return regions;
	}

	/**
	 * Keeps the types sorted by their ORDER.
	 */
	public void addLocationType(LocationType type) {
		// The removal matches by ID (LocationType equality), so a re-added type replaces the old
		// one. The stable sort then restores ORDER, keeping insertion order among equal ORDERs.
		locationTypes.remove(type);
		locationTypes.add(type);
		Collections.sort(locationTypes);
	}

	/**
	 * Linear search. Returns null when no type has the ID.
	 */
	public LocationType getLocationType(int id) {
		for (LocationType type : locationTypes) {
			if (type.getId() == id) {
				return type;
			}
		}
		return null;
	}

	public ArrayList<LocationType> getLocationTypes() {
		return locationTypes;
	}
}
