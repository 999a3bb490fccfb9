/*
 * Builds one location entity per saved entity of the track and passes each through the overriding
 * addEventsEntity, which points the entity at this field before the superclass stores it.
 * getRegionNoneEntities then picks out the locations whose regions are all "none".
 */
package edu.bu.signstream.grepresentation.fields.locationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.util.ArrayList;

/**
 * The dominant (25000) or non-dominant (25001) location field of the glosses.
 */
public class LocationField extends Field {

	public LocationField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		// The constructor calls this class's own addEventsEntity, so each location read from the
		// track is tied to this field as it is added.
		for (SS3Entity entity : track.getEntities()) {
			addEventsEntity(new LocationEntity(entity, segmentPanel, this));
		}
	}

	/**
	 * An entity added here belongs to this field from then on.
	 */
	@Override
	public void addEventsEntity(EventsEntity entity) {
		// A null entity is handed to the superclass without any field being set on it.
		if (entity != null) {
			entity.setField(this);
		}
		super.addEventsEntity(entity);
	}

	/**
	 * The locations whose regions are all "none".
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<EventsEntity> getRegionNoneEntities() {
		ArrayList<EventsEntity> noneEntities = new ArrayList<EventsEntity>();
		for (EventsEntity entity : (ArrayList<EventsEntity>) getEntities()) {
			// The cast requires every entity held by this field to be a LocationEntity; any other
			// type throws ClassCastException.
			if (((LocationEntity) entity).isRegionNone()) {
				noneEntities.add(entity);
			}
		}
		return noneEntities;
	}
}
