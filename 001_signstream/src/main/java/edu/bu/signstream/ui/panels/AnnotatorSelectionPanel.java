package edu.bu.signstream.ui.panels;

import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user pick one person from a list of annotators or participants.
 */
public class AnnotatorSelectionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> comboBox = new JComboBox<String>();
	private SS3Participant selectedAnnotator = null;

	/**
	 * @param preselected shown selected when a candidate has its id
	 * @param onConfirm receives the chosen person when the user confirms
	 */
	public AnnotatorSelectionPanel(ArrayList<SS3Participant> candidates, String kind, SS3Participant preselected,
			Consumer<SS3Participant> onConfirm) {
		// Items are added in list order, so a combo index is also an index into candidates.
		for (SS3Participant candidate : candidates) {
			comboBox.addItem(candidate.getLabel());
			// Ids are compared with equals, so each candidate's id must not be null. If several
			// match, the last one stays selected.
			if (preselected != null && candidate.getId().equals(preselected.getId())) {
				comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
			}
		}

		JButton confirmButton = new JButton("Confirm Selection");
		confirmButton.addActionListener(e -> {
			int selectedIndex = comboBox.getSelectedIndex();
			// The combo selects its first item on its own, so -1 only happens with an empty list.
			if (selectedIndex < 0) {
				return;
			}
			selectedAnnotator = candidates.get(selectedIndex);
			onConfirm.accept(selectedAnnotator);
		});

		setLayout(new GridLayout(0, 1));
		add(new JLabel("<html><body> <br> Please select the " + kind + ". <br> </body></html>"));
		add(comboBox);
		add(confirmButton);
	}

	/**
	 * The confirmed choice; null while nothing has been confirmed, e.g. when the dialog was
	 * closed without a choice.
	 */
	public SS3Participant getSelectedAnnotator() {
		return selectedAnnotator;
	}
}
