package edu.bu.signstream.common.util.vo.ss3.db;

/**
 * The free-text note of a segment tier.
 */
public class SS3GlossWindowItemNote
{
	/**
	 * Starts empty rather than null. The setter stores whatever it is given, null included.
	 */
	private String note = "";

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
}
