package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the field selected in a pane's non-manual or custom label list, and reloads both lists
 * so its row disappears from the graph as well.
 */
class HideFieldListener implements ActionListener {

	private final NonManualFieldsButtonPanel buttonPanel;

	public HideFieldListener(NonManualFieldsButtonPanel buttonPanel) {
		this.buttonPanel = buttonPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		NonManualFieldsLabelView nmLabelView = buttonPanel.getNonManualFieldsLabelView();
		CustomFieldsLabelView customLabelView = buttonPanel.getCustomFieldsLabelView();

		// A selection in the non-manual list wins. The custom list is consulted only when nothing
		// is selected there.
		LabelObject selected = nmLabelView.getSelectedField();
		if (selected == null) {
			selected = customLabelView.getSelectedField();
		}
		if (selected == null) {
			return;
		}
		// The label and its wrapper are both hidden, and the wrapper loses its highlight, so
		// neither the lists nor the graph keep showing the field.
		selected.setVisible(false);
		selected.getWrapper().setVisible(false);
		selected.getWrapper().setSelectedNHighlighted(false);

		SS3Singleton.getMediaToolBar().deselectLabel();
		nmLabelView.loadWrappers();
		customLabelView.loadWrappers();
		// loadWrappers replaced the button panel of the label view; this one is no longer shown.
		nmLabelView.getButtonPanel().setHideEnabled(false);
		nmLabelView.revalidate();
		nmLabelView.repaint();
		customLabelView.revalidate();
		customLabelView.repaint();
		buttonPanel.getSignStreamSegmentPanel().repaint();
	}
}
