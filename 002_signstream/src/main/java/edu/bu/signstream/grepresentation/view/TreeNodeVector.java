package edu.bu.signstream.grepresentation.view;

import java.util.Vector;

/**
 * User object of a branch node in a label tree. As a Vector it holds the child label objects,
 * which a JTree turns into child nodes; the label object of the branch itself is kept apart.
 */
public class TreeNodeVector extends Vector<LabelObject> {

	private static final long serialVersionUID = 1L;

	private final LabelObject object;

	public TreeNodeVector(LabelObject object) {
		// The children are copied into the vector when the node is made. Later changes to the
		// object's children show only in a newly built node.
		super(object.getChildrenAsList());
		this.object = object;
	}

	public LabelObject getObject() {
		return object;
	}

	@Override
	public synchronized String toString() {
		// JTree shows a node through toString, so the branch reads as its label.
		return object.getLabel();
	}
}
