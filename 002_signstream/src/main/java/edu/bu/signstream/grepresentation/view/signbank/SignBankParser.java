/*
 * Builds a SignBankCollection from the sign bank directory in two steps. First, parsePriorityList
 * turns the priority file into an ordered list of resource file names. Then parseSignBank reads
 * each existing resource, appending its variants to one collection. Because getOccurrenceWithID
 * returns the first match, a resource read earlier shadows later ones with the same IDs. Errors
 * are caught per file, printed and logged at INFO level, so a bad resource leaves the others
 * loaded.
 */
package edu.bu.signstream.grepresentation.view.signbank;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.signbank.SignBankResourceCollection;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the sign bank folder: priorityList.xml names the resource files in PRIORITY order, and
 * each resource holds MAIN-GLOSS / VARIANT / OCCURRENCE elements. Without a priority list only
 * the local sign bank file is read.
 */
public class SignBankParser {

	public SignBankParser() {

	}

	private Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The entity features apply to builders made from the factory afterwards, so the builder
		// is created only after both are set.
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	/**
	 * Never returns null: a missing or unreadable file only leaves its part of the bank empty.
	 */
	public SignBankCollection parseSignBank() {
		// When the priority file is missing, the list holds only the local default file, so a bank
		// without a priority list still reads its local resource.
		SignBankResourceCollection resources = parsePriorityList(new File(Util.SIGN_BANK_DIR, Util.SIGN_BANK_PRIORITIES_FILE));
		SignBankCollection collection = new SignBankCollection(resources);
		for (String resource : resources.getResourceFileNames()) {
			File file = new File(Util.SIGN_BANK_DIR, resource);
			// Listed files that do not exist are skipped without any log entry.
			if (file.exists()) {
				parseResource(file, resource, collection);
			}
		}
		return collection;
	}

	private SignBankResourceCollection parsePriorityList(File file) {
		SignBankResourceCollection resources = new SignBankResourceCollection();
		if (!file.exists()) {
			resources.addResource(Util.SIGN_BANK_DEFAULT_LOCAL_FILE);
			return resources;
		}
		// Any exception in this block happens before a name is added, including a PRIORITY that is
		// not an integer. The result is then empty, so no resource is read, not even the local
		// default.
		try {
			NodeList nodes = parse(file).getElementsByTagName("RESOURCE");
			ArrayList<Element> list = new ArrayList<Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add((Element) nodes.item(i));
			}
			// Example: RESOURCE elements with PRIORITY 2, 1, 3 are read in the order 1, 2, 3.
			// List.sort is stable, so equal priorities keep document order.
			list.sort(Comparator.comparingInt(el -> Integer.parseInt(el.getAttribute("PRIORITY"))));
			for (Element el : list) {
				resources.addResource(el.getAttribute("FILE_NAME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, "Sign bank priority list [" + file + "] could not be parsed: " + ex.getMessage());
		}
		return resources;
	}

	private void parseResource(File file, String resource, SignBankCollection collection) {
		try {
			// getElementsByTagName searches all descendants. MAIN-GLOSS elements are found at any
			// depth, and a VARIANT or OCCURRENCE nested deeper inside its parent is picked up too.
			NodeList mainGlosses = parse(file).getElementsByTagName("MAIN-GLOSS");
			for (int i = 0; i < mainGlosses.getLength(); i++) {
				Element mainGlossEl = (Element) mainGlosses.item(i);
				String mainGlossID = mainGlossEl.getAttribute("ID");
				NodeList variants = mainGlossEl.getElementsByTagName("VARIANT");
				for (int j = 0; j < variants.getLength(); j++) {
					Element variantEl = (Element) variants.item(j);
					// Absent ID or LABEL attributes come back as empty strings, not null, so the
					// equals calls in SignBankCollection and SignBankVariant always have a string
					// to compare.
					SignBankVariant variant = new SignBankVariant(mainGlossID, variantEl.getAttribute("ID"), variantEl.getAttribute("LABEL"));
					variant.setMainGlossLabel(optional(mainGlossEl, "LABEL"));
					NodeList occurrences = variantEl.getElementsByTagName("OCCURRENCE");
					for (int k = 0; k < occurrences.getLength(); k++) {
						variant.addOccurrence(parseOccurrence((Element) occurrences.item(k), resource));
					}
					// A variant is added after its occurrences, even when it has none. An
					// exception part way through a resource keeps the variants already added from
					// it.
					collection.addVariant(variant);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, "Sign bank resource [" + file + "] could not be parsed: " + ex.getMessage());
		}
	}

	private SignBankOccurrence parseOccurrence(Element el, String resource) {
		// Tags the occurrence with the name from the priority list, which the writer later
		// compares with the local file name.
		SignBankOccurrence occurrence = new SignBankOccurrence(el.getAttribute("ID"), resource);
		occurrence.setSignType(el.getAttribute("SIGN_TYPE"));
		occurrence.setTwoHanded(Util.isTrue(el.getAttribute("TWO_HANDED")));
		occurrence.setMarkedHands(Util.isTrue(el.getAttribute("MARKED_HANDS")));
		occurrence.setPassiveBaseArm(Util.isTrue(el.getAttribute("PASSIVE_BASE_ARM")));
		occurrence.setLeftRightHS(optional(el, "LEFT_RIGHT_HS"));
		occurrence.setStartEndHS(optional(el, "START_END_HS"));
		occurrence.setStartEndLeftHS(optional(el, "START_END_LEFT_HS"));
		occurrence.setStartEndRightHS(optional(el, "START_END_RIGHT_HS"));
		occurrence.setDomStartHS(optional(el, "DOM_START_HS"));
		occurrence.setDomEndHS(optional(el, "DOM_END_HS"));
		occurrence.setNondomStartHS(optional(el, "NONDOM_START_HS"));
		occurrence.setNondomEndHS(optional(el, "NONDOM_END_HS"));
		return occurrence;
	}

	/**
	 * An absent or empty attribute is a value the bank does not record, which the comparisons
	 * with annotated glosses skip.
	 */
	private String optional(Element el, String attr) {
		// Example: LEFT_RIGHT_HS="" and a missing LEFT_RIGHT_HS both yield null.
		String value = el.getAttribute(attr);
		return value.isEmpty() ? null : value;
	}
}
