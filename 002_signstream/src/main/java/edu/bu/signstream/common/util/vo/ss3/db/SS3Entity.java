/*
 * Models one annotation entity: an ID that is generated on first read if empty, SS3Item objects
 * kept in insertion order, links to parent and dependent entities by ID, optional gloss, gesture
 * and apex property objects, and display and alignment-lock flags. Start and end times are not
 * stored; each call recomputes them as the earliest item start and the latest item end, so an
 * entity with no items cannot answer any time query. addItem keys each new item one past the
 * current largest key. The list getters return new lists, but those lists share the item objects.
 * Most other members are getter/setter pairs that do not check against one another.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.apexField.ApexEntityProperties;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class SS3Entity 
{
	/**
	 * Lock this entity's phonetic start and end times to align
	 * with any enclosing gloss.
	 */
	private boolean lockedGlossPhoneAlignments = false;
	/**
	 * Like the other lock flags here, this is only stored and returned by its accessors; no code
	 * in this class reads it to adjust times.
	 */
	private boolean isLockedDomNdomAlignments = false;
	
	
	
	public boolean isLockedGlossPhoneAlignments() {
		return lockedGlossPhoneAlignments;
	}
	
	
	public void setLockedGlossPhoneAlignments(boolean lockedGlossPhoneAlignments) {
		this.lockedGlossPhoneAlignments = lockedGlossPhoneAlignments;
	}
	
	
	public boolean isLockedDomNdomAlignments()
	{
		return isLockedDomNdomAlignments;
	}
	
	
	public void setLockedDomNdomAlignments(boolean isLockedDomNdomAlignments)
	{
		this.isLockedDomNdomAlignments = isLockedDomNdomAlignments;
	}
	
	
	
	/**
	 * Each dependent*EntityID field below holds one optional entity ID and is null until set; none
	 * is checked against the items or the parent list.
	 */
	private String dependentApexEntityID;

	public String getDependentApexEntityID() {
		return dependentApexEntityID;
	}

	public void setDependentApexEntityID(String cognateApexEntityID) {
		this.dependentApexEntityID = cognateApexEntityID;
	}
	
	
	private String dependentHandEntityID;

	
	public String getDependentHandEntityID() {
		return dependentHandEntityID;
	}

	
	public void setDependentHandEntityID(String dependentHandEntityID) {
		this.dependentHandEntityID = dependentHandEntityID;
	}

	

	private String dependentHandShapeEntityID;


	public String getDependentHandShapeEntityID() {
		return dependentHandShapeEntityID;
	}

	
	public void setDependentHandShapeEntityID(String dependentHandShapeEntityID) {
		this.dependentHandShapeEntityID = dependentHandShapeEntityID;
	}
	

	
	private String dependentOrientationEntityID;		
	
	public String getDependentOrientationEntityID() {
		return dependentOrientationEntityID;
	}

	
	public void setDepenentOrientationEntityID
			(String dependentOrientationEntityID) 
	{
		
		this.dependentOrientationEntityID = dependentOrientationEntityID;
	}
	
	
	
	
	private String dependentGlossEntityID;
	
	
	public String getDependentGlossEntityID() {
		return dependentGlossEntityID;
	}

	
	public void setDependentGlossEntityID(String dependentGlossEntityID) {
		this.dependentGlossEntityID = dependentGlossEntityID;
	}

	
	private String dependentGestureEntityID;
	
	
	public String getDependentGestureEntityID() {
		return dependentGestureEntityID;
	}

	
	public void setDependentGestureEntityID(String dependentGestureEntityID) {
		this.dependentGestureEntityID = dependentGestureEntityID;
	}

	
	private String dependentLocationEntityID;
	
	
	public String getDependentLocationEntityID() {
		return dependentLocationEntityID;
	}

	
	public void setDependentLocationEntityID(String dependentLocationEntityID) {
		this.dependentLocationEntityID = dependentLocationEntityID;
	}
	

	private String dependentSignTypeEntityID;
	
	public String getDependentSignTypeEntityID() 
	{
		return dependentSignTypeEntityID;
	}
	
	
	public void setDependentSignTypeEntityID(String dependentSignTypeEntityID) 
	{
		this.dependentSignTypeEntityID = dependentSignTypeEntityID;
	}
	
	
	
	private String dependentGestureTypeEntityID;
	
	
	public String getDependentGestureTypeEntityID() {
		return dependentGestureTypeEntityID;
	}
	
	
	public void setDependentGestureTypeEntityID(String dependentGestureTypeEntityID) {
		this.dependentGestureTypeEntityID = dependentGestureTypeEntityID;
	}
	
	
	
	private boolean incompleteGesture = false;
	
	
	/**
	 * If true, will cause this entity's unique number 
	 * (if any) to be rendered. 
	 */
	private boolean showUniqueNumber = false;
	
	
	/**
	 * Unique ID as represented on screen, not to 
	 * be confused with the entity's {@link #id}.
	 */
	private String uniqueNumber;
	
	/**
	 * Starts empty so the first getID call generates a value; toString reads the field directly
	 * and can still show the empty string before that call.
	 */
	private String id = "";
	
	/**
	 * An optional id referring to another entity.
	 */
	private String refEntityId = "";
	
	@Deprecated
	private String participantID = "";
	
	
	/**
	 * Both compound IDs default to the empty string, unlike the dependent IDs above, which default
	 * to null.
	 */
	private String startCompoundEntityID = "";
	
	
	private String endCompoundEntityID = "";
	
	
	/**
	 * The constructor creates this list empty, and this class only replaces it, through
	 * setParentEntityIDs; getParentEntityIDs returns this same list object.
	 */
	private ArrayList<String> parentEntityIDs;
	
	
	
	
	private String primaryEntry = null;
	
	
	/**
	 * A stored flag only; the start and end time getters do not consult it.
	 */
	private boolean validTime = false;
	
	
	public SS3Entity() 
	{
		parentEntityIDs = new ArrayList<String>();
	}
	
	
	public GlossEntityProperties getGlossEntityProperties()
	{
		// Returns the properties field declared further down, which is null until set.
		return properties;
	}
	
	
	public void setGlossEntityProperties(GlossEntityProperties properties)
	{
		this.properties = properties;
	}

	
	private GestureEntityProperties gestureProperties = null;
	
	public GestureEntityProperties getGestureEntityProperties()
	{
		return gestureProperties;
	}
	
	public void setGestureEntityProperties(GestureEntityProperties properties)
	{
		gestureProperties = properties;
	}
	

	
	private ApexEntityProperties apexProperties = null;
	
	
	public ApexEntityProperties getApexEntityProperties() 
	{
		return apexProperties;
	}
	
	
	public void setApexEntityProperties(ApexEntityProperties apexProperties) 
	{
		this.apexProperties = apexProperties;
	}
	

	
	@Override
	public String toString() 
	{
		// Checked first because getStartTime and getEndTime throw NoSuchElementException when
		// there are no items.
		if (items.isEmpty())
		{
			return "Entity ID = " + id + ", no items";
		}
		return "Entity ID = " + id + ", startTime = " + getStartTime() + 
				", endTime = " + getEndTime();
	}
	
	
	public void setID(String id) {
		this.id = id;
	}
	
	public String getID() 
	{
		if (id == null || id.length() == 0)
		{
			// Generated once: the number is turned into a string and written back, so later calls
			// return the same ID until setID stores null or an empty string again.
			id = "" + Util.getUniqueNumber();
		}
		return id;
	}

	
	public void setRefEntityId(String refEntityId)
	{
		this.refEntityId = refEntityId;
	}
	
	
	public String getRefEntityId()
	{
		return refEntityId;
	}
	
	
	@Deprecated
	private String ref = "";
	
	public void setReference(String ref)
	{
		this.ref = ref;
	}
	
	public String getReference()
	{
		return ref;
	}
	
	
	
	private Color color = null;

	
	/**
	 * Structure for storing entity items. Items are keyed by an order 
	 * number that follows their insertion order.
	 */
	LinkedHashMap<Integer, SS3Item> items = new LinkedHashMap();
	
	/**
	 * Gloss entity properties, if any.
	 */
	private GlossEntityProperties properties = null;
	
	



	/**
	 * Sets a copy of the given list of parent entity IDs.
	 * @param parentEntityIDs
	 */
	public void setParentEntityIDs(ArrayList<String> parentEntityIDs) 
	{
		// The clone is a shallow copy, so later changes to the caller's list do not reach this
		// entity; a null argument throws NullPointerException.
		this.parentEntityIDs = (ArrayList<String>)parentEntityIDs.clone();
	}
	

	public void setParentEntities(ArrayList<PresentationEventsEntity> parentEntities)
	{
		// Collects each parent's ID in list order, then passes the list to setParentEntityIDs,
		// which stores a further copy.
		ArrayList<String> parentEntityIDs = new ArrayList<String>();
		
		for (PresentationEventsEntity parentEntity : parentEntities)
		{
			parentEntityIDs.add(parentEntity.getID());
		}
		
		setParentEntityIDs(parentEntityIDs);
	}


	public ArrayList<String> getParentEntityIDs() 
	{
		// Returns the stored list itself, so a caller that edits it changes this entity's parents.
		return parentEntityIDs;
	}
	
	
	public ArrayList<SS3Item> getItemsAsList() 
	{
		ArrayList<SS3Item> ret = new ArrayList();
		// Copies the map values in key-insertion order into a new list; editing that list leaves
		// the map unchanged, but the items are the same objects.
		items.values().forEach(item -> ret.add(item));
		return ret;	
		
	}
	
	
	public ArrayList<SS3Item> getOrderedItemsAsList() 
	{
		
		return null;	
		
	}
	
	

	
	
	public ArrayList<SS3Item> getItems() 
	{
		ArrayList<SS3Item> ret = new ArrayList();
		// Builds the same new insertion-ordered list as getItemsAsList.
		items.values().forEach(item -> ret.add(item));
		return ret;		
	}

	
	@Deprecated
	public String getParticipantID() 
	{
		return participantID;
	}
	
	
	@Deprecated
	public void setParticipantID(String participantID) 
	{
		this.participantID = participantID;
	}

	
	public void addItem(SS3Item item) 
	{
		// The new key is one past the largest existing key, so the item goes last; for example,
		// keys 1, 2 and 5 give key 6, and an empty map gives key 1. Collections.max scans every
		// key, so each add takes time linear in the item count.
		int maxOrder = 0;
		if (items.size() > 0) {
			maxOrder = Collections.max(items.keySet());
		}
		
		// Just add one to the end and set the new order to one more than current max
		int newMax = maxOrder + 1;
		
		items.put(newMax, item);
	}
	

	public double getStartTime() {
		// Reduces the item starts with Time::min, places the earliest one in the current video
		// time range from SS3Singleton, and returns it as a timestamp rounded to nearest; with no
		// items, orElseThrow throws NoSuchElementException.
		return getItemsAsList().stream()
				.map(SS3Item::getStartTimeInfo)
				.reduce(Time::min)
				.orElseThrow()
				.in(SS3Singleton.getVideoTimeRange())
				.as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
	}


	/**
	 * Gives the same earliest start as getStartTime, but as the raw Time, with no video-range
	 * conversion or rounding.
	 */
	public Time getStartTimeInfo() {
		return getItemsAsList().stream()
				.map(SS3Item::getStartTimeInfo)
				.reduce(Time::min)
				.orElseThrow();
	}


	/**
	 * Mirrors getStartTime using the latest item end; for items spanning 2 to 4 and 3 to 7, the
	 * reduced end is 7 before conversion.
	 */
	public double getEndTime() {
		return getItemsAsList().stream()
			.map(SS3Item::getEndTimeInfo)
			.reduce(Time::max)
			.orElseThrow()
			.in(SS3Singleton.getVideoTimeRange())
			.as(TimeUnit.TIMESTAMP, Rounding.NEAREST);
	}


	/**
	 * Raw latest item end, with no conversion or rounding; it throws on an empty item map just as
	 * getEndTime does.
	 */
	public Time getEndTimeInfo() {
		return getItemsAsList().stream()
				.map(SS3Item::getEndTimeInfo)
				.reduce(Time::max)
				.orElseThrow();
	}

	public Interval interval() 
	{
		// Both ends are recomputed over all items on every call, so the interval includes items
		// added since any earlier call.
		return getStartTimeInfo().to(getEndTimeInfo());
	}
	
	
	public Color getColor() 
	{
		return color;
	}


	public void setColor(Color color) 
	{
		this.color = color;
	}

	
	public String getEndCompoundEntityID()
	{
		return endCompoundEntityID;
	}
	
	
	public void setEndCompoundEntityID(String endCompoundEntityID)
	{
		this.endCompoundEntityID = endCompoundEntityID;
	}
	
	
	public String getStartCompoundEntityID()
	{
		return startCompoundEntityID;
	}
	
	
	public void setStartCompoundEntityID(String startCompoundEntityID)
	{
		this.startCompoundEntityID = startCompoundEntityID;
	}
	
	
	public boolean isValidTime()
	{
		return validTime;
	}
	
	
	public void setValidTime(boolean validTime)
	{
		this.validTime = validTime;
	}


	public boolean isLockedGesturePhoneAlignments() {
		return lockedGesturePhoneAlignments;
	}


	public void setLockedGesturePhoneAlignments(
			boolean lockedGesturePhoneAlignments) 
	{
		this.lockedGesturePhoneAlignments = lockedGesturePhoneAlignments;
	}
	
	
	private boolean lockedGesturePhoneAlignments = false;
	
	
	
	private boolean lockedApexPhoneAlignments = false;
	
	public boolean isLockedApexPhoneAlignments() {
		return lockedApexPhoneAlignments;
	}

	public void setLockedApexPhoneAlignments(boolean lockedApexPhoneAlignments) {
		this.lockedApexPhoneAlignments = lockedApexPhoneAlignments;
	}


	/**
	 * @return the incompleteGesture
	 */
	public boolean isIncompleteGesture() {
		return incompleteGesture;
	}


	/**
	 * @param incompleteGesture the incompleteGesture to set
	 */
	public void setIncompleteGesture(boolean incompleteGesture) {
		this.incompleteGesture = incompleteGesture;
	}	



	
	public boolean getShowUniqueNumber() {
		return showUniqueNumber;
	}


	
	public void setShowUniqueNumber(boolean showUniqueNumber) {
		this.showUniqueNumber = showUniqueNumber;
	}


	
	public String getUniqueNumber() {
		return uniqueNumber;
	}


	
	public void setUniqueNumber(String uniqueNumber) {
		this.uniqueNumber = uniqueNumber;
	}
	
	
	public String getPrimaryEntry() 
	{
		return primaryEntry;
	}
	
	
	public void setPrimaryEntry(String primaryEntry) 
	{
		this.primaryEntry = primaryEntry;
	}
}
