package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.ui.panels.codingScheme.CSFieldDialog;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the field dialog of a pane, where fields are shown, hidden, added and edited. The dialog
 * is first brought up to date with the pane's current utterance and field visibility.
 */
class AddNewFieldListener implements ActionListener {

	private final NonManualFieldsButtonPanel buttonPanel;

	public AddNewFieldListener(NonManualFieldsButtonPanel buttonPanel) {
		this.buttonPanel = buttonPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CSFieldDialog dialog = buttonPanel.getNonManualFieldsLabelView().getCSFieldDialog();
		CSFieldPanel panel = dialog.getCSFieldPanel();
		// Both refreshes run before the dialog is shown, so it never appears with the state left
		// from an earlier opening.
		panel.updateCurrentUtterance();
		panel.discard();
		dialog.setVisible(true);
	}
}
