/*
 * Icon button that holds a boolean state and redraws its icon from the given function whenever the
 * state changes through toggle or set. The single-argument constructor starts in state true; every
 * instance is unfocusable, borderless and sized 24 by 22.
 */
package edu.bu.signstream.media.ui;

import java.awt.Dimension;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JButton;

public class ToggleButton extends JButton {
    private boolean state;
    private final Function<Boolean, Icon> icon;

    public ToggleButton(Function<Boolean, Icon> icon, boolean state) {
        this.icon = icon;
        this.state = state;
        setIcon(icon.apply(state));
        setFocusable(false);
        setBorderPainted(false);
        setPreferredSize(new Dimension(24, 22));
    }

    public ToggleButton(Function<Boolean, Icon> icon) {
        this(icon, true);
    }

    public boolean state() {
        return this.state;
    }

    public void toggle() {
        this.state = !this.state;
        setIcon(this.icon.apply(this.state));
    }

    public void set(boolean state) {
        this.state = state;
        setIcon(this.icon.apply(this.state));
    }
}
