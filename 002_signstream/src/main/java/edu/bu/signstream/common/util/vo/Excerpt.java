package edu.bu.signstream.common.util.vo;

import java.util.ArrayList;

/**
 * The entry of a macro unit in the collection tree: its number, its label and the IDs of its
 * media files.
 */
public class Excerpt {
	private String id;
	private String excerpt;
	private String path = null;
	/**
	 * Holds media file ID strings; this class only ever adds strings to it.
	 */
	private ArrayList<Object> mediaFiles = new ArrayList<Object>();

	public Excerpt(String id, String excerpt) {
		this.id = id;
		this.excerpt = excerpt;
	}

	public String getID() {
		return id;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	/**
	 * The file the excerpt was read from.
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ArrayList<Object> getMediaFiles() {
		return mediaFiles;
	}

	public void setMediaFiles(ArrayList<String> mediaFileIDs) {
		// Copies the given IDs, so later changes to the caller's list do not reach the excerpt.
		this.mediaFiles = new ArrayList<Object>(mediaFileIDs);
	}

	/**
	 * Adds the ID unless the excerpt already lists it.
	 */
	public void addOrOverrideMediaFileID(String mediaFileID) {
		// contains compares with equals, so an equal ID string is never listed twice.
		if (!mediaFiles.contains(mediaFileID)) {
			mediaFiles.add(mediaFileID);
		}
	}

	/**
	 * The label shown in the collection tree.
	 */
	public String toString() {
		return excerpt;
	}
}
