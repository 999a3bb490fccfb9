package edu.bu.signstream.common.util.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A legacy (version 2) document: its coding scheme, keyed by field ID as a string, and its
 * excerpts, each with the coded values of its tracks keyed by field ID.
 */
public class SignStreamDocument {

	private final HashMap<String, CodingSchemaField> codingScheme = new HashMap<String, CodingSchemaField>();
	private final ArrayList<Excerpt> excerpts = new ArrayList<Excerpt>();
	private final HashMap<String, LinkedHashMap<String, ArrayList<TrackValue>>> tracks =
			new HashMap<String, LinkedHashMap<String, ArrayList<TrackValue>>>();

	public void addField(CodingSchemaField field) {
		// Keyed by the ID as text, e.g. field 12 under "12"; a field with the same ID replaces the
		// earlier one.
		codingScheme.put(String.valueOf(field.getFieldId()), field);
	}

	public HashMap<String, CodingSchemaField> getCodingScheme() {
		return codingScheme;
	}

	public void addExcerpt(Excerpt excerpt) {
		excerpts.add(excerpt);
		// Creates the track map addTrackValue needs. Adding an excerpt ID again resets its tracks
		// and lists the excerpt twice.
		tracks.put(excerpt.getID(), new LinkedHashMap<String, ArrayList<TrackValue>>());
	}

	public ArrayList<Excerpt> getExcerpts() {
		return excerpts;
	}

	/**
	 * Adds a coded value to the excerpt's track of the field; the excerpt must have been added.
	 */
	public void addTrackValue(String excerptID, String fieldID, TrackValue value) {
		// Throws NullPointerException for an excerpt ID that was never added.
		tracks.get(excerptID).computeIfAbsent(fieldID, id -> new ArrayList<TrackValue>()).add(value);
	}

	/**
	 * The excerpt's tracks: the coded values keyed by field ID, in the order the tracks were read.
	 */
	public LinkedHashMap<String, ArrayList<TrackValue>> getTracks(Excerpt excerpt) {
		// Null for an excerpt that was never added.
		return tracks.get(excerpt.getID());
	}
}
