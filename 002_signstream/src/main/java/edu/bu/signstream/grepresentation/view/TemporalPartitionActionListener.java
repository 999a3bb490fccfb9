package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Action listener that adds a pane for the next not yet shown segment
 * of the selected temporal partition.
 */
class TemporalPartitionActionListener implements ActionListener {
	
	/** The segment control panel */
	private SegmentControlPanel segmentControlPanel = null;
	
	/** The segment panel */
	private SignStreamSegmentPanel segmentPanel = null;
	

	/**
	 * Creates a temporal partition action listener
	 */
	public TemporalPartitionActionListener(SegmentControlPanel segmentControlPanel) {
		super();
		this.segmentControlPanel = segmentControlPanel;
		this.segmentPanel = segmentControlPanel.getSignStreamSegmentPanel();
	}
	

	/**
	 * Process the next temporal partition segment request
	 * @param e The action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Get the selected temporal partition
		String partitionName = (String) this.segmentControlPanel.getTemporalPartitionComboBox().getSelectedItem();
		// If no partition is selected or the label is not found, partition may be null and the
		// stream below throws.
		SS3TemporalPartition partition = this.segmentPanel.getSS3Database().getSS3GlossWindow().getTemporalPartitionByLabel(partitionName);
		
		// Get the unadded segment
		Set<SS3GlossWindowSegment> selectedSegments = this.segmentPanel.getUtteranceView().getSegments()
			.stream()
			.map(s -> s.getParentField().getSS3GlossWindowSegment())
			.collect(Collectors.toSet());
		// Picks the first segment of the partition that is not already shown as a pane. Each click
		// adds at most one pane, in the partition's own segment order.
		SS3GlossWindowSegment segment = (SS3GlossWindowSegment) partition.getTemporalPartitionSegments()
			.stream()
			.filter(s -> !selectedSegments.contains(s))
			.findFirst()
			.orElse(null);
		// Once every segment is shown, nothing is found and the click does nothing.
		if (segment != null) {
			String segmentName = segment.getLabel();
			this.segmentPanel.getUtteranceView().addUtterancePane(
				this.segmentControlPanel.getSegment(), 
				partitionName, 
				segmentName
			);
		}
	}

}
