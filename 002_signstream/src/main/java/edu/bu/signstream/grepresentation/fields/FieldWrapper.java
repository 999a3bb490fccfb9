package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows one field in a row of a segment pane and turns the mouse gestures handed on by the pane's
 * listener into changes of the field's entities: a click selects the event under the pointer, an
 * Alt/Ctrl-press and drag creates a new entity, a drag on an event edge moves that edge, a double
 * click edits and a right click opens the entity's context menu.
 */
public class FieldWrapper {
	/** Distance in pixels within which a press grabs an event edge. */
	protected static final int EDGE_TOLERANCE = 3;

	protected static final int NO_EDGE = 0;
	protected static final int START_EDGE = 1;
	protected static final int END_EDGE = 2;

	private Field field;
	protected SignStreamSegmentPanel segmentPanel;
	private TimeRange defaultTimeRange;
	/**
	 * Only this range follows setTimeRange. defaultTimeRange keeps the range given at
	 * construction.
	 */
	private TimeRange timeRange;
	private boolean visible = false;
	private boolean updatable = false;
	private boolean selectedNHighlighted = false;
	/**
	 * The dependencies must not form a cycle, or setTimeRange recurses without end.
	 */
	private ArrayList<FieldWrapper> dependentWrappers = new ArrayList<FieldWrapper>();

	/** The entity being created by an Alt/Ctrl-press and drag, and the time the press started at. */
	protected EventsEntity createdEntity = null;
	protected Time anchorTime = null;

	/** The entity whose edge is being dragged, and which edge. */
	protected EventsEntity draggedEntity = null;
	protected int draggedEdge = NO_EDGE;
	/**
	 * Set only when an edge actually moved, and cleared on release.
	 */
	protected boolean changed = false;

	protected FieldWrapper(Field field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		this.field = field;
		this.segmentPanel = segmentPanel;
		this.defaultTimeRange = timeRange;
		this.timeRange = timeRange;
		if (field != null) {
			// Registers this wrapper so that Field.timeRange uses this wrapper's range.
			field.setWrapper(this);
		}
	}

	public Field getField() {
		return field;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	/**
	 * The type code of the field in the database coding scheme (e.g. "NMN", "DHSH"), or null for
	 * fields the scheme does not hold.
	 */
	public String getType() {
		SS3Field csField = field == null ? null : field.getCodingSchemeField();
		return csField == null ? null : csField.getType();
	}

	public TimeRange defaultTimeRange() {
		return defaultTimeRange;
	}

	public TimeRange timeRange() {
		return timeRange;
	}

	/**
	 * Dependent wrappers (e.g. a hand shape row under its hand row) follow the range.
	 */
	public void setTimeRange(TimeRange timeRange) {
		this.timeRange = timeRange;
		for (FieldWrapper dependent : dependentWrappers) {
			// Dependents of dependents follow as well, through recursion.
			dependent.setTimeRange(timeRange);
		}
	}

	public void addDependentWrapper(FieldWrapper wrapper) {
		if (!dependentWrappers.contains(wrapper)) {
			dependentWrappers.add(wrapper);
		}
	}

	public ArrayList<FieldWrapper> getDependentWrappers() {
		return dependentWrappers;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isSelectedNHighlighted() {
		return selectedNHighlighted;
	}

	public void setSelectedNHighlighted(boolean selectedNHighlighted) {
		this.selectedNHighlighted = selectedNHighlighted;
	}

	public EventsEntity getEntityAt(int x) {
		return field.getEntityAt(x);
	}

	/**
	 * The selected event of the field, or the selected entity itself when the whole entity is
	 * selected.
	 */
	@SuppressWarnings("unchecked")
	public Event getSelectedEvent() {
		// Fields are searched in start order and the first hit wins. Within one entity, a selected
		// event is returned in preference to the entity itself.
		for (EventsEntity entity : (ArrayList<EventsEntity>) field.getEntities()) {
			Event event = entity.getSelectedEvent();
			if (event != null) {
				return event;
			}
			if (entity.isSelected()) {
				return entity;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void unselectAll() {
		for (EventsEntity entity : (ArrayList<EventsEntity>) field.getEntities()) {
			entity.unselect();
			entity.unhighlight();
		}
	}

	/**
	 * The time at an x coordinate of the row, in this wrapper's range.
	 */
	protected Time timeAt(double x) {
		Time time = segmentPanel.getZoomer().getCoordinateTimeConvertor().convertCoordinateToTimeInfo(x);
		// With a range set, the converted time goes through Time.in with that range. Without one,
		// it is used as converted.
		return timeRange() == null ? time : time.in(timeRange());
	}

	// ---------------------------------------------------------------- mouse gestures

	/**
	 * Highlights the entity under the pointer and shows its tool tip on the pane.
	 */
	@SuppressWarnings("unchecked")
	public void mouseMoved(Point point, SegmentGraphicRepresentation rep) {
		// Every other entity is unhighlighted, so moving off an entity clears its highlight.
		EventsEntity under = getEntityAt(point.x);
		for (EventsEntity entity : (ArrayList<EventsEntity>) field.getEntities()) {
			if (entity == under) {
				entity.highlight();
			} else {
				entity.unhighlight();
			}
		}
		if (rep != null) {
			// A null text removes the tool tip. The index is -1 when the pointer is over the
			// entity but not over one of its events.
			rep.setToolTipText(under == null ? null : under.getToolTipText(eventIndexAt(under, point.x)));
		}
	}

	/**
	 * The index of the event of the entity drawn over x, or -1.
	 */
	protected int eventIndexAt(EventsEntity entity, double x) {
		Event event = entity.getEventAt(x);
		return event == null ? -1 : entity.getEventsList().indexOf(event);
	}

	/**
	 * Selects the event under the pointer; a click beside every entity clears the selection.
	 */
	@SuppressWarnings("unchecked")
	public void mouseClicked(Point point, SegmentGraphicRepresentation rep) {
		EventsEntity clicked = getEntityAt(point.x);
		for (EventsEntity entity : (ArrayList<EventsEntity>) field.getEntities()) {
			// The other entities are cleared first so that only one entity in the field holds a
			// selection. The clicked entity keeps its own selection.
			if (entity != clicked) {
				entity.unselect();
			}
		}
		// The whole entity is selected only when no event lies under x and none of its events is
		// already selected.
		if (clicked != null && !clicked.selectEvent(point.x) && clicked.getSelectedEvent() == null) {
			clicked.select();
		}
	}

	/**
	 * Selects the event under the pointer and moves the player to its start. Wrappers of editable
	 * fields open their editor instead.
	 */
	public void mouseDblLeftClicked(Point point, SegmentGraphicRepresentation rep) {
		// The click runs first, so a click beside every entity clears the selection and no seek
		// happens.
		mouseClicked(point, rep);
		Event event = getSelectedEvent();
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (event != null && player != null) {
			player.seek(event.getStartTimeInfo());
		}
	}

	/**
	 * Opens the context menu of the entity under the pointer.
	 */
	public void mouseDblRightClicked(Point point, SegmentGraphicRepresentation rep) {
		EventsEntity entity = getEntityAt(point.x);
		if (entity == null) {
			return;
		}
		JPopupMenu menu = createPopupMenu(entity);
		// An empty menu is not shown. JPopupMenu.show also requires the invoker to be on screen.
		if (menu != null && menu.getComponentCount() > 0 && rep != null && rep.isShowing()) {
			menu.show(rep, point.x, point.y);
		}
	}

	/**
	 * The context menu of an entity. By default it offers to delete the entity.
	 */
	protected JPopupMenu createPopupMenu(final EventsEntity entity) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem delete = new JMenuItem("Delete");
		delete.addActionListener(e -> {
			field.deleteEntity(entity);
			collectionChanged();
		});
		menu.add(delete);
		return menu;
	}

	/**
	 * Starts a new entity at the pointer, unless the pointer is over an entity already.
	 */
	public void mousePressedAlt(Point point, SegmentGraphicRepresentation rep) {
		// Clears any state left by an earlier gesture.
		draggedEntity = null;
		draggedEdge = NO_EDGE;
		createdEntity = null;
		// Leaving createdEntity null means the following drag falls through to edge grabbing.
		if (getEntityAt(point.x) != null) {
			return;
		}
		Time time = timeAt(point.x);
		createdEntity = createEntity(time, time);
		if (createdEntity != null) {
			anchorTime = time;
			// The entity is added with zero length straight away, so it is painted while it is
			// stretched. The anchor stays fixed for the whole drag.
			field.addEventsEntity(createdEntity);
		}
	}

	/**
	 * Stretches the entity being created to the pointer, or moves the grabbed event edge.
	 */
	public void mouseDragged(Point point, SegmentGraphicRepresentation rep) {
		dragTo(point.x);
	}

	protected void dragTo(double x) {
		Time time = timeAt(x);
		// While an entity is being created, the drag never moves edges.
		if (createdEntity != null) {
			stretchCreatedEntity(time);
			return;
		}
		// An edge is grabbed on the first drag only, and it is kept until release. A drag that
		// starts far from every edge does nothing.
		if (draggedEntity == null && !grabEdge(x)) {
			return;
		}
		if (draggedEdge == START_EDGE) {
			// A rejected time is dropped, so the edge stays at the last accepted time and a fast
			// drag can stop short of the limit.
			if (canSetStartTime(draggedEntity, time) == null) {
				draggedEntity.setStartTimeInfo(time);
				changed = true;
			}
		} else if (draggedEdge == END_EDGE) {
			if (canSetEndTime(draggedEntity, time) == null) {
				draggedEntity.setEndTimeInfo(time);
				changed = true;
			}
		}
	}

	/**
	 * Stretches the new entity from its anchor to the given time without crossing its neighbours.
	 */
	protected void stretchCreatedEntity(Time time) {
		// min and max let the drag go to either side of the anchor. For example, anchor 2.0 s and
		// pointer 1.5 s give 1.5–2.0 s.
		Time start = anchorTime.min(time);
		Time end = anchorTime.max(time);
		// The neighbours are found from the anchor, not from the current extent, so the new entity
		// cannot jump over one. For example, with the previous entity ending at 1.8 s, the start
		// above becomes 1.8 s.
		EventsEntity previous = previousEntity(createdEntity, anchorTime);
		EventsEntity next = nextEntity(createdEntity, anchorTime);
		if (previous != null && start.lessThan(previous.getEndTimeInfo())) {
			start = previous.getEndTimeInfo();
		}
		if (next != null && end.greaterThan(next.getStartTimeInfo())) {
			end = next.getStartTimeInfo();
		}
		createdEntity.setStartTimeInfo(start);
		createdEntity.setEndTimeInfo(end);
	}

	/**
	 * Grabs the event edge nearest to x (within EDGE_TOLERANCE pixels) and selects its event.
	 */
	@SuppressWarnings("unchecked")
	protected boolean grabEdge(double x) {
		// best starts at EDGE_TOLERANCE + 1 and the test is strict, so any edge less than 4 px
		// away qualifies. An edge 3.9 px away is grabbed, one 4 px away is not. A nearer edge
		// found later replaces the earlier one.
		double best = EDGE_TOLERANCE + 1;
		for (EventsEntity entity : (ArrayList<EventsEntity>) field.getEntities()) {
			if (entity.getStartTimeInfo() == null || entity.getEndTimeInfo() == null) {
				continue;
			}
			ArrayList<Event> events = entity.getEventsList();
			for (int i = 0; i < events.size(); i++) {
				Event event = events.get(i);
				double d0 = Math.abs(event.getStartTimeCoordinate() - x);
				double d1 = Math.abs(event.getEndTimeCoordinate() - x);
				// An edge shared by two events of a chain belongs to the earlier one's end.
				if (d1 < best) {
					best = d1;
					draggedEntity = entity;
					draggedEdge = END_EDGE;
					// Selecting the event at its midpoint makes canSetStartTime and canSetEndTime
					// check against this event.
					entity.selectEvent((event.getStartTimeCoordinate() + event.getEndTimeCoordinate()) / 2.0);
				}
				// The end is tested first, so on a tie, as with a first event of zero length, the
				// end is grabbed.
				if (d0 < best && i == 0) {
					best = d0;
					draggedEntity = entity;
					draggedEdge = START_EDGE;
					entity.selectEvent((event.getStartTimeCoordinate() + event.getEndTimeCoordinate()) / 2.0);
				}
			}
		}
		return draggedEntity != null;
	}

	/**
	 * An error code if the start of the entity's selected event cannot move to the given time,
	 * otherwise null. By default the start must stay before the end and after the previous entity.
	 */
	protected String canSetStartTime(EventsEntity entity, Time time) {
		Event event = entity.getSelectedEvent() != null ? entity.getSelectedEvent() : entity;
		// The test is strict, so moving the start onto the end is refused and the event keeps a
		// positive length. Touching the previous entity's end is allowed.
		if (!time.lessThan(event.getEndTimeInfo())) {
			return ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
		}
		// The previous entity is looked up from the current start, so it is the neighbour being
		// approached.
		EventsEntity previous = previousEntity(entity, entity.getStartTimeInfo());
		if (previous != null && time.lessThan(previous.getEndTimeInfo())) {
			return ErrorMessages.CHAINS_CANNOT_OVERLAP;
		}
		return null;
	}

	/**
	 * An error code if the end of the entity's selected event cannot move to the given time,
	 * otherwise null. By default the end must stay after the start and before the next entity.
	 */
	protected String canSetEndTime(EventsEntity entity, Time time) {
		Event event = entity.getSelectedEvent() != null ? entity.getSelectedEvent() : entity;
		// Mirrors the start check: the end cannot reach the start, and it may touch the next
		// entity's start but not pass it.
		if (!time.greaterThan(event.getStartTimeInfo())) {
			return ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
		}
		EventsEntity next = nextEntity(entity, entity.getEndTimeInfo());
		if (next != null && time.greaterThan(next.getStartTimeInfo())) {
			return ErrorMessages.CHAINS_CANNOT_OVERLAP;
		}
		return null;
	}

	/**
	 * The entity of this field, other than the given one, ending last at or before the time.
	 */
	@SuppressWarnings("unchecked")
	protected EventsEntity previousEntity(EventsEntity entity, Time time) {
		EventsEntity previous = null;
		for (EventsEntity e : (ArrayList<EventsEntity>) field.getEntities()) {
			// The entity itself is skipped by identity. An end exactly at the time counts as
			// previous, and entities without an end are ignored.
			if (e == entity || e.getEndTimeInfo() == null || e.getEndTimeInfo().greaterThan(time)) {
				continue;
			}
			if (previous == null || e.getEndTimeInfo().greaterThan(previous.getEndTimeInfo())) {
				previous = e;
			}
		}
		return previous;
	}

	/**
	 * The entity of this field, other than the given one, starting first at or after the time.
	 */
	@SuppressWarnings("unchecked")
	protected EventsEntity nextEntity(EventsEntity entity, Time time) {
		EventsEntity next = null;
		for (EventsEntity e : (ArrayList<EventsEntity>) field.getEntities()) {
			// A start exactly at the time counts as next, and entities without a start are
			// ignored.
			if (e == entity || e.getStartTimeInfo() == null || e.getStartTimeInfo().lessThan(time)) {
				continue;
			}
			if (next == null || e.getStartTimeInfo().lessThan(next.getStartTimeInfo())) {
				next = e;
			}
		}
		return next;
	}

	/**
	 * Ends the gesture: a new entity is kept when it has a duration (see entityCreated), and a moved
	 * edge is recorded.
	 */
	public void mouseReleased(Point point, SegmentGraphicRepresentation rep) {
		if (createdEntity != null) {
			// The gesture state is cleared before deleting or calling back, so the callbacks see
			// no creation in progress.
			EventsEntity entity = createdEntity;
			createdEntity = null;
			anchorTime = null;
			// Both times were set by createEntity or stretchCreatedEntity. A zero-length entity is
			// discarded unless the subclass keeps point entities.
			if (!entity.getEndTimeInfo().greaterThan(entity.getStartTimeInfo()) && !keepsPointEntities()) {
				field.deleteEntity(entity);
			} else {
				// The start may have moved during the drag, so the order is restored.
				field.sortEntities();
				entity.updateParentEntity();
				collectionChanged();
				entityCreated(entity, point, rep);
			}
		} else if (draggedEntity != null) {
			// A grab without any move records nothing.
			if (changed) {
				field.sortEntities();
				draggedEntity.updateParentEntity();
				collectionChanged();
			}
		}
		// Reset on every release, including releases that ended no gesture.
		draggedEntity = null;
		draggedEdge = NO_EDGE;
		changed = false;
	}

	/**
	 * A new entity of this field spanning the two times, not yet added to the field, or null when
	 * the field does not create entities with the mouse.
	 */
	protected EventsEntity createEntity(Time start, Time end) {
		// Returning null makes Alt/Ctrl-press do nothing in this class.
		return null;
	}

	/**
	 * Whether an entity of zero length made by a click without a drag is kept.
	 */
	protected boolean keepsPointEntities() {
		return false;
	}

	/**
	 * Called once a new entity has been kept: it becomes the selection of the field. Subclasses
	 * also ask for its value.
	 */
	protected void entityCreated(EventsEntity entity, Point point, SegmentGraphicRepresentation rep) {
		unselectAll();
		// unselectAll also clears the highlights.
		entity.select();
	}

	/**
	 * Marks the loaded collection as changed and repaints the panel.
	 */
	protected void collectionChanged() {
		// Skipped while no state controller exists. The repaint below still happens.
		if (SS3Singleton.getApplicationStateController() != null) {
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		}
		if (segmentPanel != null) {
			segmentPanel.repaint();
		}
	}

	@Override
	public String toString() {
		return "FieldWrapper: " + (field == null ? "" : field.getFieldID());
	}
}
