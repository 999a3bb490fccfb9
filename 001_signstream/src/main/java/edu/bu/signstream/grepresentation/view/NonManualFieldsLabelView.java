package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * <h1>NonManualFieldsLabelView</h1>
 *
 * A UI class which acts like a "left picture element" for the graphical representation
 * of the non-manuals fields. In addition, it contains a list of checkboxes that can control the hiding and showing of
 * the user's choice of fields, the {@link NonManualFieldsButtonPanel}. This presents a textual list of object fields visually aligned
 * with the {@link GraphFieldWrapper}s on the graphical representation in the other part of the view
 */
public class NonManualFieldsLabelView extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	//DATA FIELDS
	private LabelViewNonManualFields labelView = null;
	private SegmentGraphicRepresentation rep = null;
	private NonManualFieldsButtonPanel fieldsButtonPanel = null;//checkboxes above the label list
	private SegmentControlPanel controlPanel = null;
	private SignStreamSegmentPanel segmentPanel = null;//the main segment view
	private CSFieldDialog csFieldDialog = null;//a dialog for modifying and creating all types of fields
	private ArrayList<LabelObject> labels = null;//the list of 'LabelObject's this view should represent
	private GlossNRelatedView glossNRelatedView;
	private CustomFieldsView customView;
	private GestureNRelatedView gestureView;
	private Segment segment;//represented segment
	
	protected JScrollPane pictureScrollPane;
	
	private FieldWrappersCollection fwc;
	
	//CONSTRUCTOR
	/**
	 * Constructs an instance of this class for the given segment and view panel. Sets up UI stuff and checkboxes
	 */
	public NonManualFieldsLabelView(Segment segment, SignStreamSegmentPanel panel, SegmentControlPanel controlPanel, GlossNRelatedView gore, CustomFieldsView customView, GestureNRelatedView gturView, NonmanualFieldsView nmView, CSFieldDialog csFieldDialog, FieldWrappersCollection fwc){
		this.segmentPanel = panel;
		this.segment = segment;
		this.controlPanel = controlPanel;
		this.csFieldDialog = csFieldDialog;
		this.glossNRelatedView = gore;
		this.gestureView = gturView;
		this.customView = customView;
		
		this.fwc = fwc;
		
		//Collect the visible non-manual label objects
		this.labels = segment.getRootLabelObject().getNonManuelLabelObject().getVisibleObjects();
		
		//Keep only graph fields of the segment's participant
		this.labels = this.filterLabelObjs(this.labels);
		
		//filling fwc - this ideally shouldnt be done here - a wrappers loader should
		for(int i = 0; i < labels.size(); i++){
			LabelObject object = (LabelObject) labels.get(i);
			fwc.addFieldWrapper(object.getWrapper());
		}
		
		// The button panel needs the custom view's label view, so customView must not be null
		// here.
		fieldsButtonPanel = new NonManualFieldsButtonPanel(segmentPanel, this, glossNRelatedView, gturView, customView.getLabelView());//checkboxes
		// The graph is built before the label list because LabelViewNonManualFields takes it as an
		// argument.
		rep = new SegmentGraphicRepresentation(panel, segment, fwc, SegmentGraphReprUtil.nonmanHeightOffset);//the right side (graph)
		
		labelView = new LabelViewNonManualFields(labels, rep, controlPanel);
		pictureScrollPane = new JScrollPane(labelView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pictureScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		// Each scroll of this label list is copied to the non-manual view, keeping the labels
		// level with their graph rows.
		pictureScrollPane.getVerticalScrollBar().addAdjustmentListener(e -> nmView.setVerticalScrollValue(e.getValue()));
		// A zero-size scrollbar hides the bar but keeps its model, so scrolling is still driven
		// from the graph side.
		pictureScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0,0));
		
		this.removeAll();
		this.setLayout(new java.awt.BorderLayout(0,1));
		this.add(fieldsButtonPanel, BorderLayout.NORTH);
		this.add(pictureScrollPane, BorderLayout.CENTER);
		
	}
	
	//INTERACTION METHODS: used for "click-off" behaviour : when a label object is clicked, the selection on other views and label objects is eliminated
	/**
	 * This method allows this instance to respond to selection behaviour by deselecting not-related fields. Used for e.g. a click on the speech panel - if everything was still highlighted after that, that would not be intuitive
	 */
	public void deselect() {
		// While the label view is updating, selection changes are left alone so a rebuild is not
		// interrupted.
		if(!labelView.updating) labelView.list.clearSelection();
	}
	
	/**
	 * This method reloads the visible label objects of the given segment, updates the graphical representation
	 * and rebuilds the label list
	 */
	public void update(Segment segment){
		
		this.segment = segment;
		this.rep.update();
		// The labels field keeps only the non-manual objects; the graph objects are added only to
		// the local list shown in the view.
		this.labels = this.segment.getRootLabelObject().getNonManuelLabelObject().getVisibleObjects();
		
		ArrayList<LabelObject> labelObjs = segment.getRootLabelObject().getGraphLabelObject().getVisibleObjects();
		
		//Keep only graph fields of the segment's participant
		labelObjs = this.filterLabelObjs(labelObjs);
		
		// Graph objects come first in the list and non-manual objects follow.
		labelObjs.addAll(this.labels);
		
		
		labelView = new LabelViewNonManualFields(labelObjs, rep, controlPanel);
		pictureScrollPane.setViewportView(labelView);
		
		// Only the center is re-added; the button panel built in the constructor stays in NORTH.
		this.add(pictureScrollPane, BorderLayout.CENTER);
		
	}
	
	/**
	 * Updates label order
	 */
	public void updateLabelOrder(){
		labelView.update();
	}
	
	//GETTER METHODS
	public ArrayList<LabelObject> getLabels(){ return this.labels; }
	public NonManualFieldsButtonPanel getButtonPanel(){ return fieldsButtonPanel; }
	
	/**
	 * Sums the row heights of the stored labels plus the axes strip above them. Graph rows use a
	 * height taken from their field, other rows the fixed cell height. With no labels the result
	 * is axesTopHeight alone.
	 */
	public int getLabelsHeight(){
		int totalHeight = 0;
		for(LabelObject obj : labels){
			FieldWrapper wrapper = obj.getWrapper();
			int currentWrapperHeight;
			if(wrapper instanceof GraphFieldWrapper){
				currentWrapperHeight = SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper) wrapper).getGraphField());
			}else{
				currentWrapperHeight = SegmentGraphReprUtil.cellHeight;
			}
			totalHeight += currentWrapperHeight;
		}
		totalHeight += SegmentGraphReprUtil.axesTopHeight;
		return totalHeight;
	}
	
	/**
	 * returns the Segment representation on the right side of this.labelView (= the nonmanual fields view)
	 */
	public SegmentGraphicRepresentation getSegmentGraphicRepresentation(){ return rep; }
	public CSFieldDialog getCSFieldDialog(){ return csFieldDialog; }
	
	
	public void setPreferredHeight(int ph){
		// Keeps the current preferred width and changes only the height.
		int size = getPreferredSize().width;
		setPreferredSize(new Dimension(size, ph));
	}
	
	public void setPreferredWidth(int pw){
		// Keeps the current preferred height and changes only the width.
		int size = getPreferredSize().height;
		setPreferredSize(new Dimension(pw, size));
	}
	
	/**
	 * Rebuilds all components from the visible label objects, marking every wrapper as visible
	 */
	public void loadWrappers(){
		ArrayList<LabelObject> visibleNonManualObjects = this.segment.getRootLabelObject().getNonManuelLabelObject().getVisibleObjects();
		ArrayList<LabelObject> visibleObjects = this.segment.getRootLabelObject().getGraphLabelObject().getVisibleObjects();
		
		//Keep only graph fields of the segment's participant
		visibleObjects = this.filterLabelObjs(visibleObjects);
		
		visibleObjects.addAll(visibleNonManualObjects);
		
		FieldWrappersCollection collection = new FieldWrappersCollection();
		
		for(LabelObject obj : visibleObjects){
			FieldWrapper fieldWrapper = obj.getWrapper();
			// Every wrapper is forced visible, so fields the user had hidden come back.
			fieldWrapper.setVisible(true);
			collection.addFieldWrapper(fieldWrapper);
		}
		
		// The checkbox panel is rebuilt so its boxes match the wrappers that are now all visible.
		fieldsButtonPanel = new NonManualFieldsButtonPanel(segmentPanel, this, glossNRelatedView, gestureView, customView.getLabelView());//checkboxes
		
		// The graph is given a new collection, so the fwc passed to the constructor no longer
		// holds what is drawn.
		rep.setFieldWrappersCollection(collection);
		
		labelView = new LabelViewNonManualFields(visibleObjects, rep, controlPanel);
		pictureScrollPane.setViewportView(labelView);
		
		// Both children are replaced, so the panel is cleared and laid out again instead of adding
		// to the old one.
		this.removeAll();
		this.setLayout(new java.awt.BorderLayout(0,1));
		this.add(fieldsButtonPanel, BorderLayout.NORTH);
		this.add(pictureScrollPane, BorderLayout.CENTER);
	}
	
	
	public LabelObject getSelectedField() {
		
		// Returns null when nothing is selected.
		LabelObject selectedFieldLabel = (LabelObject)this.labelView.getLabelViewIndependentItems().getList().getSelectedValue();
		
		return selectedFieldLabel;
		
	}
	
	
	@Deprecated
	void clickExpandButton(){
		fieldsButtonPanel.clickExpandButton();
	}
	
	
	public SegmentControlPanel getControlPanel(){ return this.controlPanel; }
	
	public JScrollPane getJScrollPane() {
		return pictureScrollPane;
	}
	
	public void setVerticalScrollModel(BoundedRangeModel model) {
		pictureScrollPane.getVerticalScrollBar().setModel(model);
	}
	
	public void setVerticalScrollValue(int value) {
		pictureScrollPane.getVerticalScrollBar().setValue(value);
	}
	
	//Keeps non-graph label objects, and graph label objects whose graph file id matches the segment's participant
	private ArrayList<LabelObject> filterLabelObjs(ArrayList<LabelObject> labelObjects) {
		
		ArrayList<LabelObject> filteredLabels = new ArrayList<LabelObject>();
		
		for(LabelObject object : labelObjects) {
			FieldWrapper wrapper = object.getWrapper();
			
			//Check for graph wrapper 
			if(wrapper instanceof GraphFieldWrapper) {
				
				GraphFieldWrapper gphWrapper = (GraphFieldWrapper)wrapper;
				
				// Looked up for each graph wrapper; a null participant rejects every graph object.
				SS3Participant participant = this.segment.getParentField().getSS3GlossWindowSegment().getParticipant();
				
				if((gphWrapper.getGraphFileID() !=null) && (participant != null) && 
						gphWrapper.getGraphFileID().equals(participant.getGraphFileID())) {
					filteredLabels.add(object);
				}
			}
			else {
				//Just add the wrapper
				filteredLabels.add(object);
			}
		}
		
		return filteredLabels;
		
	}
}
