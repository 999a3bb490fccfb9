package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.common.db.parser.SS3Parser;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;

/**
 * Keeps the participant and annotator libraries loaded last, and the request handler that builds
 * the utterance view.
 */
public class Manager {

	private final SS3Parser parser = new SS3Parser();
	private final RequestHandler requestHandler = new RequestHandler();
	/**
	 * Both libraries start out empty, so the getters never return null before a load. Each load
	 * replaces the whole library instead of merging into it.
	 */
	private ParticipantsLibrary participantsLibrary = new ParticipantsLibrary();
	private ParticipantsLibrary annotatorsLibrary = new ParticipantsLibrary();

	/**
	 * Replaces the loaded participants library with the one read from the two files.
	 */
	public void loadParticipantsLibrary(String globalFileName, String localFileName) {
		participantsLibrary = parser.parseParticipantsLibrary(globalFileName, localFileName);
	}

	/**
	 * Same replacement rule as for the participants library.
	 */
	public void loadAnnotatorsLibrary(String globalFileName, String localFileName) {
		annotatorsLibrary = parser.parseAnnotatorsLibrary(globalFileName, localFileName);
	}

	public ParticipantsLibrary getLoadedParticipantsLibrary() {
		return participantsLibrary;
	}

	public ParticipantsLibrary getLoadedAnnotatorsLibrary() {
		return annotatorsLibrary;
	}

	public RequestHandler getRequestHandler() {
		return requestHandler;
	}
}
