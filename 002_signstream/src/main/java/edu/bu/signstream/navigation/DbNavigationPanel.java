package edu.bu.signstream.navigation;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The collection tree on the left of the database view: the collection and its macro units. The
 * selected macro unit is the one the Macro Unit menu acts on.
 */
public class DbNavigationPanel extends JPanel {

    /**
     * Kept for serialization.
     */
    private static final long serialVersionUID = 1L;

    private final SignStreamSegmentPanel segmentPanel;
    private final DatabaseDelegate databaseDelegate;
    private final JTree tree;

    public DbNavigationPanel(SignStreamSegmentPanel segmentPanel, DatabaseDelegate databaseDelegate) {
        this.segmentPanel = segmentPanel;
        this.databaseDelegate = databaseDelegate;

        // The tree starts on the delegate's node; refresh later swaps in a whole new model.
        tree = new JTree(new DefaultTreeModel(databaseDelegate.getMutableTreeNode()));
        // One node at a time, so the Macro Unit menu has at most one target.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        setLayout(new BorderLayout());
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public JTree getJTree() {
        return tree;
    }

    public DatabaseDelegate getDatabaseDelegate() {
        return databaseDelegate;
    }

    /**
     * Shows the tree under the given root, with the root's children visible.
     */
    public void refresh(DefaultMutableTreeNode root) {
        // A new model drops the tree's selection and expanded rows, so the root is expanded again
        // below.
        tree.setModel(new DefaultTreeModel(root));
        // Row 0 is the root while the root is shown; expanding it lists its children.
        tree.expandRow(0);
        tree.repaint();
        segmentPanel.repaint();
    }
}
