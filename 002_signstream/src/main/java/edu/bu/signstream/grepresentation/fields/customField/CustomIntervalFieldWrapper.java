package edu.bu.signstream.grepresentation.fields.customField;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

import javax.swing.JPopupMenu;

/**
 * Wrapper of a custom interval field: intervals are created and resized like non-manual events and
 * take their value from the field's values; they have no onsets or offsets.
 */
public class CustomIntervalFieldWrapper extends NonManualFieldWrapper {

	public CustomIntervalFieldWrapper(CustomIntervalField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		// Chained entities get only a delete menu, so no onset or offset can be added. Other
		// entities keep the non-manual menu.
		if (!(entity instanceof ChainedEventsEntity)) {
			return super.createPopupMenu(entity);
		}
		return deleteMenu((ChainedEventsEntity) entity);
	}
}
