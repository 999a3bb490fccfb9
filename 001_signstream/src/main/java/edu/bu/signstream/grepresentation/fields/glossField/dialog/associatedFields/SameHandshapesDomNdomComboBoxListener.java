/*
 * Reacts when the same/different/alternating choice for dominant and non-dominant handshapes
 * changes. It rebuilds the panel, then brings the selected handshape lists in both the
 * HandShapeBean and the form bean into line, then refreshes the selected-icons panel.
 * setIgnoreFlag lets changes made by code pass without this work.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class SameHandshapesDomNdomComboBoxListener implements ActionListener {

	private HandShapePanel panel = null;
	private boolean ignore = false;
	
	public SameHandshapesDomNdomComboBoxListener(HandShapePanel panel) {
		this.panel = panel;
	}
	
	public void setIgnoreFlag(boolean ignore) {
		this.ignore = ignore;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (ignore) {
			return;
		}

		// The panel is cleared and rebuilt before the beans are read, so the selection queries
		// below see the rebuilt panel.
		panel.removeAll();
		panel.init();
		DomNdomHandshapesType selectedIndex = panel.getSelectedSameDifDomNdomHandshapes();
		HandShapeBean bean = panel.getHandShapeBean();
		// For SAME or ALTERNATING, a one-handed sign clears the list of the hand not selected. A
		// two-handed sign copies one hand's list to the other: non-dominant to dominant when the
		// non-dominant hand is selected and its list is non-empty, and dominant to non-dominant
		// otherwise.
		if (selectedIndex == DomNdomHandshapesType.SAME ||
			selectedIndex == DomNdomHandshapesType.ALTERNATING) {
			if (panel.isOneHandedSelected()) {
				if (panel.isDomHandSelected()) {
					bean.setSelectedNdomHandShapeImages(new ArrayList<>());
					panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(new ArrayList<>());
				} else {
					bean.setSelectedDomHandShapeImages(new ArrayList<>());
					panel.getHandShapeFormBean().setSelectedDomHandShapeImages(new ArrayList<>());
				}
			} else {
				if (panel.isDomHandSelected() == false && 
					bean.getSelectedNdomHandShapeImages().isEmpty() == false) {
					bean.setSelectedDomHandShapeImages(bean.getSelectedNdomHandShapeImages());
					panel.getHandShapeFormBean().setSelectedDomHandShapeImages(bean.getSelectedNdomHandShapeImages());
				} else {
					bean.setSelectedNdomHandShapeImages(bean.getSelectedDomHandShapeImages());
					panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(bean.getSelectedDomHandShapeImages());
				}
			}
		} else if (selectedIndex == DomNdomHandshapesType.DIFFERENT) {
			if (panel.isDomHandSelected()) {
				bean.clearNdomHandShapeImages();
				panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(new ArrayList<>());
			} else {
				bean.clearDomHandShapeImages();
				panel.getHandShapeFormBean().setSelectedDomHandShapeImages(new ArrayList<>());
			}
		}
		// The refresh comes last so the icons show the bean state just updated.
		panel.updateSelectedIconsPanel();
	}


}
