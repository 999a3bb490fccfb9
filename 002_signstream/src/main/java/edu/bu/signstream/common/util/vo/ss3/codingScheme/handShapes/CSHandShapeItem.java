/*
 * Mutable record for one entry of a hand shape palette: the ID of a field value, a description and
 * two flags.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes;

/**
 * A hand shape of a palette, given by the ID of its field value.
 */
public class CSHandShapeItem {
	/**
	 * Empty until set; the palette keeps items only in insertion order, so this ID is what
	 * identifies the shape.
	 */
	private String id = "";
	private String description = "";
	/**
	 * Both flags default to false and are independent; nothing stops both being true.
	 */
	private boolean unmarked = false;
	private boolean fingerspelled = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUnmarked() {
		return unmarked;
	}

	public void setUnmarked(boolean unmarked) {
		this.unmarked = unmarked;
	}

	public boolean isFingerspelled() {
		return fingerspelled;
	}

	public void setFingerspelled(boolean fingerspelled) {
		this.fingerspelled = fingerspelled;
	}
}
