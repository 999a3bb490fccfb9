package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * Label column of the gloss view: the gloss, hand, handshape, location and sign type fields.
 */
public class GlossFieldsLabelView extends ManualFieldsLabelView {

	private static final long serialVersionUID = 1L;

	public GlossFieldsLabelView(Segment segment, SignStreamSegmentPanel segmentPanel, SegmentGraphicRepresentation rep,
			FieldWrappersCollection fwc) {
		super(segment, segmentPanel, rep, fwc);
		// Loads the rows and fills the wrapper collection the graph paints, so the graph has its
		// rows before the view is first shown.
		update(segment);
	}

	@Override
	public LabelObject getParentLabelObject() {
		return segment.getRootLabelObject().getGlossLabelObject();
	}
}
