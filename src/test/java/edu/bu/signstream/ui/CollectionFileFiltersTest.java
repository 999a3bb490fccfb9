package edu.bu.signstream.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job C2: the open and save-as dialogs show directories and collection files only.
 */
public class CollectionFileFiltersTest {

    @Test
    public void acceptCollectionFilesAndDirectories() throws Exception {
        File dir = Files.createTempDirectory("ss-filters").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        try {
            SignStream3FilesFilter chooserFilter = new SignStream3FilesFilter();
            ZipFormatFilenameFilter dialogFilter = new ZipFormatFilenameFilter();
            for (String name : new String[] { "a.ssc", "old.ss3", "old.ss3.zip", "sub" }) {
                assertTrue(name, chooserFilter.accept(new File(dir, name)));
                assertTrue(name, dialogFilter.accept(dir, name));
            }
            for (String name : new String[] { "movie.mov", "file0.xml", "a.ssc.txt", "other.zip" }) {
                assertFalse(name, chooserFilter.accept(new File(dir, name)));
                assertFalse(name, dialogFilter.accept(dir, name));
            }
        } finally {
            sub.delete();
            dir.delete();
        }
    }
}
