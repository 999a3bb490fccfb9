package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

/**
 * An utterance (or display time period) of the gloss window. Its ID, label and times are those of
 * its SS3GlossWindowItem, which points back at the event.
 */
public class PresentationEvent implements Event {
	private SignStreamSegmentPanel segmentPanel;
	private SS3GlossWindowItem item;
	private boolean selected = false;
	private boolean highlighted = false;

	public PresentationEvent(SS3GlossWindowItem item, SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		setSS3GlossWindowItem(item);
	}

	public SS3GlossWindowItem getSS3GlossWindowItem() {
		return item;
	}

	public void setSS3GlossWindowItem(SS3GlossWindowItem item) {
		this.item = item;
		item.setEvent(this);
	}

	public String getID() {
		return item.getId();
	}

	public void setID(String id) {
		item.setId(id);
	}

	/**
	 * The label of the utterance, e.g. "U3".
	 */
	public String getText() {
		return item.getLabel();
	}

	public void setText(String text) {
		item.setLabel(text);
	}

	@Override
	public Time getStartTimeInfo() {
		return item.getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		return item.getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time startTimeInfo) {
		item.setStartTimeInfo(startTimeInfo);
	}

	@Override
	public void setEndTimeInfo(Time endTimeInfo) {
		item.setEndTimeInfo(endTimeInfo);
	}

	@Override
	public double getStartTimeCoordinate() {
		return coordinate(getStartTimeInfo());
	}

	@Override
	public double getEndTimeCoordinate() {
		return coordinate(getEndTimeInfo());
	}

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

	@Override
	public String toString() {
		return "PresentationEvent: " + getText() + " (" + getID() + ")";
	}
}
