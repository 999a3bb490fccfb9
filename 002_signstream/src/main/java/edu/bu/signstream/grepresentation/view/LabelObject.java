package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.locationField.LocationField;
import edu.bu.signstream.time.Time;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.MutableTreeNode;

public class LabelObject
{
	/** The parent of this label */
	private LabelObject parent;
	private ArrayList<LabelObject> children = new ArrayList<LabelObject>();
	private int rowNumber = 0;
	
	/** The ID of the field this label represents */
	private String fieldID;
	
	/** The label for this field */
	private String label;
	
	@Deprecated
	private boolean updatable = false;
	
	/** If this is false, it will not show up in the LabelView. */
	private boolean visible = true;
	
	private boolean permanentlyVisibleGlobally = false;
	private boolean permanentlyVisibleAcrossSegmentTier = false;
	private HashSet<SS3GlossWindowItem> permanentlyVisibleUtterances = new HashSet<SS3GlossWindowItem>();
	
	/** If this is true, this field corresponds to the default segment tier. */
	private boolean isDefaultSegmentTier = false;
	
	/** The FieldWrapper that wraps the Field that this label represents. */
	private FieldWrapper wrapper;
	
	private MutableTreeNode mutableTreeNode = null;
	
	
	public boolean isPermanentlyVisibleGlobally() {
		return this.permanentlyVisibleGlobally;
	}
	
	public void setPermanentlyVisibleGlobally(boolean val) {
		this.permanentlyVisibleGlobally = val;
	}
	
	public boolean isPermanentlyVisibleAcrossSegmentTier() {
		return this.permanentlyVisibleAcrossSegmentTier;
	}
	
	public void setPermanentlyVisibleAcrossSegmentTier(boolean val) {
		this.permanentlyVisibleAcrossSegmentTier = val;
	}
	
	public boolean isUtterancePermanentlyVisible(SS3GlossWindowItem utterance) {
		return this.permanentlyVisibleUtterances.contains(utterance);
	}
	
	public void setUtterancePermanentlyVisible(SS3GlossWindowItem utterance) {
		this.permanentlyVisibleUtterances.add(utterance);
	}
	
	public void removeUtterancePermanentlyVisible(SS3GlossWindowItem utterance) {
		this.permanentlyVisibleUtterances.remove(utterance);
	}
	
	public LabelObject() {}

	public LabelObject(LabelObject parent, String fieldID, String label)
	{
		this.parent = parent;
		this.fieldID = fieldID;
		this.label = label;
	}
	
	public LabelObject(String fieldID, String label) {
		this(null, fieldID, label);
	}
	
	/**
	 * Returns an ArrayList of visible objects in depth-first, pre-order fashion.
	 * @return ArrayList the visible objects in this LabelView.
	 */
	public ArrayList<LabelObject> getVisibleObjects() {
		// Only descendants are collected, so this node itself is never in the result, even when it
		// is visible.
		ArrayList<LabelObject> allChildren = getAllChildren();
		ArrayList<LabelObject> visibleObjects = new ArrayList<LabelObject>();
		for(int i = 0; i < allChildren.size(); i++) {
	    	LabelObject object = allChildren.get(i);
	    	if(object.isVisible()) {
	    		visibleObjects.add(object);
	    		// Besides filtering, this marks each visible label's wrapper visible, so calling
	    		// it has a side effect on the wrappers.
	    		object.getWrapper().setVisible(true);
			}
		}
		return visibleObjects;
	}
	
    /**
     * Returns an ArrayList of non-empty objects that are visible between two time instances.
     * The ordering is the same as the one in getAllChildren().
	 * @return ArrayList the non-empty objects that are visible.
	 */
	public ArrayList<LabelObject> getNonEmptyObjectsBetween(Time startTimeInfo, Time endTimeInfo) {
		// Every descendant must have a wrapper with a field, or the lookups below throw a
		// NullPointerException.
		ArrayList<LabelObject> allChildren = getAllChildren();
		ArrayList<LabelObject> nonEmptyObjects = new ArrayList<LabelObject>();
		for(int i = 0; i < allChildren.size(); i++) {
			LabelObject object = allChildren.get(i);
			if (!object.getWrapper().getField().getEntities().isEmpty()) {
				// Copied so that removing the "none" entities does not change the field's own
				// entity collection.
				ArrayList<EventsEntity> entities = new ArrayList<EventsEntity>(object.getWrapper().getField().getEntities());
				
				// For LocationFields, don't consider the region "none" entities.
				if (object.getWrapper().getField() instanceof LocationField) {
					LocationField locField = (LocationField) object.getWrapper().getField();
					ArrayList<EventsEntity> noneEntities = locField.getRegionNoneEntities();
					entities.removeAll(noneEntities);
				}
				
				for (EventsEntity entity: entities) {
			    	Time entityStartTimeInfo = entity.getStartTimeInfo();
			    	Time entityEndTimeInfo = entity.getEndTimeInfo();
			    	// Bounds are inclusive at both ends. An entity counts if its start or its end
			    	// falls in the range, or if it starts before the range and ends after it.
			    	if ((entityStartTimeInfo.greaterThanOrEq(startTimeInfo) && entityStartTimeInfo.lessThanOrEq(endTimeInfo))
			    		|| (entityEndTimeInfo.greaterThanOrEq(startTimeInfo) && entityEndTimeInfo.lessThanOrEq(endTimeInfo))
			    		|| (entityStartTimeInfo.lessThanOrEq(startTimeInfo) && entityEndTimeInfo.greaterThanOrEq(endTimeInfo))) {
			    	 	nonEmptyObjects.add(object);
			    	 	// A match also makes the label and its wrapper visible; this is never
			    	 	// undone for labels that do not match.
			    	 	object.setVisible(true);
			    	 	object.getWrapper().setVisible(true);
				    	// One matching entity is enough, and stopping here keeps the label from
				    	// being added twice.
				    	break;
			    	} 	
			    }
			}
		}
		return nonEmptyObjects;
	}
	
	/**
	 * Returns an ArrayList of non-empty objects that are visible across multiple non-consecutive time instances.
	 * The ordering is the same as the one in getAllChildren().
	 * @return ArrayList the non-empty objects that are visible.
	 */
	public ArrayList<LabelObject> getNonEmptyObjectsAcrossTimeTuples(Map<Time, Time> timeTuples) {
		// ordered set to preserve order
		Set<LabelObject> nonEmptyObjects = new LinkedHashSet<>();
		
		// The order across tuples follows the map's iteration order. The set keeps the first
		// position of a label found in several ranges.
		for (Map.Entry<Time, Time> entry: timeTuples.entrySet()) {
			Time startTimeInfo = entry.getKey();
			Time endTimeInfo = entry.getValue();
			
			nonEmptyObjects.addAll(getNonEmptyObjectsBetween(startTimeInfo, endTimeInfo));
		}
		
		return new ArrayList<LabelObject>(nonEmptyObjects);
	}
	
	public String getFieldID()
	{
		return fieldID;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setFieldID(String string) {
		fieldID = string;
	}
	
	public void setLabel(String string)
	{
		label = string;
	}

	public String toString()
	{
		return label;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
	
	@Deprecated
	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	@Deprecated
	public boolean isUpdatable() {
		return updatable;
	}
	
	public void setDefaultSegmentTier(boolean isDefault) {
		this.isDefaultSegmentTier = isDefault;
	}
	
	public boolean isDefaultSegmentTier() {
		return this.isDefaultSegmentTier;
	}
	
	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}
	
	public int getRowNumber() {
		return this.rowNumber;
	}
	
	/*
	 * The following methods are needed for TreeNode functionality.
	 */

	public LabelObject getParent() {
		return parent;
	}

	public boolean isLeaf() {
		for(int i=0; i<this.children.size(); i++) {
	    	LabelObject obj = children.get(i);
	    	// A child that is not visible but has visible descendants still makes this node a
	    	// non-leaf.
	    	if (obj.isVisible() || !obj.isLeaf()) {
	    		return false;
	    	}
		}
		return true;
	}
	
	public LabelObject[] getChildren() {
		LabelObject[] obj = new LabelObject[children.size()];
		for(int i=0; i<children.size(); i++)
			obj[i] = children.get(i);
		return obj;
	}
	
	public ArrayList<LabelObject> getAllChildren() {
		ArrayList<LabelObject> list = new ArrayList<LabelObject>();
		for(int i=0; i<this.children.size(); i++) {
	    	LabelObject obj = this.children.get(i);
	    	list.add(obj);
	    	// Each child is listed before its own descendants, which gives a depth-first
	    	// pre-order. The subtree is walked twice here, once for the check and once for the
	    	// add.
	    	ArrayList<LabelObject> children = obj.getAllChildren();
	    	if (children != null && !children.isEmpty()) {
	    		list.addAll(obj.getAllChildren());
	    	} 
		}
		return list; 
	}	
	
	public ArrayList<LabelObject> getAllChildren(SS3Participant participant) {
		ArrayList<LabelObject> children = getAllChildren();
		// Walks backwards so that removing by index does not shift entries still to be checked.
		for (int i=children.size()-1; i>=0; i--) {
			FieldWrapper wrapper = children.get(i).getWrapper();
			if (wrapper instanceof GraphFieldWrapper) {
				GraphFieldWrapper gphWrapper = (GraphFieldWrapper) wrapper;
				// A null participant keeps every graph field. Other wrapper types are always kept.
				if (participant != null && !gphWrapper.getGraphFileID().equals(participant.getGraphFileID())) {
					children.remove(i);
				}
			}
		}
		return children;
	}	
	
	public LabelObject getChildWithFieldID(String fieldID) {
		ArrayList<LabelObject> allChildren = getAllChildren();
		for(LabelObject child: allChildren) {
			// The match ignores case and the first hit in pre-order wins. A descendant with a null
			// field ID throws here.
			if (child.getFieldID().equalsIgnoreCase(fieldID)) {
				return child;
			}
		}
		return null;
	}
	
	public ArrayList<LabelObject> getChildrenAsList() {
		// Returns the live list, so changes made by callers alter this node's children directly.
		return children;
	}

	public void addChild(LabelObject node) {
		children.add(node);
	}
	
	public void addChildToBeginning(LabelObject node) {
		children.add(0, node);
	}
	
	public void removeChild(LabelObject node) {
		children.remove(node);
	}
	
	protected boolean loadedChildren() {
		return children != null;
	}
	
	/**
	 * @return FieldWrapper the wrapper for the field that this label represents.
	 */
	public FieldWrapper getWrapper() {
		return wrapper;
	}
	
	public Field getField() {
		return wrapper.getField();
	}
	
	/**
	 * @param wrapper the wrapper for the field that this label represents.
	 */
	public void setWrapper(FieldWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public MutableTreeNode getMutableTreeNode() {
		return mutableTreeNode;
	}

	public void setMutableTreeNode(MutableTreeNode node) {
		this.mutableTreeNode = node;
	}
}
