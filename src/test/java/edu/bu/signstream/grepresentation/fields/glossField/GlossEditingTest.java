package edu.bu.signstream.grepresentation.fields.glossField;

import static edu.bu.signstream.grepresentation.fields.glossField.GlossFixture.*;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.backToDatabaseView;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.mouse;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.openUtterance;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.x;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.MorphologicalPhonologicalInfoDialog;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.UnmarkedHandshapesPalette;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * Glosses drawn, entered, timed and joined with the mouse in the dominant gloss row of the utterance
 * view.
 */
public class GlossEditingTest {

	/**
	 * In a freshly opened utterance the dominant gloss row is shown, and an Alt-drag in it and
	 * typed text make a gloss; its onset and offset are added from its context menu, and an offset
	 * running into the next gloss is refused. A handshape given before or after them makes a hand
	 * event over the gloss's main item alone, and the saved collection opens without validation
	 * changes.
	 */
	@Test
	public void newGlossWithOnsetAndOffset() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.5, "BOOK");
		GlossChainedEventsEntity next = drawGloss(dom, 0.53, 0.65, "READ");
		edt(() -> {
			assertEquals(List.of(gloss, next), dom.getGlossField().getEntities());
			assertEquals("BOOK", gloss.getText());
			assertEquals(timeAtX(x(0.3)), gloss.getStartTimeInfo());
			assertEquals(timeAtX(x(0.5)), gloss.getEndTimeInfo());
			assertFalse("the gloss lies in the first utterance", gloss.getParentEntities().isEmpty());
			return null;
		});

		// The second gloss gets its handshape before its offset exists and the first gets its own
		// only after its onset, so the final check covers both orders.
		giveHandshape(dom, next, 0.6);
		// 0.4 s lies inside BOOK (0.3 to 0.5 s), so the menu and the onset it adds belong to BOOK.
		rightClick(dom, 0.4);
		edt(() -> {
			popupItem(ChainedEventsEntity.ADD_ONSET).doClick();
			return null;
		});
		// 0.6 s lies inside READ (0.53 to 0.65 s), so the offset goes to READ.
		rightClick(dom, 0.6);
		edt(() -> {
			popupItem(ChainedEventsEntity.ADD_OFFSET).doClick();
			// Adding an onset or offset keeps the main item's times: the onset ends and the offset
			// starts where the text value does.
			assertEquals(gloss.getOnset().getEndTimeInfo(), gloss.getTextValue().getStartTimeInfo());
			assertEquals(next.getOffset().getStartTimeInfo(), next.getTextValue().getEndTimeInfo());
			// The item order is onset, main item, offset, and it is compared in full.
			assertEquals(List.of(ChainedEventsEntity.ONSET_ID, gloss.getTextValue().getID()), itemIDs(gloss.getSS3Entity()));
			assertEquals(List.of(next.getTextValue().getID(), ChainedEventsEntity.OFFSET_ID), itemIDs(next.getSS3Entity()));
			// the reader and validator know the onset and offset items by their text
			assertEquals("Onset", gloss.getSS3Entity().getItemsAsList().get(0).getText());
			assertEquals("Offset", next.getSS3Entity().getItemsAsList().get(1).getText());
			return null;
		});

		// BOOK ends 0.03 s before READ starts, and an offset on BOOK would run into READ.
		rightClick(dom, 0.45);
		// Run as a task so that expectMessage can meet the error message before the click is
		// awaited.
		Task refused = later(() -> {
			try {
				popupItem(ChainedEventsEntity.ADD_OFFSET).doClick();
			} catch (Exception e) {
				// A missing menu item is rethrown unchecked so it still fails the test from inside
				// the task.
				throw new AssertionError(e);
			}
		});
		expectMessage("Error", ErrorMessages.CHAINS_CANNOT_OVERLAP);
		refused.await();
		edt(() -> {
			// A refused offset leaves nothing behind on the gloss.
			assertNull(gloss.getOffset());
			return null;
		});
		giveHandshape(dom, gloss, 0.4);
		assertHandsOnMainItems(gloss, next);

		saveAndReopen();
		// The entities are read back in time order, BOOK first.
		List<?> read = edt(() -> openUtterance(0).getSegments().get(0).getField("10000").getEntities());
		GlossChainedEventsEntity book = (GlossChainedEventsEntity) read.get(0);
		GlossChainedEventsEntity readNext = (GlossChainedEventsEntity) read.get(1);
		edt(() -> {
			assertEquals("Onset", book.getOnset().getText());
			assertEquals("Offset", readNext.getOffset().getText());
			return null;
		});
		// The hand events must still span only the main items after the onset and offset are read
		// back.
		assertHandsOnMainItems(book, readNext);
	}

	/** Handshape "B" given to a gloss in the dialog that a double click on it opens. */
	private static void giveHandshape(GlossFieldWrapper dom, GlossChainedEventsEntity gloss, double seconds) throws Exception {
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, seconds);
		edt(() -> {
			press(find(dialog.getHandShapePanel(), UnmarkedHandshapesPalette.class), "B");
			button(dialog, "Enter").doClick();
			return null;
		});
	}

	/** Each gloss's hand event spans its main item, without the onset and offset. */
	private static void assertHandsOnMainItems(GlossChainedEventsEntity... glosses) throws Exception {
		edt(() -> {
			for (GlossChainedEventsEntity gloss : glosses) {
				ChainedEventsEntity hand = gloss.getDependentHandEntity();
				assertEquals(List.of(gloss.getTextValue().getStartTimeInfo(), gloss.getTextValue().getEndTimeInfo()),
						List.of(hand.getStartTimeInfo(), hand.getEndTimeInfo()));
				assertNull(hand.getOnset());
				assertNull(hand.getOffset());
			}
			return null;
		});
	}

	/** A double click beside the glosses and the text typed for it. */
	private static void enterText(GlossFieldWrapper dom, double seconds, String text) throws Exception {
		click(dom, seconds, 2);
		edt(() -> {
			NewGlossChainedEvent typing = dom.getGlossField().getNewGlossChainedEvent();
			// Unlike an Alt-drag, a double click beside the glosses gives a text with no times and
			// no entity.
			assertNull("no gloss is made for an entered text", typing.getEntity());
			typing.getTextField().setText(text);
			typing.getTextField().postActionEvent();
			return null;
		});
	}

	/**
	 * Absolute seconds, for comparing with the times the toolbar set.
	 */
	private static double seconds(Time t) {
		return t.absolute().as(TimeUnit.SECOND);
	}

	/**
	 * A double click beside the glosses enters a text without times; a click makes
	 * it the media toolbar's selected event, Set Start turns it into a gloss at the player's time
	 * and Set End ends that gloss; a click on the gloss selects its text value for the toolbar. A
	 * text left as it is is saved and read back as a text.
	 */
	@Test
	public void enteredTextBecomesGloss() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		enterText(dom, 0.25, "JOHN");
		EnteredText texts = edt(() -> dom.getGlossField().getGlossChainedEventsEntityCollection().getEnteredText());
		// A single click on the text selects it, in the field and in the media toolbar.
		click(dom, 0.25, 1);
		edt(() -> {
			assertEquals(texts.getEnteredText(), texts.getSelectedText());
			assertSame(texts.getEnteredText().get(0), SS3Singleton.getMediaToolBar().selectedEvent());
			// a text has no start to move a step
			assertFalse(button(SS3Singleton.getMediaToolBar(), "S>").isEnabled());
			return null;
		});
		// Each press is awaited so that the gloss exists before Set End acts on it.
		press(0.6, "Set Start").await();
		press(0.68, "Set End").await();
		GlossChainedEventsEntity gloss = edt(() -> {
			// A text that became a gloss leaves the entered texts.
			assertTrue(texts.getEnteredText().isEmpty());
			return (GlossChainedEventsEntity) dom.getGlossField().getEntities().get(0);
		});
		// 0.64 s lies midway in the new gloss (0.6 to 0.68 s).
		click(dom, 0.64, 1);
		edt(() -> {
			assertEquals("JOHN", gloss.getText());
			// time() rounds to whole milliseconds, so 0.6 s is 600 ms and is compared within 1e-6.
			assertEquals(0.6, seconds(gloss.getStartTimeInfo()), 1e-6);
			assertEquals(0.68, seconds(gloss.getEndTimeInfo()), 1e-6);
			assertSame(gloss.getTextValue(), SS3Singleton.getMediaToolBar().selectedEvent());
			assertSame(gloss.getTextValue(), dom.getSelectedEvent());
			return null;
		});

		// MARY is left as a text, with no times, to check that texts are saved too.
		enterText(dom, 0.45, "MARY");
		// Leaving the utterance view saves the macro unit.
		backToDatabaseView();
		Segment reloaded = edt(() -> openUtterance(0).getSegments().get(0));
		edt(() -> {
			GlossField read = (GlossField) reloaded.getField("10000");
			// Only JOHN is an entity; MARY comes back among the entered texts.
			assertEquals(1, read.getEntities().size());
			List<Text> kept = read.getGlossChainedEventsEntityCollection().getEnteredText().getEnteredText();
			assertEquals(List.of("MARY"), kept.stream().map(Text::getText).collect(Collectors.toList()));
			return null;
		});
	}

	/**
	 * Set Start on a selected text at a time inside a gloss is refused and keeps the
	 * text; the text's context menu deletes it.
	 */
	@Test
	public void enteredTextOverlapRefusedAndDeleted() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity book = drawGloss(dom, 0.3, 0.5, "BOOK");
		enterText(dom, 0.6, "MARY");
		EnteredText texts = edt(() -> dom.getGlossField().getGlossChainedEventsEntityCollection().getEnteredText());
		click(dom, 0.6, 1);
		// 0.4 s lies inside BOOK (0.3 to 0.5 s), so Set Start on the selected text is refused.
		Task refused = press(0.4, "Set Start");
		expectMessage("Error", ErrorMessages.CHAINS_CANNOT_OVERLAP);
		refused.await();
		edt(() -> {
			assertEquals(List.of(book), dom.getGlossField().getEntities());
			assertEquals(1, texts.getEnteredText().size());
			return null;
		});

		rightClick(dom, 0.6);
		edt(() -> {
			popupItem("Delete").doClick();
			return null;
		});
		edt(() -> {
			// The confirmation may be in any window; get() fails the test if no Proceed button is
			// showing.
			Arrays.stream(Window.getWindows()).flatMap(w -> findAll(w, AbstractButton.class).stream())
					.filter(b -> b.isShowing() && "Proceed".equals(b.getText())).findFirst().get().doClick();
			assertTrue(texts.getEnteredText().isEmpty());
			return null;
		});
	}

	/**
	 * A Shift-drag over two glosses joins them into a compound, which is saved with the macro
	 * unit when leaving the utterance view and read back when entering it again.
	 */
	@Test
	public void compoundIsMarkedAndSaved() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity first = drawGloss(dom, 0.25, 0.4, "SUN");
		GlossChainedEventsEntity second = drawGloss(dom, 0.45, 0.6, "RISE");
		SegmentGraphicRepresentation pane = glossPane();
		int y = row(dom);
		// Pressed inside SUN (0.25 to 0.4 s) and released inside RISE (0.45 to 0.6 s).
		mouse(pane, MouseEvent.MOUSE_PRESSED, x(0.3), y, InputEvent.SHIFT_DOWN_MASK, 1);
		mouse(pane, MouseEvent.MOUSE_DRAGGED, x(0.5), y, InputEvent.SHIFT_DOWN_MASK, 1);
		mouse(pane, MouseEvent.MOUSE_RELEASED, x(0.5), y, InputEvent.SHIFT_DOWN_MASK, 1);
		edt(() -> {
			assertSame(second, first.getEndCompound());
			assertSame(first, second.getStartCompound());
			return null;
		});

		backToDatabaseView();
		Segment reloaded = edt(() -> openUtterance(0).getSegments().get(0));
		edt(() -> {
			ArrayList<GlossChainedEventsEntity> glosses = ((GlossField) reloaded.getField("10000"))
					.getGlossChainedEventsEntityCollection().getEntities();
			assertEquals(List.of("SUN", "RISE"), glosses.stream().map(g -> g.getText()).collect(Collectors.toList()));
			// The read gloss is a new object, so the compound links come from the saved data.
			assertNotSame(first, glosses.get(0));
			assertSame(glosses.get(0), glosses.get(1).getStartCompound());
			assertSame(glosses.get(1), glosses.get(0).getEndCompound());
			return null;
		});
	}
}
