package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

/**
 * A timed element drawn in a field row: a single event or a whole entity of events.
 */
public interface Event {

	public Time getStartTimeInfo();

	public Time getEndTimeInfo();

	public void setStartTimeInfo(Time startTimeInfo);

	public void setEndTimeInfo(Time endTimeInfo);

	/**
	 * Start of the event in pixels of the current zoom.
	 */
	public double getStartTimeCoordinate();

	/**
	 * Both coordinates are in pixels of the current zoom, so they change whenever the zoom
	 * changes, while the times stay the same.
	 */
	public double getEndTimeCoordinate();

	public Interval interval();

	/**
	 * @return true if the selection changed something that has to be repainted
	 */
	public boolean select();

	/**
	 * Returns true when something changed that has to be repainted, as select does.
	 */
	public boolean unselect();

	public boolean isSelected();

	public void highlight();

	public void unhighlight();
}
