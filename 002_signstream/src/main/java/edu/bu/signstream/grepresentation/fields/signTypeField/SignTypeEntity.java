/*
 * Wraps one SignTypeEvent as a single-event entity on a sign type field, and every time getter and
 * setter delegates to that event. The gloss the entity is attached to supplies its times through
 * updateTimes. getSS3Entity builds a new saved entity from the event together with the entity ID
 * and the gloss reference ID. An entity read back from storage takes its type from its first saved
 * item and its IDs from the saved entity.
 */
package edu.bu.signstream.grepresentation.fields.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.SingleEventEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * The sign type of a gloss (fields 26000/26001): one event over the time of the gloss. The whole
 * entity is selected as one event.
 */
public class SignTypeEntity extends SingleEventEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * The only event, and every time accessor reads or writes it.
	 */
	private final SignTypeEvent event;
	/**
	 * Not saved itself; only its ID is kept, through setRefEntityId.
	 */
	private GlossChainedEventsEntity refGlossEntity = null;

	public SignTypeEntity(SignTypeEvent event, SignStreamSegmentPanel segmentPanel, SignTypeField field) {
		super(segmentPanel, field);
		this.event = event;
	}

	/**
	 * A sign type read from its saved entity, whose (first) item holds the type.
	 */
	public SignTypeEntity(SS3Entity entity, SignStreamSegmentPanel segmentPanel, SignTypeField field) {
		this(createEvent(entity, segmentPanel), segmentPanel, field);
		setID(entity.getID());
		setRefEntityId(entity.getRefEntityId());
	}

	private static SignTypeEvent createEvent(SS3Entity entity, SignStreamSegmentPanel segmentPanel) {
		// Reads only the first item, so the saved entity must have at least one; SignTypeField
		// passes only entities whose items are not empty.
		SS3Item item = entity.getItemsAsList().get(0);
		// The item's ID is the saved sign type value, and the times come from the entity, not from
		// the item.
		return new SignTypeEvent(segmentPanel, item.getId(), entity.getStartTimeInfo(), entity.getEndTimeInfo());
	}

	public SignTypeEvent getEvent() {
		return event;
	}

	public GlossChainedEventsEntity getRefGlossEntity() {
		return refGlossEntity;
	}

	/**
	 * The gloss this sign type belongs to; its times are the gloss's times.
	 */
	public void setRefGlossEntity(GlossChainedEventsEntity gloss) {
		this.refGlossEntity = gloss;
		// A null gloss is stored but leaves the previous reference ID in place.
		if (gloss != null) {
			setRefEntityId(gloss.getID());
		}
	}

	/**
	 * Takes the times of the gloss again after the gloss changed.
	 */
	public void updateTimes() {
		// Times are copied only when the gloss has a start time, so a gloss without one keeps the
		// old times; the end time is copied even when it is null.
		if (refGlossEntity != null && refGlossEntity.getStartTimeInfo() != null) {
			event.setStartTimeInfo(refGlossEntity.getStartTimeInfo());
			event.setEndTimeInfo(refGlossEntity.getEndTimeInfo());
		}
	}

	// ---------------------------------------------------------------- times and selection

	@Override
	protected boolean hasEvents() {
		// Always true, because the entity holds exactly one event.
		return true;
	}

	@Override
	public Time getStartTimeInfo() {
		return event.getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		return event.getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time time) {
		event.setStartTimeInfo(time);
	}

	@Override
	public void setEndTimeInfo(Time time) {
		event.setEndTimeInfo(time);
	}

	@Override
	public String getToolTipText(int startTimeCoord) {
		return event.getText();
	}

	@Override
	public SS3Entity getSS3Entity() {
		// Built anew on each call, with a single item made from the event, so it reflects the
		// current type and IDs.
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		entity.addItem(new SS3Item(event));
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		// Without both times there is no interval to draw, so nothing is painted.
		if (getStartTimeInfo() == null || getEndTimeInfo() == null) {
			return;
		}
		double x0 = getStartTimeCoordinate();
		double x1 = getEndTimeCoordinate();
		// The interval is painted first and the text is then drawn over the same x0 to x1 span,
		// both in the same color.
		getSignStreamSegmentPanel().getPainter().paintInterval(g2, x0, x1, y, color(), isSelected());
		getSignStreamSegmentPanel().getPainter().paintText(g2, getField().getFieldID(), event.getText(), x0, x1, y, font,
				color());
	}
}
