/*
 * Responds to a temporal partition choice by opening a pane for the partition's first segment that
 * is not yet shown. It reads the label from the control panel's combo box, resolves the partition
 * in the segment panel's database, and asks the utterance view to add the pane.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.stream.Collectors;

// ActionListener that adds a pane for the first not yet shown segment of the selected temporal partition
class TemporalPartitionActionListener implements ActionListener{
	private SegmentControlPanel segmentControlPanel = null;	// segment control panel	
	private SignStreamSegmentPanel segmentPanel = null;	// segment panel	
	
	/**
	 * Constructor 
	 * @param segmentControlPanel control panel containing this action listener
	 */
	public TemporalPartitionActionListener(SegmentControlPanel segmentControlPanel){
		this.segmentControlPanel = segmentControlPanel;
		this.segmentPanel = segmentControlPanel.getSignStreamSegmentPanel();
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		String partitionName = (String) (segmentControlPanel.getTemporalPartitionComboBox().getSelectedItem());

		SS3TemporalPartition partition = segmentPanel.getSS3Database().getSS3GlossWindow().getTemporalPartitionByLabel(partitionName);

		// Gathers the gloss window segments of every pane already in the utterance view into a
		// set, for membership checks in the next step.
		Set<SS3GlossWindowSegment> selectedSegments = segmentPanel.getUtteranceView().getSegments().stream().map(s -> s.getParentField().getSS3GlossWindowSegment()).collect(Collectors.toSet());

		// Partition segments are scanned in their own order. If all of them are already shown,
		// orElseThrow raises NoSuchElementException and no pane is added.
		SS3GlossWindowSegment segment = (SS3GlossWindowSegment) partition.getTemporalPartitionSegments().stream().filter(s -> !selectedSegments.contains(s)).findFirst().orElseThrow();
		String segmentName = segment.getLabel();
		segmentPanel.getUtteranceView().addUtterancePane(segmentControlPanel.getSegment(), partitionName, segmentName);
	}
}
