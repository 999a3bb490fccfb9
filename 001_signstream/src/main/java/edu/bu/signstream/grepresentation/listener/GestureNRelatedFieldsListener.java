/*
 * Routes mouse events on the gesture panel to the field wrapper whose row lies under the pointer's
 * y coordinate. It then copies the resulting event selection into the segment panel, the media
 * toolbar and the label views. Drags, and presses held with a modifier, that land outside every
 * row pause the shared media player and seek it to the time at the pointer's x. Modifier keys
 * choose the press path: Shift on a gesture row sets a compound-selection start, and Alt or Ctrl
 * forwards an alternate press. A plain press stops once focus, logging, the drag flag and ex are
 * set. The field ex carries the press x from mousePressed to mouseReleased, and the two boolean
 * flags carry state into mouseClicked and mouseReleased.
 */
package edu.bu.signstream.grepresentation.listener;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.CustomFieldsLabelView;
import edu.bu.signstream.grepresentation.view.GestureFieldsLabelView;
import edu.bu.signstream.grepresentation.view.GlossFieldsLabelView;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.NonManualFieldsLabelView;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Of the label views handed to the superclass, highlightLabel reads the gesture and non-manual
 * views and also repaints the gloss view.
 */
public class GestureNRelatedFieldsListener extends SignStreamMouseListener {

	public GestureNRelatedFieldsListener(SignStreamSegmentPanel segmentPanel, SegmentGraphicRepresentation nonManualRep,
			SegmentGraphicRepresentation glossRep, SegmentGraphicRepresentation gestureRep, 
			SegmentGraphicRepresentation customRep,
			NonManualFieldsLabelView nmLabelView, GlossFieldsLabelView glsLabelView,
			GestureFieldsLabelView gesLabelView, CustomFieldsLabelView cstLabelView) {
		super(segmentPanel, nonManualRep, glossRep, gestureRep, customRep, nmLabelView, glsLabelView, gesLabelView, cstLabelView);
	}

	@Override
	public SegmentGraphicRepresentation view() {
		return gestureRep;
	}
	/**
	 * Read and reset in mouseReleased and mouseClicked: a true mouseDragged makes the next click
	 * return at once, and a true mouseDraggedAlt enables the hand-shape alternate release.
	 */
	private boolean mouseDragged = false, mouseDraggedAlt=false;

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		Point point = e.getPoint();
		
		// if the mouse is near the slider, change it to a resize cursor
		if (slider != null && point.x - 3 < slider.getSliderPosition() && point.x + 3 > slider.getSliderPosition()) {
			gestureRep.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		} else {
			gestureRep.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// Both rows are looked up by their IDs and each is passed to minifyAllHandShapeIcons
		// separately, so neither call is skipped. A true result from either triggers one repaint.
		FieldWrappersCollection wrappers = gestureRep.getFieldWrappersCollection(); 
		FieldWrapper rhWrapper = wrappers.getFieldWrapper("DHSH");
		FieldWrapper lhWrapper = wrappers.getFieldWrapper("NHSH");
		
		boolean minified = false;
		
		if( minifyAllHandShapeIcons(rhWrapper) ){
			minified = true;
		}
			
		if( minifyAllHandShapeIcons(lhWrapper) ){
			minified = true;
		}
		
		if(minified){
			gestureRep.repaint();
		}
		
		// Only y picks the row; the full point, including x, goes to the wrapper.
		FieldWrapper wrapper = gestureRep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
		if(wrapper!=null){
			wrapper.mouseMoved(point, gestureRep);
			repaintAll();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point point = e.getPoint();
		FieldWrapper wrapper = gestureRep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
		// Playback is paused before either the seek or the field drag, so both work against a
		// stopped player.
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing()) {
			player.pause();
		}
		
		// outside any field, dragging seeks the video like the timeline panel
		if(wrapper == null){
			// The pointer x is converted through the shared video time range in coordinate units,
			// so dragging over empty space scrubs the video.
			Time time = SS3Singleton.getVideoTimeRange().time(e.getX(), TimeUnit.COORDINATE);
			player.seek(time);
			return;
		}
		if(wrapper!=null){
			// On non-manual rows the cursor shape comes from the wrapper for this point, and any
			// of Shift, Alt or Ctrl sends the drag to mouseDraggedAlt instead. Every other row
			// gets the ordinary drag.
			if (wrapper instanceof NonManualFieldWrapper){
				NonManualFieldWrapper nmWrapper = (NonManualFieldWrapper)wrapper;
				gestureRep.setCursor(new Cursor(nmWrapper.getCursorType(point)));
				if(isShiftPressed(e) || isAltPressed(e) || isCtrlPressed(e)) 
				{
					nmWrapper.mouseDraggedAlt(point);
				}
				else wrapper.mouseDragged(point, gestureRep);
			}
			else wrapper.mouseDragged(point, gestureRep);
		}
		// The seek path returns above without this repaint.
		repaintAll();
	}
	
	/**
	 * Delegates to the collection, which tracks which wrapper holds the selection.
	 */
	public FieldWrapper getFieldWrapperWithSelectedEvent(){
		return gestureRep.getFieldWrappersCollection().getSelectedFieldWrapper();
	}

	/**
	 * Sentinel -10 before any press; mouseReleased restores it.
	 */
	private int ex = -10;

	@Override
	public void mousePressed(MouseEvent e) {
		
		// Keyboard focus moves to the zoom control on every press, including presses ignored
		// below.
		segmentPanel.getUtteranceView().getHeader().getTimelineView().getUpperLeftCorner().getZoomInOut().requestFocus();
		
		SS3SignStreamApplication.logger.log(Level.INFO, "Mouse Pressed");
		Util.dragging(true);
		
		// A press at the same x as the previous press before a release is ignored entirely,
		// whatever the y or modifiers. Util.dragging is still set before this check.
		if( ex == e.getPoint().x ){
			return;
		}
		ex = e.getPoint().x;

		boolean isShiftPressed = isShiftPressed(e);
		boolean isAltPressed = isAltPressed(e);
		boolean isCtrlPressed = isCtrlPressed(e);
		
		// Only presses with Shift, Alt or Ctrl continue, and Alt with Ctrl together is dropped.
		// Shift with Alt or Ctrl passes, and on a gesture row Shift wins.
		if (! isShiftPressed && ! isAltPressed && ! isCtrlPressed) {
			return;
		}
		if (isAltPressed && isCtrlPressed) {
			return;
		}
		FieldWrapper wrapper = gestureRep.getFieldWrappersCollection().getFieldWrapperAt(e.getPoint().y);
		// Unlike the gloss listener, the seek here happens only for modified presses, because
		// plain presses have already returned.
		if(wrapper == null){
			MediaPlayer player = SS3Singleton.getMediaPlayer();
			Time time = SS3Singleton.getVideoTimeRange().time(e.getX(), TimeUnit.COORDINATE);
			if (player.playing()) {player.pause();}
			player.seek(time);
			return;
		}
		
		if (wrapper instanceof GestureFieldWrapper){
			
			GestureFieldWrapper gesWrapper = (GestureFieldWrapper)wrapper;
			GestureField gesField = (GestureField)gesWrapper.getField();
			if (isShiftPressed) {
				//Set start point of compound selection
				gesField.setSelectCompoundStartCoord(e.getPoint().x-3);
				repaintAll();
			}
			else if (isAltPressed || isCtrlPressed) {
				gesWrapper.mousePressedAlt(e.getPoint(), gestureRep);
				
				// The panel selection is replaced only when the alternate press left one, so a
				// null keeps the earlier panel selection.
				Event selectedEvent = wrapper.getSelectedEvent(); 
				if (selectedEvent != null) {
					segmentPanel.setSelectedEvent(wrapper.getSelectedEvent());
					segmentPanel.setSelectedFieldWrapper(wrapper);
				}
				repaintAll();
			}
		}
		else if (isAltPressed || isCtrlPressed) {
			wrapper.mousePressedAlt(e.getPoint(), gestureRep);
			repaintAll();
			// Selections are cleared only for presses below the axes band, which means y greater
			// than axesBottomHeight.
			if(e.getPoint().y>SegmentGraphReprUtil.axesBottomHeight) unselectAll(); 
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		SS3SignStreamApplication.logger.log(Level.INFO, "Mouse Released");
		// Clearing the drag flag and resetting ex lets the next press at the same x be handled.
		Util.dragging(false);
		ex = -10;
		Point point = e.getPoint();
		FieldWrapper wrapper = gestureRep.getFieldWrappersCollection().getFieldWrapperAt(e.getPoint().y);
		mouseDragged = false;
		
		if(wrapper!=null){
			// The selection is copied to the panel before the wrapper handles the release, so the
			// panel gets the selection as it stood at release time.
			Event selectedEvent = wrapper.getSelectedEvent();
			if(selectedEvent!=null){
				segmentPanel.setSelectedFieldWrapper(wrapper);
				segmentPanel.setSelectedEvent(selectedEvent);
				
			}
			wrapper.mouseReleased(point, gestureRep);
			repaintAll();
		}
		// After the alternate release mouseDraggedAlt is cleared, so it fires once per set flag.
		if(wrapper instanceof HandShapeFieldWrapper && mouseDraggedAlt)
		{
			 HandShapeFieldWrapper hsWrapper = (HandShapeFieldWrapper)wrapper;
			 hsWrapper.mouseReleasedAlt(point);
			 mouseDraggedAlt = false;
			 repaintAll();
		}
	}

	
	/**
	 * Position of the last double click that was handled, used to drop an immediate repeat at the
	 * same pixel.
	 */
	private Point lastMouseClickedPoint = null;	
	@Override
	public void mouseClicked(MouseEvent e) {
		SS3SignStreamApplication.logger.log(Level.INFO, "Mouse Clicked");
		if( mouseDragged ){
			mouseDragged = false;
			return;
		}
		SS3Singleton.getMediaToolBar().deselect();
		segmentPanel.repaint();
		Point point = e.getPoint();
		FieldWrapper wrapper = gestureRep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
		EventsEntity entityAt = null;

		if (wrapper != null) {
			// A double click on a gesture row without Alt or Ctrl goes only to mouseCtrlAltClicked
			// and skips all selection handling below.
			if (wrapper instanceof GestureFieldWrapper && e.getClickCount() == 2 && !isAltPressed(e) && !isCtrlPressed(e)) {
				GestureFieldWrapper gesFldWrapper = (GestureFieldWrapper)wrapper;
				gesFldWrapper.mouseCtrlAltClicked(point);
				return;
			} 

			// If the first click leaves a selected event and an entity lies at x, every selection
			// is cleared and the click is replayed. This way only this wrapper's result survives.
			wrapper.mouseClicked(point, gestureRep);
			if(wrapper.getSelectedEvent() != null){	
				entityAt = wrapper.getEntityAt(point.x);
				if(entityAt!=null){
					unselectAll();
					wrapper.mouseClicked(point, gestureRep);
				}
			}

			// The right button, or Ctrl or Alt, routes even a single click to mouseDblRightClicked
			// and returns before the toolbar update.
			if (e.getButton() == MouseEvent.BUTTON3 || isCtrlPressed(e) || isAltPressed(e)) {
				
				wrapper.mouseDblRightClicked(point, gestureRep);
				highlightLabel(wrapper);
				return;
			} else if (e.getClickCount() == 2 && wrapper != null) {
				// A double click is dropped when x and y both equal the previous handled one; the
				// point is stored either way. A double click with neither button 1 nor 3 falls
				// through to the selection code.
				if(lastMouseClickedPoint != null && lastMouseClickedPoint.x == e.getX() && lastMouseClickedPoint.y == e.getY()){
					//Ignore a repeated double click at the same point
					lastMouseClickedPoint = e.getPoint();
					return;
				} 
				lastMouseClickedPoint = e.getPoint();
				if (e.getButton() == MouseEvent.BUTTON1) {
					wrapper.mouseDblLeftClicked(point, gestureRep);
					highlightLabel(wrapper);
					return;
				}
			}
		}
		
		// Reached by plain single clicks. entityAt stays null unless the earlier check found an
		// entity at x.
		if(wrapper!=null){
			Event event = wrapper.getSelectedEvent();
			if(event!=null){
				segmentPanel.setSelectedEvent(wrapper.getSelectedEvent());
				segmentPanel.setSelectedFieldWrapper(wrapper);
				SS3Singleton.getMediaToolBar(null).selectEvent(event, entityAt, wrapper.getField());
				event.select();
			}
		}
		repaintAll();
	}

	@Override
	protected void highlightLabel(FieldWrapper wrapper) {
		// The match ignores case; every gesture label is set to true or false, and all non-manual
		// labels are cleared. The custom label view is left as it is.
		String fieldID = wrapper.getField().getFieldID();
		LabelObject parentObject = gesLabelView.getParentLabelObject();
		ArrayList<LabelObject> gesLabels = parentObject.getAllChildren();
		for(LabelObject object : gesLabels){
			String id = object.getFieldID();
			if(fieldID.equalsIgnoreCase(id)){
				object.setUpdatable(true);
			}else{
				object.setUpdatable(false);
			}
		}
		ArrayList<LabelObject> labels = nmLabelView.getLabels();
		for(LabelObject object : labels){
			object.setUpdatable(false);
		}
		nmLabelView.repaint();
		glsLabelView.repaint();
		gesLabelView.repaint();
	}

}
