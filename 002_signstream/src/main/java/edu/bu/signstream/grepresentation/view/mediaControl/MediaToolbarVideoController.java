package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;

/**
 * Playback commands of the media tool bar. They act on the shared media player, so every open
 * media window follows.
 */
public class MediaToolbarVideoController {

	/** Rates beyond these limits are not offered: slower stops at 0.25, faster at 8. */
	private static final double MIN_RATE_TO_HALVE = 0.5;
	private static final double MAX_RATE_TO_DOUBLE = 4;

	private MediaToolbarVideoController() {
	}

	/**
	 * Pauses the media if they are playing, so that the time read next stays where it is.
	 */
	public static void stopPlayingVideo(SignStreamSegmentPanel panel) {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing()) {
			player.pause();
		}
		// The panel repaints even when the media were already paused, so the views show the
		// current time line.
		panel.repaint();
	}

	static void togglePlay() {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing()) {
			player.pause();
		} else {
			player.play();
		}
	}

	/**
	 * Pauses and moves one step, the same step as the arrow keys, kept within the step range.
	 */
	static void step(boolean forward) {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		Duration step = Util.getStep();
		TimeRange range = Util.getStepRange();
		// Pausing first keeps playback from moving the time between reading it and seeking.
		player.pause();
		if (forward) {
			player.seek(player.time().add(step).in(range));
		} else {
			player.seek(player.time().subtract(step).in(range));
		}
	}

	static void slower() {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		// Using >= lets a rate of 0.5 still halve to 0.25; below that the rate stays put.
		if (player.rate() >= MIN_RATE_TO_HALVE) {
			player.rate(player.rate() / 2);
		}
	}

	static void faster() {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		// Using <= lets a rate of 4 still double to 8; above that the rate stays put.
		if (player.rate() <= MAX_RATE_TO_DOUBLE) {
			player.rate(player.rate() * 2);
		}
	}
}
