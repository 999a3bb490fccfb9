package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

/**
 * The text value of a gloss chain (and of the hand chains copied from it): the part of the sign
 * labelled with the gloss text.
 */
public class GlossChainedEvent extends ChainedEvent {

	public GlossChainedEvent(SS3Item item, SignStreamSegmentPanel segmentPanel) {
		super(item, segmentPanel);
	}

	/**
	 * A copy with the same ID, times and text, so that a hand chain can be edited without changing
	 * the gloss it was copied from.
	 */
	public GlossChainedEvent cloneGlossChainedEvent() {
		// Built from the item returned by getSS3Item(), so ID, times and text are whatever that
		// item holds.
		return new GlossChainedEvent(getSS3Item(), segmentPanel);
	}
}
