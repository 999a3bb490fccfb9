package edu.bu.signstream.grepresentation.fields.gestureField.signTypeField;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.MultiEventEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import edu.bu.signstream.common.util.Util;

/**
 * The gesture types of a gesture. An entity of a gesture type field (27011/27012) holds one event
 * per selected type and refers to its gesture; for each category with a selected type, an entity
 * of that category's field holds the category values and refers to the type entity.
 */
public class GestureTypeEntity extends MultiEventEntity {
	private static final long serialVersionUID = 1L;

	private ArrayList<GestureTypeEvent> events = new ArrayList<GestureTypeEvent>();
	/**
	 * These are the category entities whose times follow this type entity;
	 * addDependentGestureTypeEntity keeps duplicates out.
	 */
	private final ArrayList<GestureTypeEntity> dependentGestureTypeEntities = new ArrayList<GestureTypeEntity>();
	private GestureEventsEntity refGestureEntity = null;

	public GestureTypeEntity(String id, ArrayList<GestureTypeEvent> events, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		setID(id);
		// The given events are copied into the entity's own list.
		this.events.addAll(events);
	}

	public GestureTypeEntity(SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		setID(entity.getID());
		setRefEntityId(entity.getRefEntityId());
		for (SS3Item item : entity.getItemsAsList()) {
			events.add(new GestureTypeEvent(item, segmentPanel));
		}
	}

	public ArrayList<GestureTypeEvent> getEvents() {
		return events;
	}

	/**
	 * Whether this entity is a category entity rather than the type entity of a gesture.
	 */
	private boolean isCategoryEntity() {
		String fieldID = getField().getFieldID();
		// Any field other than the two gesture type fields counts as a category field.
		return !Util.DOM_GESTURE_TYPE_FIELD_ID.equals(fieldID) && !Util.NDOM_GESTURE_TYPE_FIELD_ID.equals(fieldID);
	}

	public void addDependentGestureTypeEntity(GestureTypeEntity entity) {
		if (!dependentGestureTypeEntities.contains(entity)) {
			dependentGestureTypeEntities.add(entity);
		}
	}

	public ArrayList<GestureTypeEntity> getDependentGestureTypeEntities() {
		return dependentGestureTypeEntities;
	}

	public GestureEventsEntity getRefGestureEntity() {
		return refGestureEntity;
	}

	/**
	 * Links the type entity to its gesture; the stored reference of a type entity is the gesture ID.
	 */
	public void setRefGestureEntity(GestureEventsEntity gesture) {
		this.refGestureEntity = gesture;
		// A category entity keeps its stored reference, which points to its type entity rather
		// than to the gesture.
		if (!isCategoryEntity()) {
			setRefEntityId(gesture == null ? "" : gesture.getID());
		}
	}

	/**
	 * The gesture types this entity stands for, looked up in the coding scheme: by type ID for a
	 * type entity, by the name of the category field's value for a category entity.
	 */
	public List<GestureType> getSelectedTypes() {
		ArrayList<GestureType> types = new ArrayList<GestureType>();
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		GestureTypeCategoryObject object = scheme.getGestureTypeObject();
		// Without gesture types in the coding scheme, the list is empty.
		if (object == null) {
			return types;
		}
		if (!isCategoryEntity()) {
			for (GestureTypeEvent event : events) {
				// A type entity's event IDs are gesture type IDs, and unknown IDs are skipped.
				GestureType type = object.getGestureType(event.getID());
				if (type != null) {
					types.add(type);
				}
			}
			return types;
		}
		GestureCategory category = object.getCategoryForField(getField().getFieldID());
		SS3Field csField = scheme.getField(getField().getFieldID());
		if (category == null || csField == null) {
			return types;
		}
		for (GestureTypeEvent event : events) {
			// A category entity's event IDs are value IDs of the category field, and values that
			// are not found are skipped.
			SS3FieldValue value = csField.getFieldValue(event.getID());
			if (value == null) {
				continue;
			}
			for (GestureType type : category.getGestureTypes()) {
				// Types are matched by name, ignoring case, so one value can yield several types.
				if (type.getName().equalsIgnoreCase(value.getName())) {
					types.add(type);
				}
			}
		}
		return types;
	}

	/**
	 * Gives the events, and those of the category entities, the current time of the gesture.
	 */
	public void updateTimes() {
		if (refGestureEntity == null) {
			return;
		}
		Time start = refGestureEntity.getStartTimeInfo();
		Time end = refGestureEntity.getEndTimeInfo();
		setTimes(start, end);
		// Category entities are moved along with the gesture here, even when no gesture is set on
		// them.
		for (GestureTypeEntity dependent : dependentGestureTypeEntities) {
			dependent.setTimes(start, end);
		}
	}

	private void setTimes(Time start, Time end) {
		for (GestureTypeEvent event : events) {
			event.setStartTimeInfo(start);
			event.setEndTimeInfo(end);
		}
	}

	@Override
	public Time getEndTimeInfo() {
		// The events share one interval, so the first event's end is the entity's end. With no
		// events this is null.
		return events.isEmpty() ? null : events.get(0).getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time time) {
		for (GestureTypeEvent event : events) {
			event.setStartTimeInfo(time);
		}
	}

	@Override
	public void setEndTimeInfo(Time time) {
		for (GestureTypeEvent event : events) {
			event.setEndTimeInfo(time);
		}
	}

	@Override
	public ArrayList<Event> getEventsList() {
		return new ArrayList<Event>(events);
	}

	/**
	 * The events share one interval, so the first one stands for the entity.
	 */
	@Override
	public Event getEventAt(double coord) {
		return !events.isEmpty() && contains(coord) ? events.get(0) : null;
	}

	@Override
	public boolean selectEvent(double x) {
		Event event = getEventAt(x);
		if (event == null) {
			return false;
		}
		event.select();
		// Only the first event is marked, but the whole entity counts as selected.
		selected = true;
		return true;
	}

	/**
	 * Clears the selection and highlighting.
	 */
	@Override
	public void reset() {
		// Unlike GestureLocationEntity.reset, the events are kept.
		unselect();
		unhighlight();
	}

	@Override
	public String getToolTipText(int startTimeCoord) {
		StringBuilder sb = new StringBuilder();
		for (GestureType type : getSelectedTypes()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(type.getName());
		}
		return sb.toString();
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		for (GestureTypeEvent event : events) {
			// Events without a start time are not stored.
			if (event.getStartTimeInfo() != null) {
				entity.addItem(new SS3Item(event));
			}
		}
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		// Nothing is drawn without events or before the entity has a start time.
		if (events.isEmpty() || getStartTimeInfo() == null) {
			return;
		}
		Color old = g2.getColor();
		g2.setColor(color());
		g2.setFont(font);
		double x0 = getStartTimeCoordinate();
		double x1 = getEndTimeCoordinate();
		g2.draw(new Line2D.Double(x0, y + 3, x1, y + 3));
		g2.draw(new Line2D.Double(x0, y - 1, x0, y + 7));
		g2.draw(new Line2D.Double(x1, y - 1, x1, y + 7));
		StringBuilder sb = new StringBuilder();
		for (GestureType type : getSelectedTypes()) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			// The abbreviation is used when there is one, for example "pt", and otherwise the full
			// name.
			sb.append(type.getAbbr().isEmpty() ? type.getName() : type.getAbbr());
		}
		g2.drawString(sb.toString(), (float) x0 + 2, (float) y);
		g2.setColor(old);
	}
}
