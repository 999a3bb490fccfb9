package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.util.ArrayList;

/**
 * A row of the database view: the utterances of a temporal partition, of one of its segment tiers,
 * or the display time periods. In the utterance view the tier's field is the parent field of every
 * annotation field, and its utterances are the parents of their entities.
 */
public class PresentationField extends Field {
	private SS3TemporalPartition temporalPartition;
	private SS3GlossWindowSegment segment;
	private ArrayList<PresentationEventsEntity> utterances = new ArrayList<PresentationEventsEntity>();

	/**
	 * The field of the temporal partition row, holding the partition's own utterances.
	 */
	public PresentationField(SS3TemporalPartition temporalPartition, SignStreamSegmentPanel segmentPanel) {
		// The partition row shows the partition's own segment. Its name is the partition label,
		// replacing the segment label set by the other constructor.
		this(temporalPartition, temporalPartition.getGlossWindowSegment(), segmentPanel);
		setName(temporalPartition.getLabel());
	}

	/**
	 * The field of a segment tier of the partition; with no partition, of the display time period.
	 */
	public PresentationField(SS3TemporalPartition temporalPartition, SS3GlossWindowSegment segment,
			SignStreamSegmentPanel segmentPanel) {
		// A presentation field has no parent field at construction; tiers get theirs through
		// setParentField.
		super(fieldID(temporalPartition, segment), segmentPanel, null);
		this.temporalPartition = temporalPartition;
		this.segment = segment;
		setName(segment.getLabel());
		// One utterance per gloss window item, in item order.
		for (SS3GlossWindowItem item : segment.getSS3GlossWindowItems()) {
			addEventsEntity(new PresentationEventsEntity(new PresentationEvent(item, segmentPanel), segmentPanel, this));
		}
	}

	/**
	 * Tiers are told apart by their IDs, the partition row by the partition's ID; a segment
	 * without an ID (the display time period) gets a number of its own.
	 */
	private static String fieldID(SS3TemporalPartition temporalPartition, SS3GlossWindowSegment segment) {
		// A segment ID wins. Only the partition's own segment falls back to the partition ID;
		// other segments without an ID get a unique number.
		if (segment.getID() != null && !segment.getID().isEmpty()) {
			return segment.getID();
		}
		if (temporalPartition != null && segment == temporalPartition.getGlossWindowSegment()
				&& temporalPartition.getID() != null && !temporalPartition.getID().isEmpty()) {
			return temporalPartition.getID();
		}
		// A new number on each construction, so this ID differs every time the row is built.
		return Util.getUniqueNumber();
	}

	@Override
	public ArrayList<PresentationEventsEntity> getEntities() {
		return utterances;
	}

	public SS3GlossWindowSegment getSS3GlossWindowSegment() {
		return segment;
	}

	public SS3TemporalPartition getTemporalPartition() {
		return temporalPartition;
	}

	/**
	 * For a tier, the field of its temporal partition row.
	 */
	public void setParentField(PresentationField parentField) {
		setParentFieldReference(parentField);
	}

	@Override
	public String getSegmentID() {
		return segment.getID();
	}

	/**
	 * The utterance starting at the given time, or null.
	 */
	public PresentationEventsEntity getEntityWithStartTime(Time startTime) {
		for (PresentationEventsEntity utterance : utterances) {
			// The first utterance in list order with exactly equal start time.
			if (utterance.getStartTimeInfo().equals(startTime)) {
				return utterance;
			}
		}
		return null;
	}

	/**
	 * The utterance starting first at or after the given time, or null.
	 */
	public EventsEntity getNextEntity(Time time) {
		PresentationEventsEntity next = null;
		for (PresentationEventsEntity utterance : utterances) {
			Time start = utterance.getStartTimeInfo();
			// Start times equal to the time count. On ties the earlier utterance in the list is
			// kept, since only a strictly earlier start replaces it.
			if (!start.lessThan(time) && (next == null || start.lessThan(next.getStartTimeInfo()))) {
				next = utterance;
			}
		}
		return next;
	}

	/**
	 * The utterance ending last at or before the given time, or null.
	 */
	public EventsEntity getPreviousEntity(Time time) {
		PresentationEventsEntity previous = null;
		for (PresentationEventsEntity utterance : utterances) {
			Time end = utterance.getEndTimeInfo();
			// End times equal to the time count. On ties the earlier utterance in the list is
			// kept, since only a strictly later end replaces it.
			if (!end.greaterThan(time) && (previous == null || end.greaterThan(previous.getEndTimeInfo()))) {
				previous = utterance;
			}
		}
		return previous;
	}

	/**
	 * Removes the utterance with its gloss window item and its translation, together with its
	 * copies in the segment tiers.
	 */
	@Override
	public void deleteEntity(EventsEntity entity) {
		// Entities of other fields or types are ignored, so deleting twice does nothing.
		if (!(entity instanceof PresentationEventsEntity) || !utterances.contains(entity)) {
			return;
		}
		PresentationEventsEntity utterance = (PresentationEventsEntity) entity;
		super.deleteEntity(utterance);
		// The item is removed from the segment only while the segment still holds it.
		if (segment.getSS3GlossWindowItems().contains(utterance.getSS3GlossWindowItem())) {
			segment.delete(utterance);
		}
		// The list is copied because deleting a dependent makes its tier unlink it from this
		// utterance, which changes the list while it is walked.
		for (PresentationEventsEntity dependent : new ArrayList<PresentationEventsEntity>(utterance.getDependentEntities())) {
			dependent.getField().deleteEntity(dependent);
		}
		// Clears whatever is left, e.g. dependents whose field did not unlink them.
		utterance.getDependentEntities().clear();
		if (getParentField() != null) {
			// A tier utterance also unlinks itself from every utterance of the partition row.
			for (PresentationEventsEntity master : getParentField().getEntities()) {
				master.removeDependentEntity(utterance);
			}
		}
	}
}
