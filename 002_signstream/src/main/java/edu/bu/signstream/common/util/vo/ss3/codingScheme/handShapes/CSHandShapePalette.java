/*
 * Mutable palette of hand shape items with an ID and a name. Items are appended in call order and
 * are never removed or deduplicated here.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes;

import java.util.ArrayList;

/**
 * A palette of hand shapes, in the order they are shown.
 */
public class CSHandShapePalette {
	private String id = "";
	private String name = "";
	private final ArrayList<CSHandShapeItem> items = new ArrayList<CSHandShapeItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addHandShapeItem(CSHandShapeItem item) {
		items.add(item);
	}

	/**
	 * Returns the live list, so a caller's edits change the palette.
	 */
	public ArrayList<CSHandShapeItem> getHandShapeItems() {
		return items;
	}
}
