package edu.bu.signstream.grepresentation.fields.domNdomField;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;

/**
 * The row of the dominant (10501) or non-dominant (10502) hand chains of the glosses, on which the
 * handshapes hang. The chains are copies of the glosses' chains, so they are not created with the
 * mouse, and while a chain is locked to its gloss its edges do not move on their own.
 */
public class DomNdomHandFieldWrapper extends NonManualFieldWrapper {

	/**
	 * The hand field; a chain added to it (e.g. one copied from a gloss) belongs to it from then
	 * on.
	 */
	private static class HandField extends NonManualField {
		HandField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
			super(track, segmentPanel, parentField);
		}

		/**
		 * The chain is handed to this field before it is stored, so from then on its getField() is
		 * this hand field and no longer the gloss field it was copied from. A null entity goes to
		 * the superclass unchanged.
		 */
		@Override
		public void addEventsEntity(EventsEntity entity) {
			if (entity != null) {
				entity.setField(this);
			}
			super.addEventsEntity(entity);
		}
	}

	public DomNdomHandFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField,
			TimeRange timeRange) {
		super(new HandField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	public void addEventsEntity(ChainedEventsEntity entity) {
		getField().addEventsEntity(entity);
	}

	/**
	 * Dragging the mouse never creates a hand chain. Chains arrive only through addEventsEntity,
	 * as copies of the glosses' chains.
	 */
	@Override
	protected EventsEntity createEntity(Time start, Time end) {
		return null;
	}

	/**
	 * Selects the event under the pointer and moves the player to its start; a hand chain has no
	 * value to pick.
	 */
	@Override
	public void mouseDblLeftClicked(Point point, SegmentGraphicRepresentation rep) {
		// The click is handled first so that the selection is up to date before the selected event
		// is read.
		mouseClicked(point, rep);
		Event event = getSelectedEvent();
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		// With no media player, or no event under the pointer, the selection still changes but
		// nothing is played.
		if (event != null && player != null) {
			player.seek(event.getStartTimeInfo());
		}
	}

	@Override
	protected String canSetStartTime(EventsEntity entity, Time time) {
		// A chain locked to its gloss refuses to move its edge before any of the superclass checks
		// run. Unlocking is the only way to move it.
		if (entity instanceof ChainedEventsEntity && ((ChainedEventsEntity) entity).isLockedGlossPhonAlignments()) {
			return ErrorMessages.UNLOCK_GLOSS_PHON_ALIGNMENTS;
		}
		return super.canSetStartTime(entity, time);
	}

	@Override
	protected String canSetEndTime(EventsEntity entity, Time time) {
		// Same rule as for the start edge.
		if (entity instanceof ChainedEventsEntity && ((ChainedEventsEntity) entity).isLockedGlossPhonAlignments()) {
			return ErrorMessages.UNLOCK_GLOSS_PHON_ALIGNMENTS;
		}
		return super.canSetEndTime(entity, time);
	}
}
