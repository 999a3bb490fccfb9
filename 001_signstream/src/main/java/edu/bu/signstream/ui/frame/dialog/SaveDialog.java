/*
 * Modal prompt asking whether to save changes before some pending action goes ahead. Don't Save
 * and Save both hide the dialog and then run onRun, and Save first saves the collection. Cancel
 * hides the dialog and runs onCancel instead, so the pending action is skipped.
 */
package edu.bu.signstream.ui.frame.dialog;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SaveDialog extends Dialog {
  public SaveDialog(Runnable onRun, Runnable onCancel) {
    SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    JButton dontSave = new JButton("Don't Save");
    dontSave.addActionListener(l -> {
      setVisible(false);
      onRun.run();
    });
    panel.add(dontSave);
    
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(l -> {
      setVisible(false);
      onCancel.run();
    });
    panel.add(cancel);
    
    JButton save = new JButton("Save");
    save.addActionListener(l -> {
      setVisible(false);
      // The save comes before onRun so that the action which follows sees the saved collection.
      app.saveCollection(SS3SignStreamApplication.SAVE);
      onRun.run();
    });
    panel.add(save);
    
    JPanel label = new JPanel();
    label.add(new JLabel("Save changes before proceeding?"));
    add(label);
    add(panel);
    
    // Deferred to the event queue so that Save asks for focus once construction has finished.
    SwingUtilities.invokeLater(save::requestFocus);
  }
}
