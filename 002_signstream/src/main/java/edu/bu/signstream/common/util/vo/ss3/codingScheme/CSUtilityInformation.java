/*
 * Carries a coding scheme's name as a single mutable property.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme;

/**
 * Descriptive information about a coding scheme.
 */
public class CSUtilityInformation {
	/**
	 * Stays null until set, so callers must allow for a scheme with no name.
	 */
	private String codingSchemeName = null;

	public String getCodingSchemeName() {
		return codingSchemeName;
	}

	public void setCodingSchemeName(String codingSchemeName) {
		this.codingSchemeName = codingSchemeName;
	}
}
