package edu.bu.signstream.grepresentation.fields.graphField;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.GraphFileRow;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A row showing one field of a participant's graph file as a curve. The samples are read from the
 * file when the utterance view is built; the field has no entities, so the mouse edits nothing.
 */
public class GraphFieldWrapper extends FieldWrapper {
	private String graphFileID = "";
	private List<GraphFileRow> rawGraphList = new ArrayList<GraphFileRow>();

	public GraphFieldWrapper(GraphField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
		// Lets the field read this wrapper's samples. Until this runs, paint draws nothing.
		field.graphWrapper = this;
	}

	/**
	 * The field whose row shows the curve.
	 */
	public GraphField getGraphField() {
		return (GraphField) getField();
	}

	public String getGraphFileID() {
		return graphFileID;
	}

	public void setGraphFileID(String graphFileID) {
		this.graphFileID = graphFileID;
	}

	public List<GraphFileRow> getRawGraphList() {
		return rawGraphList;
	}

	/**
	 * The samples of the field, in the order of the file.
	 */
	public void setRawGraphList(List<GraphFileRow> rawGraphList) {
		// Null becomes an empty list, so getRawGraphList never returns null. The list is kept as
		// given.
		this.rawGraphList = rawGraphList == null ? new ArrayList<GraphFileRow>() : rawGraphList;
	}

	/**
	 * The field of a graph row: it has no entities of its own and paints its wrapper's samples.
	 */
	public static class GraphField extends NonManualField {
		private GraphFieldWrapper graphWrapper;

		public GraphField(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField) {
			super(track, segmentPanel, parentField, false);
		}

		/**
		 * Draws the samples as a curve scaled between their lowest and highest value to the height
		 * of the row, with the highest value at the top.
		 */
		@Override
		public void paint(Graphics2D g2, double y, Font font) {
			List<GraphFileRow> rows = graphWrapper == null ? null : graphWrapper.getRawGraphList();
			if (rows == null || rows.isEmpty()) {
				return;
			}
			// Screen y grows downward; top ends up the cell height less 4 above bottom.
			double bottom = y - SegmentGraphReprUtil.valueHeight + SegmentGraphReprUtil.axesTopHeight - 2;
			double top = bottom - SegmentGraphReprUtil.getCorrectCellHeight(this) + 4;
			double min = Double.MAX_VALUE;
			// -Double.MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive
			// double.
			double max = -Double.MAX_VALUE;
			for (GraphFileRow row : rows) {
				min = Math.min(min, row.value);
				max = Math.max(max, row.value);
			}
			// Equal samples give span 1, which avoids dividing by zero and puts the whole curve at
			// bottom.
			double span = max > min ? max - min : 1;
			Path2D.Double curve = new Path2D.Double();
			boolean first = true;
			for (GraphFileRow row : rows) {
				// x comes from the sample time through the zoomer, so the curve follows zooming.
				double x = segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(row.time);
				// Values 2..6 give a span of 4, so the value 4 lands halfway between bottom and
				// top.
				double v = bottom - (row.value - min) / span * (bottom - top);
				if (first) {
					curve.moveTo(x, v);
					first = false;
				} else {
					curve.lineTo(x, v);
				}
			}
			// Falls back to black when the field has no colour.
			g2.setColor(getColor() != null ? getColor() : Color.BLACK);
			g2.draw(curve);
		}
	}
}
