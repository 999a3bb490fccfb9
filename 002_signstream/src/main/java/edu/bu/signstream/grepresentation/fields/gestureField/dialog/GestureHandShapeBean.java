/*
 * Holds the hands-tab choices for one gesture in four lists, one each for the dominant and
 * non-dominant handshapes and orientations. The constructor copies each of the form bean's lists
 * into a new ArrayList, so later changes to these lists leave the form bean's lists, and the
 * values loaded there, as they were. The copies are shallow, so both beans share the same image
 * objects. The setters store the caller's list itself without copying it. The clear methods assign
 * a new empty list, so a list returned earlier by a getter keeps its contents.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.util.ArrayList;

/**
 * The handshapes and orientations chosen in the hands tab for the dominant and non-dominant hand
 * of the gesture being edited. It starts as a copy of the form bean's lists, so the loaded values
 * stay as they were for comparison.
 */
public class GestureHandShapeBean {

	/**
	 * The gesture these choices belong to; it is fixed for the bean's lifetime.
	 */
	private final GestureEventsEntity gestureEntity;
	private ArrayList<HandShapeImage> selectedDomHandShapeImages;
	private ArrayList<HandShapeImage> selectedNdomHandShapeImages;
	private ArrayList<OrientationImage> selectedDomOrientationImages;
	private ArrayList<OrientationImage> selectedNdomOrientationImages;

	public GestureHandShapeBean(GestureHandShapeFormBean formBean, GestureEventsEntity gestureEntity) {
		this.gestureEntity = gestureEntity;
		// The ArrayList copy constructor throws NullPointerException if the form bean returns a
		// null list.
		selectedDomHandShapeImages = new ArrayList<HandShapeImage>(formBean.getSelectedDomHandShapeImages());
		selectedNdomHandShapeImages = new ArrayList<HandShapeImage>(formBean.getSelectedNdomHandShapeImages());
		selectedDomOrientationImages = new ArrayList<OrientationImage>(formBean.getSelectedDomOrientationImages());
		selectedNdomOrientationImages = new ArrayList<OrientationImage>(formBean.getSelectedNdomOrientationImages());
	}

	/**
	 * The gesture the choices are for.
	 */
	public GestureEventsEntity getGestureEntity() {
		return gestureEntity;
	}

	public ArrayList<HandShapeImage> getSelectedDomHandShapeImages() {
		return selectedDomHandShapeImages;
	}

	public void setSelectedDomHandShapeImages(ArrayList<HandShapeImage> images) {
		// The same list object is kept, so later changes the caller makes to it show up here too.
		this.selectedDomHandShapeImages = images;
	}

	public ArrayList<HandShapeImage> getSelectedNdomHandShapeImages() {
		return selectedNdomHandShapeImages;
	}

	public void setSelectedNdomHandShapeImages(ArrayList<HandShapeImage> images) {
		this.selectedNdomHandShapeImages = images;
	}

	public ArrayList<OrientationImage> getSelectedDomOrientationImages() {
		return selectedDomOrientationImages;
	}

	public void setSelectedDomOrientationImages(ArrayList<OrientationImage> images) {
		this.selectedDomOrientationImages = images;
	}

	public ArrayList<OrientationImage> getSelectedNdomOrientationImages() {
		return selectedNdomOrientationImages;
	}

	public void setSelectedNdomOrientationImages(ArrayList<OrientationImage> images) {
		this.selectedNdomOrientationImages = images;
	}

	public void clearDomHandShapeImages() {
		// A new list replaces the old one rather than emptying it, so references handed out
		// earlier are left intact.
		selectedDomHandShapeImages = new ArrayList<HandShapeImage>();
	}

	public void clearNdomHandShapeImages() {
		selectedNdomHandShapeImages = new ArrayList<HandShapeImage>();
	}

	public void clearDomOrientationImages() {
		selectedDomOrientationImages = new ArrayList<OrientationImage>();
	}

	public void clearNdomOrientationImages() {
		selectedNdomOrientationImages = new ArrayList<OrientationImage>();
	}
}
