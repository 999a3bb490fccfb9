/*
 * Holds one coding scheme: its fields keyed by id, the field types and images they refer to, value
 * collections, panels, view modes and assorted metadata. Fields are grouped on demand into
 * FieldsGroup objects by their group string, and are also looked up by type code such as DHND or
 * NHSH. Each field carries an order number, and a cached sorted list of the fields is built from
 * them. addFieldAndOrder, removeField and moveFieldOrderTo renumber orders and then rebuild that
 * cache, and label and wrapper lists are sorted against it. loadNonManualGroups also refreshes the
 * stored group list that getDependentNonmanualFieldsGroup searches.
 */
package edu.bu.signstream.common.util.vo.ss3.codingScheme;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeItem;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeTemplates;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeCategoryObject;
import edu.bu.signstream.grepresentation.view.LabelObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SS3CodingScheme {
    private String ID = null;
    private String superCodingSchemeID = null;
	private String ssVersion;
	private String dbVersion;
	private ArrayList cSchemeRef = new ArrayList();
	private ArrayList prtRef = new ArrayList();
	private ArrayList authors = new ArrayList();
	/**
	 * All fields keyed by field id; the grouping, lookup and reordering methods below read this
	 * map.
	 */
	private HashMap<String, SS3Field> fields = new HashMap<>();
    /**
     * Cached view of the fields in their natural ordering. It is rebuilt by resortFields, or
     * lazily by getSortedFields when the list is empty.
     */
    private ArrayList<SS3Field> sortedFields = new ArrayList<>();
	private CSHandShapeTemplates handShapeTemplates = null;
	private ArrayList defaultSegment = new ArrayList();
	private ValueCollections vCollections;
	private Color color = Color.GRAY;
	public static char DOMINANT = 'D';
	public static char NON_DOMINANT = 'N';
	public static char FINGERSPELLING = 'L';
	/**
	 * Field types keyed by their type string, as registered by addFieldType; getFieldType and the
	 * dependency lookups read it.
	 */
	private HashMap fTypes = new HashMap();
	/**
	 * Images keyed by image id, filled by addImage.
	 */
	private HashMap imgs = new HashMap();
	private List<Panel> panels = List.of();
	/**
	 * Built together with panels by setPanels, so that panel(id) can look a panel up without
	 * scanning the list.
	 */
	private Map<String, Panel> panelsMap = Collections.unmodifiableMap(new HashMap<>()); 
	private ViewMode defaultViewMode;
	private List<ViewMode> viewModes = List.of();
	/**
	 * Built together with viewModes by setViewModes for id lookup.
	 */
	private Map<String, ViewMode> viewModesMap = Collections.unmodifiableMap(new HashMap<>());
	private CSUtilityInformation utilityInfo = new CSUtilityInformation();
    /**
     * Holds the four non-manual groups after loadNonManualGroups has run; it is empty until then.
     */
    private ArrayList<FieldsGroup> fieldsGroup = new ArrayList<>();
    private GestureTypeCategoryObject gestureTypeObject;
    
	public SS3CodingScheme() {
		super();
	}    

    // Returns the loaded field group whose ID matches the given field id, or null.
	public FieldsGroup getDependentNonmanualFieldsGroup(String fieldID) {
		// Scans the groups stored by the last loadNonManualGroups call, comparing without regard
		// to case; it returns null if that method has not run yet.
		for (int index = 0; index < fieldsGroup.size(); index++) {
			final FieldsGroup group = fieldsGroup.get(index);
			if (fieldID.equalsIgnoreCase(group.getID()))
				return group;
		}
		return null;
	}
	
	/**
	* this method iterate through each field and assign category group to each field
   	* based on its group name: HEAD, FACE, BODY or GRAMMATICAL
   	*/
    public ArrayList<FieldsGroup> loadNonManualGroups() {
        // Clearing first means repeated calls replace the four groups instead of appending
        // duplicates.
        fieldsGroup.clear();
        // Group indices 0 to 3 fix the Head, Face, Body, Grammatical order, which addFieldAndOrder
        // walks in sequence.
        final FieldsGroup headGroup = new FieldsGroup("Head", 0);
        final FieldsGroup faceGroup = new FieldsGroup("Face", 1);
        final FieldsGroup bodyGroup = new FieldsGroup("Body", 2);
        final FieldsGroup grmGroup = new FieldsGroup("Grammatical", 3);
        // assign fields to groups
        getSortedFields().stream().forEach((final SS3Field field) -> {
	            final String group = field.getGroup();
	            if (group == null || group.trim().length() < 0)
	                return;
	            if (group.equalsIgnoreCase("FACE")) {
	            	faceGroup.addFieldID(field.getId());
	            } else if (group.equalsIgnoreCase("HEAD")) {
	            	headGroup.addFieldID(field.getId());
	            } else if (group.equalsIgnoreCase("BODY")) {
	            	bodyGroup.addFieldID(field.getId());
	            } else if (group.equalsIgnoreCase("GRAMMATICAL")) {
	            	grmGroup.addFieldID(field.getId());
	            }
        });
        // add group to final ArrayList
        fieldsGroup.add(headGroup);
        fieldsGroup.add(faceGroup);
        fieldsGroup.add(bodyGroup);
        fieldsGroup.add(grmGroup);
        return fieldsGroup;
    }

    public ArrayList<FieldsGroup> loadGlossFieldGroups() {
        final ArrayList<String> fieldIDs = new ArrayList<String>();
        // Only fields whose group equals MANUAL, ignoring case, are collected; the result is a
        // single-element list.
        for (SS3Field field: getSortedFields()) {
            if (field.getGroup().equalsIgnoreCase("MANUAL"))
                fieldIDs.add(field.getId());
        }
        final FieldsGroup manualGroup = new FieldsGroup("Manual", 0);
        for (String fieldID: fieldIDs)
        	manualGroup.addFieldID(fieldID);
        final ArrayList<FieldsGroup> list = new ArrayList<>();
        list.add(manualGroup);
        return list;
    }
   
    public ArrayList<FieldsGroup> loadCustomFieldGroups() {
        // create the speech and the generic groups
    	FieldsGroup speechGroup = new FieldsGroup("Speech", 0);
    	FieldsGroup genericGroup = new FieldsGroup("Generic", 1);
        // Walks the sorted fields once and splits them into Speech (index 0) and Generic (index 1)
        // by group name, ignoring case.
        this.getSortedFields().stream().forEach(f -> {
        	if(f.getGroup().equalsIgnoreCase("SPEECH")) {
        		speechGroup.addFieldID(f.getId());
        	}else if(f.getGroup().equalsIgnoreCase("GENERIC")) {
        		genericGroup.addFieldID(f.getId());
        	}
        });
        final ArrayList<FieldsGroup> list = new ArrayList<FieldsGroup>();
        list.add(speechGroup);
        list.add(genericGroup);
        
        return list;
    }  


    public ArrayList<FieldsGroup> loadGestureFieldGroups() {
    	ArrayList<FieldsGroup> groups = new ArrayList<FieldsGroup>();
        FieldsGroup gestureGroup = new FieldsGroup("Gesture", 0);
        FieldsGroup domGestureCategoryGroup = new FieldsGroup("Dom Gesture Categories", 1);
        FieldsGroup ndomGestureCategoryGroup = new FieldsGroup("Ndom Gesture Categories", 2);
        ArrayList<String> fieldIDs = new ArrayList<String>();
        ArrayList<String> domGestCatFieldIDs = new ArrayList<String>();
        ArrayList<String> ndomGestCatFieldIDs = new ArrayList<String>();
        // One pass sorts the ids into three lists by group name; each list is then copied into its
        // group, so the ids keep sorted-field order.
        for (SS3Field field: getSortedFields()) {
            if (field.getGroup().equalsIgnoreCase("GESTURE"))
            	fieldIDs.add(field.getId());
            else if (field.getGroup().equalsIgnoreCase("DOM_GESTURE_CATEGORY")) {
            	domGestCatFieldIDs.add(field.getId());
            } else if(field.getGroup().equalsIgnoreCase("NDOM_GESTURE_CATEGORY")) {
            	ndomGestCatFieldIDs.add(field.getId());
            }
        }
        for (String fieldID: fieldIDs)
        	gestureGroup.addFieldID(fieldID);
        for (String fieldID: domGestCatFieldIDs) {
        	domGestureCategoryGroup.addFieldID(fieldID);
        }
        for (String fieldID: ndomGestCatFieldIDs) {
        	ndomGestureCategoryGroup.addFieldID(fieldID);
        }
        groups.add(gestureGroup);
        groups.add(domGestureCategoryGroup);
        groups.add(ndomGestureCategoryGroup);
        return groups;
    }
    
    public FieldsGroup loadGphFieldGroup() {
    	FieldsGroup graphGroup = new FieldsGroup("Graph", 0);
    	// Reads the raw map instead of the sorted list, so ids in the Graph group follow HashMap
    	// iteration order.
    	Set<String> keys = fields.keySet();
		Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
		    String key = it.next();
		    SS3Field field = fields.get(key);
		    String group = field.getGroup();
		    // Fields with a null or blank group are skipped before the GPH comparison.
		    if (group == null || group.trim().length() < 1)
		    	continue;
		    
		    if(group.equalsIgnoreCase("GPH")) {
		    	graphGroup.addFieldID(field.getId());
		    }
		}
		
    	return graphGroup;
    }
    
	public SS3CodingScheme shallowCloneCodingScheme() {
		final SS3CodingScheme cs = new SS3CodingScheme();
		// The copy gets a fresh unique id and records this scheme's id as its super scheme.
		cs.setID("" + Util.getUniqueNumber());
		cs.setSuperCodingSchemeID(this.getID());
		final Set set = this.fields.keySet();
		Iterator it = set.iterator();
		// Each field is copied through cloneField and added to the new scheme. Field types,
		// images, panels, view modes, colour and other metadata are not carried over.
		while (it.hasNext()) {
			final String key = (String) it.next();
			final Object object = this.fields.get(key);
			final SS3Field field = (SS3Field) object;
			final SS3Field nField = field.cloneField();
			cs.addField(nField);
		}
		return cs;
	}
    
	public ArrayList<SS3FieldValue> getCorrespondingFieldValues(final ArrayList<CSHandShapeItem> items, final String fieldType) {
		// obtain the id of the field of the given type
		final String fieldID = this.getFieldID(fieldType);
		final SS3Field field = getField(fieldID);
		final HashMap<String, SS3FieldValue> values = field.getValues();
		final ArrayList<SS3FieldValue> selectedValues = new ArrayList<>();
		// need the handshape id
		for (CSHandShapeItem item : items) {
			final String itemID = item.getId();
			Set<String> set = values.keySet();
			Iterator<String> it = set.iterator();
			// Every value whose iid matches the item id, ignoring case, is tied back to that item
			// through setCSHandShapeItem. This changes the stored value in place, as well as
			// adding it to the result.
			while (it.hasNext()) {
				Object key = it.next();
				SS3FieldValue value = values.get(key);
				if (itemID.equalsIgnoreCase(value.getIid())) { // this is the correspondence
					value.setCSHandShapeItem(item);
					selectedValues.add(value);
				}
			}
		}
		return selectedValues;
	}
	
	public ArrayList getCorrespondingImages(final ArrayList items) {
		final ArrayList images = new ArrayList<>();
		// One entry is added per item in the same order. If no image is registered for an item id,
		// getImage returns null and that null is added.
		for (int i = 0; i < items.size(); i++) {
			final HandShapeImgItem item = (HandShapeImgItem) items.get(i);
			final SS3FieldTypeImg image = getImage(item.getId());
			images.add(image);
		}
		return images;
	}
	
	public String getSignStreamVersion() {
		return ssVersion;
	}

	public void setSignStreamVersion(final String ssVersion) {
		this.ssVersion = ssVersion;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(final String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public void setValueCollections(final ValueCollections vCollections) {
		this.vCollections = vCollections;
	}
	
	public ValueCollections getValueCollections() {
		return vCollections;
	}
	
	public ValueCollection getValueCollection(final String cID) {
		// Delegates to the value collections set through setValueCollections.
		return vCollections.getValueCollection(cID);
	}
	
	public SS3FieldValue getValueCollectionSS3FieldValue(final String cID, final String vID) {
		final ValueCollection vCol = vCollections.getValueCollection(cID);
		return vCol.getValue(vID);
	}
	
	public HashMap<String, SS3Field> getDependentRootFields() {
		final HashMap<String, SS3Field> ht = new HashMap<>();
		Set keys = fields.keySet();
		Iterator it = keys.iterator();
		// iterate to collect root dependent fields
		while (it.hasNext()) {
			String key = (String) it.next();
			Object obj = fields.get(key);
			SS3Field field = (SS3Field) obj;
			String type = field.getType();
			SS3FieldType fType = getFieldType(type);
			String indType = "D"; // Dependent
			if (fType != null && indType.equalsIgnoreCase(fType.getDepType())) {
				ht.put(field.getId(), field);
			}
		}
		return ht;
	}
	
	public HashMap getIndependentFields() {
		HashMap ht = new HashMap();
		Set keys = fields.keySet();
		Iterator it = keys.iterator();
		// iterate to collect independent fields
		while (it.hasNext()) {
			String key = (String) it.next();
			Object obj = fields.get(key);
			SS3Field field = (SS3Field) obj;
			String type = field.getType();
			SS3FieldType fType = getFieldType(type);
			String indType = "I";
			if (fType != null && indType.equalsIgnoreCase(fType.getDepType())) {
				ht.put(field.getId(), field);
			}
		}
		return ht;
	}

	public ArrayList<SS3Field> getFields(String dType) {
        final ArrayList<SS3Field> list = new ArrayList<>();
        Set<String> keys = fields.keySet();
        Iterator<String> it = keys.iterator();
        // Compares each field's type code with dType, ignoring case; the order follows HashMap
        // iteration.
        while (it.hasNext()) {
            String key = it.next();
            Object obj = fields.get(key);
            SS3Field field = (SS3Field) obj;
            String type = field.getType();
            if (type.equalsIgnoreCase(dType))
            	list.add(field);
        }
        return list;
    }
	
	public ArrayList<SS3Field> getFields(String... dTypes) {
	    ArrayList<SS3Field> results = new ArrayList<>();

	    // Results are concatenated per requested type, so passing the same type twice lists its
	    // fields twice. A call with no arguments resolves to the no-argument map getter, not to
	    // this method.
	    for (String dType : dTypes) {
	        results.addAll(getFields(dType));
	    }

	    return results;
	}
	
	public String getLeftHandFieldID() {
		// The hand and handshape id getters map non-dominant to NHND/NHSH and dominant to
		// DHND/DHSH.
		return getFieldID("NHND");
	}
	
	public String getRightHandFieldID() {
		return getFieldID("DHND");
	}
	
	public String getLeftHandShapeFieldID() {
		return getFieldID("NHSH");
	}
	
	public String getRightHandShapeFieldID() {
		return getFieldID("DHSH");
	}

	public String getFieldID(String cType) {
		final Set keys = fields.keySet();
		Iterator it = keys.iterator();
		// Returns the id of the first field of that type in HashMap iteration order, or null if
		// none matches. If several fields share a type, which one is returned is not fixed.
		while (it.hasNext()) {
			String key = (String) it.next();
			final Object obj = fields.get(key);
			final SS3Field field = (SS3Field) obj;
			final String type = field.getType();
			if (type.equalsIgnoreCase(cType)) {
				return field.getId();
			}
		}
		return null;
	}
	
	public ArrayList<SS3Field> getDependentFields(final String fieldID) {
		final ArrayList<SS3Field> list = new ArrayList<>();
		final SS3Field field = getField(fieldID); // root field
		final String type = field.getType(); // root field type
		// The root field's type lists the types it contains; every field of one of those types
		// counts as dependent.
		final SS3FieldType fType = (SS3FieldType) this.fTypes.get(type);
		final ArrayList<SS3FieldType> types = fType.containsFields(); // types contained in fType
		final Set<String> keys = this.fields.keySet(); // get all keys of fields
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			final String key = it.next();
			final Object obj = this.fields.get(key);
			final SS3Field fld = (SS3Field) obj; // get a field
			final String t = fld.getType(); // its type
			for (int j = 0; j < types.size(); j++) { // check if its type is one of the contained types
				final SS3FieldType ft = types.get(j);
				final String tp = ft.getType();
				if (tp.equalsIgnoreCase(t)) { // field fld is a dependent field
					list.add(fld); // add it
				}
			}
		}
		return list;
	}

	public void addImage(final SS3FieldTypeImg img) {
		imgs.put(img.getId(), img);
	}
	
	public SS3FieldTypeImg getImage(final String id) {
		return (SS3FieldTypeImg) imgs.get(id);
	}
	
	public void setPanels(List<Panel> panels) {
		// The list is wrapped as a read-only view of the caller's list. The map is built once
		// here, and Collectors.toUnmodifiableMap throws if two panels share an id.
		this.panels = Collections.unmodifiableList(panels);
		this.panelsMap = panels.stream().collect(Collectors.toUnmodifiableMap(p -> p.id, p -> p));
	}
	
	public List<Panel> panels() {
		return this.panels;
	}
	
	public Panel panel(String id) {
		return panelsMap.get(id);
	}
	
	public ViewMode defaultViewMode() {
		return this.defaultViewMode;
	}
	
	public void setDefaultViewMode(ViewMode mode) {
		this.defaultViewMode = mode;
	}
	
	public void setViewModes(List<ViewMode> modes) {
		this.viewModes = Collections.unmodifiableList(modes);
		// As with setPanels, view mode ids must be unique or building the map throws.
		this.viewModesMap = modes.stream().collect(Collectors.toUnmodifiableMap(m -> m.id, m -> m));
	}
	
	public List<ViewMode> viewModes() {
		return this.viewModes;
	}
	
	public ViewMode viewMode(String id) {
		return this.viewModesMap.get(id);
	}
	
	public SS3Field getField(String fieldID) {
		return fields.get(fieldID);
	}
	
	public SS3FieldValue getFieldsMapSS3FieldValue(String fieldID, String valueID) {
		final SS3Field field = getField(fieldID);
		// Combines the two lookups; the field id has to exist in the map.
		return field.getFieldValue(valueID);
	}
	
	public SS3FieldType getFieldType(final String id) {
		return (SS3FieldType) this.fTypes.get(id);
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public Color getColor() {
		return this.color;
	}
	
	public void setColor(String clr) {
		// Converts a hex colour string through Util.hexString2Color.
		this.color = Util.hexString2Color(clr);
	}
	
	public ArrayList getFieldImg(String fieldID) {
		final SS3Field field = this.getField(fieldID);
		return field.getValuesAsList();
	}
	
	public void addFieldType(final SS3FieldType type) {
		fTypes.put(type.getType(), type);
	}
	
	public int getMaxOrderAcrossAllFields() {
		// Starts at -1, so an empty scheme reports -1 and any field order is larger.
		int maxOrder = -1;
		if (fields.size() > 0) {
			for (SS3Field field : fields.values()) {
				int order = field.getOrder();
				if (order > maxOrder) {
					maxOrder = order;
				}
			}
		}
		return maxOrder;
	}

	public void addFieldAndOrder(SS3Field field) {
		// The field is stored first so that later lookups in fields.get can find it. Fields whose
		// group is neither non-manual nor SPEECH/GENERIC are stored without any change to their
		// order.
		fields.put(field.getId(), field);
		
		// "HEAD", "FACE", "BODY", "GRAMMATICAL"
		// "SPEECH", "GENERIC"
		ArrayList<FieldsGroup> groups = new ArrayList<>();
		String groupStr = field.getGroup();
		if (groupStr.equals("HEAD") || groupStr.equals("FACE")
			|| groupStr.equals("BODY") || groupStr.equals("GRAMMATICAL")) {
			groups = loadNonManualGroups();
		} else if (groupStr.equals("SPEECH") || groupStr.equals("GENERIC")) {
			// For custom fields, the non-manual groups are scanned ahead of Speech and Generic, so
			// their highest order counts too.
			groups = new ArrayList<>(loadNonManualGroups());
			groups.addAll(loadCustomFieldGroups());
		} else {
			return;
		}

		// Starting at 1 means only orders above 1 count as a highest order.
		int highestOrder = 1;
		SS3Field fieldWithHighestOrder = null;
		
		// Iterate through groups until matching group is found
		for (FieldsGroup group : groups) {
			for (String fieldID : group.getFieldIDs()) {
				SS3Field currentField = fields.get(fieldID);
				int currentOrder = currentField.getOrder();

				if (currentOrder > highestOrder) {
					highestOrder = currentOrder;
					fieldWithHighestOrder = currentField;
				}
			}
			// Group names are upper-cased to match the upper-case group strings tested above, such
			// as Grammatical against GRAMMATICAL.
			if (group.getGroupName().toUpperCase().equals(groupStr))
				break;
		}

		// No field with an order above 1 was found in the searched groups
		if (fieldWithHighestOrder == null) {
			return;
		}
		
		// Shifting every later order first frees the slot at highestOrder + 1, so no two fields
		// share the new field's order.
		for (SS3Field currentField : fields.values()) {
			int currentOrder = currentField.getOrder();
			if (currentOrder > highestOrder) {
				currentField.setOrder(currentOrder+1);
			}
		}
		field.setOrder(highestOrder+1);
		// The cache is rebuilt so that getSortedFields reflects the new numbering.
		resortFields();
	}

	public void addField(SS3Field field) {
		// Only stores the field; orders are not changed and the sorted cache is not rebuilt here.
		fields.put(field.getId(), field);
	}

	public void removeField(SS3Field field) {
		fields.remove(field.getId());
		
		// Closes the gap left by the removed order. Example: removing order 3 turns orders 4 and 5
		// into 3 and 4.
		int order = field.getOrder();	
		for (SS3Field currentField : fields.values()) {
			int currentOrder = currentField.getOrder();
			if (currentOrder > order) {
				currentField.setOrder(currentOrder-1);
			}
		}
		resortFields();
	}

	/**
	* Moves the fromField to the position of the toField in the sorted order
	*
	* @return true if order update was successful, false if order could not be updated.
	*/
	public boolean moveFieldOrderTo(SS3Field fromField, SS3Field toField) {
		int fromIndex = -1;
		int toIndex = -1;

		// The else-if means that when both arguments have the same id, toIndex stays -1 and the
		// move is refused.
		for (int i = 0; i < sortedFields.size(); i++) {
			SS3Field field = sortedFields.get(i);
			String fieldID = field.getId();

			if (fieldID.equals(fromField.getId())) {
				fromIndex = i;
			} else if (fieldID.equals(toField.getId())) {
				toIndex = i;
			}
		}

		if (fromIndex == -1 || toIndex == -1) {
			return false;
		}
		
		SS3Field removedField = sortedFields.remove(fromIndex);
		// After removing, inserting at the old toIndex places the moved field at the target's slot
		// in both directions. Example: [A,B,C,D] with A moved to C becomes [B,C,A,D]; with D moved
		// to B it becomes [A,D,B,C].
		sortedFields.add(toIndex,removedField);

		int beginIndex = fromIndex;
		int endIndex = toIndex;

		// Make sure that order is consistent
		if (toIndex < fromIndex) {
			beginIndex = toIndex;
			endIndex = fromIndex;
		}

		// In the first example, indices 0 to 2 get orders 1, 2, 3 for B, C, A. D keeps 4.
		plusOneBetweenSortedIndices(beginIndex, endIndex);
		resortFields();

		return true;
	}

	private void plusOneBetweenSortedIndices(int beginIndex, int endIndex) {
		// Each position in the inclusive range gets its predecessor's order plus one, and index 0
		// gets 1; positions outside the range keep their orders.
		for (int i = beginIndex; i <= endIndex; i++) {
			SS3Field field = sortedFields.get(i);

			int order;

			if (i == 0) {
				order = 1;
			} else {
				SS3Field prevField = sortedFields.get(i-1);
				order = prevField.getOrder()+1;
			}
			
			field.setOrder(order);
		}
	}

	private void resortFields() {
		// Relies on SS3Field's natural ordering through sorted(), and replaces the cached list
		// with a new one.
		sortedFields = (ArrayList)fields.values().stream()
			.sorted()
			.collect(Collectors.toList());
	}

	public void sortLabelObjectList(List<LabelObject> orderList) {
		ArrayList<SS3Field> fieldOrderList = getSortedFields();

		// Sorts by each label's position in the sorted field list, which is found with indexOf and
		// therefore equals. Labels whose field is unknown get Integer.MAX_VALUE and go last. Both
		// indices are non-negative, so the subtraction cannot overflow. Collections.sort is
		// stable, so labels on the same field keep their relative order.
		Collections.sort(orderList, new Comparator<LabelObject>() {
			@Override
			public int compare(LabelObject o1, LabelObject o2) {
				SS3Field field1 = getField(o1.getFieldID());
				SS3Field field2 = getField(o2.getFieldID());

				int idx1 = fieldOrderList.indexOf(field1);
				if (idx1 == -1) {
					idx1 = Integer.MAX_VALUE;
				}
				
				int idx2 = fieldOrderList.indexOf(field2);
				if (idx2 == -1) {
					idx2 = Integer.MAX_VALUE;
				}

				return idx1-idx2;
			}
		});
	}
	
	public void sortFieldWrapperList(List<FieldWrapper> orderList) {
		ArrayList<SS3Field> fieldOrderList = getSortedFields();
		
		// Same ordering rule as sortLabelObjectList, keyed by the wrapped field's id.
		Collections.sort(orderList, new Comparator<FieldWrapper>() {
		    @Override
		    public int compare(FieldWrapper o1, FieldWrapper o2) {
		        SS3Field field1 = getField(o1.getField().getFieldID());
		        SS3Field field2 = getField(o2.getField().getFieldID());
		        
		        int idx1 = fieldOrderList.indexOf(field1);
		        if (idx1 == -1) {
		            idx1 = Integer.MAX_VALUE; // Put at the end if not found
		        }
		        int idx2 = fieldOrderList.indexOf(field2);
		        if (idx2 == -1) {
		            idx2 = Integer.MAX_VALUE; // Put at the end if not found
		        }
		        
		        return idx1 - idx2;
		    }
		});
	}
	
	public ArrayList getAuthors() {
		return authors;
	}

	public void setAuthors(ArrayList list) {
		this.authors = list;
	}
	
	/**
	 * Returns the live map, so changes made by callers affect this scheme directly.
	 */
	public HashMap<String, SS3Field> getFields() {
		return fields;
	}
	
	public ArrayList<SS3Field> getSortedFields() {
		// An empty cache is treated as not yet built and is filled from the map on demand.
		if (sortedFields.isEmpty()) {
			resortFields();
		}
		return sortedFields;
	}

	public void setFields(HashMap map) {
		// Replaces the map without rebuilding the sorted cache; a non-empty cache keeps the
		// earlier fields until one of the reorder methods runs.
		this.fields = map;
	}
	
	public ArrayList getParticipantRef() {
		return prtRef;
	}

	public void setParticipantRef(ArrayList list) {
		this.prtRef = list;
	}
	
	public ArrayList getCodingSchemeRef() {
		return cSchemeRef;
	}
	
	public void setCodingSchemeRef(ArrayList list) {
		this.cSchemeRef = list;
	}
	
	@Override
	public String toString() {
		// Falls back to a fixed label when the utility information has no scheme name.
		String name = utilityInfo.getCodingSchemeName();
		if (name == null) {
			name = "Coding Schema";
		}
		return name;	
	}
	
	public ArrayList getDefaultSegment() {
		return defaultSegment;
	}

	public void setDefaultSegment(ArrayList list) {
		this.defaultSegment = list;
	}
	
	public void addFieldIDToDfltSegment(String fieldID) {
		// Ids are appended as given; duplicates are not filtered out.
		defaultSegment.add(fieldID);
	}
	
	public CSUtilityInformation getCSUtilityInformation() {
		return utilityInfo;
	}
	
	public String getID() {
		return ID;
	}
	
	public void setID(String id) {
		this.ID = id;
	}
	
	public String getSuperCodingSchemeID() {
		return this.superCodingSchemeID;
	}
	
	public void setSuperCodingSchemeID(String superCodingSchemeID) {
		this.superCodingSchemeID = superCodingSchemeID;
	}
	
	public CSHandShapeTemplates getHandShapeTemplates() {
		return this.handShapeTemplates;
	}
	
	public void setHandShapeTemplates(CSHandShapeTemplates templates) {
		this.handShapeTemplates = templates;
	}
	
	public void setGestureTypeObject(GestureTypeCategoryObject gestureTypeObject) {
		this.gestureTypeObject = gestureTypeObject;
	}
	
	public GestureTypeCategoryObject getGestureTypeObject() {
		return this.gestureTypeObject;
	}
}
