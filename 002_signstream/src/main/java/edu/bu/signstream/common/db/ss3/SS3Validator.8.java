package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs corrections on an SS3 DOM. The lookup maps are read here and must already describe rootEl
 * and dbEl. correctParentEntities also updates entityElements and deletedEntities when it removes
 * entities.
 */
public class SS3Validator extends Validator {
    Element rootEl = null;
    Element dbEl = null;
    
    /**
     * A map of all entity ID keys to track ID values.
     */
    HashMap<String, String> entityTrackMap = new HashMap<>();
    
    /**
     * A set of IDs of entities which have been deleted.
     */
    HashSet<String> deletedEntities = new HashSet<>(); 

    /**
     * A map of participant IDs to participant elements.
     */
    HashMap<String, Element> participantElements = new HashMap<>(); 

    /**
     * A map of utterance FID keys to utterance elements.
     */
    HashMap<String, Element> utteranceElements = new HashMap<>();

    /**
     * A map of utterance FID keys to tier ID values.
     */
    HashMap<String, String> utteranceTierMap = new HashMap<>(); 

    /**
     * A map of entities IDs to utterance IDs.
     */
    HashMap<String, String> entityUtteranceMap = new HashMap<>(); 

    /**
     * A map of track ID keys to track element values.
     */
    HashMap<String, Element> trackElements = new HashMap<>(); 

    /**
     * A map of entity ID keys to Entity elements.
     */
    HashMap<String, Element> entityElements = new HashMap<>();

    /**
     * A map of entity ID keys to a list of corresponding ITEM elements.
     */
    HashMap<String, ArrayList<Element>> itemElements = new HashMap<>(); 

    /**
     * A map of tier ID keys to an IntervalSet of the utterances within the tier.
     */
    HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>(); 
             
    // ========================================================================================================================= //
    
    /**
     * Corrects an illegal SS3DB condition: invalid LOCATION entities which point to a region ID not found in the coding scheme. When such
     * a condition is detected the invalid LOCATION entity is removed to allow the database to remain valid.
     */
    private void correctRemoveInvalidLocationEntities() {
        // Only the tracks with FID 25000 and 25001 are checked, and either may be absent.
        Element domTrack = trackElements.get("25000");
        Element ndomTrack = trackElements.get("25001");
        
        if (domTrack == null && ndomTrack == null) return;
        
        // An ITEM's LOCATION_REGION_ID must be one of these keys to survive.
        HashMap<String, Region> regions = SS3Singleton.getLocationConfig().getRegions();
        
        List<Element> locationTrackElements = Stream.of(domTrack, ndomTrack).filter(Objects::nonNull).collect(Collectors.toList());
        
        for (Element trackEl : locationTrackElements) {
            ArrayList<Element> locEntitiesToDelete = new ArrayList<>();
            for (Element locEntityEl : SS4Util.readChildren(trackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                String locEntityID = SS4Util.readOpt(locEntityEl, "ID").orElse(null);
                List<Element> items = SS4Util.readChildren(locEntityEl, "ITEM").collect(Collectors.toList());
                for (int i=0; i<items.size(); i++) {
                    Element itemEl = items.get(i);
                    String locationRegionID = SS4Util.readOpt(itemEl, "LOCATION_REGION_ID").orElse(null);
                    // Blank IDs and "-1" are not checked against the coding scheme and never cause
                    // removal.
                    if (isNotBlank(locationRegionID) && !locationRegionID.equals("-1")
                            && !regions.containsKey(locationRegionID)) {
                        // An entity with several unknown regions is removed once, but one
                        // modification is logged per offending ITEM.
                        if (!locEntitiesToDelete.contains(locEntityEl)) {
                            locEntitiesToDelete.add(locEntityEl);
                        }
                        String message = "Location {ID=" + locEntityID + "} was deleted due to location region ID {ID=" + 
                                locationRegionID + " not being found in the coding scheme.";
                        addToModifications(20056, message, null);
                    }
                }
            }
            
            // Removal waits until every entity on the track has been scanned, so the children
            // being walked do not change mid-loop.
            for (Element locTrackEl : locEntitiesToDelete) {
                trackEl.removeChild(locTrackEl);
            }
        }
    }
    
    // ========================================================================================================================= //
    
    private void correctParentEntities() {
        // Sets or checks each entity's PARENT_ENTITY_ID from the utterance whose interval contains
        // it. It then spreads TAGGED_FOR_DELETION across the DEPENDENT_*_ID links, first upward
        // and then downward, and finally removes every tagged entity. The passes must keep this
        // order so removal sees tags from both propagation passes.
        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
        
        // First pass, counts how many utterances an ENTITY is contained within. If it is zero, an error is recorded and no
        // parent entity is set. If it is one parent ID is set to utterance ID. If it is greater than one an error is recorded
        // and no parent entity is set.
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
               
                String entityId = SS4Util.readOpt(eEl, "ID").orElse(null);
                // An entity missing from entityUtteranceMap gives a null utterance and a null
                // tier, and HashMap lookups with a null key return null. It is then tested against
                // an empty set, so a blank parent is reported as contained by no utterance.
                String assumedUID = entityUtteranceMap.get(entityId);
                String assumedTID = utteranceTierMap.get(assumedUID);
                
                if (deletedEntities.contains(entityId))
                    return;
                
                ArrayList<Element> itemsList = itemElements.get(entityId);
                // Entities without ITEM children get neither a parent nor an error.
                if (itemsList == null || itemsList.size() <= 0) return;
                // The span runs from S of the first ITEM to E of the last, so each itemElements
                // list must be in time order. For example, items 100–200 and 250–400 give 100–400.
                Element firstItem = itemsList.get(0);
                Element lastItem = itemsList.get(itemsList.size()-1);
                
                Long start = SS4Util.readLongOpt(firstItem, "S").orElse(null);
                Long end = SS4Util.readLongOpt(lastItem, "E").orElse(null);
                
                IntervalSet<String> tierUtterancesIntervalsSet = utteranceIntervals.get(assumedTID);
                if (tierUtterancesIntervalsSet == null) {
                    tierUtterancesIntervalsSet = new IntervalSet<>();
                }
                
                Interval entityInterval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
                
                // With INCLUSIVE, an entity that shares an endpoint with an utterance still counts
                // as contained. An absent result counts as no containing utterance.
                ArrayList<String> utteranceIDs = (ArrayList<String>) tierUtterancesIntervalsSet.testContains(entityInterval, Bound.INCLUSIVE).orElse(new ArrayList<>());
                
                int utteranceCount = utteranceIDs.size();
                
                String parentEntityID = SS4Util.readOpt(eEl, "PARENT_ENTITY_ID").orElse(null);
                // A blank parent is filled only when exactly one utterance contains the entity.
                // Zero or several containing utterances are recorded as errors, and the parent
                // stays blank.
                if (isBlank(parentEntityID)) {
                    if (utteranceIDs != null) {
                        if (utteranceCount == 0) {
                            // Entity is contained by no utterances.
                            String message = erepr + " is contained by no utterance. Parent entity was not set.";
                            addToErrors(10087, message, message, false);
                            
                        } else if (utteranceCount == 1) {
                            String utteranceID = utteranceIDs.get(0);
                            // Entity is contained by exactly one utterance
                            if (isNotBlank(utteranceID)) {
                                SS4Util.write(eEl, "PARENT_ENTITY_ID", utteranceID);
                                addToModifications(20057, erepr + " had PARENT_ENTITY_ID updated to: " + repr(utteranceID), null);
                            }
                        } else {
                            // Entity is contained by multiple utterances.
                            String message = erepr + " is contained by multiple utterances. Parent entity was not set.";
                            addToErrors(10088, message, message, false);
                        }
                    }
                } else {
                    // Parent entity ID is set. Evaluate it and correct if need be
                    if (utteranceCount == 1) {
                        String utteranceID = utteranceIDs.get(0);
                        if (isNotBlank(utteranceID)) {
                            // expect records error 10089 and returns false on a mismatch, so a
                            // wrong parent yields both an error and a modification.
                            if (!expect(parentEntityID.equals(utteranceID), 10089, 
                                    "Entity {ID=" + entityId + "} has reference to incorrect parent entity {ID=" + parentEntityID + "}", null, false)) {
                                SS4Util.write(eEl, "PARENT_ENTITY_ID", utteranceID);
                                addToModifications(20057, erepr + " had PARENT_ENTITY_ID updated to: " + utteranceID, null);
                            }
                        }
                    }
                }
            });
        });
        
        /*
         * Tags an ENTITY element for deletion when any of its dependent entities is tagged for deletion.
         */
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            // This pass runs once, in document order. A tag written here is seen by entities
            // visited later that depend on this one, but not by entities already visited.
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String entityId = SS4Util.readOpt(eEl, "ID").orElse(null);
                
                if (deletedEntities.contains(entityId))
                    return;
                
                String dependentHandID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID").orElse(null);
                String dependentHandshapeID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                String dependentLocationID = SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID").orElse(null);
                String dependentSignTypeID = SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                String dependentGlossID = SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
                
                Element depHandEl = null;
                Element depHandshapeEl = null;
                Element depLocationEl = null;
                Element depSignTypeEl = null;
                Element depGlossEl = null;
                
                if (isNotBlank(dependentHandID)) {
                    depHandEl = entityElements.get(dependentHandID);
                }
                
                if (isNotBlank(dependentHandshapeID)) {
                    depHandshapeEl = entityElements.get(dependentHandshapeID);
                }
                
                if (isNotBlank(dependentLocationID)) {
                    depLocationEl = entityElements.get(dependentLocationID);
                }
                
                if (isNotBlank(dependentSignTypeID)) {
                    depSignTypeEl = entityElements.get(dependentSignTypeID);
                }
                
                if (isNotBlank(dependentGlossID)) {
                    depGlossEl = entityElements.get(dependentGlossID);
                }
                
                if (depHandEl != null) {
                    String taggedValue = SS4Util.readOpt(depHandEl, "TAGGED_FOR_DELETION").orElse(null);
                    // Any non-blank TAGGED_FOR_DELETION on a dependent counts here, while the next
                    // pass spreads the tag only from entities whose value is exactly "T".
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }
                
                if (depHandshapeEl != null) {
                    String taggedValue = SS4Util.readOpt(depHandshapeEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }     
                
                if (depLocationEl != null) {
                    String taggedValue = SS4Util.readOpt(depLocationEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }    
                
                if (depSignTypeEl != null) {
                    String taggedValue = SS4Util.readOpt(depSignTypeEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }    
                
                if (depGlossEl != null) {
                    String taggedValue = SS4Util.readOpt(depGlossEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }    
            });
            
        });
        
        /*
         * Tags the dependent ENTITY elements of entities tagged for deletion.
         */
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String entityId = SS4Util.readOpt(eEl, "ID").orElse(null);
                
                if (deletedEntities.contains(entityId))
                    return;
                
                String dependentHandID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID").orElse(null);
                String dependentHandshapeID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                String dependentLocationID = SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID").orElse(null);
                String dependentSignTypeID = SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                String dependentGlossID = SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
                
                Element depHandEl = null;
                Element depHandshapeEl = null;
                Element depLocationEl = null;
                Element depSignTypeEl = null;
                Element depGlossEl = null;
                
                if (isNotBlank(dependentHandID)) {
                    depHandEl = entityElements.get(dependentHandID);
                }
                
                if (isNotBlank(dependentHandshapeID)) {
                    depHandshapeEl = entityElements.get(dependentHandshapeID);
                }
                
                if (isNotBlank(dependentLocationID)) {
                    depLocationEl = entityElements.get(dependentLocationID);
                }
                
                if (isNotBlank(dependentSignTypeID)) {
                    depSignTypeEl = entityElements.get(dependentSignTypeID);
                }
                
                if (isNotBlank(dependentGlossID)) {
                    depGlossEl = entityElements.get(dependentGlossID);
                }
                
                String taggedForDeletion = SS4Util.readOpt(eEl, "TAGGED_FOR_DELETION").orElse(null);
                // Only the exact value "T" spreads down to dependents. The deletion step below
                // removes entities with any non-blank value.
                if (taggedForDeletion != null && taggedForDeletion.equals("T")) {
                    if (depHandEl != null) {
                        SS4Util.write(depHandEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depHandshapeEl != null) {
                        SS4Util.write(depHandshapeEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depLocationEl != null) {
                        SS4Util.write(depLocationEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depSignTypeEl != null) {
                        SS4Util.write(depSignTypeEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depGlossEl != null) {
                        SS4Util.write(depGlossEl, "TAGGED_FOR_DELETION", "T");
                    }
                }
            });
        });
        
        // Deletes all ENTITY elements which have a TAGGED_FOR_DELETION value
        NodeList list = rootEl.getElementsByTagName("ENTITY");
        // Only size is read once: each removal moves i back, and once the list has shrunk, item()
        // returns null past its end, which the null check skips. This scans every ENTITY under
        // rootEl, not only those under TRACKS.
        int size = list.getLength();
        for (int i=0; i<size; i++) {
            Element entityEl = (Element)list.item(i);
            if (entityEl != null) {
                String tagged = SS4Util.readOpt(entityEl, "TAGGED_FOR_DELETION").orElse(null);
                if (!isBlank(tagged)) {
                    String eid = SS4Util.readOpt(entityEl, "ID").orElse(null);
                    if (isNotBlank(eid)) {
                        String trackID = entityTrackMap.get(eid);
                        // Tagged entities whose ID has no entry in entityTrackMap stay in the
                        // document.
                        if (isNotBlank(trackID)) {
                            Element trackEl = trackElements.get(trackID);
                            trackEl.removeChild(entityEl);
                            // The node list is live, so the next entity has moved to this index
                            i--;
                            // Dropping the entity from entityElements and adding it to
                            // deletedEntities means later lookups, and the deletedEntities checks
                            // in validateParticipantDominance, skip the removed node.
                            entityElements.remove(eid);
                            deletedEntities.add(eid);
                            addToModifications(20058, "Entity {ID=" + eid + "} was removed as it is part of a gloss or entity which is not properly contained by an utterance.", null);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Relies on PARENT_ENTITY_ID and deletedEntities, so it reflects only the parents set and the
     * entities removed before it runs.
     */
    private void validateParticipantDominance() {
        /*
         * Compares participant and gloss DOMINANCE attributes. If there is a mismatch between participant DOMINANCE
         * and a gloss DOMINANCE the gloss DOMINANCE is set to the participant DOMINANCE.
         */
        Element domTrack = trackElements.get("10000");
        // Only the tracks with FID 10000 and 10001 are checked, and either may be absent.
        Element ndomTrack = trackElements.get("10001");
        
        if (domTrack == null && ndomTrack == null) {
            return;
        }
        
        List<Element> glossTrackElements = Stream.of(domTrack, ndomTrack).filter(Objects::nonNull).collect(Collectors.toList());
        
        for (Element tEl : glossTrackElements) {
            String glossTrackID = SS4Util.readOpt(tEl, "FID").orElse(null);
            String repr = "Track " + repr(tEl, "FID");
            for (Element eEl : SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                String glossEID = SS4Util.readOpt(eEl, "ID").orElse(null);
                String erepr = repr + " entity " + repr(eEl, "ID");
                
                if (deletedEntities.contains(glossEID)) {
                    continue;
                }
                
                String dominance = SS4Util.readOpt(eEl, "DOMINANCE").orElse(null);
                
                // A missing DOMINANCE is reported but the entity is not skipped. A non-blank
                // participant DOMINANT_HAND below still fills it in, since that never equals null.
                expect(isNotBlank(dominance), 10090, erepr + " is missing a value for DOMINANCE.", null);
                
                String parentEntityID = SS4Util.readOpt(eEl, "PARENT_ENTITY_ID").orElse(null);
                if (isNotBlank(parentEntityID)) {
                    // PARENT_ENTITY_ID is looked up as an utterance FID, and the utterance's
                    // parent element supplies PARTICIPANT_ID.
                    Element utteranceEl = utteranceElements.get(parentEntityID);
                    if (utteranceEl != null) {
                        Element segmentEl = (Element)utteranceEl.getParentNode();
                        if (segmentEl != null) {
                            String participantID = SS4Util.readOpt(segmentEl, "PARTICIPANT_ID").orElse(null);
                            if (isNotBlank(participantID)) {
                                Element participantEl = participantElements.get(participantID);
                                if (participantEl != null) {
                                    String participantDominance = SS4Util.readOpt(participantEl, "DOMINANT_HAND").orElse(null);
                                    // The participant's value wins, and a blank DOMINANT_HAND
                                    // leaves the gloss as it is.
                                    if (isNotBlank(participantDominance) && !participantDominance.equals(dominance)) {
                                        SS4Util.write(eEl, "DOMINANCE", participantDominance);
                                        addToModifications(20059, 
                                                erepr + " had DOMINANCE value corrected to match its corresponding Participant.", null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
