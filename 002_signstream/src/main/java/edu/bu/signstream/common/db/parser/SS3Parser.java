/*
 * Loads the utility files into library objects, each read through a fresh DOM parser that leaves
 * external entities unresolved. Participant and annotator libraries share one path: parseLibrary
 * reads the global file and then the local one with the same tag, keeps both file names, and fills
 * the global and local parts of the library separately. The media library is read as search
 * locations ordered by priority, and coding schemes are handed to SS3Reader. Read errors are
 * logged rather than thrown, so the library methods return a library even when a file is missing
 * or broken.
 */
package edu.bu.signstream.common.db.parser;

import edu.bu.signstream.common.db.ss3.SS3Reader;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.SerchableDirectory;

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
 * Reads the utility files kept in newXMLfiles: the participant and annotator libraries, the media
 * library and coding schemes.
 */
public class SS3Parser {

	public SS3Parser() {

	}

	private Document parse(String fileName) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new File(fileName));
	}

	/**
	 * Reads every element of the given tag from the file. A file that is missing or cannot be read
	 * gives an empty list, so a library always comes back even without its local file.
	 */
	private ArrayList<SS3Participant> parseParticipants(String fileName, String tag) {
		ArrayList<SS3Participant> participants = new ArrayList<SS3Participant>();
		// A null name counts as no file, so a library can be built with only a global or only a
		// local file.
		if (fileName == null || !new File(fileName).exists()) {
			return participants;
		}
		try {
			Document doc = parse(fileName);
			// getElementsByTagName searches the whole tree in document order, so matching elements
			// are found at any depth, not only under PARTICIPANTS or ANNOTATORS.
			NodeList nodes = doc.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				Element el = (Element) nodes.item(i);
				SS3Participant participant = new SS3Participant();
				// getAttribute gives the empty string for an absent attribute, so an annotator,
				// which has only ID and LABEL, gets the empty string in every other field.
				participant.setId(el.getAttribute("ID"));
				participant.setLabel(el.getAttribute("LABEL"));
				participant.setFullName(el.getAttribute("FULL_NAME"));
				participant.setDominantHand(el.getAttribute("DOMINANT_HAND"));
				participant.setGender(el.getAttribute("GENDER"));
				participant.setNativeLanguage(el.getAttribute("NATIVE_LANGUAGE"));
				participant.setBackground(el.getAttribute("BACKGROUND"));
				participant.setComments(el.getAttribute("COMMENTS"));
				participant.setParentsInfo(el.getAttribute("PARENT_INFO"));
				participant.setYearOfBirth(el.getAttribute("YEAR_OF_BIRTH"));
				String graphFileID = el.getAttribute("GRAPH_FILE_ID");
				if (!graphFileID.isEmpty()) {
					participant.setGraphFileID(graphFileID);
				}
				participants.add(participant);
			}
		} catch (Exception ex) {
			// Entries read before a failure stay in the returned list; the error is only logged.
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, "File [" + fileName + "] could not be parsed: " + ex.getMessage());
		}
		return participants;
	}

	private ParticipantsLibrary parseLibrary(String globalFileName, String localFileName, String tag) {
		ParticipantsLibrary library = new ParticipantsLibrary();
		library.setGlobalParticipantsFileName(globalFileName);
		library.setLocalParticipantsFileName(localFileName);
		// Global entries are added before local ones; the local file name kept here is the one
		// UtilityFilesXMLWriter writes back to.
		for (SS3Participant participant : parseParticipants(globalFileName, tag)) {
			library.addGlobalParticipant(participant);
		}
		for (SS3Participant participant : parseParticipants(localFileName, tag)) {
			library.addLocalParticipant(participant);
		}
		return library;
	}

	public ParticipantsLibrary parseParticipantsLibrary(String globalFileName, String localFileName) {
		return parseLibrary(globalFileName, localFileName, "PARTICIPANT");
	}

	public ParticipantsLibrary parseAnnotatorsLibrary(String globalFileName, String localFileName) {
		return parseLibrary(globalFileName, localFileName, "ANNOTATOR");
	}

	/**
	 * Reads the search locations in PRIORITY order. Relative paths are resolved against the
	 * working directory, the base SS4Writer.saveMediaLibrary writes them against.
	 */
	public SS3MediaLibrary parseMediaLibrary(String fileName) {
		SS3MediaLibrary library = new SS3MediaLibrary(fileName);
		// Without the file the library is empty but still carries its file name.
		if (!new File(fileName).exists()) {
			return library;
		}
		try {
			Document doc = parse(fileName);
			NodeList nodes = doc.getElementsByTagName("SEARCH_LOCATION");
			ArrayList<Element> locations = new ArrayList<Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				locations.add((Element) nodes.item(i));
			}
			// The sort is stable, so equal priorities keep document order; a missing PRIORITY
			// counts as 0, so PRIORITY 2, none, 1 is read as none, 1, 2.
			locations.sort(Comparator.comparingInt(el -> parseInt(el.getAttribute("PRIORITY"))));

			File baseDir = new File(System.getProperty("user.dir"));
			for (Element el : locations) {
				File dir = new File(el.getAttribute("PATH"));
				// An absolute PATH is kept as it is; either way normalize then drops . and ..
				// segments, so a relative a/../media ends up as media under the working directory.
				if (!dir.isAbsolute()) {
					dir = new File(baseDir, el.getAttribute("PATH"));
				}
				// Only Y or y makes a location searchable; any other value or no attribute means
				// not searchable.
				boolean searchable = "Y".equalsIgnoreCase(el.getAttribute("LOOKUP"));
				// SEARCH_COUNT uses the same 0 default as PRIORITY.
				int searchCount = parseInt(el.getAttribute("SEARCH_COUNT"));
				library.addDirectoryToSearch(new SerchableDirectory(dir.toPath().normalize().toString(), searchable, searchCount));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, "Media library [" + fileName + "] could not be parsed: " + ex.getMessage());
		}
		return library;
	}

	/**
	 * A missing or non-numeric value counts as 0.
	 */
	private static int parseInt(String value) {
		try {
			// trim lets padded numbers such as " 3 " parse as 3; an absent attribute arrives as
			// the empty string and falls into the catch.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public SS3CodingScheme parseSS3CodingScheme(String fileName) {
		// A new SS3Reader is made per call, and its result, whatever it is, is returned unchanged.
		return new SS3Reader().parseCodingScheme(fileName);
	}
}
