/*
 * Takes a new collection's gloss window through the Temporal Partition commands. The single
 * partition cannot be deleted. A new one is added with its own default tier, renamed, refused a
 * duplicate name and finally deleted. The Display Time Period row is also selected to check that
 * rename and delete both refuse it. Each refused command runs as a Task whose message is matched
 * with expectMessage, and the Task is awaited before the partitions or labels are read.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindow;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;

import org.junit.Test;

/**
 * New, renamed and deleted temporal partitions through Macro Unit ▸ Temporal Partition, and the
 * refusals the menu checks.
 */
public class TemporalPartitionTest {

    @Test
    public void newRenamedAndDeletedTemporalPartitionWithRefusals() throws Exception {
        newCollection();
        createMacroUnit();
        SS3Database db = macroUnit();
        SS3GlossWindow window = db.getSS3GlossWindow();
        String first = window.getTemporalPartitions().get(0).getLabel();

        // the last partition cannot go
        select(first, null);
        Task delete = macroUnitMenuLater("Delete Temporal Partition");
        expectMessage("Delete Temporal Partiton", "You cannot delete the last");
        delete.await();
        assertEquals(1, window.getTemporalPartitions().size());

        select(first, null);
        // The added partition is labelled Temporal Partition 2 and has one default tier, Segment
        // Tier 1, belonging to RightHandParticipant.
        macroUnitMenu("New Temporal Partition");
        assertEquals(2, window.getTemporalPartitions().size());
        SS3TemporalPartition added = window.getTemporalPartitionByLabel("Temporal Partition 2");
        assertEquals("Segment Tier 1", added.getDefaultSegment().getLabel());
        assertEquals("RightHandParticipant", added.getDefaultSegment().getParticipant().getLabel());

        select("Temporal Partition 2", null);
        Task rename = macroUnitMenuLater("Rename Temporal Partition");
        enterName("Second Pass");
        rename.await();
        // assertSame shows that the rename relabels the same partition object rather than
        // replacing it.
        assertSame(added, window.getTemporalPartitionByLabel("Second Pass"));

        select("Second Pass", null);
        rename = macroUnitMenuLater("Rename Temporal Partition");
        enterName(first);
        expectMessage("Rename Temporal Partiton", "has already been used");
        rename.await();
        // After the refused rename, the label is still the one set before.
        assertEquals("Second Pass", added.getLabel());

        select("Display Time Period", null);
        rename = macroUnitMenuLater("Rename Temporal Partition");
        expectMessage("Rename Temporal Partiton", "You cannot rename the Display Time Period");
        rename.await();

        select("Display Time Period", null);
        delete = macroUnitMenuLater("Delete Temporal Partition");
        expectMessage("Delete Temporal Partiton", "or the Display Time Period");
        delete.await();

        // Selecting a tier under the partition is enough for Delete Temporal Partition, which asks
        // for confirmation before removing the partition.
        select("Second Pass", "Segment Tier 1");
        delete = macroUnitMenuLater("Delete Temporal Partition");
        answer("WARNING", "Proceed");
        delete.await();
        assertEquals(1, window.getTemporalPartitions().size());
        assertNull(window.getTemporalPartitionByLabel("Second Pass"));
    }
}
