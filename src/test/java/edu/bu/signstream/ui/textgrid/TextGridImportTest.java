/*
 * Exercises the field window's TextGrid import end to end through the GUI. A temporary directory
 * and one utterance view are set up once per class and shared by both tests. Each test writes a
 * TextGrid file in a chosen encoding, clicks Import TextGrid... in the field dialog, picks the
 * file and encoding in the opener and clicks Open. It then reads the coding scheme fields and the
 * custom-row events back from the panel. The success case closes the import window with Done
 * before checking; the failure case answers the error message and checks that no field was
 * created.
 */
package edu.bu.signstream.ui.textgrid;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.panel;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static edu.bu.signstream.ui.panels.codingScheme.FieldEditorFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "Import TextGrid..." of the field window reads a Praat TextGrid in the encoding chosen and turns
 * its interval and point tiers into custom fields with their events; a file with a syntax error is
 * refused with the line of the fault.
 */
public class TextGridImportTest {

    /**
     * Holds every TextGrid the tests write; it is emptied and removed once after all tests.
     */
    private static File dir;
    /**
     * The one utterance view opened for the class; startOpening opens its field dialog and events
     * reads its segment, so both tests act on the same segment.
     */
    private static SegmentTemplate template;

    @BeforeClass
    public static void openFieldWindow() throws Exception {
        dir = Files.createTempDirectory("textgrid").toFile();
        template = openUtteranceView();
    }

    @AfterClass
    public static void deleteFiles() {
        // The files are deleted first because a directory can only be deleted once it is empty.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    @Test
    public void intervalAndPointTiersBecomeCustomFields() throws Exception {
        // A long-format file written as UTF-16, so decoding works only if the UTF-16 choice in the
        // opener is applied. The first interval has empty text and the doubled quotes in the
        // second decode to single ones, which gives the expected texts say "café" and bye.
        File file = write("long.TextGrid", StandardCharsets.UTF_16, "File type = \"ooTextFile\"\nObject class = \"TextGrid\"\n\n"
                + "xmin = 0\nxmax = 2\ntiers? <exists>\nsize = 2\nitem []:\n"
                + "    item [1]:\n        class = \"IntervalTier\"\n        name = \"spoken\"\n        xmin = 0\n        xmax = 2\n"
                + "        intervals: size = 3\n"
                + "        intervals [1]:\n            xmin = 0\n            xmax = 0.4\n            text = \"\"\n"
                + "        intervals [2]:\n            xmin = 0.4\n            xmax = 1.2\n            text = \"say \"\"café\"\"\"\n"
                + "        intervals [3]:\n            xmin = 1.2\n            xmax = 2\n            text = \"bye\"\n"
                + "    item [2]:\n        class = \"TextTier\"\n        name = \"beats\"\n        xmin = 0\n        xmax = 2\n"
                + "        points: size = 2\n"
                + "        points [1]:\n            number = 0.6\n            mark = \"up\"\n"
                + "        points [2]:\n            number = 1.6\n            mark = \"down\"\n");
        // Waits for the Open click to finish, then returns the import window that follows it.
        JDialog importer = open(file, StandardCharsets.UTF_16);
        assertTrue(importer instanceof ImportTextGridDialog);
        edt(() -> {
            button(importer, "Done").doClick();
            return null;
        });

        SS3Field spoken = field("spoken");
        assertEquals("CSTI", spoken.getType());
        List<ChainedEventsEntity> intervals = events("spoken");
        // Only two events are expected, so the empty interval from 0 to 0.4 s yields none.
        assertEquals(List.of("say \"café\"", "bye"), texts(intervals));
        // Times are compared in seconds with a 1 ms tolerance, after conversion through the
        // absolute time.
        assertEquals(0.4, seconds(intervals.get(0).getStartTimeInfo()), 0.001);
        assertEquals(1.2, seconds(intervals.get(0).getEndTimeInfo()), 0.001);
        assertEquals(2.0, seconds(intervals.get(1).getEndTimeInfo()), 0.001);

        SS3Field beats = field("beats");
        assertEquals("CSTP", beats.getType());
        List<ChainedEventsEntity> points = events("beats");
        assertEquals(List.of("up", "down"), texts(points));
        // A point tier gives each mark an event that starts at the point's number, here 1.6 s.
        assertEquals(1.6, seconds(points.get(1).getStartTimeInfo()), 0.001);
    }

    @Test
    public void syntaxErrorIsRefused() throws Exception {
        // short format: a text where the end of the interval belongs
        File file = write("short.TextGrid", StandardCharsets.UTF_8, "File type = \"ooTextFile\"\nObject class = \"TextGrid\"\n\n"
                + "0\n2\n<exists>\n1\n\"IntervalTier\"\n\"gestures\"\n0\n2\n1\n0\n\"two\"\n\"oops\"\n");
        // The task is not awaited here, because the Open click is still pending while the error
        // message is shown; the message is answered first.
        Task opening = startOpening(file, StandardCharsets.UTF_8);
        // Counting the short-format lines, 13 holds the interval's xmin 0 and 14 holds "two" where
        // xmax is due.
        expectMessage("Import Error", "Line 14: expected xmax of interval 1 of tier 1, found text \"two\"");
        opening.await();
        // A refused file must leave the coding scheme without the tier's field.
        assertNull(field("gestures"));
    }

    // ------------------------------------------------------------------ helpers

    private static File write(String name, Charset charset, String text) throws Exception {
        File file = new File(dir, name);
        // The text is encoded in the charset given, which must match the encoding later picked in
        // the opener.
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    /** Import TextGrid..., the file chosen and the encoding picked, then Open; the import window that follows. */
    private static JDialog open(File file, Charset charset) throws Exception {
        startOpening(file, charset).await();
        return dialog(d -> d instanceof ImportTextGridDialog);
    }

    private static Task startOpening(File file, Charset charset) throws Exception {
        // A field dialog is opened on the shared template for every import.
        CSFieldDialog fields = openFieldDialog(template);
        edt(() -> {
            button(fields, "Import TextGrid...").doClick();
            return null;
        });
        JDialog opener = dialog(d -> d instanceof OpenTextGridDialog);
        // The Select... click runs later so that choose can answer the chooser it opens;
        // select.await then waits for the click to return.
        withSwingChooser(() -> {
            Task select = later(() -> button(opener, "Select...").doClick());
            choose(file);
            select.await();
        });
        edt(() -> {
            // The encoding is selected in the combo by the Charset object passed in.
            find(opener, JComboBox.class).setSelectedItem(charset);
            return null;
        });
        // Returns without waiting, so callers can first handle whatever the Open click shows.
        return later(() -> button(opener, "Open").doClick());
    }

    private static SS3Field field(String name) throws Exception {
        // Returns null when no field has that name, which the syntax-error test relies on.
        return edt(() -> panel().getSS3Database().getSS3CodingScheme().getFields().values().stream()
                .filter(f -> name.equals(f.getName())).findFirst().orElse(null));
    }

    /** The events of the custom field's row in the pane's segment. */
    private static List<ChainedEventsEntity> events(String name) throws Exception {
        return edt(() -> {
            // The get call throws if the segment has no custom row labelled with that name.
            LabelObject label = template.getSegment().getRootLabelObject().getCustomLabelObject().getAllChildren().stream()
                    .filter(l -> name.equals(l.getLabel())).findFirst().get();
            List<ChainedEventsEntity> events = new ArrayList<>();
            for (Object e : label.getWrapper().getField().getEntities()) {
                events.add((ChainedEventsEntity) e);
            }
            return events;
        });
    }

    private static List<String> texts(List<ChainedEventsEntity> entities) {
        return entities.stream().map(ChainedEventsEntity::getText).collect(Collectors.toList());
    }

    private static double seconds(Time time) {
        // Converts the absolute form of the time to seconds.
        return time.absolute().as(TimeUnit.SECOND);
    }
}
