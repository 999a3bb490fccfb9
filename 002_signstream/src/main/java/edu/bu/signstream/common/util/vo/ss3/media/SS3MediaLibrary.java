package edu.bu.signstream.common.util.vo.ss3.media;

import edu.bu.signstream.ui.SerchableDirectory;

import java.util.ArrayList;

/**
 * The folders searched for media files that are not where a macro unit expects them, in the
 * order of their priority, and the file the list is stored in.
 */
public class SS3MediaLibrary {
	private final String fileName;
	private final ArrayList<SerchableDirectory> directoriesToSearch = new ArrayList<SerchableDirectory>();

	public SS3MediaLibrary(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void addDirectoryToSearch(SerchableDirectory directory) {
		// Appended at the lowest priority. The same directory can be added more than once.
		directoriesToSearch.add(directory);
	}

	/**
	 * Returns the live list, highest priority first.
	 */
	public ArrayList<SerchableDirectory> getDirectoriesToSearch() {
		// The list order is the search priority, so reordering it in place changes which folder is
		// searched first.
		return directoriesToSearch;
	}
}
