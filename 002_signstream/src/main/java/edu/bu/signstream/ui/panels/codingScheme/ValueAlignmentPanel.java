package edu.bu.signstream.ui.panels.codingScheme;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A small preview of how value labels are placed over an annotated interval for one alignment:
 * at its start, at its end, centred, or at both ends.
 */
public class ValueAlignmentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The names and the drawing differ: ALGMNT_RIGHT draws at the interval's end and ALGMNT_LEFT
	 * at its start.
	 */
	public static final int ALGMNT_RIGHT = 0;
	public static final int ALGMNT_LEFT = 1;
	public static final int ALGMNT_CENTER = 2;
	public static final int ALGMNT_RIGHT_N_LEFT = 3;

	private static final String SAMPLE = "value";
	private static final int MARGIN = 4;
	private static final int TICK = 3;

	private final int alignment;

	public ValueAlignmentPanel(int alignment) {
		this.alignment = alignment;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.black);
		int x0 = MARGIN;
		int x1 = getWidth() - MARGIN;
		// With a panel 20 high, y is 16, the ticks run from 13 to 19 and the baseline is 12.
		int y = getHeight() - TICK - 1;
		// the interval with a tick at each end, as the field rows draw it
		g2.drawLine(x0, y, x1, y);
		g2.drawLine(x0, y - TICK, x0, y + TICK);
		g2.drawLine(x1, y - TICK, x1, y + TICK);

		FontMetrics metrics = g2.getFontMetrics();
		int width = metrics.stringWidth(SAMPLE);
		int baseline = y - TICK - 1;
		switch (alignment) {
			case ALGMNT_LEFT:
				g2.drawString(SAMPLE, x0, baseline);
				break;
			case ALGMNT_RIGHT:
				g2.drawString(SAMPLE, x1 - width, baseline);
				break;
			case ALGMNT_RIGHT_N_LEFT:
				g2.drawString(SAMPLE, x0, baseline);
				g2.drawString(SAMPLE, x1 - width, baseline);
				break;
			// This covers ALGMNT_CENTER and any unknown alignment. For example, with a width of
			// 100 (x0 4, x1 96) and a 30-wide label, it starts at 4 + (92 - 30) / 2 = 35.
			default:
				g2.drawString(SAMPLE, x0 + (x1 - x0 - width) / 2, baseline);
				break;
		}
	}
}
