package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.SSImage;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A sequence of coding-scheme values drawn as images (handshapes, orientations) that share the
 * time of the entity in equal consecutive parts, the first at its start and the last at its end.
 * The whole entity is selected and moved as one event.
 */
public abstract class ImageSequenceEntity<E extends ImageSequenceValue> extends SingleEventEntity implements ImageEventsEntity {
	private static final long serialVersionUID = 1L;

	private final String fieldID;
	private ArrayList<E> events = new ArrayList<E>();

	public ImageSequenceEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		this.fieldID = fieldID;
		// Only the reference ID is copied; the ID of the given entity is not taken.
		setRefEntityId(entity.getRefEntityId());
		resetEntity(entity);
	}

	protected abstract E createEvent(SS3Item item);

	/**
	 * The image drawn for a value.
	 */
	protected abstract Image image(SS3FieldValue value, SS3CodingScheme scheme);

	/**
	 * An entity with one item per image (value ID and image ID), the items sharing the interval in
	 * equal consecutive parts.
	 */
	protected static <T> SS3Entity createSS3Entity(List<T> images, Function<T, SS3FieldValue> valueOf, Time start, Time end) {
		// An empty list gives an entity with no items.
		SS3Entity entity = new SS3Entity();
		int n = images.size();
		for (int i = 0; i < n; i++) {
			SS3FieldValue value = valueOf.apply(images.get(i));
			Time[] part = part(start, end, i, n);
			entity.addItem(new SS3Item(value.getId(), value.getIid(), part[0], part[1]));
		}
		return entity;
	}

	/**
	 * The i-th of n equal consecutive parts of the interval from start to end.
	 */
	private static Time[] part(Time start, Time end, int i, int n) {
		// n must be above 0. With start 0, end 90 and n 3, the parts are 0-30, 30-60 and 60-90.
		Duration step = end.distance(start).divide(n);
		// The first part starts at start itself and the last ends at end itself, whatever divide
		// rounds, so the entity keeps its exact bounds.
		Time s = i == 0 ? start : start.add(step.multiply(i));
		Time e = i == n - 1 ? end : start.add(step.multiply(i + 1));
		return new Time[] { s, e };
	}

	protected ArrayList<E> events() {
		return events;
	}

	/**
	 * Replaces the values by the items of the given entity; this entity keeps its ID.
	 */
	public void resetEntity(SS3Entity entity) {
		// The old list is replaced, not cleared, so a list taken earlier from events() keeps the
		// old values.
		ArrayList<E> list = new ArrayList<E>();
		for (SS3Item item : entity.getItemsAsList()) {
			list.add(createEvent(item));
		}
		events = list;
	}

	/**
	 * Spreads the values over a new interval.
	 */
	public void resetTimes(Time start, Time end) {
		// The values' own times are dropped; every part gets the same length.
		int n = events.size();
		for (int i = 0; i < n; i++) {
			Time[] part = part(start, end, i, n);
			events.get(i).setTimes(part[0], part[1]);
		}
	}

	protected SS3CodingScheme codingScheme() {
		return segmentPanel.getSS3Database().getSS3CodingScheme();
	}

	private SS3Field codingSchemeField() {
		return codingScheme().getField(fieldID);
	}

	/**
	 * The coding-scheme values, in order; values the scheme does not have are left out.
	 */
	protected ArrayList<SS3FieldValue> values() {
		ArrayList<SS3FieldValue> values = new ArrayList<SS3FieldValue>();
		SS3Field field = codingSchemeField();
		for (E event : events) {
			// When the scheme has no such field, no values are returned.
			SS3FieldValue value = field == null ? null : field.getFieldValue(event.getID());
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * The labels of the values, in order, separated by "/".
	 */
	protected String valueLabels() {
		SS3Field field = codingSchemeField();
		StringBuilder sb = new StringBuilder();
		for (E event : events) {
			SS3FieldValue value = field == null ? null : field.getFieldValue(event.getID());
			if (sb.length() > 0) {
				sb.append("/");
			}
			// A value the scheme does not have shows its raw ID, while values() drops it.
			sb.append(value == null ? event.getID() : value.getLabelOrName());
		}
		return sb.toString();
	}

	@Override
	public List<SSImage> images() {
		SS3CodingScheme scheme = codingScheme();
		ArrayList<SSImage> list = new ArrayList<SSImage>();
		for (SS3FieldValue value : values()) {
			list.add(new SSImage(image(value, scheme), value.getId()));
		}
		return list;
	}

	@Override
	protected boolean hasEvents() {
		return !events.isEmpty();
	}

	@Override
	public Time getStartTimeInfo() {
		// The entity spans from the first value's start to the last one's end, and has no times
		// when empty.
		return events.isEmpty() ? null : events.get(0).getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		return events.isEmpty() ? null : events.get(events.size() - 1).getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time time) {
		if (!events.isEmpty()) {
			// The end is read before respreading, so moving the start keeps the end and shares the
			// new length equally again.
			resetTimes(time, getEndTimeInfo());
		}
	}

	@Override
	public void setEndTimeInfo(Time time) {
		if (!events.isEmpty()) {
			resetTimes(getStartTimeInfo(), time);
		}
	}

	@Override
	public String getToolTipText(int startTimeCoord) {
		return valueLabels();
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		for (E event : events) {
			entity.addItem(event.getSS3Item());
		}
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		// Nothing is drawn when none of the values are in the scheme.
		if (images().isEmpty()) {
			return;
		}
		int h = SegmentGraphReprUtil.hsAndOrientationHeight;
		// y is the row baseline: the image box starts h - 5 pixels above it and reaches 5 below
		// it.
		ImageEventsEntityPainter.paint(g2, (int) Math.round(y) - h + 5, h, this);
	}
}
