package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * Process for validating SS3 XML.
 *
 */
public class SS3Validator extends Validator {

    Element rootEl = null;
    Element glossWindowEl = null;
    
    Long timestep;
    Long duration;
    
    HashMap<String, String> entityTrackMap = new HashMap<String, String>();

    HashSet<String> deletedEntities = new HashSet<String>();
    
    HashMap<String, Element> participantElements = new HashMap<String, Element>();

    // segment tier ID -> IntervalSet of all the utterances in that tier
    HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<String, IntervalSet<String>>();

    private String DEFAULT_PARTICIPANT_ID = "800";
    private String DEFAULT_PARTICIPANT_LABEL = "RightHandParticipant";
    
    /**
     * Walks every temporal partition, segment tier, statement field and utterance under
     * glossWindowEl. Problems are reported through expect, and participant IDs and utterance times
     * are rewritten in place, with each change logged through addToModifications. rootEl,
     * glossWindowEl, timestep, duration, entityTrackMap, deletedEntities and participantElements
     * must be set before this runs.
     */
    private SS3ValidatorConverterReturns validateUtterances() {
        Element partitionsEl = (Element) SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
        // Without TEMPORAL-PARTITIONS nothing below runs; the method returns null in every case.
        if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
            SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach((partitionEl) -> {
                String internal_repr = "Temporal Partition "+repr(partitionEl, "ID");
                String repr = "Temporal Partition "+repr(partitionEl, "LABEL");

                String pid = (String) SS4Util.readOpt(partitionEl, "ID").orElse(null);
                // The result of expect is not used, so a partition without an ID is still walked,
                // and its later messages show null for the ID.
                expect(isNotBlank(pid), 10042, "Temporal Partition missing ID.", null);

                String partitionLabel =  (String) SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
                expect(isNotBlank(partitionLabel), 10044, "Temporal Partition "+pid+" missing LABEL.", "A temporal partition is missing a label.");
                
                SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach((tierEl) -> {
                    String internal_trepr = internal_repr+" Segment Tier "+repr(tierEl, "ID");
                    String trepr = repr+" Segment Tier "+repr(tierEl, "LABEL");

                    String tid = (String) SS4Util.readOpt(tierEl, "ID").orElse(null);
                    expect(isNotBlank(tid), 10045, internal_repr+" Segment Tier missing ID.", repr+" Segment Tier missing ID.");

                    String partition = null;
                    if ( partitionLabel != null ) {
                        partition = "Temporal Partition ("+partitionLabel+") ";
                    }
                    
                    String segmentLabel =  (String) SS4Util.readOpt(tierEl, "LABEL").orElse(null);
                    expect(isNotBlank(segmentLabel), 10047, "Temporal Partition "+pid+" Segment Tier "+tid+
                           " missing LABEL.", "A segment tier is missing a label.");
                    
                    String participantID = (String) SS4Util.readOpt(tierEl, "PARTICIPANT_ID").orElse(null);
                    // Handle missing participant on a segment tier -- if there is only one participant in the host, add it. If zero,
                    // add the default.
                    if ( isBlank(participantID) ) {
                        // Nothing is filled in unless the root has REFERENCES with PARTICIPANTS.
                        // The count comes from participantElements, not from that element, so the
                        // map must already be filled. With two or more participants the tier is
                        // left blank.
                        Element refsEl = (Element) SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);
                        if (refsEl != null) {
                            Element participantsEl = (Element) SS4Util.readChildOpt(refsEl, "PARTICIPANTS").orElse(null);
                            if (participantsEl != null) {
                                int size = participantElements.size();
                                if ( size == 0 ) {
                                    if ( addDefaultParticipant(participantsEl) ) {
                                        String str = "The default participant "+DEFAULT_PARTICIPANT_LABEL+" was added.";
                                        addToModifications(20030, str, str);
                                    }
                                    // The default ID is written even when addDefaultParticipant
                                    // returns false; 20030 is recorded only when it returns true.
                                    SS4Util.write(tierEl, "PARTICIPANT_ID", DEFAULT_PARTICIPANT_ID);
                                    String str = "This segment tier had a missing associated participant, so it was automatically set to "+
                                               DEFAULT_PARTICIPANT_LABEL+": " + trepr;
                                    addToModifications(20031, str, str);                                    
                                }
                                else if ( size == 1 ) {
                                    // The map holds exactly one entry here, so the first entry is
                                    // the only participant.
                                    Map.Entry<String, Element> participant = participantElements.entrySet().iterator().next();
                                    String existingParticipantID = participant.getKey();
                                    Element existingParticipantEl = participant.getValue();
                                    String existingParticipantLabel = (String) SS4Util.readOpt(existingParticipantEl, "LABEL").orElse(null);
                                    SS4Util.write(tierEl, "PARTICIPANT_ID", existingParticipantID);
                                    String str = "This segment tier had a missing associated participant, so it was automatically set to "+
                                               existingParticipantLabel+": " + trepr;
                                    addToModifications(20087, str, null);
                                }
                            }
                        }
                    }

                    SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach((stmtFieldEl) -> {
                        String internal_srepr = internal_trepr+"statement field "+repr(stmtFieldEl, "FIELD-ID");
                        String srepr = trepr+" statement field "+repr(stmtFieldEl, "FIELD-ID");

                        String fid = (String)SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
                        expect(isNotBlank(fid), 10048, internal_trepr+" statement field has missing ID.",
                               trepr+" statement field has missing ID.");

                        String eids = (String)SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
                        if (expect(eids != null, 10049, internal_srepr+" missing ENTITY-IDS.",
                                   srepr+" missing ENTITY-IDS.")) {
                            if (!eids.equals("")) {
                                // An empty ENTITY-IDS means no references. IDs are split on
                                // exactly a comma followed by a space, so "a,b" is checked as a
                                // single ID.
                                for (String eid : eids.split(", ")) {
                                    // Entities listed as deleted are skipped rather than reported
                                    // as missing from every track.
                                    if (!deletedEntities.contains(eid)) {
                                        expect(entityTrackMap.containsKey(eid), 10061, 
                                               internal_srepr+" references an entity not found in any track: "+eid,
                                               srepr+" references an entity not found in any track: "+eid);
                                    }
                                }
                            }
                        }
                    });

                    SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").forEach((utteranceEl) -> {

                        String internal_urepr = internal_trepr+" Utterance "+repr(utteranceEl, "ID");
                        String urepr = trepr+"Utterance "+repr(utteranceEl, "LABEL");

                        String uid = (String) SS4Util.readOpt(utteranceEl, "ID").orElse(null);

                        // Times are read here but checked only after the statement fields, so
                        // field problems are still reported for utterances without times.
                        Long start = (Long) SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
                        Long end = (Long) SS4Util.readLongOpt(utteranceEl, "E").orElse(null);

                        // Check the utterance's statement fields and their entity references.
                        SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach((stmtFieldEl) -> {
                            String internal_srepr = internal_trepr+"statement field "+repr(stmtFieldEl, "FIELD-ID");
                            String srepr = urepr+" statement field "+repr(stmtFieldEl, "FIELD-ID");

                            String fid = (String)SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
                            expect(isNotBlank(fid), 10054, internal_urepr+" statement field has missing ID.",
                                   urepr+" statement field has missing ID.");

                            String eids = (String)SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
                            if (expect(eids != null, 10055, internal_srepr+" missing ENTITY-IDS attribute.",
                                       srepr+" missing ENTITY-IDS attribute.")) {
                                if (!eids.equals("")) {
                                    for (String eid : eids.split(", ")) {
                                        if (!deletedEntities.contains(eid)) {
                                            expect(entityTrackMap.containsKey(eid), 10061, 
                                                   internal_srepr+" references an entity not found in any track: "+eid,
                                                   srepr+" references an entity not found in any track: "+eid);
                                        }
                                    }
                                }
                            }
                        });


                        // The && short-circuits, so a missing end is only reported when the start
                        // is present. If either is missing, the utterance is neither adjusted nor
                        // added to an interval set.
                        if (expect(start != null, 10062, internal_urepr+" missing start time.",
                                   urepr+" missing start time.") &&
                            expect(end != null, 10063, internal_urepr+" missing end time.",
                                   urepr+" missing end time.")) {

                            // Check for boundary issues -- if the start/end times don't fall on a timestep, round them down.
                            long roundedDownTime = -1;

                            // This unboxes timestep, so it must be set and non-zero. For
                            // non-negative times the integer division floors: start 100 with
                            // timestep 33 gives 3 * 33 = 99.
                            if (start % timestep != 0) {
                                roundedDownTime = (start / timestep) * timestep;
                                addToModifications(20032, urepr+" had start time rounded down from "+repr(""+start)+" -> "+repr(""+roundedDownTime), null);
                                SS4Util.writeLong(utteranceEl, "S", roundedDownTime);
                                start = roundedDownTime;
                            }

                            // Shift the start time back by one timestep when the result stays above 0.
                            roundedDownTime = start - timestep;
                            if ( roundedDownTime > 0 ) {
                               addToModifications(20033, urepr+" had start time auto-corrected from "+repr(""+start)+" -> "+repr(""+roundedDownTime), null);
                               SS4Util.writeLong(utteranceEl, "S", roundedDownTime);
                               start = roundedDownTime;
                            }

                            if (end % timestep != 0) {
                                roundedDownTime = (end / timestep) * timestep;
                                addToModifications(20034, urepr+" had end time rounded down from "+repr(""+end)+" -> "+repr(""+roundedDownTime), null);
                                SS4Util.writeLong(utteranceEl, "E", roundedDownTime);
                                end = roundedDownTime;
                            }

                            // This is the same one-step shift as for the start: with timestep 33,
                            // end 200 rounds to 198 and then becomes 165. An end of 33 or less
                            // stays where it is.
                            roundedDownTime = end - timestep;
                            if ( roundedDownTime > 0 ) {
                               addToModifications(20035, urepr+" had end time auto-corrected from "+repr(""+end)+" -> "+repr(""+roundedDownTime), null);
                               SS4Util.writeLong(utteranceEl, "E", roundedDownTime);
                               end = roundedDownTime;
                            }

                            // This runs after the shift, so only an end still at or past the
                            // duration is clamped. With duration 1000 and timestep 33 the new end
                            // is 967, which need not be a multiple of the timestep.
                            if ( end >= duration ) {
                               long newEnd = duration - timestep;
                               addToModifications(20036, urepr+" had end time adjusted down from "+repr(""+end)+" -> "+repr(""+newEnd)+" because it exceeded the video duration.", null);
                               SS4Util.writeLong(utteranceEl, "E", newEnd);
                               end = newEnd;
                            }

                            
                            // These checks see the adjusted times. The clamp above keeps end below
                            // duration, but start is never clamped and can still exceed it.
                            expect(start >= 0 && start <= duration, 10064,
                                   internal_urepr+" has out-of-bounds start time.",
                                   urepr+" has out-of-bounds start time.");
                            expect(end >= 0 && end <= duration, 10065,
                                   internal_urepr+" has out-of-bounds end time.",
                                   urepr+" has out-of-bounds end time.");
                            expect(start <= end, 10066,
                                   internal_urepr+" has reversed start/end times.",
                                   urepr+" has reversed start/end times.", false);

                            // There is one interval set per segment tier ID, created on first use.
                            // A tier without an ID has a null tid, which HashMap accepts, so all
                            // such tiers share one set.
                            IntervalSet<String> tierUtterancesIntervalSet = utteranceIntervals.get(tid);
                            if (tierUtterancesIntervalSet == null) {
                                tierUtterancesIntervalSet = new IntervalSet<String>();
                                utteranceIntervals.put(tid, tierUtterancesIntervalSet);
                            }
                            Interval interval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
                            tierUtterancesIntervalSet.add(uid, interval, Bound.EXCLUSIVE).ifPresent( (otherIDs) -> {
                            });
                        }

                    });
                });
            });
        }

        return null; 
   } 

    
}
