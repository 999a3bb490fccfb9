package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

/**
 * Keeps the graph field panel's selected node in step with the row selected in its table. Only
 * rows of fields in the coding scheme are kept; a group row or a cleared selection leaves the
 * last selected field in place.
 */
public class TSelectionListener implements TreeSelectionListener {

	private final GraphFieldPanel panel;
	private final SS3CodingScheme scheme;

	public TSelectionListener(GraphFieldPanel panel, SS3CodingScheme scheme) {
		this.panel = panel;
		this.scheme = scheme;
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		// Any tree-table node passes this check. The scheme lookup below decides whether it is
		// kept.
		if (path == null || !(path.getLastPathComponent() instanceof MutableTreeTableNode)) {
			return;
		}
		MutableTreeTableNode node = (MutableTreeTableNode) path.getLastPathComponent();
		// Column 5 of the graph field table holds the field ID, or a list of IDs for a group.
		Object id = node.getValueAt(5);
		if (id instanceof String && scheme.getField((String) id) != null) {
			// The node itself is stored, not its ID.
			panel.setSelectedTreeTableNode(node);
		}
	}
}
