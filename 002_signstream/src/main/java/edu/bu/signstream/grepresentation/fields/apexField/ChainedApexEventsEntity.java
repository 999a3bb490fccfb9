package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.Painter;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * An apex chain: an optional onset and initial hold, the value (or labelled text value), and an
 * optional final hold and offset, contiguous in time.
 */
public class ChainedApexEventsEntity extends EventsEntity {
	private static final long serialVersionUID = 1L;

	public static final String ONSET_ID = "800000";
	public static final String INITIAL_HOLD_ID = "800001";
	public static final String FINAL_HOLD_ID = "800002";
	public static final String OFFSET_ID = "800003";

	protected ChainedApexEvent onset;
	protected ChainedApexEvent initialHold;
	protected ChainedApexEvent value;
	protected ApexChainedApexEvent textValue;
	protected ChainedApexEvent finalHold;
	protected ChainedApexEvent offset;

	private boolean lockedApexPhonAlignments = false;

	public ChainedApexEventsEntity(ChainedApexEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		setID(Util.getLongUniqueNumber());
		onset = collection.getOnsetEvent();
		initialHold = collection.getInitialHoldEvent();
		value = collection.getValueEvent();
		textValue = collection.getTextValueEvent();
		finalHold = collection.getFinalHoldEvent();
		offset = collection.getOffsetEvent();
	}

	public Event getValueOrTextValueEvent() {
		return textValue != null ? textValue : value;
	}

	public ApexChainedApexEvent getTextValue() {
		return textValue;
	}

	public ChainedApexEvent getValue() {
		return value;
	}

	public ChainedApexEvent getOnset() {
		return onset;
	}

	public ChainedApexEvent getOffset() {
		return offset;
	}

	public ChainedApexEvent getInitialHold() {
		return initialHold;
	}

	public ChainedApexEvent getFinalHold() {
		return finalHold;
	}

	public boolean isLockedApexPhonAlignments() {
		return lockedApexPhonAlignments;
	}

	public void setLockedApexPhonAlignments(boolean locked) {
		this.lockedApexPhonAlignments = locked;
	}

	@Override
	public ArrayList<Event> getEventsList() {
		ArrayList<Event> list = new ArrayList<Event>();
		for (Event e : new Event[] { onset, initialHold, value, textValue, finalHold, offset }) {
			if (e != null) {
				list.add(e);
			}
		}
		return list;
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		ArrayList<String> list = new ArrayList<String>();
		if (onset == null)
			list.add("onset");
		if (offset == null)
			list.add("offset");
		return list;
	}

	@Override
	public Event getFirstEvent() {
		ArrayList<Event> list = getEventsList();
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Event getLastEvent() {
		ArrayList<Event> list = getEventsList();
		return list.isEmpty() ? null : list.get(list.size() - 1);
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
	public void setStartTimeInfo(Time time) {
		Event first = getFirstEvent();
		if (first != null) {
			first.setStartTimeInfo(time);
		}
	}

	@Override
	public void setEndTimeInfo(Time time) {
		Event last = getLastEvent();
		if (last != null) {
			last.setEndTimeInfo(time);
		}
	}

	/**
	 * The apex entities of this field ordered by start.
	 */
	protected ArrayList<ChainedApexEventsEntity> sortedFieldEntities() {
		ArrayList<ChainedApexEventsEntity> list = new ArrayList<ChainedApexEventsEntity>();
		for (Object o : getField().getEntities()) {
			ChainedApexEventsEntity e = (ChainedApexEventsEntity) o;
			if (e.getStartTimeInfo() != null) {
				list.add(e);
			}
		}
		list.sort((a, b) -> a.getStartTimeInfo().compareTo(b.getStartTimeInfo()));
		return list;
	}

	private ChainedApexEventsEntity neighbour(int step) {
		ArrayList<ChainedApexEventsEntity> list = sortedFieldEntities();
		int i = list.indexOf(this);
		if (i < 0 || i + step < 0 || i + step >= list.size()) {
			return null;
		}
		return list.get(i + step);
	}

	protected ChainedApexEventsEntity nextApexEntity() {
		return neighbour(1);
	}

	protected ChainedApexEventsEntity previousApexEntity() {
		return neighbour(-1);
	}

	/**
	 * Checks and, when allowed, moves the start of the selected phase (the value when none is
	 * selected); the phase before it keeps ending where this one starts. Returns the error code
	 * of a refusal, or null.
	 */
	public String setSelectedEventStartMovieTime(Time time) {
		Event event = getSelectedEvent() != null ? getSelectedEvent() : getValueOrTextValueEvent();
		if (time.greaterThan(event.getEndTimeInfo())) {
			return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
		}
		ArrayList<Event> list = getEventsList();
		int i = list.indexOf(event);
		if (i == 0) {
			ChainedApexEventsEntity prev = previousApexEntity();
			if (prev != null && time.lessThanOrEq(prev.getEndTimeInfo())) {
				return ErrorMessages.CHAINS_CANNOT_OVERLAP;
			}
		} else {
			Event before = list.get(i - 1);
			if (time.lessThan(before.getStartTimeInfo())) {
				return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
			}
			before.setEndTimeInfo(time);
		}
		event.setStartTimeInfo(time);
		return null;
	}

	/**
	 * Checks and, when allowed, moves the end of the selected phase (the value when none is
	 * selected); the phase after it keeps starting where this one ends. Returns the error code of
	 * a refusal, or null.
	 */
	public String setSelectedEventEndMovieTime(Time time) {
		Event event = getSelectedEvent() != null ? getSelectedEvent() : getValueOrTextValueEvent();
		if (time.lessThan(event.getStartTimeInfo())) {
			return ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
		}
		ArrayList<Event> list = getEventsList();
		int i = list.indexOf(event);
		if (i == list.size() - 1) {
			ChainedApexEventsEntity next = nextApexEntity();
			if (next != null && time.greaterThanOrEq(next.getStartTimeInfo())) {
				return ErrorMessages.CHAINS_CANNOT_OVERLAP;
			}
		} else {
			Event after = list.get(i + 1);
			if (time.greaterThan(after.getEndTimeInfo())) {
				return ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
			}
			after.setStartTimeInfo(time);
		}
		event.setEndTimeInfo(time);
		return null;
	}

	/**
	 * Moves every phase by the change of the video start time, in timestamps.
	 */
	@Override
	public boolean adjustEntity(int oldVideoStartTime, int newVideoStartTime) {
		if (oldVideoStartTime == newVideoStartTime) {
			return false;
		}
		Duration shift = Duration.ts(newVideoStartTime - oldVideoStartTime);
		for (Event e : getEventsList()) {
			e.setStartTimeInfo(e.getStartTimeInfo().add(shift));
			e.setEndTimeInfo(e.getEndTimeInfo().add(shift));
		}
		return true;
	}

	@Override
	public Event getSelectedEvent() {
		for (Event e : getEventsList()) {
			if (e.isSelected()) {
				return e;
			}
		}
		return null;
	}

	@Override
	public Event getEventAt(double coord) {
		for (Event e : getEventsList()) {
			double s = e.getStartTimeCoordinate();
			double en = e.getEndTimeCoordinate();
			if (s == en) {
				s -= 3;
				en += 3;
			}
			if (s <= coord && coord <= en) {
				return e;
			}
		}
		return null;
	}

	@Override
	public boolean selectEvent(double x) {
		Event event = getEventAt(x);
		if (event == null) {
			return false;
		}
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
		Event v = getValueOrTextValueEvent();
		if (selected && getSelectedEvent() == null && v != null) {
			v.select();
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
	 * Clears the selection and highlighting of the entity and its phases.
	 */
	@Override
	public void reset() {
		selected = false;
		unhighlight();
		for (Event e : getEventsList()) {
			e.unselect();
			e.unhighlight();
		}
	}

	@Override
	public boolean delete() {
		getField().deleteEntity(this);
		return true;
	}

	/**
	 * The label of the phase with the given index in the event list (the apex's label for the
	 * value or an index beside the list).
	 */
	@Override
	public String getToolTipText(int eventIndex) {
		ArrayList<Event> events = getEventsList();
		Event e = eventIndex >= 0 && eventIndex < events.size() ? events.get(eventIndex) : null;
		if (e == null || e == textValue || e == value) {
			ChainedApexEvent v = (ChainedApexEvent) getValueOrTextValueEvent();
			return v == null ? "" : v.getText();
		}
		if (e == onset)
			return "onset";
		if (e == initialHold)
			return "initial hold";
		if (e == finalHold)
			return "final hold";
		return "offset";
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		addItem(entity, onset, ONSET_ID);
		addItem(entity, initialHold, INITIAL_HOLD_ID);
		if (value != null) {
			addItem(entity, value, value.getID());
		}
		if (textValue != null) {
			addItem(entity, textValue, textValue.getID());
		}
		addItem(entity, finalHold, FINAL_HOLD_ID);
		addItem(entity, offset, OFFSET_ID);
		entity.setLockedGesturePhoneAlignments(lockedApexPhonAlignments);
		entity.setLockedApexPhoneAlignments(lockedApexPhonAlignments);
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	private static void addItem(SS3Entity entity, ChainedApexEvent event, String id) {
		if (event != null && event.getStartTimeInfo() != null) {
			SS3Item item = event.createSS3Item(id);
			entity.addItem(item);
		}
	}

	/**
	 * The value is drawn as a value interval with its label, the onset and offset as ramps and the
	 * holds as holds.
	 */
	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		Painter painter = segmentPanel.getPainter();
		Color color = color();
		String fieldID = getField().getFieldID();
		for (Event e : getEventsList()) {
			if (e.getStartTimeInfo() == null) {
				continue;
			}
			double x0 = e.getStartTimeCoordinate();
			double x1 = e.getEndTimeCoordinate();
			boolean sel = e.isSelected();
			if (e == onset) {
				painter.paintRamp(g2, x0, x1, y, true, color, sel);
			} else if (e == offset) {
				painter.paintRamp(g2, x0, x1, y, false, color, sel);
			} else if (e == initialHold || e == finalHold) {
				painter.paintHold(g2, x0, x1, y, color, sel);
			} else {
				if (x0 == x1) {
					painter.paintPoint(g2, x0, y, color, sel);
				} else {
					painter.paintInterval(g2, x0, x1, y, color, sel);
				}
				painter.paintText(g2, fieldID, ((ChainedApexEvent) e).getText(), x0, x1, y, font, color);
			}
		}
	}
}
