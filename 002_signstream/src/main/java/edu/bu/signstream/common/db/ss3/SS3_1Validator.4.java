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
import java.util.Map;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Checks and repairs an SS3 document in place. Repairs are recorded with addToModifications (2xxxx
 * codes) and problems with expect/addToErrors (1xxxx codes). The maps below are filled by one step
 * and read by the next, so the steps must run in order.
 */
public class SS3_1Validator extends Validator {
	Element rootEl = null;

	Element dbEl = null;

	Element glossWindowEl = null;

	// upper bound for utterance start/end times
	Long duration;

	HashMap<String, String> entityTrackMap = new HashMap<>();
	HashSet<String> deletedEntities = new HashSet<>();

	HashMap<String, Element> participantElements = new HashMap<>();
	HashMap<String, String> tierPartitionMap = new HashMap<>();
	HashMap<String, String> utteranceTierMap = new HashMap<>();
	HashMap<String, String> entityTierMap = new HashMap<>();
	HashMap<String, Element> trackElements = new HashMap<>();
	HashMap<String, Element> entityElements = new HashMap<>();
	HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>();

	private String DEFAULT_PARTICIPANT_ID = "800";
	private String DEFAULT_PARTICIPANT_LABEL = "RightHandParticipant";

	HashMap<String, String> refEntities = new HashMap<>();

	private int corrected = 0;

	/**
	 * Builds trackElements, entityElements and entityTrackMap, and drops entity duplicates. If
	 * refEntities names a track for an ID, only the copy in that track is kept. Otherwise the
	 * first copy seen is kept and copies in later tracks are removed. A repeat within the same
	 * track is only reported, not removed.
	 */
	private void correctDuplicates() {
		// duplicate entity elements to remove, mapped to the FID of their track
		HashMap<Element, String> dupsToRemove = new HashMap<>();

		/*
		 * Walk the tracks, and within each track, its entities.
		 */
		Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);

		for (Element tEl : SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList())) {
			String repr = "Track " + repr(tEl, "FID");
			String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

			if (expect(isNotBlank(fid), 10057, "Track missing FID.", null)) {
				// we need to build a map for child processing
				if (expect(!trackElements.containsKey(fid), 10058,
						repr + " has duplicate FID.", null)) {
					trackElements.put(fid, tEl);
				}
			}

			for (Element eEl : SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toList())) {
				String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
				String erepr = repr + " entity " + repr(eEl, "ID");

				if (expect(isNotBlank(eid), 10059, repr + " entity missing ID.", null)) {
					/*
					 * An entity referenced from another track is a duplicate here.
					 */

					String refTrackID = refEntities.get(eid);
					// it's a duplicate
					if (isNotBlank(refTrackID) && !refTrackID.equals(fid)) {
						// deletedEntities makes sure a referenced ID's stray copies are queued and
						// reported only once.
						if (!deletedEntities.contains(eid)) {
							deletedEntities.add(eid);
							dupsToRemove.put(eEl, fid);
							addToModifications(20022, "Duplicate entityID " + eid + " was removed from track " + fid,
									null);
						}
						// The stray copy is never put in entityElements or entityTrackMap, so the
						// later steps see only the copy in the referenced track.
						continue;
					}
					if (!entityElements.containsKey(eid)) {
						entityElements.put(eid, eEl);
						entityTrackMap.put(eid, fid);
					} else {
						// an entity with the same ID should only live in one track
						String existingFID = entityTrackMap.get(eid);
						// Marking the ID deleted also keeps the STATEMENT-FIELD check in
						// validateUtterances from reporting it.
						if (!existingFID.equals(fid)) {
							deletedEntities.add(eid);
							dupsToRemove.put(eEl, fid);
							addToModifications(20022, "Duplicate entityID " + eid + " was removed from track " + fid,
									null);
						} else {
							// the same ID twice within one track is an error
							addToErrors(10060, erepr + " has duplicate ID within the same track.", null);
						}
					}
				}
			}
		}
		// Removal waits until the walk is done. Each element is removed from the track registered
		// under its FID in trackElements.
		for (Map.Entry<Element, String> entry : dupsToRemove.entrySet()) {
			Element eEl = entry.getKey();
			String fid = entry.getValue();
			Element trackEl = trackElements.get(fid);
			trackEl.removeChild(eEl);
		}
	}

	/**
	 * Two passes over entityTrackMap. That map is never pruned, so it stays stable while entries
	 * leave entityElements. Pass 1 removes entities not in refEntities, together with their
	 * unreferenced hand, hand shape, location and sign type dependents. Pass 2 then removes
	 * referenced entities in those dependent tracks that no remaining entity points at.
	 */
	private void correctDanglingEntities() {
		Element trackEl;
		Element entityEl;
		// glosses are handled in two passes, the second using the first's output.
		for (Map.Entry<String, String> entry : entityTrackMap.entrySet()) {
			ArrayList<String> deleted = new ArrayList<>();

			String entityID = entry.getKey();
			String trackID = entry.getValue();

			entityEl = entityElements.get(entityID);
			trackEl = trackElements.get(trackID);

			// this is an entity that was deleted before we got here
			if (entityEl == null) {
				// Dependents removed earlier in this loop land here, because only entityElements
				// loses them.
				continue;
			}

			if (refEntities.get(entityID) == null) {
				// If trackEl is null or the element is not its child, the catch skips this entry
				// entirely: no dependent cleanup and nothing counted.
				try {
					// removal may fail; the entity is skipped then
					trackEl.removeChild(entityEl);
					entityElements.remove(entityID);
					deleted.add(entityID);
				} catch (Exception e) {
					continue;
				}

				// the hand case: the gloss referencing a removed hand is cleared as well
				if (trackID.equals("10501") || trackID.equals("10502")) {
					// Only the last gloss found with a matching DEPENDENT_HAND_ID is cleared.
					Element referencingGlossEntityEl = null;

					// search the entire entity list for a reference to this entity
					for (Element el : entityElements.values()) {
						String depHandID = SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);

						if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
							referencingGlossEntityEl = el;
						}
					}

					// remove the offending artifacts from the GLOSS
					if (referencingGlossEntityEl != null) {
						String referencingEntityID = (String) SS4Util.readOpt(referencingGlossEntityEl, "ID")
								.orElse(null);

						SS4Util.write(referencingGlossEntityEl, "DEPENDENT_HAND_ID", "");
						SS4Util.write(referencingGlossEntityEl, "DEPENDENT_HAND_SHAPE_ID", "");

						getEntityPublicErrorString(referencingEntityID,
								entityTrackMap.get(referencingEntityID));

						String str = "Gloss {" + referencingEntityID
								+ "} had its DEPENDENT_HAND_ID and DEPENDENT_HAND_SHAPE_ID erased.";
						addToModifications(20023, str, null);
					}
				}

				/*
				 * Dependents of the removed entity that no STATEMENT-FIELD references are
				 * removed from both of their tracks.
				 */

				String dependentHandID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_HAND_ID").orElse(null);
				String dependentHandshapeID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_HAND_SHAPE_ID")
						.orElse(null);
				String dependentLocationID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_LOCATION_ID").orElse(null);
				String dependentSignTypeID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
				String dependentGlossID = (String) SS4Util.readOpt(entityEl, "DEPENDENT_GLOSS_ID").orElse(null);

				// All five dependent IDs were read above, before trackEl and entityEl are reused
				// for the dependents. Reading them later would read a dependent's attributes
				// instead.
				if (isNotBlank(dependentHandID) && (refEntities.get(dependentHandID) == null)) {
					trackEl = trackElements.get("10501");
					entityEl = entityElements.get(dependentHandID);

					try {
						// A dependent lives in one of the paired tracks, so both tracks are tried.
						// The attempt on the track that does not hold it, or a second attempt
						// after entityElements lost it, ends in the empty catch.
						trackEl.removeChild(entityEl);
						deleted.add(dependentHandID);
						entityElements.remove(dependentHandID);
					} catch (Exception e) {
					}

					trackEl = trackElements.get("10502");
					entityEl = entityElements.get(dependentHandID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentHandID);
						entityElements.remove(dependentHandID);
					} catch (Exception e) {
					}

				}

				if (isNotBlank(dependentHandshapeID) && (refEntities.get(dependentHandshapeID) == null)) {
					trackEl = trackElements.get("1000");
					entityEl = entityElements.get(dependentHandshapeID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentHandshapeID);
						entityElements.remove(dependentHandshapeID);
					} catch (Exception e) {
					}

					trackEl = trackElements.get("2000");
					entityEl = entityElements.get(dependentHandshapeID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentHandshapeID);
						entityElements.remove(dependentHandshapeID);
					} catch (Exception e) {
					}
				}

				if (isNotBlank(dependentLocationID) && (refEntities.get(dependentLocationID) == null)) {
					// loc
					trackEl = trackElements.get("25000");
					entityEl = entityElements.get(dependentLocationID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentLocationID);
						entityElements.remove(dependentLocationID);
					} catch (Exception e) {
					}

					// loc
					trackEl = trackElements.get("25001");
					entityEl = entityElements.get(dependentLocationID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentLocationID);
						entityElements.remove(dependentLocationID);
					} catch (Exception e) {
					}
				}

				if (isNotBlank(dependentSignTypeID) && (refEntities.get(dependentSignTypeID) == null)) {
					// sign type
					trackEl = trackElements.get("26000");
					entityEl = entityElements.get(dependentSignTypeID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentSignTypeID);
						entityElements.remove(dependentSignTypeID);
					} catch (Exception e) {
					}

					// sign type
					trackEl = trackElements.get("26001");
					entityEl = entityElements.get(dependentSignTypeID);

					try {
						trackEl.removeChild(entityEl);
						deleted.add(dependentSignTypeID);
						entityElements.remove(dependentSignTypeID);
					} catch (Exception e) {
					}
				}

				// the attribute refers to the corresponding gloss's ID, so that gloss is looked up
				if (isNotBlank(dependentGlossID)) {
					if (trackID.equals("10000")) {
						trackEl = trackElements.get("10001");
					} else if (trackID.equals("10001")) {
						trackEl = trackElements.get("10000");
					}

					// The corresponding gloss itself is never removed here. Only its own broken
					// gloss link is cleared, and only when that gloss is still referenced.
					Element corrGlsEntityEl = entityElements.get(dependentGlossID);

					if (corrGlsEntityEl != null) {
						String corrGlsEntityID = (String) SS4Util.readOpt(corrGlsEntityEl, "ID").orElse(null);

						// the corresponding gloss is still referenced: its broken gloss link is
						// removed and it is dropped down to 1 hand
						if (refEntities.get(corrGlsEntityID) != null) {
							Element corrGlsTrackEl = trackElements.get(entityTrackMap.get(corrGlsEntityID));
							String repr = "Track " + repr(corrGlsTrackEl, "FID");
							String erepr = repr + " entity " + repr(corrGlsEntityEl, "ID");
							String str = null;
							String corrGlsDependentGlossID = (String) SS4Util
									.readOpt(corrGlsEntityEl, "DEPENDENT_GLOSS_ID")
									.orElse(null);

							// This one is broken, blank it out
							if (isNotBlank(corrGlsDependentGlossID) && (refEntities.get(corrGlsDependentGlossID) == null)) {
								SS4Util.write(corrGlsEntityEl, "DEPENDENT_GLOSS_ID", "");
								SS4Util.write(corrGlsEntityEl, "CORRESPONDING_GLOSS_ENTITY_ID", "");
								str = erepr + " had dependent/corresponding gloss removed.";
								addToModifications(20024, str, null);
								Element propertiesEl = (Element) SS4Util.readChildOpt(corrGlsEntityEl, "PROPERTIES")
										.orElse(null);

								if (propertiesEl != null) {
									var noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS")
											.orElse(null);

									// Only "2" is lowered. Any other NO_OF_HANDS value is left as
									// it is.
									if ("2".equals(noOfHands)) {
										SS4Util.write(propertiesEl, "NO_OF_HANDS", "1");
										str = erepr
												+ " had number of hands updated to \"1\" as its dependent/corresponding gloss is orphaned and/or dropped.";

										addToModifications(20025, str, null);
									}
								}
							}
						}
					}
				}
			}

			// corrected adds up across both passes. The single 20026 report is made once, after
			// pass 2.
			corrected += deleted.size();
			for (String e : deleted)
				deletedEntities.add(e);
		}

		// Pass 2 has to follow pass 1. Glosses removed in pass 1 are gone from entityElements, so
		// their DEPENDENT_* links no longer keep a hand, hand shape, location or sign type alive.
		// Each candidate scans every entity, so this pass is quadratic in the entity count.
		for (Map.Entry<String, String> entry : entityTrackMap.entrySet()) {
			ArrayList<String> deleted = new ArrayList<>();

			String entityID = entry.getKey();
			String trackID = entry.getValue();

			entityEl = entityElements.get(entityID);
			trackEl = trackElements.get(trackID);

			// this is an entity that was deleted before we got here
			if (entityEl == null) {
				continue;
			}

			// referenced entities that no other entity depends on are dropped
			if (refEntities.get(entityID) != null) {

				// Orphaned hand elements should be dropped
				if (trackID.equals("10501") || trackID.equals("10502")) {
					boolean orphaned = true;

					for (Element el : entityElements.values()) {
						String depHandID = (String) SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);

						if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
							orphaned = false;
						}
					}

					if (orphaned) {
						// There is no try here. entityEl is non-null and trackEl is the track
						// entityTrackMap records for it.
						trackEl.removeChild(entityEl);
						deleted.add(entityID);
						entityElements.remove(entityID);
					}
				} else if (trackID.equals("1000") || trackID.equals("2000")) {
					// Orphaned hand shape elements should be dropped
					boolean orphaned = true;

					for (Element el : entityElements.values()) {
						String depHSID = (String) SS4Util.readOpt(el, "DEPENDENT_HAND_SHAPE_ID").orElse(null);

						if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
							orphaned = false;
						}
					}

					if (orphaned) {
						trackEl.removeChild(entityEl);
						deleted.add(entityID);
						entityElements.remove(entityID);
					}
				} else if (trackID.equals("25000") || trackID.equals("25001")) {
					// Orphaned location elements should be dropped
					boolean orphaned = true;

					for (Element el : entityElements.values()) {
						String depHSID = (String) SS4Util.readOpt(el, "DEPENDENT_LOCATION_ID").orElse(null);

						if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
							orphaned = false;
						}
					}

					if (orphaned) {
						trackEl.removeChild(entityEl);
						deleted.add(entityID);
						entityElements.remove(entityID);
					}
				} else if (trackID.equals("26000") || trackID.equals("26001")) {
					// Orphaned sign type elements should be dropped
					boolean orphaned = true;

					for (Element el : entityElements.values()) {
						String depHSID = (String) SS4Util.readOpt(el, "DEPENDENT_SIGN_TYPE_ID").orElse(null);

						if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
							orphaned = false;
						}
					}

					if (orphaned) {
						trackEl.removeChild(entityEl);
						deleted.add(entityID);
						entityElements.remove(entityID);
					}
				}
			}

			corrected += deleted.size();
			for (String e : deleted)
				deletedEntities.add(e);
		}

		if (corrected != 0) {
			addToModifications(20026, "Removed " + corrected + " dangling entities not referenced by any STATEMENT-FIELD.",
					null);
		}
	}

	/**
	 * Walks partitions, segment tiers, statement fields and utterances. It fills tierPartitionMap,
	 * entityTierMap, utteranceTierMap and utteranceIntervals. A failed expect on an ID or label is
	 * only recorded; the walk still goes into that element's children. This method always returns
	 * null.
	 */
	private SS3ValidatorConverterReturns validateUtterances() {
		Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);

		if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
			SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION")
					.forEach(partitionEl -> {
						String internal_repr = "Temporal Partition " + repr(partitionEl, "ID");
						String repr = "Partition " + repr(partitionEl, "LABEL");
						String pid = SS4Util.readOpt(partitionEl, "ID").orElse(null);

						expect(isNotBlank(pid), 10042, "Partition missing ID.", null);

						String partitionLabel = SS4Util.readOpt(partitionEl, "LABEL").orElse(null);

						expect(isNotBlank(partitionLabel), 10044,
								"Temporal Partition " + pid + " missing LABEL.",
								"A temporal partition is missing a label.");

						SS4Util.readChildren(partitionEl, "SEGMENT-TIER")
								.forEach(tierEl -> {
									String internal_trepr = internal_repr + " Segment Tier " + repr(tierEl, "ID");
									String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
									String partition;
									String tid = SS4Util.readOpt(tierEl, "ID").orElse(null);

									expect(isNotBlank(tid), 10045,
											internal_repr + " Segment Tier missing ID.",
											repr + " Segment Tier missing ID.");

									// A tier is mapped only when both it and its partition have
									// IDs.
									if (isNotBlank(tid) && isNotBlank(pid)) {
										tierPartitionMap.put(tid, pid);
									}

									// A present but blank label still gets the prefix; only a
									// missing LABEL drops it.
									if (partitionLabel != null) {
										partition = "Temporal Partition (" + partitionLabel + ") ";
									} else {
										partition = null;
									}

									String segmentLabel = SS4Util.readOpt(tierEl, "LABEL").orElse(null);

									expect(isNotBlank(segmentLabel), 10047,
											"Temporal Partition " + pid + " Segment Tier " + tid + " missing LABEL.",
											(partition != null ? partition : "") + "A segment tier is missing a label.");

									/*
									 * A SEGMENT-TIER may lack its PARTICIPANT_ID; it is then set to the
									 * default or to the only existing participant.
									 */

									var participantID = SS4Util.readOpt(tierEl, "PARTICIPANT_ID").orElse(null);

									// The repair needs both REFERENCES and PARTICIPANTS to exist.
									// Otherwise the tier keeps its blank PARTICIPANT_ID.
									if (isBlank(participantID)) {
										var refsEl = SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);

										if (refsEl != null) {
											var participantsEl = SS4Util.readChildOpt(refsEl, "PARTICIPANTS")
													.orElse(null);

											if (participantsEl != null) {
												// With two or more participants there is no single
												// choice, so the tier stays blank and nothing is
												// recorded.
												var size = participantElements.size();

												// there are no participants, so the default one is used
												if (size == 0) {
													if (addDefaultParticipant(participantsEl)) {
														String str = "The default participant " + DEFAULT_PARTICIPANT_LABEL + " was added.";

														addToModifications(20030, str, str);
													}

													// now the segment tier, with the missing participant ID, needs the default
													// one
													SS4Util.write(tierEl, "PARTICIPANT_ID", DEFAULT_PARTICIPANT_ID);
													var str = "This segment tier had a missing associated participant, so it was automatically set to "
															+ DEFAULT_PARTICIPANT_LABEL + ": " + trepr;

													addToModifications(20031, str, str);
												} else if (size == 1) {
													// the only existing participant is assigned to the tier
													var participant = participantElements.entrySet().iterator().next();
													var existingParticipantID = participant.getKey();
													var existingParticipantEl = participant.getValue();
													var existingParticipantLabel = SS4Util
															.readOpt(existingParticipantEl, "LABEL")
															.orElse(null);

													SS4Util.write(tierEl, "PARTICIPANT_ID", existingParticipantID);
													var str = "This segment tier had a missing associated participant, so it was automatically set to "
															+ existingParticipantLabel + ": " + trepr;

													addToModifications(20087, str, null);
												}
											}
										}
									}

									SS4Util.readChildren(tierEl, "STATEMENT-FIELD")
											.forEach(stmtFieldEl -> {
												String internal_srepr = internal_trepr + "statement field " + repr(stmtFieldEl, "FIELD-ID");
												String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
												String fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);

												expect(isNotBlank(fid), 10048,
														internal_trepr + " statement field has missing ID.",
														trepr + " statement field has missing ID.");

												/*
												 * Check that the referenced entities exist in some track.
												 */

												String eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);

												if (expect(eids != null, 10049,
														internal_srepr + " missing ENTITY-IDS.",
														srepr + " missing ENTITY-IDS.")) {
													// An empty ENTITY-IDS means no entities; only a
													// missing attribute is an error.
													if (!eids.equals("")) {
														// IDs are separated by exactly ", ". For example
														// "12, 34" gives "12" and "34", while "12,34" is
														// read as one ID.
														for (String eid : eids.split(", ")) {
															// entities removed earlier are not reported
															if (!(deletedEntities.contains(eid))) {
																expect(entityTrackMap.containsKey(eid), 10061,
																		internal_srepr + " references an entity not found in any track: " + eid,
																		srepr + " references an entity not found in any track: " + eid);
																// need to enable the backward mapping
																entityTierMap.put(eid, tid);
															}
														}
													}
												}
											});

									SS4Util.readChildren(tierEl, "SEGMENT-TIER-UTTERANCE")
											.forEach(utteranceEl -> {
												String internal_urepr = internal_trepr + " Utterance " + repr(utteranceEl, "ID");
												String urepr = trepr + "Utterance " + repr(utteranceEl, "LABEL");
												String uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);

												if (isNotBlank(uid) && isNotBlank(tid)) {
													// a way to map utterances to tiers when needed
													utteranceTierMap.put(uid, tid);
												}

												/*
												 * Check that utterance start/end are present and in bounds.
												 */

												Long start = SS4Util.readLongOpt(utteranceEl, "S")
														.orElse(null);
												Long end = SS4Util.readLongOpt(utteranceEl, "E")
														.orElse(null);

												if (expect(start != null, 10062,
														internal_urepr + " missing start time.",
														urepr + " missing start time.")) {
													// Start and end must each lie in 0..duration
													// inclusive. The interval is still added when these
													// bounds or the start/end order fail; only a missing
													// start or end keeps it out.
													if (expect(end != null, 10063,
															internal_urepr + " missing end time.",
															urepr + " missing end time.")) {
														// offsets must lie between 0 and the duration

														expect(start >= 0 && start <= duration, 10064,
																internal_urepr + " has out-of-bounds start time.",
																urepr + " has out-of-bounds start time.");
														expect(end >= 0 && end <= duration, 10065,
																internal_urepr + " has out-of-bounds end time.",
																urepr + " has out-of-bounds end time.");

														expect(start <= end, 10066,
																internal_urepr + " has reversed start/end times.",
																urepr + " has reversed start/end times.", false);

														// One IntervalSet per tier ID, created on that
														// tier's first utterance that has both times.
														IntervalSet<String> tierUtterancesIntervalSet = utteranceIntervals.get(tid);

														if (tierUtterancesIntervalSet == null) {
															tierUtterancesIntervalSet = new IntervalSet<>();
															utteranceIntervals.put(tid, tierUtterancesIntervalSet);
														}

														Interval interval = TimeRange.ABSOLUTE.time(
																start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(
																		TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));

														// The utterance is added under its ID even if that
														// ID is blank.
														tierUtterancesIntervalSet.add(uid, interval, Bound.EXCLUSIVE);
													}
												}
											});
								});
					});
		}

		return null;
	}

}
