package edu.bu.signstream.grepresentation.listener;

import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.view.CustomFieldsLabelView;
import edu.bu.signstream.grepresentation.view.GestureFieldsLabelView;
import edu.bu.signstream.grepresentation.view.GlossFieldsLabelView;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.NonManualFieldsLabelView;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.Slider;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

/**
 * Base of the mouse handlers of the segment views. It knows the four graphic representations of a
 * segment pane and their label views, so that a click in one view can clear the selections and
 * label highlights of the others. Each subclass handles the view returned by view().
 */
public abstract class SignStreamMouseListener extends MouseAdapter implements MouseListener, MouseMotionListener {

	protected SignStreamSegmentPanel segmentPanel;

	protected SegmentGraphicRepresentation nonManualRep;
	protected SegmentGraphicRepresentation glossRep;
	protected SegmentGraphicRepresentation gestureRep;
	protected SegmentGraphicRepresentation customRep;

	protected NonManualFieldsLabelView nmLabelView;
	protected GlossFieldsLabelView glsLabelView;
	protected GestureFieldsLabelView gesLabelView;
	protected CustomFieldsLabelView cstLabelView;

	protected Slider slider;

	/**
	 * Any representation or label view may be null where a view does not have it, as in the
	 * database view.
	 */
	public SignStreamMouseListener(SignStreamSegmentPanel segmentPanel, SegmentGraphicRepresentation nonManualRep,
			SegmentGraphicRepresentation glossRep, SegmentGraphicRepresentation gestureRep,
			SegmentGraphicRepresentation customRep, NonManualFieldsLabelView nmLabelView,
			GlossFieldsLabelView glsLabelView, GestureFieldsLabelView gesLabelView, CustomFieldsLabelView cstLabelView) {
		this.segmentPanel = segmentPanel;
		this.nonManualRep = nonManualRep;
		this.glossRep = glossRep;
		this.gestureRep = gestureRep;
		this.customRep = customRep;
		this.nmLabelView = nmLabelView;
		this.glsLabelView = glsLabelView;
		this.gesLabelView = gesLabelView;
		this.cstLabelView = cstLabelView;
		// segmentPanel must not be null. The slider is read from it once, here, so a slider the
		// panel swaps in later is not seen.
		this.slider = segmentPanel.getSlider();
	}

	/**
	 * The representation whose events this listener handles.
	 */
	public abstract SegmentGraphicRepresentation view();

	public boolean isShiftPressed(MouseEvent e) {
		return e.isShiftDown();
	}

	public boolean isAltPressed(MouseEvent e) {
		return e.isAltDown();
	}

	public boolean isCtrlPressed(MouseEvent e) {
		return e.isControlDown();
	}

	/**
	 * Shrinks the handshape icons of a gloss handshape row back to their normal size.
	 *
	 * @return true if an icon had been enlarged, so the row needs a repaint
	 */
	public boolean minifyAllHandShapeIcons(FieldWrapper wrapper) {
		// Only handshape rows have icons to shrink. Every other wrapper reports that no repaint is
		// needed.
		if (wrapper instanceof HandShapeFieldWrapper) {
			return ((HandShapeFieldWrapper) wrapper).minifyIcons();
		}
		return false;
	}

	/**
	 * Clears the event selections of this listener's representation and of the others of the
	 * pane.
	 */
	public void unselectAll() {
		// The list holds no duplicates, so a representation passed both as view() and as one of
		// the four fields is cleared only once.
		for (SegmentGraphicRepresentation rep : representations()) {
			rep.getFieldWrappersCollection().unselectAll();
		}
	}

	public void repaintAll() {
		for (SegmentGraphicRepresentation rep : representations()) {
			rep.repaint();
		}
		if (nmLabelView != null) {
			nmLabelView.repaint();
		}
		if (glsLabelView != null) {
			glsLabelView.repaint();
		}
		if (gesLabelView != null) {
			gesLabelView.repaint();
		}
		if (cstLabelView != null) {
			cstLabelView.repaint();
		}
	}

	/**
	 * Lists view() first, then the four representations, skipping nulls and repeats. For example,
	 * if view() is glossRep and gestureRep is null, the list is [glossRep, nonManualRep,
	 * customRep].
	 */
	private ArrayList<SegmentGraphicRepresentation> representations() {
		ArrayList<SegmentGraphicRepresentation> reps = new ArrayList<SegmentGraphicRepresentation>();
		for (SegmentGraphicRepresentation rep : new SegmentGraphicRepresentation[] { view(), nonManualRep, glossRep, gestureRep, customRep }) {
			if (rep != null && !reps.contains(rep)) {
				reps.add(rep);
			}
		}
		return reps;
	}

	/**
	 * Marks the label of the wrapper's field in the non-manual and custom label views, and unmarks
	 * all the others there.
	 */
	protected void highlightLabel(FieldWrapper wrapper) {
		// The wrapper's field ID must not be null, or the comparison below throws. Labels in the
		// gloss and gesture views are left as they are.
		String fieldID = wrapper.getField().getFieldID();
		ArrayList<LabelObject> labels = new ArrayList<LabelObject>();
		if (nmLabelView != null) {
			labels.addAll(nmLabelView.getLabels());
		}
		if (cstLabelView != null) {
			labels.addAll(cstLabelView.getParentLabelObject().getAllChildren());
		}
		for (LabelObject object : labels) {
			// Every label is set, to false where it does not match. The previous highlight is
			// cleared without being tracked, and any label whose ID matches case-insensitively is
			// marked.
			object.setUpdatable(fieldID.equalsIgnoreCase(object.getFieldID()));
		}
		if (nmLabelView != null) {
			nmLabelView.repaint();
		}
		if (cstLabelView != null) {
			cstLabelView.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// view() must not be null here, or leaving the view throws.
		view().setCursor(Cursor.getDefaultCursor());
	}
}
