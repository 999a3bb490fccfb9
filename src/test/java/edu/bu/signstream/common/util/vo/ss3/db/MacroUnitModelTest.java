package edu.bu.signstream.common.util.vo.ss3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Macro units as SS3Reader builds them when a collection is opened, and the rules the menu
 * commands on segment tiers and the macro-unit dialog rely on.
 */
public class MacroUnitModelTest {

	/**
	 * Each test gets a fresh folder for the libraries and the macro unit file, and the folder is
	 * removed afterwards, so no state is carried from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Participant 800 has only a label, while 801 brings its own full name and a left dominant
	 * hand. The tests expect 801 to become a local participant.
	 */
	private static final String PARTICIPANTS = "<PARTICIPANTS><REF ID=\"800\" LABEL=\"RightHandParticipant\"/>"
			+ "<REF ID=\"801\" LABEL=\"P2\" FULL_NAME=\"Second Signer\" DOMINANT_HAND=\"L\" GENDER=\"\"/></PARTICIPANTS>"
			+ "<ANNOTATORS><REF ID=\"200\" LABEL=\"DefaultAnnotator\"/></ANNOTATORS>";

	@Before
	public void startup() throws Exception {
		// Every test reads its macro unit against the default coding scheme and the loaded
		// libraries, so both are set up before each test.
		MacroUnitFixture.loadDefaultCodingScheme();
		MacroUnitFixture.loadLibraries(tmp.getRoot());
	}

	/** The tiers of a partition, the default tier, and each tier's own annotations. */
	@Test
	public void segmentTiersAndDefaultTier() throws Exception {
		String tracks = "<TRACK FID=\"90000\">"
				+ "<ENTITY ID=\"e1\"><SEGMENT-TIER-UTTERANCE-REFS/><ITEM VID=\"\" S=\"10\" E=\"20\" ORDER=\"1\">one</ITEM></ENTITY>"
				+ "<ENTITY ID=\"e2\"><SEGMENT-TIER-UTTERANCE-REFS/><ITEM VID=\"\" S=\"30\" E=\"40\" ORDER=\"1\">two</ITEM></ENTITY>"
				+ "</TRACK>";
		// Tier st2 is the only default. The label of st3 carries an "X:" prefix that the read
		// label no longer has, and its participant 999 is not among the listed participants.
		String partitions = "<TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"Temporal Partition 1\">"
				+ "<SEGMENT-TIER ID=\"st1\" LABEL=\"Segment Tier 1\" PARTICIPANT_ID=\"800\" IS_DEFAULT=\"F\">"
				+ "<STATEMENT-FIELD FIELD-ID=\"90000\" ENTITY-IDS=\"e1\"/></SEGMENT-TIER>"
				+ "<SEGMENT-TIER ID=\"st2\" LABEL=\"Segment Tier 2\" PARTICIPANT_ID=\"800\" IS_DEFAULT=\"T\">"
				+ "<STATEMENT-FIELD FIELD-ID=\"90000\" ENTITY-IDS=\"e2\"/></SEGMENT-TIER>"
				+ "<SEGMENT-TIER ID=\"st3\" LABEL=\"X:Segment Tier 3\" PARTICIPANT_ID=\"999\" IS_DEFAULT=\"F\"/>"
				+ "</TEMPORAL-PARTITION>";
		// The macroUnit arguments are, in order: participants, the macro unit's own fields, tracks
		// and partitions.
		SS3Database db = MacroUnitFixture.read(tmp.getRoot(), MacroUnitFixture.macroUnit(PARTICIPANTS, "", tracks, partitions));
		SS3TemporalPartition partition = db.getSS3GlossWindow().getTemporalPartitionByLabel("Temporal Partition 1");

		List<String> labels = partition.getTemporalPartitionSegments().stream().map(SS3GlossWindowSegment::getLabel)
				.collect(Collectors.toList());
		// Tiers keep their file order, and the "X:" prefix is gone from the third label.
		assertEquals(List.of("Segment Tier 1", "Segment Tier 2", "Segment Tier 3"), labels);
		SS3GlossWindowSegment st1 = partition.getTemporalPartitionSegmentByLabel("Segment Tier 1");
		SS3GlossWindowSegment st2 = partition.getTemporalPartitionSegmentByLabel("Segment Tier 2");
		SS3GlossWindowSegment st3 = partition.getTemporalPartitionSegmentByLabel("Segment Tier 3");
		assertNull(partition.getTemporalPartitionSegmentByLabel("Segment Tier 4"));
		assertSame(st2, partition.getDefaultSegment());
		assertTrue(st2.isDefault());
		assertFalse(st1.isDefault());

		// each tier shows only the annotations it lists
		assertEquals(List.of("e1"), ids(db.getTrack("90000", st1)));
		assertEquals(List.of("e2"), ids(db.getTrack("90000", st2)));
		// Tier st3 lists no statement field, so its view of the track is empty rather than
		// missing.
		assertTrue(db.getTrack("90000", st3).getEntities().isEmpty());
		// Without a tier, both entities of the track are seen.
		assertEquals(2, db.getTrack("90000").getEntities().size());
		// the track read is kept once, and the fields the file has no track for get an empty one
		assertEquals(1, db.getTracksList().stream().filter(t -> t.getId().equals("90000")).count());
		assertTrue(db.getTrack("30000").getEntities().isEmpty());

		// Set Default Segment Tier: the tier found by its label takes over the default
		partition.setDefaultSegment(partition.getTemporalPartitionSegmentByLabel("Segment Tier 3"));
		assertSame(st3, partition.getDefaultSegment());
		assertTrue(st3.isDefault());
		assertFalse(st2.isDefault());

		// New Segment Tier: the new tier gets its own ID
		SS3GlossWindowSegment st4 = new SS3GlossWindowSegment();
		st4.setLabel("Segment Tier 4");
		partition.addTemporalPartitionSegment(st4);
		assertFalse(st4.getID().isEmpty());
		assertSame(st4, partition.getTemporalPartitionSegmentByLabel("Segment Tier 4"));

		// Delete Segment Tier: removing the default tier passes the default on
		partition.removeTemporalPartitionSegment(st3);
		// After st4 was added there were four tiers; removing st3 leaves three.
		assertEquals(3, partition.getTemporalPartitionSegments().size());
		// The default moves to st1, the first remaining tier, and not back to st2.
		assertSame(st1, partition.getDefaultSegment());
		assertTrue(st1.isDefault());
	}

	/** The participants and annotators a macro unit selects. */
	@Test
	public void selectedParticipantsAndAnnotators() throws Exception {
		String partitions = "<TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"Temporal Partition 1\">"
				+ "<SEGMENT-TIER ID=\"st1\" LABEL=\"Segment Tier 1\" PARTICIPANT_ID=\"801\" IS_DEFAULT=\"T\"/>"
				+ "</TEMPORAL-PARTITION>";
		SS3Database db = MacroUnitFixture.read(tmp.getRoot(), MacroUnitFixture.macroUnit(PARTICIPANTS, "", "", partitions));

		// Selected participants come in file order and include 800, which no tier in this macro
		// unit refers to.
		assertEquals(List.of("800", "801"),
				db.getSelectedParticipants().stream().map(SS3Participant::getId).collect(Collectors.toList()));
		SS3Participant known = db.getSelectedParticipant("800");
		assertEquals("RightHandParticipant", known.getFullName());
		assertTrue(known.isDominantHandRight());
		SS3Participant defined = db.getSelectedParticipant("801");
		assertEquals("Second Signer", defined.getFullName());
		assertFalse(defined.isDominantHandRight());
		// Participant 801 is defined inside the macro unit file, so the library marks it as local.
		assertTrue(SS3Singleton.getManager().getLoadedParticipantsLibrary().isLocalParticipant("801"));
		assertNull(db.getSelectedParticipant("999"));
		assertSame(defined, db.getSS3GlossWindow().getTemporalPartitions().get(0).getDefaultSegment().getParticipant());

		assertEquals("DefaultAnnotator", db.getSelectedAnnotator("200").getLabel());
		// Annotator IDs and participant IDs are looked up separately, so 800 is not found as an
		// annotator.
		assertNull(db.getSelectedAnnotator("800"));
	}

	/**
	 * The coding scheme of a macro unit: the default scheme with the macro unit's own fields over
	 * it, changed without changing the default scheme.
	 */
	@Test
	public void macroUnitCodingSchemeLiesOverTheDefault() throws Exception {
		// Field 1 only overrides the label of a default field. Field 95000 does not exist in the
		// default scheme.
		String local = "<FIELDS><FIELD ID=\"1\"><FIELD-ATTRIBUTES><FIELD-ATTRIBUTE LABEL=\"brows\"/></FIELD-ATTRIBUTES></FIELD>"
				+ "<FIELD ID=\"95000\"><FIELD-ATTRIBUTES><FIELD-ATTRIBUTE NAME=\"notes\"/><FIELD-ATTRIBUTE TYPE=\"CSTI\"/>"
				+ "</FIELD-ATTRIBUTES></FIELD></FIELDS>";
		String partitions = "<TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"Temporal Partition 1\">"
				+ "<SEGMENT-TIER ID=\"st1\" LABEL=\"Segment Tier 1\" PARTICIPANT_ID=\"\" IS_DEFAULT=\"T\"/></TEMPORAL-PARTITION>";
		SS3Database db = MacroUnitFixture.read(tmp.getRoot(), MacroUnitFixture.macroUnit("", local, "", partitions));
		SS3CodingScheme def = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		SS3CodingScheme scheme = db.getSS3CodingScheme();

		// Repeated calls return the same instance, so edits made to it are the ones that get
		// saved.
		assertSame(scheme, db.getSS3CodingScheme());
		assertEquals("brows", scheme.getField("1").getLabel());
		assertEquals("eye brows", def.getField("1").getLabel());
		assertEquals("notes", scheme.getField("95000").getName());
		assertNull(def.getField("95000"));
		// Exactly one more field than the default: 95000 is added, while field 1 replaces its
		// default entry rather than adding another.
		assertEquals(def.getFields().size() + 1, scheme.getFields().size());
		// field types, images and view modes come along with the fields
		List<String> glossDependents = scheme.getDependentFields("10000").stream().map(SS3Field::getId).sorted()
				.collect(Collectors.toList());
		assertEquals(List.of("10501", "25000", "26000"), glossDependents);
		assertNotNull(scheme.getImage("HSH_001"));
		assertSame(def.defaultViewMode(), scheme.defaultViewMode());

		SS3Field added = new SS3Field();
		added.setId("96001");
		added.setName("added");
		added.setType("CSTI");
		added.setGroup("GENERIC");
		// Adding a field changes the working scheme only; the default scheme must not gain it.
		scheme.addFieldAndOrder(added);
		assertSame(added, scheme.getField("96001"));
		assertNull(def.getField("96001"));
		// what is saved is the working scheme, whose differences from the default are written
		assertSame(scheme, db.getLocalSS3CodingScheme());
	}

	/**
	 * Entity IDs are sorted so the assertions do not depend on entity order.
	 */
	private static List<String> ids(SS3Track track) {
		return track.getEntities().stream().map(SS3Entity::getID).sorted().collect(Collectors.toList());
	}
}
