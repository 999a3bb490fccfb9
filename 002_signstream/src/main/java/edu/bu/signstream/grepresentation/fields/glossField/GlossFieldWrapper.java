package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.MorphologicalPhonologicalInfoDialog;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners.DeleteTextActionListener;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.NonManuelFieldDialogs;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The row of a dominant or non-dominant gloss field. An Alt/Ctrl-drag (or click, for a one-frame
 * gloss) creates a gloss whose text is then typed in; a double click opens the gloss's
 * morphological/phonological dialog, or starts an entered text where there is no gloss; a click
 * on an entered text selects it; a Shift-drag joins the glosses under it into a compound.
 */
public class GlossFieldWrapper extends ChainedEventsFieldWrapper {

	public GlossFieldWrapper(SS3Track track, SignStreamSegmentPanel segmentPanel, PresentationField parentField,
			TimeRange timeRange) {
		// The field is built here and is always a GlossField, so the cast in getGlossField holds.
		super(new GlossField(track, segmentPanel, parentField), segmentPanel, timeRange);
	}

	public GlossField getGlossField() {
		return (GlossField) getField();
	}

	private EnteredText enteredText() {
		return getGlossField().getGlossChainedEventsEntityCollection().getEnteredText();
	}

	// ---------------------------------------------------------------- creating glosses

	@Override
	protected EventsEntity createEntity(Time start, Time end) {
		// A new gloss starts with empty text. Its text is typed into the field that entityCreated
		// opens.
		return getGlossField().newGlossChainedEventsEntity("", start, end);
	}

	@Override
	protected boolean keepsPointEntities() {
		// True, so a point (one-frame) gloss made by a click is kept.
		return true;
	}

	/**
	 * Opens the text field for the text of the new gloss; a text still being typed is entered
	 * first.
	 */
	@Override
	protected void entityCreated(EventsEntity entity, Point point, SegmentGraphicRepresentation rep) {
		super.entityCreated(entity, point, rep);
		// Only one text field is open at a time. A pending one is committed first, and if its text
		// is blank the commit deletes its own new gloss.
		if (getGlossField().getNewGlossChainedEvent() != null) {
			getGlossField().getNewGlossChainedEvent().commit();
		}
		getGlossField().setNewGlossChainedEvent(new NewGlossChainedEvent(getGlossField(), (GlossChainedEventsEntity) entity));
		getGlossField().repaint();
	}

	/**
	 * Opens the morphological/phonological dialog of the gloss under the pointer; elsewhere opens a
	 * text field for an entered text at the pointer.
	 */
	public void mouseCtrlAltClicked(Point point) {
		EventsEntity entity = getEntityAt(point.x);
		if (entity instanceof GlossChainedEventsEntity) {
			openMorphologicalPhonologicalInfoDialog((GlossChainedEventsEntity) entity);
		} else if (getGlossField().getNewGlossChainedEvent() == null && enteredText().getTextAt(point.x) == null) {
			getGlossField().setNewGlossChainedEvent(new NewGlossChainedEvent(getGlossField(), timeAt(point.x)));
			getGlossField().repaint();
		}
	}

	/**
	 * Shows the gloss in the application's morphological/phonological dialog, creating the dialog
	 * the first time.
	 */
	public MorphologicalPhonologicalInfoDialog openMorphologicalPhonologicalInfoDialog(GlossChainedEventsEntity gloss) {
		// One dialog serves the whole application. It is made on first use and reused for every
		// gloss after that.
		NonManuelFieldDialogs dialogs = SS3Singleton.getNonManuelFieldDialogs();
		MorphologicalPhonologicalInfoDialog dialog = dialogs.getMorphologicalPhonologicalInfoDialog();
		if (dialog == null) {
			dialog = new MorphologicalPhonologicalInfoDialog(SS3Singleton.getSignStreamApplication());
			dialogs.setMorphologicalPhonologicalInfoDialog(dialog);
		}
		dialog.open(this, gloss);
		return dialog;
	}

	// ---------------------------------------------------------------- selecting

	/**
	 * A click on an entered text selects or unselects it; any other click selects as usual and
	 * unselects the entered texts.
	 */
	@Override
	public void mouseClicked(Point point, SegmentGraphicRepresentation rep) {
		// An entered text is hit only where no gloss lies, so a gloss under the pointer wins.
		Text text = getEntityAt(point.x) == null ? enteredText().getTextAt(point.x) : null;
		if (text != null) {
			text.setSelected(!text.isSelected());
			// This calls the super version, because this class's unselectAll would also unselect
			// the text just toggled.
			super.unselectAll();
			return;
		}
		// Entered texts are unselected before the usual selection, so a click on a gloss leaves no
		// text selected.
		enteredText().unselectAll();
		super.mouseClicked(point, rep);
	}

	@Override
	public void unselectAll() {
		super.unselectAll();
		enteredText().unselectAll();
	}

	/**
	 * The selected event of a gloss, else the selected entered text, which the media toolbar then
	 * takes as its selected event.
	 */
	@Override
	public Event getSelectedEvent() {
		Event event = super.getSelectedEvent();
		// With several texts selected, only the first is returned.
		if (event == null && !enteredText().getSelectedText().isEmpty()) {
			return enteredText().getSelectedText().get(0);
		}
		return event;
	}

	/**
	 * The context menu of an entered text offers to delete it; that of a gloss is built by
	 * createPopupMenu.
	 */
	@Override
	public void mouseDblRightClicked(Point point, SegmentGraphicRepresentation rep) {
		Text text = getEntityAt(point.x) == null ? enteredText().getTextAt(point.x) : null;
		if (text == null) {
			super.mouseDblRightClicked(point, rep);
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		JMenuItem delete = new JMenuItem("Delete");
		delete.addActionListener(new DeleteTextActionListener(text, enteredText(), rep));
		menu.add(delete);
		// The menu is only shown over a showing component, because JPopupMenu.show needs the
		// invoker on screen.
		if (rep != null && rep.isShowing()) {
			menu.show(rep, point.x, point.y);
		}
	}

	/**
	 * Offers the onset and offset the gloss can still take, its morphological/phonological
	 * information and deleting it.
	 */
	@Override
	protected JPopupMenu createPopupMenu(EventsEntity entity) {
		if (!(entity instanceof GlossChainedEventsEntity)) {
			return super.createPopupMenu(entity);
		}
		GlossChainedEventsEntity gloss = (GlossChainedEventsEntity) entity;
		JPopupMenu menu = new JPopupMenu();
		addOnsetOffsetItems(menu, gloss);
		JMenuItem info = new JMenuItem("Morphological/Phonological Info...");
		info.addActionListener(e -> openMorphologicalPhonologicalInfoDialog(gloss));
		menu.add(info);
		addDeleteItem(menu, gloss);
		return menu;
	}

	// ---------------------------------------------------------------- dragging

	/**
	 * While a compound is being marked, the drag extends the marked span.
	 */
	@Override
	public void mouseDragged(Point point, SegmentGraphicRepresentation rep) {
		// Marking a compound takes precedence over the usual drag.
		if (getGlossField().isSelectingCompound()) {
			getGlossField().setSelectCompoundEndCoord(point.x);
			return;
		}
		super.mouseDragged(point, rep);
	}

	/**
	 * Ends the marking of a compound, or the creation of a gloss or the move of a gloss edge; the
	 * entities depending on a moved gloss follow it.
	 */
	@Override
	public void mouseReleased(Point point, SegmentGraphicRepresentation rep) {
		if (getGlossField().isSelectingCompound()) {
			getGlossField().setSelectCompoundEndCoord(point.x);
			getGlossField().completeCompoundSelection();
			collectionChanged();
			return;
		}
		// This is read before the super call. It is null when the drag changed nothing, so an
		// unchanged gloss is left alone.
		EventsEntity moved = changed ? draggedEntity : null;
		super.mouseReleased(point, rep);
		if (moved instanceof GlossChainedEventsEntity) {
			GlossChainedEventsEntity gloss = (GlossChainedEventsEntity) moved;
			followGloss(gloss);
			GlossChainedEventsEntity dependent = gloss.getDependentGlossEntity();
			// With locked alignments, the other hand's gloss takes the same times part by part. A
			// part missing on either side is skipped.
			if (dependent != null && gloss.isLockedDomNdomAlignments()) {
				align(gloss.getOnset(), dependent.getOnset());
				align(gloss.getInitialHold(), dependent.getInitialHold());
				align(gloss.getTextValue(), dependent.getTextValue());
				align(gloss.getFinalHold(), dependent.getFinalHold());
				align(gloss.getOffset(), dependent.getOffset());
				// After that, the dependent gloss's own dependents follow it too.
				followGloss(dependent);
			}
		}
	}

	/**
	 * Both times are copied. Nothing happens if either event is null.
	 */
	private static void align(ChainedEvent from, ChainedEvent to) {
		if (from != null && to != null) {
			to.setStartTimeInfo(from.getStartTimeInfo());
			to.setEndTimeInfo(from.getEndTimeInfo());
		}
	}

	/**
	 * Gives the gloss's location and sign type its times again, and, when its phonology is locked
	 * to it, its hand chain and handshapes the span of its value with its holds.
	 */
	private static void followGloss(GlossChainedEventsEntity gloss) {
		if (gloss.getDependentLocationEntity() != null) {
			gloss.getDependentLocationEntity().updateTimes();
		}
		if (gloss.getDependentSignTypeEntity() != null) {
			gloss.getDependentSignTypeEntity().updateTimes();
		}
		// Without locked phonology or a value there is no span to give the hand chain and
		// handshapes.
		if (!gloss.isLockedGlossPhonAlignments() || gloss.getTextValue() == null) {
			return;
		}
		// The span runs from the start of the initial hold (else the value) to the end of the
		// final hold (else the value). For example, a hold at 10–12 and a value at 12–20 with no
		// final hold give 10–20.
		Time start = gloss.getInitialHold() != null ? gloss.getInitialHold().getStartTimeInfo()
				: gloss.getTextValue().getStartTimeInfo();
		Time end = gloss.getFinalHold() != null ? gloss.getFinalHold().getEndTimeInfo()
				: gloss.getTextValue().getEndTimeInfo();
		ChainedEventsEntity hand = gloss.getDependentHandEntity();
		if (hand != null && hand.getValueOrTextValueEvent() != null) {
			hand.getValueOrTextValueEvent().setStartTimeInfo(start);
			hand.getValueOrTextValueEvent().setEndTimeInfo(end);
		}
		HandShapeEntity handShapes = gloss.getDependentHandShapeEntity();
		if (handShapes != null) {
			handShapes.resetTimes(start, end);
		}
	}
}
