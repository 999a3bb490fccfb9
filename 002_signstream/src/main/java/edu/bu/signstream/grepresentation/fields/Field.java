package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The entities of one coding-scheme field within one segment tier. The entities are kept in start
 * time order; the wrapper of the field draws them in its row and turns the mouse gestures into
 * changes of them.
 */
public class Field {
	private String fieldID = "";
	private String name = "";
	private Color color = null;
	protected SignStreamSegmentPanel segmentPanel = null;
	private PresentationField parentField = null;
	private FieldWrapper wrapper = null;

	protected ArrayList<EventsEntity> entities = new ArrayList<EventsEntity>();

	/**
	 * Takes the field ID from the track, and the name and colour from the database coding scheme.
	 * The entity list stays empty; subclasses turn the track's entities into their own kind.
	 */
	protected Field(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		// The track must not be null, since its ID is read before anything else.
		this(track.getId(), segmentPanel, parentField);
	}

	protected Field(String fieldID, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		this.fieldID = fieldID;
		this.segmentPanel = segmentPanel;
		this.parentField = parentField;
		// The scheme is read only once, here. If the scheme lacks the field, the name stays "" and
		// the colour stays null, and later scheme changes are not picked up.
		SS3Field csField = getCodingSchemeField();
		if (csField != null) {
			name = csField.getLabelOrName();
			color = csField.getColor();
		}
	}

	/**
	 * The field of the database coding scheme with this field's ID, or null.
	 */
	protected SS3Field getCodingSchemeField() {
		if (segmentPanel == null || segmentPanel.getSS3Database() == null) {
			return null;
		}
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		return scheme == null ? null : scheme.getField(fieldID);
	}

	public String getFieldID() {
		return fieldID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	/**
	 * The utterance field (segment tier) this field belongs to, or null in the database view.
	 */
	public PresentationField getParentField() {
		return parentField;
	}

	protected void setParentFieldReference(PresentationField parentField) {
		this.parentField = parentField;
	}

	/**
	 * The ID of the segment tier this field belongs to.
	 */
	public String getSegmentID() {
		if (parentField == null || parentField.getSS3GlossWindowSegment() == null) {
			return null;
		}
		return parentField.getSS3GlossWindowSegment().getID();
	}

	public FieldWrapper getWrapper() {
		return wrapper;
	}

	/**
	 * Package-private. FieldWrapper's constructor calls it, so each field points back to the
	 * wrapper that was created last for it.
	 */
	void setWrapper(FieldWrapper wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * The time range the field is shown and edited in: its wrapper's range, or the video range.
	 */
	public TimeRange timeRange() {
		if (wrapper != null && wrapper.timeRange() != null) {
			return wrapper.timeRange();
		}
		// Used when there is no wrapper, or when the wrapper has no range.
		return SS3Singleton.getVideoTimeRange();
	}

	/**
	 * The live list of entities, in start time order.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getEntities() {
		// Raw type. Callers cast it to ArrayList<EventsEntity>.
		return entities;
	}

	/**
	 * A copy of the entity list.
	 */
	@SuppressWarnings("unchecked")
	public List<EventsEntity> getAllEntities() {
		// A shallow copy: the list is new but the entities are shared.
		return new ArrayList<EventsEntity>(getEntities());
	}

	/**
	 * The number of entities annotated in this field.
	 */
	public int getFieldSize() {
		return getEntities().size();
	}

	@SuppressWarnings("unchecked")
	public void addEventsEntity(EventsEntity entity) {
		ArrayList<EventsEntity> list = getEntities();
		// Null, and entities already present by equals, are ignored, so an entity is never listed
		// twice.
		if (entity == null || list.contains(entity)) {
			return;
		}
		list.add(entity);
		entity.setField(this);
		// Sorting after every add keeps the start-time order that getEntityAt and the neighbour
		// searches rely on.
		sortEntities();
	}

	public void deleteEntity(EventsEntity entity) {
		if (entity == null) {
			return;
		}
		// The selection and highlight are cleared so the removed entity carries no stale state if
		// it is shown again. Its field reference is not cleared.
		entity.unselect();
		entity.unhighlight();
		getEntities().remove(entity);
	}

	/**
	 * Removes the entities that have no events left or no start or end time.
	 */
	@SuppressWarnings("unchecked")
	public void deleteEmptyEntities() {
		// The empty entities are collected first and deleted after the loop, because removing from
		// the list while iterating it would throw ConcurrentModificationException.
		ArrayList<EventsEntity> empty = new ArrayList<EventsEntity>();
		for (EventsEntity entity : (ArrayList<EventsEntity>) getEntities()) {
			if (entity.getEventsList() == null || entity.getEventsList().isEmpty()
					|| entity.getStartTimeInfo() == null || entity.getEndTimeInfo() == null) {
				empty.add(entity);
			}
		}
		for (EventsEntity entity : empty) {
			deleteEntity(entity);
		}
	}

	/**
	 * The entity with the given ID (case ignored), or null.
	 */
	@SuppressWarnings("unchecked")
	public EventsEntity getEntity(String id) {
		if (id == null) {
			return null;
		}
		for (EventsEntity entity : (ArrayList<EventsEntity>) getEntities()) {
			// An entity whose ID is null never matches.
			if (id.equalsIgnoreCase(entity.getID())) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * The entity drawn over the given x coordinate, or null.
	 */
	@SuppressWarnings("unchecked")
	public EventsEntity getEntityAt(double coordinate) {
		for (EventsEntity entity : (ArrayList<EventsEntity>) getEntities()) {
			// Entities lacking a start or end time are skipped. When entities overlap, the first
			// in start order wins.
			if (entity.getStartTimeInfo() != null && entity.getEndTimeInfo() != null && entity.contains(coordinate)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * The entity holding a selection, or null.
	 */
	@SuppressWarnings("unchecked")
	public EventsEntity getSelectedEntity() {
		for (EventsEntity entity : (ArrayList<EventsEntity>) getEntities()) {
			// An entity counts both when it is selected as a whole and when one of its events is
			// selected.
			if (entity.isSelected() || entity.getSelectedEvent() != null) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Puts the entities back in start time order; entities without a start go last.
	 */
	@SuppressWarnings("unchecked")
	public void sortEntities() {
		ArrayList<EventsEntity> list = getEntities();
		// list.sort is stable, so entities with equal starts keep their relative order. For
		// example, starts 5, null, 2 become 2, 5, null.
		list.sort(Comparator.comparing(EventsEntity::getStartTimeInfo,
				Comparator.nullsLast(Comparator.<Time>naturalOrder())));
	}

	/**
	 * Paints every entity of the field in its row.
	 *
	 * @param y the text baseline of the row
	 */
	@SuppressWarnings("unchecked")
	public void paint(Graphics2D g2, double y, Font font) {
		// Iterating over a copy keeps the loop intact if painting an entity changes the field's
		// list.
		for (EventsEntity entity : new ArrayList<EventsEntity>(getEntities())) {
			if (entity.getStartTimeInfo() != null && entity.getEndTimeInfo() != null) {
				// Entities lacking either time are not drawn.
				entity.paint(g2, y, font);
			}
		}
	}

	public void repaint() {
		if (segmentPanel != null) {
			segmentPanel.repaint();
		}
	}

	@Override
	public String toString() {
		return "Field: " + fieldID + " (" + name + "), entities = " + getEntities().size();
	}
}
