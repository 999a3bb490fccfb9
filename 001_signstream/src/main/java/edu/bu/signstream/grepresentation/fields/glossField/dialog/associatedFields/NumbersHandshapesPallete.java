/*
 * Shows a fixed palette of number handshapes in three columns, and hands the clicked one to the
 * handshape client. The constructor first indexes the given handshapes by id in hm. It then runs
 * populate() to fill the left, center and right column lists. Only after that does initUI() lay
 * those lists out in a GridBagLayout through populateHahdshapesPanel(). Field initializers run
 * before the constructor body, so the panel, the constraints and the column lists already exist
 * when populate() runs. Pressing a label passes its value to hsClient.setItem and marks the loaded
 * collection as updated.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapePalletClient;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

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
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NumbersHandshapesPallete extends PalettePanel {
	
	private static final long serialVersionUID = 1L;
	
	private HandShapePalletClient hsClient;
	
	private SS3CodingScheme defaultCodingScheme;
	
	private HashMap<String,SS3FieldValue> hm = new HashMap<String,SS3FieldValue>();
	
	public NumbersHandshapesPallete(ArrayList<SS3FieldValue> handshapes, HandShapePalletClient hsClient, SS3CodingScheme defaultCodingScheme) {
		this.hsClient = hsClient;
		this.defaultCodingScheme = defaultCodingScheme;
		
		for (int i = 0; i < handshapes.size(); i++) {
			Object obj = handshapes.get(i);
			SS3FieldValue value = (SS3FieldValue)obj;
			// If two handshapes share an id, the later one replaces the earlier entry.
			hm.put(value.getId(), value);
		}
		
		// populate() must come before initUI(), because the layout reads the three column lists
		// that populate() fills.
		populate();
		
		initUI();
	}
	
	private JPanel handshapesPanel = new JPanel();
	/**
	 * One constraints object is shared by every add() in this class and is never reset, so values
	 * such as weightx = 1.0 carry over to later cells once set.
	 */
	GridBagConstraints c = new GridBagConstraints();
	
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

        c.insets = new Insets(0,0,0,0);
        
        // The row count comes from the column sizes; with populate()'s 4, 4 and 3 entries,
        // longestHandshapeeList stays 4.
        int longestHandshapeeList = sortedHandshapesCollectionLeft.size();
        
        if (longestHandshapeeList < sortedHandshapesCollectionCenter.size()) {
        	longestHandshapeeList=sortedHandshapesCollectionRight.size();
        }
        if (longestHandshapeeList < sortedHandshapesCollectionRight.size()) {
        	longestHandshapeeList=sortedHandshapesCollectionRight.size();
        }
        

        int height=10;
        int y = 1;
        // Each row puts a spacer label at an odd gridx and its handshape label at the next even
        // gridx, giving column pairs 1-2, 3-4 and 5-6.
        for (int i = 0; i < longestHandshapeeList; i++) {
        	c.gridwidth = 1;
        	c.gridy = y;
        	c.gridx = 1;
            c.anchor = GridBagConstraints.NORTHEAST;
            
            if (sortedHandshapesCollectionLeft.size() > i) {
            	FieldValueWrapper wrapperLeft = sortedHandshapesCollectionLeft.get(i);
            	SS3FieldValue valueLeft = wrapperLeft.getSS3FieldValue();
            	JLabel l1 = getHandhsapeVisualRepresentation(valueLeft);
            	l1.setBackground(wrapperLeft.getBackground());
            	height = l1.getPreferredSize().height;
                // The fixed 120-pixel width keeps the columns aligned whatever the label text,
                // while the height keeps the label's own preferred height.
                l1.setPreferredSize(new Dimension(120,height));
                l1.setMinimumSize(new Dimension(120,height));
                l1.setMaximumSize(new Dimension(120,height));
                
                handshapesPanel.add(new JLabel(" "), c);
                c.gridx = 2;
                c.weightx = 1.0;
        		c.anchor = GridBagConstraints.NORTHWEST;
        		handshapesPanel.add(l1, c);
            }
            // gridx is set to 3 even when the left column has no entry for this row, so the center
            // column keeps its place.
            c.gridx = 3;
            if (sortedHandshapesCollectionCenter.size() > i) {
            	FieldValueWrapper wrapperCenter = sortedHandshapesCollectionCenter.get(i);
            	SS3FieldValue valueCenter = wrapperCenter.getSS3FieldValue();
            	c.anchor = GridBagConstraints.NORTHEAST;
            	JLabel l2 = getHandhsapeVisualRepresentation(valueCenter);
            	l2.setBackground(wrapperCenter.getBackground());
            	height = l2.getPreferredSize().height;
                l2.setPreferredSize(new Dimension(120,height));
                handshapesPanel.add(new JLabel(" "), c);
                c.gridx = 4;
                c.weightx = 1.0;
        		c.anchor = GridBagConstraints.NORTHWEST;
        		handshapesPanel.add(l2, c);
            }
            // As with the center column, gridx 5 is fixed so the right column stays put when the
            // other columns run short.
            c.gridx = 5;
            if (sortedHandshapesCollectionRight.size() > i) {
            	FieldValueWrapper wrapperRight = sortedHandshapesCollectionRight.get(i);
            	SS3FieldValue valueRight = wrapperRight.getSS3FieldValue();
            	c.anchor = GridBagConstraints.NORTHEAST;
            	JLabel l3 = getHandhsapeVisualRepresentation(valueRight);
            	l3.setBackground(wrapperRight.getBackground());
            	height = l3.getPreferredSize().height;
                l3.setPreferredSize(new Dimension(120,height));
                JLabel l = new JLabel(" ");
                handshapesPanel.add(l, c);
                c.gridx = 6;
            	c.weightx = 1.0;
            	c.anchor = GridBagConstraints.NORTHWEST;
            	handshapesPanel.add(l3, c);
            }
            y++;
        }

        // Filler rows pad the grid down to row 20: after 4 rows y is 5, so j = 16 plain labels
        // fill rows 5 through 20; if y passed 21, j would be negative and the loop would not run.
        int j = 21 - y;
        for (int k = 0; k < j; k++) {
        	c.gridwidth = 1;
        	c.gridy = GridBagConstraints.RELATIVE;
    		c.gridy = y;
    		c.gridx = 2;
    		// height is the last measured label height, or 10 when no column had any entry.
    		handshapesPanel.add(createPlainLabel(height), c); 
    		y++;
    	}
    }
    
    // columns of the palette: left, center, right
    ArrayList<FieldValueWrapper> sortedHandshapesCollectionLeft = new ArrayList<FieldValueWrapper>();
    ArrayList<FieldValueWrapper> sortedHandshapesCollectionCenter = new ArrayList<FieldValueWrapper>();
    ArrayList<FieldValueWrapper> sortedHandshapesCollectionRight = new ArrayList<FieldValueWrapper>();

	private void populate() {
		// Within each column the wrappers alternate color1, color2, color1 from the top, so every
		// column starts with color1.
		Color color2 = new Color(255,255,255);
		Color color1 = new Color(123,166,172);
        sortedHandshapesCollectionLeft.add(
    		createFieldValueWrapper("1", "HSH_001", "1", false, false, color1));
        sortedHandshapesCollectionLeft.add(
        	createFieldValueWrapper("77", "HSH_077", "V/2", false, false, color2));
        sortedHandshapesCollectionLeft.add(
        	createFieldValueWrapper("2", "HSH_002", "3", false, false, color1));
        sortedHandshapesCollectionLeft.add(
        	createFieldValueWrapper("3", "HSH_003", "4", false, false, color2));
        
        sortedHandshapesCollectionCenter.add(
            	createFieldValueWrapper("4", "HSH_004", "5", false, false, color1));
        sortedHandshapesCollectionCenter.add(
        	createFieldValueWrapper("8", "HSH_008", "6", false, false, color2));
        sortedHandshapesCollectionCenter.add(
        	createFieldValueWrapper("9", "HSH_009", "7", false, false, color1));
        sortedHandshapesCollectionCenter.add(
            	createFieldValueWrapper("10", "HSH_010", "8", false, false, color2));
        
        sortedHandshapesCollectionRight.add(
            	createFieldValueWrapper("44", "HSH_044", "F/9", false, false, color1));
        sortedHandshapesCollectionRight.add(
            	createFieldValueWrapper("12", "HSH_012", "10", false, false, color2));
        sortedHandshapesCollectionRight.add(
            	createFieldValueWrapper("13", "HSH_013", "25", false, false, color1));
	}
	
	/**
	 * Builds a clickable label from the handshape image that HandShapeImage renders with the
	 * default coding scheme, wrapped in a SameWidhtIcon, plus the value's label or name in a
	 * 10-point plain font. The label is opaque so its background shows, and callers overwrite that
	 * background with the wrapper's color.
	 */
	private JLabel getHandhsapeVisualRepresentation(SS3FieldValue value) {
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
		// The listener keeps the method's value parameter, so each label reports its own handshape
		// when pressed.
		label.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				value.getId();
				hsClient.setItem(value);
				SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
			}
		});
		return label;
	}
}
