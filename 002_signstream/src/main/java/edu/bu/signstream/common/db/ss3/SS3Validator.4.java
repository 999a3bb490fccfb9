package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Corrects an SS3 database DOM in place. Changes it makes are logged with addToModifications, and
 * problems it leaves alone with addToErrors or expect.
 */
public class SS3Validator extends Validator {
    Element dbEl = null;
    Element glossWindowEl = null;

    /**
     * Entity ID to the FID of the first track it was seen in. Entries are never removed, so later
     * passes check entityElements to tell whether an entity still exists.
     */
    HashMap<String, String> entityTrackMap = new HashMap<>();
    /**
     * IDs of entities removed by any correction. correctRemoveOutOfBoundsEntities skips every
     * entity whose ID is listed here.
     */
    HashSet<String> deletedEntities = new HashSet<>();
    HashMap<String, Element> utteranceElements = new HashMap<>();
    HashMap<String, String> utteranceTierMap = new HashMap<>();
    HashMap<String, String> entityUtteranceMap = new HashMap<>();
    HashMap<String, Element> trackElements = new HashMap<>();
    HashMap<String, Element> entityElements = new HashMap<>();
    /**
     * Entity ID to a track FID, compared against the FID of the track holding the entity. An ID
     * with no entry is treated as dangling.
     */
    HashMap<String, String> refEntities = new HashMap<>();
    /**
     * Counts every removal in correctDanglingEntities, including dependents removed along with an
     * entity. It is reported once, as 20026, only when nonzero.
     */
    private int corrected = 0;

    /**
     * Fills trackElements, entityElements and entityTrackMap. The other corrections look tracks
     * and entities up in these maps.
     */
    private void correctDuplicates() {
        // Duplicate entities to remove, mapped to the FID of the track holding them
        HashMap<Element, String> dupsToRemove = new HashMap<>();

        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
        for (Element tEl: SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList())) {
            // Check 1: If the entity is referenced from another Track, delete the Entity
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            // A track with a blank or repeated FID is reported and not registered, but its
            // entities are still scanned. For a repeated FID the map keeps the first track.
            if (expect(isNotBlank(fid), 10057, "Track missing FID.", null) &&
                    expect(!trackElements.containsKey(fid), 10058, repr + " has duplicate FID.", null)) {
                trackElements.put(fid, tEl);
            }
            for (Element eEl: SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toList())) {
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
                String erepr = repr + " entity " + repr(eEl, "ID");
                if (expect(isNotBlank(eid), 10059, repr + " entity missing ID.", null)) {
                    // The else below covers the Check 2 block. Check 2 therefore runs only when
                    // refEntities has no FID for this ID, or has this same track's FID.
                    String refTrackID = refEntities.get(eid);
                    if (isNotBlank(refTrackID) && !refTrackID.equals(fid)) {
                        // Once an ID is in deletedEntities, later copies that hit this branch are
                        // neither removed nor recorded.
                        if (!deletedEntities.contains(eid)) {
                            deletedEntities.add(eid);
                            dupsToRemove.put(eEl, fid);
                            addToModifications(20022,
                                    "Duplicate entityID " + eid + " was removed from track " + fid, null);
                        }
                    } else

                    // Check 2: record unique entities. A duplicate in another track is removed,
                    // a duplicate within the same track is reported as an error.
                    if (!entityElements.containsKey(eid)) {
                        entityElements.put(eid, eEl);
                        entityTrackMap.put(eid, fid);
                    } else {
                        String existingFID = entityTrackMap.get(eid);
                        if (!existingFID.equals(fid)) {
                            deletedEntities.add(eid);
                            dupsToRemove.put(eEl, fid);
                            addToModifications(20022,
                                    "Duplicate entityID " + eid + " was removed from track " + fid, null);
                        } else {
                            // Same-track duplicates are only reported. Both copies stay in the
                            // DOM, and the first one stays in entityElements.
                            addToErrors(10060, erepr + " has duplicate ID within the same track.", null);
                        }
                    }
                }
            }
        }

        // Removal waits until the scan ends. Each entity is removed through the track registered
        // under the FID it was found in.
        for(Map.Entry<Element, String> entry: dupsToRemove.entrySet()) {
            Element eEl = entry.getKey();
            String fid = entry.getValue();
            trackElements.get(fid).removeChild(eEl);
        }
    }


    /**
     * Runs two passes. First it removes unreferenced entities, together with their unreferenced
     * dependents, and repairs the glosses that pointed at them. Then it removes referenced
     * dependent-track entities that no surviving entity points to.
     */
    private void correctDanglingEntities() {
        for(Map.Entry<String, String> entry: entityTrackMap.entrySet()) {
            ArrayList<String> deleted = new ArrayList<>();

            String entityID = entry.getKey();
            String trackID = entry.getValue();
            Element entityEl = entityElements.get(entityID);
            Element trackEl = trackElements.get(trackID);
            Element referencingGlossEntityEl;
            String referencingEntityID;
            String dependentHandID;
            String dependentHandshapeID;
            String dependentLocationID;
            String dependentSignTypeID;
            String dependentGlossID;

            // Null when an earlier iteration already removed this entity as a dependent.
            // entityTrackMap still lists it.
            if (entityEl == null)
                continue;

            // An entity element has no reference from a signstream ref element. Erase it (entityEl, trackEl)
            if (refEntities.get(entityID) == null) {
                // The entity in question is a dangling entity. Delete it, and the dependencies it references.
                try {
                    // If the removal fails, the entity is not counted, and its dependents and
                    // referencing glosses are left untouched.
                    trackEl.removeChild(entityEl);
                    entityElements.remove(entityID);
                    deleted.add(entityID);
                } catch (Exception e) {
                    continue;
                }

                //If it is a dependent hand entity, remove the references to it.

                if (trackID.equals("10501") || trackID.equals("10502")) {
                    referencingGlossEntityEl = null;
                    for (Element el : entityElements.values()) {
                        String depHandID = SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);
                        if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
                            referencingGlossEntityEl = el;
                        }
                    }
                    if (referencingGlossEntityEl != null) {
                        referencingEntityID = SS4Util.readOpt(referencingGlossEntityEl, "ID").orElse(null);
                        // Remove references to Dependent Hand ID
                        SS4Util.write(referencingGlossEntityEl, "DEPENDENT_HAND_ID", "");
                        // Remove references to Dependent Hand Shape ID
                        SS4Util.write(referencingGlossEntityEl, "DEPENDENT_HAND_SHAPE_ID", "");

                        getEntityPublicErrorString(referencingEntityID, entityTrackMap.get(referencingEntityID));
                        String str = "Gloss {" + referencingEntityID
                                + "} had its DEPENDENT_HAND_ID and DEPENDENT_HAND_SHAPE_ID erased.";
                        addToModifications(20023, str, null);
                    }
                }

                // These reads must stay before the dependent removals below, which reassign
                // entityEl. A removed DOM node keeps its children, so reading it after removeChild
                // still works.
                dependentHandID = SS4Util.readOpt(entityEl, "DEPENDENT_HAND_ID").orElse(null);
                dependentHandshapeID = SS4Util.readOpt(entityEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                dependentLocationID = SS4Util.readOpt(entityEl, "DEPENDENT_LOCATION_ID").orElse(null);
                dependentSignTypeID = SS4Util.readOpt(entityEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                dependentGlossID = SS4Util.readOpt(entityEl, "DEPENDENT_GLOSS_ID").orElse(null);

                // Delete Dependent Hand Entity
                if (isNotBlank(dependentHandID) && refEntities.get(dependentHandID) == null) {
                    trackEl = trackElements.get("10501");
                    entityEl = entityElements.get(dependentHandID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandID);
                        entityElements.remove(dependentHandID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("10502");
                    entityEl = entityElements.get(dependentHandID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandID);
                        entityElements.remove(dependentHandID);
                    } catch (Exception e) {}
                }

                // Delete Dependent Handshape Entity
                if (isNotBlank(dependentHandshapeID) && refEntities.get(dependentHandshapeID) == null) {
                    // Handshape entities can be in one or both handshape tracks; it is not known which one holds it.
                    // The assumption is made here that entities in the two hand shape tracks with the same ID are the same entity.
                    trackEl = trackElements.get("1000");
                    entityEl = entityElements.get(dependentHandshapeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandshapeID);
                        entityElements.remove(dependentHandshapeID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("2000");
                    entityEl = entityElements.get(dependentHandshapeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandshapeID);
                        entityElements.remove(dependentHandshapeID);
                    } catch (Exception e) {}
                }

                // Delete Dependent Location Entity
                if (isNotBlank(dependentLocationID) && refEntities.get(dependentLocationID) == null) {
                    // Location entities can be in one or both hands. The assumption is that entities in the two location tracks with the same ID are the same entity.
                    trackEl = trackElements.get("25000");
                    entityEl = entityElements.get(dependentLocationID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentLocationID);
                        entityElements.remove(dependentLocationID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("25001");
                    entityEl = entityElements.get(dependentLocationID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentLocationID);
                        entityElements.remove(dependentLocationID);
                    } catch (Exception e) {}
                }

                // Delete Dependent Sign Type Entity
                if (isNotBlank(dependentSignTypeID) && refEntities.get(dependentSignTypeID) == null) {
                    // SignType entities can be in one or both hands. The assumption is that entities in the two sign type tracks with the same ID are the same entity.
                    trackEl = trackElements.get("26000");
                    entityEl = entityElements.get(dependentSignTypeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentSignTypeID);
                        entityElements.remove(dependentSignTypeID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("26001");
                    entityEl = entityElements.get(dependentSignTypeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentSignTypeID);
                        entityElements.remove(dependentSignTypeID);
                    } catch (Exception e) {}
                }

                // Clear references to the dependent gloss
                if (isNotBlank(dependentGlossID)) {
                    // If this gloss is an orphan in RH or LH, the reference from the other hand to this entity ostensibly does not make sense.
                    // Corresponding and dependent gloss could be in 10000 or 10001. Just check both cases.
                    if (trackID.equals("10000")) {
                        trackEl = trackElements.get("10001");
                    } else if (trackID.equals("10001")) {
                        trackEl = trackElements.get("10000");
                    }

                    // Only the corresponding gloss is repaired here. If it is itself unreferenced,
                    // it is handled as dangling in its own iteration.
                    Element corrGlsEntityEl = entityElements.get(dependentGlossID);
                    if (corrGlsEntityEl != null) {
                        String corrGlsEntityID = SS4Util.readOpt(corrGlsEntityEl, "ID").orElse(null);
                        if (refEntities.get(corrGlsEntityID) != null) {
                            // This gloss is not an orphan; the entity justifies its presence. The relation with the dropped/orphaned
                            // gloss is ostensibly incorrect. Remove it.
                            Element corrGlsTrackEl = trackElements.get(entityTrackMap.get(corrGlsEntityID));
                            String repr = "Track " + repr(corrGlsTrackEl, "FID");
                            String erepr = repr + " entity " + repr(corrGlsEntityEl, "ID");

                            // 1. Check if the gloss window item for the dependent/corresponding gloss has already been dropped, or is orphaned. If this is the case, drop its reference.
                            String corrGlsDependentGlossID = SS4Util.readOpt(corrGlsEntityEl, "DEPENDENT_GLOSS_ID").orElse(null);
                            // This test also matches the gloss just removed, since it had no
                            // reference.
                            if (isNotBlank(corrGlsDependentGlossID) && refEntities.get(corrGlsDependentGlossID) == null) {
                                SS4Util.write(corrGlsEntityEl, "DEPENDENT_GLOSS_ID", "");
                                SS4Util.write(corrGlsEntityEl, "CORRESPONDING_GLOSS_ENTITY_ID", "");
                                String str = erepr + " had dependent/corresponding gloss removed.";
                                addToModifications(20024, str, null);

                                // 1.2 The gloss window item has no dependent/corresponding gloss, but may be marked with 2 hands. Change the number of hands to 1.
                                Element propertiesEl = SS4Util.readChildOpt(corrGlsEntityEl, "PROPERTIES").orElse(null);
                                if (propertiesEl != null) {
                                    String noOfHands = SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                                    // An entity marked "2" hands whose partner gloss was cleared
                                    // drops to "1". Any other value is left as is.
                                    if ("2".equals(noOfHands)) {
                                        SS4Util.write(propertiesEl, "NO_OF_HANDS", "1");
                                        str = erepr + " had number of hands updated to \"1\" as its dependent/corresponding gloss is orphaned and/or dropped.";
                                        addToModifications(20025, str, null);
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Recording these IDs in deletedEntities keeps the bounds check from working on them
            // later.
            corrected += deleted.size();
            for (String e: deleted) {
                deletedEntities.add(e);
            }
        }

        // This pass must follow the first one. Referrers are looked for only among entities still
        // in entityElements, so a dependent whose only referrer was removed above is removed here.
        for(Map.Entry<String, String> entry: entityTrackMap.entrySet()) {
            ArrayList<String> deleted = new ArrayList<>();

            // Remove dependent entities that no other entity refers to.
            String entityID = entry.getKey();
            String trackID = entry.getValue();
            Element entityEl = entityElements.get(entityID);
            Element trackEl = trackElements.get(trackID);
            if (entityEl == null)
                continue;
            if (refEntities.get(entityID) != null) {
                switch (trackID) {
                    case "10501":
                    case "10502":
                        boolean orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHandID = SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);
                            if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
                                orphaned = false;
                            }
                        }

                        if (orphaned) {
                            // Unlike the first pass, there is no try/catch here, so a failed
                            // removeChild propagates out of the method.
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                    case "1000":
                    case "2000":
                        orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHSID = SS4Util.readOpt(el, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                            if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
                                orphaned = false;
                            }
                        }
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                    case "25000":
                    case "25001":
                        orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHSID = SS4Util.readOpt(el, "DEPENDENT_LOCATION_ID").orElse(null);
                            if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
                                orphaned = false;
                            }
                        }
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                    case "26000":
                    case "26001":
                        orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHSID = SS4Util.readOpt(el, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                            if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
                                orphaned = false;
                            }
                        }
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                }
            }
            corrected += deleted.size();
            for (String e: deleted)
                deletedEntities.add(e);
        }

        if (corrected != 0) {
            addToModifications(20026,
                    "Removed " + corrected + " dangling entities not referenced by any STATEMENT-FIELD.", null);
        }
    }

    /**
     * Deletes entities whose ITEM span is not covered by the utterances of the tier their assumed
     * utterance belongs to. Utterances are the gloss window items, grouped per partition segment
     * ID.
     */
    private void correctRemoveOutOfBoundsEntities() {
        HashMap<String, IntervalSet<String>> initialUtteranceIntervals = new HashMap<>();

        // 1. Process Temporal Partitions in Gloss Window
        //      1.1 Create interval set for each tier
        Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
        if (partitionsEl != null) {

            // Read TEMPORAL-PARTITION
            SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
                // Read TEMPORAL-PARTITION-SEGMENT
                SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach(tierEl -> {
                    // Segments with the same ID, in any partition, share one interval set.
                    String tid = SS4Util.readOpt(tierEl, "ID").orElse(null);

                    IntervalSet<String> tierUtterancesIntervalSet = initialUtteranceIntervals.get(tid);
                    if (tierUtterancesIntervalSet == null) {
                        tierUtterancesIntervalSet = new IntervalSet<>();
                        initialUtteranceIntervals.put(tid, tierUtterancesIntervalSet);
                    }

                    // Read all GLOSS-WINDOW-ITEM's belonging to TEMPORAL-PARTITION-SEGMENT
                    for (Element utteranceItem : SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").collect(Collectors.toCollection(ArrayList::new))) {
                        String uid = SS4Util.readOpt(utteranceItem, "ID").orElse(null);
                        Long itemStart = SS4Util.readLongOpt(utteranceItem, "S").orElse(null);
                        Long itemEnd = SS4Util.readLongOpt(utteranceItem, "E").orElse(null);
                        Interval interval = TimeRange.ABSOLUTE.time(itemStart, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(itemEnd, TimeUnit.TIMESTAMP, Rounding.FLOOR));
                        // Intervals are keyed by utterance ID, so overlap tests return utterance
                        // IDs that can be looked up in utteranceElements.
                        tierUtterancesIntervalSet.add(uid, interval, Bound.EXCLUSIVE);
                    }
                });
            });
        }


        // 2. Remove entities whose items lie outside of utterance bounds.
        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);

        List<Element> tracks = SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList());
        for (Element tEl: tracks) {
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

            List<Element> entities = SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toList());
            // The entities were copied into a list, so removing eEl from tEl below does not
            // disturb this loop.
            for (Element eEl: entities) {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
                // Skipping is by ID. A copy that correctDuplicates kept, under an ID it added to
                // deletedEntities, is also skipped.
                if (deletedEntities.contains(eid)) {
                    // This entity has already been deleted. Do not work on it or it may end up in other record sets.
                    continue;
                }

                // Check that the ITEM elements associated with this entity do not lie outside of the bounds of any utterance.
                List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
                ArrayList<Element> itemsList = new ArrayList<>();
                for (int i =0; i < items.size(); i++) {
                    Element iEl = items.get(i);
                    itemsList.add(iEl);
                }

                // Implied Utterance Interval set, generated from the Gloss Window above. Used in check #1 below
                String assumedUID = entityUtteranceMap.get(eid);
                String assumedTID = utteranceTierMap.get(assumedUID);
                IntervalSet<String> tierUtterancesIntervalsSet = initialUtteranceIntervals.get(assumedTID);
                if (tierUtterancesIntervalsSet == null) {
                    tierUtterancesIntervalsSet = new IntervalSet<>();
                }

                // Entities without ITEM children are never deleted by this check.
                if (itemsList != null && itemsList.size() > 0) {
                    Element firstItem = itemsList.get(0);
                    Element lastItem = itemsList.get(itemsList.size() - 1);
                    // The span follows document order: the first ITEM's S to the last ITEM's E,
                    // not the minimum and maximum over all items.
                    Long start = SS4Util.readLongOpt(firstItem, "S").orElse(null);
                    Long end = SS4Util.readLongOpt(lastItem, "E").orElse(null);
                    Long utteranceStart;
                    Long utteranceEnd;

                    // Interval spanned by the entity's items
                    Interval entityInterval;
                    boolean toDelete = false;

                    entityInterval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));

                    // 1. Check that entity doesn't lay outside of any utterance.
                    ArrayList<String> utteranceIDsOverlapping = tierUtterancesIntervalsSet.testOverlap(entityInterval, Bound.INCLUSIVE).orElse(new ArrayList<>());
                    int sizeOverlapping = utteranceIDsOverlapping.size();
                    if (sizeOverlapping == 0) {
                        // The entity overlaps no utterance.
                        addToModifications(20027,
                                erepr + " is contained by no utterance bounds. It was deleted.", null);
                        toDelete = true;
                    } else if (sizeOverlapping == 1) {
                        // The entity overlaps exactly 1 utterance.
                        // The normal case of this is that the entity lies cleanly within it.
                        String utteranceIDOverlapping = utteranceIDsOverlapping.get(0);
                        Element utteranceEl = utteranceElements.get(utteranceIDOverlapping);
                        utteranceStart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
                        utteranceEnd = SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
                        // With utterance S=100 and E=500, an entity spanning 100..500 is kept,
                        // while 90..400 or 120..520 is deleted. A missing S or E here throws
                        // NullPointerException on unboxing.
                        if (utteranceStart > start || utteranceEnd < end) {
                            // The entity overlaps some space with no utterance.
                            toDelete = true;
                            addToModifications(20028,
                                    erepr + " is partially outside of utterance bounds. It was deleted.", null);
                        }
                    } else {
                        ArrayList<Element> utteranceEls = new ArrayList<>();
                        for (String s: utteranceIDsOverlapping) {
                            utteranceEls.add(utteranceElements.get(s));
                        }
                        // The entity overlaps multiple utterances.
                        for (int i = 1; i < sizeOverlapping; i++) {
                            Element previousUtteranceEl = utteranceEls.get(i-1);
                            Element nextUtteranceEl = utteranceEls.get(i);
                            Long previousUtteranceEnd = SS4Util.readLongOpt(previousUtteranceEl, "E").orElse(null);
                            Long nextUtteranceStart = SS4Util.readLongOpt(nextUtteranceEl, "S").orElse(null);
                            if (nextUtteranceStart > previousUtteranceEnd) {
                                // The entity overlaps spaces without utterances in-between them. Delete it.
                                toDelete = true;
                                addToModifications(20029,
                                        erepr + " is outside of utterance bounds. It was deleted.", null);
                            }
                        }
                    }

                    // The entity is removed from the DOM and from entityElements. Its ID stays in
                    // entityTrackMap.
                    if (toDelete) {
                        deletedEntities.add(eid);
                        entityElements.remove(eid);
                        tEl.removeChild(eEl);
                    }

                }
            }
        }
    }
}
