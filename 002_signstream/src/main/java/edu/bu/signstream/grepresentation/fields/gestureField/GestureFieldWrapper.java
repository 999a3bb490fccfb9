package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.AddApexActionListener;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoDialog;
import edu.bu.signstream.grepresentation.fields.gestureField.mouseDelegateListeners.DeleteGestureActionListener;
import edu.bu.signstream.grepresentation.fields.gestureField.mouseDelegateListeners.LockUnlockGestureDomNdomHandAlignmentsListener;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.GestureFieldDialogs;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows a gesture field (27001/27002). An Alt/Ctrl-press and drag draws a new gesture, a double
 * click opens the gesture dialog, a click on an entered text selects it, and the context menu adds
 * an apex, locks the two hands' alignment or deletes the gesture.
 */
public class GestureFieldWrapper extends FieldWrapper {

	public GestureFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		super(new GestureField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	public GestureField getGestureField() {
		return (GestureField) getField();
	}

	/**
	 * The gesture pane of this field's segment tier in the utterance view.
	 */
	public GestureNRelatedView getGestureNRelatedView() {
		// This relies on the utterance view having a template for this field's segment ID.
		return segmentPanel.getUtteranceView().getSegmentTemplate(getField().getSegmentID()).getSpeechView();
	}

	/**
	 * Makes the gesture under the point the tool bar's target and opens the gesture dialog on it.
	 */
	public void mouseCtrlAltClicked(Point point) {
		EventsEntity entity = getEntityAt(point.x);
		// A click beside every gesture opens nothing.
		if (entity == null) {
			return;
		}
		selectInToolBar(entity, point.x);
		GestureNRelatedView view = getGestureNRelatedView();
		GestureFieldDialogs dialogs = SS3Singleton.getGestureFieldDialogs();
		GestureInfoDialog dialog = dialogs.getGestureInfoDialog();
		// One gesture dialog is shared through SS3Singleton: built on first use, then pointed at
		// this field and view by update.
		if (dialog == null) {
			dialog = new GestureInfoDialog(this, view);
			dialogs.setGestureInfoDialog(dialog);
		} else {
			dialog.update(this, view);
		}
		dialog.setVisible(true);
	}

	/**
	 * Selects the entity's event at x (its stroke when x is beside every phase) and makes it the
	 * target of the media tool bar.
	 */
	private void selectInToolBar(EventsEntity entity, double x) {
		// Everything is unselected first so that only this entity's event ends up selected.
		unselectAll();
		// selectEvent returns false when x is beside every phase; the whole entity is then
		// selected and its event chosen from that.
		if (!entity.selectEvent(x)) {
			entity.select();
			entity.selectEventIfEntitySelected();
		}
		Event event = entity.getSelectedEvent();
		SS3Singleton.getMediaToolBar(segmentPanel).selectEvent(event, entity, getField());
	}

	/**
	 * A click on an entered text (beside every gesture) toggles its selection and unselects the
	 * gestures; the selected texts become the label of the next gesture set with the tool bar.
	 */
	@Override
	public void mouseClicked(Point point, SegmentGraphicRepresentation rep) {
		// Entered texts are hit only beside the gestures; a gesture under the point takes the
		// click through the superclass.
		if (getEntityAt(point.x) == null) {
			GestureText text = getGestureField().getGestureEventsEntityCollection().getEnteredText().getTextAt(point.x);
			if (text != null) {
				text.setSelected(!text.isSelected());
				// The gestures are unselected so that getSelectedEvent falls back to the selected
				// text.
				unselectAll();
				return;
			}
		}
		super.mouseClicked(point, rep);
	}

	/**
	 * The selected event of a gesture, else the selected entered text, which the tool bar then
	 * takes as its selected event.
	 */
	@Override
	public Event getSelectedEvent() {
		Event event = super.getSelectedEvent();
		ArrayList<GestureText> texts = getGestureField().getGestureEventsEntityCollection().getEnteredText().getSelectedText();
		// A gesture's selected event wins; of several selected texts only the first is returned.
		if (event == null && !texts.isEmpty()) {
			return texts.get(0);
		}
		return event;
	}

	@Override
	protected EventsEntity createEntity(Time start, Time end) {
		GestureEvent event = new GestureEvent(segmentPanel);
		event.setStartTimeInfo(start);
		event.setEndTimeInfo(end);
		// A new gesture holds one GestureEvent, as its text value event, spanning the dragged
		// times.
		GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
		collection.setTextValueEvent(event);
		GestureEventsEntity entity = new GestureEventsEntity(collection, segmentPanel, getGestureField());
		// The number is drawn from the segment tier's counter as soon as the gesture is created.
		getGestureField().assignUniqueNumber(entity);
		return entity;
	}

	/**
	 * A gesture may last a single frame.
	 */
	@Override
	protected boolean keepsPointEntities() {
		return true;
	}

	/**
	 * The new gesture becomes the tool bar's target, ready for its label to be entered.
	 */
	@Override
	protected void entityCreated(EventsEntity entity, Point point, SegmentGraphicRepresentation rep) {
		selectInToolBar(entity, point.x);
	}

	@Override
	protected String canSetStartTime(EventsEntity entity, Time time) {
		// The cast holds for gestures, since GestureEventsEntity is passed where a
		// GestureChainedEventsEntity is expected.
		return ((GestureChainedEventsEntity) entity).canSetSelectedEventStartMovieTime(time);
	}

	@Override
	protected String canSetEndTime(EventsEntity entity, Time time) {
		return ((GestureChainedEventsEntity) entity).canSetSelectedEventEndMovieTime(time);
	}

	/**
	 * Ends a drag; after a Shift-press it joins the gestures between the press and the release
	 * into a compound.
	 */
	@Override
	public void mouseReleased(Point point, SegmentGraphicRepresentation rep) {
		// The drag is ended by the superclass before any compound is built.
		super.mouseReleased(point, rep);
		GestureField field = getGestureField();
		int startCoord = field.getSelectCompoundStartCoord();
		if (startCoord < 0) {
			return;
		}
		// Reset before the early returns, so a release over fewer than two gestures still ends the
		// compound selection.
		field.setSelectCompoundStartCoord(-1);
		double from = Math.min(startCoord, point.x);
		double to = Math.max(startCoord, point.x);
		ArrayList<GestureEventsEntity> compound = new ArrayList<GestureEventsEntity>();
		for (GestureEventsEntity entity : field.getGestureEventsEntityCollection().getEntities()) {
			// The span test is inclusive: a press at 120 and a release at 80 give 80 to 120, which
			// takes in a gesture from 60 to 85.
			if (entity.getStartTimeInfo() != null && entity.getStartTimeCoordinate() <= to && entity.getEndTimeCoordinate() >= from) {
				compound.add(entity);
			}
		}
		// A compound needs at least two gestures; otherwise nothing is linked.
		if (compound.size() < 2) {
			return;
		}
		// Neighbours are linked both ways in the order of the field's entity list: for A, B, C, A
		// ends into B, B starts from A, B ends into C and C starts from B.
		for (int i = 0; i + 1 < compound.size(); i++) {
			compound.get(i).setEndCompound(compound.get(i + 1));
			compound.get(i + 1).setStartCompound(compound.get(i));
		}
		collectionChanged();
	}

	@Override
	protected JPopupMenu createPopupMenu(final EventsEntity entity) {
		final GestureEventsEntity gesture = (GestureEventsEntity) entity;
		JPopupMenu menu = new JPopupMenu();
		// Opening the menu makes the gesture the tool bar's target, as a click at its start would.
		selectInToolBar(gesture, gesture.getValueOrTextValueEvent().getStartTimeCoordinate());

		JMenuItem edit = new JMenuItem("Edit Gesture...");
		// Edit replays the double click at the gesture's start; the y of 0 is unused, since
		// mouseCtrlAltClicked reads only x.
		edit.addActionListener(e -> mouseCtrlAltClicked(new Point((int) Math.round(gesture.getValueOrTextValueEvent().getStartTimeCoordinate()), 0)));
		menu.add(edit);

		// Add Apex is offered only while the gesture has no apex.
		if (gesture.getDependentApexEntity() == null) {
			JMenuItem addApex = new JMenuItem("Add Apex");
			addApex.addActionListener(new AddApexActionListener(getGestureNRelatedView(), gesture));
			menu.add(addApex);
		}

		// The lock item appears only when the gesture has a dependent gesture, and its label shows
		// the action that undoes the current state.
		if (gesture.getDependentGestureEntity() != null) {
			JMenuItem lock = new JMenuItem(gesture.isLockedDomNdomAlignments() ? "Unlock Dom/Ndom Alignment" : "Lock Dom/Ndom Alignment");
			lock.addActionListener(new LockUnlockGestureDomNdomHandAlignmentsListener());
			menu.add(lock);
		}

		JMenuItem delete = new JMenuItem("Delete Gesture");
		DeleteGestureActionListener deleteListener = new DeleteGestureActionListener();
		deleteListener.setChainedEventsEntity(gesture);
		delete.addActionListener(deleteListener);
		menu.add(delete);
		return menu;
	}
}
