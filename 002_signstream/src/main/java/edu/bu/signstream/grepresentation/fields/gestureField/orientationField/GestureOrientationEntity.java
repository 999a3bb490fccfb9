package edu.bu.signstream.grepresentation.fields.gestureField.orientationField;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureImageSequenceEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureHandShapeBean;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Image;
import java.util.ArrayList;

/**
 * The palm orientations of one gesture hand (fields 27009/27010).
 */
public class GestureOrientationEntity extends GestureImageSequenceEntity<GestureOrientationEvent> {
	private static final long serialVersionUID = 1L;

	public GestureOrientationEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, GestureOrientationField field) {
		super(fieldID, entity, segmentPanel, field);
	}

	/**
	 * A new orientation entity for the images, spanning the hand entity's value, or the gesture of
	 * the bean when there is no hand entity.
	 */
	public static GestureOrientationEntity createGestureOrientationEntity(GestureHandShapeBean bean, ArrayList<OrientationImage> images,
			GestureChainedEventsEntity handEntity, GestureOrientationField field) {
		// The item values come from each image's coding scheme value. The span comes from
		// handEntity, or from the bean's gesture when handEntity is null.
		SS3Entity ss3Entity = createSS3Entity(bean, images, OrientationImage::getSS3FieldValue, handEntity);
		return new GestureOrientationEntity(field.getFieldID(), ss3Entity, field.getSignStreamSegmentPanel(), field);
	}

	/**
	 * An entity with one item per image, the items sharing the interval in equal consecutive parts.
	 */
	public static SS3Entity createSS3EntityOrientation(ArrayList<OrientationImage> images, Time start, Time end) {
		// For example, two images over 0 to 2 s give items at 0-1 and 1-2 s.
		return createSS3Entity(images, OrientationImage::getSS3FieldValue, start, end);
	}

	@Override
	protected GestureOrientationEvent createEvent(SS3Item item) {
		return new GestureOrientationEvent(item);
	}

	@Override
	protected Image image(SS3FieldValue value, SS3CodingScheme scheme) {
		// A new OrientationImage is built on every call, using the coding scheme passed in.
		return new OrientationImage(value, scheme).getImage();
	}

	public ArrayList<GestureOrientationEvent> getGestureOrientationEvents() {
		return events();
	}

	/**
	 * The labels of the orientations, in order, separated by "/".
	 */
	public Object getOrientationType() {
		return valueLabels();
	}
}
