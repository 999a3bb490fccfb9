package edu.bu.signstream.grepresentation.fields.apexField;

import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

/**
 * The apex of a gesture (fields 27003/27004), to which an onset and an offset of one frame each
 * can be added.
 */
public class ApexChainedApexEventsEntity extends ChainedApexEventsEntity {
	private static final long serialVersionUID = 1L;

	public ApexChainedApexEventsEntity(ChainedApexEventsCollection collection, SignStreamSegmentPanel segmentPanel, Field field) {
		super(collection, segmentPanel, field);
	}

	public ApexChainedApexEventsEntity getNextEntity() {
		return (ApexChainedApexEventsEntity) nextApexEntity();
	}

	public ApexChainedApexEventsEntity getPreviousEntity() {
		return (ApexChainedApexEventsEntity) previousApexEntity();
	}

	/**
	 * Adds a one-frame onset before the first phase and returns null (the caller has checked the
	 * room for it); an existing onset is left as it is.
	 */
	public String addOnsetEvent() {
		// Returns null in both cases, so a caller cannot tell an added onset from one that already
		// existed.
		if (onset != null) {
			return null;
		}
		Time end = getStartTimeInfo();
		// The onset spans exactly one frame and ends where the entity now starts, so it joins the
		// first phase without a gap.
		Time start = segmentPanel.getMultipleMovieController().getPrecedingFrameTimeInfo(end);
		onset = new ChainedApexEvent(segmentPanel);
		onset.setText(Constants.ONSET);
		onset.setStartTimeInfo(start);
		onset.setEndTimeInfo(end);
		return null;
	}

	/**
	 * Adds a one-frame offset after the last phase and returns null (the caller has checked the
	 * room for it); an existing offset is left as it is.
	 */
	public String addOffsetEvent() {
		if (offset != null) {
			return null;
		}
		Time start = getEndTimeInfo();
		// The offset spans exactly one frame, starting where the entity now ends.
		Time end = segmentPanel.getMultipleMovieController().getFollowingFrameTimeInfo(start);
		offset = new ChainedApexEvent(segmentPanel);
		offset.setText(Constants.OFFSET);
		offset.setStartTimeInfo(start);
		offset.setEndTimeInfo(end);
		return null;
	}
}
