package edu.bu.signstream.grepresentation.fields.glossField;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.MorphologicalPhonologicalInfoDialog;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GlossNRelatedView;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The gloss pane of the utterance view of the running program, entered for the first utterance of
 * a fresh macro unit, and the mouse gestures of its rows.
 */
public final class GlossFixture {
	/**
	 * Set by segment(); every helper that reaches the pane needs segment() to have run first.
	 */
	private static UtteranceView view;

	private GlossFixture() {
	}

	/** The IDs of an entity's items, in order. */
	public static List<String> itemIDs(SS3Entity entity) {
		return entity.getItemsAsList().stream().map(SS3Item::getId).collect(Collectors.toList());
	}

	/** The first segment of the utterance view of a fresh macro unit. */
	public static Segment segment() throws Exception {
		// Each call opens a fresh macro unit, so each test starts without glosses.
		app();
		macroUnitWithUtterances();
		view = openUtterance(0);
		return edt(() -> view.getSegments().get(0));
	}

	private static GlossNRelatedView glossView() {
		return view.getSegmentTemplates().get(0).getSignView();
	}

	public static SegmentGraphicRepresentation glossPane() throws Exception {
		return edt(() -> glossView().getSegmentGraphicRep());
	}

	/** The wrapper of a gloss pane field. */
	public static FieldWrapper wrapper(Segment segment, String fieldID) throws Exception {
		return edt(() -> segment.getRootLabelObject().getGlossLabelObject().getChildWithFieldID(fieldID).getWrapper());
	}

	public static GlossFieldWrapper gloss(Segment segment, String fieldID) throws Exception {
		return (GlossFieldWrapper) wrapper(segment, fieldID);
	}

	/** A y inside the row of the wrapper. */
	public static int row(FieldWrapper wrapper) throws Exception {
		return rowY(glossPane(), w -> w == wrapper);
	}

	/** The time the rows give an x coordinate. */
	public static Time timeAtX(int x) throws Exception {
		return edt(() -> panel().getZoomer().getCoordinateTimeConvertor().convertCoordinateToTimeInfo(x));
	}

	public static Time time(double seconds) {
		// Rounded to milliseconds: 0.3 s is 300 ms, and anything below 0.5 ms becomes 0.
		return TimeRange.ABSOLUTE.time(Math.round(seconds * 1000), TimeUnit.MILLISECOND)
				.in(SS3Singleton.getVideoTimeRange());
	}

	/**
	 * Moves the player to a time and presses a button of the media toolbar. A seek made
	 * while the player completes the previous one is dropped, so it is repeated until the player
	 * is there.
	 */
	public static Task press(double seconds, String button) throws Exception {
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		// At most 50 tries of 200 ms, about 10 s, until the player is within 1 ms of the time.
		for (int i = 0; i < 50 && Math.abs(player.time().absolute().as(TimeUnit.SECOND) - seconds) > 0.001; i++) {
			player.seek(time(seconds));
			Thread.sleep(200);
		}
		awaitPlayerAt(seconds);
		// Returned as a task so the caller can answer a message the button shows before awaiting
		// it.
		return later(() -> button(SS3Singleton.getMediaToolBar(), button).doClick());
	}

	/** A gloss drawn with an Alt-drag in its row from one time to another, and its typed text. */
	public static GlossChainedEventsEntity drawGloss(GlossFieldWrapper wrapper, double from, double to, String text)
			throws Exception {
		SegmentGraphicRepresentation pane = glossPane();
		int y = row(wrapper);
		// Press, drag and release all carry Alt, and the drag and the release both end at the same
		// x.
		mouse(pane, MouseEvent.MOUSE_PRESSED, x(from), y, InputEvent.ALT_DOWN_MASK, 1);
		mouse(pane, MouseEvent.MOUSE_DRAGGED, x(to), y, InputEvent.ALT_DOWN_MASK, 1);
		mouse(pane, MouseEvent.MOUSE_RELEASED, x(to), y, InputEvent.ALT_DOWN_MASK, 1);
		return edt(() -> {
			NewGlossChainedEvent typing = wrapper.getGlossField().getNewGlossChainedEvent();
			typing.getTextField().setText(text);
			typing.getTextField().postActionEvent();
			// After an Alt-drag the typed text has an entity to return; for a text entered beside
			// the glosses it is null.
			return typing.getEntity();
		});
	}

	/** The morphological/phonological dialog of a gloss, opened with a double click on it at a time. */
	public static MorphologicalPhonologicalInfoDialog openDialog(GlossFieldWrapper wrapper, GlossChainedEventsEntity gloss,
			double seconds) throws Exception {
		click(wrapper, seconds, 2);
		return edt(() -> {
			MorphologicalPhonologicalInfoDialog dialog = SS3Singleton.getNonManuelFieldDialogs()
					.getMorphologicalPhonologicalInfoDialog();
			// The dialog is shared, so it must be showing and be for this gloss, not for one
			// opened before.
			if (!dialog.isShowing() || dialog.getCurrentGlossEntity() != gloss) {
				throw new AssertionError("The dialog of the gloss is not open");
			}
			return dialog;
		});
	}

	/** A click (count 1) or double click (count 1 then 2) in the row of the wrapper at a time. */
	public static void click(FieldWrapper wrapper, double seconds, int count) throws Exception {
		SegmentGraphicRepresentation pane = glossPane();
		int y = row(wrapper);
		// Clicks are sent with counts 1 up to count, as a real double click arrives.
		for (int i = 1; i <= count; i++) {
			mouse(pane, MouseEvent.MOUSE_CLICKED, x(seconds), y, 0, i);
		}
	}

	/** A right click in the row of the wrapper at a time, which opens its context menu. */
	public static void rightClick(FieldWrapper wrapper, double seconds) throws Exception {
		SegmentGraphicRepresentation pane = glossPane();
		int y = row(wrapper);
		int x = x(seconds);
		edt(() -> {
			// Dispatched on the event thread as a button-3 popup trigger; dispatchEvent returns
			// once it is handled.
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, true,
					MouseEvent.BUTTON3));
			return null;
		});
	}

	/** The item of the context menu that is showing. */
	public static JMenuItem popupItem(String text) throws Exception {
		return edt(() -> {
			for (Window w : Window.getWindows()) {
				for (JPopupMenu menu : findAll(w, JPopupMenu.class)) {
					if (menu.isShowing()) {
						for (Component c : menu.getComponents()) {
							if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
								// Hidden first so the next popupItem call skips this menu and
								// finds only the one opened after it.
								menu.setVisible(false);
								return (JMenuItem) c;
							}
						}
					}
				}
			}
			throw new AssertionError("No menu item " + text);
		});
	}

	/** Presses the handshape label with the given text in a palette, as a click does. */
	public static void press(Container palette, String text) {
		for (JLabel label : findAll(palette, JLabel.class)) {
			if (text.equals(label.getText())) {
				// Only a press is dispatched, at a point inside the label; no release or click
				// follows.
				label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1,
						false, MouseEvent.BUTTON1));
				return;
			}
		}
		throw new AssertionError("No handshape " + text);
	}
}
