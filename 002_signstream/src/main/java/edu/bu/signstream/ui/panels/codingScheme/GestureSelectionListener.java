package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Passes the row selected in the gesture fields table to the field panel. Gesture rows cannot be
 * edited, deleted or used as the utterance index, so the panel only clears the other tables.
 */
public class GestureSelectionListener implements TreeSelectionListener {

	private final CSFieldPanel panel;

	public GestureSelectionListener(CSFieldPanel panel, SS3CodingScheme scheme,
			SignStreamSegmentPanel segmentPanel) {
		// Only the panel is kept; scheme and segmentPanel are not used.
		this.panel = panel;
	}

	public void valueChanged(TreeSelectionEvent e) {
		// A cleared selection, as when another table takes the selection, changes nothing.
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof CSFieldPanel.CodingSchemaFieldNode)) {
			return;
		}
		CSFieldPanel.CodingSchemaFieldNode node = (CSFieldPanel.CodingSchemaFieldNode) path.getLastPathComponent();
		// Unlike SelectionListener, this never calls setSelectedNodeID, so a gesture row leaves
		// the index field as it was.
		panel.setSelectedTreeTableNode(node);
	}
}
