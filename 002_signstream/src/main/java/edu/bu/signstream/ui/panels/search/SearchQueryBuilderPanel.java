package edu.bu.signstream.ui.panels.search;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import edu.bu.signstream.common.util.Util;

/**
 * Builds the query as a tree of groups and rules. The outer group is the root of the tree; the
 * participants, fields and values offered in the rules are those of the search domain.
 */
public class SearchQueryBuilderPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * This is the first item of every value list. A rule treats it as no value.
     */
    static final String ANY_VALUE = "Any Value";

    /** Field choices that stand for both hands' gloss or gesture fields; SearchEngine knows them by name. */
    private static final String ANY_GLOSS = "any gloss";
    private static final String ANY_GESTURE = "any ges";

    private SS3Database database;
    private final SearchGroup outerSearchGroup;

    public SearchQueryBuilderPanel(SS3Database database) {
        this.database = database;
        setLayout(new BorderLayout());
        outerSearchGroup = new SearchGroup(this, null);
        JScrollPane scroller = new JScrollPane(outerSearchGroup);
        scroller.setPreferredSize(new Dimension(820, 260));
        add(scroller, BorderLayout.CENTER);
    }

    public SearchGroup getOuterSearchGroup() {
        return outerSearchGroup;
    }

    /** A new tree built from the groups and rules as they are now. */
    public SearchTreeNode getRootSearchTreeNode() {
        return outerSearchGroup.toSearchTreeNode();
    }

    /** The search domain changed: the rules offer the new database's participants and fields. */
    public void updateQuery(SS3Database database) {
        this.database = database;
        outerSearchGroup.updateChoices();
        revalidate();
        repaint();
    }

    /** "Any Participant", then the participant of every segment tier, once each. */
    ArrayList<Choice> participantChoices() {
        ArrayList<Choice> choices = new ArrayList<Choice>();
        // A null name means any participant in SearchExpressionData.
        choices.add(new Choice(null, null, "Any Participant"));
        if (database == null) {
            return choices;
        }
        // A LinkedHashSet keeps the first-seen order and lists a participant that appears on
        // several tiers or partitions only once.
        LinkedHashSet<String> labels = new LinkedHashSet<String>();
        for (SS3TemporalPartition partition : database.getSS3GlossWindow().getTemporalPartitions()) {
            for (SS3GlossWindowSegment tier : partition.getTemporalPartitionSegments()) {
                // A tier with no participant offers no choice.
                if (tier.getParticipant() != null) {
                    labels.add(tier.getParticipantLabel());
                }
            }
        }
        for (String label : labels) {
            choices.add(new Choice(null, label, label));
        }
        return choices;
    }

    /** "Any Field", the gloss and gesture pairs, then the coding-scheme fields in their order. */
    ArrayList<Choice> fieldChoices() {
        ArrayList<Choice> choices = new ArrayList<Choice>();
        choices.add(new Choice(null, null, "Any Field"));
        // A field group has a name but no id. It is therefore not any field, and isValidData
        // refuses to negate it.
        choices.add(new Choice(null, ANY_GLOSS, ANY_GLOSS));
        choices.add(new Choice(null, ANY_GESTURE, ANY_GESTURE));
        if (database == null || database.getSS3CodingScheme() == null) {
            return choices;
        }
        for (SS3Field field : database.getSS3CodingScheme().getSortedFields()) {
            // Deleted fields are left out. A rule whose field was deleted falls back to "Any
            // Field" in updateChoices.
            if (!field.isDeleted()) {
                choices.add(new Choice(field.getId(), field.getName(), field.getLabelOrName()));
            }
        }
        return choices;
    }

    /** The value names of the chosen field; a hand pair offers those of its dominant field. */
    ArrayList<String> valueNames(Choice fieldChoice) {
        ArrayList<String> names = new ArrayList<String>();
        if (fieldChoice == null || database == null || database.getSS3CodingScheme() == null) {
            return names;
        }
        String fieldID = fieldChoice.getId();
        // The gloss and gesture pairs are matched by name, since they have no id.
        if (ANY_GLOSS.equals(fieldChoice.getName())) {
            fieldID = Util.DOM_GLOSS_FIELD_ID;
        } else if (ANY_GESTURE.equals(fieldChoice.getName())) {
            fieldID = Util.DOM_GESTURE_FIELD_ID;
        }
        SS3Field field = fieldID == null ? null : database.getSS3CodingScheme().getField(fieldID);
        if (field == null) {
            return names;
        }
        for (SS3FieldValue value : field.getValuesAsList()) {
            // Values without a name are skipped, and a repeated name is listed once, at its first
            // place.
            if (value.getName() != null && !names.contains(value.getName())) {
                names.add(value.getName());
            }
        }
        return names;
    }

    /** An entry of a participant or field list: the id and name a rule passes on, and the text shown. */
    static class Choice {
        private final String id;
        private final String name;
        private final String text;

        Choice(String id, String name, String text) {
            this.id = id;
            this.name = name;
            this.text = text;
        }

        String getId() {
            return id;
        }

        String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            // Equality ignores the shown text, so updateChoices can find a chosen entry in a
            // freshly built list.
            return o instanceof Choice && Objects.equals(id, ((Choice) o).id) && Objects.equals(name, ((Choice) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
