package edu.bu.signstream.grepresentation.fields.freeTextField;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Wrapper of the free text (translation) field. Its texts span utterances: a double click on an
 * empty part of an utterance adds a text over the whole utterance, and a double click on a text
 * edits it. A right click offers to delete the text.
 */
public class FreeTextFieldWrapper extends ChainedEventsFieldWrapper {

	public FreeTextFieldWrapper(NonManualField field, SignStreamSegmentPanel segmentPanel, TimeRange timeRange) {
		super(field, segmentPanel, timeRange);
	}

	/**
	 * Edits the text under the pointer, or adds one over the utterance under the pointer.
	 */
	@Override
	public void mousePressedAlt(Point point, SegmentGraphicRepresentation rep) {
		// A text already under the pointer takes precedence, so a double click never stacks a
		// second text over an existing one.
		EventsEntity entity = getEntityAt(point.x);
		if (entity instanceof ChainedEventsEntity) {
			editText((ChainedEventsEntity) entity, point, rep, false);
			return;
		}
		PresentationField utterances = getField().getParentField();
		// With no parent field, or no utterance under the pointer, the click does nothing.
		EventsEntity utterance = utterances == null ? null : utterances.getEntityAt(point.x);
		if (utterance == null) {
			return;
		}
		// The new text takes the utterance's start and end, so it covers the whole utterance.
		ChainedEventsEntity text = createChainedEntity(utterance.getStartTimeInfo().in(timeRange()),
				utterance.getEndTimeInfo().in(timeRange()));
		getField().addEventsEntity(text);
		text.updateParentEntity();
		// The last argument is true for a text created here and false for an existing one.
		editText(text, point, rep, true);
	}

	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		// Only texts get the delete menu. Any other entity keeps the inherited menu.
		if (!(entity instanceof ChainedEventsEntity)) {
			return super.createPopupMenu(entity);
		}
		return deleteMenu((ChainedEventsEntity) entity);
	}
}
