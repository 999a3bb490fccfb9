/*
 * Holds one selectable value of a field: its id, name, label, iid, type, an optional
 * CSHandShapeItem, a letter, the id of its parent field and a legacyID. SS3Field stores these by
 * id, copies them through cloneFieldValue and compares them with equals. compareTo sorts values by
 * name, ignoring case, through toString.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeItem;

import java.io.Serializable;

public class SS3FieldValue implements Serializable, Comparable {
    private String id;
    private String name;
    private String label;
    private String iid;
    private String type;
    /**
     * null means no hand shape is attached; equals compares a non-null item using the item's own
     * equals.
     */
    private CSHandShapeItem item = null;
    /**
     * Starts as an empty string and not null.
     */
    private String letter = "";
    private String parentFieldID;
    private String legacyID;

    public SS3FieldValue() {
    }

    /**
     * The copy shares the same CSHandShapeItem object. letter stays "" and parentFieldID stays
     * null in the copy.
     */
    public SS3FieldValue cloneFieldValue() {
        SS3FieldValue value = new SS3FieldValue();
        value.setId(this.getId());
        value.setName(this.getName());
        value.setLabel(this.getLabel());
        value.setIid(this.getIid());
        value.setType(this.getType());
        value.setLegacyID(this.getLegacyID());
        value.setCSHandShapeItem(this.item);
        return value;
    }

    public CSHandShapeItem getCSHandShapeItem() {
        return this.item;
    }

    public void setCSHandShapeItem(CSHandShapeItem item) {
        this.item = item;
    }

    /**
     * Both objects must be SS3FieldValue instances, or the cast throws ClassCastException, and
     * both names must be non-null, since a null name makes compareToIgnoreCase throw. "flat"
     * against "Fist" is positive because 'l' sorts after 'i' once case is ignored.
     */
    public int compareTo(Object obj) {
        SS3FieldValue other = (SS3FieldValue) obj;
        return (this.toString().compareToIgnoreCase(other.toString()));

    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setLegacyID(String legacyID) {
        this.legacyID = legacyID;
    }

    public String getLegacyID() {
        return this.legacyID;
    }

    public String getId() {
        return this.id;
    }

    public String getIid() {
        return iid;
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setIid(String value) {
        iid = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    // if the label is null or empty, return the name
    public String getLabelOrName() {
        if (this.label != null && this.label.length() > 0)
            return this.label;
        else
            return this.name;
    }

    public String getParentFieldID() {
        return parentFieldID;
    }

    public void setParentFieldID(String parentFieldID) {
        this.parentFieldID = parentFieldID;
    }

    /**
     * Returns the name alone, which may be null; compareTo sorts on this string.
     */
    public String toString() {
        return name;
    }

    /**
     * Compares id, name, label, iid, type, hand-shape item and parentFieldID, each of which may be
     * null on both sides; letter and legacyID do not affect the result.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SS3FieldValue)) {
            return false;
        }
        SS3FieldValue value = (SS3FieldValue) o;
        if (this.getId() == null && value.getId() != null) {
            return false;
        } else if (this.getId() != null && value.getId() == null) {
            return false;
        } else if (this.getId() != null && !this.getId().equals(value.getId())) {
            return false;
        } else if (this.getName() == null && value.getName() != null) {
            return false;
        } else if (this.getName() != null && value.getName() == null) {
            return false;
        } else if (this.getName() != null && !this.getName().equals(value.getName())) {
            return false;
        } else if (this.getLabel() == null && value.getLabel() != null) {
            return false;
        } else if (this.getLabel() != null && value.getLabel() == null) {
            return false;
        } else if (this.getLabel() != null && !this.getLabel().equals(value.getLabel())) {
            return false;
        } else if (this.getIid() == null && value.getIid() != null) {
            return false;
        } else if (this.getIid() != null && value.getIid() == null) {
            return false;
        } else if (this.getIid() != null && !this.getIid().equals(value.getIid())) {
            return false;
        } else if (this.getType() == null && value.getType() != null) {
            return false;
        } else if (this.getType() != null && value.getType() == null) {
            return false;
        } else if (this.getType() != null && !this.getType().equals(value.getType())) {
            return false;
        } else if (this.getCSHandShapeItem() == null && value.getCSHandShapeItem() != null) {
            return false;
        } else if (this.getCSHandShapeItem() != null && value.getCSHandShapeItem() == null) {
            return false;
        } else if (this.getCSHandShapeItem() != null && !this.getCSHandShapeItem().equals(value.getCSHandShapeItem())) {
            return false;
        } else if (this.getParentFieldID() == null && value.getParentFieldID() != null) {
            return false;
        } else if (this.getParentFieldID() != null && value.getParentFieldID() == null) {
            return false;
        } else if (this.getParentFieldID() != null && !this.getParentFieldID().equals(value.getParentFieldID())) {
            return false;
        }
        return true;
    }
}
