package edu.bu.signstream.ui;

import static edu.bu.signstream.grepresentation.fields.AnnotationFixture.seconds;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.displayTimePeriod.DisplayTimeViewWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.gstreamer.GstMedia;
import edu.bu.signstream.media.ui.ToggleButton;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.time.ui.TimeRangeEditDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The media tool bar and the media windows of the main window, on the macro unit's test video
 * (25 fps).
 */
public class MediaWindowsTest {
    private final AtomicLong lastChange = new AtomicLong();

    /**
     * The player takes no new seek while the last one completes; every state it passes through
     * publishes its time, so a quiet spell means it has settled.
     */
    private void settle() throws Exception {
        // The player is settled once 300 ms (300_000_000 ns) pass without a time change.
        await(() -> System.nanoTime() - lastChange.get() > 300_000_000L);
    }

    /** Runs the steps while the player's time changes are watched, so that settle() can wait for it. */
    private void watchingThePlayer(Steps steps) throws Exception {
        MediaPlayer player = SS3Singleton.getMediaPlayer();
        // Every published time marks the player as still moving.
        Consumer<Time> listener = t -> lastChange.set(System.nanoTime());
        player.addTimeListener(listener);
        try {
            steps.run();
        } finally {
            // The listener is removed even when a step fails, because the player is shared with
            // later tests.
            player.removeTimeListener(listener);
        }
    }

    private static double inSeconds(Time t) {
        // Absolute time in seconds.
        return t.absolute().as(TimeUnit.SECOND);
    }

    private static void click(Container root, String text) throws Exception {
        edt(() -> {
            button(root, text).doClick();
            return null;
        });
    }

    /**
     * The tool bar's speed, step, play and pause; the arrow keys; the video window's size toggle;
     * blocking the media windows; and offsetting the video range from its edit dialog.
     */
    @Test
    public void toolBarVideoWindowAndVideoRange() throws Exception {
        app();
        macroUnit();
        MediaPlayer player = SS3Singleton.getMediaPlayer();
        Video video = player.videos().get(0);
        MediaToolBar bar = SS3Singleton.getMediaToolBar();
        // Its window is shown as when the macro unit opens (another test may have closed it).
        edt(() -> {
            video.display();
            return null;
        });
        watchingThePlayer(() -> {
            // Steps start from a settled player, because a seek issued while the previous one
            // completes is not taken.
            settle();
            // speed, one step of the video range, play and pause
            click(bar, "Faster");
            // Faster doubles the rate, from 1.0 to 2.0; Slower halves it back.
            assertEquals(2.0, player.rate(), 0);
            settle();
            click(bar, "Slower");
            assertEquals(1.0, player.rate(), 0);
            settle();
            double before = inSeconds(player.time());
            click(bar, ">");
            settle();
            // One step at 25 fps is 1/25 = 0.04 s.
            assertEquals(before + 1.0 / 25, inSeconds(player.time()), 1e-3);
            // the main window's left arrow steps back again
            edt(() -> {
                JRootPane root = app().getRootPane();
                Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
                // The action bound to the left arrow for the focused window is called directly, so
                // keyboard focus does not matter.
                root.getActionMap().get(name).actionPerformed(null);
                return null;
            });
            settle();
            assertEquals(before, inSeconds(player.time()), 1e-3);
            click(bar, "Play");
            assertTrue(player.playing());
            click(bar, "Pause");
            assertFalse(player.playing());
            settle();

            // the size toggle halves the video
            ToggleButton resize = edt(() -> findAll(video.view(), ToggleButton.class).stream()
                    .filter(b -> "Smaller Size".equals(b.getToolTipText())).findFirst().get());
            edt(() -> {
                resize.doClick();
                return null;
            });
            // The toggle halves 160x120 to 80x60, and a second click restores it.
            assertEquals(new Dimension(80, 60), video.image().getPreferredSize());
            edt(() -> {
                resize.doClick();
                return null;
            });
            assertEquals(new Dimension(160, 120), video.image().getPreferredSize());

            // blocking the main window blocks the media windows
            edt(() -> {
                app().block();
                return null;
            });
            assertTrue(video.view().blocked());
            edt(() -> {
                app().unblock();
                return null;
            });
            assertFalse(video.view().blocked());

            // the video range picked in the tool bar's range list opens its editor, whose +/-
            // buttons move every video by the absolute range's 10 ms step
            TimeRange range = SS3Singleton.getVideoTimeRange();
            edt(() -> {
                findAll(bar, JComboBox.class).stream().filter(c -> "Edit Time Range".equals(c.getToolTipText()))
                        .findFirst().get().setSelectedItem(range);
                return null;
            });
            TimeRangeEditDialog dialog = (TimeRangeEditDialog) dialog(d -> d instanceof TimeRangeEditDialog);
            click(dialog, "+");
            // idle lets the events queued by the click run before the quiet spell is awaited.
            idle();
            settle();
            // One "+" click moves the range by 10 ms, 0.01 s; "-" brings the start back to 0.
            assertEquals(0.01, range.offset().as(TimeUnit.SECOND), 1e-9);
            assertEquals(0.01, inSeconds(video.range().start()), 1e-9);
            // The video now runs 10 ms behind the player.
            assertEquals(inSeconds(player.time()) - 0.01, ((GstMedia) video).pos() / 1e9, 1e-3);
            click(dialog, "-");
            idle();
            settle();
            assertEquals(0, inSeconds(video.range().start()), 1e-9);
            assertEquals(inSeconds(player.time()), ((GstMedia) video).pos() / 1e9, 1e-3);
            edt(() -> {
                dialog.dispose();
                return null;
            });
        });
    }

    /**
     * The first utterance drawn on the partition bar of a new macro unit (0.2 s to 0.7 s): its start
     * and end are set to the player's time, and its start moves one frame forward.
     */
    @Test
    public void setsTheSelectedUtterancesStartAndEndFromThePlayer() throws Exception {
        SS3TemporalPartition partition = macroUnitWithUtterances();
        MediaPlayer player = SS3Singleton.getMediaPlayer();
        MediaToolBar bar = SS3Singleton.getMediaToolBar();
        // x(0.45) lies inside the first utterance, 0.2 s to 0.7 s, on the partition row, so the
        // click selects it.
        mouse(databaseGraph(), MouseEvent.MOUSE_CLICKED, x(0.45), partitionRowY(), 0, 1);
        Event utterance = edt(bar::selectedEvent);
        assertNotNull(utterance);
        SS3GlossWindowItem item = partition.getGlossWindowSegment().getSS3GlossWindowItems().get(0);
        watchingThePlayer(() -> {
            settle();
            player.seek(seconds(0.32));
            settle();
            click(bar, "Set Start");
            assertEquals(0.32, inSeconds(utterance.getStartTimeInfo()), 1e-6);
            assertEquals(0.32, inSeconds(item.getStartTimeInfo()), 1e-6);
            settle();

            player.seek(seconds(0.8));
            settle();
            click(bar, "Set End");
            assertEquals(0.8, inSeconds(utterance.getEndTimeInfo()), 1e-6);
            settle();

            // one step of the utterance's range, a frame of the video
            click(bar, "S>");
            // "S>" moves the start by one frame: 0.32 + 1/25 = 0.36 s. The player then follows to
            // the new start.
            assertEquals(0.36, inSeconds(utterance.getStartTimeInfo()), 1e-6);
            settle();
            assertEquals(0.36, inSeconds(player.time()), 1e-3);
        });
    }

    /** A period drawn on the Display Time Period row (0.3 s to 0.6 s) is ended at the player's time. */
    @Test
    public void setsTheEndOfADisplayTimePeriodFromThePlayer() throws Exception {
        macroUnitWithUtterances();
        MediaPlayer player = SS3Singleton.getMediaPlayer();
        MediaToolBar bar = SS3Singleton.getMediaToolBar();
        SegmentGraphicRepresentation rep = databaseGraph();
        int y = rowY(rep, w -> w instanceof DisplayTimeViewWrapper);
        // An Alt-drag from x(0.3) to x(0.6) draws the period. A plain click at x(0.45) then
        // selects it.
        mouse(rep, MouseEvent.MOUSE_PRESSED, x(0.3), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_DRAGGED, x(0.6), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_RELEASED, x(0.6), y, InputEvent.ALT_DOWN_MASK, 1);
        mouse(rep, MouseEvent.MOUSE_CLICKED, x(0.45), y, 0, 1);
        Event period = edt(bar::selectedEvent);
        assertNotNull(period);
        watchingThePlayer(() -> {
            settle();
            player.seek(seconds(0.8));
            settle();
            click(bar, "Set End");
            // The end moves to 0.8 s, beyond the period's drawn end of 0.6 s.
            assertEquals(0.8, inSeconds(period.getEndTimeInfo()), 1e-6);
        });
    }
}
