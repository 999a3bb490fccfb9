package edu.bu.signstream.grepresentation.fields.gestureField;

import java.util.ArrayList;

/**
 * The gestures of a gesture field, backed by the field's own entity list, and its entered text.
 */
public class GestureEventsEntityCollection {
	private final GestureField field;
	private final GestureEnteredText enteredText;

	public GestureEventsEntityCollection(GestureField field) {
		this.field = field;
		// The entered texts are created once with the collection and kept here, apart from the
		// field's gesture entities.
		this.enteredText = new GestureEnteredText(field);
	}

	/**
	 * The live list of the field's gestures.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<GestureEventsEntity> getEntities() {
		return field.getEntities();
	}

	public GestureEventsEntity getEntity(String id) {
		// A non-gesture entity stored in the field would throw ClassCastException here; a null
		// result passes through the cast unchanged.
		return (GestureEventsEntity) field.getEntity(id);
	}

	public void deleteEntity(GestureEventsEntity entity) {
		field.deleteEntity(entity);
	}

	public GestureEventsEntity getSelectedEntity() {
		return (GestureEventsEntity) field.getSelectedEntity();
	}

	public GestureEnteredText getEnteredText() {
		return enteredText;
	}
}
