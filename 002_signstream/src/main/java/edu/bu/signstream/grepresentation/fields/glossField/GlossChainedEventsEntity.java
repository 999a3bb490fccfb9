package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;


/**
 * A gloss: a chain of onset, initial hold, text value, final hold and offset in a dominant or
 * non-dominant gloss field, with its morphological/phonological properties and the entities that
 * depend on it: the gloss of the other hand, the hand chain, the handshapes, the location and the
 * sign type. A gloss can also be joined with its neighbours into a compound.
 */
public class GlossChainedEventsEntity extends ChainedEventsEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Never null: it is replaced only by non-null properties read from a saved entity.
	 */
	private GlossEntityProperties glossEntityProperties = new GlossEntityProperties();

	/**
	 * Each dependent is held as an object and as an ID. The ID keeps the value read from the saved
	 * gloss until an object is linked.
	 */
	private GlossChainedEventsEntity dependentGlossEntity = null;
	private String dependentGlossEntityID = null;
	private ChainedEventsEntity dependentHandEntity = null;
	private String dependentHandEntityID = null;
	private HandShapeEntity dependentHandShapeEntity = null;
	private String dependentHandShapeEntityID = null;
	private LocationEntity dependentLocationEntity = null;
	private String dependentLocationEntityID = null;
	private SignTypeEntity dependentSignTypeEntity = null;
	private String dependentSignTypeEntityID = null;

	private GlossChainedEventsEntity startCompound = null;
	private GlossChainedEventsEntity endCompound = null;
	/**
	 * An empty string means no compound neighbour, unlike the dependent IDs, which use null.
	 */
	private String startCompoundEntityID = "";
	private String endCompoundEntityID = "";

	private boolean lockedDomNdomAlignments = false;
	private String primaryEntry = null;

	public GlossChainedEventsEntity(ChainedEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(collection, segmentPanel, field);
	}

	/**
	 * A gloss read from its saved entity: the items with the fixed onset, hold and offset IDs
	 * become those events and any other item the text value.
	 */
	public GlossChainedEventsEntity(SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		// createCollection is static because it must run before the super constructor.
		super(createCollection(entity, segmentPanel), segmentPanel, field);
		setID(entity.getID());
		setRefEntityId(entity.getRefEntityId());
		dependentGlossEntityID = entity.getDependentGlossEntityID();
		dependentHandEntityID = entity.getDependentHandEntityID();
		dependentHandShapeEntityID = entity.getDependentHandShapeEntityID();
		dependentLocationEntityID = entity.getDependentLocationEntityID();
		dependentSignTypeEntityID = entity.getDependentSignTypeEntityID();
		startCompoundEntityID = entity.getStartCompoundEntityID();
		endCompoundEntityID = entity.getEndCompoundEntityID();
		// A saved entity without properties keeps the empty default object.
		if (entity.getGlossEntityProperties() != null) {
			glossEntityProperties = entity.getGlossEntityProperties();
		}
		setLockedGlossPhonAlignments(entity.isLockedGlossPhoneAlignments());
		lockedDomNdomAlignments = entity.isLockedDomNdomAlignments();
		primaryEntry = entity.getPrimaryEntry();
	}

	private static ChainedEventsCollection createCollection(SS3Entity entity, SignStreamSegmentPanel segmentPanel) {
		ChainedEventsCollection collection = new ChainedEventsCollection();
		for (SS3Item item : entity.getItemsAsList()) {
			String id = item.getId();
			if (id.equals(ONSET_ID)) {
				collection.setOnsetEvent(new ChainedEvent(item, segmentPanel));
			} else if (id.equals(INITIAL_HOLD_ID)) {
				collection.setInitialHoldEvent(new ChainedEvent(item, segmentPanel));
			} else if (id.equals(FINAL_HOLD_ID)) {
				collection.setFinalHoldEvent(new ChainedEvent(item, segmentPanel));
			} else if (id.equals(OFFSET_ID)) {
				collection.setOffsetEvent(new ChainedEvent(item, segmentPanel));
			} else {
				collection.setTextValueEvent(new GlossChainedEvent(item, segmentPanel));
			}
		}
		return collection;
	}

	/**
	 * The entity as it is saved in the gloss track, with the IDs of the dependent entities, the
	 * compound neighbours and the gloss properties.
	 */
	@Override
	public SS3Entity getSS3Entity() {
		// These values are set after super.getSS3Entity(), so they are the ones saved for these
		// fields.
		SS3Entity entity = super.getSS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		entity.setDependentGlossEntityID(getDependentGlossEntityID());
		entity.setDependentHandEntityID(getDependentHandEntityID());
		entity.setDependentHandShapeEntityID(getDependentHandShapeEntityID());
		entity.setDependentLocationEntityID(getDependentLocationEntityID());
		entity.setDependentSignTypeEntityID(getDependentSignTypeEntityID());
		// The linked neighbour's current ID comes first. Otherwise the ID loaded from the saved
		// gloss is written back, so a neighbour that was never linked is not lost on save.
		entity.setStartCompoundEntityID(startCompound != null ? startCompound.getID() : startCompoundEntityID);
		entity.setEndCompoundEntityID(endCompound != null ? endCompound.getID() : endCompoundEntityID);
		entity.setGlossEntityProperties(glossEntityProperties);
		entity.setLockedGlossPhoneAlignments(isLockedGlossPhonAlignments());
		entity.setLockedDomNdomAlignments(lockedDomNdomAlignments);
		entity.setPrimaryEntry(primaryEntry);
		return entity;
	}

	/**
	 * A hand chain copied from this gloss for the hand field with the given ID: the same holds,
	 * without the onset and offset, and a copy of the text value (a text value for the hand fields 10501 and
	 * 10502, a plain value otherwise). The copy refers to this gloss and has its own ID.
	 */
	public ChainedEventsEntity clone(String fieldID) {
		SignStreamSegmentPanel panel = getSignStreamSegmentPanel();
		ChainedEventsCollection collection = new ChainedEventsCollection();
		// Onset and offset are never copied; each hold is copied only when the gloss has one.
		if (getInitialHold() != null) {
			collection.setInitialHoldEvent(getInitialHold().cloneChainedEvent());
		}
		if (getFinalHold() != null) {
			collection.setFinalHoldEvent(getFinalHold().cloneChainedEvent());
		}
		GlossChainedEvent value = getGlossChainedEvent();
		if (value != null) {
			// Only the dominant and non-dominant hand fields keep a gloss text value; any other
			// field ID gets a plain value event.
			if (fieldID.equals(Util.DOM_HAND_FIELD_ID) || fieldID.equals(Util.NDOM_HAND_FIELD_ID)) {
				collection.setTextValueEvent(value.cloneGlossChainedEvent());
			} else {
				collection.setValueEvent(value.cloneChainedEvent());
			}
		}
		ChainedEventsEntity handEntity = new ChainedEventsEntity(collection, panel, getField());
		// The copy gets a new unique ID so it cannot clash with the gloss; refEntityId points back
		// to the gloss.
		handEntity.setID(Util.getLongUniqueNumber());
		handEntity.setRefEntityId(getID());
		handEntity.setLockedGlossPhonAlignments(isLockedGlossPhonAlignments());
		return handEntity;
	}

	public GlossEntityProperties getGlossEntityProperties() {
		return glossEntityProperties;
	}

	public GlossChainedEvent getGlossChainedEvent() {
		ChainedEvent textValue = getTextValue();
		// Null when there is no text value or it is a plain ChainedEvent.
		return textValue instanceof GlossChainedEvent ? (GlossChainedEvent) textValue : null;
	}

	public void setText(String text) {
		// Without a text value the text is dropped without notice.
		if (getTextValue() != null) {
			getTextValue().setText(text);
		}
	}

	@Override
	public GlossChainedEventsEntity getNextEntity() {
		// Precondition: the neighbour must be a gloss, otherwise the cast throws
		// ClassCastException.
		return (GlossChainedEventsEntity) super.getNextEntity();
	}

	@Override
	public GlossChainedEventsEntity getPreviousEntity() {
		return (GlossChainedEventsEntity) super.getPreviousEntity();
	}

	/**
	 * Moves the end of the selected event (of the last event when none is selected) to the given
	 * time, and the start of the event that follows it in the chain with it.
	 */
	public void setGlossEventsEntityEndTimeInfo(Time time) {
		setEndTimeInfo(time);
	}

	/**
	 * Moves the start of the selected event (of the first event when none is selected) to the
	 * given time, and the end of the event before it in the chain with it.
	 */
	public void setGlossEventsEntityStartTimeInfo(Time time) {
		setStartTimeInfo(time);
	}

	public boolean isLockedDomNdomAlignments() {
		return lockedDomNdomAlignments;
	}

	public void setLockedDomNdomAlignments(boolean lockedDomNdomAlignments) {
		this.lockedDomNdomAlignments = lockedDomNdomAlignments;
	}

	// compounds

	public boolean isStartCompound() {
		return startCompound != null;
	}

	public boolean isEndCompound() {
		return endCompound != null;
	}

	public GlossChainedEventsEntity getStartCompound() {
		return startCompound;
	}

	public GlossChainedEventsEntity getEndCompound() {
		return endCompound;
	}

	/**
	 * The gloss before this one in the compound, or null to end the compound here.
	 */
	public void setStartCompound(GlossChainedEventsEntity previous) {
		this.startCompound = previous;
		// The object and the ID change together; null stores "" so the saved gloss shows no
		// neighbour.
		this.startCompoundEntityID = previous == null ? "" : previous.getID();
	}

	/**
	 * The gloss after this one in the compound, or null to end the compound here.
	 */
	public void setEndCompound(GlossChainedEventsEntity next) {
		this.endCompound = next;
		this.endCompoundEntityID = next == null ? "" : next.getID();
	}

	/**
	 * Package-private so GlossField can resolve compound neighbours after loading.
	 */
	String getStartCompoundEntityID() {
		return startCompoundEntityID;
	}

	String getEndCompoundEntityID() {
		return endCompoundEntityID;
	}

	// dependent entities: the ID of a linked entity is the entity's own ID, otherwise the ID read
	// from the saved gloss

	public GlossChainedEventsEntity getDependentGlossEntity() {
		return dependentGlossEntity;
	}

	public void setDependentGlossEntity(GlossChainedEventsEntity entity) {
		dependentGlossEntity = entity;
		// Unlinking with null also clears the ID, so the ID read from the saved gloss is lost.
		dependentGlossEntityID = entity == null ? null : entity.getID();
	}

	public String getDependentGlossEntityID() {
		// A linked entity's ID always wins over the stored ID.
		return dependentGlossEntity != null ? dependentGlossEntity.getID() : dependentGlossEntityID;
	}

	public ChainedEventsEntity getDependentHandEntity() {
		return dependentHandEntity;
	}

	public void setDependentHandEntity(ChainedEventsEntity entity) {
		dependentHandEntity = entity;
		dependentHandEntityID = entity == null ? null : entity.getID();
	}

	public String getDependentHandEntityID() {
		return dependentHandEntity != null ? dependentHandEntity.getID() : dependentHandEntityID;
	}

	public HandShapeEntity getDependentHandShapeEntity() {
		return dependentHandShapeEntity;
	}

	public void setDependentHandShapeEntity(HandShapeEntity entity) {
		dependentHandShapeEntity = entity;
		dependentHandShapeEntityID = entity == null ? null : entity.getID();
	}

	public String getDependentHandShapeEntityID() {
		return dependentHandShapeEntity != null ? dependentHandShapeEntity.getID() : dependentHandShapeEntityID;
	}

	public LocationEntity getDependentLocationEntity() {
		return dependentLocationEntity;
	}

	public void setDependentLocationEntity(LocationEntity entity) {
		dependentLocationEntity = entity;
		dependentLocationEntityID = entity == null ? null : entity.getID();
	}

	public String getDependentLocationEntityID() {
		return dependentLocationEntity != null ? dependentLocationEntity.getID() : dependentLocationEntityID;
	}

	/**
	 * Replaces the ID read from the saved gloss; a null ID also drops the linked entity.
	 */
	public void setDependentLocationEntityID(String id) {
		// While an entity is linked, the getter keeps returning that entity's ID, so a non-null ID
		// here shows only after unlinking.
		dependentLocationEntityID = id;
		if (id == null) {
			dependentLocationEntity = null;
		}
	}

	public SignTypeEntity getDependentSignTypeEntity() {
		return dependentSignTypeEntity;
	}

	public void setDependentSignTypeEntity(SignTypeEntity entity) {
		dependentSignTypeEntity = entity;
		dependentSignTypeEntityID = entity == null ? null : entity.getID();
	}

	public String getDependentSignTypeEntityID() {
		return dependentSignTypeEntity != null ? dependentSignTypeEntity.getID() : dependentSignTypeEntityID;
	}
}
