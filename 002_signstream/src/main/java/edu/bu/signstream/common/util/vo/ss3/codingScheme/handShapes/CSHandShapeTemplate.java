/*
 * Mutable template that groups hand shape palettes under an ID, a name and a label. Palettes stay
 * in the order they were added, and the same palette can be added twice.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes;

import java.util.ArrayList;

/**
 * A hand shape template: the palettes offered together, in order.
 */
public class CSHandShapeTemplate {
	/**
	 * The ID, name and label start as empty strings, not null.
	 */
	private String id = "";
	private String name = "";
	private String label = "";
	private final ArrayList<CSHandShapePalette> palettes = new ArrayList<CSHandShapePalette>();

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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void addHandShapePalette(CSHandShapePalette palette) {
		palettes.add(palette);
	}

	/**
	 * Returns the live list rather than a copy, so a caller that edits it changes the template.
	 */
	public ArrayList<CSHandShapePalette> getHandShapePalettes() {
		return palettes;
	}
}
