/*
 * Builds a fixed palette of eleven handshapes laid out in three columns of three, four and four
 * entries. Each entry is shown as a label with its image, name and a background colour that
 * alternates down the column. Pressing a label hands its value straight to the palette client. The
 * constructor fills the three column lists in populate before initUI lays them out, so that order
 * must be kept.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapePalletClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class UnmarkedHandshapesPalette extends PalettePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Receives the value of whichever label is pressed.
	 */
	private HandShapePalletClient hsClient;
	/**
	 * Passed to HandShapeImage to load the picture for each handshape.
	 */
	SS3CodingScheme scheme;

	public UnmarkedHandshapesPalette(ArrayList<SS3FieldValue> handshapes, HandShapePalletClient hsClient, SS3CodingScheme scheme){
		this.hsClient = hsClient;
		this.scheme = scheme;
		populate();
		initUI();
	}

	private JPanel handshapesPanel = new JPanel();

	/**
	 * One constraints object is shared by every add in this class. Fields set for one cell carry
	 * over to later cells unless they are overwritten.
	 */
	GridBagConstraints c = new GridBagConstraints();

	/**
	 * The filled handshapes panel is placed as the single cell at grid position (1,1) of this
	 * palette.
	 */
	private void initUI() {
		setLayout(new GridBagLayout());

		handshapesPanel.setLayout(new GridBagLayout());

		populateHahdshapesPanel();

		handshapesPanel.getPreferredSize();

		c.gridwidth = 1;
		c.gridy = 1;
		c.gridx = 1;
		

		add(handshapesPanel, c);

	}

	private void populateHahdshapesPanel() {
		handshapesPanel.removeAll();

		handshapesPanel.setBackground(UIPalette.getBackground());

		c.insets = new Insets(0, 0, 0, 0);

		// Sets the number of rows to lay out. With the lists from populate, left has 3 and center
		// has 4, so i becomes the right column's size, 4. The check below leaves it at 4.
		int i = sortedHandshapesCollectionLeft.size();

		if (i < sortedHandshapesCollectionCenter.size()) {
			i = sortedHandshapesCollectionRight.size();
		}
		
		if (i < sortedHandshapesCollectionRight.size()) {
			i = sortedHandshapesCollectionRight.size();
		}

		JLabel handshapeLabel;
		FieldValueWrapper fieldValueWrapper = null;
		SS3FieldValue masterGtHandshape = null;

		int width;
		int height = 10;

		int rowCounter = 1;
		// Each row j places up to three pairs. A blank spacer goes at gridx 1, 3 or 5, anchored
		// northeast, and the handshape label goes at the next gridx, anchored northwest. A column
		// with no entry at index j is skipped for that row.
		for (int j = 0; j < i; j++) {

			c.gridwidth = 1;
			c.gridy = rowCounter;
			c.gridx = 1;
			c.anchor = GridBagConstraints.NORTHEAST;
			
			if (sortedHandshapesCollectionLeft.size() > j) {

				fieldValueWrapper = sortedHandshapesCollectionLeft
						.get(j);
				masterGtHandshape = fieldValueWrapper.getSS3FieldValue();

				handshapeLabel = getHandhsapeVisualRepresentation(masterGtHandshape);

				handshapeLabel.setBackground(fieldValueWrapper
						.getBackground());

				// Width is fixed at 120 and the height is taken from the label's own preferred
				// height, so every column cell is equally wide. Only the left column also pins the
				// minimum and maximum size.
				height = handshapeLabel.getPreferredSize().height;
				width = 120;

				handshapeLabel.setPreferredSize(new Dimension(width, height));
				handshapeLabel.setMinimumSize(new Dimension(width, height));
				handshapeLabel.setMaximumSize(new Dimension(width, height));
				handshapesPanel.add(new JLabel(" "), c);
				c.gridx = 2;
				// weightx is set to 1 here and never reset, so every later spacer and label also
				// gets weight 1.
				c.weightx = 1;
				c.anchor = GridBagConstraints.NORTHWEST;
				
				handshapesPanel.add(handshapeLabel, c);
			}

			c.gridx = 3;
			if (sortedHandshapesCollectionCenter.size() > j) {

				fieldValueWrapper = sortedHandshapesCollectionCenter
						.get(j);
				masterGtHandshape = fieldValueWrapper.getSS3FieldValue();
				c.anchor = GridBagConstraints.NORTHEAST;	
				handshapeLabel = getHandhsapeVisualRepresentation(masterGtHandshape);

				handshapeLabel.setBackground(fieldValueWrapper
						.getBackground());

				height = handshapeLabel.getPreferredSize().height;
				width = 120;

				handshapeLabel.setPreferredSize(new Dimension(width, height));

				handshapesPanel.add(new JLabel(" "), c);
				c.gridx = 4;
				c.weightx = 1;
				c.anchor = GridBagConstraints.NORTHWEST;
				
				handshapesPanel.add(handshapeLabel, c);

			}
			
			c.gridx = 5;
			if (sortedHandshapesCollectionRight.size() > j) {

				fieldValueWrapper = sortedHandshapesCollectionRight
						.get(j);
				masterGtHandshape = fieldValueWrapper.getSS3FieldValue();
				c.anchor = GridBagConstraints.NORTHEAST;

				handshapeLabel = getHandhsapeVisualRepresentation(masterGtHandshape);

				handshapeLabel.setBackground(fieldValueWrapper
						.getBackground());

				height = handshapeLabel.getPreferredSize().height;
				width = 120;

				handshapeLabel.setPreferredSize(new Dimension(width, height));

				JLabel l = new JLabel(" ");
				handshapesPanel.add(l, c);
				c.gridx = 6;
				c.weightx = 1;
				c.anchor = GridBagConstraints.NORTHWEST;
				handshapesPanel.add(handshapeLabel, c);

			}

			rowCounter++;
		}

		// pad the grid with empty rows up to a fixed row count
		i = 21 - rowCounter;
		for (int j = 0; j < i; j++) {
			c.gridwidth = 1;
			c.gridy = GridBagConstraints.RELATIVE;
			c.gridy = rowCounter;
			c.gridx = 2;
			// height is the last handshape label's preferred height, or 10 if no label was placed.
			handshapesPanel.add(createPlainLabel(height), c);
			rowCounter++;

		}

	}
	
	/**
	 * One list per column, filled in display order by populate and read by index in
	 * populateHahdshapesPanel.
	 */
	ArrayList<FieldValueWrapper> sortedHandshapesCollectionLeft = new ArrayList<FieldValueWrapper>();
	ArrayList<FieldValueWrapper> sortedHandshapesCollectionCenter = new ArrayList<FieldValueWrapper>();
	ArrayList<FieldValueWrapper> sortedHandshapesCollectionRight = new ArrayList<FieldValueWrapper>();

	/**
	 * Down each column the entries alternate color1 and color2, starting with color1. The order of
	 * the add calls sets the order on screen.
	 */
	private void populate() {
		
		Color color2 = new Color(255,255,255);
		Color color1 = new Color(123,166,172);
		
		sortedHandshapesCollectionLeft.add(createFieldValueWrapper("1", "HSH_001", "1", false, false, color1));
		sortedHandshapesCollectionLeft.add(createFieldValueWrapper("4", "HSH_004", "5", false, false, color2));
		sortedHandshapesCollectionLeft.add(createFieldValueWrapper("14", "HSH_014", "A", false, false, color1));
		sortedHandshapesCollectionCenter.add(createFieldValueWrapper("20", "HSH_020", "B", false, false, color1));
		sortedHandshapesCollectionCenter.add(createFieldValueWrapper("18", "HSH_018", "B-L", false, false, color2));
		sortedHandshapesCollectionCenter.add(createFieldValueWrapper("5", "HSH_005", "5-C", false, false, color1));
		sortedHandshapesCollectionCenter.add(createFieldValueWrapper("30", "HSH_030", "C", false, false, color2));
		sortedHandshapesCollectionRight.add(createFieldValueWrapper("65", "HSH_065", "O", false, false, color1));
		sortedHandshapesCollectionRight.add(createFieldValueWrapper("82", "HSH_082", "S", false, false, color2));
		sortedHandshapesCollectionRight.add(createFieldValueWrapper("76", "HSH_076", "U/H", false, false, color1));		
		sortedHandshapesCollectionRight.add(createFieldValueWrapper("93", "HSH_093", "Rlxd", false, false, color2));		
		
		
	}

	/**
	 * Builds one palette label: the handshape image is wrapped in a SameWidhtIcon, the text comes
	 * from getLabelOrName, and the font is plain 10 point. The label is opaque, so its background
	 * is painted. The background and border set here use the palette background colour, and the
	 * caller then replaces the background with the entry's own colour.
	 */
	private JLabel getHandhsapeVisualRepresentation(
			final SS3FieldValue value) {
		HandShapeImage hsImage = new HandShapeImage(
				value, scheme);

		Image image = hsImage.getImage();

		final JLabel label = new JLabel();

		// set font

		Font lblFont = new Font(label.getFont().getName(),
				Font.PLAIN, 10);

		label.setFont(lblFont);

		// set border

		Border b = BorderFactory.createLineBorder(UIPalette
				.getBackground());
		label.setBorder(b);

		// set background

		label.setBackground(UIPalette.getBackground());

		// set opaque

		label.setOpaque(true);

		// set new icon

		SameWidhtIcon icon = new SameWidhtIcon(image);
		label.setIcon(icon);

		// set text

		label.setText(value.getLabelOrName());

		// add mouseListener

		label.addMouseListener(new MouseAdapter() {
			// The pressed value is captured by the closure and passed straight to the client, so
			// no map lookup is needed.
			public void mousePressed(MouseEvent e) {

				value.getId();

				hsClient.setItem(value);

			}
		});

		return label;
	}
}
