/*
 * Holds the user-facing sentences for refused edits as constants, and shows messages in modal
 * error dialogs. The constants are plain text with no placeholders, passed whole as the message of
 * showErrorMessage, while showSaveCollectionErrorMessage builds one message from several lines.
 * Both dialogs take the application frame from SS3Singleton as their parent, so they are placed
 * over it and block input until the user dismisses them.
 */
package edu.bu.signstream.common.util;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import javax.swing.JOptionPane;

/**
 * The messages shown when an edit is refused, and the dialogs that show them.
 */
public class ErrorMessages {

	/**
	 * Refusals that depend on what is selected rather than on timing.
	 */
	public static final String FUNCTIONALITY_NOT_YET_IMPLEMENTED = "This functionality is not yet implemented.";
	public static final String CANT_SELECT_DISPLAY_TIME_PERIOD = "This action cannot be applied to the Display Time Period. Please select a temporal partition or a segment tier.";
	public static final String CANT_EDIT_NON_SEGMENT_TIER = "Please select a segment tier.";
	public static final String CANT_EDIT_NON_TEMPORAL_PARTITION = "Please select a temporal partition.";

	/**
	 * Refusals for events of one field that would overlap, with one message for each kind of
	 * event.
	 */
	public static final String CHAINS_CANNOT_OVERLAP = "Events of the same field cannot overlap.";
	public static final String GLOSS_CHAINS_CANNOT_OVERLAP = "Glosses of the same field cannot overlap.";
	public static final String GESTURE_CHAINS_CANNOT_OVERLAP = "Gestures of the same field cannot overlap.";
	public static final String SET_ONE_FRAMES_CANNOT_OVERLAP = "One-frame events cannot overlap other events of the same field.";
	/**
	 * This message and the next state one rule from each side: one for an edit of the start, one
	 * for an edit of the end.
	 */
	public static final String EVENT_START_TIME_PRECEDE_END_TIME = "The start time of an event must precede its end time.";
	public static final String EVENT_END_TIME_FOLLOW_START_TIME = "The end time of an event must follow its start time.";
	/**
	 * Bounds of an utterance against the movie.
	 */
	public static final String UTTERANCE_START_BEFORE_MOVIE_START = "An utterance cannot start before the start of the movie.";
	public static final String UTTERANCE_END_AFTER_MOVIE_END = "An utterance cannot end after the end of the movie.";

	/**
	 * Rules on apexes, locked alignments, handshapes and gesture numbers.
	 */
	public static final String APEX_EXTENDS_PAST_GESTURE = "The apex cannot extend past the gesture it belongs to.";
	public static final String GESTURE_APEX_BOUNDS = "The apex must stay within the stroke of its gesture.";
	public static final String CANT_LOCK_GESTURES = "The dominant and non-dominant gestures cannot be locked: their alignments differ.";
	/**
	 * Both unlock messages ask the user to act first rather than undoing the lock on the user's
	 * behalf.
	 */
	public static final String UNLOCK_GLOSS_PHON_ALIGNMENTS = "The gloss is locked to its phonological fields. Please unlock the alignments first.";
	public static final String UNLOCK_GESTURE_PHON_ALIGNMENTS = "The gesture is locked to its phonological fields. Please unlock the alignments first.";
	public static final String CANT_SET_DIF_START_END_ONE_FRAME = "A one-frame sign cannot have different start and end handshapes.";
	public static final String GESTURE_CANT_SET_DIF_START_END_ONE_FRAME = "A one-frame gesture cannot have different start and end handshapes.";
	public static final String GESTURE_EMPTY_HANDSHAPES_ORIENTATIONS = "Please select the handshapes and orientations of the gesture.";
	public static final String GESTURE_UNIQUE_NUMBER_COLLISION = "This gesture number is already used by another gesture of this segment tier.";
	public static final String GESTURE_UNIQUE_NUMBER_NOT_NULL_POSITIVE = "The gesture number must be a positive whole number.";

	/**
	 * Refusals when adding a hold would shrink the phase before it below one frame.
	 */
	public static final String ADD_INITIAL_HOLD_CANT_ADJUST_ONSET = "The initial hold cannot be added: the onset would become shorter than one frame.";
	public static final String ADD_PRESTROKE_HOLD_CANT_ADJUST_PREPARATION = "The prestroke hold cannot be added: the preparation would become shorter than one frame.";
	/**
	 * Refusals for moving a phase boundary past a neighbouring phase, named by the boundary that
	 * is moved.
	 */
	public static final String SET_END_ONSET_CANT_DELETE_INITIAL_HOLD = "The end of the onset cannot be moved past the initial hold.";
	public static final String SET_END_INITIAL_HOLD_CANT_DELETE_VALUE = "The end of the initial hold cannot be moved past the value.";
	public static final String SET_END_PREPARATION_CANT_DELETE_PRESTROKE_HOLD = "The end of the preparation cannot be moved past the prestroke hold.";
	public static final String SET_END_PRESTROKE_HOLD_CANT_DELETE_VALUE = "The end of the prestroke hold cannot be moved past the stroke.";
	public static final String SET_START_VALUE_CANT_DELETE_ONSET = "The start of the value cannot be moved before the onset.";
	public static final String SET_START_VALUE__CANT_DELETE_INITIAL_HOLD = "The start of the value cannot be moved before the initial hold.";
	/**
	 * Several constants whose names say VALUE have text about the stroke, so the text, not the
	 * name, tells what the user reads.
	 */
	public static final String SET_START_VALUE_CANT_DELETE_PREPARATION = "The start of the stroke cannot be moved before the preparation.";
	public static final String SET_START_VALUE__CANT_DELETE_PRESTROKE_HOLD = "The start of the stroke cannot be moved before the prestroke hold.";
	public static final String SET_START_OFFSET_CANT_DELETE_VALUE = "The start of the offset cannot be moved before the value.";
	public static final String SET_START_OFFSET_CANT_DELETE_FINAL_HOLD = "The start of the offset cannot be moved before the final hold.";
	public static final String SET_START_FINAL_HOLD_CANT_DELETE_VALUE = "The start of the final hold cannot be moved before the value.";
	public static final String SET_START_RETRACTION_CANT_DELETE_VALUE = "The start of the retraction cannot be moved before the stroke.";
	public static final String SET_START_RETRACTION_CANT_DELETE_POSTSTROKE_HOLD = "The start of the retraction cannot be moved before the poststroke hold.";
	public static final String SET_START_POSTSTROKE_HOLD_CANT_DELETE_VALUE = "The start of the poststroke hold cannot be moved before the stroke.";
	public static final String SET_START_RELAXED_CANT_DELETE_VALUE = "The start of the relaxed phase cannot be moved before the stroke.";
	public static final String SET_START_RELAXED_CANT_DELETE_POSTSTROKE_HOLD = "The start of the relaxed phase cannot be moved before the poststroke hold.";

	/**
	 * Blocks until the user closes the dialog; the title is "Error" whatever the message.
	 */
	public void showErrorMessage(String message) {
		JOptionPane.showMessageDialog(SS3Singleton.getSignStreamApplication(), message, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the lines of the message one below the other; empty lines are left out.
	 */
	public void showSaveCollectionErrorMessage(String[] lines) {
		StringBuilder message = new StringBuilder();
		// A null array throws NullPointerException in this loop; an empty array, or one whose
		// lines are all skipped, shows a dialog with no text.
		for (String line : lines) {
			// Only null and isEmpty are checked, so a line of spaces is kept.
			if (line == null || line.isEmpty()) {
				continue;
			}
			// The separator goes before every kept line but the first, so {"A", "", null, "B"}
			// gives "A\nB" with no leading or trailing newline.
			if (message.length() > 0) {
				message.append('\n');
			}
			message.append(line);
		}
		// JOptionPane draws each newline-separated part of a String message on its own line.
		JOptionPane.showMessageDialog(SS3Singleton.getSignStreamApplication(), message.toString(),
				"Save Collection", JOptionPane.ERROR_MESSAGE);
	}
}
