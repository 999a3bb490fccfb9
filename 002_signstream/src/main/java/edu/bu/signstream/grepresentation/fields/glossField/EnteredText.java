package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.time.Time;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The gloss texts of a gloss field that have no times yet.
 */
public class EnteredText {
	private final GlossField glossField;
	private final ArrayList<Text> texts = new ArrayList<Text>();

	public EnteredText(GlossField glossField) {
		this.glossField = glossField;
	}

	public GlossField getGlossField() {
		return glossField;
	}

	public void addText(Text text) {
		texts.add(text);
	}

	public void deleteText(Text text) {
		texts.remove(text);
	}

	/**
	 * The live list of texts.
	 */
	public ArrayList<Text> getEnteredText() {
		// Not a copy: callers that add to or remove from this list change the entered texts
		// directly.
		return texts;
	}

	/**
	 * The selected texts from left to right.
	 */
	public ArrayList<Text> getSelectedText() {
		ArrayList<Text> selected = new ArrayList<Text>();
		for (Text text : texts) {
			if (text.isSelected()) {
				selected.add(text);
			}
		}
		// List.sort is stable, so texts with equal start coordinates keep their list order.
		selected.sort(Comparator.comparingDouble(Text::getStartCoord));
		return selected;
	}

	/**
	 * The texts starting between the two coordinates (both included), from left to right.
	 */
	public ArrayList<Text> getSortedEnteredTextInInteval2(double startCoord, double endCoord) {
		ArrayList<Text> inInterval = new ArrayList<Text>();
		for (Text text : texts) {
			double coord = text.getStartCoord();
			// Both bounds are included, so a text starting exactly at endCoord counts; if
			// startCoord is greater than endCoord nothing matches.
			if (startCoord <= coord && coord <= endCoord) {
				inInterval.add(text);
			}
		}
		inInterval.sort(Comparator.comparingDouble(Text::getStartCoord));
		return inInterval;
	}

	public Text getTextAt(double coord) {
		for (Text text : texts) {
			// When texts overlap, the first one in list order wins.
			if (text.contains(coord)) {
				return text;
			}
		}
		return null;
	}

	public void unselectAll() {
		for (Text text : texts) {
			text.setSelected(false);
		}
	}

	/**
	 * Turns the selected texts into one gloss event from start to end, with the texts joined by
	 * spaces; the texts are removed and the new text value event is selected. The list holds that
	 * event and its entity, or is empty when no text is selected.
	 */
	public ArrayList<Event> createGlossChainedEvent(Time start, Time end) {
		ArrayList<Event> created = new ArrayList<Event>();
		ArrayList<Text> selected = getSelectedText();
		if (selected.isEmpty()) {
			return created;
		}
		StringBuilder glossText = new StringBuilder();
		for (Text text : selected) {
			// Texts are joined with one space and each is trimmed, so " A" and "B " give "A B".
			if (glossText.length() > 0) {
				glossText.append(' ');
			}
			glossText.append(text.getText().trim());
		}
		GlossChainedEventsEntity entity = glossField.createGlossChainedEventsEntity(glossText.toString(), start, end);
		// The texts are removed only after the gloss exists, so they stay in the list if creating
		// the gloss throws.
		texts.removeAll(selected);
		entity.getGlossChainedEvent().select();
		// The event comes first and its entity second; callers rely on this order.
		created.add(entity.getGlossChainedEvent());
		created.add(entity);
		return created;
	}

	public void paint(Graphics2D g2, double y, Font font) {
		for (Text text : texts) {
			text.paint(g2, y, font);
		}
	}
}
