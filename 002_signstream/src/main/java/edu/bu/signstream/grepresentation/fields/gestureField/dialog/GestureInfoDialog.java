package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The window of the gesture dialog. It is kept between uses and reloaded for each gesture it is
 * opened on; closing it drops the changes not yet entered.
 */
public class GestureInfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final GestureInfoPanel panel;

	public GestureInfoDialog(GestureFieldWrapper wrapper, GestureNRelatedView view) {
		// The dialog is non-modal, so the main window stays usable while it is open.
		super(SS3Singleton.getSignStreamApplication(), "Gesture", false);
		// Closing goes through discardChanges, which only hides the window. This keeps the dialog
		// for reuse.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		panel = new GestureInfoPanel(wrapper, view, this);
		setContentPane(panel);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				discardChanges();
			}
		});
		pack();
		setLocationRelativeTo(getOwner());
	}

	public GestureInfoPanel getGestureInfoPanel() {
		return panel;
	}

	/**
	 * Reloads the dialog for the gesture now selected in the given field.
	 */
	public void update(GestureFieldWrapper wrapper, GestureNRelatedView view) {
		// The panel is loaded first, so the type tab reads the newly current gesture.
		panel.update(wrapper, view);
		if (panel.getGestureTypePanel() != null) {
			panel.getGestureTypePanel().update();
		}
	}

	public GestureEventsEntity getCurrentGestureEntity() {
		return panel.getCurrentGestureEntity();
	}

	/**
	 * Closes the dialog without entering its changes; the gesture keeps what it had.
	 */
	public void discardChanges() {
		// Resets the check boxes to the gesture's stored types, so unentered checks are not shown
		// next time.
		if (panel.getGestureTypePanel() != null) {
			panel.getGestureTypePanel().update();
		}
		setVisible(false);
	}
}
