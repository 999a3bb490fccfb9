package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Passes label selections made in a custom field list on to the media tool bar.
 */
class CustomListSelectionHandler implements ListSelectionListener {

	private final JList list;
	private final SegmentControlPanel controlPanel;
	private final SegmentGraphicRepresentation rep;
	private final LabelViewCustomFields self;

	public CustomListSelectionHandler(JList list, SegmentControlPanel controlPanel, SegmentGraphicRepresentation rep,
			LabelViewCustomFields self) {
		this.list = list;
		this.controlPanel = controlPanel;
		this.rep = rep;
		this.self = self;
	}

	/**
	 * Only the adjusting events of a selection gesture reach the tool bar, as in the non-manual
	 * list; the label view ignores the selection changes the tool bar causes meanwhile.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object obj = list.getSelectedValue();
		// The updating flag stays true while the tool bar reacts, so deselect() in the label view
		// does not clear the selection being made.
		self.updating = true;
		if (e.getValueIsAdjusting() && obj != null) {
			SS3Singleton.getMediaToolBar().selectLabel((LabelObject) obj);
		}
		if (e.getValueIsAdjusting() && obj == null) {
			SS3Singleton.getMediaToolBar().deselectLabel();
		}
		self.updating = false;
		rep.repaint();

		// Focus returns to the utterance list after every selection event, adjusting or not.
		controlPanel.focusUtteranceList();
	}
}
