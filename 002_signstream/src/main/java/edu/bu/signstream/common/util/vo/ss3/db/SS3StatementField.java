/*
 * Statement field that keeps its entities ordered by start time, together with an optional color
 * and time range; the ID comes from SS3Element. Adding an entity or replacing the whole list
 * re-sorts it by start time.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

public class SS3StatementField extends SS3Element
{
	private ArrayList<SS3Entity> ss3Entities = new ArrayList<SS3Entity>();
	private Color color = null;
	private TimeRange timeRange;
	
	public ArrayList<SS3Entity> getSS3Entities()
	{
		// Returns the live list; entities added straight to it are not re-sorted until
		// setSS3Entities or addSS3Entity is called.
		return ss3Entities;
	}
	
	// stores a copy of the list sorted by start time
	public void setSS3Entities(ArrayList<SS3Entity> list)
	{
		ss3Entities = new ArrayList<>(list);
		ss3Entities.sort(Comparator.comparing(SS3Entity::getStartTimeInfo));
	}
	
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	
	public TimeRange getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(TimeRange range) {
		timeRange = range;
	}

	public void addSS3Entity(SS3Entity ss3Entity)
	{
		ss3Entities.add(ss3Entity);
		// Sorting on every insert keeps the order even when entities arrive out of time order.
		ss3Entities.sort(Comparator.comparing(SS3Entity::getStartTimeInfo));
	}
	
	public void removeSS3Entity(SS3Entity ss3Entity)
	{
		// Removal uses the entity's equals and drops only its first occurrence.
		ss3Entities.remove(ss3Entity);
	}
	
	public String toString()
	{
		StringBuffer bf = new StringBuffer();
		bf.append("SS3StatementField: ");
		bf.append("id (field ID) = ");
		bf.append(this.getId());
		bf.append(", entityIDs = ");
		for (int i = 0; i < ss3Entities.size(); i++)
		{
			SS3Entity ss3Entity = ss3Entities.get(i);
			String id = ss3Entity.getID();
			bf.append(id);
			bf.append("  ");
		}
		return bf.toString();
	}
}
