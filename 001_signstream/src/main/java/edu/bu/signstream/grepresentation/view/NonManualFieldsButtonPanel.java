/*
 * Builds a row of four small buttons above the field views: add or edit fields, hide the selected
 * field, refresh the default display, and show only non-empty fields. Each icon is loaded by file
 * name through SSResources, and the button falls back to a short text label when the icon is
 * missing. The add and hide listeners receive this panel and reach the gloss, gesture, custom and
 * non-manual views through its getters. The two display buttons call the CS field panel of the
 * non-manual view's dialog. The hide button starts disabled until setHideEnabled(true) is called,
 * and the panel's height equals axesBottomHeight.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class NonManualFieldsButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private NonManualFieldsLabelView nonManualFieldsLabelView = null;
	private GlossNRelatedView glossNRelatedView;
	private GestureNRelatedView gestureNRelatedView;
	private CustomFieldsLabelView customFieldsLabelView;
	private SignStreamSegmentPanel segmentPanel = null;	
	
	private JButton plus;
	private JButton minus;
	private JButton displayFields;
	private JButton displayAnnotatedFields;

	/**
	 * Class constructor taking a reference to the NonManualFieldsLabelView
	 * that will be controlled by this NonManualFieldsButtonPanel
	 * 
	 * @param segmentPanel
	 * @param nonManualFieldsLabelView NonManualFieldsLabelView
	 */
	public NonManualFieldsButtonPanel(SignStreamSegmentPanel segmentPanel,
			                          NonManualFieldsLabelView nonManualFieldsLabelView, 
			                          GlossNRelatedView glossNRelatedView, 
			                          GestureNRelatedView gestureNRelatedView, 
			                          CustomFieldsLabelView customFieldsLabelView) {
		super();

		this.segmentPanel = segmentPanel;		
		this.nonManualFieldsLabelView = nonManualFieldsLabelView;
		this.glossNRelatedView = glossNRelatedView;
		this.gestureNRelatedView = gestureNRelatedView;
		this.customFieldsLabelView = customFieldsLabelView;	
		// Buttons are added before the layout is set; FlowLayout aligns them left with a 20-pixel
		// gap and no vertical gap.
		addIcons();

        setBackground(UIPalette.getBackground());
		setPreferredSize(new Dimension(getWidth(), SegmentGraphReprUtil.axesBottomHeight));
		setLayout(new FlowLayout(FlowLayout.LEFT, 20 , 0 ));
	}
	
	/**
	 * Adds the plus, minus, display and display-annotated buttons to the panel,
	 * using images retrieved by SSResources.icon or text labels if an image
	 * is not found
	 */
	private void addIcons( ){
				
		String plusFilePath = "plus.gif";
		ImageIcon icon = SSResources.icon( plusFilePath );
		// A null icon means the resource was not found; the text fallback is used and a notice is
		// printed to standard output.
		if ( icon != null ) {
			plus = new JButton( icon );
		} else {
		    plus = new JButton( "+" );
			System.out.println("File '" + plusFilePath + "' was not found");
		}	
		// The listener gets this panel rather than a single view, so it can reach any of the four
		// views at click time.
		AddNewFieldListener addNewFieldListener = new AddNewFieldListener( this );
		plus.addActionListener(addNewFieldListener);		
		plus.setToolTipText("Display/Edit Fields");		
		setFieldsButtonsLNF(plus);	
		
		String minusFilePath = "minus.gif";
		icon = SSResources.icon( minusFilePath );
		if ( icon != null ) {
			minus = new JButton( icon );
		} else {
			minus = new JButton( "-" );
			System.out.println("File '" + minusFilePath + "' was not found");
		}	
		
		HideFieldListener hideFieldListener = new HideFieldListener( this );
		minus.addActionListener(hideFieldListener);		
		minus.setToolTipText("Hide Selected Field");
		// Disabled at start, since no field is selected yet; setHideEnabled toggles it later.
		minus.setEnabled(false);	
		setFieldsButtonsLNF(minus);		
		
		String displayFieldsPath = "group_purple.gif";
		icon = SSResources.icon( displayFieldsPath );
		if ( icon != null ) {
			displayFields = new JButton( icon );
		} else {
			displayFields = new JButton( "D" );
			System.out.println("File '" + displayFieldsPath + "' was not found");
		}	
		
		// The lambda looks up the view's dialog and panel on each click, not at construction, so a
		// later dialog is used.
		displayFields.addActionListener( e -> getNonManualFieldsLabelView().getCSFieldDialog().getCSFieldPanel().refreshVisibleFields() );
		displayFields.setToolTipText("Refresh Default Display");		
		setFieldsButtonsLNF(displayFields);	
		
		
		String displayAnnotatedFieldsPath = "group.gif";
		icon = SSResources.icon( displayAnnotatedFieldsPath );
		if ( icon != null ) {
			displayAnnotatedFields = new JButton( icon );
		} else {
			displayAnnotatedFields = new JButton( "DA" );
			System.out.println("File '" + displayAnnotatedFieldsPath + "' was not found");
		}	
		
		displayAnnotatedFields.addActionListener( e -> getNonManualFieldsLabelView().getCSFieldDialog().getCSFieldPanel().refreshVisibleAnnotatedFields() );
		displayAnnotatedFields.setToolTipText("Display Non-empty");		
		setFieldsButtonsLNF(displayAnnotatedFields);	
		

		add(plus);
		add(minus);
		add(displayFields);
		add(displayAnnotatedFields);
		
	}
	
	public void setHideEnabled ( boolean isEnabled ) {
		minus.setEnabled(isEnabled);
	}
	
    /**
     * Size comes from the button text in the given font. For an icon button the text is empty, so
     * the width is 15 and the height is one line of the font. A text "+" button is the glyph width
     * plus 15.
     */
    private static void setFieldsButtonsLNF(JButton btn, int fontSize){
        Font addBtnFont = new Font(btn.getFont().getName(), Font.PLAIN, fontSize);
        FontMetrics addBtnFontMetrics = btn.getFontMetrics(addBtnFont);
        int addBtnHeight = addBtnFontMetrics.getHeight();
        int addBtnWidth = addBtnFontMetrics.stringWidth(btn.getText());
        btn.setFont(addBtnFont);
        Dimension addBtnMinSize = new Dimension(addBtnWidth+15, addBtnHeight); 
        btn.setMaximumSize(addBtnMinSize);
        btn.setPreferredSize(addBtnMinSize);
        btn.setMaximumSize(addBtnMinSize);
    }

	private static void setFieldsButtonsLNF(JButton btn){
	    // Every button in this panel uses an 8-point plain font of the button's current family.
	    setFieldsButtonsLNF(btn, 8);
	}
    
	/**
	 * Method to get the current NonManualFieldLabelView on
	 * which operations are being performed
	 * 
	 * @return NonManualFieldLabelView currently being affected
	 */
	public NonManualFieldsLabelView getNonManualFieldsLabelView(){
	    return nonManualFieldsLabelView;
	}
	
    public GlossNRelatedView getGlossNRelatedView(){
        return glossNRelatedView;
    }
    
    public GestureNRelatedView getGestureNRelatedView(){
        return gestureNRelatedView;
    }
    
	public CustomFieldsLabelView getCustomFieldsLabelView(){
	    return customFieldsLabelView;
	}
	
	public SignStreamSegmentPanel getSignStreamSegmentPanel(){
        return segmentPanel;
    }
	
	@Deprecated
	void clickExpandButton() {
		// Acts as a click on the refresh-default-display button, which runs refreshVisibleFields
		// through its listener.
		displayFields.doClick();
	}
	
}
