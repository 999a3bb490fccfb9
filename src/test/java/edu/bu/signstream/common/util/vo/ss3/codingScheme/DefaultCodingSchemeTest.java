package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.bu.signstream.common.db.ss3.SS3Reader;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Startup: the default coding scheme read from newXMLfiles/defCodingScheme.xml, as the fields,
 * groups, panels and view modes the views are built from.
 */
public class DefaultCodingSchemeTest {

	@Test
	public void defaultSchemeAsReadAtStartup() {
		SS3CodingScheme scheme = new SS3Reader().parseCodingScheme(SSResources.xmlPath + File.separator + "defCodingScheme.xml");
		// Installed as the default because SS3GlossWindowSegment, built below, takes its visible
		// panels from the default view mode.
		SS3Singleton.getSS3CodingSchemeCollection().setDefaultCodingScheme(scheme);

		// fields, in coding-scheme order
		assertEquals("DGLS", scheme.getField("10000").getType());
		List<SS3Field> sorted = scheme.getSortedFields();
		assertEquals("1", sorted.get(0).getId());
		// The sorted list holds every field, neither dropping nor repeating any.
		assertEquals(scheme.getFields().size(), sorted.size());

		// groups of the non-manual, custom, gloss and gesture panes
		List<FieldsGroup> nonManual = scheme.loadNonManualGroups();
		assertEquals(List.of("Head", "Face", "Body", "Grammatical"), names(nonManual));
		assertEquals(List.of("3", "4"), nonManual.get(0).getFieldIDs());
		assertEquals(List.of("1", "2"), nonManual.get(1).getFieldIDs());
		assertEquals(List.of("6", "7", "8"), nonManual.get(3).getFieldIDs());
		List<FieldsGroup> custom = scheme.loadCustomFieldGroups();
		assertEquals(List.of("Speech", "Generic"), names(custom));
		assertEquals(List.of("90000", "90001", "90002", "90003"), custom.get(0).getFieldIDs());
		assertEquals(List.of("91000"), custom.get(1).getFieldIDs());
		assertEquals("10000", scheme.loadGlossFieldGroups().get(0).getFieldIDs().get(0));
		List<FieldsGroup> gesture = scheme.loadGestureFieldGroups();
		assertEquals(List.of("27101", "27102"), gesture.get(1).getFieldIDs());
		assertEquals(List.of("27201", "27202"), gesture.get(2).getFieldIDs());

		// field types: the fields that depend on a gesture
		assertEquals(List.of("27003", "27005", "27011", "75000"),
				scheme.getDependentFields("27001").stream().map(SS3Field::getId).sorted().collect(Collectors.toList()));

		// panels and view modes
		assertEquals(List.of("Non-Manual", "Custom", "Sign", "Gesture"),
				scheme.panels().stream().map(p -> p.label).collect(Collectors.toList()));
		assertEquals(List.of("All", "Signs", "Gestures"),
				scheme.viewModes().stream().map(m -> m.label).collect(Collectors.toList()));
		// assertSame: the default is the very view mode "1" object, not an equal copy.
		assertSame(scheme.viewMode("1"), scheme.defaultViewMode());
		assertEquals(Set.of(scheme.panel("0"), scheme.panel("2")), scheme.viewMode("2").panels);
		// a new segment tier shows the panels of the default view mode
		assertEquals(Set.of("0", "1", "2", "3"), new SS3GlossWindowSegment().getVisiblePanelIDs());

		// the hand shape images of the values
		assertEquals("images/blank.png", scheme.getImage("HSH_001").getPath1());
	}

	private static List<String> names(List<FieldsGroup> groups) {
		return groups.stream().map(FieldsGroup::getGroupName).collect(Collectors.toList());
	}
}
