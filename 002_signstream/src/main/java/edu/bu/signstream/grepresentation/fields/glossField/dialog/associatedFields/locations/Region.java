package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations;

import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A region of the signing space. A region drawn on a location image (its region area) is divided
 * into subregions, each covering one or more polygons of that image.
 */
public class Region {
	/**
	 * The region of a location that is explicitly not given.
	 */
	public static final Region NONE = new Region("-1", "none", "none");

	private final String id;
	private final String name;
	private final String abbr;
	private boolean selectable = false;
	private String imageID = null;
	private Region parent = null;

	// subregions by their order in the region area
	private final TreeMap<Integer, Region> subregions = new TreeMap<>();
	/**
	 * This map uses the same order keys as subregions. addSubregion always fills both, which
	 * getSubregionAt relies on.
	 */
	private final TreeMap<Integer, ArrayList<Polygon>> subregionPolygons = new TreeMap<>();

	public Region(String id, String name, String abbr) {
		this.id = id;
		this.name = name;
		this.abbr = abbr;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAbbr() {
		return abbr;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * The location image this region's area is drawn on, or null for a region without an area.
	 */
	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public void setParent(Region parent) {
		this.parent = parent;
	}

	public void addSubregion(Region subregion, int order, ArrayList<Polygon> polygons) {
		// An order already present replaces both that subregion and its polygons.
		subregions.put(order, subregion);
		subregionPolygons.put(order, polygons);
	}

	/**
	 * The subregion whose polygons on this region's image contain the point, or null. Subregions
	 * are tried in their order, so the first one wins where polygons overlap.
	 */
	public Region getSubregionAt(Point point) {
		// TreeMap keys iterate in ascending order, so the lowest order is tried first.
		for (Integer order : subregions.keySet()) {
			for (Polygon polygon : subregionPolygons.get(order)) {
				if (polygon.contains(point)) {
					return subregions.get(order);
				}
			}
		}
		return null;
	}

	/**
	 * The polygons of all subregions, in the subregions' order.
	 */
	public ArrayList<Polygon> getSubregionPolygons() {
		ArrayList<Polygon> polygons = new ArrayList<>();
		// values() follows ascending order keys.
		for (ArrayList<Polygon> list : subregionPolygons.values()) {
			polygons.addAll(list);
		}
		return polygons;
	}

	@Override
	public String toString() {
		return name;
	}
}
