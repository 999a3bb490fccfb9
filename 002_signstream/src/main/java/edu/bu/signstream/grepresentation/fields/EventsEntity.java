/*
 * Base Swing panel for one annotated span on a segment panel's timeline, tying a Field and an
 * SS3Entity to start and end times. Times are converted to and from screen coordinates through the
 * segment panel's zoomer, and the interval tests build a fresh Interval from the current start and
 * end on each call. Subclasses supply the events, selection, painting and the SS3Entity, while
 * this class adds color choice, highlight state and parent tracking. updateParentEntity walks the
 * entity's reference and dependent-entity links across the fields of the current utterance view,
 * merges their time spans, and gives every entity it reaches the list of overlapping parent-field
 * entities.
 */
package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.RootLabelObject;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JPanel;

public abstract class EventsEntity extends JPanel implements Event {
	private static final long serialVersionUID = 1L;
	/*
	 * An EventsEntity can be selected. For example, for most entities only one
	 * entity can be selected at one time, selecting one entity unselects any
	 * previously selected selectedEntities. Thus selected can be entity-specific,
	 * if the entity uses multiple selection, or can be univerally controlled by the
	 * FieldWrapper.
	 */
	protected boolean selected = false;
	/**
	 * Set by highlight(boolean), highlight() and unhighlight(), and kept separate from selected.
	 * Either one makes color() return black.
	 */
	private boolean highlighted = false;

	/**
	 * Both IDs default to empty strings rather than null.
	 */
	private String id = "";
	private String refEntityId = "";
	/**
	 * Null means this entity has no color of its own, and color() then falls back to the field and
	 * coding-scheme colors.
	 */
	private Color color = null;
	protected SignStreamSegmentPanel segmentPanel = null;
	private Field field;

	/**
	 * Parent-field entities that overlap this entity's span. setParentEntities replaces the whole
	 * list, and updateParentEntity is what fills it.
	 */
	private ArrayList<PresentationEventsEntity> parentEntities = new ArrayList<PresentationEventsEntity>();
	
	
	public EventsEntity(SignStreamSegmentPanel segmentPanel, Field field) {
		super();
		this.field = field;
		this.segmentPanel = segmentPanel;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}
	/**
	 * updateParentEntity reads items and linked IDs from this result, so it must be non-null for
	 * every entity reached there.
	 */
	public abstract SS3Entity getSS3Entity();
	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return this.color;
	}

	/**
	 * Returns the first match in this order: black if selected or highlighted, then this entity's
	 * own color, then the Field's color, then the coding-scheme field's color, and black
	 * otherwise. For example, an unselected entity with no own color in a field colored blue is
	 * drawn blue. The coding-scheme lookup runs before these checks, so segmentPanel and its
	 * database must be set even for a selected entity.
	 */
	public Color color() {
		SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		Field field = getField();
		SS3Field csField = dbScheme.getField(field.getFieldID());

		if (isSelected())
			return Color.BLACK;
		if (isHighlighted())
			return Color.BLACK;
		if (this.getColor() != null)
			return this.getColor();
		if (field.getColor() != null)
			return field.getColor();
		if (csField != null && csField.getColor() != null)
			return csField.getColor();
		return Color.BLACK; // TODO Make this a default from somewhere
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	public String getRefEntityId() {
		return this.refEntityId;
	}

	
	public abstract Event getFirstEvent();
	public abstract Event getLastEvent();
	
	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Highlight the entity. This doesn't change the .selected field, as highlighted
	 * is used to indicate it is under the cursor and selected shows that the user
	 * clicked on it, where both is indistinguishable now.
	 */
	public void highlight(boolean highlight) {
		highlighted = highlight;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Maps the start time to an x coordinate through the segment panel's zoomer, so segmentPanel
	 * must be non-null.
	 */
	public double getStartTimeCoordinate() {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(getStartTimeInfo());
	}

	public double getEndTimeCoordinate() {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(getEndTimeInfo());
	}

	/**
	 * Rounds the coordinate to the nearest whole unit before building an absolute time, so 12.5
	 * becomes 13 and 12.4 becomes 12. It then expresses that time within the video time range held
	 * by SS3Singleton.
	 */
	public void setStartTimeCoordinate(double coord) {
		setStartTimeInfo(TimeRange.ABSOLUTE.time(Math.round(coord), TimeUnit.COORDINATE)
				.in(SS3Singleton.getVideoTimeRange()));
	}

	public void setEndTimeCoordinate(double coord) {
		setEndTimeInfo(
				TimeRange.ABSOLUTE.time(Math.round(coord), TimeUnit.COORDINATE).in(SS3Singleton.getVideoTimeRange()));
	}

	/**
	 * Built anew on every call, so it reflects later time changes. The contains and overlaps
	 * methods below that take an Interval or Bound all go through it.
	 */
	@Override
	public Interval interval() {
		return new Interval(getStartTimeInfo(), getEndTimeInfo());
	}

	/**
	 * Endpoints count as inside.
	 */
	public boolean contains(Time time) {
		return interval().contains(time, Bound.INCLUSIVE);
	}

	public boolean contains(Time time, Bound b) {
		return interval().contains(time, b);
	}

	public boolean overlaps(Interval o) {
		return interval().overlaps(o, Bound.INCLUSIVE);
	}

	public boolean overlaps(Interval o, Bound b) {
		return interval().overlaps(o, b);
	}

	/**
	 * Closed-interval test that needs no Interval object. It is true when the given range starts
	 * at or before this entity's end and ends at or after its start, so ranges that touch at a
	 * single point still overlap.
	 */
	public boolean overlaps(Time start, Time end) {
		Time x0 = getStartTimeInfo();
		Time x1 = getEndTimeInfo();
		return (start.lessThanOrEq(x1) && end.greaterThanOrEq(x0));
	}

	/**
	 * Hit test in screen coordinates. A zero-length entity is widened by 5 on each side so it can
	 * still be clicked: start and end both at 100 accept x from 95 to 105. If the start coordinate
	 * lies past the end, the bounds are swapped.
	 */
	@Deprecated
	public boolean contains(double x) {
		double startCoord = getStartTimeCoordinate();
		double endCoord = getEndTimeCoordinate();
		if (getStartTimeInfo().doubleValue() == getEndTimeInfo().doubleValue()) {
			startCoord -= 5;
			endCoord += 5;

		}
		if (startCoord > endCoord) {
			return (endCoord <= x && x <= startCoord);
		} else {
			return (startCoord <= x && x <= endCoord);
		}
	}
	
	/**
	 * True only when the entity lies strictly inside x1..x2; touching either endpoint gives false.
	 */
	@Deprecated
	public boolean isEntityInsideElement(double x1, double x2) {
		return (x1 < this.getStartTimeCoordinate() && x2 > this.getEndTimeCoordinate());
	}


	/**
	 * True when the entity's start or end coordinate falls within coordx1..coordx2, inclusive. An
	 * entity that extends past both ends, with neither endpoint inside, gives false.
	 */
	@Deprecated 
	public boolean isOverlapping(double coordx1, double coordx2) {
		double startCoord = getStartTimeCoordinate();
		double endCoord = getEndTimeCoordinate();
		return ((coordx1 <= startCoord && coordx2 >= startCoord) || 
				(coordx1 <= endCoord && coordx2 >= endCoord));
	}

	
	public abstract boolean selectEntityIfEventSelected();
	public abstract boolean selectEventIfEntitySelected();

	public abstract boolean select(); 

	public abstract boolean unselect();

	public abstract boolean adjustEntity(int startOffset, int endOffset); 
	
	public abstract Event getSelectedEvent(); 

	public abstract void reset(); 
	
	public abstract boolean delete(); 
	
	public abstract Event getEventAt(double coord);

	public abstract ArrayList<String> getEventsToAdd(); 

	public abstract ArrayList<Event> getEventsList();
	
	public abstract String getToolTipText(int startTimeCoord); 

	public abstract boolean selectEvent(double x);

	public abstract void paint(Graphics2D g2, double y, Font font);

	/**
	 * Prints null for a missing start or end time instead of dereferencing it.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("EventEntity: startTime = ");
		Time startTimeInfo = getStartTimeInfo();
		Time endTimeInfo = getEndTimeInfo();

		if (startTimeInfo == null) {
			buffer.append(" null ");
		} else {
			buffer.append(startTimeInfo.doubleValue() + " " + startTimeInfo.unit());
		}

		buffer.append(", endTime = ");

		if (endTimeInfo == null) {
			buffer.append(" null ");
		} else {
			buffer.append(endTimeInfo.doubleValue() + " " + endTimeInfo.unit());
		}

		return buffer.toString();

	}

	/**
	 * Same effect as highlight(true), just as unhighlight matches highlight(false).
	 */
	@Override
	public void highlight() {
		this.highlighted = true;
	}

	@Override
	public void unhighlight() {
		this.highlighted = false;
	}


	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<PresentationEventsEntity> getParentEntities() {
		return parentEntities;
	}

	/**
	 * Stores a shallow copy, so one list can be handed to several entities without them sharing
	 * it. A null argument throws.
	 */
	public void setParentEntities(ArrayList<PresentationEventsEntity> parentEntities) {
		this.parentEntities  = (ArrayList<PresentationEventsEntity>)parentEntities.clone() ;
	}

	/**
	 * Searches every segment of the current utterance view, scanning the children of the
	 * non-manual, gloss, gesture and custom label objects in that order. It returns the first
	 * entity that a field yields for this ID. A null or empty potentialFieldIDs means every field
	 * is searched; otherwise fields with other IDs are skipped. Returns null when there is no
	 * utterance view or no match.
	 */
	private static EventsEntity findEntity(String id, ArrayList<String> potentialFieldIDs) {
		if (potentialFieldIDs == null)
			potentialFieldIDs = new ArrayList<String>();

		UtteranceView uttView = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getUtteranceView();
		if(uttView != null) {
			ArrayList<Segment> segments = uttView.getSegments();
			for (Segment segment : segments) {
				RootLabelObject rootLabelObject = segment.getRootLabelObject();

				LabelObject glossLabelObject = rootLabelObject.getGlossLabelObject();
				LabelObject nonManualLabelObject = rootLabelObject.getNonManuelLabelObject();
				LabelObject gestureLabelObject = rootLabelObject.getGestureLabelObject();
				LabelObject customLabelObject = rootLabelObject.getCustomLabelObject();

				ArrayList<LabelObject> allObjects = nonManualLabelObject.getAllChildren();
				allObjects.addAll(glossLabelObject.getAllChildren());
				allObjects.addAll(gestureLabelObject.getAllChildren());
				allObjects.addAll(customLabelObject.getAllChildren());

				for (LabelObject obj : allObjects) {
					FieldWrapper wrapper = obj.getWrapper();
					Field field = wrapper.getField();
					
					// If we have potential field IDs, then check the field here. Otherwise,
					// it is ignored.
					if (!potentialFieldIDs.isEmpty() && !potentialFieldIDs.contains(field.getFieldID())) {
						continue; 		// next object for this segment. 
					}
					EventsEntity e = field.getEntity(id);
					
					if(e != null) {
						return e;
					}
				}

			}
		}

		return null;
	}

	/**
	 * Determine the potential parent entities for this EventEntity.
	 * 
	 * This is based on the start and end times of the current EventsEntity and
	 * the start and end times of its dependent fields.
	 * 
	 * Returns the IDs of the entities whose parent entities were updated.
	 */
	public ArrayList<String> updateParentEntity() {
		// An empty result means nothing was updated. That happens when there is no parent field,
		// when this is itself a parent-field entity, or when its SS3 entity has no items.
		ArrayList<String> retEntityIDs = new ArrayList<String>();
		PresentationField utteranceField = field.getParentField();
		//bypass if the field has no parent field or if this entity is itself an utterance entity
		if (utteranceField == null || (this instanceof PresentationEventsEntity)) {
			return retEntityIDs;
		}
		SS3Entity thisSS3Entity = getSS3Entity();
		if(thisSS3Entity.getItems().isEmpty()) return retEntityIDs; 
		
		String fieldID = getField().getFieldID();

		// Work list for a breadth-first walk. Entities appended during the loop below are
		// processed too, because the loop re-reads size() on each pass.
		ArrayList<EventsEntity> entitiesForInterval = new ArrayList<EventsEntity>();
		// Add this first.
		entitiesForInterval.add(this);
		
		ArrayList<String> visited = new ArrayList<String>();// whether hierarchy has been already explored
		// Assume the UUID is sufficient for keeping track of visited entities.
		visited.add(thisSS3Entity.getID());
		
		// For each entity reached, follows its reference ID with no field filter, and each
		// dependent-entity ID restricted to its own fixed pair of field IDs. An ID already in
		// visited is not searched again, which stops cycles. An ID whose entity is not found stays
		// out of visited and may be searched again from another entity.
		for(int i=0; i< entitiesForInterval.size(); i++) {
			EventsEntity currentEventsEntity = entitiesForInterval.get(i);
			SS3Entity ss3Entity = currentEventsEntity.getSS3Entity();
			
			if (ss3Entity.getRefEntityId() != null && !ss3Entity.getRefEntityId().isBlank()) {
				if (!visited.contains(ss3Entity.getRefEntityId())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					EventsEntity e = findEntity(ss3Entity.getRefEntityId(),potentialFieldsList);
					if(e != null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getRefEntityId());
					}
				}
			}
			if (ss3Entity.getDependentApexEntityID() != null && !ss3Entity.getDependentApexEntityID().isBlank()) {
				if (!visited.contains(ss3Entity.getDependentApexEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					// Only these two field IDs are searched for the apex link; each dependent kind
					// below likewise uses its own pair.
					potentialFieldsList.add("27003");
					potentialFieldsList.add("27004");
					EventsEntity e = findEntity(ss3Entity.getDependentApexEntityID(), potentialFieldsList);
					if(e != null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentApexEntityID());
					}
				}
			}
			if (ss3Entity.getDependentGestureEntityID() != null && !ss3Entity.getDependentGestureEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentGestureEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("27001");
					potentialFieldsList.add("27002");
					EventsEntity e = findEntity(ss3Entity.getDependentGestureEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentGestureEntityID());
					}
				}
			}
			if (ss3Entity.getDependentGestureTypeEntityID() != null && !ss3Entity.getDependentGestureTypeEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentGestureTypeEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("27011");
					potentialFieldsList.add("27012");
					EventsEntity e = findEntity(ss3Entity.getDependentGestureTypeEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentGestureTypeEntityID());
					}
				}
			}
			if (ss3Entity.getDependentGlossEntityID() != null && !ss3Entity.getDependentGlossEntityID().isBlank() ){
				if (!visited.contains(ss3Entity.getDependentGlossEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("10000");
					potentialFieldsList.add("10001");
					EventsEntity e = findEntity(ss3Entity.getDependentGlossEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentGlossEntityID());
					}
				}
			}
			if (ss3Entity.getDependentHandEntityID() != null && !ss3Entity.getDependentHandEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentHandEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("10501");
					potentialFieldsList.add("10502");
					EventsEntity e = findEntity(ss3Entity.getDependentHandEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentHandEntityID());
					}
				}
			}
			if (ss3Entity.getDependentHandShapeEntityID() != null && !ss3Entity.getDependentHandShapeEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentHandShapeEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("1000");
					potentialFieldsList.add("2000");
					EventsEntity e = findEntity(ss3Entity.getDependentHandShapeEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentHandShapeEntityID());
					}
				}
			}
			if (ss3Entity.getDependentLocationEntityID() != null && !ss3Entity.getDependentLocationEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentLocationEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("25000");
					potentialFieldsList.add("25001");
					EventsEntity e = findEntity(ss3Entity.getDependentLocationEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentLocationEntityID());
					}
				}
			}
			if (ss3Entity.getDependentOrientationEntityID() != null && !ss3Entity.getDependentOrientationEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentOrientationEntityID())){
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("27009");
					potentialFieldsList.add("27010");
					EventsEntity e = findEntity(ss3Entity.getDependentOrientationEntityID(), potentialFieldsList);
					if (e !=null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentOrientationEntityID());
					}
				}
			}
			if (ss3Entity.getDependentSignTypeEntityID() != null && !ss3Entity.getDependentSignTypeEntityID().isBlank()){
				if (!visited.contains(ss3Entity.getDependentSignTypeEntityID())) {
					ArrayList<String> potentialFieldsList = new ArrayList<String>();
					potentialFieldsList.add("26000");
					potentialFieldsList.add("26001");
					EventsEntity e = findEntity(ss3Entity.getDependentSignTypeEntityID(), potentialFieldsList);
					if (e != null) {
						entitiesForInterval.add(e);
						visited.add(ss3Entity.getDependentSignTypeEntityID());
					}
				}
			}
		}
		
		// Compute the time interval of the sequence of entities
		Time startTime = null;
		Time endTime = null;
		EventsEntity e1, e2;
		
		// Takes the earliest start and latest end over consecutive pairs, which together cover
		// every entity in the list. For spans 10-20, 5-15 and 18-30, the first pair gives 5 to 20
		// and the second gives 5 to 30, so the result is 5 to 30. With only this entity the loop
		// does not run and both stay null.
		for(int i=1; i < entitiesForInterval.size(); i++) {
			e1 = entitiesForInterval.get(i-1); 
			e2 =  entitiesForInterval.get(i); 
			
			Time pairStart;
			// On equal starts the second entity's start is taken, which is the same value.
			if(e1.interval().t0.lessThan(e2.interval().t0)) {
				pairStart = e1.interval().t0;
			}else {
				pairStart=e2.interval().t0;
			}
			if (startTime == null || pairStart.lessThan(startTime)) {
				startTime = pairStart;
			}
			Time pairEnd;
			if(e1.interval().t1.greaterThan(e2.interval().t1)) {
				pairEnd = e1.interval().t1;
			}else {
				pairEnd=e2.interval().t1;
			}
			if (endTime == null || pairEnd.greaterThan(endTime)) {
				endTime = pairEnd;
			}
		}
		// Combine the interval if set, otherwise this interval
		Interval combinedInterval = null;
		// Both are null exactly when the list holds only this entity, so its own interval is used.
		if (startTime ==null && endTime ==null ) {
			combinedInterval = interval();
		}
		else {
			combinedInterval = new Interval(startTime, endTime);
		}
		
		HashSet<PresentationEventsEntity> utterances = new HashSet<PresentationEventsEntity>();
		Bound bound = Bound.INCLUSIVE;
		// Entities of field "30000" use Bound.EXCLUSIVE for the overlap test; every other field
		// uses Bound.INCLUSIVE.
		if (fieldID != null && !fieldID.isEmpty() && fieldID.equals("30000")) {
			bound = Bound.EXCLUSIVE;
		}

		// Every parent-field entity that overlaps the combined span becomes a parent, not only one
		// that contains this entity.
		for(PresentationEventsEntity utteranceEntity: utteranceField.getEntities()) {
			if(utteranceEntity.overlaps(combinedInterval, bound)) {
				utterances.add(utteranceEntity);
			}
		}

		// The list's order follows the set's hash iteration, not time.
		ArrayList<PresentationEventsEntity> utterancesList = new ArrayList<PresentationEventsEntity>(utterances);
		
		// Every entity in the chain, not only this one, receives the same parents, and each keeps
		// its own copy of the list. Their IDs are returned so the caller knows which entities were
		// updated.
		for(EventsEntity e : entitiesForInterval) {
			e.setParentEntities(utterancesList);
			retEntityIDs.add(e.getID());
		}
	
		return retEntityIDs;
	}

}
