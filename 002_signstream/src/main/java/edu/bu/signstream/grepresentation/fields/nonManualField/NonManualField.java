package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEvent;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;

import java.util.ArrayList;
import edu.bu.signstream.common.util.Util;

/**
 * A field of chained entities (non-manual fields, the dom/ndom hand fields and the free text
 * fields). The entities are built from the track of the segment tier.
 */
public class NonManualField extends Field {

	public NonManualField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		// Public fields always turn the track's entities into chained entities.
		this(track, segmentPanel, parentField, true);
	}

	/**
	 * @param loadEntities whether the track's entities become chained entities; subclasses with
	 *        their own kind of entities pass false
	 */
	protected NonManualField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField,
			boolean loadEntities) {
		super(track, segmentPanel, parentField);
		if (loadEntities) {
			for (SS3Entity ss3Entity : track.getEntities()) {
				// An entity without items never becomes a chained entity, so it is not in the
				// field.
				if (!ss3Entity.getItems().isEmpty()) {
					addEventsEntity(createEntity(ss3Entity));
				}
			}
		}
	}

	/**
	 * Builds a chained entity from a saved one. The fixed item IDs are the onset, the holds and the
	 * offset; any other item is the value, which is a text value in the two hand fields.
	 */
	protected ChainedEventsEntity createEntity(SS3Entity ss3Entity) {
		String fieldID = getFieldID();
		ChainedEventsCollection collection = new ChainedEventsCollection();
		for (SS3Item item : ss3Entity.getItemsAsList()) {
			String id = item.getId();
			// Item IDs are matched ignoring case. The fixed IDs are tested before the field, so an
			// onset in a hand field is still an onset.
			if (id.equalsIgnoreCase(ChainedEventsEntity.ONSET_ID)) {
				collection.setOnsetEvent(new ChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(ChainedEventsEntity.OFFSET_ID)) {
				collection.setOffsetEvent(new ChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(ChainedEventsEntity.INITIAL_HOLD_ID)) {
				collection.setInitialHoldEvent(new ChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(ChainedEventsEntity.FINAL_HOLD_ID)) {
				collection.setFinalHoldEvent(new ChainedEvent(item, segmentPanel));
			} else if (fieldID.equalsIgnoreCase(Util.DOM_HAND_FIELD_ID) || fieldID.equalsIgnoreCase(Util.NDOM_HAND_FIELD_ID)) {
				collection.setTextValueEvent(new GlossChainedEvent(item, segmentPanel));
			} else {
				collection.setValueEvent(new ChainedEvent(item, segmentPanel));
			}
		}
		ChainedEventsEntity entity = new ChainedEventsEntity(collection, segmentPanel, this);
		// The saved ID, reference, color, lock flag and parents carry over so the entity saves
		// back the same.
		entity.setID(ss3Entity.getID());
		entity.setRefEntityId(ss3Entity.getRefEntityId());
		entity.setColor(ss3Entity.getColor());
		entity.setLockedGlossPhonAlignments(ss3Entity.isLockedGlossPhoneAlignments());
		entity.setParentEntities(savedParents(ss3Entity));
		return entity;
	}

	/**
	 * The utterances of the parent field that the saved entity names as its parents.
	 */
	protected ArrayList<PresentationEventsEntity> savedParents(SS3Entity ss3Entity) {
		ArrayList<PresentationEventsEntity> parents = new ArrayList<PresentationEventsEntity>();
		// With no parent field the result is an empty list, never null.
		if (getParentField() == null) {
			return parents;
		}
		for (PresentationEventsEntity utterance : getParentField().getEntities()) {
			// Parents come in the parent field's order. Saved IDs with no matching utterance are
			// dropped.
			if (ss3Entity.getParentEntityIDs().contains(utterance.getID())) {
				parents.add(utterance);
			}
		}
		return parents;
	}

	/**
	 * Whether no entity of the field shares more than an end point with the interval.
	 */
	@SuppressWarnings("unchecked")
	public boolean isIntervalEmpty(Interval interval) {
		for (EventsEntity entity : (ArrayList<EventsEntity>) getEntities()) {
			// Entities lacking a start or end time are ignored. Touching is allowed: an entity
			// over [2, 5] leaves [5, 8] empty.
			if (entity.getStartTimeInfo() != null && entity.getEndTimeInfo() != null
					&& entity.overlaps(interval, Bound.EXCLUSIVE)) {
				return false;
			}
		}
		return true;
	}
}
