/*
 * Drives the running program's utterance view as a user would, through dialog components, mouse
 * events, tool bar selection and the action listeners of the context menus, and reads the outcome
 * back from the fields by field ID. Each step looks entities up with only, which asserts that the
 * field holds exactly one entity, so every step depends on what the earlier steps left behind. The
 * order runs from a one-handed gesture, to its two-handed partner, to locking and apexes, through
 * a reload and a delete of everything, then to new gestures. The static view is shared by all
 * steps and is replaced after the reload.
 */
package edu.bu.signstream.grepresentation.fields.gestureField;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.AddApexActionListener;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.AddApexOffsetActionListener;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.AddApexOnsetActionListener;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.DeleteApexActionListener;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureHandShapePanel;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoDialog;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.HandshapesPane;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.mouseDelegateListeners.DeleteGestureActionListener;
import edu.bu.signstream.grepresentation.fields.gestureField.mouseDelegateListeners.LockUnlockGestureDomNdomHandAlignmentsListener;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFixture;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolbarCommons;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

/**
 * Gestures in the utterance view of the running program: a gesture is drawn in the dominant
 * gesture row, filled in through the gesture dialog, made two-handed, locked to its partner, given
 * an apex and deleted; an entered text becomes a gesture. The steps build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GestureTest {
    /** A modal message that no step answers would otherwise block the event thread for good. */
    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds(300);

    /**
     * Set once before the steps run, then set again by the reload step so that later steps act on
     * the reopened utterance.
     */
    private static GestureNRelatedView view;

    @BeforeClass
    public static void openUtteranceView() throws Exception {
        // The order matters: the application first, then the macro unit with utterances, then
        // utterance 0, whose speech view is read last.
        app();
        macroUnitWithUtterances();
        openUtterance(0);
        view = edt(() -> panel().getUtteranceView().getSpeechView());
    }

    @Test
    public void a_drawAndDescribeGesture() throws Exception {
        // The 0.05 s tolerance below, against 1e-6 in the entered-text step, accepts a drawn
        // gesture that lands near the requested times rather than exactly on them.
        drawGesture(view, "27001", 0.3, 0.6);
        GestureEventsEntity gesture = only("27001");
        assertEquals(0.3, seconds(gesture.getStartTimeInfo()), 0.05);
        assertEquals(0.6, seconds(gesture.getEndTimeInfo()), 0.05);

        GestureInfoDialog dialog = openGestureDialog(view, gesture);
        // All dialog edits and the Enter click run in one block. Text field 0 takes the gloss, and
        // in the dominant pane list 0 takes the handshape and list 1 the orientation.
        edt(() -> {
            findAll(dialog, JTextField.class).get(0).setText("WAVE");
            HandshapesPane dom = find(dialog, GestureHandShapePanel.class).getSelectedDomHandshapesPane();
            choose(dom, 0, "B");
            choose(dom, 1, "palm up");
            checkBox(dialog, "pointing").setSelected(true);
            button(dialog, "Enter").doClick();
            return null;
        });

        assertFalse(edt(dialog::isVisible));
        assertEquals("WAVE", gesture.getText());
        // No sign type is picked in the dialog, yet LEXICAL is expected.
        assertEquals(SignType.LEXICAL, gesture.getGestureEntityProperties().getSignType());
        GestureChainedEventsEntity hand = gesture.getDependentHandEntity();
        assertSame(hand, only("27005"));
        assertEquals(gesture.getStartTimeInfo(), hand.getStartTimeInfo());
        GestureHandShapeEntity handShape = (GestureHandShapeEntity) only("27007");
        assertSame(handShape, gesture.getDependentHandShapeEntity());
        // The handshape chosen as "B" is stored under item ID "2", and the orientation "palm up"
        // under "1".
        assertEquals("2", handShape.getGestureHandShapeEvents().get(0).getID());
        GestureOrientationEntity orientation = (GestureOrientationEntity) only("27009");
        assertEquals("1", orientation.getGestureOrientationEvents().get(0).getID());
        GestureTypeEntity type = (GestureTypeEntity) only("27011");
        assertSame(type, gesture.getDependentGestureTypeEntity());
        assertEquals("pointing", type.getSelectedTypes().get(0).getName());
        assertEquals("pointing", ((GestureTypeEntity) only("27101")).getSelectedTypes().get(0).getName());
        // The gesture is still one-handed, so the non-dominant row stays empty.
        assertTrue(field("27002").getEntities().isEmpty());
    }

    @Test
    public void b_makeTwoHanded() throws Exception {
        GestureEventsEntity gesture = only("27001");
        GestureInfoDialog dialog = openGestureDialog(view, gesture);
        edt(() -> {
            radio(dialog, "Two-handed").doClick();
            return null;
        });
        // handshapes for one hand only are refused
        Task enter = later(() -> button(dialog, "Enter").doClick());
        expectMessage("Error", ErrorMessages.GESTURE_EMPTY_HANDSHAPES_ORIENTATIONS);
        enter.await();
        // A refused Enter creates no partner gesture.
        assertTrue(field("27002").getEntities().isEmpty());

        edt(() -> {
            HandshapesPane ndom = find(dialog, GestureHandShapePanel.class).getSelectedNdomHandshapesPane();
            choose(ndom, 0, "5");
            choose(ndom, 1, "palm down");
            button(dialog, "Enter").doClick();
            return null;
        });
        // The partner is linked both ways, copies the text and starts out locked. The handshape
        // "5" is stored as "30".
        GestureEventsEntity partner = only("27002");
        assertSame(partner, gesture.getDependentGestureEntity());
        assertSame(gesture, partner.getDependentGestureEntity());
        assertEquals("WAVE", partner.getText());
        assertTrue(gesture.isLockedDomNdomAlignments() && partner.isLockedDomNdomAlignments());
        assertEquals("30", ((GestureHandShapeEntity) only("27008")).getGestureHandShapeEvents().get(0).getID());
        assertSame(only("27006"), partner.getDependentHandEntity());
    }

    @Test
    public void c_lockAlignment() throws Exception {
        GestureEventsEntity gesture = only("27001");
        GestureEventsEntity partner = only("27002");
        // Step b left the pair locked, so this first toggle unlocks both gestures.
        toggleLock(gesture);
        assertFalse(gesture.isLockedDomNdomAlignments() || partner.isLockedDomNdomAlignments());

        // another non-dominant gesture inside the dominant one refuses the lock
        Time end = gesture.getEndTimeInfo();
        edt(() -> {
            // Ending the partner 0.2 s early gives the later lock something to move back.
            partner.getTextValue().setEndTimeInfo(end.subtract(Duration.sec(0.2)));
            return null;
        });
        // A second non-dominant gesture from 0.5 s to 0.55 s lies inside the dominant one, which
        // makes locking fail.
        drawGesture(view, "27002", 0.5, 0.55);
        assertEquals(2, field("27002").getEntities().size());
        Task lock = later(() -> lockListener(gesture));
        expectMessage("Error", ErrorMessages.CANT_LOCK_GESTURES);
        lock.await();
        assertFalse(gesture.isLockedDomNdomAlignments());

        // Index 1 is the gesture just drawn; removing it lets the lock go through.
        EventsEntity other = (EventsEntity) field("27002").getEntities().get(1);
        edt(() -> {
            field("27002").deleteEntity(other);
            return null;
        });
        toggleLock(gesture);
        assertTrue(gesture.isLockedDomNdomAlignments() && partner.isLockedDomNdomAlignments());
        // Locking moves the partner's end back to the dominant gesture's end.
        assertEquals(end, partner.getEndTimeInfo());

        // a partner moved away from the gesture keeps an apex that the gesture's value can't hold
        toggleLock(gesture);
        Time after = end.add(Duration.sec(0.3));
        edt(() -> {
            // With the pair unlocked, the partner's value is moved to between 0.1 s and 0.3 s
            // after the gesture's end, and it gets an apex there.
            partner.getTextValue().setStartTimeInfo(end.add(Duration.sec(0.1)));
            partner.getTextValue().setEndTimeInfo(after);
            new AddApexActionListener(view, partner).actionPerformed(null);
            return null;
        });
        Task refused = later(() -> lockListener(gesture));
        expectMessage("Error", ErrorMessages.GESTURE_APEX_BOUNDS);
        refused.await();
        // The refused lock leaves the partner where it was.
        assertEquals(after, partner.getEndTimeInfo());
        edt(() -> {
            new DeleteApexActionListener(partner, partner.getDependentApexEntity()).actionPerformed(null);
            return null;
        });
        toggleLock(gesture);
        // Once its apex is gone, the partner locks and snaps back to the gesture's end.
        assertEquals(end, partner.getEndTimeInfo());
    }

    @Test
    public void d_addMoveDeleteApex() throws Exception {
        GestureEventsEntity gesture = only("27001");
        edt(() -> {
            new AddApexActionListener(view, gesture).actionPerformed(null);
            return null;
        });
        ApexChainedApexEventsEntity apex = (ApexChainedApexEventsEntity) only("27003");
        assertSame(apex, gesture.getDependentApexEntity());
        // The apex starts a quarter of the way into the gesture. For a gesture from 0.3 s to 0.6 s
        // the quarter is 0.075 s, so the apex starts at 0.375 s.
        Duration quarter = gesture.getEndTimeInfo().distance(gesture.getStartTimeInfo()).divide(4d);
        assertEquals(gesture.getStartTimeInfo().add(quarter), apex.getStartTimeInfo());
        assertEquals("apex", apex.getTextValue().getText());

        edt(() -> {
            new AddApexOnsetActionListener(apex).actionPerformed(null);
            return null;
        });
        assertNotNull(apex.getOnset());
        // The onset ends exactly where the apex value starts, and it comes first among the saved
        // items.
        assertTrue(apex.getOnset().getEndTimeInfo().equals(apex.getTextValue().getStartTimeInfo()));
        assertEquals("Onset", apex.getSS3Entity().getItemsAsList().get(0).getText());

        // the apex value is moved to the end of the gesture; an offset would then leave it
        Time gestureEnd = gesture.getValueOrTextValueEvent().getEndTimeInfo();
        assertTrue(edt(() -> {
            // The apex value is selected by clicking the middle of its drawn span and is then made
            // the tool bar's target, so the end time set next applies to it.
            apex.unselect();
            apex.selectEvent((apex.getTextValue().getStartTimeCoordinate() + apex.getTextValue().getEndTimeCoordinate()) / 2);
            SS3Singleton.getMediaToolBar().selectEvent(apex.getTextValue(), apex, apex.getField());
            return MediaToolbarCommons.setSelectedEventEndTime(gestureEnd);
        }));
        assertEquals(gestureEnd, apex.getEndTimeInfo());
        Task offset = later(() -> new AddApexOffsetActionListener(apex).actionPerformed(null));
        // With the apex already ending at the gesture's end, an offset would run past it, so the
        // offset is refused.
        expectMessage("Error", ErrorMessages.APEX_EXTENDS_PAST_GESTURE);
        offset.await();
        assertNull(apex.getOffset());

        edt(() -> {
            new DeleteApexActionListener(gesture, apex).actionPerformed(null);
            return null;
        });
        assertTrue(field("27003").getEntities().isEmpty());
        assertNull(gesture.getDependentApexEntity());
        edt(() -> {
            // An apex is added again so that the reload step finds exactly one entity in field
            // 27003.
            new AddApexActionListener(view, gesture).actionPerformed(null);
            return null;
        });
    }

    @Test
    public void e_reopenedUtteranceKeepsGestureLinks() throws Exception {
        // The unique number is read before leaving, so it can be compared after the reload.
        String number = ((GestureEventsEntity) only("27001")).getUniqueNumber();
        backToDatabaseView();
        openUtterance(0);
        // The view is fetched again because the utterance was reopened.
        view = edt(() -> panel().getUtteranceView().getSpeechView());
        GestureEventsEntity gesture = only("27001");
        assertEquals("WAVE", gesture.getText());
        assertEquals(number, gesture.getUniqueNumber());
        // The lock and every dependent link are restored from the saved utterance.
        assertTrue(gesture.isLockedDomNdomAlignments());
        assertSame(only("27002"), gesture.getDependentGestureEntity());
        assertSame(only("27003"), gesture.getDependentApexEntity());
        assertSame(only("27005"), gesture.getDependentHandEntity());
        assertSame(only("27007"), gesture.getDependentHandShapeEntity());
        assertSame(only("27009"), gesture.getDependentOrientationEntity());
        assertEquals("pointing", gesture.getDependentGestureTypeEntity().getSelectedTypes().get(0).getName());
        assertSame(only("27008"), gesture.getDependentGestureEntity().getDependentHandShapeEntity());
    }

    @Test
    public void f_deleteGestureWithDependents() throws Exception {
        GestureEventsEntity gesture = only("27001");
        DeleteGestureActionListener delete = new DeleteGestureActionListener();
        delete.setChainedEventsEntity(gesture);
        edt(() -> {
            // the gesture's context menu makes it the tool bar's target before the action runs
            SS3Singleton.getMediaToolBar().selectEvent(gesture.getTextValue(), gesture, gesture.getField());
            delete.actionPerformed(null);
            return null;
        });
        // Searches every showing window for a "Proceed" button. The step fails if the confirmation
        // never appeared.
        AbstractButton proceed = edt(() -> {
            for (Window w : Window.getWindows()) {
                for (AbstractButton b : findAll(w, AbstractButton.class)) {
                    if (w.isShowing() && "Proceed".equals(b.getText())) {
                        return b;
                    }
                }
            }
            throw new AssertionError("No Proceed button");
        });
        edt(() -> {
            proceed.doClick();
            return null;
        });
        // Every field that held the gesture or one of its dependents must end up empty. The ID
        // serves as the assertion message.
        for (String id : new String[] { "27001", "27002", "27003", "27005", "27006", "27007", "27008", "27009", "27010",
                "27011", "27101" }) {
            assertTrue(id, field(id).getEntities().isEmpty());
        }
    }

    /**
     * An entered text of the gesture row, as read with the macro unit: a click makes it
     * the tool bar's selected event, and Set Start before it makes a gesture with its label at the
     * player's time, which Set End then ends.
     */
    @Test
    public void g_enteredTextBecomesGesture() throws Exception {
        // Field 27001 is empty again after the delete step, so the gesture made here is the only
        // one in it.
        GestureEnteredText texts = ((GestureField) field("27001")).getGestureEventsEntityCollection().getEnteredText();
        edt(() -> {
            // The text "HELLO" is entered at 0.4 s.
            texts.addText(new SS3Item("HELLO", GlossFixture.time(0.4)));
            return null;
        });
        int y = rowY(view.getSegmentGraphicRep(), w -> w.getField().getFieldID().equals("27001"));
        // The click at 0.41 s falls on the entered text, so the text becomes the tool bar's
        // selected event.
        mouse(view.getSegmentGraphicRep(), MouseEvent.MOUSE_CLICKED, x(0.41), y, 0, 1);
        assertSame(texts.getEnteredText().get(0), edt(SS3Singleton.getMediaToolBar()::selectedEvent));
        // The player is set to 0.32 s for Set Start and to 0.48 s for Set End. The tight tolerance
        // below checks that these times are used exactly.
        GlossFixture.press(0.32, "Set Start").await();
        GlossFixture.press(0.48, "Set End").await();
        GestureEventsEntity gesture = only("27001");
        assertEquals("HELLO", gesture.getText());
        assertEquals(0.32, seconds(gesture.getStartTimeInfo()), 1e-6);
        assertEquals(0.48, seconds(gesture.getEndTimeInfo()), 1e-6);
        // Turning the entered text into a gesture removes it from the entered texts.
        assertTrue(texts.getEnteredText().isEmpty());
    }

    /** A gesture of the non-dominant row given an orientation but no handshape is saved with that orientation. */
    @Test
    public void h_nonDominantGestureWithOrientationOnly() throws Exception {
        // Field 27002 was emptied by the delete step, so this drawn gesture is the only entity in
        // it.
        drawGesture(view, "27002", 0.5, 0.65);
        GestureEventsEntity gesture = only("27002");
        GestureInfoDialog dialog = openGestureDialog(view, gesture);
        edt(() -> {
            radio(dialog, "Non-dominant hand").doClick();
            // Only list 1, the orientation list, is filled; no handshape is added.
            choose(find(dialog, GestureHandShapePanel.class).getSelectedNdomHandshapesPane(), 1, "palm down");
            button(dialog, "Enter").doClick();
            return null;
        });
        assertFalse(edt(dialog::isVisible));
        assertSame(only("27010"), gesture.getDependentOrientationEntity());
    }

    // ------------------------------------------------------------------ helpers

    private static Field field(String id) throws Exception {
        // The field is reached through the gesture label object's child with that field ID, read
        // through edt.
        return edt(() -> gestureLabels().getChildWithFieldID(id).getWrapper().getField());
    }

    private static EventsEntity onlyEntity(String id) throws Exception {
        List<?> entities = field(id).getEntities();
        // The ID serves as the assertion message, so a failure names the field that did not hold
        // exactly one entity.
        assertEquals(id, 1, entities.size());
        return (EventsEntity) entities.get(0);
    }

    /**
     * The unchecked cast lets callers assign the result to the subtype they expect; a wrong type
     * fails with a ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends EventsEntity> T only(String id) throws Exception {
        return (T) onlyEntity(id);
    }

    private static LabelObject gestureLabels() {
        return view.getSegment().getRootLabelObject().getGestureLabelObject();
    }

    /** Picks a value in one of the pane's lists (0 handshapes, 1 orientations) and adds it. */
    private static void choose(HandshapesPane pane, int list, String value) {
        // The combo is chosen by its position in the pane. If several items match, the last one
        // stays selected; if none matches, the selection is left unchanged.
        JComboBox<?> combo = findAll(pane, JComboBox.class).get(list);
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).toString().equals(value)) {
                combo.setSelectedIndex(i);
            }
        }
        // Skipping list Add buttons pairs the handshape list with the first Add button and the
        // orientation list with the second. get throws if there is no such button.
        findAll(pane, AbstractButton.class).stream().filter(b -> "Add".equals(b.getText())).skip(list).findFirst().get().doClick();
    }

    private static JCheckBox checkBox(GestureInfoDialog dialog, String text) {
        // The first check box with exactly this text is returned; get throws when there is none.
        return findAll(dialog, JCheckBox.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static JRadioButton radio(GestureInfoDialog dialog, String text) {
        // The first radio button with exactly this text is returned; get throws when there is
        // none.
        return findAll(dialog, JRadioButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** The gesture context menu's lock item acts on the tool bar's selected gesture. */
    private static void lockListener(GestureEventsEntity gesture) {
        // Selecting first is needed because the listener reads its gesture from the tool bar, not
        // from an argument.
        SS3Singleton.getMediaToolBar().selectEvent(gesture.getTextValue(), gesture, gesture.getField());
        new LockUnlockGestureDomNdomHandAlignmentsListener().actionPerformed(null);
    }

    /**
     * Each call flips the lock, so steps count their toggles to know whether the pair ends up
     * locked or unlocked.
     */
    private static void toggleLock(GestureEventsEntity gesture) throws Exception {
        edt(() -> {
            lockListener(gesture);
            return null;
        });
    }

    private static double seconds(Time t) {
        // Converts the absolute time to seconds, the unit that all the step assertions use.
        return t.absolute().as(edu.bu.signstream.time.TimeUnit.SECOND);
    }
}
