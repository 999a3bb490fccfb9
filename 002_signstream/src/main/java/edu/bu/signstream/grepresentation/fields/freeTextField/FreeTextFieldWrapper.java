package edu.bu.signstream.grepresentation.fields.freeTextField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners.DeleteActionListener;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.popup.TextEntryPopup;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Wrapper of the free text (translation) field. Its texts span utterances: a double click on an
 * empty part of an utterance adds a text over the whole utterance, and a double click on a text
 * edits it. A right click offers to delete the text.
 */
public class FreeTextFieldWrapper extends FieldWrapper {

	public FreeTextFieldWrapper(NonManualField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	/**
	 * Edits the text under the pointer, or adds one over the utterance under the pointer.
	 */
	@Override
	public void mousePressedAlt(Point point, SegmentGraphicRepresentation rep) {
		EventsEntity entity = getEntityAt(point.x);
		if (entity instanceof ChainedEventsEntity) {
			editText((ChainedEventsEntity) entity, point, rep, false);
			return;
		}
		PresentationField utterances = getField().getParentField();
		EventsEntity utterance = utterances == null ? null : utterances.getEntityAt(point.x);
		if (utterance == null) {
			return;
		}
		ChainedEventsEntity text = createText(utterance.getStartTimeInfo().in(timeRange()),
				utterance.getEndTimeInfo().in(timeRange()));
		getField().addEventsEntity(text);
		text.updateParentEntity();
		editText(text, point, rep, true);
	}

	/**
	 * A text entity over the interval, with an empty text.
	 */
	protected ChainedEventsEntity createText(Time start, Time end) {
		ChainedEventsCollection collection = new ChainedEventsCollection();
		collection.setValueEvent(new ChainedEvent(new SS3Item("", start, end), segmentPanel));
		ChainedEventsEntity entity = new ChainedEventsEntity(collection, segmentPanel, getField());
		entity.setID(Util.getLongUniqueNumber());
		return entity;
	}

	/**
	 * Shows a one-line editor with the current text. An empty text or a cancel removes a new
	 * entity again.
	 */
	protected void editText(final ChainedEventsEntity entity, Point point, SegmentGraphicRepresentation rep,
			final boolean isNew) {
		if (rep == null || !rep.isShowing()) {
			return;
		}
		Event value = entity.getValueOrTextValueEvent();
		String old = value instanceof ChainedEvent ? ((ChainedEvent) value).getText() : "";
		TextEntryPopup popup = new TextEntryPopup(old, text -> {
			if (text == null || text.trim().isEmpty()) {
				if (isNew) {
					getField().deleteEntity(entity);
					getField().repaint();
				}
				return;
			}
			setText(entity, text.trim());
		}, () -> {
			if (isNew) {
				getField().deleteEntity(entity);
				getField().repaint();
			}
		});
		Point location = rep.getLocationOnScreen();
		popup.setLocation(location.x + point.x, location.y + point.y);
		popup.setVisible(true);
	}

	public void setText(ChainedEventsEntity entity, String text) {
		Event value = entity.getValueOrTextValueEvent();
		if (value instanceof ChainedEvent) {
			((ChainedEvent) value).setText(text);
			collectionChanged();
		}
	}

	@Override
	protected String canSetStartTime(EventsEntity entity, Time time) {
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

	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		if (!(entity instanceof ChainedEventsEntity)) {
			return super.createPopupMenu(entity);
		}
		JPopupMenu menu = new JPopupMenu();
		JMenuItem delete = new JMenuItem("Delete");
		DeleteActionListener listener = new DeleteActionListener();
		listener.setChainedEventsEntity((ChainedEventsEntity) entity);
		delete.addActionListener(listener);
		menu.add(delete);
		return menu;
	}
}
