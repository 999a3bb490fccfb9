/*
 * Creates and caches the handshape labels of a palette, keeps a map from typed letters to
 * handshape values, and owns a text field where letters are typed. One LabelMouseListener is
 * created lazily and shared by every label built here. setLetter switches letter mode and passes
 * the flag to that listener when it exists. Because the listener is built with the current flag,
 * setLetter works whether it is called before or after the first label is made.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapePalletClient;
import edu.bu.signstream.grepresentation.listener.WeakMouseListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class PaletteUtil {
	
	/**
	 * Keyed by value, but lookups in getHandhsapeVisualRepresentation match on iid and letter
	 * (ignoring case) by scanning the keys, not by map lookup.
	 */
	private HashMap<SS3FieldValue,JLabel> handshapes = new HashMap<SS3FieldValue,JLabel>();
	private HashMap<String,SS3FieldValue> letters = new HashMap<String,SS3FieldValue>();
	
	private SS3CodingScheme defaultCodingScheme = null;
	private HandShapePalletClient hsClient = null;
	
	private DocumentFilter filterOne = null;
	private LabelMouseListener labelMouseListener = null;
	private LetterTypedListener letterTypedListener = null;
	private boolean isLetter = false;
	
	private JTextField lettersTxtfld = new JTextField();
	
	public PaletteUtil(SS3CodingScheme defaultCodingScheme, HandShapePalletClient hsClient) {
		this.defaultCodingScheme = defaultCodingScheme;
		this.hsClient = hsClient;
	}
	
	public boolean isLetter() {
		return this.isLetter;
	}
	
	public HashMap<SS3FieldValue,JLabel> getHandshapes() {
		return handshapes;
	}
	
	public HandShapePalletClient getHandShapePalletClient() {
		return hsClient;
	}

	public JTextField getLettersTxtfld() {
		return lettersTxtfld;
	}
	
	public boolean containsLetter(String letter) {
		return letters.containsKey(letter);
	}
	
	/**
	 * Scans every letter and returns the first one whose value has the same iid; HashMap order is
	 * unspecified, so if several letters share an iid, which one comes back is not fixed. It
	 * returns "" when no letter matches.
	 */
	public String getLetter(SS3FieldValue value) {
		Set<String> key = letters.keySet();
		Iterator<String> iterator = key.iterator();
		while(iterator.hasNext()) {
			String letter = iterator.next();
			SS3FieldValue value1 = letters.get(letter);
			if (value.getIid().equals(value1.getIid())) {
				return letter;
			}
		}
		return "";
	}
	
	public void setLetter(boolean isLetter) {
		if (isLetter) {
			lettersTxtfld.setEnabled(true);
			// The null checks install the key listener and the NonNumericFilter only once, however
			// often letter mode is switched on.
			if (letterTypedListener == null) {
				letterTypedListener = new LetterTypedListener(this);
				lettersTxtfld.addKeyListener(letterTypedListener);
			}
			if (filterOne == null) {
				filterOne = new NonNumericFilter();
				Document textDocOne = lettersTxtfld.getDocument();
				((AbstractDocument)textDocOne).setDocumentFilter(filterOne);
			}
		} else {
			lettersTxtfld.setEnabled(true);
		}
		
		this.isLetter = isLetter;
		// set the value for handshape pallet
		if (labelMouseListener != null) {
			labelMouseListener.setLetter(isLetter);
		}
	}



	public SS3FieldValue getFieldValueForLetter(String letter) {
		return letters.get(letter);
	}
	
	/**
	 * The first value stored for a letter wins, and later calls for the same letter are ignored.
	 */
	public void addLetter(String letter, SS3FieldValue value) {
		SS3FieldValue v = letters.get(letter);
		if (v == null) {
			letters.put(letter, value);
		}
	}
	
	public JLabel getHandhsapeVisualRepresentation(SS3FieldValue value, Color backgroundColor) {
		if (labelMouseListener == null) {
			labelMouseListener = new LabelMouseListener(this);
			labelMouseListener.setLetter(isLetter);
		}
		
		String iid = value.getIid();
		String letter = value.getLetter();
		Set<SS3FieldValue> key = handshapes.keySet();
		Iterator<SS3FieldValue> iterator = key.iterator();
		while(iterator.hasNext()) {
			SS3FieldValue v = iterator.next();
			// A cached label is returned as is, so it keeps the background and listener it was
			// given when first built, and backgroundColor is not applied.
			if (v.getIid().equalsIgnoreCase(iid) && v.getLetter().equalsIgnoreCase(letter)) {
				return handshapes.get(v);
			}

		}
		
		HandShapeImage handshapeImage = new HandShapeImage(value, defaultCodingScheme);
		// get the image from SS3Field
		Image image = handshapeImage.getImage();

		JLabel label = new JLabel();
		Font f = label.getFont();
		Font lblFont = new Font(f.getName(), Font.PLAIN, 10);
		label.setFont(lblFont);
		// Init parameters
		label.setBorder(BorderFactory.createLineBorder(UIPalette.getBackground()));
		label.setBackground(UIPalette.getBackground());
		label.setOpaque(true);
		SameWidhtIcon icon = new SameWidhtIcon(image);
		
		// add the icon to the label
		label.setIcon(icon);
		// set the label text
		label.setText(value.getLabelOrName());
		
		// The label is cached before sizing, so the same object receives the background, sizes and
		// listener below.
		handshapes.put(value, label);

		label.setBackground(backgroundColor);
      	int height = label.getPreferredSize().height;
        // A fixed 120-pixel width with the label's own height keeps palette cells the same width.
        label.setPreferredSize(new Dimension(120,height));
        label.setMinimumSize(new Dimension(120,height));
        label.setMaximumSize(new Dimension(120,height));
      
        // Every label shares the single labelMouseListener, wrapped per label together with that
        // label.
        label.addMouseListener(new WeakMouseListener(labelMouseListener, label));
        
		return label;
		
	}
}
