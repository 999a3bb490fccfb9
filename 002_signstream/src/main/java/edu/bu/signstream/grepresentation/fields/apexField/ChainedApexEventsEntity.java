/*
 * Keeps the phases of one apex in separate fields and exposes them in time order through
 * getEventsList, which the edge setters, tooltips and painting all rely on. Moving an edge of one
 * phase also moves the touching edge of the neighbouring phase, so the chain stays contiguous. An
 * edit at either end of the chain is refused when it would reach the previous or next apex.
 * getSS3Entity writes each present phase as one item, the ramps and holds under reserved IDs and
 * the value under its own ID.
 */
package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.MultiEventEntity;
import edu.bu.signstream.grepresentation.fields.Painter;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * An apex chain: an optional onset and initial hold, the value (or labelled text value), and an
 * optional final hold and offset, contiguous in time.
 */
public class ChainedApexEventsEntity extends MultiEventEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Reserved item IDs that mark the phases in storage; ApexField reads any other item ID back as
	 * the value.
	 */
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

	/**
	 * Saved into both the gesture and the apex lock flags of the stored entity.
	 */
	private boolean lockedApexPhonAlignments = false;

	public ChainedApexEventsEntity(ChainedApexEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		// This fresh ID is overwritten by loaders with the stored one.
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
		// The array order is the chain's time order. Null phases are left out, so list neighbours
		// are the phases actually present, and index 0 and the last index decide which checks the
		// edge setters run.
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
		// Only the ramps are offered for adding; the holds never appear in this list.
		if (onset == null)
			list.add("onset");
		if (offset == null)
			list.add("offset");
		return list;
	}

	@Override
	public void setStartTimeInfo(Time time) {
		// Only the first event's start moves, without the overlap and order checks that
		// setSelectedEventStartMovieTime applies.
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

	protected ChainedApexEventsEntity nextApexEntity() {
		return (ChainedApexEventsEntity) neighbour(1);
	}

	protected ChainedApexEventsEntity previousApexEntity() {
		return (ChainedApexEventsEntity) neighbour(-1);
	}

	/**
	 * Checks and, when allowed, moves the start of the selected phase (the value when none is
	 * selected); the phase before it keeps ending where this one starts. Returns the error code
	 * of a refusal, or null.
	 */
	public String setSelectedEventStartMovieTime(Time time) {
		// When no phase is selected, the value is used, and the text value takes precedence when
		// it is present.
		Event event = getSelectedEvent() != null ? getSelectedEvent() : getValueOrTextValueEvent();
		if (time.greaterThan(event.getEndTimeInfo())) {
			return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
		}
		ArrayList<Event> list = getEventsList();
		int i = list.indexOf(event);
		// The first phase borders the previous apex. A start at or before that apex's end is
		// refused, so chains that merely touch count as overlapping.
		if (i == 0) {
			ChainedApexEventsEntity prev = previousApexEntity();
			if (prev != null && time.lessThanOrEq(prev.getEndTimeInfo())) {
				return ErrorMessages.CHAINS_CANNOT_OVERLAP;
			}
		} else {
			// Example: with an onset from 10 to 12 and a value from 12 to 20, moving the value
			// start to 11 passes because 11 is not before 10, giving an onset of 10–11 and a value
			// of 11–20; moving it to 9 is refused.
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
		// This mirrors the start case: the last phase may not reach the next apex's start, and an
		// inner phase may not end past the end of the phase after it.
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

	@Override
	public Event getEventAt(double coord) {
		return eventAt(coord, 3);
	}

	@Override
	public boolean selectEventIfEntitySelected() {
		Event v = getValueOrTextValueEvent();
		// Acts only when the entity is selected and none of its phases is; the return value tells
		// whether a phase was selected here.
		if (selected && getSelectedEvent() == null && v != null) {
			v.select();
			return true;
		}
		return false;
	}

	/**
	 * The label of the phase with the given index in the event list (the apex's label for the
	 * value or an index beside the list).
	 */
	@Override
	public String getToolTipText(int eventIndex) {
		ArrayList<Event> events = getEventsList();
		// An index outside the list falls through to the value's label, in the same way as the
		// value itself.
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
		// Only the offset reaches this line, because every other phase returned above.
		return "offset";
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		addItem(entity, onset, ONSET_ID);
		addItem(entity, initialHold, INITIAL_HOLD_ID);
		// The value keeps its own item ID, which differs from the reserved phase IDs, so ApexField
		// reads it back as the text value.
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
		// Phases without a start time are not written; events built with the panel-only
		// constructor have none until their times are set.
		if (event != null && event.getStartTimeInfo() != null) {
			entity.addItem(event.createSS3Item(id));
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
			// Roles are decided by identity. Anything that is not a ramp or a hold is the value or
			// the text value and gets a label.
			if (e == onset) {
				painter.paintRamp(g2, x0, x1, y, true, color, sel);
			} else if (e == offset) {
				painter.paintRamp(g2, x0, x1, y, false, color, sel);
			} else if (e == initialHold || e == finalHold) {
				painter.paintHold(g2, x0, x1, y, color, sel);
			} else {
				// A value whose start and end coordinates are equal is drawn as a point instead of
				// an interval.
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
