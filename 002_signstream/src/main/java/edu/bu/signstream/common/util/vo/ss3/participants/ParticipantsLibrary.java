/*
 * Keeps two participant maps keyed by participant ID, a local one and a global one, along with two
 * file names that this class only stores and never reads. getParticipant tries the local map first
 * and then the global one, and edits only touch entries that are already local.
 */
package edu.bu.signstream.common.util.vo.ss3.participants;

import java.util.HashMap;

public class ParticipantsLibrary {
	/**
	 * Keyed by SS3Participant.getId(); adding a participant whose ID is already present replaces
	 * the earlier one.
	 */
	private HashMap<String, SS3Participant> localParticipants;
	private HashMap<String, SS3Participant> globalParticipants;
	private String globalParticipantsFileName;
	private String localParticipantsFileName;

	public ParticipantsLibrary() {
		localParticipants = new HashMap<String, SS3Participant>();
		globalParticipants = new HashMap<String, SS3Participant>();
		globalParticipantsFileName=null;
		localParticipantsFileName=null;
	}

	public String getGlobalParticipantsFileName() {
		return globalParticipantsFileName;
	}

	public void setGlobalParticipantsFileName(String globalParticipantsFileName) {
		this.globalParticipantsFileName = globalParticipantsFileName;
	}

	public String getLocalParticipantsFileName() {
		return localParticipantsFileName;
	}

	public void setLocalParticipantsFileName(String localParticipantsFileName) {
		this.localParticipantsFileName = localParticipantsFileName;
	}
 
	public void addLocalParticipant(SS3Participant p) {
		localParticipants.put(p.getId(), p);
	}

	public SS3Participant getLocalParticipant(String participantID) {
		return localParticipants.get(participantID);
	}

	public SS3Participant removeLocalParticipant(String participantID) {
		return localParticipants.remove(participantID);
	}

	/**
	 * Returns the live map, so changes made by callers alter this library directly.
	 */
	public HashMap<String, SS3Participant> getLocalParticipants() {
		return localParticipants;
	}

	public void setLocalParticipants(HashMap<String, SS3Participant> localParticipants) {
		this.localParticipants = localParticipants;
	}

	public void addGlobalParticipant(SS3Participant p) {
		globalParticipants.put(p.getId(), p);
	}

	public HashMap<String, SS3Participant> getGlobalParticipants() {
		return globalParticipants;
	}

	public void setGlobalParticipants(HashMap<String, SS3Participant> globalParticipants) {
		this.globalParticipants = globalParticipants;
	}

	public boolean isLocalParticipant(String participantID) {
		return (localParticipants.get(participantID) != null);
	}

	public boolean isGlobalParticipant(String participantID) {
		return (globalParticipants.get(participantID) != null);
	}

	/**
	 * An ID found in neither map yields a new SS3Participant with dominant hand "R". That object
	 * is added to neither map, so repeated calls for an unknown ID return distinct objects.
	 */
	public SS3Participant getParticipant(String participantID) {
		SS3Participant result = localParticipants.get(participantID);
		if(result != null)
			return result;
		result = globalParticipants.get(participantID);
		if(result != null)
			return result;

		result = new SS3Participant();
		result.setDomHand("R");

		return result;
	}
	/**
	 * Replaces an existing local entry only. A participant whose ID is absent from the local map,
	 * including one held only in the global map, is ignored.
	 */
	public void editParticipant(SS3Participant p) {
		if (!isLocalParticipant(p.getId()))
			return;
		localParticipants.put(p.getId(), p);
	}
}
