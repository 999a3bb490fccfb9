/*
 * Computes the folder paths the program reads from once, at class load: library, resources and
 * root, then the XML, signbank and database folders under the root, printing each to standard
 * output. The icon helper loads image files from the resources folder computed here.
 */
package edu.bu.signstream.common.files;

import java.nio.file.Paths;

import javax.swing.ImageIcon;

public class SSResources {

	public static String libPath;
	public static String resourcesPath;
	public static String rootPath;
	public static final String xmlPath;
	public static final String signbankPath;
	public static final String collectionPath;
	
	static {
		String userDir = normalize(System.getProperty("user.dir"));
		boolean bundled = System.getProperty("bundle") != null;
		
		// When the bundle system property is set, each path is taken relative to the parent of the
		// working directory and normalized to an absolute form; otherwise the paths sit directly
		// under the working directory as given.
		if (bundled) {
			libPath = normalize(userDir + "/../lib");
			resourcesPath = normalize(userDir + "/../Resources");
			rootPath = normalize(userDir + "/../../..");
		} else {
			libPath = userDir + "/lib";
			resourcesPath = userDir + "/resources";
			rootPath = userDir;
		}
		
		xmlPath = rootPath + "/newXMLfiles";
		signbankPath = rootPath + "/signbank";
		collectionPath = rootPath + "/SignStreamDatabases";
		
		System.out.println("libPath = "+libPath);
		System.out.println("resourcesPath = "+resourcesPath);
		System.out.println("xmlPath = "+xmlPath);
		System.out.println("signbankPath = "+signbankPath);
		System.out.println("collectionPath = "+collectionPath);
		
	}

	private static String normalize(String path) {
		return Paths.get(path).normalize().toAbsolutePath().toString();
	}
	
	public static ImageIcon icon(String icon) {
		// Any exception from building the icon yields null rather than propagating to the caller.
		try { return new ImageIcon(resourcesPath + "/icons/" + icon); } catch (Exception e) { return null; }
	}
	
}
