package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Passes the row selected in the default (custom) fields table to the field panel, which enables
 * the edit, delete and index buttons for it; a field row also becomes the field to index the
 * utterance list by.
 */
public class CustomSelectionListener implements TreeSelectionListener {

	private final CSFieldPanel panel;
	private final SS3CodingScheme scheme;

	public CustomSelectionListener(CSFieldPanel panel, SS3CodingScheme scheme,
			SignStreamSegmentPanel segmentPanel) {
		this.panel = panel;
		this.scheme = scheme;
	}

	public void valueChanged(TreeSelectionEvent e) {
		// A cleared selection, as when another table takes the selection, changes nothing.
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof CSFieldPanel.CodingSchemaFieldNode)) {
			return;
		}
		CSFieldPanel.CodingSchemaFieldNode node = (CSFieldPanel.CodingSchemaFieldNode) path.getLastPathComponent();
		panel.setSelectedTreeTableNode(node);
		// Group rows hold a list of IDs in the ID column; only a field of the scheme becomes the
		// field the utterance list can be indexed by.
		Object id = node.getValueAt(panel.ARRAY_INDEX_FIELD_ID);
		if (id instanceof String && scheme.getField((String) id) != null) {
			panel.setSelectedNodeID((String) id);
		}
	}
}
