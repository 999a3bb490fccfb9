/*
 * Drives the running main window through MainWindowFixture with window-closing events, key presses
 * on the focused component, a Save with nothing loaded, and the Help update item. Actions that
 * raise a modal dialog are started with later; the test answers the dialog and then awaits the
 * task. Swing state is read through edt. The update test swaps the root Update.command for a
 * recording script and puts the original back in its finally block.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * The main window: the close box asks before quitting and offers to save, Esc and Enter in the
 * program's windows, the confirmation box, and Help ▸ Update.
 */
public class ApplicationWindowTest {

    @Test
    public void closeBoxAsksToQuitAndOffersToSave() throws Exception {
        macroUnit();
        SS3SignStreamApplication app = app();
        // Marks the collection changed so that closing leads on to the save prompt.
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
        Task close = later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        // Cancel here stops the close before any save prompt appears.
        answer("Confirm Quit", "Cancel");
        close.await();

        // OK to quit, then Cancel at the save prompt, must still leave the window showing, the
        // collection changed and the video loaded.
        close = later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        answer("Confirm Quit", "OK");
        answer(dialogWithButton("Don't Save"), "Cancel");
        close.await();
        assertTrue(edt(app::isShowing));
        assertTrue(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());
        assertFalse(SS3Singleton.getMediaPlayer().videos().isEmpty());
    }

    @Test
    public void escapeClosesTheFocusedWindowAndEnterPressesTheFocusedButton() throws Exception {
        // newCollection leaves the macro unit dialog open to receive the key.
        newCollection();
        JDialog dialog = edt(() -> app().getMacroUnitDialog());
        // Esc disposes the dialog; with no macro unit made, the main window stays blocked.
        press(dialog, KeyEvent.VK_ESCAPE);
        assertFalse(edt(dialog::isDisplayable));
        assertTrue(edt(() -> app().blocked()));

        newCollection();
        JDialog next = edt(() -> app().getMacroUnitDialog());
        // Enter is sent to the Cancel button once it holds focus, and closing the dialog shows
        // that the button was pressed.
        Component cancel = button(next, "Cancel");
        edt(cancel::requestFocusInWindow);
        press(cancel, KeyEvent.VK_ENTER);
        assertFalse(edt(next::isDisplayable));
    }

    @Test
    public void confirmationBoxShowsItsMessageUntilOk() throws Exception {
        newCollection();
        // Save with no macro unit in the collection
        Task save = later(menuItem("Collection", "Save")::doClick);
        // The box is found by its title and must be modal, so the Save action waits until it is
        // dismissed.
        JDialog box = dialog(d -> "Save Resource".equals(d.getTitle()));
        assertTrue(box.isModal());
        expectMessage("Save Resource", "Collection is not available.");
        save.await();
        assertFalse(edt(box::isDisplayable));
    }

    @Test
    public void helpUpdateRunsTheUpdateScriptInTheTerminal() throws Exception {
        app();
        // A recording script stands in place of <root>/Update.command for this test: it runs the
        // program's Update.command (the stand-in of stubs/) and notes its arguments and output.
        Path script = Paths.get(SSResources.rootPath, "Update.command");
        // The original script is moved aside and then called by the wrapper with the same
        // arguments, so its real output and exit code are recorded.
        Path aside = Paths.get(SSResources.rootPath, "Update.command.aside");
        Path record = Files.createTempFile("update", ".txt");
        // Everything after the move runs inside try, so the finally block always moves the
        // original back.
        Files.move(script, aside);
        try {
            // The wrapper writes "arguments|exit code|output" into the temp file; a non-empty file
            // means the script has finished.
            Files.write(script, Arrays.asList("#!/bin/bash", "out=$(\"" + aside + "\" \"$@\")",
                    "echo \"$*|$?|$out\" > \"" + record + "\""));
            script.toFile().setExecutable(true);
            edt(() -> {
                menuItem("Help", "Update SignStream...").doClick();
                return null;
            });
            await(() -> record.toFile().length() > 0);
            // A limit of 3 keeps any '|' in the script's output inside the third part.
            String[] noted = new String(Files.readAllBytes(record), StandardCharsets.UTF_8).split("\\|", 3);
            // The arguments the Help menu item passes to the script.
            assertEquals("--patch --install latest", noted[0]);
            assertEquals("0", noted[1]);
            assertTrue(noted[2].contains("no newer version of this program was found"));
        } finally {
            Files.deleteIfExists(script);
            Files.move(aside, script);
            Files.delete(record);
        }
    }

    /** Waits until the component has the keyboard focus and presses the key on the focus owner. */
    private static void press(Component c, int key) throws Exception {
        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Waits until the component, or a window that is passed in, has focus and a focus owner
        // exists; the key then goes to that owner, so for a dialog it reaches the focused child.
        await(() -> (c.isFocusOwner() || c instanceof Window && ((Window) c).isFocused()) && focus.getFocusOwner() != null);
        edt(() -> {
            Component target = focus.getFocusOwner();
            target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                    KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        // Waits for the event queue to drain so callers can assert what the key caused.
        idle();
    }
}
