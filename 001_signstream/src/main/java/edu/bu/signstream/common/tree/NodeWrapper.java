/*
 * Holds a Node as the user object of its Swing tree node and recovers that Node from any Swing
 * node built by Node's constructor. Its toString supplies the text the JTree shows.
 */
package edu.bu.signstream.common.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class NodeWrapper<N extends Node<?>> {

	final N node;
	
	NodeWrapper(N node) { this.node = node; }
	
	@SuppressWarnings("unchecked")
	public static <N extends Node<?>> N node(TreeNode node) {
		return (N)((NodeWrapper<?>)((DefaultMutableTreeNode)node).getUserObject()).node;
	}
	
	@Override
	public boolean equals(Object obj) { return obj instanceof NodeWrapper && node.equals(((NodeWrapper<?>)obj).node); }
	
	@Override
	public String toString() { return node.toString(); }
	
}
