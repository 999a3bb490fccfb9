/*
 * Shows the custom fields of a segment: a label column of the visible custom fields beside the
 * graph. The label column is built on the graph and the wrapper collection set up by
 * RelatedFieldsView. The label column fills that wrapper collection with the rows the graph draws.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import javax.swing.BoundedRangeModel;

/**
 * The custom fields view of a segment pane: the interval, point and free text fields a
 * collection defines for itself.
 */
public class CustomFieldsView extends RelatedFieldsView {

	private static final long serialVersionUID = 1L;

	private final CustomFieldsLabelView labelView;

	public CustomFieldsView(Segment segment, SignStreamSegmentPanel segmentPanel, SegmentControlPanel controlPanel,
			PresentationField parentField) {
		super(segment, segmentPanel);
		// rep and fwc come from the superclass, so this line can only run after super has set them
		// up.
		this.labelView = new CustomFieldsLabelView(segment, segmentPanel, controlPanel, rep, fwc);
		build(labelView);
	}

	public CustomFieldsLabelView getLabelView() {
		return labelView;
	}

	/**
	 * The label view reloads its labels first, and then resizeGraph runs. The graph height follows
	 * getLabelsHeight, so the graph must be sized after the new labels are in place.
	 */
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
