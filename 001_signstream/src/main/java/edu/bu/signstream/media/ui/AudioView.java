/*
 * Shows an audio track in its own window as a waveform panel and a shared spectrogram and pitch
 * panel, above the playback strip built by MediaView. The constructor reads all samples up front
 * while a loading dialog is shown, builds three painters over the same samples and media range,
 * then wires the checkboxes, zoom slider and resize button before calling build(). Player time
 * updates arrive through timeChanged, which moves every painter to the new fraction and repaints.
 * The resize button resizes every open audio view of the player together through toggle().
 */
package edu.bu.signstream.media.ui;

import edu.bu.signstream.common.SSMath;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.data.Samples;
import edu.bu.signstream.media.gstreamer.GstAudioReader;
import edu.bu.signstream.media.ui.color.ColorMap;
import edu.bu.signstream.media.ui.color.Gradient;
import edu.bu.signstream.media.ui.icon.SizeLargeIconLight;
import edu.bu.signstream.media.ui.icon.SizeSmallIconLight;
import edu.bu.signstream.media.ui.painter.PitchPainter;
import edu.bu.signstream.media.ui.painter.SpectrogramPainter;
import edu.bu.signstream.media.ui.painter.WaveformPainter;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

public class AudioView extends MediaView {

    private final WaveformPainter waveform;
    private final SpectrogramPainter spectrogram;
    private final PitchPainter pitch;

    @Override
    protected JComponent view() {
        return this.view;
    }
    private final JPanel view = new JPanel();
    private final JPanel waveformView;
    private final JPanel spectrogramView;
    private final JPanel emptyView;

    /**
     * State false shows the small-size icon while the window is large; toggle() flips it, so true
     * means the window is currently small.
     */
    private final ToggleButton resize =
            new ToggleButton(b -> b? new SizeLargeIconLight(true) : new SizeSmallIconLight(true), false);
    @Override
    protected JPanel controls(JPanel panel) {

        // Allow resize control
        panel.add(this.resize);

        // Add waveform toggle
        panel.add(this.waveformToggle);
        this.waveformToggle.setFocusable(false);

        // Add spectrogram toggle
        panel.add(this.spectrogramToggle);
        this.spectrogramToggle.setFocusable(false);

        // Add pitch toggle
        panel.add(this.pitchToggle);
        this.pitchToggle.setFocusable(false);

        // Add zoom control
        panel.add(this.zoom);
        this.zoom.setFocusable(false);
        // SLIDER_MAX equals ZOOM_MAX here, so major ticks fall every 200000 units, five intervals
        // across the zoom slider, and minor ticks every 50000.
        this.zoom.setMajorTickSpacing(SLIDER_MAX/5);
        this.zoom.setMinorTickSpacing(SLIDER_MAX/20);
        this.zoom.setPaintTicks(true);

        panel.setBackground(Color.WHITE);
        return panel;
    }
    private final JCheckBox waveformToggle = new JCheckBox("Waveform");
    private final JCheckBox spectrogramToggle = new JCheckBox("Spectrogram");
    private final JCheckBox pitchToggle = new JCheckBox("Pitch");
    private final Dimension largerSize, smallerSize;
    private static final ColorMap colorsMain = Gradient.of(Color.BLACK, Color.BLUE);
    private static final ColorMap colorsAccent = Gradient.of(Color.BLACK, Color.ORANGE);

    @Override
    protected TimeRange defaultTimeRange() {
        return SS3Singleton.getVideoTimeRange();
    }

    @Override
    protected void timeChanged(Time t, double fr) {
        super.timeChanged(t, fr);
        // All three painters move even when hidden, so a panel switched on later already shows the
        // current position.
        this.waveform.seek(fr);
        this.spectrogram.seek(fr);
        this.pitch.seek(fr);
        this.view.repaint();
    }

    private static final int ZOOM_MIN = 0;
    private static final int ZOOM_MAX = 1000000;
    private static final Duration WINDOW_MIN = Duration.sec(0.5);
    private static final Duration WINDOW_MAX = Duration.sec(20);
    private static final Duration WINDOW_DEFAULT = Duration.sec(5);
    /**
     * The listener below turns the slider position into a visible window length between WINDOW_MIN
     * and WINDOW_MAX.
     */
    private final JSlider zoom = new JSlider(ZOOM_MIN, ZOOM_MAX);

    public AudioView(MediaPlayer player, Audio audio, Runnable onClose) {
        super(player, audio, onClose);

        JDialog loading = new JDialog(null, "Loading...", Dialog.ModalityType.MODELESS);
        JPanel loadingPanel = new JPanel();
        loadingPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        loadingPanel.add(new JLabel("Analyzing audio data. Please wait."));
        loading.add(loadingPanel);
        loading.pack();
        loading.setLocationRelativeTo(this);
        loading.setVisible(true);
        JRootPane root = loading.getRootPane();
        Rectangle bounds = root.getBounds();
        // The sample read below blocks this thread, so the dialog is painted synchronously instead
        // of waiting for a queued repaint.
        root.paintImmediately(0, 0, bounds.width, bounds.height);

        long start = System.currentTimeMillis();
        Samples samples = GstAudioReader.read(audio.uri());
        long end = System.currentTimeMillis();
        System.out.println("Read " + samples.length + " samples at " + 48000 + "Hz in " + (end - start) / 1000.0 + "s");

        // All three painters start with the same WINDOW_DEFAULT page and are paged together by the
        // zoom listener.
        this.waveform = new WaveformPainter(samples, colorsMain, this.media.range(), WINDOW_DEFAULT);
        this.spectrogram = new SpectrogramPainter(samples, colorsMain, this.media.range(), WINDOW_DEFAULT);
        this.pitch = new PitchPainter(samples, colorsAccent, this.media.range(), WINDOW_DEFAULT);

        loading.dispose();

        this.waveformView = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Dimension sz = getSize();
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, sz.width, sz.height);
                waveform.paint(this, g);
                waveform.paintBar(this, g);
                waveform.paintCursor(this, g, Color.WHITE);
            }
        };
        this.spectrogramView = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Dimension sz = getSize();
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, sz.width, sz.height);
                // Spectrogram and pitch share this panel; pitch is drawn after the spectrogram so
                // its contour lies on top, and both add text lines that the cursor painter shows.
                List<String> text = new ArrayList<>();
                if (spectrogramToggle.isSelected()) {
                    spectrogram.paint(this, g);
                    text.addAll(spectrogram.text(this));
                }
                if (pitchToggle.isSelected()) {
                    pitch.paint(this, g);
                    pitch.paintNearest(this, g, Color.RED);
                    text.addAll(pitch.text(this));
                }
                // Bar and cursor are drawn whether or not either layer is selected.
                spectrogram.paintBar(this, g);
                spectrogram.paintCursor(this, g, Color.WHITE, text);
            }
        };

        this.emptyView = new JPanel();

        this.view.setLayout(new BoxLayout(this.view, BoxLayout.Y_AXIS));
        // The waveform panel is added by hand because its checkbox is selected below before the
        // listener is attached, so updateView does not run for that starting state.
        this.view.add(this.waveformView);

        ChangeListener updateView = e -> {
            boolean waveform = this.waveformToggle.isSelected();
            boolean spectrogram = this.spectrogramToggle.isSelected();
            boolean pitch = this.pitchToggle.isSelected();

            // Rebuilds the panel list from scratch on each checkbox change; the empty panel stands
            // in when all three are off, and pack() resizes the window to the new set.
            this.view.removeAll();
            if (waveform)
                this.view.add(this.waveformView);
            if (spectrogram || pitch)
                this.view.add(this.spectrogramView);
            if (!waveform && !spectrogram && !pitch)
                this.view.add(this.emptyView);

            pack();
            this.view.repaint();
        };

        this.waveformToggle.setSelected(true);
        this.waveformToggle.addChangeListener(updateView);
        this.spectrogramToggle.addChangeListener(updateView);
        this.pitchToggle.addChangeListener(updateView);

        waveform.addListeners(this.waveformView);
        spectrogram.addListeners(this.spectrogramView);
        // Pitch registers on the spectrogram panel since both layers draw there.
        pitch.addListeners(this.spectrogramView);

        // The initial call and the listener below pass the same two ranges with their roles
        // swapped, so the listener reverses this mapping and the starting slider position
        // reproduces WINDOW_DEFAULT.
        this.zoom.setValue((int)SSMath.project(ZOOM_MAX, ZOOM_MIN,
                WINDOW_MIN.absolute(), WINDOW_MAX.absolute(),
                WINDOW_DEFAULT.absolute()));
        this.zoom.addChangeListener(e -> {
            long ns = (long)SSMath.project(
                    WINDOW_MAX.absolute(), WINDOW_MIN.absolute(),
                    ZOOM_MIN, ZOOM_MAX,
                    this.zoom.getValue()
            );
            Duration page = Duration.ns(ns);
            System.out.println("Page: " + page.as(TimeUnit.SECOND));
            // The new page length goes to all three painters so the panels keep showing the same
            // span.
            waveform.page(page);
            spectrogram.page(page);
            pitch.page(page);
            this.view.repaint();
        });

        this.largerSize = new Dimension(1400, 450);
        this.smallerSize = new Dimension(800, 225);
        setPreferredSize(this.largerSize);

        this.resize.addActionListener(l -> {
            // Every audio view of the shared player is resized, so all audio windows change
            // together; each view's own resize button flips its state inside toggle().
            SS3Singleton.getMediaPlayer().audios().forEach(a -> ((AudioView)a.view()).toggle());
        });
        this.resize.setToolTipText("Smaller Size");

        // build() comes last because it calls view() and controls(), which rely on the panels,
        // toggles and zoom slider set up above.
        build();
    }

    public void toggle() {
        // Picks the size from the state before flipping it: from the starting state false the
        // window becomes 800x225 and the state turns true, so the tooltip then offers Larger Size.
        Dimension size = this.resize.state()? this.largerSize : this.smallerSize;
        setPreferredSize(size);
        setSize(size);
        this.resize.toggle();
        this.resize.setToolTipText(this.resize.state()? "Larger Size" : "Smaller Size");
        pack();
    }
}
