package edu.bu.signstream.grepresentation.view;

import java.util.ArrayList;

/**
 * <h1>RootLabelObject</h1>
 *
 * This label object is the root that encapsulates all the other kinds of LabelObject models that could be contained
 * in this segment, for example: custom fields.
 *
 */
public class RootLabelObject {
	//DATA FIELDS
	private LabelObject nonManuelLabelObject = new LabelObject();
	private LabelObject glossLabelObject = new LabelObject();
	private LabelObject customLabelObject = new LabelObject();
	private LabelObject gestureLabelObject = new LabelObject();
	private LabelObject presentationLabelObject = new LabelObject();
	private LabelObject graphLabelObject = new LabelObject();
	
	//CONSTRUCTOR
	public RootLabelObject() {}
	
	//GETTERS
	//Returns the label object encapsulating the nonmanuals field
	public LabelObject getNonManuelLabelObject(){ return nonManuelLabelObject; }
	//Sets the nonmanual label object
	public void setNonManuelLabelObject(LabelObject object){ this.nonManuelLabelObject = object; }
	
	//Returns the label object encapsulating the custom field
	public LabelObject getCustomLabelObject(){ return customLabelObject; }
	//Sets the custom label object
	public void setCustomLabelObject(LabelObject object){ this.customLabelObject = object; }

	//RETURNS THE PRESENTATION LABEL OBJECTS IF THERE ARE ANY, OTHERWISE ALL OTHER LABEL OBJECTS
	public ArrayList<LabelObject> getAllLabelObjects(){
		// Presentation children take priority; the other groups are used only when there are none.
		if(presentationLabelObject != null && presentationLabelObject.getAllChildren().size()>0){
			return presentationLabelObject.getAllChildren();
		}else{
			try{
				// Later groups are appended to the list returned by graphLabelObject. If that call
				// returns the stored list, the graph object's own children grow with each call.
				ArrayList<LabelObject> list = graphLabelObject.getAllChildren();
				list.addAll(nonManuelLabelObject.getAllChildren());
				list.addAll(customLabelObject.getAllChildren());
				list.addAll(glossLabelObject.getAllChildren());
				list.addAll(gestureLabelObject.getAllChildren());
				
				return list;
			}catch (NullPointerException ex){
				return new ArrayList<LabelObject>();
			}
		}
	}
	
	//Returns the representation of the gloss/related label object graphically
	public LabelObject getGlossLabelObject(){ return this.glossLabelObject; }
	
	//Returns the label object that represents all the presentation fields grouped into one. Represents the root of that group
	public LabelObject getPresentationLabelObject(){ return this.presentationLabelObject; }
	
	//Returns the graphlabel object - representation of the graphfield for a particular segment
	public LabelObject getGraphLabelObject(){ return this.graphLabelObject; }
	
	//SETTERS
	//Sets the gloss field of a segment
	public void setGlossLabelObject(LabelObject object){ this.glossLabelObject = object; }
	
	//Sets the presentation label object
	public void setPresentationLabelObject(LabelObject object){ this.presentationLabelObject = object; }
	
	//Sets the GraphField label object
	public void setGraphLabelObject(LabelObject obj) { this.graphLabelObject = obj; }

	//Returns the representation of the gesture field of the segment
	public LabelObject getGestureLabelObject() {
		return gestureLabelObject;
	}

	//Sets the Gesture Field of the segment
	public void setGestureLabelObject(LabelObject gestureNRelatedLabelObject) {
		this.gestureLabelObject = gestureNRelatedLabelObject;
	}
}
