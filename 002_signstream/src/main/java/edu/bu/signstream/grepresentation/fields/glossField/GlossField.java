package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

/**
 * A dominant or non-dominant gloss field: its glosses, the gloss texts entered without times, the
 * gloss being typed in, and the compound being marked with Shift and a drag.
 */
public class GlossField extends Field {
	private final GlossChainedEventsEntityCollection collection;
	private NewGlossChainedEvent newGlossChainedEvent = null;

	// x coordinates of the compound being marked; -1 when none is being marked
	private int selectCompoundStartCoord = -1;
	private int selectCompoundEndCoord = -1;

	/**
	 * The track's entities made of text-only items and its entered-text items become entered
	 * texts; every other entity becomes a gloss.
	 */
	public GlossField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField);
		collection = new GlossChainedEventsEntityCollection(this);
		EnteredText enteredText = collection.getEnteredText();
		for (SS3Entity entity : track.getEntities()) {
			ArrayList<SS3Item> items = entity.getItemsAsList();
			// The isEmpty check is needed because allMatch is true on an empty stream. Without it
			// an entity with no items would become no texts and vanish; with it, it becomes a
			// gloss.
			if (!items.isEmpty() && items.stream().allMatch(SS3Item::isTextOnly)) {
				for (SS3Item item : items) {
					// A single-item entity gives its text the entity's ID; a multi-item entity
					// gives each text its item's ID.
					enteredText.addText(new Text(items.size() == 1 ? entity.getID() : item.getId(), item.getText(),
							item.getStartTimeInfo(), this));
				}
			} else {
				entities.add(new GlossChainedEventsEntity(entity, segmentPanel, this));
			}
		}
		for (SS3Item item : track.getEnteredTextEvents()) {
			// These texts are built without an ID from the saved item.
			enteredText.addText(new Text(item.getText(), item.getStartTimeInfo(), this));
		}
		// Glosses must be in start-time order before anything reads them in that order.
		sortEntities();
		for (GlossChainedEventsEntity gloss : collection.getEntities()) {
			// Only start links are read from the saved glosses. End links are rebuilt from the
			// next gloss, so a saved end ID with no matching start ID on the next gloss is not
			// restored.
			GlossChainedEventsEntity previous = collection.getEntity(gloss.getStartCompoundEntityID());
			if (previous != null) {
				gloss.setStartCompound(previous);
				previous.setEndCompound(gloss);
			}
		}
	}

	public GlossChainedEventsEntityCollection getGlossChainedEventsEntityCollection() {
		return collection;
	}

	/**
	 * A gloss of this field with the given text from start to end, not yet added to the field.
	 */
	public GlossChainedEventsEntity newGlossChainedEventsEntity(String text, Time start, Time end) {
		// The item and the entity each get their own unique number.
		SS3Item item = new SS3Item(Util.getLongUniqueNumber(), start, end);
		item.setText(text);
		ChainedEventsCollection events = new ChainedEventsCollection();
		events.setTextValueEvent(new GlossChainedEvent(item, segmentPanel));
		GlossChainedEventsEntity entity = new GlossChainedEventsEntity(events, segmentPanel, this);
		entity.setID(Util.getLongUniqueNumber());
		return entity;
	}

	/**
	 * Adds a gloss with the given text from start to end to this field.
	 */
	public GlossChainedEventsEntity createGlossChainedEventsEntity(String text, Time start, Time end) {
		GlossChainedEventsEntity entity = newGlossChainedEventsEntity(text, start, end);
		addEventsEntity(entity);
		// Called only after the gloss has been added to the field.
		entity.updateParentEntity();
		return entity;
	}

	/**
	 * The gloss being typed in, or null.
	 */
	public NewGlossChainedEvent getNewGlossChainedEvent() {
		return newGlossChainedEvent;
	}

	public void setNewGlossChainedEvent(NewGlossChainedEvent newGlossChainedEvent) {
		this.newGlossChainedEvent = newGlossChainedEvent;
	}

	// compounds

	/**
	 * Starts marking a compound at the given x coordinate.
	 */
	public void setSelectCompoundStartCoord(int x) {
		selectCompoundStartCoord = x;
		selectCompoundEndCoord = x;
	}

	public void setSelectCompoundEndCoord(int x) {
		selectCompoundEndCoord = x;
	}

	public boolean isSelectingCompound() {
		// -1 means not marking, so a mark starting at x = 0 still counts.
		return selectCompoundStartCoord >= 0;
	}

	/**
	 * Joins the glosses between the start and end of the marked span into one compound, each with
	 * the next, and stops marking. Fewer than two glosses make no compound.
	 */
	public void completeCompoundSelection() {
		double x0 = Math.min(selectCompoundStartCoord, selectCompoundEndCoord);
		double x1 = Math.max(selectCompoundStartCoord, selectCompoundEndCoord);
		// Marking stops before the scan, even when no compound is made.
		selectCompoundStartCoord = -1;
		selectCompoundEndCoord = -1;
		ArrayList<GlossChainedEventsEntity> glosses = new ArrayList<GlossChainedEventsEntity>();
		for (GlossChainedEventsEntity gloss : collection.getEntities()) {
			// A gloss overlaps the span if it starts at or before x1 and ends at or after x0;
			// touching counts. Example: a span of 100..200 takes a gloss at 180..260 but not one
			// at 201..260.
			if (gloss.getStartTimeInfo() != null && gloss.getEndTimeInfo() != null
					&& gloss.getStartTimeCoordinate() <= x1 && gloss.getEndTimeCoordinate() >= x0) {
				glosses.add(gloss);
			}
		}
		// Links follow list order, that is start-time order. The first gloss's start link and the
		// last gloss's end link stay as they were, so a span next to an existing compound can
		// extend it.
		for (int i = 0; i + 1 < glosses.size(); i++) {
			glosses.get(i).setEndCompound(glosses.get(i + 1));
			glosses.get(i + 1).setStartCompound(glosses.get(i));
		}
	}

	/**
	 * Paints the glosses, the links between the parts of compounds, the entered texts and the span
	 * of a compound being marked.
	 */
	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		super.paint(g2, y, font);
		Color oldColor = g2.getColor();
		g2.setColor(Color.DARK_GRAY);
		for (GlossChainedEventsEntity gloss : collection.getEntities()) {
			GlossChainedEventsEntity next = gloss.getEndCompound();
			if (next != null && gloss.getEndTimeInfo() != null && next.getStartTimeInfo() != null) {
				double x0 = gloss.getEndTimeCoordinate();
				double x1 = next.getStartTimeCoordinate();
				// The bracket sits 2 px below y, with end ticks from y - 2 to y + 2.
				g2.draw(new Line2D.Double(x0, y + 2, x1, y + 2));
				g2.draw(new Line2D.Double(x0, y - 2, x0, y + 2));
				g2.draw(new Line2D.Double(x1, y - 2, x1, y + 2));
			}
		}
		if (isSelectingCompound()) {
			int x0 = Math.min(selectCompoundStartCoord, selectCompoundEndCoord);
			int x1 = Math.max(selectCompoundStartCoord, selectCompoundEndCoord);
			// The box runs from font size + 2 above y to 4 below it. Example: with size 12 and y =
			// 50 it covers 36..54.
			g2.drawRect(x0, (int) y - font.getSize() - 2, x1 - x0, font.getSize() + 6);
		}
		g2.setColor(oldColor);
		// Entered texts are painted after the colour is restored, on top of the glosses.
		collection.getEnteredText().paint(g2, y, font);
	}
}
