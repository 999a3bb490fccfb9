package edu.bu.signstream.ui.panels;

import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * Modal dialog that asks for one person of a list: the annotator who works on the collection, or
 * the participant of a new segment tier. The AnnotatorsDialog of the list's pane tells which.
 * A confirmed annotator becomes the current annotator and is shown in the media toolbar.
 */
public class AnnotatorSelectionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final AnnotatorSelectionPanel annotatorSelectionPanel;

	public AnnotatorSelectionDialog(ArrayList<SS3Participant> candidates, AnnotatorsDialog annotatorsDialog,
			Window owner) {
		// Blocks the whole application until the panel's callback disposes the dialog.
		super(owner, ModalityType.APPLICATION_MODAL);
		boolean participants = annotatorsDialog.isForParticipants();
		String kind = participants ? "participant" : "annotator";
		setTitle(participants ? "Select Participant" : "Select Annotator");

		// Participants start with no preselection. Annotators start on the current one.
		SS3Participant preselected = participants ? null : SS3Singleton.getCurrentAnnotator();
		annotatorSelectionPanel = new AnnotatorSelectionPanel(candidates, kind, preselected, selected -> {
			// For a participant the choice is only kept on the panel, for the caller to read with
			// getSelectedAnnotator.
			if (!participants) {
				SS3Singleton.setCurrentAnnotator(selected);
				ArrayList<String> labels = new ArrayList<String>();
				for (SS3Participant annotator : candidates) {
					labels.add(annotator.getLabel());
				}
				// The toolbar gets every candidate's label in list order, together with the new
				// current annotator.
				SS3Singleton.getMediaToolBar().updateAnnotatorList(labels, SS3Singleton.getCurrentAnnotator());
			}
			// Disposed after the choice is stored, which ends the modal wait of whoever showed the
			// dialog.
			dispose();
		});

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(annotatorSelectionPanel, BorderLayout.CENTER);
		setResizable(false);
		pack();
	}

	public AnnotatorSelectionPanel getAnnotatorSelectionPanel() {
		return annotatorSelectionPanel;
	}
}
