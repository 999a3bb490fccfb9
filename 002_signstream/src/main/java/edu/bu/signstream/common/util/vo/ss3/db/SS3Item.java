/*
 * Plain value object for one timed annotation item: an ID, text, image and note IDs, a location
 * region and type, start and end times with "final" flags, compound-entity IDs and a color. Its
 * constructors copy the ID and times out of the various event types or a track value; the location
 * constructors also copy the location region and type IDs. An empty or null ID is replaced by a
 * generated unique number the first time getId is called, so an item always reports a non-empty
 * ID.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.TrackValue;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEvent;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEvent;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEvent;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

import java.awt.Color;

public class SS3Item
{
	private String id = "";
	private String imageID = "";
	private String text = "";
	private String noteID = "";
	private String locationRegionID = "";
	/**
	 * Stays 0 unless a location constructor or setLocationTypeID sets it.
	 */
	private int locationTypeID;
	/**
	 * Start and end may be null after the no-argument or text constructor; toString and interval
	 * need both to be set.
	 */
	private Time startTimeInfo;
	private Time endTimeInfo;
	private boolean startTimeFinal = false;
	private boolean endTimeFinal = false;
	private boolean textOnly = false;
	private String startCompoundEntityID = "";
	private String endCompoundEntityID = "";

	private Color color;
	private int order;
	
	public SS3Item()
	{}
	
	public SS3Item(String text, Time startTimeInfo)
	{
		this.text = text;
		setStartTimeInfo(startTimeInfo);
		// The ID is generated immediately, unlike the other constructors, which take it from the
		// caller or the event.
		id = "" + Util.getUniqueNumber();
	}
	
	public SS3Item(String id, Time startTimeInfo, Time endTimeInfo)
	{
		this.id = id;
		setStartTimeInfo(startTimeInfo);
		setEndTimeInfo(endTimeInfo);
	}
	
	public SS3Item(String id, String imageID, Time startTimeInfo, Time endTimeInfo)
	{
		this.id = id;
		this.imageID = imageID;
		setStartTimeInfo(startTimeInfo);
		setEndTimeInfo(endTimeInfo);
	}
	
	public SS3Item(LocationEvent event)
	{
		this.id = event.getID();
		// Reads both the location and its type from the event, so both must be present.
		this.locationRegionID = event.getLocation().getId();
		this.locationTypeID = event.getLocationType().getId();
		setStartTimeInfo(event.getStartTimeInfo());
		setEndTimeInfo(event.getEndTimeInfo());
	}
	
	public SS3Item(GestureLocationEvent event)
	{
		this.id = event.getID();
		this.locationRegionID = event.getGestureLocation().getId();
		this.locationTypeID = event.getLocationType().getId();
		this.startTimeInfo = event.getStartTimeInfo();
		this.endTimeInfo = event.getEndTimeInfo();
	}
	
	public SS3Item(SignTypeEvent event)
	{
		this.id = event.getID();
		setStartTimeInfo(event.getStartTimeInfo());
		setEndTimeInfo(event.getEndTimeInfo());
	}
	
	public void setTextOnly(boolean textOnly) {
		this.textOnly = textOnly;
	}
	
	public boolean isTextOnly() {
		return textOnly;
	}
	
	public SS3Item(TrackValue value)
	{
		// The numeric track-value ID is turned into its decimal string form.
		setId("" + value.getValueId());
		setText(value.getTextValue());
		setStartTimeInfo(value.getStartTimeInfo());
		setEndTimeInfo(value.getEndTimeInfo());
	}
	
	public SS3Item(GestureTypeEvent event)
	{
		this.id = event.getID();
		setStartTimeInfo(event.getStartTimeInfo());
		setEndTimeInfo(event.getEndTimeInfo());
	}
	
	public String getStartCompoundEntityID() {
		return startCompoundEntityID;
	}

	public void setStartCompoundEntityID(String startCompoundEntityID) {
		this.startCompoundEntityID = startCompoundEntityID;
	}

	public String getEndCompoundEntityID() {
		return endCompoundEntityID;
	}

	public void setEndCompoundEntityID(String endCompoundEntityID) {
		this.endCompoundEntityID = endCompoundEntityID;
	}

	public void setImageID(String imageID)
	{
		this.imageID = imageID;
	}
	
	public String getImageID()
	{
		return imageID;
	}

	public String getNoteID()
	{
		return noteID;
	}

	public void setNoteID(String noteID)
	{
		this.noteID = noteID;
	}
	
	public String getId()
	{
		// Lazily assigns an ID so that callers can rely on one existing; the generated value is
		// kept and returned again on later calls.
		if (id == null || id.length() == 0)
		{
			id = "" + Util.getUniqueNumber();
		}
		return id;
	}

	public String getText()
	{
		return text;
	}

	public void setId(String string)
	{
		id = string;
	}

	public void setText(String string)
	{
		text = string;
	}

	public void setLocationRegionID(String locationRegionID)
	{
		this.locationRegionID = locationRegionID;
	}
	
	public String getLocationRegionID()
	{
		return locationRegionID;
	}

	public int getLocationTypeID() {
		return locationTypeID;
	}

	public void setLocationTypeID(int locationTypeID) {
		this.locationTypeID = locationTypeID;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("SS3Item: \n");
		sb.append("id = ").append(id);
		sb.append(", text = ").append(text);
		// Calls methods on both times, so a NullPointerException follows if either is unset.
		sb.append(", startTime = ").append(startTimeInfo.doubleValue()).append(" ").append(startTimeInfo.unit());
		sb.append(", endTime = ").append(endTimeInfo.doubleValue()).append(" ").append(endTimeInfo.unit());
		sb.append(", locationRegionID = ").append(locationRegionID);
		sb.append(", locationTypeID = ").append(locationTypeID);
		return sb.toString();
	}
	
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Time getStartTimeInfo()
	{
		return startTimeInfo;
	}
	
	public Time getEndTimeInfo()
	{
		return endTimeInfo;
	}
	
	// a new Interval is built on every call
	public Interval interval() {
		// The interval runs from the start time to the end time as Time.to defines it.
		return startTimeInfo.to(endTimeInfo);
	}
	
	public void setEndTimeInfo(Time info)
	{
		endTimeInfo = info;
	}
	
	public void setStartTimeInfo(Time info)
	{
		startTimeInfo = info;
	}
	
	public boolean isEndTimeFinal()
	{
		return endTimeFinal;
	}

	public boolean isStartTimeFinal()
	{
		return startTimeFinal;
	}

	public void setEndTimeFinal(boolean b)
	{
		endTimeFinal = b;
	}
	
	public void setStartTimeFinal(boolean b)
	{
		startTimeFinal = b;
	}
}
