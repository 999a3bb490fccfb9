/*
 * Builds one utterance's panel: a control panel on the left of a horizontal split, and three
 * nested vertical split panes on the right that stack the nonmanual, custom, gloss and gesture
 * views as two pairs. The current ViewMode decides which of those four views show. calcViews turns
 * that choice into visibility, divider positions and divider widths, and updateViews runs it again
 * on later event-queue turns. Selection goes through the owning segment panel's utterance view,
 * which clears every template before this one marks itself selected. update pushes a new segment
 * to the control panel and all four views.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class SegmentTemplate extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private SignStreamSegmentPanel segmentPanel = null;// segment panel containing this utterance view

	private Segment segment = null;
	private SegmentControlPanel controlPanel = null;
	
	private NonmanualFieldsView nonmanView = null;
	private CustomFieldsView customView = null;
	
	private GlossNRelatedView signView = null;
	private GestureNRelatedView speechView = null;
	
	/**
	 * Its panels collection picks the visible views in calcViews and also gives the count that
	 * chooses a divider layout.
	 */
	private ViewMode viewMode;
	
	// control the position of displays between each pair of panels
	private JSplitPane outerJsp = null;// nonmanual vs sign
	private JSplitPane topJsp = null;// nonmanual vs custom
	private JSplitPane bottomJsp = null;// hands vs speech
	
	private GridBagConstraints c = new GridBagConstraints();// GridBagConstraints object

	private boolean isHidden = false;// this utterance is currently hidden in the segment panels
	private boolean selected = false;// this utterance is currently selected in the segment panel
	
	private JSplitPane sp;
	
	/**
	 * Constructor
	 */
	SegmentTemplate(Segment s, UtteranceView uv, SignStreamSegmentPanel segmentPanel, PresentationField parentField,
			ViewMode viewMode) {
		this.segmentPanel = segmentPanel;
		this.segment = s;
		this.viewMode = viewMode;

		// The other three views are built before nonmanView because its constructor takes the
		// gloss, custom and gesture views; building it earlier would hand it the still-null
		// fields.
		controlPanel = new SegmentControlPanel(uv, segmentPanel, s, this);
		customView = new CustomFieldsView(s, segmentPanel, controlPanel, parentField);
		signView = new GlossNRelatedView(s, segmentPanel, uv, parentField);
		speechView = new GestureNRelatedView(s, segmentPanel, uv, parentField);
		nonmanView = new NonmanualFieldsView(s, segmentPanel, controlPanel, signView, customView, speechView, parentField);

		// A divider location of 0.5 with resize weight 0.5 gives each side half the height and
		// shares any later extra height evenly.
		topJsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, nonmanView, customView);
		topJsp.setOneTouchExpandable(true);
		topJsp.setDividerLocation(0.5);
		topJsp.setResizeWeight(0.5);
		topJsp.setDividerSize(5);

		bottomJsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, signView, speechView);
		bottomJsp.setOneTouchExpandable(true);
		bottomJsp.setDividerLocation(0.5);
		bottomJsp.setResizeWeight(0.5);
		bottomJsp.setDividerSize(5);

		outerJsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topJsp, bottomJsp);
		outerJsp.setOneTouchExpandable(true);
		outerJsp.setDividerLocation(0.5);
		outerJsp.setResizeWeight(0.5);
		outerJsp.setDividerSize(5);

		// The panel has not been laid out yet, so getHeight() returns 0 here and only the summed
		// label-plus-graph width is a real size.
		topJsp.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH
				+ SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, this.getHeight() / 2));
		bottomJsp.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH
				+ SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, this.getHeight() / 2));
		outerJsp.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH
				+ SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH, this.getHeight()));

		controlPanel.setPreferredSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH, this.getHeight()));
		controlPanel.setMinimumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH, this.getHeight()));
		controlPanel.setBackground(Palette.BACKGROUND_COLOR);
		controlPanel.getTop().setBackground(Palette.BACKGROUND_COLOR);

		setBackground(Palette.BACKGROUND_COLOR);
		setBorder(BorderFactory.createLineBorder(Color.BLACK));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		// A JSplitPane made with no arguments splits horizontally, which puts the control panel
		// beside the stacked views.
		sp = new JSplitPane();
		sp.setLeftComponent(controlPanel);
		sp.setRightComponent(outerJsp);
		add(sp);
		// Applies the initial view mode once, before the template is shown.
		calcViews();
	}

	/**
	 * Counts all panels in the mode, and this count is what steers the divider cases in calcViews.
	 */
	private int viewCount() {
		return viewMode.panels.size();
	}
	
	public void setViewMode(ViewMode mode) {
		this.viewMode = mode;
		updateViews();
	}
	
	/**
	 * JSplitPane.setDividerLocation(double) measures against the pane's size at the time of the
	 * call. calcViews therefore runs now, again after pending events, and once more after those,
	 * so the proportions are reapplied once queued relayouts have resized the panes.
	 */
	public void updateViews() {//sets view position, column divider location and the scroll pane size
		calcViews();
		SwingUtilities.invokeLater(this::calcViews);
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(this::calcViews));
	}
	
	/**
	 * Panel id "0" drives the nonmanual view, "1" the custom view, "2" the gloss view and "3" the
	 * gesture view, matching their places in the split panes.
	 */
	public void calcViews() {
		SS3CodingScheme schema = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		boolean view0 = viewMode.panels.contains(schema.panel("0"));
		boolean view1 = viewMode.panels.contains(schema.panel("1"));
		boolean view2 = viewMode.panels.contains(schema.panel("2"));
		boolean view3 = viewMode.panels.contains(schema.panel("3"));

		// A split pane stays visible when either child is, and each child follows its own flag, so
		// a hidden child leaves its sibling to fill the pane once the divider is pushed to an end.
		topJsp.setVisible(view0 || view1);
		topJsp.getTopComponent().setVisible(view0);
		topJsp.getBottomComponent().setVisible(view1);
		bottomJsp.setVisible(view2 || view3);
		bottomJsp.getTopComponent().setVisible(view2);
		bottomJsp.getBottomComponent().setVisible(view3);
		
		int count = viewCount();
		// A divider at 1.0 gives the whole pane to its top component, and one at 0.0 gives it to
		// the bottom one.
		if (count == 4) {
			topJsp.setDividerLocation(0.5);
			bottomJsp.setDividerLocation(0.5);
			outerJsp.setDividerLocation(0.5);
		} else if (count == 3) {
			// Example: nonmanual, custom and gloss shown; top splits at 0.5, bottom goes to 1.0 so
			// the gloss view fills it, and the outer divider at .66 gives the top pair about two
			// thirds of the height.
			if (view0 && view1) {
				topJsp.setDividerLocation(0.5);
				bottomJsp.setDividerLocation(view2 ? 1.0 : 0.0);
				outerJsp.setDividerLocation(.66);
			} else if (view2 && view3) {
				topJsp.setDividerLocation(view0 ? 1.0 : 0.0);
				bottomJsp.setDividerLocation(0.5);
				outerJsp.setDividerLocation(.33);
			}
		} else if (count == 2) {
			// With two views, either one pair fills the outer pane, or one view from each pair is
			// pushed to fill its half and the outer split sits at 0.5.
			if (view0 && view1) {
				topJsp.setDividerLocation(0.5);
				outerJsp.setDividerLocation(1.0);
			} else if (view2 && view3) {
				bottomJsp.setDividerLocation(0.5);
				outerJsp.setDividerLocation(0.0);
			} else {
				topJsp.setDividerLocation(view0 ? 1.0 : 0.0);
				bottomJsp.setDividerLocation(view2 ? 1.0 : 0.0);
				outerJsp.setDividerLocation(0.5);
			}
		} else {//count < 2
			// With one view, the pane holding it takes the full height; when no flag is set, no
			// divider is moved.
			if (view0 || view1) {
				topJsp.setDividerLocation(view0 ? 1.0 : 0.0);
				outerJsp.setDividerLocation(1.0);
			} else if (view2 || view3) {
				bottomJsp.setDividerLocation(view2 ? 1.0 : 0.0);
				outerJsp.setDividerLocation(0.0);
			}
		}

		// A zero divider size hides the bar on any split that has only one shown side.
		topJsp.setDividerSize(view0 && view1 ? 5 : 0);
		bottomJsp.setDividerSize(view2 && view3 ? 5 : 0);
		outerJsp.setDividerSize(viewCount() > 1 ? 5 : 0);
		
		// The segment panel may not have an utterance view yet, and then the scroll pane refresh
		// is skipped.
		if (segmentPanel.getUtteranceView() != null) {
			segmentPanel.getUtteranceView().updateScrollPane();
		}
	}

	// whether this utterance is currently hidden in the segment panels
	public boolean isHidden() {
		return isHidden;
	}
	
	/**
	 * Clears the selection of every template in the utterance view first, so after the rerender
	 * only this template is marked selected.
	 */
	public void selectTemplate() {
		segmentPanel.getUtteranceView().unselectAllSegmentTemplates();
		selected = true;
		segmentPanel.getUtteranceView().renderSegmentTemplatePanes();
	}
	
	// whether this utterance is currently selected in the segment panels
	public boolean isSelected() {
		return selected;
	}
	
	public void unselect() {
		selected = false;
	}

	/**
	 * The segment field is not replaced, so getSegment and the two label getters keep reading the
	 * constructor's segment.
	 */
	public void update(Segment s){
		controlPanel.update(s);
		nonmanView.update(s);
		signView.update(s);
		speechView.update(s);
		customView.update(s);
		
		SS3Singleton.getMediaToolBar().deselectLabel();
	}
	
	public Segment getSegment(){
		return segment;
	}

	/**
	 * Both label getters follow the segment to its parent field; one reads the temporal
	 * partition's label and the other the gloss window segment's label.
	 */
	public String getPartitionLabel() {
		return getSegment().getParentField().getTemporalPartition().getLabel();
	}
	
	public String getTierLabel() {
		return getSegment().getParentField().getSS3GlossWindowSegment().getLabel();
	}
	
	// get control panel
	public SegmentControlPanel getSegmentControlPanel(){
		return this.controlPanel;
	}

	// get non-manual view
	public NonmanualFieldsView getNonmanView(){
		return this.nonmanView;
	}

	// get custom field view
	public CustomFieldsView getCustomView(){
		return this.customView;
	}

	// get gloss view (head+gloss[words])
	public GlossNRelatedView getSignView(){
		return this.signView;
	}

	// get gesture n speech view
	public GestureNRelatedView getSpeechView(){
		return this.speechView;
	}
	
	// get non-manual & custom split pane
	public JSplitPane getTopSplitPane(){
		return this.topJsp;
	}
	
	// get sign & speech split pane
	public JSplitPane getBottomSplitPane(){
		return this.bottomJsp;
	}
	
	public JSplitPane getSplitPane() {
		return sp;
	}
	
	/**
	 * Selection state lives in the control panel, and these two getters delegate to it.
	 */
	public EventsEntity getSelectedUtterance(){
		return getSegmentControlPanel().getSelectedUtterance();
	}
	
	public int getSelectedUtteranceIndex(){
		return getSegmentControlPanel().getSelectedUtteranceIndex();
	}
	
	public ViewMode viewMode() {
		return viewMode;
	}
}
