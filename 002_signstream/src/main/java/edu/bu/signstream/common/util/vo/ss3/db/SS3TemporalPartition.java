package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.util.Util;

import java.util.ArrayList;

/**
 * A temporal partition of the gloss window: its segment tiers, one of which is the default tier,
 * and the utterances of the partition itself.
 */
public class SS3TemporalPartition
{
	// A new partition gets a unique ID, as its tiers do, since a saved collection needs one; the
	// reader puts the stored one in its place.
	private String ID = Util.getUniqueNumber();
	private String label = "";
	private ArrayList<SS3GlossWindowSegment> segments = new ArrayList<SS3GlossWindowSegment>();
	private SS3GlossWindowSegment defaultSegment = null;
	// the utterances of the partition row
	private SS3GlossWindowSegment glossWindowSegment = new SS3GlossWindowSegment();

	public String getID()
	{
		return ID;
	}

	public void setID(String id)
	{
		this.ID = id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * A tier without an ID gets a unique one, since tiers are told apart by ID.
	 */
	public void addTemporalPartitionSegment(SS3GlossWindowSegment segment)
	{
		// An empty ID counts as missing, the same as null.
		if (segment.getID() == null || segment.getID().isEmpty())
		{
			segment.setID(Util.getUniqueNumber());
		}
		// Adding never makes a tier the default. That is done only through setDefaultSegment.
		segments.add(segment);
	}

	/**
	 * When the default tier is removed, the first remaining tier becomes the default.
	 */
	public void removeTemporalPartitionSegment(SS3GlossWindowSegment segment)
	{
		// Removal goes by equals, but the default check below goes by identity.
		segments.remove(segment);
		if (segment == defaultSegment)
		{
			// setDefaultSegment also clears the flag on the removed tier. Removing the last tier
			// leaves no default.
			setDefaultSegment(segments.isEmpty() ? null : segments.get(0));
		}
	}

	/**
	 * Returns the live list of tiers, in the order they were added.
	 */
	public ArrayList<SS3GlossWindowSegment> getTemporalPartitionSegments()
	{
		return segments;
	}

	/**
	 * Returns the first tier whose label matches exactly, or null.
	 */
	public SS3GlossWindowSegment getTemporalPartitionSegmentByLabel(String label)
	{
		for (SS3GlossWindowSegment segment : segments)
		{
			// A null argument matches no tier. A tier with a null label throws here.
			if (segment.getLabel().equals(label))
			{
				return segment;
			}
		}
		return null;
	}

	public SS3GlossWindowSegment getDefaultSegment()
	{
		return defaultSegment;
	}

	/**
	 * Only one tier is the default: the previous default tier loses the flag.
	 */
	public void setDefaultSegment(SS3GlossWindowSegment segment)
	{
		if (defaultSegment != null)
		{
			defaultSegment.setDefault(false);
		}
		defaultSegment = segment;
		// Passing null clears the default without flagging a new one.
		if (segment != null)
		{
			segment.setDefault(true);
		}
	}

	public SS3GlossWindowSegment getGlossWindowSegment()
	{
		return glossWindowSegment;
	}

	public void setGlossWindowSegment(SS3GlossWindowSegment segment)
	{
		this.glossWindowSegment = segment;
	}

	/**
	 * Replaces the utterances of the partition row.
	 */
	public void setItems(ArrayList<SS3GlossWindowItem> items)
	{
		glossWindowSegment.setItems(items);
	}

	public String toString()
	{
		return label;
	}
}
