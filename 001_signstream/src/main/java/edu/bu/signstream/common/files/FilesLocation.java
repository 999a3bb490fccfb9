/*
 * Holds the platform file separator and the database location last opened, which starts at the
 * collection folder computed by SSResources and can be replaced through the setter.
 */
package edu.bu.signstream.common.files;

public class FilesLocation
{

	private String fileSeparator = System.getProperty("file.separator","/");
	

	//defaults
	public static final String defaultDatabaseLocation = SSResources.collectionPath;
	
	
	private String lastOpenedDatabaseLocation = defaultDatabaseLocation;
	
	public String getFileSeparator() {
		return fileSeparator;
	}

	public String getLastOpenedDatabaseLocation() {
		return lastOpenedDatabaseLocation;
	}

	public void setLastOpenedDatabaseLocation(String lastOpenedDatabaseLocation) {
		this.lastOpenedDatabaseLocation = lastOpenedDatabaseLocation;
	}

	
}
