/*
 * Builds an apex field from a stored track, turning each stored entity into an
 * ApexChainedApexEventsEntity. The entity's phases come from the stored entity's items. The new
 * entity takes over the stored ID, the reference entity ID and the lock flag, and its parent
 * utterances come from GestureField.utterancesOf. Items are sorted into phases by comparing their
 * IDs with the fixed phase IDs of ChainedApexEventsEntity.
 */
package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The dominant (27003) or non-dominant (27004) apex field: the apexes of the gestures of one hand.
 */
public class ApexField extends Field {

	public ApexField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		for (SS3Entity entity : track.getEntities()) {
			ApexChainedApexEventsEntity apex = new ApexChainedApexEventsEntity(createCollection(entity, segmentPanel), segmentPanel, this);
			// The ChainedApexEventsEntity constructor assigns a fresh unique ID, so the stored ID
			// has to be set afterwards to keep the saved identity.
			apex.setID(entity.getID());
			apex.setRefEntityId(entity.getRefEntityId());
			// The stored gesture-phone lock flag becomes the apex lock; getSS3Entity later writes
			// it back into both the gesture and the apex lock flags.
			apex.setLockedApexPhonAlignments(entity.isLockedGesturePhoneAlignments());
			apex.setParentEntities(GestureField.utterancesOf(this, entity));
			addEventsEntity(apex);
		}
	}

	/**
	 * Sorts the items of a stored apex into its phases by item ID; any other item is the labelled
	 * value.
	 */
	private static ChainedApexEventsCollection createCollection(SS3Entity entity, SignStreamSegmentPanel segmentPanel) {
		ChainedApexEventsCollection collection = new ChainedApexEventsCollection();
		for (SS3Item item : entity.getItemsAsList()) {
			String id = item.getId();
			// IDs match case-insensitively. If two items share a phase ID, the later one replaces
			// the earlier, because each setter overwrites its slot.
			if (id.equalsIgnoreCase(ChainedApexEventsEntity.ONSET_ID)) {
				collection.setOnsetEvent(new ChainedApexEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(ChainedApexEventsEntity.OFFSET_ID)) {
				collection.setOffsetEvent(new ChainedApexEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(ChainedApexEventsEntity.INITIAL_HOLD_ID)) {
				collection.setInitialHoldEvent(new ChainedApexEvent(item, segmentPanel));
			} else if (id.equalsIgnoreCase(ChainedApexEventsEntity.FINAL_HOLD_ID)) {
				collection.setFinalHoldEvent(new ChainedApexEvent(item, segmentPanel));
			} else {
				// Every non-phase item goes into the text value slot, so the plain value slot
				// stays null for a loaded apex; with several such items, the last one read is
				// kept.
				collection.setTextValueEvent(new ApexChainedApexEvent(item, segmentPanel));
			}
		}
		return collection;
	}

	public void addChainedApexEventEntity(ApexChainedApexEventsEntity entity) {
		addEventsEntity(entity);
	}
}
