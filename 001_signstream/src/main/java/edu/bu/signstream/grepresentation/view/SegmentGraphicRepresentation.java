/*
 * Paints one segment as a stack of horizontal rows, one per visible field wrapper, and each field
 * draws itself at a baseline taken from the running total of row heights. If the segment has a
 * parent field (utterance view), the whole background is painted as invalid. Each utterance's time
 * span is then repainted as valid, and the rows are sorted by the database coding scheme;
 * otherwise every row starts half a cell lower. Pending new-gloss edits are placed as live
 * JTextFields over the drawing, and the segment panel's slider is drawn last as a vertical line.
 * Size and scroll-increment methods let an enclosing scroll pane lay out and step through the
 * panel.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.domNdomField.DomNdomHandFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.NewGlossChainedEvent;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.listener.SignStreamMouseListener;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.Slider;
import edu.bu.signstream.observer.SSObservable;
import edu.bu.signstream.observer.SSObserver;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.panels.notes.vo.NotesRepresentation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This GraphicRepresentation is used for the individual Segments in the SignStream application.
 */
public class SegmentGraphicRepresentation extends JPanel implements SSObserver {

	private static final long serialVersionUID = 1L;

	//Reference to the Main panel of the application
	private SignStreamSegmentPanel segmentPanel;

	//Segment which holds all the information
	private Segment segment;
	
	//Wrappers Collection
	private FieldWrappersCollection wrappers;
	
	//Notes attached to this representation
	private NotesRepresentation notes = null;
	
	//is used to keep all added text fields in a buffer in order to remove them
	private ArrayList<JTextField> addedObjects = new ArrayList<>();
	
	//MouseListener for segments	
	private SignStreamMouseListener listener = null;
	/**
	 * Extra vertical pixels added to every separator line, baseline and highlight, shifting the
	 * drawing down; constructors that omit it leave it 0.
	 */
	private int heightOffset = 0;



	/**
	 * Constructs SegmentGraphicRepresentation out of the SignStreamSegmentPanel (main panel in GUI)
	 * and a DB Segment
	 * 
	 * @param panel SignStreamSegmentPanel in the default setting. 
	 * @param segment the db Segment
	 */
	public SegmentGraphicRepresentation(SignStreamSegmentPanel panel, Segment segment) {
		setOpaque(false);
		this.segmentPanel = panel;
		this.segment = segment;
		// Uses the segment's own wrappers; the other constructors take a separate collection,
		// which update() later replaces with the segment's.
		this.wrappers = segment.getFieldWrappersCollection();
	}
	
	
	public SegmentGraphicRepresentation(SignStreamSegmentPanel panel, Segment segment, FieldWrappersCollection wrappers) {
		this(panel, segment, wrappers, 0);
	}
		
	public SegmentGraphicRepresentation(SignStreamSegmentPanel panel, Segment segment, FieldWrappersCollection wrappers, int heightOffset) {
		setOpaque(false);
		this.segmentPanel = panel;
		this.segment = segment;
		this.wrappers = wrappers;
		this.heightOffset = heightOffset;
	}
	
	/**
	 * updates the FieldWrappersCollection (gets the current wrappers from Segment)
	 *  
	 */
	public void update(){
		// Re-reads the wrappers from the segment, dropping any collection set through a
		// constructor or setFieldWrappersCollection. It then recomputes the preferred size before
		// and after scheduling the asynchronous repaint.
		wrappers = segment.getFieldWrappersCollection();
		resizePanel();
		repaint();
		resizePanel();
	}
	
	
	/**
	 * set the MouseListener for Segments
	 * 
	 * @param listener SignStreamMouseListener
	 */
	public void setMouseListener(SignStreamMouseListener listener){
		this.listener = listener;
	}
	
	/**
	 * add the MouseListener for Segments (activate)
	 */
	public void activateMouseListener(){
		// If setMouseListener was never called, AWT ignores the null passed here and nothing is
		// registered.
		addMouseListener(listener); 
		addMouseMotionListener(listener);
	}
	
	/**
	 * remove the MouseListener for Segments
	 */
	public void passivateMouseListener(){
		removeMouseListener(listener); 
		removeMouseMotionListener(listener); 
	}
	
	public void setFieldWrappersCollection(FieldWrappersCollection wrappers) {
		this.wrappers = wrappers;
	}
	/**
	 * return the reference for SignStreamSegmentPanel
	 * 
	 * @return SignStreamSegmentPanel
	 */
	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	
	/**
	 * returns reference to FieldWrappersCollection belongs to the Segment
	 * 
	 * @return FieldWrappersCollection
	 */
	public FieldWrappersCollection getFieldWrappersCollection() {
		return wrappers;

	}
	
	/**
	 * set the Annotation Note to Representation
	 * 
	 * @param r NotesRepresentation
	 */
	public void setNotesRepresentation(NotesRepresentation r) {
		notes = r;
	}
	
	/**
	 * gets the NotesRepresentation
	 * 
	 * @return NotesRepresentation or null if none was set
	 */
	public NotesRepresentation getNotesRepresentation() {
		return notes;
	}

	
	public boolean isSliderMovable(Point p) {
		int Y = (int)p.getY(); 
		
		// True only for y strictly less than axesBottomHeight; the check does not add heightOffset
		// or the half-cell shift used in database view.
		if (Y < SegmentGraphReprUtil.axesBottomHeight)
			return true;
		else return false;
		
	}
	

	/**
	 * resizes panel
	 * 
	 */
	public void resizePanel(){
		// getPreferredDimension keeps the wider of the new and current preferred widths, so
		// repeated calls can widen the panel but never narrow it.
		setPreferredSize(getPreferredDimension());
	}
	
	/**
	 * get the Dimension of current Segment 
	 * 
	 * @return Dimension
	 */
	public Dimension getPreferredDimension(){
		
		// Width is the time span plus 20 pixels: start 100 and end 600 give 520, but if the panel
		// already prefers 800, the max below keeps 800. Height sums all wrappers, visible or not:
		// a graph row adds 5 plus its graph height, and any other row adds 1 plus cellHeight.
		double X = wrappers.getEndTime() -  wrappers.getStartTime() + 20;
		double Y =  0;
		
		for (FieldWrapper wrapper: wrappers.getWrappers()) {
				if (wrapper instanceof GraphFieldWrapper){
					Y += 5 + SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper)wrapper).getGraphField());
				}
				else {
					Y +=  1 + SegmentGraphReprUtil.cellHeight;
				}
		}
		
		X = Math.max(X, getPreferredSize().getWidth());
		
		return new Dimension( (int) X, (int) Y);
	}

	

	/**
	 * Paints Representation of the Segment
	 *  
	 */
	public void paint(Graphics g) {
		
		// Text fields added by the previous paint are removed first, so each pass leaves only the
		// currently pending gloss editors as children and none pile up.
		for (JTextField tf : addedObjects){
			remove(tf);
		}
		addedObjects.clear();
		
		Graphics2D g2d = ((Graphics2D) g);
		ArrayList<FieldWrapper> visibleWrappers = wrappers.getVisibleWrappers();
		double Y;

		boolean dbView = false;
		// Each utterance's start and end are converted to x coordinates with nearest rounding, and
		// that span is refilled with the normal background over the invalid fill.
		if (segment.getParentField() != null) { //we are in utteranceView
			g2d.setColor(Palette.NOT_VALID_BACKGROUND_COLOR);
			g2d.fillRect(0, 0, getWidth(), getHeight());

			g2d.setColor(Palette.BACKGROUND_COLOR);

			ArrayList<PresentationEventsEntity> utterances = segment.getParentField().getEntities();

			for (PresentationEventsEntity utterance: utterances) {
				long x0 = utterance.getStartTimeInfo().absolute().as(TimeUnit.COORDINATE, Rounding.NEAREST);
				long x1 = utterance.getEndTimeInfo().absolute().as(TimeUnit.COORDINATE, Rounding.NEAREST);
				long w  = x1 - x0;

				g2d.fillRect((int) x0, 0, (int) w, getHeight());
			}

			// Rows are reordered by the coding scheme only in utterance view; database view paints
			// them in the collection's order.
			getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme().sortFieldWrapperList(visibleWrappers);

		} else {
			g2d.setColor(Palette.BACKGROUND_COLOR);
			g2d.fillRect(0, 0, getWidth(), getHeight());

			dbView = true;
		}

		int initialHeight = 0;
		if (dbView) {
			// Database view pushes every row down by half a cell, rounded down by the int cast: a
			// cellHeight of 21 gives 10 pixels.
			initialHeight = (int)(0.5 * SegmentGraphReprUtil.cellHeight);
		}  
		g2d.setColor(Palette.AXIS_COLOR);
		g2d.draw(new Line2D.Double(0, initialHeight + SegmentGraphReprUtil.axesBottomHeight + SegmentGraphReprUtil.linenHeight+heightOffset, getWidth(), initialHeight + SegmentGraphReprUtil.axesBottomHeight + SegmentGraphReprUtil.linenHeight+heightOffset));
		
		int i=0;
		int totalHeight = 0;
		int currentWrapperHeight = 0;
		
		// First pass draws only the separator below each row, at the running height plus
		// axesTopHeight. Row height is the graph's own height for graph rows,
		// hsAndOrientationHeight for handshape and orientation rows, and cellHeight otherwise. The
		// second pass repeats this rule, so the two must change together.
		for (i = 0; i < visibleWrappers.size(); i++){
			FieldWrapper wrapper = (FieldWrapper)visibleWrappers.get(i);
			if (wrapper instanceof GraphFieldWrapper){
				currentWrapperHeight = SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper)wrapper).getGraphField());
			}
			else if ((wrapper instanceof GestureHandShapeFieldWrapper) || 
					 (wrapper instanceof GestureOrientationFieldWrapper) ||
					 (wrapper instanceof HandShapeFieldWrapper)){
				currentWrapperHeight = SegmentGraphReprUtil.hsAndOrientationHeight;
			}
			else {
				currentWrapperHeight = SegmentGraphReprUtil.cellHeight;
			}
			totalHeight += currentWrapperHeight; 
			g2d.setColor(Palette.AXIS_COLOR);
			g2d.draw(new Line2D.Double(0, initialHeight + totalHeight + SegmentGraphReprUtil.axesTopHeight + SegmentGraphReprUtil.linenHeight+heightOffset, getWidth(), initialHeight + totalHeight + SegmentGraphReprUtil.axesTopHeight + SegmentGraphReprUtil.linenHeight+heightOffset));
		}
		
		totalHeight = 0;
		for (int j1 = 0; j1 < visibleWrappers.size(); j1++) {
			FieldWrapper wrapper = (FieldWrapper)visibleWrappers.get(j1);
			if (wrapper instanceof GraphFieldWrapper){
				currentWrapperHeight = SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper)wrapper).getGraphField());
			}
			else if ((wrapper instanceof GestureHandShapeFieldWrapper) ||  
					 (wrapper instanceof GestureOrientationFieldWrapper) ||
					 (wrapper instanceof HandShapeFieldWrapper)) {
				currentWrapperHeight = SegmentGraphReprUtil.hsAndOrientationHeight;
			}
			else {
				currentWrapperHeight = SegmentGraphReprUtil.cellHeight;
			}
			totalHeight += currentWrapperHeight; 
			// Baseline sits valueHeight below this row's running bottom: after rows of 20 and 30,
			// the second row's baseline is 50 plus valueHeight and the fixed offsets.
			Y = initialHeight + totalHeight + SegmentGraphReprUtil.valueHeight + SegmentGraphReprUtil.linenHeight+heightOffset;
			
			if (wrapper.isSelectedNHighlighted()) {
				
				Color oldColor = g2d.getColor();
				g2d.setColor(UIPalette.getSelectedWrapperColor());
				 
				// The highlight starts one pixel below the previous separator and is two pixels
				// shorter than the row, so it fills the band between separators without covering
				// them. For a 30-pixel row after a 20-pixel one it spans 21 to 48, relative to the
				// shared offsets.
				int y = (initialHeight + totalHeight) - currentWrapperHeight + SegmentGraphReprUtil.axesTopHeight + SegmentGraphReprUtil.linenHeight + 1+heightOffset;
				g2d.fillRect(0, y, getWidth(), currentWrapperHeight-2);
				g2d.setColor(oldColor);
			}
			 
			wrapper.getField().paint(g2d, Y,  SegmentGraphReprUtil.getGraphReprFont());
			// Only GlossFieldWrapper rows that are not DomNdomHandFieldWrapper rows can show a
			// pending new-gloss event. Its text field is placed at the event's start coordinate,
			// 16 pixels above the baseline, and added as a child component.
			if ((wrapper instanceof GlossFieldWrapper) && ! (wrapper instanceof DomNdomHandFieldWrapper)) {
				Field fld = wrapper.getField();
				if(fld instanceof GlossField){
					GlossField gfld = (GlossField)fld;
					NewGlossChainedEvent newEvent = gfld.getNewGlossChainedEvent();
					if (newEvent != null){
						JTextField txtFld = newEvent.getTextField();
							double s = newEvent.getStartTimeCoordinate();
							txtFld.setLocation((int)s, (int)((Y - 18) + 2));
							add(txtFld);
							addedObjects.add(txtFld);
					}
				}
			}
		
		}
		
		
		//Now paint the slider
		Slider slider = segmentPanel.getSlider();
		
		// Drawn after all rows so the slider line lies on top of them; with no slider nothing is
		// drawn.
		if (slider != null) {
			g2d.setColor(Palette.SLIDER_COLOR);
			double sliderPosition = slider.getSliderPosition();
			g2d.draw(new Line2D.Double(sliderPosition, 0, sliderPosition, this.getHeight()));
		}
	}


	
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	
	/**
	 * methods used to implement the scrolling functionality
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{


		int currentPosition = 0;

		if (orientation == SwingConstants.HORIZONTAL) {
			currentPosition = visibleRect.x;
		}

		else {
			currentPosition = visibleRect.y;
		}

		// Unit scrolling snaps to multiples of maxUnitIncrement. With an increment of 10 and
		// position 23, scrolling back returns 3 (to 20) and forward returns 7 (to 30). At an exact
		// multiple such as 20, back returns a full 10 rather than 0.
		if (direction < 0) {
			int newPosition = currentPosition - (currentPosition / SegmentGraphReprUtil.maxUnitIncrement) * SegmentGraphReprUtil.maxUnitIncrement;
			return (newPosition == 0) ? SegmentGraphReprUtil.maxUnitIncrement : newPosition;
		}
		else {
			return ((currentPosition / SegmentGraphReprUtil.maxUnitIncrement) + 1) * SegmentGraphReprUtil.maxUnitIncrement - currentPosition;
		}

	}

	
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL) {
			// A block scroll moves one viewport minus one unit, so one unit of the previous view
			// stays visible.
			return visibleRect.width - SegmentGraphReprUtil.maxUnitIncrement;
		}
		else {
			return visibleRect.height - SegmentGraphReprUtil.maxUnitIncrement;
		}
	}
	
	public boolean getScrollableTracksViewportWidth()
	{
		// False keeps the panel at its preferred size rather than stretching it to the viewport,
		// so a scroll pane scrolls it.
		return false;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	public void update(SSObservable subj, Object o) {
		
		
		// Observer callback only repaints; unlike update() it neither re-reads wrappers nor
		// resizes.
		repaint();
		
	}


	/**
	 * Prints the content of the Segment
	 */
	public String toString(){
		StringBuffer bf = new StringBuffer("SegmentGraphicRepresentation: ");
		
		ArrayList<FieldWrapper> vWrappers = wrappers.getVisibleWrappers();  
		
		bf.append("size = "); 
		// The size counts all wrappers, while the list below names only visible ones, so the two
		// can differ.
		bf.append(wrappers.getWrappers().size());
		bf.append("\n"); 
		for (int i=0; i < vWrappers.size(); i++){
			FieldWrapper wrp = vWrappers.get(i);
			bf.append("\n name = "); 
			bf.append(wrp.getField().getName());
			bf.append(", fieldID = ");
			bf.append(wrp.getField().getFieldID());
		}
			
		return bf.toString();
		
	}


}
