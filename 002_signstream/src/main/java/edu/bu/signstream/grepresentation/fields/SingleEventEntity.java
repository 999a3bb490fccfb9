package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;

import java.util.ArrayList;

/**
 * An entity that is selected, moved and deleted as one event: it stands for its own events in the
 * event list, as long as it has any.
 */
public abstract class SingleEventEntity extends EventsEntity {
	private static final long serialVersionUID = 1L;

	public SingleEventEntity(SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
	}

	protected abstract boolean hasEvents();

	@Override
	public Event getFirstEvent() {
		return hasEvents() ? this : null;
	}

	@Override
	public Event getLastEvent() {
		return hasEvents() ? this : null;
	}

	@Override
	public ArrayList<Event> getEventsList() {
		ArrayList<Event> list = new ArrayList<Event>();
		if (hasEvents()) {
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
		return hasEvents() && contains(coord) ? this : null;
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
		if (!hasEvents() || oldVideoStartTime == newVideoStartTime) {
			return false;
		}
		Duration shift = Duration.ts(newVideoStartTime - oldVideoStartTime);
		setStartTimeInfo(getStartTimeInfo().add(shift));
		setEndTimeInfo(getEndTimeInfo().add(shift));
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
}
