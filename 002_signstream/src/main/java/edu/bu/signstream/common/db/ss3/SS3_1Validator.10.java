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

public class SS3_1Validator extends Validator {

	// Top level
	Element                            dbEl                  = null;
	Element                            glossWindowEl         = null;
	/**
	 * The amount trimmed from an utterance bound on each step of correctUtteranceOverlaps.
	 */
	Long                               timestep;

	// Collection of deleted entities
	HashSet<String>                    deletedEntities       = new HashSet<String>();
	/**
	 * Maps a tier ID to a map from new entity ID to field ID; correctEntityIDs adds an entity to a
	 * statement field only when both IDs match.
	 */
	HashMap<String, HashMap<String, String>>  newEntities     = new HashMap<String, HashMap<String, String>>();


	// Step 1: Building up maps of elements
	// The values here and in the maps below reference elements in the
	// data model tree.
	// i.e. tierElements holds the element of each segment tier
	HashMap<String, Element>           partitionElements     = new HashMap<String, Element>();
	HashMap<String, Element>           tierElements          = new HashMap<String, Element>();
	HashMap<String, Element>           utteranceElements     = new HashMap<String, Element>();

	// Step 1.5: Building up maps of the tree depth containment relationships
	HashMap<String, String>            tierPartitionMap      = new HashMap<String, String>();
	HashMap<String, String>            utteranceTierMap      = new HashMap<String, String>();
	HashMap<String, String>            entityTierMap         = new HashMap<String, String>();

	// Step 2: Models of tracks
	HashMap<String, Element>	       trackElements         = new HashMap<String, Element>();
	HashMap<String, ArrayList<Element>> itemElements          = new HashMap<String, ArrayList<Element>>();

	// Step 3: Look at interval checks
	// Tier IDs to intervals and id
	HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<String, IntervalSet<String>>();
	// Tier IDs to Entity IDs to intervals
	HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals 	= new HashMap<String, HashMap<String, IntervalSet<String>>>();


	/**
	 * Brings every statement field's ENTITY-IDS up to date with deletedEntities and newEntities.
	 * Fields with no ENTITY-IDS are left alone.
	 */
	private void correctEntityIDs() {
		final Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS")
			.orElse(null);
		if (!expect(partitionsEl != null, 10041,
			"Missing TEMPORAL-PARTITIONS element.", null)) {
			return;
		}

		SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
			String repr = "Temporal Partition " + repr(partitionEl, "LABEL");
			String pid = SS4Util.readOpt(partitionEl, "ID").orElse(null);

			SS4Util.readChildren(partitionEl, "SEGMENT-TIER").forEach(tierEl -> {
				String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
				String tid = SS4Util.readOpt(tierEl, "ID").orElse(null);

				SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {
					String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
					String fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);

					String eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);

					// If eids are null or blank, continue
					if (!isNotBlank(eids) || eids.equals("")) {
						return;
					}
					ArrayList<String> entitiesList = new ArrayList<String>();
					ArrayList<String> deletedList  = new ArrayList<String>();
					ArrayList<String> newList      = new ArrayList<String>();

					// Build the ENTITY-IDS elems from stringlist
					String[] eidList = eids.split(", ");
					for ( String eid : eidList ) {
						if (!deletedEntities.contains(eid)) {
							entitiesList.add(eid);
						} else {
							deletedList.add(eid);
						}
					 }

					 for ( Map.Entry<String, HashMap<String, String>> entry : newEntities.entrySet() ) {
						 String tierID = entry.getKey();
						 if ( !tierID.equals(tid) ) { continue; }
						 HashMap<String, String> newEntitiesEidMap = entry.getValue();
						 for ( Map.Entry<String, String> entry2 : newEntitiesEidMap.entrySet() ) {
							 String newEID = entry2.getKey();
							 String newFID = entry2.getValue();
							 if ( newFID.equals(fid) ) {
									 newList.add(newEID);
							 }
						 }
					 }

					entitiesList.addAll(newList);

					// ENTITY-IDS is rewritten, and a modification logged, only when something was
					// removed or added.
					if ( deletedList.size() > 0 || newList.size() > 0 ) {
						SS4Util.write(stmtFieldEl, "ENTITY-IDS", String.join(", ", entitiesList));
						if ( deletedList.size() > 0 ) {
							addToModifications(20080,
												"Removed " + deletedList + " from ENTITY-IDS in " + srepr + " due to previous modifications.",
												null);
						}
						if ( newList.size() > 0 ) {
							addToModifications(20081,
												"Added " + newList + " to ENTITY-IDS in " + srepr + " due to previous modifications.",
												null);
						}
					}
				});
			});
		});
	}

	/**
	 * For each tier, trims neighbouring utterances that overlap until they no longer overlap. The
	 * trimmed bounds are written to S and E, and each change is logged.
	 */
	private void correctUtteranceOverlaps() {
		for ( Map.Entry entry : utteranceIntervals.entrySet() ) {
			final String segmentTierID = (String) entry.getKey();
			final IntervalSet tierUtterancesIntervalSet = (IntervalSet) entry.getValue();
			final ArrayList<String> uids = tierUtterancesIntervalSet.getKeys();
			final ArrayList<Interval> intervals = tierUtterancesIntervalSet.getIntervals();
			// A tier whose key and interval counts differ ends the whole pass with return, so the
			// tiers after it in map order are not corrected either.
			if ( uids.size() != intervals.size() ) { return; }

			// For ( utteranceA in segmentTier[1, 2, 3, 4, 5] )
			for (int index2 = 1; index2 < uids.size(); index2++) {
				int index1 = index2 - 1;
				Interval u1Interval = intervals.get(index1).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST); // Utterance to check
				Interval u2Interval = intervals.get(index2).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
				String uid1		 		= uids.get(index1);
				String uid2		 		= uids.get(index2);
				if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {
					Element u1 							= utteranceElements.get(uid1);
					Element u2 							= utteranceElements.get(uid2);
					// The original bounds are kept so that they can be restored if the pair still
					// overlaps after the loop.
					Interval u1OrigInterval = new Interval(u1Interval.t0, u1Interval.t1);
					Interval u2OrigInterval = new Interval(u2Interval.t0, u2Interval.t1);
					String tid1 				 		= utteranceTierMap.get(uid1);
					String tid2 				 		= utteranceTierMap.get(uid2);
					Element tier1 			 		= tierElements.get(tid1);
					Element tier2 			 		= tierElements.get(tid2);
					String pid1 				 		= tierPartitionMap.get(tid1);
					String pid2 				 		= tierPartitionMap.get(tid2);
					Element part1 					= partitionElements.get(pid1);
					Element part2 					= partitionElements.get(pid2);

					String u1repr = "Temporal Partition " + repr(part1, "LABEL") + " Segment Tier " + repr(tier1, "LABEL") + " Utterance " + repr(u1, "LABEL");
					String u2repr = "Temporal Partition " + repr(part2, "LABEL") + " Segment Tier " + repr(tier2, "LABEL") + " Utterance " + repr(u2, "LABEL");

					// No translation items are adjusted along with the utterances
					String translationElementID1 	= null;
					String translationElementID2 	= null;

					// Alternately shrink the end of the first and the start of the second utterance
					boolean u1loop = true;
					boolean u2loop = true;
					boolean flip = true;
					// The loop ends only after the pair stops overlapping, because both flags are
					// cleared only on that path.
					while ( u1loop || u2loop ) {

						if ( u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE) ) {

							if ( flip && u1loop ) {
								u1Interval = new Interval(u1Interval.t0, u1Interval.t1.subtract(timestep));
							} else if ( !flip && u2loop ) {
								u2Interval = new Interval(u2Interval.t0.add(timestep), u2Interval.t1);
							}

							flip = !flip; continue;

						}

						// They will no longer overlap

						// ERROR CORRECT: Save new interval
						SS4Util.write(u1, "E", ""+u1Interval.t1.value());
						if ( translationElementID1 != null ) {
							Element translationItem1 = itemElements.get(translationElementID1).get(0);
							SS4Util.write(translationItem1, "E", ""+u1Interval.t1.value());
						}
						SS4Util.write(u2, "S", ""+u2Interval.t0.value());
						if ( translationElementID2 != null ) {
							Element translationItem2 = itemElements.get(translationElementID2).get(0);
							SS4Util.write(translationItem2, "S", ""+u2Interval.t0.value());
						}

						// Save new intervals NANOSECOND
						Interval u1IntervalCorrected = u1Interval.convert(
								TimeUnit.NANOSECOND, Rounding.FLOOR);
						Interval u2IntervalCorrected = u2Interval.convert(
								TimeUnit.NANOSECOND, Rounding.FLOOR);
						// The corrected intervals go back into the set, so the next pair (index2,
						// index2 + 1) starts from the already trimmed start of u2.
						intervals.set(index1, u1IntervalCorrected);
						intervals.set(index2, u2IntervalCorrected);
						tierUtterancesIntervalSet.setIntervals(uids, intervals);
						// ERROR CORRECT: END

						String str = "Utterance {ID=" + uid1 + "} and Utterance {ID=" + uid2 + "} had their overlap corrected.";
						addToModifications(20082, str, null);

						// No longer looping
						u1loop = false;
						u2loop = false;

					}

					// If they still overlap, the original bounds are restored and an error is
					// reported instead.
					if ( u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE) ) {
						// We failed to correct so put everything back
						u1Interval							= new Interval(u1OrigInterval.t0, u1OrigInterval.t1);
						u2Interval							= new Interval(u2OrigInterval.t0, u2OrigInterval.t1);

						addToErrors(10123,
							"Utterance {ID=" + uid1 + "} and Utterance {ID=" + uid2 + "} are overlapping.",
							"There are 2 overlapping utterances: " + u1repr + " and " + u2repr);
					}

				}
			}
		}
	}

	/**
	 * Makes each utterance's single overlapping translation take the utterance's exact times. More
	 * than one overlapping translation is reported as an error, and none at all is left as is.
	 */
	private void correctTranslations() {
		/*
		 * There should be one non-overlapping translation per utterance.
		 */
		Element translationTrackEl = trackElements.get("30000");
		if ( translationTrackEl == null ) { return; }

		String repr = "Track " + repr(translationTrackEl, "FID");

		// 1 Find utterances that dont have exactly 1 translation
		HashMap<Element, Set<Element>> /* ELEM: Translations */ utterances = new HashMap<Element, Set<Element>>();
		for ( Element utteranceEl : utteranceElements.values() ) {

			// Repr
			String urepr = "Utterance " + repr(utteranceEl, "LABEL", "S", "E");

			// Member data
			String uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);
			String tid = utteranceTierMap.get(uid);

			// Start and end times
			Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
			Long uend 			= SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
			Interval uInterval = TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND)
					.to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));

			// Overlapping translations
			HashSet<Element> translationElements = new HashSet<Element>();

			// Look through all the translations
			for ( Element translationEntityEl : SS4Util.readChildren(translationTrackEl, "ENTITY")
				.collect(Collectors.toCollection(ArrayList::new)) ) {

				// Member data
				String eid = SS4Util.readOpt(translationEntityEl, "ID").orElse(null);

				// Is this a translation of the utterance
				String assumedTID = entityTierMap.get(eid);
				// Only translations whose entity belongs to the utterance's own segment tier
				// count.
				if ( !(tid.equals(assumedTID)) ) { continue; }

				// Grab the translation start/end times.
				List<Element> items = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
				// A translation's timing comes from its first ITEM only, so each translation
				// entity needs at least one ITEM.
				Element itemEl = items.get(0);
				Long tstart  = SS4Util.readLongOpt(itemEl, "S").orElse(null);
				Long tend    = SS4Util.readLongOpt(itemEl, "E").orElse(null);
				Interval tInterval = TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND)
					.to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));

				// Baseline test
				if (!uInterval.overlaps(tInterval, Bound.EXCLUSIVE)) { continue; }

				// Translation overlaps.
				translationElements.add(translationEntityEl);

			}

			utterances.put(utteranceEl, translationElements);

		}

		// ERROR CORRECT: align a single overlapping translation with its utterance
		for ( Map.Entry<Element, Set<Element>> entry : utterances.entrySet() ) {

			Element utteranceEl = entry.getKey();
			String uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);
			String label = SS4Util.readOpt(utteranceEl, "LABEL").orElse(null);
			Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
			Long uend 			= SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
			Interval uInterval = TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND)
					.to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));
			Set<Element> translationEls = entry.getValue();
			int size = translationEls.size();

			// Repr
			String tid1 = utteranceTierMap.get(uid);
			Element tier1 				= tierElements.get(tid1);
			String pid1 					= tierPartitionMap.get(tid1);
			Element part1 				= partitionElements.get(pid1);
			String urepr = "Temporal Partition " + repr(part1, "LABEL") + " Segment Tier " + repr(tier1, "LABEL") + " Utterance " + repr(utteranceEl, "LABEL");

			// Check if the utterance has multiple translations
			expect(size <= 1, 10124,
				"Utterance " + uid + " has " + size + " overlapping translations.",
				"There is an utterance that has " + size + " overlapping translations: " + urepr);

			if ( size == 1 ) {
				// If 1, we just need to make sure timing matches utterance.
				Element translationEntityEl = translationEls.iterator().next();
				String tid = SS4Util.readOpt(translationEntityEl, "ID").orElse(null);
				List<Element> items = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
				Element itemEl = items.get(0);
				Long tstart = SS4Util.readLongOpt(itemEl, "S").orElse(null);
				Long tend = SS4Util.readLongOpt(itemEl, "E").orElse(null);
				Interval tInterval = TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND)
				.to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));
				// Both S and E of the item are replaced with the utterance's values, even if only
				// one of them differs.
				if ( !tInterval.equals(uInterval) ) {
					SS4Util.writeLong(itemEl, "S", ustart);
					SS4Util.writeLong(itemEl, "E", uend);
					String str = "Translation {ID=" + tid + "} had times reset to utterance interval.";
					addToModifications(20083, str, null);
				}
			}

		}

	}




	/**
	 * Every non-deleted entity's tier must be a key of tierPartitionMap, since entityIntervals is
	 * only set up for those tiers.
	 */
	private void populateEntityIntervals() {
		/*
		 * For each entity, look at its track's field.
		 * Add the interval between the first and last item to the interval set
		 * of that field within the entity's segment tier:
		 * 			entityIntervals[tier ID][field ID] holds (entity ID, interval)
		 */

		// Initial the new map
		for (String tid : tierPartitionMap.keySet()) {
			entityIntervals.put(tid, new HashMap<String, IntervalSet<String>>());
		}

		Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		if (!expect(tracksEl != null, 10067,
			"Missing TRACKS element.", null)) {
			return;
		}

		SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
			String repr = "Track " + repr(tEl, "FID");
			String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String erepr = repr + " entity " + repr(eEl, "ID");
				String eid = SS4Util.readOpt(eEl, "ID").orElse(null);

				if ( deletedEntities.contains(eid) ) { return; }

				String assumedTID = entityTierMap.get(eid);

				HashMap<String, IntervalSet<String>> segmentTierMap = entityIntervals.get(assumedTID);
				// The field's interval set, and the tier's utterance set, are created before the
				// text-only check. Text-only entities therefore still leave an empty entry behind.
				if ( segmentTierMap.get(fid) == null ) {
					segmentTierMap.put((String)fid, new IntervalSet<String>());
				}
				IntervalSet<String> intervals = segmentTierMap.get(fid);

				if ( utteranceIntervals.get(assumedTID) == null ) {
					utteranceIntervals.put((String)assumedTID, new IntervalSet<String>());
				}

				getEntityPublicErrorString(eid, fid);

				boolean textOnly = SS4Util.readChildren(eEl, "ITEM")
					.anyMatch(iEl -> SS4Util.readOpt(iEl, "TEXT_ONLY").orElse("F")
					.equals("T"));
				// An entity with any TEXT_ONLY item has no timing and adds no interval.
				if (textOnly) {
					return;
				}

				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());

				// Start and End time.
				Element firstItem = items.get(0);
				Element lastItem  = items.get(items.size() - 1);

				Long start = SS4Util.readLongOpt(firstItem, "S").orElse(0L);
				Long end   = SS4Util.readLongOpt(lastItem, "E").orElse(0L);

				if ( start != null && end != null ) {
					Interval interval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR)
						.to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
					intervals.add(eid, interval, Bound.EXCLUSIVE)
						.ifPresent(otherIDs -> {
					});
				}
			});
		});
	}
}
