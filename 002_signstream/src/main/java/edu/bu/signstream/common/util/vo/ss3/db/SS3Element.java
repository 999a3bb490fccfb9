package edu.bu.signstream.common.util.vo.ss3.db;

import java.awt.Point;
import java.util.HashMap;

/**
 * Base of the stored collection elements: an ID, and the screen positions of the media windows
 * keyed by media file name.
 */
public abstract class SS3Element
{
	private String id = "";
	/**
	 * Keyed by media file name. The setter stores the given map itself, so changes the caller
	 * makes to that map afterwards show here.
	 */
	private HashMap<String, Point> videoOnScreenLocations = new HashMap<String, Point>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public HashMap<String, Point> getVideoOnScreenLocations()
	{
		return videoOnScreenLocations;
	}

	public void setVideoOnScreenLocations(HashMap<String, Point> locations)
	{
		this.videoOnScreenLocations = locations;
	}
}
