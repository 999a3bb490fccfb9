/*
 * Track storing entities in a map keyed by entity ID, alongside two lists of items. Most readers
 * work on a fresh snapshot list from getEntities, whose order follows the HashMap and is
 * unspecified. The start and end time queries scan that snapshot for the earliest start and latest
 * end.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SS3Track extends SS3Element
{
	private HashMap<String, SS3Entity> entities = new HashMap<String, SS3Entity>();
	private ArrayList<SS3Item> nonCompleteEvents = new ArrayList<SS3Item>();
	private ArrayList<SS3Item> enteredTextEvents = new ArrayList<SS3Item>();
	
	/**
	 * Clears only the entity map; the two item lists are kept, unlike clear.
	 */
	public void removeEntities()
	{
		entities.clear();
	}
	
	public void clear()
	{
		entities.clear();
		nonCompleteEvents.clear();
		enteredTextEvents.clear();
	}
	
	public void addNonCompleteEvent(SS3Item item)
	{
		nonCompleteEvents.add(item);
	}
	
	public void addEnteredTextEvent(SS3Item item)
	{
		enteredTextEvents.add(item);
	}
	
	public ArrayList<SS3Item> getNonCompleteEvents()
	{
		return nonCompleteEvents;
	}
	
	public ArrayList<SS3Item> getEnteredTextEvents()
	{
		return enteredTextEvents;
	}
	
	// returns a new list; changing it does not change the track
	public ArrayList<SS3Entity> getEntities()
	{
		ArrayList<SS3Entity> list = new ArrayList<SS3Entity>();
		Iterator<Map.Entry<String, SS3Entity>> i = entities.entrySet().iterator();
		while (i.hasNext()) {
		   Map.Entry<String, SS3Entity> me = i.next();
		   list.add(me.getValue());
		}
		return list;
	}
	
	public void addEntity(SS3Entity entity)
	{
		// An entity with an ID already present replaces the earlier one.
		entities.put(entity.getID(), entity);
	}
	
	public SS3Entity removeSS3Entity(String entityID)
	{
		SS3Entity entityRemoved = entities.remove(entityID);
		return entityRemoved;
	}
	
	public SS3Entity getSS3Entity(String entityID)
	{
		SS3Entity entity = entities.get(entityID);
		return entity;
	}
	
	/**
	 * Earliest entity start, or -1 when the track is empty; starts of 3.0 and 1.5 give 1.5.
	 */
	public double getStartTime()
	{
		ArrayList<SS3Entity> lEntities = this.getEntities();
		if (lEntities.isEmpty())
			return -1;
		
		Iterator<SS3Entity> iter = lEntities.iterator();
		double startTime = iter.next().getStartTime();
		while (iter.hasNext())
		{
			double time = iter.next().getStartTime();
			startTime = (startTime < time) ? startTime : time;
		}
		return startTime;
	}

	/**
	 * Latest entity end, or -1 when empty; ends of 4.0 and 6.5 give 6.5.
	 */
	public double getEndTime()
	{
		ArrayList<SS3Entity> lEntities = this.getEntities();
		if (lEntities.isEmpty())
			return -1;
		
		Iterator<SS3Entity> iter = lEntities.iterator();
		double endTime = iter.next().getEndTime();
		while (iter.hasNext())
		{
			double time = iter.next().getEndTime();
			endTime = (endTime > time) ? endTime : time;
		}
		return endTime;
	}
	
	public SS3Entity getSS3EntityWithRefID(String id)
	{
		if (id == null)
		{
			return null;
		}
		ArrayList<SS3Entity> ents = this.getEntities();
		// Comparison ignores case; if several entities share the reference ID, which one is
		// returned depends on HashMap order.
		for (SS3Entity ent : ents)
		{
			String correspondingID = ent.getRefEntityId();
			if (id.equalsIgnoreCase(correspondingID))
			{
				return ent;
			}
		}
		return null;
	}

}
