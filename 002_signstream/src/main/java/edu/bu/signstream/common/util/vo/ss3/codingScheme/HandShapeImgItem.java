package edu.bu.signstream.common.util.vo.ss3.codingScheme;

/**
 * Refers to a hand shape image of the coding scheme by its ID.
 */
public class HandShapeImgItem {
	/**
	 * Final, so the item cannot be pointed at another image.
	 */
	private final String id;

	public HandShapeImgItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
