/*
 * Puts a gesture hand field on screen over a time range and decides whether an edge of a hand
 * entity may be dragged. Each proposed start or end time goes first through the hand's lock to its
 * gesture. While the lock is on, the answer is the unlock message. Otherwise the hand entity
 * judges the time itself.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.domNdomField;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

/**
 * Shows a gesture hand field. Hand entities are made by the gesture dialog; while a hand is
 * locked to its gesture its edges cannot be dragged.
 */
public class GestureDomNdomHandFieldWrapper extends FieldWrapper {

	public GestureDomNdomHandFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		super(new GestureDomNdomHandField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	/**
	 * Entities built by the gesture dialog arrive here, and the field's override then claims each
	 * one for this field.
	 */
	public void addEventsEntity(GestureChainedEventsEntity entity) {
		getField().addEventsEntity(entity);
	}

	@Override
	protected String canSetStartTime(EventsEntity entity, Time time) {
		// The cast expects every entity in this field to be a GestureChainedEventsEntity. Entities
		// built by the field's constructor or added through this wrapper meet that. Any other type
		// would throw ClassCastException.
		GestureChainedEventsEntity hand = (GestureChainedEventsEntity) entity;
		// The lock is checked first, so a locked hand is refused without asking the entity.
		if (hand.isLockedGesturePhonAlignments()) {
			return ErrorMessages.UNLOCK_GESTURE_PHON_ALIGNMENTS;
		}
		return hand.canSetSelectedEventStartMovieTime(time);
	}

	@Override
	protected String canSetEndTime(EventsEntity entity, Time time) {
		GestureChainedEventsEntity hand = (GestureChainedEventsEntity) entity;
		if (hand.isLockedGesturePhonAlignments()) {
			return ErrorMessages.UNLOCK_GESTURE_PHON_ALIGNMENTS;
		}
		return hand.canSetSelectedEventEndMovieTime(time);
	}
}
