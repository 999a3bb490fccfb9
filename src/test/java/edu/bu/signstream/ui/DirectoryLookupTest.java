/*
 * Builds a temp tree holding two copies of clip.avi, one directly in a "skipped" directory and one
 * nested two levels under a "searched" directory, and gives a video slot a media file whose path
 * does not exist. The media library gets both directories. The test then presses Lookup in a
 * DirectoryLookupScrolledView bound to that slot and library. It checks that the slot now holds
 * the nested copy under the same id, and that the video panel then counts a valid video.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;
import edu.bu.signstream.ui.panels.newDatabase.VideoPanelScrolledView;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * "Lookup" in the Lookup Directories dialog finds a missing video by its file name in the media
 * library's searchable locations, in priority order, and gives it to the video slot.
 */
public class DirectoryLookupTest {

    @Test
    public void locatesMissingVideoInFirstSearchableLocation() throws Exception {
        File root = Files.createTempDirectory("ss-lookup").toFile();
        File skipped = new File(root, "skipped");
        File nested = new File(root, "searched/nested");
        nested.mkdirs();
        skipped.mkdirs();
        File found = new File(nested, "clip.avi");
        Files.write(found.toPath(), new byte[] { 0 });
        // The second copy lets the assertion on found show which registered directory supplied the
        // match.
        Files.write(new File(skipped, "clip.avi").toPath(), new byte[] { 0 });
        try {
            SS3MediaFile moved = new SS3MediaFile();
            moved.setId("v1");
            // This path is never created, so the panel starts with no valid video, as the
            // assertFalse after its construction checks.
            moved.setFile(new File(root, "gone/clip.avi"));
            LoadedMediaFile slot = new LoadedMediaFile();
            slot.setMediaFile(moved);
            ArrayList<LoadedMediaFile> files = new ArrayList<>();
            files.add(slot);
            SS3MediaLibrary library = new SS3MediaLibrary(new File(root, "mediaLibrary.xml").getPath());
            library.addDirectoryToSearch(new SerchableDirectory(skipped.getPath(), false, 0));
            library.addDirectoryToSearch(new SerchableDirectory(new File(root, "searched").getPath(), true, 2));

            VideoPanelScrolledView videos = edt(() -> new VideoPanelScrolledView(files, null, new Dimension(400, 135), null));
            assertFalse(edt(videos::isAtLeastOneValidVideoFileAvailable));
            JDialog lookupDialog = edt(JDialog::new);
            DirectoryLookupScrolledView view = edt(() -> new DirectoryLookupScrolledView(videos, library,
                    new Dimension(400, 180), null, lookupDialog));

            // later is used because Lookup shows a modal message; the task ends only after that
            // message's OK is clicked, so await comes after answer.
            Task lookup = later(() -> button(view, "Lookup").doClick());
            JDialog message = dialog(d -> "Lookup Directories".equals(d.getTitle()));
            answer(message, "OK");
            lookup.await();

            assertEquals(found, slot.getMediaFile().getFile());
            assertEquals("v1", slot.getMediaFile().getId());
            assertTrue(edt(videos::isAtLeastOneValidVideoFileAvailable));
        } finally {
            // Files come before their directories, and children before parents, since File.delete
            // leaves a non-empty directory in place; nested.getParentFile() is "searched".
            for (File f : new File[] { found, new File(skipped, "clip.avi"), nested, nested.getParentFile(), skipped,
                    root }) {
                f.delete();
            }
        }
    }
}
