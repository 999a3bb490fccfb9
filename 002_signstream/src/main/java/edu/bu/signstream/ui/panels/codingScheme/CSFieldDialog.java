package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.CustomFieldsView;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.GlossNRelatedView;
import edu.bu.signstream.grepresentation.view.NonmanualFieldsView;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.frame.Blocker;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The "Display/Edit Fields" window of a segment pane, holding its CSFieldPanel. It is not modal;
 * while an editor opened from it is showing, the panel is blocked. Closing the window drops the
 * changes not yet applied, as Cancel does.
 */
public class CSFieldDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final CSFieldPanel csFieldPanel;
	private final Blocker blocker;

	public CSFieldDialog(SignStreamSegmentPanel segmentPanel, Segment segment, NonmanualFieldsView nonManualView,
			GlossNRelatedView glossNRelatedView, CustomFieldsView customView, GestureNRelatedView gestureView,
			PresentationField parentField) {
		// The last argument false makes the window modeless, so the segment pane stays usable
		// while it is open.
		super(segmentPanel.getParentFrame(), "Display/Edit Fields", false);
		csFieldPanel = new CSFieldPanel(segmentPanel, segment, nonManualView, this, glossNRelatedView, customView,
				gestureView, parentField);
		// The blocker wraps the whole panel, so block() covers every control in it.
		blocker = new Blocker(csFieldPanel, Blocker.Darken());
		getContentPane().add(blocker);

		// The window never closes by itself: each close goes through the listener, which discards
		// the unapplied changes before the panel's close runs.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				csFieldPanel.discard();
				csFieldPanel.close();
			}
		});
		pack();
		// This is placed after pack() so that centring over the segment pane uses the packed size.
		setLocationRelativeTo(segmentPanel);
	}

	public CSFieldPanel getCSFieldPanel() {
		return csFieldPanel;
	}

	/**
	 * Blocks input to the panel; each block must be matched by an unblock.
	 */
	public void block() {
		blocker.block();
	}

	public void unblock() {
		blocker.unblock();
	}

	public void updateCurrentUtterance() {
		csFieldPanel.updateCurrentUtterance();
	}
}
