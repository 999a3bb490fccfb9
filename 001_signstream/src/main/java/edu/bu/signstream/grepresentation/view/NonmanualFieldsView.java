/*
 * Builds the non-manual area of the utterance view as a split pane, with the field labels on the
 * left and the scrollable graphic representation on the right. The label view creates the graphic
 * representation and fills the shared wrapper collection, so this class only reads the
 * representation back, sizes it and wraps it in its own scroll pane. Vertical scrolling is kept in
 * step by giving the label view's scroll bar this pane's model and by forwarding scroll values in
 * both directions. update(Segment) reloads the labels, sets the height from the label count, then
 * widens the graphic to the utterance duration.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.observer.SSObservable;
import edu.bu.signstream.observer.SSObserver;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldDialog;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * <p>
 * A UI class containing a scrollpane displaying the non-manual graphical representation
 * and the text label aligned next to it on the left
 * </p>
 */
public class NonmanualFieldsView extends JPanel implements SSObserver{
	
	private static final long serialVersionUID = 1L;
	
	protected LinenView linenView;
	protected NonManualFieldsLabelView labelView;
	protected JScrollPane pictureScrollPane;
	
	protected JSplitPane sp;// split the label and graphic representation into
	// two parts, resize-able
	protected JSplitPane spFinal;
	
	private Segment segment;
	private SignStreamSegmentPanel panel;
	private SegmentGraphicRepresentation rep = null;
	private Corner upperLeft = null;
	
	private FieldWrappersCollection fwc = null;
	
	public NonmanualFieldsView(Segment segment, SignStreamSegmentPanel panel, SegmentControlPanel controlPanel, GlossNRelatedView gore, CustomFieldsView customView, GestureNRelatedView gestureNRelatedLabelView, PresentationField parentField){
		super();
		// The same collection is handed to the label view, which adds the wrappers of its label
		// objects to it, and is exposed through getFieldWrappersCollection.
		this.fwc = new FieldWrappersCollection();
		this.segment = segment;
		this.panel = panel;
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));//align everything in this in a row
		
		// The dialog receives this view while it is still being constructed, so it must not rely
		// on labelView or rep during its own construction.
		CSFieldDialog dialog = new CSFieldDialog(panel, segment,this,gore,customView,gestureNRelatedLabelView,parentField);
		labelView = new NonManualFieldsLabelView(segment, panel, controlPanel, gore, customView, gestureNRelatedLabelView, this,dialog,fwc);
		// rep exists only after the label view is built, so this call has to come after the line
		// above.
		rep = labelView.getSegmentGraphicRepresentation();
		
		//widens rep to the screen width of the utterance duration if that is larger
		double mDuration = SegmentGraphReprUtil.utteranceInterval().duration().as(TimeUnit.TIMESTAMP,Rounding.NEAREST);
		int length = panel.getZoomer().getCoordinateTimeConvertor().getScreenWidth(mDuration);
		// Takes the larger of the two widths; for example, a duration that maps to 1200 pixels
		// against a preferred width of 900 gives 1200.
		length = ((length > rep.getPreferredDimension().width) ? length : rep.getPreferredDimension().width);

		rep.setPreferredSize(new Dimension(length, (int) rep.getPreferredDimension().getHeight()));

		if( rep != null)
		{
			labelView.setPreferredSize(new Dimension( SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH, rep.getPreferredDimension().height));
			labelView.setMinimumSize(new Dimension(SegmentGraphReprUtil.UTTERANCE_VIEW_LABEL_PANEL_WIDTH,0));
		}
		else labelView.setPreferredHeight( 480);

		pictureScrollPane = new JScrollPane(rep, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		pictureScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		
		// The horizontal bar stays present under the ALWAYS policy but takes no layout space.
		pictureScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(0,0));
		 
		 labelView.getJScrollPane().getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		 // After this, both vertical scroll bars share one model, so moving either one moves the
		 // other.
		 labelView.setVerticalScrollModel(getVerticalScrollModel());//sync components
		 pictureScrollPane.getVerticalScrollBar().addAdjustmentListener(e -> labelView.setVerticalScrollValue(e.getValue()));
		 
		pictureScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, upperLeft);
		pictureScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new Corner());
		pictureScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new UpperRightCorner());
		
		if(SegmentGraphReprUtil.utteranceStart != null){
			// The start time is converted to screen coordinates and passed to the
			// scrollRectToVisible override below.
			long x = SegmentGraphReprUtil.utteranceStart.absolute().as(TimeUnit.COORDINATE, Rounding.NEAREST);
			this.scrollRectToVisible(new Point((int)x,10));
		}
		// The linen view is sized to the graphic's width but is not added to this panel; it is
		// reachable through getLinenView.
		linenView = new LinenView(0,true,rep.getPreferredDimension().width, panel);
		sp = new JSplitPane();// nonmanual objs/graphic
		
		// The label view's minimum width, set above, keeps the split pane divider from squeezing
		// the labels narrower than the label panel width.
		sp.setLeftComponent(labelView);
		sp.setRightComponent(pictureScrollPane);
		
		add(sp);
	}
	
	public void update(Segment segment) {
		this.segment = segment;
		// Runs first so that the height is already set from the label count before the width is
		// recomputed below.
		this.update();
		
		//widens rep to the screen width of the utterance duration if that is larger
		double mDuration = SegmentGraphReprUtil.utteranceInterval().duration().as(TimeUnit.TIMESTAMP,Rounding.NEAREST);
		int length = panel.getZoomer().getCoordinateTimeConvertor().getScreenWidth(mDuration);
		length = ((length > rep.getPreferredDimension().width) ? length : rep.getPreferredDimension().width);

		rep.setPreferredSize(new Dimension(length, (int) rep.getPreferredDimension().getHeight()));
		// The linen view gets the same width as the graphic so that the two stay aligned.
		linenView.update(length);
		
		if( rep != null)
		{
			linenView.setPreferredWidth(length);
			labelView.setPreferredSize(new Dimension( 125, rep.getPreferredDimension().height));
		}
		else
		{
			linenView.setPreferredWidth( 320 );
			labelView.setPreferredHeight( 480);
		}
	}
	
	public JScrollPane getJScrollPane() {
		return pictureScrollPane;
	}
	
	public JSplitPane getSplitPane() {
		return sp;
	}
	
	public Segment getSegment() {
		return segment;
	}
	
	@Deprecated
	void clickExpandButton(){
		labelView.clickExpandButton();
	}
	
	public void setScrollPaneHeight(int height){
		rep.setPreferredSize(new Dimension(rep.getPreferredDimension().width, height));
		labelView.setPreferredHeight(height);
		// Setting the view again makes the viewport pick up the new preferred size of rep.
		pictureScrollPane.getViewport().setView(rep);
	}
	
	//Only revalidates the scroll pane; the point is not used
	public void scrollRectToVisible(Point point){
		pictureScrollPane.invalidate();
		pictureScrollPane.revalidate();
	}
	
	public FieldWrappersCollection getFieldWrappersCollection(){ return fwc; }
	
	public SignStreamSegmentPanel getSignStreamSegmentPanel() { return panel; }
	
	public Corner getUpperLeftCorner(){ return upperLeft; }

	@Override
	public void update(SSObservable subj, Object o) {
	}
	
	public NonManualFieldsLabelView getLabelView(){ return labelView; }
	
	public SegmentGraphicRepresentation getSegmentGraphicRep(){ return rep; }
	public CSFieldDialog getCSFieldDialog(){ return getLabelView().getCSFieldDialog(); }
	
	//Reloads the label view and resizes the scroll pane to the number of labels
	public void update(){
		
		labelView.update(segment);
		
		// Each label is given twice axesTopHeight; for example, 5 labels give a height of 10 ×
		// axesTopHeight.
		int height = labelView.getLabels().size() * SegmentGraphReprUtil.axesTopHeight * 2;
		
		this.setScrollPaneHeight(height);
		
	}
	public LinenView getLinenView() {
		return linenView;
	}
	
	/**
	 * Returns the model of this pane's vertical bar, which the constructor passes to the label
	 * view so that both bars share it.
	 */
	private BoundedRangeModel getVerticalScrollModel() {
		return this.getJScrollPane().getVerticalScrollBar().getModel();
	}
	
	/**
	 * Called by the label view's scroll listener; the bars share one model, so setting a value
	 * they already hold causes no further change.
	 */
	public void setVerticalScrollValue(int value) {
		pictureScrollPane.getVerticalScrollBar().setValue(value);
	}
	
}
