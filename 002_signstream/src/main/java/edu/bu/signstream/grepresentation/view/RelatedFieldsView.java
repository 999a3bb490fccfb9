package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * A field view of a segment pane: a label column on the left and the graph of the same fields on
 * the right. Both scroll vertically together; the horizontal position is set by the utterance
 * view, which keeps all graphs of all panes on the same time.
 */
abstract class RelatedFieldsView extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Room left after the end of the media, in pixels. */
	static final int GRAPH_MARGIN = 20;

	protected Segment segment;
	protected final SignStreamSegmentPanel segmentPanel;
	protected final FieldWrappersCollection fwc = new FieldWrappersCollection();
	protected final SegmentGraphicRepresentation rep;
	protected JScrollPane pictureScrollPane;
	protected JSplitPane sp;

	RelatedFieldsView(Segment segment, SignStreamSegmentPanel segmentPanel) {
		this.segment = segment;
		this.segmentPanel = segmentPanel;
		// The rep is built here around fwc, so subclasses can hand both to their label views
		// before they call build.
		this.rep = new SegmentGraphicRepresentation(segmentPanel, segment, fwc);
	}

	/**
	 * Lays out the label column beside the graph. Called by subclasses once their label view
	 * exists.
	 */
	protected void build(JComponent labelView) {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		// With the vertical bar always present, the viewport width does not change when the rows
		// start or stop overflowing.
		pictureScrollPane = new JScrollPane(rep, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		pictureScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		// The footer's scroll bar scrolls every graph, so this one is hidden.
		pictureScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(0, 0));
		pictureScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new Corner());
		pictureScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new UpperRightCorner());
		// The label column gets this bar's model, so scrolling the graph also scrolls the labels.
		setLabelScrollModel(pictureScrollPane.getVerticalScrollBar().getModel());

		// The minimum width keeps the split divider from squeezing the labels below the shared
		// label column width.
		labelView.setMinimumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH, 0));
		sp = new JSplitPane();
		sp.setLeftComponent(labelView);
		sp.setRightComponent(pictureScrollPane);
		add(sp);

		// This needs the label view from the subclass for its height, so it runs last.
		resizeGraph();
	}

	protected abstract void setLabelScrollModel(BoundedRangeModel model);

	/**
	 * Height of the label column, which the graph matches.
	 */
	protected abstract int getLabelsHeight();

	/**
	 * Gives the graph the full width of the media at the current zoom and the height of the label
	 * column.
	 */
	void resizeGraph() {
		// The graph height is the label column height, so the graph rows and the label rows scroll
		// in step.
		rep.setPreferredSize(new Dimension(graphWidth(segmentPanel), getLabelsHeight()));
		rep.revalidate();
		rep.repaint();
	}

	/**
	 * Scrolls the graph so that the coordinate x is at its left edge.
	 */
	void setScrollX(int x) {
		JViewport viewport = pictureScrollPane.getViewport();
		// Negative x is clamped to 0, and the vertical position is kept.
		viewport.setViewPosition(new Point(Math.max(0, x), viewport.getViewPosition().y));
	}

	int getGraphViewportWidth() {
		return pictureScrollPane.getViewport().getWidth();
	}

	public FieldWrappersCollection getFieldWrappersCollection() {
		return fwc;
	}

	public SegmentGraphicRepresentation getSegmentGraphicRep() {
		return rep;
	}

	public JScrollPane getJScrollPane() {
		return pictureScrollPane;
	}

	public JSplitPane getSplitPane() {
		return sp;
	}

	public Segment getSegment() {
		return segment;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	/**
	 * Width in pixels of the whole media at the current zoom, plus a margin.
	 */
	static int graphWidth(SignStreamSegmentPanel segmentPanel) {
		CoordinateTimeConverter converter = segmentPanel.getZoomer().getCoordinateTimeConvertor();
		// duration over timestep is the number of frames. For example, a duration of 300 with a
		// timestep of 10 gives 30 frames; at 2.5 pixels per frame the width is ceil(75) + 20 = 95
		// pixels.
		double frames = converter.duration() / converter.timestep();
		return (int) Math.ceil(frames * converter.frameWidth()) + GRAPH_MARGIN;
	}
}
