package edu.bu.signstream.ui;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Row of dialog buttons, placed at the bottom right of a dialog in the order they are added.
 */
public class ButtonPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public ButtonPanel() {
        // Right-aligned with 5 pixels between buttons; the border keeps them 10 pixels off the
        // sides and bottom.
        super(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
    }
}
