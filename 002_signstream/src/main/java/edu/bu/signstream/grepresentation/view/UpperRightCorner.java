package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.Palette;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Sits above the vertical scroll bar of a field view and closes the axis line of the graph.
 */
public class UpperRightCorner extends JPanel {

	private static final long serialVersionUID = 1L;

	public UpperRightCorner() {
		super();
		setBackground(Palette.BACKGROUND_COLOR);
		// A one-pixel bottom line carries the graph's axis line across the corner above the scroll
		// bar.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Palette.AXIS_COLOR));
	}
}
