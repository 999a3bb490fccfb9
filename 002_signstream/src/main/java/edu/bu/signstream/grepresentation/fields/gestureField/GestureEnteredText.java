package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The texts entered in a gesture field that are not yet gestures. Selected texts become the label
 * of a new gesture.
 */
public class GestureEnteredText {
	private final GestureField field;
	private final ArrayList<GestureText> texts = new ArrayList<GestureText>();

	public GestureEnteredText(GestureField field) {
		this.field = field;
	}

	/**
	 * Places a stored entered-text item at its time, as wide as its text.
	 */
	public void addText(SS3Item item) {
		GestureText text = new GestureText(item.getText(), item.getStartTimeInfo(), field);
		// A throwaway 1x1 image supplies font metrics outside of painting, so the width can be
		// measured when the item is read.
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
				.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		// The end is the start plus the text's width in pixels. A start of 120 and a width of 40
		// give an end of 160.
		text.setEndCoord(text.getStartCoord() + metrics.stringWidth(item.getText()));
		texts.add(text);
	}

	public ArrayList<GestureText> getEnteredText() {
		// This is the live list, so a caller that changes it changes this object.
		return texts;
	}

	private static ArrayList<GestureText> sorted(ArrayList<GestureText> list) {
		// The given list is sorted in place and then returned.
		list.sort(Comparator.comparingDouble(GestureText::getStartCoord));
		return list;
	}

	/**
	 * The selected texts, left to right.
	 */
	public ArrayList<GestureText> getSelectedText() {
		ArrayList<GestureText> list = new ArrayList<GestureText>();
		for (GestureText t : texts) {
			if (t.isSelected()) {
				list.add(t);
			}
		}
		return sorted(list);
	}

	/**
	 * The unselected texts starting at or after start and before end, left to right.
	 */
	public ArrayList<GestureText> getSortedEnteredTextInInteval2(double start, double end) {
		ArrayList<GestureText> list = new ArrayList<GestureText>();
		for (GestureText t : texts) {
			// The interval is half-open: a text starting exactly at end is left out. Selected
			// texts are left out as well.
			if (!t.isSelected() && start <= t.getStartCoord() && t.getStartCoord() < end) {
				list.add(t);
			}
		}
		return sorted(list);
	}

	/**
	 * The text drawn over the x coordinate, or null.
	 */
	public GestureText getTextAt(double x) {
		for (GestureText t : texts) {
			// Both edges are inclusive. When texts overlap, the one added first wins.
			if (t.getStartCoord() <= x && x <= t.getEndCoord()) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Turns the selected texts into a new gesture from start to end, labelled with the texts in
	 * order, and takes them out of the entered text. The result holds the new gesture's text
	 * event and then the gesture; it is empty when no text is selected.
	 */
	public ArrayList<Event> createGestureChainedEvent(Time start, Time end) {
		ArrayList<Event> result = new ArrayList<Event>();
		ArrayList<GestureText> selected = getSelectedText();
		// With nothing selected, no gesture is created and no unique number is used.
		if (selected.isEmpty()) {
			return result;
		}
		StringBuilder label = new StringBuilder();
		for (GestureText t : selected) {
			// Texts are joined left to right with single spaces, so "PRO" and "GO" become "PRO
			// GO".
			if (label.length() > 0) {
				label.append(" ");
			}
			label.append(t.getText());
		}
		SignStreamSegmentPanel panel = field.getSignStreamSegmentPanel();
		GestureEvent event = new GestureEvent(panel);
		event.setText(label.toString());
		event.setStartTimeInfo(start);
		event.setEndTimeInfo(end);
		GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
		collection.setTextValueEvent(event);
		GestureEventsEntity entity = new GestureEventsEntity(collection, panel, field);
		field.assignUniqueNumber(entity);
		field.addGestureEventsEntity(entity);
		// The texts leave the entered text only after the gesture has been added to the field.
		texts.removeAll(selected);
		event.select();
		entity.select();
		// Callers read the result by position: index 0 is the text event and index 1 is the
		// gesture.
		result.add(event);
		result.add(entity);
		return result;
	}
}
