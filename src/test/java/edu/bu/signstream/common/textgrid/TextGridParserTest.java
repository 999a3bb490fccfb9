/*
 * Writes small Praat short-format TextGrid files to a temp file, parses them with TextGridParser
 * in a chosen charset, and checks that TextGrid.validate accepts a well-formed grid and rejects
 * overlapping intervals and out-of-range points, and that reading in the wrong charset throws an
 * IOException.
 */
package edu.bu.signstream.common.textgrid;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The rules OpenTextGridDialog relies on before it imports: TextGrid.validate refuses tiers whose
 * intervals overlap or whose points leave the tier, and a file read in the wrong encoding is
 * refused rather than imported garbled.
 */
public class TextGridParserTest {

    private File file;

    /**
     * Also called between parses in the test, since each parse replaces file; this run then
     * deletes the last one.
     */
    @After
    public void delete() {
        file.delete();
    }

    /**
     * Writing and reading charsets are separate so a mismatch can be produced on purpose.
     */
    private TextGrid parse(String text, Charset written, Charset read) throws Exception {
        file = File.createTempFile("grid", ".TextGrid");
        Files.write(file.toPath(), text.getBytes(written));
        return TextGridParser.parse(file.toURI(), read);
    }

    /**
     * Grid from 0 to 2 s holding one tier, also 0 to 2 s; items begins with the item count.
     */
    private static String shortGrid(String tierClass, String items) {
        return "File type = \"ooTextFile\"\nObject class = \"TextGrid\"\n\n0\n2\n<exists>\n1\n\"" + tierClass
                + "\"\n\"tier\"\n0\n2\n" + items;
    }

    /**
     * Null means validate accepted the grid; otherwise its message is returned.
     */
    private static String fault(TextGrid grid) {
        try {
            grid.validate();
            return null;
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
    }

    @Test
    public void invalidGridsAndWrongEncodingsAreRefused() throws Exception {
        TextGrid grid = parse(shortGrid("IntervalTier", "3\n0\n1\n\"a\"\n1\n1.5\n\"\"\n1.5\n2\n\"b\"\n"),
                StandardCharsets.UTF_8, StandardCharsets.UTF_8);
        assertNull(fault(grid));
        // Three intervals are written but two remain, the empty-labelled middle one having been
        // left out.
        assertEquals(2, grid.intervalTiers.get(0).intervals.size());
        delete();

        // "b" starts at 0.5 s, before "a" ends at 1 s.
        grid = parse(shortGrid("IntervalTier", "2\n0\n1\n\"a\"\n0.5\n2\n\"b\"\n"), StandardCharsets.UTF_8, StandardCharsets.UTF_8);
        assertTrue(fault(grid), fault(grid).startsWith("Interval 2 (\"b\") of tier \"tier\" starts at 0.5 s"));
        delete();

        // "y" at 2.5 s lies past the tier's 2 s end.
        grid = parse(shortGrid("TextTier", "2\n1\n\"x\"\n2.5\n\"y\"\n"), StandardCharsets.UTF_8, StandardCharsets.UTF_8);
        assertTrue(fault(grid), fault(grid).startsWith("Point 2 (\"y\") of tier \"tier\" at 2.5 s is outside the tier"));
        delete();

        try {
            parse(shortGrid("TextTier", "1\n1\n\"\u00e9t\u00e9\"\n"), StandardCharsets.UTF_16, StandardCharsets.US_ASCII);
            fail("a UTF-16 file was read as ASCII");
        } catch (IOException e) {
            assertEquals("The file is not readable as US-ASCII.", e.getMessage());
        }
    }
}
