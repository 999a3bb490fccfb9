/*
 * Exercises the utterance view's display state. A view mode and a panel toggle chosen from the
 * View menu are stored on the default tier as a set of panel IDs and rebuilt from that set when
 * the utterance is opened again. The zoom slider, in the database view and in the utterance
 * header, locks the zoom when it moves; a locked zoom holds across utterances, an unlocked one is
 * fitted to each utterance. The footer buttons flip the panel's displaySelected flag.
 */
package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.time.Duration;

import java.util.Set;

import org.junit.Test;

/**
 * A view mode and a panel toggle from the View menu, kept for the tier; the zoom slider and its
 * lock; the field visibility buttons of the footer.
 */
public class ViewModeAndZoomTest {

    @Test
    public void viewModeAndPanelToggleAreKeptForTheTier() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();
        openUtterance(0);

        edt(() -> {
            menuItem("View", "Signs").doClick();
            return null;
        });
        SegmentTemplate pane = pane(0);
        assertEquals("Signs", edt(() -> pane.viewMode().label));
        assertTrue(edt(() -> pane.getSignView().isVisible() && !pane.getCustomView().isVisible()
                && !pane.getSpeechView().isVisible()));

        // Gesture shows the speech view beside the sign view, while the custom view stays hidden.
        edt(() -> {
            menuItem("View", "Gesture").doClick();
            return null;
        });
        assertTrue(edt(() -> pane.getSpeechView().isVisible() && !pane.getCustomView().isVisible()));

        backToDatabaseView();
        // Leaving the utterance view leaves the mode and toggle on the tier as panel IDs;
        // reopening the utterance gives a pane whose mode has the same IDs.
        assertEquals(Set.of("0", "2", "3"), partition.getDefaultSegment().getVisiblePanelIDs());
        openUtterance(0);
        assertEquals(Set.of("0", "2", "3"), edt(() -> pane(0).viewMode().panels.stream().map(p -> p.id)
                .collect(java.util.stream.Collectors.toSet())));
        backToDatabaseView();
    }

    @Test
    public void zoomSliderLocksTheZoomAcrossUtterances() throws Exception {
        macroUnitWithUtterances();
        // a zoom set in the database view comes back after a visit to an utterance when locked
        UpperLeftCorner dbCorner = edt(() -> panel().getDatabaseView().getUpperLeft());
        edt(() -> {
            // SLIDER_MAX / 10 is taken first in integer arithmetic, so the slider sits at three
            // tenths of its range; the end of the test reads this back as a zoom of 0.3.
            dbCorner.getZoomInOut().setValue(UpperLeftCorner.SLIDER_MAX / 10 * 3);
            return null;
        });
        assertTrue(edt(() -> panel().zoomLocked()));

        openUtterance(0);
        Duration u1 = edt(() -> pane(0).getSegmentControlPanel().getSelectedUtterance().interval().duration());
        // Opening an utterance still fits the zoom to its duration; the database view's 0.3 comes
        // back only on return.
        assertEquals(edt(() -> panel().getZoomer().getFit(u1)), edt(() -> panel().getZoomer().zoom()), 1e-6);

        // moving the slider zooms every graph and the lock holds the zoom on the next utterance
        UpperLeftCorner corner = edt(() -> view().getHeader().getTimelineView().getUpperLeftCorner());
        edt(() -> {
            // Half of SLIDER_MAX gives a zoom of 0.5, and moving the header slider locks its
            // corner.
            corner.getZoomInOut().setValue(UpperLeftCorner.SLIDER_MAX / 2);
            return null;
        });
        assertEquals(0.5, edt(() -> panel().getZoomer().zoom()), 1e-6);
        assertTrue(edt(() -> corner.locked()));
        // The sign graph's preferred width follows the width computed for the zoomed panel.
        int width = edt(() -> RelatedFieldsView.graphWidth(panel()));
        assertEquals(width, (int) edt(() -> pane(0).getSignView().getSegmentGraphicRep().getPreferredSize().width));
        click(pane(0), " Next Utterance >");
        assertEquals(0.5, edt(() -> panel().getZoomer().zoom()), 1e-6);

        // unlocked, the previous utterance is fitted again
        click(view().getHeader(), "L");
        assertFalse(edt(() -> panel().zoomLocked()));
        click(pane(0), "< Prev Utterance");
        assertEquals(edt(() -> panel().getZoomer().getFit(u1)), edt(() -> panel().getZoomer().zoom()), 1e-6);

        click(view().getHeader(), "U");
        backToDatabaseView();
        // The database view keeps its own locked zoom of 0.3, whatever the header slider did
        // meanwhile.
        assertEquals(0.3, edt(() -> panel().getZoomer().zoom()), 1e-6);
        assertTrue(edt(() -> dbCorner.locked()));
        edt(() -> {
            // Unlocks the database corner, so a later test in the same running program does not
            // start with a locked zoom.
            dbCorner.lock(false);
            return null;
        });
    }

    @Test
    public void footerButtonsSetTheFieldVisibilityPolicy() throws Exception {
        macroUnitWithUtterances();
        openUtterance(0);
        ScrollBarView bar = find(view(), ScrollBarView.class);
        edt(() -> {
            // findFirst().get() throws if no footer button has this tool tip, which fails the
            // test.
            findAll(bar, javax.swing.JButton.class).stream()
                    .filter(b -> "Include Selected Fields in Visibility".equals(b.getToolTipText())).findFirst().get().doClick();
            return null;
        });
        // After Include, displaySelected is false; after Ignore it is true again.
        assertFalse(edt(() -> panel().displaySelected()));
        edt(() -> {
            findAll(bar, javax.swing.JButton.class).stream()
                    .filter(b -> "Ignore Selected Fields in Visibility".equals(b.getToolTipText())).findFirst().get().doClick();
            return null;
        });
        assertTrue(edt(() -> panel().displaySelected()));
        backToDatabaseView();
    }
}
