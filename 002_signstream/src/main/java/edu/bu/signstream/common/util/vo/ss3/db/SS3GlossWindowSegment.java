/*
 * Holds one segment of the gloss window: its gloss items, its statement fields and their entities,
 * GUI visibility state, a note and gesture numbering state. The item list is kept sorted by start
 * time whenever items are added or replaced, and a label change is pushed to every item. Deleting
 * an utterance pulls matching items and their child entities from both the database track and this
 * segment's field list, which must therefore stay in step. The gesture-counter methods read the
 * live segment templates of the application's utterance view, so they only find gestures once this
 * segment is shown there.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.time.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class SS3GlossWindowSegment
{
	/**
	 * Identity of the segment: equals compares only this value, case-sensitively.
	 */
	private String ID = "";
	private String label = "";
	private boolean isDefault = false;
	/**
	 * May stay null; the participant accessors below fall back to defaults in that case.
	 */
	private SS3Participant participant = null;
	private String segmentControlPanelIndexFieldID = null;
	private ArrayList<SS3GlossWindowItem> glossWindowItems = new ArrayList<SS3GlossWindowItem>(); 
	// statement fields of this segment, each holding its entities
	private ArrayList<SS3StatementField> fields = new ArrayList<SS3StatementField>();
	/* GUI related */
	private Set<String> permanentlyVisibleFieldIDs = new HashSet<String>();
	/**
	 * Computed from the singleton's default coding scheme when the segment is constructed, so that
	 * collection must already be loaded before any segment is created.
	 */
	private Set<String> visiblePanelIDs = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme()
			.defaultViewMode().panels.stream().map(p -> p.id).collect(Collectors.toSet());
	private SS3GlossWindowItemNote note = new SS3GlossWindowItemNote();
	
	// gesture counters
	private int currentGestureCounter = 1;
	/**
	 * Value applied by showAllGestureCounters; set it with setShowAllGestureCounters before
	 * calling that method.
	 */
	private boolean showAllGestureCounters = true;
	private boolean defaultShowGestureCounters = true;

	public String getID()
	{
		return ID;
	}

	public void setID(String id)
	{
		ID = id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
		for (SS3GlossWindowItem item : glossWindowItems)
		{
			item.setSegmentLabel(label);
		}
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	protected void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}
	
	public SS3Participant getParticipant()
	{
		return participant;
	}

	public void setParticipant(SS3Participant participant)
	{
		this.participant = participant;
	}
	
	public boolean isDominantHandRight() {
		if (participant == null) {
			// With no participant the right hand is treated as dominant.
			return true;
		}
		return participant.isDominantHandRight();
	}

	public String getParticipantLabel()
	{
		return (participant != null) ? participant.getLabel() : "";
	}
	
	/** When deleting an utterance, this method locates the SS3GlossWindowItems with the same start and end
	 * time as the utterance and deletes them together with their linked entities
	 * */
	public void delete(EventsEntity entity) {
		Time startTimeInfo = entity.getStartTimeInfo();
		Time endTimeInfo = entity.getEndTimeInfo();
		// Matches are gathered first and removed afterwards, so glossWindowItems is not changed
		// while the loop walks it.
		ArrayList<SS3GlossWindowItem> itemsToRemove = new ArrayList<SS3GlossWindowItem>();
		for (SS3GlossWindowItem item : glossWindowItems)
		{
			Time sMovieTimeInfo = item.getStartTimeInfo();
			Time eMovieTimeInfo = item.getEndTimeInfo();
			// Both boundaries must be equal; an item that only overlaps the utterance is kept.
			if (sMovieTimeInfo.equals(startTimeInfo) && eMovieTimeInfo.equals(endTimeInfo)) {
				itemsToRemove.add(item);
			}
		}
		// delete applicable segments
		for (SS3GlossWindowItem itemToRemove : itemsToRemove) {
			// 1- delete the entity from field list
			
			SS3Database db = SS3Singleton.getMediaToolBar().segmentPanel().getSS3Database();
			SS3Track track = db.getTrack("30000");
			// getEntities returns a new list, so removing from the track inside this loop is
			// allowed.
			for (SS3Entity ss3entity : track.getEntities()) {
				// Only an entity whose single parent is the deleted utterance is removed, and the
				// break stops after the first one; an entity with several parents is left alone.
				if ((ss3entity.getParentEntityIDs().size() == 1)
						&& ss3entity.getParentEntityIDs().get(0).equals(entity.getID())) {
					track.removeSS3Entity(ss3entity.getID());
					// Throws NoSuchElementException if this segment has no field with that ID.
					SS3StatementField field = fields.stream().filter(f -> f.getId().equals("30000")).findFirst().orElseThrow();
					field.getSS3Entities().remove(ss3entity);
					break;
				}
			}
			// 2- delete the item
			glossWindowItems.remove(itemToRemove);
		}
	}
	
	public void addSS3GlossWindowItem(SS3GlossWindowItem item)
	{
		// The item takes this segment's current label before it is stored.
		item.setSegmentLabel(label);
		glossWindowItems.add(item);
		// Re-sorting after every insert keeps the list ordered by start time; equal start times
		// keep insertion order because Collections.sort is stable.
		Collections.sort(glossWindowItems, new Comparator<SS3GlossWindowItem>() {
			 @Override
			 public int compare(SS3GlossWindowItem o1, SS3GlossWindowItem o2) {
				 return o1.getStartTimeInfo().compareTo(o2.getStartTimeInfo());
			 }
		});
	}

	public ArrayList<SS3GlossWindowItem> getSS3GlossWindowItems()
	{
		return glossWindowItems;
	}
	
	public void setItems(ArrayList<SS3GlossWindowItem> items)
	{
		// The caller's list itself becomes this segment's list and is sorted in place, so the
		// caller sees the new order; no segment label is written to these items.
		glossWindowItems = items;
		Collections.sort(glossWindowItems, new Comparator<SS3GlossWindowItem>() {
			 @Override
			 public int compare(SS3GlossWindowItem o1, SS3GlossWindowItem o2) {
				 return o1.getStartTimeInfo().compareTo(o2.getStartTimeInfo());
			 }
		});
	}
	
	public SS3GlossWindowItem getSS3GlossWindowItem(String id)
	{
		for (SS3GlossWindowItem glossWindowItem : glossWindowItems)
		{
			// Match on the item's event ID ignores case; the first match in start-time order wins,
			// and null means none.
			if (glossWindowItem.getEvent().getID().equalsIgnoreCase(id))
			{
				return glossWindowItem;
			}
		}
		return null;
	}
	
	public String toString()
	{
		String ret = "SS3GlossWindowSegment: participantLabel =  " + getParticipantLabel() + ", label = "
				+ getLabel();
		return ret;
	}

	public SS3GlossWindowItemNote getNote() {
		return note;
	}

	public void setNote(SS3GlossWindowItemNote note) {
		this.note = note;
	}
	
	// specify which field (index field) gets to control the numbering of the utterance segments
	public String getIndexFieldID()
	{
		return segmentControlPanelIndexFieldID;
	}
	
	public void setIndexFieldID(String fieldID)
	{
		this.segmentControlPanelIndexFieldID = fieldID;
	}
	
	// sets the fields that are included in this segment
	public void setFields(ArrayList<SS3StatementField> fields)
	{
		this.fields = fields;
	}
	
	public void addField(SS3StatementField field)
	{
		// Lookup ignores case, so IDs differing only in case count as the same field.
		SS3StatementField existingField = getSS3StatementField(field.getId());
		if (existingField == null)
		{
			fields.add(field);
		}
		else
		{
			ArrayList<SS3Entity> existingEntities = existingField.getSS3Entities();
			// Entities of the incoming field are appended without removing duplicates;
			// setSS3Entities then stores a sorted copy, and the incoming field object itself is
			// discarded.
			existingEntities.addAll(field.getSS3Entities());
			existingField.setSS3Entities(existingEntities);
		}
	}
	
	public void removeAllFields()
	{
		fields.clear();
	}
	
	public void removeField(String fieldID)
	{
		int indexToRemove = -1;
		// The loop does not stop at a match, so if several fields share the ID only the last one
		// is removed.
		for (int i = 0; i < fields.size(); i++)
		{
			SS3StatementField field = fields.get(i);
			if (fieldID.equalsIgnoreCase(field.getId()))
			{
				indexToRemove = i;
			}
		}
		if (indexToRemove != -1)
		{
			fields.remove(indexToRemove);
		}
	}
	
	public ArrayList<SS3StatementField> getStatementFields()
	{
		return fields;
	}
	
	public SS3StatementField getSS3StatementField(String fieldID)
	{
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

	// IDs of the fields that stay permanently visible
	public void addPermanentFieldAsID(String fieldID)
	{
		permanentlyVisibleFieldIDs.add(fieldID);
	}
	
	public void removePermanentFieldAsID(String fieldID)
	{
		permanentlyVisibleFieldIDs.remove(fieldID);
	}
	
	public void removeAllPermanentFields()
	{
		permanentlyVisibleFieldIDs.clear();
	}
	
	public Set<String> getPermanentFieldIDs()
	{
		return permanentlyVisibleFieldIDs;
	}
	
	public void setVisiblePanelIDs(Set<String> ids) {
		visiblePanelIDs = ids;
	}
	
	public Set<String> getVisiblePanelIDs() {
		return visiblePanelIDs;
	}
	
	// Gesture Counter Methods --------------------------------------------------------------------------------
	
	public int getCurrentGestureCounter()
	{
		return this.currentGestureCounter;
	}
	
	public void setCurrentGestureCounter(int counter)
	{
		this.currentGestureCounter = counter;
	}
	
	public void increaseCurrentGestureCounter()
	{
		this.currentGestureCounter++;
	}
	
	public boolean getShowAllGestureCounters()
	{
		return this.showAllGestureCounters;
	}
	
	public void setShowAllGestureCounters(boolean show)
	{
		this.showAllGestureCounters = show;
	}
	
	public void showAllGestureCounters()
	{
		// Only the first template belonging to this segment is updated, because of the break
		// below.
		for (SegmentTemplate template : SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().
				getUtteranceView().getSegmentTemplates())
		{
			String segmentID = template.getSegment().getParentField().getSS3GlossWindowSegment().getID();
			if (segmentID != null && segmentID.equals(this.getID()))
			{
				FieldWrappersCollection fwc = template.getSpeechView().getFieldWrappersCollection();
				// Both field wrappers are looked up by fixed field IDs, and every entity in them
				// is cast to GestureChainedEventsEntity.
				FieldWrapper domGestureFieldWrp = fwc.getFieldWrapperWithFieldID("27001");
				FieldWrapper ndomGestureFieldWrp = fwc.getFieldWrapperWithFieldID("27002");
				for (EventsEntity ent : domGestureFieldWrp.getField().getAllEntities())
				{
					GestureChainedEventsEntity gEnt  = (GestureChainedEventsEntity) ent;
					gEnt.setShowUniqueNumber(this.showAllGestureCounters);
				}
				for (EventsEntity ent : ndomGestureFieldWrp.getField().getAllEntities())
				{
					GestureChainedEventsEntity gEnt  = (GestureChainedEventsEntity) ent;
					gEnt.setShowUniqueNumber(this.showAllGestureCounters);
				}
				break;
			}
		}
	}
	
	public boolean getDefaultShowGestureCounters()
	{
		return defaultShowGestureCounters;
	}
	
	public void setDefaultShowGestureCounters(boolean setDefault)
	{
		this.defaultShowGestureCounters = setDefault;
	}
	
	// Sets the number if no other gesture of this segment uses it; returns whether it was set
	public boolean setGestureUniqueNumber(GestureChainedEventsEntity entity, int potentialNumber)
	{
		// Starts at the proposed number so the counter never ends below it.
		int highestNum = potentialNumber;
		
		for (SegmentTemplate template : SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().
				getUtteranceView().getSegmentTemplates())
		{
			String segmentID = template.getSegment().getParentField().getSS3GlossWindowSegment().getID();
			if (segmentID != null && segmentID.equals(this.getID()))
			{
				FieldWrappersCollection fwc = template.getSpeechView().getFieldWrappersCollection();
				FieldWrapper domGestureFieldWrp = fwc.getFieldWrapperWithFieldID("27001");
				FieldWrapper ndomGestureFieldWrp = fwc.getFieldWrapperWithFieldID("27002");
				for (EventsEntity ent : domGestureFieldWrp.getField().getAllEntities())
				{
					GestureChainedEventsEntity gestureEnt  = (GestureChainedEventsEntity) ent;
					// The entity being numbered and its dependent gesture are skipped, so they may
					// keep or share the proposed number.
					if (!gestureEnt.equals(entity) && !gestureEnt.equals(((GestureEventsEntity)entity).getDependentGestureEntity()))
					{
						// A unique number that is not an integer string makes parseInt throw
						// NumberFormatException.
						int num = Integer.parseInt(gestureEnt.getUniqueNumber());
						if (potentialNumber == num)
						{
							// A clash returns at once, leaving the entity's number and the counter
							// unchanged.
							return false;
						}
						if (num > highestNum)
						{
							highestNum = num;
						}
					}
				}
				for (EventsEntity ent : ndomGestureFieldWrp.getField().getAllEntities())
				{
					GestureChainedEventsEntity gestureEnt  = (GestureChainedEventsEntity) ent;
					if (!gestureEnt.equals(entity) && !gestureEnt.equals(((GestureEventsEntity)entity).getDependentGestureEntity()))
					{
						int num = Integer.parseInt(gestureEnt.getUniqueNumber());
						if (potentialNumber == num)
						{
							return false;
						}
						if (num > highestNum)
						{
							highestNum = num;
						}
					}
				}
				break;
			}
		}
		// Set the unique number
		String numberStr = String.valueOf(potentialNumber);
		entity.setUniqueNumber(numberStr);
		// Counter becomes one past the highest number seen: proposing 5 when others hold 2 and 7
		// sets 5 on the entity and the counter to 8.
		this.setCurrentGestureCounter(highestNum);
		this.increaseCurrentGestureCounter();
		return true;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof SS3GlossWindowSegment == false)
		{
			return false;
		}
		SS3GlossWindowSegment segment = (SS3GlossWindowSegment) obj;
		return segment.ID.equals(this.ID);
	}
}
