/*
 * Drives the morphological/phonological dialog for a fingerspelled gloss and checks that palette
 * clicks, a letter button and typed letters build one ordered dominant-hand handshape sequence.
 * The gloss is drawn and the dialog opened first, and every Swing step then runs inside edt. After
 * Enter, the same sequence must reach the gloss's dependent handshape entity, and the sign type
 * must be fingerspelled.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import static edu.bu.signstream.grepresentation.fields.glossField.GlossFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Handshapes picked by clicks in each palette and by letters typed into the letters field, for a
 * fingerspelled gloss whose handshapes are a sequence.
 */
public class HandShapePaletteTest {

	/** A key typed into the field, handed to its key listeners as the focused field would. */
	private static void type(JTextField field, char c) {
		// KeyEvent requires VK_UNDEFINED as the key code of a KEY_TYPED event and throws
		// otherwise; the character itself travels in keyChar.
		KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c);
		// Only the listeners see this event, so any change to the field or the picks comes from
		// what they do with it.
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyTyped(typed);
		}
	}

	@Test
	public void handshapesPickedByClickAndTypedLetters() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.6, "fs-ACK");
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, 0.45);
		edt(() -> {
			// Nothing clicks this button, so the dialog has already chosen fingerspelled for this
			// gloss when it opens.
			assertTrue(button(dialog, "fingerspelled").isSelected());
			HandShapePanel hands = dialog.getHandShapePanel();
			press(find(hands, UnmarkedHandshapesPalette.class), "A");
			press(find(hands, NumbersHandshapesPallete.class), "3");

			JTextField field = find(hands, JTextField.class);
			// The letter buttons sit two containers above the text field, and pressing K there
			// writes the letter into the field.
			press(field.getParent().getParent(), "K");
			assertEquals("K", field.getText());
			type(field, 'c');
			type(field, 'z');
			// digits are kept out of the letters field
			field.replaceSelection("7");
			assertFalse(field.getText().contains("7"));

			// The picks are read from the panel's bean before Enter, in the order they were made.
			List<String> picked = hands.getHandShapeBean().getSelectedDomHandShapeImages().stream()
					.map(i -> i.getSS3FieldValue().getId()).collect(Collectors.toList());
			assertEquals(List.of("14", "2", "13", "3"), picked);

			button(dialog, "Enter").doClick();
			// After Enter the saved entity must hold the same IDs in the same order.
			assertEquals(List.of("14", "2", "13", "3"), gloss.getDependentHandShapeEntity().getSS3Entity().getItemsAsList()
					.stream().map(SS3Item::getId).collect(Collectors.toList()));
			assertEquals(SignType.FINGERSPELLED, gloss.getGlossEntityProperties().getSignType());
			return null;
		});
	}
}
