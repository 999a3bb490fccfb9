package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import org.junit.Test;

/**
 * Collection ▸ Close asks to save a changed collection; Cancel keeps it, Don't Save closes it and
 * blocks the window.
 */
public class CloseCollectionTest {

    @Test
    public void closesChangedCollectionAfterSavePrompt() throws Exception {
        macroUnit();
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);

        Task close = later(menuItem("Collection", "Close")::doClick);
        answer(dialogWithButton("Don't Save"), "Cancel");
        close.await();
        assertFalse(SS3Singleton.getMediaPlayer().videos().isEmpty());
        assertTrue(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());

        close = later(menuItem("Collection", "Close")::doClick);
        answer(dialogWithButton("Don't Save"), "Don't Save");
        close.await();
        assertTrue(SS3Singleton.getMediaPlayer().media().isEmpty());
        assertFalse(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());
        assertTrue(edt(() -> app().blocked()));
        assertTrue(edt(() -> app().getTitle()).startsWith("Collection_"));
        assertFalse(edt(() -> app().getMacroUnitDialog().isDisplayable()));
    }
}
