/*
 * Hosts a SegmentSelectionPanel, where the user picks a temporal partition and segment tier to add
 * to an UtteranceView. While the dialog is shown, it keeps the main application blocked. Showing
 * it calls block. Hiding it, disposing it or closing its window calls unblock. The panel's Confirm
 * and Cancel buttons both end by calling dispose.
 */
package edu.bu.signstream.ui.panels;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.UtteranceView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Dialog that contains the SegmentSelectionPanel.
 */
public class SegmentSelectionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private SegmentSelectionPanel segmentSelectionPanel = null;
	
	public SegmentSelectionDialog(UtteranceView utteranceView) {
		// Owned by the main application window.
		super(SS3Singleton.getSignStreamApplication());
		
		// The panel gets this dialog so that its buttons can dispose it.
		this.segmentSelectionPanel = new SegmentSelectionPanel(this, utteranceView);
		
		this.setPreferredSize(new Dimension(230, 260));
		this.setResizable(false);
		
		// In case they exit the window without confirming their selection
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				SS3Singleton.getSignStreamApplication().unblock();
				
			}
			
		});
		
		// Formatting the contentPane and adding the SegmentSelectionPanel
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(50, 50));
		contentPane.add(segmentSelectionPanel, BorderLayout.CENTER);
				
		this.pack();

	}
	
	@Override
	public void setVisible(boolean b) {
		if (b) {
			SS3Singleton.getSignStreamApplication().block();			
		} else {
			SS3Singleton.getSignStreamApplication().unblock();
		}
		super.setVisible(b);
	}
	
	@Override
	public void dispose() {
		SS3Singleton.getSignStreamApplication().unblock();
		super.dispose();
	}

	public SegmentSelectionPanel getSegmentSelectionPanel() {
		return segmentSelectionPanel;
	}
	
	
}
