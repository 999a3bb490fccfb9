/*
 * Routes mouse events on the gloss panel to the field wrapper whose row lies under the pointer's y
 * coordinate. It copies the resulting event selection into the segment panel, the media toolbar
 * and the label views. Any press or drag outside every row pauses the shared media player and
 * seeks it to the pointer's x; for presses this happens before the modifier checks, so plain
 * presses seek too. Inside a row, Shift on a gloss row sets a compound-selection start and Alt or
 * Ctrl forwards an alternate press. Free-text rows take a separate click path. Between press and
 * release, ex holds the press x and Util.dragging stays true.
 */
package edu.bu.signstream.grepresentation.listener;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.freeTextField.FreeTextFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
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
 * highlightLabel reads the gloss and non-manual label views and repaints only those two.
 */
public class GlossNRelatedFieldsListener extends SignStreamMouseListener {


	public GlossNRelatedFieldsListener(SignStreamSegmentPanel segmentPanel, SegmentGraphicRepresentation nonManualRep,
			SegmentGraphicRepresentation glossRep, SegmentGraphicRepresentation gestureRep, 
			SegmentGraphicRepresentation customRep,
			NonManualFieldsLabelView nmLabelView, GlossFieldsLabelView glsLabelView,
			GestureFieldsLabelView gesLabelView, CustomFieldsLabelView cstLabelView) {
		super(segmentPanel, nonManualRep, glossRep, gestureRep, customRep,nmLabelView, glsLabelView, gesLabelView, cstLabelView);
	}

	@Override
	public SegmentGraphicRepresentation view() {
		// The gloss representation is the panel whose rows this listener resolves by y.
		return glossRep;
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
			glossRep.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		} else {
			glossRep.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		
		// Each row is passed to minifyAllHandShapeIcons on its own line, so both calls always run;
		// a true result from either triggers a single repaint.
		FieldWrappersCollection wrappers = glossRep.getFieldWrappersCollection(); 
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
			glossRep.repaint();
		}
		
		// Only y picks the row; the full point goes to the wrapper.
		FieldWrapper wrapper = glossRep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
		if(wrapper!=null){
			wrapper.mouseMoved(point, glossRep);
			repaintAll();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point point = e.getPoint();
		FieldWrapper wrapper = glossRep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
		// Playback is paused first, so the seek or drag below works against a stopped player.
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (player.playing()) {
			player.pause();
		}
		
		if(wrapper == null){
			// The pointer x becomes a Time through the shared video time range in coordinate
			// units.
			Time time = SS3Singleton.getVideoTimeRange().time(e.getX(), TimeUnit.COORDINATE);
			player.seek(time);
			return;
		}
		// Every row gets the ordinary drag. A modifier adds the wrapper's cursor shape on
		// non-manual rows and a full repaint; without one, no repaint is requested here.
		if(isShiftPressed(e) || isAltPressed(e) || isCtrlPressed(e)){
			if(wrapper instanceof NonManualFieldWrapper){
				NonManualFieldWrapper nmWrapper = (NonManualFieldWrapper)wrapper;
				glossRep.setCursor(new Cursor(nmWrapper.getCursorType(point)));
			}
			wrapper.mouseDragged(point, glossRep);
			repaintAll();
		
		}
		else{
			wrapper.mouseDragged(point, glossRep);
		}
	}
	
	public FieldWrapper getFieldWrapperWithSelectedEvent(){
		// Delegates to the collection's record of the wrapper holding the selection.
		return glossRep.getFieldWrappersCollection().getSelectedFieldWrapper();
	}

	/**
	 * Holds the x of the press being handled. It is -10 until a press and is reset to -10 on
	 * release, so a new press never matches.
	 */
	private int ex = -10;

	@Override
	public void mousePressed(MouseEvent e) {
		
		// Focus moves to the zoom control on every press, including ignored repeats.
		segmentPanel.getUtteranceView().getHeader().getTimelineView().getUpperLeftCorner().getZoomInOut().requestFocus();
		
		SS3SignStreamApplication.logger.log(Level.INFO, "Mouse Pressed");

		Util.dragging(true);
		
		// A repeated press at the same x before a release is ignored. Util.dragging is still set before this check.
		if( ex == e.getPoint().x ){
			return;
		}
		
		ex = e.getPoint().x;

		boolean isShiftPressed = isShiftPressed(e);
		boolean isAltPressed = isAltPressed(e);
		boolean isCtrlPressed = isCtrlPressed(e);
		FieldWrapper wrapper = glossRep.getFieldWrappersCollection().getFieldWrapperAt(e.getPoint().y);

		// Seeking comes before the modifier checks, so even a plain press outside every row moves
		// the video.
		if(wrapper == null){
			MediaPlayer player = SS3Singleton.getMediaPlayer();
			Time time = SS3Singleton.getVideoTimeRange().time(e.getX(), TimeUnit.COORDINATE);
			if (player.playing()) {player.pause();}
			player.seek(time);
			return;
		}

		// Inside a row, only Shift, Alt or Ctrl continue, and Alt with Ctrl together is dropped;
		// with Shift plus Alt on a gloss row, Shift wins.
		if (! isShiftPressed && ! isAltPressed && ! isCtrlPressed) {
			return;
		}
		if (isAltPressed && isCtrlPressed) {
			return;
		}
		
		if (wrapper instanceof GlossFieldWrapper){
			
			GlossFieldWrapper glsWrapper = (GlossFieldWrapper)wrapper;
			GlossField glsField = (GlossField)glsWrapper.getField();
			
			if (isShiftPressed) {
				//Set start point of compound selection
				glsField.setSelectCompoundStartCoord(e.getPoint().x-3);
				repaintAll();
			}
			else if (isAltPressed || isCtrlPressed) {
				glsWrapper.mousePressedAlt(e.getPoint(), glossRep);
				
				// The panel selection changes only if the alternate press left a selected event.
				Event selectedEvent = wrapper.getSelectedEvent(); 
				if (selectedEvent != null) {
					segmentPanel.setSelectedEvent(wrapper.getSelectedEvent());
					segmentPanel.setSelectedFieldWrapper(wrapper);
				}
				repaintAll();
			}
		}
		else if (isAltPressed || isCtrlPressed) {
			wrapper.mousePressedAlt(e.getPoint(), glossRep);
			repaintAll();
			// Selections are cleared only when y is greater than axesBottomHeight, so presses in
			// the axes band keep them.
			if(e.getPoint().y>SegmentGraphReprUtil.axesBottomHeight) unselectAll(); 
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		SS3SignStreamApplication.logger.log(Level.INFO, "Mouse Released");

		// Resetting ex lets the next press at the same x be handled.
		Util.dragging(false);
		ex = -10;

		Point point = e.getPoint();
		FieldWrapper wrapper = glossRep.getFieldWrappersCollection().getFieldWrapperAt(e.getPoint().y);
		mouseDragged = false;
		
		if(wrapper!=null){
			// The selection is copied to the panel before the wrapper handles the release.
			Event selectedEvent = wrapper.getSelectedEvent();
			if(selectedEvent!=null){
				segmentPanel.setSelectedFieldWrapper(wrapper);
				segmentPanel.setSelectedEvent(selectedEvent);
				
			}
			
			wrapper.mouseReleased(point, glossRep);
			repaintAll();
		}
		
		// The flag is cleared after the alternate release, so one set flag gives one call.
		if(wrapper instanceof HandShapeFieldWrapper && mouseDraggedAlt)
		{
			 HandShapeFieldWrapper hsWrapper = (HandShapeFieldWrapper)wrapper;
			 hsWrapper.mouseReleasedAlt(point);
			 mouseDraggedAlt = false;
			 repaintAll();
		}
	}

	/**
	 * Last handled double-click position, for dropping an immediate repeat at the same pixel.
	 */
	private Point lastMouseClickedPoint = null;
	@Override
	public void mouseClicked(MouseEvent e) {
		SS3SignStreamApplication.logger.log(Level.INFO, "Mouse Clicked");
		
		if( mouseDragged ){
			mouseDragged = false;
			return;
		}
		// The toolbar is deselected before any row handling, so a click that selects nothing
		// leaves it empty.
		SS3Singleton.getMediaToolBar().deselect();
		segmentPanel.repaint();
		Point point = e.getPoint();
		FieldWrapper wrapper = glossRep.getFieldWrappersCollection().getFieldWrapperAt(point.y);
		EventsEntity entityAt = null;

		if (wrapper != null) {
			// A double click on a gloss row without Alt or Ctrl goes only to mouseCtrlAltClicked
			// and skips selection handling.
			if (wrapper instanceof GlossFieldWrapper && e.getClickCount() == 2 && !isAltPressed(e) && !isCtrlPressed(e)) {
				GlossFieldWrapper glsFldWrapper = (GlossFieldWrapper)wrapper;
				glsFldWrapper.mouseCtrlAltClicked(point);
				return;
			} 
			
			// Free-text rows never reach selection handling: a double click becomes an alternate
			// press, a right click becomes mouseDblRightClicked, and other clicks do nothing.
			if( wrapper instanceof FreeTextFieldWrapper ){
				if(e.getClickCount() == 2) {
					wrapper.mousePressedAlt(e.getPoint(), glossRep);
				}else if(e.getButton() == MouseEvent.BUTTON3){
					wrapper.mouseDblRightClicked(e.getPoint(), glossRep);
				}
				return;
			}	
			// If the first click leaves a selected event and an entity lies at x, all selections
			// are cleared and the click is replayed, so only this wrapper's result remains.
			wrapper.mouseClicked(point, glossRep);
			
			if(wrapper.getSelectedEvent() != null){
				entityAt = wrapper.getEntityAt(point.x); 
				if(entityAt!=null){
					unselectAll();
					wrapper.mouseClicked(point, glossRep);
				}
			}
			
			// The right button, or Ctrl or Alt, makes even a single click call
			// mouseDblRightClicked, and it returns before the toolbar update.
			if (e.getButton() == MouseEvent.BUTTON3 || isCtrlPressed(e) || isAltPressed(e)) {
				wrapper.mouseDblRightClicked(point, glossRep);
				highlightLabel(wrapper);
				return;
			} else if (e.getClickCount() ==2 && wrapper != null) {
				// A double click is dropped when both x and y match the previous handled one,
				// though the point is still stored. Double clicks with a button other than 1 or 3
				// fall through.
				if(lastMouseClickedPoint != null && lastMouseClickedPoint.x == e.getX() && lastMouseClickedPoint.y == e.getY()){
					//Ignore a repeated double click at the same point
					lastMouseClickedPoint = e.getPoint();
					return;
				}
				lastMouseClickedPoint = e.getPoint();
				if (e.getButton() == MouseEvent.BUTTON1) {
					wrapper.mouseDblLeftClicked(point, glossRep);
					highlightLabel(wrapper);
					return;
				}
			}
		}
		
		// Plain single clicks arrive here. entityAt is null unless the earlier check found an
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
		// Matching ignores case; each gloss label is set to true or false, and every non-manual
		// label is cleared.
		String fieldID = wrapper.getField().getFieldID();
		
		LabelObject parentObject = glsLabelView.getParentLabelObject();
		ArrayList<LabelObject> glsLabels = parentObject.getAllChildren();
		for(LabelObject object : glsLabels){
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
	}
}
