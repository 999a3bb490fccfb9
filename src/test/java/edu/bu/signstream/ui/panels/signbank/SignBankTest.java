package edu.bu.signstream.ui.panels.signbank;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoDialog;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.signbank.SignBankVariant;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sign bank: the Help menu installs and removes it through GetSignBank.command and osascript
 * (the stand-ins in stubs/, which must be on PATH), the bank is read when a collection starts, a
 * gesture is filled from a bank variant, and a gesture added to the bank is found again. The files
 * in signbank/ are restored afterwards.
 */
public class SignBankTest {

    private final File priorities = new File(Util.SIGN_BANK_DIR, Util.SIGN_BANK_PRIORITIES_FILE);
    private final File local = new File(Util.SIGN_BANK_DIR, Util.SIGN_BANK_DEFAULT_LOCAL_FILE);
    private final File installed = new File(Util.SIGN_BANK_DIR, "asllrpSignBank.xml");
    private byte[] savedPriorities;
    private byte[] savedLocal;

    /**
     * readAllBytes throws when a file is missing, so both bank files must exist before each test.
     */
    @Before
    public void saveBank() throws Exception {
        app();
        savedPriorities = Files.readAllBytes(priorities.toPath());
        savedLocal = Files.readAllBytes(local.toPath());
    }

    @After
    public void restoreBank() throws Exception {
        Files.write(priorities.toPath(), savedPriorities);
        Files.write(local.toPath(), savedLocal);
        installed.delete();
        // The app reads the bank again so its in-memory copy matches the restored files for later
        // tests.
        edt(() -> app().parseSignBank());
    }

    @Test
    public void helpMenuInstallsAndUninstallsTheBank() throws Exception {
        // The install runs osascript from PATH. Without an executable one, the test stops here
        // with this message.
        assertTrue("the osascript stand-in of stubs/ must be on PATH", Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
                .anyMatch(d -> new File(d, "osascript").canExecute()));
        // the check at start found no bank, so Help offers to install it
        assertNotNull(menuItem("Help", "Install ASLLRP Sign Bank..."));
        edt(() -> {
            menuItem("Help", "Install ASLLRP Sign Bank...").doClick();
            return null;
        });
        // The install finishes asynchronously. It is done once the priorities file names the
        // installed resource.
        await(() -> read(priorities).contains("asllrpSignBank.xml"));
        assertTrue(installed.exists());

        // a new collection reads the bank again, now with the installed resource ranked after the local one
        newCollection();
        assertEquals(List.of(Util.SIGN_BANK_DEFAULT_LOCAL_FILE, "asllrpSignBank.xml"),
                edt(() -> app().getSignBankCollection().getSignBankResourceCollection().getResourceFileNames()));
        assertEquals(List.of("BOOK", "WAVE", "WAVE-BYE", "NAME"), labels(edt(() -> app().getSignBankCollection().getVariants())));

        // with the bank installed, a start offers "Uninstall ASLLRP Sign Bank..." (command 153) instead
        edt(() -> {
            app().actionPerformed(new ActionEvent(app(), ActionEvent.ACTION_PERFORMED, "153"));
            return null;
        });
        // The uninstall is done when the resource is gone and the priorities file is back to its
        // saved bytes.
        await(() -> !installed.exists() && read(priorities).equals(new String(savedPriorities, StandardCharsets.UTF_8)));
        newCollection();
        // The local file is untouched by this test. An empty list therefore relies on the saved
        // local bank holding no variants.
        assertTrue(edt(() -> app().getSignBankCollection().getVariants()).isEmpty());
    }

    @Test
    public void gestureIsFilledFromTheBankAndAddedToIt() throws Exception {
        // Written before the collection starts, since the bank is read then. Main gloss 7 (WAVE)
        // has variants 1 and 2; main gloss 8 (BOOK) has variant 1.
        Files.write(local.toPath(), ("<SIGN-BANK><MAIN-GLOSS ID=\"7\" LABEL=\"WAVE\">"
                + "<VARIANT ID=\"1\" LABEL=\"WAVE\"><OCCURRENCE ID=\"1\" SIGN_TYPE=\"LEXICAL\" TWO_HANDED=\"F\"/></VARIANT>"
                + "<VARIANT ID=\"2\" LABEL=\"WAVE-BYE\"><OCCURRENCE ID=\"1\" SIGN_TYPE=\"LEXICAL\" TWO_HANDED=\"F\" DOM_START_HS=\"B\"/></VARIANT>"
                + "</MAIN-GLOSS><MAIN-GLOSS ID=\"8\" LABEL=\"BOOK\"><VARIANT ID=\"1\" LABEL=\"BOOK\">"
                + "<OCCURRENCE ID=\"1\" SIGN_TYPE=\"LEXICAL\" TWO_HANDED=\"T\"/></VARIANT></MAIN-GLOSS></SIGN-BANK>")
                .getBytes(StandardCharsets.UTF_8));
        // the new collection reads the bank
        macroUnitWithUtterances();
        openUtterance(0);
        GestureNRelatedView view = edt(() -> panel().getUtteranceView().getSpeechView());
        drawGesture(view, "27001", 0.3, 0.6);
        GestureEventsEntity gesture = edt(() -> (GestureEventsEntity) view.getSegment().getRootLabelObject()
                .getGestureLabelObject().getChildWithFieldID("27001").getWrapper().getField().getEntities().get(0));

        // Search Sign Bank looks up the typed label; Select fills and saves the gesture
        GestureInfoDialog dialog = openGestureDialog(view, gesture);
        text(dialog, 0).setText("wave");
        SignBankDialog bank = searchBank(dialog);
        // Lower-case "wave" finds both WAVE variants; column 1 holds the variant labels.
        assertEquals(List.of("WAVE", "WAVE-BYE"), column(bank, 1));
        edt(() -> {
            // Row 1 is WAVE-BYE, variant 2 of main gloss 7.
            find(bank, JTable.class).setRowSelectionInterval(1, 1);
            button(bank, "Select").doClick();
            return null;
        });
        assertFalse(edt(dialog::isVisible));
        assertEquals("WAVE", text(dialog, 0).getText());
        assertEquals("WAVE-BYE", gesture.getText());
        GestureEntityProperties properties = gesture.getGestureEntityProperties();
        assertTrue(properties.isVerifiedFromSignBank());
        assertEquals("2", properties.getVariantID());
        assertEquals("1", properties.getOccurrenceID());
        assertEquals(Util.SIGN_BANK_DEFAULT_LOCAL_FILE, properties.getSourceResource());

        // Add To Sign Bank puts the gesture under the typed primary entry; it is found again
        GestureInfoDialog adding = openGestureDialog(view, gesture);
        text(adding, 0).setText("BOOK");
        text(adding, 1).setText("BOOK-OPEN");
        // The click runs through later so expectMessage can answer the message it raises; await
        // then waits for the click to finish.
        Task add = later(() -> button(adding, "Add To Sign Bank").doClick());
        expectMessage("Add To Sign Bank", "\"BOOK-OPEN\" was added to the Sign Bank under \"BOOK\"");
        add.await();
        // The bank is parsed from its files again, so this checks what was written.
        SignBankVariant added = SS3Singleton.getSignBankParser().parseSignBank().getVariants().stream()
                .filter(v -> v.getLabel().equals("BOOK-OPEN")).findFirst().get();
        // BOOK-OPEN is variant 2 of main gloss 8, next after BOOK's only variant.
        assertEquals("8", added.getMainGlossID());
        assertEquals("2", added.getVariantID());
        assertEquals("LEXICAL", added.getDefaultOccurrence().getSignType());
        SignBankDialog again = searchBank(adding);
        assertEquals(List.of("BOOK", "BOOK-OPEN"), column(again, 1));
        edt(() -> {
            button(again, "Cancel").doClick();
            button(adding, "Cancel").doClick();
            return null;
        });
        backToDatabaseView();
    }

    // ------------------------------------------------------------------ helpers

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // An unreadable file reads as "", so await keeps polling.
            return "";
        }
    }

    private static List<String> labels(List<SignBankVariant> variants) {
        return variants.stream().map(SignBankVariant::getLabel).collect(Collectors.toList());
    }

    /** The primary entry (0) and the gesture label (1) of the gesture dialog. */
    private static JTextField text(GestureInfoDialog dialog, int which) throws Exception {
        return edt(() -> {
            List<JTextField> fields = findAll(dialog, JTextField.class);
            // the label field is laid out first, the primary entry below it
            return which == 0 ? fields.get(2) : fields.get(0);
        });
    }

    /** Search Sign Bank, and the sign bank dialog it opens. */
    private static SignBankDialog searchBank(GestureInfoDialog dialog) throws Exception {
        later(() -> button(dialog, "Search Sign Bank").doClick());
        return (SignBankDialog) dialog(d -> d instanceof SignBankDialog);
    }

    private static List<String> column(SignBankDialog bank, int column) throws Exception {
        return edt(() -> {
            JTable table = find(bank, JTable.class);
            List<String> values = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                values.add((String) table.getValueAt(row, column));
            }
            return values;
        });
    }
}
