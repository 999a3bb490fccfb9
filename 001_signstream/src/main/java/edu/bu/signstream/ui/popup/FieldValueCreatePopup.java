/*
 * Collects a name and a label for a new value of one coding-scheme field and adds that value to
 * the segment panel's database coding scheme. When Done is pressed with both entries non-blank, it
 * builds an SS3FieldValue with a fresh unique id, appends it to the matching SS3Field and passes
 * the new id to onEnter. Cancel, Escape and loss of window focus all run onCancel. Every path
 * hides the popup with setVisible(false) rather than disposing it. FieldValueSelectPopup opens it
 * from its "Add New..." entry and passes along its own callbacks.
 */
package edu.bu.signstream.ui.popup;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FieldValueCreatePopup extends Popup {
    public FieldValueCreatePopup(Field field, SignStreamSegmentPanel segmentPanel, Consumer<String> onEnter, Runnable onCancel) {

        setUndecorated(true);

        // Make the content of the popup
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new EmptyBorder(5, 0, 0, 0));
        // One constraints object is reused for every component and changed between adds.
        // GridBagLayout stores a copy per component, so later changes do not move components
        // already added.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;

        JLabel title = new JLabel("Field Specification Editor");
        UserInterfaceUtil.setLabelLNF(title);
        // The title spans three columns on row 0. Row 1 is left empty, so the input rows start at
        // row 2.
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(title, gbc);

        JLabel nameLbl = new JLabel("New Value Name:");
        UserInterfaceUtil.setLabelLNF(nameLbl);
        gbc.gridy = 2;
        gbc.gridx = 0;
        // Labels go in column 0, text fields in column 2 and buttons in column 4. gridy is not
        // reset between adds, so Done shares row 2 with the name field and Cancel shares row 3
        // with the label field.
        gbc.gridwidth = 1;
        panel.add(nameLbl, gbc);
        panel.add(Box.createHorizontalStrut(10));

        JTextField name = new JTextField(15);
        UserInterfaceUtil.setTextFieldLNF(name);
        gbc.gridx = 2;
        panel.add(name, gbc);
        panel.add(Box.createHorizontalStrut(10));

        JButton ok = new JButton("Done");
        ok.setToolTipText("Add new Value to local coding schema, set Value to selected Event");
        gbc.gridx = 4;
        panel.add(ok, gbc);

        JLabel labelLbl = new JLabel("New Value Label:");
        UserInterfaceUtil.setLabelLNF(labelLbl);
        gbc.gridy = 3;
        gbc.gridx = 0;
        panel.add(labelLbl, gbc);
        panel.add(Box.createHorizontalStrut(10));

        JTextField label = new JTextField(15);
        UserInterfaceUtil.setTextFieldLNF(label);
        gbc.gridx = 2;
        panel.add(label, gbc);
        panel.add(Box.createHorizontalStrut(10));

        JButton cancel = new JButton("Cancel");
        gbc.gridx = 4;
        panel.add(cancel, gbc);

        setBackground(UIPalette.getBackground());
        add(panel);

        // Functionality for done button
        ok.addActionListener((l)->{
            // Both entries must have a non-whitespace character. Otherwise the click does nothing,
            // the popup stays open and the coding scheme is untouched.
            if (name.getText() == null || name.getText().isBlank() || label.getText() == null || label.getText().isBlank()) {
                // Either field is empty, so surely this is a mistake.
                return;
            }
            SS3FieldValue value = new SS3FieldValue();
            // The generated id, not the typed name, is what identifies the value and what onEnter
            // receives.
            value.setId(Util.getUniqueNumber());
            value.setName(name.getText());
            value.setLabel(label.getText());
            SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();
            // The field is looked up by id in the shared database scheme, so the added value
            // appears the next time FieldValueSelectPopup lists this field's values.
            SS3Field dbField = dbScheme.getField(field.getFieldID());
            dbField.addValue(value);
            // The callback runs only after the value is already in the scheme, so the receiver can
            // resolve the id right away.
            onEnter.accept(value.getId());
            setVisible(false);
        });

        // Functionality for cancel button
        cancel.addActionListener((l)->{
            onCancel.run();
            setVisible(false);
        });

        // Add key listener for escape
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
                // Any loss of window focus counts as a cancel and runs onCancel.
                onCancel.run();
                setVisible(false);
            }

            @Override
            public void focusGained(FocusEvent e) {

            }
        });

        // Pack the popup and request focus on the text field
        pack();
        // The focus request is deferred to the event queue so that it runs after the popup has
        // been packed and shown, leaving the cursor in the name field.
        SwingUtilities.invokeLater(name::requestFocus);
    }
}
