/*
 * Builds a fresh DOM for each save from the library's local entries only, sorted by ID, and hands
 * its root to XMLWriter.saveDocument, which makes it the document element and writes the file
 * named by getLocalParticipantsFileName. The element and attribute names are the ones SS3Parser
 * reads back, so a saved library reloads with the same entries. Global entries are never written
 * here.
 */
package edu.bu.signstream.common.db;

import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;

import java.util.ArrayList;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the local participant and annotator libraries back to their files. The global
 * libraries are only read.
 */
public class UtilityFilesXMLWriter {

	public UtilityFilesXMLWriter() {

	}

	/**
	 * Turns null into the empty string so every attribute is still written; a null year of birth,
	 * for example, becomes YEAR_OF_BIRTH with an empty value.
	 */
	private static String value(Object value) {
		return value == null ? "" : value.toString();
	}

	public void saveParticipantsLibrary(ParticipantsLibrary library) {
		String fileName = library.getLocalParticipantsFileName();
		Document doc = XMLWriter.createNewXMLDocument(fileName);
		Element root = doc.createElement("SIGNSTREAM-DATABASE");
		Element participantsEl = doc.createElement("PARTICIPANTS");
		root.appendChild(participantsEl);
		for (SS3Participant participant : sorted(library)) {
			Element pEl = doc.createElement("PARTICIPANT");
			pEl.setAttribute("ID", value(participant.getId()));
			pEl.setAttribute("LABEL", value(participant.getLabel()));
			pEl.setAttribute("FULL_NAME", value(participant.getFullName()));
			pEl.setAttribute("DOMINANT_HAND", value(participant.getDominantHand()));
			pEl.setAttribute("GENDER", value(participant.getGender()));
			pEl.setAttribute("NATIVE_LANGUAGE", value(participant.getNativeLanguage()));
			pEl.setAttribute("BACKGROUND", value(participant.getBackground()));
			pEl.setAttribute("COMMENTS", value(participant.getComments()));
			pEl.setAttribute("PARENT_INFO", value(participant.getParentsInfo()));
			pEl.setAttribute("YEAR_OF_BIRTH", value(participant.getYearOfBirth()));
			// Left out when null or empty; the parser sets the graph file ID only for a non-empty
			// attribute, so it stays unset after a reload.
			if (participant.getGraphFileID() != null && !participant.getGraphFileID().isEmpty()) {
				pEl.setAttribute("GRAPH_FILE_ID", participant.getGraphFileID());
			}
			participantsEl.appendChild(pEl);
		}
		// The document has no document element yet, so saveDocument attaches root before writing.
		XMLWriter.saveDocument(root, fileName);
	}

	/**
	 * The annotators library is a ParticipantsLibrary too; an annotator keeps only ID and LABEL.
	 */
	public void saveAnnotatorsLibrary(ParticipantsLibrary library) {
		// The target file comes from the same getter as for participants, the one parseLibrary
		// filled from its localFileName argument.
		String fileName = library.getLocalParticipantsFileName();
		Document doc = XMLWriter.createNewXMLDocument(fileName);
		Element root = doc.createElement("SIGNSTREAM-DATABASE");
		Element annotatorsEl = doc.createElement("ANNOTATORS");
		root.appendChild(annotatorsEl);
		for (SS3Participant annotator : sorted(library)) {
			Element aEl = doc.createElement("ANNOTATOR");
			aEl.setAttribute("ID", value(annotator.getId()));
			aEl.setAttribute("LABEL", value(annotator.getLabel()));
			annotatorsEl.appendChild(aEl);
		}
		XMLWriter.saveDocument(root, fileName);
	}

	/**
	 * Local entries ordered by ID, so the file does not change with the map's iteration order.
	 */
	private ArrayList<SS3Participant> sorted(ParticipantsLibrary library) {
		ArrayList<SS3Participant> list = new ArrayList<SS3Participant>(library.getLocalParticipants().values());
		// Sorting on value of the ID rather than the ID itself puts a null ID first, as the empty
		// string, instead of failing inside the comparison.
		list.sort(Comparator.comparing(p -> value(p.getId())));
		return list;
	}
}
