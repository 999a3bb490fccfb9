package edu.bu.signstream.ui.panels.search;

/**
 * The settings of one search rule: which participant's tiers, which field and which value are
 * sought, which of them are negated, how text is compared, and, inside a WITH, BEFORE or AFTER
 * group, which time of the matching annotation (ANY, START or END) is compared.
 * A null participant, field or value stands for any.
 */
public class SearchExpressionData {

    /**
     * These are the values of frameSearchBy, offered in a rule's Compare list of a binary group.
     */
    public static final String FRAME_ANY = "ANY";
    public static final String FRAME_START = "START";
    public static final String FRAME_END = "END";

    private final String participantName;
    private final boolean negateParticipant;
    private final String fieldID;
    private final String fieldName;
    private final boolean negateField;
    private final String valueName;
    private final String valueText;
    private final boolean negateValue;
    private final boolean negateFieldAndValue;
    private final boolean exactWord;
    private final boolean matchCase;
    private final boolean negateRule;
    private final String frameSearchBy;

    /**
     * @param fieldID   the coding-scheme field, or null for any field or a field group such as
     *                  "any gloss", which fieldName then names
     * @param valueName a value of the field picked from its list, or null
     * @param valueText text typed for the value; it takes precedence over valueName when not blank
     */
    public SearchExpressionData(String participantName, boolean negateParticipant, String fieldID, String fieldName,
            boolean negateField, String valueName, String valueText, boolean negateValue,
            boolean negateFieldAndValue, boolean exactWord, boolean matchCase, boolean negateRule,
            String frameSearchBy) {
        this.participantName = participantName;
        this.negateParticipant = negateParticipant;
        this.fieldID = fieldID;
        this.fieldName = fieldName;
        this.negateField = negateField;
        this.valueName = valueName;
        // A null text becomes empty, so getValueText and isAnyValue need no null check.
        this.valueText = valueText == null ? "" : valueText;
        this.negateValue = negateValue;
        this.negateFieldAndValue = negateFieldAndValue;
        this.exactWord = exactWord;
        this.matchCase = matchCase;
        this.negateRule = negateRule;
        this.frameSearchBy = frameSearchBy;
    }

    public String getParticipantName() {
        return participantName;
    }

    public boolean isAnyParticipant() {
        return participantName == null;
    }

    public boolean isNegateParticipant() {
        return negateParticipant;
    }

    public String getFieldID() {
        return fieldID;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAnyField() {
        // A field group such as "any gloss" has a name but no id, so it is not any field.
        return fieldID == null && fieldName == null;
    }

    public boolean isNegateField() {
        return negateField;
    }

    public String getValueName() {
        return valueName;
    }

    /** Never null; empty when no text was typed. */
    public String getValueText() {
        return valueText;
    }

    public boolean isAnyValue() {
        // Blank text counts as no text. For example, "  " with no value name is any value.
        return valueName == null && valueText.trim().isEmpty();
    }

    public boolean isNegateValue() {
        return negateValue;
    }

    public boolean isNegateFieldAndValue() {
        return negateFieldAndValue;
    }

    public boolean isExactWord() {
        return exactWord;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public boolean isNegateRule() {
        return negateRule;
    }

    public String getFrameSearchBy() {
        return frameSearchBy;
    }

    /**
     * A negation needs something specific to negate: a named participant, a single field, a
     * value.
     */
    public boolean isValidData() {
        if (negateParticipant && isAnyParticipant()) {
            return false;
        }
        // This tests the id rather than isAnyField, so a field group, which has no id, cannot be
        // negated either.
        if (negateField && fieldID == null) {
            return false;
        }
        // Negating a value, or a field together with its value, needs a value name or non-blank
        // text.
        if ((negateValue || negateFieldAndValue) && isAnyValue()) {
            return false;
        }
        return true;
    }
}
