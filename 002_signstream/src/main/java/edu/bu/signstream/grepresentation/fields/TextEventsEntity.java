/*
 * Keeps a text with its own start and end times and answers the event API by offering itself as
 * the one event: first, last, event list, hit test and selected event all return this entity.
 * Selection is the inherited flag alone, so select and unselect report whether it changed, and the
 * calls that switch between entity and event selection do nothing. A change of video start shifts
 * both times by the same timestamps, and saving builds a new one-item text entity from the current
 * text and times.
 */
package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Base of the entities that are a piece of text in a row rather than a chain of events. The entity
 * is its own single event, so the toolbar sets its start and end directly.
 */
public abstract class TextEventsEntity extends EventsEntity {
	private static final long serialVersionUID = 1L;

	private String text;
	private Time startTimeInfo;
	private Time endTimeInfo;

	protected TextEventsEntity(String text, Time startTimeInfo, Time endTimeInfo, SignStreamSegmentPanel segmentPanel,
			Field field) {
		super(segmentPanel, field);
		this.text = text;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	@Override
	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		this.startTimeInfo = startTimeInfo;
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		this.endTimeInfo = endTimeInfo;
	}

	@Override
	public Event getFirstEvent() {
		return this;
	}

	@Override
	public Event getLastEvent() {
		return this;
	}

	@Override
	public ArrayList<Event> getEventsList() {
		// A new list is built on each call, so callers that change it leave the entity as it was.
		ArrayList<Event> events = new ArrayList<Event>();
		events.add(this);
		return events;
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		return new ArrayList<String>();
	}

	@Override
	public Event getEventAt(double coordinate) {
		return contains(coordinate) ? this : null;
	}

	@Override
	public Event getSelectedEvent() {
		return selected ? this : null;
	}

	@Override
	public boolean selectEvent(double coordinate) {
		if (!contains(coordinate)) {
			return false;
		}
		// Returns false both when the coordinate misses and when the text was already selected.
		return select();
	}

	@Override
	public boolean select() {
		// The change is taken before the flag is set, so a second select returns false: first call
		// true, second false.
		boolean changed = !selected;
		selected = true;
		return changed;
	}

	@Override
	public boolean unselect() {
		boolean changed = selected;
		selected = false;
		return changed;
	}

	/**
	 * The text is its own event, so there is no other level of selection to switch to.
	 */
	@Override
	public boolean selectEventIfEntitySelected() {
		return false;
	}

	@Override
	public boolean selectEntityIfEventSelected() {
		return false;
	}

	@Override
	public void reset() {
		unselect();
		unhighlight();
	}

	@Override
	public boolean delete() {
		// Without a field there is no list to remove it from, so nothing changes and false is
		// returned.
		if (getField() == null) {
			return false;
		}
		getField().deleteEntity(this);
		return true;
	}

	@Override
	public boolean adjustEntity(int oldVideoStartTime, int newVideoStartTime) {
		if (oldVideoStartTime == newVideoStartTime) {
			return false;
		}
		// The shift is new minus old; e.g. old 100 and new 250 add 150 timestamps to both ends, so
		// the length is kept.
		Duration shift = Duration.ts(newVideoStartTime - oldVideoStartTime);
		startTimeInfo = startTimeInfo.add(shift);
		endTimeInfo = endTimeInfo.add(shift);
		return true;
	}

	@Override
	public String getToolTipText(int eventIndex) {
		// The argument is not used; the start is shown in seconds with three decimals after the
		// text.
		return String.format("%s [%.3f s]", text, startTimeInfo.absolute().as(TimeUnit.SECOND));
	}

	/**
	 * Writes the text from its start, red while selected.
	 */
	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		if (font != null) {
			g2.setFont(font);
		}
		g2.setColor(isSelected() ? Color.RED : color());
		g2.drawString(text, (float) getStartTimeCoordinate(), (float) y);
	}

	/**
	 * The text as a one-item, text-only entity.
	 */
	@Override
	public SS3Entity getSS3Entity() {
		SS3Item item = new SS3Item(getID(), startTimeInfo, endTimeInfo);
		item.setText(text);
		item.setTextOnly(true);
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.addItem(item);
		return entity;
	}
}
