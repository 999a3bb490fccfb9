package edu.bu.signstream.grepresentation.fields.handShapeField;

import edu.bu.signstream.common.util.SSImage;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.ImageEventsEntity;
import edu.bu.signstream.grepresentation.fields.ImageEventsEntityPainter;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * The handshapes of one hand of a gloss (fields 1000/2000): a sequence of handshape values sharing
 * the time of the hand in equal consecutive parts, the first being the start handshape and the
 * last the end handshape. The whole entity is selected and moved as one event.
 */
public class HandShapeEntity extends EventsEntity implements ImageEventsEntity {
	private static final long serialVersionUID = 1L;

	private static final int ICON_WIDTH = 40;
	private static final int ICON_HEIGHT = 24;

	private final String fieldID;
	// one item per handshape: value ID, image ID and time
	private ArrayList<SS3Item> items = new ArrayList<SS3Item>();
	private boolean lockedGlossPhonAlignments = false;
	private boolean enlarged = false;

	public HandShapeEntity(String fieldID, SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		this.fieldID = fieldID;
		setID(entity.getID());
		setRefEntityId(entity.getRefEntityId());
		lockedGlossPhonAlignments = entity.isLockedGlossPhoneAlignments();
		resetEntity(entity);
	}

	/**
	 * An entity with one item per image (value ID and image ID), the items sharing the interval in
	 * equal consecutive parts.
	 */
	public static SS3Entity createSS3Entity(List<HandShapeImage> images, Time start, Time end) {
		SS3Entity entity = new SS3Entity();
		int n = images.size();
		for (int i = 0; i < n; i++) {
			SS3FieldValue value = images.get(i).getSS3FieldValue();
			Time[] part = part(start, end, i, n);
			entity.addItem(new SS3Item(value.getId(), value.getIid(), part[0], part[1]));
		}
		return entity;
	}

	/**
	 * A new entity of the field for the images from start to end, with a new ID.
	 */
	public static HandShapeEntity createHandShapeEntity(List<HandShapeImage> images, Time start, Time end, Field field) {
		SS3Entity entity = createSS3Entity(images, start, end);
		entity.setID(Util.getLongUniqueNumber());
		return new HandShapeEntity(field.getFieldID(), entity, field.getSignStreamSegmentPanel(), field);
	}

	/**
	 * The i-th of n equal consecutive parts of the interval from start to end.
	 */
	private static Time[] part(Time start, Time end, int i, int n) {
		Duration step = end.distance(start).divide(n);
		Time s = i == 0 ? start : start.add(step.multiply(i));
		Time e = i == n - 1 ? end : start.add(step.multiply(i + 1));
		return new Time[] { s, e };
	}

	/**
	 * Replaces the handshapes by the items of the given entity; this entity keeps its ID.
	 */
	public void resetEntity(SS3Entity entity) {
		ArrayList<SS3Item> list = new ArrayList<SS3Item>();
		for (SS3Item item : entity.getItemsAsList()) {
			list.add(new SS3Item(item.getId(), item.getImageID(), item.getStartTimeInfo(), item.getEndTimeInfo()));
		}
		items = list;
	}

	/**
	 * Spreads the handshapes over a new interval.
	 */
	public void resetTimes(Time start, Time end) {
		int n = items.size();
		for (int i = 0; i < n; i++) {
			Time[] part = part(start, end, i, n);
			items.get(i).setStartTimeInfo(part[0]);
			items.get(i).setEndTimeInfo(part[1]);
		}
	}

	/**
	 * The coding-scheme values of the handshapes, in order; values the scheme does not have are
	 * left out.
	 */
	public ArrayList<SS3FieldValue> getHandShapeValues() {
		ArrayList<SS3FieldValue> values = new ArrayList<SS3FieldValue>();
		SS3Field field = codingSchemeField();
		for (SS3Item item : items) {
			SS3FieldValue value = field == null ? null : field.getFieldValue(item.getId());
			if (value != null) {
				values.add(value);
			}
		}
		return values;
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
		SS3Field field = codingSchemeField();
		StringBuilder sb = new StringBuilder();
		for (SS3Item item : items) {
			SS3FieldValue value = field == null ? null : field.getFieldValue(item.getId());
			if (sb.length() > 0) {
				sb.append("/");
			}
			sb.append(value == null ? item.getId() : value.getLabelOrName());
		}
		return sb.toString();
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

	private SS3CodingScheme codingScheme() {
		return segmentPanel.getSS3Database().getSS3CodingScheme();
	}

	private SS3Field codingSchemeField() {
		return codingScheme().getField(fieldID);
	}

	@Override
	public List<SSImage> images() {
		ArrayList<SSImage> list = new ArrayList<SSImage>();
		for (HandShapeImage image : getHandShapeImages()) {
			Image icon = image.getImage();
			if (icon != null) {
				icon = icon.getScaledInstance(ICON_WIDTH, ICON_HEIGHT, Image.SCALE_SMOOTH);
			}
			list.add(new SSImage(icon, image.getSS3FieldValue().getId()));
		}
		return list;
	}

	// ---------------------------------------------------------------- times and selection

	@Override
	public Time getStartTimeInfo() {
		return items.isEmpty() ? null : items.get(0).getStartTimeInfo();
	}

	@Override
	public Time getEndTimeInfo() {
		return items.isEmpty() ? null : items.get(items.size() - 1).getEndTimeInfo();
	}

	@Override
	public void setStartTimeInfo(Time time) {
		if (!items.isEmpty()) {
			resetTimes(time, getEndTimeInfo());
		}
	}

	@Override
	public void setEndTimeInfo(Time time) {
		if (!items.isEmpty()) {
			resetTimes(getStartTimeInfo(), time);
		}
	}

	@Override
	public Event getFirstEvent() {
		return items.isEmpty() ? null : this;
	}

	@Override
	public Event getLastEvent() {
		return items.isEmpty() ? null : this;
	}

	@Override
	public ArrayList<Event> getEventsList() {
		ArrayList<Event> list = new ArrayList<Event>();
		if (!items.isEmpty()) {
			list.add(this);
		}
		return list;
	}

	@Override
	public ArrayList<String> getEventsToAdd() {
		return new ArrayList<String>();
	}

	@Override
	public Event getEventAt(double coord) {
		return !items.isEmpty() && contains(coord) ? this : null;
	}

	@Override
	public Event getSelectedEvent() {
		return selected ? this : null;
	}

	@Override
	public boolean selectEvent(double x) {
		if (getEventAt(x) == null) {
			return false;
		}
		selected = true;
		return true;
	}

	@Override
	public boolean select() {
		selected = true;
		return true;
	}

	@Override
	public boolean unselect() {
		selected = false;
		return true;
	}

	@Override
	public boolean selectEventIfEntitySelected() {
		return selected;
	}

	@Override
	public boolean selectEntityIfEventSelected() {
		return selected;
	}

	@Override
	public boolean adjustEntity(int startOffset, int endOffset) {
		if (items.isEmpty()) {
			return false;
		}
		double start = getStartTimeCoordinate() + startOffset;
		double end = getEndTimeCoordinate() + endOffset;
		if (start > end) {
			return false;
		}
		setStartTimeCoordinate(start);
		setEndTimeCoordinate(end);
		return true;
	}

	/**
	 * Clears the selection and highlighting.
	 */
	@Override
	public void reset() {
		selected = false;
		enlarged = false;
		unhighlight();
	}

	@Override
	public boolean delete() {
		getField().deleteEntity(this);
		return true;
	}

	@Override
	public String getToolTipText(int startTimeCoord) {
		return getHandShapeType().toString();
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		for (SS3Item item : items) {
			entity.addItem(new SS3Item(item.getId(), item.getImageID(), item.getStartTimeInfo(), item.getEndTimeInfo()));
		}
		entity.setLockedGlossPhoneAlignments(lockedGlossPhonAlignments);
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		List<SSImage> images = images();
		if (images.isEmpty()) {
			return;
		}
		int h = SegmentGraphReprUtil.hsAndOrientationHeight;
		int top = (int) Math.round(y) - h + 5;
		ImageEventsEntityPainter.paint(g2, top, h, this);
		if (enlarged) {
			int x = (int) Math.round(getStartTimeCoordinate());
			for (HandShapeImage image : getHandShapeImages()) {
				Image icon = image.getImage();
				if (icon == null) {
					continue;
				}
				g2.drawImage(icon, x, top - 2 * ICON_HEIGHT, 2 * ICON_WIDTH, 2 * ICON_HEIGHT, Color.WHITE, null);
				g2.setColor(color());
				g2.drawRect(x, top - 2 * ICON_HEIGHT, 2 * ICON_WIDTH, 2 * ICON_HEIGHT);
				x += 2 * ICON_WIDTH;
			}
		}
	}
}
