package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.MultiEventEntity;
import edu.bu.signstream.grepresentation.fields.Painter;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * An entity made of consecutive events: an optional onset and initial hold, the value (or the text
 * value of hand and gloss fields), an optional final hold and offset. Each event ends where the
 * next one starts.
 */
public class ChainedEventsEntity extends MultiEventEntity {
	private static final long serialVersionUID = 1L;

	/** Item IDs of the links other than the value. */
	public static final String ONSET_ID = "500000";
	public static final String INITIAL_HOLD_ID = "500001";
	public static final String FINAL_HOLD_ID = "500002";
	public static final String OFFSET_ID = "500003";

	/** Entries of getEventsToAdd. */
	public static final String ADD_ONSET = "Add Onset";
	public static final String ADD_OFFSET = "Add Offset";

	/** Length, in video frames, of an added onset or offset. */
	private static final int TRANSITION_FRAMES = 3;

	private ChainedEvent onset = null;
	private ChainedEvent initialHold = null;
	private ChainedEvent value = null;
	private ChainedEvent textValue = null;
	private ChainedEvent finalHold = null;
	private ChainedEvent offset = null;

	private boolean lockedGlossPhonAlignments = false;

	/**
	 * An entity with no collection; a subclass keeps its own events and overrides the event
	 * accessors.
	 */
	protected ChainedEventsEntity(SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
	}

	public ChainedEventsEntity(ChainedEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		onset = collection.getOnsetEvent();
		initialHold = collection.getInitialHoldEvent();
		value = collection.getValueEvent();
		textValue = collection.getTextValueEvent();
		finalHold = collection.getFinalHoldEvent();
		offset = collection.getOffsetEvent();
	}

	// ---------------------------------------------------------------- events

	public ChainedEvent getOnset() {
		return onset;
	}

	public void setOnsetEvent(ChainedEvent onset) {
		this.onset = onset;
	}

	public ChainedEvent getInitialHold() {
		return initialHold;
	}

	public void setInitialHoldEvent(ChainedEvent initialHold) {
		this.initialHold = initialHold;
	}

	public ChainedEvent getValue() {
		return value;
	}

	public void setValueEvent(ChainedEvent value) {
		this.value = value;
	}

	public ChainedEvent getTextValue() {
		return textValue;
	}

	public ChainedEvent getFinalHold() {
		return finalHold;
	}

	public void setFinalHoldEvent(ChainedEvent finalHold) {
		this.finalHold = finalHold;
	}

	public ChainedEvent getOffset() {
		return offset;
	}

	public void setOffsetEvent(ChainedEvent offset) {
		this.offset = offset;
	}

	/**
	 * The text value when there is one, otherwise the value.
	 */
	public Event getValueOrTextValueEvent() {
		return getTextValue() != null ? getTextValue() : getValue();
	}

	/**
	 * The events in time order.
	 */
	@Override
	public ArrayList<Event> getEventsList() {
		ArrayList<Event> events = new ArrayList<Event>();
		Event[] chain = { getOnset(), getInitialHold(), getValueOrTextValueEvent(), getFinalHold(), getOffset() };
		for (Event event : chain) {
			if (event != null) {
				events.add(event);
			}
		}
		return events;
	}

	public boolean isLockedGlossPhonAlignments() {
		return lockedGlossPhonAlignments;
	}

	public void setLockedGlossPhonAlignments(boolean lockedGlossPhonAlignments) {
		this.lockedGlossPhonAlignments = lockedGlossPhonAlignments;
	}

	// ---------------------------------------------------------------- times

	/**
	 * Moves the start of the selected event, or of the first event when none is selected. The event
	 * before it ends at the same time, so the chain stays closed.
	 */
	@Override
	public void setStartTimeInfo(Time time) {
		ArrayList<Event> events = getEventsList();
		Event target = target(events, true);
		if (target == null) {
			return;
		}
		target.setStartTimeInfo(time);
		int index = events.indexOf(target);
		if (index > 0) {
			events.get(index - 1).setEndTimeInfo(time);
		}
	}

	/**
	 * Moves the end of the selected event, or of the last event when none is selected. The event
	 * after it starts at the same time.
	 */
	@Override
	public void setEndTimeInfo(Time time) {
		ArrayList<Event> events = getEventsList();
		Event target = target(events, false);
		if (target == null) {
			return;
		}
		target.setEndTimeInfo(time);
		int index = events.indexOf(target);
		if (index >= 0 && index < events.size() - 1) {
			events.get(index + 1).setStartTimeInfo(time);
		}
	}

	private Event target(ArrayList<Event> events, boolean first) {
		Event selected = getSelectedEvent();
		if (selected != null && events.contains(selected)) {
			return selected;
		}
		if (events.isEmpty()) {
			return null;
		}
		return first ? events.get(0) : events.get(events.size() - 1);
	}

	/**
	 * One video frame, the step of the video range.
	 */
	protected Duration frame() {
		TimeRange range = SS3Singleton.getVideoTimeRange();
		return new Duration(range.step(), range.unit());
	}

	/**
	 * Null if the start of the selected event (the first event when none is selected) may move to
	 * the given time, otherwise the error code. The start has to stay before the event's end and
	 * after the start of the event before it; the first event may not start before the end of the
	 * previous entity.
	 */
	public String canSetSelectedEventStartMovieTime(Time time) {
		ArrayList<Event> events = getEventsList();
		Event target = target(events, true);
		if (target == null) {
			return null;
		}
		if (!time.lessThan(target.getEndTimeInfo())) {
			return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
		}
		int index = events.indexOf(target);
		if (index > 0) {
			Event before = events.get(index - 1);
			if (!time.greaterThan(before.getStartTimeInfo())) {
				if (target == getValueOrTextValueEvent()) {
					return before == getOnset() ? ErrorMessages.SET_START_VALUE_CANT_DELETE_ONSET
							: ErrorMessages.SET_START_VALUE__CANT_DELETE_INITIAL_HOLD;
				}
				if (target == getFinalHold()) {
					return ErrorMessages.SET_START_FINAL_HOLD_CANT_DELETE_VALUE;
				}
				if (target == getOffset()) {
					return before == getFinalHold() ? ErrorMessages.SET_START_OFFSET_CANT_DELETE_FINAL_HOLD
							: ErrorMessages.SET_START_OFFSET_CANT_DELETE_VALUE;
				}
				return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
			}
			return null;
		}
		ChainedEventsEntity previous = getPreviousEntity();
		if (previous != null && time.lessThan(previous.getEndTimeInfo())) {
			return ErrorMessages.CHAINS_CANNOT_OVERLAP;
		}
		return null;
	}

	/**
	 * Null if the end of the selected event (the last event when none is selected) may move to the
	 * given time, otherwise the error code. The end has to stay after the event's start and before
	 * the end of the event after it; the last event may not end after the start of the next
	 * entity.
	 */
	public String canSetSelectedEventEndMovieTime(Time time) {
		ArrayList<Event> events = getEventsList();
		Event target = target(events, false);
		if (target == null) {
			return null;
		}
		if (!time.greaterThan(target.getStartTimeInfo())) {
			return ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
		}
		int index = events.indexOf(target);
		if (index < events.size() - 1) {
			Event after = events.get(index + 1);
			if (!time.lessThan(after.getEndTimeInfo())) {
				if (target == getOnset()) {
					return after == getInitialHold() ? ErrorMessages.SET_END_ONSET_CANT_DELETE_INITIAL_HOLD
							: ErrorMessages.SET_END_INITIAL_HOLD_CANT_DELETE_VALUE;
				}
				if (target == getInitialHold()) {
					return ErrorMessages.SET_END_INITIAL_HOLD_CANT_DELETE_VALUE;
				}
				return ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
			}
			return null;
		}
		ChainedEventsEntity next = getNextEntity();
		if (next != null && time.greaterThan(next.getStartTimeInfo())) {
			return ErrorMessages.CHAINS_CANNOT_OVERLAP;
		}
		return null;
	}

	/**
	 * Adds an onset of up to three frames before the first event. It stops a frame after the end
	 * of the previous entity; when there is no room left the overlap error code is returned.
	 */
	public String addOnsetEvent() {
		if (getOnset() != null) {
			return null;
		}
		Time start = getStartTimeInfo();
		Duration frame = frame();
		Time onsetStart = start.subtract(frame.multiply(TRANSITION_FRAMES));
		ChainedEventsEntity previous = getPreviousEntity();
		if (previous != null && onsetStart.lessThan(previous.getEndTimeInfo().add(frame))) {
			onsetStart = previous.getEndTimeInfo().add(frame);
		}
		if (onsetStart.lessThan(start.range().zero())) {
			onsetStart = start.range().zero();
		}
		if (!onsetStart.lessThan(start)) {
			return ErrorMessages.CHAINS_CANNOT_OVERLAP;
		}
		setOnsetEvent(new ChainedEvent(new SS3Item(ONSET_ID, onsetStart, start), segmentPanel));
		getOnset().setText(Constants.ONSET);
		return null;
	}

	/**
	 * Adds an offset of up to three frames after the last event. It stops a frame before the start
	 * of the next entity, and at the end of the range; when there is no room left the overlap error
	 * code is returned.
	 */
	public String addOffsetEvent() {
		if (getOffset() != null) {
			return null;
		}
		Time end = getEndTimeInfo();
		Duration frame = frame();
		Time offsetEnd = end.add(frame.multiply(TRANSITION_FRAMES));
		ChainedEventsEntity next = getNextEntity();
		if (next != null && offsetEnd.greaterThan(next.getStartTimeInfo().subtract(frame))) {
			offsetEnd = next.getStartTimeInfo().subtract(frame);
		}
		offsetEnd = offsetEnd.clamp(end.range().interval());
		if (!offsetEnd.greaterThan(end)) {
			return ErrorMessages.CHAINS_CANNOT_OVERLAP;
		}
		setOffsetEvent(new ChainedEvent(new SS3Item(OFFSET_ID, end, offsetEnd), segmentPanel));
		getOffset().setText(Constants.OFFSET);
		return null;
	}

	/**
	 * The entity of the same field that starts first at or after the end of this one.
	 */
	public ChainedEventsEntity getNextEntity() {
		Time end = getEndTimeInfo();
		if (end == null || getField() == null) {
			return null;
		}
		ChainedEventsEntity next = null;
		for (Object obj : getField().getEntities()) {
			if (obj == this || !(obj instanceof ChainedEventsEntity)) {
				continue;
			}
			ChainedEventsEntity e = (ChainedEventsEntity) obj;
			Time start = e.getStartTimeInfo();
			if (start != null && !start.lessThan(end) && (next == null || start.lessThan(next.getStartTimeInfo()))) {
				next = e;
			}
		}
		return next;
	}

	/**
	 * The entity of the same field that ends last at or before the start of this one.
	 */
	public ChainedEventsEntity getPreviousEntity() {
		Time start = getStartTimeInfo();
		if (start == null || getField() == null) {
			return null;
		}
		ChainedEventsEntity previous = null;
		for (Object obj : getField().getEntities()) {
			if (obj == this || !(obj instanceof ChainedEventsEntity)) {
				continue;
			}
			ChainedEventsEntity e = (ChainedEventsEntity) obj;
			Time end = e.getEndTimeInfo();
			if (end != null && !end.greaterThan(start) && (previous == null || end.greaterThan(previous.getEndTimeInfo()))) {
				previous = e;
			}
		}
		return previous;
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		ArrayList<String> toAdd = new ArrayList<String>();
		if (getOnset() == null) {
			toAdd.add(ADD_ONSET);
		}
		if (getOffset() == null) {
			toAdd.add(ADD_OFFSET);
		}
		return toAdd;
	}

	// ---------------------------------------------------------------- selection

	@Override
	public Event getEventAt(double coordinate) {
		return eventAt(coordinate, 5);
	}

	/**
	 * Selects the event drawn over the coordinate and unselects the others.
	 */
	@Override
	public boolean selectEvent(double coordinate) {
		Event event = getEventAt(coordinate);
		if (event == null) {
			return false;
		}
		for (Event e : getEventsList()) {
			if (e != event) {
				e.unselect();
			}
		}
		event.select();
		selected = false;
		return true;
	}

	/**
	 * Selects the entity and its first event.
	 */
	@Override
	public boolean select() {
		ArrayList<Event> events = getEventsList();
		for (Event e : events) {
			e.unselect();
		}
		if (!events.isEmpty()) {
			events.get(0).select();
		}
		selected = true;
		return true;
	}

	@Override
	public boolean unselect() {
		boolean changed = selected || getSelectedEvent() != null;
		for (Event e : getEventsList()) {
			e.unselect();
		}
		selected = false;
		return changed;
	}

	@Override
	public boolean selectEventIfEntitySelected() {
		if (!selected) {
			return false;
		}
		selected = false;
		if (getSelectedEvent() == null && getFirstEvent() != null) {
			getFirstEvent().select();
		}
		return true;
	}

	@Override
	public boolean delete() {
		if (getField() == null) {
			return false;
		}
		getField().deleteEntity(this);
		return true;
	}

	// ---------------------------------------------------------------- display

	/**
	 * The label of an event: its text, or the coding-scheme label of its value ID.
	 */
	protected String label(Event event) {
		if (!(event instanceof ChainedEvent)) {
			return "";
		}
		ChainedEvent ce = (ChainedEvent) event;
		if (ce.getText() != null && !ce.getText().isEmpty()) {
			return ce.getText();
		}
		if (segmentPanel == null || getField() == null) {
			return "";
		}
		String valueLabel = segmentPanel.getPainter().getValueLabel(getField().getFieldID(), ce.getID());
		return valueLabel == null ? "" : valueLabel;
	}

	/**
	 * The label of the value, e.g. for lists and tool tips.
	 */
	public String getText() {
		Event event = getValueOrTextValueEvent();
		return event == null ? "" : label(event);
	}

	private String role(Event event) {
		if (event == getOnset()) {
			return "onset";
		}
		if (event == getOffset()) {
			return "offset";
		}
		if (event == getInitialHold()) {
			return "initial hold";
		}
		if (event == getFinalHold()) {
			return "final hold";
		}
		return label(event);
	}

	@Override
	public String getToolTipText(int eventIndex) {
		ArrayList<Event> events = getEventsList();
		Event event = eventIndex >= 0 && eventIndex < events.size() ? events.get(eventIndex) : getValueOrTextValueEvent();
		if (event == null) {
			return null;
		}
		return String.format("%s [%.3f s - %.3f s]", role(event), event.getStartTimeInfo().absolute().as(TimeUnit.SECOND),
				event.getEndTimeInfo().absolute().as(TimeUnit.SECOND));
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		Painter painter = segmentPanel.getPainter();
		Color color = color();
		String fieldID = getField().getFieldID();
		for (Event event : getEventsList()) {
			double x0 = event.getStartTimeCoordinate();
			double x1 = event.getEndTimeCoordinate();
			boolean sel = event.isSelected();
			if (event == getOnset()) {
				painter.paintRamp(g2, x0, x1, y, true, color, sel);
			} else if (event == getOffset()) {
				painter.paintRamp(g2, x0, x1, y, false, color, sel);
			} else if (event == getInitialHold() || event == getFinalHold()) {
				painter.paintHold(g2, x0, x1, y, color, sel);
			} else {
				if (x0 == x1) {
					painter.paintPoint(g2, x0, y, color, sel);
				} else {
					painter.paintInterval(g2, x0, x1, y, color, sel);
				}
				painter.paintText(g2, fieldID, label(event), x0, x1, y, font, color);
			}
		}
	}

	// ---------------------------------------------------------------- saving

	/**
	 * The entity as it is saved: one item per event, the links other than the value under their
	 * fixed IDs.
	 */
	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		entity.setColor(getColor());
		entity.setLockedGlossPhoneAlignments(lockedGlossPhonAlignments);
		entity.setParentEntities(getParentEntities());
		for (Event event : getEventsList()) {
			if (!(event instanceof ChainedEvent)) {
				continue;
			}
			SS3Item item = ((ChainedEvent) event).getSS3Item();
			if (event == getOnset()) {
				item.setId(ONSET_ID);
			} else if (event == getInitialHold()) {
				item.setId(INITIAL_HOLD_ID);
			} else if (event == getFinalHold()) {
				item.setId(FINAL_HOLD_ID);
			} else if (event == getOffset()) {
				item.setId(OFFSET_ID);
			}
			entity.addItem(item);
		}
		return entity;
	}
}
