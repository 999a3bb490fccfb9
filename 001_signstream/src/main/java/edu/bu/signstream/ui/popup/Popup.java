package edu.bu.signstream.ui.popup;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldPanel;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JDialog;

/**
 * Base of the application's small windows. Components added to it are stacked top to bottom;
 * subclasses build their content in the constructor and are shown with display.
 */
public abstract class Popup extends JDialog {
    private static final long serialVersionUID = 1L;

    public Popup() {
        // Owned by the main window, so getOwner gives the window that display centres on.
        super(SS3Singleton.getSignStreamApplication());
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    }

    /**
     * Shows the popup centred on the main window.
     */
    public void display() {
        display(getOwner());
    }

    /**
     * Shows the popup centred on the coding scheme editor it belongs to.
     */
    public void display(CSFieldPanel panel) {
        // The cast selects the private overload; without it this method would call itself.
        display((Component) panel);
    }

    private void display(Component relativeTo) {
        // pack comes first, because centring needs the final size.
        pack();
        setLocationRelativeTo(relativeTo);
        setVisible(true);
    }
}
