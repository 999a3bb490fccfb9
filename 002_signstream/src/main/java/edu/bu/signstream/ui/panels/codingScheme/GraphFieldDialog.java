package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.NonmanualFieldsView;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * The "Graph Fields" window of a segment pane, holding its GraphFieldPanel, where the graph
 * fields shown for the tier's participant are chosen. Done applies the choice and closes it.
 */
public class GraphFieldDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final GraphFieldPanel graphFieldPanel;

	public GraphFieldDialog(SignStreamSegmentPanel segmentPanel, Segment segment, NonmanualFieldsView nonManualView,
			PresentationField parentField) {
		// The last argument false makes the window modeless.
		super(segmentPanel.getParentFrame(), "Graph Fields", false);
		graphFieldPanel = new GraphFieldPanel(segmentPanel, segment, nonManualView, this, parentField);
		getContentPane().add(graphFieldPanel);
		// The window is packed once here, to the panel's size at construction.
		pack();
	}

	/**
	 * Shows the graph fields checked in the panel and hides the others, then closes the window.
	 */
	public void enter() {
		graphFieldPanel.enter();
	}

	public Segment getSegment() {
		return graphFieldPanel.getSegment();
	}

	public void setSelectedField(String fieldID, boolean selected) {
		graphFieldPanel.setSelectedField(fieldID, selected);
	}

	/**
	 * Shows or hides the window; it is shown over the given component, or over its owner when
	 * that is not a component.
	 */
	public void setVisible(boolean visible, Object relativeTo) {
		if (visible) {
			// The location is set only when showing. A null or non-component target centres the
			// window over its owner, or on screen when there is no owner.
			setLocationRelativeTo(relativeTo instanceof Component ? (Component) relativeTo : getOwner());
		}
		// This is the inherited one-argument setVisible, not a recursive call.
		setVisible(visible);
	}
}
