package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners.AddOffsetActionListener;
import edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners.AddOnsetActionListener;
import edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners.DeleteActionListener;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.popup.TextEntryPopup;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Wrapper of a field of chained entities: an edge of a chained entity moves by the rules of its
 * chain, and the context menu is built from the items added here.
 */
public abstract class ChainedEventsFieldWrapper extends FieldWrapper {

	protected ChainedEventsFieldWrapper(Field field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	/**
	 * A chained entity over the interval with an empty value event, with a new ID.
	 */
	protected ChainedEventsEntity createChainedEntity(Time start, Time end) {
		ChainedEventsCollection collection = new ChainedEventsCollection();
		// The value event spans the whole new interval. Its text stays empty until a value is
		// picked or typed.
		collection.setValueEvent(new ChainedEvent(new SS3Item("", start, end), segmentPanel));
		ChainedEventsEntity entity = new ChainedEventsEntity(collection, segmentPanel, getField());
		// A new entity gets a fresh ID here; entities loaded from a track keep their saved ID
		// instead.
		entity.setID(Util.getLongUniqueNumber());
		return entity;
	}

	/**
	 * Removes a new entity again, e.g. when its value was not given.
	 */
	protected void removeIfNew(ChainedEventsEntity entity, boolean isNew) {
		if (isNew) {
			getField().deleteEntity(entity);
			getField().repaint();
		}
	}

	/**
	 * Shows a one-line editor with the current text next to the pointer. An empty text or a cancel
	 * on a new entity removes the entity again.
	 */
	protected void editText(final ChainedEventsEntity entity, Point point, SegmentGraphicRepresentation rep,
			final boolean isNew) {
		// getLocationOnScreen fails on a component that is not showing, so no editor opens then. A
		// new entity is then kept with its empty value.
		if (rep == null || !rep.isShowing()) {
			return;
		}
		Event value = entity.getValueOrTextValueEvent();
		// A value event that is not a ChainedEvent, or none at all, starts the editor with empty
		// text.
		String old = value instanceof ChainedEvent ? ((ChainedEvent) value).getText() : "";
		TextEntryPopup popup = new TextEntryPopup(old, text -> {
			// Blank text is never stored. An existing entity keeps its old text, and a new one is
			// removed.
			if (text == null || text.trim().isEmpty()) {
				removeIfNew(entity, isNew);
				return;
			}
			setText(entity, text.trim());
		}, () -> removeIfNew(entity, isNew));
		Point location = rep.getLocationOnScreen();
		// The point is relative to the representation, so the popup goes at its screen origin plus
		// the point.
		popup.setLocation(location.x + point.x, location.y + point.y);
		popup.setVisible(true);
	}

	/**
	 * Puts the text on the value event of the entity.
	 */
	public void setText(ChainedEventsEntity entity, String text) {
		Event value = entity.getValueOrTextValueEvent();
		// Without a ChainedEvent value nothing changes and collectionChanged is not fired.
		if (value instanceof ChainedEvent) {
			((ChainedEvent) value).setText(text);
			collectionChanged();
		}
	}

	@Override
	protected String canSetStartTime(EventsEntity entity, Time time) {
		// For a chained entity the chain itself judges the move of its selected event. Other
		// entities fall back to the plain rule.
		if (entity instanceof ChainedEventsEntity) {
			return ((ChainedEventsEntity) entity).canSetSelectedEventStartMovieTime(time);
		}
		return super.canSetStartTime(entity, time);
	}

	@Override
	protected String canSetEndTime(EventsEntity entity, Time time) {
		if (entity instanceof ChainedEventsEntity) {
			return ((ChainedEventsEntity) entity).canSetSelectedEventEndMovieTime(time);
		}
		return super.canSetEndTime(entity, time);
	}

	/**
	 * Adds an item for each of the onset and offset the entity can still take.
	 */
	protected static void addOnsetOffsetItems(JPopupMenu menu, ChainedEventsEntity entity) {
		// Items appear in the order getEventsToAdd returns them. A string that is neither
		// ADD_ONSET nor ADD_OFFSET still gets an item, but one with no listener.
		for (String toAdd : entity.getEventsToAdd()) {
			JMenuItem item = new JMenuItem(toAdd);
			if (ChainedEventsEntity.ADD_ONSET.equals(toAdd)) {
				AddOnsetActionListener listener = new AddOnsetActionListener();
				listener.setSelectedEntity(entity);
				item.addActionListener(listener);
			} else if (ChainedEventsEntity.ADD_OFFSET.equals(toAdd)) {
				AddOffsetActionListener listener = new AddOffsetActionListener();
				listener.setSelectedEntity(entity);
				item.addActionListener(listener);
			}
			menu.add(item);
		}
	}

	/**
	 * Appends a Delete item bound to the entity.
	 */
	protected static void addDeleteItem(JPopupMenu menu, ChainedEventsEntity entity) {
		JMenuItem delete = new JMenuItem("Delete");
		DeleteActionListener listener = new DeleteActionListener();
		listener.setChainedEventsEntity(entity);
		delete.addActionListener(listener);
		menu.add(delete);
	}

	/**
	 * The context menu of an entity that can only be deleted.
	 */
	protected static JPopupMenu deleteMenu(ChainedEventsEntity entity) {
		JPopupMenu menu = new JPopupMenu();
		addDeleteItem(menu, entity);
		return menu;
	}
}
