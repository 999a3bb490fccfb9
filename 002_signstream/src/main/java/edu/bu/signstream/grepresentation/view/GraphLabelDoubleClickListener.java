/*
 * Reacts only to left-button double clicks on a row whose wrapper is a graph field. It then finds
 * the segment template whose non-manual view owns this same graph and opens that view's graph
 * dialog.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the graph field dialog of a pane when a graph field label is double-clicked in its
 * non-manual label list.
 */
class GraphLabelDoubleClickListener extends MouseAdapter {

	private final LabelViewNonManualFields labelView;
	private final SegmentGraphicRepresentation rep;

	public GraphLabelDoubleClickListener(LabelViewNonManualFields labelView, SegmentGraphicRepresentation rep) {
		this.labelView = labelView;
		this.rep = rep;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		int index = labelView.list.locationToIndex(e.getPoint());
		// locationToIndex returns the nearest row even for a point below the last one, so the
		// point must also lie inside that row's bounds.
		if (index < 0 || !labelView.list.getCellBounds(index, index).contains(e.getPoint())) {
			return;
		}
		LabelObject label = labelView.DATA.get(index);
		if (!(label.getWrapper() instanceof GraphFieldWrapper)) {
			return;
		}
		UtteranceView utteranceView = rep.getSignStreamSegmentPanel().getUtteranceView();
		for (SegmentTemplate template : utteranceView.getSegmentTemplates()) {
			// Matched by identity, so only the template owning this pane's graph is chosen; with
			// no match nothing opens.
			if (template.getNonmanView().getSegmentGraphicRep() == rep) {
				template.getNonmanView().getCSFieldDialog().getCSFieldPanel().getGraphDialog().setVisible(true, null);
				return;
			}
		}
	}
}
