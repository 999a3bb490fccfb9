package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Validation state for SS3 data: ID-keyed maps of DOM elements, used by the overlap correction and
 * the error text below.
 */
public class SS3_1Validator extends Validator {

	/** step by which overlapping items are shortened during correction. */
	Long timestep;
	
	/** map of utterance IDs to utterance elements */
	HashMap<String, Element> utteranceElements = new HashMap<String, Element>();
	
	/** map of parent segment tier IDs to their containing temporal partitions */
	HashMap<String, String> tierPartitionMap = new HashMap<String, String>();
	
	/** map of track field IDs to track elements */
	HashMap<String, Element> trackElements = new HashMap<String, Element>();
	
	/** map of entity IDs to entity elements */
	HashMap<String, Element> entityElements = new HashMap<String, Element>();
	
	/** map of entity IDs to their stored items */
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<String, ArrayList<Element>>();
	
	/** map of segment tier IDs to maps of track field IDs to interval sets of entity IDs */
	HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals = new HashMap<String, HashMap<String, IntervalSet<String>>>();
	
	/** map of locally defined coding scheme field IDs to fields */
	HashMap<String, SS3Field> localSchemeFields = new HashMap<String, SS3Field>();
	
	/** track if there is only one segment tier in the project */
	private boolean onlyOneSegmentTier = false;
	
	/** SS3 default coding scheme */
	SS3CodingScheme defScheme = null;
	
	/** checks neighbouring entities of each field track for overlaps.
	 * 
	 * corrects last item in entity E timestamp if it should be adjusted (and subsequently first item in next entity S timestamp)
	 * 
	 * reports an error if the overlap cannot be corrected.
	 */
	private void correctEntityOverlaps() {
		for (String tierID : tierPartitionMap.keySet()) { // go tier by tier
			for (String fid : trackElements.keySet()) { // go field track by field track
				// these fields are not checked for overlaps
				if (fid.equals("30000") ||
					fid.equals("1000") ||
					fid.equals("2000") ||
					fid.equals("25000") ||
					fid.equals("25001")) {
					continue;
				}
				// Every tier ID in tierPartitionMap must have an entry in entityIntervals, since
				// the result is used without a null check.
				HashMap<String, IntervalSet<String>> segmentTierMap = this.entityIntervals.get(tierID);
				IntervalSet<String> fieldIntervalSet = segmentTierMap.get(fid);
				if (fieldIntervalSet == null) {
					continue;
				}
				ArrayList<String> uids = fieldIntervalSet.getKeys();
				ArrayList<Interval> intervals = fieldIntervalSet.getIntervals();
				// Keys and intervals are paired by index. If the counts differ, the whole check
				// stops here and the remaining fields and tiers go unchecked.
				if (uids.size() != intervals.size()) {
					return;
				}
				// Only neighbours in the set's order are compared. The set is not updated after a
				// correction, so the next pair still uses e2's original interval.
				for (int index2 = 1; index2 < uids.size(); index2++) {
					int index1 = index2-1;
					Interval e1Interval = intervals.get(index1).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
					Interval e2Interval = intervals.get(index2).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
					String eid1 = uids.get(index1);
					String eid2 = uids.get(index2);
					
					String entityPublicErrorString1 = getEntityPublicErrorString(eid1, fid);
					String entityPublicErrorString2 = getEntityPublicErrorString(eid2, fid);
					
					if (e1Interval.overlaps(e2Interval, Bound.EXCLUSIVE)) { 
						// entities overlap so do correction
						
						// get elements
						Element e1 = this.entityElements.get(eid1);
						Element e2 = this.entityElements.get(eid2);
						
						// get items
						
						// e1
						ArrayList<Element> e1items = this.itemElements.get(eid1);
						
						// get e1 operative start item
						Element e1onset = null;
						Element e1initialHold = null;
						Element e1main = null;
						Element e1finalHold = null;
						Element e1offset = null;
						
						Element e1operativeStartItem = null;
						Element e1operativeEndItem = null;
						
						// Items are classed by their text. Any other text counts as the main item,
						// and if several items share a class the last one wins.
						for (Element item : e1items) {
							String itemText = SS4Util.getCharacterDataFromElement(item);
							if (itemText.equals("Onset")) {
								e1onset = item;
							}
							else if (itemText.equals("Initial Hold")) {
								e1initialHold = item;
							}
							else if (itemText.equals("Final Hold")) {
								e1finalHold = item;
							}
							else if (itemText.equals("Offset")) {
								e1offset = item;
							}
							else {
								e1main = item;
							}
						}
						
						// operative start item
						if (e1onset != null) {
							e1operativeStartItem = e1onset;
						}
						else if (e1initialHold != null) {
							e1operativeStartItem = e1initialHold;
						}
						else {
							e1operativeStartItem = e1main;
						}
						
						// operative end item
						if (e1offset != null) {
							e1operativeEndItem = e1offset;
						}
						else if (e1finalHold != null) {
							e1operativeEndItem = e1finalHold;
						}
						else {
							e1operativeEndItem = e1main;
						}
						
						// The last item in list order is the one whose end may move. A missing S
						// or E reads as 0.
						Element e1LastItem = e1items.get(e1items.size()-1);
						Long e1LastItemStart = SS4Util.readLongOpt(e1LastItem, "S").orElse(0L);
						Long e1LastItemEnd = SS4Util.readLongOpt(e1LastItem, "E").orElse(0L);
						Interval e1LastItemInterval = TimeRange.ABSOLUTE.time(e1LastItemStart, TimeUnit.TIMESTAMP)
								.to(TimeRange.ABSOLUTE.time(e1LastItemEnd, TimeUnit.TIMESTAMP)).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
						
						// e2
						ArrayList<Element> e2items = this.itemElements.get(eid2);
						
						// get e2 operative start item
						Element e2onset = null;
						Element e2initialHold = null;
						Element e2main = null;
						Element e2finalHold = null;
						Element e2offset = null;
						
						Element e2operativeStartItem = null;
						Element e2operativeEndItem = null;
						
						for (Element item : e2items) {
							String itemText = SS4Util.getCharacterDataFromElement(item);
							if (itemText.equals("Onset")) {
								e2onset = item;
							}
							else if (itemText.equals("Initial Hold")) {
								e2initialHold = item;
							}
							else if (itemText.equals("Final Hold")) {
								e2finalHold = item;
							}
							else if (itemText.equals("Offset")) {
								e2offset = item;
							}
							else {
								e2main = item;
							}
						}
						
						// operative start item
						if (e2onset != null) {
							e2operativeStartItem = e2onset;
						}
						else if (e2initialHold != null) {
							e2operativeStartItem = e2initialHold;
						}
						else {
							e2operativeStartItem = e2main;
						}
						
						// operative end item
						if (e2offset != null) {
							e2operativeEndItem = e2offset;
						}
						else if (e2finalHold != null) {
							e2operativeEndItem = e2finalHold;
						}
						else {
							e2operativeEndItem = e2main;
						}
						
						// The first item in list order is the one whose start may move. A missing
						// S or E reads as 0.
						Element e2FirstItem = e2items.get(0);
						Long e2FirstItemStart = SS4Util.readLongOpt(e2FirstItem, "S").orElse(0L);
						Long e2FirstItemEnd = SS4Util.readLongOpt(e2FirstItem, "E").orElse(0L);
						Interval e2FirstItemInterval = TimeRange.ABSOLUTE.time(e2FirstItemStart, TimeUnit.TIMESTAMP)
								.to(TimeRange.ABSOLUTE.time(e2FirstItemEnd, TimeUnit.TIMESTAMP)).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
						
						// save value in case correction doesn't work
						Interval e1OrigInterval = new Interval(e1Interval.t0, e1Interval.t1);
						Interval e2OrigInterval = new Interval(e2Interval.t0, e2Interval.t1);
						// attempt to correct
						boolean e1loop = true;
						boolean e2loop = true;
						
						boolean flip = true;
						
						boolean doFlip = true;
						
						// Non-main edge items are shrunk first. If e1 ends with its main item and
						// e2 starts with a non-main item, only e2 shrinks. In the reverse case
						// only e1 shrinks. Otherwise both shrink in turn, starting with e1. Items
						// are compared by reference.
						if (e1LastItem == e1main) {
							if (e2FirstItem != e2main) {
								e1loop = false;
								doFlip = false;
								flip = false;
							}
						}
						else {
							if (e2FirstItem == e2main) {
								e2loop = false;
								doFlip = false;
							}
						}
						
						// Each pass moves one side by timestep while the overlap lasts. The edge
						// item must keep a positive length. With an item of 0..10 and a step of 3,
						// its end goes 10, 7, 4, 1; the step to -2 is undone and that side stops.
						// When the only shrinking side runs out, alternation is switched on and
						// the other side is tried.
						while (e1loop || e2loop) {
							if (e1Interval.overlaps(e2Interval, Bound.EXCLUSIVE)) {
								if (flip && e1loop) { // flip true so try to fix E1
									// The item interval only measures how much room is left;
									// e1Interval is what gets written.
									e1LastItemInterval = new Interval(e1LastItemInterval.t0, e1LastItemInterval.t1.subtract(this.timestep));
									if (e1LastItemInterval.t0.greaterThanOrEq(e1LastItemInterval.t1)) { // e1LastItem has no length
										e1LastItemInterval = new Interval(e1LastItemInterval.t0, e1LastItemInterval.t1.add(this.timestep));
										e1loop = false;
										if (doFlip == false) {
											doFlip = true;
											e2loop = true;
										}
									}
									else {
										e1Interval = new Interval(e1Interval.t0, e1Interval.t1.subtract(this.timestep));
									}
								}
								else if (flip == false && e2loop) { // flip false so try to fix E2
									e2FirstItemInterval = new Interval(e2FirstItemInterval.t0.add(this.timestep), e2FirstItemInterval.t1);
									if (e2FirstItemInterval.t0.greaterThanOrEq(e2FirstItemInterval.t1)) { // e2FirstItem has no length
										e2FirstItemInterval = new Interval(e2FirstItemInterval.t0.subtract(this.timestep), e2FirstItemInterval.t1);
										e2loop = false;
										if (doFlip == false) {
											doFlip = true;
											e1loop = true;
										}
									}
									else {
										e2Interval = new Interval(e2Interval.t0.add(this.timestep), e2Interval.t1);
									}
								}
								// With doFlip set, passes alternate sides, so the cut is split
								// roughly evenly between the two entities.
								if (doFlip) {
									flip = !flip;
								}
							}
							else {
								// write out values and break
								SS4Util.write(e1LastItem, "E", e1Interval.t1.value()+"");
								SS4Util.write(e2FirstItem, "S", e2Interval.t0.value()+"");
								String str ="Entity {ID=" + eid1 + "} and Entity {ID=" + eid2 + "} had their overlap corrected.";
								this.addToModifications(20084, str, null);
								e1loop = false;
								e2loop = false;
							}
						}
						
						// revert back and report error
						if (e1Interval.overlaps(e2Interval, Bound.EXCLUSIVE)) {
							e1Interval = new Interval(e1OrigInterval.t0, e1OrigInterval.t1);
							e2Interval = new Interval(e2OrigInterval.t0, e2OrigInterval.t1);
							this.addToErrors(10126, "Entity {ID=" + eid1 + "} and Entity {ID=" + eid2 + "} are overlapping.",
									"There are 2 overlapping entities: " + entityPublicErrorString1 + " and " + entityPublicErrorString2);
						}
						
					}
				}
			}
		}
		
	}
	
	/** produces an human readable error string for a given entity ID.
	 * 
	 * @param eid entity ID
	 * @param fid field ID
	 * @return entity error string, or null if fid is blank
	 */
	private String getEntityPublicErrorString(String eid, String fid) {
		if (this.isBlank(fid)) {
			return null;
		}
		
		// Parts are added in a fixed order: entity, times, field, utterances, segment tier,
		// partition. Each ends with a space and is left out when its value is blank.
		String entityPublicErrorStr = "";
		String partitionLabel = null;
		String segmentTierLabel = null;
		String utterancesLabel = "";
		
		// get Utterance
		ArrayList<Element> utterances = new ArrayList<Element>();
		
		Element entityEl = this.entityElements.get(eid);
		if (entityEl != null) {
			Element glossWindowItemRefsEl = SS4Util.readChildOpt(entityEl, "SEGMENT-TIER-UTTERANCE-REFS").orElse(null);
			if (glossWindowItemRefsEl != null) {
				for (Element parentEl : SS4Util.readChildren(glossWindowItemRefsEl, "REF").collect(Collectors.toList())) {
					String parentEntityID =  SS4Util.readOpt(parentEl, "SEGMENT-TIER-UTTERANCE_ID").orElse(null);
					if (this.isNotBlank(parentEntityID)) {
						Element utteranceEl = this.utteranceElements.get(parentEntityID);
						if (utteranceEl != null) {
							utterances.add(utteranceEl);
						}
					}
				}
			}
			
			// Segment tier and partition labels come from the first utterance's parent and
			// grandparent nodes, but all utterances are listed.
			if (utterances.size() > 0) {
				Element utteranceEl = utterances.get(0);
				
				Element segmentTierEl = (Element) utteranceEl.getParentNode();
				if (segmentTierEl != null) {
					segmentTierLabel = SS4Util.readOpt(segmentTierEl, "LABEL").orElse(null);
					
					Element partitionEl = (Element) segmentTierEl.getParentNode();
					
					if (partitionEl != null) {
						partitionLabel = SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
					}
					
				}	
				utterancesLabel = "of ";
				for (Element uttEl : utterances) {
					String uttLabel = SS4Util.readOpt(uttEl, "LABEL").orElse(null);
					utterancesLabel += "Utterance (" + this.repr(uttLabel) + ") ";
				}
			}
		}
		
		// get entity & Start & End
		ArrayList<Element> items = this.itemElements.get(eid);
		// Start comes from the operative start item (Onset, else Initial Hold, else main) and end
		// from the operative end item (Offset, else Final Hold, else main).
		if (items != null && items.isEmpty() == false) {
			
			Element onset = null;
			Element initialHold = null;
			Element main = null;
			Element finalHold = null;
			Element offset = null;
			
			Element operativeStartItem = null;
			Element operativeEndItem = null;
			
			for (Element item : items) {
				String itemText = SS4Util.getCharacterDataFromElement(item);
				if (itemText.equals("Onset")) {
					onset = item;
				}
				else if (itemText.equals("Initial Hold")) {
					initialHold = item;
				}
				else if (itemText.equals("Final Hold")) {
					finalHold = item;
				}
				else if (itemText.equals("Offset")) {
					offset = item;
				}
				else {
					main = item;
				}
			}
			
			// operative start item
			if (onset != null) {
				operativeStartItem = onset;
			}
			else if (initialHold != null) {
				operativeStartItem = initialHold;
			}
			else {
				operativeStartItem = main;
			}
			
			// operative end item
			if (offset != null) {
				operativeEndItem = offset;
			}
			else if (finalHold != null) {
				operativeEndItem = finalHold;
			}
			else {
				operativeEndItem = main;
			}
			
			if (main != null) {
				String mainText = SS4Util.getCharacterDataFromElement(main);
				if (this.isNotBlank(mainText)) {
					entityPublicErrorStr += "entity (" + this.repr(mainText) + ") ";
				}
				else {
					entityPublicErrorStr += "entity ";
				}
				
			}
			
			if (operativeStartItem != null && operativeEndItem != null) {
				Long start = SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
				Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
				
				// A missing S or E appears as the text null.
				entityPublicErrorStr += "(Start: " + this.repr(start+"") + " frames, End: " + this.repr(end+"") + " frames) ";
			}
			
		}
		
		// get field
		String fieldName = null;
		// The default scheme takes precedence over a local field with the same ID.
		SS3Field field = this.defScheme.getField(fid);
		if (field != null) {
			fieldName = field.getName();
		}
		else {
			SS3Field localField = this.localSchemeFields.get(fid);
			if (localField != null) {
				fieldName = localField.getName();
			}
		}
		if (this.isNotBlank(fieldName)) {
			entityPublicErrorStr += "of Field (" + this.repr(fieldName) + ") ";
		}
		
		// utterance
		if (this.isNotBlank(utterancesLabel)) {
			entityPublicErrorStr += utterancesLabel;
		}
		
		// segment tier
		if (this.isNotBlank(segmentTierLabel) && this.onlyOneSegmentTier == false) {
			entityPublicErrorStr += "of Segment Tier (" + this.repr(segmentTierLabel) + ") ";
		}
		
		// partition
		if (this.isNotBlank(partitionLabel) && this.onlyOneSegmentTier == false) {
			entityPublicErrorStr += "of Temporal Partition (" + this.repr(partitionLabel) + ") ";
		}
		
		return entityPublicErrorStr;
	}
}
