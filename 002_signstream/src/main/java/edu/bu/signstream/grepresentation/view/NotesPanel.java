package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItemNote;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editor for the note of a segment tier, shown in the "Note Editor" dialog of a segment pane. The
 * text is written back to the note only by save.
 */
public class NotesPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final SS3GlossWindowItemNote note;
	private final JDialog dialog;
	private final JTextArea textArea = new JTextArea();

	/**
	 * @param note the note to edit; with null the text can be typed but is never stored
	 * @param dialog the dialog holding this panel
	 */
	public NotesPanel(SS3GlossWindowItemNote note, JDialog dialog) {
		this.note = note;
		this.dialog = dialog;

		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setText(storedText());

		setLayout(new BorderLayout());
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	private String storedText() {
		// A null note and a note with null text both show as empty.
		if (note == null || note.getNote() == null) {
			return "";
		}
		return note.getNote();
	}

	/**
	 * Stores the text in the note. The collection is marked as changed only when the text differs
	 * from what the note held.
	 */
	public void save() {
		if (note == null) {
			return;
		}
		String text = textArea.getText();
		// The comparison is made with storedText, so a note whose text is null and an edit left
		// empty count as unchanged. Saving without typing then does not mark the collection as
		// changed.
		if (!text.equals(storedText())) {
			note.setNote(text);
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		}
	}

	/**
	 * Drops unsaved text and closes the dialog.
	 */
	public void discard() {
		// The text area goes back to the stored note before the dialog closes, so the unsaved text
		// is gone if the same panel is shown again.
		textArea.setText(storedText());
		dialog.dispose();
	}
}
