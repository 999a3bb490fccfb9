/*
 * Removes digit characters from text typed or pasted into a Swing document before the text is
 * stored, by passing the filtered text on to the normal insert and replace paths.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps digits out of the letters field of a handshape palette.
 */
public class NonNumericFilter extends DocumentFilter {

	public NonNumericFilter() {
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		super.insertString(fb, offset, removeDigits(text), attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// A replacement made only of digits still deletes the selected length, because the empty
		// filtered string takes its place.
		super.replace(fb, offset, length, removeDigits(text), attrs);
	}

	private static String removeDigits(String text) {
		// Null text is passed on unchanged rather than turned into an empty string.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Character.isDigit accepts any Unicode digit, not only 0-9; for example, "a1b2"
			// becomes "ab".
			if (!Character.isDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
