package edu.bu.signstream.grepresentation.fields.gestureField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

/**
 * A piece of text entered in a gesture field that is not yet a gesture. It is placed at pixel
 * coordinates of the row and saved as an item at the time of its start.
 */
public class GestureText {
	private String text;
	private double startCoord;
	private double endCoord;
	private boolean selected = false;

	public GestureText(String text, double startCoord, double endCoord) {
		this.text = text;
		this.startCoord = startCoord;
		this.endCoord = endCoord;
	}

	public String getText() {
		return text;
	}

	public double getStartCoord() {
		return startCoord;
	}

	/**
	 * Moving the start keeps the width of the text.
	 */
	public void setStartCoord(double startCoord) {
		endCoord = endCoord + (startCoord - this.startCoord);
		this.startCoord = startCoord;
	}

	public double getEndCoord() {
		return endCoord;
	}

	public void setEndCoord(double endCoord) {
		this.endCoord = endCoord;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The text as an entered-text item at the time of its start coordinate.
	 */
	public SS3Item getSS3Item() {
		return new SS3Item(text, TimeRange.ABSOLUTE.time(Math.round(startCoord), TimeUnit.COORDINATE)
				.in(SS3Singleton.getVideoTimeRange()));
	}
}
