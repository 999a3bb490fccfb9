package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

// MouseAdapter for managing utterance list
class UtteranceListMouseListener extends MouseAdapter{
	private final SegmentControlPanel segmentControlPanel;
	private final SignStreamSegmentPanel segmentPanel;
	private final JList<String> list;

	/**
	 * Constructor
	 * @param segmentControlPanel parent component containing this component
	 */
	public UtteranceListMouseListener(SegmentControlPanel segmentControlPanel){
		this.segmentControlPanel = segmentControlPanel;
		segmentPanel = segmentControlPanel.getSignStreamSegmentPanel();
		list = segmentControlPanel.getUtteranceList();
	}

	private void consume(MouseEvent e) {
		// isMetaDown is true for the right button. Both press and release are consumed, playback
		// is paused and the selection is cleared with index -1.
		if (e.isMetaDown()) {
			e.consume();
			// right mouse button clicked, unselect selected utterance
			MediaPlayer player = SS3Singleton.getMediaPlayer();
			if (player.playing())
				player.pause();
			segmentControlPanel.setSelectedUtteranceIndex(-1);
		} else if (list.getSelectedIndices().length == 1) {
		}
	}

	// Mouse left button and right button pressed
	@Override
	public void mousePressed(MouseEvent e){
		consume(e);
	}
	
	// Mouse left button and right button released
	@Override
	public void mouseReleased(MouseEvent e){
		consume(e);
	}

	// Mouse left button and right button clicked
	@Override
	public void mouseClicked(MouseEvent e){
		// Clicks are always consumed, whichever button was used.
		e.consume();
	}	
}
