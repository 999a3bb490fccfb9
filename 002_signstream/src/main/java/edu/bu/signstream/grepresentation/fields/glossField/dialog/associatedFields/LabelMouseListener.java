/*
 * Handles presses on handshape labels in a palette. It finds which handshape value owns the
 * pressed label by scanning the palette's value-to-label map, then passes that value to the
 * palette's client. When letter mode is on, it also appends the value's letter to the palette's
 * letters text field.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;

class LabelMouseListener extends MouseAdapter {
	private PaletteUtil paletteUtil = null;
	
	/**
	 * Off by default. setLetter switches it; the new value applies to every later press.
	 */
	private boolean isLetter = false;

	public LabelMouseListener(PaletteUtil paletteUtil) {
		super();
		this.paletteUtil = paletteUtil;

	}
	
	public void setLetter(boolean letter){
		isLetter = letter;
	}

	public void mousePressed(MouseEvent e) {

		if (e.getSource() instanceof JLabel) {
			JLabel handshapeLabel = (JLabel) e.getSource();
			HashMap<SS3FieldValue, JLabel> handshapesMap = paletteUtil
					.getHandshapes();
			Set<SS3FieldValue> collection = handshapesMap.keySet();
			Iterator<SS3FieldValue> iter = collection.iterator();

			// Linear scan comparing each map label to the pressed label. The first match sets the
			// item and returns at once. A press on a label that is not in the map, or on a source
			// that is not a JLabel, changes nothing.
			while (iter.hasNext()) {
				SS3FieldValue key = iter.next();
				JLabel value = handshapesMap.get(key);

				if (handshapeLabel.equals(value)) {
					paletteUtil.getHandShapePalletClient().setItem(key);
					if(isLetter){
						String currentText = paletteUtil.getLettersTxtfld().getText();
						String letter = key.getLetter();
						String newStr = currentText + letter;
						paletteUtil.getLettersTxtfld().setText(newStr);
						
					}
					return;
				}

			}

		}
	}

}
