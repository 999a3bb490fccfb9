/*
 * Checks that the Notes button of a pane edits the note of its segment tier: the text typed into
 * the Note Editor is written to the tier's note once the editor window closes, the loaded
 * collection is flagged as updated, and a second opening shows the stored text.
 */
package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The Notes button of a pane edits the note of its segment tier, which is stored when the editor
 * is closed.
 */
public class SegmentTierNotesTest {

    @Test
    public void noteIsStoredOnTheTierWhenTheEditorCloses() throws Exception {
        SS3GlossWindowSegment tier = macroUnitWithUtterances().getDefaultSegment();
        openUtterance(0);
        // Clears the updated flag first, so the later check proves the note edit itself set it.
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(false);

        editNote(text -> {
            assertEquals("", text.getText());
            text.setText("Checked by the second coder");
        });
        assertEquals("Checked by the second coder", tier.getNote().getNote());
        assertTrue(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());

        // the editor shows the stored note the next time
        editNote(text -> assertEquals("Checked by the second coder", text.getText()));
        backToDatabaseView();
    }

    private static void editNote(java.util.function.Consumer<JTextArea> edit) throws Exception {
        SegmentControlPanel controls = pane(0).getSegmentControlPanel();
        // The click runs through later so this thread can go on to find and edit the Note Editor
        // dialog; await then waits for that click to finish once the dialog is closed.
        Task notes = later(() -> button(controls, " Notes ").doClick());
        JDialog editor = dialog(d -> "Note Editor".equals(d.getTitle()));
        edt(() -> {
            edit.accept(find(editor, JTextArea.class));
            // The editor is closed through a window-closing event, and closing is what stores the
            // note on the tier.
            editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        notes.await();
    }
}
