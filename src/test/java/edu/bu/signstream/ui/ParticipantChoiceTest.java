/*
 * Builds a macro unit in a new collection with a participant created from the Add chooser's New...
 * editor, then checks the macro unit, the participant library and the first partition's default
 * tier. Each click that opens a modal dialog runs as a Task from later(). The dialog is found by
 * its title, filled in and closed, and only then is the Task awaited, innermost first. choose
 * answers one selection dialog through its combo and its Confirm Selection button.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.panels.newDatabase.CreateUpdateMacroUnitDialog;
import edu.bu.signstream.ui.panels.newDatabase.ParticipantsPaneScrolledView;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Choosing participants: a participant made with "New..." joins the library and the macro unit;
 * with two participants the first segment tier asks whose it is, and (Re)name Participant asks
 * again, leaving the current annotator alone.
 */
public class ParticipantChoiceTest {

    @Test
    public void asksForTheParticipantOfATierWhenThereAreSeveral() throws Exception {
        newCollection();
        CreateUpdateMacroUnitDialog dialog = fillMacroUnitDialog();
        ParticipantsPaneScrolledView participants = findAll(dialog, ParticipantsPaneScrolledView.class).get(0);
        // Add opens the chooser modally, so its click is left pending as a Task while the chooser
        // and the editor it leads to are driven from here.
        Task add = later(() -> button(participants, "Add").doClick());
        JDialog chooser = dialog(d -> "Add Participant".equals(d.getTitle()));
        Task create = later(() -> button(chooser, "New...").doClick());
        JDialog editor = dialog(d -> "Participant".equals(d.getTitle()));
        edt(() -> {
            find(editor, JTextField.class).setText("Left Signer");
            button(editor, "OK").doClick();
            return null;
        });
        // Awaited in nesting order: New... ends once OK has closed the Participant editor, and Add
        // ends after that.
        create.await();
        add.await();

        Task confirm = later(() -> button(dialog, "Confirm Selections").doClick());
        // With two participants, confirming asks whose the first tier is, and Left Signer is
        // picked. The annotator prompt that follows is accepted as offered.
        choose("Select Participant", "Left Signer");
        answer("Select Annotator", "Confirm Selection");
        confirm.await();

        SS3Database db = macroUnit();
        // The new Left Signer plus one participant the macro unit already had.
        assertEquals(2, db.getSelectedParticipants().size());
        assertTrue(SS3Singleton.getManager().getLoadedParticipantsLibrary().getLocalParticipants().values().stream()
                .anyMatch(p -> "Left Signer".equals(p.getLabel())));
        SS3TemporalPartition partition = db.getSS3GlossWindow().getTemporalPartitions().get(0);
        assertEquals("Left Signer", partition.getDefaultSegment().getParticipant().getLabel());

        select(partition.getLabel(), "Segment Tier 1");
        // The rename runs as a Task because it raises the Select Participant dialog, which choose
        // answers before the Task is awaited.
        Task rename = macroUnitMenuLater("(Re)name Participant");
        choose("Select Participant", "RightHandParticipant");
        rename.await();
        assertEquals("RightHandParticipant",
                partition.getTemporalPartitionSegmentByLabel("Segment Tier 1").getParticipant().getLabel());
        // Renaming a tier's participant does not change the current annotator.
        assertEquals("DefaultAnnotator", SS3Singleton.getCurrentAnnotator().getLabel());
    }

    /**
     * Waits for the dialog with this title, then selects the label in its combo box and confirms.
     * It does this in one event-thread step.
     */
    private static void choose(String title, String label) throws Exception {
        JDialog selection = dialog(d -> title.equals(d.getTitle()));
        edt(() -> {
            find(selection, JComboBox.class).setSelectedItem(label);
            button(selection, "Confirm Selection").doClick();
            return null;
        });
    }
}
