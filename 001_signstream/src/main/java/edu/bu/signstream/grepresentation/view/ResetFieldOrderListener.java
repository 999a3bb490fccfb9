/*
 * Re-applies the label order in the non-manual label view first and then in the custom fields
 * label view whenever the action fires.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>
 * Refreshes the label order of the non-manual and custom label views.
 * </p>
 *
 */
class ResetFieldOrderListener implements ActionListener{
	
	//DATA FIELDS
	private NonManualFieldsLabelView nonmanualFieldsLabelView;
	private CustomFieldsLabelView customFieldsLabelView;
	
	private SignStreamSegmentPanel segmentPanel;
	
	//CONSTRUCTOR
	public ResetFieldOrderListener(NonManualFieldsLabelView lblView, CustomFieldsLabelView customFieldsLabelView, SignStreamSegmentPanel segmentPanel){
		nonmanualFieldsLabelView = lblView;
		this.customFieldsLabelView = customFieldsLabelView;
		this.segmentPanel = segmentPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Each view reorders its own labels; the stored segment panel is not used here.
		nonmanualFieldsLabelView.updateLabelOrder();
		
		customFieldsLabelView.updateLabelOrder();
		
	}
}
