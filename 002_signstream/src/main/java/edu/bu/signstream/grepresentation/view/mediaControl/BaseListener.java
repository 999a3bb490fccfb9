package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;

/**
 * Base of the media tool bar's actions: the bar, the segment panel it serves and the media
 * player.
 */
public abstract class BaseListener {

	protected final MediaToolBar bar;
	protected final SignStreamSegmentPanel panel;
	protected final MediaPlayer player;

	public BaseListener(MediaToolBar bar) {
		this.bar = bar;
		this.panel = bar.segmentPanel();
		// The player is looked up once here. Subclasses keep using it even if the shared player is
		// later replaced.
		this.player = SS3Singleton.getMediaPlayer();
	}
}
