package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;

/**
 * Wrapper of a non-manual field whose values are free text instead of coding-scheme values.
 */
public class NonManualFreeTextFieldWrapper extends NonManualFieldWrapper {

	public NonManualFreeTextFieldWrapper(NonManualField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	/**
	 * Shows a one-line editor with the current text instead of the list of values.
	 */
	@Override
	protected void editValue(ChainedEventsEntity entity, Point point, SegmentGraphicRepresentation rep, boolean isNew) {
		// Creation and double click both route here. Blank text or cancel removes a new entity, as
		// with the value list.
		editText(entity, point, rep, isNew);
	}
}
