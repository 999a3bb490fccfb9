package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.panels.AnnotatorsDialog;
import edu.bu.signstream.ui.panels.GraphFileDialog;

import java.awt.Container;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of the participants or annotators pane of the macro unit dialog. A participant row also
 * shows the participant's graph file. A person that a segment tier refers to cannot be removed.
 */
public class ParticipantView extends JPanel {
	private static final long serialVersionUID = 1L;

	private final SS3Participant participant;
	private final JLabel nameLbl = new JLabel();
	private final JLabel graphFileLbl = new JLabel();

	/**
	 * @param isParticipant true for a participant, false for an annotator
	 * @param isAssociated whether a segment tier refers to this participant
	 * @param views the pane's list of rows, which this row leaves when it is removed
	 */
	public ParticipantView(SS3Participant participant, boolean isParticipant, boolean isAssociated,
			ParticipantsLibrary participantsLibrary, ParticipantsLibrary annotatorsLibrary,
			ArrayList<ParticipantView> views) {
		this.participant = participant;
		// Edits from this row go to the library that matches its kind.
		ParticipantsLibrary library = isParticipant ? participantsLibrary : annotatorsLibrary;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		nameLbl.setText(AnnotatorsDialog.describe(participant));
		add(nameLbl);
		add(Box.createHorizontalGlue());

		if (isParticipant) {
			// Both a null ID and an ID with no matching graph show "None".
			setGraphFileLblText(getGraphName(participant.getGraphFileID()));
			JButton graphBtn = new JButton("Graph File...");
			UserInterfaceUtil.setButtonsLNF(graphBtn);
			graphBtn.addActionListener(e -> {
				GraphFileDialog dialog = new GraphFileDialog(this);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			});
			add(graphFileLbl);
			add(Box.createHorizontalStrut(5));
			add(graphBtn);
			add(Box.createHorizontalStrut(5));
		}

		JButton editBtn = new JButton("Edit...");
		UserInterfaceUtil.setButtonsLNF(editBtn);
		editBtn.addActionListener(e -> {
			// The library and the label change only when the edit dialog returns true.
			if (AnnotatorsDialog.edit(this, participant, isParticipant)) {
				library.editParticipant(participant);
				nameLbl.setText(AnnotatorsDialog.describe(participant));
			}
		});
		add(editBtn);
		add(Box.createHorizontalStrut(5));

		JButton removeBtn = new JButton("Remove");
		UserInterfaceUtil.setButtonsLNF(removeBtn);
		// A row that a segment tier refers to cannot be removed; the tooltip says why.
		removeBtn.setEnabled(!isAssociated);
		if (isAssociated) {
			removeBtn.setToolTipText("A segment tier refers to this participant.");
		}
		removeBtn.addActionListener(e -> {
			// The row leaves the pane's list before its container. Removing it from the container
			// fires the pane's listener, which takes the person out of the database.
			views.remove(this);
			Container parent = getParent();
			parent.remove(this);
			// revalidate lays out the remaining rows again; repaint clears the space the row held.
			parent.revalidate();
			parent.repaint();
		});
		add(removeBtn);
	}

	public SS3Participant getParticipant() {
		return participant;
	}

	public void setGraphFileLblText(String text) {
		graphFileLbl.setText("Graph: " + text);
	}


	/**
	 * Graphs of the macro unit being edited belong to the loaded database.
	 */
	private static String getGraphName(String graphFileID) {
		// A null ID skips the lookup. Each graph's own ID is compared against the one given.
		if (graphFileID != null) {
			for (Graph graph : SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database()
					.getGraphs()) {
				if (graph.id().equals(graphFileID)) {
					return graph.name();
				}
			}
		}
		return "None";
	}
}
