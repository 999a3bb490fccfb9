/*
 * Shared AWT colour constants, fixed when the class loads and read directly by callers.
 */
package edu.bu.signstream.common.util.vo;

import java.awt.Color;

/**
 * Colours of the timeline drawings.
 */
public class Palette {

	public static final Color BACKGROUND_COLOR = Color.WHITE;
	/**
	 * A neutral grey, lighter than the axis grey.
	 */
	public static final Color NOT_VALID_BACKGROUND_COLOR = new Color(235, 235, 235);
	public static final Color AXIS_COLOR = new Color(200, 200, 200);
	public static final Color SLIDER_COLOR = Color.RED;
}
