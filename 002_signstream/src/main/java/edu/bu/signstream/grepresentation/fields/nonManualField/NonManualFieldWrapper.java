package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.popup.FieldValueSelectPopup;

import java.awt.Cursor;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/**
 * Wrapper of a non-manual field: an Alt/Ctrl-drag creates a chained entity whose value is then
 * picked from the coding scheme, a double click changes the value, and the context menu adds an
 * onset or offset or deletes the entity.
 */
public class NonManualFieldWrapper extends ChainedEventsFieldWrapper {

	public NonManualFieldWrapper(NonManualField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	protected NonManualFieldWrapper(Field field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	/**
	 * A resize cursor over an event edge, otherwise the default cursor.
	 */
	@SuppressWarnings("unchecked")
	public int getCursorType(Point point) {
		// While an entity is being created or dragged, the resize cursor stays regardless of
		// position.
		if (createdEntity != null || draggedEntity != null) {
			return Cursor.E_RESIZE_CURSOR;
		}
		for (EventsEntity entity : (ArrayList<EventsEntity>) getField().getEntities()) {
			// Untimed entities have no edges to hit.
			if (entity.getStartTimeInfo() == null || entity.getEndTimeInfo() == null) {
				continue;
			}
			for (Event event : entity.getEventsList()) {
				// Any event edge within EDGE_TOLERANCE pixels counts, including inner edges of a
				// chain, not only the entity's ends.
				if (Math.abs(event.getStartTimeCoordinate() - point.x) <= EDGE_TOLERANCE
						|| Math.abs(event.getEndTimeCoordinate() - point.x) <= EDGE_TOLERANCE) {
					return Cursor.E_RESIZE_CURSOR;
				}
			}
		}
		return Cursor.DEFAULT_CURSOR;
	}

	/**
	 * A drag with a modifier key: the same stretching or edge moving as a plain drag.
	 */
	public void mouseDraggedAlt(Point point) {
		dragTo(point.x);
	}

	/**
	 * A chained entity with an empty value event; the value is asked for once it is kept.
	 */
	@Override
	protected EventsEntity createEntity(Time start, Time end) {
		return createChainedEntity(start, end);
	}

	@Override
	protected void entityCreated(EventsEntity entity, Point point, SegmentGraphicRepresentation rep) {
		// The base handling runs first, then the value popup opens. isNew is true, so cancelling
		// it removes the entity.
		super.entityCreated(entity, point, rep);
		editValue((ChainedEventsEntity) entity, point, rep, true);
	}

	/**
	 * Opens the editor of the value of the entity under the pointer.
	 */
	@Override
	public void mouseDblLeftClicked(Point point, SegmentGraphicRepresentation rep) {
		// The click is handled first so the selection matches the entity being edited.
		mouseClicked(point, rep);
		EventsEntity entity = getEntityAt(point.x);
		if (entity instanceof ChainedEventsEntity) {
			editValue((ChainedEventsEntity) entity, point, rep, false);
		}
	}

	/**
	 * Shows the list of the field's values next to the pointer. Picking one sets it on the value
	 * event; cancelling the value of a new entity removes the entity again.
	 */
	protected void editValue(final ChainedEventsEntity entity, Point point, SegmentGraphicRepresentation rep,
			final boolean isNew) {
		if (rep == null || !rep.isShowing()) {
			return;
		}
		FieldValueSelectPopup popup = new FieldValueSelectPopup(getField(), segmentPanel,
				valueID -> setValue(entity, valueID), () -> removeIfNew(entity, isNew));
		Point location = rep.getLocationOnScreen();
		popup.setLocation(location.x + point.x, location.y + point.y);
		popup.setVisible(true);
	}

	/**
	 * Gives the value event of the entity a value of the field: its ID and its label as text.
	 */
	public void setValue(ChainedEventsEntity entity, String valueID) {
		ChainedEvent value = entity.getValue();
		// Without a value event nothing is changed and collectionChanged is not fired.
		if (value == null) {
			return;
		}
		// The ID is set even if the coding scheme lacks the field or value. The text is then left
		// as it was.
		value.setID(valueID);
		SS3Field csField = segmentPanel.getSS3Database().getSS3CodingScheme().getField(getField().getFieldID());
		SS3FieldValue csValue = csField == null ? null : csField.getFieldValue(valueID);
		if (csValue != null) {
			// The label is preferred; the name is used when the label is null or empty.
			value.setText(csValue.getLabel() != null && !csValue.getLabel().isEmpty() ? csValue.getLabel()
					: csValue.getName());
		}
		collectionChanged();
	}

	/**
	 * Offers the onset and offset the entity can still take, and deleting it.
	 */
	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		if (!(entity instanceof ChainedEventsEntity)) {
			// Entities that are not chained get the base menu.
			return super.createPopupMenu(entity);
		}
		JPopupMenu menu = new JPopupMenu();
		// The onset and offset items come before Delete.
		addOnsetOffsetItems(menu, (ChainedEventsEntity) entity);
		addDeleteItem(menu, (ChainedEventsEntity) entity);
		return menu;
	}
}
