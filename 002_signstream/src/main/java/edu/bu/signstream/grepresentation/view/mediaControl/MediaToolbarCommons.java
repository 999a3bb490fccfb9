/*
 * Applies a start or end time chosen in the media toolbar to the selected annotation entity, and
 * keeps its linked entities in step. setSelectedEventStartTime and setSelectedEventEndTime take
 * the toolbar from SS3Singleton and dispatch on the selected field's type: gloss, gesture,
 * non-manual, gesture dominant/non-dominant hand, apex or presentation. Gloss and gesture moves
 * first shift the typed text labels aside and then ask the entity whether the time is allowed.
 * They then adjust the chain's phases, the other-hand entity when dom/ndom alignment is locked,
 * and the dependent hand, handshape and orientation entities when phonological alignment is
 * locked. A rejected move shows an ErrorMessages code and returns false. Checks and writes are
 * interleaved, so a false result can follow writes already made in the same call.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.apexField.ApexField;
import edu.bu.signstream.grepresentation.fields.apexField.ChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEnteredText;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureText;
import edu.bu.signstream.grepresentation.fields.gestureField.domNdomField.GestureDomNdomHandField;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEvent;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.Text;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaToolbarCommons {
	/**
	 * Shared logger under the name "edu.bu.signstream.ui". Here it only records INFO messages when
	 * the entity selected after creating an event cannot be cast to the expected type.
	 */
	public static Logger		logger 			= Logger.getLogger("edu.bu.signstream.ui");

	/**
	 * Resets the start time of a handshape to the specified time, keeping its end time.
	 * @param ent Handshape entity
	 * @param ts The timeinfo to reset the start time to.
	 */
	public static void setHandshapeStartTime(HandShapeEntity ent, Time ts) {
		// The current end is read and passed back to resetTimes with the new start, so both bounds
		// are set in one call. For example, an entity spanning 2.0–3.0 reset with ts 1.5 becomes
		// 1.5–3.0.
		Time hs_start	= ts;
		Time hs_end		= ent.getEndTimeInfo();
		ent.resetTimes(hs_start, hs_end);
	}
	
	/**
	 * Resets the end time of a handshape to the specified time, keeping its start time.
	 * @param ent Handshape entity
	 * @param ts The timeinfo to reset the end time to.
	 */
	public static void setHandshapeEndTime(HandShapeEntity ent, Time ts) {
		// The current start is passed back unchanged, so only the end moves. For example, 2.0–3.0
		// with ts 3.4 becomes 2.0–3.4.
		Time hs_start	= ent.getStartTimeInfo();
		Time hs_end		= ts;
		ent.resetTimes(hs_start, hs_end);
	}

	
	/**
	 * Resets the start time of a gesture handshape to the specified time, keeping its end time.
	 * @param ent Gesture Handshape entity
	 * @param ts The timeinfo to reset the start time to.
	 */
	public static void setGestureHandshapeStartTime(GestureHandShapeEntity ent, Time ts) {
		// Same pattern as the manual handshape: the new start is paired with the existing end in a
		// single resetTimes call.
		Time hs_start	= ts;
		Time hs_end		= ent.getEndTimeInfo();
		ent.resetTimes(hs_start, hs_end);
	}
	
	/**
	 * Resets the end time of a gesture handshape to the specified time, keeping its start time.
	 * @param ent Gesture Handshape entity
	 * @param ts The timeinfo to reset the end time to.
	 */
	public static void setGestureHandshapeEndTime(GestureHandShapeEntity ent, Time ts) {
		// The existing start is kept and paired with the new end in one resetTimes call.
		Time hs_start	= ent.getStartTimeInfo();
		Time hs_end		= ts;
		ent.resetTimes(hs_start, hs_end);
	}
	
	
	/**
	 * Resets the start time of a gesture orientation to the specified time, keeping its end time.
	 * @param ent Gesture orientation entity
	 * @param ts The timeinfo to reset the start time to.
	 */
	public static void setGestureOrientationStartTime(GestureOrientationEntity ent, Time ts) {
		// Orientation entities are moved the same way as gesture handshapes, with the end kept and
		// the start replaced.
		Time hs_start	= ts;
		Time hs_end		= ent.getEndTimeInfo();
		ent.resetTimes(hs_start, hs_end);
	}
	
	/**
	 * Resets the end time of a gesture orientation to the specified time, keeping its start time.
	 * @param ent Gesture orientation entity
	 * @param ts The timeinfo to reset the end time to.
	 */
	public static void setGestureOrientationEndTime(GestureOrientationEntity ent, Time ts) {
		// The start is kept and the end is replaced. The gesture start/end methods call this to
		// make an orientation follow a locked hand entity.
		Time hs_start	= ent.getStartTimeInfo();
		Time hs_end		= ts;
		ent.resetTimes(hs_start, hs_end);
	}

	
	/**
	 * Moves the segment panel's slider to ts, as a double, and repaints the panel so the drawn
	 * annotations show the new position.
	 */
	public static void repaintPanel(Time ts, MediaToolBar mtb) {
		mtb.segmentPanel().getSlider().setSliderPositionTime(ts.doubleValue());
		mtb.segmentPanel().repaint();
	}
	
	/**
	 * The cast throws ClassCastException for any entity that is not a presentation entity. The
	 * result is true only when at least one dependent entity is attached. The presentation
	 * start/end setters use this test to decide whether to redirect the edit to the parent field.
	 */
	public static boolean isUpdatablePresentationEntity(EventsEntity ent) {
		PresentationEventsEntity pEnt	= (PresentationEventsEntity)ent;
		return !pEnt.getDependentEntities().isEmpty();
	}

/**
 * The entered text builds a zero-length chained event from ts to ts. The returned list is read as
 * the new event at index 0 and its owning entity at index 1. An empty list means nothing was
 * created, and then the selection and the view are left as they were.
 */
public static void createNewGlossEvent(EnteredText gText, Time ts, MediaToolBar mtb) {
	ArrayList<Event> event 	= gText.createGlossChainedEvent(ts, ts);
	
	if(! event.isEmpty()) {
		mtb.select(event.get(0),(ChainedEventsEntity)event.get(1));
	    mtb.segmentPanel().setVisible(event.get(0));	
	}
	
}	
	
	/**
	 * Gesture counterpart of createNewGlossEvent. Index 0 is the new event and index 1 is its
	 * entity, which is cast to ChainedEventsEntity before it is selected and scrolled into view.
	 */
	public static void createNewGestureEvent(GestureEnteredText gText, Time ts,MediaToolBar mtb) {
		ArrayList<Event> event= gText.createGestureChainedEvent(ts, ts);
		
		if(! event.isEmpty()) {
			mtb.select(event.get(0),(ChainedEventsEntity)event.get(1));
	    	mtb.segmentPanel().setVisible(event.get(0));		
		}
	}
	
	/**
	 * Deprecated wrapper. The event argument is not used, and the boolean result of
	 * setSelectedObjectEndTime is dropped.
	 */
	@Deprecated
	protected static void setEventEndTime(Time ts, Event event, MediaToolBar mediaToolBar) {
		setSelectedObjectEndTime(mediaToolBar,ts);
	}

	/**
	 * Sets the end time of the selected event or entity.
	 * @param mtb a reference to the media toolbar
	 * @param ts the new end time
	 * @return true if the end time was set
	 */
	private static boolean setSelectedObjectEndTime(MediaToolBar mtb,Time ts) {
		// The field and entity come from the toolbar's current selection. ent and entity are read
		// from the same call, so they hold the same object.
		Field fld 					= mtb.selectedField();
		EventsEntity ent			= mtb.selectedEntity();
		EventsEntity entity 		= mtb.selectedEntity();
		// Presentation entities are not handled here and report false, so the caller does not mark
		// the collection as updated for them.
		if(entity instanceof PresentationEventsEntity){
			return false;
		} else{	
		// The gloss and gesture helpers show their own error messages and return their own success
		// flag, which is passed straight back.
		if(fld instanceof GlossField) {
			return setGlossChainedEventsEntityEntityEndTime(ts, mtb);
		}else if(fld instanceof GestureField){
			return setGestureEventsEntityEntityEndTime(ts, mtb);
		}else if(fld instanceof NonManualField) {
			// The non-manual helper works on the field's own selected entity, not on the toolbar's
			// entity.
			NonManualField nmField = (NonManualField)fld;
			return setNonManualEntityEndTime(ts, nmField);
		}else if(fld instanceof GestureDomNdomHandField) {
			// Dominant/non-dominant gesture hand entities are edited directly, so the entity is
			// cast to GestureChainedEventsEntity.
			GestureChainedEventsEntity gesEntity	= (GestureChainedEventsEntity)ent;
			String fldid	= gesEntity.getField().getFieldID();
			
			// When the field ID equals either of the two listed IDs (case-insensitive) and the
			// entity's gesture phonological alignments are locked, the edit is refused with a
			// request to unlock first.
			if((fldid.equalsIgnoreCase("27005") ||(fldid.equalsIgnoreCase("27006"))) && gesEntity.isLockedGesturePhonAlignments()) {
				SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.UNLOCK_GESTURE_PHON_ALIGNMENTS);
				return false;
			}
			// canSetSelectedEventEndMovieTime returns null when the end may move, and otherwise
			// returns an error code to display.
			String errorCode	= gesEntity.canSetSelectedEventEndMovieTime(ts);
			if(errorCode != null) {
				SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
				return false;
			}
			gesEntity.setEndTimeInfo(ts);
		}else if(fld instanceof ApexField) {
			ApexField nmField = (ApexField)fld;
			// The apex helper both checks and applies the new end in one call.
			return setApexEntityEndTime(ts, nmField);
		}
	}
		
		// This is reached after a successful dom/ndom hand write, and for any field type that
		// matches none of the branches. In both cases the caller sees success.
		return true;
	}
	
	@Deprecated
	protected static void setPresentationEventsEntityStartTime(Time ts,PresentationEventsEntity entity) {
		// ts must be strictly before the current end. Equal or later values are rejected, so the
		// entity always keeps a positive length.
		PresentationField pField	= (PresentationField)entity.getField();
		if(ts.greaterThanOrEq(entity.getEndTimeInfo())) {
			//Set Error Message = End time of event follow the start time
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME);
			return;
		}
		// Moving the start later only shrinks the entity and needs no neighbour check. Moving it
		// earlier must stay clear of the previous entity.
		if(ts.greaterThan(entity.getStartTimeInfo())) {
			entity.setStartTimeInfo(ts);
		}else {
			// The previous entity is looked up by this entity's current start, before any change
			// is made.
			EventsEntity npEntity	= pField.getPreviousEntity(entity.getStartTimeInfo());
			
			if(npEntity == null) {
				entity.setStartTimeInfo(ts);
			}else {
				// The previous entity must end strictly before ts. For example, if it ends at 4.0,
				// ts 4.5 is accepted and ts 4.0 is rejected.
				if(npEntity.getEndTimeInfo().lessThan(ts)) {
					entity.setStartTimeInfo(ts);
				}else {
					//Error Message: Chains cannot overlap;
					SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
					return;
				}
			}
		}
		
		// Only reached after the start has been written. Both error paths return before the
		// collection is flagged as changed.
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
	}
	
	@Deprecated
	protected static void setPresentationEventsEntityEndTime(Time ts,PresentationEventsEntity entity) {
		PresentationField pField	= (PresentationField)entity.getField();
		// ts must be strictly after the current start. For an entity spanning 5.0–8.0, ts 5.0 is
		// rejected.
		if(ts.lessThanOrEq(entity.getStartTimeInfo())) {
			//Set Error Message = End time of event follow the start time
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME);
			return;
		}
		// Pulling the end earlier only shrinks the entity. Extending it is checked against the
		// next entity, found from the current end.
		if(ts.lessThan(entity.getEndTimeInfo())) {
			entity.setEndTimeInfo(ts);
		}else {
			EventsEntity npEntity	= pField.getNextEntity(entity.getEndTimeInfo());
			
			if(npEntity == null) {
				entity.setEndTimeInfo(ts);
			}else {
				// The next entity must start strictly after ts. If it starts at 10.0, ts 9.5 is
				// accepted and ts 10.0 is rejected.
				if(npEntity.getStartTimeInfo().greaterThan(ts)) {
					entity.setEndTimeInfo(ts);
				}else {
					//Error Message: Chains cannot overlap;
					SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
					return;
				}
			}
		}
		
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
	}
	
	/**
	 * Creates a new gloss event at start for the currently selected typed text. Nothing happens
	 * when no text is selected. The start_c argument is not read in this overload.
	 */
	public static void setTextStartEndTime(GlossField glsField, GlossChainedEventsEntity entity, Time start, double start_c, MediaToolBar mtb) {
		EnteredText tList				= glsField.getGlossChainedEventsEntityCollection().getEnteredText();
		
		ArrayList<Text> texts 			= tList.getSelectedText();
		if(texts.isEmpty()) return;
		// Empty entities are removed first so that they are neither checked for overlap below nor
		// left beside the new event.
		glsField.deleteEmptyEntities();
		
		ArrayList<EventsEntity> entList			= glsField.getEntities();
		
		// Any existing entity whose interval contains start (tested with Bound.EXCLUSIVE) blocks
		// creation, because the new chain would overlap it.
		for(EventsEntity ent : entList){
			if(ent.interval().contains(start, Bound.EXCLUSIVE)) {
				//Set Error Message :Chains Cannot Overlap
				SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
				return;
			}	
		}
			
	    // After this call the toolbar's selection is the new event and its entity whenever
	    // creation succeeded.
	    createNewGlossEvent(tList,start, mtb);
			
		// A null entity argument is replaced by the newly selected entity. A failed cast is only
		// logged.
		if(entity == null) 
		{
			try {
				entity = (GlossChainedEventsEntity)mtb.selectedEntity();
				
			}catch(Exception ignore)
			{
				logger.log(Level.INFO, "Error caught in attempting to cast the newly created EventsEntity into a GlossChainedEventsEntity");
			}
		}
		
			// The collection is flagged as changed, and updateParentEntity runs on whatever the
			// toolbar has selected at this point.
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
			mtb.selectedEntity().updateParentEntity();
	}
	
	/**
	 * Creates a gesture event at start for the selected typed text, using start_c (the start as a
	 * screen coordinate) to decide whether the neighbouring unselected labels must be re-laid.
	 */
	public static void setTextStartEndTime(GestureField gestField, GestureEventsEntity entity, Time start, double start_c,MediaToolBar mtb) {
		GestureEnteredText tList				= gestField.getGestureEventsEntityCollection().getEnteredText();
		
		ArrayList<GestureText> texts 			= tList.getSelectedText();
		if(texts.isEmpty()) return;
		
		
		
			// The first and last entries of the selection bound the coordinate span that start_c
			// is compared against.
			GestureText sCText 	= texts.get(0);
			GestureText eCtext		= texts.get(texts.size() - 1);
			
			// A start inside the selected text's span just creates the event. No labels need to
			// move.
			if((sCText.getStartCoord() <= start_c) && (start_c <= eCtext.getEndCoord())){
				createNewGestureEvent(tList,start, mtb);
			}else {
				gestField.deleteEmptyEntities();
				// The start lies left of the selected text, so the labels between the previous
				// entity and the selected text may have to be squeezed.
				if(start_c < sCText.getStartCoord()) {
					ArrayList<EventsEntity> entList			= gestField.getEntities();
					for(EventsEntity ent : entList){
						
						double end_c	= ent.getEndTimeCoordinate();
						// An entity that ends strictly between start_c and the selected text's
						// start would be crossed by the new chain. For example, with start_c 100
						// and text at 200, an entity ending at 150 is rejected.
						if((start_c < end_c) && (end_c < sCText.getStartCoord()) && (entity != ent)){
							//Set Error Message :Chains Cannot Overlap
							SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
							return;
						}	
						
						double start_c2	= ent.getStartTimeCoordinate();
						// A zero-length entity sitting exactly at start_c already occupies that
						// single frame, so a second one cannot be placed there.
						if((start_c == start_c2)&&(start_c == end_c)) {
							//set One Frame cannot overlap
							SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.SET_ONE_FRAMES_CANNOT_OVERLAP);
							return ;
						}
					}
					
					createNewGestureEvent(tList,start, mtb);
					if(entity == null) {
						try {
							entity = (GestureEventsEntity)mtb.selectedEntity();
						}catch(Exception ignore) {
							logger.log(Level.INFO, "Error caught in attempting to cast the newly created EventsEntity into a GlossChainedEventsEntity");
						}
					}

					// The new entity's predecessor gives the left limit for re-laying labels. With
					// no predecessor the limit stays at coordinate 0.
					GestureEventsEntity prevEntity	= entity.getPreviousEntity();
					
					double sCCoord	= 0;
					if(prevEntity !=null) sCCoord	= prevEntity.getEndTimeCoordinate();
					// These are the unselected labels lying between the left limit and the
					// selected text. They must now fit left of the new entity.
					ArrayList<GestureText> txtsInInterval		= tList.getSortedEnteredTextInInteval2(sCCoord, sCText.getStartCoord());
					FontMetrics fontMetrics = mtb.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
					
					
					// First pass: start half the new entity's label width left of its start, then
					// place the labels right to left. Each label starts one buffer plus its own
					// width further left. For example, entity start 500 and label width 40 give
					// 480. A 30-wide label then starts at 480 − buffer − 30.
					if(! txtsInInterval.isEmpty()) {
						double start_c2		= entity.getStartTimeCoordinate();
						String  txt1		= entity.getText();
						int	width1			= fontMetrics.stringWidth(txt1);
						start_c2			= start_c2 - (width1/2);
						
						// cumm_widht sums the label widths. dcumm_widht counts buffers: one to
						// begin with, one per label and one more after the loop, so n labels give
						// (n + 2) buffers.
						int cumm_widht		= 0;
						int dcumm_widht		= Util.MTB_TEXT_BUFFER;
						String txt;
						int width			;
						int txtSize			= txtsInInterval.size();
						GestureText t;
						for(int i= txtSize - 1;i>=0; i--){
							t			= txtsInInterval.get(i);
							txt			= t.getText();
							width		= fontMetrics.stringWidth(txt);
							start_c2	= start_c2 - Util.MTB_TEXT_BUFFER - width;
							t.setStartCoord(start_c2);
							cumm_widht	= cumm_widht + width;
							dcumm_widht	= dcumm_widht + Util.MTB_TEXT_BUFFER;
						}
						
						dcumm_widht	= dcumm_widht +Util.MTB_TEXT_BUFFER;
						// da is the room between the left limit and the new entity's start once
						// all buffers are taken out. For example, limit 0, start 300, two labels
						// and a buffer of 10 give da = 300 − 40 = 260.
						double da		= (entity.getStartTimeCoordinate() - sCCoord - (double)dcumm_widht);
						
						// The first-pass placement is kept when da covers the total label width.
						// Otherwise the labels are compressed.
						if(da < cumm_widht) {
							// With no room left at all, every label is stacked at the midpoint
							// between the left limit and the entity start. For example, limit 100
							// and start 140 put each label at 120.
							if(da <= 0) {
								for(GestureText z : txtsInInterval) {
									double df	= entity.getStartTimeCoordinate() - sCCoord;
									df			= df/2;
									df			= sCCoord + df;
									z.setStartCoord(df);
								}
								
							}else {
								// Each label's width is scaled by da/cumm_widht and the labels are
								// placed left to right, each after one buffer. For example, limit
								// 0, start 200, two 100-wide labels and a buffer of 10 give da
								// 160, so ece is 0.8 and the labels start at 10 and 100.
								double ece	= (double)da/(double)cumm_widht;
								for(GestureText z : txtsInInterval) {
									txt	= z.getText();
									width	= fontMetrics.stringWidth(txt);
									int nn	= (int)(width * ece);
									sCCoord		= sCCoord + (double)Util.MTB_TEXT_BUFFER;
									z.setStartCoord(sCCoord);
									sCCoord		= sCCoord + (double)nn;
								}
							}
							
						}
						// This early return skips the collection-updated flag and the
						// updateParentEntity call at the end of the method.
						return;
					}
					
				}else if(start_c > eCtext.getEndCoord()){
					ArrayList<EventsEntity> entList			= gestField.getEntities();
					for(EventsEntity ent : entList){
						double start_c2	= ent.getStartTimeCoordinate();
						// An entity that starts strictly between the selected text's end and
						// start_c, other than the given entity, would be crossed.
						if((start_c > start_c2) && (start_c2 > eCtext.getEndCoord()) && (entity != ent)){
							//Set Error Message :Chains Cannot Overlap
							SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
							return;
						}	
						
						double end_c	= ent.getEndTimeCoordinate();
						if((start_c == start_c2)&&(start_c == end_c)) {
							//set One Frame cannot overlap
							SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.SET_ONE_FRAMES_CANNOT_OVERLAP);
							return ;
						}
					}
					
					
					createNewGestureEvent(tList,start, mtb);
					if(entity == null) {
						try {
							entity = (GestureEventsEntity)mtb.selectedEntity();
						}catch(Exception ignore) {
							logger.log(Level.INFO, "Error caught in attempting to cast the newly created EventsEntity into a GlossChainedEventsEntity");
						}
					}
					
					// The right limit is the next entity's start, or the end of the absolute time
					// range when there is no next entity.
					GestureEventsEntity nextEntity	= entity.getNextEntity();
					double eCCoord	= TimeRange.ABSOLUTE.end().value();
					if(nextEntity !=null) eCCoord	= nextEntity.getStartTimeCoordinate();
					// These are the labels between the selected text's end and the right limit.
					// They are shifted right of the new entity.
					ArrayList<GestureText> txtsInInterval		= tList.getSortedEnteredTextInInteval2(eCtext.getEndCoord(), eCCoord);
					
					if(! txtsInInterval.isEmpty()) {
						// Labels are placed left to right, starting half a label width after the
						// new entity's end. Each is preceded by one buffer and followed by its own
						// width.
						FontMetrics fontMetrics = mtb.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
						double start_c2		= entity.getEndTimeCoordinate();
						String  txt1		= entity.getText();
						int	width1			= fontMetrics.stringWidth(txt1);
						start_c2			= start_c2 + (width1/2);
						
						int cumm_widht		= 0;
						int dcumm_widht		= Util.MTB_TEXT_BUFFER;
						String txt; 
						int width;	
						for(GestureText z: txtsInInterval) {
							txt			= z.getText();
							width		= fontMetrics.stringWidth(txt);
							start_c2	= start_c2 + Util.MTB_TEXT_BUFFER;
							z.setStartCoord(start_c2);
							start_c2	= start_c2 + width;
							cumm_widht	= cumm_widht + width;
							dcumm_widht	= dcumm_widht + Util.MTB_TEXT_BUFFER;
						}
						
						dcumm_widht	= dcumm_widht +Util.MTB_TEXT_BUFFER;
						double sCCoord_Move_interval	= start_c2;
						double eCCoord_Move_interval	= entity.getEndTimeCoordinate();
						double texWidth					= (double)cumm_widht + (double)dcumm_widht;
						double da						= eCCoord_Move_interval - sCCoord_Move_interval;
					}
					
				}
			}
			// Reached from the in-span case, the after-text case, and the before-text case when no
			// labels needed re-laying.
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
			mtb.selectedEntity().updateParentEntity();
		
	}
	
	
	
	protected static boolean setNonManualEntityEndTime(Time ts, NonManualField field) {
		// The entity is the field's own selected entity, cast to ChainedEventsEntity. Its field ID
		// decides whether the phonological lock applies.
		ChainedEventsEntity ent	= (ChainedEventsEntity)field.getSelectedEntity();
		String fid				= ent.getField().getFieldID();
		// When the field ID equals either of the two listed IDs (case-insensitive) and the gloss
		// phonological alignments are locked, the end is not moved and the user is asked to
		// unlock.
		if((fid.equalsIgnoreCase("10501") ||(fid.equalsIgnoreCase("10502"))) && ent.isLockedGlossPhonAlignments()) {
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.UNLOCK_GLOSS_PHON_ALIGNMENTS);
			return false;
		}
		// A non-null return is an error code that blocks the move. The end is written only when
		// the check passes.
		String errorCode		= ent.canSetSelectedEventEndMovieTime(ts);
		if(errorCode != null) {
			SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
			return false;
		}
		ent.setEndTimeInfo(ts);
		
		return true;
	}

	protected static boolean setApexEntityEndTime(Time ts, ApexField field) {
		ChainedApexEventsEntity ent	= (ChainedApexEventsEntity)field.getSelectedEntity();
		// setSelectedEventEndMovieTime checks and applies in one step. A non-null result means it
		// refused, and the code is shown.
		String errorCode		= ent.setSelectedEventEndMovieTime(ts);
		if(errorCode != null) {
			SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
			return false;
		}
		
		return true;
	}
	
	protected static boolean setGlossChainedEventsEntityEntityEndTime(Time ts,MediaToolBar mtb) {
		// Sets the selected gloss event's end to ts and propagates it to the chain's next phase,
		// the locked other-hand gloss, and the locked hand and handshape entities.
		Field fld 					= mtb.selectedField();
		Event event					= mtb.selectedEvent();
		EventsEntity ent			= mtb.selectedEntity();
		GlossField glsField			= (GlossField)fld;
		
		// When no entity is selected but an event is, the entity is found at the event's start
		// coordinate in the gloss field.
		if((ent == null) &&(event != null)){
			ent	= glsField.getEntityAt(event.getStartTimeCoordinate());
		}
		
		GlossChainedEventsEntity e = (GlossChainedEventsEntity)ent;
		
		double move_from_c			= e.getEndTimeCoordinate();
		double move_from_ts			= e.getEndTimeInfo().doubleValue();
		double move_from_event_ts	= e.getSelectedEvent().getEndTimeInfo().doubleValue();
		// The converter maps ts to a screen coordinate at the current zoom, so the labels are
		// moved in the same units as their coordinates.
		CoordinateTimeConverter converter = mtb.segmentPanel().getZoomer().getCoordinateTimeConvertor();
		double move_to_c			= converter.convertTimeInfoToCoordinate(ts);
		
		// Labels are shifted before the validity check, so they move even when the check below
		// then rejects ts.
		moveTextForward(move_from_c, move_to_c, glsField, e, mtb);
		String errorCode		= e.canSetSelectedEventEndMovieTime(ts);
		if(errorCode != null) {
			SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
			return false;
		}
		
		// A gloss chain is onset, optional initial hold, text value, optional final hold and
		// offset. ndEntity is the linked other-hand gloss, and the dependent hand and handshape
		// entities track it when locked.
		double packetDuration		= mtb.segmentPanel().getMultipleMovieController().getPacketDuration();
		ChainedEvent onset         	= e.getOnset();
		ChainedEvent offset        	= e.getOffset();
		ChainedEvent initialHold	= e.getInitialHold();
		ChainedEvent finalHold		= e.getFinalHold();
		ChainedEvent text			= e.getTextValue();
		GlossChainedEventsEntity ndEntity	= e.getDependentGlossEntity();
		ChainedEventsEntity dependentHandEntity	= e.getDependentHandEntity();
		HandShapeEntity dependentHandShapeEntity	= e.getDependentHandShapeEntity();
		// lockedGlossPhonAlignment decides whether the dependent hand and handshape follow.
		// lockDomNdomHandAlignment decides whether the other-hand gloss follows.
		boolean lockedGlossPhonAlignment= e.isLockedGlossPhonAlignments();
		boolean lockDomNdomHandAlignment= e.isLockedDomNdomAlignments();
		ChainedEvent ndOffset			= null;
		ChainedEvent ndFinalHold		= null;
		
		
		// Only the other hand's offset and final hold are read up front. The text-end branch uses
		// them to pick which phase absorbs the change.
		if(ndEntity != null) {
			ndOffset		= ndEntity.getOffset();
			ndFinalHold		= ndEntity.getFinalHold();
		}
		
		// The onset end may range from the onset's start to the text's end. Going beyond the text
		// end would swallow the initial hold or the value, and the message says which.
		if(event.equals(onset)) {
			//Cannot set end_ts < start_ts
			if(ts.lessThan(onset.getStartTimeInfo())) {
				errorCode	= ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
				SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
				return false;
			}
			else if(ts.greaterThan(text.getEndTimeInfo()))
			{
				 if(initialHold != null) {
					 errorCode = ErrorMessages.SET_END_ONSET_CANT_DELETE_INITIAL_HOLD;
				 }else {
					 errorCode = ErrorMessages.SET_END_INITIAL_HOLD_CANT_DELETE_VALUE;
				 }
				 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
				 return false;
			 }
		
			 // The onset end and the start of the following phase (initial hold, or the text when
			 // there is no hold) are both set to ts, so the chain stays contiguous.
			 onset.setEndTimeInfo(ts);
			 if(initialHold != null) {
				 initialHold.setStartTimeInfo(ts);
			 }else {
				 text.setStartTimeInfo(ts);
			 }
			 
			 //set nd onset
			 if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getOnset() != null)) {
				 ChainedEvent dOnset			= ndEntity.getOnset();
				 ChainedEvent dInitialHold		= ndEntity.getInitialHold();
				 ChainedEvent dText				= ndEntity.getTextValue();
				 
				 //Cannot set end_ts < start_ts
			
				if(ts.lessThan(dOnset.getStartTimeInfo())) {
					errorCode	= ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
				else if(ts.greaterThan(dText.getEndTimeInfo()))
				{
					 if(dInitialHold != null) {
						 errorCode = ErrorMessages.SET_END_ONSET_CANT_DELETE_INITIAL_HOLD;
					 }else {
						 errorCode = ErrorMessages.SET_END_INITIAL_HOLD_CANT_DELETE_VALUE;
					 }
					 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					 return false;
				 }
			
				dOnset.setEndTimeInfo(ts);
				if(dInitialHold != null) {
					dInitialHold.setStartTimeInfo(ts);
				}else {
					dText.setStartTimeInfo(ts);
				}
				 
				 // When the other hand is also phonologically locked, its hand entity's start
				 // moves to ts. Its previous hand entity must not end after ts, and its handshape
				 // follows.
				 if(ndEntity.isLockedGlossPhonAlignments()) {
					 ChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
					 HandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
					 
					 if(ndHandEntity != null) {
						 ChainedEventsEntity prevEntity = ndHandEntity.getPreviousEntity();
						 // Touching is allowed: a previous hand entity ending exactly at ts
						 // passes. One ending at 3.1 when ts is 3.0 blocks the move.
						 if((prevEntity == null )||(!prevEntity.getEndTimeInfo().greaterThan(ts))) {
							 ndHandEntity.setStartTimeInfo(ts);
							 if(ndHandShapeEntity != null)
								 setHandshapeStartTime(ndHandShapeEntity, ts);
						 }else {
								errorCode = ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								return false;
						 }
					 }
				 }
			 }
			 
			 // This hand entity's start follows ts under the same previous-entity rule, and its
			 // handshape start follows too.
			 if(lockedGlossPhonAlignment) {
				 if(dependentHandEntity != null) {
					 ChainedEventsEntity prevEntity = dependentHandEntity.getPreviousEntity();
					 if((prevEntity == null)||(!prevEntity.getEndTimeInfo().greaterThan(ts))) {
						 dependentHandEntity.setStartTimeInfo(ts);
						 if(dependentHandShapeEntity != null)
							 setHandshapeStartTime(dependentHandShapeEntity, ts);
					 }else {
							errorCode = ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
					 }
				 }
			 }
		}else if(event.equals(initialHold)) {
			// For an initial-hold end, only the other hand is adjusted here. ts must lie between
			// its hold's start and its text's end, and then its hold ends and its text starts at
			// ts.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getInitialHold() != null)) {
				 ChainedEvent dInitialHold	= ndEntity.getInitialHold();
				 ChainedEvent dText		= ndEntity.getTextValue();
				 
				 double min_ts1				= dInitialHold.getStartTimeInfo().doubleValue() + packetDuration;
				 double max_ts1				= dText.getEndTimeInfo().doubleValue() - packetDuration;
				  
					//Cannot set end_ts < start_ts
				 if((dInitialHold.getStartTimeInfo().greaterThan(ts)) || (dText.getEndTimeInfo().lessThan(ts)))
					 {
					 //Set error Message:End time of event cannot precede start time i.e. end_ts cannot < start_ts
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					  }else {
						  dInitialHold.setEndTimeInfo(ts);
						  dText.setStartTimeInfo(ts);
					  }
			}
		}else if(event.equals(text)) {
			// The other hand's text end is absorbed by the phase after it: the final hold if
			// present, else the offset, else nothing. In the last case the next other-hand gloss
			// must not start before ts.
			if(lockDomNdomHandAlignment && (ndEntity != null)) {
				if(ndFinalHold != null){
					double max_ts		= ndFinalHold.getEndTimeInfo().doubleValue() - packetDuration;
					// The other hand's final hold must not be pushed past its own end. Otherwise
					// its text ends and its hold starts at ts.
					if(ndFinalHold.getEndTimeInfo().lessThan(ts)){
						ndEntity.setFinalHoldEvent(ndFinalHold);
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						ndFinalHold.setStartTimeInfo(ts);
						ndEntity.setFinalHoldEvent(ndFinalHold);
					}
				}else if(ndOffset != null) {
					double max_ts			= ndOffset.getEndTimeInfo().doubleValue()-packetDuration;
					// Without a final hold, the offset takes the change: ts must not pass the
					// offset's end. The text/offset boundary moves to ts and the offset is
					// re-registered.
					if(ndOffset.getEndTimeInfo().lessThan(ts)) {
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						ndOffset.setStartTimeInfo(ts);
						//set offset
						ndEntity.setOffsetEvent(ndOffset);
						
						// When the other hand is phonologically locked, its hand and handshape
						// ends follow the new text end.
						if(ndEntity.isLockedGlossPhonAlignments()) {
							ChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
							HandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
							if(ndHandEntity != null) {
								ndHandEntity.setEndTimeInfo(ts);
							}
							if(ndHandShapeEntity != null) {
								setHandshapeEndTime(ndHandShapeEntity, ts);
							}
						}
					}
				}else {
					GlossChainedEventsEntity nxtEntity	= ndEntity.getNextEntity();
					// When no phase follows the text, the next other-hand gloss must start at or
					// after ts. For example, a next entity at 7.0 blocks ts 7.2.
					if((nxtEntity == null )||(!nxtEntity.getStartTimeInfo().lessThan(ts))) {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						
						if(ndEntity.isLockedGlossPhonAlignments()) {
							ChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
							HandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
							if(ndHandEntity != null) {
								ndHandEntity.setEndTimeInfo(ts);
								
								if(ndHandShapeEntity != null) {
									setHandshapeEndTime(ndHandShapeEntity, ts);
								}
							}
						}
						
					}else {
						errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}
				}
			}
			// This hand only follows the text end when the gloss has no final hold. With a hold,
			// the hand end is handled in the final-hold branch.
			if (finalHold == null) {
				 if(lockedGlossPhonAlignment) {
					 if(dependentHandEntity != null) {
						 ChainedEventsEntity nextEntity = dependentHandEntity.getNextEntity();
						 if(nextEntity != null) {
							 double nse	= nextEntity.getStartTimeInfo().doubleValue();
							 if(nextEntity.getStartTimeInfo().greaterThanOrEq(ts)) {
								 dependentHandEntity.setEndTimeInfo(ts);
							 }else {
								errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								return false;
							 }
						 }
						 // The dependent hand end is set to ts here once the next-entity
						 // comparison above found no overlap.
						 if(dependentHandEntity != null)
							dependentHandEntity.setEndTimeInfo(ts);
						if(dependentHandShapeEntity != null)
							 setHandshapeEndTime(dependentHandShapeEntity, ts);
					 }
				 }
			 }

		} else if (event.equals(finalHold)) {
			// For a final-hold end, the other hand's final hold must not end before its own start.
			// Then either the offset absorbs the change or the next other-hand gloss must start at
			// or after ts.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getFinalHold() != null)) {
				 ChainedEvent dFinalHold		= ndEntity.getFinalHold();
				 double min_ts					= dFinalHold.getStartTimeInfo().doubleValue() + packetDuration;
				  
				 if(dFinalHold.getStartTimeInfo().greaterThan(ts)){ 
					//set Error Message:End time of event cannot precede start time i.e. end_ts cannot < start_ts
					errorCode = ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
					
				}else if(ndEntity.getOffset() != null) 
				{
					ChainedEvent dOffset= ndEntity.getOffset();
					 double max_ts		= dOffset.getEndTimeInfo().doubleValue() - packetDuration;
					
					// The other hand's offset must not be passed. The final hold ends and the
					// offset starts at ts.
					if(dOffset.getEndTimeInfo().lessThan(ts)) {
						errorCode = ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						dFinalHold.setEndTimeInfo(ts);
						dOffset.setStartTimeInfo(ts);
						if(ndEntity.isLockedGlossPhonAlignments()) {
							ChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
							HandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
							// When the other hand is phonologically locked, its hand entity end
							// follows only if its next hand entity starts at or after ts.
							if(ndHandEntity != null) {
								ChainedEventsEntity nxtEntity	= ndHandEntity.getNextEntity();
								if((nxtEntity == null)||(!nxtEntity.getStartTimeInfo().lessThan(ts))) {
									ndHandEntity.setEndTimeInfo(ts);
									if(ndHandShapeEntity != null){
										setHandshapeEndTime(ndHandShapeEntity, ts);
									}
								}else {
									errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
									SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							}
						}
					}
				}else
				{
					GlossChainedEventsEntity nxtEntity	= ndEntity.getNextEntity();
					// With no offset on the other hand, its final hold ends at ts only when its
					// next gloss does not start before ts.
					if((nxtEntity == null)||(!nxtEntity.getStartTimeInfo().lessThan(ts))) {
						dFinalHold.setEndTimeInfo(ts);
						if(ndEntity.isLockedGlossPhonAlignments()) {
							ChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
							HandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
							if(ndHandEntity != null) {
								ChainedEventsEntity nxtEntity2	= ndHandEntity.getNextEntity();
								if((nxtEntity2 == null)||(!nxtEntity2.getStartTimeInfo().lessThan(ts))) {
									ndHandEntity.setEndTimeInfo(ts);
									if(ndHandShapeEntity != null){
										setHandshapeEndTime(ndHandShapeEntity, ts);
									}
								}else {
									errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
									SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							}
						}
					}else {
						errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}
				}
			}
			// This hand and handshape end at ts, unless the next hand entity starts before ts.
			if(lockedGlossPhonAlignment) {
				 if(dependentHandEntity != null) {
					 ChainedEventsEntity nextEntity = dependentHandEntity.getNextEntity();
					 if((nextEntity == null)||(!nextEntity.getStartTimeInfo().lessThan(ts))) {
						 dependentHandEntity.setEndTimeInfo(ts);
						 if(dependentHandShapeEntity != null){
							setHandshapeEndTime(dependentHandShapeEntity, ts);
						 }
					 }else {
							errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
					 }
				 }
			 }
			
		}else if(event.equals(offset)) {
			// For an offset end, only the other hand's offset end moves, and only when its next
			// gloss starts at or after ts. The hand entities are not moved in this branch.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getOffset() != null)) {
				 GlossChainedEventsEntity nxtEntity	= ndEntity.getNextEntity();
				 if((nxtEntity == null) || (!nxtEntity.getStartTimeInfo().lessThan(ts))) {
					 if(ndEntity != null)
					 {
						 ndEntity.getOffset().setEndTimeInfo(ts);
					 }
				 }else {
						errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
				 }
			}
		}
		
		//trancate text
		e.setGlossEventsEntityEndTimeInfo(ts);
		
		// After the entity-wide end write, the location entity re-derives its times. When this
		// gloss has none and dom/ndom is locked, the other hand's location entity is refreshed
		// instead.
		LocationEntity locEnt		= e.getDependentLocationEntity();
		if( locEnt != null) {
			locEnt.updateTimes();
		}else {
			if(lockDomNdomHandAlignment && (ndEntity != null)) {
				locEnt		= ndEntity.getDependentLocationEntity();
				if(locEnt != null) locEnt.updateTimes();
			}
		}
		// The sign-type entity is refreshed with the same fallback to the other hand.
		SignTypeEntity styEnt	= e.getDependentSignTypeEntity();
		if( styEnt != null) {
			styEnt.updateTimes();
		}else {
			if(lockDomNdomHandAlignment && (ndEntity != null)) {
				styEnt		= ndEntity.getDependentSignTypeEntity();
				if(styEnt != null) styEnt.updateTimes();
			}	
		}
		
		
		
		return true;
	}
	
	/**
	 * Shifts typed labels right when the gloss end moves from start to end (both coordinates).
	 * Labels are touched only when at least one lies between the old and new end.
	 */
	private static void moveTextForward(double start, double end, GlossField fld, GlossChainedEventsEntity entity,MediaToolBar mtb) {
		FontMetrics fontMetrics = mtb.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		EnteredText tList				= fld.getGlossChainedEventsEntityCollection().getEnteredText();
		// The labels that may move run from the old end up to the next entity's start, or to the
		// absolute end when there is no next entity.
		GlossChainedEventsEntity nEnt	= entity.getNextEntity();
		ArrayList<Text> txtsInEndPointsInterval	= tList.getSortedEnteredTextInInteval2(start, end);
		
		if(!txtsInEndPointsInterval.isEmpty()) {
			double eCCoord	= TimeRange.ABSOLUTE.end().value();
			if(nEnt != null) eCCoord	= nEnt.getStartTimeCoordinate();
			
			ArrayList<Text> txtsInInterval	= tList.getSortedEnteredTextInInteval2(start, eCCoord);
			
			int cumm_widht			= 0;
			int dcumm_widht			= Util.MTB_TEXT_BUFFER;
			int txtSize				= txtsInInterval.size();
			Text t;
			String txt;
			int width;
			// Sums the widths of all labels in that range. The buffer count in dcumm_widht is not
			// part of the room test below.
			for(int i= txtSize - 1;i>=0; i--){
				t			= txtsInInterval.get(i);
				txt			= t.getText();
				width		= fontMetrics.stringWidth(txt);
				cumm_widht	= cumm_widht + width;
				dcumm_widht	= dcumm_widht + Util.MTB_TEXT_BUFFER;
			}
			
			dcumm_widht		= dcumm_widht +Util.MTB_TEXT_BUFFER;
			// da is the room from the new end to the right limit. Only label widths, not gaps, are
			// compared against it.
			double da		= (eCCoord - end);
			double texWidth	= (double)cumm_widht;
			double sCCoord_Move_interval	= end + Util.MTB_TEXT_BUFFER;
			
			// When the labels fit, they are packed left to right from one buffer after the new
			// end. For example, new end 400, widths 50 and 80 and a buffer of 10 place them at
			// 410–460 and 470–550. When they do not fit, they stay where they are.
			if( da >= texWidth) {
				double eCCoord_Move_interval;
				for(Text t2 : txtsInInterval) {
					t2.setStartCoord(sCCoord_Move_interval);
					eCCoord_Move_interval	= sCCoord_Move_interval + fontMetrics.stringWidth(t2.getText());
					t2.setEndCoord(eCCoord_Move_interval);
					sCCoord_Move_interval	= sCCoord_Move_interval + fontMetrics.stringWidth(t2.getText());
					sCCoord_Move_interval	= sCCoord_Move_interval + Util.MTB_TEXT_BUFFER;
				}
			}
		}
	}
	
	protected static boolean setGestureEventsEntityEntityEndTime(Time ts,MediaToolBar mtb) {
		// Gesture counterpart of the gloss end setter. The chain's phases are preparation,
		// optional prestroke hold, text value, optional poststroke hold, retraction and relaxed,
		// and apex entities bound the holds.
		Field fld 					= mtb.selectedField();
		Event event					= mtb.selectedEvent();
		EventsEntity ent			= mtb.selectedEntity();
		GestureField gestField		= (GestureField)fld;
		
		// With no selected entity, the entity is found at the selected event's start coordinate.
		if((ent == null) &&(event != null)){
			ent	= gestField.getEntityAt(event.getStartTimeCoordinate());
		}
		
		GestureEventsEntity e = (GestureEventsEntity)ent;
		
		double move_from_c			= e.getEndTimeCoordinate();
		double move_from_ts			= e.getEndTimeInfo().doubleValue();
		double move_from_event_ts	= e.getSelectedEvent().getEndTimeInfo().doubleValue();
		CoordinateTimeConverter converter = mtb.segmentPanel().getZoomer().getCoordinateTimeConvertor();
		double move_to_c			= converter.convertTimeInfoToCoordinate(ts);
		
		// As in the gloss path, labels shift before the entity check, so a rejected ts still
		// leaves them moved.
		moveTextForward(move_from_c, move_to_c, gestField, e, mtb);
		String errorCode		= e.canSetSelectedEventEndMovieTime(ts);
		if(errorCode != null) {
			SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
			return false;
		}
		
		double packetDuration		= mtb.segmentPanel().getMultipleMovieController().getPacketDuration();
		GestureChainedEvent preparation         	= e.getPreparation();
		GestureChainedEvent retraction        	= e.getRetraction();
		GestureChainedEvent prestrokeHold	= e.getPrestrokeHold();
		GestureChainedEvent poststrokeHold     =	e.getPoststrokeHold();
		GestureChainedEvent relaxed		    = e.getRelaxed();
		GestureChainedEvent text			= e.getTextValue();
		
		// Dependent entities that can follow the end: the apex, the other-hand gesture, and the
		// hand, handshape and orientation entities.
		ApexChainedApexEventsEntity dependentApexEntity	= e.getDependentApexEntity();
		GestureEventsEntity ndEntity					= e.getDependentGestureEntity();
		GestureChainedEventsEntity dependentHandEntity	= e.getDependentHandEntity();
		GestureHandShapeEntity dependentHandShapeEntity	= e.getDependentHandShapeEntity();
		GestureOrientationEntity dependentOrientationEntity	= e.getDependentOrientationEntity();
		boolean lockedGlossPhonAlignment= e.isLockedGesturePhonAlignments();
		boolean lockDomNdomHandAlignment= e.isLockedDomNdomAlignments();
		GestureChainedEvent ndPreparation			= null;
		GestureChainedEvent ndRetraction			= null;
		GestureChainedEvent ndPrestrokeHold		= null;
		GestureChainedEvent ndPoststrokeHold		= null;
		GestureChainedEvent ndRelaxed				= null;
		ApexChainedApexEventsEntity ndApexEntity	= null;
		
		// The other hand's phases and apex are read once. They are null when there is no
		// other-hand gesture.
		if(ndEntity != null) {
			ndPreparation			= ndEntity.getPreparation();
			ndRetraction			= ndEntity.getRetraction();
			ndPrestrokeHold	= ndEntity.getPrestrokeHold();
			ndPoststrokeHold= ndEntity.getPoststrokeHold();
			ndRelaxed			= ndEntity.getRelaxed();
			ndApexEntity		= ndEntity.getDependentApexEntity();
		}
		
		if(event.equals(preparation)) {
			// A preparation end after this gesture's apex start would overlap the apex, so it is
			// rejected.
			if(dependentApexEntity != null){
				if(ts.greaterThan(dependentApexEntity.getStartTimeInfo())){
					errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
			
			// With dom/ndom locked, the other hand's apex bounds the preparation end in the same
			// way.
			if(lockDomNdomHandAlignment && ndApexEntity != null){
				if(ts.greaterThan(ndApexEntity.getStartTimeInfo())){
					errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
			
			// The preparation end may range from the preparation's start to the text's end. Going
			// past the text end would swallow the prestroke hold or the value, and the message
			// says which.
			if(ts.lessThan(preparation.getStartTimeInfo())) {
				errorCode	= ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
				SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
				return false;
			}
			else if(ts.greaterThan(text.getEndTimeInfo()))
			{
				 if(prestrokeHold != null) {
					 errorCode = ErrorMessages.SET_END_PREPARATION_CANT_DELETE_PRESTROKE_HOLD;
				 }else {
					 errorCode = ErrorMessages.SET_END_PRESTROKE_HOLD_CANT_DELETE_VALUE;
				 }
				 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
				 return false;
			 }
		
			 // The preparation end and the start of the next phase (prestroke hold, or the text)
			 // are set together so that no gap opens.
			 preparation.setEndTimeInfo(ts);
			 if(prestrokeHold != null) {
				 prestrokeHold.setStartTimeInfo(ts);
			 }else {
				 text.setStartTimeInfo(ts);
			 }
			 
			 //set nd preparation
			 if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getPreparation() != null)) {
				 GestureChainedEvent dPreparation			= ndEntity.getPreparation();
				 GestureChainedEvent dPrestrokeHold			= ndEntity.getPrestrokeHold();
				 GestureChainedEvent dText					= ndEntity.getTextValue();
				 
				 //Cannot set end_ts < start_ts
			
				if(ts.lessThan(dPreparation.getStartTimeInfo())) {
					errorCode	= ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
				else if(ts.greaterThan(dText.getEndTimeInfo()))
				{
					 if(dPrestrokeHold != null) {
						 errorCode = ErrorMessages.SET_END_PREPARATION_CANT_DELETE_PRESTROKE_HOLD;
					 }else {
						 errorCode = ErrorMessages.SET_END_PRESTROKE_HOLD_CANT_DELETE_VALUE;
					 }
					 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					 return false;
				 }
			
				dPreparation.setEndTimeInfo(ts);
				if(dPrestrokeHold != null) {
					dPrestrokeHold.setStartTimeInfo(ts);
				}else {
					dText.setStartTimeInfo(ts);
					if(ndEntity.isLockedGesturePhonAlignments()) {
						GestureChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
						GestureHandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
						GestureOrientationEntity ndOrientationEntity	= ndEntity.getDependentOrientationEntity();
						if(ndHandEntity != null) {
							GestureChainedEventsEntity prevEntity = ndHandEntity.getPreviousEntity();
							// The other hand's previous hand entity must end at or before ts. For
							// example, one ending at 2.0 allows ts 2.0 and blocks ts 1.9.
							if((prevEntity == null )||(!prevEntity.getEndTimeInfo().greaterThan(ts))) {
								ndHandEntity.setStartTimeInfo(ts);
								if(ndHandShapeEntity != null)
									setGestureHandshapeStartTime(ndHandShapeEntity, ts);
								if(ndOrientationEntity != null)
									setGestureOrientationStartTime(ndOrientationEntity, ts);
							}else {
									errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
									SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
							}
						}
					}
				}
			 }
			 
			 // This hand, handshape and orientation only follow a preparation end when there is no
			 // prestroke hold. With a hold, the text start is not at ts.
			 if(lockedGlossPhonAlignment) {
				 if(prestrokeHold == null) {
					 if(dependentHandEntity != null) {
						 GestureChainedEventsEntity prevEntity = dependentHandEntity.getPreviousEntity();
						 if((prevEntity == null)||(!prevEntity.getEndTimeInfo().greaterThan(ts))) {
							 dependentHandEntity.setStartTimeInfo(ts);
							 if(dependentHandShapeEntity != null)
								 setGestureHandshapeStartTime(dependentHandShapeEntity, ts);
							 if(dependentOrientationEntity != null)
								 setGestureOrientationStartTime(dependentOrientationEntity, ts);
						 }else {
								errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								return false;
						 }
					 }
				 }
			 }
		}else if(event.equals(prestrokeHold)) {
			
			// A prestroke hold ending after the apex start is rejected, for this gesture's apex
			// and, when dom/ndom is locked, for the other hand's apex.
			if(dependentApexEntity != null){
				if(ts.greaterThan(dependentApexEntity.getStartTimeInfo())){
					//show error Msg : prestroke hold end time cannot be greater than the apex start time
					errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
			
			if(lockDomNdomHandAlignment && ndApexEntity != null){
				if(ts.greaterThan(ndApexEntity.getStartTimeInfo())){
					//show error Msg : prestroke hold end time cannot be greater than the apex start time
					errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
			
			// The other hand's prestroke hold must end between its own start and its text's end.
			// Then its hold ends and its text starts at ts.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getPrestrokeHold() != null)) {
				 GestureChainedEvent dPrehold		= ndEntity.getPrestrokeHold();
				 GestureChainedEvent dText		= ndEntity.getTextValue();
				 
				 double min_ts1				= dPrehold.getStartTimeInfo().doubleValue() + packetDuration;
				 double max_ts1				= dText.getEndTimeInfo().doubleValue() - packetDuration;
				  
					//Cannot set end_ts < start_ts
				 if((dPrehold.getStartTimeInfo().greaterThan(ts)) || (dText.getEndTimeInfo().lessThan(ts)))
					 {
					 //Set error Message:End time of event cannot precede start time i.e. end_ts cannot < start_ts
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					  }else {
						  dPrehold.setEndTimeInfo(ts);
						  dText.setStartTimeInfo(ts);
						  
						  // When phonologically locked, the other hand's hand entity, handshape
						  // and orientation start at ts, provided its previous hand entity ends no
						  // later than ts.
						  if(ndEntity.isLockedGesturePhonAlignments()) {
						  	GestureChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
						  	GestureHandShapeEntity ndHandShapeEntity	= ndEntity.getDependentHandShapeEntity();
						  	GestureOrientationEntity ndOrientationEntity	= ndEntity.getDependentOrientationEntity();
						  	if(ndHandEntity != null) {
								GestureChainedEventsEntity prevEntity2 = ndHandEntity.getPreviousEntity();
								if((prevEntity2 == null )||(!prevEntity2.getEndTimeInfo().greaterThan(ts))) {
										ndHandEntity.setStartTimeInfo(ts);
										if(ndHandShapeEntity != null)
											setGestureHandshapeStartTime(ndHandShapeEntity, ts);
										if(ndOrientationEntity != null)
											setGestureOrientationStartTime(ndOrientationEntity, ts);
									}else {
											errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
											SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											return false;
									}
						  	}
						  }
					  }
			}
			 // The hand's start is set to the hold end. The guard compares against the previous
			 // hand entity.
			 if(lockedGlossPhonAlignment) {
				 if(dependentHandEntity != null) {
					 GestureChainedEventsEntity prevEntity = dependentHandEntity.getPreviousEntity();
					 if((prevEntity == null)||(!prevEntity.getEndTimeInfo().greaterThan(ts))) {
						 dependentHandEntity.setStartTimeInfo(ts);
						 if(dependentHandShapeEntity != null)
							 setGestureHandshapeStartTime(dependentHandShapeEntity, ts);
						 if(dependentOrientationEntity != null)
							 setGestureOrientationStartTime(dependentOrientationEntity, ts);
					 }else {
							errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
					 }
				 }
			 }
		}else if(event.equals(text)) {
			
			// The text must not end before the apex ends. The same bound applies to the other
			// hand's apex when dom/ndom is locked.
			if(dependentApexEntity != null){
				if(ts.lessThan(dependentApexEntity.getEndTimeInfo())){
					errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
			
			if(lockDomNdomHandAlignment && ndApexEntity != null){
				if(ts.lessThan(ndApexEntity.getEndTimeInfo())){
					errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
			
			// The other hand's text end is absorbed by the next existing phase, tried in order:
			// poststroke hold, retraction, relaxed. With none of these, its next gesture must
			// start at or after ts.
			if(lockDomNdomHandAlignment && (ndEntity != null)) {
				if(ndPoststrokeHold != null){
					// ts beyond the other hand's poststroke hold end is rejected. Otherwise the
					// text/hold boundary moves and the hold is re-registered.
					if(ndPoststrokeHold.getEndTimeInfo().lessThan(ts)){
						ndEntity.setPoststrokeHoldEvent(ndPoststrokeHold);
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						ndPoststrokeHold.setStartTimeInfo(ts);
						ndEntity.setPoststrokeHoldEvent(ndPoststrokeHold);
						
						// When the other hand is phonologically locked, its hand, handshape and
						// orientation ends follow the new text end without a next-entity check.
						if(ndEntity.isLockedGesturePhonAlignments()) {
							GestureChainedEventsEntity ndHandEntity				= ndEntity.getDependentHandEntity();
							GestureHandShapeEntity ndHandShapeEntity			= ndEntity.getDependentHandShapeEntity();
							GestureOrientationEntity ndOrientationEntity	= ndEntity.getDependentOrientationEntity();
							if(ndHandEntity != null) {
								ndHandEntity.setEndTimeInfo(ts);
							}
							if(ndHandShapeEntity != null) {
								setGestureHandshapeEndTime(ndHandShapeEntity, ts);
							}
							if(ndOrientationEntity != null) {
								setGestureOrientationEndTime(ndOrientationEntity, ts);
							}
						}
					}
				}else if(ndRetraction != null) {
					double max_ts			= ndRetraction.getEndTimeInfo().doubleValue()-packetDuration;
					// With a retraction following, ts must not pass the retraction's end. The
					// text/retraction boundary moves and the retraction is re-registered.
					if(ndRetraction.getEndTimeInfo().lessThan(ts)) {
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						ndRetraction.setStartTimeInfo(ts);
						//set retraction
						ndEntity.setRetractionEvent(ndRetraction);
						
						if(ndEntity.isLockedGesturePhonAlignments()) {
							GestureChainedEventsEntity ndHandEntity				=ndEntity.getDependentHandEntity();
							GestureHandShapeEntity ndHandShapeEntity			= ndEntity.getDependentHandShapeEntity();
							GestureOrientationEntity ndOrientationEntity	= ndEntity.getDependentOrientationEntity();
							if(ndHandEntity != null) {
								ndHandEntity.setEndTimeInfo(ts);
							}
							if(ndHandShapeEntity != null) {
								setGestureHandshapeEndTime(ndHandShapeEntity, ts);
							}
							if(ndOrientationEntity != null) {
								setGestureOrientationEndTime(ndOrientationEntity, ts);
							}
						}
					}
				}else if(ndRelaxed != null){
					double max_ts			= ndRelaxed.getEndTimeInfo().doubleValue()-packetDuration;
					// With relaxed following, the same rule applies to the relaxed phase's end.
					if(ndRelaxed.getEndTimeInfo().lessThan(ts)) {
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						ndRelaxed.setStartTimeInfo(ts);
						//set relaxed
						ndEntity.setRelaxedEvent(ndRelaxed);
						
						if(ndEntity.isLockedGesturePhonAlignments()) {
							GestureChainedEventsEntity ndHandEntity				= ndEntity.getDependentHandEntity();
							GestureHandShapeEntity ndHandShapeEntity			= ndEntity.getDependentHandShapeEntity();
							GestureOrientationEntity ndOrientationEntity	= ndEntity.getDependentOrientationEntity();
							if(ndHandEntity != null) {
								ndHandEntity.setEndTimeInfo(ts);
							}
							if(ndHandShapeEntity != null) {
								setGestureHandshapeEndTime(ndHandShapeEntity, ts);
							}
							if(ndOrientationEntity != null) {
								setGestureOrientationEndTime(ndOrientationEntity, ts);
							}
						}
					}
				}
				else {
					GestureEventsEntity nxtEntity	= ndEntity.getNextEntity();
					// With nothing after the text, the next other-hand gesture must start at or
					// after ts before the text end moves.
					if((nxtEntity == null)||(!nxtEntity.getStartTimeInfo().lessThan(ts))) {
						ndEntity.getTextValue().setEndTimeInfo(ts);
						
						if(ndEntity.isLockedGesturePhonAlignments()) {
							GestureChainedEventsEntity ndHandEntity				= ndEntity.getDependentHandEntity();
							GestureHandShapeEntity ndHandShapeEntity			= ndEntity.getDependentHandShapeEntity();
							GestureOrientationEntity ndOrientationEntity	= ndEntity.getDependentOrientationEntity();
							if(ndHandEntity != null) {
								ndHandEntity.setEndTimeInfo(ts);
								
								if(ndHandShapeEntity != null) {
									setGestureHandshapeEndTime(ndHandShapeEntity, ts);
								}
								
								if(ndOrientationEntity != null) {
									setGestureOrientationEndTime(ndOrientationEntity, ts);
								}
							}
						}
					}else {
						errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}
				}
			}
			
				 // Unlike the gloss text case, this hand follows the text end whether or not a
				 // poststroke hold exists.
				 if(lockedGlossPhonAlignment) {
					 if(dependentHandEntity != null) {
						 GestureChainedEventsEntity nextEntity = dependentHandEntity.getNextEntity();
						 // The final hand, handshape and orientation writes below run only when the
						 // next entity does not start before ts.
						 if(nextEntity != null) {
							 double nse	= nextEntity.getStartTimeInfo().doubleValue();
							 if(nextEntity.getStartTimeInfo().greaterThanOrEq(ts)) {
								 dependentHandEntity.setEndTimeInfo(ts);
							 }else {
								errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								return false;
							 }
						 }
						 	if(dependentHandEntity != null)
						 		dependentHandEntity.setEndTimeInfo(ts);
							if(dependentHandShapeEntity != null)
								 setGestureHandshapeEndTime(dependentHandShapeEntity, ts);
							if(dependentOrientationEntity != null)
								 setGestureOrientationEndTime(dependentOrientationEntity, ts);
					 }
				 }

		} else if (event.equals(poststrokeHold)) {
			
			// For a poststroke-hold end, ts must not precede the other hand's hold start. Then its
			// retraction or relaxed phase absorbs the change, or its next gesture must start at or
			// after ts.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getPoststrokeHold() != null)) {
				 GestureChainedEvent dPoststrokeHold	= ndEntity.getPoststrokeHold();
				 double min_ts					= dPoststrokeHold.getStartTimeInfo().doubleValue() + packetDuration;
				  
				 if(dPoststrokeHold.getStartTimeInfo().greaterThan(ts)){ 
					//set Error Message:End time of event cannot precede start time i.e. end_ts cannot < start_ts
					errorCode = ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
					
				}else if(ndEntity.getRetraction() != null) 
				{
					GestureChainedEvent dRetraction= ndEntity.getRetraction();
					
					// The other hand's retraction must not be passed. The hold/retraction boundary
					// moves to ts.
					if(dRetraction.getEndTimeInfo().lessThan(ts)) {
						errorCode = ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						dPoststrokeHold.setEndTimeInfo(ts);
						dRetraction.setStartTimeInfo(ts);
						// Here the other hand's phonological lock only triggers the next-hand
						// overlap check. No hand, handshape or orientation time is written.
						if(ndEntity.isLockedGesturePhonAlignments()) {
							GestureChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
							
							if(ndHandEntity != null) {
								GestureChainedEventsEntity nxtEntity	= ndHandEntity.getNextEntity();
								if((nxtEntity != null)&&(nxtEntity.getStartTimeInfo().lessThan(ts))) {
									errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
									SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							}
						}
					}
				}else if(ndEntity.getRelaxed() != null)
				{
					GestureChainedEvent dRelaxed= ndEntity.getRelaxed();
					 double max_ts		= dRelaxed.getEndTimeInfo().doubleValue() - packetDuration;
					
					// With a relaxed phase instead, the same split happens at the relaxed phase's
					// start.
					if(dRelaxed.getEndTimeInfo().lessThan(ts)) {
						errorCode = ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}else {
						dPoststrokeHold.setEndTimeInfo(ts);
						dRelaxed.setStartTimeInfo(ts);
						if(ndEntity.isLockedGesturePhonAlignments()) {
							GestureChainedEventsEntity ndHandEntity	= ndEntity.getDependentHandEntity();
							
							if(ndHandEntity != null) {
								GestureChainedEventsEntity nxtEntity	= ndHandEntity.getNextEntity();
								if((nxtEntity != null)&&(nxtEntity.getStartTimeInfo().lessThan(ts))) {
									errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
									SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							}
						}
					}
				}
				else
				{
				 // With no following phase, the other hand's hold ends at ts only when its next
				 // gesture starts at or after ts.
				 GestureEventsEntity nextGestEntity	= ndEntity.getNextEntity();
					if((nextGestEntity == null)||(!nextGestEntity.getStartTimeInfo().lessThan(ts))) {
						dPoststrokeHold.setEndTimeInfo(ts);
					}else {
						errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}
				}
				}
			// This hand, handshape and orientation end at ts, unless the next hand entity starts
			// before ts.
			if(lockedGlossPhonAlignment) {
				 if(dependentHandEntity != null) {
					 GestureChainedEventsEntity nextEntity = dependentHandEntity.getNextEntity();
					 if((nextEntity == null)||(!nextEntity.getStartTimeInfo().lessThan(ts))) {
						 dependentHandEntity.setEndTimeInfo(ts);
						 if(dependentHandShapeEntity != null){
							setGestureHandshapeEndTime(dependentHandShapeEntity, ts);
						 }
						 if(dependentOrientationEntity != null){
							 setGestureOrientationEndTime(dependentOrientationEntity, ts);
						}
					 }else {
							errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
					 }
				 }
			 }
			
		}else if(event.equals(retraction)) {
			// For a retraction end, the other hand's retraction ends at ts and its relaxed phase,
			// if any, starts there. This requires its next gesture to start at or after ts.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getRetraction() != null)) {
				 GestureEventsEntity nxtEntity	= ndEntity.getNextEntity();
				 if((nxtEntity == null) || (!nxtEntity.getStartTimeInfo().lessThan(ts))) {
					 if(ndEntity != null)
					 {
						 ndEntity.getRetraction().setEndTimeInfo(ts);
						 if(ndRelaxed != null) ndRelaxed.setStartTimeInfo(ts);
					 }
				 }else {
						errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
				 }
			}
		}else if(event.equals(relaxed)) {
			// For a relaxed end, only the other hand's relaxed end moves, under the same
			// next-gesture rule.
			if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getRelaxed() != null)) {
				 GestureEventsEntity nxtEntity	= ndEntity.getNextEntity();
				 if((nxtEntity == null) || (!nxtEntity.getStartTimeInfo().lessThan(ts))) {
					 if(ndEntity != null)
					 {
						 ndEntity.getRelaxed().setEndTimeInfo(ts);
					 }
				 }else {
						errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
				 }
			}		
		}
		
		//truncate text
		e.setGestureEventsEntityEndTimeInfo(ts);
		
		// After the entity-wide end write, the location entity refreshes, falling back to the
		// other hand's when dom/ndom is locked and this one is absent.
		GestureLocationEntity locEnt		= e.getDependentLocationEntity();
		if( locEnt != null) {
			locEnt.updateTimes();
		}else {
			if(lockDomNdomHandAlignment && (ndEntity != null)) {
				locEnt		= ndEntity.getDependentLocationEntity();
				if(locEnt != null) locEnt.updateTimes();
			}
		}
		// The gesture-type entity refreshes with the same fallback.
		GestureTypeEntity styEnt	= e.getDependentGestureTypeEntity();
		if( styEnt != null) {
			styEnt.updateTimes();
		}else {
			if(lockDomNdomHandAlignment && (ndEntity != null)) {
				styEnt		= ndEntity.getDependentGestureTypeEntity();
				if(styEnt != null) styEnt.updateTimes();
			}	
		}
		return true;
	}
	
	/**
	 * Gesture form of the label shift for a moved end. Labels from the old end to the next
	 * entity's start are repacked after the new end only when their total width fits the room.
	 */
	private static void moveTextForward(double start, double end, GestureField fld, GestureEventsEntity entity,MediaToolBar mtb) {
		FontMetrics fontMetrics = mtb.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		GestureEnteredText tList				= fld.getGestureEventsEntityCollection().getEnteredText();
		GestureEventsEntity nEnt	= entity.getNextEntity();
		ArrayList<GestureText> txtsInEndPointsInterval	= tList.getSortedEnteredTextInInteval2(start, end);
		
		if(!txtsInEndPointsInterval.isEmpty()) {
			// Without a next entity, the right limit is the end of the absolute time range.
			double eCCoord	= TimeRange.ABSOLUTE.end().value();
			if(nEnt != null) eCCoord	= nEnt.getStartTimeCoordinate();
			
			ArrayList<GestureText> txtsInInterval	= tList.getSortedEnteredTextInInteval2(start, eCCoord);
			
			int cumm_widht			= 0;
			int dcumm_widht			= Util.MTB_TEXT_BUFFER;
			int txtSize				= txtsInInterval.size();
			GestureText t;
			String txt;
			int width;
			for(int i= txtSize - 1;i>=0; i--){
				t			= txtsInInterval.get(i);
				txt			= t.getText();
				width		= fontMetrics.stringWidth(txt);
				cumm_widht	= cumm_widht + width;
				dcumm_widht	= dcumm_widht + Util.MTB_TEXT_BUFFER;
			}
			
			dcumm_widht		= dcumm_widht +Util.MTB_TEXT_BUFFER;
			double da		= (eCCoord - end);
			double texWidth	= (double)cumm_widht;
			double sCCoord_Move_interval	= end + Util.MTB_TEXT_BUFFER;
			
			// The room test compares label widths only. Repacked labels start one buffer after the
			// new end and are separated by one buffer each.
			if( da >= texWidth) {
				double eCCoord_Move_interval;
				for(GestureText t2 : txtsInInterval) {
					t2.setStartCoord(sCCoord_Move_interval);
					eCCoord_Move_interval	= sCCoord_Move_interval + fontMetrics.stringWidth(t2.getText());
					t2.setEndCoord(eCCoord_Move_interval);
					sCCoord_Move_interval	= sCCoord_Move_interval + fontMetrics.stringWidth(t2.getText());
					sCCoord_Move_interval	= sCCoord_Move_interval + Util.MTB_TEXT_BUFFER;
				}
			}
		}
	}
	
	/**
	 * Shifts labels left when a gesture start moves from start to the earlier end coordinate. It
	 * acts only when a label lies between the two.
	 */
	private static void moveTextBackward(double start, double end, GestureField fld, GestureEventsEntity entity,MediaToolBar mtb) {
		FontMetrics fontMetrics = mtb.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		GestureEnteredText tList				= fld.getGestureEventsEntityCollection().getEnteredText();
		GestureEventsEntity pEnt	= entity.getPreviousEntity();
		ArrayList<GestureText> txtsInEndPointsInterval	= tList.getSortedEnteredTextInInteval2(end, start);
		
		if(!txtsInEndPointsInterval.isEmpty()) {
			// The left limit is the previous entity's end, or the absolute range start when there
			// is none. The labels considered run from there to the old start.
			double sCCoord	= TimeRange.ABSOLUTE.start().value();
			if(pEnt != null) sCCoord	= pEnt.getEndTimeCoordinate();
			
			ArrayList<GestureText> txtsInInterval	= tList.getSortedEnteredTextInInteval2(sCCoord, start);
			
			int cumm_widht			= 0;
			int dcumm_widht			= Util.MTB_TEXT_BUFFER;
			int txtSize				= txtsInInterval.size();
			GestureText t;
			String txt;
			int width;
			for(int i= 0;i<txtSize; i++){
				t			= txtsInInterval.get(i);
				txt			= t.getText();
				width		= fontMetrics.stringWidth(txt);
				cumm_widht	= cumm_widht + width;
				dcumm_widht	= dcumm_widht + Util.MTB_TEXT_BUFFER;
			}
			
			dcumm_widht		= dcumm_widht +Util.MTB_TEXT_BUFFER;
			// da is the room between the left limit and the new start, compared against the summed
			// label widths only.
			double da		= (end - sCCoord);
			double texWidth	= (double)cumm_widht;
			double eCCoord_move_interval	= end - Util.MTB_TEXT_BUFFER;
			
			// Labels are packed right to left so that the last one ends one buffer before the new
			// start. For example, new start 600, a buffer of 10 and widths 50 then 80 give 510–590
			// for the second label and 450–500 for the first.
			if( da >= texWidth) {
				double sCCoord_move_interval;
				for(int i = txtSize - 1; i >= 0;i--) {
					t	= txtsInInterval.get(i);
					t.setEndCoord(eCCoord_move_interval);
					sCCoord_move_interval	= eCCoord_move_interval - fontMetrics.stringWidth(t.getText());
					t.setStartCoord(sCCoord_move_interval);
					eCCoord_move_interval	= eCCoord_move_interval - fontMetrics.stringWidth(t.getText()) - Util.MTB_TEXT_BUFFER;
				}
			}
		}
	}
	
	/**
	 * Gloss form of the leftward label shift. Same limits and packing as the gesture version,
	 * using the gloss field's entered text.
	 */
	private static void moveTextBackward(double start, double end, GlossField fld, GlossChainedEventsEntity entity,MediaToolBar mtb) {
		FontMetrics fontMetrics = mtb.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		EnteredText tList				= fld.getGlossChainedEventsEntityCollection().getEnteredText();
		GlossChainedEventsEntity pEnt	= entity.getPreviousEntity();
		ArrayList<Text> txtsInEndPointsInterval	= tList.getSortedEnteredTextInInteval2(end, start);
		
		if(!txtsInEndPointsInterval.isEmpty()) {
			double sCCoord	= TimeRange.ABSOLUTE.start().value();
			if(pEnt != null) sCCoord	= pEnt.getEndTimeCoordinate();
			
			ArrayList<Text> txtsInInterval	= tList.getSortedEnteredTextInInteval2(sCCoord, start);
			
			int cumm_widht			= 0;
			int dcumm_widht			= Util.MTB_TEXT_BUFFER;
			int txtSize				= txtsInInterval.size();
			Text t;
			String txt;
			int width;
			for(int i= 0;i<txtSize; i++){
				t			= txtsInInterval.get(i);
				txt			= t.getText();
				width		= fontMetrics.stringWidth(txt);
				cumm_widht	= cumm_widht + width;
				dcumm_widht	= dcumm_widht + Util.MTB_TEXT_BUFFER;
			}
			
			dcumm_widht		= dcumm_widht +Util.MTB_TEXT_BUFFER;
			double da		= (end - sCCoord);
			double texWidth	= (double)cumm_widht;
			double eCCoord_move_interval	= end - Util.MTB_TEXT_BUFFER;
			
			if( da >= texWidth) {
				double sCCoord_move_interval;
				for(int i = txtSize - 1; i >= 0;i--) {
					t	= txtsInInterval.get(i);
					t.setEndCoord(eCCoord_move_interval);
					sCCoord_move_interval	= eCCoord_move_interval - fontMetrics.stringWidth(t.getText());
					t.setStartCoord(sCCoord_move_interval);
					eCCoord_move_interval	= eCCoord_move_interval - fontMetrics.stringWidth(t.getText()) - Util.MTB_TEXT_BUFFER;
				}
			}
		}
	}

	/**
	 * Entry point for setting the selected event's start from the toolbar held by SS3Singleton.
	 * The collection is flagged as changed only on success.
	 */
	public static boolean setSelectedEventStartTime(Time ts) {
		MediaToolBar mtb			= SS3Singleton.getMediaToolBar();
		boolean success			= setSelectedObjectStartTime(mtb, ts);
		
		if(success) {
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		}
		// updateParentEntity runs whether or not the start was accepted. It would throw if the
		// toolbar had no selected entity.
		mtb.selectedEntity().updateParentEntity();
		return success;
	}

	/**
	 * Entry point for setting the selected event's end. Same flow as the start setter: flag on
	 * success, then always update the parent entity.
	 */
	public static boolean setSelectedEventEndTime(Time ts) {
		MediaToolBar mtb			= SS3Singleton.getMediaToolBar();
		boolean success			= setSelectedObjectEndTime(mtb, ts);
		if(success) {
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		}
		mtb.selectedEntity().updateParentEntity();
		return success;
	}

	/**
	 * Sets the start time of the selected event or entity.
	 * @param mtb a reference to the media toolbar
	 * @param ts the new start time
	 * @return true if the start time was set
	 */
	private static boolean setSelectedObjectStartTime(MediaToolBar mtb,Time ts) {
		// The selection and the segment panel are read once. The panel supplies the packet
		// duration used as the minimum phase length below.
		Field fld 					= mtb.selectedField();
		Event event					= mtb.selectedEvent();
		EventsEntity ent			= mtb.selectedEntity();
		SignStreamSegmentPanel panel= mtb.segmentPanel();
		
		// Presentation entities are accepted here without any change and report true.
		if(ent instanceof PresentationEventsEntity) {
		 	return true;
		} else{
		if(fld instanceof GlossField) {

			GlossField glsField			= (GlossField)fld;
				 
				// The selected entity is assumed to be a gloss chain, so another entity type here
				// would throw ClassCastException.
				GlossChainedEventsEntity e = (GlossChainedEventsEntity)ent;
								
				double move_from_c			= e.getStartTimeCoordinate();
				CoordinateTimeConverter converter = mtb.segmentPanel().getZoomer().getCoordinateTimeConvertor();
				double move_to_c	= converter.convertTimeInfoToCoordinate(ts);
				
				// Labels left of the entity shift before the entity's own start check runs.
				moveTextBackward(move_from_c, move_to_c, glsField, e, mtb);
				String errorCode		= e.canSetSelectedEventStartMovieTime(ts);
				if(errorCode != null) {
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
				
				ChainedEvent onset          = e.getOnset();
				ChainedEvent offset             = e.getOffset();
				ChainedEvent initialHold	= e.getInitialHold();
				ChainedEvent finalHold		= e.getFinalHold();
				ChainedEvent text			= e.getTextValue();
				GlossChainedEventsEntity ndEntity		= e.getDependentGlossEntity();
				ChainedEventsEntity dependentHandEntity	= e.getDependentHandEntity();
				HandShapeEntity dependentHandShapeEntity	= e.getDependentHandShapeEntity();
				ChainedEvent ndOffset			=null;
				boolean lockedGlossPhonAlignment		= e.isLockedGlossPhonAlignments();
				boolean lockDomNdomHandAlignment		= e.isLockedDomNdomAlignments();
				boolean ndGlossLockedGlossPhonAlignment	= false;
				
				// The other hand's phonological lock and offset are read up front for the branches
				// below.
				if(ndEntity != null) {
					ndGlossLockedGlossPhonAlignment		= ndEntity.isLockedGlossPhonAlignments();
					ndOffset							= e.getDependentGlossEntity().getOffset();
				}
				
				// For an onset start, only the other hand's onset start follows. Its previous
				// gloss must not end after ts.
				if(event.equals(onset)) {
					if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getOnset() != null)) {
						 ChainedEvent dOnset		= ndEntity.getOnset();
						 GlossChainedEventsEntity prevEntity 	= ndEntity.getPreviousEntity();
						 
						 if(prevEntity != null) {
							 double pse	= prevEntity.getEndTimeInfo().doubleValue();
							 if((prevEntity.getEndTimeInfo().greaterThan(ts))) {
								 errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								 return false;
							 }
							 dOnset.setStartTimeInfo(ts);
						 }else {
							 dOnset.setStartTimeInfo(ts);
						 }
					}
				}else if (event.equals(initialHold))
				{
					// The initial hold must keep at least one packet of length. With packet
					// duration p and a hold ending at 5000, the start may be at most 5000 − p.
					Time ndMaxInitialHoldStartTimeInfo		= initialHold.getEndTimeInfo().subtract((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
					
					if(ts.greaterThan(ndMaxInitialHoldStartTimeInfo)) {
						errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
						SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
						return false;
					}

					
					// With dom/ndom locked and an initial hold on the other hand, its onset (if
					// any) must keep one packet, and then the onset/hold boundary moves to ts.
					if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getInitialHold() != null)) {
						 ChainedEvent dInitialHold	= ndEntity.getInitialHold();
						 ChainedEvent dOnset		= ndEntity.getOnset();
						 
						 if(dOnset != null) {
							Time ndMinOnsetEndTimeInfo		= dOnset.getStartTimeInfo().add((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
							 if(ndMinOnsetEndTimeInfo.greaterThan(ts)) {
								 errorCode = ErrorMessages.ADD_INITIAL_HOLD_CANT_ADJUST_ONSET;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
							 dOnset.setEndTimeInfo(ts);
							 dInitialHold.setStartTimeInfo(ts);
							 
							 // When the other hand is phonologically locked, its hand entity's
							 // text value starts at ts unless its previous hand entity ends after
							 // ts. Its handshape follows.
							 if(ndEntity.isLockedGlossPhonAlignments()) {
								 ChainedEventsEntity dependentHE		= ndEntity.getDependentHandEntity();
								 HandShapeEntity dependentHSE			= ndEntity.getDependentHandShapeEntity(); 
								 
								 if(dependentHE != null) {
										ChainedEvent textValue = dependentHE.getTextValue();
										ChainedEventsEntity prevEntity 	= dependentHE.getPreviousEntity();
										if(prevEntity == null) {
											textValue.setStartTimeInfo(ts);
										}else {
											double pse	= prevEntity.getEndTimeInfo().doubleValue();
											 if((ts.lessThan(prevEntity.getEndTimeInfo()))) {
												 errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
												 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
													 return false;
												 }
											 textValue.setStartTimeInfo(ts);
										}
										if(dependentHSE != null)
											setHandshapeStartTime(dependentHSE, ts);
								 }
							 }
						 }else {
						 // Without an onset on the other hand, its hold start simply moves to ts,
						 // provided its previous gloss ends at or before ts.
						 GlossChainedEventsEntity prevEntity 	= ndEntity.getPreviousEntity();
						 
						 if(prevEntity != null) {
							 double pse	= prevEntity.getEndTimeInfo().doubleValue();
							 if((ts.lessThan(prevEntity.getEndTimeInfo()))) {
								 errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
								 dInitialHold.setStartTimeInfo(ts);
							 }else {
								 dInitialHold.setStartTimeInfo(ts);
							 }
							
							if(ndGlossLockedGlossPhonAlignment) {
								 ChainedEventsEntity dependentHE		= ndEntity.getDependentHandEntity();
								 HandShapeEntity dependentHSE			= ndEntity.getDependentHandShapeEntity(); 
								 
								 
								 if(dependentHE != null) {
										ChainedEvent textValue = dependentHE.getTextValue();
										ChainedEventsEntity prevEntity2 	= dependentHE.getPreviousEntity();
										if(prevEntity2 == null) {
											textValue.setStartTimeInfo(ts);
										}else {
											double pse	= prevEntity2.getEndTimeInfo().doubleValue();
											 if((ts.lessThan(prevEntity2.getEndTimeInfo()))) {
												 errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
												 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
													 return false;
												 }
											 textValue.setStartTimeInfo(ts);
										}
										if(dependentHSE != null)
											setHandshapeStartTime(dependentHSE, ts);
								 }
							}
						}
					}
					
					 // This hand's text value start and handshape start follow the initial-hold
					 // start under the previous-entity rule.
					 if(lockedGlossPhonAlignment ) {
						 if(dependentHandEntity != null) {
								ChainedEvent textValue = dependentHandEntity.getTextValue();
								ChainedEventsEntity prevEntity 	= dependentHandEntity.getPreviousEntity();
								if(prevEntity == null) {
									textValue.setStartTimeInfo(ts);
								}else {
									double pse	= prevEntity.getEndTimeInfo().doubleValue();
									 if((ts.lessThan(prevEntity.getEndTimeInfo()))) {
										 errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
										 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											 return false;
										 }
									 textValue.setStartTimeInfo(ts);
								}
						}
						if(dependentHandShapeEntity != null) {
							 setHandshapeStartTime(dependentHandShapeEntity, ts);
						 }
					 }
					 
				}else if(event.equals(text)) {
							
					 // For a text start, the other hand's preceding phase (initial hold, else
					 // onset) must keep one packet. Then that phase ends and the other hand's text
					 // starts at ts.
					 if(lockDomNdomHandAlignment && (ndEntity != null)) {
						 ChainedEvent dOnset        = ndEntity.getOnset();
						 ChainedEvent dInitialHold	= ndEntity.getInitialHold();
						 
						 if(dInitialHold != null) {
							 
							// ndMinTextStartTime duplicates the Time value as a double. The check
							// uses the Time form: hold start plus one packet must not exceed ts.
							double ndMinTextStartTime		= dInitialHold.getStartTimeInfo().doubleValue() + panel.getMultipleMovieController().getPacketDuration();
							Time ndMinTextStartTimeInfo		= dInitialHold.getStartTimeInfo().add((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
							 
							if(ndMinTextStartTimeInfo.greaterThan(ts)) {
								errorCode = ErrorMessages.SET_START_VALUE__CANT_DELETE_INITIAL_HOLD;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							ndEntity.getTextValue().setStartTimeInfo(ts);
							dInitialHold.setEndTimeInfo(ts);
						 }else if(dOnset != null) {
							 
							double ndMinTextStartTime		= dOnset.getStartTimeInfo().doubleValue() + panel.getMultipleMovieController().getPacketDuration();
							Time ndMinTextStartTimeInfo		= dOnset.getStartTimeInfo().add((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
							if(ndMinTextStartTimeInfo.greaterThan(ts)) {
								errorCode = ErrorMessages.SET_START_VALUE_CANT_DELETE_ONSET;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							ndEntity.getTextValue().setStartTimeInfo(ts);
							dOnset.setEndTimeInfo(ts);
							ChainedEventsEntity dependentHE		= ndEntity.getDependentHandEntity();
							HandShapeEntity dependentHSE		= ndEntity.getDependentHandShapeEntity();
							// When split from the onset, the other hand's locked hand entity
							// starts at ts under the previous-entity rule, and its handshape
							// follows.
							if(ndEntity.isLockedGlossPhonAlignments() && (dependentHE!=null)) {
								ChainedEventsEntity prevEntity 	= dependentHE.getPreviousEntity();
								if(prevEntity == null) {
									dependentHE.setStartTimeInfo(ts);
								}else {
									if((prevEntity.getEndTimeInfo().greaterThan(ts))) {
										errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
										SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											return false;
									}
									dependentHE.setStartTimeInfo(ts);
								}
								if(dependentHSE != null) {
									setHandshapeStartTime(dependentHSE, ts);
								}
							}
							
						 }else {
							// With no onset or hold on the other hand, only its text start moves,
							// plus its locked hand entity and handshape.
							ndEntity.getTextValue().setStartTimeInfo(ts);
							if(ndEntity.isLockedGlossPhonAlignments()) {
								 ChainedEventsEntity dependentHE		= ndEntity.getDependentHandEntity();
								 HandShapeEntity dependentHSE			= ndEntity.getDependentHandShapeEntity();
								 
								 if(dependentHE != null) {
									ChainedEventsEntity prevEntity3 	= dependentHE.getPreviousEntity();
									if(prevEntity3 == null) {
										dependentHE.setStartTimeInfo(ts);
									}else {
										 if((prevEntity3.getEndTimeInfo().greaterThan(ts))) {
											 errorCode = ErrorMessages.CHAINS_CANNOT_OVERLAP;
											 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
												 return false;
											 }
										 dependentHE.setStartTimeInfo(ts);
									}
									if(dependentHSE != null)
										setHandshapeStartTime(dependentHSE, ts);
								 }
							}
						 }
					 }
					 
					 // This hand follows a text start only when the gloss has no initial hold.
					 // When the previous hand entity ends after ts, the move is refused.
					 if((initialHold == null) && lockedGlossPhonAlignment && (dependentHandEntity != null)) {
							 ChainedEventsEntity prevEntity2 	= dependentHandEntity.getPreviousEntity();
							 if(prevEntity2 == null) {
								 dependentHandEntity.setStartTimeInfo(ts);
							 }else {
								 if((prevEntity2.getEndTimeInfo().greaterThan(ts))) {
									 errorCode = ErrorMessages.SET_START_VALUE__CANT_DELETE_INITIAL_HOLD;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
								 dependentHandEntity.setStartTimeInfo(ts);
							 }
							 if(dependentHandShapeEntity != null) {
								 setHandshapeStartTime(dependentHandShapeEntity, ts);
							 }
					 }
					
				} else if(event.equals(offset)) {
							// For an offset start, the other hand's offset must keep one packet:
							// ts may be at most its end minus p.
							if(ndEntity != null && ndOffset != null && lockDomNdomHandAlignment == true) {
						 ChainedEvent ndFH	= ndEntity.getFinalHold();
						 GlossChainedEvent ndValue	= ndEntity.getGlossChainedEvent();
						 
						 int packetDuration	= panel.getMultipleMovieController().getPacketDuration();
						 Time maxStartTimeInfo = ndOffset.getEndTimeInfo().subtract(Duration.ts(packetDuration));
						 
						 if(ts.lessThanOrEq(maxStartTimeInfo)) {
							 // With a final hold on the other hand, ts must also be at least the
							 // hold's start plus p. Then the hold ends and the offset starts at
							 // ts.
							 if(ndFH != null) {
								Time minEndTimeInfo = ndFH.getStartTimeInfo().add(Duration.ts(packetDuration));
								 if(minEndTimeInfo.lessThanOrEq(ts)) {
									 ndOffset.setStartTimeInfo(ts);
									 ndFH.setEndTimeInfo(ts);
									 
									 if(ndEntity.isLockedGlossPhonAlignments()) {
											ChainedEventsEntity ndDHE		= ndEntity.getDependentHandEntity();
											HandShapeEntity ndDHSE			= ndEntity.getDependentHandShapeEntity();
											
											 // The other hand's locked hand entity's text value
											 // ends at ts only when its next hand entity starts at
											 // or after ts. Its handshape follows.
											 if(ndDHE != null) {
												 ChainedEventsEntity nextEntity 	= ndDHE.getNextEntity();
												 if(nextEntity == null) {
													 ndDHE.getTextValue().setEndTimeInfo(ts);
													 if(ndDHSE != null)
														 setHandshapeEndTime(ndDHSE, ts);
												 }else {
													 nextEntity.getStartTimeInfo().doubleValue();
													 if((nextEntity.getStartTimeInfo().lessThan(ts))) {
														 errorCode = ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP;
														 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
															 return false;
														 }
													 ndDHE.getTextValue().setEndTimeInfo(ts);
									 
													 if(ndDHSE != null)
														 setHandshapeEndTime(ndDHSE, ts);
												 }
												 
											 }
									 }
									 
								 }else {
									 errorCode = ErrorMessages.SET_START_OFFSET_CANT_DELETE_FINAL_HOLD;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
							 
							 }else {
									// Without a final hold, the other hand's value must keep one
									// packet. The offset starts and the value ends at ts, and the
									// offset is re-registered.
									Time minEndTimeInfo 	= ndValue.getStartTimeInfo().add(Duration.ts( packetDuration));
									 if(minEndTimeInfo.lessThanOrEq(ts)) {
										 ndOffset.setStartTimeInfo(ts);
										 
										 if(ndEntity.isLockedGlossPhonAlignments()) {
												ChainedEventsEntity ndDHE		= ndEntity.getDependentHandEntity();
												HandShapeEntity ndDHSE			= ndEntity.getDependentHandShapeEntity();
												
												if(ndDHE != null) {
													 ChainedEventsEntity nextEntity 	= ndDHE.getNextEntity();
													 if(nextEntity == null) {
														 ndDHE.getTextValue().setEndTimeInfo(ts);
														 if(ndDHSE != null)
															 setHandshapeEndTime(ndDHSE, ts);
													 }else {
														 nextEntity.getStartTimeInfo().doubleValue();
														 if((nextEntity.getStartTimeInfo().lessThan(ts))) {
															 errorCode = ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP;
															 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
																 return false;
															 }
														 ndDHE.getTextValue().setEndTimeInfo(ts);
										 
														 if(ndDHSE != null)
															 setHandshapeEndTime(ndDHSE, ts);
													 }
												 }
										 }
										 
										 ndValue.setEndTimeInfo(ts);
										 //set Offset
										 ndEntity.setOffsetEvent(ndOffset); 
									 }else {
										 errorCode = ErrorMessages.SET_START_OFFSET_CANT_DELETE_VALUE;
										 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
							 }
						 }else
						 {
							 errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
							 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							 return false;
						 }
						 
					 }
					
					// This hand and handshape end at ts when the offset starts, unless the next
					// hand entity starts before ts.
					if(lockedGlossPhonAlignment ) {
						 if(dependentHandEntity != null) {
								ChainedEventsEntity nextEntity 	= dependentHandEntity.getNextEntity();
								if(nextEntity == null) {
									dependentHandEntity.setEndTimeInfo(ts);
								}else {
									if((nextEntity.getStartTimeInfo().lessThan(ts))) {
										errorCode = ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP;
										SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											return false;
									}
									dependentHandEntity.setEndTimeInfo(ts);
								}
								if(dependentHandShapeEntity != null) {
									setHandshapeEndTime(dependentHandShapeEntity, ts);
								}
						 }
					 }
					
				}else if(event.equals(finalHold)) {
					// For a final-hold start, the other hand's value and final hold must each keep
					// one packet: value start + p ≤ ts ≤ hold end − p. Then the boundary moves.
					if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getFinalHold() != null)) {
						 ChainedEvent ndFinalHold	= ndEntity.getFinalHold();
						 GlossChainedEvent ndValue	= ndEntity.getGlossChainedEvent();
						 
						 int packetDuration = panel.getMultipleMovieController().getPacketDuration();
						 Time min_value_ets		= ndValue.getStartTimeInfo().add(Duration.ts(packetDuration));
						 Time max_hold_sts		= ndFinalHold.getEndTimeInfo().subtract(Duration.ts(packetDuration));
						 
						 if(min_value_ets.lessThanOrEq(ts)) {
							 if(ts.lessThanOrEq(max_hold_sts)) {
								 ndFinalHold.setStartTimeInfo(ts);
								 ndValue.setEndTimeInfo(ts);
							 }else {
								 errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								 return false;
							 }
						 }else {
							 errorCode = ErrorMessages.SET_START_FINAL_HOLD_CANT_DELETE_VALUE;
							 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							 return false; 
						 }
					 }
				}
				
				// After the branch, the entity-wide start is applied, and then location and sign
				// type refresh, falling back to the other hand's entities when dom/ndom is locked.
				e.setGlossEventsEntityStartTimeInfo(ts);
				LocationEntity locEnt		= e.getDependentLocationEntity();
				if( locEnt != null) {
					locEnt.updateTimes();
				}else {
					if(lockDomNdomHandAlignment && (ndEntity != null)) {
						locEnt		= ndEntity.getDependentLocationEntity();
						if(locEnt != null) locEnt.updateTimes();
					}
				}
				SignTypeEntity styEnt	= e.getDependentSignTypeEntity();
				if( styEnt != null) {
					styEnt.updateTimes();
				}else {
					if(lockDomNdomHandAlignment && (ndEntity != null)) {
						styEnt		= ndEntity.getDependentSignTypeEntity();
						if(styEnt != null) styEnt.updateTimes();
					}	
				}
			}else if(fld instanceof GestureField){
				
				GestureField gestField						= (GestureField)fld;
				// The selected entity is assumed to be a gesture entity. Labels shift left before
				// the gesture's own start check.
				GestureEventsEntity e = (GestureEventsEntity)ent;
								
				double move_from_c			= e.getStartTimeCoordinate();
				CoordinateTimeConverter converter = mtb.segmentPanel().getZoomer().getCoordinateTimeConvertor();
				double move_to_c	= converter.convertTimeInfoToCoordinate(ts);
				
				moveTextBackward(move_from_c, move_to_c, gestField, e, mtb);
				String errorCode		= e.canSetSelectedEventStartMovieTime(ts);
				if(errorCode != null) {
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}

				GestureChainedEvent preparation  = e.getPreparation();
				GestureChainedEvent retraction   = e.getRetraction();
				GestureChainedEvent prestrokeHold		= e.getPrestrokeHold();
				GestureChainedEvent poststrokeHold		= e.getPoststrokeHold();
				GestureChainedEvent relaxed   = e.getRelaxed();
				GestureChainedEvent text			= e.getTextValue();
				// These are the same dependents as in the gesture end setter. ndText is also kept
				// because the retraction and relaxed branches end the other hand's value at ts.
				ApexChainedApexEventsEntity dependentApexEntity	= e.getDependentApexEntity();
				GestureEventsEntity ndEntity					= e.getDependentGestureEntity();
				GestureChainedEventsEntity dependentHandEntity	= e.getDependentHandEntity();
				GestureHandShapeEntity dependentHandShapeEntity	= e.getDependentHandShapeEntity();
				GestureOrientationEntity dependentOrientationEntity	= e.getDependentOrientationEntity();
				GestureChainedEvent ndPreparation    = null;
				GestureChainedEvent ndRetraction     = null;
				GestureChainedEvent ndPrestrokeHold			= null;
				GestureChainedEvent ndPoststrokeHold		= null;
				GestureChainedEvent ndRelaxed		     = null;
				GestureChainedEvent ndText				=null;
				ApexChainedApexEventsEntity ndApexEntity	= null;
				boolean lockedGestPhonAlignment				= e.isLockedGesturePhonAlignments();
				boolean lockDomNdomHandAlignment			= e.isLockedDomNdomAlignments();
				boolean ndGestLockedGesturePhonAlignment	= false;
				
				if(ndEntity != null) {
					ndGestLockedGesturePhonAlignment 	= ndEntity.isLockedGesturePhonAlignments();	
					ndPreparation     = ndEntity.getPreparation();
					ndRetraction      = ndEntity.getRetraction();
					ndPrestrokeHold			= ndEntity.getPrestrokeHold();
					ndPoststrokeHold		= ndEntity.getPoststrokeHold();
					ndRelaxed		    = ndEntity.getRelaxed();
					ndText					= ndEntity.getTextValue();
					ndApexEntity			= ndEntity.getDependentApexEntity();
				}
				
				if(event.equals(preparation)) {
					// For a preparation start, only the other hand's preparation start follows.
					// Its previous gesture must not end after ts.
					if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getPreparation() != null)) {
						 GestureEventsEntity prevEntity 	= ndEntity.getPreviousEntity();
						 if(prevEntity != null) {
							 double pse	= prevEntity.getEndTimeInfo().doubleValue();
							 if((prevEntity.getEndTimeInfo().greaterThan(ts))) {
								 errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
							 ndPreparation.setStartTimeInfo(ts);
						 }else {
							 ndPreparation.setStartTimeInfo(ts);
						 }
					 }
				}else if (event.equals(prestrokeHold))
				{
					// The prestroke hold must keep at least one packet: ts may be at most the
					// hold's end minus p.
					Time ndMaxInitialHoldStartTimeInfo		= prestrokeHold.getEndTimeInfo().subtract((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
						
						if(ts.greaterThan(ndMaxInitialHoldStartTimeInfo)) {
							errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					// With a preparation on the other hand, it must keep one packet. Then the
					// preparation/hold boundary moves to ts.
					if(lockDomNdomHandAlignment && (ndEntity != null)&&(ndEntity.getPrestrokeHold() != null)) {
						if(ndPreparation != null) {
							Time ndMinOnsetEndTimeInfo		= ndPreparation.getStartTimeInfo().add((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
							 if(ndMinOnsetEndTimeInfo.greaterThan(ts)) {
								 errorCode = ErrorMessages.ADD_PRESTROKE_HOLD_CANT_ADJUST_PREPARATION;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
							 ndPreparation.setEndTimeInfo(ts);
							 ndPrestrokeHold.setStartTimeInfo(ts);
							 if(ndEntity.isLockedGesturePhonAlignments()) {
								  ndEntity.getDependentHandEntity();
								  ndEntity.getDependentHandShapeEntity();
								  ndEntity.getDependentOrientationEntity();
							 }

						 }else {
							 // Without a preparation, the other hand's hold start moves to ts,
							 // provided its previous gesture ends at or before ts.
							 GestureEventsEntity prevEntity 	= ndEntity.getPreviousEntity();
							 if(prevEntity != null) {
								 double pse	= prevEntity.getEndTimeInfo().doubleValue();
								 if((ts.lessThan(prevEntity.getEndTimeInfo()))) {
									 errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
								 ndPrestrokeHold.setStartTimeInfo(ts);
							 }else {
								 ndPrestrokeHold.setStartTimeInfo(ts);
							 }

						}
					}
				}else if(event.equals(text)) {
					// The text must not start after the apex starts, for this gesture and, when
					// dom/ndom is locked, for the other hand.
					if(dependentApexEntity != null){
						if(ts.greaterThan(dependentApexEntity.getStartTimeInfo())){
							//show error Msg : text start time cannot be greater than the apex start time
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					if(lockDomNdomHandAlignment && ndApexEntity != null){
						if(ts.greaterThan(ndApexEntity.getStartTimeInfo())){
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
												
					 // The other hand's preceding phase (prestroke hold, else preparation) must
					 // keep one packet. Then it ends and the other hand's text starts at ts.
					 if(lockDomNdomHandAlignment && (ndEntity != null)) {
						 GestureChainedEvent dOnset        			= ndEntity.getPreparation();
						 GestureChainedEvent dPrestrokeHold	= ndEntity.getPrestrokeHold();
						 
						 if(dPrestrokeHold != null) {
							 
							double ndMinTextStartTime						= dPrestrokeHold.getStartTimeInfo().doubleValue() + panel.getMultipleMovieController().getPacketDuration();
							Time ndMinTextStartTimeInfo						= dPrestrokeHold.getStartTimeInfo().add((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
							if(ndMinTextStartTimeInfo.greaterThan(ts)) {
								errorCode = ErrorMessages.SET_START_VALUE__CANT_DELETE_PRESTROKE_HOLD;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							ndEntity.getTextValue().setStartTimeInfo(ts);
							dPrestrokeHold.setEndTimeInfo(ts);
							
							// After a hold split, the other hand's locked hand, handshape and
							// orientation start at ts without a previous-entity check.
							if(ndEntity.isLockedGesturePhonAlignments()) {
								  GestureChainedEventsEntity dependentHE				= ndEntity.getDependentHandEntity();
								  GestureHandShapeEntity dependentHSE				= ndEntity.getDependentHandShapeEntity();
								  GestureOrientationEntity depOrientationEntity		= ndEntity.getDependentOrientationEntity();
								  
								  if(dependentHE != null)
									  dependentHE.setStartTimeInfo(ts);
								  if(dependentHSE != null)
									  setGestureHandshapeStartTime(dependentHSE, ts);
								  if(depOrientationEntity != null)
									  setGestureOrientationStartTime(depOrientationEntity, ts);
							}
						 }else if(dOnset != null) {
							 
							double ndMinTextStartTime		= dOnset.getStartTimeInfo().doubleValue() + panel.getMultipleMovieController().getPacketDuration();
							Time ndMinTextStartTimeInfo		= dOnset.getStartTimeInfo().add((Duration.ts(panel.getMultipleMovieController().getPacketDuration())));
							if(ndMinTextStartTimeInfo.greaterThan(ts)) {
								errorCode = ErrorMessages.SET_START_VALUE_CANT_DELETE_PREPARATION;
								SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									return false;
								}
							ndEntity.getTextValue().setStartTimeInfo(ts);
							dOnset.setEndTimeInfo(ts);
							GestureChainedEventsEntity dependentHE		= ndEntity.getDependentHandEntity();
							GestureHandShapeEntity dependentHSE		= ndEntity.getDependentHandShapeEntity();
							GestureOrientationEntity depOrientationEntity 	= ndEntity.getDependentOrientationEntity();
							// After a preparation split, the locked hand entity starts at ts only
							// if its previous hand entity ends at or before ts.
							if(ndEntity.isLockedGesturePhonAlignments() && (dependentHE!=null)) {
								GestureChainedEventsEntity prevEntity 	= dependentHE.getPreviousEntity();
								if(prevEntity == null) {
									dependentHE.setStartTimeInfo(ts);
								}else {
									if((prevEntity.getEndTimeInfo().greaterThan(ts))) {
										errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
										SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											return false;
									}
									dependentHE.setStartTimeInfo(ts);
								}
								if(depOrientationEntity != null) {
									setGestureOrientationStartTime(depOrientationEntity, ts);
								}
								if(dependentHSE != null) {
									setGestureHandshapeStartTime(dependentHSE, ts);
								}
							}
							
						 }else {
							// With neither phase on the other hand, only its text start and its
							// locked dependents move.
							ndEntity.getTextValue().setStartTimeInfo(ts);
							if(ndEntity.isLockedGesturePhonAlignments()) {
								 GestureChainedEventsEntity dependentHE		= ndEntity.getDependentHandEntity();
								 GestureHandShapeEntity dependentHSE			= ndEntity.getDependentHandShapeEntity();
								 GestureOrientationEntity depOrientationEntity 	= ndEntity.getDependentOrientationEntity();
								 
								 if(dependentHE != null) {
									GestureChainedEventsEntity prevEntity3 	= dependentHE.getPreviousEntity();
									if(prevEntity3 == null) {
										dependentHE.setStartTimeInfo(ts);
									}else {
										 if((prevEntity3.getEndTimeInfo().greaterThan(ts))) {
											 errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
											 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
												 return false;
											 }
										 dependentHE.setStartTimeInfo(ts);
									}
									if(dependentHSE != null)
										setGestureHandshapeStartTime(dependentHSE, ts);
									if(depOrientationEntity != null)
										setGestureOrientationStartTime(depOrientationEntity, ts);
								 }
							}
						 }
					 }
					 // This hand, handshape and orientation start at ts. A previous hand entity
					 // ending after ts blocks the move.
					 if(lockedGestPhonAlignment && (dependentHandEntity != null)) {
							 GestureChainedEventsEntity prevEntity2 	= dependentHandEntity.getPreviousEntity();
							 if(prevEntity2 == null) {
								 dependentHandEntity.setStartTimeInfo(ts);
							 }else {
								 if((prevEntity2.getEndTimeInfo().greaterThan(ts))) {
									 errorCode = ErrorMessages.SET_START_VALUE__CANT_DELETE_PRESTROKE_HOLD;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
								 dependentHandEntity.setStartTimeInfo(ts);
							 }
							 if(dependentHandShapeEntity != null) {
								 setGestureHandshapeStartTime(dependentHandShapeEntity, ts);
							 }
							 if(dependentOrientationEntity != null) {
								 setGestureOrientationStartTime(dependentOrientationEntity, ts);
							 }
					 }
					
				} else if(event.equals(retraction)) {
					// A retraction may not start before the apex ends, for this gesture and, when
					// dom/ndom is locked, for the other hand.
					if(dependentApexEntity != null){
						if(ts.lessThan(dependentApexEntity.getEndTimeInfo())){
							//show error Msg : retraction start time cannot be less than the apex end time
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					if(lockDomNdomHandAlignment && ndApexEntity != null){
						if(ts.lessThan(ndApexEntity.getEndTimeInfo())){
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					// The other hand's retraction must keep one packet: ts ≤ its end − p.
					if(ndEntity != null && ndRetraction != null && lockDomNdomHandAlignment == true) {
						 GestureChainedEvent ndValue	= ndEntity.getGestureChainedEvent();
						 int packetDuration	= panel.getMultipleMovieController().getPacketDuration();
						 Time maxStartTimeInfo = ndRetraction.getEndTimeInfo().subtract(Duration.ts(packetDuration));
						 
						 if(ts.lessThanOrEq(maxStartTimeInfo)) {
							 // With a poststroke hold on the other hand, the hold must also keep
							 // one packet. Then hold and retraction meet at ts.
							 if(ndPoststrokeHold != null) {
								 Time minEndTimeInfo 	= ndPoststrokeHold.getStartTimeInfo().add(Duration.ts( packetDuration));
								 if(minEndTimeInfo.lessThanOrEq(ts)) {
									 ndRetraction.setStartTimeInfo(ts);
									 ndPoststrokeHold.setEndTimeInfo(ts);
								 }else {
									 errorCode = ErrorMessages.SET_START_RETRACTION_CANT_DELETE_POSTSTROKE_HOLD;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
							 
							 }else {
									// Without a poststroke hold, the other hand's value must keep
									// one packet. The retraction starts and the value ends at ts,
									// and the retraction is re-registered.
									Time minEndTimeInfo 	= ndValue.getStartTimeInfo().add(Duration.ts( packetDuration));
									 if(minEndTimeInfo.lessThanOrEq(ts)) {
										 ndRetraction.setStartTimeInfo(ts);
										 
										 // The other hand's locked hand text value, handshape and
										 // orientation end at ts, provided its next hand entity
										 // starts at or after ts.
										 if(ndEntity.isLockedGesturePhonAlignments()) {
												GestureChainedEventsEntity ndDHE				= ndEntity.getDependentHandEntity();
												GestureHandShapeEntity ndDHSE					= ndEntity.getDependentHandShapeEntity();
												GestureOrientationEntity ndDOE					= ndEntity.getDependentOrientationEntity();
												
												if(ndDHE != null) {
													 GestureChainedEventsEntity nextEntity 	= ndDHE.getNextEntity();
													 if(nextEntity == null) {
														 ndDHE.getTextValue().setEndTimeInfo(ts);
														 if(ndDHSE != null)
															 setGestureHandshapeEndTime(ndDHSE, ts);
														 if(ndDOE != null) {
															 setGestureOrientationEndTime(ndDOE, ts);
														 }
													 }else {
														 nextEntity.getStartTimeInfo().doubleValue();
														 if((nextEntity.getStartTimeInfo().lessThan(ts))) {
															 errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
															 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
																 return false;
															 }
														 ndDHE.getTextValue().setEndTimeInfo(ts);
										 
														 if(ndDHSE != null) {
															 setGestureHandshapeEndTime(ndDHSE, ts);
														 }
														 
														 if(ndDOE != null) {
															 setGestureOrientationEndTime(ndDOE, ts);
														 }
													 }	 
												 }
										 }
										 
										 ndText.setEndTimeInfo(ts);
										 ndEntity.setRetractionEvent(ndRetraction); 
									 }else {
										 errorCode = ErrorMessages.SET_START_RETRACTION_CANT_DELETE_VALUE;
										 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
							 }
						 }else
						 {
							 errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
							 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							 return false;
						 }
						 
					 }
					
					// This hand follows the retraction start only when there is no poststroke
					// hold. Otherwise the hold's start is where this hand ends.
					if(poststrokeHold == null) {
						 if(lockedGestPhonAlignment) {
							 if(dependentHandEntity != null) {
								 GestureChainedEventsEntity nextEntity = dependentHandEntity.getNextEntity();
								 if(nextEntity == null) {
									 dependentHandEntity.setEndTimeInfo(ts);
								 }else {
									 if(nextEntity.getStartTimeInfo().lessThan(ts)) {
										 errorCode	= ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
										 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											 return false;
										 }
										 dependentHandEntity.setEndTimeInfo(ts);
								 }
								 if(dependentHandShapeEntity != null)
									 setGestureHandshapeEndTime(dependentHandShapeEntity, ts);
								 if(dependentOrientationEntity != null)
									 setGestureOrientationEndTime(dependentOrientationEntity, ts);
							 }
						 }
					 }
					 
				}
				else if(event.equals(poststrokeHold)){
					// A poststroke hold may not start before the apex ends, for this gesture and,
					// when dom/ndom is locked, for the other hand.
					if(dependentApexEntity != null){
						if(ts.lessThan(dependentApexEntity.getEndTimeInfo())){
							//show error Msg : poststroke hold start time cannot be less than the apex end time
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					if(lockDomNdomHandAlignment && ndApexEntity != null){
						if(ts.lessThan(ndApexEntity.getEndTimeInfo())){
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					// The other hand's value and poststroke hold must each keep one packet: value
					// start + p ≤ ts ≤ hold end − p.
					if(lockDomNdomHandAlignment &&(ndEntity != null)&&(ndEntity.getPoststrokeHold() != null)) {
						 GestureChainedEvent ndValue	= ndEntity.getGestureChainedEvent();
						 
						 int packetDuration = panel.getMultipleMovieController().getPacketDuration();
						 Time min_value_ets		= ndValue.getStartTimeInfo().add(Duration.ts(packetDuration));
						 Time max_hold_sts		= ndPoststrokeHold.getEndTimeInfo().subtract(Duration.ts(packetDuration));
						 
						 if(min_value_ets.greaterThan(ts)) {
							 errorCode = ErrorMessages.SET_START_POSTSTROKE_HOLD_CANT_DELETE_VALUE;
							 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							 return false;
						 }
						 if(ts.greaterThan(max_hold_sts)) {
							 errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
							 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							 return false;
						 }
						 ndPoststrokeHold.setStartTimeInfo(ts);
						 ndValue.setEndTimeInfo(ts);
						 
						 // The other hand's hand entity, handshape and orientation end at ts
						 // whenever a hand entity exists, provided its next hand entity starts at
						 // or after ts. Its phonological lock is not consulted here.
						 GestureChainedEventsEntity ndHandEntity				= ndEntity.getDependentHandEntity();
						 GestureHandShapeEntity ndHandShapeEntity				= ndEntity.getDependentHandShapeEntity();
						 GestureOrientationEntity ndOrientationEntity			= ndEntity.getDependentOrientationEntity();
						 if(ndHandEntity != null) {
							 GestureChainedEventsEntity nextEntity	= ndHandEntity.getNextEntity();
							 if((nextEntity != null)&&(nextEntity.getStartTimeInfo().lessThan(ts))) {
								 errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
								 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
								 return false;
							 }
							 ndHandEntity.setEndTimeInfo(ts);
							 if(ndHandShapeEntity != null)
								 setGestureHandshapeEndTime(ndHandShapeEntity, ts);
							 if(ndOrientationEntity != null)
								 setGestureOrientationEndTime(ndOrientationEntity, ts);
						 }
					}
					
					// This hand's text value and the entity itself end at ts. A previous hand
					// entity ending after ts blocks the move.
					if(lockedGestPhonAlignment) {
						 if(dependentHandEntity != null) {
							 GestureChainedEvent textValue = dependentHandEntity.getTextValue();
							 GestureChainedEventsEntity prevEntity = dependentHandEntity.getPreviousEntity();
							 if(prevEntity == null) {
								 textValue.setEndTimeInfo(ts);
							 }else {
								 double pse	= prevEntity.getEndTimeInfo().doubleValue();
								 if(ts.lessThan(prevEntity.getEndTimeInfo())) {
									 errorCode	= ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
								 textValue.setEndTimeInfo(ts);
							 }
							 dependentHandEntity.setEndTimeInfo(ts);
							 if(dependentHandShapeEntity != null)
								 setGestureHandshapeEndTime(dependentHandShapeEntity, ts);
							 if(dependentOrientationEntity != null)
								 setGestureOrientationEndTime(dependentOrientationEntity, ts);
						 }
					 }
					
				}else if(event.equals(relaxed)) {
					// A relaxed phase may not start before the apex ends, for this gesture and,
					// when dom/ndom is locked, for the other hand.
					if(dependentApexEntity != null){
						if(ts.lessThan(dependentApexEntity.getEndTimeInfo())){
							//show error Msg : relaxed start time cannot be less than the apex end time
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					if(lockDomNdomHandAlignment && ndApexEntity != null){
						if(ts.lessThan(ndApexEntity.getEndTimeInfo())){
							errorCode = ErrorMessages.GESTURE_APEX_BOUNDS;
							SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							return false;
						}
					}
					
					// The other hand's relaxed phase must keep one packet. The phase before it is
					// tried in order: retraction, then poststroke hold, then the value, each of
					// which must keep one packet.
					if(ndEntity != null && ndRelaxed != null && lockDomNdomHandAlignment == true) {
						 GestureChainedEvent ndValue	= ndEntity.getGestureChainedEvent();
						 int packetDuration	= panel.getMultipleMovieController().getPacketDuration();
						 Time maxStartTimeInfo = ndRelaxed.getEndTimeInfo().subtract(Duration.ts(packetDuration));
						 
						 if(ts.lessThanOrEq(maxStartTimeInfo)) {
							 if(ndRetraction != null) {
								 Time minEndTimeInfo 	= ndRetraction.getStartTimeInfo().add(Duration.ts( packetDuration));
								 if(minEndTimeInfo.lessThanOrEq(ts)) {
									 ndRelaxed.setStartTimeInfo(ts);
									 ndRetraction.setEndTimeInfo(ts);
								 }else {
									 errorCode = ErrorMessages.SET_START_RELAXED_CANT_DELETE_VALUE;
									 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
									 return false;
								 }
							 }else {
								 if(ndPoststrokeHold != null) {
									 Time minEndTimeInfo 	= ndPoststrokeHold.getStartTimeInfo().add(Duration.ts( packetDuration));
									 if(minEndTimeInfo.lessThanOrEq(ts)) {
										 ndRelaxed.setStartTimeInfo(ts);
										 ndPoststrokeHold.setEndTimeInfo(ts);
									 }else {
										 errorCode = ErrorMessages.SET_START_RELAXED_CANT_DELETE_POSTSTROKE_HOLD;
										 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
										 return false;
									 }
								 }else {
										// When the value precedes relaxed directly, the relaxed
										// phase starts and the value ends at ts, and the locked
										// hand dependents end there too.
										Time minEndTimeInfo 	= ndValue.getStartTimeInfo().add(Duration.ts( packetDuration));
										 if(minEndTimeInfo.lessThanOrEq(ts)) {
											 ndRelaxed.setStartTimeInfo(ts);
											 
											 if(ndEntity.isLockedGesturePhonAlignments()) {
													GestureChainedEventsEntity ndDHE				= ndEntity.getDependentHandEntity();
													GestureHandShapeEntity ndDHSE					= ndEntity.getDependentHandShapeEntity();
													GestureOrientationEntity ndDOE					= ndEntity.getDependentOrientationEntity();
													
													if(ndDHE != null) {
														 GestureChainedEventsEntity nextEntity 	= ndDHE.getNextEntity();
														 if(nextEntity == null) {
															 ndDHE.getTextValue().setEndTimeInfo(ts);
															 if(ndDHSE != null)
																 setGestureHandshapeEndTime(ndDHSE, ts);
															 if(ndDOE != null) {
																 setGestureOrientationEndTime(ndDOE, ts);
															 }
														 }else {
															 nextEntity.getStartTimeInfo().doubleValue();
															 if((nextEntity.getStartTimeInfo().lessThan(ts))) {
																 errorCode = ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
																 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
																	 return false;
																 }
															 ndDHE.getTextValue().setEndTimeInfo(ts);
											 
															 if(ndDHSE != null) {
																 setGestureHandshapeEndTime(ndDHSE, ts);
															 }
															 
															 if(ndDOE != null) {
																 setGestureOrientationEndTime(ndDOE, ts);
															 }
														 }	 
													 }
											 }
											 
											 ndText.setEndTimeInfo(ts);
											 ndEntity.setRelaxedEvent(ndRelaxed); 
										 }else {
											 errorCode = ErrorMessages.SET_START_RELAXED_CANT_DELETE_VALUE;
											 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											 return false;
										 }
								 }
							 }
						 }else
						 {
							 errorCode = ErrorMessages.EVENT_START_TIME_PRECEDE_END_TIME;
							 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
							 return false;
						 }
						  
					 }
					
					// This hand follows a relaxed start only when neither a poststroke hold nor a
					// retraction exists.
					if((poststrokeHold == null) && (retraction == null)) {
						 if(lockedGestPhonAlignment) {
							 if(dependentHandEntity != null) {
								 GestureChainedEventsEntity nextEntity = dependentHandEntity.getNextEntity();
								 if(nextEntity == null) {
									 dependentHandEntity.setEndTimeInfo(ts);
								 }else {
									 if(nextEntity.getStartTimeInfo().lessThan(ts)) {
										 errorCode	= ErrorMessages.GESTURE_CHAINS_CANNOT_OVERLAP;
										 SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
											 return false;
										 }
										 dependentHandEntity.setEndTimeInfo(ts);
								 }
								 if(dependentHandShapeEntity != null)
									  setGestureHandshapeEndTime(dependentHandShapeEntity, ts);
								 if(dependentOrientationEntity != null)
									  setGestureOrientationEndTime(dependentOrientationEntity, ts);
							 }
						 }
					 }
					
					
				}
				
				// The entity-wide start is applied, and then location and gesture type refresh,
				// with the usual fallback to the other hand.
				e.setGestureEventsEntityStartTimeInfo(ts);
				GestureLocationEntity locEnt	= e.getDependentLocationEntity();
				if( locEnt != null) {
					locEnt.updateTimes();
				}else {
					if(lockDomNdomHandAlignment && (ndEntity != null)) {
						locEnt		= ndEntity.getDependentLocationEntity();
						if(locEnt != null) locEnt.updateTimes();
					}
				}
				GestureTypeEntity styEnt	= e.getDependentGestureTypeEntity();
				if( styEnt != null) {
					styEnt.updateTimes();
				}else {
					if(lockDomNdomHandAlignment && (ndEntity != null)) {
						styEnt		= ndEntity.getDependentGestureTypeEntity();
						if(styEnt != null) styEnt.updateTimes();
					}	
				}
				
			}else if(fld instanceof NonManualField) {
				// Non-manual entities follow the same lock rule as the non-manual end setter
				// before the entity check and the start write.
				ChainedEventsEntity ent2	= (ChainedEventsEntity)ent;
				
				String fid				= ent2.getField().getFieldID();
				if((fid.equalsIgnoreCase("10501") ||(fid.equalsIgnoreCase("10502"))) && ent2.isLockedGlossPhonAlignments()) {
					SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.UNLOCK_GLOSS_PHON_ALIGNMENTS);
					return false;
				}
				String errorCode		= ent2.canSetSelectedEventStartMovieTime(ts);
				if(errorCode != null) {
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
				ent2.setStartTimeInfo(ts);
				
			}else if(fld instanceof GestureDomNdomHandField) {
				// Dominant/non-dominant gesture hand entities are refused for either listed field
				// ID while gesture phonological alignments are locked.
				GestureChainedEventsEntity gesEntity	= (GestureChainedEventsEntity)ent;
				String fldid	= gesEntity.getField().getFieldID();
				
				if((fldid.equalsIgnoreCase("27005") ||(fldid.equalsIgnoreCase("27006"))) && gesEntity.isLockedGesturePhonAlignments()) {
					SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.UNLOCK_GESTURE_PHON_ALIGNMENTS);
					return false;
				}
				String errorCode		= gesEntity.canSetSelectedEventStartMovieTime(ts);
				if(errorCode != null) {
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
				gesEntity.setStartTimeInfo(ts);
			}else if(fld instanceof ApexField) {
				// The apex entity checks and applies the start in one call. Its ordering and
				// bounds rules live in setSelectedEventStartMovieTime.
				ChainedApexEventsEntity ent2	= (ChainedApexEventsEntity)ent;
				
				String errorCode		= ent2.setSelectedEventStartMovieTime(ts);
				if(errorCode != null) {
					SS3Singleton.getErrorMessages().showErrorMessage(errorCode);
					return false;
				}
			}
		}

		return true;
	}
	
	/**
 	 * Sets the end time of a presentation event
	 * @param ts the new end time
	 * @param event a reference to the presentation event
	 * @param ent a reference to the presentation entity
	 * @return true if the end time was set
	 */
	public static boolean setPresentationEventEndTime(Time ts, Event event, EventsEntity ent) {
		
		// Ends a presentation event at ts. A non-updatable entity (one with no dependents) in a
		// field with a parent field is replaced by the entity found at the event's midpoint in the
		// parent field, and the call repeats.
		Field 	field	= ent.getField();
		if(!isUpdatablePresentationEntity(ent) && (field.getParentField() != null)) {
			// The midpoint is t0 plus half the duration, so an event spanning 2.0–6.0 gives 4.0.
			// That midpoint is converted to a coordinate for the lookup in the parent field.
			Interval interval   = event.interval();
			Time mid			= interval.t0.add(interval.duration().divide(2.0));
			PresentationField pField	= (PresentationField)field.getParentField();
			if(pField != null) { 
				ent	= (PresentationEventsEntity)pField.getEntityAt(mid.absolute().as(TimeUnit.COORDINATE));
				// The recursion ends once the entity found has dependents or lies in a field
				// without a parent field.
				return setPresentationEventEndTime(ts,((PresentationEventsEntity)ent).getEvent(),ent);
			}else {
				ent	= (PresentationEventsEntity)field.getEntityAt(mid.absolute().as(TimeUnit.COORDINATE));
				return setPresentationEventEndTime(ts,((PresentationEventsEntity)ent).getEvent(),ent);
			}
		}
		else {
		// From here on, ent is an updatable presentation entity, or one in a field without a
		// parent field.
		PresentationField 	pField	= (PresentationField)field;
		EventsEntity npEntity		= pField.getNextEntity(event.getEndTimeInfo());
		// The end may not go past the media player's end.
		if(ts.greaterThan(SS3Singleton.getMediaPlayer().end())) {
			//show error message UtteranceEnd Time must not follow movie end time
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.UTTERANCE_END_AFTER_MOVIE_END);
			return false;
		}
		
		// A new end at or before the start is rejected. For an event spanning 2.0–6.0, ts 2.0 and
		// ts 1.0 are both refused.
		if((event.getEndTimeInfo().greaterThan(ts)) && (ts.lessThanOrEq(event.getStartTimeInfo())))
		{
			//show error message EndTime must not precedes Start
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME);
			return false;
		} else if((event.getEndTimeInfo().lessThan(ts) && (npEntity != null)&& (npEntity != ent)	&& (ts.greaterThan(npEntity.getStartTimeInfo()	))))
		{
			//show error message Chains cannot overlap
			SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
			return false;
		}
		
		PresentationEventsEntity pEntity	= ((PresentationEventsEntity)ent);
		ArrayList<PresentationEventsEntity> subEntities	= pEntity.getDependentEntities();
		
		// Each dependent's gloss-window item has its translation end reset before any entity time
		// changes.
		for(PresentationEventsEntity g:subEntities) {
			g.getSS3GlossWindowItem().resetTranslationEndTime(g.getID(), ts);
		}
		
		PresentationEvent pEvent	= ((PresentationEvent)event);
		// The entity, its event and its own gloss-window item (looked up by the entity's ID) all
		// take ts, so the three agree.
		ent.setEndTimeInfo(ts);
		pEvent.setEndTimeInfo(ts);
		
		pField.getSS3GlossWindowSegment().getSS3GlossWindowItem(ent.getID()).setEndTimeInfo(ts);
		
		for(PresentationEventsEntity g:subEntities) {
			g.setEndTimeInfo(ts);
			// For each dependent, the item keyed by the parent's ID in the dependent's segment is
			// preferred. The dependent's own item is used only when that one is absent.
			SS3GlossWindowItem item	= ((PresentationField)(g.getField())).getSS3GlossWindowSegment().getSS3GlossWindowItem(ent.getID());
			SS3GlossWindowItem gitem	= ((PresentationField)(g.getField())).getSS3GlossWindowSegment().getSS3GlossWindowItem(g.getID());
			if(item != null) {
				item.setEndTimeInfo(ts);
			}else if(gitem != null) {
				gitem.setEndTimeInfo(ts);
			}
			
		}
		SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		return true;
		}
	}
	
		/**
	     * Sets the start time of a presentation event
	     * @param ts the new start time
	     * @param event a reference to the presentation event
	     * @param ent a reference to the presentation entity
	     * @return true if the start time was set
	     */
	    public static boolean setPresentationEventStartTime(Time ts, Event event, EventsEntity ent) {
	        
	    	// Mirror of the end setter. A non-updatable entity whose field has a parent is
	    	// redirected to the parent field's entity at the event's midpoint, and the call
	    	// repeats there.
	    	Field 	field	= ent.getField();
			if(!isUpdatablePresentationEntity(ent) && (field.getParentField() != null)) {
				Interval interval   = event.interval();
				Time mid			= interval.t0.add(interval.duration().divide(2.0));
				PresentationField pField	= (PresentationField)field.getParentField();
				if(pField != null) { 
					ent	= (PresentationEventsEntity)pField.getEntityAt(mid.absolute().as(TimeUnit.COORDINATE));
					return setPresentationEventStartTime(ts,((PresentationEventsEntity)ent).getEvent(),ent);
				}else {
					ent	= (PresentationEventsEntity)field.getEntityAt(mid.absolute().as(TimeUnit.COORDINATE));
					return setPresentationEventStartTime(ts,((PresentationEventsEntity)ent).getEvent(),ent);
				}
			}
	        // No else block is needed because both redirect paths return.
	        PresentationField 	pField	= (PresentationField)field;
	        EventsEntity pEntity		= pField.getPreviousEntity(event.getStartTimeInfo());
	        
	        // The start may not precede the media player's start.
	        if(ts.lessThan(SS3Singleton.getMediaPlayer().start())) {
				//show error message UtteranceStart Time must not precede movie start time
	        	SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.UTTERANCE_START_BEFORE_MOVIE_START);
				return false;
			}


	        
	        // A new start at or after the end is rejected. For an event spanning 2.0–6.0, ts 6.0
	        // is refused.
	        if((event.getStartTimeInfo().lessThan(ts)) && (ts.greaterThanOrEq(event.getEndTimeInfo())))
	        {

				//show error message EndTime must not precede Start
	        	SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.EVENT_END_TIME_FOLLOW_START_TIME);
				return false;

	        } else if((event.getStartTimeInfo().greaterThan(ts)) && (pEntity != null)&& (pEntity != ent)
	                && (pEntity.getEndTimeInfo().greaterThan(ts)))
	        {
				//show error message Chains cannot overlap
	        	SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
				return false;
	        }
	        
			PresentationEventsEntity pEntity2	= ((PresentationEventsEntity)ent);
			ArrayList<PresentationEventsEntity> subEntities	= pEntity2.getDependentEntities();
			
			// Dependents' gloss-window items reset their translation start before the entity, its
			// event and its own item take ts.
			for(PresentationEventsEntity g:subEntities) {
				g.getSS3GlossWindowItem().resetTranslationStartTime(g.getID(), ts);
			}
	        
			PresentationEvent pEvent	= ((PresentationEvent)event);
			ent.setStartTimeInfo(ts);
			pEvent.setStartTimeInfo(ts);
			
			pField.getSS3GlossWindowSegment().getSS3GlossWindowItem(ent.getID()).setStartTimeInfo(ts);
			
			for(PresentationEventsEntity g:subEntities) {
				g.setStartTimeInfo(ts);
				// For each dependent, the item found by the parent's ID in the dependent's segment
				// takes ts, falling back to the item under the dependent's own ID.
				SS3GlossWindowItem item	= ((PresentationField)(g.getField())).getSS3GlossWindowSegment().getSS3GlossWindowItem(ent.getID());
				SS3GlossWindowItem gitem	= ((PresentationField)(g.getField())).getSS3GlossWindowSegment().getSS3GlossWindowItem(g.getID());
				if(item != null) {
					item.setStartTimeInfo(ts);
				}else if(gitem != null) {
					gitem.setStartTimeInfo(ts);
				}
				
			}
	         // Only reached after every check passed and all writes were made.
	         SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
	        return true;
	    }

}
