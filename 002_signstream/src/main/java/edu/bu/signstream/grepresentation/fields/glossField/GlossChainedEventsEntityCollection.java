package edu.bu.signstream.grepresentation.fields.glossField;

import java.util.ArrayList;

/**
 * The glosses of a gloss field and its entered texts. The gloss list is the field's own entity
 * list, so glosses added to or removed from either are seen by both.
 */
public class GlossChainedEventsEntityCollection {
	private final GlossField glossField;
	private final EnteredText enteredText;

	public GlossChainedEventsEntityCollection(GlossField glossField) {
		this.glossField = glossField;
		this.enteredText = new EnteredText(glossField);
	}

	/**
	 * The live list of glosses, in start time order.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<GlossChainedEventsEntity> getEntities() {
		// Unchecked: the field's entity list must hold only glosses, or iterating over it throws
		// ClassCastException.
		return glossField.getEntities();
	}

	/**
	 * The gloss with the given ID (case ignored), or null.
	 */
	public GlossChainedEventsEntity getEntity(String id) {
		// No scan for null; an empty ID, as saved for no compound neighbour, finds nothing unless
		// some gloss has an empty ID.
		if (id == null) {
			return null;
		}
		for (GlossChainedEventsEntity entity : getEntities()) {
			// Case is ignored; a gloss with a null ID never matches.
			if (id.equalsIgnoreCase(entity.getID())) {
				return entity;
			}
		}
		return null;
	}

	public void deleteEntity(GlossChainedEventsEntity entity) {
		glossField.deleteEntity(entity);
	}

	public EnteredText getEnteredText() {
		return enteredText;
	}
}
