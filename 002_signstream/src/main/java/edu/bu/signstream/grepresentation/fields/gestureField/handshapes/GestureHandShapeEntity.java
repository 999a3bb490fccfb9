package edu.bu.signstream.grepresentation.fields.gestureField.handshapes;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureImageSequenceEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureHandShapeBean;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Image;
import java.util.ArrayList;

/**
 * The handshapes of one gesture hand (fields 27007/27008).
 */
public class GestureHandShapeEntity extends GestureImageSequenceEntity<GestureHandShapeEvent> {
	private static final long serialVersionUID = 1L;

	public GestureHandShapeEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, GestureHandShapeField field) {
		super(fieldID, entity, segmentPanel, field);
	}

	/**
	 * A new handshape entity for the images, spanning the hand entity's value, or the gesture of
	 * the bean when there is no hand entity.
	 */
	public static GestureHandShapeEntity createGestureHandShapeEntity(GestureHandShapeBean bean, ArrayList<HandShapeImage> images,
			GestureChainedEventsEntity handEntity, GestureHandShapeField field) {
		// The item values come from each image's coding scheme value. The span comes from
		// handEntity, or from the bean's gesture when handEntity is null.
		SS3Entity ss3Entity = createSS3Entity(bean, images, HandShapeImage::getSS3FieldValue, handEntity);
		return new GestureHandShapeEntity(field.getFieldID(), ss3Entity, field.getSignStreamSegmentPanel(), field);
	}

	/**
	 * An entity with one item per image, the items sharing the interval in equal consecutive parts.
	 */
	public static SS3Entity createSS3Entity(ArrayList<HandShapeImage> images, Time start, Time end) {
		// For example, three images over 0 to 3 s give items at 0-1, 1-2 and 2-3 s.
		return createSS3Entity(images, HandShapeImage::getSS3FieldValue, start, end);
	}

	@Override
	protected GestureHandShapeEvent createEvent(SS3Item item) {
		return new GestureHandShapeEvent(item);
	}

	@Override
	protected Image image(SS3FieldValue value, SS3CodingScheme scheme) {
		// A new HandShapeImage is built on every call, using the coding scheme passed in.
		return new HandShapeImage(value, scheme).getImage();
	}

	public ArrayList<GestureHandShapeEvent> getGestureHandShapeEvents() {
		return events();
	}

	/**
	 * The labels of the handshapes, in order, separated by "/".
	 */
	public Object getHandShapeType() {
		return valueLabels();
	}
}
