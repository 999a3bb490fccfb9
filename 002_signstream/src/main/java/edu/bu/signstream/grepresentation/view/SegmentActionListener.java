package edu.bu.signstream.grepresentation.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches a pane to the segment tier chosen in its segment combo box. The tier is looked up in
 * the pane's current temporal partition.
 */
class SegmentActionListener implements ActionListener {

	private final SegmentControlPanel segmentControlPanel;

	public SegmentActionListener(SegmentControlPanel segmentControlPanel) {
		this.segmentControlPanel = segmentControlPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String selected = (String) segmentControlPanel.getSegmentComboBox().getSelectedItem();
		// Picking the tier the pane already shows changes nothing.
		if (selected == null || selected.equals(segmentControlPanel.getCurrentSegmentString())) {
			return;
		}
		// Items read "participant:tier", or just the tier label without a participant.
		String tierLabel = selected.substring(selected.indexOf(':') + 1);
		// The new tier is looked up in the partition the pane shows now, not in the partition of
		// the item.
		segmentControlPanel.getSignStreamSegmentPanel().getUtteranceView().switchPane(
				segmentControlPanel.getSegment(),
				segmentControlPanel.getCurrentPartitionString(),
				tierLabel);
	}
}
