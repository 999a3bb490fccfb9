package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The dominant (27001) or non-dominant (27002) gesture field: its gestures and the entered texts
 * that are not gestures yet.
 */
public class GestureField extends NonManualField {

	private final GestureEventsEntityCollection collection;
	/**
	 * -1 means no compound selection is in progress; GestureFieldWrapper.mouseReleased puts it
	 * back to -1 after every release that follows a Shift-press.
	 */
	private int selectCompoundStartCoord = -1;

	public GestureField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
		super(track, segmentPanel, parentField, false);
		collection = new GestureEventsEntityCollection(this);
		for (SS3Entity entity : track.getEntities()) {
			GestureEventsEntity gesture = new GestureEventsEntity(entity, segmentPanel, this);
			// The parents are the segment tier's utterances whose IDs the stored entity lists.
			gesture.setParentEntities(savedParents(entity));
			// Only gestures saved without a number draw one from the counter, so saved numbers are
			// kept and the counter advances just for these.
			if (gesture.getUniqueNumber().isEmpty()) {
				assignUniqueNumber(gesture);
			}
			addEventsEntity(gesture);
		}
		// Entered texts are loaded into the collection, not added as entities, so they are never
		// among the field's gestures.
		for (SS3Item item : track.getEnteredTextEvents()) {
			collection.getEnteredText().addText(item);
		}
	}

	/**
	 * The utterances of the field's segment tier that a stored entity names as its parents, for the
	 * gesture-related fields that read their entities from a track.
	 */
	public static ArrayList<PresentationEventsEntity> utterancesOf(Field field, SS3Entity entity) {
		ArrayList<PresentationEventsEntity> parents = new ArrayList<PresentationEventsEntity>();
		// A field without a segment tier has no utterances, so the result is an empty list rather
		// than null.
		if (field.getParentField() == null) {
			return parents;
		}
		for (PresentationEventsEntity utterance : field.getParentField().getEntities()) {
			if (entity.getParentEntityIDs().contains(utterance.getID())) {
				parents.add(utterance);
			}
		}
		return parents;
	}

	public GestureEventsEntityCollection getGestureEventsEntityCollection() {
		return collection;
	}

	public void addGestureEventsEntity(GestureEventsEntity entity) {
		addEventsEntity(entity);
	}

	/**
	 * The gestures overlapping the interval under the given bound.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<GestureEventsEntity> getEntitiesInInterval(Interval interval, Bound bound) {
		ArrayList<GestureEventsEntity> list = new ArrayList<GestureEventsEntity>();
		for (GestureEventsEntity entity : (ArrayList<GestureEventsEntity>) getEntities()) {
			// Gestures missing a start or an end time are left out before overlaps is asked.
			if (entity.getStartTimeInfo() != null && entity.getEndTimeInfo() != null && entity.overlaps(interval, bound)) {
				list.add(entity);
			}
		}
		return list;
	}

	/**
	 * Gives a gesture the next number of the segment tier's gesture counter.
	 */
	public void assignUniqueNumber(GestureChainedEventsEntity entity) {
		PresentationField parent = getParentField();
		SS3GlossWindowSegment segment = parent == null ? null : parent.getSS3GlossWindowSegment();
		// Without a segment tier the gesture keeps the number it had, which may be empty.
		if (segment == null) {
			return;
		}
		// The counter is read before it is increased: at 5 this gesture gets "5" and the next one
		// gets 6.
		entity.setUniqueNumber(String.valueOf(segment.getCurrentGestureCounter()));
		entity.setShowUniqueNumber(segment.getShowAllGestureCounters());
		segment.increaseCurrentGestureCounter();
	}

	/**
	 * Where a Shift-press started selecting gestures to join into a compound; -1 when none.
	 */
	public int getSelectCompoundStartCoord() {
		return selectCompoundStartCoord;
	}

	public void setSelectCompoundStartCoord(int coord) {
		selectCompoundStartCoord = coord;
	}

	/**
	 * Paints the gestures and, in the same row, the entered texts (selected ones in red).
	 */
	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		// The gestures are painted first, so the texts in the same row are drawn over them.
		super.paint(g2, y, font);
		Color old = g2.getColor();
		g2.setFont(font);
		for (GestureText text : collection.getEnteredText().getEnteredText()) {
			g2.setColor(text.isSelected() ? Color.RED : Color.GRAY);
			g2.drawString(text.getText(), (float) text.getStartCoord(), (float) y);
		}
		// The caller's colour is restored so later painting is not left red or gray.
		g2.setColor(old);
	}
}
