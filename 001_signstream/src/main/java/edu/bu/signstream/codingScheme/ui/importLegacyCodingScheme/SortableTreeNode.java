package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import java.text.Collator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node of the migration trees that keeps its children in collation order of their names,
 * so a field or value dropped into a tree lands in its alphabetical place.
 */
public class SortableTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public SortableTreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Inserts the child before the first child whose name sorts after it.
	 */
	public void add(MutableTreeNode newChild) {
		// The collator uses the default locale, so names sort by the user's language rather than
		// by character code.
		Collator collator = Collator.getInstance();
		String name = newChild.toString();
		int index = 0;
		// Using <= 0 puts a new child after any child with an equal name, so equal names keep the
		// order they were added in. Adding b to [a, b, c] gives [a, b, new b, c].
		while (index < getChildCount() && collator.compare(getChildAt(index).toString(), name) <= 0) {
			index++;
		}
		insert(newChild, index);
	}
}
