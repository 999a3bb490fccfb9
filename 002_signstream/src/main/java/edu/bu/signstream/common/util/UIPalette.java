package edu.bu.signstream.common.util;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours of the label views and popups.
 */
public class UIPalette {

	private static final Color SELECTED_WRAPPER_COLOR = new Color(204, 224, 255);

	/**
	 * The panel background of the current look and feel.
	 */
	public static Color getBackground() {
		// Read on every call, so a change of look and feel is picked up. White when the look and
		// feel defines no panel background.
		Color color = UIManager.getColor("Panel.background");
		return color != null ? color : Color.WHITE;
	}

	public static Color getSelectedWrapperColor() {
		return SELECTED_WRAPPER_COLOR;
	}
}
