package edu.bu.signstream.ui.panels;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.ui.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Content of the modal dialog behind the "Add" button of the participants or annotators pane of
 * the macro unit dialog: it adds a person of the library, or a new one, which is then kept in the
 * library's local part.
 */
public class AnnotatorsDialog extends JPanel {
	private static final long serialVersionUID = 1L;

	private final ParticipantsLibrary library;
	private final boolean forParticipants;
	private final Consumer<SS3Participant> onAdd;
	private final JComboBox<String> libraryComboBox = new JComboBox<String>();
	/**
	 * Kept in the same order as the combo items, so an item index picks the person here.
	 */
	private final ArrayList<SS3Participant> choices = new ArrayList<SS3Participant>();
	private final String title;
	/**
	 * Set by display. The buttons only work while that dialog is open.
	 */
	private JDialog dialog = null;

	/**
	 * @param onAdd receives every person the user adds
	 */
	public AnnotatorsDialog(ParticipantsLibrary library, boolean forParticipants, Consumer<SS3Participant> onAdd) {
		this.library = library;
		this.forParticipants = forParticipants;
		this.onAdd = onAdd;
		this.title = forParticipants ? "Add Participant" : "Add Annotator";

		JButton addBtn = new JButton("Add");
		addBtn.addActionListener(e -> {
			int index = libraryComboBox.getSelectedIndex();
			// -1 when nothing is offered.
			if (index >= 0) {
				addPerson(choices.get(index));
			}
		});
		JButton newBtn = new JButton("New...");
		newBtn.addActionListener(e -> {
			SS3Participant person = new SS3Participant();
			// Participants start with a right dominant hand, which edit shows as the default.
			person.setId(Util.getUniqueNumber());
			if (forParticipants) {
				person.setDominantHand("R");
			}
			// On cancel the new person is discarded, and neither the library nor onAdd sees it.
			if (edit(dialog, person, forParticipants)) {
				this.library.addLocalParticipant(person);
				addPerson(person);
			}
		});
		JButton cancelBtn = new JButton("Cancel");
		// Closes without calling onAdd.
		cancelBtn.addActionListener(e -> dialog.dispose());

		JPanel centerPanel = new JPanel(new GridLayout(0, 1));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		centerPanel.add(new JLabel((forParticipants ? "Participants" : "Annotators") + " of the library:"));
		centerPanel.add(libraryComboBox);

		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.add(cancelBtn);
		buttonPanel.add(newBtn);
		buttonPanel.add(addBtn);

		setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public boolean isForParticipants() {
		return forParticipants;
	}

	/**
	 * Shows the dialog over the given component, in front of its window, offering the library's
	 * people that are not among those already shown. Returns when the dialog is closed.
	 */
	public void display(Component relativeTo, List<SS3Participant> shown) {
		// The panel is reused across calls, so the offered people are rebuilt each time.
		choices.clear();
		libraryComboBox.removeAllItems();
		ArrayList<SS3Participant> people = new ArrayList<SS3Participant>(library.getGlobalParticipants().values());
		// A local entry hides a global one with the same id, as in ParticipantsLibrary lookups.
		people.removeIf(p -> library.isLocalParticipant(p.getId()));
		people.addAll(library.getLocalParticipants().values());
		// Anyone already shown, matched by id, is not offered again.
		people.removeIf(p -> shown.stream().anyMatch(s -> s.getId().equals(p.getId())));
		// Case-insensitive label order. The sort is stable, so equal labels keep their relative
		// order.
		people.sort(Comparator.comparing(SS3Participant::getLabel, String.CASE_INSENSITIVE_ORDER));
		for (SS3Participant person : people) {
			choices.add(person);
			libraryComboBox.addItem(describe(person));
		}
		// A new dialog is built for every call. Being modal, setVisible returns only once it is
		// disposed.
		dialog = new JDialog(SwingUtilities.getWindowAncestor(relativeTo), title, ModalityType.APPLICATION_MODAL);
		dialog.setContentPane(this);
		dialog.pack();
		dialog.setLocationRelativeTo(relativeTo);
		dialog.setVisible(true);
	}

	private void addPerson(SS3Participant person) {
		// Closed first, so any window the callback opens appears after this dialog has gone.
		dialog.dispose();
		onAdd.accept(person);
	}

	/**
	 * The person's label, followed by the full name in brackets when there is a different one.
	 */
	public static String describe(SS3Participant person) {
		String fullName = person.getFullName();
		// A full name equal to the label is not repeated. For example, "AB" with full name "AB"
		// shows as just "AB".
		if (fullName == null || fullName.isBlank() || fullName.equals(person.getLabel())) {
			return person.getLabel();
		}
		return person.getLabel() + " (" + fullName + ")";
	}

	/**
	 * Lets the user edit a person's details: the label of an annotator, and the full record of a
	 * participant. The person is changed only when the user confirms with a non-blank label.
	 *
	 * @return whether the user confirmed
	 */
	public static boolean edit(Component parent, SS3Participant person, boolean participant) {
		// All fields are built, but annotators only see and change the label. Their other details
		// stay as they were.
		JTextField label = new JTextField(valueOf(person.getLabel()), 20);
		JTextField fullName = new JTextField(valueOf(person.getFullName()), 20);
		JComboBox<String> dominantHand = new JComboBox<String>(new String[] { "R", "L" });
		// An unset hand shows as "R". Confirming a participant then stores "R".
		dominantHand.setSelectedItem(person.getDominantHand() == null ? "R" : person.getDominantHand());
		JTextField gender = new JTextField(valueOf(person.getGender()), 20);
		JTextField yearOfBirth = new JTextField(valueOf(person.getYearOfBirth()), 20);
		JTextField nativeLanguage = new JTextField(valueOf(person.getNativeLanguage()), 20);
		JTextField background = new JTextField(valueOf(person.getBackground()), 20);
		JTextField parentsInfo = new JTextField(valueOf(person.getParentsInfo()), 20);
		JTextField comments = new JTextField(valueOf(person.getComments()), 20);

		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		form.add(new JLabel("Label:"));
		form.add(label);
		if (participant) {
			form.add(new JLabel("Full Name:"));
			form.add(fullName);
			form.add(new JLabel("Dominant Hand:"));
			form.add(dominantHand);
			form.add(new JLabel("Gender:"));
			form.add(gender);
			form.add(new JLabel("Year of Birth:"));
			form.add(yearOfBirth);
			form.add(new JLabel("Native Language:"));
			form.add(nativeLanguage);
			form.add(new JLabel("Background:"));
			form.add(background);
			form.add(new JLabel("Parents:"));
			form.add(parentsInfo);
			form.add(new JLabel("Comments:"));
			form.add(comments);
		}

		String title = participant ? "Participant" : "Annotator";
		// The same form is shown again with the user's input kept, until the label is not blank or
		// the user cancels.
		while (true) {
			int option = JOptionPane.showConfirmDialog(parent, form, title, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			// Closing the window counts as cancel, and the person stays unchanged.
			if (option != JOptionPane.OK_OPTION) {
				return false;
			}
			if (!label.getText().isBlank()) {
				break;
			}
			JOptionPane.showMessageDialog(parent, "Please enter a label.", title, JOptionPane.WARNING_MESSAGE);
		}
		// The check above used isBlank, so the trimmed label is never empty.
		person.setLabel(label.getText().trim());
		if (participant) {
			// Empty fields are stored as empty strings, replacing any null.
			person.setFullName(fullName.getText().trim());
			person.setDominantHand((String) dominantHand.getSelectedItem());
			person.setGender(gender.getText().trim());
			person.setYearOfBirth(yearOfBirth.getText().trim());
			person.setNativeLanguage(nativeLanguage.getText().trim());
			person.setBackground(background.getText().trim());
			person.setParentsInfo(parentsInfo.getText().trim());
			person.setComments(comments.getText().trim());
		}
		return true;
	}

	/**
	 * Null is shown as an empty field.
	 */
	private static String valueOf(String text) {
		return text == null ? "" : text;
	}
}
