package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * Label column of the custom fields view: a reorderable list of the visible custom fields,
 * aligned with their rows in the graph beside it.
 */
public class CustomFieldsLabelView extends JPanel {

	private static final long serialVersionUID = 1L;

	private Segment segment;
	private final SignStreamSegmentPanel segmentPanel;
	private final SegmentControlPanel controlPanel;
	private final SegmentGraphicRepresentation rep;
	private final FieldWrappersCollection fwc;

	private ArrayList<LabelObject> labels = new ArrayList<LabelObject>();
	private LabelViewCustomFields labelView;
	private final JPanel content = new JPanel(new BorderLayout());
	private final JScrollPane pictureScrollPane;

	public CustomFieldsLabelView(Segment segment, SignStreamSegmentPanel segmentPanel, SegmentControlPanel controlPanel,
			SegmentGraphicRepresentation rep, FieldWrappersCollection fwc) {
		this.segment = segment;
		this.segmentPanel = segmentPanel;
		this.controlPanel = controlPanel;
		this.rep = rep;
		this.fwc = fwc;

		// This empty strip has the manual label view's aligner height, so the first label row
		// starts level with the first graph row.
		JPanel aligner = new JPanel();
		aligner.setBackground(UIPalette.getBackground());
		aligner.setPreferredSize(new Dimension(0, ManualFieldsLabelView.alignerHeight()));
		content.setBackground(UIPalette.getBackground());
		content.add(aligner, BorderLayout.NORTH);

		pictureScrollPane = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pictureScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		// The zero-size bar shows nothing beside the labels. The column still scrolls through the
		// model set in setVerticalScrollModel.
		pictureScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));

		setLayout(new BorderLayout());
		add(pictureScrollPane, BorderLayout.CENTER);

		update(segment);
	}

	public LabelObject getParentLabelObject() {
		return segment.getRootLabelObject().getCustomLabelObject();
	}

	/**
	 * Reloads the visible custom labels of the segment, hands their wrappers to the graph and
	 * rebuilds the list.
	 */
	public void update(Segment segment) {
		this.segment = segment;
		labels = getParentLabelObject().getVisibleObjects();
		// The list moves rows of the wrapper collection by index, so both keep the scheme order.
		segmentPanel.getSS3Database().getSS3CodingScheme().sortLabelObjectList(labels);

		// The wrappers are refilled in the sorted label order, so row i of the graph belongs to
		// label i of the list.
		fwc.removeAll();
		for (LabelObject label : labels) {
			fwc.addFieldWrapper(label.getWrapper());
		}

		// The label view is null only during the first update, which the constructor makes.
		if (labelView != null) {
			content.remove(labelView);
		}
		labelView = new LabelViewCustomFields(labels, rep, controlPanel);
		content.add(labelView, BorderLayout.CENTER);
		content.revalidate();
		repaint();
	}

	/**
	 * Rebuilds the list from the visible custom labels; every listed field is shown in the graph.
	 */
	public void loadWrappers() {
		update(segment);
	}

	public void updateLabelOrder() {
		labelView.update();
	}

	public ArrayList<LabelObject> getLabels() {
		return labels;
	}

	/**
	 * The label selected in the list, or null.
	 */
	public LabelObject getSelectedField() {
		return (LabelObject) labelView.getLabelViewIndependentItems().getList().getSelectedValue();
	}

	public void deselect() {
		// Selection changes made while the tool bar is reacting to a selection are left alone.
		if (!labelView.updating) {
			labelView.list.clearSelection();
		}
	}

	/**
	 * Height is the aligner plus one row height per visible label.
	 */
	public int getLabelsHeight() {
		int height = ManualFieldsLabelView.alignerHeight();
		for (LabelObject label : labels) {
			height += ManualFieldsLabelView.rowHeight(label.getWrapper());
		}
		return height;
	}

	public JScrollPane getJScrollPane() {
		return pictureScrollPane;
	}

	public void setVerticalScrollModel(BoundedRangeModel model) {
		pictureScrollPane.getVerticalScrollBar().setModel(model);
	}
}
