/*
 * Exercises the dialog that a double click on a gloss opens: each test draws a gloss on a segment,
 * opens the dialog over it, and drives buttons, palettes and combo boxes inside edt. It then
 * checks the gloss's dependent entities, its properties and the SS3Entity it saves. Where the
 * dialog must show an error, the action is started with later, the message is met with
 * expectMessage, and only then is the task awaited; every such test here keeps that order. Tests
 * that end without pressing Enter call discardChanges on the dialog.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import static edu.bu.signstream.grepresentation.fields.glossField.GlossFixture.*;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.backToDatabaseView;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.openUtterance;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A gloss's hands, handshapes, location and sign type, and the IPA keyboard, through the
 * morphological/phonological dialog that a double click on a gloss opens, and its Enter button.
 */
public class MorphologicalPhonologicalInfoDialogTest {

	/**
	 * Maps palette selections to their field-value IDs in selection order, so they compare
	 * directly with itemIDs of the saved entities.
	 */
	private static List<String> ids(List<HandShapeImage> images) {
		return images.stream().map(i -> i.getSS3FieldValue().getId()).collect(Collectors.toList());
	}

	/**
	 * A two-handed gloss with different handshapes per hand, a location and a sign type; Enter
	 * gives the gloss the gloss of the other hand, both hand chains and handshapes, the location
	 * and the sign type, all named in the saved gloss. Going back to one hand removes the other
	 * hand's entities.
	 */
	@Test
	public void enteredInformationReachesDependentEntities() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.5, "BOOK");
		// The time 0.4 lies inside the 0.3–0.5 gloss, so the dialog opens on BOOK.
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, 0.4);
		edt(() -> {
			// Lexical and name sign are both checked later on the sign type entity.
			button(dialog, "lexical").doClick();
			button(dialog, "Name sign").doClick();
			HandShapePanel hands = dialog.getHandShapePanel();
			button(hands, "Two-handed").doClick();
			// With different handshapes per hand, the B pick goes only to the dominant hand; the
			// hand button then sends the V/2 pick to the non-dominant hand.
			hands.setSelectedSameDifDomNdomHandshapes(DomNdomHandshapesType.DIFFERENT);
			press(find(hands, UnmarkedHandshapesPalette.class), "B");
			button(hands, "Non-dominant hand").doClick();
			press(find(hands, NumbersHandshapesPallete.class), "V/2");
			List<LocationType> types = SS3Singleton.getLocationConfig().getLocationTypes();
			// The first location type gets region 2 and the second gets region 3, which later
			// become the two location events in that order.
			dialog.getLocationComboBox(types.get(0)).setSelectedItem(SS3Singleton.getLocationConfig().getRegion("2"));
			dialog.getLocationComboBox(types.get(1)).setSelectedItem(SS3Singleton.getLocationConfig().getRegion("3"));
			button(dialog, "Enter").doClick();
			// Accepted input closes the dialog, while a refused one keeps it open.
			assertFalse(dialog.isVisible());

			// Enter creates the other hand's gloss in field 10001, and the two glosses point to
			// each other through getDependentGlossEntity.
			GlossChainedEventsEntity ndom = gloss.getDependentGlossEntity();
			assertSame(segment.getField("10001"), ndom.getField());
			assertSame(gloss, ndom.getDependentGlossEntity());
			assertEquals("BOOK", ndom.getText());
			assertTrue(gloss.isLockedDomNdomAlignments());
			// Each hand gets its own hand entity, in fields 10501 and 10502.
			assertSame(segment.getField("10501"), gloss.getDependentHandEntity().getField());
			assertSame(segment.getField("10502"), ndom.getDependentHandEntity().getField());
			assertEquals(List.of("20"), itemIDs(gloss.getDependentHandShapeEntity().getSS3Entity()));
			assertEquals(List.of("77"), itemIDs(ndom.getDependentHandShapeEntity().getSS3Entity()));
			assertSame(segment.getField("2000"), ndom.getDependentHandShapeEntity().getField());

			LocationEntity location = gloss.getDependentLocationEntity();
			assertSame(segment.getField("25000"), location.getField());
			// Only the dominant gloss carries the location.
			assertNull(ndom.getDependentLocationEntity());
			assertEquals(List.of("2", "3"),
					location.getEvents().stream().map(e -> e.getLocation().getId()).collect(Collectors.toList()));
			LocationEvent end = location.getEvents().get(1);
			// The second location event ends where the gloss ends.
			assertEquals(gloss.getEndTimeInfo(), end.getEndTimeInfo());

			SignTypeEntity signType = gloss.getDependentSignTypeEntity();
			assertSame(segment.getField("26000"), signType.getField());
			assertSame(gloss, signType.getRefGlossEntity());
			assertEquals(SignType.LEXICAL, signType.getEvent().getSignType());
			assertTrue(signType.getEvent().isNameSign());

			GlossEntityProperties properties = gloss.getGlossEntityProperties();
			assertTrue(properties.isTwoHanded());
			assertEquals(GlossEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM, properties.getTwoHandedHandshapesClassification());
			// The saved form must name each dependent entity by ID, so it can be rebuilt later.
			SS3Entity saved = gloss.getSS3Entity();
			assertEquals(ndom.getID(), saved.getDependentGlossEntityID());
			assertEquals(gloss.getDependentHandEntity().getID(), saved.getDependentHandEntityID());
			assertEquals(gloss.getDependentHandShapeEntity().getID(), saved.getDependentHandShapeEntityID());
			assertEquals(location.getID(), saved.getDependentLocationEntityID());
			assertEquals(signType.getID(), saved.getDependentSignTypeEntityID());
			assertEquals(SignType.LEXICAL, saved.getGlossEntityProperties().getSignType());
			return null;
		});

		// Reopening the dialog reads back the two hands and their handshapes.
		MorphologicalPhonologicalInfoDialog again = openDialog(dom, gloss, 0.35);
		edt(() -> {
			HandShapePanel hands = again.getHandShapePanel();
			assertTrue(hands.isTwoHandedSelected());
			assertEquals(List.of("20"), ids(hands.getHandShapeBean().getSelectedDomHandShapeImages()));
			assertEquals(List.of("77"), ids(hands.getHandShapeBean().getSelectedNdomHandShapeImages()));
			GlossChainedEventsEntity ndom = gloss.getDependentGlossEntity();
			// The other hand's field is kept now, because after Enter the dominant gloss no longer
			// leads to it.
			Field ndomHands = ndom.getDependentHandEntity().getField();
			// Going back to one hand removes the other gloss, its hand entity and its handshape,
			// but leaves the location.
			button(hands, "One-handed").doClick();
			button(again, "Enter").doClick();
			assertNull(gloss.getDependentGlossEntity());
			assertFalse(segment.getField("10001").getEntities().contains(ndom));
			assertTrue(ndomHands.getEntities().isEmpty());
			assertTrue(segment.getField("2000").getEntities().isEmpty());
			assertNotNull(gloss.getDependentLocationEntity());
			assertFalse(gloss.getGlossEntityProperties().isTwoHanded());
			return null;
		});
	}

	/**
	 * What the dialog entered is saved with the macro unit when leaving the utterance view, and
	 * the gloss comes back with its dependent entities when the utterance is entered again.
	 */
	@Test
	public void enteredInformationIsSavedAndReloaded() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		// This time no handshape choice is changed, so B goes to both hands.
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.5, "HOUSE");
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, 0.4);
		edt(() -> {
			button(dialog, "loan").doClick();
			HandShapePanel hands = dialog.getHandShapePanel();
			button(hands, "Two-handed").doClick();
			press(find(hands, UnmarkedHandshapesPalette.class), "B");
			LocationType start = SS3Singleton.getLocationConfig().getLocationTypes().get(0);
			// Region 5 on the first location type is read back below as the location named chest.
			dialog.getLocationComboBox(start).setSelectedItem(SS3Singleton.getLocationConfig().getRegion("5"));
			button(dialog, "Enter").doClick();
			return null;
		});
		// Leaving the utterance view saves the macro unit.
		backToDatabaseView();
		// Reopening utterance 0 rebuilds its segment from the saved data, so the gloss read back
		// is a new object.
		Segment reloaded = edt(() -> openUtterance(0).getSegments().get(0));
		edt(() -> {
			// HOUSE is the only gloss drawn in this field, so it is the first entity.
			GlossChainedEventsEntity read = (GlossChainedEventsEntity) reloaded.getField("10000").getEntities().get(0);
			assertNotSame(gloss, read);
			assertEquals("HOUSE", read.getText());
			assertEquals(SignType.LOAN, read.getGlossEntityProperties().getSignType());
			GlossChainedEventsEntity ndom = read.getDependentGlossEntity();
			assertSame(reloaded.getField("10001"), ndom.getField());
			assertSame(read, ndom.getDependentGlossEntity());
			assertEquals(List.of("20"), itemIDs(read.getDependentHandShapeEntity().getSS3Entity()));
			assertEquals(List.of("20"), itemIDs(ndom.getDependentHandShapeEntity().getSS3Entity()));
			assertSame(reloaded.getField("10501"), read.getDependentHandEntity().getField());
			assertEquals("chest", read.getDependentLocationEntity().getEvents().get(0).getLocation().getName());
			assertEquals(SignType.LOAN, read.getDependentSignTypeEntity().getEvent().getSignType());
			return null;
		});
	}

	/** A second hand cannot be given to a gloss whose time the other hand's field already uses. */
	@Test
	public void otherHandOverlapIsRefused() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		// BOOK runs from 0.3 to 0.5, and HOUSE on the other hand's field runs from 0.45 to 0.6, so
		// a second hand for BOOK would overlap HOUSE between 0.45 and 0.5.
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.5, "BOOK");
		drawGloss(gloss(segment, "10001"), 0.45, 0.6, "HOUSE");
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, 0.4);
		Task enter = later(() -> {
			button(dialog.getHandShapePanel(), "Two-handed").doClick();
			button(dialog, "Enter").doClick();
		});
		expectMessage("Error", ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP);
		enter.await();
		edt(() -> {
			// After the refusal the dialog stays open and the other hand's field still holds only
			// HOUSE.
			assertTrue(dialog.isVisible());
			assertNull(gloss.getDependentGlossEntity());
			assertEquals(1, segment.getField("10001").getEntities().size());
			dialog.discardChanges();
			return null;
		});
	}

	/**
	 * With the same handshapes on both hands a pick goes to both; different start and end
	 * handshapes add to the hand's sequence; different dom/ndom handshapes leave the other hand
	 * empty; and a one-frame gloss refuses different start and end handshapes.
	 */
	@Test
	public void sameAndDifferentHandshapes() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.5, "BOOK");
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, 0.4);
		edt(() -> {
			HandShapePanel hands = dialog.getHandShapePanel();
			button(hands, "Two-handed").doClick();
			// Turning on two hands starts with the same handshapes for both hands.
			assertEquals(DomNdomHandshapesType.SAME, hands.getSelectedSameDifDomNdomHandshapes());
			// While start and end handshapes are the same, the second pick replaces the first, so
			// only one ID remains.
			press(find(hands, UnmarkedHandshapesPalette.class), "A");
			press(find(hands, UnmarkedHandshapesPalette.class), "S");
			assertEquals(List.of("82"), ids(hands.getHandShapeBean().getSelectedDomHandShapeImages()));
			assertEquals(List.of("82"), ids(hands.getHandShapeBean().getSelectedNdomHandShapeImages()));
			// With different start and end handshapes, the O pick is added after the kept one, and
			// it still reaches both hands.
			hands.setSelectedSameDifStartEndHandShapes(StartEndHandshapesType.DIFFERENT);
			press(find(hands, UnmarkedHandshapesPalette.class), "O");
			assertEquals(List.of("82", "65"), ids(hands.getHandShapeBean().getSelectedNdomHandShapeImages()));

			// Switching to different dom/ndom handshapes keeps the dominant sequence and clears
			// the non-dominant one.
			hands.setSelectedSameDifDomNdomHandshapes(DomNdomHandshapesType.DIFFERENT);
			assertEquals(List.of("82", "65"), ids(hands.getHandShapeBean().getSelectedDomHandShapeImages()));
			assertTrue(hands.getHandShapeBean().getSelectedNdomHandShapeImages().isEmpty());
			dialog.discardChanges();
			return null;
		});

		// A gloss drawn from 0.6 to 0.6 starts and ends on the same frame.
		GlossChainedEventsEntity oneFrame = drawGloss(dom, 0.6, 0.6, "YES");
		MorphologicalPhonologicalInfoDialog second = openDialog(dom, oneFrame, 0.6);
		Task choose = later(() -> second.getHandShapePanel()
				.setSelectedSameDifStartEndHandshapesDom(StartEndHandshapesType.DIFFERENT));
		expectMessage("Error", ErrorMessages.CANT_SET_DIF_START_END_ONE_FRAME);
		choose.await();
		edt(() -> {
			assertEquals(oneFrame.getStartTimeInfo(), oneFrame.getEndTimeInfo());
			// The refused choice leaves the start/end setting at SAME.
			assertEquals(StartEndHandshapesType.SAME, second.getHandShapePanel().getSelectedSameDifStartEndHandshapesDom());
			second.discardChanges();
			return null;
		});
	}

	/** The dialog's IPA button opens the keyboard, whose symbol and diacritic go into the gloss text. */
	@Test
	public void ipaSymbolAndDiacriticTyped() throws Exception {
		Segment segment = segment();
		GlossFieldWrapper dom = gloss(segment, "10000");
		GlossChainedEventsEntity gloss = drawGloss(dom, 0.3, 0.5, "pa");
		MorphologicalPhonologicalInfoDialog dialog = openDialog(dom, gloss, 0.4);
		edt(() -> {
			// Caret position 2 is the end of the text pa, so the keyboard appends there.
			dialog.getGlossTextField().setCaretPosition(2);
			button(dialog, "IPA").doClick();
			IPAKeyboard keyboard = SS3Singleton.getNonManuelFieldDialogs().getIPAKeyboard();
			assertTrue(keyboard.getDialog().isShowing());
			button(keyboard.getDialog(), "\u0251").doClick();
			// This button's label has a leading a that is not inserted; only the character after
			// it reaches the text.
			button(keyboard.getDialog(), "a\u0303").doClick();
			assertEquals("pa\u0251\u0303", dialog.getGlossTextField().getText());
			button(dialog, "Enter").doClick();
			assertEquals("pa\u0251\u0303", gloss.getText());
			// The keyboard comes from SS3Singleton and is not closed by Enter, so the test closes
			// it.
			keyboard.close();
			return null;
		});
	}
}
