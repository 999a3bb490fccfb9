/*
 * Builds a footer strip that splits a small control panel from a horizontal scroll bar. The left
 * side holds a label and two icon buttons. Each click flips one visibility flag, for selected or
 * annotated fields, on the segment panel reached through SS3Singleton. It then redraws that
 * button's icon and tooltip to match the new value. The right side is a bare JScrollBar sized to
 * the graph width; callers reach it through getJScrollBar and the divider through getSplitPane.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;

public class ScrollBarView extends JPanel {


	private static final long serialVersionUID = 1L;



	/**
	 * Horizontal bar with no listener attached here, so whatever it scrolls is wired up by code
	 * that calls getJScrollBar.
	 */
	protected JScrollBar pictureScrollBar;



	private SignStreamSegmentPanel panel ;



	private JSplitPane sp;






	public ScrollBarView(SignStreamSegmentPanel inPanel) {
		// The panel is only stored; both button listeners look up the segment panel through
		// SS3Singleton at click time instead of using this field.
		panel = inPanel;
		createUI();
	}

	public void createUI() {

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));



		sp = new JSplitPane();
	

		
		


		// Preferred and minimum size both use the label-panel width, so the split pane's divider
		// is not expected to squeeze the buttons below it.
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Palette.BACKGROUND_COLOR);
		buttonPanel.setPreferredSize(
			new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH, SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT)
		);
		buttonPanel.setMinimumSize(
			new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH, SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT)
		);
		
		JLabel buttonLabel = new JLabel("Field Visibility");
		buttonLabel.setFont(new Font(buttonLabel.getFont().getName(), Font.PLAIN, 12));
		
		final JButton displaySelected = new JButton();
		final ImageIcon iconChecked = SSResources.icon("checked.gif");
		final ImageIcon iconUnchecked = SSResources.icon("unchecked.gif");
	
		
		ActionListener onDisplaySelected = new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				SignStreamSegmentPanel panel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
				// The flag lives on the panel, not on the button: read it, store its negation,
				// then choose the icon and tooltip from the new value.
				boolean display = !panel.displaySelected();
				panel.setDisplaySelected(display);
				
				if (display) {
					displaySelected.setIcon(iconChecked);
					displaySelected.setToolTipText("Include Selected Fields in Visibility");
					
				} else {
					displaySelected.setIcon(iconUnchecked);
					displaySelected.setToolTipText("Ignore Selected Fields in Visibility");
				}
			}
			
		};
		
		displaySelected.addActionListener(onDisplaySelected);
		setButtonLNF(displaySelected);
		// Two programmatic clicks flip the flag and flip it back, so the panel's setting ends
		// unchanged. Along the way the listener gives the button the icon and tooltip for the
		// current state; without this the button would start with no icon.
		displaySelected.doClick();
		displaySelected.doClick();
		

		final JButton displayAnnotated = new JButton();
		final ImageIcon iconCheckedPurple = SSResources.icon("checked_purple.gif");
		final ImageIcon iconUncheckedPurple = SSResources.icon("unchecked_purple.gif");
		ActionListener onDisplayAnnotated = new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				SignStreamSegmentPanel panel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
				boolean display = !panel.displayAnnotated();
				panel.setDisplayAnnotated(display);
				
				if (display) {
					displayAnnotated.setIcon(iconCheckedPurple);
					displayAnnotated.setToolTipText("Include Annotated Fields in Visibility");
				} else {
					displayAnnotated.setIcon(iconUncheckedPurple);
					displayAnnotated.setToolTipText("Ignore Annotated Fields in Visibility");
				}
			}
			
		};
		
		displayAnnotated.addActionListener(onDisplayAnnotated);
		setButtonLNF(displayAnnotated);
		// Same double click as above: the annotated flag ends where it started and the purple icon
		// reflects it.
		displayAnnotated.doClick();
		displayAnnotated.doClick();
		
		
		pictureScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		pictureScrollBar.setPreferredSize(
			new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT)
		);
		pictureScrollBar.setMinimumSize(
			new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, SegmentGraphReprUtil.UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT)
		);

		buttonPanel.add(buttonLabel);
		buttonPanel.add(displaySelected);
		buttonPanel.add(displayAnnotated);
		sp.setLeftComponent(buttonPanel);
		sp.setRightComponent(pictureScrollBar);

		add(sp);
	}
	
	private void setButtonLNF(JButton btn) {
		// Fixes the button at 16 by 16 pixels through its preferred and maximum size.
		Dimension size = new Dimension(16,16);
		btn.setMaximumSize(size);
		btn.setPreferredSize(size);
		btn.setMaximumSize(size);
	}

	public JScrollBar getJScrollBar() {
		return pictureScrollBar;
	}
	private JPanel buttonPanel = null;
	
	public JSplitPane getSplitPane() {
		return sp;
	}




}
