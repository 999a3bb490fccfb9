/*
 * Rewrites, in place, an SS3 XML document that an SS3Validator has already parsed and indexed,
 * turning it into the 3.4.0 database-compatible layout and reporting what changed in an
 * SS3ValidatorConverterReturns. convert copies references to the validator's DOM elements and ID
 * lookup maps into this object's fields, then runs a fixed sequence of passes. Each pass walks the
 * DOM, edits attributes or elements, and logs through addToModifications or addToErrors. The order
 * matters: the rename passes must come before the passes that look up SEGMENT-TIER and
 * SEGMENT-TIER-UTTERANCE elements, and the entity overlap test must run while times are still
 * timestamps, before they become frames. No pass here updates the lookup maps, so they keep
 * describing the document as the validator indexed it.
 */
package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converter for converting SS3.1 files to SS3.1 database version. (3.4.0)
 * Conversions are executed regardless of input validity.
 *
 */
public class SS3_1Converter extends Converter {
	
	/**
	 * The validator whose state this conversion works on; besides the aliased maps, its comp
	 * comparator fixes the item order used when numbering handshape and location items.
	 */
	SS3Validator validator = null;
	
	/*
	 * Define variables shared with validator to simplify code.
	 */
	Document doc = null; // xml document tree
	Element rootEl = null; // SIGNSTREAM element
	Element dbEl = null; // database sub-element of the root
	Element glossWindowEl = null; // GLOSS-WINDOW element
	Long timestep;
	Long duration;
	/**
	 * Target unit for every timestamp-to-frame conversion in convertTimestampsToFrames; copied
	 * from the validator in convert.
	 */
	TimeUnit frameTimeUnit = null;
	HashMap<String, String> entityTrackMap = new HashMap<String, String>(); // maps entityIDs to trackIDs
	HashSet<String> deletedEntities = new HashSet<String>();
	HashMap<String, Element> partitionElements = new HashMap<String, Element>(); // maps partitionIDs to partition elements
	HashMap<String, Element> tierElements = new HashMap<String, Element>(); // maps tierIDs to tier elements
	HashMap<String, Element> utteranceElements = new HashMap<String, Element>(); // maps utteranceIDs to utterance elements
	HashMap<String, String> tierPartitionMap = new HashMap<String, String>(); // maps tierIDs to the partitionID of its parent partition
	HashMap<String, String> utteranceTierMap = new HashMap<String, String>(); // maps utteranceIDs to the tierID of its parent tier
	HashMap<String, String> entityUtteranceMap = new HashMap<String, String>(); // maps entityIDs to utteranceIDs
	HashMap<String, Element> trackElements = new HashMap<String, Element>(); // maps trackIDs to track elements
	HashMap<String, Element> entityElements = new HashMap<String, Element>(); // maps entityIDs to entity elements
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<String, ArrayList<Element>>(); // maps entityIDs to lists of item elements
	/**
	 * Queried in convertParentEntityRefsToElement with an entity's time span to get the IDs of the
	 * utterances on one tier that overlap it.
	 */
	HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<String, IntervalSet<String>>(); // maps tierIDs to interval trees of tier utterances
	
	/**
	 * Entry point from the generic Converter API: only an SS3Validator can be converted, and any
	 * other validator yields null instead of a result.
	 */
	@Override
	public SS3ValidatorConverterReturns convert(Validator validator) {
		if (validator instanceof SS3Validator) {
			return convert((SS3Validator) validator);
		}
		return null;
	}
	
	/**
	 * Runs the whole conversion on the document held by the given validator and returns the
	 * collected modifications and errors; the validator must already have parsed the document and
	 * filled its maps, because every pass reads them.
	 */
	public SS3ValidatorConverterReturns convert(SS3Validator validator) {
		this.validator = validator;
		
		// A new result object per call keeps messages from an earlier conversion with this
		// converter out of this one.
		this.returns = new SS3ValidatorConverterReturns();
		this.returns.errors.clear();
		this.returns.modifications.clear();
		
		/*
		 * Define variables shared with validator to simplify code.
		 */
		
		doc = validator.doc; // the XML DOM tree
		// These are reference assignments, so the converter and the validator share the same DOM
		// nodes and maps, and edits made here are visible through the validator too.
		rootEl = validator.rootEl; // root element
		dbEl = validator.dbEl; // database element 
		glossWindowEl = validator.glossWindowEl; // GLOSS-WINDOW element
		timestep = validator.timestep;
		duration = validator.duration;
		frameTimeUnit = validator.frameTimeUnit;
		entityTrackMap = validator.entityTrackMap;
		deletedEntities = validator.deletedEntities;
		partitionElements = validator.partitionElements;
		tierElements = validator.tierElements;
		utteranceElements = validator.utteranceElements;
		tierPartitionMap = validator.tierPartitionMap;
		utteranceTierMap = validator.utteranceTierMap;
		entityUtteranceMap = validator.entityUtteranceMap;
		trackElements = validator.trackElements;
		entityElements = validator.entityElements;
		itemElements = validator.itemElements;
		utteranceIntervals = validator.utteranceIntervals;
		
		/*
		 * Convert XML
		 */

		convertVersions();
		// The metadata passes run first; validateAndCorrectLocalCodingScheme rebuilds the whole
		// LOCAL-CODING-SCHEME element under the root.
		convertAddMediaOrderAttribute();
		convertAddItemOrderAttribute();
		convertGlossAttributeMisspelings();
		validateAndCorrectLocalCodingScheme();
		
		// The renames run in this order because convertGlossWindowItemsToSegmentTierUtterances
		// only looks for items under SEGMENT-TIER, which exists only after the partition segments
		// are renamed.
		convertGlossWindowToWindow();
		convertTemporalPartitionSegmentsToSegmentTiers();
		convertGlossWindowItemsToSegmentTierUtterances();
		convertParentEntityRefsToElement();
		removeBlankLocationEntities();
		
		// Time conversion comes after convertParentEntityRefsToElement, whose overlap test reads
		// item S and E as timestamps.
		convertTimestampsToFrames();
		convertPhaseCodes();
		convertIsDefaultSegmentTierFormat();
		
		return returns;
	}
	
	/*
	 * Version related conversions
	 */
	
	// update SIGNSTREAM-VERSION
	private void convertVersions() {
		// Runs unconditionally, so the modification is reported even when the attribute already
		// read 3.4.0.
		rootEl.setAttribute("SIGNSTREAM-VERSION", "3.4.0");
		addToModifications(0, "SIGNSTREAM-VERSION was updated to 3.4.0", null);
	}
	
	// Add ORDER attribute values to Media File Elements
	private void convertAddMediaOrderAttribute() {
		Element mediaFilesEl = (Element) SS4Util.readChildOpt(this.rootEl, "MEDIA-FILES").orElse(null);
		ArrayList<Element> list = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE")
				.collect(Collectors.toCollection(ArrayList::new));
		
		// ORDER is the 1-based position among the MEDIA-FILE children in document order. For
		// example, with three files where the second has ORDER="5", only that one is rewritten to
		// "2" and reported, because the others already match.
		for (int i = 0; i < list.size(); i++) {
			String order = "" + (i+1);
			Element mEl = list.get(i);
			if (!mEl.hasAttribute("ORDER") || !mEl.getAttribute("ORDER").equals(order)) {
				mEl.setAttribute("ORDER", order);
				addToModifications(0, "Attribute ORDER was added to Media File {ID=" +
					SS4Util.readOpt(mEl, "ID").get() + " }", null);
			}
		}
	}
	
	// add ORDER attribute values to items of entities on HS and LOC tracks
	private void convertAddItemOrderAttribute() {
		// Only the tracks with FIDs 10000 and 10001 are walked; if neither exists, there is
		// nothing to number.
		Element domTrack = this.trackElements.get("10000");
		Element ndomTrack = this.trackElements.get("10001");
		if (domTrack == null && ndomTrack == null) {
			return;
		}
		
		// Absent tracks are filtered out, so the loop handles either track alone or both together.
		List<Element> glossTrackElements = Stream.of(domTrack, ndomTrack)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		
		boolean madeModification = false;
		
		for (Element trackEl : glossTrackElements) {
			String trackID = (String) SS4Util.readOpt(trackEl, "FID").orElse(null);
			// FID 10000 pairs with tracks 1000 and 25000; any other FID reaching here pairs with
			// 2000 and 25001.
			String hsTrackId = trackID.equals("10000") ? "1000" : "2000";
			String locTrackID = trackID.equals("10000") ? "25000" : "25001";
			Element hsTrackEl = this.trackElements.get(hsTrackId);
			Element locTrackEl = this.trackElements.get(locTrackID);

			// Each entity names at most one dependent entity on each paired track, through
			// DEPENDENT_HAND_SHAPE_ID and DEPENDENT_LOCATION_ID; the match is found by a linear
			// scan of that track's ENTITY children.
			for (Element entityEl : SS4Util.readChildren(trackEl, "ENTITY")
					.collect(Collectors.toCollection(ArrayList::new))) {
				String eid = (String) SS4Util.readOpt(entityEl, "ID").orElse(null);

				// Find corresponding handshape or location entity elem		
				String dependentHandshapeID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
				String dependentLocationID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_LOCATION_ID").orElse(null);
				
				Element hsEl = null;
				Element locEl = null;
				
				for (Element hsEntityEl : SS4Util.readChildren(hsTrackEl, "ENTITY")
					.collect(Collectors.toCollection(ArrayList::new))) {
					String hsEID = (String) SS4Util.readOpt(hsEntityEl, "ID").orElse(null);
					if (hsEID != null && hsEID.equals(dependentHandshapeID)) {
						hsEl = hsEntityEl;
						break;
					}
				}

				if (hsEl != null) {
					String hsID = (String) SS4Util.readOpt(hsEl, "ID").orElse(null);
					// The items come from itemElements and are sorted with the validator's
					// comparator. ORDER becomes the 1-based rank in that order, and only items
					// whose ORDER is missing or different are written.
					ArrayList<Element> hsItemsList = itemElements.get(hsID)
							.stream()
							.sorted(validator.comp)
							.collect(Collectors.toCollection(ArrayList::new));

					for (int i = 0; i < hsItemsList.size(); i++) {
						String order = "" + (i+1);
						Element hsItem = hsItemsList.get(i);
						if (!hsItem.hasAttribute("ORDER") || !hsItem.getAttribute("ORDER").equals(order)) {
							SS4Util.write(hsItem, "ORDER", order);
							madeModification = true;
						}
					}
				}

				for (Element locEntityEl : SS4Util.readChildren(locTrackEl, "ENTITY")
						.collect(Collectors.toCollection(ArrayList::new))) {
					String locEID = (String) SS4Util.readOpt(locEntityEl, "ID").orElse(null);
					if (locEID != null && locEID.equals(dependentLocationID)) {
						locEl = locEntityEl;
						break;
					}
				}

				// The location side repeats the handshape numbering on the entity matched on the
				// paired location track.
				if (locEl != null) {
					String locID = (String) SS4Util.readOpt(locEl, "ID").orElse(null);
					ArrayList<Element> locItemsList = itemElements.get(locID)
							.stream()
							.sorted(validator.comp)
							.collect(Collectors.toCollection(ArrayList::new));
					
					for (int i = 0; i < locItemsList.size(); i++) {
						String order = "" + (i+1);
						Element locItem = locItemsList.get(i);
						if (!locItem.hasAttribute("ORDER") || !locItem.getAttribute("ORDER").equals(order)) {
							SS4Util.write(locItem, "ORDER", order);
							madeModification = true;
						}
					}
				}
			}
		}

		// One summary message covers all rewritten items on both tracks, rather than one message
		// per item.
		if (madeModification) {
			addToModifications(0, "Attribute ORDER was added to all Handshape and Location entity items.", null);
		}
	}

	// Correct misspellings of gloss entity attributes
	private void convertGlossAttributeMisspelings() {
		// Uses the same pair of track FIDs as convertAddItemOrderAttribute and edits entities in
		// place on each.
		Element domTrack = this.trackElements.get("10000");
		Element ndomTrack = this.trackElements.get("10001");
		if (domTrack == null && ndomTrack == null) {
			return;
		}
		
		List<Element> glossTrackElements = Stream.of(domTrack, ndomTrack)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		
		boolean madeLeftRightDomNdomModification = false;
		boolean madeTwoHandedModification = false;
		
		for (Element trackEl : glossTrackElements) {
			
			for (Element entityEl : SS4Util.readChildren(trackEl, "ENTITY")
					.collect(Collectors.toCollection(ArrayList::new))) {

				// LOCKED_LEF_RIGHT_ALIGNMENT -> LOCKED_DOM_NDOM_ALIGNMENT
				String elLocked = (String) SS4Util.readOpt(entityEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
				// A blank or absent value is not moved, so a blank misspelled attribute stays
				// under its old name.
				if (elLocked != null && !elLocked.isBlank()) {
					entityEl.removeAttribute("LOCKED_LEF_RIGHT_ALIGNMENT");
					SS4Util.write(entityEl, "LOCKED_DOM_NDOM_ALIGNMENT", elLocked);
					madeLeftRightDomNdomModification = true;
				}

				Element propertiesEl = (Element) SS4Util.readChildOpt(entityEl, "PROPERTIES").orElse(null);

				// TWOHANDED_HADSHAPES -> TWOHANDED_HANDSHAPES (typo fix)
				String twoHandedHandshapes = (String) SS4Util.readOpt(propertiesEl, "TWOHANDED_HADSHAPES").orElse(null);
				// The same rule applies inside the PROPERTIES child: the value moves to the
				// corrected name only when it is non-blank.
				if (twoHandedHandshapes != null && !twoHandedHandshapes.isBlank()) {
					propertiesEl.removeAttribute("TWOHANDED_HADSHAPES");
					SS4Util.write(propertiesEl, "TWOHANDED_HANDSHAPES", twoHandedHandshapes);
					madeTwoHandedModification = true;
				}

				// The NDOM and DOM copies are written on every entity, as an empty string when the
				// source attribute is absent, and the LEFT_ and RIGHT_ attributes are left in
				// place.
				String leftHandStartEndHandshape = (String) SS4Util.readOpt(propertiesEl, "LEFT_HAND_START_END_HANDSHAPE").orElse("");
				SS4Util.write(propertiesEl, "NDOM_HAND_START_END_HANDSHAPE", leftHandStartEndHandshape);

				String rightHandStartEndHandshape = (String) SS4Util.readOpt(propertiesEl, "RIGHT_HAND_START_END_HANDSHAPE").orElse("");
				SS4Util.write(propertiesEl, "DOM_HAND_START_END_HANDSHAPE", rightHandStartEndHandshape);
			}	
		}

		if (madeLeftRightDomNdomModification) {
			addToModifications(0, "Attribute LOCKED_LEF_RIGHT_ALIGNMENT was corrected to LOCKED_DOM_NDOM_ALIGNMENT globally.", null);
		}

		if (madeTwoHandedModification) {
			addToModifications(0, "Attribute TWOHANDED_HADSHAPES was corrected to TWOHANDED_HANDSHAPES globally.", null);
		}

		// These two messages are added whenever at least one of the two tracks exists, whether or
		// not any entity carried the old attributes.
		addToModifications(0, "Attribute RIGHT_HAND_START_END_HANDSHAPE was corrected to DOM_HAND_START_END_HANDSHAPE globally.", null);
		addToModifications(0, "Attribute LEFT_HAND_START_END_HANDSHAPE was corrected to NDOM_HAND_START_END_HANDSHAPE globally.", null);
	}
	
	// Validate the local coding scheme field and value elements.
	// Corrects errors and removes extraneous elements where necessary.
	private void validateAndCorrectLocalCodingScheme() {
		// The file's own scheme element may be absent; in that case the rebuilt scheme is appended
		// instead of replacing it.
		Element localSchemeEl = (Element) SS4Util.readChildOpt(this.rootEl, "LOCAL-CODING-SCHEME").orElse(null);
		
		// get default coding scheme for database-compatible version of SignStream 3.3.5 
		String dv = System.getProperty("file.separator", "/");
		// The 3.3.5 default scheme is read from a file under SSResources.xmlPath on each call,
		// joined with the platform file separator, or "/" when that property is unset.
		String path = SSResources.xmlPath + dv;
		String scPath = path + "3.3.5.defCodingScheme.xml";
		SS3Reader reader = new SS3Reader();
		// The 3.3.5 defaults serve both as the template that local fields are cloned from and as
		// the reference that decides whether a rebuilt field can be dropped.
		SS3CodingScheme defScheme3_3_5 = reader.parseSS3_3_5CodingScheme(scPath);
		
		// get default coding scheme
		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		// Fields that survive are gathered here and written out as the new LOCAL-CODING-SCHEME
		// element at the end.
		SS3CodingScheme localScheme = new SS3CodingScheme();
		
		// highest order among default fields, used to order fields not found in the defaults
		int maxOrder = defScheme.getMaxOrderAcrossAllFields();
		
		// expect is given error code 10034; when it yields false, the field loop is skipped, so an
		// empty scheme is written.
		if (expect(localSchemeEl != null, 10034, "Missing LOCAL-CODING-SCHEME element.", null)) {
			for (Element fEl : SS4Util.readChildren(localSchemeEl, "FIELD")
					.collect(Collectors.toCollection(ArrayList::new))) {
				// Label built from the field ID; it prefixes every message about this field and
				// its values.
				String repr = "Local coding scheme field " + repr(fEl, "ID");
				
				String id = (String) SS4Util.readOpt(fEl, "ID").orElse(null);
		        String type = (String) SS4Util.readOpt(fEl, "TYPE").orElse(null);
		        
		        // Fields whose TYPE is not in Constants.EDITABLE_TYPE_VALUES are dropped from the
		        // output with only a modification message, before any other attribute is read.
		        if (!Constants.EDITABLE_TYPE_VALUES.contains(type)) {
		        	addToModifications(0, repr + " was removed from the file since it is not an editable field.", null);
		        	continue;
		        }
		        
		        // Null when the 3.3.5 defaults have no field with this ID, which sends the field
		        // down the new-field branch.
		        SS3Field defaultField3_3_5 = defScheme3_3_5.getField(id);
		        SS3Field localField = null;
		        
		        // start by cloning the 3.3.5 default field of same ID, taking its order from the current default scheme
		        if (defaultField3_3_5 != null) {
		        	localField = defaultField3_3_5.cloneField();
		        	
		        	SS3Field defaultField = defScheme.getField(id);
		        	if (defaultField != null) {
		        		localField.setOrder(defaultField.getOrder());
		        	}
		        }
		        else {
		        	// A field with no 3.3.5 counterpart starts empty. If the defaults' highest
		        	// order is 40, the first two such fields in file order get 41 and 42.
		        	localField = new SS3Field();
		        	localField.setId(id);
		        	
		        	// since not using a default field, set order equal to the maximum among defaults + 1
		        	maxOrder++;
		        	localField.setOrder(maxOrder);
		        }
		        
		        String fieldName = (String) SS4Util.readOpt(fEl, "NAME").orElse(null);
		        String fieldLabel = (String) SS4Util.readOpt(fEl, "LABEL").orElse(null);
		        String fieldPrefix = (String) SS4Util.readOpt(fEl, "PREFIX").orElse(null);
		        String fieldAlignment = (String) SS4Util.readOpt(fEl, "ALIGNMENT").orElse(null);
		        String fieldGroup = (String) SS4Util.readOpt(fEl, "GROUP").orElse(null);

		        // update default field w/ provided local field info
		        localField.setId(id);
		        localField.setName(fieldName);
		        localField.setLabel(fieldLabel);
		        localField.setPrefix(fieldPrefix);
		        localField.setType(type);
		        
		        // Recognized alignment strings map onto the enum, with RIGHT_LEFT stored as RIGHT.
		        // An unrecognized string keeps the clone's alignment, while a missing attribute
		        // clears it.
		        if (fieldAlignment != null) {
		        	if (fieldAlignment.equals("RIGHT")) {
		        		localField.setAlignment(SS3Field.Alignment.RIGHT);
		        	} 
		        	else if (fieldAlignment.equals("LEFT")) {
		        		localField.setAlignment(SS3Field.Alignment.LEFT);
		        	}
		        	else if (fieldAlignment.equals("RIGHT_LEFT")) {
		        		localField.setAlignment(SS3Field.Alignment.RIGHT);
		        	}
		        	else if (fieldAlignment.equals("CENTER")) {
		        		localField.setAlignment(SS3Field.Alignment.CENTER);
		        	}
		        }
		        else {
		        	localField.setAlignment(null);
		        }
		        
		        // GROUP sets both the name and the numeric ID (HEAD 0, FACE 1, BODY 2, GRAMMATICAL
		        // 3), and any other string leaves the clone's group untouched. origGroup is set
		        // only when the clone had a different group, so a change is reported only against
		        // a default, for example a default FACE field marked HEAD in the file.
		        if (fieldGroup != null) {
		        	String origGroup = null;
		        	if (localField.getGroup() != null && !localField.getGroup().equals(fieldGroup)) {
		        		origGroup = localField.getGroup();
		        	}
		        	
		        	switch (fieldGroup) {
		        		case "HEAD": 
		        			localField.setGroupID(0);
		        			localField.setGroup("HEAD");
		        		break;
		        		
		        		case "FACE":
		        			localField.setGroupID(1);
		        			localField.setGroup("FACE");
		        		break;
		        		
		        		case "BODY":
		        			localField.setGroupID(2);
		        			localField.setGroup("BODY");
		        		break;
		        		
		        		case "GRAMMATICAL":
		        			localField.setGroupID(3);
		        			localField.setGroup("GRAMMATICAL");
		        		break;
		        		
		        		default:
		        			break;
		        	}
		        	
		        	if (origGroup != null && !localField.getGroup().equals(origGroup)) {
		        		addToModifications(0, repr + " had Group value updated from " + origGroup 
		        								+ " to " + localField.getGroup(), null);
		        	}
		        	
		        }
		        
		        // This list replaces any values inherited from the clone. valueElements keeps each
		        // value's element by ID for the messages below; with duplicate IDs, the later
		        // element takes the map entry.
		        ArrayList<SS3FieldValue> fieldValues = new ArrayList<SS3FieldValue>();
		        HashMap<String, Element> valueElements = new HashMap<String, Element>();
		        
		        // Each VALUE child becomes an SS3FieldValue tagged with this field's ID as its
		        // parent.
		        SS4Util.readChildren(fEl, "VALUE")
						.forEach(vEl -> {
							String vrepr = repr + ( " value " + repr(vEl, "ID"));
							
							String vid = (String) SS4Util.readOpt(vEl, "ID").orElse(null);
							SS4Util.readOpt(vEl, "IID").ifPresent(iid -> {});
							
							valueElements.put(vid, vEl);
							
					        SS3FieldValue fieldValue = new SS3FieldValue();
					        String valueName = (String) SS4Util.readOpt(vEl, "NAME").orElse(null);
					        String valueLabel = (String) SS4Util.readOpt(vEl, "LABEL").orElse(null);
					        String valueIID = (String) SS4Util.readOpt(vEl, "IID").orElse(null);
					        String valueType = (String) SS4Util.readOpt(vEl, "TYPE").orElse(null);
					        
					        fieldValue.setId(vid);
					        fieldValue.setName(valueName);
					        fieldValue.setLabel(valueLabel);
					        fieldValue.setIid(valueIID);
					        fieldValue.setType(valueType);
					        fieldValue.setParentFieldID(id);
					        fieldValues.add(fieldValue);
						});
		        
		        localField.setValues(fieldValues);
		        
		        // A field equal to its 3.3.5 default under SS3Field.equals carries no local
		        // information and is left out of the new scheme; new fields never reach this
		        // removal, because defaultField3_3_5 is null for them.
		        if (defaultField3_3_5 != null && localField != null && defaultField3_3_5.equals(localField)) {
	        		addToModifications(0, repr + " was removed from the file since it has no differences "
						+ "from the default coding scheme field.", null);
					continue;
		        }
		        
		        // check field required values are not missing/blank
		        String localGroup = localField.getGroup();
		        // A missing group is recorded as error 10036, but the field is still kept in the
		        // scheme.
		        if (localGroup == null || localGroup.isBlank()) {
		        	addToErrors(10036, repr + " missing GROUP.", null);
		        }
		        
		        localScheme.addField(localField);
		        
		        // Every kept field logs one message per value plus one for the field itself.
		        for (SS3FieldValue val : fieldValues) {
		        	Element vEl = valueElements.get(val.getId());
			        String vrepr = repr + ( " value " + repr(vEl, "ID"));
		        	
			        addToModifications(0, vrepr + " was converted to the 3.1 database compatible version.", null);
		        }
		        
		        addToModifications(0, repr + " was converted to the 3.1 database compatible version.", null);
			}
		}
		
		// completely overwrite any existing local coding scheme, even if it was valid
		Element newLocalSchemeEl = SS3Writer.createCodingSchemeElement(localScheme,  doc);

		// The new element takes the old one's place. When localSchemeEl is null, DOM insertBefore
		// appends it as the root's last child, and there is nothing to remove.
		rootEl.insertBefore(newLocalSchemeEl, localSchemeEl);
		if (localSchemeEl != null) {
			rootEl.removeChild(localSchemeEl);
		}
		
		addToModifications(0, "Local coding scheme completely updated to the 3.1 database version.", null);
	}

	/*
	 * Database related conversions
	 */
	
	// rename GLOSS-WINDOW to WINDOW
	private void convertGlossWindowToWindow() {
		// Renamed with no namespace URI; the later passes still reach TEMPORAL-PARTITIONS through
		// the glossWindowEl field.
		doc.renameNode(glossWindowEl, null, "WINDOW");
	}
	
	// rename all TEMPORAL-PARTITION-SEGMENT to SEGMENT-TIER
	private void convertTemporalPartitionSegmentsToSegmentTiers() {
		// Only TEMPORAL-PARTITION-SEGMENT children of each TEMPORAL-PARTITION are renamed, and
		// those children are gathered into a list before the first rename.
		Element partitionsEl = (Element) SS4Util.readChildOpt(this.glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
			for (Element tierEl : SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT")
					.collect(Collectors.toCollection(ArrayList::new))) {
				doc.renameNode(tierEl, null, "SEGMENT-TIER");
			}
		});
	}
	
	// rename all GLOSS-WINDOW-ITEM to SEGMENT-TIER-UTTERANCE
	private void convertGlossWindowItemsToSegmentTierUtterances() {
		Element partitionsEl = (Element) SS4Util.readChildOpt(this.glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
			// Finds tiers by their new name, so this must run after
			// convertTemporalPartitionSegmentsToSegmentTiers.
			SS4Util.readChildren(partitionEl, "SEGMENT-TIER").forEach(tierEl -> {
				for (Element utteranceEl : SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM")
						.collect(Collectors.toCollection(ArrayList::new))) {
					doc.renameNode(utteranceEl, null, "SEGMENT-TIER-UTTERANCE");
				}
			});
		});
	}
	
	// convert parent entity attributes to parent element references
	private void convertParentEntityRefsToElement() {
		// Every indexed entity, on any track, loses PARENT_ENTITY_ID and gets a
		// SEGMENT-TIER-UTTERANCE-REFS child. The child is appended before the item check, so an
		// entity without items ends up with an empty container.
		for (Map.Entry<String, Element> entry : this.entityElements.entrySet()) {
			String entityID = entry.getKey();
			Element entityEl = entry.getValue();
			entityEl.removeAttribute("PARENT_ENTITY_ID");

			Element glossWindowItemRefsEl = doc.createElement("SEGMENT-TIER-UTTERANCE-REFS");
			entityEl.appendChild(glossWindowItemRefsEl);

			/* Determine GLOSS-WINDOW-ITEMs that overlap this gloss entity */

			// use extents of entity items to determine extents of entity
			ArrayList<Element> itemsList = itemElements.get(entityID);
			if (itemsList == null || itemsList.isEmpty()) {
				continue;
			}
			
			Element firstItem = itemsList.get(0); // assumed that items are ordered when ss3 db file read/parsed
			Element lastItem = itemsList.get(itemsList.size() - 1);
			
			// The entity's span runs from the first item's S to the last item's E, and both are
			// still timestamps here.
			Long start = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(null);
			Long end = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(null);
			
			// get the utterance intervals of the tier holding the entity's assumed utterance
			String assumedUID = entityUtteranceMap.get(entityID);
			String assumedTID = utteranceTierMap.get(assumedUID);
			IntervalSet<String> tierUtterancesIntervalsSet = utteranceIntervals.get(assumedTID);
			if (tierUtterancesIntervalsSet == null) {
				 tierUtterancesIntervalsSet = new IntervalSet<String>();
			}

			// use entity extents to test for overlaps with utterances on the same glosser's tier
			// times are still timestamps at this point
			Interval entityInterval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR)
					.to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
			// testOverlap is called with Bound.INCLUSIVE; when it returns an empty Optional, an
			// empty list is used. Each returned ID becomes one REF child, in result order.
			ArrayList<String> utteranceIDs = (ArrayList<String>) tierUtterancesIntervalsSet
					.testOverlap(entityInterval, Bound.INCLUSIVE)
					.orElse(new ArrayList<String>());
			
			// replace parent entity attribute with REF elements referencing the utterances
			for (String utteranceID : utteranceIDs) {
				Element glossWindowItemRefEl = doc.createElement("REF");
				SS4Util.write(glossWindowItemRefEl, "SEGMENT-TIER-UTTERANCE_ID", utteranceID);
				glossWindowItemRefsEl.appendChild(glossWindowItemRefEl);
			}
		}
	}
	
	// removes all location entities for which all of the LOCATION_REGION_ID attributes of the entity construct point to <BLANK>
	private void removeBlankLocationEntities() {
		// Only the location tracks with FIDs 25000 and 25001 are checked.
		Element domTrack = this.trackElements.get("25000");
		Element ndomTrack = this.trackElements.get("25001");
		if (domTrack == null && ndomTrack == null) {
			return;
		}
		
		List<Element> locationTrackElements = Stream.of(domTrack, ndomTrack)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		
		// For each of the two location tracks
		for (Element trackEl : locationTrackElements) {
			String locTrackID = (String) SS4Util.readOpt(trackEl, "FID").orElse(null);
			
			// arraylist to hold references to location entity elements who are to have no location regions and thus should be deleted
			ArrayList<Element> locEntitiesToDelete = new ArrayList<Element>();
			
			// for each location entity element under the track
			for (Element locEntityEl : SS4Util.readChildren(trackEl, "ENTITY")
					.collect(Collectors.toCollection(ArrayList::new))) {
				// An entity counts as empty when no ITEM has a LOCATION_REGION_ID that is
				// non-blank and not "-1". For example, items with "-1" and "" make it empty, while
				// one item with "7" keeps it; an entity with no ITEMs also counts as empty.
				boolean allLocationRegionsEmpty = true;
				
				// iterate over items and check for any nonempty location region id attribute
				List<Element> items = SS4Util.readChildren(locEntityEl, "ITEM").collect(Collectors.toList());
				
				for (int i = 0; i < items.size(); i++) {
					Element itemEl = items.get(i);
					String locationRegionID = (String) SS4Util.readOpt(itemEl, "LOCATION_REGION_ID").orElse(null);
					
					if (isNotBlank(locationRegionID) && !locationRegionID.equals("-1")) {
						allLocationRegionsEmpty = false;
					}
				}
				
				// if all location-region-id attributes referenced from the location entity are blank, then delete this location entity 
				// and also update reference from parent gloss entity
				if (allLocationRegionsEmpty) {
					locEntitiesToDelete.add(locEntityEl);
					
					// The gloss entity named by REF_ENTITY_ID has DEPENDENT_LOCATION_ID set to an
					// empty string, so it no longer points at the removed entity.
					String refEntityID = (String) SS4Util.readOpt(locEntityEl, "REF_ENTITY_ID").orElse(null);
					Element glossEntityEl = this.entityElements.get(refEntityID);
					
					if (glossEntityEl != null) {
						SS4Util.write(glossEntityEl, "DEPENDENT_LOCATION_ID", "");
					}
				}
				
			}
			
			// Entities are detached from the track only after its scan; entityElements and
			// itemElements still hold them afterwards.
			for (Element locTrackEl : locEntitiesToDelete) {
				trackEl.removeChild(locTrackEl);
			}
		}
	}
	
	// convert timestamps to frame values
	private void convertTimestampsToFrames() {
		// Root S and E are floored from timestamps into frameTimeUnit and written back as longs.
		Long dbStart = (Long) SS4Util.readLongOpt(rootEl, "S").orElse(null);
		Long dbEnd = (Long) SS4Util.readLongOpt(rootEl, "E").orElse(null);
		
		Time dbStartFrames = TimeRange.ABSOLUTE.time(dbStart, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
		SS4Util.writeLong(rootEl, "S", dbStartFrames.value());
		Time dbEndFrames = TimeRange.ABSOLUTE.time(dbEnd, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
		SS4Util.writeLong(rootEl, "E", dbEndFrames.value());
		
		Element mediaFilesEl = (Element) SS4Util.readChildOpt(this.rootEl, "MEDIA-FILES").orElse(null);
		// The duration converted here is read from the MOVIE_DURATION attribute of MEDIA-FILES,
		// not from the duration field.
		Long duration = (Long) SS4Util.readLongOpt(mediaFilesEl, "MOVIE_DURATION").orElse(null);
		Time durationFrames =  TimeRange.ABSOLUTE.time(duration, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
		SS4Util.writeLong(mediaFilesEl, "MOVIE_DURATION", durationFrames.value());
		
		Element partitionsEl = (Element) SS4Util.readChildOpt(this.glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		// Utterance times are found under the renamed SEGMENT-TIER and SEGMENT-TIER-UTTERANCE
		// elements, so this pass relies on the rename passes having run.
		SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
			String pid = (String) SS4Util.readOpt(partitionEl, "ID").orElse(null);
						
			SS4Util.readChildren(partitionEl, "SEGMENT-TIER").forEach(tierEl -> {
				String tid = (String) SS4Util.readOpt(tierEl, "ID").orElse(null);
				String participantID = (String) SS4Util.readOpt(tierEl, "PARTICIPANT_ID").orElse(null);
				
				SS4Util.readChildren(tierEl, "SEGMENT-TIER-UTTERANCE").forEach(utteranceEl -> {
					String uid = (String) SS4Util.readOpt(utteranceEl, "ID").orElse(null);
					
					Long start = (Long) SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
					Long end = (Long) SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
					
					Time startFrames = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
					SS4Util.writeLong(utteranceEl, "S", startFrames.value());
					Time endFrames = TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
					SS4Util.writeLong(utteranceEl, "E", endFrames.value());
				});
			});
		});
		
		// convert track timestamps to frames
		Element tracksEl = (Element) SS4Util.readChildOpt(this.dbEl, "TRACKS").orElse(null);
		// Items under ENTITY must carry both S and E. Items under NON_COMPLETE_EVENTS and
		// ENTERED_TEXT may lack E; in that case E stays absent while S is still converted.
		for (Element tEl : SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList())) {
			
			String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);
			
			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);
				
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				
				for(int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					Long start = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
					
					Time startFrames = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
					SS4Util.writeLong(iEl, "S", startFrames.value());
					Time endFrames = TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
					SS4Util.writeLong(iEl, "E", endFrames.value());
				}
			});

			SS4Util.readChildren(tEl, "NON_COMPLETE_EVENTS").forEach(eEl -> {
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				
				for(int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					Long start = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
					
					Time startFrames = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
					SS4Util.writeLong(iEl, "S", startFrames.value());
					if (end != null) {
						Time endFrames = TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
						SS4Util.writeLong(iEl, "E", endFrames.value());
					}
				}
			});

			SS4Util.readChildren(tEl, "ENTERED_TEXT").forEach(eEl -> {
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				
				for(int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					Long start = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
					
					Time startFrames = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
					SS4Util.writeLong(iEl, "S", startFrames.value());
					if (end != null) {
						Time endFrames = TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(this.frameTimeUnit);
						SS4Util.writeLong(iEl, "E", endFrames.value());
					}
				}
			});
		}
		
	}

	// convert legacy phase code vid values to the current phase codes
	private void convertPhaseCodes() {
		// Remaps three legacy VID codes on the ENTITY items of every track to new codes that
		// depend on the track's FID.
		Element tracksEl = (Element) SS4Util.readChildOpt(this.dbEl, "TRACKS").orElse(null);
		
		for (Element tEl : SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList())) {
			
			String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);
			String repr = "Track " + repr(tEl, "FID");
			
			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);
				String erepr = repr + " entity " + repr(eEl, "ID");
				
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				
				for(int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					String irepr = erepr + " item";
					
					String txt = SS4Util.getCharacterDataFromElement(iEl);
					
					String vid = (String) SS4Util.readOpt(iEl, "VID").orElse(null);
					String newVid = vid;
					
					// On tracks 10000 and 10001, 400001 becomes 600000, 400002 becomes 600003, and
					// 400000 becomes 600002 for item text "Final Hold" or 600001 for "Initial
					// Hold". Other tracks follow the same pattern with 500000 to 500003, so
					// "400001" on track 25000 becomes "500000". A 400000 item with any other text,
					// or any other VID, is left as it is.
					if (!isBlank(vid)) {
						try {
							// A VID that does not parse as an int throws NumberFormatException,
							// and that item is skipped.
							int vidInt = Integer.valueOf(vid);
							
							// legacy hold vid: the item text tells final from initial hold
							if (vidInt == 400000) {
								if (txt.equals("Final Hold")) {
									// if gloss track
									if (fid.equals("10000") || fid.equals("10001")) {
										newVid = String.valueOf(600002);
									}
									// any other track
									else {
										newVid = String.valueOf(500002);
									}
								}
								// initial hold
								else if (txt.equals("Initial Hold")) {
									// if gloss track
									if (fid.equals("10000") || fid.equals("10001")) {
										newVid = String.valueOf(600001);
									}
									// any other track
									else {
										newVid = String.valueOf(500001);
									}
								}
							}
							else if (vidInt == 400001) {
								// if gloss track
								if (fid.equals("10000") || fid.equals("10001")) {
									newVid = String.valueOf(600000);
								}
								// any other track
								else {
									newVid = String.valueOf(500000);
								}
							} else if (vidInt == 400002) {
								// if gloss track
								if (fid.equals("10000") || fid.equals("10001")) {
									newVid = String.valueOf(600003);
								}
								// any other track
								else {
									newVid = String.valueOf(500003);
								}
							}
						} catch (NumberFormatException e) {
							// skip items whose VID is not numeric
							continue;
						}
						
						// Only items whose VID actually changed are written and reported.
						if (!newVid.equals(vid)) {
							SS4Util.write(iEl, "VID", newVid);
							addToModifications(0, irepr + " had phase code converted from legacy " + vid + " to correct phase code " + newVid, null);
						}
					}
				}
			});
		}
	}
	
	// convert ISDEFAULT attribute value to database-compatible IS_DEFAULT output
	private void convertIsDefaultSegmentTierFormat() {
		// ISDEFAULT becomes IS_DEFAULT "T" only for the exact string "true"; "TRUE", a blank value
		// or a missing attribute all give "F".
		Element partitionsEl = (Element) SS4Util.readChildOpt(this.glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
			String repr = "Partition " + repr(partitionEl, "LABEL");
						
			SS4Util.readChildren(partitionEl, "SEGMENT-TIER").forEach(tierEl -> {
				String trepr = repr + " segment tier " + repr(tierEl, "LABEL");
				
				String isDefault = (String) SS4Util.readOpt(tierEl, "ISDEFAULT").orElse(null);
				String isDefaultVal = isNotBlank(isDefault) && isDefault.equals("true") ? "T" : "F";
				tierEl.removeAttribute("ISDEFAULT");
				SS4Util.write(tierEl, "IS_DEFAULT", isDefaultVal);
				
				// A message is logged for every tier, including those whose attribute was missing,
				// in which case it shows "ISDEFAULT=null".
				addToModifications(0, trepr + " had \"ISDEFAULT=" + isDefault + "\" converted to \"IS_DEFAULT=" + isDefaultVal + "\"", null);
			});
		});
	}
	
}
