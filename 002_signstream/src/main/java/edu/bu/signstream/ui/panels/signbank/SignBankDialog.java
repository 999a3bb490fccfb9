/*
 * Builds a modal dialog, owned by the gesture info panel's parent dialog, that searches the
 * application's sign bank collection and lets the user apply one variant to the gesture. Each
 * search fills a read-only table and, in step, the list shown, so the selected table row index
 * finds its variant in that list. The Select button is enabled only while a row is selected.
 * Selecting closes this dialog, writes the variant's labels into the info panel, saves, refreshes
 * the gesture view, repaints the application and hides the parent dialog.
 */
package edu.bu.signstream.ui.panels.signbank;

import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoPanel;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.signbank.SignBankCollection;
import edu.bu.signstream.grepresentation.view.signbank.SignBankOccurrence;
import edu.bu.signstream.grepresentation.view.signbank.SignBankVariant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Looks up the sign bank for the gesture dialog: the variants whose label or primary entry
 * contains the search text (ignoring case), each described by its default occurrence. "Select"
 * fills the gesture from the chosen variant, saves it and closes the gesture dialog.
 */
public class SignBankDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The column order must match the order of the values in the row array built in search.
     */
    private static final String[] COLUMNS = { "Primary Entry", "Label", "Sign Type", "Hands",
            "Dom Handshapes", "Non-dom Handshapes", "Source" };

    private final GestureInfoPanel infoPanel;
    private final JTextField searchField = new JTextField(20);
    private final JButton searchButton = new JButton("Search");
    /**
     * Cells are never editable, so the table only displays the rows that search adds.
     */
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable results = new JTable(model);
    private final JButton select = new JButton("Select");
    private final JButton cancel = new JButton("Cancel");
    /**
     * Entry i is the variant shown in model row i. The table sets no row sorter, so a selected
     * view row is also the index into this list.
     */
    private final ArrayList<SignBankVariant> shown = new ArrayList<SignBankVariant>();

    public SignBankDialog(GestureInfoPanel infoPanel) {
        // Passing true makes the dialog modal, so setVisible(true) blocks its caller until the
        // dialog is hidden.
        super(infoPanel.getParentDialog(), "Search Sign Bank", true);
        this.infoPanel = infoPanel;

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Gloss"));
        top.add(searchField);
        top.add(searchButton);

        results.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Select is enabled only while a row is selected.
        results.getSelectionModel().addListSelectionListener(e -> select.setEnabled(results.getSelectedRow() >= 0));
        JScrollPane scroller = new JScrollPane(results);
        scroller.setPreferredSize(new Dimension(700, 250));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(select);
        select.setEnabled(false);

        // The button and the Enter key in the text field both run the same search.
        searchButton.addActionListener(e -> search(searchField.getText()));
        searchField.addActionListener(e -> search(searchField.getText()));
        select.addActionListener(e -> selectVariant());
        cancel.addActionListener(e -> setVisible(false));

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(scroller, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(infoPanel.getParentDialog());
    }

    /** Lists the variants of the application's sign bank that match the text; all of them for empty text. */
    public void search(String text) {
        // The text is copied into the field, so a search started from code shows its text as if it
        // had been typed.
        searchField.setText(text);
        // The text is trimmed and lower-cased with Locale.ROOT, so matching does not depend on the
        // default locale. For example, "  Book " becomes "book", which matches a label "BOOK-2".
        // Text that is blank after trimming matches every variant.
        String sought = text.trim().toLowerCase(Locale.ROOT);
        SignBankCollection bank = SS3Singleton.getSignStreamApplication().getSignBankCollection();

        // The list and the table are cleared together, so their indices stay in step.
        shown.clear();
        model.setRowCount(0);
        for (SignBankVariant variant : bank.getVariants()) {
            SignBankOccurrence occurrence = variant.getDefaultOccurrence();
            // A variant without a default occurrence is left out, because every column after the
            // label is read from that occurrence.
            if (occurrence == null) {
                continue;
            }
            String label = variant.getLabel();
            String mainLabel = variant.getMainGlossLabel();
            boolean matches = sought.isEmpty() || label.toLowerCase(Locale.ROOT).contains(sought)
                    || (mainLabel != null && mainLabel.toLowerCase(Locale.ROOT).contains(sought));
            if (!matches) {
                continue;
            }
            shown.add(variant);
            model.addRow(new Object[] { primaryEntry(variant), label, occurrence.getSignType(),
                    occurrence.isTwoHanded() ? "2" : "1",
                    handshapes(occurrence.getDomStartHS(), occurrence.getDomEndHS()),
                    handshapes(occurrence.getNondomStartHS(), occurrence.getNondomEndHS()),
                    occurrence.getSIgnBankResourceFileName() });
        }
        // Rows replaced by this search lose their selection, so Select stays disabled until the
        // user picks a new row.
        select.setEnabled(false);
    }

    /**
     * The main gloss label is used when present; otherwise the variant's own label is used.
     */
    private static String primaryEntry(SignBankVariant variant) {
        return variant.getMainGlossLabel() != null ? variant.getMainGlossLabel() : variant.getLabel();
    }

    /**
     * A start without an end, or an end equal to the start, gives just the start. A different end
     * gives "B > 5" for start "B" and end "5". A null start gives "" even when an end is set.
     */
    private static String handshapes(String start, String end) {
        if (start == null) {
            return "";
        }
        return end == null || end.equals(start) ? start : start + " > " + end;
    }

    private void selectVariant() {
        int row = results.getSelectedRow();
        // Returns without doing anything when no row is selected.
        if (row < 0) {
            return;
        }
        SignBankVariant variant = shown.get(row);
        // This dialog is hidden before the gesture is changed; the parent gesture dialog is hidden
        // last, once the save and refresh are done.
        setVisible(false);

        // The primary entry and the label are filled in first, then the variant itself is passed
        // to saveChanges.
        infoPanel.populateMainGestureAndVariantLabels(primaryEntry(variant), variant.getLabel());
        infoPanel.saveChanges(variant);
        infoPanel.getGestureNRelatedView().update();
        SS3Singleton.getSignStreamApplication().repaint();
        infoPanel.getParentDialog().setVisible(false);
    }
}
