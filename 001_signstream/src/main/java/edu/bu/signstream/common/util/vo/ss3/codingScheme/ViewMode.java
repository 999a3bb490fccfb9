/*
 * Names a set of display panels. Equality and hashing use only the id, while matches compares
 * panel sets regardless of id.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import edu.bu.signstream.common.util.Util;

import java.util.Collections;
import java.util.Set;

public class ViewMode {

    public final String id, label;
    public final Set<Panel> panels;

    /**
     * Wraps the set in an unmodifiable view, so it cannot be changed through this object, but
     * later changes to the caller's set still show through.
     */
    public ViewMode(String id, String label, Set<Panel> panels) {
        this.id = id;
        this.label = label;
        this.panels = Collections.unmodifiableSet(panels);
    }

    /**
     * Generates a fresh id with Util.uuid, reuses it as the label, and stores the caller's set
     * without wrapping it.
     */
    public ViewMode(Set<Panel> panels) {
        this.id = Util.uuid();
        this.label = this.id;
        this.panels = panels;
    }

    /**
     * True only when both sets hold the same elements: {A,B} matches {B,A}, but {A} does not match
     * {A,B}.
     */
    public boolean matches(ViewMode vm) {
        return panels.containsAll(vm.panels) && vm.panels.containsAll(panels);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ViewMode && ((ViewMode)obj).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
