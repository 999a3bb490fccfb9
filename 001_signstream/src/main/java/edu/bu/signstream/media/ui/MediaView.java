/*
 * Provides the shared window for a media track: a content area supplied by a subclass, a strip of
 * rate, play and step buttons, a position slider, and time and rate labels floating on the glass
 * pane. The constructor registers time, rate and state listeners on the player that hop onto the
 * Swing event thread; a subclass finishes its own setup and then calls build() to assemble and
 * show the window. Player time flows into the slider through timeChanged while the updating flag
 * keeps that change from seeking again, and button, key and slider actions go out as player calls.
 * Closing or disposing detaches the listeners.
 */
package edu.bu.signstream.media.ui;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.ui.icon.GoFirstFrameIcon;
import edu.bu.signstream.media.ui.icon.GoFrameBack1Icon;
import edu.bu.signstream.media.ui.icon.GoFrameBack2Icon;
import edu.bu.signstream.media.ui.icon.GoFrameBack3Icon;
import edu.bu.signstream.media.ui.icon.GoFrameForward1Icon;
import edu.bu.signstream.media.ui.icon.GoFrameForward2Icon;
import edu.bu.signstream.media.ui.icon.GoFrameForward3Icon;
import edu.bu.signstream.media.ui.icon.GoLastFrameIcon;
import edu.bu.signstream.media.ui.icon.PauseIcon;
import edu.bu.signstream.media.ui.icon.PlayIcon;
import edu.bu.signstream.media.ui.icon.SpeedFasterIcon;
import edu.bu.signstream.media.ui.icon.SpeedSlowerIcon;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.frame.SSFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

public abstract class MediaView extends SSFrame {

    /**
     * State true means playing: it shows the pause icon, and stateChanged sets it from the player
     * rather than from the click.
     */
    private final ToggleButton play = new ToggleButton(b -> b? new PauseIcon(true) : new PlayIcon(true), false);
    private final JButton slower = new ToggleButton(SpeedSlowerIcon::new);
    private final JButton faster = new ToggleButton(SpeedFasterIcon::new);
    private final ToggleButton forward1 = new ToggleButton(GoFrameForward1Icon::new);
    private final ToggleButton back1 = new ToggleButton(GoFrameBack1Icon::new);
    private final ToggleButton forward2 = new ToggleButton(GoFrameForward2Icon::new);
    private final ToggleButton back2 = new ToggleButton(GoFrameBack2Icon::new);
    private final ToggleButton forward3 = new ToggleButton(GoFrameForward3Icon::new);
    private final ToggleButton back3 = new ToggleButton(GoFrameBack3Icon::new);
    private final ToggleButton start = new ToggleButton(GoFirstFrameIcon::new);
    private final ToggleButton end = new ToggleButton(GoLastFrameIcon::new);

    /**
     * The slider runs from 0 to SLIDER_MAX; a position is the fraction value/SLIDER_MAX of the
     * media range.
     */
    protected static final int SLIDER_MAX = 1000000;
    protected final JSlider slider = new JSlider(0, SLIDER_MAX);
    private final JLabel rate = new JLabel();
    private final JLabel time = new JLabel("0 s");

    private final Consumer<Time> timeListener;
    private final Consumer<Double> rateListener;
    private final Consumer<Boolean> stateListener;

    /**
     * Subclasses supply the content component and may add their own controls to the given panel or
     * return null to leave them out; build() calls both.
     */
    protected abstract JComponent view();
    protected abstract JPanel controls(JPanel panel);

    /**
     * Set while player-driven updates move the slider, so the slider listener can tell them from
     * user drags.
     */
    protected boolean updating = false;
    protected MediaPlayer player;
    protected Media media;

    public MediaView(MediaPlayer player, Media media, Runnable onClose) {
        this.player = player;
        this.media = media;

        // Player callbacks may arrive off the event thread, so all UI work is posted with
        // invokeLater.
        this.timeListener = t -> SwingUtilities.invokeLater(() -> {
            MediaView.this.updating = true;
            double fr = t
                    .in(media.range())
                    .duration()
                    .divide(media.range().duration());
            // Clamped to [0, 1] so slider values stay inside 0..SLIDER_MAX.
            fr = Math.max(0, Math.min(1, fr));
            timeChanged(t, fr);
            MediaView.this.updating = false;
        });
        this.rateListener = r -> SwingUtilities.invokeLater(() -> rateChanged(r));
        this.stateListener = s -> SwingUtilities.invokeLater(() -> stateChanged(s));
        player.addTimeListener(this.timeListener);
        player.addRateListener(this.rateListener);
        player.addStateListener(this.stateListener);

        // Listeners are removed on close so the player stops calling into this window, then the
        // caller's onClose runs.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                player.removeTimeListener(MediaView.this.timeListener);
                player.removeRateListener(MediaView.this.rateListener);
                player.removeStateListener(MediaView.this.stateListener);
                onClose.run();
            }
        });
    }

    protected void timeChanged(Time t, double fr) {
        // For example fr 0.25 puts the slider at 250000; the label shows seconds with two decimals
        // and grouping separators.
        this.slider.setValue((int) Math.round(fr * SLIDER_MAX));
        this.time.setText(String.format("%,.2fs",
                t.absolute().as(TimeUnit.SECOND)));
    }

    protected void rateChanged(double r) {
        // Normal speed shows nothing; otherwise the label reads e.g. X2.0 or X0.5.
        this.rate.setText(r == 1? "" : "X" + r);
    }

    protected void stateChanged(boolean playing) {
        this.play.set(playing);
        // Step and jump buttons are set false while playing, and each of their listeners checks
        // state(), so they do nothing until playback stops.
        this.start.set(!playing);
        this.back3.set(!playing);
        this.back2.set(!playing);
        this.back1.set(!playing);
        this.forward1.set(!playing);
        this.forward2.set(!playing);
        this.forward3.set(!playing);
        this.end.set(!playing);
    }

    protected Dimension minSize() {
        return new Dimension(300, 200);
    }

    protected abstract TimeRange defaultTimeRange();

    protected void build() {

        JPanel playPauseGroup = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        playPauseGroup.setAlignmentX(0.0f);
        playPauseGroup.setBackground(Color.BLACK);

        this.slower.addActionListener(l -> {
            // Halves only from 0.5 upward, so from 1x the lowest reachable rate is 0.25 (1, 0.5,
            // 0.25).
            if (MediaView.this.player.rate() >= 0.5)
                MediaView.this.player.rate(MediaView.this.player.rate() / 2);
        });
        this.slower.setToolTipText("Slower");
        playPauseGroup.add(this.slower);

        // Clicking does not flip the icon; the player's state callback updates it through
        // stateChanged.
        this.play.addActionListener(l -> { if (this.play.state()) this.player.pause(); else this.player.play(); });
        this.play.setToolTipText("Play");
        playPauseGroup.add(this.play);

        this.faster.addActionListener(l -> {
            // Doubles only while the rate is 4 or less, so from 1x it tops out at 8 (2, 4, 8).
            if (MediaView.this.player.rate() <= 4)
                MediaView.this.player.rate(MediaView.this.player.rate() * 2);
        });
        this.faster.setToolTipText("Faster");
        playPauseGroup.add(this.faster);

        JPanel controlsGroup = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        controlsGroup.setAlignmentX(1.0f);
        controlsGroup.setBackground(Color.BLACK);
        // The subclass may add to this panel or return a replacement or null; null leaves the
        // strip without a controls group.
        controlsGroup = controls(controlsGroup);

        JPanel stepGroup = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        stepGroup.setBackground(Color.BLACK);

        this.start.addActionListener(l -> {
            if (start.state()) player.seek(media.range().start());
        });
        this.start.setToolTipText("Start");
        stepGroup.add(this.start);

        // Jumps of a second and half a second pass the new time through in() on the range from
        // Util.getCurrentRange, whereas the single steps use the default range with its own step
        // and unit.
        this.back3.addActionListener(l -> {
            if (this.back3.state())
                this.player.seek(
                        this.player
                        .time()
                        .subtract(Duration.ms(1000))
                        .in(Util.getCurrentRange(defaultTimeRange()))
                );
        });
        this.back3.setToolTipText("1 Second Backward");
        stepGroup.add(this.back3);

        this.back2.addActionListener(l -> {
            if (this.back2.state())
                this.player.seek(
                        this.player
                        .time()
                        .subtract(Duration.ms(500))
                        .in(Util.getCurrentRange(defaultTimeRange()))
                );
        });
        this.back2.setToolTipText("0.5 Seconds Backward");
        stepGroup.add(this.back2);

        this.back1.addActionListener(l -> {
            if (this.back1.state()) {
                // One step is the range's own step length in its unit, so a press moves by the
                // granularity of defaultTimeRange().
                TimeRange range = defaultTimeRange();
                this.player.seek(
                        this.player
                        .time()
                        .subtract(new Duration(range.step(), range.unit()))
                        .in(range)
                );
            }
        });
        this.back1.setToolTipText("1 Step Backward");
        stepGroup.add(this.back1);

        this.forward1.addActionListener(l -> {
            if (this.forward1.state()) {
                TimeRange range = defaultTimeRange();
                this.player.seek(
                        this.player
                        .time()
                        .add(new Duration(range.step(), range.unit()))
                        .in(range)
                );
            }
        });
        this.forward1.setToolTipText("1 Step Forward");
        stepGroup.add(this.forward1);

        this.forward2.addActionListener(l -> {
            if (this.forward2.state())
                this.player.seek(
                        this.player
                        .time()
                        .add(Duration.ms(500))
                        .in(Util.getCurrentRange(defaultTimeRange()))
                );
        });
        this.forward2.setToolTipText("0.5 Seconds Forward");
        stepGroup.add(this.forward2);

        this.forward3.addActionListener(l -> {
            if (this.forward3.state())
                this.player.seek(
                        this.player
                        .time()
                        .add(Duration.ms(1000))
                        .in(Util.getCurrentRange(defaultTimeRange()))
                );
        });
        this.forward3.setToolTipText("1 Second Forward");
        stepGroup.add(this.forward3);

        this.end.addActionListener(l -> {
            if (end.state()) player.seek(media.range().end());
        });
        this.end.setToolTipText("End");
        stepGroup.add(this.end);

        JPanel strip = new JPanel();
        strip.setLayout(new BoxLayout(strip, BoxLayout.X_AXIS));
        strip.setBackground(Color.BLACK);
        strip.setMinimumSize(new Dimension(300, 32));
        strip.setPreferredSize(new Dimension(300, 32));
        // Fixed at 32 pixels high but free to stretch in width, so extra height goes to the
        // content view.
        strip.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));

        strip.add(playPauseGroup);
        // Horizontal glue spreads the groups apart as the window widens.
        strip.add(Box.createHorizontalGlue());
        strip.add(stepGroup);

        if (controlsGroup != null) {
            strip.add(Box.createHorizontalGlue());
            strip.add(controlsGroup);
        }

        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.add(view());
        container.add(strip);
        container.add(this.slider);

        // Only user moves seek: the fraction becomes a time from the range's zero point, e.g.
        // 500000 on a 10 s range gives zero plus 5 s; playback is paused first.
        this.slider.addChangeListener(c -> {
            if (!this.updating) {
                double fr = this.slider.getValue() / (double) SLIDER_MAX;
                Time t = this.media.range()
                        .zero()
                        .add(this.media.range().duration().multiply(fr));
                this.player.pause();
                this.player.seek(t);
            }
        });
        this.slider.setFocusable(false); // Prevent slider gaining focus
        // Resetting the slider under the updating flag keeps this first setValue from pausing and
        // seeking the player.
        this.updating = true;
        this.slider.setValue(0);
        this.updating = false;

        child().add(container);

        // The glass pane overlays the time and rate labels on top of the frame content.
        JPanel glass = (JPanel) getGlassPane();
        glass.setLayout(new BoxLayout(glass, BoxLayout.Y_AXIS));
        // The time label borrows the rate label's font name at 22 points so both overlay labels
        // match.
        this.time.setFont(new Font(this.rate.getFont().getName(), Font.PLAIN, 22));
        this.time.setForeground(Color.GREEN);
        glass.add(this.time);
        this.rate.setFont(new Font(this.rate.getFont().getName(), Font.PLAIN, 22));
        this.rate.setForeground(Color.WHITE);
        glass.add(this.rate);
        glass.setVisible(true);

        setTitle(this.media.uri().toString());
        setMinimumSize(minSize());

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = e.getKeyCode();
                TimeRange range = MediaView.this.media.range();
                // Arrow keys move by Util.getStepInRange of the media's full range.
                Duration step = Util.getStepInRange(range);
                switch (key) {
                    // Space
                    case KeyEvent.VK_SPACE:
                        // Space goes through the play button's click so keyboard and mouse share
                        // one path.
                        if (!MediaView.this.blocked()) MediaView.this.play.doClick();
                        break;
                    // Right Arrow
                    case KeyEvent.VK_RIGHT:
                        if (!MediaView.this.blocked())
                            MediaView.this.player.seek(MediaView.this.player
                                    .time()
                                    .add(step)
                                    .in(range));
                        break;
                    // Left Arrow
                    case KeyEvent.VK_LEFT:
                        if (!MediaView.this.blocked())
                            MediaView.this.player.seek(MediaView.this.player
                                    .time()
                                    .subtract(step)
                                    .in(range));
                        break;
                    case KeyEvent.VK_N:
                        // With the meta key held, N, O, W and S click items 0, 1, 3 and 4 of the
                        // application's first menu.
                        if (e.isMetaDown())
                            SS3Singleton.getSignStreamApplication().getJMenuBar().getMenu(0).getItem(0).doClick();
                        break;
                    case KeyEvent.VK_O:
                        if (e.isMetaDown())
                            SS3Singleton.getSignStreamApplication().getJMenuBar().getMenu(0).getItem(1).doClick();
                        break;
                    case KeyEvent.VK_S:
                        if (e.isMetaDown())
                            SS3Singleton.getSignStreamApplication().getJMenuBar().getMenu(0).getItem(4).doClick();
                        break;
                    case KeyEvent.VK_W:
                        if (e.isMetaDown())
                            SS3Singleton.getSignStreamApplication().getJMenuBar().getMenu(0).getItem(3).doClick();
                        break;
                }
            }
        });

        pack();
        setVisible(true);
    }

    @Override
    public void dispose() {
        // Detaching here as well covers windows disposed without a closing event.
        this.player.removeTimeListener(this.timeListener);
        this.player.removeRateListener(this.rateListener);
        this.player.removeStateListener(this.stateListener);
        super.dispose();
    }
}
