/*
 * A per-segment container that ties one panel and parent presentation field to a set of field
 * wrappers, a root label object, note IDs, gloss window items and participant, coder and timing
 * values. Field lookups by type or ID walk the root label object's label list, so
 * setRootLabelObject must be called before getFieldWrapper(String) or getField. Selection,
 * unselect and empty-entity cleanup are delegated to the wrapper collection and to each wrapper's
 * field.
 */
package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.note.SS3CompleteNoteInformation;
import edu.bu.signstream.common.util.vo.ss3.note.SS3Note;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.RootLabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.util.ArrayList;
import java.util.Iterator;

public class Segment {
	private FieldWrappersCollection wrappers;
	private RootLabelObject rootLabelObject;
	private ArrayList<String> noteIDs = new ArrayList<String>();
	/**
	 * Read from the singleton's default coding scheme when each Segment is built, so that
	 * collection must already be loaded before any constructor runs.
	 */
	private ViewMode viewMode = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme().defaultViewMode();
	private SignStreamSegmentPanel segmentPanel;
	private ArrayList<SS3GlossWindowItem> windowItems = null;
	private PresentationField parentField = null;
	private String id = "";
	private String title = "SEGMENT";
	private String prtcpID = "0";
	private String coderID = "0";
	private int timeStarted = 0;
	/**
	 * Stays -1 until setDuration is called.
	 */
	private int duration = -1;

	private boolean collapsed = false;

	/**
	 * Gives the new segment a fresh ID from Util.getUniqueNumber, unlike the other constructor,
	 * which takes the ID as given with no uniqueness check here.
	 */
	public Segment(SignStreamSegmentPanel segmentPanel_, PresentationField parentFIeld_) {
		wrappers = new FieldWrappersCollection();
		segmentPanel = segmentPanel_;
		parentField = parentFIeld_;
		String segmentID = Util.getUniqueNumber();
		setID(segmentID);
	}

	public Segment(SignStreamSegmentPanel segmentPanel_, PresentationField parentFIeld_, String id_) {
		wrappers = new FieldWrappersCollection();
		segmentPanel = segmentPanel_;
		parentField = parentFIeld_;
		setID(id_);
	}

	/**
	 * Copies into the existing list instead of replacing it, so a list obtained earlier from
	 * getNoteIDs sees the new contents; duplicate IDs in the input are kept.
	 */
	public void setNotesIDs(ArrayList<String> newNoteIDs) {
		noteIDs.clear();
		noteIDs.addAll(newNoteIDs);
	}

	/**
	 * Returns the live list, so a caller's additions or removals change this segment's notes.
	 */
	public ArrayList<String> getNoteIDs() {
		return noteIDs;
	}

	public void addNoteID(String id_) {
		noteIDs.add(id_);
	}

	public void setViewMode(ViewMode viewMode_) {
		viewMode = viewMode_;
	}

	public ViewMode viewMode() {
		return viewMode;
	}

	public void setID(String id_) {
		id = id_;
	}

	public String getID() {
		return id;
	}

	public void setRootLabelObject(RootLabelObject rootLabelObject_) {
		rootLabelObject = rootLabelObject_;
	}

	public ArrayList<SS3GlossWindowItem> getSS3GlossWindowItems() {
		return windowItems;
	}

	public void setSS3GlossWindowItems(ArrayList<SS3GlossWindowItem> windowItems_) {
		windowItems = windowItems_;
	}

	public PresentationField getParentField() {
		return parentField;
	}

	public void setParentField(PresentationField parentFIeld_) {
		parentField = parentFIeld_;
	}

	public RootLabelObject getRootLabelObject() {
		return rootLabelObject;
	}

	/**
	 * Linear scan that returns the wrapper of the first label object whose wrapper type matches
	 * ignoring case, for example "gloss" matching "GLOSS", or null when none matches.
	 */
	private FieldWrapper getFieldWrapper(String type_, RootLabelObject lObj_) {
		ArrayList<LabelObject> objects = lObj_.getAllLabelObjects();
		Iterator<LabelObject> it = objects.iterator();

		while (it.hasNext()) {
			LabelObject obj = it.next();
			FieldWrapper wrapper = obj.getWrapper();
			if (type_.equalsIgnoreCase(wrapper.getType()))
				return wrapper;
		}

		return null;
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel() {
		return segmentPanel;
	}

	/**
	 * A null selected entity raises a NullPointerException that is caught, so with nothing
	 * selected the call does nothing.
	 */
	public void selectItem() {
		try {
			EventsEntity selectedEntity = wrappers.getSelectedEntity();
			selectedEntity.selectEventIfEntitySelected();
		} catch (NullPointerException e) {
			// no selected entity, so do nothing.
		}
	}

	/**
	 * Same null handling as selectItem, but asks the selected entity to select itself when one of
	 * its events is selected.
	 */
	public void selectEntity() {
		try {
			EventsEntity selectedEntity = wrappers.getSelectedEntity();
			selectedEntity.selectEntityIfEventSelected();
		} catch (NullPointerException e) {
			// no selected entity, so do nothing.
		}
	}

	public FieldWrapper getUpdatableFieldWrapper() {
		return wrappers.getUpdatableFieldWrapper();
	}

	public FieldWrapper getFieldWrapper(String type_) {
		return getFieldWrapper(type_, rootLabelObject);
	}

	public int getTimeStarted() {
		return timeStarted;
	}

	public void setTimeStarted(int timeStarted_) {
		timeStarted = timeStarted_;
	}

	/*
	 * Returns a note information object filled with fixed test notes,
	 * structured for the Note Dialog Box.
	 */
	public SS3CompleteNoteInformation getSegmentNoteInformation() {
		SS3CompleteNoteInformation noteInfo = new SS3CompleteNoteInformation();

		SS3Note note1 = new SS3Note();
		note1.setSubject("Test Note 1");
		note1.setBody("Test Body 1");

		noteInfo.setNote(note1);

		SS3Note note2 = new SS3Note();
		note2.setSubject("Test Note 2");
		note2.setBody("Test Body 2");

		noteInfo.setNote(note2);

		SS3Note note3 = new SS3Note();
		note3.setSubject("Test Note 3");
		note3.setBody("Test Body 3");

		noteInfo.setNote(note3);

		return noteInfo;
	}

	/**
	 * Compares the given ID with each label's field ID ignoring case and returns the first match,
	 * or null if none matches.
	 */
	public Field getField(String fieldID_) {
		ArrayList<LabelObject> list = rootLabelObject.getAllLabelObjects();
		Iterator<LabelObject> it = list.iterator();
		while (it.hasNext()) {
			LabelObject label = it.next();
			FieldWrapper wrapper = label.getWrapper();
			String fieldID = wrapper.getField().getFieldID();
			if (fieldID_.equalsIgnoreCase(fieldID)) {
				return wrapper.getField();
			}
		}

		return null;
	}

	public void setParticipantID(String prtcpID_) {
		prtcpID = prtcpID_;
	}

	public String getParticipantID() {
		return prtcpID;
	}

	public void setCoderID(String coderID_) {
		coderID = coderID_;
	}

	public String getCoderID() {
		return coderID;
	}

	public int getSize() {
		return wrappers.getSize();
	}

	public FieldWrapper getFieldWrapperAt(int Y) {
		return wrappers.getFieldWrapperAt(Y);
	}

	public void addFieldWrapper(FieldWrapper wrapper) {
		wrappers.addFieldWrapper(wrapper);
	}

	public FieldWrappersCollection getFieldWrappersCollection() {
		return wrappers;
	}

	/**
	 * Clears selections on every wrapper and also turns off each wrapper's updatable flag.
	 */
	public void unselectAll() {
		ArrayList<FieldWrapper> wrps = wrappers.getWrappers();
		Iterator<FieldWrapper> it = wrps.iterator();

		while (it.hasNext()) {
			FieldWrapper wrp = it.next();
			wrp.unselectAll();
			wrp.setUpdatable(false);
		}
	}

	/**
	 * Each wrapper's field removes its own empty entities; this method only walks the wrappers.
	 */
	public void deleteEmptyEntities() {
		ArrayList<FieldWrapper> wrps = wrappers.getWrappers();
		Iterator<FieldWrapper> it = wrps.iterator();

		while (it.hasNext()) {
			FieldWrapper wrp = it.next();
			wrp.getField().deleteEmptyEntities();
		}
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Only records the flag; nothing is redrawn here.
	 */
	public void collapse(boolean isCollapsed_) {
		collapsed = isCollapsed_;
	}

	public String getTitle() {
		return title;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
