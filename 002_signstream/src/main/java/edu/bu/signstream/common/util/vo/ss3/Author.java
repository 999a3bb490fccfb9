package edu.bu.signstream.common.util.vo.ss3;

/**
 * An author of a coding scheme, given by participant ID.
 */
public class Author {
	/**
	 * Starts empty rather than null, so the getter returns a string until given null.
	 */
	private String participantID = "";

	public String getParticipantID() {
		return participantID;
	}

	public void setParticipantID(String participantID) {
		this.participantID = participantID;
	}
}
