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
import java.util.Set;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Corrects an SS3 gloss window in place and records each change as a modification or an error.
 */
public class SS3Validator extends Validator {

  Element glossWindowEl = null;
  
  /**
   * Shrink step in TIMESTAMP units, used when moving utterance boundaries.
   */
  Long timestep; // step used when shrinking overlapping utterance intervals
  
  HashMap<String, String> entityTrackMap = new HashMap<>(); // entityID -> trackID
  
  // validator modifies these sets to indicate entities that should not be considered any more.  
  HashSet<String> deletedEntities = new HashSet<>();
  
  // new entities to be added to the ENTITY-IDS lists of their parent utterances
  // new entity ID -> field ID
  HashMap<String,String> newEntities = new HashMap<>();    
  
  HashMap<String, Element> partitionElements = new HashMap<>(); // partitionID -> Element
  HashMap<String, Element> tierElements = new HashMap<>(); // tierID -> Element
  HashMap<String, Element> utteranceElements = new HashMap<>(); // utteranceID -> Element
  
  HashMap<String, String> tierPartitionMap = new HashMap<>(); // tierID -> partitionID
  HashMap<String, String> utteranceTierMap = new HashMap<>(); // utteranceID -> tierID
  HashMap<String, String> entityUtteranceMap = new HashMap<>(); // entityID -> parent utteranceID
  
  HashMap<String, Element> trackElements = new HashMap<>(); // trackID -> Element
  HashMap<String, Element> entityElements = new HashMap<>(); // entityID -> Element
  HashMap<String, ArrayList<Element>> itemElements = new HashMap<>(); // entityID -> ArrayList<Element>
  
  /**
   * For each tier, the keys and intervals of the IntervalSet are parallel lists: key i is the
   * utterance whose interval is at position i, and consecutive positions are compared as
   * neighbours.
   */
  HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>(); // utterance tierID -> IntervalSet
  
  // Computed in correctEntityIDs()
  HashMap<String, ArrayList<String>> utteranceToEntitiesMap = new HashMap<>(); // utterance ID -> entity IDs
  
  /**
   * Remove references to deleted entities from the ENTITY-IDS lists of statement fields,
   * add new entities to the lists of their parent utterances, and record the entity IDs
   * of every utterance.
   */
	private void correctEntityIDs() {
	  Element partitionsEl
	  = (Element) SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
	  if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
	    SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl->{
	      String repr = "Temporal Partition " + repr(partitionEl, "LABEL");
	      String pid = (String)(SS4Util.readOpt(partitionEl, "ID")).orElse(null);
	      SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach(tierEl->{
	        String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
	        String tid = (String)(SS4Util.readOpt(tierEl, "ID")).orElse(null);
	        SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl->{
	          String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
	          String fid = (String)(SS4Util.readOpt(stmtFieldEl, "FIELD-ID")).orElse(null);
	          String eids = (String)(SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS")).orElse(null);
	          if (isNotBlank(eids) && !eids.equals("")) {
	            ArrayList<String> existingList = new ArrayList<>();
	            ArrayList<String> deletedList = new ArrayList<>();
	            ArrayList<String> newList = new ArrayList<>();
	            // IDs are separated by exactly ", ", and the list is written back with the same
	            // separator.
	            String[] eidList = eids.split(", ");
	            for (String eid : eidList) {
	              if (!deletedEntities.contains(eid)) {
	                existingList.add(eid);
	              }
	              else {
	                deletedList.add(eid);
	              }
	            }
	            // Rewrite only when an ID was removed, so fields that are not affected keep their
	            // text as read.
	            if (deletedList.size() > 0) {
	              SS4Util.write(stmtFieldEl, "ENTITY-IDS", String.join(", ", existingList));
	              addToModifications(20080,
	                  "Removed "+deletedList+" from ENTITY-IDS in "+srepr+" due to previous modifications.", null);
	            }
	          }
	        });
	        // Segment tier statement fields above only lose deleted IDs. Utterance statement
	        // fields also gain new entities.
	        SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").forEach(utteranceEl->{
	          String urepr = "Utterance " + repr(utteranceEl, "LABEL", "ID");
	          String uid = (String)(SS4Util.readOpt(utteranceEl, "ID")).orElse(null);
	          // Create the list even when the utterance has no ENTITY-IDS, because
	          // correctUtteranceOverlaps clones this list for every overlapping utterance without
	          // a null check.
	          if (utteranceToEntitiesMap.get(uid) == null) {
	            utteranceToEntitiesMap.put(uid, new ArrayList<>());
	          }
	          ArrayList<String> entities = utteranceToEntitiesMap.get(uid);
	          SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach(stmtFieldEl->{
	            String srepr = urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
	            String fid = (String)(SS4Util.readOpt(stmtFieldEl, "FIELD-ID")).orElse(null);
	            String eids = (String)(SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS")).orElse(null);
	            if (isNotBlank(eids) && !eids.equals("")) {
	              ArrayList<String> entitiesList = new ArrayList<>();
	              ArrayList<String> deletedList = new ArrayList<>();
	              ArrayList<String> newList = new ArrayList<>();
	              String[] eidList = eids.split(", ");
	              for (String eid : eidList) {
	                if (!deletedEntities.contains(eid)) {
	                  entitiesList.add(eid);
	                }
	                else {
	                  deletedList.add(eid);
	                }
	              }
	              // A new entity is attached only to the statement field whose FIELD-ID matches
	              // its recorded field and whose utterance is its PARENT_ENTITY_ID. Fields with
	              // blank ENTITY-IDS never receive new entities.
	              for (Map.Entry entry : newEntities.entrySet()) {
	                String newEID = (String)entry.getKey();
	                String newFID = (String)entry.getValue();
	                Element entityEl = entityElements.get(newEID);
	                String parentEntityID = (String)(SS4Util.readOpt(entityEl, "PARENT_ENTITY_ID")).orElse(null);
	                if (isNotBlank(parentEntityID) && parentEntityID.equals(uid) && newFID.equals(fid)) {
	                  newList.add(newEID);
	                }
	              }
	              entitiesList.addAll(newList);
	              // Collects surviving and new IDs from all statement fields of the utterance.
	              // Deleted IDs never enter this list.
	              entities.addAll(entitiesList);
	              // Rewrite and report only when the field's list actually changed.
	              if (deletedList.size() > 0 || newList.size() > 0) {
	                SS4Util.write(stmtFieldEl, "ENTITY-IDS", String.join(", ", entitiesList));
	                if (deletedList.size() > 0) {
	                  addToModifications(20080,
	                      "Removed "+deletedList+" from ENTITY-IDS in "+srepr+" due to previous modifications.",
	                      null);
	                }
	                if (newList.size() > 0) {
	                  addToModifications(20081,
	                      "Added "+newList+" to ENTITY-IDS in "+srepr+" due to previous modifications.",
	                      null);
	                }
	              }
	            }
	          });
	        });
	      });
	    });
	  }
	}
	  
  /**
   * Correct issues of timing overlaps between utterances.
   * <br><br>
   * For each pair of consecutive overlapping utterances, the end of the first and the start of
   * the second are alternately moved inwards by one timestep, as long as all entities of each
   * utterance still fit within it. If the overlap is removed, the new times are saved; otherwise
   * an error is added.
   */
  private void correctUtteranceOverlaps() {
    //--------------------------------------------------------------------------------------------
    // For every set of utterance intervals (per utterance tier):
    // Ensure there are no overlaps in utterances
    //--------------------------------------------------------------------------------------------
    for (Map.Entry entry : utteranceIntervals.entrySet()) {
      String segmentTierID = (String)entry.getKey();
      IntervalSet tierUtterancesIntervalSet = (IntervalSet)entry.getValue();
      ArrayList<String> uids = tierUtterancesIntervalSet.getKeys();
      ArrayList<Interval> intervals = tierUtterancesIntervalSet.getIntervals();
      
      if (uids.size() != intervals.size()) {
        break;
      }
      
      //--------------------------------------------------------------------------------------------
      // For every pair of consecutive overlapping utterances:
      // 1. shrink the first and the second utterance in turn while their entities still fit
      // 2. save the corrected times, or report an error if the overlap remains
      //--------------------------------------------------------------------------------------------
      for (int index2=1; index2<uids.size(); ++index2) {
        int index1 = index2 - 1;

        // Work in TIMESTAMP units so each shrink step of one timestep is a whole unit. Results are
        // converted back to NANOSECOND before they are stored in the interval set.
        Interval u1Interval = (Interval)intervals.get(index1)
            .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
        Interval u2Interval = (Interval)intervals.get(index2)
            .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);

        String uid1 = uids.get(index1);
        String uid2 = uids.get(index2);
        
        if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {

          Element u1 = utteranceElements.get(uid1);
          Element u2 = utteranceElements.get(uid2);

          // original interval values
          Interval u1OrigInterval = new Interval(u1Interval.t0, u1Interval.t1);
          Interval u2OrigInterval = new Interval(u2Interval.t0, u2Interval.t1);

          ArrayList<String> u1entityIDs = (ArrayList<String>)utteranceToEntitiesMap.get(uid1).clone();
          ArrayList<String> u2entityIDs = (ArrayList<String>)utteranceToEntitiesMap.get(uid2).clone();

          String tid1 = utteranceTierMap.get(uid1);
          String tid2 = utteranceTierMap.get(uid2);
          Element tier1 = tierElements.get(tid1);
          Element tier2 = tierElements.get(tid2);
          String pid1 = tierPartitionMap.get(tid1);
          String pid2 = tierPartitionMap.get(tid2);
          Element part1 = partitionElements.get(pid1);
          Element part2 = partitionElements.get(pid2);

          String u1repr = "Temporal Partition "+repr(part1, "LABEL")+
              " Segment Tier "+repr(tier1, "LABEL")+
              " Utterance "+repr(u1, "LABEL");
          String u2repr = "Temporal Partition "+repr(part2, "LABEL")+
              " Segment Tier "+repr(tier2, "LABEL")+
              " Utterance "+repr(u2, "LABEL");

          //--------------------------------------------------------------------------------------------
          // Remove entity IDs that appear in both utterances
          // since they should not be considered.
          //--------------------------------------------------------------------------------------------
          ArrayList<String> entityIDsWithinBothUtterances = new ArrayList<>();

          for (String u1ID : u1entityIDs) {
            for (String u2ID : u2entityIDs) {
              if (u1ID.equals(u2ID)) {
                entityIDsWithinBothUtterances.add(u1ID);
              }
            }
          }
          // An entity listed in both utterances would block shrinking on both sides, so it is left
          // out of the containment checks.
          u1entityIDs.removeAll(entityIDsWithinBothUtterances);
          u2entityIDs.removeAll(entityIDsWithinBothUtterances);

          String translationElementID1 = null;
          String translationElementID2 = null;

          boolean u1loop = true;
          boolean u2loop = true;
          boolean flip = true;
          
          // The loop ends when the overlap is gone and the times are saved, or when both sides are
          // blocked.
          while (u1loop || u2loop) {
            if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {
                
              //--------------------------------------------------------------------------------------------
              // Determine if there is space to move the end of the first utterance to the left.
              // 1. Shrink utterance size by one timestep.
              // 2. Check for each utterance entity if it still lies within the utterance.
              // 3. If no, revert the step and stop shrinking the first utterance.
              //--------------------------------------------------------------------------------------------
  
              // shrink utterance1 from the right
              if (flip && u1loop) {
                u1Interval = new Interval(u1Interval.t0, u1Interval.t1.subtract(timestep));
  
                boolean proceed = true;
  
                for (String u1entityID : u1entityIDs) {
                  String fieldID = entityTrackMap.get(u1entityID);
                  // Translation entities never block shrinking. Their ID is kept so that their
                  // first item's S or E can follow the new utterance boundary when the result is
                  // saved.
                  if (fieldID.equals("30000")) { // translation track
                    translationElementID1 = u1entityID;
                    continue;
                  }
                  
                  ArrayList<Element> items = itemElements.get(u1entityID);
  
                  // The entity span runs from S of its first item to E of its last item. This
                  // requires at least one item per entity, kept in time order, and a missing S or
                  // E counts as 0.
                  Element firstItem = items.get(0);
                  Element lastItem = items.get(items.size() - 1);
  
                  Long start = SS4Util.readLongOpt(firstItem, "S").orElse(0L);
                  Long end = SS4Util.readLongOpt(lastItem, "E").orElse(0L);
  
                  Interval entityInterval = 
                    (TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                    .to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                      .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
  
                  // Inclusive containment lets an entity end exactly on the new utterance end. The
                  // first entity that no longer fits stops the check.
                  if (!u1Interval.contains(entityInterval, Bound.INCLUSIVE)) {
                    proceed = false;
                    break;
                  }
                }
                // Undo the step that pushed an entity outside, so the end stays at the last
                // position where all entities fit, and stop shrinking this side.
                if (!proceed) {
                  u1Interval = new Interval(u1Interval.t0, u1Interval.t1.add(timestep));
                  u1loop = false;
                }
              }
              //--------------------------------------------------------------------------------------------
              // Determine if there is space to move the start of the second utterance to the right.
              // 1. Shrink utterance size by one timestep.
              // 2. Check for each utterance entity if it still lies within the utterance.
              // 3. If no, revert the step and stop shrinking the second utterance.
              //--------------------------------------------------------------------------------------------
              else if (!flip && u2loop) {
                u2Interval = new Interval(u2Interval.t0.add(timestep), u2Interval.t1);
  
                boolean proceed = true;
  
                for (String u2entityID : u2entityIDs) {
                  String fieldID = entityTrackMap.get(u2entityID);
                  if (fieldID.equals("30000")) { // translation track
                    translationElementID2 = u2entityID;
                    continue;
                  }
                  
                  ArrayList<Element> items = itemElements.get(u2entityID);
  
                  Element firstItem = items.get(0);
                  Element lastItem = items.get(items.size() - 1);
  
                  Long start = SS4Util.readLongOpt(firstItem, "S").orElse(0L);
                  Long end = SS4Util.readLongOpt(lastItem, "E").orElse(0L);
  
                  Interval entityInterval = 
                    (TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                      .to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                        .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
  
                  if (!u2Interval.contains(entityInterval, Bound.INCLUSIVE)) {
                    proceed = false;
                    break;
                  }
                }
                // Undo the step that pushed an entity outside, so the start stays at the last
                // position where all entities fit, and stop shrinking this side.
                if (!proceed) {
                  u2Interval = new Interval(u2Interval.t0.subtract(timestep), u2Interval.t1);
                  u2loop = false;
                }
              }
              // The toggle runs even when the selected side is already blocked. After one side
              // stops, every other iteration changes nothing, and the other side keeps moving one
              // timestep on its own turns.
              flip = !flip;
            }
            else {
  
              // save the new correct intervals
              SS4Util.write(u1, "E", ""+u1Interval.t1.value());
              
              if (translationElementID1 != null) {
                Element translationItem1 = itemElements.get(translationElementID1).get(0);
                SS4Util.write(translationItem1, "E", ""+u1Interval.t1.value());
              }
              
              SS4Util.write(u2, "S", ""+u2Interval.t0.value());
              if (translationElementID2 != null) {
                Element translationItem2 = itemElements.get(translationElementID2).get(0);
                SS4Util.write(translationItem2, "S", ""+u2Interval.t0.value());
              }
  
              // Back to NANOSECOND, the unit the rest of the interval set holds.
              Interval u1IntervalCorrected = (Interval)u1Interval.convert(TimeUnit.NANOSECOND, Rounding.FLOOR);
              Interval u2IntervalCorrected = (Interval)u2Interval.convert(TimeUnit.NANOSECOND, Rounding.FLOOR);
  
              // Writing the corrected intervals back into the same list means the next pair
              // compares against the already shrunk start of the second utterance rather than its
              // original start.
              intervals.set(index1, u1IntervalCorrected);
              intervals.set(index2, u2IntervalCorrected);
              tierUtterancesIntervalSet.setIntervals(uids, intervals);
  
              String str = "Utterance {ID="+uid1+"} and Utterance {ID="+uid2+"} had their overlap corrected.";
              addToModifications(20082, str, null);
              
              u1loop = false;
              u2loop = false;
            }
          }  // end while
          // Elements are written only in the no-overlap branch above, so when both sides are
          // blocked nothing has been saved and only the local intervals are reset before the error
          // is reported.
          if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {
            // revert to original intervals
            u1Interval = new Interval(u1OrigInterval.t0, u1OrigInterval.t1);
            u2Interval = new Interval(u2OrigInterval.t0, u2OrigInterval.t1);
             
            addToErrors(10123, "Utterance {ID="+uid1+"} and Utterance {ID="+uid2+"} are overlapping.",
                "There are 2 overlapping utterances: "+u1repr+" and "+u2repr);
          }
        }
      }
    }
  }
  
  /**
   * Report utterances that overlap more than one translation, and reset the times of a
   * translation to those of its utterance when it is the only one overlapping it.
   */
	private void correctTranslations() {
	  
		//--------------------------------------------------------------------------------------------
		// For the translation track:
	  // 1. (re)build a map of utterances to the translations that overlap with it.
	  // 2. detect overlaps and correct translation times.
	  //--------------------------------------------------------------------------------------------
	  Element translationTrackEl = trackElements.get("30000");
	  String repr = "Track " + repr(translationTrackEl, "FID");

	  HashMap<Element, Set<Element>> utterances = new HashMap<>();
	  
	  // Build a map from each utterance to the translation entities that overlap it in time.
	  for (Element utteranceEl : utteranceElements.values()) {
	    String urepr = "Utterance " + repr(utteranceEl, "LABEL", "S", "E");
	    String uid = (String)SS4Util.readOpt(utteranceEl, "ID").orElse(null);
	    String tid = utteranceTierMap.get(uid);

	    Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
      Long uend = SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
      Interval uInterval = (TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND))
          .to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));
	    
      HashSet<Element> translationElements = new HashSet<>();
      
	    for (Element translationEntityEl :
	      SS4Util.readChildren(translationTrackEl, "ENTITY")
	        .collect(Collectors.toCollection(ArrayList::new))) {
	      String eid = (String)SS4Util.readOpt(translationEntityEl, "ID").orElse(null);
	      
	      // Only translations whose parent utterance lies on the same tier as this utterance are
	      // counted.
	      String assumedUID = entityUtteranceMap.get(eid);
	      String assumedTID = utteranceTierMap.get(assumedUID);
	      if (!tid.equals(assumedTID)) {
	        continue;
	      }
	      List<Element> items
	        = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
        // A translation's time is taken from its first ITEM, so each translation entity needs at
        // least one item.
        Element itemEl = items.get(0);
        
        Long tstart = SS4Util.readLongOpt(itemEl, "S").orElse(null);
        Long tend = SS4Util.readLongOpt(itemEl, "E").orElse(null);
        Interval tInterval = (TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND))
            .to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));
        // Uses the same exclusive overlap test as correctUtteranceOverlaps.
        if (uInterval.overlaps(tInterval, Bound.EXCLUSIVE)) {
          translationElements.add(translationEntityEl);
        }
	    }
	    utterances.put(utteranceEl, translationElements);
	  }
	  
	  for (Map.Entry<Element, Set<Element>> entry : utterances.entrySet()) {
	    Element utteranceEl = entry.getKey();
	    String uid = (String)SS4Util.readOpt(utteranceEl, "ID").orElse(null);
	    String label = (String)SS4Util.readOpt(utteranceEl, "LABEL").orElse(null);

	    Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
      Long uend = SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
      Interval uInterval = (TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND))
          .to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));
      
	    Set<Element> translationEls = entry.getValue();
	    int size = translationEls.size();
	    String tid1 = utteranceTierMap.get(uid);
      Element tier1 = tierElements.get(tid1);
      String pid1 = tierPartitionMap.get(tid1);    
      Element part1 = partitionElements.get(pid1);
      String urepr =
          "Temporal Partition "+repr(part1, "LABEL")+
          " Segment Tier "+repr(tier1, "LABEL")+
          " Utterance "+repr(utteranceEl, "LABEL");
      // Two or more overlapping translations are only reported and are left unchanged. With none,
      // nothing happens.
      expect(size <= 1, 10124, "Utterance "+uid+" has "+size+" overlapping translations.",
          "There is an utterance that has "+size+" overlapping translations: "+urepr);
      
      // exactly one overlapping translation: set its time to that of parent utterance
      if (size == 1) {
        Element translationEntityEl = translationEls.iterator().next();
        String tid = (String)SS4Util.readOpt(translationEntityEl, "ID").orElse(null);
        List<Element> items
        = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
        Element itemEl = items.get(0);
        
        Long tstart = SS4Util.readLongOpt(itemEl, "S").orElse(null);
        Long tend = SS4Util.readLongOpt(itemEl, "E").orElse(null);
        Interval tInterval = (TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND))
            .to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));
        // Rewrite only when the times differ, so a modification is logged only for a real change.
        if (!tInterval.equals(uInterval)) {
          // The translation takes the utterance's S and E values exactly as they were read.
          SS4Util.writeLong(itemEl, "S", ustart);
          SS4Util.writeLong(itemEl, "E", uend);
          String str = "Translation {ID="+tid+"} had times reset to utterance interval.";
          addToModifications(20083, str, null);
        }
      }
	  }
	}
}
