package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Passes label selections made in a list on to the media tool bar.
 * 
 */
class ListSelectionHandler implements ListSelectionListener {

	private JList list = null;
	private SegmentControlPanel controlPanel = null;
	private SegmentGraphicRepresentation rep = null;
	private LabelViewNonManualFields self;

	
	public ListSelectionHandler( JList list,
				                 SegmentControlPanel controlPanel,
				                 SegmentGraphicRepresentation rep,
				                 LabelViewNonManualFields self ) {
		super();
		this.list = list;
		this.rep = rep;
		this.controlPanel = controlPanel;
		this.self = self;
	}

	/**
	 * Choose the selected label to apply on the timeline 
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object obj = list.getSelectedValue();
		// The updating flag is raised only while the tool bar is called, so the label view can
		// ignore the selection events this call triggers.
		self.updating = true;
		// Only events still marked as adjusting reach the tool bar; the final non-adjusting event
		// of a selection gesture is ignored.
		if (e.getValueIsAdjusting() && obj != null) {
			SS3Singleton.getMediaToolBar().selectLabel((LabelObject) obj);
		}
		if (e.getValueIsAdjusting() && obj == null) {
			SS3Singleton.getMediaToolBar().deselectLabel();  
		}
		self.updating = false;

		// Runs on every event, whether or not the tool bar was called.
		controlPanel.focusUtteranceList(); // this is supposed to return
										// the keyboard focus to the list where
										// is was previously.
	}
	
}
