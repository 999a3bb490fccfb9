package edu.bu.signstream.ui.popup;

import edu.bu.signstream.common.util.UIPalette;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * One-line editor seeded with old. Enter and focus loss commit the text; Escape cancels.
 */
public class TextEntryPopup extends Popup {
    public TextEntryPopup(String old, Consumer<String> onEnter, Runnable onCancel) {

        // make sure there isn't a titlebar or anything
        setUndecorated(true);

        JTextField label = new JTextField(old);
        label.setPreferredSize(new Dimension(250, 17));
        label.setBackground(UIPalette.getBackground());
        add(label);

        // Set up key handlers for escape and enter
        label.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                int key = e.getKeyCode();
                if (key == KeyEvent.VK_ESCAPE) {
                    onCancel.run();
                    setVisible(false);
                }
                if (key == KeyEvent.VK_ENTER) {
                    onEnter.accept(label.getText());
                    // Hidden after committing, so the focus loss that follows sees the popup
                    // invisible and does not commit a second time.
                    setVisible(false);
                }
            }
        });

        // Auto close on focus loss
        label.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Only commits while still visible. After Enter or Escape the popup is already
                // hidden, so focus loss just closes it.
                if (isVisible()) {
                    // We might be invisible due to enter being pressed
                    onEnter.accept(label.getText());
                }
                setVisible(false);
            }
        });

        // Pack the popup and request focus on the text field
        pack();
        SwingUtilities.invokeLater(label::requestFocus);
    }
}
