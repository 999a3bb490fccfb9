/*
 * Writes a six-utterance collection into a temporary directory, opens it, and drives one shared
 * Search dialog through the query builder's combo boxes and check boxes, reading result labels
 * from the results list. The class setup opens the collection and the dialog once. The teardown
 * disposes the dialog, returns to the database view and deletes the written files. Because the
 * dialog and its query persist across test methods, tests end with Clear Search, which leaves one
 * empty rule for the next test to fill.
 */
package edu.bu.signstream.ui.panels.search;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.grepresentation.view.SegmentTemplate;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Searching a small collection written by the test and opened with Collection ▸ Open: the query
 * builder's rules and groups run through "Perform Search", a result is shown in the utterance view,
 * the search is cleared, and the view returns to its state from before the search.
 */
public class SearchTest {

    /** Dom glosses of the utterances: tier A holds A1 to A4, tier B holds B1 and B2. */
    private static final String[][] GLOSSES = { { "a1", "BOOK" }, { "a2", "BOOKSHELF" }, { "a3", "book" },
            { "a4", "TABLE" }, { "b1", "CHAIR" }, { "b2", "BOOK" } };

    /**
     * Temporary directory holding the written .ssc file, emptied and deleted after all tests.
     */
    private static File dir;
    /**
     * The one Search dialog every test reuses, found among the showing windows after Collection ▸
     * New Search.
     */
    private static SearchDialog dialog;

    @BeforeClass
    public static void openCollectionAndSearch() throws Exception {
        app();
        dir = Files.createTempDirectory("search").toFile();
        openCollection(writeCollection());
        // Pane 0 holds an utterance before the search starts, whose label the second test records
        // and later compares.
        openUtterance(0);
        edt(() -> {
            menuItem("Collection", "New Search").doClick();
            return null;
        });
        // get() fails the setup if no SearchDialog is showing.
        dialog = (SearchDialog) edt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof SearchDialog && w.isShowing())
                .findFirst().get());
    }

    @AfterClass
    public static void closeSearch() throws Exception {
        edt(() -> {
            dialog.dispose();
            return null;
        });
        backToDatabaseView();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    @Test
    public void rulesAndGroupsFindTheirUtterances() throws Exception {
        SearchGroup outer = outer();

        // a rule on a gloss value: text is found inside the gloss, whatever its case
        SearchGroup.SearchRule rule = rules(outer).get(0);
        set(rule, "field", "dom gloss");
        set(rule, "value", "BOOK");
        // Substring match ignoring case: BOOK hits A1 BOOK, A2 BOOKSHELF, A3 book and B2 BOOK.
        assertEquals(List.of("A1", "A2", "A3", "B2"), search());
        check(rule, "exactWord");
        // exactWord drops A2, whose BOOKSHELF only contains BOOK.
        assertEquals(List.of("A1", "A3", "B2"), search());
        check(rule, "matchCase");
        // matchCase on top of it drops A3's lowercase book.
        assertEquals(List.of("A1", "B2"), search());
        // This click turns exactWord off again while matchCase stays on, so the lowercase value
        // matches only A3; BOOKSHELF holds no lowercase book.
        check(rule, "exactWord");
        set(rule, "value", "book");
        assertEquals(List.of("A3"), search());
        // Turning matchCase off returns the rule to a plain case-insensitive substring match.
        check(rule, "matchCase");

        // a negated rule finds every other utterance; a participant limits the rule to its tiers
        set(rule, "value", "BOOK");
        check(rule, "negateRule");
        // Negated, the match set A1, A2, A3, B2 flips to the other two utterances.
        assertEquals(List.of("A4", "B1"), search());
        check(rule, "negateRule");
        set(rule, "participant", "RightHandParticipant");
        // RightHandParticipant owns only Tier A, so B2 drops out.
        assertEquals(List.of("A1", "A2", "A3"), search());
        set(rule, "participant", "Any Participant");

        // OR of a rule and an AND group; the non-manual rule uses a value picked from its field's list
        edt(() -> {
            ((JComboBox<?>) component(outer, "operator")).setSelectedItem(SearchOperator.OR);
            return null;
        });
        set(rule, "value", "TABLE");
        // exactWord was left off by the earlier toggles, so this turns it on and TABLE matches
        // only A4.
        check(rule, "exactWord");
        // The inner group's first rule matches A1, A3 and B2 on an exact, case-insensitive BOOK;
        // with the brows rule only B2 satisfies both, and the outer TABLE rule adds A4.
        SearchGroup inner = edt(outer::addGroup);
        SearchGroup.SearchRule gloss = rules(inner).get(0);
        set(gloss, "field", "any gloss");
        set(gloss, "value", "BOOK");
        check(gloss, "exactWord");
        SearchGroup.SearchRule brows = edt(inner::addRule);
        set(brows, "field", "eye brows");
        set(brows, "value", "raised");
        assertEquals(List.of("A4", "B2"), search());
        // Negating the group matches every utterance but B2; the expected list puts A4, the outer
        // rule's hit, first.
        check(inner, "negateGroup");
        assertEquals(List.of("A4", "A1", "A2", "A3", "B1"), search());

        // Clear Search empties the results and leaves a single empty rule
        click(dialog, "Clear Search");
        assertEquals(0, (int) edt(() -> results().getModel().getSize()));
        assertEquals(1, (int) edt(() -> outer.getChildren().size()));
        // With the single rule left by Clear Search, a search lists all six utterances.
        assertEquals(List.of("A1", "A2", "A3", "A4", "B1", "B2"), search());
    }

    @Test
    public void resultIsShownAndOriginalStateComesBack() throws Exception {
        // Recorded before searching, so the checks after Return to Original State compare against
        // them.
        List<String> tiersBefore = paneTiers();
        String utteranceBefore = utteranceOf(pane(0));

        SearchGroup.SearchRule rule = rules(outer()).get(0);
        set(rule, "field", "dom gloss");
        set(rule, "value", "CHAIR");
        assertEquals(List.of("B1"), search());
        edt(() -> {
            // Selecting the only result shows it in the view; B1 belongs to Tier B, so that tier's
            // template is looked up by its label.
            results().setSelectedIndex(0);
            return null;
        });
        SegmentTemplate shown = edt(() -> view().getSegmentTemplates().stream()
                .filter(t -> t.getTierLabel().equals("Tier B")).findFirst().get());
        assertEquals("B1", utteranceOf(shown));

        click(dialog, "Return to Original State");
        assertEquals(tiersBefore, paneTiers());
        assertEquals(utteranceBefore, utteranceOf(pane(0)));
        // Leaves the shared dialog with a single empty rule for the next test.
        click(dialog, "Clear Search");
    }

    @Test
    public void negationsExcludeWhatTheyNameAndLeaveTheCollectionAsItWas() throws Exception {
        // a negated participant limits the rule to the other participants' tiers
        SearchGroup.SearchRule rule = rules(outer()).get(0);
        set(rule, "field", "dom gloss");
        set(rule, "value", "BOOK");
        set(rule, "participant", "RightHandParticipant");
        check(rule, "negateParticipant");
        // Negating RightHandParticipant leaves Tier B, where only B2 holds BOOK.
        assertEquals(List.of("B2"), search());
        click(dialog, "Clear Search");

        // a WITH group whose first rule negates a field leaves that field's annotations searchable
        edt(() -> {
            ((JComboBox<?>) component(outer(), "operator")).setSelectedItem(SearchOperator.WITH);
            return null;
        });
        // After WITH is chosen, the outer group is expected to hold a second rule, reached as
        // index 1 below.
        SearchGroup.SearchRule notBrows = rules(outer()).get(0);
        set(notBrows, "field", "eye brows");
        check(notBrows, "negateField");
        set(rules(outer()).get(1), "field", "dom gloss");
        // The result is not checked here; the search only has to run before the plain eye-brows
        // search below.
        search();
        click(dialog, "Clear Search");
        rule = rules(outer()).get(0);
        set(rule, "field", "eye brows");
        set(rule, "value", "raised");
        // Run after the negated-field search, this still finds the raised brows annotated in B2.
        assertEquals(List.of("B2"), search());
        click(dialog, "Clear Search");
    }

    // ------------------------------------------------------------------ helpers

    private static SearchGroup outer() throws Exception {
        // Looked up on each call from the dialog's query builder panel.
        return edt(() -> find(dialog, SearchQueryBuilderPanel.class).getOuterSearchGroup());
    }

    private static List<SearchGroup.SearchRule> rules(SearchGroup group) throws Exception {
        return edt(() -> {
            List<SearchGroup.SearchRule> rules = new ArrayList<>();
            // Only direct SearchRule children are kept, so rules of a nested group are reached
            // through that group.
            for (JComponent c : group.getChildren()) {
                if (c instanceof SearchGroup.SearchRule) {
                    rules.add((SearchGroup.SearchRule) c);
                }
            }
            return rules;
        });
    }

    private static JComponent component(JComponent in, String name) {
        // Matches the Swing component name across all descendants; get() throws if none carries
        // it, failing the test.
        return findAll(in, JComponent.class).stream().filter(c -> name.equals(c.getName())).findFirst().get();
    }

    /** Picks the entry shown with the text; the value list also takes typed text. */
    private static void set(JComponent rule, String name, String text) throws Exception {
        edt(() -> {
            // An item whose toString equals the text is selected; otherwise the text is set as a
            // typed value, which the assertion allows only for an editable combo box.
            JComboBox<?> combo = (JComboBox<?>) component(rule, name);
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i).toString().equals(text)) {
                    combo.setSelectedIndex(i);
                    return null;
                }
            }
            assertTrue(name + " takes no " + text, combo.isEditable());
            combo.setSelectedItem(text);
            return null;
        });
    }

    private static void check(JComponent in, String name) throws Exception {
        edt(() -> {
            ((AbstractButton) component(in, name)).doClick();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static JList<String> results() {
        // The first JList in the dialog is taken as the results list.
        return find(dialog, JList.class);
    }

    /** Perform Search, and the utterance labels of the listed results. */
    private static List<String> search() throws Exception {
        click(dialog, "Perform Search");
        return edt(() -> {
            List<String> labels = new ArrayList<>();
            ListModel<String> model = results().getModel();
            for (int i = 0; i < model.getSize(); i++) {
                // Keeps the first word of the third ';'-separated part: an entry whose third part
                // reads " A1 more" yields A1.
                labels.add(model.getElementAt(i).split(";")[2].trim().split(" ")[0]);
            }
            return labels;
        });
    }

    /**
     * One macro unit on the test video (25 frames a second): tier A of RightHandParticipant with
     * A1 to A4, tier B of a second participant with B1 and B2, a dom gloss in each utterance and
     * raised eye brows in B2.
     */
    private static File writeCollection() throws Exception {
        // Rows are utterance ID, label, start frame and end frame; row i lines up with GLOSSES[i],
        // since both are read with the same index.
        String[][] utterances = { { "a1", "A1", "5", "17" }, { "a2", "A2", "25", "37" }, { "a3", "A3", "39", "43" },
                { "a4", "A4", "45", "49" }, { "b1", "B1", "5", "17" }, { "b2", "B2", "25", "37" } };
        StringBuilder glosses = new StringBuilder("<TRACK FID=\"10000\">");
        for (int i = 0; i < GLOSSES.length; i++) {
            // Each gloss entity gN refers to its utterance and spans from one frame after the
            // utterance start to its end; for example, a1 (5 to 17) gets a gloss from 6 to 17.
            glosses.append("<ENTITY ID=\"g" + i + "\"><PROPERTIES SIGN=\"\" NAME_SIGN=\"F\" PASSIVE_BASE_ARM=\"F\" NO_OF_HANDS=\"1\"/>"
                    + refs(GLOSSES[i][0]) + "<ITEM VID=\"600000\" S=\""
                    + (Integer.parseInt(utterances[i][2]) + 1) + "\" E=\"" + utterances[i][3] + "\" ORDER=\"1\">"
                    + GLOSSES[i][1] + "</ITEM></ENTITY>");
        }
        glosses.append("</TRACK><TRACK FID=\"10001\"/>");
        // the tracks the gloss tracks' dependents are looked up in
        for (String fid : new String[] { "10501", "10502", "1000", "2000", "25000", "25001", "26000", "26001" }) {
            glosses.append("<TRACK FID=\"" + fid + "\"/>");
        }
        // The brows entity n1 refers to b2 and spans frames 26 to 30, inside B2's 25 to 37.
        glosses.append("<TRACK FID=\"1\"><ENTITY ID=\"n1\">" + refs("b2")
                + "<ITEM VID=\"1\" S=\"26\" E=\"30\" ORDER=\"1\">raised</ITEM></ENTITY></TRACK>");
        // MOVIE_TIMESCALE 25 with MOVIE_DURATION 50 covers every frame used, the last utterance
        // ending at 49. Tier A is the default tier and lists gloss entities g0 to g3; Tier B lists
        // g4, g5 and the brows entity n1.
        String xml = "<SIGNSTREAM-DATABASE DATABASE-VERSION=\"3.1\" SIGNSTREAM-VERSION=\"3.4.0\" EXCERPT=\"Search\" EXCERPT_NUMBER=\"1\">"
                + "<MEDIA-FILES MOVIE_TIMESCALE=\"25\" PACKET_DURATION=\"1\" MOVIE_DURATION=\"50\">"
                + "<MEDIA-FILE ID=\"1\" ORDER=\"1\" PATH=\"" + media().video.getAbsolutePath() + "\"/></MEDIA-FILES>"
                + "<REFERENCES><CODING-SCHEMES/><PARTICIPANTS><REF ID=\"800\" LABEL=\"RightHandParticipant\" FULL_NAME=\"RightHandParticipant\" DOMINANT_HAND=\"R\"/>"
                + "<REF ID=\"802\" LABEL=\"Second\" FULL_NAME=\"Second\" DOMINANT_HAND=\"R\"/></PARTICIPANTS>"
                + "<ANNOTATORS><REF ID=\"200\" LABEL=\"DefaultAnnotator\"/></ANNOTATORS></REFERENCES>"
                + "<LOCAL-CODING-SCHEME/><DATABASE><TRACKS>" + glosses + "</TRACKS>"
                + "<WINDOW><DISPLAY-TIME-PERIOD/><TEMPORAL-PARTITIONS><TEMPORAL-PARTITION ID=\"tp1\" LABEL=\"TP1\">"
                + tier("st1", "Tier A", "800", "T", "g0, g1, g2, g3", "", utterances, 0, 4)
                + tier("st2", "Tier B", "802", "F", "g4, g5", "n1", utterances, 4, 6)
                + "</TEMPORAL-PARTITION></TEMPORAL-PARTITIONS></WINDOW><NOTES/></DATABASE></SIGNSTREAM-DATABASE>";
        File file = new File(dir, "search.ssc");
        // The .ssc file is a zip holding signstream.conf and the XML document; try-with-resources
        // closes the archive before the file is returned and opened.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("signstream.conf"));
            zip.write("version=1.0\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("search.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String refs(String utterance) {
        return "<SEGMENT-TIER-UTTERANCE-REFS><REF SEGMENT-TIER-UTTERANCE_ID=\"" + utterance
                + "\"/></SEGMENT-TIER-UTTERANCE-REFS>";
    }

    private static String tier(String id, String label, String participant, String isDefault, String glossIDs,
            String browIDs, String[][] utterances, int from, int to) {
        // Field 10000 lists the gloss entities, 10001 is left empty and field 1 lists the brows
        // entities.
        StringBuilder xml = new StringBuilder("<SEGMENT-TIER ID=\"" + id + "\" LABEL=\"" + label + "\" PARTICIPANT_ID=\""
                + participant + "\" IS_DEFAULT=\"" + isDefault + "\">"
                + "<STATEMENT-FIELD FIELD-ID=\"10000\" ENTITY-IDS=\"" + glossIDs + "\"/>"
                + "<STATEMENT-FIELD FIELD-ID=\"10001\" ENTITY-IDS=\"\"/>"
                + "<STATEMENT-FIELD FIELD-ID=\"1\" ENTITY-IDS=\"" + browIDs + "\"/>");
        // Adds utterances from index from up to, but not including, to; so 0 to 4 gives A1 to A4.
        for (int i = from; i < to; i++) {
            xml.append("<SEGMENT-TIER-UTTERANCE ID=\"" + utterances[i][0] + "\" LABEL=\"" + utterances[i][1] + "\" S=\""
                    + utterances[i][2] + "\" E=\"" + utterances[i][3] + "\"/>");
        }
        return xml.append("</SEGMENT-TIER>").toString();
    }
}
