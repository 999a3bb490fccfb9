package edu.bu.signstream.ui.panels.codingScheme;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;

import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.ui.MainWindowFixture.Task;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Opens the "Display/Edit Fields" window of the first pane of the utterance view with its "+"
 * button, and drives the field editors it opens as the user does.
 */
public final class FieldEditorFixture {

	/**
	 * Only static helpers.
	 */
	private FieldEditorFixture() {
	}

	/** A fresh macro unit with two tiers, its first utterance open in the utterance view. */
	public static SegmentTemplate openUtteranceView() throws Exception {
		macroUnitWithUtterances();
		openUtterance(0);
		// The first pane is the one whose "+" button opens the field dialog.
		return edt(() -> panel().getUtteranceView().getSegmentTemplates().get(0));
	}

	/** Clicks the pane's "+" (Display/Edit Fields) button. */
	public static CSFieldDialog openFieldDialog(SegmentTemplate template) throws Exception {
		return edt(() -> {
			// The button is found by its tooltip, and every match is clicked.
			for (AbstractButton b : findAll(template, AbstractButton.class)) {
				if ("Display/Edit Fields".equals(b.getToolTipText())) {
					b.doClick();
				}
			}
			CSFieldDialog dialog = template.getNonmanView().getCSFieldDialog();
			// The dialog must already show once the click returns, as it does not block.
			if (!dialog.isShowing()) {
				throw new AssertionError("The field dialog did not open");
			}
			return dialog;
		});
	}

	/** Clicks a button of the field dialog that opens a modal editor and returns the editor. */
	public static JDialog openEditor(CSFieldDialog dialog, String buttonText, String title, Task[] task)
			throws Exception {
		// The editor is modal, so its opening click runs later and its Task is handed back in
		// task[0], to be awaited once the editor closes.
		task[0] = later(() -> button(dialog, buttonText).doClick());
		return dialog(w -> title.equals(w.getTitle()));
	}

	/** Fills the name, label and prefix of a field editor. */
	public static void type(JDialog editor, String name, String label, String prefix) throws Exception {
		edt(() -> {
			// Text fields by position: 0 name, 1 label, 2 prefix, then 3 and 4 for the value name
			// and label.
			List<JTextField> texts = findAll(editor, JTextField.class);
			texts.get(0).setText(name);
			texts.get(1).setText(label);
			texts.get(2).setText(prefix);
			return null;
		});
	}

	/** Adds values with "New Value" and the value name and label editors. */
	public static void addValues(JDialog editor, String... namesAndLabels) throws Exception {
		edt(() -> {
			// Names and labels come in pairs; an odd count fails at the last i + 1.
			for (int i = 0; i < namesAndLabels.length; i += 2) {
				button(editor, "New Value").doClick();
				List<JTextField> texts = findAll(editor, JTextField.class);
				// After each New Value click, the same two value fields are filled.
				texts.get(3).setText(namesAndLabels[i]);
				texts.get(4).setText(namesAndLabels[i + 1]);
			}
			return null;
		});
	}

	/** The nonmanual group combo, the range combo and the colour chooser, in that order. */
	public static JComboBox<?> combo(JDialog editor, int index) {
		return findAll(editor, JComboBox.class).get(index);
	}

	/** The alignment radio buttons, which have no text: right, left, centre, right and left. */
	public static JRadioButton alignment(JDialog editor, int index) {
		// Radio buttons with text are skipped; an index past the last one throws
		// NoSuchElementException.
		return findAll(editor, JRadioButton.class).stream().filter(b -> b.getText().isEmpty())
				.skip(index).findFirst().get();
	}

	/** Selects the row of a field in the nonmanual table of the field dialog, as a click does. */
	public static void selectRow(CSFieldDialog dialog, String fieldID) throws Exception {
		edt(() -> {
			JXTreeTable table = findAll(dialog, JXTreeTable.class).get(0);
			// Expanded so rows of collapsed groups can be reached; a row is matched by its last
			// column, the field ID.
			table.expandAll();
			for (int row = 0; row < table.getRowCount(); row++) {
				TreePath path = table.getPathForRow(row);
				CSFieldPanel.CodingSchemaFieldNode node = (CSFieldPanel.CodingSchemaFieldNode) path.getLastPathComponent();
				if (fieldID.equals(node.getValueAt(node.getColumnCount() - 1))) {
					table.setRowSelectionInterval(row, row);
					// The first matching row is selected and the search stops there.
					return null;
				}
			}
			throw new AssertionError("No row for field " + fieldID);
		});
	}

	/** The label object of a field under one of a segment's roots, or null. */
	public static LabelObject label(LabelObject root, String fieldID) {
		return root.getAllChildren().stream().filter(l -> fieldID.equals(l.getFieldID())).findFirst().orElse(null);
	}

	/**
	 * Read on the event thread, like all the state these helpers look at.
	 */
	public static List<Segment> segments() throws Exception {
		return edt(() -> panel().getSegments());
	}
}
