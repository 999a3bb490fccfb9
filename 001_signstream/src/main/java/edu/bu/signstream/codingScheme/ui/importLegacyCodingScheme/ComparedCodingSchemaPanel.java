package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the result of comparing a legacy coding scheme with the default one: the legacy fields
 * with their values, those that differ marked with "*", with the default scheme's spelling of a
 * value's name where it differs and a note on what the default scheme lacks.
 */
public class ComparedCodingSchemaPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String NOT_FOUND = "  (not in the default coding scheme)";

	private final JTree tree;

	public ComparedCodingSchemaPanel(LegacyCodingSchemaFormBean formBean, JDialog parentDialog) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Legacy coding scheme");
		for (LegacyCodingSchemaEntity field : formBean.getEntities()) {
			DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(describe(field));
			for (LegacyCodingSchemaEntity value : field.getChildren()) {
				fieldNode.add(new DefaultMutableTreeNode(describe(value)));
			}
			root.add(fieldNode);
		}
		tree = new JTree(root);
		// getRowCount grows as rows are expanded, so the loop also reaches rows that earlier
		// expansions revealed and ends with every field open.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}

		setLayout(new BorderLayout());
		JLabel legend = new JLabel("Fields and values marked * differ from the default coding scheme.");
		legend.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(legend, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	private String describe(LegacyCodingSchemaEntity entity) {
		StringBuilder text = new StringBuilder();
		// Unmarked rows start with two spaces so their names line up with the marked ones.
		text.append(entity.isDifferent() ? "* " : "  ");
		text.append(entity.getName());
		// An empty label is left out, the same as a missing one.
		if (entity.getLabel() != null && entity.getLabel().length() > 0) {
			text.append(" <").append(entity.getLabel()).append(">");
		}
		// This is set only where the default scheme spells the name differently.
		if (entity.getMasterName() != null) {
			text.append("  (default: ").append(entity.getMasterName()).append(")");
		}
		if (entity.isNotFoundInMasterSchema()) {
			text.append(NOT_FOUND);
		}
		return text.toString();
	}
}
