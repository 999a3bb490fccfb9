package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.listener.GestureNRelatedFieldsListener;
import edu.bu.signstream.grepresentation.listener.GlossNRelatedFieldsListener;
import edu.bu.signstream.grepresentation.listener.SegmentMouseListener;
import edu.bu.signstream.grepresentation.reguestsHandler.RequestHandler;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.panels.search.SearchSavedState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Scrollable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * The utterance view: a pane per shown segment tier, stacked between a header with the time line
 * and a footer with the pane buttons and the horizontal scroll bar. The footer's scroll bar moves
 * the graphs of all panes and the time line together. One pane is the selected one; the media
 * tool bar and the footer buttons act on it.
 */
public class UtteranceView extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Panes get at least this height; more panes than fit are scrolled vertically. */
	private static final int MIN_PANE_HEIGHT = 320;

	private final SignStreamSegmentPanel segmentPanel;
	private final ArrayList<Segment> segments;
	private final List<SegmentTemplate> templates = new ArrayList<SegmentTemplate>();

	private final UtteranceViewHeader header;
	private final UtteranceViewFooter footer;
	private final PanesPanel panesPanel = new PanesPanel();
	private final JScrollPane panesScrollPane;
	/** The time line's scroll pane; its horizontal position is the time scroll of the view. */
	JScrollPane pictureScrollPane;

	/**
	 * The left column splits of the header, footer and every pane go into one link, and the label
	 * column splits into the other.
	 */
	private final DividerLink leftDividers = new DividerLink(SegmentGraphReprUtil.UTTERANCE_VIEW_LEFT_PANEL_WIDTH);
	private final DividerLink labelDividers = new DividerLink(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH);

	/** Set while the graphs are moved to the footer's scroll position. */
	private boolean scrolling = false;

	public UtteranceView(ArrayList<Segment> segments, SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		// The list is copied, so adding and removing panes never changes the caller's list.
		this.segments = new ArrayList<Segment>(segments);

		header = new UtteranceViewHeader(segmentPanel, this);
		footer = new UtteranceViewFooter(segmentPanel, this);
		// getVisibleWidth2 and the componentResized handler below both use this viewport.
		pictureScrollPane = header.getTimelineView().getRulerScrollPane();

		leftDividers.add(header.getSplitPane());
		leftDividers.add(footer.getSplitPane());
		labelDividers.add(header.getTimelineView().getSplitPane());
		labelDividers.add(footer.getScrollBarView().getSplitPane());

		for (Segment segment : this.segments) {
			// Every template must exist before resizeGraphs runs at the end of the constructor, or
			// its graphs would keep their first width.
			templates.add(createTemplate(segment, segment.viewMode()));
		}

		// The footer bar is the only source of the time scroll. scrolled moves every graph and the
		// ruler to its value.
		footer.getScrollBarView().getJScrollBar().addAdjustmentListener(e -> scrolled());
		// The visible width is known only once the view is laid out, and changes with the window.
		pictureScrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateScrollBar();
				scrolled();
			}
		});

		panesScrollPane = new JScrollPane(panesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panesScrollPane.getVerticalScrollBar().setUnitIncrement(16);

		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(panesScrollPane, BorderLayout.CENTER);
		add(footer, BorderLayout.SOUTH);

		// The graphs are sized and the footer bar given its range before the panes are laid out.
		resizeGraphs();
		renderSegmentTemplatePanes();
	}

	/**
	 * Builds the pane of a segment and connects its views: mouse handling, the shared horizontal
	 * scroll and the column dividers.
	 */
	private SegmentTemplate createTemplate(Segment segment, ViewMode viewMode) {
		SegmentTemplate template = new SegmentTemplate(segment, this, segmentPanel, segment.getParentField(), viewMode);

		NonmanualFieldsView nmView = template.getNonmanView();
		GlossNRelatedView glossView = template.getSignView();
		GestureNRelatedView gestureView = template.getSpeechView();
		CustomFieldsView customView = template.getCustomView();
		SegmentGraphicRepresentation nmRep = nmView.getSegmentGraphicRep();
		SegmentGraphicRepresentation glossRep = glossView.getSegmentGraphicRep();
		SegmentGraphicRepresentation gestureRep = gestureView.getSegmentGraphicRep();
		SegmentGraphicRepresentation customRep = customView.getSegmentGraphicRep();

		glossRep.setMouseListener(new GlossNRelatedFieldsListener(segmentPanel, nmRep, glossRep, gestureRep, customRep,
				nmView.getLabelView(), glossView.getLableView(), gestureView.getLableView(), customView.getLabelView()));
		gestureRep.setMouseListener(new GestureNRelatedFieldsListener(segmentPanel, nmRep, glossRep, gestureRep, customRep,
				nmView.getLabelView(), glossView.getLableView(), gestureView.getLableView(), customView.getLabelView()));
		nmRep.setMouseListener(new SegmentMouseListener(nmRep, segmentPanel, nmRep, glossRep, gestureRep, customRep,
				nmView.getLabelView(), glossView.getLableView(), gestureView.getLableView(), customView.getLabelView()));
		customRep.setMouseListener(new SegmentMouseListener(customRep, segmentPanel, nmRep, glossRep, gestureRep, customRep,
				nmView.getLabelView(), glossView.getLableView(), gestureView.getLableView(), customView.getLabelView()));
		for (SegmentGraphicRepresentation rep : new SegmentGraphicRepresentation[] { nmRep, glossRep, gestureRep, customRep }) {
			rep.activateMouseListener();
		}

		// A graph scrolled on its own, for instance to show an edited gloss, takes the others along.
		for (JScrollPane scrollPane : graphScrollPanes(template)) {
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(e -> {
				// Moves made by scrolled itself are ignored. Otherwise every viewport it sets
				// would be written back into the footer bar while that value is being applied.
				if (!scrolling) {
					footer.getScrollBarView().getJScrollBar().setValue(e.getValue());
				}
			});
		}

		leftDividers.add(template.getSplitPane());
		for (JSplitPane split : labelSplitPanes(template)) {
			labelDividers.add(split);
		}
		return template;
	}

	private static JScrollPane[] graphScrollPanes(SegmentTemplate template) {
		return new JScrollPane[] { template.getNonmanView().getJScrollPane(), template.getSignView().getJScrollPane(),
				template.getSpeechView().getJScrollPane(), template.getCustomView().getJScrollPane() };
	}

	private static JSplitPane[] labelSplitPanes(SegmentTemplate template) {
		return new JSplitPane[] { template.getNonmanView().getSplitPane(), template.getSignView().getSplitPane(),
				template.getSpeechView().getSplitPane(), template.getCustomView().getSplitPane() };
	}

	/**
	 * Closes the dialogs of a pane and unhooks it from the shared dividers.
	 */
	private void disposeTemplate(SegmentTemplate template) {
		// A pane removed without this keeps its dialogs and stays in the divider links.
		template.getNonmanView().getCSFieldDialog().dispose();
		template.getSegmentControlPanel().discard();
		leftDividers.remove(template.getSplitPane());
		for (JSplitPane split : labelSplitPanes(template)) {
			labelDividers.remove(split);
		}
	}

	// ----------------------------------------------------------------------------------------
	// Panes

	public ArrayList<Segment> getSegments() {
		return segments;
	}

	public List<SegmentTemplate> getSegmentTemplates() {
		return templates;
	}

	/**
	 * The selected pane, or null when none is selected.
	 */
	public SegmentTemplate getSelectedSegmentTemplate() {
		// The first selected pane in order is returned.
		for (SegmentTemplate template : templates) {
			if (template.isSelected()) {
				return template;
			}
		}
		return null;
	}

	/**
	 * The selected pane, or the first one when none is selected.
	 */
	public SegmentTemplate getSegmentTemplate() {
		SegmentTemplate selected = getSelectedSegmentTemplate();
		// This is null only when there are no panes. The view getters below call it without a
		// check, so they need at least one pane.
		if (selected == null && !templates.isEmpty()) {
			return templates.get(0);
		}
		return selected;
	}

	/**
	 * The pane of the segment with the given ID, or null.
	 */
	public SegmentTemplate getSegmentTemplate(String segmentID) {
		for (SegmentTemplate template : templates) {
			// Here segments are matched by equal ID. The private lookups below match by object
			// identity.
			if (template.getSegment().getID().equals(segmentID)) {
				return template;
			}
		}
		return null;
	}

	/**
	 * The pane of the segment tier with the given ID, or null.
	 */
	public SegmentTemplate getSegmentTemplateBy(String segmentTierID) {
		for (SegmentTemplate template : templates) {
			if (template.getSegment().getParentField().getSS3GlossWindowSegment().getID().equals(segmentTierID)) {
				return template;
			}
		}
		return null;
	}

	private SegmentTemplate getSegmentTemplate(SS3GlossWindowSegment tier) {
		for (SegmentTemplate template : templates) {
			// This matches the same tier object, not a tier with an equal ID.
			if (template.getSegment().getParentField().getSS3GlossWindowSegment() == tier) {
				return template;
			}
		}
		return null;
	}

	private SegmentTemplate getSegmentTemplate(Segment segment) {
		for (SegmentTemplate template : templates) {
			if (template.getSegment() == segment) {
				return template;
			}
		}
		return null;
	}

	public NonmanualFieldsView getNonmanualFieldsView() {
		return getSegmentTemplate().getNonmanView();
	}

	public CustomFieldsView getCustomView() {
		return getSegmentTemplate().getCustomView();
	}

	public GlossNRelatedView getGlossNRelatedView() {
		return getSegmentTemplate().getSignView();
	}

	public GestureNRelatedView getSpeechView() {
		return getSegmentTemplate().getSpeechView();
	}

	public UtteranceViewHeader getHeader() {
		return header;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	public void unselectAllSegmentTemplates() {
		for (SegmentTemplate template : templates) {
			template.unselect();
		}
	}

	/**
	 * Lays the panes out in their order and marks the selected one.
	 */
	public void renderSegmentTemplatePanes() {
		// All panes are removed and added again in the order of templates, so this also shows a
		// changed order.
		panesPanel.removeAll();
		for (SegmentTemplate template : templates) {
			boolean selected = template.isSelected();
			template.getSegmentControlPanel().setRadioButtonSelected(selected);
			// The selected pane gets a 2-pixel blue border, and the others a 1-pixel black one.
			template.setBorder(selected ? BorderFactory.createLineBorder(Color.BLUE, 2) : BorderFactory.createLineBorder(Color.BLACK));
			panesPanel.add(template);
		}
		panesPanel.revalidate();
		panesPanel.repaint();
	}

	/**
	 * Fits the panes to the room the view has after their views were shown or hidden.
	 */
	public void updateScrollPane() {
		panesPanel.revalidate();
		panesScrollPane.revalidate();
		updateScrollBar();
		repaint();
	}

	/**
	 * Adds a pane for the tier with the given labels, after the pane of the given segment, or last
	 * without one. The new pane is selected. A tier that already has a pane is refused.
	 */
	public void addUtterancePane(Segment segment, String partitionLabel, String segmentTierLabel) {
		SS3GlossWindowSegment tier = newTier(partitionLabel, segmentTierLabel);
		// null means the tier is unknown, or is already shown and the message was given.
		if (tier == null) {
			return;
		}
		SegmentTemplate after = segment == null ? null : getSegmentTemplate(segment);
		// The pane goes right after the pane of segment. A segment with no pane puts it last.
		int index = after == null ? templates.size() : templates.indexOf(after) + 1;
		// A view mode saved for the tier when its pane was removed is reused. With none saved,
		// insertPane falls back to the default coding scheme's mode.
		ViewMode viewMode = segmentPanel.getSegmentViewMode(tier.getID());
		SegmentTemplate template = insertPane(index, tier, viewMode);
		if (template != null) {
			// The tool bar follows the utterance of the new pane, which is now the selected one.
			SS3Singleton.getMediaToolBar().enterUtterance(template.getSegmentControlPanel().getSelectedUtterance());
			updateViewMenu();
		}
	}

	/**
	 * Shows another tier in the pane of the segment, with the pane's view mode. The pane then
	 * shows the utterance that starts where its utterance did, if the tier has one.
	 */
	void switchPane(Segment segment, String partitionLabel, String segmentTierLabel) {
		SegmentTemplate old = getSegmentTemplate(segment);
		SS3GlossWindowSegment tier = newTier(partitionLabel, segmentTierLabel);
		if (old == null || tier == null) {
			return;
		}
		// The index and the utterance are read before the old pane is removed, so the new pane
		// takes its place and its start time.
		int index = templates.indexOf(old);
		PresentationEventsEntity oldUtterance = old.getSegmentControlPanel().getSelectedUtterance();
		// The edits of the replaced pane are written back before it goes.
		segmentPanel.updateLoadedDatabase();
		// removeSegment also saves the old pane's view mode under its own tier.
		removeSegment(segment);

		SegmentTemplate template = insertPane(index, tier, old.viewMode());
		if (template == null) {
			return;
		}
		PresentationField field = template.getSegment().getParentField();
		// The utterance is matched by start time. With no selected utterance, or no utterance
		// starting then, the tool bar is cleared.
		PresentationEventsEntity utterance = oldUtterance == null ? null : field.getEntityWithStartTime(oldUtterance.getStartTimeInfo());
		if (utterance != null) {
			template.getSegmentControlPanel().setSelectedUtterance(utterance);
		} else {
			SS3Singleton.getMediaToolBar().enterUtterance(null);
		}
		updateViewMenu();
	}

	/**
	 * The tier with the given labels when it has no pane yet; a tier already shown is refused with
	 * a message.
	 */
	private SS3GlossWindowSegment newTier(String partitionLabel, String segmentTierLabel) {
		SS3Database database = segmentPanel.getSS3Database();
		SS3TemporalPartition partition = database.getSS3GlossWindow().getTemporalPartitionByLabel(partitionLabel);
		SS3GlossWindowSegment tier = partition == null ? null : partition.getTemporalPartitionSegmentByLabel(segmentTierLabel);
		// An unknown partition or tier gives null without a message. Only a tier that already has
		// a pane gets the dialog.
		if (tier != null && getSegmentTemplate(tier) != null) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Add Segment Tier",
					"The segment tier '" + segmentTierLabel + "' of '" + partitionLabel + "' is already displayed.");
			return null;
		}
		return tier;
	}

	/**
	 * Builds the pane of the tier at the index and selects it.
	 */
	private SegmentTemplate insertPane(int index, SS3GlossWindowSegment tier, ViewMode viewMode) {
		PresentationField field = presentationField(tier);
		// A tier the database view holds no field for is skipped, and nothing changes.
		if (field == null) {
			return null;
		}
		if (viewMode == null) {
			viewMode = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme().defaultViewMode();
		}
		RequestHandler handler = SS3Singleton.getManager().getRequestHandler();
		handler.init(segmentPanel);
		Segment newSegment = handler.convertMultipleItemsAndAddToSegmentPanelAtIndex(tier, field,
				Math.min(index, segmentPanel.getSegments().size()));
		newSegment.setViewMode(viewMode);
		// segments and templates get the same index, which keeps the two lists parallel.
		segments.add(index, newSegment);
		SegmentTemplate template = createTemplate(newSegment, viewMode);
		templates.add(index, template);
		// The new graph gets its full width before scrolled moves it to the shared time position.
		resizeGraphs();
		scrolled();
		template.getNonmanView().getCSFieldDialog().getCSFieldPanel().apply();
		template.selectTemplate();
		return template;
	}

	/**
	 * The presentation field the database view holds for the tier.
	 */
	private PresentationField presentationField(SS3GlossWindowSegment tier) {
		Segment dbSegment = segmentPanel.getDatabaseView().getSegment();
		for (LabelObject object : dbSegment.getRootLabelObject().getPresentationLabelObject().getAllChildren()) {
			// Every child of the presentation label object is taken to hold a PresentationField;
			// the cast throws for any other field.
			PresentationField field = (PresentationField) object.getField();
			if (field.getSS3GlossWindowSegment() == tier) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Removes the pane of the segment, if it is shown. The view mode of the pane is kept for the
	 * tier.
	 */
	public void removeSegment(Segment segment) {
		SegmentTemplate template = getSegmentTemplate(segment);
		if (template != null) {
			// The mode is stored under the tier ID, so a later addUtterancePane for the tier
			// restores it.
			segmentPanel.setSegmentViewMode(segment.getParentField().getSS3GlossWindowSegment().getID(), template.viewMode());
			disposeTemplate(template);
			templates.remove(template);
		}
		// The segment is removed from both lists even when it had no pane.
		segments.remove(segment);
		segmentPanel.getSegments().remove(segment);
		renderSegmentTemplatePanes();
	}

	/**
	 * Removes the selected pane and selects its neighbour. The last pane is not removed.
	 */
	public void removeSelectedPane() {
		SegmentTemplate selected = getSelectedSegmentTemplate();
		if (selected == null) {
			return;
		}
		if (templates.size() == 1) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Remove Segment Tier",
					"At least one segment tier must be displayed.");
			return;
		}
		// The index is read before removal. The edits are written back before the pane goes.
		int index = templates.indexOf(selected);
		segmentPanel.updateLoadedDatabase();
		removeSegment(selected.getSegment());

		// The neighbour is the pane that moved into the freed index, or the new last pane when the
		// last one was removed. For example, removing index 2 of 3 selects index 1.
		SegmentTemplate next = templates.get(Math.min(index, templates.size() - 1));
		next.selectTemplate();
		SS3Singleton.getMediaToolBar().enterUtterance(next.getSegmentControlPanel().getSelectedUtterance());
		updateViewMenu();
	}

	public void moveSelectedPaneUp() {
		moveSelectedPane(-1);
	}

	public void moveSelectedPaneDown() {
		moveSelectedPane(1);
	}

	private void moveSelectedPane(int offset) {
		SegmentTemplate selected = getSelectedSegmentTemplate();
		if (selected == null) {
			return;
		}
		int index = templates.indexOf(selected);
		int target = index + offset;
		if (target < 0 || target >= templates.size()) {
			return;
		}
		// After the swap, templates.get(index) is the other pane. Both segments are looked up by
		// object, and are left in place if either is missing.
		Collections.swap(templates, index, target);
		int segmentIndex = segments.indexOf(selected.getSegment());
		int otherIndex = segments.indexOf(templates.get(index).getSegment());
		if (segmentIndex >= 0 && otherIndex >= 0) {
			Collections.swap(segments, segmentIndex, otherIndex);
		}
		renderSegmentTemplatePanes();
		updateViewMenu();
	}

	/**
	 * Rebuilds the View menu, whose entries follow the panes, while this view is the one shown.
	 */
	private void updateViewMenu() {
		// Nothing is rebuilt while another view is shown or no utterance is loaded.
		if (segmentPanel.isUtteranceLoaded() && segmentPanel.getUtteranceView() == this) {
			SS3Singleton.getSignStreamApplication().recreateTogglingOptions(templates);
		}
	}

	/**
	 * Closes the dialogs of every pane and removes all panes.
	 */
	public void clearSegmentTemplates() {
		// The dialogs are disposed before the lists are cleared, because afterwards the panes
		// cannot be reached.
		for (SegmentTemplate template : templates) {
			disposeTemplate(template);
		}
		templates.clear();
		segments.clear();
		panesPanel.removeAll();
		panesPanel.revalidate();
		panesPanel.repaint();
	}

	/**
	 * Shows, in every pane, the fields the visibility rules give for its current utterance.
	 */
	public void showAllFields() {
		for (SegmentTemplate template : templates) {
			template.getNonmanView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
		}
	}

	/**
	 * Rebuilds the utterance lists, whose rows show the annotations of the utterances, keeping the
	 * rows that were selected.
	 */
	public void updateUtteranceLists() {
		for (SegmentTemplate template : templates) {
			SegmentControlPanel controlPanel = template.getSegmentControlPanel();
			// The selected rows are read before the rebuild replaces them.
			ArrayList<PresentationEventsEntity> visible = controlPanel.getVisibleUtterances();
			controlPanel.updateUtteranceList();
			controlPanel.updateUtteranceListSelectedItems(visible);
		}
	}

	/**
	 * Selects and scrolls to the row of the current utterance in every utterance list.
	 */
	public void updateUtteranceIndex() {
		for (SegmentTemplate template : templates) {
			SegmentControlPanel controlPanel = template.getSegmentControlPanel();
			PresentationEventsEntity utterance = controlPanel.getSelectedUtterance();
			if (utterance != null) {
				ArrayList<PresentationEventsEntity> current = new ArrayList<PresentationEventsEntity>();
				current.add(utterance);
				controlPanel.updateUtteranceListSelectedItems(current);
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// Time axis

	/**
	 * Width of the visible part of the graphs; before the view is laid out, the width it is
	 * designed for.
	 */
	public double getVisibleWidth2() {
		int width = pictureScrollPane.getViewport().getWidth();
		// The viewport is 0 wide until the view is laid out.
		return width > 0 ? width : SegmentGraphReprUtil.UTTERANCE_VIEW_GRAPH_PANEL_WIDTH;
	}

	/**
	 * Zooms the time axis, keeping the time at the left edge of the graphs in place.
	 */
	public void zoom(double zoom) {
		int x = footer.getScrollBarView().getJScrollBar().getValue();
		// The left edge is kept as a time, because its coordinate changes with the zoom. For
		// example, x 500 at 100 pixels per second is 5 s; after zooming to 200 pixels per second
		// the view scrolls to 1000.
		Time left = TimeRange.ABSOLUTE.time(x, TimeUnit.COORDINATE).convert(TimeUnit.TIMESTAMP);
		segmentPanel.getZoomer().zoom(zoom);
		resizeGraphs();
		header.getTimelineView().getUpperLeftCorner().setZoom(zoom);
		scrollTo((int) Math.round(left.as(TimeUnit.COORDINATE)));
	}

	/**
	 * Gives every graph and the time line the width of the whole media at the current zoom.
	 */
	private void resizeGraphs() {
		int width = RelatedFieldsView.graphWidth(segmentPanel);
		for (SegmentTemplate template : templates) {
			SegmentGraphicRepresentation nmRep = template.getNonmanView().getSegmentGraphicRep();
			// The non-manual graph keeps its own height and only takes the new width. The other
			// views take their height from their label columns in resizeGraph.
			nmRep.setPreferredSize(new Dimension(width, nmRep.getPreferredSize().height));
			nmRep.revalidate();
			template.getSignView().resizeGraph();
			template.getSpeechView().resizeGraph();
			template.getCustomView().resizeGraph();
		}
		header.getTimelineView().setGraphWidth(width);
		// The footer bar's maximum must follow the new graph width.
		updateScrollBar();
	}

	/**
	 * Scrolls so that the span from start to end is visible. With left set, or when the span is not
	 * in view, its start is put at the left edge.
	 */
	public void setVisible(double startCoord, double endCoord, boolean left) {
		JScrollBar bar = footer.getScrollBarView().getJScrollBar();
		int x = bar.getValue();
		// For example, with the bar at 100 and 400 visible, the span 150 to 450 is in view. The
		// span 150 to 600 is not, so the view scrolls to 150.
		boolean inView = startCoord >= x && endCoord <= x + bar.getVisibleAmount();
		if (left || !inView) {
			scrollTo((int) Math.round(startCoord));
		}
	}

	private void scrollTo(int x) {
		// The range is updated first, so the clamp below uses the current maximum.
		updateScrollBar();
		JScrollBar bar = footer.getScrollBarView().getJScrollBar();
		// The clamp lets the last screen end at the graph's end. For example, with maximum 2000
		// and extent 500, x 1800 becomes 1500.
		bar.setValue(Math.max(0, Math.min(x, bar.getMaximum() - bar.getVisibleAmount())));
		// scrolled is called directly because setValue fires no adjustment when the value is
		// unchanged. Without this call, the graphs and the published time span could stay stale.
		scrolled();
	}

	/**
	 * Sets the range of the footer's scroll bar from the graph width and the visible width.
	 */
	private void updateScrollBar() {
		JScrollBar bar = footer.getScrollBarView().getJScrollBar();
		int max = RelatedFieldsView.graphWidth(segmentPanel);
		// Media shorter than the view gives an extent equal to max, so the only value left is 0.
		int extent = Math.min((int) getVisibleWidth2(), max);
		int value = Math.max(0, Math.min(bar.getValue(), max - extent));
		bar.setValues(value, extent, 0, max);
		bar.setUnitIncrement(SegmentGraphReprUtil.maxUnitIncrement);
		// A block step leaves one unit increment of overlap, and is never below 1.
		bar.setBlockIncrement(Math.max(1, extent - SegmentGraphReprUtil.maxUnitIncrement));
	}

	/**
	 * Moves every graph and the time line to the footer's scroll position and publishes the
	 * visible time span.
	 */
	private void scrolled() {
		int x = footer.getScrollBarView().getJScrollBar().getValue();
		// The flag is set while the viewports move, so the listeners added in createTemplate do
		// not write back to the footer bar.
		scrolling = true;
		for (SegmentTemplate template : templates) {
			for (JScrollPane scrollPane : graphScrollPanes(template)) {
				// Each graph keeps its own vertical position.
				scrollPane.getViewport().setViewPosition(new java.awt.Point(x, scrollPane.getViewport().getViewPosition().y));
			}
		}
		header.getTimelineView().setScrollX(x);
		scrolling = false;
		// The visible span runs from x to x plus the visible width, and is published in static
		// fields of SegmentGraphReprUtil.
		SegmentGraphReprUtil.visibleStart = TimeRange.ABSOLUTE.time(x, TimeUnit.COORDINATE).convert(TimeUnit.TIMESTAMP);
		SegmentGraphReprUtil.visibleEnd = TimeRange.ABSOLUTE.time(x + (long) getVisibleWidth2(), TimeUnit.COORDINATE)
				.convert(TimeUnit.TIMESTAMP);
	}

	// ----------------------------------------------------------------------------------------
	// Search results

	/**
	 * Captures the panes, their utterances, the zoom and the scroll, to return to them later.
	 */
	public SearchSavedState saveCurrentState() {
		return new SearchSavedState(segmentPanel.getSS3Database(), new UtteranceViewState(this));
	}

	/**
	 * Shows the panes of a saved state in their saved order, with their view modes and
	 * utterances, and restores the selection, zoom and scroll.
	 */
	public void revertToSavedState(SearchSavedState state) {
		UtteranceViewState saved = state.getUtteranceViewState();
		SS3Database database = segmentPanel.getSS3Database();
		ArrayList<SS3GlossWindowSegment> tiers = new ArrayList<SS3GlossWindowSegment>();
		for (Pair<String, SegmentTemplateState> entry : saved.segments) {
			// Saved tiers are found by ID. Tiers no longer in the database are skipped.
			SS3GlossWindowSegment tier = tier(database, entry.first);
			if (tier != null) {
				tiers.add(tier);
			}
		}
		// With no saved tier left, the panes are not changed.
		if (tiers.isEmpty()) {
			return;
		}
		// A copy is needed because removeSegment removes from templates.
		for (SegmentTemplate template : new ArrayList<SegmentTemplate>(templates)) {
			if (!tiers.contains(template.getSegment().getParentField().getSS3GlossWindowSegment())) {
				removeSegment(template.getSegment());
			}
		}
		for (int i = 0; i < tiers.size(); i++) {
			SS3GlossWindowSegment tier = tiers.get(i);
			if (getSegmentTemplate(tier) == null) {
				// The pane is added last, then moved to index i below.
				addUtterancePane(null, partition(database, tier).getLabel(), tier.getLabel());
			}
			SegmentTemplate template = getSegmentTemplate(tier);
			if (template == null) {
				continue;
			}
			int index = templates.indexOf(template);
			// The pane is moved to index i, and its segment is moved along with it so the two
			// lists stay in the same order.
			if (index != i) {
				templates.remove(index);
				templates.add(i, template);
				segments.remove(template.getSegment());
				segments.add(Math.min(i, segments.size()), template.getSegment());
			}
		}
		// This is a second pass so view modes and utterances are set once every pane exists.
		for (Pair<String, SegmentTemplateState> entry : saved.segments) {
			SegmentTemplate template = getSegmentTemplateBy(entry.first);
			if (template != null) {
				template.setViewMode(entry.second.viewMode);
				template.getSegment().setViewMode(entry.second.viewMode);
				template.getSegmentControlPanel().setSelectedUtterance(entry.second.selectedUtterance);
			}
		}
		SegmentTemplate selected = getSegmentTemplateBy(saved.selectedSegment);
		if (selected != null) {
			selected.selectTemplate();
			SS3Singleton.getMediaToolBar().enterUtterance(selected.getSegmentControlPanel().getSelectedUtterance());
		}
		// The zoom is restored before the scroll, because the saved scroll is in the saved zoom's
		// coordinates.
		segmentPanel.zoom(saved.zoom);
		scrollTo((int) Math.round(saved.scroll));
		renderSegmentTemplatePanes();
		updateViewMenu();
		showAllFields();
	}

	/**
	 * Shows the utterance of a search result, given as "partition;tier;utterance" followed by its
	 * text, adding a pane for its tier when none is shown.
	 */
	public void parseSegmentStringAndReloadView(String result) {
		if (result == null) {
			return;
		}
		// The limit of 3 keeps any further semicolons in the text. For example, "P1;Main;U3 some
		// text" gives partition "P1", tier "Main" and utterance "U3".
		String[] parts = result.split(";", 3);
		if (parts.length < 3) {
			return;
		}
		String partitionLabel = parts[0];
		String tierLabel = parts[1];
		// Only the first word after the tier is the utterance label.
		String utteranceLabel = parts[2].trim().split("\\s+")[0];

		SS3Database database = segmentPanel.getSS3Database();
		SS3TemporalPartition partition = database.getSS3GlossWindow().getTemporalPartitionByLabel(partitionLabel);
		SS3GlossWindowSegment tier = partition == null ? null : partition.getTemporalPartitionSegmentByLabel(tierLabel);
		if (tier == null) {
			return;
		}
		if (getSegmentTemplate(tier) == null) {
			addUtterancePane(null, partitionLabel, tierLabel);
		}
		SegmentTemplate template = getSegmentTemplate(tier);
		if (template == null) {
			return;
		}
		for (PresentationEventsEntity utterance : template.getSegment().getParentField().getEntities()) {
			// The first utterance whose item label matches is shown; any later match is ignored.
			if (utteranceLabel.equals(utterance.getEvent().getSS3GlossWindowItem().getLabel())) {
				template.getSegmentControlPanel().setSelectedUtterance(utterance);
				if (!segmentPanel.zoomLocked()) {
					// A locked zoom is left as it is, and only the seek and the scroll follow the
					// utterance.
					segmentPanel.fitZoom(utterance.interval().duration());
				}
				Time time = utterance.getStartTimeInfo();
				SS3Singleton.getMediaPlayer().seek(time);
				segmentPanel.scroll(time);
				showAllFields();
				return;
			}
		}
	}

	private static SS3GlossWindowSegment tier(SS3Database database, String tierID) {
		for (SS3TemporalPartition partition : database.getSS3GlossWindow().getTemporalPartitions()) {
			for (SS3GlossWindowSegment tier : partition.getTemporalPartitionSegments()) {
				// The first tier with the ID across all partitions is returned.
				if (tier.getID().equals(tierID)) {
					return tier;
				}
			}
		}
		return null;
	}

	private static SS3TemporalPartition partition(SS3Database database, SS3GlossWindowSegment tier) {
		for (SS3TemporalPartition partition : database.getSS3GlossWindow().getTemporalPartitions()) {
			if (partition.getTemporalPartitionSegments().contains(tier)) {
				return partition;
			}
		}
		return null;
	}

	/**
	 * Holds the panes one above the other. They share the height of the view while each gets at
	 * least MIN_PANE_HEIGHT; below that the panes scroll.
	 */
	private class PanesPanel extends JPanel implements Scrollable {

		private static final long serialVersionUID = 1L;

		PanesPanel() {
			// A single column with equal row heights, so the panes share the height evenly.
			super(new GridLayout(0, 1));
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// The height is the number of panes times 320, and one pane's worth when there are
			// none. For example, 3 panes ask for 960.
			return new Dimension(d.width, Math.max(1, templates.size()) * MIN_PANE_HEIGHT);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 16;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// A block step scrolls one full screen.
			return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// While the viewport is at least panes times 320 high, the panes stretch to fill it.
			// Below that they keep that height and scroll; for example, 3 panes in 800 pixels
			// scroll.
			return getParent() != null && getParent().getHeight() >= templates.size() * MIN_PANE_HEIGHT;
		}
	}
}
