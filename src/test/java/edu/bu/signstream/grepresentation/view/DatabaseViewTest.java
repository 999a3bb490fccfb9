package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.presentation.SegmentFieldWrapper;
import edu.bu.signstream.time.TimeUnit;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Utterances drawn on the partition bar of the database view, the collection tree and the
 * partition tree, and opening an utterance and going back.
 */
public class DatabaseViewTest {

    @Test
    public void drawsUtterancesThenOpensOneAndGoesBack() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();

        // each utterance drawn on the partition bar is copied into both tiers
        for (SS3GlossWindowSegment tier : partition.getTemporalPartitionSegments()) {
            assertEquals(2, tier.getSS3GlossWindowItems().size());
            SS3GlossWindowItem second = tier.getSS3GlossWindowItems().get(1);
            assertEquals("U2", second.getLabel());
            // The 0.04 s tolerance allows for drawn times falling on whole pixels.
            assertEquals(1.0, second.getStartTimeInfo().absolute().as(TimeUnit.SECOND), 0.04);
            assertEquals(1.5, second.getEndTimeInfo().absolute().as(TimeUnit.SECOND), 0.04);
        }

        // the new macro unit is the selected leaf of the collection tree
        Object selected = edt(() -> {
            JTree tree = panel().getDbNavigationPanel().getJTree();
            // The selected node's user object is the excerpt of the new macro unit.
            return ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
        });
        assertSame(panel().getSS3Database().getExcerptObj(), (Excerpt) selected);

        // the second utterance opens in a pane of the default tier, zoomed to it
        UtteranceView view = openUtterance(1);
        // Index 1 opens U2, the second utterance.
        assertTrue(edt(() -> panel().isUtteranceLoaded()));
        assertEquals(1, paneTiers().size());
        assertEquals(partition.getDefaultSegment().getLabel(), paneTiers().get(0));
        assertTrue(edt(() -> pane(0).isSelected()));
        assertEquals("U2", utteranceOf(pane(0)));
        // Menu 2 reads "View" only in the utterance view; in the database view it reads "Help".
        assertEquals("View", edt(() -> app().getJMenuBar().getMenu(2).getText()));
        assertFalse(edt(() -> app().getJMenuBar().getMenu(1).isEnabled()));
        // Waits until the player is at the start of the selected utterance before checking the
        // scroll position.
        awaitPlayerAt(edt(() -> pane(0).getSegmentControlPanel().getSelectedUtterance().getStartTimeInfo()
                .absolute().as(TimeUnit.SECOND)));
        // The viewport scrolls to the utterance's start, within one pixel.
        assertEquals(x(1.0), edt(() -> view.pictureScrollPane.getViewport().getViewPosition().x), 1);

        // back in the database view, unzoomed, with the View menu gone
        backToDatabaseView();
        assertFalse(edt(() -> panel().isUtteranceLoaded()));
        assertTrue(edt(() -> panel().getDatabaseView().isShowing()));
        assertEquals("Help", edt(() -> app().getJMenuBar().getMenu(2).getText()));
        // Going back resets the zoom to 0.
        assertEquals(0.0, edt(() -> panel().getZoomer().zoom()), 1e-9);

        // from a tier row, the first utterance of the second tier opens in its own pane
        SegmentGraphicRepresentation rep = databaseGraph();
        int y = rowY(rep, w -> w instanceof SegmentFieldWrapper
                && ((SegmentFieldWrapper) w).getSegmentLabel().equals("Segment Tier 2"));
        // A plain double click (count 2) at 0.45 s opens U1 of that tier.
        mouse(rep, java.awt.event.MouseEvent.MOUSE_CLICKED, x(0.45), y, 0, 2);
        assertEquals("Segment Tier 2", paneTiers().get(0));
        assertEquals("U1", utteranceOf(pane(0)));
        backToDatabaseView();
    }

    @Test
    public void collapsingAPartitionHidesItsTierRows() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();
        // the rows of the graph follow the partition tree
        SegmentGraphicRepresentation rep = databaseGraph();
        // Only segment tier rows are counted; the partition has two tiers.
        int tierRows = edt(() -> (int) rep.getFieldWrappersCollection().getVisibleWrappers().stream()
                .filter(w -> w instanceof SegmentFieldWrapper).count());
        assertEquals(2, tierRows);
        edt(() -> {
            LabelViewTemporalPartitions labels = panel().getDatabaseView().getLabelView();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) labels.getSelectedNode().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode p = (DefaultMutableTreeNode) root.getChildAt(i);
                // Matches the partition by label and collapses only its node.
                if (((LabelObject) p.getUserObject()).getLabel().equals(partition.getLabel())) {
                    find(labels, JTree.class).collapsePath(new TreePath(p.getPath()));
                }
            }
            return null;
        });
        assertTrue(edt(() -> rep.getFieldWrappersCollection().getVisibleWrappers().stream()
                .noneMatch(w -> w instanceof SegmentFieldWrapper)));
    }
}
