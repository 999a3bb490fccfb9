/*
 * Builds a single-selection JTree over a Node hierarchy and, once reorderable is called, lets the
 * user drag one node onto or between others. Dragging hands over the selected Node itself as
 * transfer data. canImport refuses a drop on the dragged row or inside the dragged node's own
 * subtree and otherwise asks the ReorderHandler. importData then moves the node, refreshes both
 * the old and the new parent in the model, and reports the final position to the handler.
 */
package edu.bu.signstream.common.tree;

import java.util.Arrays;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Tree<T> {
	
	private final JTree tree;
	private final DefaultTreeModel model;
	
	public final Node<T> root;
	
	public Tree(Node<T> root) {
		this.root = root;
		model = new DefaultTreeModel(root.node());
		tree = new JTree(model);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
	
	public JTree JTree() { return tree; }
	
	public Node<T> selected() {
		return tree.getSelectionPath() != null ? NodeWrapper.node((TreeNode)tree.getSelectionPath().getLastPathComponent()) : null;
	}
	
	public void expand(Node<T> node) {
		int row = tree.getRowForPath(new TreePath(node.node().getPath()));
		tree.expandRow(row);
	}
	
	public void expandSubtree(Node<T> node) {
		// dfs yields parents before their children, so each ancestor is expanded before its
		// descendants' rows are looked up.
		node.dfs().forEach(this::expand);
	}
	
	public void expand() { expandSubtree(root); }
	
	public interface ReorderHandler<T> {
		boolean allowDrop(Node<T> node, Node<T> dest, int index);
		void dropped(Node<T> node, Node<T> dest, int index);
	}
	
	public void reorderable(ReorderHandler<T> handler) {
		tree.setDragEnabled(true);
		tree.setDropMode(DropMode.ON_OR_INSERT);
		tree.setTransferHandler(new TransferHandler() {
			
			@Override
			public int getSourceActions(JComponent c) { return TransferHandler.COPY_OR_MOVE; }
			
			@Override
			public boolean canImport(TransferSupport support) {
				if(support.getComponent() != tree)
					return false;
				if(!support.isDrop())
					return false;
				support.setShowDropLocation(true);
				
				JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
				TreePath path = loc.getPath();
				int row = tree.getRowForPath(path);
				int index = loc.getChildIndex();
				Node<T> node = NodeWrapper.node((TreeNode)path.getLastPathComponent());

				Node<T> n = null;
				try { @SuppressWarnings("unchecked") Node<T> temp = (Node<T>) support.getTransferable().getTransferData( node.getTransferDataFlavors()[0]); n = temp; } catch (Exception e) { throw new RuntimeException(e); }

				// A drop on the currently selected row, which is the row being dragged, is
				// refused.
				if(Arrays.stream(tree.getSelectionRows()).anyMatch(r -> r == row))
					return false;
				// A destination inside the dragged node's own subtree is refused, since the move
				// would make the node its own ancestor.
				if(n.dfs().anyMatch(c -> c.equals(node)))
					return false;
				// A child index of -1 means the drop lands on the node itself and is passed as the
				// slot after its last child; a destination with four children gives 4.
				return handler.allowDrop(n, node, index != -1 ? index : node.node().getChildCount());

	
			}
			
			@Override
			protected java.awt.datatransfer.Transferable createTransferable(JComponent c) {
				TreePath[] paths = tree.getSelectionPaths();
				if(paths == null || paths.length == 0)
					return null;
				return NodeWrapper.node((TreeNode)paths[0].getLastPathComponent());
			}
			
			@Override
			public boolean importData(TransferSupport support) {
				if(!canImport(support))
					return false;
				JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
				TreePath path = loc.getPath();
				int index = loc.getChildIndex();
				Node<T> node = NodeWrapper.node((TreeNode)path.getLastPathComponent());
				Node<T> n = null;
				try {
					@SuppressWarnings("unchecked") 
					Node<T> temp = ((Node<T>)support.getTransferable().getTransferData(node.getTransferDataFlavors()[0]));
					n = temp;
				} catch (Exception e) { throw new RuntimeException(e); }
				// The old parent is read before add reassigns it, so the model can be told that
				// both the old and the new parent changed shape.
				Node<T> parent = n.parent();
				node.add(n, index);
				model.nodeStructureChanged(parent.node());
				model.nodeStructureChanged(node.node());
				// The handler gets the index after the move, not the drop index: a drop onto a
				// node with four other children appends and reports 4.
				handler.dropped(n, node, n.index());
				return true;
			}
			
		});
	}
	
}
