package edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes;

import java.util.ArrayList;

/**
 * The hand shape templates of a coding scheme, in document order.
 */
public class CSHandShapeTemplates {
	/**
	 * Insertion order is document order, so add templates as they are read.
	 */
	private final ArrayList<CSHandShapeTemplate> templates = new ArrayList<CSHandShapeTemplate>();

	public void addHandShapeTemplate(CSHandShapeTemplate template) {
		templates.add(template);
	}

	public ArrayList<CSHandShapeTemplate> getHandShapeTemplates() {
		return templates;
	}
}
