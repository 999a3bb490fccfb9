/*
 * Handles the Confirm Selection button of a SegmentSelectionPanel. It rejects an empty tier choice
 * with a warning. Otherwise it adds an utterance pane for the chosen partition and tier to the
 * panel's UtteranceView, then disposes the parent dialog, whose dispose also unblocks the
 * application.
 */
package edu.bu.signstream.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Listener that is used by SegmentSelectionPanel when the user clicks confirm.
 */
class ConfirmSelectionListener implements ActionListener {
	SegmentSelectionPanel segmentSelectionPanel = null;
	
	public ConfirmSelectionListener(SegmentSelectionPanel segmentSelectionPanel) {
		this.segmentSelectionPanel = segmentSelectionPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Makes sure we do not add a null segment tier.
		if (segmentSelectionPanel.getSelectedSegmentString() == null) {
			// The dialog stays open, so the user can pick again.
			JOptionPane.showMessageDialog(
							segmentSelectionPanel, 
							"Please select a valid segment tier that is not already displayed.", 
							"Entry Error", 
                            JOptionPane.WARNING_MESSAGE);

			return;

		}
		
		String temporalPartitionLabel = segmentSelectionPanel.getSelectedPartitionString();
		String segmentTierWithParticipantLabel = segmentSelectionPanel.getSelectedSegmentString();
		// Drops everything up to and including the first ':', so "P1:gloss" becomes "gloss". With
		// no colon, indexOf gives -1 and the whole label is kept.
		String segmentTierLabel = segmentTierWithParticipantLabel.substring(segmentTierWithParticipantLabel.indexOf(":") + 1);
		
		segmentSelectionPanel.getUtteranceView().addUtterancePane(null, temporalPartitionLabel, segmentTierLabel);
		segmentSelectionPanel.getParentDialog().dispose();
		
	}

}
