/*
 * Reacts to a change in the same, alternating or different choice between the two hands by
 * rebuilding the panel, then bringing the selected handshape and orientation images into line in
 * two places, the panel's hand shape bean and its form bean, and last refreshing the
 * selected-icons view. The panel supplies every input: the chosen type, whether one hand or two
 * are in use, and which hand is selected. While the ignore flag is set, events do nothing at all.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class SameHandshapesDomNdomComboBoxListener implements ActionListener{

    private GestureHandShapePanel panel = null;
    /**
     * When true, actionPerformed returns without touching the panel or either bean.
     */
    private boolean ignore = false;
    
    public SameHandshapesDomNdomComboBoxListener(GestureHandShapePanel panel){
        this.panel = panel;
    }
    
    public void setIgnoreFlag(boolean ignore){this.ignore = ignore;}
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if(!ignore){
            // The panel is cleared and rebuilt before any selection is read; the icon refresh
            // comes last, after both holders are updated.
            panel.removeAll();
            panel.init();
            
            DomNdomHandshapesType selectedSameDifDomNdomHandshapesIndex = panel.getSelectedSameDifDomNdomHandshapes();
            GestureHandShapeBean bean = panel.getHandShapeBean();
            
            //if same or alternating
            if(selectedSameDifDomNdomHandshapesIndex == DomNdomHandshapesType.SAME || selectedSameDifDomNdomHandshapesIndex == DomNdomHandshapesType.ALTERNATING){
                //if one-handed is selected
                if(panel.isOneHandedSelected()){
                    // One-handed: the hand that is not selected is emptied in both holders, so
                    // only the selected hand keeps its images.
                    if(panel.isDomHandSelected()){
                        bean.setSelectedNdomHandShapeImages(new ArrayList<>());
                        bean.setSelectedNdomOrientationImages(new ArrayList<>());
                        panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(new ArrayList<>());
                        panel.getHandShapeFormBean().setSelectedNdomOrientationImages(new ArrayList<>());
                    }else{
                        bean.setSelectedDomHandShapeImages(new ArrayList<>());
                        bean.setSelectedDomOrientationImages(new ArrayList<>());
                        panel.getHandShapeFormBean().setSelectedDomHandShapeImages(new ArrayList<>());
                        panel.getHandShapeFormBean().setSelectedDomOrientationImages(new ArrayList<>());
                    }
                }else{//two-handed selected
                    // Two-handed: one hand's images are copied onto the other. Non-dom is the
                    // source only when the dom hand is not selected and non-dom already has
                    // handshapes; for example dom not selected, non-dom [A], dom [] gives dom [A].
                    // In every other case dom is copied onto non-dom, even when dom is empty.
                    if(!panel.isDomHandSelected() && !bean.getSelectedNdomHandShapeImages().isEmpty()){
                        bean.setSelectedDomHandShapeImages(bean.getSelectedNdomHandShapeImages());
                        bean.setSelectedDomOrientationImages(bean.getSelectedNdomOrientationImages());
                        panel.getHandShapeFormBean().setSelectedDomHandShapeImages(bean.getSelectedNdomHandShapeImages());
                        panel.getHandShapeFormBean().setSelectedDomOrientationImages(bean.getSelectedNdomOrientationImages());
                    }else{
                        bean.setSelectedNdomHandShapeImages(bean.getSelectedDomHandShapeImages());
                        bean.setSelectedNdomOrientationImages(bean.getSelectedDomOrientationImages());
                        panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(bean.getSelectedDomHandShapeImages());
                        panel.getHandShapeFormBean().setSelectedNdomOrientationImages(bean.getSelectedDomOrientationImages());
                    }
                }
            }else{//if different
                // Different: the hand not selected is emptied; the bean uses its clear methods
                // while the form bean is given new empty lists. Any type other than these three
                // goes straight to the refresh.
                if(selectedSameDifDomNdomHandshapesIndex == DomNdomHandshapesType.DIFFERENT){
                    if(panel.isDomHandSelected()){
                        //then clear the ndom hand
                        bean.clearNdomHandShapeImages();
                        bean.clearNdomOrientationImages();
                        panel.getHandShapeFormBean().setSelectedNdomHandShapeImages(new ArrayList<>());
                        panel.getHandShapeFormBean().setSelectedNdomOrientationImages(new ArrayList<>());
                    }else{
                        //then clear the dom hand
                        bean.clearDomHandShapeImages();
                        bean.clearDomOrientationImages();
                        panel.getHandShapeFormBean().setSelectedDomHandShapeImages(new ArrayList<>());
                        panel.getHandShapeFormBean().setSelectedDomOrientationImages(new ArrayList<>());                        
                    }
                }
            }
            panel.updateSelectedIconsPanel();
        }
    }
}
