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
import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Checks and repairs the links between gloss entities and the entities that depend on them,
 * working on the DOM under dbEl. The lookup fields must be filled before
 * validateAndCorrectDependents runs: entityTrackMap maps an entity ID to its track FID,
 * trackElements maps a track FID to its TRACK element, entityElements maps an entity ID to its
 * ENTITY element, and itemElements maps an entity ID to its ITEM elements.
 */
public class SS3Validator extends Validator {
    
    Element dbEl = null;
    HashMap<String, String> entityTrackMap = new HashMap<String, String>();
    HashSet<String> deletedEntities = new HashSet<String>();
    HashMap<String, Element> trackElements = new HashMap<String, Element>();
    HashMap<String, Element> entityElements = new HashMap<String, Element>();
    HashMap<String, ArrayList<Element>> itemElements = new HashMap<String, ArrayList<Element>>();
    /**
     * Must be assigned before validateAndCorrectDependents runs, because the handshape check calls
     * getField on it without a null test.
     */
    SS3CodingScheme defScheme3_3_5 = null;
    /**
     * Validate dependent elements, gloss entity start compound & end compound
     */
    private SS3ValidatorConverterReturns validateAndCorrectDependents() {
        /*
         * Check all dependents and start/end compound elements
         * for referential consistency. Ensure that for all dependents:
         * 1. corresponding dependent element from other hand exists (if applicable)
         * 2. values of markedNumberOfHands, twoHands, sign, nameSign, 
         * passiveBaseArm, twoHandedHandShapes, dom/ndom start end handshape
         * are the same between dependent elements on both hands (if applicable)
         * 3. trackID lookup on other dependent elements succeeds
         * 4. operative start/end frames match between dependents
         */
        Element tracksEl = (Element)SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
        // The loops go track, then entity, then ITEM, and all of the entity-level checks below sit
        // inside the ITEM loop. They therefore repeat once per item of an entity, and later passes
        // read values that earlier passes have already written.
        SS4Util.readChildren(tracksEl, "TRACK").forEach( (tEl) -> {
            String repr = "Track " + repr(tEl, "FID");
            String fid = (String)SS4Util.readOpt(tEl, "FID").orElse(null);
            SS4Util.readChildren(tEl, "ENTITY").forEach( (eEl) -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String eid = (String)SS4Util.readOpt(eEl, "ID").orElse(null);
                /*
                 * Skip entities that have been marked as deleted.
                 */
                if (deletedEntities.contains(eid)) {
                    // This return leaves the lambda for this entity only, so the remaining
                    // entities of the track are still visited.
                    return;
                }
                SS4Util.readChildren(eEl, "ITEM").forEach( (iEl) -> {
                    String irepr = erepr + " item";
                    Long start = (Long)SS4Util.readLongOpt(iEl, "S").orElse(null);
                    Long end = (Long)SS4Util.readLongOpt(iEl, "E").orElse(null);
                    TimeRange.ABSOLUTE.time(start, TimeUnit.NANOSECOND).to(TimeRange.ABSOLUTE.time(end, TimeUnit.NANOSECOND));
                    
                    /*
                     * For gloss/nonmanual entities, validate all dependent
                     * relationships and low-pri compound joins for referential integrity. 
                     */
                    boolean entityIsTextOnly = false;
                    // TEXT_ONLY is read from the item rather than the entity, and only the exact
                    // value "T" counts as text-only.
                    String textOnly = (String)SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
					if (isNotBlank(textOnly)) {
						if (textOnly.equals("T")) {
							entityIsTextOnly = true;
						}
					}
                    // Because && binds tighter than ||, the text-only flag exempts items in track
                    // 10000 only. Every item in track 10001 is checked whether it is text-only or
                    // not.
                    if (isNotBlank(fid) && (!entityIsTextOnly && fid.equals("10000") || fid.equals("10001"))) {	// manual or nonmanual
                        String glossPublicErrorString = getEntityPublicErrorString(eid, fid);      
                        Element propertiesEl = (Element)SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
                        // Only the dependent and phonological checks depend on PROPERTIES. The
                        // compound checks further down run even when this expect fails.
                        if (expect(propertiesEl != null,
                                10073, 
                                erepr + "missing PROPERTIES element.",
                                null
                            )
                           ) {
                            /*
                             * Check that dependent gloss and corresponding gloss point to elements that 
                             * exist, and they point at each other. Log errors if either is not found.
                             */
                            String dependentGlossID = (String)SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
                            String correspondingGlossEntityID = (String)SS4Util.readOpt(eEl, "CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);
                            // Everything about the corresponding gloss, including the one-handed
                            // lock reset in the else branch, runs only when a dependent gloss ID
                            // is set. An entity with no dependent gloss skips all of it.
                            if (isNotBlank(dependentGlossID)) {
                                expect(entityTrackMap.containsKey(dependentGlossID),
                                        10091, 
                                        erepr + " references a gloss entity not found in any track: " + dependentGlossID,
                                        "The hand configuration needs to be reset for both hands for: " + glossPublicErrorString
                                    );
                                if (isNotBlank(correspondingGlossEntityID)) {
                                    expect(entityTrackMap.containsKey(correspondingGlossEntityID),
                                            10091, 
                                            erepr + " references a gloss entity not found in any track: " + correspondingGlossEntityID,
                                            "The hand configuration needs to be reset for both hands for: " + glossPublicErrorString
                                        );
                                    // A failed lookup under 10091 does not stop the checks. Only
                                    // ID equality gates the pair comparison, and a missing partner
                                    // is then caught by 10093.
                                    if (expect(dependentGlossID.equals(correspondingGlossEntityID),
                                            10092, 
                                            erepr + " has mismatching ID's for dependent gloss and corresponding gloss.",
                                            "The hand configuration needs to be reset for both hands for: " + glossPublicErrorString
                                        )
                                    ) {
                                        /*
                                         * If dependent gloss exists in some track, get its entity element and make sure
                                         * that for a pair of glosses *from different tracks*, operative start/end frames match 
                                         */
                                        Element dependentEl = entityElements.get(dependentGlossID);
                                        if (expect(dependentEl != null,
                                                10093, 
                                                "Entity {ID=" + dependentGlossID + "} was not found, likely to have not been in a track",
                                                null
                                            )
                                        ) {
                                            String depEid = (String)SS4Util.readOpt(eEl, "ID").orElse(null);
                                            Element dependentPropertiesEl = (Element)SS4Util.readChildOpt(dependentEl, "PROPERTIES").orElse(null);
                                            String dep_erepr = "Track {FID=" + entityTrackMap.get(depEid) + "}  entity " + repr(dependentEl, "ID");
                                            
                                            // Public error string for the partner gloss, looked up in the other gloss track.
                                            String depFid = fid.equals("10000") ? "10001" : "10000";
                                            String depGlossPublicErrorString = getEntityPublicErrorString(depEid, depFid);    
                                            
                                            // Check dependent gloss's dependent gloss and corresponding gloss IDs to make sure
                                            // they point back at the current entity
                                            String reverseDependentGlossID = (String)SS4Util.readOpt(dependentEl, "DEPENDENT_GLOSS_ID").orElse(null);
                                            String reverseCorrespondingGlossEntityID = (String)SS4Util.readOpt(dependentEl, "CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);
                                            // Both back-references on the partner must equal this
                                            // entity's ID. A null on the partner side fails the
                                            // check rather than throwing.
                                            expect(eid.equals(reverseDependentGlossID) && eid.equals(reverseCorrespondingGlossEntityID),
                                                    10094, 
                                                    erepr + " and " + dep_erepr + " do not refer to each other as corresponding glosses correctly.",
                                                    glossPublicErrorString + " and " + depGlossPublicErrorString + " do not reference each other as dependents correctly."
                                                );
                                            
                                            // Check marked number of hands and number of hands, if both glosses have them.
                                            String markedNumberHands = (String)SS4Util.readOpt(eEl, "MARKED_NUMBER_OF_HANDS").orElse(null);
                                            String noOfHands = (String)SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                                            String depMarkedNumberHands = (String)SS4Util.readOpt(dependentEl, "MARKED_NUMBER_OF_HANDS").orElse(null);
                                            String depNoOfHands = (String)SS4Util.readOpt(dependentPropertiesEl, "NO_OF_HANDS").orElse(null);
                                            // This and the following property comparisons run only
                                            // when both sides are non-blank. A value that exists
                                            // on just one of the two glosses is never reported.
                                            if (isNotBlank(markedNumberHands) && isNotBlank(depMarkedNumberHands)) {
                                                expect(markedNumberHands.equals(depMarkedNumberHands),
                                                        10095, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for marked number of hands.",
                                                        "The information about whether there is a marked number of hands needs to be verified for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(noOfHands) && isNotBlank(depNoOfHands)) {
                                                expect(noOfHands.equals(depNoOfHands),
                                                        10096, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for number of hands.",
                                                        glossPublicErrorString + " has invalid two-handed configuration."
                                                    );
                                            }
                                            
                                            // Check sign, name sign and passive base arm
                                            String sign = (String)SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
                                            String nameSign = (String)SS4Util.readOpt(propertiesEl, "NAME_SIGN").orElse(null);
                                            String passiveBaseArm = (String)SS4Util.readOpt(propertiesEl, "PASSIVE_BASE_ARM").orElse(null);
                                            String depSign = (String)SS4Util.readOpt(dependentPropertiesEl, "SIGN").orElse(null);
                                            String depNameSign = (String)SS4Util.readOpt(dependentPropertiesEl, "NAME_SIGN").orElse(null);
                                            String depPassiveBaseArm = (String)SS4Util.readOpt(dependentPropertiesEl, "PASSIVE_BASE_ARM").orElse(null);
                                            if (isNotBlank(sign) && isNotBlank(depSign)) {
                                                expect(sign.equals(depSign),
                                                        10097, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for sign.",
                                                        "The sign type needs to be verified for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(nameSign) && isNotBlank(depNameSign)) {
                                                expect(nameSign.equals(depNameSign),
                                                        10098, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for name sign.",
                                                        "There may be an issue with the setting for \"Name sign\" for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(passiveBaseArm) && isNotBlank(depPassiveBaseArm)) {
                                                expect(passiveBaseArm.equals(depPassiveBaseArm),
                                                        10099, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for passive base arm.",
                                                        "There may be an issue with the setting for \"Passive base arm\" for: " + glossPublicErrorString
                                                    );
                                            }
                                            
                                            // Check two handed handshapes and lh / rh / dh start-end handshapes
                                            String twoHandedHandshapes = (String)SS4Util.readOpt(propertiesEl, "TWOHANDED_HADSHAPES").orElse(null);
                                            // The misspelled key TWOHANDED_HADSHAPES takes
                                            // precedence. The correctly spelled key is read only
                                            // when the misspelled one is absent entirely; a blank
                                            // value under it does not fall back, which differs
                                            // from the isBlank fallback used for the locked flag
                                            // below.
                                            if (twoHandedHandshapes == null) {
                                                twoHandedHandshapes = (String)SS4Util.readOpt(propertiesEl, "TWOHANDED_HANDSHAPES").orElse(null);
                                            }
                                            String leftHandStartEndHS = (String)SS4Util.readOpt(propertiesEl, "LEFT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String rightHandStartEndHS = (String)SS4Util.readOpt(propertiesEl, "RIGHT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String startEndHS = (String)SS4Util.readOpt(propertiesEl, "START_END_HANDSHAPES").orElse(null);
                                            String depTwoHandedHandshapes = (String)SS4Util.readOpt(dependentPropertiesEl, "TWOHANDED_HADSHAPES").orElse(null);
                                            if (depTwoHandedHandshapes == null) {
                                                depTwoHandedHandshapes = (String)SS4Util.readOpt(dependentPropertiesEl, "TWOHANDED_HANDSHAPES").orElse(null);
                                            }
                                            String depLeftHandStartEndHS = (String)SS4Util.readOpt(dependentPropertiesEl, "LEFT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String depRightHandStartEndHS = (String)SS4Util.readOpt(dependentPropertiesEl, "RIGHT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String depStartEndHS = (String)SS4Util.readOpt(dependentPropertiesEl, "START_END_HANDSHAPES").orElse(null);
                                            if (isNotBlank(twoHandedHandshapes) && isNotBlank(depTwoHandedHandshapes)) {
                                                expect(twoHandedHandshapes.equals(depTwoHandedHandshapes),
                                                        10100, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for twohanded handshapes.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(leftHandStartEndHS) && isNotBlank(depLeftHandStartEndHS)) {
                                                expect(leftHandStartEndHS.equals(depLeftHandStartEndHS),
                                                        10101, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for ndom hand start end handshape.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(rightHandStartEndHS) && isNotBlank(depRightHandStartEndHS)) {
                                                expect(rightHandStartEndHS.equals(depRightHandStartEndHS),
                                                        10102, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for dom hand start end handshape.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(startEndHS) && isNotBlank(depStartEndHS)) {
                                                expect(startEndHS.equals(depStartEndHS),
                                                        10103, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for start end handshape.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            
                                            // Check locked dom/ndom alignment property
                                            String elLocked = (String)SS4Util.readOpt(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
                                            // Here the misspelled LOCKED_LEF_RIGHT_ALIGNMENT also
                                            // wins, but a blank value falls back to the correctly
                                            // spelled key. All writes below use only the
                                            // misspelled key.
                                            if (isBlank(elLocked)) {
                                                elLocked = (String)SS4Util.readOpt(eEl, "LOCKED_LEFT_RIGHT_ALIGNMENT").orElse(null);
                                            }
                                            String depLocked = (String)SS4Util.readOpt(dependentEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
                                            if (isBlank(depLocked)) {
                                                depLocked = (String)SS4Util.readOpt(dependentEl, "LOCKED_LEFT_RIGHT_ALIGNMENT").orElse(null);
                                            }
                                            // Only "T"/"T" or "F"/"F" counts as a match. A missing
                                            // or other value on either side is treated as a
                                            // mismatch and leads to the correction below.
                                            boolean bothLocked = "T".equals(elLocked) && "T".equals(depLocked);
                                            boolean bothUnlocked = "F".equals(elLocked) && "F".equals(depLocked);
                                            boolean matchingLockedValues = bothLocked || bothUnlocked;
                                            
                                            // Check whether overall operative start/end times of gloss match those of dependent gloss
                                            ArrayList<Element> elItemList = itemElements.get(eid).stream()
                                                    .sorted(comp)
                                                    .collect(Collectors.toCollection( ArrayList::new ));
                                            ArrayList<Element> depItemList = itemElements.get(depEid).stream()
                                                    .sorted(comp)
                                                    .collect(Collectors.toCollection( ArrayList::new ));
                                            int elItemListSize = elItemList.size();
                                            int depItemListSize = depItemList.size();
                                            Optional<Long> elStart = SS4Util.readLongOpt(elItemList.get(0), "S");
                                            Optional<Long> depStart = SS4Util.readLongOpt(depItemList.get(0), "S");
                                            Optional<Long> elEnd = SS4Util.readLongOpt(elItemList.get(elItemListSize - 1), "E");
                                            Optional<Long> depEnd = SS4Util.readLongOpt(depItemList.get(depItemListSize - 1), "E");
                                            
                                            // These compare Optionals, so two missing values count
                                            // as equal. For example, if S is absent on both first
                                            // items, startsEqual is true.
                                            boolean startsEqual = elStart.equals(depStart);
                                            boolean endsEqual = elEnd.equals(depEnd);
                                            
                                            // Check locked conditions and fix any discrepancies
                                            if (!expect(matchingLockedValues,
                                                    10104, 
                                                    erepr + " and " + dep_erepr + " have mismatching values for locked dom/ndom alignment.",
                                                    "It is necessary to verify/reset the relationship between the dominant and non-dominant hand (locked vs. unlocked) for: " + glossPublicErrorString,
                                                    false
                                                  )
                                            ) {
                                                // Locked values disagree: lock this gloss if the start/end frames
                                                // are equal, otherwise unlock it
                                                if (startsEqual && endsEqual) {
                                                    SS4Util.write(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT", "T");
                                                    String str = erepr + " had LOCKED_LEF_RIGHT_ALIGNMENT updated to \"T\" since the gloss and its dependent have equal start/end times.";
                                                    addToModifications(20085, str, null);
                                                } else {
                                                    SS4Util.write(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT", "F");
                                                    String str = erepr + " had LOCKED_LEF_RIGHT_ALIGNMENT updated to \"F\" since the gloss and its dependent have unequal start/end times.";
                                                    addToModifications(20086, str, null);
                                                }
                                            } else {
                                                // Locked/unlocked match; check if locked but start/end times unequal,
                                                // an invalid encoding situation
                                                if (bothLocked) {
                                                    String str = "It is necessary to verify/reset the relationship between the dominant and non-dominant hand for: " + glossPublicErrorString + ". They appear to be set to be locked, which means that they should have the same start and end frames, but they do not.";
                                                    // Start and end are reported separately under the
                                                    // same code 10105, so a gloss whose start and end
                                                    // both differ is logged twice.
                                                    expect(startsEqual,
                                                        10105, 
                                                        erepr + " and " + dep_erepr + " are locked but start/end times are not equal.",
                                                        str
                                                      );
                                                    expect(endsEqual,
                                                        10105, 
                                                        erepr + " and " + dep_erepr + " are locked but start/end times are not equal.",
                                                        str
                                                      );
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // No corresponding gloss is set. If the value of NO_OF_HANDS is 1,
                                    // LOCKED_LEF_RIGHT_ALIGNMENT should always be false.
                                    String noOfHands = (String)SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                                    // "1".equals is null-safe, so a missing NO_OF_HANDS leaves the
                                    // lock flag untouched.
                                    if ("1".equals(noOfHands)) {
                                        String lockedLeftRight = (String)SS4Util.readOpt(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
                                        // Any value other than exactly "F", including a missing
                                        // one, is overwritten with "F" and logged as 20060.
                                        if (!"F".equals(lockedLeftRight)) {
                                            SS4Util.write(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT", "F");
                                            String str = erepr + " had LOCKED_LEF_RIGHT_ALIGNMENT updated to \"F\" since it is one handed.";
                                            addToModifications(20060, str, null);
                                        }
                                    }
                                }
                            }
                            // Check dependent hand ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentHandID = (String)SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID").orElse(null);
                            // Because of short-circuit evaluation, expect is only called for a
                            // non-blank ID. An unknown ID is cleared by writing an empty string
                            // rather than by removing the attribute.
                            if (isNotBlank(dependentHandID) && 
                                    !expect(entityTrackMap.containsKey(dependentHandID),
                                            10106, 
                                            erepr + " references a hand entity not found in any track: " + dependentHandID,
                                            null,
                                            false
                                        )
                               ) {
                                // The local dependentHandID keeps the old value after this write,
                                // and it is still the one used for the lookups and messages
                                // further down.
                                SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
                                String str = erepr + " had DEPENDENT_HAND_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20061, str, null);
                            }
                            
                            // Check dependent handshape ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentHandshapeID = (String)SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                            if (isNotBlank(dependentHandshapeID) &&
                                    !expect(entityTrackMap.containsKey(dependentHandshapeID),
                                        10107, 
                                        erepr + " references a handshape entity not found in any track: " + dependentHandshapeID,
                                        null,
                                        false
                                    )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
                                String str = erepr + " had DEPENDENT_HAND_SHAPE_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20062, str, null);
                            }
                            
                            // Check dependent location ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentLocationID = (String)SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID").orElse(null);
                            if (isNotBlank(dependentLocationID) && 
                                    !expect(entityTrackMap.containsKey(dependentLocationID),
                                            10108, 
                                            erepr + " references a location entity not found in any track: " + dependentLocationID,
                                            null,
                                            false
                                        )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_LOCATION_ID", "");
                                String str = erepr + " had DEPENDENT_LOCATION_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20063, str, null);
                            }
                            
                            // Check dependent sign type ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentSignTypeID = (String)SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                            if (isNotBlank(dependentSignTypeID) && 
                                    !expect(entityTrackMap.containsKey(dependentSignTypeID),
                                            10109, 
                                            erepr + " references a sign type entity not found in any track: " + dependentSignTypeID,
                                            null,
                                            false
                                        )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_SIGN_TYPE_ID", "");
                                String str = erepr + " had DEPENDENT_SIGN_TYPE_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20064, str, null);
                            }
                            
                            ArrayList<Element> elItemList = itemElements.get(eid);
                            Element onset = null;
                            Element initialHold = null;
                            Element main = null;
                            Element finalHold = null;
                            Element offset = null;
                            
                            Element operativeStartItem = null;
                            Element operativeEndItem = null;
                            
                            // Capture all relevant (ONSET, INITHELD, FINHELD, OFFSET + main) items of this element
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
                            
                            // Set operative start item to be INITHELD if present, otherwise 
                            // the main event item (onset is not relevant here)
                            if (initialHold != null) {
                                operativeStartItem = initialHold;
                            } else {
                                operativeStartItem = main;
                            }
                            
                            // Set operative end item to be FINHELD if present, otherwise
                            // the main event item (offset is not relevant here)
                            if (finalHold != null) {
                                operativeEndItem = finalHold;
                            } else {
                                operativeEndItem = main;
                            }
                            
                            // Capture overall operative start and end times of this entity
                            Long entityStart = (Long)SS4Util.readLongOpt(operativeStartItem, "S").
                                    orElse(null);
                            Long entityEnd = (Long)SS4Util.readLongOpt(operativeEndItem, "E").
                                    orElse(null);
                            
                            // Find dependent hand, handshape tracks
                            String handTrackID = fid.equals("10000") ? "10501" : "10502";
                            String hsTrackID = fid.equals("10000") ? "1000" : "2000";
                            Element handTrackEl = trackElements.get(handTrackID);
                            Element hsTrackEl = trackElements.get(hsTrackID);
                            // HashMap.get with a null key returns null here, so a blank dependent
                            // ID yields a null element rather than throwing.
                            Element handEl = entityElements.get(dependentHandID);
                            Element hsEl = entityElements.get(dependentHandshapeID);
                            
                            // For all items of the handshape entity, make sure the VID is
                            // found in the coding scheme
                            SS3Field hsField = defScheme3_3_5.getField(hsTrackID);
                            boolean anyHSValuesNotFound = false;
                            ArrayList<Element> hsItemsList = itemElements.get(dependentHandshapeID);
                            // A missing or empty handshape item list leaves anyHSValuesNotFound
                            // false. The loop stops at the first VID that the coding scheme field
                            // does not contain.
                            if (hsItemsList != null && hsItemsList.size() > 0) {
                                Iterator<Element> hsIter = hsItemsList.iterator();
                                while (hsIter.hasNext()) {
                                    Element hsItemEl = hsIter.next();
                                    String vid = SS4Util.read(hsItemEl, "VID");
                                    SS3FieldValue value = hsField.getFieldValue(vid);
                                    if (value == null) {
                                        anyHSValuesNotFound = true;
                                        break;
                                    }
                                }
                            }
                            
                            // If a handshape value is not in the coding scheme, or if the main item of the gloss
                            // has been marked as "(recovered)", remove the hand, handshape entities
                            // and their references.
                            String entityText = SS4Util.getCharacterDataFromElement(main);
                            // The "(recovered)" test takes precedence over an unknown handshape.
                            // It decides which modification codes (20065–20068 versus 20069–20072)
                            // and reasons are logged, and only the "(recovered)" branch records
                            // public messages.
                            if (entityText.startsWith("(recovered)") || anyHSValuesNotFound) {
                                int code = 0;
                                String reason = null;
                                if (entityText.startsWith("(recovered)")) {
                                    reason = "because it was incorrectly automatically added by a previous version of SignStream with the tag \"(recovered)\"";
                                    SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
                                    String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
                                    String public_str = "This gloss had its hand information erased " + reason + ": " + glossPublicErrorString;
                                    addToModifications(20065, str, public_str);

                                    SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
                                    str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
                                    public_str = "This gloss had its handshape information erased " + reason + ": " + glossPublicErrorString;
                                    addToModifications(20066, str, public_str);
                                    
                                    // These calls detach the elements from the DOM only.
                                    // entityElements, itemElements and entityTrackMap still hold
                                    // the removed entities, so later lookups by these IDs still
                                    // find them.
                                    handTrackEl.removeChild(handEl);
                                    addToModifications(20067, "Hand entity " + dependentHandID + " was removed from Track {FID=" + handTrackID + "} " + reason, null);
                                    
                                    hsTrackEl.removeChild(hsEl);
                                    addToModifications(20068, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" + hsTrackID + "} " + reason, null);
                                } else {
                                    reason = "because it references a handshape which is not found in the coding scheme.";
                                    SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
                                    String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
                                    addToModifications(20069, str, null);
                                    
                                    SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
                                    str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
                                    addToModifications(20070, str, null);
                                    
                                    handTrackEl.removeChild(handEl);
                                    addToModifications(20071, "Hand entity " + dependentHandID + " was removed from Track {FID=" + handTrackID + "} " + reason, null);
                                    
                                    hsTrackEl.removeChild(hsEl);
                                    addToModifications(20072, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" + hsTrackID + "} " + reason, null);
                                }
                                
                            } else {
                                // Proceed with verifying that start, end times of hand
                                // elements match the same operative times of the gloss.
                                ArrayList<Element> handList = itemElements.get(dependentHandID);
                                // With no hand items recorded, for example because the ID was
                                // blank or has just been cleared, the hand timing check is
                                // skipped.
                                if (handList != null) {
                                    ArrayList<Element> depHandItemList = handList.stream().
                                            sorted(comp).
                                            collect(Collectors.toCollection( ArrayList::new ));
                                    int depHandItemListSize = depHandItemList.size();
                                    
                                    Element dependentHandEl = entityElements.get(dependentHandID);
                                    String trackFID = entityTrackMap.get(dependentHandID);
                                    String dep_hand_erepr = "Track {FID=" + trackFID + "}  hand entity " + repr(dependentHandEl, "ID");
                                    
                                    Element firstItem = depHandItemList.get(0);
                                    Element lastItem = depHandItemList.get(depHandItemListSize - 1);
                                        
                                    Long itemsStart = (Long)SS4Util.readLongOpt(firstItem, "S").
                                            orElse(null);
                                    Long itemsEnd = (Long)SS4Util.readLongOpt(lastItem, "E").
                                            orElse(null);
                                    
                                    // Update start and end of hand if both gloss and hand are locked
                                    String str;
                                    String public_str;
                                    String glossLocked = (String)SS4Util.readOpt(eEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
                                    String handLocked = (String)SS4Util.readOpt(handEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
                                    // The hand is resynced only when both the gloss and the hand
                                    // have LOCKED_GLOSS_PHON_ALIGNMENT exactly "T".
                                    if (isNotBlank(glossLocked) && isNotBlank(handLocked) && glossLocked.equals("T") && handLocked.equals("T")) {
                                        // Only the first hand item's S and the last hand item's E
                                        // are moved, and inner item boundaries are left unchanged.
                                        // Example: initial hold S=1000 and final hold E=5200
                                        // against hand items spanning 900..5000 gives the first
                                        // hand item S=1000 and the last E=5200.
                                        if (!entityStart.equals(itemsStart)) {
                                            SS4Util.writeLong(firstItem, "S", entityStart);
                                            str = dep_hand_erepr + " hands were locked but time was not synced, so it had start time synced to parent gloss.";
                                            public_str = "This gloss had the start time on its hand event synced to the main event: " + glossPublicErrorString;
                                            addToModifications(20073, str, public_str);
                                        }
                                        if (!entityEnd.equals(itemsEnd)) {
                                            SS4Util.writeLong(lastItem, "E", entityEnd);
                                            str = dep_hand_erepr + " hands were locked but time was not synced, so it had end time synced to parent gloss.";
                                            public_str = "This gloss had the end time on its hand event synced to the main event: " + glossPublicErrorString;
                                            addToModifications(20074, str, public_str);
                                        }
                                    }
                                }
                            }
                            
                            // Set operative start item to be ONSET if present, otherwise test 
                            // INITHELD or the main event item
                            if (onset != null) {
                                operativeStartItem = onset;
                            } else if (initialHold != null) {
                                operativeStartItem = initialHold;
                            } else {
                                operativeStartItem = main;
                            }
                            
                            // Set operative end item to be OFFSET if present, otherwise
                            // test FINHELD or the main event item
                            if (offset != null) {
                                operativeEndItem = offset;
                            } else if (finalHold != null) {
                                operativeEndItem = finalHold;
                            } else {
                                operativeEndItem = main;
                            }
                            
                            // Capture overall operative start and end times of this entity
                            // (which now include ONSET or OFFSET items)
                            entityStart = (Long)SS4Util.readLongOpt(operativeStartItem, "S").
                                    orElse(null);
                            entityEnd = (Long)SS4Util.readLongOpt(operativeEndItem, "E").
                                    orElse(null);
                            
                            // Get sign type track elements
                            ArrayList<Element> signTypeList = itemElements.get(dependentSignTypeID);
                            // Unlike the hand, the sign type is synced without any lock check.
                            // Example: onset S=800 and offset E=6000 give the first sign type item
                            // S=800 and the last item E=6000.
                            if (signTypeList != null) {
                                
                                // Sort items by start time
                                ArrayList<Element> depSignTypeItemList = signTypeList.stream().
                                        sorted(comp).
                                        collect(Collectors.toCollection( ArrayList::new ));
                                int depSignTypeItemListSize = depSignTypeItemList.size();
                                
                                Element dependentSignTypeEl = entityElements.get(dependentSignTypeID);
                                String trackFID = entityTrackMap.get(dependentSignTypeID);
                                String dep_signtype_erepr = "Track {FID=" + trackFID + "} sign type entity " + repr(dependentSignTypeEl, "ID");
                                
                                // Get start and end of full span of sign type entity
                                Element firstItem = depSignTypeItemList.get(0); 
                                Element lastItem = depSignTypeItemList.get(depSignTypeItemListSize - 1);
                                
                                Long itemsStart = (Long)SS4Util.readLongOpt(firstItem, "S").
                                        orElse(null);
                                Long itemsEnd = (Long)SS4Util.readLongOpt(lastItem, "E").
                                        orElse(null);
                                
                                // Sync the start and end of the sign type entity to those of the gloss
                                String str;
                                if (!entityStart.equals(itemsStart)) {
                                    SS4Util.writeLong(firstItem, "S", entityStart);
                                    str = dep_signtype_erepr + " had start time synced to parent gloss.";
                                    addToModifications(20075, str, null);
                                }
                                if (!entityEnd.equals(itemsEnd)) {
                                    SS4Util.writeLong(lastItem, "E", entityEnd);
                                    str = dep_signtype_erepr + " had end time synced to parent gloss.";
                                    addToModifications(20076, str, null);
                                }
                            }
                        }
                        
                        // Check compound relations
                        String compStartID = (String)SS4Util.readOpt(eEl, "COMP_START_ENTITY_ID").orElse(null);
                        String compEndID = (String)SS4Util.readOpt(eEl, "COMP_END_ENTITY_ID").orElse(null);
                        
                        // The same public message is shared by the start and end compound checks.
                        String str = "It appears this gloss should be part of a compound, but this connection is not set properly: " + glossPublicErrorString;
                        
                        // HashSet.contains(null) is false, so a missing compound ID passes this
                        // check. The following get then returns null and nothing further is
                        // checked.
                        if (expect(!deletedEntities.contains(compStartID),
                                10110, 
                                erepr + " references non-existent entity {ID=" + compStartID + "} as its start compound.",
                                null
                            )
                        ) {
                            Element compStartEl = entityElements.get(compStartID);
                            
                            if (compStartEl != null) {
                                String matchingEndID = (String)SS4Util.readOpt(compStartEl, "COMP_END_ENTITY_ID").orElse(null);
                                // if the other end has not been set, let's assume that it's just
                                // that link that has been broken and ignore this error
                                if (isNotBlank(matchingEndID)) {
                                    expect(matchingEndID.equals(eid),
                                            10111, 
                                            erepr + " references start compound entity {ID=" + compStartID + "} which does not reference it back correctly as the compound end entity.",
                                            str
                                        );
                                }
                            }
                        }
                        if (expect(!deletedEntities.contains(compEndID),
                                10112, 
                                erepr + " references non-existent entity {ID=" + compEndID + "} as its end compound.",
                                null
                            )
                        ) {
                            Element compEndEl = entityElements.get(compEndID);
                            if (compEndEl != null) {
                                String matchingStartID = (String)SS4Util.readOpt(compEndEl, "COMP_START_ENTITY_ID").orElse(null);
                                // if the other end has not been set, let's assume that it's just
                                // that link that has been broken and ignore this error
                                if (isNotBlank(matchingStartID)) {
                                    expect(matchingStartID.equals(eid),
                                            10113, 
                                            erepr + " references end compound entity {ID=" + compEndID + "} which does not reference it back correctly as the compound start entity.",
                                            str
                                        );
                                }
                            }
                        }
                    }       // end main check for manual and nonmanual glosses
                });
                
            });
        });
        
        // Findings are recorded through expect and addToModifications, and this method always
        // returns null.
        return null;
    }
}
