package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A piece of gloss text entered in a gloss row without times of its own yet. It is placed at a
 * time and spans the width of its text; a selected text can be turned into a gloss event with
 * the set start / set end buttons.
 */
public class Text {
	private final String id;
	private final String text;
	private Time startTimeInfo;
	private Time endTimeInfo;
	private boolean selected = false;
	private final SignStreamSegmentPanel segmentPanel;

	public Text(String text, Time startTimeInfo, SignStreamSegmentPanel segmentPanel) {
		this(Util.getLongUniqueNumber(), text, startTimeInfo, segmentPanel);
	}

	public Text(String id, String text, Time startTimeInfo, SignStreamSegmentPanel segmentPanel) {
		this.id = id;
		this.text = text;
		this.startTimeInfo = startTimeInfo;
		this.endTimeInfo = startTimeInfo;
		this.segmentPanel = segmentPanel;
	}

	public String getText() {
		return text;
	}

	public double getStartCoord() {
		return toCoordinate(startTimeInfo);
	}

	public void setStartCoord(double coord) {
		startTimeInfo = toTime(coord);
	}

	/**
	 * The end of the drawn text: the set end, or the start plus the text width where no end was
	 * set after the text was placed.
	 */
	public double getEndCoord() {
		double endCoord = toCoordinate(endTimeInfo);
		return Math.max(endCoord, getStartCoord() + textWidth());
	}

	public void setEndCoord(double coord) {
		endTimeInfo = toTime(coord);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean contains(double coord) {
		return getStartCoord() <= coord && coord <= getEndCoord();
	}

	/**
	 * The text as it is saved in the gloss track: an entity with one text-only item at the text's
	 * start.
	 */
	public SS3Entity getSS3Entity() {
		SS3Item item = new SS3Item(id, startTimeInfo, startTimeInfo);
		item.setText(text);
		item.setTextOnly(true);
		SS3Entity entity = new SS3Entity();
		entity.setID(id);
		entity.addItem(item);
		return entity;
	}

	public void paint(Graphics2D g2, double y, Font font) {
		Color oldColor = g2.getColor();
		Font oldFont = g2.getFont();
		g2.setFont(font);
		g2.setColor(selected ? Color.RED : Color.GRAY);
		g2.drawString(text, (float) getStartCoord(), (float) y);
		g2.setColor(oldColor);
		g2.setFont(oldFont);
	}

	private int textWidth() {
		if (segmentPanel == null) {
			return 0;
		}
		FontMetrics metrics = segmentPanel.getFontMetrics(SegmentGraphReprUtil.getGraphReprFont());
		return metrics == null ? 0 : metrics.stringWidth(text);
	}

	private double toCoordinate(Time time) {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(time);
	}

	private Time toTime(double coord) {
		return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertCoordinateToTimeInfo(coord)
				.in(SS3Singleton.getVideoTimeRange());
	}
}
