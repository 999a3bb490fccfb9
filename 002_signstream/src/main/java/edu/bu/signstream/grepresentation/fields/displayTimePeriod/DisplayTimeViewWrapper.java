/*
 * Edits a presentation field whose entities are display periods of the media. A newly created
 * period becomes a PresentationEventsEntity backed by a new gloss window item. After the base
 * class has handled the creation, that item is also added to the field's gloss window segment. A
 * double left click over a period fits the zoom to the period's duration and scrolls the view to
 * its start.
 */
package edu.bu.signstream.grepresentation.fields.displayTimePeriod;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;

/**
 * The display time period row of the database view. An Alt/Ctrl-drag marks a period of the media,
 * and a double click zooms the view to the period under the pointer.
 */
public class DisplayTimeViewWrapper extends FieldWrapper {

	public DisplayTimeViewWrapper(PresentationField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	@Override
	protected EventsEntity createEntity(Time start, Time end) {
		// The item gets an empty first argument and the field's name, and a unique ID tells
		// periods apart.
		SS3GlossWindowItem item = new SS3GlossWindowItem("", getField().getName());
		item.setId(Util.getUniqueNumber());
		item.setStartTimeInfo(start);
		item.setEndTimeInfo(end);
		return new PresentationEventsEntity(new PresentationEvent(item, segmentPanel), segmentPanel, getField());
	}

	@Override
	protected void entityCreated(EventsEntity entity, Point point, SegmentGraphicRepresentation rep) {
		// The base class handles the new entity first; only then is its item appended to the
		// segment's gloss window items.
		super.entityCreated(entity, point, rep);
		((PresentationField) getField()).getSS3GlossWindowSegment()
				.addSS3GlossWindowItem(((PresentationEventsEntity) entity).getSS3GlossWindowItem());
	}

	@Override
	public void mouseDblLeftClicked(Point point, SegmentGraphicRepresentation rep) {
		EventsEntity period = getEntityAt(point.x);
		// A double click away from any period leaves the zoom and scroll unchanged.
		if (period == null) {
			return;
		}
		// The zoom is fitted before scrolling, so the scroll to the period's start is made at the
		// new zoom level.
		segmentPanel.fitZoom(period.interval().duration());
		segmentPanel.scroll(period.getStartTimeInfo());
	}
}
