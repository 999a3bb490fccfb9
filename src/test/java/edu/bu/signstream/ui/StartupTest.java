/*
 * Checks two effects of starting the program. In the working directory and under the collection
 * path, folders named tmp_left with the .ssc and .ss3 endings are made, plus a tmp_other folder
 * with neither ending. Each holds a nested file, and this is done before app() starts the program.
 * Start-up must remove the two tmp_left folders and keep tmp_other. The log test prints a line,
 * lets a thread die with an exception, and then looks for both in SignStreamOut.txt under the root
 * path.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.files.SSResources;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the program does as it starts (so this class must be the first to start it in its JVM): the
 * temp folders of collections left by an earlier run are removed, and the session log
 * SignStreamOut.txt receives the output and the uncaught exceptions.
 */
public class StartupTest {

    private static final File LEFT_IN_ROOT = new File("tmp_left.ssc");
    private static final File LEFT_IN_COLLECTIONS = new File(SSResources.collectionPath, "tmp_left.ss3");
    private static final File OTHER = new File("tmp_other");

    @BeforeClass
    public static void leaveTempFoldersAndStart() throws Exception {
        // Each folder gets a sub folder holding one file, so start-up has to remove folders that
        // are not empty.
        for (File dir : new File[] { LEFT_IN_ROOT, LEFT_IN_COLLECTIONS, OTHER }) {
            new File(dir, "sub").mkdirs();
            Files.write(new File(dir, "sub/file0.xml").toPath(), new byte[] { 1 });
        }
        app();
    }

    @AfterClass
    public static void removeTempFolders() {
        // Deletion goes child first, because File.delete removes a directory only when it is
        // empty. For folders start-up already removed, each call just returns false.
        for (File dir : new File[] { LEFT_IN_ROOT, LEFT_IN_COLLECTIONS, OTHER }) {
            new File(dir, "sub/file0.xml").delete();
            new File(dir, "sub").delete();
            dir.delete();
        }
    }

    @Test
    public void tempFoldersOfCollectionsAreRemovedAtStart() {
        assertFalse(LEFT_IN_ROOT.exists());
        assertFalse(LEFT_IN_COLLECTIONS.exists());
        assertTrue(OTHER.exists());
    }

    @Test
    public void outputAndUncaughtExceptionsGoToTheLog() throws Exception {
        System.out.println("logged output line");
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("logged failure");
        }, "failing-thread");
        failing.start();
        // join returns after the thread has ended, and by then its uncaught exception has gone
        // through the uncaught-exception handling.
        failing.join();
        // Flushed so the printed line is in the file before the file is read.
        System.out.flush();
        String log = new String(Files.readAllBytes(Paths.get(SSResources.rootPath, "SignStreamOut.txt")),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("logged output line"));
        assertTrue(log.contains("SEVERE: Uncaught exception on thread 'failing-thread'"));
        assertTrue(log.contains("java.lang.IllegalStateException: logged failure"));
    }
}
