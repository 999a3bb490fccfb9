/*
 * Drives the main window through MainWindowFixture, which starts the program once per JVM, so both
 * tests share one window and each begins with newCollection to get a fresh, open macro-unit
 * dialog. The first test fills and confirms that dialog, then checks the loaded database, the
 * media player, the annotator toolbar, the unsaved-changes flag and the temp folder, and renames
 * the unit through the edit dialog. The second test cancels the dialog untouched and checks that
 * it is disposed and that the window reports itself blocked.
 */
package edu.bu.signstream.ui;

import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.panels.newDatabase.CreateUpdateMacroUnitDialog;
import edu.bu.signstream.ui.panels.newDatabase.ParticipantView;
import edu.bu.signstream.ui.panels.newDatabase.ParticipantsPaneScrolledView;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The macro-unit dialog that main opens creates a macro unit, Macro Unit ▸ Edit Macro Unit renames
 * it, and Cancel on an untouched dialog leaves the window blocked.
 */
public class MacroUnitTest {

    @Test
    public void createsMacroUnitWithVideoParticipantAndAnnotatorThenEditsIt() throws Exception {
        newCollection();
        // Taken before createMacroUnit, so the later isShowing check is made on the creating
        // dialog and not on one opened afterwards.
        CreateUpdateMacroUnitDialog created = edt(() -> app().getMacroUnitDialog());
        createMacroUnit();

        SS3Database db = edt(() -> app().getSignStreamSegmentPanel().getSS3Database());
        assertFalse(edt(created::isShowing));
        assertEquals(media().video.toURI(), db.getVideos().get(0).uri());
        assertEquals(1, SS3Singleton.getMediaPlayer().videos().size());
        assertEquals("RightHandParticipant", db.getSelectedParticipants().get(0).getLabel());
        assertEquals("DefaultAnnotator", db.getSelectedAnnotators().get(0).getLabel());
        SS3TemporalPartition partition = db.getSS3GlossWindow().getTemporalPartitions().get(0);
        assertEquals("RightHandParticipant", partition.getDefaultSegment().getParticipant().getLabel());
        // the annotator confirmed after creation is the current one, shown in the toolbar
        assertEquals("DefaultAnnotator", SS3Singleton.getCurrentAnnotator().getLabel());
        assertTrue(edt(() -> findAll(SS3Singleton.getMediaToolBar(), JComboBox.class).stream()
                .anyMatch(c -> "DefaultAnnotator".equals(c.getSelectedItem()))));
        assertTrue(SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated());
        // it is written into a temp folder of the kind that the cleanup at start removes
        assertTrue(db.getDirectory().matches("tmp_Collection(_\\d+){6}\\.ssc"));
        assertTrue(new File(db.getParentDirectoryPath(), db.getDirectory()).isDirectory());
        DefaultMutableTreeNode unit = macroUnitNode();
        assertEquals(db.getExcerpt(), ((Excerpt) unit.getUserObject()).getExcerpt());

        // the selected macro unit opens in the edit dialog with its participant, and is renamed
        edt(() -> {
            JTree tree = app().getSignStreamSegmentPanel().getDbNavigationPanel().getJTree();
            // Selection and the menu click run in one edt call, so the click is awaited to its end
            // and the dialog is read only after it has opened for this node.
            tree.setSelectionPath(new TreePath(unit.getPath()));
            menuItem("Macro Unit", "Edit Macro Unit").doClick();
            return null;
        });
        CreateUpdateMacroUnitDialog edit = edt(() -> app().getMacroUnitDialog());
        assertEquals("Edit Macro Unit", edit.getTitle());
        // The first participants pane of the edit dialog must show exactly the one participant
        // added at creation.
        assertEquals(1, findAll(findAll(edit, ParticipantsPaneScrolledView.class).get(0), ParticipantView.class).size());
        edt(() -> {
            // find returns the first text field in depth-first component order, which is taken
            // here as the macro-unit name field.
            JTextField label = find(edit.getMacroUnitPanel(), JTextField.class);
            label.setText("renamed_unit");
            button(edit, "Confirm Selections").doClick();
            return null;
        });
        assertFalse(edt(edit::isShowing));
        assertEquals("renamed_unit", ((Excerpt) macroUnitNode().getUserObject()).getExcerpt());
        assertTrue(edt(() -> app().getTitle()).endsWith(": renamed_unit"));
    }

    @Test
    public void cancellingAnUntouchedNewMacroUnitBlocksTheWindow() throws Exception {
        newCollection();
        CreateUpdateMacroUnitDialog dialog = edt(() -> app().getMacroUnitDialog());
        // Checked first, so the later blocked() result can only come from Cancel.
        assertFalse(edt(() -> app().blocked()));
        edt(() -> {
            button(dialog, "Cancel").doClick();
            return null;
        });
        // isDisplayable turns false once the dialog is disposed, which a merely hidden dialog
        // would not show.
        assertFalse(edt(dialog::isDisplayable));
        assertTrue(edt(() -> app().blocked()));
    }

    /**
     * Reads the tree model's root anew on each call, so after the rename it returns the node as it
     * is then.
     */
    private static DefaultMutableTreeNode macroUnitNode() throws Exception {
        return edt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) app().getSignStreamSegmentPanel()
                    .getDbNavigationPanel().getJTree().getModel().getRoot();
            // The unit is taken as the first leaf under the root's first child; a child with no
            // children of its own is returned as its own first leaf.
            return ((DefaultMutableTreeNode) root.getChildAt(0)).getFirstLeaf();
        });
    }
}
