package edu.bu.signstream.common.db;

import edu.bu.signstream.common.util.vo.CodingSchemaField;
import edu.bu.signstream.common.util.vo.CodingSchemaValue;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.SignStreamDocument;
import edu.bu.signstream.common.util.vo.TrackValue;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Turns the excerpts of a legacy (version 2) document into macro units. It runs after the legacy
 * coding scheme has been compared with and migrated into the default coding scheme, and refers
 * each legacy track to the field of the default scheme it became: the field migrated from it
 * (whose legacy ID is the track's field ID), or else the field with the same name. Coded values
 * are referred to the values of that field the same way. Tracks and values with no counterpart
 * keep their legacy IDs.
 */
public class SS2toSS3Adaptor {

	private final SignStreamDocument document;

	public SS2toSS3Adaptor(SignStreamDocument document) {
		this.document = document;
	}

	/**
	 * A macro unit with one track per coded field of the excerpt and one entity per coded value.
	 */
	public SS3Database loadSS2Database(Excerpt excerpt) {
		SS3Database db = new SS3Database();
		db.setExcerptObj(excerpt);
		db.setExcerpt(excerpt.getExcerpt());
		db.setNumber(excerpt.getID());
		db.setReadFromXMLFile(new File(excerpt.getPath()));

		// The default scheme is the one the legacy scheme was migrated into.
		SS3CodingScheme scheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		for (Map.Entry<String, ArrayList<TrackValue>> entry : document.getTracks(excerpt).entrySet()) {
			String legacyFieldID = entry.getKey();
			// null when the track's field ID is missing from the legacy scheme; then only a
			// legacy-ID match can find a field.
			CodingSchemaField legacyField = document.getCodingScheme().get(legacyFieldID);
			SS3Field field = findField(scheme, legacyFieldID, legacyField);

			SS3Track track = new SS3Track();
			// A track with no counterpart keeps its legacy field ID.
			track.setId(field != null ? field.getId() : legacyFieldID);
			for (TrackValue value : entry.getValue()) {
				SS3Item item = new SS3Item(value);
				// Without a field, the item keeps the ID its constructor gave it.
				if (field != null) {
					item.setId(findValueID(field, legacyFieldID, legacyField, value.getValueId()));
				}
				SS3Entity entity = new SS3Entity();
				// Each coded value gets an entity of its own; values are never grouped.
				entity.addItem(item);
				track.addEntity(entity);
			}
			db.addTrack(track);
		}
		return db;
	}

	private SS3Field findField(SS3CodingScheme scheme, String legacyFieldID, CodingSchemaField legacyField) {
		for (SS3Field field : scheme.getFields().values()) {
			// The legacy-ID match is tried on every field first, so it wins over a name match on
			// another field.
			if (legacyFieldID.equals(field.getLegacyID())) {
				return field;
			}
		}
		if (legacyField == null) {
			return null;
		}
		// The comparison found fields by name regardless of case, and gave them the default
		// scheme's spelling.
		for (SS3Field field : scheme.getFields().values()) {
			if (field.getName() != null && field.getName().equalsIgnoreCase(legacyField.getName())) {
				return field;
			}
		}
		return null;
	}

	private String findValueID(SS3Field field, String legacyFieldID, CodingSchemaField legacyField, int legacyValueID) {
		// Legacy value IDs are ints and the recorded legacy IDs are strings, so 7 is compared as
		// "7".
		String legacyID = String.valueOf(legacyValueID);
		// The same test findField used first, so each value is matched the way its field was.
		if (legacyFieldID.equals(field.getLegacyID())) {
			// A value that took over a legacy value records its legacy ID; the values of a field
			// moved over whole still have their legacy IDs.
			for (SS3FieldValue value : field.getValuesAsList()) {
				if (legacyID.equals(value.getLegacyID())) {
					return value.getId();
				}
			}
			return legacyID;
		}
		// The field was found by name here, which findField does only when legacyField is not
		// null.
		CodingSchemaValue legacyValue = legacyField.getValue(legacyValueID);
		if (legacyValue != null) {
			for (SS3FieldValue value : field.getValuesAsList()) {
				// Value names must match exactly, case included, unlike field names.
				if (legacyValue.getName().equals(value.getName())) {
					return value.getId();
				}
			}
		}
		// A value with no counterpart keeps its legacy ID.
		return legacyID;
	}
}
