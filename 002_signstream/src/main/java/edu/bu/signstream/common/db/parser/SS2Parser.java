package edu.bu.signstream.common.db.parser;

import edu.bu.signstream.common.util.vo.CodingSchemaField;
import edu.bu.signstream.common.util.vo.CodingSchemaFieldType;
import edu.bu.signstream.common.util.vo.CodingSchemaValue;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.SignStreamDocument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the plain-text form of a legacy document. Each line is a record whose columns are
 * separated by tabs; a VALUE belongs to the FIELD above it, a TRACK to the EXCERPT above it and
 * an ITEM to the TRACK above it:
 * <pre>
 * FIELD    id  type  name  label  prefix
 * VALUE    id  name  label
 * EXCERPT  id  name
 * TRACK    field-id
 * ITEM     value-id  start-ms  end-ms  text
 * </pre>
 * Blank lines and lines of any other kind are skipped.
 */
public class SS2Parser extends Parser {

	public SS2Parser() {
	}

	protected void read(File file, SignStreamDocument doc) throws Exception {
		CodingSchemaField field = null;
		Excerpt excerpt = null;
		String trackFieldID = null;
		// Read as UTF-8; a malformed byte sequence throws and the whole read fails.
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			// -1 keeps empty trailing columns, such as an empty prefix or text
			String[] cols = line.split("\t", -1);
			// split always returns at least one element, so a blank line gives "" and falls to
			// default.
			switch (cols[0]) {
				case "FIELD":
					// Columns are not in constructor order: the type, cols[2], is passed last.
					field = new CodingSchemaField(Integer.parseInt(cols[1]), cols[3], cols[4], cols[5],
							new CodingSchemaFieldType(cols[2]));
					doc.addField(field);
					break;
				case "VALUE":
					// Needs a FIELD line earlier in the file; with none, field is null and the
					// read fails.
					field.addValue(new CodingSchemaValue(Integer.parseInt(cols[1]), cols[2], cols[3]));
					break;
				case "EXCERPT":
					excerpt = new Excerpt(cols[1], cols[2]);
					doc.addExcerpt(excerpt);
					break;
				case "TRACK":
					trackFieldID = cols[1];
					break;
				case "ITEM":
					// Needs an EXCERPT line above, and files the item under the last TRACK's field
					// ID, null before any TRACK.
					doc.addTrackValue(excerpt.getID(), trackFieldID, createTrackValue(Integer.parseInt(cols[1]),
							cols[4], Long.parseLong(cols[2]), Long.parseLong(cols[3])));
					break;
				default:
					break;
			}
		}
	}
}
