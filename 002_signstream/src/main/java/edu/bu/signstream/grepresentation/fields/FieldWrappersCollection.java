package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.util.ArrayList;

/**
 * The field wrappers shown in one pane, in row order. The visible wrappers are laid out in rows
 * below the axes, in coding-scheme order, the same way SegmentGraphicRepresentation paints them.
 */
public class FieldWrappersCollection {
	/**
	 * Holds every wrapper, visible or not, in stored order; the pane's row order is computed
	 * separately in getFieldWrapperAt.
	 */
	private ArrayList<FieldWrapper> wrappers = new ArrayList<FieldWrapper>();

	public FieldWrappersCollection() {
	}

	public void addFieldWrapper(FieldWrapper wrapper) {
		wrappers.add(wrapper);
	}

	public void removeAll() {
		wrappers.clear();
	}

	public int getSize() {
		return wrappers.size();
	}

	/**
	 * The live list of wrappers.
	 */
	public ArrayList<FieldWrapper> getWrappers() {
		return wrappers;
	}

	/**
	 * Returns a new list each call, in stored order, so sorting or editing it leaves the
	 * collection unchanged.
	 */
	public ArrayList<FieldWrapper> getVisibleWrappers() {
		ArrayList<FieldWrapper> visible = new ArrayList<FieldWrapper>();
		for (FieldWrapper wrapper : wrappers) {
			if (wrapper.isVisible()) {
				visible.add(wrapper);
			}
		}
		return visible;
	}

	/**
	 * Moves the wrapper at one index to another, shifting the ones in between.
	 */
	public void moveField(int fromIndex, int toIndex) {
		// An index out of range on either side does nothing.
		if (fromIndex < 0 || fromIndex >= wrappers.size() || toIndex < 0 || toIndex >= wrappers.size()) {
			return;
		}
		// toIndex counts positions after the removal, so moving 0 to 2 in [A, B, C] gives [B, C,
		// A].
		FieldWrapper wrapper = wrappers.remove(fromIndex);
		wrappers.add(toIndex, wrapper);
	}

	/**
	 * The first wrapper whose field has the coding-scheme type (e.g. "DHSH"), case ignored.
	 */
	public FieldWrapper getFieldWrapper(String type) {
		for (FieldWrapper wrapper : wrappers) {
			// type must not be null; a wrapper whose type is null just does not match.
			if (type.equalsIgnoreCase(wrapper.getType())) {
				return wrapper;
			}
		}
		return null;
	}

	public FieldWrapper getFieldWrapperWithFieldID(String fieldID) {
		for (FieldWrapper wrapper : wrappers) {
			// Wrappers with no field are skipped; fieldID must not be null.
			if (wrapper.getField() != null && fieldID.equalsIgnoreCase(wrapper.getField().getFieldID())) {
				return wrapper;
			}
		}
		return null;
	}

	/**
	 * The height of a wrapper's row.
	 */
	public static int getRowHeight(FieldWrapper wrapper) {
		if (wrapper instanceof GraphFieldWrapper) {
			return SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper) wrapper).getGraphField());
		}
		if (wrapper instanceof GestureHandShapeFieldWrapper || wrapper instanceof GestureOrientationFieldWrapper
				|| wrapper instanceof HandShapeFieldWrapper) {
			return SegmentGraphReprUtil.hsAndOrientationHeight;
		}
		return SegmentGraphReprUtil.cellHeight;
	}

	/**
	 * The visible wrapper whose row covers the y coordinate, or null above the first row and below
	 * the last one.
	 */
	public FieldWrapper getFieldWrapperAt(int y) {
		ArrayList<FieldWrapper> visible = getVisibleWrappers();
		if (visible.isEmpty()) {
			return null;
		}
		FieldWrapper first = visible.get(0);
		// The rows are sorted only when the coding scheme can be reached; otherwise they stay in
		// stored order.
		if (first.getSignStreamSegmentPanel() != null && first.getSignStreamSegmentPanel().getSS3Database() != null) {
			SS3CodingScheme scheme = first.getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();
			if (scheme != null) {
				scheme.sortFieldWrapperList(visible);
			}
		}
		// The first row starts below the axes and the line under them.
		int top = SegmentGraphReprUtil.axesTopHeight + SegmentGraphReprUtil.linenHeight;
		for (FieldWrapper wrapper : visible) {
			int bottom = top + getRowHeight(wrapper);
			// Each row's top edge belongs to the row above it: with top 40 and height 20, y from
			// 41 to 60 hits this row.
			if (y > top && y <= bottom) {
				return wrapper;
			}
			top = bottom;
		}
		return null;
	}

	/**
	 * The first wrapper that has a selected event.
	 */
	public FieldWrapper getSelectedFieldWrapper() {
		for (FieldWrapper wrapper : wrappers) {
			if (wrapper.getSelectedEvent() != null) {
				return wrapper;
			}
		}
		return null;
	}

	public EventsEntity getSelectedEntity() {
		for (FieldWrapper wrapper : wrappers) {
			// Every wrapper must have a field here.
			EventsEntity entity = wrapper.getField().getSelectedEntity();
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}

	public FieldWrapper getUpdatableFieldWrapper() {
		for (FieldWrapper wrapper : wrappers) {
			if (wrapper.isUpdatable()) {
				return wrapper;
			}
		}
		return null;
	}

	public void unselectAll() {
		for (FieldWrapper wrapper : wrappers) {
			wrapper.unselectAll();
		}
	}

	/**
	 * The smallest x coordinate the rows cover: the start of the earliest range.
	 */
	public int getStartTime() {
		// MAX_VALUE means no range has been seen yet; with none, the result is 0.
		double start = Double.MAX_VALUE;
		for (FieldWrapper wrapper : wrappers) {
			TimeRange range = wrapper.timeRange();
			if (range != null) {
				start = Math.min(start, range.start().absolute().as(TimeUnit.COORDINATE));
			}
		}
		return start == Double.MAX_VALUE ? 0 : (int) Math.round(start);
	}

	/**
	 * The largest x coordinate the rows cover: the end of the latest range or entity.
	 */
	@SuppressWarnings("unchecked")
	public int getEndTime() {
		// Starting from 0, the result is never negative, and it is 0 when nothing has an end.
		double end = 0;
		for (FieldWrapper wrapper : wrappers) {
			TimeRange range = wrapper.timeRange();
			if (range != null) {
				end = Math.max(end, range.end().absolute().as(TimeUnit.COORDINATE));
			}
			// Entities count even when the wrapper has no range; those with no end time are
			// skipped.
			for (EventsEntity entity : (ArrayList<EventsEntity>) wrapper.getField().getEntities()) {
				if (entity.getEndTimeInfo() != null) {
					end = Math.max(end, entity.getEndTimeCoordinate());
				}
			}
		}
		return (int) Math.round(end);
	}
}
