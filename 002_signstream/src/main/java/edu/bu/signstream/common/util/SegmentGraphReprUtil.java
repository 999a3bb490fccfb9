package edu.bu.signstream.common.util;

import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

import java.awt.Font;

/**
 * Sizes shared by the database and utterance views, and the time span of the open utterance.
 */
public class SegmentGraphReprUtil {

	public static final int UTTERANCE_VIEW_LEFT_PANEL_WIDTH = 300;
	public static final int UTTERANCE_VIEW_LABEL_PANEL_WIDTH = 200;
	public static final int UTTERANCE_VIEW_GRAPH_PANEL_WIDTH = 1000;
	public static final int UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT = 30;

	/**
	 * These mutable statics are shared by every view, so changing one changes all of them.
	 */
	public static int cellHeight = 20;
	public static int treeTableCellHeight = 20;
	/** Rows of the hand shape and orientation fields, which show images. */
	public static int hsAndOrientationHeight = 40;
	/** Rows of graph fields. */
	public static int graphHeight = 80;
	public static int axesTopHeight = 20;
	public static int axesBottomHeight = 20;
	public static int linenHeight = 0;
	/** Offset of the text baseline below the top of a row. */
	public static int valueHeight = 15;
	public static int nonmanHeightOffset = 0;
	public static int maxUnitIncrement = 10;

	/** Start of the utterance shown in the utterance view. */
	public static Time utteranceStart = null;
	/** End of the utterance shown in the utterance view. */
	public static Time utteranceEnd = null;
	/** First time visible in the utterance view. */
	public static Time visibleStart = null;
	/** Last time visible in the utterance view. */
	public static Time visibleEnd = null;

	/**
	 * One shared Font instance, created when the class loads.
	 */
	private static final Font GRAPH_REPR_FONT = new Font("SansSerif", Font.PLAIN, 11);

	public static Font getGraphReprFont() {
		return GRAPH_REPR_FONT;
	}

	public static Interval utteranceInterval() {
		return utteranceStart.to(utteranceEnd);
	}

	/**
	 * Height of the row of a graph field: graph rows are taller than text rows, and a row whose
	 * graph is not loaded keeps the text row height.
	 */
	public static int getCorrectCellHeight(Object graphField) {
		// A non-null field gets a graph row of 80 pixels, a null one a text row of 20 with the
		// defaults above.
		return graphField != null ? graphHeight : cellHeight;
	}
}
