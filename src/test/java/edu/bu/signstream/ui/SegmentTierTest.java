/*
 * Runs the Macro Unit menu's segment-tier commands against the first temporal partition. Before
 * each command a partition label, and optionally a tier label, is selected in the label tree, and
 * afterwards the partition's segments are read back. One test adds, renames, makes default and
 * deletes a tier. Another saves a collection and checks that a tier added after saving survives
 * Close and reopening. The last checks the messages shown for a duplicate name, the last tier, a
 * missing tier selection and the Display Time Period row. Commands that raise a dialog run as
 * Tasks, awaited once the dialog has been answered.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;

import java.io.File;

import org.junit.Test;

/**
 * New, renamed, default and deleted segment tiers through Macro Unit ▸ Segment Tier, with the
 * database view's label tree as the selection, and the refusals the menu checks.
 */
public class SegmentTierTest {

    @Test
    public void newRenamedDefaultAndDeletedSegmentTier() throws Exception {
        SS3TemporalPartition partition = macroUnit().getSS3GlossWindow().getTemporalPartitions().get(0);
        String p = partition.getLabel();
        // The count before the add sets the expected label: with one tier, the new one must be
        // Segment Tier 2.
        int tiers = partition.getTemporalPartitionSegments().size();
        String added = "Segment Tier " + (tiers + 1);

        // Only the partition is selected, with no tier, which is enough for New Segment Tier.
        select(p, null);
        macroUnitMenu("New Segment Tier");
        assertEquals(tiers + 1, partition.getTemporalPartitionSegments().size());
        // The tier made from the menu is expected to belong to RightHandParticipant.
        assertEquals("RightHandParticipant",
                partition.getTemporalPartitionSegmentByLabel(added).getParticipant().getLabel());

        select(p, added);
        // After the rename the old label no longer finds the tier, so the tier is selected by its
        // new name from here on.
        rename("(Re)name Segment Tier", "Hands");
        assertNotNull(partition.getTemporalPartitionSegmentByLabel("Hands"));
        assertNull(partition.getTemporalPartitionSegmentByLabel(added));

        select(p, "Hands");
        macroUnitMenu("Set Default Segment Tier");
        assertEquals("Hands", partition.getDefaultSegment().getLabel());

        select(p, "Hands");
        // Delete asks for confirmation, so the menu command runs as a Task that is awaited after
        // Proceed.
        Task delete = macroUnitMenuLater("Delete Segment Tier");
        answer("WARNING", "Proceed");
        delete.await();
        // Deleting brings the count back to its value before the add.
        assertEquals(tiers, partition.getTemporalPartitionSegments().size());
        assertNull(partition.getTemporalPartitionSegmentByLabel("Hands"));
    }

    /** A tier added for the one participant is offered for saving on Close, and is saved. */
    @Test
    public void newTierOfOneParticipantIsSavedOnClose() throws Exception {
        newCollection();
        createMacroUnit();
        String title = edt(() -> app().getTitle());
        // The collection file is named after the window title and saved in the collection folder.
        // The finally block deletes it whether or not the test passes.
        File saved = new File(SSResources.collectionPath, title + ".ssc");
        try {
            save(title);
            String p = macroUnit().getSS3GlossWindow().getTemporalPartitions().get(0).getLabel();
            select(p, null);
            macroUnitMenu("New Segment Tier");
            // Close sees the unsaved tier and asks. That dialog is found by its Don't Save button
            // and answered with Save, and the saved notice is confirmed before Close is awaited.
            Task close = later(menuItem("Collection", "Close")::doClick);
            answer(dialogWithButton("Don't Save"), "Save");
            expectMessage("Saved Resource", "Collection " + title + " has been saved.");
            close.await();

            openCollection(saved);
            // The new collection starts with one tier, so the added tier reopens as Segment Tier
            // 2.
            assertNotNull(macroUnit().getSS3GlossWindow().getTemporalPartitions().get(0)
                    .getTemporalPartitionSegmentByLabel("Segment Tier 2"));
        } finally {
            saved.delete();
        }
    }

    @Test
    public void refusesDuplicateNameLastTierAndDisplayTimePeriod() throws Exception {
        newCollection();
        createMacroUnit();
        SS3TemporalPartition partition = macroUnit().getSS3GlossWindow().getTemporalPartitions().get(0);
        String p = partition.getLabel();

        select(p, null);
        macroUnitMenu("New Segment Tier");
        select(p, "Segment Tier 2");
        Task rename = macroUnitMenuLater("(Re)name Segment Tier");
        // A label already used by another tier is refused with a message. After that, the tier
        // keeps its old label.
        enterName("Segment Tier 1");
        expectMessage("Rename Segment Tier", "has already been used");
        rename.await();
        assertNotNull(partition.getTemporalPartitionSegmentByLabel("Segment Tier 2"));
        select(p, "Segment Tier 2");
        Task delete = macroUnitMenuLater("Delete Segment Tier");
        answer("WARNING", "Proceed");
        delete.await();

        // With Segment Tier 2 deleted, only one tier is left, so deleting it is refused and the
        // count stays at 1.
        select(p, "Segment Tier 1");
        delete = macroUnitMenuLater("Delete Segment Tier");
        expectMessage("Delete Segment Tier", "You cannot delete the last Segment Tier");
        delete.await();
        assertEquals(1, partition.getTemporalPartitionSegments().size());

        // With only the partition selected, Delete Segment Tier has no tier to act on and shows
        // the non-segment-tier error.
        select(p, null);
        delete = macroUnitMenuLater("Delete Segment Tier");
        expectMessage("Error", ErrorMessages.CANT_EDIT_NON_SEGMENT_TIER);
        delete.await();

        // New Segment Tier is refused on the Display Time Period row, and the partition's tier
        // count does not change.
        select("Display Time Period", null);
        Task create = macroUnitMenuLater("New Segment Tier");
        expectMessage("Error", ErrorMessages.CANT_SELECT_DISPLAY_TIME_PERIOD);
        create.await();
        assertEquals(1, partition.getTemporalPartitionSegments().size());
    }

    /**
     * Starts the menu item as a Task, types the name into the dialog it opens, and waits for the
     * command to end. The result is not checked here.
     */
    private static void rename(String item, String name) throws Exception {
        Task rename = macroUnitMenuLater(item);
        enterName(name);
        rename.await();
    }
}
