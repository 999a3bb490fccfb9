/*
 * Models one field of a coding scheme: its identity, its display settings (label, prefix,
 * alignment, color, order, group) and a map of SS3FieldValue objects keyed by each value's id.
 * Values enter through addValue or setValues, and callers read them as the live map, by id or as a
 * fresh list. setGroup turns known group names into a numeric groupID, and cloneField builds a
 * copy with newly cloned values. compareTo sorts fields by display order, and equals compares the
 * settings and then both value maps entry by entry.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import edu.bu.signstream.common.util.Util;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SS3Field implements Serializable, Comparable<Object> {
    private static final long serialVersionUID = 1L;
    /**
     * Shared and mutable, and read only when a field is constructed, so changing it affects only
     * fields created afterwards.
     */
    public static Color defaultColor = Color.black;

    /**
     * An enumeration for the different types of labeling alignment and positioning.
     */
    public static enum Alignment {
        /**
         * Each constant carries a short code returned by getLabel; for example RIGHT_LEFT gives
         * "RL".
         */
        RIGHT("R"),
        LEFT("L"),
        CENTER("C"),
        RIGHT_LEFT("RL");
        private String label;

        private Alignment(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private String id;
    private String name;
    private String label;
    private String prefix;
    private String type;
    /**
     * Fields that are never given an alignment stay CENTER, and equals compares them as centered.
     */
    private Alignment alignment = Alignment.CENTER;
    private boolean deleted = false;
    // the 'order' of the field when it is displayed
    private int order;
    private Color color = defaultColor;
    // the group to which this field belongs
    private String group = "";
    // a field may have no comment
    private String comment = "";
    private String legacyID;
    private HashMap<String, SS3FieldValue> values = new HashMap<String, SS3FieldValue>();
    /**
     * -1 marks a group with no known mapping; setGroup leaves this value alone for names it does
     * not recognise.
     */
    private int groupID = -1;

    public int getGroupID() {
        return this.groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getGroup() {
        return this.group;
    }

    /**
     * group must be non-null because equals is called on it after the assignment. Several names
     * share one number (HEAD, SPEECH, MANUAL and GESTURE all give 0), so groupID alone does not
     * tell groups apart. An unknown name keeps the previous groupID: setGroup("FACE") gives 1, and
     * a later setGroup("OTHER") still leaves 1.
     */
    public void setGroup(String group) {
        this.group = group;
        if (group.equals("HEAD")) {
            setGroupID(0);
        } else if (group.equals("FACE")) {
            setGroupID(1);
        } else if (group.equals("BODY")) {
            setGroupID(2);
        } else if (group.equals("GRAMMATICAL")) {
            setGroupID(3);
        } else if (group.equals("SPEECH")) {
            setGroupID(0);
        } else if (group.equals("Generic")) {
            setGroupID(1);
        } else if (group.equals("MANUAL")) {
            setGroupID(0);
        } else if (group.equals("GESTURE")) {
            setGroupID(0);
        } else if (group.equals("DOM_GESTURE_CATEGORY")) {
            setGroupID(1);
        } else if (group.equals("NDOM_GESTURE_CATEGORY")) {
            setGroupID(2);
        }
    }

    /**
     * legacyID and comment are not copied and keep their defaults in the copy.
     */
    public SS3Field cloneField() {
        SS3Field field = new SS3Field();
        field.setId(this.getId());
        field.setGroup(this.getGroup());
        // Runs after setGroup so the copy keeps the source's groupID even when it was set directly
        // or the group name has no mapping.
        field.setGroupID(this.getGroupID());
        field.setName(this.getName());
        field.setLabel(this.getLabel());
        field.setPrefix(this.getPrefix());
        field.setOrder(this.getOrder());
        // The Color overload is chosen here, so the copy gets the same Color object with no hex
        // conversion.
        field.setColor(this.getColor());
        field.setType(this.getType());
        field.setAlignment(this.getAlignment());
        field.setDeleted(this.isDeleted());
        // Each value is rebuilt through cloneFieldValue, so the copy owns separate SS3FieldValue
        // objects, although any CSHandShapeItem they hold is still shared.
        ArrayList<SS3FieldValue> lValues = this.getValuesAsList();
        for (int i = 0; i < lValues.size(); i++) {
            field.addValue(lValues.get(i).cloneFieldValue());
        }
        return field;
    }

    public void setLegacyID(String legacyID) {
        this.legacyID = legacyID;
    }

    public String getLegacyID() {
        return this.legacyID;
    }

    /**
     * Keyed by the value's id, so adding a second value with the same id replaces the first.
     */
    public void addValue(SS3FieldValue value) {
        values.put(value.getId(), value);
    }

    /**
     * Removes whatever entry has this id, even if the stored object is a different one.
     */
    public void remove(SS3FieldValue value) {
        values.remove(value.getId());
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return this.alignment;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * Converts a hex color string through Util.hexString2Color, while the other overload stores a
     * Color directly.
     */
    public void setColor(String color) {
        this.color = Util.hexString2Color(color);
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    // if the label is null or empty, return the name
    public String getLabelOrName() {
        if (this.label != null && this.label.length() > 0) {
            return this.label;
        } else {
            return this.name;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getType() {
        return this.type;
    }

    public int getOrder() {
        return this.order;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public SS3FieldValue getFieldValue(String valueID) {
        return values.get(valueID);
    }

    /**
     * Returns the map itself and not a copy, so callers who change it change this field's values.
     */
    public HashMap<String, SS3FieldValue> getValues() {
        return this.values;
    }

    /**
     * Sorts ascending by order: order 3 against order 5 gives -2. Any object that is not an
     * SS3Field gives -1.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof SS3Field)) {
            return -1;
        }
        SS3Field other = (SS3Field) obj;
        return (this.getOrder() - other.getOrder());
    }

    /**
     * Builds a new list on each call in HashMap iteration order, which is not sorted; the elements
     * are the stored objects themselves.
     */
    public ArrayList<SS3FieldValue> getValuesAsList() {

        Set<String> set = values.keySet();
        Iterator<String> it = set.iterator();
        ArrayList<SS3FieldValue> list = new ArrayList<SS3FieldValue>();
        while (it.hasNext()) {
            SS3FieldValue value = values.get(it.next());
            list.add(value);
        }
        return list;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Text that is not a number, including null (parseInt throws NumberFormatException for it),
     * leaves order unchanged: "7" sets 7, and "abc" keeps the old value.
     */
    public void setOrder(String value) {
        try {
            this.order = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
    }


    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Adds to the existing entries without clearing them, so call removeAllValues first to replace
     * the whole set.
     */
    public void setValues(ArrayList<SS3FieldValue> list) {
        for (int i = 0; i < list.size(); i++) {
            addValue(list.get(i));
        }

    }

    public void removeAllValues() {
        values.clear();
    }


    /**
     * Null name or label print as "null"; name "Gaze", label "G" and an empty comment give "Gaze
     * <G>".
     */
    public String toString() {
        return name + " <" + label + ">" + comment;
    }

    /**
     * legacyID and comment take no part in the comparison; every other setting and the value map
     * must match.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SS3Field)) {
            return false;
        }
        SS3Field field = (SS3Field) o;
        if (this.isDeleted() != field.isDeleted()) {
            return false;
        } else if (this.getId() == null && field.getId() != null) {
            return false;
        } else if (this.getId() != null && field.getId() == null) {
            return false;
        } else if (this.getId() != null && !this.getId().equals(field.getId())) {
            return false;
        } else if (this.getName() == null && field.getName() != null) {
            return false;
        } else if (this.getName() != null && field.getName() == null) {
            return false;
        } else if (this.getName() != null && !this.getName().equals(field.getName())) {
            return false;
        } else if (this.getLabel() == null && field.getLabel() != null) {
            return false;
        } else if (this.getLabel() != null && field.getLabel() == null) {
            return false;
        } else if (this.getLabel() != null && !this.getLabel().equals(field.getLabel())) {
            return false;
        } else if (this.getPrefix() == null && field.getPrefix() != null) {
            return false;
        } else if (this.getPrefix() != null && field.getPrefix() == null) {
            return false;
        } else if (this.getPrefix() != null && !this.getPrefix().equals(field.getPrefix())) {
            return false;
        } else if (this.getType() == null && field.getType() != null) {
            return false;
        } else if (this.getType() != null && field.getType() == null) {
            return false;
        } else if (this.getType() != null && !this.getType().equals(field.getType())) {
            return false;
        } else if (this.getAlignment() == null && field.getAlignment() != null) {
            return false;
        } else if (this.getAlignment() != null && field.getAlignment() == null) {
            return false;
        } else if (this.getAlignment() != null && !this.getAlignment().equals(field.getAlignment())) {
            return false;
        } else if (this.getOrder() == -1 && field.getOrder() != -1) {
            return false;
        } else if (this.getOrder() != -1 && field.getOrder() == -1) {
            return false;
        } else if (this.getOrder() != -1 && this.getOrder() != field.getOrder()) {
            return false;
        } else if (this.getColor() == null && field.getColor() != null) {
            return false;
        } else if (this.getColor() != null && field.getColor() == null) {
            return false;
        } else if (this.getColor() != null && !this.getColor().equals(field.getColor())) {
            return false;
        } else if (this.getGroup() == null && field.getGroup() != null) {
            return false;
        } else if (this.getGroup() != null && field.getGroup() == null) {
            return false;
        } else if (this.getGroup() != null && !this.getGroup().equals(field.getGroup())) {
            return false;
        } else if (this.getGroupID() == -1 && field.getGroupID() != -1) {
            return false;
        } else if (this.getGroupID() != -1 && field.getGroupID() == -1) {
            return false;
        } else if (this.getGroupID() != -1 && this.getGroupID() != field.getGroupID()) {
            return false;
        }

        // Sizes must match, and each value here must have an equal value under the same id in the
        // other field. Two fields with no values are equal on their settings alone.
        if (this.getValues().size() != field.values.size()) {
            return false;
        } else if (this.getValues().size() > 0) {
            Iterator<SS3FieldValue> it = this.getValues().values().iterator();
            while (it.hasNext()) {
                SS3FieldValue value = it.next();
                SS3FieldValue fieldValue = field.getFieldValue(value.getId());
                if (fieldValue == null) return false;
                if (!value.equals(fieldValue)) return false;
            }
        }
        if (field.getValues().size() > 0) { // check the other direction as well
            Iterator<SS3FieldValue> it = field.getValues().values().iterator();
            while (it.hasNext()) {
                SS3FieldValue value = it.next();
                SS3FieldValue fieldValue = this.getFieldValue(value.getId());
                if (fieldValue == null) return false;
                if (!value.equals(fieldValue)) return false;
            }
        }
        return true;
    }

}
