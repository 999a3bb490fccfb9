/*
 * Runs the Collection menu end to end through MainWindowFixture: New Blank Collection behind the
 * save prompt, Save followed by Open, Save As through the AWT FileDialog, and window stacking
 * after a macro unit is made. describe turns the loaded tiers and utterances into strings, so a
 * reopened collection can be compared with the saved one. tree reads the navigation tree's root on
 * the event thread. window polls for a showing window. above reads the X stacking order from
 * xwininfo. The tests that write files delete them in finally.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.macroUnitWithUtterances;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.panels.newDatabase.CreateUpdateMacroUnitDialog;

import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The Collection menu: a new blank collection after the save prompt, Save and Save As, the saved
 * file opened again with Collection ▸ Open, and the videos brought to the front when a macro unit
 * is made.
 */
public class CollectionMenuTest {

    @Test
    public void newBlankCollectionReplacesTheChangedOneAfterThePrompt() throws Exception {
        // A loaded macro unit that is marked changed makes New Blank Collection ask to save.
        macroUnit();
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);

        Task task = later(menuItem("Collection", "New Blank Collection")::doClick);
        answer(dialogWithButton("Don't Save"), "Cancel");
        // After Cancel the video stays loaded and the collection node still has its one macro
        // unit.
        task.await();
        assertFalse(SS3Singleton.getMediaPlayer().videos().isEmpty());
        assertEquals(1, tree().getChildAt(0).getChildCount());

        task = later(menuItem("Collection", "New Blank Collection")::doClick);
        answer(dialogWithButton("Don't Save"), "Don't Save");
        // Don't Save throws the old collection away: no media are left and the changed flag is
        // cleared.
        task.await();
        assertTrue(SS3Singleton.getMediaPlayer().media().isEmpty());
        assertFalse(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());
        String title = edt(() -> app().getTitle());
        // Collection followed by six underscore-number groups, for example Collection_1_2_3_4_5_6.
        assertTrue(title.matches("Collection(_\\d+){6}"));
        // The tree's first node is labelled with the new title and has no children.
        assertEquals(title, ((DefaultMutableTreeNode) tree().getChildAt(0)).getUserObject());
        assertEquals(0, tree().getChildAt(0).getChildCount());
        // A blank collection opens the New Macro Unit dialog at once.
        assertTrue(edt(() -> app().getMacroUnitDialog().isShowing()));
        assertEquals("New Macro Unit", edt(() -> app().getMacroUnitDialog().getTitle()));
    }

    @Test
    public void savedCollectionOpensAgainWithCollectionOpen() throws Exception {
        macroUnitWithUtterances();
        List<String> before = describe();
        String title = edt(() -> app().getTitle());
        // Save writes title.ssc into SSResources.collectionPath; the finally block deletes it.
        File saved = new File(SSResources.collectionPath, title + ".ssc");
        try {
            save(title);
            assertTrue(saved.isFile());
            // Saving clears the changed flag.
            assertFalse(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());

            // Replacing the collection first makes the reopen load from the file rather than from
            // memory.
            newCollection();
            openCollection(saved);
            assertEquals(title, edt(() -> app().getTitle()));
            // Equal descriptions mean every tier label and utterance time came back from the file.
            assertEquals(before, describe());
        } finally {
            saved.delete();
        }
    }

    @Test
    public void saveAsWritesTheChosenFileAndRenamesTheCollection() throws Exception {
        macroUnitWithUtterances();
        File dir = Files.createTempDirectory("saveas").toFile();
        File copy = new File(dir, "copy.ssc");
        // Java's own AWT file dialog, also where a GTK one would be used
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        try {
            Task save = later(menuItem("Collection", "Save As...")::doClick);
            FileDialog fd = (FileDialog) window(w -> w instanceof FileDialog);
            // it lists directories and collection files only
            FilenameFilter filter = fd.getFilenameFilter();
            // Directories, .ssc files and .ss3.zip files are listed.
            assertTrue(filter.accept(dir.getParentFile(), dir.getName()) && filter.accept(dir, "a.ssc")
                    && filter.accept(dir, "old.ss3.zip"));
            // Other types are hidden, and so is a name that only contains .ssc in the middle.
            assertFalse(filter.accept(dir, "movie.mov") || filter.accept(dir, "a.ssc.txt"));
            edt(() -> {
                // the user enters a name without the extension in the name field, the last text field
                List<TextField> fields = findAll(fd, TextField.class);
                TextField name = fields.get(fields.size() - 1);
                name.setText(new File(dir, "copy").getPath());
                // The action event accepts the typed name as if Enter were pressed.
                name.dispatchEvent(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, name.getText()));
                return null;
            });
            expectMessage("Saved Resource", "Collection copy has been saved.");
            save.await();
            // The save adds the .ssc extension to the name typed without it.
            assertTrue(copy.isFile());
            assertEquals("copy", edt(() -> app().getTitle()));
            assertEquals("copy", ((DefaultMutableTreeNode) tree().getChildAt(0)).getUserObject());
            // The saved copy becomes the last opened location, so it is what a later open starts
            // from.
            assertEquals(copy.getPath(), new File(SS3Singleton.getFilesLocation().getLastOpenedDatabaseLocation()).getPath());
            // Only copy.ssc is written; no second file under the name without an extension.
            assertEquals(List.of("copy.ssc"), Arrays.asList(dir.list()));
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    @Test
    public void videosComeToTheFrontWhenAMacroUnitIsMade() throws Exception {
        newCollection();
        CreateUpdateMacroUnitDialog dialog = fillMacroUnitDialog();
        // Confirming runs on a task, because it waits on the modal Select Annotator dialog.
        Task confirm = later(() -> button(dialog, "Confirm Selections").doClick());
        JDialog annotators = dialog(d -> "Select Annotator".equals(d.getTitle()));
        // meanwhile the main window comes up over the new video window, as a window manager raises it
        String main = edt(() -> app().getTitle());
        String video = edt(() -> SS3Singleton.getMediaPlayer().videos().get(0).view().getTitle());
        // The main window is raised over the new video window, as a window manager might do, so
        // the later check shows the video really comes back to the front.
        edt(() -> {
            app().toFront();
            return null;
        });
        // Waits until the main window is on top, so the final wait proves a change.
        await(() -> above(main, video));
        answer(annotators, "Confirm Selection");
        confirm.await();
        // Once the annotator is confirmed, the video window must end above the main window.
        await(() -> above(video, main));
    }

    /** Whether the first window is above the second on the X display (xwininfo lists the top one first). */
    private static boolean above(String upper, String lower) {
        try {
            // xwininfo prints the root's children from top to bottom; stderr is merged in so one
            // stream is read.
            Process p = new ProcessBuilder("xwininfo", "-root", "-children").redirectErrorStream(true).start();
            String windows = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Each window appears as its quoted title followed by a colon.
            int u = windows.indexOf("\"" + upper + "\":");
            int l = windows.indexOf("\"" + lower + "\":");
            // A title not yet listed gives false, so await keeps polling rather than failing at
            // once.
            return u >= 0 && l >= 0 && u < l;
        } catch (IOException e) {
            // Raised when xwininfo cannot be started, which makes the need for it plain.
            throw new AssertionError("xwininfo (x11-utils) is needed to see the order of the windows", e);
        }
    }

    private static DefaultMutableTreeNode tree() throws Exception {
        return edt(() -> app().getDatabaseDelegate().getMutableTreeNode());
    }

    /** Tiers and utterances of the loaded macro unit, one line per tier. */
    private static List<String> describe() throws Exception {
        return edt(() -> {
            SS3Database db = app().getSignStreamSegmentPanel().getSS3Database();
            List<String> lines = new ArrayList<>();
            for (SS3TemporalPartition p : db.getSS3GlossWindow().getTemporalPartitions()) {
                for (SS3GlossWindowSegment tier : p.getTemporalPartitionSegments()) {
                    StringBuilder line = new StringBuilder(p.getLabel() + "/" + tier.getLabel() + ":");
                    for (SS3GlossWindowItem u : tier.getSS3GlossWindowItems()) {
                        line.append(" " + u.getLabel() + "=" + u.getStartTimeInfo() + "-" + u.getEndTimeInfo());
                    }
                    lines.add(line.toString());
                }
            }
            return lines;
        });
    }

    private static Window window(java.util.function.Predicate<Window> which) throws Exception {
        // A one-slot array carries the match out of the lambda.
        Window[] found = new Window[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                // Returns the first showing window that matches; await fails if none appears
                // within its limit.
                if (w.isShowing() && which.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
