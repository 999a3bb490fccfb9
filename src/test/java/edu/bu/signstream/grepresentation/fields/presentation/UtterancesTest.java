/*
 * Checks how utterances on the database view's partition bar relate to the partition's tiers: each
 * utterance has a copy in every tier segment, and the partition field's utterance lists its tier
 * copies as dependent entities. An utterance is deleted by sending ctrl-modified press, release
 * and click events to its row and then choosing Delete from the popup. New utterances and
 * renumbering go through the fixture's drawing and macro-unit menu helpers. Labels are compared in
 * the order of each segment's gloss window items.
 */
package edu.bu.signstream.grepresentation.fields.presentation;

import static edu.bu.signstream.grepresentation.fields.AnnotationFixture.*;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Utterances on the partition bar of the database view.
 */
public class UtterancesTest {

    private static List<String> labels(SS3GlossWindowSegment segment) {
        return segment.getSS3GlossWindowItems().stream().map(SS3GlossWindowItem::getLabel).collect(Collectors.toList());
    }

    @Test
    public void drawnUtterancesAreCopiedIntoEveryTierAndDeletedWithTheirCopies() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();
        List<SS3GlossWindowSegment> tiers = partition.getTemporalPartitionSegments();
        // The fixture macro unit has two tiers and two utterances, U1 and U2.
        assertEquals(2, tiers.size());
        assertEquals(List.of("U1", "U2"), labels(partition.getGlossWindowSegment()));
        for (SS3GlossWindowSegment tier : tiers) {
            assertEquals(List.of("U1", "U2"), labels(tier));
            // Each tier's copy of the second utterance starts at the same time as the partition's
            // own item.
            assertEquals(partition.getGlossWindowSegment().getSS3GlossWindowItems().get(1).getStartTimeInfo(),
                    tier.getSS3GlossWindowItems().get(1).getStartTimeInfo());
        }
        PresentationField partitionField = presentationField(partition.getGlossWindowSegment());
        // The first utterance on the partition field has one dependent entity for each of the two
        // tiers.
        assertEquals(2, partitionField.getEntities().get(0).getDependentEntities().size());

        // The context menu of the first utterance on the second tier deletes it everywhere.
        SegmentGraphicRepresentation rep = databaseGraph();
        SS3GlossWindowSegment second = tiers.get(1);
        // The row is found by matching the second tier's segment by identity, so the click lands
        // on a tier copy and not on the partition bar.
        int y = rowY(rep, w -> w instanceof SegmentFieldWrapper
                && ((PresentationField) w.getField()).getSS3GlossWindowSegment() == second);
        // The full press, release and click sequence is sent with ctrl held, and x(0.45) falls on
        // U1.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
            mouse(rep, id, x(0.45), y, InputEvent.CTRL_DOWN_MASK, 1);
        }
        edt(() -> {
            popupItem("Delete").doClick();
            return null;
        });

        // Deleting a tier copy removes U1 from the partition, from every tier and from the
        // partition field.
        assertEquals(List.of("U2"), labels(partition.getGlossWindowSegment()));
        for (SS3GlossWindowSegment tier : tiers) {
            assertEquals(List.of("U2"), labels(tier));
            assertEquals(1, presentationField(tier).getEntities().size());
        }
        assertEquals(1, partitionField.getEntities().size());
    }

    /** An utterance drawn after the first one is deleted takes the number after the highest in use. */
    @Test
    public void utteranceDrawnAfterADeletionTakesTheNextNumber() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
            // Here the click is on the partition bar itself, and it deletes U1.
            mouse(databaseGraph(), id, x(0.45), partitionRowY(), InputEvent.CTRL_DOWN_MASK, 1);
        }
        edt(() -> {
            popupItem("Delete").doClick();
            return null;
        });
        // The new utterance lies after U2 and is labelled U3, not U1, because the number follows
        // the highest one still in use.
        drawOnPartitionBar(1.6, 1.9);
        assertEquals(List.of("U2", "U3"), labels(partition.getGlossWindowSegment()));
    }

    @Test
    public void renumberUtterancesRelabelsThePartitionAndItsTiers() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();
        edt(() -> {
            for (SS3GlossWindowSegment s : partition.getTemporalPartitionSegments()) {
                // Every label is overwritten with x on the tiers and y on the partition, so the
                // checks below can only pass if renumbering rewrites all of them.
                presentationField(s).getEntities().forEach(u -> u.getEvent().setText("x"));
            }
            presentationField(partition.getGlossWindowSegment()).getEntities().forEach(u -> u.getEvent().setText("y"));
            return null;
        });

        // The macro unit must be selected for its menu item to act on it.
        select(partition.getLabel(), null);
        Task renumber = macroUnitMenuLater("Renumber Utterances");
        // Renumbering asks for confirmation; the answer is given while the menu task is still
        // running, and the task is awaited only after that.
        answer("Renumber Utterances?", "OK");
        renumber.await();

        assertEquals(List.of("U1", "U2"), labels(partition.getGlossWindowSegment()));
        for (SS3GlossWindowSegment tier : partition.getTemporalPartitionSegments()) {
            assertEquals(List.of("U1", "U2"), labels(tier));
        }
    }
}
