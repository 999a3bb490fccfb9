package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.io.File;

import org.junit.Test;

/**
 * Collection ▸ Close asks to save a changed collection; Cancel keeps it, Don't Save closes it,
 * empties the navigation tree and blocks the window. Save and Close then find no collection and
 * leave its file alone, and Open and New Blank Collection work again.
 */
public class CloseCollectionTest {

    @Test
    public void closesChangedCollectionAfterSavePrompt() throws Exception {
        macroUnit();
        String title = edt(() -> app().getTitle());
        File saved = new File(SSResources.collectionPath, title + ".ssc");
        try {
            save(title);
            // A zero modification time makes any later write to the file visible at the check on
            // 337.
            assertTrue(saved.setLastModified(0));
            // A changed collection makes Close ask to save it first.
            SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);

            Task close = later(menuItem("Collection", "Close")::doClick);
            // Cancel in the save prompt keeps the collection loaded and still marked changed.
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
            // After closing, the title falls back to a generated Collection_ name.
            assertTrue(edt(() -> app().getTitle()).startsWith("Collection_"));
            assertFalse(edt(() -> app().getMacroUnitDialog().isDisplayable()));
            assertEquals(0, (int) edt(() -> app().getDatabaseDelegate().getMutableTreeNode().getChildCount()));

            // with nothing loaded, Save and Close only say so, and the file stays as it was
            Task save = later(menuItem("Collection", "Save")::doClick);
            expectMessage("Save Resource", "Collection is not available.");
            save.await();
            close = later(menuItem("Collection", "Close")::doClick);
            // Close reports with different wording from Save; both texts are matched exactly.
            expectMessage("Save Resource", "Collection not available.");
            close.await();
            assertEquals(0, saved.lastModified());

            openCollection(saved);
            assertEquals(title, edt(() -> app().getTitle()));
            assertFalse(SS3Singleton.getMediaPlayer().videos().isEmpty());
            newCollection();
            assertTrue(edt(() -> app().getMacroUnitDialog().isShowing()));
        } finally {
            // The saved file is removed even when an assertion fails.
            saved.delete();
        }
    }
}
