package edu.bu.signstream.grepresentation.fields.gestureField.orientationField;

import edu.bu.signstream.common.util.SSImage;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.ImageEventsEntity;
import edu.bu.signstream.grepresentation.fields.ImageEventsEntityPainter;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureHandShapeBean;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The palm orientations of one gesture hand (fields 27009/27010): a sequence of orientation
 * values that share the time of the hand, the first at its start and the last at its end. The
 * whole entity is selected and moved as one event.
 */
public class GestureOrientationEntity extends EventsEntity implements ImageEventsEntity {
	private static final long serialVersionUID = 1L;

	private final String fieldID;
	private ArrayList<GestureOrientationEvent> events = new ArrayList<GestureOrientationEvent>();
	private boolean lockedGesturePhonAlignments = false;
	private GestureEventsEntity refGestureEntity = null;

	public GestureOrientationEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, GestureOrientationField field) {
		super(segmentPanel, field);
		this.fieldID = fieldID;
		setID(entity.getID() == null || entity.getID().isEmpty() ? Util.getLongUniqueNumber() : entity.getID());
		setRefEntityId(entity.getRefEntityId());
		lockedGesturePhonAlignments = entity.isLockedGesturePhoneAlignments();
		resetEntity(entity);
	}

	/**
	 * A new orientation entity for the images, spanning the hand entity's value, or the gesture of
	 * the bean when there is no hand entity.
	 */
	public static GestureOrientationEntity createGestureOrientationEntity(GestureHandShapeBean bean, ArrayList<OrientationImage> images,
			GestureChainedEventsEntity handEntity, GestureOrientationField field) {
		EventsEntity timing = handEntity != null ? handEntity : bean.getGestureEntity();
		Time start = timing.getStartTimeInfo();
		Time end = timing.getEndTimeInfo();
		if (handEntity != null && handEntity.getValueOrTextValueEvent() != null) {
			start = handEntity.getValueOrTextValueEvent().getStartTimeInfo();
			end = handEntity.getValueOrTextValueEvent().getEndTimeInfo();
		}
		SS3Entity ss3Entity = createSS3EntityOrientation(images, start, end);
		ss3Entity.setID(Util.getLongUniqueNumber());
		if (handEntity != null) {
			ss3Entity.setRefEntityId(handEntity.getID());
		}
		return new GestureOrientationEntity(field.getFieldID(), ss3Entity, field.getSignStreamSegmentPanel(), field);
	}

	/**
	 * An entity with one item per image (value ID and image ID), the items sharing the interval in
	 * equal consecutive parts.
	 */
	public static SS3Entity createSS3EntityOrientation(ArrayList<OrientationImage> images, Time start, Time end) {
		SS3Entity entity = new SS3Entity();
		int n = images.size();
		for (int i = 0; i < n; i++) {
			SS3FieldValue value = images.get(i).getSS3FieldValue();
			Time[] part = part(start, end, i, n);
			entity.addItem(new SS3Item(value.getId(), value.getIid(), part[0], part[1]));
		}
		return entity;
	}

	/**
	 * The i-th of n equal consecutive parts of the interval from start to end.
	 */
	static Time[] part(Time start, Time end, int i, int n) {
		Duration step = end.distance(start).divide(n);
		Time s = i == 0 ? start : start.add(step.multiply(i));
		Time e = i == n - 1 ? end : start.add(step.multiply(i + 1));
		return new Time[] { s, e };
	}

	public ArrayList<GestureOrientationEvent> getGestureOrientationEvents() {
		return events;
	}

	/**
	 * Replaces the orientations by the items of the given entity; this entity keeps its ID.
	 */
	public void resetEntity(SS3Entity entity) {
		ArrayList<GestureOrientationEvent> list = new ArrayList<GestureOrientationEvent>();
		for (SS3Item item : entity.getItemsAsList()) {
			list.add(new GestureOrientationEvent(item));
		}
		events = list;
	}

	/**
	 * Spreads the orientations over a new interval.
	 */
	public void resetTimes(Time start, Time end) {
		int n = events.size();
		for (int i = 0; i < n; i++) {
			Time[] part = part(start, end, i, n);
			events.get(i).setTimes(part[0], part[1]);
		}
	}

	/**
	 * The labels of the orientations, in order, separated by "/".
	 */
	public Object getOrientationType() {
		SS3Field field = codingSchemeField();
		StringBuilder sb = new StringBuilder();
		for (GestureOrientationEvent event : events) {
			SS3FieldValue value = field == null ? null : field.getFieldValue(event.getID());
			if (sb.length() > 0) {
				sb.append("/");
			}
			sb.append(value == null ? event.getID() : value.getLabelOrName());
		}
		return sb.toString();
	}

	private SS3Field codingSchemeField() {
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		return scheme.getField(fieldID);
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

	@Override
	public List<SSImage> images() {
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		SS3Field field = scheme.getField(fieldID);
		ArrayList<SSImage> list = new ArrayList<SSImage>();
		for (GestureOrientationEvent event : events) {
			SS3FieldValue value = field == null ? null : field.getFieldValue(event.getID());
			if (value != null) {
				list.add(new SSImage(new OrientationImage(value, scheme).getImage(), value.getId()));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- times and selection

	@Override
	public Time getStartTimeInfo() {
		return events.isEmpty() ? null : events.get(0).getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		return events.isEmpty() ? null : events.get(events.size() - 1).getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time time) {
		if (!events.isEmpty()) {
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
	public Event getFirstEvent() {
		return events.isEmpty() ? null : this;
	}

	@Override
	public Event getLastEvent() {
		return events.isEmpty() ? null : this;
	}

	@Override
	public ArrayList<Event> getEventsList() {
		ArrayList<Event> list = new ArrayList<Event>();
		if (!events.isEmpty()) {
			list.add(this);
		}
		return list;
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		return new ArrayList<String>();
	}

	@Override
	public Event getEventAt(double coord) {
		return !events.isEmpty() && contains(coord) ? this : null;
	}

	@Override
	public Event getSelectedEvent() {
		return selected ? this : null;
	}

	@Override
	public boolean selectEvent(double x) {
		if (getEventAt(x) == null) {
			return false;
		}
		selected = true;
		return true;
	}

	@Override
	public boolean select() {
		selected = true;
		return true;
	}

	@Override
	public boolean unselect() {
		selected = false;
		return true;
	}

	@Override
	public boolean selectEventIfEntitySelected() {
		return selected;
	}

	@Override
	public boolean selectEntityIfEventSelected() {
		return selected;
	}

	/**
	 * Moves the entity by the change of the video start time, in timestamps.
	 */
	@Override
	public boolean adjustEntity(int oldVideoStartTime, int newVideoStartTime) {
		if (events.isEmpty() || oldVideoStartTime == newVideoStartTime) {
			return false;
		}
		Duration shift = Duration.ts(newVideoStartTime - oldVideoStartTime);
		resetTimes(getStartTimeInfo().add(shift), getEndTimeInfo().add(shift));
		return true;
	}

	/**
	 * Clears the selection and highlighting.
	 */
	@Override
	public void reset() {
		selected = false;
		unhighlight();
	}

	@Override
	public boolean delete() {
		getField().deleteEntity(this);
		return true;
	}

	@Override
	public String getToolTipText(int startTimeCoord) {
		return getOrientationType().toString();
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		for (GestureOrientationEvent event : events) {
			entity.addItem(event.getSS3Item());
		}
		entity.setLockedGesturePhoneAlignments(lockedGesturePhonAlignments);
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		if (images().isEmpty()) {
			return;
		}
		int h = SegmentGraphReprUtil.hsAndOrientationHeight;
		ImageEventsEntityPainter.paint(g2, (int) Math.round(y) - h + 5, h, this);
	}
}
