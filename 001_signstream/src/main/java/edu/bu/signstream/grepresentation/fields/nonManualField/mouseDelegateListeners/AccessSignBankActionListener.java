/*
 * Routes the two sign bank buttons to a search or an add, choosing by the button's numeric action
 * command. A search reuses one dialog, made on the first search. An add works in steps. It finds
 * the main gloss by its label, ignoring case, or makes a new gloss ID. It finds or makes the
 * variant under that gloss. It builds an occurrence from the handshape panel and attaches it, then
 * has the application write the collection. New IDs for glosses, variants and occurrences all come
 * from nextID, each counted within its own scope.
 */
package edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureHandShapePanel;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoPanel;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.signbank.SignBankCollection;
import edu.bu.signstream.grepresentation.view.signbank.SignBankOccurrence;
import edu.bu.signstream.grepresentation.view.signbank.SignBankVariant;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.panels.signbank.SignBankDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The sign bank buttons of the gesture dialog. "Search Sign Bank" opens the sign bank dialog on the
 * primary entry, or on the gesture's label when no primary entry is given. "Add To Sign Bank" adds
 * the gesture as the dialog shows it to the local sign bank, as an occurrence of the variant with
 * the gesture's label under the main gloss named by the primary entry; both are created when
 * the bank does not have them yet.
 */
public class AccessSignBankActionListener implements ActionListener {

    /** The action commands GestureInfoPanel gives its two sign bank buttons. */
    public static final int SIGN_BANK = 8;
    public static final int ADD_NEW = 9;

    private final GestureInfoPanel infoPanel;
    private final GestureHandShapePanel hshPanel;
    private final JTextField primaryEntryField;
    private final JTextField gestureLabelField;
    /**
     * Null until the first search; after that the same dialog is searched again and shown again.
     */
    private SignBankDialog signBankDialog = null;

    public AccessSignBankActionListener(GestureInfoPanel infoPanel, GestureHandShapePanel hshPanel,
            JTextField primaryEntryField, JTextField gestureLabelField) {
        this.infoPanel = infoPanel;
        this.hshPanel = hshPanel;
        this.primaryEntryField = primaryEntryField;
        this.gestureLabelField = gestureLabelField;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action command must be a decimal number, or Integer.parseInt throws
        // NumberFormatException. Numbers other than 8 and 9 do nothing.
        switch (Integer.parseInt(e.getActionCommand())) {
            case SIGN_BANK:
                searchSignBank();
                break;
            case ADD_NEW:
                addToSignBank();
                break;
            default:
                break;
        }
    }

    private void searchSignBank() {
        if (signBankDialog == null) {
            signBankDialog = new SignBankDialog(infoPanel);
        }
        // Example: a primary entry of "  " trims to empty, so the trimmed gesture label is
        // searched instead. If both are empty, the search is for the empty string.
        String text = primaryEntryField.getText().trim();
        if (text.isEmpty()) {
            text = gestureLabelField.getText().trim();
        }
        signBankDialog.search(text);
        signBankDialog.setVisible(true);
    }

    private void addToSignBank() {
        String mainGlossLabel = primaryEntryField.getText().trim();
        String label = gestureLabelField.getText().trim();
        // Both are needed: the primary entry names the main gloss and the label names the variant
        // under it. Nothing is read from the bank or written when either is blank.
        if (mainGlossLabel.isEmpty() || label.isEmpty()) {
            JOptionPane.showMessageDialog(infoPanel.getParentDialog(),
                    "Please enter the primary entry and the label of the gesture.", "Add To Sign Bank",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        SS3SignStreamApplication application = SS3Singleton.getSignStreamApplication();
        SignBankCollection bank = application.getSignBankCollection();
        ArrayList<SignBankVariant> variants = bank.getVariants();

        // The first variant whose main gloss label equals the entry, ignoring case, supplies the
        // gloss ID. The bank's spelling then replaces the typed one, so "house" matched against
        // "HOUSE" is stored and reported as "HOUSE".
        String mainGlossID = null;
        for (SignBankVariant v : variants) {
            if (mainGlossLabel.equalsIgnoreCase(v.getMainGlossLabel())) {
                mainGlossID = v.getMainGlossID();
                mainGlossLabel = v.getMainGlossLabel();
                break;
            }
        }
        SignBankVariant variant = null;
        // No variant has this main gloss yet, so no variant can match. The new gloss ID is one
        // above the largest numeric main gloss ID across all variants.
        if (mainGlossID == null) {
            ArrayList<String> ids = new ArrayList<String>();
            for (SignBankVariant v : variants) {
                ids.add(v.getMainGlossID());
            }
            mainGlossID = nextID(ids);
        } else {
            // Within a known main gloss, the first variant whose label equals the gesture label,
            // ignoring case, is reused.
            for (SignBankVariant v : variants) {
                if (v.getMainGlossID().equals(mainGlossID) && label.equalsIgnoreCase(v.getLabel())) {
                    variant = v;
                    break;
                }
            }
        }
        // Variant IDs are counted only among this gloss's variants. Example: variants 1 and 3 give
        // 4, and a new gloss gives 1. The variant is added to the bank before its occurrence is
        // attached.
        if (variant == null) {
            ArrayList<String> ids = new ArrayList<String>();
            for (SignBankVariant v : variants) {
                if (v.getMainGlossID().equals(mainGlossID)) {
                    ids.add(v.getVariantID());
                }
            }
            variant = new SignBankVariant(mainGlossID, nextID(ids), label);
            variant.setMainGlossLabel(mainGlossLabel);
            bank.addVariant(variant);
        }
        ArrayList<String> occurrenceIDs = new ArrayList<String>();
        for (SignBankOccurrence o : variant.getOccurrences()) {
            occurrenceIDs.add(o.getOccurrenceID());
        }
        // The occurrence ID is one above the largest among this variant's existing occurrences.
        // For a new variant it is 1.
        variant.addOccurrence(occurrenceFromDialog(nextID(occurrenceIDs)));
        // The collection is written only after the occurrence is attached, so what is written
        // includes both the new variant and the new occurrence.
        application.writeSignBankCollection();

        JOptionPane.showMessageDialog(infoPanel.getParentDialog(),
                "\"" + variant.getLabel() + "\" was added to the Sign Bank under \"" + mainGlossLabel + "\".",
                "Add To Sign Bank", JOptionPane.INFORMATION_MESSAGE);
    }

    /** One more than the largest numeric ID, or 1. */
    private static String nextID(ArrayList<String> ids) {
        // Starting at 0 makes an empty list give "1", and negative IDs can never lower the result
        // below 1. Example: " 4", "x" and "2" give "5", because the padding is trimmed and "x"
        // fails to parse and is skipped.
        int max = 0;
        for (String id : ids) {
            try {
                max = Math.max(max, Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                // IDs that are not numbers take no part
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * The occurrence as GestureInfoPanel.saveChanges(SignBankVariant) compares it with the dialog:
     * handshapes by dominance, handshape classifications, hands and sign type.
     */
    private SignBankOccurrence occurrenceFromDialog(String occurrenceID) {
        // Each occurrence made here is tied to the local sign bank file named by
        // Util.SIGN_BANK_DEFAULT_LOCAL_FILE.
        SignBankOccurrence occurrence = new SignBankOccurrence(occurrenceID, Util.SIGN_BANK_DEFAULT_LOCAL_FILE);

        ArrayList<HandShapeImage> domImages;
        ArrayList<HandShapeImage> nondomImages;
        // With the dominant hand on the right, the dominant pane supplies the dominant handshapes.
        // Otherwise the two panes swap roles.
        if (infoPanel.isDominantHandRight()) {
            domImages = hshPanel.getSelectedDomHandshapesPane().getHandshapes();
            nondomImages = hshPanel.getSelectedNdomHandshapesPane().getHandshapes();
        } else {
            domImages = hshPanel.getSelectedNdomHandshapesPane().getHandshapes();
            nondomImages = hshPanel.getSelectedDomHandshapesPane().getHandshapes();
        }
        // Start is the first selected image and end is the last. With a single image both get its
        // label, and an empty pane leaves both unset.
        if (!domImages.isEmpty()) {
            occurrence.setDomStartHS(domImages.get(0).getSS3FieldValue().getLabel());
            occurrence.setDomEndHS(domImages.get(domImages.size() - 1).getSS3FieldValue().getLabel());
        }
        if (!nondomImages.isEmpty()) {
            occurrence.setNondomStartHS(nondomImages.get(0).getSS3FieldValue().getLabel());
            occurrence.setNondomEndHS(nondomImages.get(nondomImages.size() - 1).getSS3FieldValue().getLabel());
        }

        boolean twoHanded = hshPanel.isTwoHandedSelected();
        occurrence.setTwoHanded(twoHanded);
        occurrence.setMarkedHands(hshPanel.isMarkedNumberOfHands());
        occurrence.setPassiveBaseArm(hshPanel.isPassiveBaseArm());

        DomNdomHandshapesType domNdom = hshPanel.getSelectedSameDifDomNdomHandshapes();
        // The same/different classification is only recorded for two-handed signs. For DIFFERENT,
        // the left start/end type comes from the non-dominant selection and the right from the
        // dominant one.
        if (twoHanded && domNdom == DomNdomHandshapesType.SAME) {
            occurrence.setLeftRightHS("SAME");
            occurrence.setStartEndHS(name(hshPanel.getSelectedSameDifStartEndHandshapes()));
        } else if (twoHanded && domNdom == DomNdomHandshapesType.DIFFERENT) {
            occurrence.setLeftRightHS("DIFFERENT");
            occurrence.setStartEndLeftHS(name(hshPanel.getSelectedSameDifStartEndHandshapesNdom()));
            occurrence.setStartEndRightHS(name(hshPanel.getSelectedSameDifStartEndHandshapesDom()));
        }

        // As in saveChanges, the last selected type wins.
        String signType = "";
        // Example: with lexical and number both ticked, the checks run in this order and the
        // result is "NUMBER". With none ticked, the sign type stays the empty string.
        if (hshPanel.isLexical()) {
            signType = "LEXICAL";
        }
        if (hshPanel.isFingerspelled()) {
            signType = "FINGERSPELLED";
        }
        if (hshPanel.isLoan()) {
            signType = "LOAN";
        }
        if (hshPanel.isNumber()) {
            signType = "NUMBER";
        }
        if (hshPanel.isClassifier()) {
            signType = "CLASSIFER";
        }
        if (hshPanel.isGesture()) {
            signType = "GESTURE";
        }
        occurrence.setSignType(signType);
        return occurrence;
    }

    private static String name(StartEndHandshapesType type) {
        // A missing selection is passed on as null rather than as text.
        return type == null ? null : type.name();
    }
}
