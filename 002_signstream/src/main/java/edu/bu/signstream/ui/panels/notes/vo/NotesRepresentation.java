/*
 * Holds a mutable list of note records. getNotes returns the list field itself, so callers add and
 * remove notes on it directly.
 */
package edu.bu.signstream.ui.panels.notes.vo;

import edu.bu.signstream.common.util.vo.ss3.note.SS3CompleteNoteInformation;

import java.util.ArrayList;

/**
 * The notes attached to one segment graphic representation.
 */
public class NotesRepresentation {

	private final ArrayList<SS3CompleteNoteInformation> notes = new ArrayList<SS3CompleteNoteInformation>();

	public ArrayList<SS3CompleteNoteInformation> getNotes() {
		return notes;
	}
}
