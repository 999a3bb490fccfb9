/*
 * Builds the footer strip of the utterance view, with a fixed-size panel of tier buttons on the
 * left and a ScrollBarView on the right, both held in a split pane. Each button forwards its click
 * to the shared UtteranceView through a small static listener class. Add opens a segment selection
 * dialog, while Remove, Up and Dn call the view's remove and move methods directly. The scroll bar
 * view and the split pane are exposed through getters, and they are the same instances built in
 * the constructor.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.panels.SegmentSelectionDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class UtteranceViewFooter extends JPanel {


	private static final long serialVersionUID = 1L;
	private SignStreamSegmentPanel segmentPanel;
	private UtteranceView utteranceView;
	private  JPanel buttonPanel;	
	private  JButton addPaneButton;
	private JButton removePaneButton;
	private JButton movePaneUpButton;
	private JButton movePaneDownButton;
	
	private ScrollBarView barView;
	private JSplitPane sp;
	
	public UtteranceViewFooter(SignStreamSegmentPanel segmentPanel, final UtteranceView utteranceView) {
		this.segmentPanel = segmentPanel;
		this.utteranceView = utteranceView;
		buttonPanel = new JPanel();
		buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonPanel.setBackground(Palette.BACKGROUND_COLOR);
		// Equal preferred, minimum and maximum sizes pin the button panel to one width and height.
		// The split pane honors the minimum when it places its divider.
		buttonPanel.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));		
		buttonPanel.setMinimumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));		
		buttonPanel.setMaximumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));		
		String addPaneButtonText = "Add";
		String removePaneButtonText = "Remove";
		String movePaneUpButtonText = "Up";
		String movePaneDownButtonText = "Dn";
		addPaneButton = new JButton(addPaneButtonText);
		// Each listener is given the view reference once, at construction, and keeps no other
		// state. All four buttons therefore act on the same UtteranceView.
		addPaneButton.addActionListener(new NewPaneListener(this.utteranceView));
		addPaneButton.setToolTipText("Add Segment Tier");
		UserInterfaceUtil.setButtonsLNF(addPaneButton);
		removePaneButton = new JButton(removePaneButtonText);
		removePaneButton.addActionListener(new RemovePaneListener(this.utteranceView));
		removePaneButton.setToolTipText("Remove Segment Tier");
		UserInterfaceUtil.setButtonsLNF(removePaneButton);
		movePaneUpButton = new JButton(movePaneUpButtonText);
		movePaneUpButton.addActionListener(new MovePaneUpListener(this.utteranceView));
		movePaneUpButton.setToolTipText("Shift Selected Segment Tier Up");
		UserInterfaceUtil.setButtonsLNF(movePaneUpButton);
		movePaneDownButton = new JButton(movePaneDownButtonText);
		movePaneDownButton.addActionListener(new MovePaneDownListener(this.utteranceView));
		movePaneDownButton.setToolTipText("Shift Selected Segment Tier Down");
		UserInterfaceUtil.setButtonsLNF(movePaneDownButton);
		
		barView = new ScrollBarView(segmentPanel);
		// The width is the sum of the label panel width and the graph panel width. Only preferred
		// and maximum sizes are set here, not a minimum.
		barView.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH + SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));		
		barView.setMaximumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH + SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH,SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT));		
		
        // This BoxLayout holds a single child, the split pane added at the end of the constructor.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        buttonPanel.add(addPaneButton);
        buttonPanel.add(removePaneButton);
        buttonPanel.add(movePaneUpButton);
        buttonPanel.add(movePaneDownButton);
        
        buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        barView.setAlignmentY(Component.TOP_ALIGNMENT);
        
        // A default JSplitPane is horizontal, so the buttons sit to the left of the scroll bar
        // view.
        sp = new JSplitPane();
        sp.setLeftComponent(buttonPanel);
        sp.setRightComponent(barView);
                
        add(sp);
        
	}
	
	public ScrollBarView getScrollBarView(){
		
		return this.barView;
	}
	
	
	public JSplitPane getSplitPane(){
		return this.sp;
	}
	
	
	/**
	 * Handles Add. It opens a dialog instead of changing the view directly.
	 */
	static class NewPaneListener implements ActionListener
	{
		private UtteranceView utteranceView;
		public NewPaneListener(UtteranceView utteranceView) {
			this.utteranceView = utteranceView;
		}
		
		public void actionPerformed(ActionEvent e) {
			
			// A fresh dialog is built on every click, given the utterance view, and placed at a
			// fixed 250,250 screen position.
			SegmentSelectionDialog segmentSelectionDialog = new SegmentSelectionDialog(utteranceView);
			segmentSelectionDialog.setLocation(250, 250);
			segmentSelectionDialog.setVisible(true);
			
			
		}
		
	}
	
	/**
	 * Acts on whichever pane the view currently has selected. What happens when nothing is
	 * selected is left to removeSelectedPane.
	 */
	static class RemovePaneListener implements ActionListener
	{
		private UtteranceView utteranceView;
		public RemovePaneListener(UtteranceView utteranceView) {
			this.utteranceView = utteranceView;
		}
		
		public void actionPerformed(ActionEvent e) {
			utteranceView.removeSelectedPane();
		}
		
	}
	
	/**
	 * Moves the selected pane one step up by delegating to the view. Any bounds check at the top
	 * is the view's concern.
	 */
	static class MovePaneUpListener implements ActionListener
	{
		private UtteranceView utteranceView;
		public MovePaneUpListener(UtteranceView utteranceView) {
			this.utteranceView = utteranceView;
		}
		
		public void actionPerformed(ActionEvent e) {
			utteranceView.moveSelectedPaneUp();
		}
		
	}
	
	/**
	 * Mirror of the up listener, delegating to moveSelectedPaneDown.
	 */
	static class MovePaneDownListener implements ActionListener
	{
		private UtteranceView utteranceView;
		public MovePaneDownListener(UtteranceView utteranceView) {
			this.utteranceView = utteranceView;
		}
		
		public void actionPerformed(ActionEvent e) {			
			utteranceView.moveSelectedPaneDown();
		}		
	}
	
}
