package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.grepresentation.fields.GestureTextEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolbarCommons;
import edu.bu.signstream.time.Time;

/**
 * A piece of text entered in a gesture field that is not yet a gesture. It is placed at a time of
 * the row and saved as an item at the time of its start; a click makes it the media toolbar's
 * selected event, and the set start / set end buttons then turn the selected texts into a gesture.
 */
public class GestureText extends GestureTextEventsEntity {
	private static final long serialVersionUID = 1L;

	public GestureText(String text, Time startTimeInfo, GestureField field) {
		// A new text starts with no length: start and end are the same time.
		super(text, startTimeInfo, startTimeInfo, field.getSignStreamSegmentPanel(), field);
	}

	/**
	 * Set start and set end both make a gesture at the time from the selected texts of the field.
	 */
	@Override
	public void setStartTimeInfo(Time time) {
		// This does not move the text; through the tool bar's set start it turns the field's
		// selected texts into a gesture at the time.
		MediaToolbarCommons.setTextStartEndTime((GestureField) getField(), null, time,
				segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(time),
				SS3Singleton.getMediaToolBar());
	}

	@Override
	public void setEndTimeInfo(Time time) {
		// Set end has the same effect as set start.
		setStartTimeInfo(time);
	}

	public double getStartCoord() {
		return getStartTimeCoordinate();
	}

	/**
	 * Moving the start keeps the width of the text.
	 */
	public void setStartCoord(double startCoord) {
		// A text from 100 to 140 moved to 130 ends at 170.
		double endCoord = getEndCoord() + (startCoord - getStartCoord());
		// The superclass setters are called because this class's own setters would make a gesture
		// instead of moving the text.
		super.setStartTimeInfo(toTime(startCoord));
		super.setEndTimeInfo(toTime(endCoord));
	}

	public double getEndCoord() {
		return getEndTimeCoordinate();
	}

	public void setEndCoord(double endCoord) {
		super.setEndTimeInfo(toTime(endCoord));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private Time toTime(double coord) {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertCoordinateToTimeInfo(coord)
				.in(SS3Singleton.getVideoTimeRange());
	}
}
