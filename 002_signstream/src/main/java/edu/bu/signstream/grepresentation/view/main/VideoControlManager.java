package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.video.MultipleMovieController;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Owns the slider, the zoomer and the movie controller shared by every view of the segment
 * panel, and the key listener that steps the media from focused lists and trees.
 */
public class VideoControlManager {

	private Slider slider = null;
	private Zoomer zoomer = null;
	private MultipleMovieController movieController = null;

	/**
	 * Lists and trees use the arrow keys for their own selection, so the window's frame-step
	 * bindings do not reach them. This listener steps the media one frame on Left and Right, the
	 * same way those bindings do.
	 */
	private final KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			int code = e.getKeyCode();
			// Other keys are left unconsumed, so the list or tree still handles them.
			if (code != KeyEvent.VK_LEFT && code != KeyEvent.VK_RIGHT) {
				return;
			}
			MediaPlayer player = SS3Singleton.getMediaPlayer();
			Duration step = Util.getStep();
			TimeRange range = Util.getStepRange();
			// Pausing first means a step taken during playback leaves the media stopped on the new
			// frame.
			player.pause();
			if (code == KeyEvent.VK_RIGHT) {
				player.seek(player.time().add(step).in(range));
			} else {
				player.seek(player.time().subtract(step).in(range));
			}
			// Consuming the event stops the list or tree from also moving its selection.
			e.consume();
		}
	};

	/**
	 * Synchronized so that callers racing on first use still share one instance.
	 */
	public synchronized Slider getSlider() {
		if (slider == null) {
			slider = new Slider();
		}
		return slider;
	}

	public synchronized Zoomer getZoomer() {
		if (zoomer == null) {
			zoomer = new Zoomer();
		}
		return zoomer;
	}

	public synchronized MultipleMovieController getMultipleMovieController() {
		if (movieController == null) {
			movieController = new MultipleMovieController();
		}
		return movieController;
	}

	/**
	 * The same instance every time, so a component can later pass it to removeKeyListener.
	 */
	public KeyListener getKeyListener() {
		return keyListener;
	}
}
