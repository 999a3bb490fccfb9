/*
 * Checks that ExcelMain, run on its own thread, unzips a chosen archive into a tmp_ directory
 * named after it in the working directory, numbering the files by archive order. The test builds a
 * two-entry archive in a temporary directory, answers the file chooser, reads the outputs and then
 * deletes both directories.
 */
package edu.bu.signstream.excel;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The second program: ExcelMain asks for a collection archive and unzips its entries, in archive
 * order, into tmp_&lt;name&gt;/file&lt;i&gt;.xml in the working directory.
 */
public class ExcelMainTest {

    @Test
    public void chosenArchiveIsUnzippedIntoTheWorkingDirectory() throws Exception {
        File dir = Files.createTempDirectory("excel").toFile();
        File archive = new File(dir, "words.ss3.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // Entries go in as 2 then 1, so file0 holding "<2/>" shows the numbering follows
            // archive order rather than name order.
            for (String name : new String[] { "macro_unit_2.xml", "macro_unit_1.xml" }) {
                zip.putNextEntry(new ZipEntry(name));
                // Character 11 of each name is its digit, so macro_unit_2.xml holds "<2/>".
                zip.write(("<" + name.substring(11, 12) + "/>").getBytes(StandardCharsets.UTF_8));
            }
        }
        File out = new File("tmp_words.ss3");
        // main runs on its own thread because it waits on the chooser, which choose then answers;
        // join gives it at most 30 seconds to finish.
        Thread program = new Thread(() -> ExcelMain.main(new String[0]));
        try {
            withSwingChooser(() -> {
                program.start();
                choose(archive);
                program.join(30_000);
            });
            assertEquals("<2/>", Files.readString(new File(out, "file0.xml").toPath()));
            assertEquals("<1/>", Files.readString(new File(out, "file1.xml").toPath()));
            // Exactly two files means no other entry or leftover was written.
            assertEquals(2, out.list().length);
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
            File[] written = out.listFiles();
            // listFiles returns null when the output directory was never created, so the loop then
            // deletes nothing.
            for (int i = 0; written != null && i < written.length; i++) {
                written[i].delete();
            }
            out.delete();
        }
    }
}
