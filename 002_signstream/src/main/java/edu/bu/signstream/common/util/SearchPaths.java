package edu.bu.signstream.common.util;

import edu.bu.signstream.common.files.SSResources;

/**
 * The folders searched for sign bank files and for images.
 */
public class SearchPaths {

	/**
	 * Read when the object is created; a later change to SSResources does not reach an existing
	 * instance.
	 */
	private final String signBankPath = SSResources.signbankPath;
	private final String imagesPath = SSResources.resourcesPath;

	public String getSignBankPath() {
		return signBankPath;
	}

	public String getImagesPath() {
		return imagesPath;
	}
}
