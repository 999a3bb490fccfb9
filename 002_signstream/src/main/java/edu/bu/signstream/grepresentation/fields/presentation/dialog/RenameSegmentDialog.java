package edu.bu.signstream.grepresentation.fields.presentation.dialog;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * Modal dialog asking for the new name of the segment tier selected in the database view. The
 * field starts with the tier's current name.
 */
public class RenameSegmentDialog extends RenameDialog {
	private static final long serialVersionUID = 1L;

	public RenameSegmentDialog(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, "Rename Segment Tier", "New Segment Tier name:", selectedTierLabel(segmentPanel));
	}

	/**
	 * The label of the selected tier without its "participant:" part, or an empty text.
	 */
	private static String selectedTierLabel(SignStreamSegmentPanel segmentPanel) {
		String label = label(selectedNode(segmentPanel));
		// Keeps the text after the first ':', so "A:gloss" gives "gloss". A label without ':' is
		// kept whole, since indexOf gives -1 and the substring starts at 0.
		return label == null ? "" : label.substring(label.indexOf(':') + 1);
	}
}
