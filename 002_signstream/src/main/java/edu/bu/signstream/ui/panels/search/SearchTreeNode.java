package edu.bu.signstream.ui.panels.search;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the search tree: either a group, whose operator combines its children and which may be
 * negated as a whole, or a rule, a leaf holding the expression data of one search rule.
 */
public class SearchTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private final SearchOperator searchOperator;
    private final boolean negateGroup;
    private final SearchExpressionData data;

    /** A group node. */
    public SearchTreeNode(SearchOperator searchOperator, boolean negateGroup) {
        // Group nodes allow children, and the operator is the user object, so the tree shows the
        // operator's text for the group.
        super(searchOperator, true);
        this.searchOperator = searchOperator;
        this.negateGroup = negateGroup;
        this.data = null;
    }

    /** A rule node. */
    public SearchTreeNode(SearchExpressionData data) {
        // Rule nodes refuse children, so inserting one under a rule throws IllegalStateException.
        super(data, false);
        this.searchOperator = null;
        this.negateGroup = false;
        this.data = data;
    }

    /**
     * The kind is told by data alone, so a rule node built with null data counts as a group.
     */
    public boolean isGroupNode() {
        return data == null;
    }

    public boolean isRuleNode() {
        return data != null;
    }

    public SearchOperator getSearchOperator() {
        return searchOperator;
    }

    public boolean isNegateGroup() {
        return negateGroup;
    }

    public SearchExpressionData getData() {
        return data;
    }

    public ArrayList<SearchTreeNode> getChildrenAsList() {
        ArrayList<SearchTreeNode> list = new ArrayList<SearchTreeNode>();
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child is a SearchTreeNode; any other child node throws
            // ClassCastException here.
            list.add((SearchTreeNode) getChildAt(i));
        }
        return list;
    }
}
