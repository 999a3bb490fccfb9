package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Takes legacy fields dropped on the tree of the default coding scheme. A field dropped on a
 * field of the default scheme is merged into it: that field records the legacy field's ID, its
 * values record the IDs of the legacy values with the same name (or else label), and legacy
 * values it lacks are added to it under new IDs. A field dropped anywhere else is added as a new field. The
 * merge works on a copy of the default field, so the default scheme is only changed when the
 * result is taken.
 */
public class TreeDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final JTree tree;
	private final JDialog dialog;

	public TreeDropTarget(JTree tree, JDialog dialog) {
		// There is no separate listener because this subclass handles the drag events itself.
		super(tree, DnDConstants.ACTION_COPY_OR_MOVE, null);
		this.tree = tree;
		this.dialog = dialog;
	}

	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		acceptOrReject(dtde);
	}

	public synchronized void dragOver(DropTargetDragEvent dtde) {
		acceptOrReject(dtde);
	}

	public synchronized void dropActionChanged(DropTargetDragEvent dtde) {
		acceptOrReject(dtde);
	}

	private void acceptOrReject(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(TreeDragSource.TransferableField.FLAVOR)) {
			// Only a move is accepted, whatever action the user picked, matching the
			// DefaultMoveDrop the source starts.
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	public synchronized void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(TreeDragSource.TransferableField.FLAVOR)) {
			dtde.rejectDrop();
			return;
		}
		// The drop is accepted before the data is read, and from here every path ends in
		// dropComplete.
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		try {
			TreeDragSource.TransferableField field = (TreeDragSource.TransferableField) dtde.getTransferable()
					.getTransferData(TreeDragSource.TransferableField.FLAVOR);
			Point p = dtde.getLocation();
			moveField(field.sourceTree, field.node, tree.getPathForLocation(p.x, p.y));
			dtde.dropComplete(true);
		} catch (Exception e) {
			SS3SignStreamApplication.logger.log(Level.WARNING, "The field could not be moved.", e);
			dtde.dropComplete(false);
			JOptionPane.showMessageDialog(dialog, "The field could not be moved to the default coding scheme.",
					"Legacy Data Migration Tool", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Moves a legacy field node from its tree into this one, dropped on the given path (null for
	 * the empty part of the tree).
	 */
	public void moveField(JTree sourceTree, SortableTreeNode fieldNode, TreePath targetPath) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		SortableTreeNode root = (SortableTreeNode) model.getRoot();
		// The field is read before the node leaves the source tree. Removing it through the model
		// lets the source tree update.
		SS3Field legacyField = (SS3Field) fieldNode.getUserObject();
		((DefaultTreeModel) sourceTree.getModel()).removeNodeFromParent(fieldNode);

		// The field level of the path is the one below the root, whether a field or one of its
		// values was hit.
		if (targetPath == null || targetPath.getPathCount() < 2) {
			// The node keeps its legacy values and is placed among the fields by name.
			root.add(fieldNode);
			// root.add bypasses the model, so the new index is reported here for the tree to show
			// the node.
			model.nodesWereInserted(root, new int[] { root.getIndex(fieldNode) });
		} else {
			SortableTreeNode targetNode = (SortableTreeNode) targetPath.getPathComponent(1);
			SS3Field merged = merge((SS3Field) targetNode.getUserObject(), legacyField);
			// The node now holds the merged copy, so getSS3CodingScheme returns that copy and not
			// the original field.
			targetNode.setUserObject(merged);
			// Value nodes are rebuilt from the merged field so that added values appear in name
			// order.
			targetNode.removeAllChildren();
			for (SS3FieldValue value : merged.getValuesAsList()) {
				targetNode.add(new SortableTreeNode(value));
			}
			// The children were changed outside the model, so the whole subtree is reported as
			// changed.
			model.nodeStructureChanged(targetNode);
		}
		// This keeps the root expanded so that a newly added field can be seen.
		tree.expandPath(new TreePath(root.getPath()));
	}

	private SS3Field merge(SS3Field field, SS3Field legacyField) {
		// Only the clone is changed, so the default field stays as it was until the result is
		// taken.
		SS3Field merged = field.cloneField();
		merged.setLegacyID(legacyField.getLegacyID());
		for (SS3FieldValue legacyValue : legacyField.getValuesAsList()) {
			// Names are matched first. The label is tried only when no name matches and the legacy
			// label is not empty, and a null label matches nothing.
			SS3FieldValue match = findValue(merged, legacyValue.getName(), true);
			if (match == null && !"".equals(legacyValue.getLabel())) {
				match = findValue(merged, legacyValue.getLabel(), false);
			}
			// Translated legacy values carry their legacy ID as their ID and the legacy field ID
			// as their parent. A value that takes one over records both, so the coded data can be
			// found; an added value gets a new ID, since legacy IDs may be in use in the field.
			SS3FieldValue target = match;
			if (target == null) {
				target = legacyValue.cloneFieldValue();
				target.setId(Util.getUniqueNumber());
				merged.addValue(target);
			}
			// A matched value and an added one both record the legacy IDs. When two legacy values
			// match the same default value, the later one's IDs are kept.
			target.setLegacyID(legacyValue.getId());
			target.setParentFieldID(legacyValue.getParentFieldID());
		}
		return merged;
	}

	private SS3FieldValue findValue(SS3Field field, String text, boolean byName) {
		for (SS3FieldValue value : field.getValuesAsList()) {
			String valueText = byName ? value.getName() : value.getLabel();
			// The comparison is exact and case-sensitive, and values without that text are
			// skipped.
			if (valueText != null && valueText.equals(text)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The default scheme as it stands in the tree, with the legacy fields dropped into it, in a
	 * scheme with the default scheme's ID.
	 */
	public SS3CodingScheme getSS3CodingScheme() {
		SortableTreeNode root = (SortableTreeNode) tree.getModel().getRoot();
		SS3CodingScheme scheme = new SS3CodingScheme();
		// The scheme keeps the default scheme's ID, not the legacy one.
		scheme.setID(((SS3CodingScheme) root.getUserObject()).getID());
		for (int i = 0; i < root.getChildCount(); i++) {
			scheme.addField((SS3Field) ((SortableTreeNode) root.getChildAt(i)).getUserObject());
		}
		return scheme;
	}
}
