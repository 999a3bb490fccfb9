package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Picks the handshape of each letter typed in the letters field of a palette, as a click on its
 * label would. Letters without a handshape are not entered.
 */
public class LetterTypedListener implements KeyListener {
	private final PaletteUtil paletteUtil;

	public LetterTypedListener(PaletteUtil paletteUtil) {
		this.paletteUtil = paletteUtil;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Control characters such as backspace are left to the field.
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
			return;
		}
		String letter = String.valueOf(c);
		// Tries the letter as typed, then in upper case, then in lower case.
		if (!paletteUtil.containsLetter(letter)) {
			letter = letter.toUpperCase();
		}
		if (!paletteUtil.containsLetter(letter)) {
			letter = letter.toLowerCase();
		}
		SS3FieldValue value = paletteUtil.getFieldValueForLetter(letter);
		if (value == null) {
			// Consuming keeps a letter without a handshape out of the field.
			e.consume();
			return;
		}
		paletteUtil.getHandShapePalletClient().setItem(value);
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
