package edu.bu.signstream.grepresentation.fields.customField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * A custom field of labelled intervals (e.g. the interval tiers of an imported TextGrid). Each
 * saved entity holds one item, which becomes the value of a chained entity.
 */
public class CustomIntervalField extends NonManualField {

	/**
	 * Reads and shows its track as a non-manual field does; only the wrapper behaves differently.
	 */
	public CustomIntervalField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
	}
}
