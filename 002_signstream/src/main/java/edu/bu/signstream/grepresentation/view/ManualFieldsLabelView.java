package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Label column of the gloss and gesture views: one row per visible field of the view's label
 * group, in coding scheme order and as high as the field's row in the graph beside it. Loading the
 * labels also fills the wrapper collection the graph paints.
 */
abstract class ManualFieldsLabelView extends JPanel {

	private static final long serialVersionUID = 1L;

	protected Segment segment;
	protected final SignStreamSegmentPanel segmentPanel;
	protected final SegmentGraphicRepresentation rep;
	protected final FieldWrappersCollection fwc;

	private ArrayList<LabelObject> labels = new ArrayList<LabelObject>();
	private final JList<LabelObject> list = new JList<LabelObject>();
	private final JPanel aligner = new JPanel();
	private final JScrollPane pictureScrollPane;

	ManualFieldsLabelView(Segment segment, SignStreamSegmentPanel segmentPanel, SegmentGraphicRepresentation rep,
			FieldWrappersCollection fwc) {
		this.segment = segment;
		this.segmentPanel = segmentPanel;
		this.rep = rep;
		this.fwc = fwc;

		list.setBackground(UIPalette.getBackground());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFocusable(false);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
				// Selection and focus are passed as false so that the default renderer never
				// paints its own selection. Only the highlight below sets the background.
				JLabel label = (JLabel) super.getListCellRendererComponent(l, value, index, false, false);
				LabelObject object = (LabelObject) value;
				// Each label is exactly as high as its field's row in the graph, which keeps the
				// labels level with the graph rows.
				label.setPreferredSize(new Dimension(200, rowHeight(object.getWrapper())));
				// Only the first row gets a top line, so neighbouring rows share a single line
				// between them.
				label.setBorder(BorderFactory.createMatteBorder(index == 0 ? 1 : 0, 0, 1, 0, Palette.AXIS_COLOR));
				UserInterfaceUtil.setLabelLNF(label);
				label.setForeground(Color.black);
				label.setOpaque(true);
				// A row is highlighted while its object is updatable or its wrapper is selected,
				// whatever the list's own selection is.
				boolean highlighted = object.isUpdatable() || object.getWrapper().isSelectedNHighlighted();
				label.setBackground(highlighted ? UIPalette.getSelectedWrapperColor() : l.getBackground());
				return label;
			}
		});

		aligner.setBackground(UIPalette.getBackground());
		// This blank strip has the height of the axes and the linen strip. It lowers the first
		// label to the graph's first row.
		aligner.setPreferredSize(new Dimension(0, alignerHeight()));

		JPanel content = new JPanel(new BorderLayout());
		content.setBackground(UIPalette.getBackground());
		content.add(aligner, BorderLayout.NORTH);
		content.add(list, BorderLayout.CENTER);

		pictureScrollPane = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pictureScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		// The graph's scroll bar drives both; this one only shares its model.
		pictureScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));

		setLayout(new BorderLayout());
		add(pictureScrollPane, BorderLayout.CENTER);
	}

	/**
	 * The label object whose descendants this column lists.
	 */
	public abstract LabelObject getParentLabelObject();

	/**
	 * Reloads the visible labels of the segment and hands their wrappers to the graph.
	 */
	public void update(Segment segment) {
		this.segment = segment;
		// Static fields are left out of the coding-scheme dialog: their rows are always shown.
		getParentLabelObject().getAllChildren().stream().filter(o -> Constants.isStaticField(o.getFieldID()))
				.forEach(o -> o.setVisible(true));
		labels = getParentLabelObject().getVisibleObjects();
		// The list is sorted in place, so the rows and the wrappers below follow coding scheme
		// order.
		segmentPanel.getSS3Database().getSS3CodingScheme().sortLabelObjectList(labels);

		// fwc is shared with the graph. It is emptied and refilled in label order, so the graph
		// rows follow the order of the list.
		fwc.removeAll();
		for (LabelObject label : labels) {
			fwc.addFieldWrapper(label.getWrapper());
		}
		list.setListData(labels.toArray(new LabelObject[0]));
		revalidate();
		repaint();
	}

	public ArrayList<LabelObject> getLabels() {
		return labels;
	}

	/**
	 * Height of the labels and of the strip above them, which is the height of the graph.
	 */
	public int getLabelsHeight() {
		// The result must use the same rowHeight as the renderer. Otherwise the graph's height and
		// the label column drift apart, and the rows stop lining up under the shared scroll model.
		int height = alignerHeight();
		for (LabelObject label : labels) {
			height += rowHeight(label.getWrapper());
		}
		return height;
	}

	public JScrollPane getJScrollPane() {
		return pictureScrollPane;
	}

	public void setVerticalScrollModel(BoundedRangeModel model) {
		pictureScrollPane.getVerticalScrollBar().setModel(model);
	}

	/**
	 * The graph draws its first row below its axes and the linen strip.
	 */
	static int alignerHeight() {
		return SegmentGraphReprUtil.axesTopHeight + SegmentGraphReprUtil.linenHeight;
	}

	/**
	 * The height the graph gives the row of a wrapper.
	 */
	static int rowHeight(FieldWrapper wrapper) {
		// Graph fields take their height from their own graph field. Gesture hand shape, gesture
		// orientation and hand shape fields share hsAndOrientationHeight. Every other field gets
		// cellHeight.
		if (wrapper instanceof GraphFieldWrapper) {
			return SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper) wrapper).getGraphField());
		}
		if (wrapper instanceof GestureHandShapeFieldWrapper || wrapper instanceof GestureOrientationFieldWrapper
				|| wrapper instanceof HandShapeFieldWrapper) {
			return SegmentGraphReprUtil.hsAndOrientationHeight;
		}
		return SegmentGraphReprUtil.cellHeight;
	}
}
