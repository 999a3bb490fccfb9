/*
 * Builds the gloss view on RelatedFieldsView: the base creates the graph and the wrapper
 * collection, the label column fills that collection, and build lays the two side by side. update
 * reloads the labels, then resizes the graph to their new height.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.BoundedRangeModel;

/**
 * The gloss view of a segment pane: the dominant and non-dominant glosses and the fields that
 * depend on them.
 */
public class GlossNRelatedView extends RelatedFieldsView {

	private static final long serialVersionUID = 1L;

	private final GlossFieldsLabelView labelView;

	public GlossNRelatedView(Segment segment, SignStreamSegmentPanel segmentPanel, UtteranceView utteranceView,
			PresentationField parentField) {
		super(segment, segmentPanel);
		// The label view must be assigned before build, because build reaches it through
		// setLabelScrollModel and, by resizing the graph, through getLabelsHeight.
		this.labelView = new GlossFieldsLabelView(segment, segmentPanel, rep, fwc);
		build(labelView);
	}

	public GlossFieldsLabelView getLableView() {
		return labelView;
	}

	public void update(Segment segment) {
		this.segment = segment;
		labelView.update(segment);
		resizeGraph();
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
