package edu.bu.signstream.grepresentation.reguestsHandler;

/**
 * Tracks whether the loaded collection has changes that are not saved yet.
 */
public class ApplicationStateController {

	/**
	 * Starts false; only the setter changes it.
	 */
	private boolean loadedCollectionUpdated = false;

	public boolean isLoadedCollectionUpdated() {
		return loadedCollectionUpdated;
	}

	public void setLoadedCollectionUpdated(boolean updated) {
		this.loadedCollectionUpdated = updated;
	}
}
