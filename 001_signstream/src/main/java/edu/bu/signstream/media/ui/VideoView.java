/*
 * Shows a video's image in a MediaView with one button that switches it between the video's native
 * size and half that size. A click calls toggle() on every video view of the shared media player,
 * so all open videos resize together. toggle() picks the size from the button state, then flips
 * the state and the tooltip.
 */
package edu.bu.signstream.media.ui;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.ui.icon.SizeLargeIconDark;
import edu.bu.signstream.media.ui.icon.SizeSmallIconDark;
import edu.bu.signstream.time.TimeRange;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class VideoView extends MediaView {
    private final JComponent image;
    private final ToggleButton resize;
    private final Dimension originalSize;
    private final Dimension smallerSize;

    @Override
    protected JComponent view() {
        return image;
    }

    @Override
    protected JPanel controls(JPanel panel) {
        panel.add(resize);
        return panel;
    }

    @Override
    protected TimeRange defaultTimeRange() {
        return SS3Singleton.getVideoTimeRange();
    }
    
    public VideoView(MediaPlayer player, Video video, JComponent image, Runnable onClose) {
        super(player, video, onClose);
        this.resize = new ToggleButton(b -> (b) ? new SizeLargeIconDark(true) : new SizeSmallIconDark(true), false);
        this.originalSize = new Dimension(video.width(), video.height());
        // Integer division halves each side, so 640 by 480 becomes 320 by 240, and an odd width of
        // 641 becomes 320.
        this.smallerSize = new Dimension(video.width() / 2, video.height() / 2);
        this.image = image;
        image.setPreferredSize(originalSize);
        // Resizing one video resizes every open video
        resize.addActionListener(l -> SS3Singleton.getMediaPlayer().videos().forEach(v -> ((VideoView) v.view()).toggle()));
        resize.setToolTipText("Smaller Size");
        build();
    }

    public void toggle() {
        // A true state restores the native size; a false state shrinks the image to half.
        Dimension size = (resize.state()) ? originalSize : smallerSize;
        image.setPreferredSize(size);
        image.setSize(size);
        resize.toggle();
        resize.setToolTipText(resize.state() ? "Original Size" : "Smaller Size");
        pack();
    }
}
