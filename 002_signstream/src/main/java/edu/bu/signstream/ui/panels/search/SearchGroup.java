/*
 * Builds one node of the query builder's tree as a Swing panel: a header with NOT, the operator
 * box and the add and remove buttons, above a vertical panel of child rules and nested groups. The
 * children list holds the same children in the same order. addChild and removeChild keep that list
 * and the panel in step, then update the controls and relayout. A binary operator locks the group
 * to two rules by disabling adding and each rule's Remove, and by showing each rule's time choice.
 * toSearchTreeNode and updateChoices walk the children recursively, and the nested SearchRule
 * turns its controls into a SearchExpressionData.
 */
package edu.bu.signstream.ui.panels.search;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A group of the query builder: its operator combines the rules and groups it holds, and NOT
 * negates the whole group. WITH, BEFORE and AFTER groups hold exactly two rules and show, for
 * each, which time of its annotation is compared.
 */
public class SearchGroup extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SearchQueryBuilderPanel builder;
    /**
     * Null only for the outer group. Only a group with a parent gets the Remove Group button,
     * whose listener asks that parent to drop this group.
     */
    private final SearchGroup parentGroup;

    private final JCheckBox negateGroup = new JCheckBox("NOT");
    private final JComboBox<SearchOperator> operator = new JComboBox<SearchOperator>(SearchOperator.values());
    private final JButton addRule = new JButton("Add Rule");
    private final JButton addGroup = new JButton("Add Group");
    private final JButton removeGroup = new JButton("Remove Group");
    private final JPanel childrenPanel = new JPanel();
    /**
     * Mirrors the components of childrenPanel in order. toSearchTreeNode and updateChoices walk
     * this list, so both must always change together.
     */
    private final ArrayList<JComponent> children = new ArrayList<JComponent>();
    /**
     * The accepted operator, kept apart from the combo box selection. This lets operatorChanged
     * spot a selection that did not change and put back the previous choice when a binary operator
     * is refused.
     */
    private SearchOperator currentOperator = SearchOperator.AND;

    public SearchGroup(SearchQueryBuilderPanel builder, SearchGroup parentGroup) {
        this.builder = builder;
        this.parentGroup = parentGroup;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(2, 6, 2, 2)));

        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
        negateGroup.setName("negateGroup");
        operator.setName("operator");
        operator.setSelectedItem(currentOperator);
        header.add(negateGroup);
        header.add(new JLabel("Match"));
        header.add(operator);
        header.add(addRule);
        header.add(addGroup);
        if (parentGroup != null) {
            header.add(removeGroup);
        }
        header.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(header);

        childrenPanel.setLayout(new BoxLayout(childrenPanel, BoxLayout.Y_AXIS));
        childrenPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(childrenPanel);

        // The listeners are attached after the initial setSelectedItem, so setting up the box does
        // not run operatorChanged.
        operator.addActionListener(e -> operatorChanged());
        addRule.addActionListener(e -> addRule());
        addGroup.addActionListener(e -> addGroup());
        removeGroup.addActionListener(e -> this.parentGroup.removeChild(this));

        // Every group starts with one empty rule. The operator is AND at this point, so the rule
        // is created in non-binary mode.
        addRule();
    }

    public SearchRule addRule() {
        SearchRule rule = new SearchRule(this);
        addChild(rule);
        return rule;
    }

    public SearchGroup addGroup() {
        SearchGroup group = new SearchGroup(builder, this);
        addChild(group);
        return group;
    }

    private void addChild(JComponent child) {
        // Left alignment lets BoxLayout line the children up with the header at the left edge.
        child.setAlignmentX(Component.LEFT_ALIGNMENT);
        children.add(child);
        childrenPanel.add(child);
        updateControls();
        refresh();
    }

    /**
     * Called by a rule's Remove button and by a nested group's Remove Group button. In a binary
     * group, rule removal is disabled through setInBinaryGroup, so such a group keeps its two
     * rules.
     */
    void removeChild(JComponent child) {
        children.remove(child);
        childrenPanel.remove(child);
        updateControls();
        refresh();
    }

    /** Back to a single empty AND group. */
    public void clear() {
        children.clear();
        childrenPanel.removeAll();
        negateGroup.setSelected(false);
        currentOperator = SearchOperator.AND;
        // This fires operatorChanged. Because currentOperator is already AND, that call returns at
        // once. addRule then calls updateControls, which enables adding again.
        operator.setSelectedItem(SearchOperator.AND);
        addRule();
    }

    public ArrayList<JComponent> getChildren() {
        // The live list, not a copy.
        return children;
    }

    public SearchOperator getOperator() {
        return currentOperator;
    }

    SearchQueryBuilderPanel getBuilder() {
        return builder;
    }

    /**
     * A binary operator is refused for a group that holds another group or more than two rules; a
     * group with fewer rules gets empty ones up to two.
     */
    private void operatorChanged() {
        // Setting the selection from code also lands here, so the equality check turns the restore
        // at the refusal into a no-op. Example: a group holding three rules picks BEFORE. The size
        // exceeds two, so the warning shows, the box goes back to the old operator and nothing
        // changes.
        SearchOperator selected = (SearchOperator) operator.getSelectedItem();
        if (selected == currentOperator) {
            return;
        }
        if (selected.isBinary()) {
            boolean onlyRules = children.stream().allMatch(c -> c instanceof SearchRule);
            if (!onlyRules || children.size() > 2) {
                JOptionPane.showMessageDialog(this, selected + " relates exactly two rules.", "Search",
                        JOptionPane.WARNING_MESSAGE);
                operator.setSelectedItem(currentOperator);
                return;
            }
            // Set before padding, so each rule that addRule creates reads a binary operator and
            // starts with its time choice shown and Remove disabled. A group with one rule that
            // picks WITH gains one empty rule; an empty group gains two.
            currentOperator = selected;
            while (children.size() < 2) {
                addRule();
            }
        } else {
            // Going from a binary operator back to AND or OR keeps the existing rules;
            // updateControls then enables adding again.
            currentOperator = selected;
        }
        updateControls();
        refresh();
    }

    private void updateControls() {
        // Only direct rule children need the flag, since a binary group cannot hold groups.
        boolean binary = currentOperator.isBinary();
        addRule.setEnabled(!binary);
        addGroup.setEnabled(!binary);
        for (JComponent child : children) {
            if (child instanceof SearchRule) {
                ((SearchRule) child).setInBinaryGroup(binary);
            }
        }
    }

    private void refresh() {
        revalidate();
        repaint();
    }

    /** The group as a node of the search tree, with a node for each of its children. */
    public SearchTreeNode toSearchTreeNode() {
        // Built fresh on each call from the NOT box and the accepted operator. Each rule becomes a
        // leaf carrying its expression data, and each nested group recurses.
        SearchTreeNode node = new SearchTreeNode(currentOperator, negateGroup.isSelected());
        for (JComponent child : children) {
            if (child instanceof SearchRule) {
                node.add(new SearchTreeNode(((SearchRule) child).getExpressionData()));
            } else {
                node.add(((SearchGroup) child).toSearchTreeNode());
            }
        }
        return node;
    }

    /** Refills the participant, field and value choices of every rule from the builder's database. */
    void updateChoices() {
        // Recurses into nested groups, so every rule in the tree refreshes from the same builder.
        for (JComponent child : children) {
            if (child instanceof SearchRule) {
                ((SearchRule) child).updateChoices();
            } else {
                ((SearchGroup) child).updateChoices();
            }
        }
    }

    /**
     * One rule of a group: participant, field and value, each of which may be negated, whether the
     * field's annotation must not carry the value, how text is compared, and NOT for the whole rule.
     */
    public static class SearchRule extends JPanel {

        private static final long serialVersionUID = 1L;

        /**
         * The owning group. The rule asks it for the builder's choices and asks it to remove this
         * rule.
         */
        private final SearchGroup group;

        private final JCheckBox negateRule = new JCheckBox("NOT");
        private final JCheckBox negateParticipant = new JCheckBox("not");
        private final JComboBox<SearchQueryBuilderPanel.Choice> participant = new JComboBox<SearchQueryBuilderPanel.Choice>();
        private final JCheckBox negateField = new JCheckBox("not");
        private final JComboBox<SearchQueryBuilderPanel.Choice> field = new JComboBox<SearchQueryBuilderPanel.Choice>();
        private final JCheckBox negateValue = new JCheckBox("not");
        private final JComboBox<String> value = new JComboBox<String>();
        private final JCheckBox negateFieldAndValue = new JCheckBox("Field Without Value");
        private final JCheckBox exactWord = new JCheckBox("Exact Word");
        private final JCheckBox matchCase = new JCheckBox("Match Case");
        private final JLabel frameLabel = new JLabel("Compare");
        /**
         * Visible only in binary groups, but getExpressionData always passes its selection, which
         * defaults to ANY, the first item.
         */
        private final JComboBox<String> frame = new JComboBox<String>(new String[] {
                SearchExpressionData.FRAME_ANY, SearchExpressionData.FRAME_START, SearchExpressionData.FRAME_END });
        private final JButton remove = new JButton("Remove");

        public SearchRule(SearchGroup group) {
            this.group = group;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));

            negateRule.setName("negateRule");
            negateParticipant.setName("negateParticipant");
            participant.setName("participant");
            negateField.setName("negateField");
            field.setName("field");
            negateValue.setName("negateValue");
            value.setName("value");
            // Editable so that text outside the field's value list can be typed. The prototype
            // value fixes the box width regardless of how long the values are.
            value.setEditable(true);
            value.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
            negateFieldAndValue.setName("negateFieldAndValue");
            exactWord.setName("exactWord");
            matchCase.setName("matchCase");
            frame.setName("frame");

            JPanel first = new JPanel(new FlowLayout(FlowLayout.LEFT));
            first.add(negateRule);
            first.add(new JLabel("Participant"));
            first.add(negateParticipant);
            first.add(participant);
            first.add(new JLabel("Field"));
            first.add(negateField);
            first.add(field);
            first.setAlignmentX(Component.LEFT_ALIGNMENT);

            JPanel second = new JPanel(new FlowLayout(FlowLayout.LEFT));
            second.add(new JLabel("Value"));
            second.add(negateValue);
            second.add(value);
            second.add(negateFieldAndValue);
            second.add(exactWord);
            second.add(matchCase);
            second.add(frameLabel);
            second.add(frame);
            second.add(remove);
            second.setAlignmentX(Component.LEFT_ALIGNMENT);

            add(first);
            add(second);

            // The first fill happens before the field listener is attached, so updateValues runs
            // only once, at the end of updateChoices.
            updateChoices();
            field.addActionListener(e -> updateValues());
            remove.addActionListener(e -> this.group.removeChild(this));
            // Reads the group's operator, so a rule added by operatorChanged's padding loop starts
            // in binary mode.
            setInBinaryGroup(group.getOperator().isBinary());
        }

        void setInBinaryGroup(boolean binary) {
            frameLabel.setVisible(binary);
            frame.setVisible(binary);
            // Disabling Remove in a binary group keeps the group at exactly two rules.
            remove.setEnabled(!binary);
        }

        /** Keeps the chosen participant and field where the database still has them. */
        void updateChoices() {
            SearchQueryBuilderPanel builder = group.getBuilder();
            // Choices compare by id and name, so a participant or field that the new database also
            // has stays selected. Otherwise the non-editable box keeps the first item added, "Any
            // Participant" or "Any Field".
            SearchQueryBuilderPanel.Choice chosenParticipant = (SearchQueryBuilderPanel.Choice) participant.getSelectedItem();
            SearchQueryBuilderPanel.Choice chosenField = (SearchQueryBuilderPanel.Choice) field.getSelectedItem();

            participant.removeAllItems();
            for (SearchQueryBuilderPanel.Choice c : builder.participantChoices()) {
                participant.addItem(c);
            }
            if (chosenParticipant != null) {
                participant.setSelectedItem(chosenParticipant);
            }

            field.removeAllItems();
            for (SearchQueryBuilderPanel.Choice c : builder.fieldChoices()) {
                field.addItem(c);
            }
            if (chosenField != null) {
                field.setSelectedItem(chosenField);
            }
            updateValues();
        }

        /** The value list follows the field; typed text stays. */
        private void updateValues() {
            // The editor's text is read before the model is cleared, because clearing can change
            // it. Typed text survives a field change even when it is not among the new field's
            // values; empty text falls back to ANY_VALUE.
            Object typed = value.getEditor().getItem();
            value.removeAllItems();
            value.addItem(SearchQueryBuilderPanel.ANY_VALUE);
            SearchQueryBuilderPanel.Choice chosenField = (SearchQueryBuilderPanel.Choice) field.getSelectedItem();
            for (String name : group.getBuilder().valueNames(chosenField)) {
                value.addItem(name);
            }
            value.setSelectedItem(typed == null || typed.toString().isEmpty() ? SearchQueryBuilderPanel.ANY_VALUE : typed);
        }

        /**
         * A value picked from the field's list is a value name; anything else typed is text to
         * look for; "Any Value" or nothing is any value.
         */
        public SearchExpressionData getExpressionData() {
            SearchQueryBuilderPanel.Choice p = (SearchQueryBuilderPanel.Choice) participant.getSelectedItem();
            SearchQueryBuilderPanel.Choice f = (SearchQueryBuilderPanel.Choice) field.getSelectedItem();
            // The editor text is read rather than the selected item, so typed text that was never
            // committed still counts.
            Object typed = value.getEditor().getItem();
            String text = typed == null ? "" : typed.toString();

            String valueName = null;
            String valueText = "";
            // Example: a field whose values are "yes" and "no". Typing "yes" gives valueName "yes"
            // and empty valueText. Typing "ye" gives no valueName and valueText "ye". Blank text
            // or "Any Value" leaves both empty, which SearchExpressionData treats as any value.
            if (!text.trim().isEmpty() && !SearchQueryBuilderPanel.ANY_VALUE.equals(text)) {
                if (group.getBuilder().valueNames(f).contains(text)) {
                    valueName = text;
                } else {
                    valueText = text;
                }
            }
            // The "Any" choices carry a null id and name, so picking them passes null participant
            // and field, meaning any. p or f is null only when its box is empty.
            return new SearchExpressionData(p == null ? null : p.getName(), negateParticipant.isSelected(),
                    f == null ? null : f.getId(), f == null ? null : f.getName(), negateField.isSelected(),
                    valueName, valueText, negateValue.isSelected(), negateFieldAndValue.isSelected(),
                    exactWord.isSelected(), matchCase.isSelected(), negateRule.isSelected(),
                    (String) frame.getSelectedItem());
        }
    }
}
