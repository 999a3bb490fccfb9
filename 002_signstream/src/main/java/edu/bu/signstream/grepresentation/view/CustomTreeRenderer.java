package edu.bu.signstream.grepresentation.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders every row of a label tree at a fixed size, so the rows line up with the field rows of
 * the graph beside the tree. The default segment tier of a partition is shown in bold.
 */
public class CustomTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final int width;
	private final int height;

	public CustomTreeRenderer(Color background, int width, int height) {
		super();
		this.width = width;
		this.height = height;
		setBackground(background);
		setBackgroundNonSelectionColor(background);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The super call sets the text, icon and colours and returns this same component, which is
		// then adjusted below.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// The label may be wrapped in a DefaultMutableTreeNode and then in a TreeNodeVector. Both
		// layers are removed before the default-tier check.
		Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		if (userObject instanceof TreeNodeVector) {
			userObject = ((TreeNodeVector) userObject).getObject();
		}
		boolean isDefault = userObject instanceof LabelObject && ((LabelObject) userObject).isDefaultSegmentTier();
		Font font = getFont();
		if (font != null) {
			// The font is derived again on every call because one renderer component paints every
			// row, bold and plain alike.
			setFont(font.deriveFont(isDefault ? Font.BOLD : Font.PLAIN));
		}
		setPreferredSize(new Dimension(width, height));
		return this;
	}
}
