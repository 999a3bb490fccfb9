/*
 * Lists the values of one coding-scheme field as clickable labels, followed by an "Add New..."
 * entry. Pressing a value passes its id to onSelect and hides the popup. Pressing "Add New..."
 * opens a FieldValueCreatePopup at the same screen position with the same onSelect and onCancel,
 * so a newly created value reaches the same caller. Escape runs onCancel. Loss of focus also runs
 * onCancel, unless a label has already been pressed, which the clicked flag records.
 */
package edu.bu.signstream.ui.popup;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FieldValueSelectPopup extends Popup {

    /**
     * Set by every mouse press before the popup hides itself. It stops the focus loss caused by
     * hiding, or by opening the create popup, from also firing onCancel. It is never reset.
     */
    private boolean clicked = false;

    public FieldValueSelectPopup(Field field, SignStreamSegmentPanel segmentPanel, Consumer<String> onSelect, Runnable onCancel) {

        setUndecorated(true);

        // Create the main panel
        JPanel panel = new JPanel();
        panel.setBackground(UIPalette.getBackground());
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Full weight, horizontal fill and REMAINDER width put each label on its own row,
        // stretched to the popup's width.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();
        // Add the list of values for the field to the panel
        HashMap<String, SS3FieldValue> values = new HashMap<>();

        // Load values from coding scheme
        SS3Field defaultField = dbScheme.getField(field.getFieldID());
        // If the scheme has no field with this id, no values are listed and only "Add New..." is
        // shown.
        if (defaultField != null) {
            for (SS3FieldValue val : defaultField.getValuesAsList()) {
                values.put(val.getId(), val);
            }
        }
        for (SS3FieldValue v : values.values()) {
            JLabel label = new JLabel(v.getName());
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The flag is set before setVisible(false) so that the resulting focusLost
                    // returns early.
                    clicked = true;
                    // Callback for click
                    onSelect.accept(v.getId());
                    setVisible(false);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // Hovering turns the label red, and leaving it sets it to black.
                    label.setForeground(Color.RED);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    label.setForeground(Color.BLACK);
                }
            });
            // Add the label to the panel
            panel.add(label, gbc);
        }

        // Add an option to add a new value to the field
        JLabel addNew = new JLabel("Add New...");
        addNew.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                clicked = true;
                // onSelect is passed as the create popup's onEnter, so the id of the new value
                // goes to the same callback as an existing pick.
                FieldValueCreatePopup popup = new FieldValueCreatePopup(field, segmentPanel, onSelect, onCancel);
                // The create popup is shown at this popup's location before this popup hides, so
                // it appears in its place.
                popup.setLocation(getLocation());
                popup.setVisible(true);
                setVisible(false);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                addNew.setForeground(Color.RED);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                addNew.setForeground(Color.BLACK);
            }
        });
        // Add the label to the panel
        panel.add(addNew, gbc);

        // Add a key listener for escape
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                int key = e.getKeyCode();
                if (key == KeyEvent.VK_ESCAPE) {
                    onCancel.run();
                    setVisible(false);
                }
            }
        });

        // Auto close on focus loss
        addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // A press has already run onSelect or handed control to the create popup, so this
                // focus loss is not a cancel.
                if (clicked) {
                    return;
                }
                onCancel.run();
                setVisible(false);
            }

            @Override
            public void focusGained(FocusEvent e) {

            }
        });

        // Add the panel to the popup
        add(panel);
        // Packing sizes the undecorated window to the rows that were added.
        pack();
        // Request focus for escape
        SwingUtilities.invokeLater(this::requestFocus);
    }
}
