package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Checks gloss entities on tracks 10000 and 10001 against their dependent entities. It reports
 * problems through expect and records every rewrite through addToModifications.
 */
public class SS3_1Validator extends Validator {
	
	Element dbEl = null;
	HashMap<String, String> entityTrackMap = new HashMap<>();
	HashSet<String> deletedEntities = new HashSet<>();
	HashMap<String, Element> trackElements = new HashMap<>();
	HashMap<String, Element> entityElements = new HashMap<>();
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();
	SS3CodingScheme defScheme = null;
	
	/**
	 * Runs once for each ITEM of each live entity, and reads the lookup maps for IDs, track
	 * elements, entity elements and item lists. Those maps must be filled before the call.
	 */
	private SS3ValidatorConverterReturns validateAndCorrectDependents() {
		Element tracksEl = (Element) SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		
		SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
			String repr = "Track " + repr(tEl, "FID");
			String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);

			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String erepr = repr + " entity " + repr(eEl, "ID");
				String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);

				// Entities already in deletedEntities are passed over with all their items.
				if (deletedEntities.contains(eid)) {
					// Already deleted
					return;
				}
				
				SS4Util.readChildren(eEl, "ITEM").forEach(iEl -> {
					String irepr = erepr + " item";

					// Both S and E must be present. A missing one leaves null here, and longValue
					// then throws NullPointerException.
					Long start = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
					
					//make sure we use API for this since both start and end are in nanoseconds
					TimeRange.ABSOLUTE.time(start.longValue(), TimeUnit.NANOSECOND).to(TimeRange.ABSOLUTE.time(end.longValue(), TimeUnit.NANOSECOND));
					
					//text-only glosses on track 10000 skip the dependent checks
					boolean entityIsTextOnly = false;
					String textOnly = (String) SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
					if (isNotBlank(textOnly) && textOnly.equals("T"))
						entityIsTextOnly = true;
				
					// Track "10000" is checked only when the item is not marked TEXT_ONLY "T".
					// Track "10001" is checked whatever TEXT_ONLY says. TEXT_ONLY is read from the
					// item, so it can differ between items of one entity.
					if (isNotBlank(fid) && ((!entityIsTextOnly && fid.equals("10000")) || fid.equals("10001"))) {
						String glossPublicErrorString = getEntityPublicErrorString(eid, fid);
						Element propertiesEl = (Element) SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
						// When PROPERTIES is missing, every dependent check up to the compound
						// checks is skipped. The compound checks below still run.
						if (expect(propertiesEl != null, 10073, erepr + "missing PROPERTIES element.", null)) {

							String dependentGlossID = (String) SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
							String correspondingGlossEntityID = (String) SS4Util.readOpt(eEl,	"CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);

							if (isNotBlank(dependentGlossID)) {
								expect(entityTrackMap.containsKey(dependentGlossID), 10091,
										erepr + " references a gloss entity not found in any track: " + dependentGlossID,
										"The hand configuration needs to be reset for both hands for: " + glossPublicErrorString);
								
								if (isNotBlank(correspondingGlossEntityID)) {
									expect(entityTrackMap.containsKey(correspondingGlossEntityID), 10091,
											erepr + " references a gloss entity not found in any track: " + correspondingGlossEntityID,
											"The hand configuration needs to be reset for both hands for: " + glossPublicErrorString);
									
									// The pair checks below run only when both IDs name the same
									// entity.
									if (expect(dependentGlossID.equals(correspondingGlossEntityID), 10092,
											erepr + " has mismatching ID's for dependent gloss and corresponding gloss.",
											"The hand configuration needs to be reset for both hands for: " + glossPublicErrorString)) {

										Element dependentEl = entityElements.get(dependentGlossID);

										if (expect(dependentEl != null, 10093,
												"Entity {ID=" + dependentGlossID
														+ "} was not found, likely to have not been in a track.", null)) {

											String dep_eid = (String) SS4Util.readOpt(dependentEl, "ID").orElse(null);
											Element dependentPropertiesEl = (Element) SS4Util.readChildOpt(dependentEl, "PROPERTIES")
													.orElse(null);
											// The partner's track FID comes from entityTrackMap,
											// not from the track being walked.
											String dep_erepr = "Track {FID=\"" + (String) entityTrackMap.get(dep_eid)
													+ "\"}  entity " + repr(dependentEl, "ID");

											// The partner of a gloss on track 10000 lives on
											// 10001, and the reverse.
											String dep_fid = fid.equals("10000") ? "10001" : "10000";
											String depGlossPublicErrorString = getEntityPublicErrorString(dep_eid, dep_fid);
											

											String reverseDependentGlossID = (String) SS4Util.readOpt(dependentEl,	"DEPENDENT_GLOSS_ID").orElse(null);
											String reverseCorrespondingGlossEntityID = (String) SS4Util.readOpt(dependentEl,"CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);
											// The pairing must be mutual: the partner's
											// DEPENDENT_GLOSS_ID and CORRESPONDING_GLOSS_ENTITY_ID
											// must both equal this entity's ID.
											expect(eid.equals(reverseDependentGlossID) && eid.equals(reverseCorrespondingGlossEntityID),
													10094,
													erepr + " and " + dep_erepr
															+ " do not refer to each other as corresponding glosses correctly.",
													glossPublicErrorString + " and " + depGlossPublicErrorString
															+ " do not reference each other as dependents correctly.");

											String markedNumberHands = (String) SS4Util.readOpt(eEl, "MARKED_NUMBER_OF_HANDS")
													.orElse(null);
											String noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
											String sign = (String) SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
											String nameSign = (String) SS4Util.readOpt(propertiesEl, "NAME_SIGN").orElse(null);
											String passiveBaseArm = (String) SS4Util.readOpt(propertiesEl, "PASSIVE_BASE_ARM").orElse(null);
											
											String twoHandedHandshapes = (String) SS4Util.readOpt(propertiesEl, "TWOHANDED_HANDSHAPES")
													.orElse(null);
											String ndomHandStartEndHS = (String) SS4Util.readOpt(propertiesEl,
													"NDOM_HAND_START_END_HANDSHAPE").orElse(null);
											String domHandStartEndHS = (String) SS4Util.readOpt(propertiesEl,
													"DOM_HAND_START_END_HANDSHAPE").orElse(null);
											String startEndHS = (String) SS4Util.readOpt(propertiesEl, "START_END_HANDSHAPES")
													.orElse(null);

											String depMarkedNumberHands = (String) SS4Util.readOpt(dependentEl,
													"MARKED_NUMBER_OF_HANDS").orElse(null);
											String depNoOfHands = (String) SS4Util.readOpt(dependentPropertiesEl, "NO_OF_HANDS")
													.orElse(null);
											String depSign = (String) SS4Util.readOpt(dependentPropertiesEl, "SIGN").orElse(null);
											String depNameSign = (String) SS4Util.readOpt(dependentPropertiesEl, "NAME_SIGN")
													.orElse(null);
											String depPassiveBaseArm = (String) SS4Util.readOpt(dependentPropertiesEl, "PASSIVE_BASE_ARM").orElse(null);
											
											String depTwoHandedHandshapes = (String) SS4Util.readOpt(dependentPropertiesEl,
													"TWOHANDED_HANDSHAPES").orElse(null);
											String depNdomHandStartEndHS = (String) SS4Util.readOpt(dependentPropertiesEl,
													"NDOM_HAND_START_END_HANDSHAPE").orElse(null);
											String depDomHandStartEndHS = (String) SS4Util.readOpt(dependentPropertiesEl,
													"DOM_HAND_START_END_HANDSHAPE").orElse(null);
											String depStartEndHS = (String) SS4Util.readOpt(dependentPropertiesEl,
													"START_END_HANDSHAPES").orElse(null);

											// Each property is compared only when both sides are
											// non-blank. A blank value on either side passes
											// unchecked.
											if (isNotBlank(markedNumberHands) && isNotBlank(depMarkedNumberHands)) {
												expect(markedNumberHands.equals(depMarkedNumberHands), 10095,
														erepr + " and " + dep_erepr + " have mismatching values for marked number of hands.",
														"The information about whether there is a marked number of hands needs to be verified for: " + glossPublicErrorString);
											}
											if (isNotBlank(noOfHands) && isNotBlank(depNoOfHands)) {
												expect(noOfHands.equals(depNoOfHands), 10096,
														erepr + " and " + dep_erepr + " have mismatching values for number of hands.",
														glossPublicErrorString + " has invalid two-handed configuration.");
											}
											if (isNotBlank(sign) && isNotBlank(depSign)) {
												expect(sign.equals(depSign), 10097,
														erepr + " and " + dep_erepr + " have mismatching values for sign.",
														"The sign type needs to be verified for: " + glossPublicErrorString);
											}
											if (isNotBlank(nameSign) && isNotBlank(depNameSign)) {
												expect(nameSign.equals(depNameSign), 10098,
														erepr + " and " + dep_erepr + " have mismatching values for name sign.",
														"There may be an issue with the setting for \"Name sign\" for: " + glossPublicErrorString);
											}
											if (isNotBlank(passiveBaseArm) && isNotBlank(depPassiveBaseArm)) {
												expect(passiveBaseArm.equals(depPassiveBaseArm), 10099,
														erepr + " and " + dep_erepr + " have mismatching values for passive base arm.",
														"There may be an issue with the setting for \"Passive base arm\" for: " + glossPublicErrorString);
											}
											if (isNotBlank(twoHandedHandshapes) && isNotBlank(depTwoHandedHandshapes)) {
												expect(twoHandedHandshapes.equals(depTwoHandedHandshapes), 10100,
														erepr + " and " + dep_erepr
														+ " have mismatching values for twohanded handshapes.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											if (isNotBlank(ndomHandStartEndHS) && isNotBlank(depNdomHandStartEndHS)) {
												expect(ndomHandStartEndHS.equals(depNdomHandStartEndHS), 10101,
														erepr + " and " + dep_erepr
														+ " have mismatching values for ndom hand start end handshape.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											if (isNotBlank(domHandStartEndHS) && isNotBlank(depDomHandStartEndHS)) {
												expect(domHandStartEndHS.equals(depDomHandStartEndHS), 10102,
														erepr + " and " + dep_erepr
														+ " have mismatching values for dom hand start end handshape.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											if (isNotBlank(startEndHS) && isNotBlank(depStartEndHS)) {
												expect(startEndHS.equals(depStartEndHS), 10103,
														erepr + " and " + dep_erepr
														+ " have mismatching values for start end handshape.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											 String elLocked = (String) SS4Util.readOpt(eEl, "LOCKED_DOM_NDOM_ALIGNMENT").orElse(null);
											 String depLocked = (String) SS4Util.readOpt(dependentEl, "LOCKED_DOM_NDOM_ALIGNMENT").orElse(null);
											 
											 // A flag counts as matching only when both sides are
											 // "T" or both are "F". A blank or missing flag on
											 // either side is a mismatch, so "T" against an absent
											 // value is rewritten below.
											 boolean bothLocked = "T".equals(elLocked) && "T".equals(depLocked);
											 boolean bothUnlocked = "F".equals(elLocked) && "F".equals(depLocked);
											 boolean matchingLockedValues = bothLocked || bothUnlocked;
											 // itemElements must hold a non-empty list for both
											 // entities, or this stream or get(0) throws. Sorting
											 // by comp makes the first item's S and the last
											 // item's E the span of the entity. Comparing with
											 // Optional.equals treats two absent times as equal.
											 ArrayList<Element> elItemList = itemElements.get(eid)
														.stream().sorted(comp)
														.collect(Collectors.toCollection(ArrayList::new));
											 ArrayList<Element> depItemList = itemElements.get(dep_eid)
														.stream().sorted(comp)
														.collect(Collectors.toCollection(ArrayList::new));
											 int elItemListSize = elItemList.size();
											 int depItemListSize = depItemList.size();
											 Optional<Long> elStart = SS4Util.readLongOpt(elItemList.get(0), "S");
											 Optional<Long> depStart = SS4Util.readLongOpt(depItemList.get(0), "S");
											 Optional<Long> elEnd = SS4Util.readLongOpt(elItemList.get(elItemListSize - 1), "E");
											 Optional<Long> depEnd = SS4Util.readLongOpt(depItemList.get(depItemListSize - 1), "E");
											 boolean startsEqual = elStart.equals(depStart);
											 boolean endsEqual = elEnd.equals(depEnd);
											 // Only this entity's LOCKED_DOM_NDOM_ALIGNMENT is
											 // written here. The new value comes from the spans,
											 // not from either old flag: equal start and end gives
											 // "T", anything else gives "F".
											 if (!expect(matchingLockedValues, 10104,	erepr + " and " + dep_erepr + " have mismatching values for locked dom/ndom alignment.",
											 "It is necessary to verify/reset the relationship between the dominant and non-dominant hand (locked vs. unlocked) for: " + glossPublicErrorString, false)) {
												 /*
												  * Mismatching lock flags are corrected from the start and end times of the gloss and its dependent.
												  */
												 if (startsEqual && endsEqual) {
													 // equal start and end times: mark as locked
													 SS4Util.write(eEl, "LOCKED_DOM_NDOM_ALIGNMENT", "T");
													 // The change is recorded under code 20088 for "T"
													 // and 20089 for "F".
													 String str = erepr + " had LOCKED_DOM_NDOM_ALIGNMENT updated to \"T\" since the gloss and its dependent have equal start/end times.";
													 addToModifications(20088, str, null);
												 } else {
													 SS4Util.write(eEl, "LOCKED_DOM_NDOM_ALIGNMENT", "F");
													 String str = erepr + " had LOCKED_DOM_NDOM_ALIGNMENT updated to \"F\" since the gloss and its dependent have unequal start/end times.";
													 addToModifications(20089, str, null);
												 }
												 
											 }
											 else if (bothLocked) {
												 /*
												  * If the values are already matching and locked, the start and end frames
												  * of the gloss and its dependent have to match as well.
												  */
												 String str = "It is necessary to verify/reset the relationship between the dominant and non-dominant hand for: " + glossPublicErrorString + ". They appear to be set to be locked, which means that they should have the same start and end frames, but they do not.";
												 // Start and end are reported separately under the
												 // same code 10105, so a pair differing at both ends
												 // gives two reports.
												 expect(startsEqual, 10105, erepr + " and " + dep_erepr + " are locked but start/end times are not equal.", str);
												 expect(endsEqual, 10105, erepr + " and " + dep_erepr + " are locked but start/end times are not equal.", str);
											 }
										}
									}
								} else {
									String noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
									if ("1".equals(noOfHands)) {
										String lockedLeftRight = (String) SS4Util.readOpt(eEl,	"LOCKED_DOM_NDOM_ALIGNMENT").orElse(null);
										if (!"F".equals(lockedLeftRight)) {
											SS4Util.write(eEl, "LOCKED_DOM_NDOM_ALIGNMENT", "F");
											String str = erepr + " had LOCKED_DOM_NDOM_ALIGNMENT updated to \"F\" since it is one handed.";
											addToModifications(20090, str, null);
										}
									}
								}
							}

							// Begin checking for hand/handshape validity
							String dependentHandID = (String) SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID")
									.orElse(null);
							// A blank reference passes. A reference to an ID absent from
							// entityTrackMap is cleared to "" and logged, not left dangling.
							if (isNotBlank(dependentHandID) && !expect(entityTrackMap.containsKey(dependentHandID), 10106,
									erepr + " references a hand entity not found in any track: " + dependentHandID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
								String str = erepr + " had DEPENDENT_HAND_ID erased because it referenced an entity not found in any track.";
								addToModifications(20061, str, null);
							}
						
							String dependentHandshapeID = (String) SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID")
									.orElse(null);
							if (isNotBlank(dependentHandshapeID) && !expect(entityTrackMap.containsKey(dependentHandshapeID), 10107,
									erepr + " references a handshape entity not found in any track: "
											+ dependentHandshapeID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
								String str = erepr + " had DEPENDENT_HAND_SHAPE_ID erased because it referenced an entity not found in any track.";
								addToModifications(20062, str, null);
							}
							
							String dependentLocationID = (String) SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID")
									.orElse(null);
							if (isNotBlank(dependentLocationID) && !expect(entityTrackMap.containsKey(dependentLocationID), 10108,
									erepr + " references a location entity not found in any track: "
											+ dependentLocationID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_LOCATION_ID", "");
								String str = erepr + " had DEPENDENT_LOCATION_ID erased because it referenced an entity not found in any track.";
								addToModifications(20063, str, null);
							}
							
							String dependentSignTypeID = (String) SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID")
									.orElse(null);
							if (isNotBlank(dependentSignTypeID) && !expect(entityTrackMap.containsKey(dependentSignTypeID), 10109,
									erepr + " references a sign type entity not found in any track: "
											+ dependentSignTypeID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_SIGN_TYPE_ID", "");
								String str = erepr + " had DEPENDENT_SIGN_TYPE_ID erased because it referenced an entity not found in any track.";
								addToModifications(20064, str, null);
							}
							
							ArrayList<Element> elItemList = itemElements
									.get(eid);
							Element onset = null;
							Element initialHold = null;
							Element main = null;
							Element finalHold = null;
							Element offset = null;
							Element operativeStartItem = null;
							Element operativeEndItem = null;
							
							// Items are classified by their text, and every text other than the
							// four phase labels counts as main. If two items share a label, the
							// later one in the list wins, because this list is not sorted.
							for (Element item : elItemList) {
								String itemText = SS4Util.getCharacterDataFromElement(item);
								
								if (itemText.equals("Onset")) {
									onset = item;
								} else if (itemText.equals("Initial Hold")) {
									initialHold = item;
								} else if (itemText.equals("Final Hold")) {
									finalHold = item;
								} else if (itemText.equals("Offset")) {
									offset = item;
								} else {
									main = item;
								}
							}
							
							// The span used for the hand sync runs from the initial hold to the
							// final hold, falling back to the main item on either side. Onset and
							// offset are left out here and added back for the sign type below.
							if (initialHold != null) {
								operativeStartItem = initialHold;
							} else {
								operativeStartItem = main;
							}
							
							if (finalHold != null) {
								operativeEndItem = finalHold;
							} else {
								operativeEndItem = main;
							}
							
							Long entityStart = (Long) SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
							Long entityEnd = (Long) SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
							
							// Track 10000 uses hand track 10501 and handshape track 1000. Track
							// 10001 uses 10502 and 2000.
							String handTrackID = (fid.equals("10000")) ? "10501" : "10502";
							String hsTrackID = (fid.equals("10000")) ? "1000" : "2000";
							
							Element handTrackEl = trackElements.get(handTrackID);
							Element hsTrackEl = trackElements.get(hsTrackID);
							Element handEl = entityElements.get(dependentHandID);
							Element hsEl = entityElements
									.get(dependentHandshapeID);
							
							SS3Field hsField = defScheme.getField(hsTrackID);
							boolean anyHSValuesNotFound = false;
							
							ArrayList<Element> hsItemsList = itemElements
									.get(dependentHandshapeID);
							// The scan stops at the first handshape item whose VID has no value in
							// the handshape field of defScheme. An absent or empty list never
							// triggers erasure.
							if (hsItemsList != null && hsItemsList.size() > 0) {
								for (Element hsItemEl : hsItemsList) {
									String vid = SS4Util.read(hsItemEl, "VID");
									SS3FieldValue value = hsField.getFieldValue(vid);
									if (value == null) {
										anyHSValuesNotFound = true;
										break;
									}
								}
							}
							
							// The "(recovered)" test looks only at the main item's text.
							String entityText = SS4Util.getCharacterDataFromElement(main);
							
							// A main text starting with "(recovered)", or any handshape VID not
							// found in the scheme, clears both references and removes both
							// dependent entities. The two branches differ only in reason text,
							// codes and the public message.
							if (entityText.startsWith("(recovered)") || anyHSValuesNotFound) {
								//erase the dependent hand and handshape references, which point to recovered entities or to handshapes missing from the coding scheme
								int code = 0;
								String reason = null;
								
								if (entityText.startsWith("(recovered)")) {
									reason = "because it was incorrectly automatically added by a previous version of SignStream with the tag \"(recovered)\"";
									// dependentHandID and dependentHandshapeID were read before
									// these writes, so the messages and the handEl/hsEl lookups
									// still use the old IDs after the attributes are cleared.
									SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
									String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
									String public_str = "This gloss had its hand information erased " + reason + ": " + glossPublicErrorString;
									addToModifications(20065, str, public_str);
									
									SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
									str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
									public_str = "This gloss had its handshape information erased " + reason + ": " + glossPublicErrorString;
									addToModifications(20066, str, public_str);
									
									//then erase the dependent entities
									handTrackEl.removeChild(handEl);
									addToModifications(20067, "Hand entity " + dependentHandID + " was removed from Track {FID=" 
											+ handTrackID + "} " + reason, null);
									
									hsTrackEl.removeChild(hsEl);
									addToModifications(20068, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" 
											+ hsTrackID + "} " + reason, null);
								} else {
									reason = "because it references a handshape which is not found in the coding scheme.";
									SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
									String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
									addToModifications(20069, str, null);
									
									SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
									str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
									addToModifications(20070, str, null);
									
									//then erase the dependent entities
									handTrackEl.removeChild(handEl);
									addToModifications(20071, "Hand entity " + dependentHandID + " was removed from Track {FID=" 
											+ handTrackID + "} " + reason, null);
									
									hsTrackEl.removeChild(hsEl);
									addToModifications(20072, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" 
											+ hsTrackID + "} " + reason, null);
								}
								
							} else {
							
								ArrayList<Element> handList = itemElements.get(dependentHandID);
								if (handList != null) {
									ArrayList<Element> depHandItemList = handList.stream().sorted(comp)
											.collect(Collectors.toCollection(ArrayList::new));
									int depHandItemListSize = depHandItemList.size();
									
									Element dependentHandEl = entityElements.get(dependentHandID);
									String trackFID = entityTrackMap.get(dependentHandID);
									String dep_hand_erepr = "Track {FID=" + trackFID + "}  hand entity "
											+ repr(dependentHandEl, "ID");
									
									Element firstItem = depHandItemList.get(0);
									Element lastItem = depHandItemList.get(depHandItemListSize - 1);
		
									Long itemsStart = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(null);
									Long itemsEnd = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(null);
									
									String glossLocked = (String) SS4Util.readOpt(eEl, "LOCKED_GLOSS_PHON_ALIGNMENT")
											.orElse(null);
									String handLocked = (String) SS4Util.readOpt(handEl, "LOCKED_GLOSS_PHON_ALIGNMENT")
											.orElse(null);
									
									//if the gloss and its hand entity are both locked, sync the hand event times to the gloss
									if (isNotBlank(glossLocked) && isNotBlank(handLocked)
											&& glossLocked.equals("T") && handLocked.equals("T")) {
										if (!entityStart.equals(itemsStart)) {
											SS4Util.writeLong(firstItem, "S", entityStart);
											String str = dep_hand_erepr + " hands were locked but time was not synced, so it had start time synced to parent gloss.";
											String public_str = "This gloss had the start time on its hand event synced to the main event: " + glossPublicErrorString;
											addToModifications(20073, str, public_str);
										}
										if (!entityEnd.equals(itemsEnd)) {
											SS4Util.writeLong(lastItem, "E", entityEnd);
											String str = dep_hand_erepr + " hands were locked but time was not synced, so it had end time synced to parent gloss.";
											String public_str = "This gloss had the end time on its hand event synced to the main event: " + glossPublicErrorString;
											addToModifications(20074, str, public_str);
										}
									}
								}
							}
							
							// The sign type span is wider than the hand span and takes in onset
							// and offset. For example, with Onset 100–200, main 200–800 and Offset
							// 800–900, the hand is synced to 200–800 and the sign type to 100–900.
							if (onset != null) {
								operativeStartItem = onset;
							} else if (initialHold != null) {
								operativeStartItem = initialHold;
							} else {
								operativeStartItem = main;
							}
							
							if (offset != null) {
								operativeEndItem = offset;
							} else if (finalHold != null) {
								operativeEndItem = finalHold;
							} else {
								operativeEndItem = main;
							}
							
							entityStart = (Long) SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
							entityEnd = (Long) SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
							
							ArrayList<Element> signTypeList = itemElements.get(dependentSignTypeID);
							if (signTypeList != null) {
								
								ArrayList<Element> depSignTypeItemList = signTypeList.stream().sorted(comp)
										.collect(Collectors.toCollection(ArrayList::new));
								int depSignTypeItemListSize = depSignTypeItemList.size();
								
								Element dependentSignTypeEl = entityElements.get(dependentSignTypeID);
								String trackFID = entityTrackMap.get(dependentSignTypeID);
								String dep_signtype_erepr = "Track {FID=" + trackFID + "} sign type entity "
										+ repr(dependentSignTypeEl, "ID");
								
								Element firstItem = depSignTypeItemList.get(0);
								Element lastItem = depSignTypeItemList.get(depSignTypeItemListSize - 1);
		
								Long itemsStart = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(null);
								Long itemsEnd = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(null);
								
								//sync the sign type span to the full extent of the gloss
								if (!entityStart.equals(itemsStart)) {
									SS4Util.writeLong(firstItem, "S", entityStart);
									
									String str = dep_signtype_erepr + " had start time synced to parent gloss.";
									addToModifications(20075, str, null);
								}
								if (!entityEnd.equals(itemsEnd)) {
									SS4Util.writeLong(lastItem, "E", entityEnd);
									
									String str = dep_signtype_erepr + " had end time synced to parent gloss.";
									addToModifications(20076, str, null);
								}
							}
						}

						String compStartID = (String) SS4Util.readOpt(eEl, "COMP_START_ENTITY_ID").orElse(null);
						String compEndID = (String) SS4Util.readOpt(eEl, "COMP_END_ENTITY_ID").orElse(null);

						String str = "It appears this gloss should be part of a compound, but this connection is not set properly: " + glossPublicErrorString;
						// A blank or missing compound ID is not in deletedEntities, so it passes.
						// The back-reference is checked only when the partner entity exists and
						// its own reference is non-blank.
						if (expect(!deletedEntities.contains(compStartID), 10110,
								erepr + " references non-existent entity {ID=" + compStartID
										+ "} as its start compound.",
								null)) {

							Element compStartEl = entityElements.get(compStartID);
							if (compStartEl != null) {
								String matchingEndID = (String) SS4Util.readOpt(compStartEl,
										"COMP_END_ENTITY_ID").orElse(null);
								if (isNotBlank(matchingEndID)) {
									expect(matchingEndID.equals(eid), 10111,
											erepr + " references start compound entity {ID=" + compStartID
													+ "} which does not reference it back correctly as the compound end entity.",
											str);
								}
							}
						}

						if (expect(!deletedEntities.contains(compEndID), 10112,
								erepr + " references non-existent entity {ID=" + compEndID + "} as its end compound.",
								null)) {
							Element compEndEl = entityElements.get(compEndID);
							if (compEndEl != null) {
								String matchingStartID = (String) SS4Util.readOpt(compEndEl,
										"COMP_START_ENTITY_ID").orElse(null);
								if (isNotBlank(matchingStartID)) {
									expect(matchingStartID.equals(eid), 10113,
											erepr + " references end compound entity {ID=" + compEndID
													+ "} which does not reference it back correctly as the compound start entity.",
											str);
								}
							}
						}
					}
				});
			});
		});

		// Results are reported only through expect and addToModifications. The return value
		// carries nothing.
		return null;
	}
}
