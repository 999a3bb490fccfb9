package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeItem;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of handshapes to pick from.
 */
public abstract class PalettePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Width of a handshape cell. */
	protected static final int CELL_WIDTH = 120;

	public PalettePanel() {
		setBackground(UIPalette.getBackground());
	}

	/**
	 * A handshape value of the palette: the value ID, the ID of its image and its label, with the
	 * handshape item flags (unmarked, fingerspelled) and the cell background.
	 */
	public FieldValueWrapper createFieldValueWrapper(String id, String iid, String label, boolean unmarked,
			boolean fingerspelled, Color background) {
		// The image ID is given to both the item and the value's iid, and the one label serves as
		// description, name and label.
		CSHandShapeItem item = new CSHandShapeItem();
		item.setId(iid);
		item.setDescription(label);
		item.setUnmarked(unmarked);
		item.setFingerspelled(fingerspelled);
		SS3FieldValue value = new SS3FieldValue();
		value.setId(id);
		value.setIid(iid);
		value.setName(label);
		value.setLabel(label);
		value.setCSHandShapeItem(item);
		return new FieldValueWrapper(value, background);
	}

	/**
	 * An empty cell of the given height, to fill the palette's rows.
	 */
	public JLabel createPlainLabel(int height) {
		JLabel label = new JLabel(" ");
		label.setOpaque(true);
		label.setBackground(UIPalette.getBackground());
		// Preferred, minimum and maximum sizes are all set, so a layout that honours them keeps
		// the cell at exactly CELL_WIDTH by height.
		label.setPreferredSize(new Dimension(CELL_WIDTH, height));
		label.setMinimumSize(new Dimension(CELL_WIDTH, height));
		label.setMaximumSize(new Dimension(CELL_WIDTH, height));
		return label;
	}
}
