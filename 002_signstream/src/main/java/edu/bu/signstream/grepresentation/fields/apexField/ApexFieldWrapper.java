/*
 * Shows an ApexField and handles editing it. A right click selects only the clicked apex and its
 * value phase, passes the selection to the media toolbar and builds a menu. The menu offers only
 * the missing onset or offset, plus deletion when the apex's gesture can be found. Dragging moves
 * an edge of the selected phase through the apex's own time setters, which refuse moves that would
 * reverse a phase or reach a neighbouring apex.
 */
package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.AddApexOffsetActionListener;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.AddApexOnsetActionListener;
import edu.bu.signstream.grepresentation.fields.apexField.mouseDelegateListeners.DeleteApexActionListener;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import edu.bu.signstream.common.util.Util;

/**
 * Shows an apex field (27003/27004). Apexes are added from their gesture's menu; the apex menu
 * adds an onset or an offset or deletes the apex.
 */
public class ApexFieldWrapper extends FieldWrapper {

	public ApexFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField, TimeRange timeRange) {
		super(new ApexField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	public void addEventsEntity(ApexChainedApexEventsEntity entity) {
		getField().addEventsEntity(entity);
	}

	/**
	 * The gesture the apex belongs to: the one linking to it, else the one at the apex midpoint.
	 */
	private GestureEventsEntity findGesture(ApexChainedApexEventsEntity apex) {
		// The dominant apex field pairs with the dominant gesture field; any other field ID pairs
		// with the non-dominant gesture field.
		String gestureFieldID = getField().getFieldID().equals(Util.DOM_GESTURE_APEX_FIELD_ID) ? Util.DOM_GESTURE_FIELD_ID : Util.NDOM_GESTURE_FIELD_ID;
		GestureFieldWrapper gestureWrapper = (GestureFieldWrapper) segmentPanel.getUtteranceView().getSpeechView()
				.getFieldWrappersCollection().getFieldWrapperWithFieldID(gestureFieldID);
		// The comparison is by identity: a gesture that holds this very apex object as its
		// dependent wins over any match by time.
		for (GestureEventsEntity gesture : gestureWrapper.getGestureField().getGestureEventsEntityCollection().getEntities()) {
			if (gesture.getDependentApexEntity() == apex) {
				return gesture;
			}
		}
		// This fallback looks up the gesture by time at the apex midpoint; for example, start 100
		// and end 140 look up the gesture at 120. It can return null, which leaves the delete item
		// out of the menu.
		return (GestureEventsEntity) gestureWrapper.getGestureField()
				.getEntityAt((apex.getStartTimeCoordinate() + apex.getEndTimeCoordinate()) / 2.0);
	}

	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		ApexChainedApexEventsEntity apex = (ApexChainedApexEventsEntity) entity;
		// Clearing first leaves only this apex selected. selectEventIfEntitySelected then selects
		// the value phase when no phase was selected, so the toolbar receives a concrete event.
		unselectAll();
		apex.select();
		apex.selectEventIfEntitySelected();
		SS3Singleton.getMediaToolBar(segmentPanel).selectEvent(apex.getSelectedEvent(), apex, getField());

		JPopupMenu menu = new JPopupMenu();
		if (apex.getOnset() == null) {
			JMenuItem onset = new JMenuItem("Add Onset");
			onset.addActionListener(new AddApexOnsetActionListener(apex));
			menu.add(onset);
		}
		if (apex.getOffset() == null) {
			JMenuItem offset = new JMenuItem("Add Offset");
			offset.addActionListener(new AddApexOffsetActionListener(apex));
			menu.add(offset);
		}
		GestureEventsEntity gesture = findGesture(apex);
		if (gesture != null) {
			JMenuItem delete = new JMenuItem("Delete Apex");
			delete.addActionListener(new DeleteApexActionListener(gesture, apex));
			menu.add(delete);
		}
		return menu;
	}

	/**
	 * Edges are moved through the apex's own check, which keeps its phases joined.
	 */
	@Override
	protected void dragTo(double x) {
		// A drag that has not yet grabbed an entity tries to grab an edge under x; if there is
		// none, the drag does nothing.
		if (draggedEntity == null && !grabEdge(x)) {
			return;
		}
		Time time = timeAt(x);
		ChainedApexEventsEntity apex = (ChainedApexEventsEntity) draggedEntity;
		// A refused move returns an error code and leaves the times unchanged, so changed is set
		// only when the move succeeded.
		String error = draggedEdge == START_EDGE ? apex.setSelectedEventStartMovieTime(time) : apex.setSelectedEventEndMovieTime(time);
		if (error == null) {
			changed = true;
		}
	}
}
