package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A segment tier row of the database view. Its utterances are copies of the partition's, so
 * creating, resizing and deleting go to the partition row; a double click opens the utterance of
 * this tier in the utterance view.
 */
public class SegmentFieldWrapper extends FieldWrapper {
	private String partitionLabel;
	private String segmentLabel;

	public SegmentFieldWrapper(PresentationField field, SignStreamSegmentPanel segmentPanel, String partitionLabel,
			String segmentLabel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
		this.partitionLabel = partitionLabel;
		this.segmentLabel = segmentLabel;
	}

	public String getPartitionLabel() {
		return partitionLabel;
	}

	public String getSegmentLabel() {
		return segmentLabel;
	}

	/**
	 * The wrapper of the partition row this tier belongs to.
	 */
	protected PresentationFieldWrapper partitionWrapper() {
		// The partition row is reached through the parent field's wrapper. Without one, the
		// forwarded mouse actions of this row are dropped.
		PresentationField partitionField = getField().getParentField();
		if (partitionField == null || !(partitionField.getWrapper() instanceof PresentationFieldWrapper)) {
			return null;
		}
		return (PresentationFieldWrapper) partitionField.getWrapper();
	}

	@Override
	public void mousePressedAlt(Point point, SegmentGraphicRepresentation rep) {
		// Alt-press, drag and release all go to the partition row. An utterance created or resized
		// here is therefore made on the partition and copied into every tier.
		PresentationFieldWrapper partition = partitionWrapper();
		if (partition != null) {
			partition.mousePressedAlt(point, rep);
		}
	}

	@Override
	public void mouseDragged(Point point, SegmentGraphicRepresentation rep) {
		PresentationFieldWrapper partition = partitionWrapper();
		if (partition != null) {
			partition.mouseDragged(point, rep);
		}
	}

	@Override
	public void mouseReleased(Point point, SegmentGraphicRepresentation rep) {
		PresentationFieldWrapper partition = partitionWrapper();
		if (partition != null) {
			partition.mouseReleased(point, rep);
		}
	}

	@Override
	public void mouseDblLeftClicked(Point point, SegmentGraphicRepresentation rep) {
		// Opens this tier's own copy, whereas the partition row picks the default tier's copy.
		EventsEntity entity = getEntityAt(point.x);
		if (entity instanceof PresentationEventsEntity) {
			segmentPanel.loadUtteranceView((PresentationField) getField(), (PresentationEventsEntity) entity);
		}
	}

	/**
	 * Deleting removes the partition's utterance and with it the copies in every tier.
	 */
	@Override
	protected JPopupMenu createPopupMenu(final EventsEntity entity) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem delete = new JMenuItem("Delete");
		delete.addActionListener(e -> {
			// Every entity of this row is expected to be a PresentationEventsEntity; the cast
			// fails for any other kind.
			PresentationEventsEntity master = master((PresentationEventsEntity) entity);
			if (master != null) {
				master.getField().deleteEntity(master);
			} else {
				// An entity that is no copy of a partition utterance is deleted from this row
				// alone.
				getField().deleteEntity(entity);
			}
			// Runs on both paths, so the collection counts as changed after any delete.
			collectionChanged();
		});
		menu.add(delete);
		return menu;
	}

	/**
	 * The partition utterance the tier utterance is a copy of, or null.
	 */
	protected PresentationEventsEntity master(PresentationEventsEntity copy) {
		PresentationField partitionField = getField().getParentField();
		if (partitionField == null) {
			return null;
		}
		for (PresentationEventsEntity utterance : partitionField.getEntities()) {
			// A copy is found by membership in an utterance's dependents. The first matching
			// utterance wins.
			if (utterance.getDependentEntities().contains(copy)) {
				return utterance;
			}
		}
		return null;
	}
}
