package edu.bu.signstream.grepresentation.fields.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

/**
 * The row of the dominant or non-dominant gloss sign types. Sign types are entered in the gloss's
 * morphological/phonological dialog and follow the times of their gloss.
 */
public class SignTypeFieldWrapper extends FieldWrapper {

	public SignTypeFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField,
			TimeRange timeRange) {
		// The wrapper builds its own SignTypeField from the track and adds no editing of its own.
		super(new SignTypeField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}
}
