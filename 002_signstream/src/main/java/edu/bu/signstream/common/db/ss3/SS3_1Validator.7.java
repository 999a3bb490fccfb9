package edu.bu.signstream.common.db.ss3;
import static edu.bu.signstream.common.db.ss4.SS4Util.readChildOpt;
import static edu.bu.signstream.common.db.ss4.SS4Util.readChildren;
import static edu.bu.signstream.common.db.ss4.SS4Util.readLongOpt;
import static edu.bu.signstream.common.db.ss4.SS4Util.readOpt;
import static edu.bu.signstream.common.db.ss4.SS4Util.write;
import static edu.bu.signstream.time.Rounding.FLOOR;
import static edu.bu.signstream.time.TimeRange.ABSOLUTE;
import static edu.bu.signstream.time.TimeUnit.TIMESTAMP;
import static java.util.stream.Collectors.toList;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SS3_1Validator extends Validator {
	Document doc = null;
	Element dbEl = null;
	HashSet<String> deletedEntities = new HashSet<>();
	HashMap<String, String> entityTierMap = new HashMap<>();
	HashMap<String, Element> entityElements = new HashMap<>();
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();
	HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>();
	
	/**
	 * For each non-deleted entity that has items, checks its utterance refs against the utterances
	 * on its tier that overlap the entity's span. If any overlapping utterance is unreferenced,
	 * all refs are replaced.
	 */
	private void correctParentEntities(){
		final Element tracksEl = readChildOpt(dbEl,"TRACKS")
				.orElse(null);
		
		readChildren(tracksEl,"TRACK")
			.forEach(tEl->{
				final String repr = "Track "+repr(tEl, "FID");
				final String fid = readOpt(tEl, "FID")
						.orElse(null);
				readChildren(tEl,"ENTITY")
					.forEach(eEl->{
						final String erepr = repr+" entity "+repr(eEl, "ID");
						final String eid = readOpt(eEl, "ID")
								.orElse(null);
						final String assumedTID = entityTierMap.get(eid);
						if(this.deletedEntities.contains(eid))return;
						final ArrayList<Element> itemsList = this.itemElements.get(eid);
						if(itemsList==null)return;
						if(itemsList.size()<0)return;
						// The span runs from the first item's S to the last item's E, so it relies
						// on the items list being in time order.
						final Element firstItem = itemsList.get(0);
						final Element lastItem = itemsList.get(itemsList.size()-1);
						final Long start = readLongOpt(firstItem, "S")
								.orElse(null);
						final Long end = readLongOpt(lastItem, "E")
								.orElse(null);
						
						IntervalSet<String> tierUtterancesIntervalsSet = this.utteranceIntervals.get(assumedTID);
						// NOTE: above is either null or an actual intervalset
						if (tierUtterancesIntervalsSet == null) {
							// A tier with no utterances gives an empty set, so nothing overlaps
							// and the refs stay as they are.
							tierUtterancesIntervalsSet = new IntervalSet<String>();
						}
						
						final Interval entityInterval = ABSOLUTE.time(start, TIMESTAMP,FLOOR)
							.to(ABSOLUTE.time(end, TIMESTAMP,FLOOR));
						
						// On the track with FID "30000" the overlap test uses an exclusive bound,
						// so intervals that only share an endpoint do not count.
						Bound bound = Bound.INCLUSIVE;
						if (fid.equals("30000")) {
							bound = Bound.EXCLUSIVE;
						}
						
						final ArrayList<String> overlapUtteranceIDs = tierUtterancesIntervalsSet
								.testOverlap(entityInterval, bound)
								.orElse(new ArrayList<>());
						// This is a copy, so the removals below leave overlapUtteranceIDs whole
						// for the rewrite.
						final ArrayList<String> copiedUtteranceIDs = new ArrayList<String>(overlapUtteranceIDs);
						final ArrayList<String> existingUtteranceIDs = new ArrayList<String>();
						
						final Element entityEl = this.entityElements.get(eid);
						if(entityEl==null){
							return;
						}
						final Element glossWindowItemRefsEl = readChildOpt(entityEl, "SEGMENT-TIER-UTTERANCE-REFS")
							.orElse(null);
						if(glossWindowItemRefsEl!=null){
							for (final Element parentEl : readChildren(glossWindowItemRefsEl, "REF").collect(toList())) {
								final String parentEntityID =  readOpt(parentEl, "SEGMENT-TIER-UTTERANCE_ID")
										.orElse(null);
								if(isNotBlank(parentEntityID)){
									copiedUtteranceIDs.remove(parentEntityID);
									existingUtteranceIDs.add(parentEntityID);
								}
							}
						}
						
						// overlapping utterances not yet referenced: replace the references with the overlapping ones
						if(copiedUtteranceIDs.size()!=0){
							// Refs to utterances that do not overlap never trigger this on their
							// own. Only an overlapping utterance with no ref does.
							addToErrors(10127, "Entity {ID="+eid+"} has reference to incorrect parent entities {IDs:"+existingUtteranceIDs+"}", null,false);
							
							// Every child node is removed, not just REF elements.
							while (glossWindowItemRefsEl.hasChildNodes()) {
								glossWindowItemRefsEl.removeChild(glossWindowItemRefsEl.getFirstChild());
							}
							for (String utteranceID : overlapUtteranceIDs) {
								final Element glossWindowItemRefEl = doc.createElement("REF");
								write(glossWindowItemRefEl, "SEGMENT-TIER-UTTERANCE_ID", utteranceID);
								glossWindowItemRefsEl.appendChild(glossWindowItemRefEl);
							}
							
							addToModifications(20091,erepr+" had SEGMENT-TIER-UTTERANCE-REFS updated to: "+overlapUtteranceIDs, null);
						}
					});
			});
		
	}
}
