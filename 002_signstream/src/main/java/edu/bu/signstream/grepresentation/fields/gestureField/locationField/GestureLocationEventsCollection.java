/*
 * Gathers location events in the order they are added, for example while a stored entity's items
 * are read, before GestureLocationEntity copies them. The first and last accessors return null
 * when nothing was added.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.locationField;

import edu.bu.signstream.grepresentation.fields.Event;

import java.util.ArrayList;

/**
 * The location events of a gesture location entity, in time order.
 */
public class GestureLocationEventsCollection {
	private final ArrayList<GestureLocationEvent> events = new ArrayList<GestureLocationEvent>();

	public GestureLocationEventsCollection() {
	}

	public void addEvent(GestureLocationEvent event) {
		events.add(event);
	}

	public ArrayList<GestureLocationEvent> getEvents() {
		// Returns the live list, so changes made through it show up here.
		return events;
	}

	public Event getFirstEvent() {
		return events.isEmpty() ? null : events.get(0);
	}

	public Event getLastEvent() {
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}
}
