package edu.bu.signstream.grepresentation.fields.handShapeField;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.ImageSequenceEntity;
import edu.bu.signstream.grepresentation.fields.ImageSequenceValue;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * The handshapes of one hand of a gloss (fields 1000/2000), the first being the start handshape and
 * the last the end handshape.
 */
public class HandShapeEntity extends ImageSequenceEntity<ImageSequenceValue> {
	private static final long serialVersionUID = 1L;

	private static final int ICON_WIDTH = 40;
	private static final int ICON_HEIGHT = 24;

	private boolean lockedGlossPhonAlignments = false;
	private boolean enlarged = false;

	public HandShapeEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		super(fieldID, entity, segmentPanel, field);
		setID(entity.getID());
		// The lock flag is read here and written back in getSS3Entity, so it survives a save.
		lockedGlossPhonAlignments = entity.isLockedGlossPhoneAlignments();
	}

	/**
	 * An entity with one item per image (value ID and image ID), the items sharing the interval in
	 * equal consecutive parts.
	 */
	public static SS3Entity createSS3Entity(List<HandShapeImage> images, Time start, Time end) {
		// Each image supplies its coding-scheme value. Two images over an interval of length 1000
		// get consecutive parts of 500 each.
		return createSS3Entity(images, HandShapeImage::getSS3FieldValue, start, end);
	}

	/**
	 * A new entity of the field for the images from start to end, with a new ID.
	 */
	public static HandShapeEntity createHandShapeEntity(List<HandShapeImage> images, Time start, Time end, Field field) {
		SS3Entity entity = createSS3Entity(images, start, end);
		// The ID must be on the entity before the constructor, which copies it with
		// setID(entity.getID()).
		entity.setID(Util.getLongUniqueNumber());
		return new HandShapeEntity(field.getFieldID(), entity, field.getSignStreamSegmentPanel(), field);
	}

	@Override
	protected ImageSequenceValue createEvent(SS3Item item) {
		return new ImageSequenceValue(item);
	}

	/**
	 * The handshape at icon size.
	 */
	@Override
	protected Image image(SS3FieldValue value, SS3CodingScheme scheme) {
		Image icon = new HandShapeImage(value, scheme).getImage();
		// Both sizes are fixed, so the picture is stretched to 40x24 whatever its aspect. A
		// missing picture stays null.
		return icon == null ? null : icon.getScaledInstance(ICON_WIDTH, ICON_HEIGHT, Image.SCALE_SMOOTH);
	}

	/**
	 * The coding-scheme values of the handshapes, in order; values the scheme does not have are
	 * left out.
	 */
	public ArrayList<SS3FieldValue> getHandShapeValues() {
		return values();
	}

	public ArrayList<HandShapeImage> getHandShapeImages() {
		ArrayList<HandShapeImage> images = new ArrayList<HandShapeImage>();
		for (SS3FieldValue value : getHandShapeValues()) {
			images.add(new HandShapeImage(value, codingScheme()));
		}
		return images;
	}

	/**
	 * The labels of the handshapes, in order, separated by "/".
	 */
	public Object getHandShapeType() {
		return valueLabels();
	}

	public boolean isLockedGlossPhonAlignments() {
		return lockedGlossPhonAlignments;
	}

	public void setLockedGlossPhonAlignments(boolean locked) {
		this.lockedGlossPhonAlignments = locked;
	}

	public boolean isEnlarged() {
		return enlarged;
	}

	/**
	 * An enlarged entity draws its handshapes at twice their size over its row.
	 */
	public void setEnlarged(boolean enlarged) {
		this.enlarged = enlarged;
	}

	/**
	 * Clears the selection, highlighting and enlargement.
	 */
	@Override
	public void reset() {
		super.reset();
		// Cleared after super.reset, so an enlarged entity shrinks back as well.
		enlarged = false;
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = super.getSS3Entity();
		// The flag is set on every call, overwriting what super.getSS3Entity produced.
		entity.setLockedGlossPhoneAlignments(lockedGlossPhonAlignments);
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		super.paint(g2, y, font);
		ArrayList<HandShapeImage> images = getHandShapeImages();
		if (!enlarged || images.isEmpty()) {
			return;
		}
		// Each doubled icon is 80x48, drawn from top - 48, so its bottom edge lies on top and the
		// icons sit above it.
		int top = (int) Math.round(y) - SegmentGraphReprUtil.hsAndOrientationHeight + 5;
		int x = (int) Math.round(getStartTimeCoordinate());
		for (HandShapeImage image : images) {
			Image icon = image.getImage();
			// A handshape without a picture is skipped and takes no space.
			if (icon == null) {
				continue;
			}
			// The white background fills the transparent pixels behind the icon.
			g2.drawImage(icon, x, top - 2 * ICON_HEIGHT, 2 * ICON_WIDTH, 2 * ICON_HEIGHT, Color.WHITE, null);
			g2.setColor(color());
			g2.drawRect(x, top - 2 * ICON_HEIGHT, 2 * ICON_WIDTH, 2 * ICON_HEIGHT);
			// Icons are placed side by side, 80 pixels apart, starting at the entity's start.
			x += 2 * ICON_WIDTH;
		}
	}
}
