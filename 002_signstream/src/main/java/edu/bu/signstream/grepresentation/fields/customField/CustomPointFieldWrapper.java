package edu.bu.signstream.grepresentation.fields.customField;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import javax.swing.JPopupMenu;

/**
 * Wrapper of a custom point field: an Alt/Ctrl-click sets a point, and dragging a point moves it
 * between its neighbours; the value is taken from the field's values.
 */
public class CustomPointFieldWrapper extends NonManualFieldWrapper {

	public CustomPointFieldWrapper(CustomPointField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	@Override
	protected boolean keepsPointEntities() {
		// Points have zero length, so entities whose start equals their end must be kept.
		return true;
	}

	/**
	 * The new point follows the pointer instead of stretching.
	 */
	@Override
	protected void stretchCreatedEntity(Time time) {
		// A time that reaches or passes a neighbouring point is ignored, and the point stays at
		// its last allowed time.
		if (isFree(createdEntity, time)) {
			createdEntity.setStartTimeInfo(time);
			createdEntity.setEndTimeInfo(time);
		}
	}

	/**
	 * A grabbed point moves as a whole.
	 */
	@Override
	protected void dragTo(double x) {
		Time time = timeAt(x);
		// While a point is being created, the drag moves only the new point.
		if (createdEntity != null) {
			stretchCreatedEntity(time);
			return;
		}
		if (draggedEntity == null && !grabEdge(x)) {
			return;
		}
		if (isFree(draggedEntity, time)) {
			draggedEntity.setStartTimeInfo(time);
			draggedEntity.setEndTimeInfo(time);
			changed = true;
		}
	}

	/**
	 * Whether the point can move to the time without passing another point of the field.
	 */
	private boolean isFree(EventsEntity point, Time time) {
		EventsEntity previous = previousEntity(point, point.getStartTimeInfo());
		EventsEntity next = nextEntity(point, point.getEndTimeInfo());
		// Comparisons are strict, so a point never lands on a neighbour's time. Neighbours are
		// found from the point's current position.
		return (previous == null || time.greaterThan(previous.getEndTimeInfo()))
				&& (next == null || time.lessThan(next.getStartTimeInfo()));
	}

	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		if (!(entity instanceof ChainedEventsEntity)) {
			return super.createPopupMenu(entity);
		}
		return deleteMenu((ChainedEventsEntity) entity);
	}
}
