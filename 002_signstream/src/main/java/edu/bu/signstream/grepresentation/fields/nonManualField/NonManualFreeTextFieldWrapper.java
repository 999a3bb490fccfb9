package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.popup.TextEntryPopup;

import java.awt.Point;

/**
 * Wrapper of a non-manual field whose values are free text instead of coding-scheme values.
 */
public class NonManualFreeTextFieldWrapper extends NonManualFieldWrapper {

	public NonManualFreeTextFieldWrapper(NonManualField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	/**
	 * Shows a one-line editor with the current text next to the pointer. An empty text or a cancel
	 * on a new entity removes the entity again.
	 */
	@Override
	protected void editValue(final ChainedEventsEntity entity, Point point, SegmentGraphicRepresentation rep,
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

	/**
	 * Puts the text on the value event of the entity.
	 */
	public void setText(ChainedEventsEntity entity, String text) {
		Event value = entity.getValueOrTextValueEvent();
		if (value instanceof ChainedEvent) {
			((ChainedEvent) value).setText(text);
			collectionChanged();
		}
	}
}
