package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * Label column of the gesture view: the gesture fields and the fields that depend on them.
 */
public class GestureFieldsLabelView extends ManualFieldsLabelView {

	private static final long serialVersionUID = 1L;

	public GestureFieldsLabelView(Segment segment, SignStreamSegmentPanel segmentPanel, SegmentGraphicRepresentation rep,
			FieldWrappersCollection fwc) {
		super(segment, segmentPanel, rep, fwc);
		// Loads the rows and fills the wrapper collection the graph paints, so the graph has its
		// rows before the view is first shown.
		update(segment);
	}

	@Override
	public LabelObject getParentLabelObject() {
		return segment.getRootLabelObject().getGestureLabelObject();
	}
}
