package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The labelled value event of an apex (text "apex" for apexes added from a gesture).
 */
public class ApexChainedApexEvent extends ChainedApexEvent {

	public ApexChainedApexEvent(SignStreamSegmentPanel segmentPanel) {
		super(segmentPanel);
	}

	public ApexChainedApexEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(item, segmentPanel);
	}

	/**
	 * The copy gets this event's ID, text and times and the same panel, but is a separate object.
	 */
	public ApexChainedApexEvent cloneApexEvent() {
		ApexChainedApexEvent event = new ApexChainedApexEvent(segmentPanel);
		copyTo(event);
		return event;
	}
}
