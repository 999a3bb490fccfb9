package edu.bu.signstream.grepresentation.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JSplitPane;

/**
 * Keeps the dividers of split panes stacked above one another at the same location, so the
 * columns of the header, the panes and the footer stay lined up when one divider is dragged.
 */
final class DividerLink implements PropertyChangeListener {

	private final ArrayList<JSplitPane> panes = new ArrayList<JSplitPane>();
	private int location;
	/**
	 * The syncing flag blocks re-entry, because each setDividerLocation below fires this listener
	 * again from the other pane.
	 */
	private boolean syncing = false;

	DividerLink(int location) {
		this.location = location;
	}

	void add(JSplitPane pane) {
		panes.add(pane);
		// A newly added pane takes the last shared location, not its own.
		pane.setDividerLocation(location);
		pane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
	}

	void remove(JSplitPane pane) {
		pane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		panes.remove(pane);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (syncing) {
			return;
		}
		syncing = true;
		location = ((JSplitPane) e.getSource()).getDividerLocation();
		for (JSplitPane pane : panes) {
			// Panes already at the location are skipped, which avoids a needless property change.
			if (pane != e.getSource() && pane.getDividerLocation() != location) {
				pane.setDividerLocation(location);
			}
		}
		syncing = false;
	}
}
