package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.ui.MainWindowFixture.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoDialog;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationFieldWrapper;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Drives the database and utterance views of the running program: a fresh macro unit whose first
 * temporal partition has two segment tiers and two utterances drawn on the partition bar, mouse
 * gestures on the graphs, and the way into and out of the utterance view.
 */
public final class ViewsFixture {
    /** Utterances drawn on the partition bar, in seconds of the test video. */
    public static final double[][] UTTERANCES = { { 0.2, 0.7 }, { 1.0, 1.5 } };

    private ViewsFixture() {
    }

    public static SignStreamSegmentPanel panel() throws Exception {
        return app().getSignStreamSegmentPanel();
    }

    /**
     * A new collection with a macro unit: a second tier is added to the first partition through
     * the Macro Unit menu, and the utterances are drawn on the partition bar.
     */
    public static SS3TemporalPartition macroUnitWithUtterances() throws Exception {
        app();
        // An utterance view left open by an earlier test is closed first, because the steps below
        // drive the database view.
        if (edt(() -> panel().isUtteranceLoaded())) {
            backToDatabaseView();
        }
        newCollection();
        createMacroUnit();
        SS3TemporalPartition partition = edt(() -> panel().getSS3Database().getSS3GlossWindow().getTemporalPartitions().get(0));
        // The Macro Unit menu acts on the selected partition, so the partition is selected first.
        select(partition.getLabel(), null);
        macroUnitMenu("New Segment Tier");
        // Each pair is drawn in order, so index n of UTTERANCES matches the n-th drawn utterance.
        for (double[] u : UTTERANCES) {
            drawOnPartitionBar(u[0], u[1]);
        }
        return partition;
    }

    /** Alt-drags on the first partition row of the database view from one time to another. */
    public static void drawOnPartitionBar(double from, double to) throws Exception {
        SegmentGraphicRepresentation rep = databaseGraph();
        int y = partitionRowY();
        // Alt is held on every event of the drag. An extra drag at the midpoint comes between
        // press and release.
        mouse(rep, MouseEvent.MOUSE_PRESSED, x(from), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_DRAGGED, x((from + to) / 2), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_DRAGGED, x(to), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_RELEASED, x(to), y, InputEvent.ALT_DOWN_MASK, 1);
    }

    /** Double-clicks the n-th drawn utterance on the partition bar. */
    public static UtteranceView openUtterance(int n) throws Exception {
        SegmentGraphicRepresentation rep = databaseGraph();
        int y = partitionRowY();
        // For example, n = 1 gives x at 1.25 s.
        int x = x((UTTERANCES[n][0] + UTTERANCES[n][1]) / 2);
        // A single click followed by a click with count 2 makes the double-click sequence.
        mouse(rep, MouseEvent.MOUSE_CLICKED, x, y, 0, 1);
        mouse(rep, MouseEvent.MOUSE_CLICKED, x, y, 0, 2);
        return edt(() -> panel().getUtteranceView());
    }

    /** The header's "Back to Database View" button. */
    public static void backToDatabaseView() throws Exception {
        edt(() -> {
            button(panel().getUtteranceView().getHeader(), "Back to Database View").doClick();
            return null;
        });
    }

    public static UtteranceView view() throws Exception {
        return edt(() -> panel().getUtteranceView());
    }

    public static SegmentTemplate pane(int i) throws Exception {
        return edt(() -> panel().getUtteranceView().getSegmentTemplates().get(i));
    }

    /** The tier labels of the panes, top to bottom. */
    public static List<String> paneTiers() throws Exception {
        return edt(() -> panel().getUtteranceView().getSegmentTemplates().stream().map(SegmentTemplate::getTierLabel)
                .collect(Collectors.toList()));
    }

    /** The label of the utterance selected in a pane's utterance list, or null. */
    public static String utteranceOf(SegmentTemplate pane) throws Exception {
        return edt(() -> {
            PresentationEventsEntity u = pane.getSegmentControlPanel().getSelectedUtterance();
            return u == null ? null : u.getEvent().getText();
        });
    }

    /** Clicks a button of the utterance view, e.g. in its header, footer or a pane. */
    public static void click(java.awt.Container in, String text) throws Exception {
        edt(() -> {
            button(in, text).doClick();
            return null;
        });
    }

    /** Waits until the player has moved to the time, within a millisecond. */
    public static void awaitPlayerAt(double seconds) throws Exception {
        // The default tolerance is 0.001 s.
        awaitPlayerAt(seconds, 0.001);
    }

    public static void awaitPlayerAt(double seconds, double tolerance) throws Exception {
        // This polls the shared media player's absolute time until it is within tolerance.
        await(() -> Math.abs(SS3Singleton.getMediaPlayer().time().absolute().as(TimeUnit.SECOND) - seconds) < tolerance);
    }

    /** Alt-drags in the gesture row of the given field of a speech view. */
    public static void drawGesture(GestureNRelatedView view, String fieldID, double from, double to) throws Exception {
        SegmentGraphicRepresentation rep = view.getSegmentGraphicRep();
        // The row is chosen by field id. One drag event goes straight to the end time.
        int y = rowY(rep, w -> w.getField().getFieldID().equals(fieldID));
        mouse(rep, MouseEvent.MOUSE_PRESSED, x(from), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_DRAGGED, x(to), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_RELEASED, x(to), y, InputEvent.ALT_DOWN_MASK, 1);
    }

    /** Double-clicks the gesture and returns the gesture dialog it opens on it. */
    public static GestureInfoDialog openGestureDialog(GestureNRelatedView view, GestureEventsEntity gesture)
            throws Exception {
        int y = rowY(view.getSegmentGraphicRep(), w -> w.getField() == gesture.getField());
        // The x is the midpoint of the gesture's start and end coordinates, rounded to a pixel.
        int x = edt(() -> (int) Math.round((gesture.getStartTimeCoordinate() + gesture.getEndTimeCoordinate()) / 2));
        mouse(view.getSegmentGraphicRep(), MouseEvent.MOUSE_CLICKED, x, y, 0, 2);
        GestureInfoDialog dialog = SS3Singleton.getGestureFieldDialogs().getGestureInfoDialog();
        // Throws unless the dialog is visible and shows this very gesture.
        if (!edt(() -> dialog.isVisible() && dialog.getCurrentGestureEntity() == gesture)) {
            throw new AssertionError("The dialog of the gesture is not open");
        }
        return dialog;
    }

    public static SegmentGraphicRepresentation databaseGraph() throws Exception {
        return edt(() -> panel().getDatabaseView().getSegmentGraphicRepresentation());
    }

    /** A y inside the first partition row of the database view, as the mouse finds it. */
    public static int partitionRowY() throws Exception {
        return rowY(databaseGraph(), w -> w instanceof PresentationFieldWrapper);
    }

    /** The middle of the first run of y coordinates whose row the mouse listener maps to a matching wrapper. */
    public static int rowY(SegmentGraphicRepresentation rep, Predicate<FieldWrapper> which) throws Exception {
        return edt(() -> {
            // On the database view's graph, and only while it has a parent, half a cell height is
            // added to the middle of the row. Other graphs get no shift.
            int offset = rep.getParent() != null && panel().getDatabaseView().getSegmentGraphicRepresentation() == rep
                    ? edu.bu.signstream.common.util.SegmentGraphReprUtil.cellHeight / 2 : 0;
            int first = -1;
            int last = -1;
            // Only y from 0 to 1999 is scanned, so a row lower than that is reported as missing.
            for (int y = 0; y < 2000; y++) {
                FieldWrapper w = rep.getFieldWrappersCollection().getFieldWrapperAt(y);
                if (w != null && which.test(w)) {
                    if (first < 0) {
                        first = y;
                    }
                    last = y;
                } else if (first >= 0) {
                    break;
                }
            }
            if (first < 0) {
                throw new AssertionError("No such row");
            }
            // For example, a run from 40 to 59 gives 49, plus the offset.
            return (first + last) / 2 + offset;
        });
    }

    /** The x coordinate of a time in seconds at the current zoom. */
    public static int x(double seconds) throws Exception {
        // Seconds are rounded to milliseconds and then converted to a coordinate at the current
        // zoom. For example, 1.25 s becomes 1250 ms.
        return edt(() -> (int) Math.round(TimeRange.ABSOLUTE.time(Math.round(seconds * 1000), TimeUnit.MILLISECOND)
                .as(TimeUnit.COORDINATE)));
    }

    public static void mouse(Component c, int id, int x, int y, int modifiers, int clicks) throws Exception {
        edt(() -> {
            // Drag events carry NOBUTTON, and all other events carry BUTTON1.
            int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
            // The button-down mask is set on press and drag, and left off release and click, where
            // the button is already up.
            int mods = modifiers | (id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK);
            // dispatchEvent runs the listeners inside this edt call.
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false, button));
            return null;
        });
        idle();
    }
}
