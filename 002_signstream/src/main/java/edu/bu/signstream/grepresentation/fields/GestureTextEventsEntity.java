package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * Base of the pieces of text in a gesture row. Unlike gloss texts they are saved as entered-text
 * items of the track, not as entities.
 */
public abstract class GestureTextEventsEntity extends TextEventsEntity {
	private static final long serialVersionUID = 1L;

	protected GestureTextEventsEntity(String text, Time startTimeInfo, Time endTimeInfo,
			SignStreamSegmentPanel segmentPanel, Field field) {
		super(text, startTimeInfo, endTimeInfo, segmentPanel, field);
	}

	/**
	 * The text as an entered-text item at its start.
	 */
	public SS3Item getSS3Item() {
		// Only the text and the start are passed to the item, so the end time is not part of it.
		return new SS3Item(getText(), getStartTimeInfo());
	}
}
