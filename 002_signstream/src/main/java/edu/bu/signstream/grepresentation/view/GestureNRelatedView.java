package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.BoundedRangeModel;

/**
 * The gesture view of a segment pane: the dominant and non-dominant gestures, their apexes and the
 * fields that depend on them.
 */
public class GestureNRelatedView extends RelatedFieldsView {

	private static final long serialVersionUID = 1L;

	private final GestureFieldsLabelView labelView;

	public GestureNRelatedView(Segment segment, SignStreamSegmentPanel segmentPanel, UtteranceView utteranceView,
			PresentationField parentField) {
		super(segment, segmentPanel);
		// Built after the superclass constructor because it takes the rep and fwc made there.
		// build must follow it, since build places this label view beside the graph.
		this.labelView = new GestureFieldsLabelView(segment, segmentPanel, rep, fwc);
		build(labelView);
	}

	public GestureFieldsLabelView getLableView() {
		return labelView;
	}

	/**
	 * The labels are reloaded before resizeGraph, because the graph takes its height from the
	 * reloaded label rows.
	 */
	public void update(Segment segment) {
		this.segment = segment;
		labelView.update(segment);
		resizeGraph();
	}

	/**
	 * Reloads the view's own segment, after its gesture entities have changed.
	 */
	public void update() {
		update(segment);
	}

	@Override
	protected void setLabelScrollModel(BoundedRangeModel model) {
		labelView.setVerticalScrollModel(model);
	}

	@Override
	protected int getLabelsHeight() {
		return labelView.getLabelsHeight();
	}
}
