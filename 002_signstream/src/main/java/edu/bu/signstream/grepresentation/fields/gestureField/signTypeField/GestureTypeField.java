/*
 * Builds a gesture type field from its track, with one GestureTypeEntity per saved entity, each
 * linked to its parent entities. Deleting a type entity also removes its dependent type entities
 * that sit in other fields.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * A gesture type field (27011/27012) or one of its category fields (e.g. 27101, 27201).
 */
public class GestureTypeField extends Field {

	public GestureTypeField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			GestureTypeEntity type = new GestureTypeEntity(entity, segmentPanel, this);
			// The parents come from GestureField.utterancesOf for this field and entity, and are
			// set before the entity is added.
			type.setParentEntities(GestureField.utterancesOf(this, entity));
			addEventsEntity(type);
		}
	}

	/**
	 * Deleting a type entity also deletes its category entities from their fields.
	 */
	@Override
	public void deleteEntity(EventsEntity entity) {
		if (entity instanceof GestureTypeEntity) {
			for (GestureTypeEntity dependent : ((GestureTypeEntity) entity).getDependentGestureTypeEntities()) {
				// Dependents in this same field are skipped, so only entities in other fields are
				// removed here.
				if (dependent.getField() != this) {
					dependent.getField().deleteEntity(dependent);
				}
			}
		}
		// Runs for every entity, including ones that are not GestureTypeEntity.
		super.deleteEntity(entity);
	}
}
