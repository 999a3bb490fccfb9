/*
 * Builds the header strip of the utterance view, with a fixed-size panel holding a "Back to
 * Database View" button on the left and a TimelineView over the segment panel on the right, joined
 * in a split pane. A click on the button first asks the application singleton whether a search
 * dialog is visible. If one is, it shows a warning and stops. Otherwise it closes the
 * utterance-view dialogs, turns the view menu and search option off, turns the macro-unit menu on,
 * and then has the segment panel load the database view.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class UtteranceViewHeader extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private SignStreamSegmentPanel segmentPanel;
	private UtteranceView utteranceView;
	private JPanel overviewWindowButtonPanel;
	private JButton overviewWindowButton;
	private TimelineView timelineView;
	private JSplitPane sp;
	
	public UtteranceViewHeader(SignStreamSegmentPanel segmentPanel, UtteranceView utteranceView) {
		
		this.segmentPanel = segmentPanel;
		this.utteranceView = utteranceView;
		
		overviewWindowButtonPanel = new JPanel();
		overviewWindowButtonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		overviewWindowButtonPanel.setBackground(Palette.BACKGROUND_COLOR);
		// These are the same size constants as the footer's button panel, so the two left-hand
		// panels share one width and height.
		overviewWindowButtonPanel.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
		overviewWindowButtonPanel.setMinimumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
		overviewWindowButtonPanel.setMaximumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));
		
		String overviewWindowButtonText = "Back to Database View";
		overviewWindowButton = new JButton(overviewWindowButtonText);
		UserInterfaceUtil.setButtonsLNF(overviewWindowButton);
		overviewWindowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	        	
	        	// This guard must run before any state change, so an open search window blocks the
	        	// whole switch and leaves the menus untouched.
	        	boolean isSearchDialogVisible = SS3Singleton.getSignStreamApplication().isSearchDialogVisible();
	        	
	        	if (isSearchDialogVisible){

					// A visible, always-on-top throwaway frame at 100,100 serves as the parent of
					// the warning. It is disposed once the dialog returns.
					JFrame dummy = new JFrame();
					dummy.setVisible(true);
					dummy.setLocation(100,100);
					dummy.setAlwaysOnTop(true);
					String warningDialogText = "Close any open search windows before returning to Database View.";
					String warningTitleText = "Return to Database View";
					// The single "OK" entry in options replaces the YES/NO buttons, so the user
					// sees one button, and the returned choice is ignored.
					int optionType = JOptionPane.YES_NO_OPTION;
			    	int messageType = JOptionPane.WARNING_MESSAGE;
			    	String[] options = new String[]{"OK"};
			    	
					try{
						JOptionPane.showOptionDialog(dummy, warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
					}catch(HeadlessException he){
						System.out.println("");
					}

					dummy.dispose();
					return;
	        	}
	        	
	        	// Dialogs are closed and menus reset before the segment panel switches, so the
	        	// database view opens with the utterance-specific menus already off.
	        	SS3Singleton.getSignStreamApplication().closeUtteranceViewDialogs();
	        	SS3Singleton.getSignStreamApplication().toggleViewMenu(false);
	        	SS3Singleton.getSignStreamApplication().toggleMacroUnitMenu(true); 
	        	SS3Singleton.getSignStreamApplication().toggleSearchOption(false);
				loadDatabaseView();
			}
		});
		overviewWindowButtonPanel.add(overviewWindowButton);
		
		timelineView = new TimelineView(segmentPanel);
		// The timeline is as wide as the label and graph panels together, and only its preferred
		// size is set.
		timelineView.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH + SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));		
		
		overviewWindowButtonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        timelineView.setAlignmentY(Component.TOP_ALIGNMENT);
        
        sp = new JSplitPane();
        sp.setLeftComponent(overviewWindowButtonPanel);
        sp.setRightComponent(timelineView);
        
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(sp);
		
	}
	
	/**
	 * Calling this directly performs only the switch in the segment panel. It skips the search
	 * check, the dialog closing and the menu toggles that the button performs.
	 */
	public void loadDatabaseView(){
		segmentPanel.loadDatabaseView();
	}
	
	public TimelineView getTimelineView(){
		
		return this.timelineView;
	}
	
	public JSplitPane getSplitPane(){
		return this.sp;
	}
	
}
