package edu.bu.signstream.common.util.signbank;

import java.util.ArrayList;

/**
 * The sign bank resource files, named relative to the sign bank folder, in priority order: the
 * first one is consulted first.
 */
public class SignBankResourceCollection {
	private ArrayList<String> resourceFileNames = new ArrayList<String>();

	public SignBankResourceCollection() {

	}

	public void addResource(String fileName) {
		// Appended last, so the new file has the lowest priority; duplicates are kept.
		resourceFileNames.add(fileName);
	}

	/**
	 * Returns the live list, so a caller's edits change this collection and its priority order.
	 */
	public ArrayList<String> getResourceFileNames() {
		return resourceFileNames;
	}
}
