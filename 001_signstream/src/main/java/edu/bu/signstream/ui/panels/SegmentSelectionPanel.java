package edu.bu.signstream.ui.panels;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.view.UtteranceView;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jdesktop.swingx.renderer.DefaultListRenderer;

/**
 * Panel that displays and collects the information for the segment selection dialog. Also displays
 * explanatory text to the user.
 */
public class SegmentSelectionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	// Label that explains to the user what they are doing on the segment panel.
	private JLabel selectionLabel = null;

	// There is only one JComboBox for selecting TemporalPartitions.
	private JComboBox<String> partitionComboBox = new JComboBox<String>();
	private String currentPartitionString = null;

	// There is one segmentComboBox model for every TemporalPartition. So, we can
	// preserve the state of the segmentComboBox as the user switches between the
	// TemporalPartitionComboBox selections.
	private JComboBox<String> segmentComboBox = new JComboBox<String>();
	private String currentSegmentString = null;
	private DefaultComboBoxModel<String>[] models; // the different segment JComboBox Models
	private DefaultListRenderer[] renderers; // the different renders for the segment JComboBox
	private String[] defaultSegmentTiers; // the defaults for the select JComboBoxes

	// Buttons allow for selection of a partition and an segment, or cancelation.
	private JButton enterButton = null;
	private JButton cancelButton = null;

	// Instance variables that allow the user to access the information necessary
	// to create the UtterancePane they ask for.
	private SegmentSelectionDialog segmentSelectionDialog = null;
	private UtteranceView utteranceView = null;

	public SegmentSelectionPanel(SegmentSelectionDialog segmentSelectionDialog,
			UtteranceView utteranceView) {
		this.segmentSelectionDialog = segmentSelectionDialog;
		this.utteranceView = utteranceView;

		// Creation of informational label that we will place at top of screen.
		selectionLabel = new JLabel("<html><body> <br> Please select the Temporal Partition and Segment Tier you wish to view. <br> </body></html>");

		// Returns an ArrayList of the currently logged TemporalPartitions.
		ArrayList<SS3TemporalPartition> temporalPartitions = utteranceView.getSignStreamSegmentPanel()
				.getSS3Database().getSS3GlossWindow().getTemporalPartitions();
		int tpSize = temporalPartitions.size();
		// The three arrays are indexed in step with partitionComboBox items, one entry per
		// temporal partition.
		models = new DefaultComboBoxModel[tpSize];
		renderers = new DefaultListRenderer[tpSize];
		defaultSegmentTiers = new String[tpSize];

		for (int i = 0; i < temporalPartitions.size(); i++) {
			SS3TemporalPartition temporalPartition = temporalPartitions.get(i);

			String partitionLabel = temporalPartition.getLabel();
			partitionComboBox.addItem(partitionLabel);

			// An ArrayList of each segment tier in a particular temporal partition.
			ArrayList<SS3GlossWindowSegment> temporalPartitionSegments = temporalPartition
					.getTemporalPartitionSegments();
			int stSize = temporalPartitionSegments.size();

			// Array used while adding to and creating the segmentComboBox.
			String[] segmentTierLabels = new String[stSize];

			// The partition's default segment tier
			SS3GlossWindowSegment defaultSegment = temporalPartition.getDefaultSegment();
			// default segment as a string
			String defaultSegmentString = null;

			// Segment tiers already displayed in the UtteranceView
			Set<SS3GlossWindowSegment> selectedSegments = utteranceView
					.getSegments()
					.stream()
					.map(s -> s.getParentField().getSS3GlossWindowSegment())
					.collect(Collectors.toSet());

			// Putting each segment tier label into an array that we can utilize to create the
			// respective segmentComboBox model for the TemporalPartition.
			for (int k = 0; k < stSize; k++) {
				SS3GlossWindowSegment temporalPartitionSegment = temporalPartitionSegments.get(k);

				String segmentLabel = temporalPartitionSegment.getLabel();
				String participantLabel = temporalPartitionSegment.getParticipantLabel();
				String combinedLabel = participantLabel + ":" + segmentLabel;

				// there is a leading ':' if participant label is blank
				if (combinedLabel.indexOf(":") == 0) {
					combinedLabel = combinedLabel.substring(1);
				}

				segmentTierLabels[k] = combinedLabel;
			}

			// defaultSegmentString keeps the ':' even for a blank participant, so it may not match
			// any item, and setSelectedItem then leaves the selection unchanged.
			if (!selectedSegments.contains(defaultSegment)) {
				// if the default segment is not selected, we point to it
				defaultSegmentString = defaultSegment.getParticipantLabel() + ":" +
						defaultSegment.getLabel();
			} else {
				// if the default segment is already displayed, point to any other option.
				defaultSegmentString =  temporalPartitionSegments
						.stream()
						.filter(s -> !selectedSegments.contains(s))
						.map(s -> s.getParticipantLabel() + ":" + s.getLabel())
						.findFirst()
						.orElse(null);
			}
			models[i] = new DefaultComboBoxModel<String>(segmentTierLabels);

			renderers[i] = new DefaultListRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					// Index -1 is the closed combo box's own display, which has no list row to
					// look up.
					if (index != -1) {
						// Relies on model order matching temporalPartitionSegments, since both
						// come from the same list.
						SS3GlossWindowSegment segment = temporalPartitionSegments.get(index);
						if (selectedSegments.contains(segment)) {
							c.setForeground(Color.GRAY);
							c.setBackground(Color.LIGHT_GRAY);
						} else if (isSelected) {
							c.setBackground(Color.BLUE);
						}
					}
					return c;
				}
			};

			defaultSegmentTiers[i] = defaultSegmentString;
		}

		// Initializing the default JComboBox setting (based on the defaults) for JComboBoxes.
		segmentComboBox.setModel(models[0]);
		segmentComboBox.setRenderer(renderers[0]);
		segmentComboBox.setSelectedItem(defaultSegmentTiers[0]);
		
		// Falls back to the default tier when an already displayed tier is picked
		segmentComboBox.addActionListener(l -> {
		  if (segmentComboBox.getSelectedIndex() == -1) return;
		  
	    // Displayed tiers are read again here, since panes may have been added after the renderer
	    // sets were built.
	    ArrayList<SS3GlossWindowSegment> segments = temporalPartitions.get(partitionComboBox.getSelectedIndex()).getTemporalPartitionSegments();
	    SS3GlossWindowSegment segment = segments.get(segmentComboBox.getSelectedIndex());
	    Set<SS3GlossWindowSegment> selectedSegments = utteranceView
          .getSegments()
          .stream()
          .map(s -> s.getParentField().getSS3GlossWindowSegment())
          .collect(Collectors.toSet());
	    
      if (selectedSegments.contains(segment)) {
        // When the default is itself displayed or null, this reselects an unusable item or no
        // item, and Confirm still gets no valid choice.
        segmentComboBox.setSelectedItem(defaultSegmentTiers[partitionComboBox.getSelectedIndex()]);
      }
		});

		// Allows for the proper switching of the segmentComboBox based on the currently selected
		// TemporalPartitionComboBox selection.
		partitionComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = partitionComboBox.getSelectedIndex();
				// Switching models keeps each partition's own list, so a choice made in one
				// partition does not carry over to another.
				segmentComboBox.setModel(models[selectedIndex]);
				segmentComboBox.setRenderer(renderers[selectedIndex]);
				segmentComboBox.setSelectedItem(defaultSegmentTiers[selectedIndex]);
			}

		});

		// Formatting and setting the buttons to display properly.
		enterButton = new JButton("Confirm Selection");
		enterButton.addActionListener(new ConfirmSelectionListener(this));
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getParentDialog().dispose();
			}

		});

		setLayout(new GridLayout(0, 1));

		add(selectionLabel);
		add(partitionComboBox);
		add(segmentComboBox);
		add(enterButton);
		add(cancelButton);

	}

	public SegmentSelectionDialog getParentDialog() {
		return segmentSelectionDialog;
	}

	public UtteranceView getUtteranceView() {
		return utteranceView;
	}

	public String getSelectedPartitionString() {
		return (String) partitionComboBox.getSelectedItem();
	}

	/**
	 * Returns null when nothing is selected, which ConfirmSelectionListener treats as invalid.
	 */
	public String getSelectedSegmentString() {
		return (String) segmentComboBox.getSelectedItem();
	}

}
