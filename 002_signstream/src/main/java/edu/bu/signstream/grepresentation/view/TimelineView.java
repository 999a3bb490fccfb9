package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.Slider;
import edu.bu.signstream.time.TimeUnit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * The zoom control above the label column and a time ruler above the graphs. The ruler scrolls
 * with the graphs of the view that holds this timeline.
 */
public class TimelineView extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Candidate distances between labelled ticks, in seconds. */
	private static final double[] TICK_SECONDS = { 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 1800, 3600 };
	/** Labelled ticks are at least this many pixels apart. */
	private static final int MIN_TICK_SPACING = 70;

	private final SignStreamSegmentPanel segmentPanel;
	private final UpperLeftCorner upperLeftCorner;
	private final Ruler ruler = new Ruler();
	private final JScrollPane rulerScrollPane;
	private final JSplitPane sp;

	public TimelineView(SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		this.upperLeftCorner = new UpperLeftCorner(segmentPanel);

		rulerScrollPane = new JScrollPane(ruler, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		rulerScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		rulerScrollPane.setBorder(null);

		sp = new JSplitPane();
		sp.setLeftComponent(upperLeftCorner);
		sp.setRightComponent(rulerScrollPane);
		sp.setBorder(null);

		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
	}

	public UpperLeftCorner getUpperLeftCorner() {
		return upperLeftCorner;
	}

	public JSplitPane getSplitPane() {
		return sp;
	}

	/**
	 * Sets the width of the ruler, which is the width of the graphs below it.
	 */
	void setGraphWidth(int width) {
		// The ruler takes the height of the zoom control beside it, so both halves of the split
		// line up.
		ruler.setPreferredSize(new Dimension(width, upperLeftCorner.getPreferredSize().height));
		ruler.revalidate();
		rulerScrollPane.revalidate();
	}

	/**
	 * Scrolls the ruler so that the coordinate x is at its left edge.
	 */
	void setScrollX(int x) {
		rulerScrollPane.getViewport().setViewPosition(new Point(Math.max(0, x), 0));
	}

	/**
	 * The scroll pane of the ruler, whose horizontal position is the view's time scroll.
	 */
	JScrollPane getRulerScrollPane() {
		return rulerScrollPane;
	}

	/**
	 * Seconds between labelled ticks for the given number of pixels per second.
	 */
	static double tickSeconds(double pixelsPerSecond) {
		// For example, at 100 pixels per second, 0.5 s gives 50 pixels, which is too close, and 1
		// s gives 100 pixels, so 1 s is used. A scale too small for every candidate falls back to
		// 3600 s, even if those ticks end up closer than 70 pixels.
		for (double seconds : TICK_SECONDS) {
			if (seconds * pixelsPerSecond >= MIN_TICK_SPACING) {
				return seconds;
			}
		}
		return TICK_SECONDS[TICK_SECONDS.length - 1];
	}

	/**
	 * The time at a tick, as minutes and seconds, e.g. 75.5 s gives "1:15.50".
	 */
	static String tickLabel(double seconds, double tickSeconds) {
		int minutes = (int) (seconds / 60);
		double rest = seconds - minutes * 60;
		String secondsText;
		if (tickSeconds >= 1) {
			// For whole-second ticks the seconds are rounded: 75.5 s gives "1:16".
			secondsText = String.format("%02d", (int) Math.round(rest));
		} else {
			// The %05.2f format pads to five characters, so 5.5 s reads "05.50".
			secondsText = String.format("%05.2f", rest);
		}
		return minutes + ":" + secondsText;
	}

	private class Ruler extends JComponent {

		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			Rectangle clip = g.getClipBounds();
			if (clip == null) {
				clip = new Rectangle(0, 0, getWidth(), getHeight());
			}
			g.setColor(Palette.BACKGROUND_COLOR);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);

			int h = getHeight();
			g.setColor(Palette.AXIS_COLOR);
			g.drawLine(clip.x, h - 1, clip.x + clip.width, h - 1);

			// The scale comes from the time unit conversion. A zero, negative, NaN or infinite
			// scale leaves only the base line; the negated test also catches NaN.
			double pixelsPerSecond = TimeUnit.SECOND.convert(1.0, TimeUnit.COORDINATE);
			if (!(pixelsPerSecond > 0) || Double.isInfinite(pixelsPerSecond)) {
				return;
			}
			double tick = tickSeconds(pixelsPerSecond);
			// There are five minor ticks per labelled tick. With i % 5 == 0, the labelled ones
			// fall on multiples of tick: at tick 1 s the minor step is 0.2 s.
			double minor = tick / 5;
			FontMetrics fm = g.getFontMetrics();

			// The range runs from the minor tick at or before the clip to the one at or after its
			// end, so the ticks at both edges are drawn.
			long first = (long) Math.floor(clip.x / pixelsPerSecond / minor);
			long last = (long) Math.ceil((clip.x + clip.width) / pixelsPerSecond / minor);
			for (long i = first; i <= last; i++) {
				double seconds = i * minor;
				int x = (int) Math.round(seconds * pixelsPerSecond);
				if (i % 5 == 0) {
					g.drawLine(x, h / 2, x, h - 1);
					String label = tickLabel(seconds, tick);
					// The baseline sits just above the middle, but no higher than the font ascent,
					// so a low ruler does not cut off the top of the text.
					g.drawString(label, x + 2, h / 2 - 2 > fm.getAscent() ? h / 2 - 2 : fm.getAscent());
				} else {
					g.drawLine(x, h - h / 4, x, h - 1);
				}
			}

			Slider slider = segmentPanel.getSlider();
			if (slider != null) {
				g.setColor(Palette.SLIDER_COLOR);
				int x = (int) Math.round(slider.getSliderPosition());
				// The slider position is drawn as a triangle 8 pixels wide, pointing down from the
				// middle to the bottom line.
				g.fillPolygon(new int[] { x - 4, x + 4, x }, new int[] { h / 2, h / 2, h - 1 }, 3);
			}
		}
	}
}
