/*
 * Models one gesture of a gesture field. Beside the phases it inherits, it holds links to the
 * other hand's gesture and to dependent apex, hand, handshape, orientation, location and type
 * entities, each kept both as an object and as a string ID. An entity loaded from an SS3Entity
 * starts with only the IDs. Each setter later fills the object and its ID together, and each ID
 * getter prefers the linked object's ID over the stored string. getSS3Entity writes these resolved
 * IDs, the properties, the alignment lock and the compound links into the entity built by the base
 * class. The add-phase methods create zero-length phases at the edge where each phase meets the
 * stroke or the entity, and the delete methods only null the phase.
 */
package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * A gesture of the dominant (27001) or non-dominant (27002) gesture field, with its links to the
 * other hand's gesture and to its dependent apex, hand, handshape, orientation, location and
 * gesture type entities. Links that could not be resolved yet are kept as IDs.
 */
public class GestureEventsEntity extends GestureChainedEventsEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty instance and is replaced only by non-null stored properties, so the
	 * getter never returns null.
	 */
	private GestureEntityProperties gestureEntityProperties = new GestureEntityProperties();

	/**
	 * Resolved links. Each stays null until its setter is called, which the loading constructor
	 * never does.
	 */
	private GestureEventsEntity dependentGestureEntity;
	private ApexChainedApexEventsEntity dependentApexEntity;
	private GestureChainedEventsEntity dependentHandEntity;
	private GestureHandShapeEntity dependentHandShapeEntity;
	private GestureOrientationEntity dependentOrientationEntity;
	private GestureLocationEntity dependentLocationEntity;
	private GestureTypeEntity dependentGestureTypeEntity;

	/**
	 * Stored link IDs, where "" means no link. They keep links read from a track until the
	 * matching object is set, and they are the fallback for the ID getters.
	 */
	private String dependentGestureEntityID = "";
	private String dependentApexEntityID = "";
	private String dependentHandEntityID = "";
	private String dependentHandShapeEntityID = "";
	private String dependentOrientationEntityID = "";
	private String dependentLocationEntityID = "";
	private String dependentSignTypeEntityID = "";

	/**
	 * Set from the other-hand ID on load and only through its own setter afterwards;
	 * setDependentGestureEntity does not change it.
	 */
	private String correspondingGestureEntityID = "";
	private boolean lockedDomNdomAlignments = false;
	/**
	 * Compound neighbours by ID; an empty string means this edge of the gesture is not joined to
	 * another gesture.
	 */
	private String startCompoundEntityID = "";
	private String endCompoundEntityID = "";

	public GestureEventsEntity(GestureChainedEventsCollection collection, SignStreamSegmentPanel segmentPanel, GestureField field) {
		super(collection, segmentPanel, field);
		// A gesture created in the editor gets a fresh unique ID here; the loading constructor
		// sets none itself.
		setID(Util.getLongUniqueNumber());
	}

	/**
	 * A gesture read from its track. Its dependent entities are linked later by ID.
	 */
	public GestureEventsEntity(SS3Entity entity, SignStreamSegmentPanel segmentPanel, GestureField field) {
		super(entity, segmentPanel, field);
		// A track without properties leaves the default instance in place.
		if (entity.getGestureEntityProperties() != null) {
			gestureEntityProperties = entity.getGestureEntityProperties();
		}
		// Missing IDs become "", so isEmpty checks and the idOf fallback never see null.
		dependentGestureEntityID = nonNull(entity.getDependentGestureEntityID());
		// The corresponding gesture starts as the same ID as the other hand's gesture.
		correspondingGestureEntityID = dependentGestureEntityID;
		dependentApexEntityID = nonNull(entity.getDependentApexEntityID());
		dependentHandEntityID = nonNull(entity.getDependentHandEntityID());
		dependentHandShapeEntityID = nonNull(entity.getDependentHandShapeEntityID());
		dependentOrientationEntityID = nonNull(entity.getDependentOrientationEntityID());
		dependentLocationEntityID = nonNull(entity.getDependentLocationEntityID());
		dependentSignTypeEntityID = nonNull(entity.getDependentSignTypeEntityID());
		lockedDomNdomAlignments = entity.isLockedDomNdomAlignments();
		startCompoundEntityID = nonNull(entity.getStartCompoundEntityID());
		endCompoundEntityID = nonNull(entity.getEndCompoundEntityID());
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The linked object wins. For example, stored "" with a linked entity whose ID is X gives X,
	 * and stored "123" with no linked entity gives "123".
	 */
	private static String idOf(EventsEntity entity, String storedID) {
		return entity != null ? entity.getID() : storedID;
	}

	public GestureEntityProperties getGestureEntityProperties() {
		return gestureEntityProperties;
	}

	public GestureChainedEvent getGestureChainedEvent() {
		// textValue is the base class's stroke event, the one the phase methods fall back on and
		// build around.
		return textValue;
	}

	@Override
	public GestureEventsEntity getNextEntity() {
		// The cast throws ClassCastException if a neighbour in the chain is not a
		// GestureEventsEntity.
		return (GestureEventsEntity) super.getNextEntity();
	}

	@Override
	public GestureEventsEntity getPreviousEntity() {
		return (GestureEventsEntity) super.getPreviousEntity();
	}

	// ---------------------------------------------------------------- other hand

	public GestureEventsEntity getDependentGestureEntity() {
		return dependentGestureEntity;
	}

	public void setDependentGestureEntity(GestureEventsEntity entity) {
		dependentGestureEntity = entity;
		// Keeps the stored ID in step with the object; passing null clears both, so the getter
		// returns "" rather than an earlier stored ID.
		dependentGestureEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentGestureEntityID() {
		return idOf(dependentGestureEntity, dependentGestureEntityID);
	}

	public String getCorrespondingGestureEntityID() {
		return correspondingGestureEntityID;
	}

	public void setCorrespondingGestureEntityID(String id) {
		// Null is stored as "" so the field never holds null.
		correspondingGestureEntityID = nonNull(id);
	}

	public boolean isLockedDomNdomAlignments() {
		return lockedDomNdomAlignments;
	}

	public void setLockedDomNdomAlignments(boolean locked) {
		lockedDomNdomAlignments = locked;
	}

	// ---------------------------------------------------------------- dependents

	public ApexChainedApexEventsEntity getDependentApexEntity() {
		return dependentApexEntity;
	}

	public void setDependentApexEntity(ApexChainedApexEventsEntity entity) {
		dependentApexEntity = entity;
		dependentApexEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentApexEntityID() {
		return idOf(dependentApexEntity, dependentApexEntityID);
	}

	public GestureChainedEventsEntity getDependentHandEntity() {
		return dependentHandEntity;
	}

	public void setDependentHandEntity(GestureChainedEventsEntity entity) {
		dependentHandEntity = entity;
		dependentHandEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentHandEntityID() {
		return idOf(dependentHandEntity, dependentHandEntityID);
	}

	public GestureHandShapeEntity getDependentHandShapeEntity() {
		return dependentHandShapeEntity;
	}

	public void setDependentHandShapeEntity(GestureHandShapeEntity entity) {
		dependentHandShapeEntity = entity;
		dependentHandShapeEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentHandShapeEntityID() {
		return idOf(dependentHandShapeEntity, dependentHandShapeEntityID);
	}

	public GestureOrientationEntity getDependentOrientationEntity() {
		return dependentOrientationEntity;
	}

	public void setDependentOrientationEntity(GestureOrientationEntity entity) {
		dependentOrientationEntity = entity;
		dependentOrientationEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentOrientationEntityID() {
		return idOf(dependentOrientationEntity, dependentOrientationEntityID);
	}

	public GestureLocationEntity getDependentLocationEntity() {
		return dependentLocationEntity;
	}

	public void setDependentLocationEntity(GestureLocationEntity entity) {
		dependentLocationEntity = entity;
		dependentLocationEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentLocationEntityID() {
		return idOf(dependentLocationEntity, dependentLocationEntityID);
	}

	/**
	 * Sets only the stored string; while a location object is linked, its ID still wins in
	 * getDependentLocationEntityID.
	 */
	public void setDependentLocationEntityID(Object id) {
		dependentLocationEntityID = id == null ? "" : id.toString();
	}

	public GestureTypeEntity getDependentGestureTypeEntity() {
		return dependentGestureTypeEntity;
	}

	public void setDependentSignTypeEntity(GestureTypeEntity entity) {
		// The object is held in the gesture-type field while its ID goes to the sign-type ID; both
		// always change together.
		dependentGestureTypeEntity = entity;
		dependentSignTypeEntityID = entity == null ? "" : entity.getID();
	}

	public String getDependentSignTypeEntityID() {
		return idOf(dependentGestureTypeEntity, dependentSignTypeEntityID);
	}

	// ---------------------------------------------------------------- compounds

	public boolean isStartCompound() {
		// Any non-empty stored ID counts, whether it came from storage or from setStartCompound.
		return !startCompoundEntityID.isEmpty();
	}

	public boolean isEndCompound() {
		return !endCompoundEntityID.isEmpty();
	}

	/**
	 * Links the start of this gesture to the previous gesture of a compound; null clears it.
	 */
	public void setStartCompound(Object entity) {
		startCompoundEntityID = compoundID(entity);
	}

	/**
	 * Links the end of this gesture to the next gesture of a compound; null clears it.
	 */
	public void setEndCompound(Object entity) {
		endCompoundEntityID = compoundID(entity);
	}

	/**
	 * Accepts either an entity, which gives its ID, or any other object, which gives its toString;
	 * a String ID therefore passes through unchanged.
	 */
	private static String compoundID(Object entity) {
		if (entity == null) {
			return "";
		}
		if (entity instanceof EventsEntity) {
			return ((EventsEntity) entity).getID();
		}
		return entity.toString();
	}

	// ---------------------------------------------------------------- phases

	/**
	 * Moves the start of the selected phase (the stroke when none is selected).
	 */
	public void setGestureEventsEntityStartTimeInfo(Time time) {
		// With no selected phase the stroke is moved, so a time is never dropped.
		Event event = getSelectedEvent() != null ? getSelectedEvent() : textValue;
		event.setStartTimeInfo(time);
	}

	/**
	 * Moves the end of the selected phase (the stroke when none is selected).
	 */
	public void setGestureEventsEntityEndTimeInfo(Time time) {
		Event event = getSelectedEvent() != null ? getSelectedEvent() : textValue;
		event.setEndTimeInfo(time);
	}

	/**
	 * A phase whose start and end are the same time.
	 */
	private GestureChainedEvent newPhase(Time time) {
		GestureChainedEvent event = new GestureChainedEvent(getSignStreamSegmentPanel());
		event.setStartTimeInfo(time);
		event.setEndTimeInfo(time);
		return event;
	}

	/**
	 * A new phase starts as one frame at the point where it joins the chain.
	 */
	public void addPreparationEvent() {
		// Preparation sits at the entity's start, before the stroke.
		preparation = newPhase(getStartTimeInfo());
	}

	public void addPrestrokeHoldEvent() {
		// The prestroke hold sits where the stroke starts, and the poststroke hold sits where it
		// ends.
		prestrokeHold = newPhase(textValue.getStartTimeInfo());
	}

	public void addPoststrokeHoldEvent() {
		poststrokeHold = newPhase(textValue.getEndTimeInfo());
	}

	public void addRetractionEvent() {
		// The retraction follows the poststroke hold when there is one. For example, with a stroke
		// ending at t and a hold running from t to u, it is placed at u; without the hold it is
		// placed at t.
		Time time = poststrokeHold != null ? poststrokeHold.getEndTimeInfo() : textValue.getEndTimeInfo();
		retraction = newPhase(time);
	}

	public void addRelaxedEvent() {
		// Relaxed sits at the entity's end, after every other phase.
		relaxed = newPhase(getEndTimeInfo());
	}

	public void deletePreparation() {
		// Deleting only drops the phase; the times of the stroke and the other phases are left as
		// they are.
		preparation = null;
	}

	public void deletePrestrokeHold() {
		prestrokeHold = null;
	}

	public void deletePoststrokeHold() {
		poststrokeHold = null;
	}

	public void deleteRetraction() {
		retraction = null;
	}

	public void deleteRelaxed() {
		relaxed = null;
	}

	/**
	 * A gesture hand entity copied from this gesture's phases, referring to this gesture. It is
	 * meant for the hand field with the given ID, which takes it over when the entity is added to
	 * it.
	 */
	public GestureChainedEventsEntity clone(String fieldID) {
		// The hand entity gets copies of the phases, a fresh ID and a reference back to this
		// gesture, along with the lock flag, the incomplete flag and the gesture number with its
		// display setting.
		GestureChainedEventsEntity hand = new GestureChainedEventsEntity(copyEvents(), getSignStreamSegmentPanel(), getField());
		hand.setID(Util.getLongUniqueNumber());
		hand.setRefEntityId(getID());
		hand.setLockedGesturePhonAlignments(isLockedGesturePhonAlignments());
		hand.setIncompleteGesture(getIncompleteGesture());
		hand.setShowUniqueNumber(getShowUniqueNumber());
		hand.setUniqueNumber(getUniqueNumber());
		return hand;
	}

	// ---------------------------------------------------------------- model

	@Override
	public SS3Entity getSS3Entity() {
		// Each ID is written through its getter, so a linked object's current ID is saved in place
		// of the ID read at load.
		SS3Entity entity = super.getSS3Entity();
		entity.setGestureEntityProperties(gestureEntityProperties);
		entity.setDependentGestureEntityID(getDependentGestureEntityID());
		entity.setDependentApexEntityID(getDependentApexEntityID());
		entity.setDependentHandEntityID(getDependentHandEntityID());
		entity.setDependentHandShapeEntityID(getDependentHandShapeEntityID());
		entity.setDepenentOrientationEntityID(getDependentOrientationEntityID());
		entity.setDependentLocationEntityID(getDependentLocationEntityID());
		entity.setDependentSignTypeEntityID(getDependentSignTypeEntityID());
		// The sign-type ID is written under both the sign-type and the gesture-type names.
		entity.setDependentGestureTypeEntityID(getDependentSignTypeEntityID());
		entity.setLockedDomNdomAlignments(lockedDomNdomAlignments);
		entity.setStartCompoundEntityID(startCompoundEntityID);
		entity.setEndCompoundEntityID(endCompoundEntityID);
		return entity;
	}
}
