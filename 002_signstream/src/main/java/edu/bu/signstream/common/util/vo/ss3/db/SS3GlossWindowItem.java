/*
 * Represents one item in a gloss window, built from partition and segment labels and usually
 * backed by a PresentationEvent; synchronize pulls that event's start and end times, ID and text
 * into the item. It also holds a label, a note ID, participant and coder ID lists, statement
 * fields, nested segment items and permanently visible field IDs. The two reset methods find field
 * "30000" entities whose only parent has a given ID and set their start or end time. They edit the
 * live UtteranceView when one exists and otherwise edit the SS3Database track. The two deprecated
 * methods combine the start or end times of the entities in every statement field except "30000".
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.RootLabelObject;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** A very parallel class to {@link PresentationEvent}. 
 */
public class SS3GlossWindowItem extends SS3Element 
{
	
	private Time startTimeInfo;
	
	
	private Time endTimeInfo;
	
	
	/** Label for the data */
	private String label = "";
	
	
	/**
	 * Id of the note attached to this item.
	 */
	private String noteID = "";
	
	
	/** List of participants for the label */
	private ArrayList<String> participantIDs = new ArrayList<>();
	
	
	
	/** List of coders who added the label */
	private ArrayList<String> anotatorIDs = new ArrayList<>();
	
	
	/**
	 * UI element of the presentation data (segment and partition
	 * labels are separate UI elements).
	 *
	 */
	private String partitionLabel = null;
	
	
	/**
	 * Label of the segment this item belongs to.
	 */
	private String segmentLabel = null;
	
	
	
	/**
	 * Label of the utterance this item is associated with.
	 */
	private String utteranceLabel = ""; 
	
	
	
	/**
	 * The {@link PresentationEvent} associated with this item.
	 */
	private PresentationEvent event = null;
	
	
	/**
	 * Statement fields attached to this item.
	 */
	private ArrayList<SS3StatementField> fields = new ArrayList<SS3StatementField>();
	
	
	/**
	 * segmentItems is the store for all the refered new segment items
	 * in order to keep the pattern of the ss3glosswindow items
	 */
	private ArrayList<SS3GlossWindowItem> segmentItems = new ArrayList<SS3GlossWindowItem>();
	
	
	/**
	 * The permanentlyVisibleFieldAsID 
	 * It keeps all the IDs of fields which are expected to 
	 * display in one gloss window forever (even it is empty)
	 */
	private Set<String> permanentlyVisibleFieldIDs = new HashSet<String>();
	
	
	
	
	/**
	 * Only the two labels are set here; the times and the event stay null, so synchronize or the
	 * time setters must run before interval() is called.
	 */
	public SS3GlossWindowItem(String partitionLabel, String segmentLabel) 
	{
		this.partitionLabel = partitionLabel;
		this.segmentLabel = segmentLabel;
	}

	
	public void addSS3GlossWindowItem(SS3GlossWindowItem item)
	{
		segmentItems.add(item);
	}
	
	
	public SS3GlossWindowItem getSS3GlossWindowItem(String id)
	{
		for (SS3GlossWindowItem item : segmentItems)
		{
			// The match ignores case and reads each nested item's event ID without a null check,
			// so every nested item must have an event set.
			if (item.getEvent().getID().equalsIgnoreCase(id))
			{
				return item;
			}
		}
		return null;
	}
	
	
	public ArrayList<SS3GlossWindowItem> getSS3GlossWindowItems()
	{
		return segmentItems;
	}
	
	
	public PresentationEvent getEvent() {
		return event;
	}

	public void setEvent(PresentationEvent event) {
		this.event = event;
	}

	
	
	
	
	
	
	public void synchronize()
	{
		// Does nothing without an event; otherwise it overwrites the times, the inherited ID and
		// the label, discarding any values set earlier.
		if (event != null)
		{
			startTimeInfo = event.getStartTimeInfo();
			endTimeInfo = event.getEndTimeInfo();
			
			setId(event.getID());
			setLabel(event.getText());
		}
	}
	
	
	
	
	public void setUtteranceLabel(String utteranceLabel) {
		this.utteranceLabel = utteranceLabel;
	}


	public String getUtteranceLabel() 
	{
		return utteranceLabel;
	}
	
	
	
	
	public void setPartitionLabel(String partitionLabel) {
		this.partitionLabel = partitionLabel;
	}


	public String getPartitionLabel() 
	{
		return partitionLabel;
	}
	
	
	
	
	public void setSegmentLabel(String segmentLabel) {
		this.segmentLabel = segmentLabel;
	}


	public String getSegmentLabel() 
	{
		return segmentLabel;
	}
	
	
	
	
	
	
	
	
	
	
	
	@Override
	public SS3GlossWindowItem clone() 
	{
		// The copy gets new participant, coder and field lists, so adding to one item's lists
		// leaves the other's unchanged; the SS3StatementField objects and the Time objects
		// themselves are shared. The event, utterance label, nested segment items and permanent
		// field IDs are not copied, and setId is not called on the copy.
		SS3GlossWindowItem item = new SS3GlossWindowItem(partitionLabel, segmentLabel);
		
		String clonedLabel = this.label;
		
		item.setLabel(clonedLabel);
		item.setNoteID(noteID);
		item.setStartTimeInfo(startTimeInfo);
		item.setEndTimeInfo(endTimeInfo);
		
		ArrayList<String>clonedParticipants = new ArrayList<>();
		for (String participant : participantIDs) 
		{
			clonedParticipants.add(participant);
		}
		
		ArrayList<String> clonedCoders = new ArrayList<>();
		for (String coder : anotatorIDs) 
		{
			clonedCoders.add(coder);	
		}
		
		ArrayList<SS3StatementField> statementFields = new ArrayList<>();
		
		for (SS3StatementField field : fields) 
		{
			statementFields.add(field);	
		}
		
		item.setCoders(clonedCoders);
		item.setParticipants(clonedParticipants);
		item.setFields(statementFields);
		
		return item;
	}
	
	
	public String getNoteID() {
		return noteID;
	}


	public void setNoteID(String noteID) {
		this.noteID = noteID;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public void setParticipants(ArrayList<String> participants) 
	{
		// Stores the given list itself, so addParticipant later appends to the caller's list.
		this.participantIDs = participants;	
	}
	
	public void addParticipant(String participantID)
	{
		participantIDs.add(participantID);
	}

	public void setCoders(ArrayList<String> coders) 
	{
		this.anotatorIDs = coders;
	}

	public void setFields(ArrayList<SS3StatementField> fields) 
	{
		this.fields = fields;
	}
	
	public void addField(SS3StatementField field)
	{
		fields.add(field);
	}
	
	public void removeAllFields()
	{
		fields.clear();
	}
	

	public ArrayList<String> getParticipants() 
	{
		return participantIDs;
	}

	
	public ArrayList<String> setCoders() 
	{
		return anotatorIDs;
	}

	
	public ArrayList<SS3StatementField> getStatementFields() 
	{
		return fields;
	}
	
	
	public SS3StatementField getSS3StatementField(String fieldID) 
	{
			// Returns the first field whose ID matches ignoring case, or null; a null fieldID
			// throws NullPointerException, while a field with a null ID just fails to match.
			for (int i = 0; i < fields.size(); i++)
			{
				SS3StatementField field = fields.get(i);
				if (fieldID.equalsIgnoreCase(field.getId()))
				{
					return field;	
				}
			}	
	
		return null;
	}
	
	public Time getEndTimeInfo() 
	{
		return endTimeInfo;
	}

	
	public Time getStartTimeInfo() 
	{
		return startTimeInfo;
	}
	

	public Interval interval() 
	{
		// Throws NullPointerException if the start time is still null, which is the case until
		// synchronize or setStartTimeInfo has run.
		return startTimeInfo.to(endTimeInfo);
	}

	public void setEndTimeInfo(Time info) 
	{
		this.endTimeInfo = info;
	}

	public void setStartTimeInfo(Time info) 
	{
		this.startTimeInfo = info;
	}
	
	
	
	
	/**
	 * Sets the start time of every translation (field "30000") entity
	 * whose only parent is the given entity.
	 */
	public void resetTranslationStartTime(String parentID, Time time)
	{
		
		
		// The view is reached through the running application held by SS3Singleton; when it is
		// null, the else branch edits the database instead.
		UtteranceView uttView = SS3Singleton.
				getSignStreamApplication().getSignStreamSegmentPanel().getUtteranceView();

		
		if (uttView != null)
		{
			ArrayList<Segment> segments = uttView.getSegments();
			
			for (Segment segment : segments)
			{
						
			RootLabelObject rootLabelObject  = 
					segment.getRootLabelObject();
			
			LabelObject glossLabelObject = 
					rootLabelObject.getGlossLabelObject();

	
			LabelObject nonManualLabelObject =
					rootLabelObject.getNonManuelLabelObject();
	
	
			LabelObject gestureLabelObject =
					rootLabelObject.getGestureLabelObject();
	
			
			LabelObject customLabelObject = 
					rootLabelObject.getCustomLabelObject();
	
	
							
			// Joins the descendants of the non-manual, gloss, gesture and custom label groups into
			// one list, so field "30000" is searched in all four.
			ArrayList<LabelObject> allObjects = nonManualLabelObject.getAllChildren();
			
			allObjects.addAll(glossLabelObject.getAllChildren());
			
			allObjects.addAll(gestureLabelObject.getAllChildren());
			
			allObjects.addAll(customLabelObject.getAllChildren());
			
			
			for (LabelObject obj : allObjects)
			{
				FieldWrapper wrapper = obj.getWrapper();
				
				Field field = wrapper.getField();
				
				if (field.getFieldID().equals("30000"))
				{
					ArrayList<EventsEntity> es = field.getEntities();
					
					if (es != null && !es.isEmpty())
					{
						for (EventsEntity e : es)
						{
							// Only entities with exactly one parent qualify. That parent is cast
							// to PresentationEventsEntity, so a parent of another type throws
							// ClassCastException.
							if (e.getParentEntities().size() == 1 &&
									((PresentationEventsEntity) e.getParentEntities().get(0)).getID().equals(parentID))
							{
								e.setStartTimeInfo(time);
							}
							
						}
						
					}
					
				}
			}
		}
		}
		
		else
		{
			SS3Database db = SS3Singleton.getMediaToolBar().segmentPanel().getSS3Database();
			
			// Without a view, the stored track for field "30000" is edited instead of the
			// on-screen entities.
			SS3Track track = db.getTrack("30000");
			
			
			ArrayList<SS3Entity> entities = track.getEntities();
			
			
			for (SS3Entity entity : entities)
			{
				// Applies the same single-parent rule to the stored parent ID strings.
				if (entity.getParentEntityIDs().size() == 1 &&
						entity.getParentEntityIDs().get(0).equals(parentID))
				{
					ArrayList<SS3Item> items = entity.getItems();
					
					for (SS3Item item : items)
					{
						// Every item of a matching entity gets the same start time, so its
						// earliest start becomes exactly this time.
						item.setStartTimeInfo(time);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Sets the end time of every translation (field "30000") entity
	 * whose only parent is the given entity.
	 */
	public void resetTranslationEndTime(String parentID, Time time)
	{
		
	
		// Follows resetTranslationStartTime step for step, but sets end times on the matched
		// entities or items.
		UtteranceView uttView = SS3Singleton.getSignStreamApplication().
				getSignStreamSegmentPanel().getUtteranceView();
		
		if (uttView != null)
		{
		ArrayList<Segment> segments = uttView.getSegments();
		
		for (Segment segment : segments)
		{
		
		RootLabelObject rootLabelObject  = 
						segment.getRootLabelObject();
		
		
		
		
		LabelObject glossLabelObject = 
						rootLabelObject.getGlossLabelObject();
		
		
		
		
		LabelObject nonManualLabelObject =
						rootLabelObject.getNonManuelLabelObject();
		
		
		
		LabelObject gestureLabelObject =
						rootLabelObject.getGestureLabelObject();
		
		
		LabelObject customLabelObject = 
						rootLabelObject.getCustomLabelObject();
		
		

		
		ArrayList<LabelObject> allObjects = nonManualLabelObject.getAllChildren();
		
		
		allObjects.addAll(glossLabelObject.getAllChildren());
		
		
		allObjects.addAll(gestureLabelObject.getAllChildren());
		
		
		allObjects.addAll(customLabelObject.getAllChildren());

		
		for (LabelObject obj : allObjects)
		{
			FieldWrapper wrapper = obj.getWrapper();
			
			Field field = wrapper.getField();
			
			if (field.getFieldID().equals("30000"))
			{
				ArrayList<EventsEntity> es = field.getEntities();
				
				if (es != null && !es.isEmpty())
				{
					for (EventsEntity e : es)
					{
						if (e.getParentEntities().size() == 1 &&
								((PresentationEventsEntity) e.getParentEntities().get(0)).getID().equals(parentID))
						{
							e.setEndTimeInfo(time);
						}
					}
				}
			}
		}
		}
		}
		else
		{
			SS3Database db = SS3Singleton.getMediaToolBar().segmentPanel().getSS3Database();
			
			SS3Track track = db.getTrack("30000");
			
			ArrayList<SS3Entity> entities = track.getEntities();
			
			
			for (SS3Entity entity : entities)
			{
				if (entity.getParentEntityIDs().size() == 1 &&
						entity.getParentEntityIDs().get(0).equals(parentID))
				{
					ArrayList<SS3Item> items = entity.getItems();
					
					for (SS3Item item : items)
					{
						item.setEndTimeInfo(time);
					}
				}
			}
		}
	}


	@Deprecated
	public Time maximalStartTime() 
	{
		// For each field except "30000", takes its earliest entity start, or
		// TimeRange.ABSOLUTE.end() if the field has no entities, and then returns the minimum of
		// those. For example, a field with starts of 2 and 5 and an empty field give min(2,
		// absolute end) = 2. An entity with no items throws NoSuchElementException.
		return fields.stream()
				.filter(f -> !f.getId().equals("30000"))
				.map(f -> (Time) f.getSS3Entities().stream()
						.map(SS3Entity::getStartTimeInfo)
						.min(Time::compareTo)
						.orElse(TimeRange.ABSOLUTE.end()))
				.min(Time::compareTo)
				.orElse(TimeRange.ABSOLUTE.end());
	}
	
	
	
	@Deprecated
	public Time minimalEndTime() 
	{
		// For each field except "30000", takes its latest entity end, or TimeRange.ABSOLUTE.zero()
		// if the field has no entities, then returns the maximum; with no qualifying fields, the
		// result is zero.
		return fields.stream()
			.filter(f -> !f.getId().equals("30000"))
			.map(f -> (Time) f.getSS3Entities().stream()
					.map(SS3Entity::getEndTimeInfo)
					.max(Time::compareTo)
					.orElse(TimeRange.ABSOLUTE.zero()))
			.max(Time::compareTo)
			.orElse(TimeRange.ABSOLUTE.zero());
	}
	
	
	
	

	@Override
	public String toString() 
	{
		// Returns the label as set by setLabel or synchronize, which is the empty string for a new
		// item.
		return this.label;
	}
	
	
	public void addPermanentlyVisibleFieldAsID(String fieldID)
	{
		// This HashSet belongs to the item and is separate from the set held by SS3GlossWindow;
		// duplicates collapse into one entry.
		permanentlyVisibleFieldIDs.add(fieldID);
	}
	
	
	public void removePermanentlyVisibleFieldAsID(String fieldID)
	{
		permanentlyVisibleFieldIDs.remove(fieldID);
	}
	
	
	public void removeAllPermanentFields()
	{
		permanentlyVisibleFieldIDs.clear();
	}
	
	
	public Set<String> getPermanentVisibleFieldIDs()
	{
		return permanentlyVisibleFieldIDs;
	}
}
