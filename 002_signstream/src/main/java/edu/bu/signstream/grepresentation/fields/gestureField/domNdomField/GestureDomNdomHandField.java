package edu.bu.signstream.grepresentation.fields.gestureField.domNdomField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The dominant (27005) or non-dominant (27006) gesture hand field. Its entities are copies of the
 * gestures' phases on which the handshapes and orientations of a hand hang.
 */
public class GestureDomNdomHandField extends Field {

	public GestureDomNdomHandField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			GestureChainedEventsEntity hand = new GestureChainedEventsEntity(entity, segmentPanel, this);
			// The parents are the utterances of the stored entity, and they are set before the
			// entity is added to the field.
			hand.setParentEntities(GestureField.utterancesOf(this, entity));
			addEventsEntity(hand);
		}
	}

	/**
	 * An entity added here belongs to this field from then on, also when it was copied from a
	 * gesture of another field.
	 */
	@Override
	public void addEventsEntity(EventsEntity entity) {
		if (entity != null) {
			// The field is set before the base add, so the entity already points here when it is
			// registered. A null entity is still passed on.
			entity.setField(this);
		}
		super.addEventsEntity(entity);
	}
}
