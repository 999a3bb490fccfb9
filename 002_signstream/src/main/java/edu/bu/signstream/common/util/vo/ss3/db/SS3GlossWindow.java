/*
 * Holds the state of one gloss window: an ID, a display time period, an ordered list of temporal
 * partitions, an optional Segment, and a set of field IDs kept permanently visible. Partitions are
 * found by label with a linear scan, and the getters return the live collections rather than
 * copies.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.grepresentation.fields.Segment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents one gloss window for storing all the gloss window related information 
 * 
 */
public class SS3GlossWindow 
{
	private String id = "";
	
	private SS3GlossWindowSegment displayTimePeriod = new SS3GlossWindowSegment();
	
	private ArrayList<SS3TemporalPartition> temporalPartitions = new ArrayList();
	
	private Set<String> permanentlyVisibleFieldIDs = new HashSet<String>();
	
	private Segment segment = null;
	
	
	public void setSegment(Segment segment) 
	{
		this.segment = segment;
	}
	
	public Segment getSegment() 
	{
		return segment;
	}
	
	
	public SS3GlossWindowSegment getDisplayTimePeriod() 
	{
		return displayTimePeriod;
	}


	
	public void setDisplayTimePeriod(SS3GlossWindowSegment displayTimePeriod) 
	{
		this.displayTimePeriod = displayTimePeriod;
	}


	
	public ArrayList<SS3TemporalPartition> getTemporalPartitions() 
	{
		return temporalPartitions;
	}
	
	
	public SS3TemporalPartition getTemporalPartitionByLabel(String label) 
	{
		// Returns the first partition whose label equals the argument, or null if none does; a
		// partition whose label is null throws NullPointerException here.
		for (SS3TemporalPartition tempPartition : temporalPartitions)
		{
			if (tempPartition.getLabel().equals(label))
			{
				return tempPartition;
			}
		}
		return null;
	}

	
	public void setTemporalPartitions(ArrayList temporalPartitions) 
	{
		// Stores the given list itself rather than a copy, so the caller's later changes show up
		// in this window.
		this.temporalPartitions = temporalPartitions;
	}
	
	
	public void addTemporalPartition(SS3TemporalPartition p) 
	{
		temporalPartitions.add(p);	
	}
	
	
	public void removeTemporalPartition(SS3TemporalPartition partitionToRemove) 
	{
		// A null argument only prints a message; a partition that is not in the list is ignored
		// without notice, and only the first occurrence of a duplicate is removed.
		if(partitionToRemove != null)
		{
			temporalPartitions.remove(partitionToRemove);
		}
		else
		{
			System.out.println("There is no such temporal partition in this gloss window");
		}
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}

	
	public void addPermanentFieldAsID(String fieldID)
	{
		// The set is a HashSet, so adding an ID twice keeps a single copy, and iteration order is
		// not defined.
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
	
}
