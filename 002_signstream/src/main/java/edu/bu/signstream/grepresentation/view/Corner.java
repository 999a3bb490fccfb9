package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.Palette;

import javax.swing.JPanel;

/**
 * Fills a corner of a segment view's scroll pane in the view's background colour.
 */
public class Corner extends JPanel {

	private static final long serialVersionUID = 1L;

	public Corner() {
		super();
		// Without this the corner would show the default panel colour instead of the view's
		// background.
		setBackground(Palette.BACKGROUND_COLOR);
	}
}
