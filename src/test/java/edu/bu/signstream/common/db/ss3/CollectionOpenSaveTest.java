/*
 * Opens hand-built macro units the way the application opens an unzipped collection archive, then
 * checks what the resulting SS3Database holds; one test also saves an opened unit and opens the
 * saved file again. setUp loads the default coding scheme and copies the participant and annotator
 * libraries into a scratch folder, then starts a thread that closes the modal report dialogs the
 * open path shows and records their titles. open() runs DatabaseDelegate.openDb and fetches the
 * unit from the shared SS3Singleton collection, so that collection is emptied before each open
 * whose lookups must not meet an earlier unit. tearDown stops the thread and removes the
 * validation report files, the collection's units and the scratch folder.
 */
package edu.bu.signstream.common.db.ss3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.db.parser.SS3Parser;
import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.MacroUnitFixture;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.note.SS3Note;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.navigation.DatabaseDelegate;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opening collections the way File > Open does (DatabaseDelegate, the validators, SS3Reader) and
 * saving them the way the Save menu does (SS3Database.save), on macro units made in a scratch
 * folder.
 */
public class CollectionOpenSaveTest {

	/**
	 * One segment tier for participant 801 with a single utterance u1 spanning frames 0 to 299,
	 * the last frame of a 300-frame movie, and statement field 1 listing entity e1.
	 */
	private static final String TIER = "<SEGMENT-TIER ID=\"st1\" LABEL=\"P1:Tier\" PARTICIPANT_ID=\"801\" IS_DEFAULT=\"T\">"
			+ "<STATEMENT-FIELD FIELD-ID=\"1\" ENTITY-IDS=\"e1\"/>"
			+ "<SEGMENT-TIER-UTTERANCE ID=\"u1\" LABEL=\"U1\" S=\"0\" E=\"299\"/></SEGMENT-TIER>";

	/**
	 * The items are listed out of ORDER on purpose: ORDER 2 comes first in the XML, so the tests
	 * can check that reading sorts them by ORDER and not by position.
	 */
	private static final String TRACKS = "<TRACK FID=\"1\"><ENTITY ID=\"e1\" LOCKED_GLOSS_PHON_ALIGNMENT=\"F\">"
			+ "<SEGMENT-TIER-UTTERANCE-REFS><REF SEGMENT-TIER-UTTERANCE_ID=\"u1\"/></SEGMENT-TIER-UTTERANCE-REFS>"
			+ "<ITEM VID=\"2\" S=\"40\" E=\"90\" ORDER=\"2\">lowered</ITEM>"
			+ "<ITEM VID=\"1\" S=\"10\" E=\"40\" ORDER=\"1\">raised</ITEM></ENTITY></TRACK>";

	/**
	 * Fresh per test; holds the copied libraries, the collection folder and saved output, and is
	 * deleted recursively in tearDown.
	 */
	private File dir;
	/**
	 * Written by the closer thread under this list's monitor and read by the test thread; holds
	 * the titles of the dialogs that were closed.
	 */
	private final List<String> closedDialogs = new ArrayList<String>();
	/**
	 * Polls the open windows until tearDown interrupts it.
	 */
	private Thread closer;

	@Before
	public void setUp() throws Exception {
		// Libraries go into the scratch folder because opening a unit can write the local
		// participant library; the copies keep the resource files untouched.
		dir = Files.createTempDirectory("collection").toFile();
		// Loads the scheme only when none is set yet, so later tests reuse the first one read.
		MacroUnitFixture.loadDefaultCodingScheme();
		MacroUnitFixture.loadLibraries(dir);
		// Empties the shared collection so units left by another test cannot answer the lookups in
		// open().
		SS3Singleton.getSS3DatabaseCollection().removeAll();
		// The open path reports through modal message dialogs; they are closed as they come up.
		closer = new Thread(() -> {
			// Ends when interrupted, either at this check or when the interrupt arrives during
			// sleep.
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					// Only showing modal dialogs are recorded and disposed; the title is taken
					// before dispose so tests can assert which report appeared.
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						synchronized (closedDialogs) {
							closedDialogs.add(((JDialog) w).getTitle());
						}
						w.dispose();
					}
				}
				try {
					// Checks again every 50 ms.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon the thread cannot keep the JVM running if it is never interrupted.
		closer.setDaemon(true);
		closer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the closer first, then disposes every remaining window, dialogs included.
		closer.interrupt();
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		// Removes the report files so that a later test's check that no errors file exists starts
		// from a clean state.
		SS3SignStreamApplication.deleteValidationFiles();
		new File(SS3SignStreamApplication.VALIDATION_MODIFICATIONS).delete();
		// Leaves the shared collection empty for the next test.
		SS3Singleton.getSS3DatabaseCollection().removeAll();
		deleteAll(dir);
	}

	/**
	 * Deletes depth-first so each folder is already empty when its own delete runs; for a plain
	 * file listFiles gives null, which ends the recursion, and delete results are ignored.
	 */
	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/**
	 * Timescale 30 with packet duration 1 makes each time value a frame, so a 300 duration gives
	 * frames 0 to 299; the partitions argument is placed inside the single temporal partition tp1,
	 * and the version string decides whether the converter runs.
	 */
	private static String macroUnit(String version, String participants, String tracks, String partitions, String notes) {
		return "<SIGNSTREAM-DATABASE DATABASE-VERSION=\"" + version + "\" SIGNSTREAM-VERSION=\"3.4.0\" EXCERPT=\"MU1\" EXCERPT_NUMBER=\"1\">"
				+ "<MEDIA-FILES MOVIE_TIMESCALE=\"30\" PACKET_DURATION=\"1\" MOVIE_DURATION=\"300\">"
				+ "<MEDIA-FILE ID=\"1\" ORDER=\"1\" PATH=\"clip.mov\"/></MEDIA-FILES>"
				+ "<REFERENCES><CODING-SCHEMES/><PARTICIPANTS>" + participants + "</PARTICIPANTS>"
				+ "<ANNOTATORS><REF ID=\"201\" LABEL=\"A1\"/></ANNOTATORS></REFERENCES>"
				+ "<LOCAL-CODING-SCHEME/>"
				+ "<DATABASE><TRACKS>" + tracks + "</TRACKS>"
				+ "<WINDOW><DISPLAY-TIME-PERIOD/><TEMPORAL-PARTITIONS><TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"TP1\">"
				+ partitions + "</TEMPORAL-PARTITION></TEMPORAL-PARTITIONS></WINDOW>"
				+ "<NOTES>" + notes + "</NOTES></DATABASE></SIGNSTREAM-DATABASE>";
	}

	/**
	 * A fully described participant with dominant hand "L"; the first test expects opening to add
	 * it to the local participant library.
	 */
	private static final String PARTICIPANT = "<REF ID=\"801\" LABEL=\"P1\" FULL_NAME=\"Pat One\" DOMINANT_HAND=\"L\"/>";

	/** Opens the file as an entry of an unzipped collection archive and returns its macro unit. */
	private SS3Database open(File file) {
		// The second argument is the collection archive path, which is never created; its name is
		// what the unit reports as its directory, "collection.ssc".
		DatabaseDelegate delegate = new DatabaseDelegate(null);
		delegate.openDb(file, new File(dir, "collection.ssc"));
		// Takes the first excerpt under the first node of the delegate's tree, then looks up the
		// loaded unit in the shared collection by that excerpt.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) delegate.getMutableTreeNode().getChildAt(0);
		Excerpt excerpt = (Excerpt) ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject();
		return SS3Singleton.getSS3DatabaseCollection().getSS3Database(excerpt);
	}

	private File write(String name, String xml) throws Exception {
		// The folder name matches the one the save test produces under its save directory, so a
		// written unit and a saved one sit in the same layout; an existing file of the same name
		// is overwritten.
		File folder = new File(dir, "tmp_collection.ssc");
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static List<String> texts(SS3Entity entity) {
		// Item texts in list order, so comparisons also check ordering.
		return entity.getItems().stream().map(SS3Item::getText).collect(Collectors.toList());
	}

	@Test
	public void opensVersion31Collection() throws Exception {
		String note = "<NOTE ID=\"n1\" CODER-ID=\"201\" TIME_CREATED=\"c\" TIME_UPDATED=\"u\"><SUBJECT>subject</SUBJECT><BODY>body</BODY></NOTE>";
		SS3Database db = open(write("file0.xml", macroUnit("3.1", PARTICIPANT, TRACKS, TIER, note)));

		// The dialog titles serve as the failure message, showing which report popped up if any
		// did.
		assertTrue(closedDialogs.toString(), closedDialogs.isEmpty());
		// A valid unit must not leave an errors report behind.
		assertFalse(new File(SS3SignStreamApplication.VALIDATION_ERRORS).exists());
		assertEquals("MU1", db.getExcerpt());
		assertEquals("collection.ssc", db.getDirectory());

		// items come back in ORDER with their frame times
		SS3Entity entity = db.getTrack("1").getSS3Entity("e1");
		// Sorted by ORDER: "raised" (ORDER 1, frames 10 to 40) before "lowered" (ORDER 2, frames
		// 40 to 90).
		assertEquals(List.of("raised", "lowered"), texts(entity));
		assertEquals(10L, entity.getItems().get(0).getStartTimeInfo().value());
		assertEquals(90L, entity.getItems().get(1).getEndTimeInfo().value());
		// The utterance reference in SEGMENT-TIER-UTTERANCE-REFS becomes the entity's parent ID
		// list.
		assertEquals(List.of("u1"), entity.getParentEntityIDs());

		SS3TemporalPartition partition = db.getSS3GlossWindow().getTemporalPartitions().get(0);
		SS3GlossWindowSegment tier = partition.getDefaultSegment();
		assertEquals("Pat One", tier.getParticipant().getFullName());
		// The statement field must hold the same entity object found in the track, not just one
		// with the same ID.
		assertEquals(List.of(entity), tier.getSS3StatementField("1").getSS3Entities());
		SS3GlossWindowItem utterance = tier.getSS3GlossWindowItems().get(0);
		assertEquals("U1", utterance.getLabel());
		assertEquals(299L, utterance.getEndTimeInfo().value());
		assertEquals("A1", db.getSelectedAnnotators().get(0).getLabel());
		assertEquals("body", db.getNotesList().get(0).getBody());

		// a participant the collection describes in full is added to the local library file
		File local = new File(dir, "localParticipants.xml");
		// Parses the scratch-folder copy of the local library, not the resource file.
		assertEquals("Pat One", new SS3Parser().parseParticipantsLibrary(null, local.getPath()).getLocalParticipant("801").getFullName());
	}

	@Test
	public void opensVersion30CollectionThroughConverter() throws Exception {
		// 3.0: GLOSS-WINDOW, TEMPORAL-PARTITION-SEGMENT, GLOSS-WINDOW-ITEM, PARENT_ENTITY_ID and
		// times in timestamps (600 per second, 20 per frame)
		String xml = "<SIGNSTREAM-DATABASE DATABASE-VERSION=\"3.0\" SIGNSTREAM-VERSION=\"3.3.5\" EXCERPT=\"Old\" EXCERPT_NUMBER=\"2\" S=\"0\" E=\"6000\">"
				+ "<MEDIA-FILES MOVIE_TIMESCALE=\"600\" PACKET_DURATION=\"20\" MOVIE_DURATION=\"6000\">"
				+ "<MEDIA-FILE ID=\"1\" PATH=\"clip.mov\"/></MEDIA-FILES>"
				+ "<REFERENCES><CODING-SCHEMES/><PARTICIPANTS>" + PARTICIPANT + "</PARTICIPANTS>"
				+ "<ANNOTATORS><REF ID=\"201\" LABEL=\"A1\"/></ANNOTATORS></REFERENCES>"
				+ "<LOCAL-CODING-SCHEME><FIELD ID=\"1\" NAME=\"eye brows\" LABEL=\"brows\" TYPE=\"NMN\" GROUP=\"FACE\">"
				+ "<VALUE ID=\"1\" NAME=\"raised\" LABEL=\"raised\"/><VALUE ID=\"5\" NAME=\"squint\" LABEL=\"squint\"/></FIELD></LOCAL-CODING-SCHEME>"
				+ "<DATABASE><TRACKS><TRACK FID=\"10000\"/><TRACK FID=\"10001\"/><TRACK FID=\"30000\"/><TRACK FID=\"1\"><ENTITY ID=\"e1\" PARENT_ENTITY_ID=\"u1\">"
				+ "<ITEM VID=\"1\" S=\"200\" E=\"800\">raised</ITEM></ENTITY></TRACK></TRACKS>"
				+ "<GLOSS-WINDOW><DISPLAY-TIME-PERIOD/><TEMPORAL-PARTITIONS><TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"TP1\">"
				+ "<TEMPORAL-PARTITION-SEGMENT ID=\"st1\" LABEL=\"P1:Tier\" PARTICIPANT_ID=\"801\" ISDEFAULT=\"true\">"
				+ "<GLOSS-WINDOW-ITEM ID=\"u1\" LABEL=\"U1\" S=\"0\" E=\"5980\"><STATEMENT-FIELD FIELD-ID=\"1\" ENTITY-IDS=\"e1\"/>"
				+ "</GLOSS-WINDOW-ITEM></TEMPORAL-PARTITION-SEGMENT>"
				+ "</TEMPORAL-PARTITION></TEMPORAL-PARTITIONS></GLOSS-WINDOW>"
				+ "<NOTES/></DATABASE></SIGNSTREAM-DATABASE>";
		File file = write("file0.xml", xml);
		// Opening a 3.0 unit runs the converter, which rewrites file0.xml in place before it is
		// read.
		SS3Database db = open(file);

		// the converted document replaced the extracted file
		String converted = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(converted.contains("SEGMENT-TIER-UTTERANCE-REFS"));
		assertFalse(converted.contains("GLOSS-WINDOW"));

		SS3GlossWindowSegment tier = db.getSS3GlossWindow().getTemporalPartitions().get(0).getDefaultSegment();
		// The 3.0 TEMPORAL-PARTITION-SEGMENT becomes the tier and keeps its ID st1.
		assertEquals("st1", tier.getID());
		// 3.0 times are corrected one frame (20) earlier, then made frames: 5960 -> 298, 180 -> 9
		SS3GlossWindowItem utterance = tier.getSS3GlossWindowItems().get(0);
		assertEquals(298L, utterance.getEndTimeInfo().value());
		SS3Entity entity = db.getTrack("1").getSS3Entity("e1");
		assertEquals(9L, entity.getItems().get(0).getStartTimeInfo().value());
		// The item end follows the same rule as its start: 800 - 20 = 780, and 780 / 20 = 39.
		assertEquals(39L, entity.getItems().get(0).getEndTimeInfo().value());
		// The single PARENT_ENTITY_ID "u1" becomes a one-element parent list.
		assertEquals(List.of("u1"), entity.getParentEntityIDs());

		// the local coding scheme is rewritten as its differences from the default one
		SS3Field local = db.getLocalSS3CodingScheme().getField("1");
		// The local field keeps its own label, and its value 5, which only this local scheme
		// declares, is still found by ID.
		assertEquals("brows", local.getLabel());
		assertEquals("squint", local.getFieldValue("5").getName());
		assertEquals("raised", local.getFieldValue("1").getName());
	}

	@Test
	public void validatorFaultsAreReportedAndRepaired() throws Exception {
		// a participant with an unknown dominant hand is repaired; an item past the movie's end is an error
		String participant = "<REF ID=\"801\" LABEL=\"P1\" FULL_NAME=\"Pat One\" DOMINANT_HAND=\"l\"/>";
		// Moves the second item's end to frame 900, past the 300-frame movie.
		String tracks = TRACKS.replace("E=\"90\"", "E=\"900\"");
		SS3Database db = open(write("file0.xml", macroUnit("3.1", participant, tracks, TIER, "")));

		// Both a modifications report and an errors report must have been shown as dialogs.
		assertTrue(closedDialogs.toString(), closedDialogs.contains("Collection Validation Modifications"));
		assertTrue(closedDialogs.toString(), closedDialogs.contains("Collection Validation Errors"));
		List<String> modifications = Files.readAllLines(new File(SS3SignStreamApplication.VALIDATION_MODIFICATIONS).toPath());
		// Report lines start with a code and "---"; the test only checks that one expected code
		// appears in each file.
		assertTrue(modifications.toString(), modifications.stream().anyMatch(l -> l.startsWith("20008---")));
		List<String> errors = Files.readAllLines(new File(SS3SignStreamApplication.VALIDATION_ERRORS).toPath());
		assertTrue(errors.toString(), errors.stream().anyMatch(l -> l.startsWith("10071---")));
		// The lower-case "l" given in the file ends up as "R".
		assertEquals("R", db.getSelectedParticipant("801").getDominantHand());
	}

	/** Entered text and non-complete events may leave out the end time. */
	@Test
	public void enteredTextWithoutEndIsRead() throws Exception {
		// Appends an ENTERED_TEXT block inside the track whose single item has a start but no E
		// attribute.
		String tracks = TRACKS.replace("</TRACK>", "<ENTERED_TEXT><ITEM S=\"30\">typed</ITEM></ENTERED_TEXT></TRACK>");
		SS3Database db = open(write("file0.xml", macroUnit("3.1", PARTICIPANT, tracks, TIER, "")));

		SS3Item typed = db.getTrack("1").getEnteredTextEvents().get(0);
		assertEquals("typed", typed.getText());
		assertEquals(30L, typed.getStartTimeInfo().value());
	}

	/**
	 * Ties each entity to utterance u1; shared by every entity in GLOSS_TRACKS.
	 */
	private static final String REFS = "<SEGMENT-TIER-UTTERANCE-REFS><REF SEGMENT-TIER-UTTERANCE_ID=\"u1\"/></SEGMENT-TIER-UTTERANCE-REFS>";

	/** A two-handed gloss with the dominant hand and handshape it depends on. */
	private static final String GLOSS_TRACKS = "<TRACK FID=\"10000\"><ENTITY ID=\"g1\" DEPENDENT_GLOSS_ID=\"g2\" CORRESPONDING_GLOSS_ENTITY_ID=\"g2\""
			+ " DEPENDENT_HAND_ID=\"h1\" DEPENDENT_HAND_SHAPE_ID=\"s1\" DEPENDENT_SIGN_TYPE_ID=\"t1\" MARKED_NUMBER_OF_HANDS=\"F\" LOCKED_GLOSS_PHON_ALIGNMENT=\"T\" LOCKED_DOM_NDOM_ALIGNMENT=\"T\">"
			+ "<PROPERTIES SIGN=\"LEXICAL\" NAME_SIGN=\"F\" PASSIVE_BASE_ARM=\"T\" NO_OF_HANDS=\"2\" TWOHANDED_HANDSHAPES=\"SAME HANDSHAPES DOM NDOM\""
			+ " START_END_HANDSHAPES=\"\" NDOM_HAND_START_END_HANDSHAPE=\"\" DOM_HAND_START_END_HANDSHAPE=\"\"/>" + REFS
			+ "<ITEM VID=\"600000\" S=\"100\" E=\"150\" ORDER=\"1\">BOOK</ITEM></ENTITY></TRACK>"
			+ "<TRACK FID=\"10001\"><ENTITY ID=\"g2\" DEPENDENT_GLOSS_ID=\"g1\" CORRESPONDING_GLOSS_ENTITY_ID=\"g1\" MARKED_NUMBER_OF_HANDS=\"F\""
			+ " LOCKED_GLOSS_PHON_ALIGNMENT=\"F\" LOCKED_DOM_NDOM_ALIGNMENT=\"T\">"
			+ "<PROPERTIES SIGN=\"LEXICAL\" NAME_SIGN=\"F\" PASSIVE_BASE_ARM=\"T\" NO_OF_HANDS=\"2\" TWOHANDED_HANDSHAPES=\"SAME HANDSHAPES DOM NDOM\""
			+ " START_END_HANDSHAPES=\"\" NDOM_HAND_START_END_HANDSHAPE=\"\" DOM_HAND_START_END_HANDSHAPE=\"\"/>" + REFS
			+ "<ITEM VID=\"600000\" S=\"100\" E=\"150\" ORDER=\"1\">BOOK</ITEM></ENTITY></TRACK>"
			+ "<TRACK FID=\"10501\"><ENTITY ID=\"h1\" REF_ENTITY_ID=\"g1\" LOCKED_GLOSS_PHON_ALIGNMENT=\"T\">" + REFS
			+ "<ITEM VID=\"1\" S=\"100\" E=\"150\" ORDER=\"1\">R</ITEM></ENTITY></TRACK>"
			+ "<TRACK FID=\"1000\"><ENTITY ID=\"s1\" REF_ENTITY_ID=\"h1\" LOCKED_GLOSS_PHON_ALIGNMENT=\"T\">" + REFS
			+ "<ITEM VID=\"2\" IID=\"HSH_002\" S=\"100\" E=\"120\" ORDER=\"1\">B</ITEM>"
			+ "<ITEM VID=\"30\" IID=\"HSH_030\" S=\"120\" E=\"150\" ORDER=\"2\">5</ITEM></ENTITY></TRACK>"
			+ "<TRACK FID=\"26000\"><ENTITY ID=\"t1\" REF_ENTITY_ID=\"g1\">" + REFS
			+ "<ITEM VID=\"1\" S=\"100\" E=\"150\" ORDER=\"1\">lexical</ITEM></ENTITY></TRACK>"
			// the application saves a track for every field of an opened utterance
			+ "<TRACK FID=\"10502\"/><TRACK FID=\"2000\"/><TRACK FID=\"25000\"/><TRACK FID=\"25001\"/><TRACK FID=\"26001\"/><TRACK FID=\"30000\"/>";

	/**
	 * Statement fields linking the tier to each entity of GLOSS_TRACKS, one field per track.
	 */
	private static final String GLOSS_FIELDS = "<STATEMENT-FIELD FIELD-ID=\"10000\" ENTITY-IDS=\"g1\"/><STATEMENT-FIELD FIELD-ID=\"10001\" ENTITY-IDS=\"g2\"/>"
			+ "<STATEMENT-FIELD FIELD-ID=\"10501\" ENTITY-IDS=\"h1\"/><STATEMENT-FIELD FIELD-ID=\"1000\" ENTITY-IDS=\"s1\"/>"
			+ "<STATEMENT-FIELD FIELD-ID=\"26000\" ENTITY-IDS=\"t1\"/>";

	/** A lexical gloss without a sign type entity gets one in its utterance, in 3.1 and 3.0 files. */
	@Test
	public void signTypeEntityIsCreatedForGloss() throws Exception {
		// Gloss g1 names no sign type entity, and every other track is left empty, so any entity
		// found later in track 26000 must have been created while opening.
		String tracks = "<TRACK FID=\"10000\"><ENTITY ID=\"g1\" PARENT_ENTITY_ID=\"u1\" LOCKED_GLOSS_PHON_ALIGNMENT=\"F\">"
				+ "<PROPERTIES SIGN=\"LEXICAL\" NO_OF_HANDS=\"1\"/>" + REFS + "<ITEM VID=\"600000\" S=\"100\" E=\"200\" ORDER=\"1\">BOOK</ITEM></ENTITY></TRACK>"
				+ "<TRACK FID=\"10001\"/><TRACK FID=\"10501\"/><TRACK FID=\"10502\"/><TRACK FID=\"1000\"/><TRACK FID=\"2000\"/><TRACK FID=\"25000\"/>"
				+ "<TRACK FID=\"25001\"/><TRACK FID=\"26000\"/><TRACK FID=\"26001\"/><TRACK FID=\"30000\"/>";
		String field = "<STATEMENT-FIELD FIELD-ID=\"10000\" ENTITY-IDS=\"g1\"/>";
		// Replaces field 1 with the gloss field, so the tier refers only to g1.
		String v31 = macroUnit("3.1", PARTICIPANT, tracks, TIER.replace("<STATEMENT-FIELD FIELD-ID=\"1\" ENTITY-IDS=\"e1\"/>", field), "");
		// The same unit in the 3.0 layout, with times in timestamps and the statement field inside
		// the GLOSS-WINDOW-ITEM.
		String v30 = "<SIGNSTREAM-DATABASE DATABASE-VERSION=\"3.0\" SIGNSTREAM-VERSION=\"3.3.5\" EXCERPT=\"MU1\" EXCERPT_NUMBER=\"1\" S=\"0\" E=\"6000\">"
				+ "<MEDIA-FILES MOVIE_TIMESCALE=\"600\" PACKET_DURATION=\"20\" MOVIE_DURATION=\"6000\"><MEDIA-FILE ID=\"1\" PATH=\"clip.mov\"/></MEDIA-FILES>"
				+ "<REFERENCES><CODING-SCHEMES/><PARTICIPANTS>" + PARTICIPANT + "</PARTICIPANTS><ANNOTATORS/></REFERENCES><LOCAL-CODING-SCHEME/>"
				+ "<DATABASE><TRACKS>" + tracks + "</TRACKS><GLOSS-WINDOW><DISPLAY-TIME-PERIOD/><TEMPORAL-PARTITIONS><TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"TP1\">"
				+ "<TEMPORAL-PARTITION-SEGMENT ID=\"st1\" LABEL=\"P1:Tier\" PARTICIPANT_ID=\"801\" ISDEFAULT=\"true\">"
				+ "<GLOSS-WINDOW-ITEM ID=\"u1\" LABEL=\"U1\" S=\"0\" E=\"5980\">" + field + "</GLOSS-WINDOW-ITEM></TEMPORAL-PARTITION-SEGMENT>"
				+ "</TEMPORAL-PARTITION></TEMPORAL-PARTITIONS></GLOSS-WINDOW><NOTES/></DATABASE></SIGNSTREAM-DATABASE>";
		for (String xml : List.of(v31, v30)) {
			// Emptied on each pass so the 3.0 open does not find the unit from the 3.1 pass; write
			// overwrites the same file0.xml.
			SS3Singleton.getSS3DatabaseCollection().removeAll();
			SS3Database db = open(write("file0.xml", xml));

			File errorsFile = new File(SS3SignStreamApplication.VALIDATION_ERRORS);
			// No errors file means no errors, so an empty list stands in for it.
			List<String> errors = errorsFile.exists() ? Files.readAllLines(errorsFile.toPath()) : List.of();
			assertFalse(errors.toString(), errors.stream().anyMatch(l -> l.startsWith("10125---")));
			// The created sign type ID is read from the gloss and then looked up in track 26000,
			// where it must hang under utterance u1.
			String signType = db.getTrack("10000").getSS3Entity("g1").getDependentSignTypeEntityID();
			assertEquals(List.of("u1"), db.getTrack("26000").getSS3Entity(signType).getParentEntityIDs());
		}
	}

	@Test
	public void savedCollectionOpensAgainUnchanged() throws Exception {
		String note = "<NOTE ID=\"n1\" CODER-ID=\"201\" TIME_CREATED=\"c\" TIME_UPDATED=\"u\"><SUBJECT>subject</SUBJECT><BODY>body</BODY></NOTE>";
		// Inserts the gloss statement fields before the utterance, keeping field 1 for e1 in
		// place.
		String tierXml = TIER.replace("<SEGMENT-TIER-UTTERANCE ", GLOSS_FIELDS + "<SEGMENT-TIER-UTTERANCE ");
		SS3Database db = open(write("file0.xml", macroUnit("3.1", PARTICIPANT, TRACKS + GLOSS_TRACKS, tierXml, note)));
		assertTrue(closedDialogs.toString(), closedDialogs.isEmpty());
		SS3Note added = new SS3Note();
		added.setID("n2");
		added.setCoderID("201");
		added.setTimeCreated("c2");
		added.setTimeUpdated("u2");
		added.setSubject("second");
		added.setBody("body 2");
		db.addNote(added);
		// Item index 1 is "lowered" (ORDER 2) after sorting; the reopened unit must show the new
		// text at the same position with its start of 40 unchanged.
		db.getTrack("1").getSS3Entity("e1").getItems().get(1).setText("frowned");
		// a graph file, tied to the participant by its ID
		db.addGraph(new Graph("g1", "pitch", new File(dir, "pitch.txt").toURI(), TimeRange.ABSOLUTE));
		// Links the participant to the graph by its ID, which must survive the round trip.
		db.getSelectedParticipant("801").setGraphFileID("g1");

		// as SS3SignStreamApplication.saveDatabaseToFile prepares a Save
		File saveDir = new File(dir, "saved");
		db.setFileName("MU1" + SS3Database.macroFileExtension);
		db.setParentDirectoryPath(saveDir.getPath());
		db.setDirectory(SS3Database.tempDirectoryPrefix + "collection.ssc");
		db.setVersion("3.1");
		// save() reports success; the file it writes is checked by reopening rather than by
		// reading the XML.
		assertTrue(db.save());

		// the folder the application then zips as collection.ssc
		File saved = new File(new File(saveDir, "tmp_collection.ssc"), "MU1" + SS3Database.macroFileExtension);
		// Emptied so the reopened unit is looked up fresh and not answered by the unit just saved.
		SS3Singleton.getSS3DatabaseCollection().removeAll();
		SS3Database reopened = open(saved);

		assertTrue(closedDialogs.toString(), closedDialogs.isEmpty());
		SS3Entity entity = reopened.getTrack("1").getSS3Entity("e1");
		assertEquals(List.of("raised", "frowned"), texts(entity));
		assertEquals(40L, entity.getItems().get(1).getStartTimeInfo().value());
		assertEquals(List.of("u1"), entity.getParentEntityIDs());
		SS3GlossWindowSegment tier = reopened.getSS3GlossWindow().getTemporalPartitions().get(0).getDefaultSegment();
		assertEquals("P1:Tier", tier.getLabel());
		assertEquals("801", tier.getParticipant().getId());
		assertEquals(List.of(entity), tier.getSS3StatementField("1").getSS3Entities());
		assertEquals(299L, tier.getSS3GlossWindowItems().get(0).getEndTimeInfo().value());
		assertEquals(List.of("body", "body 2"), reopened.getNotesList().stream().map(SS3Note::getBody).collect(Collectors.toList()));
		// "L" was valid in the first place, so it is kept.
		assertEquals("L", reopened.getSelectedParticipant("801").getDominantHand());
		assertEquals("A1", reopened.getSelectedAnnotators().get(0).getLabel());

		// the gloss keeps its dependents, properties and locks, its handshapes their images
		SS3Entity gloss = reopened.getTrack("10000").getSS3Entity("g1");
		assertEquals(List.of("g2", "h1", "s1", "t1"), List.of(gloss.getDependentGlossEntityID(), gloss.getDependentHandEntityID(),
				gloss.getDependentHandShapeEntityID(), gloss.getDependentSignTypeEntityID()));
		GlossEntityProperties properties = gloss.getGlossEntityProperties();
		assertTrue(properties.isLexical() && properties.isPassiveBaseArm() && properties.isTwoHanded());
		assertEquals(GlossEntityProperties.SAME_HANDSHAPES_DOM_NDOM, properties.getTwoHandedHandshapesClassification());
		assertTrue(gloss.isLockedGlossPhoneAlignments() && gloss.isLockedDomNdomAlignments());
		// g2 was written with LOCKED_GLOSS_PHON_ALIGNMENT "F", so only g1's lock may come back
		// set.
		assertFalse(reopened.getTrack("10001").getSS3Entity("g2").isLockedGlossPhoneAlignments());
		assertEquals("g1", reopened.getTrack("10501").getSS3Entity("h1").getRefEntityId());
		assertEquals(List.of("HSH_002", "HSH_030"), reopened.getTrack("1000").getSS3Entity("s1").getItems().stream()
				.map(SS3Item::getImageID).collect(Collectors.toList()));
		assertEquals("g1", reopened.getGraphs().get(0).id());
		assertEquals("g1", reopened.getSelectedParticipant("801").getGraphFileID());
		// Time range "1" spans the whole movie: 300 frames.
		assertEquals(300L, reopened.getTimeRange("1").duration().value());
		// Only the file names are compared, so the test checks that the video still points at
		// clip.mov and not which folder it resolves to.
		assertEquals(new File(dir, "tmp_collection.ssc/clip.mov").getName(),
				new File(reopened.getVideos().get(0).uri()).getName());
	}
}
