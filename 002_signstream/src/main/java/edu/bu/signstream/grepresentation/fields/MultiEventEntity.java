package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.util.ArrayList;

/**
 * An entity whose events are selected one at a time. It spans from the start of its first event to
 * the end of its last.
 */
public abstract class MultiEventEntity extends EventsEntity {
	private static final long serialVersionUID = 1L;

	public MultiEventEntity(SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
	}

	@Override
	public Event getFirstEvent() {
		ArrayList<Event> events = getEventsList();
		return events.isEmpty() ? null : events.get(0);
	}

	@Override
	public Event getLastEvent() {
		ArrayList<Event> events = getEventsList();
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}

	@Override
	public Time getStartTimeInfo() {
		Event first = getFirstEvent();
		return first == null ? null : first.getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		Event last = getLastEvent();
		return last == null ? null : last.getEndTimeInfo();
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		return new ArrayList<String>();
	}

	/**
	 * The entity of this field that is step places after this one (before it, for a negative
	 * step) when the entities with a start are ordered by start; null when there is none.
	 */
	protected EventsEntity neighbour(int step) {
		// Entities with no start are left out, so they have no neighbours and are not counted in
		// the step.
		ArrayList<EventsEntity> list = new ArrayList<EventsEntity>();
		for (Object o : getField().getEntities()) {
			EventsEntity e = (EventsEntity) o;
			if (e.getStartTimeInfo() != null) {
				list.add(e);
			}
		}
		list.sort((a, b) -> a.getStartTimeInfo().compareTo(b.getStartTimeInfo()));
		// Is -1 when this entity has no start, which gives null.
		int i = list.indexOf(this);
		if (i < 0 || i + step < 0 || i + step >= list.size()) {
			return null;
		}
		return list.get(i + step);
	}

	/**
	 * The first event drawn over the coordinate; an event of no length is hit within the margin,
	 * in pixels.
	 */
	protected Event eventAt(double coord, int margin) {
		for (Event e : getEventsList()) {
			double s = e.getStartTimeCoordinate();
			double en = e.getEndTimeCoordinate();
			// An event of no length is widened by the margin on both sides: at 100 with margin 3
			// it covers 97 to 103.
			if (s == en) {
				s -= margin;
				en += margin;
			}
			// Both ends are inclusive, so where two events touch, the earlier one in the list
			// wins.
			if (s <= coord && coord <= en) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The first selected event; the selection is kept by the events themselves.
	 */
	@Override
	public Event getSelectedEvent() {
		for (Event e : getEventsList()) {
			if (e.isSelected()) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Selects the event drawn over the coordinate, alone, and the entity.
	 */
	@Override
	public boolean selectEvent(double x) {
		Event event = getEventAt(x);
		if (event == null) {
			return false;
		}
		// All other events are unselected first, so that only one is selected at a time.
		for (Event e : getEventsList()) {
			e.unselect();
		}
		event.select();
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
		for (Event e : getEventsList()) {
			e.unselect();
		}
		return true;
	}

	@Override
	public boolean selectEventIfEntitySelected() {
		Event first = getFirstEvent();
		// Gives a selected entity with no selected event its first event.
		if (selected && getSelectedEvent() == null && first != null) {
			first.select();
			return true;
		}
		return false;
	}

	@Override
	public boolean selectEntityIfEventSelected() {
		if (!selected && getSelectedEvent() != null) {
			selected = true;
			return true;
		}
		return false;
	}

	/**
	 * Moves every event by the change of the video start time, in timestamps.
	 */
	@Override
	public boolean adjustEntity(int oldVideoStartTime, int newVideoStartTime) {
		ArrayList<Event> events = getEventsList();
		// Returns false when nothing moves: no events, or the same video start time.
		if (events.isEmpty() || oldVideoStartTime == newVideoStartTime) {
			return false;
		}
		// A change from 1000 to 1200 moves every event 200 timestamps later.
		Duration shift = Duration.ts(newVideoStartTime - oldVideoStartTime);
		for (Event e : events) {
			e.setStartTimeInfo(e.getStartTimeInfo().add(shift));
			e.setEndTimeInfo(e.getEndTimeInfo().add(shift));
		}
		return true;
	}

	/**
	 * Clears the selection and highlighting of the entity and its events.
	 */
	@Override
	public void reset() {
		unselect();
		unhighlight();
		for (Event e : getEventsList()) {
			e.unhighlight();
		}
	}

	@Override
	public boolean delete() {
		getField().deleteEntity(this);
		return true;
	}
}
