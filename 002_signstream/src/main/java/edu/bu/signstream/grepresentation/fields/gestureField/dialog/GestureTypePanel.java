/*
 * Shows the coding scheme's gesture types as check boxes, loads their state from the current
 * gesture, and writes the checked set back as entities. The constructor adds one box per type in
 * the categories' sorted order and keeps them in an insertion-ordered map, which fixes both
 * display order and write order. update ticks the boxes whose type the gesture already has.
 * setSelectedGestureTypes deletes the gesture's old type entity and creates a new one, plus one
 * entity per category, all spanning the gesture's start and end times.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureCategory;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureType;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeCategoryObject;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEvent;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.time.Time;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The "Gesture Type" tab of the gesture dialog: one check box per gesture type of the coding
 * scheme, grouped by category.
 */
public class GestureTypePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final GestureInfoPanel infoPanel;
	/**
	 * update matches through List.contains, so a type held by the gesture must be equal to the key
	 * here for its box to be ticked.
	 */
	private final LinkedHashMap<GestureType, JCheckBox> checkBoxes = new LinkedHashMap<GestureType, JCheckBox>();

	public GestureTypePanel(GestureInfoPanel infoPanel) {
		this.infoPanel = infoPanel;
		// One column with as many rows as there are categories.
		setLayout(new GridLayout(0, 1));
		GestureTypeCategoryObject object = codingScheme().getGestureTypeObject();
		// Without a type object the panel stays empty. update then has no boxes to set, and
		// setSelectedGestureTypes deletes the old entity and returns, since nothing is checked.
		if (object == null) {
			return;
		}
		for (GestureCategory category : object.getSortedGestureCategories()) {
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.setBorder(BorderFactory.createTitledBorder(category.getName()));
			for (GestureType type : category.getGestureTypes()) {
				JCheckBox box = new JCheckBox(type.getName());
				checkBoxes.put(type, box);
				panel.add(box);
			}
			add(panel);
		}
	}

	private SS3CodingScheme codingScheme() {
		return infoPanel.getGestureNRelatedView().getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();
	}

	/**
	 * Checks the types the current gesture has.
	 */
	public void update() {
		GestureEventsEntity gesture = infoPanel.getCurrentGestureEntity();
		// With no gesture or no type entity, every box is unticked.
		GestureTypeEntity typeEntity = gesture == null ? null : gesture.getDependentGestureTypeEntity();
		List<GestureType> selected = typeEntity == null ? new ArrayList<GestureType>() : typeEntity.getSelectedTypes();
		for (Map.Entry<GestureType, JCheckBox> entry : checkBoxes.entrySet()) {
			entry.getValue().setSelected(selected.contains(entry.getKey()));
		}
	}

	/**
	 * Replaces the gesture's type entity, and its category entities, by ones for the checked
	 * types over the time of the gesture; with no type checked the gesture has none.
	 */
	public void setSelectedGestureTypes() {
		GestureEventsEntity gesture = infoPanel.getCurrentGestureEntity();
		// The dominant gesture field uses the dominant type field; any other gesture field uses
		// the non-dominant one.
		String typeFieldID = gesture.getField().getFieldID().equals(Util.DOM_GESTURE_FIELD_ID) ? Util.DOM_GESTURE_TYPE_FIELD_ID : Util.NDOM_GESTURE_TYPE_FIELD_ID;
		LabelObject gestureLabels = infoPanel.getGestureNRelatedView().getSegment().getRootLabelObject().getGestureLabelObject();

		GestureTypeEntity old = gesture.getDependentGestureTypeEntity();
		// The old entity is removed and unlinked before anything is read from the boxes, so with
		// no box checked the gesture ends up with no types at all.
		if (old != null) {
			old.getField().deleteEntity(old);
			gesture.setDependentSignTypeEntity(null);
		}

		ArrayList<GestureType> types = new ArrayList<GestureType>();
		for (Map.Entry<GestureType, JCheckBox> entry : checkBoxes.entrySet()) {
			if (entry.getValue().isSelected()) {
				types.add(entry.getKey());
			}
		}
		if (types.isEmpty()) {
			return;
		}

		Time start = gesture.getStartTimeInfo();
		Time end = gesture.getEndTimeInfo();
		// The label for the type field is used without a null check, so it must exist under the
		// gesture labels.
		Field typeField = gestureLabels.getChildWithFieldID(typeFieldID).getWrapper().getField();
		ArrayList<GestureTypeEvent> events = new ArrayList<GestureTypeEvent>();
		for (GestureType type : types) {
			// One event per checked type, each covering the whole gesture. E.g. two checked boxes
			// give two events with the same start and end.
			events.add(new GestureTypeEvent(gesture.getSignStreamSegmentPanel(), type.getId(), start, end));
		}
		GestureTypeEntity typeEntity = new GestureTypeEntity(Util.getLongUniqueNumber(), events, gesture.getSignStreamSegmentPanel(), typeField);
		typeEntity.setRefGestureEntity(gesture);
		typeField.addEventsEntity(typeEntity);

		SS3CodingScheme scheme = codingScheme();
		LinkedHashMap<GestureCategory, ArrayList<GestureTypeEvent>> byCategory = new LinkedHashMap<GestureCategory, ArrayList<GestureTypeEvent>>();
		for (GestureType type : types) {
			GestureCategory category = type.getParentCategory();
			// A type without a category, or whose category has no scheme field, stays in the type
			// entity but gets no category event.
			if (category == null) {
				continue;
			}
			SS3Field csField = scheme.getField(category.getFieldID(typeFieldID));
			if (csField == null) {
				continue;
			}
			for (SS3FieldValue value : csField.getValuesAsList()) {
				// Names are matched ignoring case, and every matching value adds an event, so two
				// values with the same name give two events.
				if (value.getName().equalsIgnoreCase(type.getName())) {
					// Events are grouped by category in first-seen order. E.g. types A and B of
					// category X and C of category Y give X two events and Y one.
					byCategory.computeIfAbsent(category, c -> new ArrayList<GestureTypeEvent>())
							.add(new GestureTypeEvent(gesture.getSignStreamSegmentPanel(), value.getId(), start, end));
				}
			}
		}
		for (Map.Entry<GestureCategory, ArrayList<GestureTypeEvent>> entry : byCategory.entrySet()) {
			LabelObject categoryLabel = gestureLabels.getChildWithFieldID(entry.getKey().getFieldID(typeFieldID));
			// A category without a label under the gesture labels gets no entity; its events are
			// dropped.
			if (categoryLabel == null) {
				continue;
			}
			Field categoryField = categoryLabel.getWrapper().getField();
			GestureTypeEntity categoryEntity = new GestureTypeEntity(Util.getLongUniqueNumber(), entry.getValue(),
					gesture.getSignStreamSegmentPanel(), categoryField);
			// Each category entity points back to the type entity by ID and to the gesture, and is
			// registered as a dependent of the type entity.
			categoryEntity.setRefEntityId(typeEntity.getID());
			categoryEntity.setRefGestureEntity(gesture);
			categoryField.addEventsEntity(categoryEntity);
			typeEntity.addDependentGestureTypeEntity(categoryEntity);
		}
		// The new entity is linked only after all its category entities are attached.
		gesture.setDependentSignTypeEntity(typeEntity);
	}
}
