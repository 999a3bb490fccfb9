/*
 * Wraps a value in a Swing tree node so a JTree can show it, keeping its own parent link in step
 * with the Swing node's children. The Swing node stores a NodeWrapper pointing back here, which is
 * how children() and dfs() turn Swing children back into Node objects. Equality and hash code
 * follow the value only.
 */
package edu.bu.signstream.common.tree;

import edu.bu.signstream.common.util.Util;

import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;

public class Node<T> implements Transferable {

	public final T value;
	private Node<T> parent;
	private final DefaultMutableTreeNode node;
	
	public Node(T value, boolean leaf) {
		this.value = value;
		// A leaf passes allowsChildren as false to the Swing node.
		node = new DefaultMutableTreeNode(new NodeWrapper<Node<T>>(this), !leaf);
	}
	
	public Node(T value) { this(value, false); }
	
	DefaultMutableTreeNode node() { return node; }
	
	public Node<T> add(Node<T> child, int index) {
		if(child.parent != null)
			child.parent.node().remove(child.node());
		child.parent = this;
		// An index of -1 or past the child count appends; with three children, index 5 adds the
		// child as the fourth.
		if(index == -1 || index > node.getChildCount())
			node.add(child.node());
		else
			node.insert(child.node(), index);
		return this;
	}

	public Node<T> add(Node<T> child) {
		if(child.parent != null)
			child.parent.node().remove(child.node());
		node.add(child.node());
		child.parent = this;
		return this;
	}
	
	public Node<T> parent() { return parent; }
	
	/**
	 * Has no parent to ask on a root, so it fails there.
	 */
	public int index() { return parent.node().getIndex(node); }
	
	@SuppressWarnings("unchecked")
	public Stream<Node<T>> children() {
		return Util.stream(node.children()).map(NodeWrapper::<Node<T>>node);
	}
	
	public Stream<Node<T>> dfs() {
		// Visits this node first and then each child's subtree in order, so parents always come
		// before their descendants.
		return Stream.concat(Stream.of(this), children().flatMap(Node::dfs));
	}
	
	@Override
	public boolean equals(Object obj) { return obj instanceof Node && value.equals(((Node<?>)obj).value); }
	
	@Override
	public int hashCode() { return value.hashCode(); }
	
	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends Transferable> clazz() { return (Class<? extends Transferable>) this.getClass(); }
	
}
