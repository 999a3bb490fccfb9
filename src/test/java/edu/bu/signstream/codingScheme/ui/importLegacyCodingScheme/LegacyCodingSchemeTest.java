/*
 * Writes a legacy document to a temporary file and opens it through DatabaseDelegate.createNode on
 * a task started with later, so the test thread can drive the modal "Legacy Coding Scheme" dialog
 * while loading waits. Afterwards each test checks the default coding scheme and the macro unit
 * created for the excerpt "story". The Before method records the default scheme's field map and
 * the loaded database's scheme. The After method puts both back and deletes the macro units the
 * test created, because migration changes that shared state. Each test opens the document, finds
 * the dialog, acts in it, then awaits the task before reading the node it produced.
 */
package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.MainWindowFixture.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A legacy (version 2) document reaching DatabaseDelegate: its coding scheme is compared with the
 * default one and migrated in the dialog, and its excerpts become macro units whose tracks refer to
 * the fields and values of the default scheme.
 */
public class LegacyCodingSchemeTest {

	/**
	 * "head nod" and its values are in the default scheme; "head tilt" is not; "eye brows" is, but
	 * not its value "furrowed".
	 */
	private static final String XML = "<SIGNSTREAM-DOCUMENT><CODING-SCHEME>"
			+ "<FIELD ID=\"2\" TYPE=\"0\" NAME=\"head nod\" LABEL=\"head nod\" PREFIX=\"\">"
			+ "<VALUE ID=\"1\" NAME=\"single\" LABEL=\"single\"/><VALUE ID=\"2\" NAME=\"repeated\" LABEL=\"repeated\"/></FIELD>"
			+ "<FIELD ID=\"7\" TYPE=\"0\" NAME=\"head tilt\" LABEL=\"ht\" PREFIX=\"\">"
			+ "<VALUE ID=\"1\" NAME=\"left\" LABEL=\"l\"/><VALUE ID=\"2\" NAME=\"right\" LABEL=\"r\"/></FIELD>"
			+ "<FIELD ID=\"9\" TYPE=\"0\" NAME=\"eye brows\" LABEL=\"brows\" PREFIX=\"\">"
			+ "<VALUE ID=\"1\" NAME=\"raised\" LABEL=\"raised\"/><VALUE ID=\"4\" NAME=\"furrowed\" LABEL=\"f\"/></FIELD>"
			+ "</CODING-SCHEME><EXCERPT ID=\"1\" NAME=\"story\">"
			+ "<TRACK FIELD-ID=\"2\"><TRACK-VALUE VALUE-ID=\"2\" START=\"100\" END=\"400\"/></TRACK>"
			+ "<TRACK FIELD-ID=\"7\"><TRACK-VALUE VALUE-ID=\"1\" START=\"200\" END=\"500\"/></TRACK>"
			+ "<TRACK FIELD-ID=\"9\"><TRACK-VALUE VALUE-ID=\"4\" START=\"300\" END=\"600\"/>"
			+ "<TRACK-VALUE VALUE-ID=\"1\" START=\"700\" END=\"800\"/></TRACK></EXCERPT></SIGNSTREAM-DOCUMENT>";

	/** The same document in the plain-text form. */
	private static final String TEXT = String.join("\n",
			"FIELD\t2\t0\thead nod\thead nod\t", "VALUE\t1\tsingle\tsingle", "VALUE\t2\trepeated\trepeated",
			"FIELD\t7\t0\thead tilt\tht\t", "VALUE\t1\tleft\tl", "VALUE\t2\tright\tr",
			"FIELD\t9\t0\teye brows\tbrows\t", "VALUE\t1\traised\traised", "VALUE\t4\tfurrowed\tf",
			"EXCERPT\t1\tstory", "TRACK\t2", "ITEM\t2\t100\t400\t", "TRACK\t7", "ITEM\t1\t200\t500\t",
			"TRACK\t9", "ITEM\t4\t300\t600\t", "ITEM\t1\t700\t800\t");

	private SS3CodingScheme defaultScheme;
	/**
	 * This is the field map object returned before the test, which restore sets back on the
	 * default scheme.
	 */
	private HashMap<String, SS3Field> defaultFields;
	private SS3Database loaded;
	private SS3CodingScheme loadedScheme;
	/**
	 * macroUnit fills this list, so restore can delete the database of each excerpt a test loaded.
	 */
	private final List<Excerpt> excerpts = new ArrayList<>();

	@Before
	public void remember() throws Exception {
		app();
		edt(() -> {
			defaultScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
			defaultFields = defaultScheme.getFields();
			loaded = app().getSignStreamSegmentPanel().getSS3Database();
			loadedScheme = loaded.getSS3CodingScheme();
			return null;
		});
	}

	/** The migration rewrites the shared default scheme and the loaded macro unit's schemes. */
	@After
	public void restore() throws Exception {
		edt(() -> {
			defaultScheme.setFields(defaultFields);
			loaded.setSS3CodingScheme(loadedScheme);
			// The local scheme is cleared as well as the main one being restored.
			loaded.setLocalSS3CodingScheme(null);
			excerpts.forEach(SS3Singleton.getSS3DatabaseCollection()::deleteSS3Database);
			return null;
		});
	}

	/**
	 * The suffix selects the document form: ".xml" for the XML document and ".ss2" for the
	 * plain-text one. The returned Task finishes when createNode returns, and only then is node
	 * set. Callers must await the task before reading node.
	 */
	private Task open(String suffix, String content, AtomicReference<DefaultMutableTreeNode> node) throws Exception {
		File file = File.createTempFile("legacy", suffix);
		file.deleteOnExit();
		Files.writeString(file.toPath(), content);
		return later(() -> node.set(SS3Singleton.getSignStreamApplication().getDatabaseDelegate().createNode(file, null)));
	}

	private SS3Database macroUnit(DefaultMutableTreeNode node) throws Exception {
		// The document has one excerpt, so the node must have exactly one child, "story".
		assertEquals(1, node.getChildCount());
		Excerpt excerpt = (Excerpt) ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject();
		excerpts.add(excerpt);
		assertEquals("story", excerpt.getExcerpt());
		// The database is looked up on the event thread, like the other access to application
		// state in these tests.
		return edt(() -> SS3Singleton.getSS3DatabaseCollection().getSS3Database(excerpt));
	}

	/**
	 * Collects the item IDs of every entity on the track as a set, so order and duplicates are
	 * ignored. For example, two items with values "4" and "1" give {"1", "4"}.
	 */
	private static Set<String> itemIDs(SS3Track track) {
		return track.getEntities().stream().flatMap(e -> e.getItemsAsList().stream()).map(SS3Item::getId)
				.collect(Collectors.toSet());
	}

	/**
	 * Only direct children are searched. A missing field raises AssertionError, so it reports as a
	 * test failure rather than a null.
	 */
	private static SortableTreeNode child(TreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			SortableTreeNode node = (SortableTreeNode) parent.getChildAt(i);
			if (((SS3Field) node.getUserObject()).getName().equals(name)) {
				return node;
			}
		}
		throw new AssertionError("No field " + name);
	}

	@Test
	public void xmlDocumentIsComparedMigratedAndLoadedAsMacroUnits() throws Exception {
		AtomicReference<DefaultMutableTreeNode> node = new AtomicReference<>();
		Task task = open(".xml", XML, node);
		// The dialog title begins with the temporary file's name, which starts with "legacy".
		JDialog dialog = dialog(w -> w.getTitle().startsWith("Legacy Coding Scheme: legacy"));

		// the comparison marks what differs from the default scheme
		List<String> compared = edt(() -> {
			JTree tree = find(find(dialog, ComparedCodingSchemaPanel.class), JTree.class);
			List<String> rows = new ArrayList<>();
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Row texts are trimmed before comparing, since the expected strings carry no
				// outer spaces.
				rows.add(tree.getPathForRow(row).getLastPathComponent().toString().trim());
			}
			return rows;
		});
		assertTrue(compared.toString(), compared.contains("* head tilt <ht>  (not in the default coding scheme)"));
		assertTrue(compared.toString(), compared.contains("* furrowed <f>  (not in the default coding scheme)"));
		assertTrue(compared.toString(), compared.contains("head nod <head nod>"));

		// only the differing fields are offered for migration; "eye brows" goes onto its default
		edt(() -> {
			// The last two matching trees are taken as the legacy tree and the default-scheme
			// target tree, which relies on the order in which findAll returns them.
			List<JTree> trees = findAll(dialog, JTree.class).stream().filter(t -> t.getDropTarget() instanceof TreeDropTarget
					|| t.getModel().getRoot() instanceof SortableTreeNode).collect(Collectors.toList());
			JTree legacy = trees.get(trees.size() - 2);
			JTree target = trees.get(trees.size() - 1);
			TreeNode legacyRoot = (TreeNode) legacy.getModel().getRoot();
			// Only "head tilt" and "eye brows" differ from the default scheme; "head nod" matches
			// it and is not offered.
			assertEquals(2, legacyRoot.getChildCount());
			SortableTreeNode brows = child((TreeNode) target.getModel().getRoot(), "eye brows");
			((TreeDropTarget) target.getDropTarget()).moveField(legacy, child(legacyRoot, "eye brows"),
					new TreePath(brows.getPath()));
			// After the move, only "head tilt" remains unmigrated.
			assertEquals(1, legacyRoot.getChildCount());
			return null;
		});
		// OK is clicked on a task started with later, so the test thread is free to answer the
		// warning about the field left behind before it awaits the click.
		Task ok = later(() -> button(dialog, "OK").doClick());
		// "head tilt" is left behind
		answer("Warning message", "Yes");
		ok.await();
		task.await();

		// The default field with ID "1" has "eye brows" moved onto it and records the legacy field
		// ID "9".
		SS3Field brows = defaultScheme.getField("1");
		assertEquals("9", brows.getLegacyID());
		SS3FieldValue furrowed = brows.getValuesAsList().stream().filter(v -> v.getName().equals("furrowed")).findFirst().get();
		SS3Field tilt = defaultScheme.getFields().values().stream().filter(f -> "head tilt".equals(f.getName())).findFirst().get();

		SS3Database db = macroUnit(node.get());
		// The "head nod" value "2" ("repeated") lands on track "3". Track "1" holds "raised" ("1")
		// and the ID given to "furrowed" when it was added. "head tilt" gets a field of its own
		// with a new ID.
		assertEquals(Set.of("2"), itemIDs(db.getTrack("3")));
		assertEquals(Set.of("1", furrowed.getId()), itemIDs(db.getTrack("1")));
		assertEquals(Set.of("1"), itemIDs(db.getTrack(tilt.getId())));
		// There is one track for each of the three legacy fields.
		assertEquals(3, db.getTracksList().size());
	}

	/** Legacy values without a label that the default field lacks are each added to it. */
	@Test
	public void unlabelledValuesAreEachAddedToTheDefaultFieldTheyAreMovedOnto() throws Exception {
		AtomicReference<DefaultMutableTreeNode> node = new AtomicReference<>();
		// Neither value has a LABEL attribute, and the default "eye brows" field has neither
		// value.
		Task task = open(".xml", "<SIGNSTREAM-DOCUMENT><CODING-SCHEME><FIELD ID=\"9\" TYPE=\"0\" NAME=\"eye brows\" LABEL=\"brows\" PREFIX=\"\">"
				+ "<VALUE ID=\"4\" NAME=\"furrowed\"/><VALUE ID=\"5\" NAME=\"squinted\"/></FIELD></CODING-SCHEME>"
				+ "<EXCERPT ID=\"1\" NAME=\"story\"><TRACK FIELD-ID=\"9\"><TRACK-VALUE VALUE-ID=\"4\" START=\"300\" END=\"600\"/>"
				+ "<TRACK-VALUE VALUE-ID=\"5\" START=\"700\" END=\"800\"/></TRACK></EXCERPT></SIGNSTREAM-DOCUMENT>", node);
		JDialog dialog = dialog(w -> w.getTitle().startsWith("Legacy Coding Scheme: legacy"));
		edt(() -> {
			List<JTree> trees = findAll(dialog, JTree.class).stream().filter(t -> t.getDropTarget() instanceof TreeDropTarget
					|| t.getModel().getRoot() instanceof SortableTreeNode).collect(Collectors.toList());
			JTree legacy = trees.get(trees.size() - 2);
			JTree target = trees.get(trees.size() - 1);
			SortableTreeNode brows = child((TreeNode) target.getModel().getRoot(), "eye brows");
			((TreeDropTarget) target.getDropTarget()).moveField(legacy, child((TreeNode) legacy.getModel().getRoot(), "eye brows"),
					new TreePath(brows.getPath()));
			// With the only legacy field moved, OK is clicked directly; no warning is answered in
			// this test.
			button(dialog, "OK").doClick();
			return null;
		});
		task.await();

		// Values carrying a legacy ID are the ones added by the migration.
		List<SS3FieldValue> added = defaultScheme.getField("1").getValuesAsList().stream()
				.filter(v -> v.getLegacyID() != null).collect(Collectors.toList());
		assertEquals(List.of("furrowed 4", "squinted 5"),
				added.stream().map(v -> v.getName() + " " + v.getLegacyID()).sorted().collect(Collectors.toList()));
		// The track items use the IDs of the newly added values, not the legacy IDs "4" and "5".
		assertEquals(added.stream().map(SS3FieldValue::getId).collect(Collectors.toSet()), itemIDs(macroUnit(node.get()).getTrack("1")));
	}

	@Test
	public void textDocumentLoadsByFieldNamesWhenTheMigrationIsCancelled() throws Exception {
		AtomicReference<DefaultMutableTreeNode> node = new AtomicReference<>();
		Task task = open(".ss2", TEXT, node);
		// Cancelling skips migration, and the document loads by matching field names.
		answer(dialog(w -> w.getTitle().startsWith("Legacy Coding Scheme: legacy")), "Cancel");
		task.await();

		// A cancelled migration leaves the default scheme's fields unchanged.
		assertEquals(defaultFields, defaultScheme.getFields());
		SS3Database db = macroUnit(node.get());
		assertEquals(Set.of("2"), itemIDs(db.getTrack("3")));
		// "furrowed" has no counterpart and keeps its legacy ID
		assertEquals(Set.of("1", "4"), itemIDs(db.getTrack("1")));
		// "head tilt" has no default field, so its track keeps the legacy field ID "7".
		assertEquals(Set.of("1"), itemIDs(db.getTrack("7")));
	}
}
