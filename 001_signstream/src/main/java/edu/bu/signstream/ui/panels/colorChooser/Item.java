package edu.bu.signstream.ui.panels.colorChooser;

import java.awt.Color;

/**
 * An entry of the ColorChooser: a colour and the text shown beside it, given as {colour, text}.
 * The text may be null.
 */
public class Item {

	private Color color;
	private String text;

	/**
	 * values[0] must be a Color and values[1] a String or null; otherwise the casts throw.
	 */
	public Item(Object[] values) {
		this.color = (Color) values[0];
		this.text = (String) values[1];
	}

	public Color getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		// Null text shows as empty, so a renderer never prints "null".
		return (text == null) ? "" : text;
	}
}
