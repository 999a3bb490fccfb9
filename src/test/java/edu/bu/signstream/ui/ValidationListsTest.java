/*
 * Writes the validator's two output files with known lines, opens each Help list from the menu,
 * and collects the texts of the window's buttons that start with Help, one per accepted row. When
 * the errors file is absent, the menu shows a message instead of a list. The After method deletes
 * both files, so every test starts with neither file present.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/**
 * Help ▸ View Collection File Errors / Modifications list the validator's "code---message" lines,
 * one row with a help button each; without a file they say so.
 */
public class ValidationListsTest {

    @After
    public void deleteFiles() {
        new File(SS3SignStreamApplication.VALIDATION_ERRORS).delete();
        new File(SS3SignStreamApplication.VALIDATION_MODIFICATIONS).delete();
    }

    @Test
    public void listsErrorsAndModificationsFromTheValidationFiles() throws Exception {
        app();
        // The spaced and the unspaced forms around --- both give a row, while the line without the
        // separator gives none. That leaves two error rows, 10016 and 10017.
        Files.write(new File(SS3SignStreamApplication.VALIDATION_ERRORS).toPath(),
                Arrays.asList("10016 --- Missing ANNOTATORS element.", "not a row", "10017---Duplicate ID 7."));
        Files.write(new File(SS3SignStreamApplication.VALIDATION_MODIFICATIONS).toPath(),
                Arrays.asList("20010---Annotator with missing ID was dropped."));

        assertEquals(Arrays.asList("Help - Error Code 10016", "Help - Error Code 10017"),
                rows("View Collection File Errors", "Collection Errors"));
        assertEquals(Arrays.asList("Help - Modification Code 20010"),
                rows("View Collection File Modifications", "Collection Modifications"));
    }

    @Test
    public void saysSoWhenThereIsNoErrorsFile() throws Exception {
        app();
        // The no-file message is modal, so the menu click runs as a Task and is awaited after OK.
        Task view = later(menuItem("Help", "View Collection File Errors")::doClick);
        JDialog message = dialogWithButton("OK");
        assertTrue(edt(() -> findAll(message, JLabel.class).stream()
                .anyMatch(l -> "No errors in this collection!".equals(l.getText()))));
        answer(message, "OK");
        view.await();
    }

    /**
     * The menu click runs straight on the event thread rather than as a Task, so the list window
     * is expected not to block it. The window is found by title, its Help button texts are read,
     * and it is disposed so the next call finds a new one.
     */
    private static List<String> rows(String item, String title) throws Exception {
        edt(() -> {
            menuItem("Help", item).doClick();
            return null;
        });
        JDialog list = dialog(d -> title.equals(d.getTitle()));
        // Filtering on the Help prefix and skipping null texts leaves only the per-row help
        // buttons.
        List<String> buttons = edt(() -> findAll(list, AbstractButton.class).stream().map(AbstractButton::getText)
                .filter(t -> t != null && t.startsWith("Help")).collect(Collectors.toList()));
        edt(() -> {
            list.dispose();
            return null;
        });
        return buttons;
    }
}
