package edu.bu.signstream.grepresentation.fields.handShapeField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The row of the dominant (1000) or non-dominant (2000) handshapes of the glosses. Handshapes are
 * entered in the gloss's morphological/phonological dialog; in the row they can be moved by their
 * edges, and the handshapes under the pointer are shown enlarged.
 */
public class HandShapeFieldWrapper extends FieldWrapper {

	/**
	 * The handshape field of a hand; an entity added to it belongs to it from then on.
	 */
	private static class HandShapeField extends Field {
		HandShapeField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
			super(track, segmentPanel, parentField);
			// One entity for each stored entity, in the track's order.
			for (SS3Entity entity : track.getEntities()) {
				addEventsEntity(new HandShapeEntity(track.getId(), entity, segmentPanel, this));
			}
		}

		@Override
		public void addEventsEntity(EventsEntity entity) {
			// Points the entity at this field. Null is passed to super unchanged.
			if (entity != null) {
				entity.setField(this);
			}
			super.addEventsEntity(entity);
		}
	}

	public HandShapeFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField,
			TimeRange timeRange) {
		super(new HandShapeField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	public Field getHandShapeField() {
		return getField();
	}

	public void addEventsEntity(HandShapeEntity entity) {
		getField().addEventsEntity(entity);
	}

	/**
	 * Enlarges the handshapes under the pointer.
	 */
	@Override
	public void mouseMoved(Point point, SegmentGraphicRepresentation rep) {
		super.mouseMoved(point, rep);
		// Enlarging here never shrinks other entities; minifyIcons does that.
		EventsEntity under = getEntityAt(point.x);
		if (under instanceof HandShapeEntity) {
			((HandShapeEntity) under).setEnlarged(true);
		}
	}

	/**
	 * Shrinks every enlarged handshape back to its normal size.
	 *
	 * @return true if one had been enlarged, so the row needs a repaint
	 */
	@SuppressWarnings("unchecked")
	public boolean minifyIcons() {
		boolean minified = false;
		// Assumes every entity of the field is a HandShapeEntity; any other kind throws
		// ClassCastException.
		for (EventsEntity entity : (ArrayList<EventsEntity>) getField().getEntities()) {
			HandShapeEntity hsEntity = (HandShapeEntity) entity;
			if (hsEntity.isEnlarged()) {
				hsEntity.setEnlarged(false);
				minified = true;
			}
		}
		return minified;
	}

	/**
	 * Ends an Alt/Ctrl drag of a handshape edge as a plain release does.
	 */
	public void mouseReleasedAlt(Point point) {
		// Passes a null representation to mouseReleased.
		mouseReleased(point, null);
	}
}
