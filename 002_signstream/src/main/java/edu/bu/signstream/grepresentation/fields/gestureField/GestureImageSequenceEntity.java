/*
 * Serves as the base of a hand's handshape or orientation sequence entity, adding a
 * gesture-phonology alignment lock and a reference to a gesture entity. A loaded entity keeps its
 * stored ID or gets a fresh one. createSS3Entity builds a new storage entity for a list of chosen
 * images, timed from the hand entity when there is one and from the bean's gesture otherwise.
 * adjustEntity shifts the whole span when the video start time changes. getSS3Entity adds the lock
 * flag to what the base class saves, so the flag survives a save and reload.
 */
package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.ImageSequenceEntity;
import edu.bu.signstream.grepresentation.fields.ImageSequenceValue;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureHandShapeBean;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.util.List;
import java.util.function.Function;

/**
 * The handshapes or palm orientations of one gesture hand: a sequence of values that share the
 * time of the hand.
 */
public abstract class GestureImageSequenceEntity<E extends ImageSequenceValue> extends ImageSequenceEntity<E> {
	private static final long serialVersionUID = 1L;

	private boolean lockedGesturePhonAlignments = false;
	/**
	 * Set only through its setter and not written by getSS3Entity here.
	 */
	private GestureEventsEntity refGestureEntity = null;

	public GestureImageSequenceEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		super(fieldID, entity, segmentPanel, field);
		// A missing or empty stored ID is replaced by a fresh unique number.
		setID(entity.getID() == null || entity.getID().isEmpty() ? Util.getLongUniqueNumber() : entity.getID());
		lockedGesturePhonAlignments = entity.isLockedGesturePhoneAlignments();
	}

	/**
	 * A new entity for the images with a new ID, spanning the hand entity's value, or the gesture of
	 * the bean when there is no hand entity.
	 */
	protected static <T> SS3Entity createSS3Entity(GestureHandShapeBean bean, List<T> images, Function<T, SS3FieldValue> valueOf,
			GestureChainedEventsEntity handEntity) {
		// Without a hand entity the span comes from the bean's gesture, which must then be
		// non-null.
		EventsEntity timing = handEntity != null ? handEntity : bean.getGestureEntity();
		Time start = timing.getStartTimeInfo();
		Time end = timing.getEndTimeInfo();
		// When the hand entity has a value or text event, that event's times replace the entity's
		// span.
		if (handEntity != null && handEntity.getValueOrTextValueEvent() != null) {
			start = handEntity.getValueOrTextValueEvent().getStartTimeInfo();
			end = handEntity.getValueOrTextValueEvent().getEndTimeInfo();
		}
		SS3Entity ss3Entity = createSS3Entity(images, valueOf, start, end);
		// Every call gets a fresh ID, so two calls for the same images give two distinct entities.
		ss3Entity.setID(Util.getLongUniqueNumber());
		if (handEntity != null) {
			// The back reference to the hand entity is set only when one was given.
			ss3Entity.setRefEntityId(handEntity.getID());
		}
		return ss3Entity;
	}

	public boolean isLockedGesturePhonAlignments() {
		return lockedGesturePhonAlignments;
	}

	public void setLockedGesturePhonAlignments(boolean locked) {
		this.lockedGesturePhonAlignments = locked;
	}

	public GestureEventsEntity getRefGestureEntity() {
		return refGestureEntity;
	}

	public void setRefGestureEntity(GestureEventsEntity refGestureEntity) {
		this.refGestureEntity = refGestureEntity;
	}

	/**
	 * Moves the entity by the change of the video start time, in timestamps.
	 */
	@Override
	public boolean adjustEntity(int oldVideoStartTime, int newVideoStartTime) {
		// Returns false and moves nothing when the entity has no events or the start time is
		// unchanged.
		if (!hasEvents() || oldVideoStartTime == newVideoStartTime) {
			return false;
		}
		// For example, an old start of 1000 and a new start of 1500 give a shift of 500
		// timestamps, which is added to both the start and the end.
		Duration shift = Duration.ts(newVideoStartTime - oldVideoStartTime);
		resetTimes(getStartTimeInfo().add(shift), getEndTimeInfo().add(shift));
		return true;
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = super.getSS3Entity();
		entity.setLockedGesturePhoneAlignments(lockedGesturePhonAlignments);
		return entity;
	}
}
