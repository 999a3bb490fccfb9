package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.common.files.SSResources;

/**
 * Remembers the folder the last media file was picked from, so the next file dialog opens there.
 */
public class MediaFilesLocator {

	/**
	 * Until a media file has been picked, file dialogs open at the resources root path.
	 */
	private String lastLoadedDirectory = SSResources.rootPath;

	public String getLastLoadedDirectory() {
		return lastLoadedDirectory;
	}

	public void setLastLoadedDirectory(String directory) {
		this.lastLoadedDirectory = directory;
	}
}
