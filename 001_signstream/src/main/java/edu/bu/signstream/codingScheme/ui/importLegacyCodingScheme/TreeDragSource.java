package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Lets the fields of the legacy coding scheme tree be dragged, with their values, to the tree of
 * the default scheme; the drop target takes them out of this tree. What is left in the tree is
 * the legacy scheme still to be migrated.
 */
public class TreeDragSource extends DragSourceAdapter implements DragGestureListener {

	private final JTree tree;

	public TreeDragSource(JTree tree, int actions) {
		this.tree = tree;
		// The recognizer calls dragGestureRecognized on this object, so building one is enough to
		// make the tree draggable.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, actions, this);
	}

	/**
	 * Starts a drag when a field row (a child of the root) is dragged; values are not dragged on
	 * their own.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath path = tree.getPathForLocation(dge.getDragOrigin().x, dge.getDragOrigin().y);
		// A path of 2 is the root plus one field. The root (1) and value rows (3) start no drag.
		if (path == null || path.getPathCount() != 2) {
			return;
		}
		SortableTreeNode node = (SortableTreeNode) path.getLastPathComponent();
		// The node goes by reference, and TreeDropTarget removes it from this tree. This object
		// also listens to the drag.
		dge.startDrag(DragSource.DefaultMoveDrop, new TransferableField(tree, node), this);
	}

	/**
	 * The legacy fields not yet moved to the default scheme, in a scheme with the legacy
	 * scheme's ID.
	 */
	public SS3CodingScheme getSS3CodingScheme() {
		// This reads the tree as it is now, so fields already moved out are left out.
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		SS3CodingScheme scheme = new SS3CodingScheme();
		scheme.setID(((SS3CodingScheme) ((SortableTreeNode) root).getUserObject()).getID());
		for (int i = 0; i < root.getChildCount(); i++) {
			scheme.addField((SS3Field) ((SortableTreeNode) root.getChildAt(i)).getUserObject());
		}
		return scheme;
	}

	public boolean isTreeEmpty() {
		return ((TreeNode) tree.getModel().getRoot()).getChildCount() == 0;
	}

	/**
	 * A dragged field node together with the tree it is dragged from.
	 */
	static class TransferableField implements Transferable {
		/**
		 * The flavor is private to this class, so drags from anywhere else lack it and
		 * TreeDropTarget rejects them.
		 */
		static final DataFlavor FLAVOR = new DataFlavor(TransferableField.class, "Coding scheme field");

		final JTree sourceTree;
		final SortableTreeNode node;

		TransferableField(JTree sourceTree, SortableTreeNode node) {
			this.sourceTree = sourceTree;
			this.node = node;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return FLAVOR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			// This returns itself, so the drop target gets the very node and source tree that were
			// dragged.
			return this;
		}
	}
}
