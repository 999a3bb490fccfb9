/*
 * Builds an utterance segment from a tier of the fixture macro unit and checks the wrappers and
 * entities it yields. The first test puts a saved non-manual entity into the tier before building,
 * then checks wrapper classes and visibility for several field IDs. It also checks the entity's
 * onset and value times, its text, its link to the parent utterance, and that turning it back into
 * an SS3Entity gives the same item and parent IDs. The second test registers a graph field and a
 * graph file for the first selected participant, builds the segment, and checks the graph row read
 * from the file; its finally block restores the participant's graph file ID and removes the field.
 */
package edu.bu.signstream.grepresentation.reguestsHandler;

import static edu.bu.signstream.grepresentation.fields.AnnotationFixture.*;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3StatementField;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.GraphFileRow;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.customField.CustomIntervalFieldWrapper;
import edu.bu.signstream.grepresentation.fields.customField.CustomPointFieldWrapper;
import edu.bu.signstream.grepresentation.fields.freeTextField.FreeTextFieldWrapper;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFreeTextFieldWrapper;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A segment tier turned into the field wrappers of the utterance view by RequestHandler.
 */
public class UtteranceSegmentTest {

    @Test
    public void tierItemsBecomeWrappersWithTheirEntities() throws Exception {
        SS3GlossWindowSegment tier = macroUnitWithUtterances().getDefaultSegment();
        SS3GlossWindowItem first = tier.getSS3GlossWindowItems().get(0);
        // An eye brows event saved in the tier: an onset, then the value "lowered" (ID 2).
        edt(() -> {
            SS3Entity saved = new SS3Entity();
            saved.setID("nm-1");
            // The onset runs from 0.25 to 0.3 and the value from 0.3 to 0.6, so the entity is
            // expected to span 0.25 to 0.6, with the onset ending at 0.3.
            saved.addItem(new SS3Item("500000", seconds(0.25), seconds(0.3)));
            saved.addItem(new SS3Item("2", seconds(0.3), seconds(0.6)));
            // The parent list is a mutable ArrayList and not the fixed List.of, and its one ID
            // ties the entity to the first utterance.
            saved.setParentEntityIDs(new ArrayList<>(List.of(first.getId())));
            SS3StatementField field = new SS3StatementField();
            // Field ID 1 is the same ID that is later looked up as the eye brows wrapper.
            field.setId("1");
            field.setSS3Entities(new ArrayList<>(List.of(saved)));
            tier.addField(field);
            return null;
        });

        Segment segment = utteranceSegment(tier);
        FieldWrapper eyeBrows = wrapper(segment, "1");
        assertTrue(eyeBrows instanceof NonManualFieldWrapper);
        assertTrue(eyeBrows.isVisible());
        // Field 2 gets a wrapper but is built hidden.
        assertFalse(wrapper(segment, "2").isVisible());
        assertTrue(wrapper(segment, "8") instanceof NonManualFreeTextFieldWrapper);
        assertTrue(wrapper(segment, "30000") instanceof FreeTextFieldWrapper);
        assertTrue(wrapper(segment, "90000") instanceof CustomIntervalFieldWrapper);
        assertTrue(wrapper(segment, "90003") instanceof CustomPointFieldWrapper);

        // The entity is found under the ID it was saved with.
        ChainedEventsEntity entity = (ChainedEventsEntity) eyeBrows.getField().getEntity("nm-1");
        assertEquals(seconds(0.25), entity.getStartTimeInfo());
        assertEquals(seconds(0.3), entity.getOnset().getEndTimeInfo());
        assertEquals(seconds(0.6), entity.getEndTimeInfo());
        // The text is read inside edt and comes from the value item's ID and not from any stored
        // string.
        assertEquals("lowered", edt(entity::getText));
        assertEquals(first.getId(), entity.getParentEntities().get(0).getID());

        // Saved back with the onset under its fixed ID and the value under its value ID.
        SS3Entity again = edt(entity::getSS3Entity);
        // Both items come back in their saved order, with the onset first.
        assertEquals(List.of("500000", "2"), again.getItems().stream().map(SS3Item::getId).collect(Collectors.toList()));
        // Saving the entity again keeps the same parent utterance ID.
        assertEquals(List.of(first.getId()), again.getParentEntityIDs());
    }

    @Test
    public void graphFileRowsOfTheParticipantBecomeAGraphRow() throws Exception {
        SS3GlossWindowSegment tier = macroUnitWithUtterances().getDefaultSegment();
        // The file is temporary and deleted when the JVM exits.
        File file = File.createTempFile("graph", ".txt");
        file.deleteOnExit();
        // Times are in milliseconds; a row without all four parts is skipped.
        Files.writeString(file.toPath(), "Time:500,FieldID:G1,FieldName:pitch,Value:1.5\n"
                + "Time:1250,FieldID:G1,FieldName:pitch,Value:3\n" + "Time:800,FieldID:G1\n");
        SS3Database db = panel().getSS3Database();
        SS3CodingScheme scheme = db.getSS3CodingScheme();
        SS3Field graphField = new SS3Field();
        graphField.setId("G1");
        graphField.setName("pitch");
        graphField.setType("GPH");
        SS3Participant participant = db.getSelectedParticipants().get(0);
        // The participant's current graph file ID is kept so the finally block can put it back.
        String oldGraph = participant.getGraphFileID();
        Graph graph = new Graph("pitch", file.toURI(), TimeRange.ABSOLUTE.subrange("Graph pitch",
                TimeUnit.NANOSECOND, Duration.ZERO, Duration.ZERO, 10_000_000L));
        try {
            edt(() -> {
                scheme.addField(graphField);
                db.addGraph(graph);
                // The participant now points at the new graph, so building the segment reads this
                // file.
                participant.setGraphFileID(graph.id());
                return null;
            });
            // The graph field's ID G1 also names the wrapper in the segment.
            GraphFieldWrapper row = (GraphFieldWrapper) wrapper(utteranceSegment(tier), "G1");
            assertEquals(graph.id(), row.getGraphFileID());
            List<GraphFileRow> rows = row.getRawGraphList();
            // Only the two complete rows are read; the third lacks FieldName and Value and is
            // dropped. Value 3 is read as 3.0.
            assertEquals(List.of(1.5, 3.0), rows.stream().map(r -> r.value).collect(Collectors.toList()));
            // The second row's time is 1250 ms.
            assertEquals(1250.0, rows.get(1).time.absolute().as(TimeUnit.MILLISECOND), 0.001);
            // The graph is built with zero durations, yet its range ends up 1250 ms long, which is
            // the time of the last row kept.
            assertEquals(1250.0, graph.range().duration().as(TimeUnit.MILLISECOND), 0.001);
        } finally {
            edt(() -> {
                participant.setGraphFileID(oldGraph);
                scheme.removeField(graphField);
                return null;
            });
        }
    }
}
