package edu.bu.signstream.grepresentation.fields.presentation.dialog;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Modal dialog asking for the new name of the temporal partition selected in the database view
 * (the partition of the selected tier when a tier is selected). The field starts with the current
 * name.
 */
public class RenameTemporalPartitionDialog extends RenameDialog {
	private static final long serialVersionUID = 1L;

	public RenameTemporalPartitionDialog(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel, "Rename Temporal Partition", "New Temporal Partition name:", selectedPartitionLabel(segmentPanel));
	}

	private static String selectedPartitionLabel(SignStreamSegmentPanel segmentPanel) {
		DefaultMutableTreeNode node = selectedNode(segmentPanel);
		// A level-2 node is a tier, so its parent partition is renamed instead. Nodes at other
		// levels are used as they are.
		if (node != null && node.getLevel() == 2) {
			node = (DefaultMutableTreeNode) node.getParent();
		}
		String label = label(node);
		// No selection, or a node without a label object, starts the field empty.
		return label == null ? "" : label;
	}
}
