package edu.bu.signstream.common.util.vo.ss3.codingScheme;

/**
 * Holds the default coding scheme, read at startup.
 */
public class SS3CodingSchemeCollection {
	/**
	 * Must be set before any macro unit asks for its profile or coding scheme.
	 */
	private SS3CodingScheme defaultCodingScheme = null;

	public SS3CodingScheme getDefaultCodingScheme() {
		return defaultCodingScheme;
	}

	public void setDefaultCodingScheme(SS3CodingScheme scheme) {
		this.defaultCodingScheme = scheme;
	}
}
