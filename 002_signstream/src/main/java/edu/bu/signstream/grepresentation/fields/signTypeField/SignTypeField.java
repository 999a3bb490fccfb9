package edu.bu.signstream.grepresentation.fields.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The dominant (26000) or non-dominant (26001) sign type field of the glosses.
 */
public class SignTypeField extends Field {

	public SignTypeField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			// Entities without items are skipped, since SignTypeEntity reads its type from the
			// first item.
			if (!entity.getItems().isEmpty()) {
				addEventsEntity(new SignTypeEntity(entity, segmentPanel, this));
			}
		}
	}

	/**
	 * An entity added here belongs to this field from then on.
	 */
	@Override
	public void addEventsEntity(EventsEntity entity) {
		if (entity != null) {
			// The field is set before adding, so an entity moved from another field belongs here
			// from then on. A null entity is passed on unchanged.
			entity.setField(this);
		}
		super.addEventsEntity(entity);
	}
}
