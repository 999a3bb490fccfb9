/*
 * Wraps a CreateUpdateMacroUnit panel in a dialog owned by the application window and keeps the
 * title in step with the panel's function. The constructor and update both hand the data to the
 * panel and then repack, since what the panel shows can change its size. The close button does not
 * hide the window by itself; it runs the panel's cancelEntry instead.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.util.signbank.SignBankResourceCollection;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * Window of the CreateUpdateMacroUnit panel, which creates (function 10) or edits (function 11)
 * a macro unit. Closing the window counts as the panel's Cancel.
 */
public class CreateUpdateMacroUnitDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final CreateUpdateMacroUnit macroUnitPanel;

	public CreateUpdateMacroUnitDialog(int function, SS3Database db, Excerpt excerpt,
			ArrayList<LoadedMediaFile> videoFiles, ArrayList<LoadedMediaFile> audioFiles, SS3MediaLibrary mediaLibrary,
			ParticipantsLibrary participantsLibrary, ParticipantsLibrary annotatorsLibrary,
			SignBankResourceCollection resourceCollection, SignStreamSegmentPanel segmentPanel,
			SS3SignStreamApplication application) {
		// JDialog(Frame) makes a dialog that is not modal, so the application window stays usable
		// while it is open.
		super(application);
		setTitle(titleOf(function));
		macroUnitPanel = new CreateUpdateMacroUnit(function, db, excerpt, videoFiles, audioFiles, mediaLibrary,
				participantsLibrary, annotatorsLibrary, resourceCollection, segmentPanel, this, application);

		// Without DO_NOTHING_ON_CLOSE the window would hide before cancelEntry ran; here whether
		// and how it closes is left to the panel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				macroUnitPanel.cancelEntry();
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(macroUnitPanel, BorderLayout.CENTER);
		pack();
	}

	/**
	 * Loads another macro unit into the dialog.
	 */
	public void update(int function, SS3Database db, Excerpt excerpt, ArrayList<LoadedMediaFile> videoFiles,
			ArrayList<LoadedMediaFile> audioFiles, SS3MediaLibrary mediaLibrary,
			ParticipantsLibrary participantsLibrary, ParticipantsLibrary annotatorsLibrary,
			SignBankResourceCollection resourceCollection) {
		setTitle(titleOf(function));
		macroUnitPanel.update(function, db, videoFiles, audioFiles, mediaLibrary, participantsLibrary,
				annotatorsLibrary, resourceCollection);
		// Repacked because the newly loaded unit may need a different size than the last one.
		pack();
	}

	public CreateUpdateMacroUnit getMacroUnitPanel() {
		return macroUnitPanel;
	}

	private static String titleOf(int function) {
		// Any function other than FUNCTION_UPDATE, for instance the create function, gets the "New
		// Macro Unit" title.
		return function == CreateUpdateMacroUnit.FUNCTION_UPDATE ? "Edit Macro Unit" : "New Macro Unit";
	}
}
