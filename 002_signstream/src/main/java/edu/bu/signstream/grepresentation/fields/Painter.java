package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field.Alignment;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Draws the events of the field rows, taking value labels and label alignment from the coding
 * scheme it was made for. Coordinates are pixels of the current zoom; y is the baseline of the
 * row.
 */
public class Painter {
	/** Half the height of the ticks that close an interval. */
	private static final int TICK = 3;
	/** Height of the onset and offset ramps. */
	private static final int RAMP = 6;
	/** Gap between a label and the line under it. */
	private static final int TEXT_GAP = 3;

	private static final Stroke THIN = new BasicStroke(1f);
	private static final Stroke THICK = new BasicStroke(2f);
	/**
	 * Dashes of 3 pixels with gaps of 3.
	 */
	private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] { 3f, 3f }, 0f);

	private final SS3CodingScheme codingScheme;

	public Painter(SS3CodingScheme codingScheme) {
		this.codingScheme = codingScheme;
	}

	public SS3CodingScheme getCodingScheme() {
		return codingScheme;
	}

	/**
	 * The label of a value of a field, or null when the scheme does not have it.
	 */
	public String getValueLabel(String fieldID, String valueID) {
		SS3Field field = codingScheme == null ? null : codingScheme.getField(fieldID);
		if (field == null || valueID == null) {
			return null;
		}
		SS3FieldValue value = field.getFieldValue(valueID);
		if (value == null) {
			return null;
		}
		// An empty label falls back to the name.
		return value.getLabel() != null && !value.getLabel().isEmpty() ? value.getLabel() : value.getName();
	}

	public Alignment getAlignment(String fieldID) {
		SS3Field field = codingScheme == null ? null : codingScheme.getField(fieldID);
		// A missing field or a missing alignment gives CENTER.
		return field == null || field.getAlignment() == null ? Alignment.CENTER : field.getAlignment();
	}

	/**
	 * A value interval: a line with a tick at each end, thick when selected.
	 */
	public void paintInterval(Graphics2D g2, double x0, double x1, double y, Color color, boolean selected) {
		g2.setColor(color);
		// The stroke is restored so later drawing is unaffected; the colour is not.
		Stroke old = g2.getStroke();
		g2.setStroke(selected ? THICK : THIN);
		g2.draw(new Line2D.Double(x0, y, x1, y));
		g2.draw(new Line2D.Double(x0, y - TICK, x0, y + TICK));
		g2.draw(new Line2D.Double(x1, y - TICK, x1, y + TICK));
		g2.setStroke(old);
	}

	/**
	 * An onset (rising) or offset (falling) ramp between the baseline and the value line.
	 */
	public void paintRamp(Graphics2D g2, double x0, double x1, double y, boolean rising, Color color,
			boolean selected) {
		g2.setColor(color);
		Stroke old = g2.getStroke();
		g2.setStroke(selected ? THICK : THIN);
		if (rising) {
			// y grows downward, so y + RAMP is below the value line: a rising ramp starts low at
			// x0 and meets the line at x1.
			g2.draw(new Line2D.Double(x0, y + RAMP, x1, y));
		} else {
			g2.draw(new Line2D.Double(x0, y, x1, y + RAMP));
		}
		g2.setStroke(old);
	}

	/**
	 * A hold: a dashed continuation of the value line.
	 */
	public void paintHold(Graphics2D g2, double x0, double x1, double y, Color color, boolean selected) {
		g2.setColor(color);
		Stroke old = g2.getStroke();
		g2.setStroke(selected ? THICK : DASHED);
		g2.draw(new Line2D.Double(x0, y, x1, y));
		g2.setStroke(old);
	}

	/**
	 * A point event: a vertical mark at x.
	 */
	public void paintPoint(Graphics2D g2, double x, double y, Color color, boolean selected) {
		g2.setColor(color);
		Stroke old = g2.getStroke();
		g2.setStroke(selected ? THICK : THIN);
		// The mark reaches 2 * TICK = 6 pixels above the line and TICK = 3 below it.
		g2.draw(new Line2D.Double(x, y - 2 * TICK, x, y + TICK));
		g2.setStroke(old);
	}

	/**
	 * Writes a label above the interval x0..x1, placed as the field's alignment says: at the start,
	 * at the end, centred, or at both ends. A label wider than the interval starts at x0.
	 */
	public void paintText(Graphics2D g2, String fieldID, String text, double x0, double x1, double y, Font font,
			Color color) {
		if (text == null || text.isEmpty()) {
			return;
		}
		if (font != null) {
			g2.setFont(font);
		}
		g2.setColor(color);
		FontMetrics metrics = g2.getFontMetrics();
		int width = metrics.stringWidth(text);
		// The text sits TEXT_GAP = 3 pixels above the line.
		float baseline = (float) (y - TEXT_GAP);
		// This also covers an interval of no or negative length; the text then runs past x1.
		if (width >= x1 - x0) {
			g2.drawString(text, (float) x0, baseline);
			return;
		}
		switch (getAlignment(fieldID)) {
			case LEFT:
				g2.drawString(text, (float) x0, baseline);
				break;
			case RIGHT:
				g2.drawString(text, (float) (x1 - width), baseline);
				break;
			case RIGHT_LEFT:
				g2.drawString(text, (float) x0, baseline);
				// The second copy is drawn only when both fit without overlapping: a label 20 wide
				// needs an interval of 40.
				if (x1 - x0 >= 2 * width) {
					g2.drawString(text, (float) (x1 - width), baseline);
				}
				break;
			default:
				// With x0 10, x1 110 and width 40, the text starts at 40.
				g2.drawString(text, (float) (x0 + (x1 - x0 - width) / 2.0), baseline);
				break;
		}
	}
}
