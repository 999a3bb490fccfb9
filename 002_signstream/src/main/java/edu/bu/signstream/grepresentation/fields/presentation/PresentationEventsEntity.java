/*
 * Wraps a single PresentationEvent as an entity: the ID, the time setters and the shown text all
 * go to that event and, through it, to its gloss window item. Selection is split between the
 * entity's own flag and the event's flag, and the select methods move it between the two. The
 * dependent list is only kept here; PresentationField.deleteEntity walks it to remove the copies
 * when an utterance is deleted.
 */
package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.MultiEventEntity;
import edu.bu.signstream.grepresentation.fields.Painter;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The entity of one utterance. Its ID and times are those of its event's SS3GlossWindowItem. An
 * utterance of a temporal partition row keeps its copies in the segment tiers as dependent
 * entities.
 */
public class PresentationEventsEntity extends MultiEventEntity {
	private static final long serialVersionUID = 1L;

	private PresentationEvent event;
	/**
	 * This is a live list handed out by getDependentEntities. PresentationField.deleteEntity
	 * copies it before deleting each dependent and then clears it.
	 */
	private ArrayList<PresentationEventsEntity> dependentEntities = new ArrayList<PresentationEventsEntity>();

	public PresentationEventsEntity(PresentationEvent event, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		this.event = event;
	}

	public PresentationEvent getEvent() {
		return event;
	}

	public SS3GlossWindowItem getSS3GlossWindowItem() {
		return event.getSS3GlossWindowItem();
	}

	@Override
	public String getID() {
		return event.getID();
	}

	@Override
	public void setID(String id) {
		event.setID(id);
	}

	public void addDependentEntity(PresentationEventsEntity entity) {
		// contains uses equals, so adding the same entity twice keeps a single entry.
		if (!dependentEntities.contains(entity)) {
			dependentEntities.add(entity);
		}
	}

	public void removeDependentEntity(PresentationEventsEntity entity) {
		dependentEntities.remove(entity);
	}

	public ArrayList<PresentationEventsEntity> getDependentEntities() {
		return dependentEntities;
	}

	/**
	 * A copy over a copy of the item (same label and times, no ID yet), in the same field and with
	 * no dependents.
	 */
	@Override
	public EventsEntity clone() {
		// Building the event makes the cloned item point at the new event, so the original item
		// stays tied to this entity's event.
		PresentationEvent clonedEvent = new PresentationEvent(getSS3GlossWindowItem().clone(), segmentPanel);
		return new PresentationEventsEntity(clonedEvent, segmentPanel, getField());
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		event.setStartTimeInfo(startTimeInfo);
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		event.setEndTimeInfo(endTimeInfo);
	}

	@Override
	public ArrayList<Event> getEventsList() {
		// A new one-element list is built on each call, so changes to it do not reach the entity.
		ArrayList<Event> events = new ArrayList<Event>();
		events.add(event);
		return events;
	}

	@Override
	public Event getEventAt(double coordinate) {
		return contains(coordinate) ? event : null;
	}

	@Override
	public boolean selectEvent(double coordinate) {
		if (!contains(coordinate)) {
			return false;
		}
		event.select();
		return true;
	}

	@Override
	public boolean select() {
		selected = true;
		event.select();
		return true;
	}

	@Override
	public boolean unselect() {
		// Reports a change if either flag was set; for example, it returns true when only the
		// event was selected.
		boolean changed = selected || event.isSelected();
		selected = false;
		event.unselect();
		return changed;
	}

	@Override
	public boolean selectEventIfEntitySelected() {
		if (!selected) {
			return false;
		}
		// Moves the selection from the entity to its event: with the entity selected and the event
		// not, this leaves the entity unselected and the event selected, and returns true.
		selected = false;
		event.select();
		return true;
	}

	@Override
	public boolean delete() {
		// Returns true whenever there is a field, even if the field holds no such entity and does
		// nothing.
		if (getField() == null) {
			return false;
		}
		getField().deleteEntity(this);
		return true;
	}

	@Override
	public String getToolTipText(int eventIndex) {
		// eventIndex is ignored because there is only one event. Times are absolute seconds with
		// three decimals in the default locale, e.g. "U3 [1.250 s - 2.500 s]".
		return String.format("%s [%.3f s - %.3f s]", event.getText(), getStartTimeInfo().absolute().as(TimeUnit.SECOND),
				getEndTimeInfo().absolute().as(TimeUnit.SECOND));
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		Painter painter = segmentPanel.getPainter();
		double x0 = getStartTimeCoordinate();
		double x1 = getEndTimeCoordinate();
		// The interval is drawn highlighted when either the entity or its event is selected.
		painter.paintInterval(g2, x0, x1, y, color(), isSelected() || event.isSelected());
		painter.paintText(g2, getField().getFieldID(), event.getText(), x0, x1, y, font, color());
	}

	/**
	 * The utterance as a one-item entity.
	 */
	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		// The item reuses the entity's ID and takes the label as its text. The returned entity is
		// built fresh on each call.
		SS3Item item = new SS3Item(getID(), getStartTimeInfo(), getEndTimeInfo());
		item.setText(event.getText());
		entity.addItem(item);
		return entity;
	}

	@Override
	public String toString() {
		return "PresentationEventsEntity: " + event.getText() + ", " + super.toString();
	}
}
