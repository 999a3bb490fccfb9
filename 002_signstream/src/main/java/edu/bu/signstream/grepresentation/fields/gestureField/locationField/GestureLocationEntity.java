/*
 * Holds the location events of one gesture, keeps them in step with the gesture's time, and turns
 * them back into a stored entity. Events come from a collection filled when a track is loaded or
 * by the dialog. setRefGestureEntity links the gesture and records its ID as the stored reference.
 * After that, updateTimes spreads the events over the gesture's span. Start and end edits move
 * only the first and last event, since each event is a single instant.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.MultiEventEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

/**
 * The locations of a gesture (fields 75000/75001): one event per location type, the first at
 * the start of the gesture, the last at its end and the others evenly between them.
 */
public class GestureLocationEntity extends MultiEventEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * setEvents and reset replace this list rather than clear it, so a caller still holding the
	 * list from getEvents keeps the old events.
	 */
	private ArrayList<GestureLocationEvent> events = new ArrayList<GestureLocationEvent>();
	/**
	 * Null until a gesture is linked, and updateTimes does nothing while it is null.
	 */
	private GestureEventsEntity refGestureEntity = null;

	public GestureLocationEntity(String id, GestureLocationEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		setID(id);
		// The events are copied into this entity's own list, so later additions to the collection
		// do not show up here.
		events.addAll(collection.getEvents());
	}

	public ArrayList<GestureLocationEvent> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<GestureLocationEvent> events) {
		this.events = new ArrayList<GestureLocationEvent>(events);
	}

	public GestureEventsEntity getRefGestureEntity() {
		return refGestureEntity;
	}

	public void setRefGestureEntity(GestureEventsEntity gesture) {
		this.refGestureEntity = gesture;
		// Unlinking stores an empty reference ID rather than null.
		setRefEntityId(gesture == null ? "" : gesture.getID());
	}

	/**
	 * Places the events over the current time of the gesture they belong to.
	 */
	public void updateTimes() {
		if (refGestureEntity == null || events.isEmpty()) {
			return;
		}
		Time start = refGestureEntity.getStartTimeInfo();
		Time end = refGestureEntity.getEndTimeInfo();
		int n = events.size();
		// Example: a gesture from time 0 to 900 with four events gives a step of 900 / 3 = 300, so
		// the events sit at 0, 300, 600 and 900. With one event the step is zero and the lone
		// event takes the start.
		Duration step = n > 1 ? end.distance(start).divide(n - 1) : Duration.ZERO;
		for (int i = 0; i < n; i++) {
			Time time;
			// The outer events take the gesture's own start and end instead of computed values, so
			// they match its edges exactly whatever the step works out to.
			if (i == 0) {
				time = start;
			} else if (i == n - 1) {
				time = end;
			} else {
				time = start.add(step.multiply(i));
			}
			events.get(i).setStartTimeInfo(time);
			// Start and end are set equal because each location is a point in time.
			events.get(i).setEndTimeInfo(time);
		}
	}

	@Override
	public void setStartTimeInfo(Time time) {
		if (!events.isEmpty()) {
			events.get(0).setStartTimeInfo(time);
			// When the first event is the only one, its end moves with its start. With more events
			// only the first event's start changes.
			if (events.size() == 1) {
				events.get(0).setEndTimeInfo(time);
			}
		}
	}

	/**
	 * Moves the last event (an event is a point in time).
	 */
	@Override
	public void setEndTimeInfo(Time time) {
		if (!events.isEmpty()) {
			GestureLocationEvent last = events.get(events.size() - 1);
			// With several events the last one's start moves along with its end, so it stays a
			// point in time.
			if (events.size() > 1) {
				last.setStartTimeInfo(time);
			}
			last.setEndTimeInfo(time);
		}
	}

	@Override
	public ArrayList<Event> getEventsList() {
		// Returns a fresh list typed as Event, so adding to it does not change this entity's
		// events.
		return new ArrayList<Event>(events);
	}

	@Override
	public Event getEventAt(double coord) {
		for (GestureLocationEvent event : events) {
			double x = event.getStartTimeCoordinate();
			// Hit test over a band of 5 either side of the event's x coordinate. An event at x =
			// 100 matches coordinates 95 to 105. When bands overlap, the earlier event in the list
			// wins.
			if (x - 5 <= coord && coord <= x + 5) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Removes the events and the selection, before new events are set.
	 */
	@Override
	public void reset() {
		events = new ArrayList<GestureLocationEvent>();
		selected = false;
		unhighlight();
	}

	/**
	 * The location type and region of the event with the given index (the first event for an index
	 * beside the list).
	 */
	@Override
	public String getToolTipText(int eventIndex) {
		// An index outside the list falls back to the first event: index 7 with three events shows
		// event 0. With no events the tooltip is empty.
		GestureLocationEvent e = eventIndex >= 0 && eventIndex < events.size() ? events.get(eventIndex)
				: (events.isEmpty() ? null : events.get(0));
		if (e == null) {
			return "";
		}
		String region = e.getGestureLocation() == null ? "" : e.getGestureLocation().getName();
		// Gives "type: region" when the type is known, otherwise just the region name, which is
		// empty when the region is missing.
		return e.getLocationType() == null ? region : e.getLocationType().getName() + ": " + region;
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		for (GestureLocationEvent event : events) {
			// Events missing a time, region or type are left out, so an incomplete location is not
			// written to the stored entity.
			if (event.getStartTimeInfo() != null && event.getGestureLocation() != null && event.getLocationType() != null) {
				entity.addItem(new SS3Item(event));
			}
		}
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		Color old = g2.getColor();
		g2.setColor(color());
		g2.setFont(font);
		Event first = getFirstEvent();
		Event last = getLastEvent();
		if (first != null && first.getStartTimeInfo() != null) {
			// The baseline runs at y + 3 from the first event's start to the last event's end.
			g2.draw(new Line2D.Double(first.getStartTimeCoordinate(), y + 3, last.getEndTimeCoordinate(), y + 3));
		}
		for (GestureLocationEvent event : events) {
			if (event.getStartTimeInfo() == null) {
				continue;
			}
			double x = event.getStartTimeCoordinate();
			// Each event gets a short vertical tick across the baseline, with its region name
			// drawn just to the right.
			g2.draw(new Line2D.Double(x, y - 1, x, y + 7));
			if (event.getGestureLocation() != null) {
				g2.drawString(event.getGestureLocation().getName(), (float) x + 2, (float) y);
			}
		}
		// Restores the colour the caller had set.
		g2.setColor(old);
	}
}
