package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The temporal partition row of the database view. An Alt/Ctrl-drag creates an utterance, which
 * is copied into every segment tier of the partition; dragging an edge resizes the utterance and
 * its copies; a double click opens the utterance in the utterance view.
 */
public class PresentationFieldWrapper extends FieldWrapper {
	/**
	 * Tier wrappers of this partition. Every new utterance is copied into each of them, in the
	 * order they were registered.
	 */
	private ArrayList<SegmentFieldWrapper> segmentFieldWrappers = new ArrayList<SegmentFieldWrapper>();

	public PresentationFieldWrapper(PresentationField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	public PresentationField getPresentationField() {
		return (PresentationField) getField();
	}

	public void addSegmentFieldWrapper(SegmentFieldWrapper wrapper) {
		// A wrapper registered twice would get two copies of every new utterance, so duplicates
		// are ignored.
		if (!segmentFieldWrappers.contains(wrapper)) {
			segmentFieldWrappers.add(wrapper);
		}
	}

	public ArrayList<SegmentFieldWrapper> getSegmentFieldWrappers() {
		return segmentFieldWrappers;
	}

	@Override
	protected EventsEntity createEntity(Time start, Time end) {
		SS3TemporalPartition partition = getPresentationField().getTemporalPartition();
		// A field without a temporal partition gives the item an empty partition label.
		SS3GlossWindowItem item = new SS3GlossWindowItem(partition == null ? "" : partition.getLabel(), "");
		item.setId(Util.getUniqueNumber());
		item.setStartTimeInfo(start);
		item.setEndTimeInfo(end);
		return new PresentationEventsEntity(new PresentationEvent(item, segmentPanel), segmentPanel, getField());
	}

	/**
	 * Stores the new utterance under the next number and copies it into every tier.
	 */
	@Override
	protected void entityCreated(EventsEntity entity, Point point, SegmentGraphicRepresentation rep) {
		super.entityCreated(entity, point, rep);
		PresentationEventsEntity utterance = (PresentationEventsEntity) entity;
		// The number is one above the highest "U<n>" text in this field, so numbers freed below
		// the highest are not reused.
		utterance.getEvent().setText("U" + nextUtteranceNumber());
		// The utterance's own item goes into the partition segment. Each tier copy gets a separate
		// item in copyToTier.
		getPresentationField().getSS3GlossWindowSegment().addSS3GlossWindowItem(utterance.getSS3GlossWindowItem());
		for (SegmentFieldWrapper wrapper : segmentFieldWrappers) {
			copyToTier(utterance, (PresentationField) wrapper.getField());
		}
	}

	private int nextUtteranceNumber() {
		int max = 0;
		for (Object e : getField().getEntities()) {
			if (e instanceof PresentationEventsEntity) {
				String text = ((PresentationEventsEntity) e).getEvent().getText();
				// Only "U" followed by 1 to 9 digits counts, so parseInt cannot overflow. Texts
				// such as "u3" or "U3a" are ignored.
				if (text != null && text.matches("U\\d{1,9}")) {
					max = Math.max(max, Integer.parseInt(text.substring(1)));
				}
			}
		}
		// Example: U1, U2 and U5 give 6. With no numbered utterance the result is 1.
		return max + 1;
	}

	/**
	 * Adds a copy of the utterance, with a gloss window item of its own, to a tier's field.
	 */
	public PresentationEventsEntity copyToTier(PresentationEventsEntity utterance, PresentationField tierField) {
		SS3GlossWindowSegment tier = tierField.getSS3GlossWindowSegment();
		SS3GlossWindowItem item = utterance.getSS3GlossWindowItem();
		// The copy keeps the utterance's partition label and takes the tier's label.
		SS3GlossWindowItem copiedItem = new SS3GlossWindowItem(item.getPartitionLabel(), tier.getLabel());
		copiedItem.setId(Util.getUniqueNumber());
		copiedItem.setLabel(item.getLabel());
		// Copies start at the utterance's times; dragTo keeps them in step afterwards.
		copiedItem.setStartTimeInfo(item.getStartTimeInfo());
		copiedItem.setEndTimeInfo(item.getEndTimeInfo());
		PresentationEventsEntity copy = new PresentationEventsEntity(new PresentationEvent(copiedItem, segmentPanel),
				segmentPanel, tierField);
		// The copy is linked in four places. Its item goes under the utterance's item and into the
		// tier segment. The copy is a dependent of the utterance, which is how dragTo, tierCopy
		// and SegmentFieldWrapper.master find it.
		item.addSS3GlossWindowItem(copiedItem);
		tier.addSS3GlossWindowItem(copiedItem);
		utterance.addDependentEntity(copy);
		tierField.addEventsEntity(copy);
		return copy;
	}

	/**
	 * A moved edge is passed on to the copies in the tiers.
	 */
	@Override
	protected void dragTo(double x) {
		// The dragged edge is moved first, so the copies take the updated times.
		super.dragTo(x);
		// A null or non-utterance dragged entity leaves the copies untouched.
		if (draggedEntity instanceof PresentationEventsEntity) {
			PresentationEventsEntity utterance = (PresentationEventsEntity) draggedEntity;
			for (PresentationEventsEntity copy : utterance.getDependentEntities()) {
				copy.setStartTimeInfo(utterance.getStartTimeInfo());
				copy.setEndTimeInfo(utterance.getEndTimeInfo());
			}
		}
	}

	/**
	 * Opens the utterance under the pointer in the utterance view, showing its copy in the
	 * partition's default tier.
	 */
	@Override
	public void mouseDblLeftClicked(Point point, SegmentGraphicRepresentation rep) {
		EventsEntity entity = getEntityAt(point.x);
		// A double click on empty space or on another kind of entity does nothing.
		if (!(entity instanceof PresentationEventsEntity)) {
			return;
		}
		PresentationEventsEntity copy = tierCopy((PresentationEventsEntity) entity);
		// An utterance without copies opens nothing.
		if (copy != null) {
			segmentPanel.loadUtteranceView((PresentationField) copy.getField(), copy);
		}
	}

	/**
	 * The copy of the utterance in the default tier of the partition, or in its first tier.
	 */
	protected PresentationEventsEntity tierCopy(PresentationEventsEntity utterance) {
		SS3TemporalPartition partition = getPresentationField().getTemporalPartition();
		SS3GlossWindowSegment defaultTier = partition == null ? null : partition.getDefaultSegment();
		PresentationEventsEntity first = null;
		// Tiers are compared by reference. Without a matching tier the first dependent copy is
		// returned, and with no copies the result is null.
		for (PresentationEventsEntity copy : utterance.getDependentEntities()) {
			PresentationField tierField = (PresentationField) copy.getField();
			if (tierField.getSS3GlossWindowSegment() == defaultTier) {
				return copy;
			}
			if (first == null) {
				first = copy;
			}
		}
		return first;
	}
}
