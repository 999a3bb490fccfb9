package edu.bu.signstream.grepresentation.fields.customField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * A custom field of labelled points in time (e.g. the text tiers of an imported TextGrid). Each
 * saved entity holds one item whose start and end are the same.
 */
public class CustomPointField extends NonManualField {

	/**
	 * Nothing is overridden here. CustomPointFieldWrapper moves points by setting start and end to
	 * the same time.
	 */
	public CustomPointField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
	}
}
