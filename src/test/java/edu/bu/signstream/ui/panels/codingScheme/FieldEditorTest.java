/*
 * Runs the coding-scheme field editors on a new macro unit whose first utterance is open. It
 * checks their effect on the scheme, on the database tracks and on the label objects of every
 * pane's segment. Editors are modal, so openEditor leaves the button click pending as a Task,
 * stored in a one-element array. The editor's controls are then driven, Done is clicked, and the
 * Task is awaited before the scheme is read. Warnings and confirmations are answered by title in
 * between. The private helpers find fields by name, collect value names into sets, and create
 * custom fields through the panel's action command.
 */
package edu.bu.signstream.ui.panels.codingScheme;

import static edu.bu.signstream.grepresentation.fields.AnnotationFixture.popupItem;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static edu.bu.signstream.ui.panels.codingScheme.FieldEditorFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.customField.CustomPointFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.MainWindowFixture.Task;
import edu.bu.signstream.ui.popup.FieldValueCreatePopup;
import edu.bu.signstream.ui.popup.FieldValueSelectPopup;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

/**
 * The coding-scheme field editor of the utterance view, opened with a pane's "+" button: new,
 * edited and deleted fields reach the macro unit's coding scheme and every pane, the editor
 * refuses what it must, and dragging a field label reorders the scheme.
 */
public class FieldEditorTest {

	/**
	 * Read through the panel on the event thread, so it returns the coding scheme of the macro
	 * unit open at the time of the call.
	 */
	private static SS3CodingScheme scheme() throws Exception {
		return edt(() -> panel().getSS3Database().getSS3CodingScheme());
	}

	/**
	 * Searches every field by name and returns null when none matches. Tests look up fields by the
	 * names they created.
	 */
	private static SS3Field field(String name) throws Exception {
		return edt(() -> scheme().getFields().values().stream().filter(f -> name.equals(f.getName())).findFirst()
				.orElse(null));
	}

	/**
	 * Collected into a set, so comparisons ignore the order of the values, including any sorting
	 * in the editor's table.
	 */
	private static Set<String> valueNames(SS3Field field) {
		return field.getValuesAsList().stream().map(SS3FieldValue::getName).collect(Collectors.toCollection(TreeSet::new));
	}

	/**
	 * Done with an unmet check raises a Warning. The click runs as a Task so the warning can be
	 * matched and closed before the click is awaited.
	 */
	private static void clickDoneExpecting(JDialog editor, String warning) throws Exception {
		Task done = later(() -> button(editor, "Done").doClick());
		expectMessage("Warning", warning);
		done.await();
	}

	/** Creates a Face menu field with two values through "New Nonmanual Field". */
	private static SS3Field createField(CSFieldDialog dialog, String name) throws Exception {
		// One slot, because openEditor returns the editor and hands back the pending click's Task
		// through this array.
		Task[] task = new Task[1];
		JDialog editor = openEditor(dialog, "New Nonmanual Field", "Field Specifications Editor", task);
		type(editor, name, name, "");
		addValues(editor, "puffed", "p", "sucked", "s");
		edt(() -> {
			// Index 1 of the group combo is used for the Face group, in line with the FACE group
			// asserted for a field made this way.
			combo(editor, 0).setSelectedIndex(1);
			button(editor, "Done").doClick();
			return null;
		});
		task[0].await();
		// Looked up after the editor has closed, so the returned field is the one Done added to
		// the scheme.
		return field(name);
	}

	@Test
	public void newNonmanualFieldReachesTheSchemeAndEveryPaneAfterTheRefusals() throws Exception {
		SegmentTemplate template = openUtteranceView();
		CSFieldDialog dialog = openFieldDialog(template);
		Task[] task = new Task[1];
		JDialog editor = openEditor(dialog, "New Nonmanual Field", "Field Specifications Editor", task);
		// Done stays disabled while the editor is empty.
		assertFalse(edt(() -> button(editor, "Done").isEnabled()));

		type(editor, "cheek puff", "cp", "c");
		// A named field with no values is refused with a warning.
		clickDoneExpecting(editor, "does not have values");
		addValues(editor, "puffed", "p", "sucked", "s");
		// "eye brows" is a field of the Face group already
		type(editor, "eye brows", "eb", "c");
		edt(() -> {
			combo(editor, 0).setSelectedIndex(1);
			return null;
		});
		// The name clashes only within the same group, so the group is chosen before Done.
		clickDoneExpecting(editor, "already in use");

		// The name is set back to a new one, and the values added earlier are still in the editor.
		type(editor, "cheek puff", "cp", "c");
		edt(() -> {
			// Alignment index 1 is the second radio button without text, which the fixture lists
			// as left, hence LEFT below.
			alignment(editor, 1).setSelected(true);
			// Colour index 3 is the choice that ends up as Color.red in the assertion below.
			combo(editor, 2).setSelectedIndex(3);
			combo(editor, 1).setSelectedItem(TimeRange.ABSOLUTE);
			button(editor, "Done").doClick();
			return null;
		});
		task[0].await();

		SS3Field field = field("cheek puff");
		assertEquals("FACE", field.getGroup());
		assertEquals("cp", field.getLabel());
		assertEquals("c", field.getPrefix());
		assertEquals("NMN", field.getType());
		assertEquals(SS3Field.Alignment.LEFT, field.getAlignment());
		assertEquals(Color.red, field.getColor());
		assertEquals(Set.of("puffed", "sucked"), valueNames(field));
		// Every segment's nonmanual root gets a label for the new field, and it is visible only in
		// the pane the dialog was opened from.
		for (Segment segment : segments()) {
			LabelObject label = label(segment.getRootLabelObject().getNonManuelLabelObject(), field.getId());
			assertEquals("cp", label.getLabel());
			assertEquals(segment == template.getSegment(), label.isVisible());
			assertSame(TimeRange.ABSOLUTE, label.getWrapper().timeRange());
		}
		// The new field's row is left selected in the dialog's table, so Edit Field below opens
		// this field.
		assertEquals(field.getId(), edt(() -> dialog.getCSFieldPanel().getSelectedNode()
				.getValueAt(dialog.getCSFieldPanel().ARRAY_INDEX_FIELD_ID)));
		// editing the field shows the range it was given
		JDialog edit = openEditor(dialog, "Edit Field", "Field Specifications Editor", task);
		assertSame(TimeRange.ABSOLUTE, edt(() -> combo(edit, 1).getSelectedItem()));
		// Cancel raises a Save Resource prompt, answered with Continue. Both the Cancel click and
		// the editor's own Task are then awaited, so no modal window is left open.
		Task cancel = later(() -> button(edit, "Cancel").doClick());
		answer("Save Resource", "Continue");
		cancel.await();
		task[0].await();

		// a field of the default coding scheme cannot be deleted
		selectRow(dialog, "3");
		// Delete raises a Delete Field message, answered with OK, and field 3 is still in the
		// scheme afterwards.
		Task delete = later(() -> button(dialog, "Delete").doClick());
		answer("Delete Field", "OK");
		delete.await();
		assertNotNull(scheme().getField("3"));
	}

	@Test
	public void editingAFieldChangesItsValuesAndDeletingItRemovesItsTrackAndLabels() throws Exception {
		SegmentTemplate template = openUtteranceView();
		CSFieldDialog first = openFieldDialog(template);
		SS3Field field = createField(first, "cheek");
		String id = field.getId();
		// Done on the first dialog applies the new field, which then has a track in the database
		// under its id.
		edt(() -> {
			button(first, "Done").doClick();
			return null;
		});
		assertNotNull(edt(() -> panel().getSS3Database().getTrack(id)));

		// The field dialog is opened again for the edit, and the new field's row is selected in
		// it.
		CSFieldDialog dialog = openFieldDialog(template);
		selectRow(dialog, id);
		Task[] task = new Task[1];
		JDialog editor = openEditor(dialog, "Edit Field", "Field Specifications Editor", task);
		JTable values = edt(() -> find(editor, JTable.class));
		// No row order is assumed: puffed is found in row 0 or 1, and 1 - puffed is the other row.
		int puffed = edt(() -> values.getValueAt(0, 0).equals("puffed") ? 0 : 1);
		// selecting a value puts it into the value editors, where its label is changed
		edt(() -> {
			values.setRowSelectionInterval(puffed, puffed);
			// Text field 4 is the value label editor, the same one addValues fills for a value's
			// label.
			JTextField valueLabel = findAll(editor, JTextField.class).get(4);
			assertEquals("p", valueLabel.getText());
			valueLabel.setText("pf");
			// Moving the selection to the other row leaves sucked selected for Delete Value below.
			// The pf label set on puffed is expected to remain, as checked after Done.
			values.setRowSelectionInterval(1 - puffed, 1 - puffed);
			return null;
		});
		// a value the field had when the editor opened is deleted after a confirmation
		Task remove = later(() -> button(editor, "Delete Value").doClick());
		// sucked existed when the editor opened, so deleting it asks for confirmation first.
		answer("Delete Resource", "Continue");
		remove.await();
		addValues(editor, "blown", "b");
		type(editor, "cheek", "ch", "");
		edt(() -> {
			button(editor, "Done").doClick();
			return null;
		});
		task[0].await();

		// puffed is kept with its new label, sucked is deleted, and blown is added.
		assertEquals(Set.of("puffed", "blown"), valueNames(field));
		assertEquals("pf", field.getValuesAsList().stream().filter(v -> v.getName().equals("puffed")).findFirst().get().getLabel());
		for (Segment segment : segments()) {
			// The field's new label ch reaches the label object of every segment.
			assertEquals("ch", label(segment.getRootLabelObject().getNonManuelLabelObject(), id).getLabel());
		}

		// The field's row is still selected, so Delete removes it after Proceed. Its scheme entry,
		// its track and every segment's label must then be gone.
		Task delete = later(() -> button(dialog, "Delete").doClick());
		answer("WARNING", "Proceed");
		delete.await();
		assertNull(scheme().getField(id));
		assertNull(edt(() -> panel().getSS3Database().getTrack(id)));
		for (Segment segment : segments()) {
			assertNull(label(segment.getRootLabelObject().getNonManuelLabelObject(), id));
		}
	}

	/** After a click on the name header sorts the values, Delete Value deletes the selected one. */
	@Test
	public void deleteValueDeletesTheSelectedValueOfTheSortedTable() throws Exception {
		CSFieldDialog dialog = openFieldDialog(openUtteranceView());
		Task[] task = new Task[1];
		JDialog editor = openEditor(dialog, "New Nonmanual Field", "Field Specifications Editor", task);
		type(editor, "cheek", "ch", "");
		// Values go in as sucked then puffed, so before any sorting sucked is row 0.
		addValues(editor, "sucked", "s", "puffed", "p");
		JTable values = edt(() -> find(editor, JTable.class));
		Rectangle name = edt(() -> values.getTableHeader().getHeaderRect(0));
		// A click inside the name header sorts the table, which puts puffed in view row 0.
		mouse(edt(values::getTableHeader), MouseEvent.MOUSE_CLICKED, name.x + 5, name.y + 5, 0, 1);
		edt(() -> {
			assertEquals("puffed", values.getValueAt(0, 0));
			// Row 0 of the sorted view is puffed, so only sucked must remain. That shows the
			// deletion is applied to the model row behind the selected view row.
			values.setRowSelectionInterval(0, 0);
			button(editor, "Delete Value").doClick();
			combo(editor, 0).setSelectedIndex(1);
			button(editor, "Done").doClick();
			return null;
		});
		task[0].await();
		assertEquals(Set.of("sucked"), valueNames(field("cheek")));
	}

	/** The range given to a field in the editor comes back when the utterance is opened again. */
	@Test
	public void aFieldKeepsItsRangeWhenTheUtteranceIsOpenedAgain() throws Exception {
		CSFieldDialog dialog = openFieldDialog(openUtteranceView());
		// Field 3 is selected so that Edit Field opens it with its current range.
		selectRow(dialog, "3");
		Task[] task = new Task[1];
		JDialog editor = openEditor(dialog, "Edit Field", "Field Specifications Editor", task);
		edt(() -> {
			combo(editor, 1).setSelectedItem(TimeRange.ABSOLUTE);
			button(editor, "Done").doClick();
			return null;
		});
		task[0].await();
		// Done on the field dialog applies the edit before the utterance view is left.
		click(dialog, "Done");
		backToDatabaseView();
		// Reopening the utterance builds pane 0 again, so its label for field 3 is read fresh.
		openUtterance(0);
		assertEquals(TimeRange.ABSOLUTE, edt(() -> label(pane(0).getSegment().getRootLabelObject().getNonManuelLabelObject(), "3")
				.getWrapper().timeRange()));
	}

	@Test
	public void newDefaultFieldIsACustomPointFieldOfEveryPaneAndIsDeletedAgain() throws Exception {
		SegmentTemplate template = openUtteranceView();
		CSFieldDialog dialog = openFieldDialog(template);
		// Group 1 with Points gives a field of type CSTP in the GENERIC group.
		SS3Field field = newDefaultField(dialog, "taps", 1, " Points ");
		assertEquals("CSTP", field.getType());
		assertEquals("GENERIC", field.getGroup());
		for (Segment segment : segments()) {
			LabelObject label = label(segment.getRootLabelObject().getCustomLabelObject(), field.getId());
			// Each pane's custom root gets a point-field label, visible only in the pane the
			// dialog was opened from.
			assertTrue(label.getWrapper() instanceof CustomPointFieldWrapper);
			assertEquals(segment == template.getSegment(), label.isVisible());
		}

		// the new row is selected, so it can be deleted at once
		Task delete = later(() -> button(dialog, "Delete").doClick());
		answer("WARNING", "Proceed");
		delete.await();
		assertNull(scheme().getField(field.getId()));
		for (Segment segment : segments()) {
			assertNull(label(segment.getRootLabelObject().getCustomLabelObject(), field.getId()));
		}

		// Speech and Generic fields made again are annotated, saved and opened again
		String said = newDefaultField(dialog, "said", 0, " Intervals ").getId();
		String taps = newDefaultField(dialog, "taps", 1, " Points ").getId();
		click(dialog, "Done");
		SegmentGraphicRepresentation rep = edt(() -> template.getCustomView().getSegmentGraphicRep());
		// The taps row is found by its field id among the custom view's rows.
		int y = rowY(rep, w -> taps.equals(w.getField().getFieldID()));
		// an Alt-click, between frames or on one, makes a point and shows the values, but no menu
		for (double s : new double[] { 0.3, 0.4, 0.5, 0.6 }) {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				mouse(rep, id, x(s), y, InputEvent.ALT_DOWN_MASK, 1);
			}
			assertEquals(0, (int) edt(() -> MenuSelectionManager.defaultManager().getSelectedPath().length));
			chooseValue("tap", s == 0.3);
		}
		// a right click on a point still offers to delete it
		edt(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				// A right-button press, release and click at 0.4 s on an existing point. Only the
				// press carries BUTTON3_DOWN_MASK.
				rep.dispatchEvent(new MouseEvent(rep, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON3_DOWN_MASK : 0,
						x(0.4), y, 1, false, MouseEvent.BUTTON3));
			}
			// popupItem looks for Delete among the popup's items. Clearing the selected path then
			// closes the menu, and the four points listed below show that none was removed.
			popupItem("Delete");
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		int y2 = rowY(rep, w -> said.equals(w.getField().getFieldID()));
		// An Alt-drag from 0.3 to 0.45 s on the said row makes an interval, which gets the new
		// value hi.
		mouse(rep, MouseEvent.MOUSE_PRESSED, x(0.3), y2, InputEvent.ALT_DOWN_MASK, 1);
		mouse(rep, MouseEvent.MOUSE_DRAGGED, x(0.45), y2, InputEvent.ALT_DOWN_MASK, 1);
		mouse(rep, MouseEvent.MOUSE_RELEASED, x(0.45), y2, InputEvent.ALT_DOWN_MASK, 1);
		chooseValue("hi", true);
		List<String> rows = customRows(template);
		// On the 25 fps test video, 0.3 s is between frames 7 and 8 and is stored as 8. Likewise
		// 0.4 s gives 10, 0.5 s gives 13 and 0.6 s gives 15, and each point starts and ends on the
		// same frame.
		assertTrue(rows.toString(), rows.contains("taps [8-8 tap, 10-10 tap, 13-13 tap, 15-15 tap]"));

		saveAndReopen();
		openUtterance(0);
		// The whole row text, including every event's frames and value, must be the same after
		// saving and reopening.
		assertEquals(rows, customRows(pane(0)));
		assertEquals("SPEECH", field("said").getGroup());
		assertEquals("GENERIC", field("taps").getGroup());
		assertEquals(Set.of("tap"), valueNames(field("taps")));
	}

	/** Creates a custom field with "New Default Field": group 0 is Speech, 1 Generic. */
	private static SS3Field newDefaultField(CSFieldDialog dialog, String name, int group, String kind) throws Exception {
		// the "New Default Field" command; its button is not laid out on the panel
		Task task = later(() -> dialog.getCSFieldPanel().actionPerformed(
				new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "88")));
		// The command opens its editor modally, so it runs as a Task that is awaited after Done.
		JDialog editor = dialog(w -> "Default Field Specifications Editor".equals(w.getTitle()));
		type(editor, name, name, "");
		edt(() -> {
			// group is the index in the group combo. kind is a button text, used exactly as given
			// with its spaces, that picks intervals or points.
			combo(editor, 0).setSelectedIndex(group);
			button(editor, kind).doClick();
			button(editor, "Done").doClick();
			return null;
		});
		task.await();
		return field(name);
	}

	/** Picks a value from the list shown for a new event, or first adds it with "Add New...". */
	private static void chooseValue(String value, boolean add) throws Exception {
		// The value list appears for the new event. It is pressed rather than clicked, because
		// only a press is sent to the chosen label.
		JDialog list = dialog(d -> d instanceof FieldValueSelectPopup);
		edt(() -> {
			JLabel item = findAll(list, JLabel.class).stream().filter(l -> (add ? "Add New..." : value).equals(l.getText()))
					.findFirst().get();
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		if (add) {
			JDialog create = dialog(d -> d instanceof FieldValueCreatePopup);
			edt(() -> {
				// Every text field of the create popup receives the value, so the value's name and
				// label are the same.
				findAll(create, JTextField.class).forEach(t -> t.setText(value));
				button(create, "Done").doClick();
				return null;
			});
		}
		idle();
	}

	/** The custom rows of a pane with the frames and values of their events, sorted. */
	private static List<String> customRows(SegmentTemplate template) throws Exception {
		// Each row is the label followed by the start-end frames and the value text of each event.
		// The rows are sorted, so comparing them after reopening does not depend on the order of
		// the children.
		return edt(() -> template.getSegment().getRootLabelObject().getCustomLabelObject().getAllChildren().stream()
				.map(l -> l.getLabel() + " " + ((List<?>) l.getWrapper().getField().getEntities()).stream()
						.map(ChainedEventsEntity.class::cast).map(e -> e.getStartTimeInfo().value() + "-"
								+ e.getEndTimeInfo().value() + " " + e.getValue().getText())
						.collect(Collectors.toList()))
				.sorted().collect(Collectors.toList()));
	}

	@Test
	public void theUtteranceListIsIndexedByTheSelectedFieldAndReset() throws Exception {
		SegmentTemplate template = openUtteranceView();
		CSFieldDialog dialog = openFieldDialog(template);
		selectRow(dialog, "3");
		// The tier that carries the index field comes from the nonmanual view's control panel and
		// is read before the commands run.
		SS3GlossWindowSegment tier = edt(() -> panel().getUtteranceView()
				.getNonmanualFieldsView().getLabelView().getControlPanel().getCurrentSegment());
		// the commands of "Set Field to Utterance Index" and "Reset Utterance Index", whose
		// buttons are not laid out on the panel
		edt(() -> {
			dialog.getCSFieldPanel().actionPerformed(new ActionEvent(dialog, 0, "13"));
			return null;
		});
		// The first command makes the selected field 3 the tier's index field, and the second
		// resets it to null.
		assertEquals("3", tier.getIndexFieldID());
		edt(() -> {
			dialog.getCSFieldPanel().actionPerformed(new ActionEvent(dialog, 0, "14"));
			return null;
		});
		assertNull(tier.getIndexFieldID());
	}

	@Test
	public void colourAndTierVisibilityChosenInTheTableAreAppliedWithDone() throws Exception {
		SegmentTemplate template = openUtteranceView();
		CSFieldDialog dialog = openFieldDialog(template);
		selectRow(dialog, "3");
		JXTreeTable table = edt(() -> findAll(dialog, JXTreeTable.class).get(0));
		int row = edt(() -> table.getSelectedRow());
		// the colour cell opens a colour chooser
		Task pick = later(() -> {
			// Editing column 7 gives the colour cell's editor, a button whose click opens the
			// colour chooser modally, so it runs as a Task.
			table.editCellAt(row, 7);
			((AbstractButton) table.getEditorComponent()).doClick();
		});
		JDialog chooser = dialog(w -> "Pick a Color".equals(w.getTitle()));
		edt(() -> {
			find(chooser, JColorChooser.class).setColor(Color.orange);
			button(chooser, "OK").doClick();
			return null;
		});
		pick.await();
		edt(() -> {
			// the "Tier" check box
			table.setValueAt(true, row, 4);
			button(dialog, "Done").doClick();
			return null;
		});

		// The colour and the Tier flag take effect with Done. They reach both the scheme's field
		// and the field behind the pane's label.
		assertEquals(Color.orange, scheme().getField("3").getColor());
		LabelObject label = label(template.getSegment().getRootLabelObject().getNonManuelLabelObject(), "3");
		assertEquals(Color.orange, label.getWrapper().getField().getColor());
		// A checked Tier box makes the label permanently visible across segment tiers, and the
		// label is shown.
		assertTrue(label.isPermanentlyVisibleAcrossSegmentTier());
		assertTrue(label.isVisible());
	}

	@Test
	public void draggingAFieldLabelMovesTheFieldInTheSchemeOrder() throws Exception {
		SegmentTemplate template = openUtteranceView();
		CSFieldDialog dialog = openFieldDialog(template);
		String alpha = createField(dialog, "alpha").getId();
		String beta = createField(dialog, "beta").getId();
		edt(() -> {
			button(dialog, "Done").doClick();
			return null;
		});
		// The label list is identified as the JList that holds exactly two label objects, alpha
		// and beta.
		JList<?> list = edt(() -> findAll(template, JList.class).stream()
				.filter(l -> l.getModel().getSize() == 2 && l.getModel().getElementAt(0) instanceof LabelObject)
				.findFirst().get());
		// alpha was created first, so it starts at the top of the list.
		assertEquals(alpha, edt(() -> ((LabelObject) list.getModel().getElementAt(0)).getFieldID()));

		Point from = edt(() -> center(list.getCellBounds(1, 1)));
		Point to = edt(() -> center(list.getCellBounds(0, 0)));
		// A press on beta's cell, a drag to the centre of alpha's cell and a release move beta
		// above alpha. Both the list and the scheme's sorted field order must then show beta
		// first.
		mouse(list, MouseEvent.MOUSE_PRESSED, from.x, from.y, 0, 1);
		mouse(list, MouseEvent.MOUSE_DRAGGED, to.x, to.y, 0, 1);
		mouse(list, MouseEvent.MOUSE_RELEASED, to.x, to.y, 0, 1);

		assertEquals(beta, edt(() -> ((LabelObject) list.getModel().getElementAt(0)).getFieldID()));
		List<String> order = edt(() -> scheme().getSortedFields().stream().map(SS3Field::getId)
				.collect(Collectors.toList()));
		assertTrue(order.indexOf(beta) < order.indexOf(alpha));
	}

	/**
	 * Uses integer division, so a cell at 0,17 that is 100 by 17 has its centre at 50,25.
	 */
	private static Point center(Rectangle r) {
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}
}
