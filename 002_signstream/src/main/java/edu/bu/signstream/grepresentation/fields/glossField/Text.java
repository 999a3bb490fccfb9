package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.TextEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolbarCommons;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A piece of gloss text entered in a gloss row without times of its own yet. It is placed at a
 * time and spans the width of its text; a click makes it the media toolbar's selected event, and
 * the set start / set end buttons then turn the selected texts into a gloss event.
 */
public class Text extends TextEventsEntity {
	private static final long serialVersionUID = 1L;

	public Text(String text, Time startTimeInfo, GlossField glossField) {
		this(Util.getLongUniqueNumber(), text, startTimeInfo, glossField);
	}

	public Text(String id, String text, Time startTimeInfo, GlossField glossField) {
		// Start and end both begin at the start time. The drawn end comes from the text width (see
		// getEndCoord).
		super(text, startTimeInfo, startTimeInfo, glossField.getSignStreamSegmentPanel(), glossField);
		setID(id);
	}

	/**
	 * Set start and set end both make a gloss at the time from the selected texts of the field.
	 */
	@Override
	public void setStartTimeInfo(Time time) {
		// This does not move the text. It passes the field's selected texts and the time to the
		// toolbar, which makes a gloss there.
		MediaToolbarCommons.setTextStartEndTime((GlossField) getField(), null, time, toCoordinate(time),
				SS3Singleton.getMediaToolBar());
	}

	@Override
	public void setEndTimeInfo(Time time) {
		// Set end behaves exactly like set start.
		setStartTimeInfo(time);
	}

	public double getStartCoord() {
		return toCoordinate(getStartTimeInfo());
	}

	public void setStartCoord(double coord) {
		// This calls the super version, which skips the override above, so the text itself moves.
		super.setStartTimeInfo(toTime(coord));
	}

	/**
	 * The end of the drawn text: the set end, or the start plus the text width where no end was
	 * set after the text was placed.
	 */
	public double getEndCoord() {
		double endCoord = toCoordinate(getEndTimeInfo());
		// For example, start 100, end 100 and text width 35 give 135. An end set at 200 gives 200.
		return Math.max(endCoord, getStartCoord() + textWidth());
	}

	public void setEndCoord(double coord) {
		super.setEndTimeInfo(toTime(coord));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean contains(double coord) {
		// Both ends are inclusive.
		return getStartCoord() <= coord && coord <= getEndCoord();
	}

	/**
	 * The text as it is saved in the gloss track: an entity with one text-only item at the text's
	 * start.
	 */
	@Override
	public SS3Entity getSS3Entity() {
		// The item starts and ends at the start time and is marked text-only.
		SS3Item item = new SS3Item(getID(), getStartTimeInfo(), getStartTimeInfo());
		item.setText(getText());
		item.setTextOnly(true);
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.addItem(item);
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		// The colour and font are restored so later painting is not affected.
		Color oldColor = g2.getColor();
		Font oldFont = g2.getFont();
		g2.setFont(font);
		g2.setColor(selected ? Color.RED : Color.GRAY);
		g2.drawString(getText(), (float) getStartCoord(), (float) y);
		g2.setColor(oldColor);
		g2.setFont(oldFont);
	}

	private int textWidth() {
		// Without a panel or font metrics the width is 0, so the text covers only its start..end.
		if (segmentPanel == null) {
			return 0;
		}
		FontMetrics metrics = segmentPanel.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		return metrics == null ? 0 : metrics.stringWidth(getText());
	}

	private double toCoordinate(Time time) {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(time);
	}

	private Time toTime(double coord) {
		// The time is taken within the video's time range.
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertCoordinateToTimeInfo(coord)
				.in(SS3Singleton.getVideoTimeRange());
	}
}
