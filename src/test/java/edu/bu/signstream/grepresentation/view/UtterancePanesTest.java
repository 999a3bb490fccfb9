package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.ui.panels.SegmentSelectionDialog;
import edu.bu.signstream.ui.panels.SegmentSelectionPanel;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JMenu;

import org.junit.Test;

/**
 * Adding, selecting, moving and removing segment panes, and switching a pane to another tier or
 * partition.
 */
public class UtterancePanesTest {

    @Test
    public void addsSelectsMovesAndRemovesPanes() throws Exception {
        macroUnitWithUtterances();
        openUtterance(0);
        UtteranceView view = view();

        // the footer's Add opens the tier chooser; the confirmed tier gets a pane below
        click(view, "Add");
        // The dialog is found by its type, not by its title.
        SegmentSelectionDialog chooser = (SegmentSelectionDialog) dialog(d -> d instanceof SegmentSelectionDialog);
        edt(() -> {
            SegmentSelectionPanel choices = chooser.getSegmentSelectionPanel();
            // The tier choice is the second combo box of the selection panel (index 1).
            JComboBox<?> tiers = findAll(choices, JComboBox.class).get(1);
            for (int i = 0; i < tiers.getItemCount(); i++) {
                // Only the end of each item is compared, and the loop has no break, so the last
                // matching item wins.
                if (tiers.getItemAt(i).toString().endsWith("Segment Tier 2")) {
                    tiers.setSelectedIndex(i);
                }
            }
            button(choices, "Confirm Selection").doClick();
            return null;
        });
        assertEquals(Arrays.asList("Segment Tier 1", "Segment Tier 2"), paneTiers());
        // A newly added pane becomes the selected one.
        assertTrue(edt(() -> pane(1).isSelected()));
        // The View menu has one disabled heading per pane.
        assertEquals(2, edt(() -> viewMenuLabels()).length);

        // the radio button of the first pane selects it
        edt(() -> {
            find(pane(0).getSegmentControlPanel(), javax.swing.JRadioButton.class).doClick();
            return null;
        });
        assertTrue(edt(() -> pane(0).isSelected() && !pane(1).isSelected()));

        // Dn moves the selected pane down, Up back, and the View menu follows the order
        click(view, "Dn");
        // Pane 0 was selected, so Tier 1 moves below Tier 2.
        assertEquals(Arrays.asList("Segment Tier 2", "Segment Tier 1"), paneTiers());
        assertTrue(edt(() -> viewMenuLabels()[0].endsWith("Segment Tier 2")));
        click(view, "Up");
        assertEquals(Arrays.asList("Segment Tier 1", "Segment Tier 2"), paneTiers());

        click(view, "Remove");
        assertEquals(Arrays.asList("Segment Tier 2"), paneTiers());
        // After the selected pane is removed, the remaining pane becomes selected, and the panel
        // keeps one segment.
        assertTrue(edt(() -> pane(0).isSelected()));
        assertEquals(1, (int) edt(() -> panel().getSegments().size()));
        // Removing the last pane is refused with a warning. The click runs through later so that
        // expectMessage can answer it.
        Task remove = later(() -> button(view, "Remove").doClick());
        expectMessage("Remove Segment Tier", "At least one segment tier");
        remove.await();
        assertEquals(1, paneTiers().size());
        backToDatabaseView();
    }

    @Test
    public void switchesPaneToAnotherTierAndAddsOneForAnotherPartition() throws Exception {
        SS3TemporalPartition first = macroUnitWithUtterances();
        // The Macro Unit menu acts on the selected partition, so the first partition is selected
        // before the new one is added.
        select(first.getLabel(), null);
        macroUnitMenu("New Temporal Partition");
        // This opens U2, so the tier switch below can be checked against the same utterance.
        openUtterance(1);

        // the tier combo shows the other tier of the partition in the same pane, at the same
        // utterance
        SegmentControlPanel controls = pane(0).getSegmentControlPanel();
        edt(() -> {
            JComboBox<String> tiers = controls.getSegmentComboBox();
            for (int i = 0; i < tiers.getItemCount(); i++) {
                if (tiers.getItemAt(i).endsWith("Segment Tier 2")) {
                    tiers.setSelectedIndex(i);
                }
            }
            return null;
        });
        assertEquals(Arrays.asList("Segment Tier 2"), paneTiers());
        // Switching the tier keeps U2 selected in the pane.
        assertEquals("U2", utteranceOf(pane(0)));

        // the partition combo adds a pane for the other partition's tier after this one
        edt(() -> {
            pane(0).getSegmentControlPanel().getTemporalPartitionComboBox().setSelectedItem("Temporal Partition 2");
            return null;
        });
        assertEquals(2, paneTiers().size());
        // The new partition's pane is appended after the current pane, not put in its place.
        assertEquals("Temporal Partition 2", pane(1).getPartitionLabel());
        backToDatabaseView();
    }

    /** The disabled "partition - tier" labels that head each pane's block of the View menu. */
    private static String[] viewMenuLabels() throws Exception {
        // Index 2 is taken to be the View menu, so this depends on the order of the menu bar.
        JMenu viewMenu = app().getJMenuBar().getMenu(2);
        // A heading is a plain menu item that is disabled; submenus are excluded. The text is
        // trimmed of padding.
        return Arrays.stream(viewMenu.getMenuComponents())
                .filter(c -> c instanceof javax.swing.JMenuItem && !(c instanceof JMenu) && !c.isEnabled())
                .map(c -> ((javax.swing.JMenuItem) c).getText().trim()).toArray(String[]::new);
    }
}
