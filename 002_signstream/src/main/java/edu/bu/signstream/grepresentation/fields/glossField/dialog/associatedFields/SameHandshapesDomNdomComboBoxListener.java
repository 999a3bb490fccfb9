/*
 * Reacts to a change in the same, alternating or different dom/ndom handshape choice. It rebuilds
 * the panel, then adjusts the dominant and non-dominant selected image lists in both the panel's
 * handshape bean and its form bean to fit that choice. For fingerspelled, number or loan signs it
 * also hides the start/end selectors and resets them to SAME. Finally it refreshes the selected
 * icons.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class SameHandshapesDomNdomComboBoxListener implements ActionListener{

	private HandShapePanel panel = null;
	
	/**
	 * While true, every action event is dropped, with no rebuild and no bean change. Callers
	 * switch it with setIgnoreFlag.
	 */
	private boolean ignore = false;

	public SameHandshapesDomNdomComboBoxListener(HandShapePanel panel) {
		super();
		this.panel = panel;
	}
	
	public void setIgnoreFlag(boolean val){
		ignore = val;
	}

	public void actionPerformed(ActionEvent e) {
		if(!ignore){
			// The panel is emptied and re-initialised first. The choice and the beans are read
			// only afterwards, from the rebuilt panel.
			panel.removeAll();
			panel.init();
			
			
			DomNdomHandshapesType selectedIndex = panel.getSelectedSameDifDomNdomHandshapes();
			
			HandShapeBean bean = panel.getHandShapeBean();
			
			if(selectedIndex == DomNdomHandshapesType.SAME || selectedIndex == DomNdomHandshapesType.ALTERNATING){
				// One-handed sign: the hand that is not selected gets an empty list in both beans.
				// For example, with the dominant hand selected, the non-dominant lists are
				// emptied.
				if(panel.isOneHandedSelected()){
					if(panel.isDomHandSelected()){
						bean.setSelectedNdomHandShapeImages(new ArrayList<>());
						panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(new ArrayList<>());
					}else{
						bean.setSelectedDomHandShapeImages(new ArrayList<>());
						panel.getHandShapeFormBean().setSelectedDomHandShapeImages(new ArrayList<>());
					}
				}else{
					// Two-handed sign: the non-dominant images are copied to the dominant side
					// only when the non-dominant hand is selected and already has images. Every
					// other case copies dominant to non-dominant. For example, non-dominant
					// selected with an empty non-dominant list falls to the else branch.
					if(!panel.isDomHandSelected() && !bean.getSelectedNdomHandShapeImages().isEmpty()){
						bean.setSelectedDomHandShapeImages(bean.getSelectedNdomHandShapeImages());
						panel.getHandShapeFormBean().setSelectedDomHandShapeImages(bean.getSelectedNdomHandShapeImages());
					}else{
						bean.setSelectedNdomHandShapeImages(bean.getSelectedDomHandShapeImages());
						panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(bean.getSelectedDomHandShapeImages());
					}					
				}
				
			}else if(selectedIndex == DomNdomHandshapesType.DIFFERENT){
				// DIFFERENT clears only the other hand's images and leaves the selected hand's
				// images as they were.
				if(panel.isDomHandSelected()){
					bean.clearNdomHandShapeImages();
					panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(new ArrayList<>());
				}else{
					bean.clearDomHandShapeImages();
					panel.getHandShapeFormBean().setSelectedDomHandShapeImages(new ArrayList<>());
				}
			}
			
			// Each of the three start/end selectors (general, ndom, dom) is both hidden and forced
			// to SAME.
			if(panel.isFingerspelled() || panel.isNumber() || panel.isLoan()){
				panel.setSelectedSameDifStartEndHandshapesVisible(false);
				panel.setSelectedSameDifStartEndHandShapes(StartEndHandshapesType.SAME);
				
				panel.setSelectedSameDifStartEndHandshapesNdomVisible(false);
				panel.setSelectedSameDifStartEndHandshapesNdom(StartEndHandshapesType.SAME);
				
				panel.setSelectedSameDifStartEndHandshapesDomVisible(false);
				panel.setSelectedSameDifStartEndHandshapesDom(StartEndHandshapesType.SAME);
			}
			
			panel.updateSelectedIconsPanel();
		}
	}

}
