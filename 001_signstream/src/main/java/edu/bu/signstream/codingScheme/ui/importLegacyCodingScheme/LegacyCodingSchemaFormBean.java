package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import java.util.ArrayList;

/**
 * The result of comparing a legacy coding scheme with the default one: one entity per legacy
 * field, with its values as children.
 */
public class LegacyCodingSchemaFormBean {

	/**
	 * Entities are kept in the order they were added, and getDifFieldIDs reports in that order.
	 */
	private final ArrayList<LegacyCodingSchemaEntity> entities = new ArrayList<LegacyCodingSchemaEntity>();

	public LegacyCodingSchemaFormBean() {
	}

	public void addEntity(LegacyCodingSchemaEntity entity) {
		entities.add(entity);
	}

	public ArrayList<LegacyCodingSchemaEntity> getEntities() {
		return entities;
	}

	/**
	 * The legacy IDs of the fields that differ from the default scheme, in comparison order.
	 */
	public ArrayList<String> getDifFieldIDs() {
		ArrayList<String> ids = new ArrayList<String>();
		for (LegacyCodingSchemaEntity entity : entities) {
			if (entity.isDifferent()) {
				// This collects the legacy field ID, not the entity's own ID.
				ids.add(entity.getFieldID());
			}
		}
		return ids;
	}
}
