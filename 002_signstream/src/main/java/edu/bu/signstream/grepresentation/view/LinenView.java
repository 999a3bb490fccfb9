package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The thin strip along the top of a field graph, with a tick at every frame boundary. Its length
 * follows the graph it belongs to.
 */
public class LinenView extends JComponent {

	private static final long serialVersionUID = 1L;

	private final int start;
	private final boolean horizontal;
	private final SignStreamSegmentPanel segmentPanel;

	/**
	 * @param start the coordinate at which the strip begins
	 * @param horizontal true for a strip along the time axis, false for one standing upright
	 * @param length the length of the strip in pixels
	 */
	public LinenView(int start, boolean horizontal, int length, SignStreamSegmentPanel segmentPanel) {
		this.start = start;
		this.horizontal = horizontal;
		this.segmentPanel = segmentPanel;
		// The length runs along the strip's axis, and the thickness is always linenHeight.
		setPreferredWidth(length);
	}

	public void setPreferredWidth(int length) {
		int thickness = SegmentGraphReprUtil.linenHeight;
		// An upright strip swaps the two sides, so it is linenHeight wide and length high.
		setPreferredSize(horizontal ? new Dimension(length, thickness) : new Dimension(thickness, length));
	}

	public void update(int length) {
		setPreferredWidth(length);
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		g.setColor(Palette.BACKGROUND_COLOR);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setColor(Palette.AXIS_COLOR);

		double frameWidth = segmentPanel.getZoomer().getCoordinateTimeConvertor().frameWidth();
		int from = horizontal ? clip.x : clip.y;
		int to = horizontal ? clip.x + clip.width : clip.y + clip.height;
		int thickness = horizontal ? getHeight() : getWidth();
		// Ticks closer than three pixels would merge into a solid bar, so only every n-th frame is
		// marked then.
		int every = frameWidth >= 3 ? 1 : (int) Math.ceil(3 / Math.max(frameWidth, 0.001));
		// For example, at 0.5 pixels per frame every is ceil(3 / 0.5) = 6, so a tick is drawn
		// every 6 frames, 3 pixels apart. The 0.001 floor keeps the division finite.
		double spacing = frameWidth * every;
		// Only the ticks of the repainted part are drawn, starting at the last tick at or before
		// the clip. For example, with start 10, spacing 4 and the clip at 25, first is floor(15 /
		// 4) = 3, which is the tick at 22. No tick is drawn before start.
		long first = (long) Math.floor((from - start) / spacing);
		for (long i = Math.max(0, first); start + i * spacing <= to; i++) {
			int p = (int) Math.round(start + i * spacing);
			if (horizontal) {
				g.drawLine(p, 0, p, thickness - 1);
			} else {
				g.drawLine(0, p, thickness - 1, p);
			}
		}
	}
}
