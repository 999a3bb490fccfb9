/*
 * Handles the mouse on the view it was given, picking a field row by the pointer's vertical
 * position alone. A press sets the global dragging flag, and a release clears it. An Alt or Ctrl
 * press records whether it made an event, and the following click reads that flag. Drags and
 * releases go to the wrapper under the pointer. After the wrapper acts, its selected event is
 * copied into the segment panel. Most handlers end with repaintAll.
 */
package edu.bu.signstream.grepresentation.listener;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.CustomFieldsLabelView;
import edu.bu.signstream.grepresentation.view.GestureFieldsLabelView;
import edu.bu.signstream.grepresentation.view.GlossFieldsLabelView;
import edu.bu.signstream.grepresentation.view.NonManualFieldsLabelView;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Mouse handling for the non-manual and custom representations of a segment pane and for the
 * partition rows of the database view. Each event goes to the field wrapper under the pointer;
 * outside every field a press or drag seeks the player to the time under the pointer.
 */
public class SegmentMouseListener extends SignStreamMouseListener {

	/**
	 * The view handled here: wrappers are looked up in its collection and its cursor is changed.
	 */
	private final SegmentGraphicRepresentation rep;
	/** Whether the last press started a new event, where there was none; the click ending it opens no menu. */
	private boolean pressMadeEvent;

	public SegmentMouseListener(SegmentGraphicRepresentation rep, SignStreamSegmentPanel segmentPanel,
			SegmentGraphicRepresentation nonManualRep, SegmentGraphicRepresentation glossRep,
			SegmentGraphicRepresentation gestureRep, SegmentGraphicRepresentation customRep,
			NonManualFieldsLabelView nmLabelView, GlossFieldsLabelView glsLabelView,
			GestureFieldsLabelView gesLabelView, CustomFieldsLabelView cstLabelView) {
		super(segmentPanel, nonManualRep, glossRep, gestureRep, customRep, nmLabelView, glsLabelView, gesLabelView, cstLabelView);
		this.rep = rep;
	}

	@Override
	public SegmentGraphicRepresentation view() {
		return rep;
	}

	protected FieldWrapper wrapperAt(Point point) {
		// Only the y coordinate chooses the wrapper. The wrapper's own handlers receive the full
		// point.
		return rep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
	}

	private void seek(MouseEvent e) {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		// A playing player is paused first, so a press or drag outside the fields leaves playback
		// stopped at the new time.
		if (player.playing()) {
			player.pause();
		}
		// Converts the pointer's x coordinate into a time on the video's time range.
		Time time = SS3Singleton.getVideoTimeRange().time(e.getX(), TimeUnit.COORDINATE);
		player.seek(time);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point point = e.getPoint();
		// The resize cursor shows within 2 pixels of the slider on either side, since the distance
		// must be below 3. Without a slider, the default cursor always shows.
		if (slider != null && Math.abs(point.x - slider.getSliderPosition()) < 3) {
			rep.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		} else {
			rep.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		FieldWrapper wrapper = wrapperAt(point);
		if (wrapper != null) {
			wrapper.mouseMoved(point, rep);
			rep.repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The dragging flag is set on every press, even outside the fields, and is cleared only in
		// mouseReleased.
		Util.dragging(true);
		FieldWrapper wrapper = wrapperAt(e.getPoint());
		if (wrapper == null) {
			seek(e);
			return;
		}
		boolean alt = isAltPressed(e);
		boolean ctrl = isCtrlPressed(e);
		// A new event is started with Alt or Ctrl, but not both.
		pressMadeEvent = (alt || ctrl) && !(alt && ctrl) && wrapper.getEntityAt(e.getX()) == null;
		// Only a press with exactly one of Alt or Ctrl reaches the wrapper; a plain press or
		// Alt+Ctrl does nothing further here. pressMadeEvent is true only for such a press where
		// getEntityAt finds no entity.
		if ((alt || ctrl) && !(alt && ctrl)) {
			wrapper.mousePressedAlt(e.getPoint(), rep);
			Event selectedEvent = wrapper.getSelectedEvent();
			// The panel takes the wrapper's selection only when the press left an event selected.
			if (selectedEvent != null) {
				segmentPanel.setSelectedEvent(selectedEvent);
				segmentPanel.setSelectedFieldWrapper(wrapper);
			}
			repaintAll();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point point = e.getPoint();
		FieldWrapper wrapper = wrapperAt(point);
		if (wrapper == null) {
			seek(e);
			return;
		}
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing()) {
			player.pause();
		}
		// Only non-manual wrappers take their cursor from the point. They also get the alternative
		// drag when Shift, Alt or Ctrl is held. Every other wrapper gets the plain drag.
		if (wrapper instanceof NonManualFieldWrapper) {
			NonManualFieldWrapper nmWrapper = (NonManualFieldWrapper) wrapper;
			rep.setCursor(new Cursor(nmWrapper.getCursorType(point)));
			if (isShiftPressed(e) || isAltPressed(e) || isCtrlPressed(e)) {
				nmWrapper.mouseDraggedAlt(point);
			} else {
				wrapper.mouseDragged(point, rep);
			}
		} else {
			wrapper.mouseDragged(point, rep);
		}
		repaintAll();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Cleared even when the release happens outside every field.
		Util.dragging(false);
		Point point = e.getPoint();
		FieldWrapper wrapper = wrapperAt(point);
		if (wrapper != null) {
			// The selection is handed to the panel before the wrapper handles the release.
			Event selectedEvent = wrapper.getSelectedEvent();
			if (selectedEvent != null) {
				segmentPanel.setSelectedFieldWrapper(wrapper);
				segmentPanel.setSelectedEvent(selectedEvent);
			}
			wrapper.mouseReleased(point, rep);
			repaintAll();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Any toolbar selection is cleared on every click, including clicks outside the fields.
		SS3Singleton.getMediaToolBar().deselect();
		Point point = e.getPoint();
		FieldWrapper wrapper = wrapperAt(point);
		if (wrapper == null) {
			repaintAll();
			return;
		}

		EventsEntity entityAt = null;
		wrapper.mouseClicked(point, rep);
		// The click is replayed after clearing every view, so the clicked event ends up as the
		// only selection.
		if (wrapper.getSelectedEvent() != null) {
			entityAt = wrapper.getEntityAt(point.x);
			if (entityAt != null) {
				unselectAll();
				wrapper.mouseClicked(point, rep);
			}
		}

		// Example: an Alt press on empty space sets pressMadeEvent, so the click that follows only
		// highlights the label. The same Alt click over an existing entity calls
		// mouseDblRightClicked.
		if (e.getButton() == MouseEvent.BUTTON3 || isCtrlPressed(e) || isAltPressed(e)) {
			if (!pressMadeEvent) {
				wrapper.mouseDblRightClicked(point, rep);
			}
			highlightLabel(wrapper);
			repaintAll();
			return;
		}
		// The first click of a double click has already gone through the single-click path below.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
			wrapper.mouseDblLeftClicked(point, rep);
			highlightLabel(wrapper);
			repaintAll();
			return;
		}

		// A plain single click makes the wrapper's selected event the panel's and toolbar's
		// selection. entityAt is null here when no entity lay under the pointer.
		Event event = wrapper.getSelectedEvent();
		if (event != null) {
			segmentPanel.setSelectedEvent(event);
			segmentPanel.setSelectedFieldWrapper(wrapper);
			SS3Singleton.getMediaToolBar().selectEvent(event, entityAt, wrapper.getField());
			event.select();
			highlightLabel(wrapper);
		}
		repaintAll();
	}
}
