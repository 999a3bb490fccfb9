/*
 * Holds a note's fields as plain string properties with a getter and setter each. Every field
 * starts as an empty string, not null, so a note that was never filled returns empty text from
 * each getter. The times are kept as strings; nothing here parses them or checks their format.
 */
package edu.bu.signstream.common.util.vo.ss3.note;

/**
 * A note written by a coder, with its subject, body and creation and update times.
 */
public class SS3Note {
	private String id = "";
	private String coderID = "";
	private String subject = "";
	private String body = "";
	private String timeCreated = "";
	private String timeUpdated = "";

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getCoderID() {
		return coderID;
	}

	public void setCoderID(String coderID) {
		this.coderID = coderID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	public String getTimeUpdated() {
		return timeUpdated;
	}

	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}
}
