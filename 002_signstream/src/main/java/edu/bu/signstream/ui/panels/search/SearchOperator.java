package edu.bu.signstream.ui.panels.search;

/**
 * How a group node of the search tree combines its children. AND and OR combine any number of
 * rules and groups; WITH, BEFORE and AFTER relate the times of exactly two rules.
 */
public enum SearchOperator {
    AND, OR, WITH, BEFORE, AFTER;

    /**
     * A binary operator relates exactly two rules. SearchGroup refuses it for other groups and
     * keeps its groups at two rules.
     */
    public boolean isBinary() {
        return this == WITH || this == BEFORE || this == AFTER;
    }
}
