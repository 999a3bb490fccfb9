package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.listener.SegmentMouseListener;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * The database view: the tree of temporal partitions and their segment tiers on the left, and
 * their utterances on a time line on the right. Mouse gestures on the rows go to the rows' field
 * wrappers, which create, resize and open utterances.
 */
public class DatabaseView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final SignStreamSegmentPanel segmentPanel;
	private final Segment segment;
	private final SegmentGraphicRepresentation rep;
	private final LabelViewTemporalPartitions labelView;
	private final TimelineView timelineView;
	JScrollPane pictureScrollPane;
	private final JSplitPane sp;

	public DatabaseView(Segment segment, SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		this.segment = segment;

		rep = new SegmentGraphicRepresentation(segmentPanel, segment);
		rep.setMouseListener(new SegmentMouseListener(rep, segmentPanel, null, null, null, null, null, null, null, null) {
			/**
			 * The graph draws the rows of this view half a row lower than the rows are counted.
			 */
			@Override
			protected FieldWrapper wrapperAt(Point point) {
				return super.wrapperAt(new Point(point.x, point.y - SegmentGraphReprUtil.cellHeight / 2));
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a plain left double click goes through doubleClicked. Every other click,
				// including alt- or ctrl-double clicks, gets the default handling.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && !isAltPressed(e) && !isCtrlPressed(e)) {
					// The default open runs inside doubleClicked, after the span is stored and
					// before the menus are switched.
					doubleClicked(wrapperAt(e.getPoint()), e, () -> super.mouseClicked(e));
				} else {
					super.mouseClicked(e);
				}
			}
		});
		rep.activateMouseListener();

		labelView = new LabelViewTemporalPartitions(segment, this);
		timelineView = new TimelineView(segmentPanel);

		pictureScrollPane = new JScrollPane(rep, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		pictureScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		// Every horizontal scroll, whether the user's or the code's, moves the ruler and
		// republishes the visible span.
		pictureScrollPane.getHorizontalScrollBar().addAdjustmentListener(e -> scrolled());

		// The graph draws its rows half a row lower than the tree, which this border makes up for.
		JPanel left = new JPanel(new BorderLayout());
		left.setBorder(BorderFactory.createEmptyBorder(SegmentGraphReprUtil.cellHeight / 2, 0, 0, 0));
		left.add(labelView, BorderLayout.CENTER);
		// This keeps the tree column from shrinking below the width the linked dividers start at.
		left.setMinimumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH, 0));

		sp = new JSplitPane();
		sp.setLeftComponent(left);
		sp.setRightComponent(pictureScrollPane);
		// The ruler's split pane and this one share one divider location, so the ruler's columns
		// stay over the tree and the graph.
		DividerLink dividers = new DividerLink(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH);
		dividers.add(timelineView.getSplitPane());
		dividers.add(sp);

		setLayout(new BorderLayout());
		add(timelineView, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);

		updateDrawingsAreaSize();
	}

	/**
	 * Keeps the ruler on the time of the graph and publishes the visible time span.
	 */
	private void scrolled() {
		JViewport viewport = pictureScrollPane.getViewport();
		int x = viewport.getViewPosition().x;
		timelineView.setScrollX(x);
		// The visible span lives in shared statics, so whichever view scrolled last defines it.
		SegmentGraphReprUtil.visibleStart = TimeRange.ABSOLUTE.time(x, TimeUnit.COORDINATE).convert(TimeUnit.TIMESTAMP);
		SegmentGraphReprUtil.visibleEnd = TimeRange.ABSOLUTE.time(x + viewport.getWidth(), TimeUnit.COORDINATE).convert(TimeUnit.TIMESTAMP);
	}

	/**
	 * Before a double click opens an utterance, the views about to be built are given its span;
	 * once it is open, the menus are switched to the utterance view.
	 */
	private void doubleClicked(FieldWrapper wrapper, MouseEvent e, Runnable open) {
		// A click on an empty row, or beside any utterance, finds no presentation entity and
		// leaves the stored span unchanged.
		EventsEntity entity = wrapper == null ? null : wrapper.getEntityAt(e.getX());
		if (entity instanceof PresentationEventsEntity) {
			SegmentGraphReprUtil.utteranceStart = entity.getStartTimeInfo();
			SegmentGraphReprUtil.utteranceEnd = entity.getEndTimeInfo();
		}
		open.run();
		// The menus switch only when the open actually loaded an utterance.
		if (segmentPanel.isUtteranceLoaded()) {
			SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();
			app.toggleViewMenu(true);
			app.toggleMacroUnitMenu(false);
			app.toggleSearchOption(true);
			app.recreateTogglingOptions(segmentPanel.getUtteranceView().getSegmentTemplates());
		}
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	public Segment getSegment() {
		return segment;
	}

	public SegmentGraphicRepresentation getSegmentGraphicRepresentation() {
		return rep;
	}

	public LabelViewTemporalPartitions getLabelView() {
		return labelView;
	}

	public UpperLeftCorner getUpperLeft() {
		return timelineView.getUpperLeftCorner();
	}

	/**
	 * Width of the visible part of the graph; before the view is laid out, the width it is
	 * designed for.
	 */
	public int getVisibleWidth2() {
		int width = pictureScrollPane.getViewport().getWidth();
		// The viewport width is 0 until the view has been laid out.
		return width > 0 ? width : SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH;
	}

	/**
	 * Rebuilds the partition tree and the graph after the partitions or tiers changed.
	 */
	public void updatePanels() {
		labelView.updateTree();
		rep.update();
		updateDrawingsAreaSize();
		repaint();
	}

	/**
	 * Gives the graph and the ruler the width of the whole media at the current zoom.
	 */
	public void updateDrawingsAreaSize() {
		int width = RelatedFieldsView.graphWidth(segmentPanel);
		// The graph gets its own height plus one cell height plus the axes' top height.
		int height = rep.getPreferredDimension().height + SegmentGraphReprUtil.cellHeight + SegmentGraphReprUtil.axesTopHeight;
		rep.setPreferredSize(new Dimension(width, height));
		timelineView.setGraphWidth(width);
		rep.revalidate();
		pictureScrollPane.revalidate();
		repaint();
	}

	/**
	 * Zooms the time axis, keeping the time at the left edge of the graph in place.
	 */
	public void zoom(double zoom) {
		JViewport viewport = pictureScrollPane.getViewport();
		// The left edge is taken as a timestamp before zooming, so it can be turned back into a
		// coordinate at the new zoom.
		Time left = TimeRange.ABSOLUTE.time(viewport.getViewPosition().x, TimeUnit.COORDINATE).convert(TimeUnit.TIMESTAMP);
		segmentPanel.getZoomer().zoom(zoom);
		updateDrawingsAreaSize();
		getUpperLeft().setZoom(zoom);
		scrollTo((int) Math.round(left.as(TimeUnit.COORDINATE)));
	}

	/**
	 * Scrolls so that the span from start to end is visible. A single point (start equal to end)
	 * is put at the left edge; a span already in view is left where it is, and any other span is
	 * put at the left edge.
	 */
	public void setVisible(double startCoord, double endCoord) {
		JViewport viewport = pictureScrollPane.getViewport();
		int x = viewport.getViewPosition().x;
		boolean inView = startCoord >= x && endCoord <= x + viewport.getWidth();
		// Example with the view at x=100 and width 500: span 200–300 stays put, span 550–700
		// scrolls to 550, and point 200–200 scrolls to 200 even though it is in view.
		if (startCoord == endCoord || !inView) {
			scrollTo((int) Math.round(startCoord));
		}
	}

	private void scrollTo(int x) {
		// The new width has to be laid out first, or the scroll bar would clamp x to the old one.
		pictureScrollPane.validate();
		int max = pictureScrollPane.getHorizontalScrollBar().getMaximum() - pictureScrollPane.getHorizontalScrollBar().getVisibleAmount();
		// The value is clamped to the range 0 to maximum minus visible amount. For example,
		// maximum 5000, visible 1200 and x 4500 give 3800. A graph narrower than the view gives a
		// negative max and a value of 0.
		pictureScrollPane.getHorizontalScrollBar().setValue(Math.max(0, Math.min(x, Math.max(max, 0))));
		// setValue fires the adjustment listener only when the value changes; this call also
		// covers an unchanged value.
		scrolled();
	}
}
