package edu.bu.signstream.common.util.vo.ss3;

/**
 * A reference to a file used by a collection, such as a coding scheme.
 */
public class Reference {
	/**
	 * All three start empty rather than null, so getters return strings unless a setter is given
	 * null.
	 */
	private String id = "";
	private String fileName = "";
	private String signature = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
