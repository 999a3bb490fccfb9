package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.Painter;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A gesture chain: an optional preparation and prestroke hold, the text value (stroke), and an
 * optional poststroke hold, retraction and relaxed phase, in that order in time. The gesture
 * hand entities (27005/27006) are plain chains; {@link GestureEventsEntity} adds the links of a
 * gesture to its dependent entities.
 */
public class GestureChainedEventsEntity extends ChainedEventsEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Items with these IDs are read back as phases; any other ID is read as the text value. The
	 * text value's own item ID must therefore never equal one of these.
	 */
	public static final String PREPARATION_ID = "700000";
	public static final String PRESTROKE_HOLD_ID = "700001";
	public static final String POSTSTROKE_HOLD_ID = "700002";
	public static final String RETRACTION_ID = "700003";
	public static final String RELAXED_ID = "700004";

	protected GestureChainedEvent preparation;
	protected GestureChainedEvent prestrokeHold;
	protected GestureEvent textValue;
	protected GestureChainedEvent poststrokeHold;
	protected GestureChainedEvent retraction;
	protected GestureChainedEvent relaxed;

	private boolean lockedGesturePhonAlignments = false;
	private boolean incompleteGesture = false;
	private boolean showUniqueNumber = false;
	/**
	 * Never null: setUniqueNumber and readFlags both keep "" for a missing number.
	 */
	private String uniqueNumber = "";

	/**
	 * The collection's events are taken over as they are, not copied. The collection must not be
	 * null.
	 */
	public GestureChainedEventsEntity(GestureChainedEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		preparation = collection.getPreparationEvent();
		prestrokeHold = collection.getPrestrokeHoldEvent();
		textValue = collection.getTextValueEvent();
		poststrokeHold = collection.getPoststrokeHoldEvent();
		retraction = collection.getRetractionEvent();
		relaxed = collection.getRelaxedEvent();
	}

	/**
	 * A chain read from its track, with the flags the stored entity carries.
	 */
	public GestureChainedEventsEntity(SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		// readFlags has to run after this(...), and it replaces the entity's ID with the stored
		// one.
		this(createCollection(entity, segmentPanel), segmentPanel, field);
		readFlags(entity);
	}

	/**
	 * Sorts the items of a stored gesture (or gesture hand) entity into its phases by item ID;
	 * any other item is the text value.
	 */
	public static GestureChainedEventsCollection createCollection(SS3Entity entity, SignStreamSegmentPanel segmentPanel) {
		GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
		// When two items fall into the same phase, the later one wins. Two text items therefore
		// keep only the last.
		for (SS3Item item : entity.getItemsAsList()) {
			String id = item.getId();
			if (id.equalsIgnoreCase(PREPARATION_ID)) {
				collection.setPreparationEvent(new GestureChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(RETRACTION_ID)) {
				collection.setRetractionEvent(new GestureChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(PRESTROKE_HOLD_ID)) {
				collection.setPrestrokeHoldEvent(new GestureChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(POSTSTROKE_HOLD_ID)) {
				collection.setPoststrokeHoldEvent(new GestureChainedEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(RELAXED_ID)) {
				collection.setRelaxedEvent(new GestureChainedEvent(item, segmentPanel));
			} else {
				collection.setTextValueEvent(new GestureEvent(item, segmentPanel));
			}
		}
		return collection;
	}

	/**
	 * Restores the flags a stored entity carries.
	 */
	private void readFlags(SS3Entity entity) {
		setID(entity.getID());
		setRefEntityId(entity.getRefEntityId());
		lockedGesturePhonAlignments = entity.isLockedGesturePhoneAlignments();
		incompleteGesture = entity.isIncompleteGesture();
		showUniqueNumber = entity.getShowUniqueNumber();
		if (entity.getUniqueNumber() != null) {
			uniqueNumber = entity.getUniqueNumber();
		}
	}

	// ---------------------------------------------------------------- phases

	@Override
	public GestureChainedEvent getTextValue() {
		return textValue;
	}

	@Override
	public Event getValueOrTextValueEvent() {
		return textValue;
	}

	public GestureChainedEvent getPreparation() {
		return preparation;
	}

	public GestureChainedEvent getPrestrokeHold() {
		return prestrokeHold;
	}

	public GestureChainedEvent getPoststrokeHold() {
		return poststrokeHold;
	}

	public GestureChainedEvent getRetraction() {
		return retraction;
	}

	public GestureChainedEvent getRelaxed() {
		return relaxed;
	}

	public void setPreparationEvent(GestureChainedEvent preparation) {
		this.preparation = preparation;
	}

	public void setPrestrokeHoldEvent(GestureChainedEvent prestrokeHold) {
		this.prestrokeHold = prestrokeHold;
	}

	public void setPoststrokeHoldEvent(GestureChainedEvent poststrokeHold) {
		this.poststrokeHold = poststrokeHold;
	}

	public void setRetractionEvent(GestureChainedEvent retraction) {
		this.retraction = retraction;
	}

	public void setRelaxedEvent(GestureChainedEvent relaxed) {
		this.relaxed = relaxed;
	}

	public String getText() {
		return textValue == null ? "" : textValue.getText();
	}

	/**
	 * The phases present, in time order.
	 */
	@Override
	public ArrayList<Event> getEventsList() {
		ArrayList<Event> list = new ArrayList<Event>();
		// This array order is the time order of the phases. getToolTipText indexes into the
		// resulting list, and the first and last entries are the ends of the chain.
		for (Event e : new Event[] { preparation, prestrokeHold, textValue, poststrokeHold, retraction, relaxed }) {
			if (e != null) {
				list.add(e);
			}
		}
		return list;
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		ArrayList<String> list = new ArrayList<String>();
		if (preparation == null)
			list.add("preparation");
		if (prestrokeHold == null)
			list.add("prestroke hold");
		if (poststrokeHold == null)
			list.add("poststroke hold");
		if (retraction == null)
			list.add("retraction");
		if (relaxed == null)
			list.add("relaxed");
		return list;
	}

	// ---------------------------------------------------------------- times

	/**
	 * Moves the start of the first phase.
	 */
	@Override
	public void setStartTimeInfo(Time time) {
		// Only the outer edge moves; inner phase boundaries stay where they are. With no phases
		// this does nothing.
		Event first = getFirstEvent();
		if (first != null) {
			first.setStartTimeInfo(time);
		}
	}

	/**
	 * Moves the end of the last phase.
	 */
	@Override
	public void setEndTimeInfo(Time time) {
		Event last = getLastEvent();
		if (last != null) {
			last.setEndTimeInfo(time);
		}
	}

	/**
	 * The neighbours of a gesture are taken from the entities of its field ordered by start.
	 */
	@Override
	public GestureChainedEventsEntity getNextEntity() {
		// The cast assumes every entity in the field is a GestureChainedEventsEntity.
		return (GestureChainedEventsEntity) neighbour(1);
	}

	@Override
	public GestureChainedEventsEntity getPreviousEntity() {
		return (GestureChainedEventsEntity) neighbour(-1);
	}

	/**
	 * Null when the selected phase (the value when none is selected) may start at the given time;
	 * otherwise the error code. The first phase may not reach back into the previous gesture.
	 */
	@Override
	public String canSetSelectedEventStartMovieTime(Time time) {
		// When no phase is selected, the text value must not be null.
		Event event = getSelectedEvent() != null ? getSelectedEvent() : textValue;
		// The check is strict, so a start equal to the end is allowed and gives a one-frame phase.
		if (time.greaterThan(event.getEndTimeInfo())) {
			return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
		}
		// Only the first phase is checked against the neighbouring gesture. Inner phases are
		// checked only against their own end.
		if (event == getFirstEvent()) {
			GestureChainedEventsEntity prev = getPreviousEntity();
			// Touching also counts as overlap. If the previous gesture ends at 100, a start of 100
			// is refused and 101 is allowed.
			if (prev != null && time.lessThanOrEq(prev.getEndTimeInfo())) {
				return ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
			}
		}
		return null;
	}

	/**
	 * Null when the selected phase (the value when none is selected) may end at the given time;
	 * otherwise the error code. The last phase may not reach into the next gesture.
	 */
	@Override
	public String canSetSelectedEventEndMovieTime(Time time) {
		Event event = getSelectedEvent() != null ? getSelectedEvent() : textValue;
		if (time.lessThan(event.getStartTimeInfo())) {
			return ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
		}
		if (event == getLastEvent()) {
			GestureChainedEventsEntity next = getNextEntity();
			// Same as the start check: if the next gesture starts at 200, an end of 200 is refused
			// and 199 is allowed.
			if (next != null && time.greaterThanOrEq(next.getStartTimeInfo())) {
				return ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- flags

	public boolean isLockedGesturePhonAlignments() {
		return lockedGesturePhonAlignments;
	}

	public void setLockedGesturePhonAlignments(boolean locked) {
		this.lockedGesturePhonAlignments = locked;
	}

	public boolean getIncompleteGesture() {
		return incompleteGesture;
	}

	public void setIncompleteGesture(boolean incompleteGesture) {
		this.incompleteGesture = incompleteGesture;
	}

	public boolean getShowUniqueNumber() {
		return showUniqueNumber;
	}

	public void setShowUniqueNumber(boolean showUniqueNumber) {
		this.showUniqueNumber = showUniqueNumber;
	}

	public String getUniqueNumber() {
		return uniqueNumber;
	}

	public void setUniqueNumber(String uniqueNumber) {
		this.uniqueNumber = uniqueNumber == null ? "" : uniqueNumber;
	}

	// ---------------------------------------------------------------- selection

	@Override
	public Event getEventAt(double coord) {
		return eventAt(coord, 3);
	}

	/**
	 * A gesture selects its phases as a MultiEventEntity does, not as a non-manual chain does.
	 */
	@Override
	public boolean selectEvent(double x) {
		Event event = getEventAt(x);
		if (event == null) {
			return false;
		}
		// Only one phase is selected at a time.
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
		// Selecting the whole entity with no phase selected picks the stroke.
		if (selected && getSelectedEvent() == null && textValue != null) {
			textValue.select();
			return true;
		}
		return false;
	}

	/**
	 * The label of the phase with the given index in the event list (the gesture's label for the
	 * stroke or an index beside the list).
	 */
	@Override
	public String getToolTipText(int eventIndex) {
		ArrayList<Event> events = getEventsList();
		// An index outside the list falls back to the gesture's text.
		Event e = eventIndex >= 0 && eventIndex < events.size() ? events.get(eventIndex) : null;
		if (e == null || e == textValue) {
			return getText();
		}
		if (e == preparation)
			return "preparation";
		if (e == prestrokeHold)
			return "prestroke hold";
		if (e == poststrokeHold)
			return "poststroke hold";
		if (e == retraction)
			return "retraction";
		// Every other phase has been ruled out, so the last one is the relaxed phase.
		return "relaxed";
	}

	// ---------------------------------------------------------------- model

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		// Items are added in time order. A phase with no start time is not written.
		addItem(entity, preparation, PREPARATION_ID);
		addItem(entity, prestrokeHold, PRESTROKE_HOLD_ID);
		// The text value keeps its own item ID rather than a phase ID. That is how it lands in the
		// text-value branch of createCollection on reload.
		if (textValue != null && textValue.getStartTimeInfo() != null) {
			entity.addItem(textValue.getSS3Item());
		}
		addItem(entity, poststrokeHold, POSTSTROKE_HOLD_ID);
		addItem(entity, retraction, RETRACTION_ID);
		addItem(entity, relaxed, RELAXED_ID);
		entity.setLockedGesturePhoneAlignments(lockedGesturePhonAlignments);
		entity.setIncompleteGesture(incompleteGesture);
		entity.setShowUniqueNumber(showUniqueNumber);
		entity.setUniqueNumber(uniqueNumber);
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	private static void addItem(SS3Entity entity, GestureChainedEvent event, String id) {
		if (event != null && event.getStartTimeInfo() != null) {
			entity.addItem(event.createSS3Item(id));
		}
	}

	// ---------------------------------------------------------------- painting

	/**
	 * The stroke is drawn as a value interval with its label (preceded by the gesture number when it
	 * is shown), the preparation as a rising ramp, the retraction and relaxed phase as falling
	 * ramps, and the holds as holds.
	 */
	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		Painter painter = segmentPanel.getPainter();
		Color color = color();
		String fieldID = getField().getFieldID();
		for (Event event : getEventsList()) {
			// A phase with no start time is not drawn.
			if (event.getStartTimeInfo() == null) {
				continue;
			}
			double x0 = event.getStartTimeCoordinate();
			double x1 = event.getEndTimeCoordinate();
			boolean sel = event.isSelected();
			if (event == preparation) {
				painter.paintRamp(g2, x0, x1, y, true, color, sel);
			} else if (event == retraction || event == relaxed) {
				painter.paintRamp(g2, x0, x1, y, false, color, sel);
			} else if (event == prestrokeHold || event == poststrokeHold) {
				painter.paintHold(g2, x0, x1, y, color, sel);
			} else {
				// A stroke of zero length is drawn as a point, not an interval.
				if (x0 == x1) {
					painter.paintPoint(g2, x0, y, color, sel);
				} else {
					painter.paintInterval(g2, x0, x1, y, color, sel);
				}
				String label = getText();
				// For example, number "3", text "HELLO" and the incomplete flag give the label "3:
				// HELLO (incomplete)". An empty number adds no prefix.
				if (showUniqueNumber && !uniqueNumber.isEmpty()) {
					label = uniqueNumber + ": " + label;
				}
				if (incompleteGesture) {
					label = label + " (incomplete)";
				}
				painter.paintText(g2, fieldID, label, x0, x1, y, font, color);
			}
		}
	}

	/**
	 * A copy of this chain for another field, with new event objects and the same times and text.
	 */
	protected GestureChainedEventsCollection copyEvents() {
		// Only the phases are copied here. IDs and flags are set by the caller; see
		// GestureEventsEntity.clone.
		GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
		if (preparation != null)
			collection.setPreparationEvent(preparation.cloneGestureChainedEvent());
		if (prestrokeHold != null)
			collection.setPrestrokeHoldEvent(prestrokeHold.cloneGestureChainedEvent());
		if (textValue != null)
			collection.setTextValueEvent(textValue.cloneGestureEvent());
		if (poststrokeHold != null)
			collection.setPoststrokeHoldEvent(poststrokeHold.cloneGestureChainedEvent());
		if (retraction != null)
			collection.setRetractionEvent(retraction.cloneGestureChainedEvent());
		if (relaxed != null)
			collection.setRelaxedEvent(relaxed.cloneGestureChainedEvent());
		return collection;
	}
}
