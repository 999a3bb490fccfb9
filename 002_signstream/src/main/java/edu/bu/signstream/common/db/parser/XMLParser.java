/*
 * Reads a legacy SignStream XML file into a SignStreamDocument in two passes over the parsed DOM.
 * The first pass turns each FIELD element into a coding-scheme field holding its VALUE entries.
 * The second turns each EXCERPT into an Excerpt and passes each TRACK-VALUE beneath it to doc,
 * keyed by the excerpt's ID and the track's FIELD-ID. Numeric attributes are parsed as they are
 * met, so a missing or non-numeric ID, VALUE-ID, START or END stops the read with a
 * NumberFormatException.
 */
package edu.bu.signstream.common.db.parser;

import edu.bu.signstream.common.util.vo.CodingSchemaField;
import edu.bu.signstream.common.util.vo.CodingSchemaFieldType;
import edu.bu.signstream.common.util.vo.CodingSchemaValue;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.SignStreamDocument;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the XML form of a legacy document:
 * <pre>
 * &lt;SIGNSTREAM-DOCUMENT&gt;
 *   &lt;CODING-SCHEME&gt;
 *     &lt;FIELD ID="2" TYPE="0" NAME="head nod" LABEL="hn" PREFIX=""&gt;
 *       &lt;VALUE ID="1" NAME="nod" LABEL="n"/&gt;
 *     &lt;/FIELD&gt;
 *   &lt;/CODING-SCHEME&gt;
 *   &lt;EXCERPT ID="1" NAME="first excerpt"&gt;
 *     &lt;TRACK FIELD-ID="2"&gt;
 *       &lt;TRACK-VALUE VALUE-ID="1" START="100" END="900"&gt;text&lt;/TRACK-VALUE&gt;
 *     &lt;/TRACK&gt;
 *   &lt;/EXCERPT&gt;
 * &lt;/SIGNSTREAM-DOCUMENT&gt;
 * </pre>
 * START and END are milliseconds; the text of a track value is optional.
 */
public class XMLParser extends Parser {

	public XMLParser() {
	}

	protected void read(File file, SignStreamDocument doc) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parses the whole file into memory before any field or excerpt is added to doc, so a
		// malformed file adds nothing.
		Document xml = builder.parse(file);

		// getElementsByTagName matches at any depth, so a FIELD is read wherever it sits, not only
		// under CODING-SCHEME.
		NodeList fields = xml.getElementsByTagName("FIELD");
		for (int i = 0; i < fields.getLength(); i++) {
			Element fieldEl = (Element) fields.item(i);
			CodingSchemaField field = new CodingSchemaField(
					Integer.parseInt(fieldEl.getAttribute("ID")),
					fieldEl.getAttribute("NAME"),
					fieldEl.getAttribute("LABEL"),
					fieldEl.getAttribute("PREFIX"),
					new CodingSchemaFieldType(fieldEl.getAttribute("TYPE")));
			// Searching from fieldEl keeps each field's VALUE elements to its own subtree.
			NodeList values = fieldEl.getElementsByTagName("VALUE");
			for (int j = 0; j < values.getLength(); j++) {
				Element valueEl = (Element) values.item(j);
				field.addValue(new CodingSchemaValue(
						Integer.parseInt(valueEl.getAttribute("ID")),
						valueEl.getAttribute("NAME"),
						valueEl.getAttribute("LABEL")));
			}
			doc.addField(field);
		}

		NodeList excerpts = xml.getElementsByTagName("EXCERPT");
		for (int i = 0; i < excerpts.getLength(); i++) {
			Element excerptEl = (Element) excerpts.item(i);
			Excerpt excerpt = new Excerpt(excerptEl.getAttribute("ID"), excerptEl.getAttribute("NAME"));
			// The excerpt is added to doc before its track values, which are then added through
			// doc by the excerpt's ID.
			doc.addExcerpt(excerpt);
			NodeList tracks = excerptEl.getElementsByTagName("TRACK");
			for (int j = 0; j < tracks.getLength(); j++) {
				Element trackEl = (Element) tracks.item(j);
				// The FIELD-ID is kept as a string, unlike the field's own ID, which is parsed as
				// an int.
				String fieldID = trackEl.getAttribute("FIELD-ID");
				NodeList values = trackEl.getElementsByTagName("TRACK-VALUE");
				for (int k = 0; k < values.getLength(); k++) {
					Element valueEl = (Element) values.item(k);
					// getTextContent gives "" for an element without text, so the optional text
					// never arrives as null.
					doc.addTrackValue(excerpt.getID(), fieldID, createTrackValue(
							Integer.parseInt(valueEl.getAttribute("VALUE-ID")),
							valueEl.getTextContent(),
							Long.parseLong(valueEl.getAttribute("START")),
							Long.parseLong(valueEl.getAttribute("END"))));
				}
			}
		}
	}
}
