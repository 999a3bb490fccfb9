package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.util.ArrayList;

/**
 * Builds the tree of a coding scheme shown in the migration tool: the scheme at the root, its
 * fields below it and their values below them, each level sorted by name. The nodes hold the
 * scheme's SS3Field and SS3FieldValue objects.
 */
public class CSDelegate {

	private final SortableTreeNode root;

	public CSDelegate(SS3CodingScheme scheme, CodingSchemaService service) {
		root = new SortableTreeNode(scheme);
		// SortableTreeNode.add places each node by its name, so the order in the tree comes from
		// the nodes' toString, whatever order this list has.
		ArrayList fields = service.sortByFiedName(scheme.getFields().values());
		for (Object fieldObj : fields) {
			SS3Field field = (SS3Field) fieldObj;
			SortableTreeNode fieldNode = new SortableTreeNode(field);
			ArrayList values = service.sortByValueName(field.getValues().values());
			for (Object valueObj : values) {
				fieldNode.add(new SortableTreeNode((SS3FieldValue) valueObj));
			}
			// The field node gets its values first and is then placed under the root by the
			// field's own name.
			root.add(fieldNode);
		}
	}

	public SortableTreeNode getSortableTreeNode() {
		return root;
	}
}
