package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * Passes the row selected in the default (custom) fields table to the field panel, as the
 * nonmanual fields table's listener does.
 */
public class CustomSelectionListener extends SelectionListener {

	public CustomSelectionListener(CSFieldPanel panel, SS3CodingScheme scheme,
			SignStreamSegmentPanel segmentPanel) {
		// All handling is inherited, so a row here also sets the index field when its ID is a
		// scheme field.
		super(panel, scheme, segmentPanel);
	}
}
