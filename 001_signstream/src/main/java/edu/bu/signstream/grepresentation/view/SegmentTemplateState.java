/*
 * Holds a final pair of a view mode and a selected utterance. The pair is either copied from a
 * live SegmentTemplate and its control panel or given directly, so a template's state can be kept
 * apart from the template.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;

public class SegmentTemplateState {
	public final ViewMode viewMode;
	public final PresentationEventsEntity selectedUtterance;
	
	public SegmentTemplateState(SegmentTemplate segmentTemplate) {
		viewMode = segmentTemplate.viewMode();
		selectedUtterance = segmentTemplate.getSegmentControlPanel().getSelectedUtterance();
	}
	
	public SegmentTemplateState(ViewMode viewMode, PresentationEventsEntity selectedUtterance) {
		this.viewMode = viewMode;
		this.selectedUtterance = selectedUtterance;
	}
}
