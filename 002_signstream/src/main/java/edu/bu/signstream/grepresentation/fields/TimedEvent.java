/*
 * Holds a start and end Time with selection and highlight flags for one event, and turns those
 * times into horizontal drawing coordinates. When a segment panel is set, the coordinate comes
 * from the panel zoomer's convertor. Without a panel, the absolute time is converted directly.
 * Select and unselect report whether the flag actually changed.
 */
package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

/**
 * An event with its own start and end time, selected and highlighted on its own.
 */
public abstract class TimedEvent implements Event {
	/**
	 * Null is allowed: coordinate() then falls back to a conversion that ignores the zoom.
	 */
	protected SignStreamSegmentPanel segmentPanel = null;

	/**
	 * Either time may be null, since ChainedApexEvent's panel-only constructor passes null for
	 * both; the apex painter skips events whose start is null.
	 */
	private Time startTimeInfo = null;
	private Time endTimeInfo = null;

	private boolean selected = false;
	private boolean highlighted = false;

	public TimedEvent(SignStreamSegmentPanel segmentPanel, Time startTimeInfo, Time endTimeInfo) {
		this.segmentPanel = segmentPanel;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = endTimeInfo;
	}

	@Override
	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	@Override
	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		this.startTimeInfo = startTimeInfo;
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		this.endTimeInfo = endTimeInfo;
	}

	@Override
	public double getStartTimeCoordinate() {
		return coordinate(getStartTimeInfo());
	}

	@Override
	public double getEndTimeCoordinate() {
		return coordinate(getEndTimeInfo());
	}

	/**
	 * With a panel, the zoomer maps the time to its current zoomed coordinate; without one, the
	 * absolute time is converted to coordinate units and rounded to the nearest unit.
	 */
	private double coordinate(Time time) {
		if (segmentPanel != null) {
			return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(time);
		}
		return time.absolute().as(TimeUnit.COORDINATE, Rounding.NEAREST);
	}

	@Override
	public Interval interval() {
		return new Interval(getStartTimeInfo(), getEndTimeInfo());
	}

	@Override
	public boolean select() {
		// Example: if the event is already selected, changed is false and select() returns false;
		// if it is unselected, select() returns true.
		boolean changed = !selected;
		selected = true;
		return changed;
	}

	@Override
	public boolean unselect() {
		boolean changed = selected;
		selected = false;
		return changed;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void highlight() {
		highlighted = true;
	}

	@Override
	public void unhighlight() {
		highlighted = false;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
}
