package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Validator for SS3 databases read as XML. The maps below index elements by ID and must be filled
 * before the interval methods here run.
 */
public class SS3Validator extends Validator
{
	Element dbEl = null;
	Long timestep;
	TimeUnit frameTimeUnit = null;
	
	HashSet<String> deletedEntities = new HashSet<>();
	
	HashMap<String, Element> partitionElements = new HashMap<>();
	
	HashMap<String, Element> tierElements = new HashMap<>();

	HashMap<String, Element> utteranceElements = new HashMap<>();
	HashMap<String, String> tierPartitionMap = new HashMap<>();
	HashMap<String, String> utteranceTierMap = new HashMap<>();
	
	HashMap<String, String> entityUtteranceMap = new HashMap<>();
	
	HashMap<String, Element> trackElements = new HashMap<>();

	HashMap<String, Element> entityElements = new HashMap<>();
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();

	
	HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>();
	/* tierId -> segTrack -> IntervalSet */
	HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals = new HashMap<>();
	
	HashMap<String, Element> localSchemeFieldElements = new HashMap<>();
	
	/**
	 * When true, error strings leave out the tier and partition labels.
	 */
	private boolean onlyOneSegmentTier = false;
	
	SS3CodingScheme defScheme3_3_5 = null;
	
	private void populateEntityIntervals()
	{
		// Every tier gets a map up front, so correctEntityOverlaps finds one for each tierID even
		// when the tier has no entities.
		for (String tid : tierPartitionMap.keySet())
		{
			entityIntervals.put(tid, new HashMap<>());
		}
	
		/* Build entity intervals */
		
		Element tracksEl = (Element) SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		
		// Without TRACKS, error 10067 is recorded and no entity intervals are built.
		if (expect(tracksEl != null, 10067,"Missing TRACKS element.",null))
		{
			SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl ->
			{
				String repr = "Track " + repr(tEl,"FID");
				String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);
				
				SS4Util.readChildren(tEl, "ENTITY").forEach(eEl ->
				{
					String erepr = repr + " entity " + repr(eEl,"ID");
					String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);
					
					// Deleted entities take no part in interval checks.
					if (deletedEntities.contains(eid))
						return;
					
					//For entities not attached to utterances, make an assumption
					
					String assumedUID = entityUtteranceMap.get(eid);
					
					String assumedTID = utteranceTierMap.get(assumedUID);
					
					HashMap<String,IntervalSet<String>> segmentTierMap = entityIntervals.get(assumedTID);
					if (segmentTierMap.get(fid) == null)
					{
						segmentTierMap.put(fid,new IntervalSet<>());
					}
					IntervalSet<String> intervals = segmentTierMap.get(fid);
					
					// utteranceIntervals should already be filled. A set created empty here has
					// nothing to overlap, so every entity of that tier would draw error 10125.
					if (utteranceIntervals.get(assumedTID) == null)
					{
						utteranceIntervals.put(assumedTID,new IntervalSet<>());
					}
					IntervalSet<String> tierUtterancesIntervalSet = utteranceIntervals.get(assumedTID);
					
					String entityPublicErrorString = getEntityPublicErrorString(eid,fid);
					
					//Text-only entities are skipped
					boolean textOnly = SS4Util.readChildren(eEl,"ITEM").anyMatch(iEl -> ((String) SS4Util.readOpt(iEl, "TEXT_ONLY").orElse("F")).equals("T"));
					
					if (textOnly)
						return;
					
					//Just using the first and last items of an entity as the provisional representation of its extents, allowing later code to do the finetuning.
					
					List<Element> items = SS4Util.readChildren(eEl,"ITEM").collect(Collectors.toList());
					
					// At least one ITEM is required; an entity without any throws here. A missing
					// S or E reads as 0.
					Element firstItem = items.get(0);
					Element lastItem = items.get(items.size()-1);
					
					Long start = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(0L);
					Long end = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(0L);
					if (start != null && end != null)
					{
						Interval videoInterval = TimeRange.ABSOLUTE.time(start,TimeUnit.TIMESTAMP,Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end,TimeUnit.TIMESTAMP,Rounding.FLOOR));
						// With INCLUSIVE, an entity that only touches an utterance at an endpoint
						// still passes.
						expect(tierUtterancesIntervalSet.testOverlap(videoInterval,Bound.INCLUSIVE).isPresent(),10125,erepr + " does not overlap with any utterance.",entityPublicErrorString + " does not overlap with any utterance.");
						
						Interval interval = TimeRange.ABSOLUTE.time(start,TimeUnit.TIMESTAMP,Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end,TimeUnit.TIMESTAMP,Rounding.FLOOR));
						
						// Overlapping IDs returned by add are discarded; overlaps between
						// neighbours are handled in correctEntityOverlaps.
						intervals.add(eid,interval,Bound.EXCLUSIVE).ifPresent(otherIDs ->
						{
						});
					}
				});
			});
		}
	}
		
	private void correctEntityOverlaps()
	{
		for (String tierID : tierPartitionMap.keySet())
		{
			for (String fid : trackElements.keySet())
			{
				//Tracks skipped by the overlap check
				if (fid.equals("30000") ||fid.equals("1000") || fid.equals("2000") || fid.equals("25000") || fid.equals("25001"))continue;
				
				HashMap<String,IntervalSet<String>> segmentTierMap = entityIntervals.get(tierID);
				IntervalSet<String> fieldIntervalSet = segmentTierMap.get(fid);
				if (fieldIntervalSet == null)continue;
				ArrayList<String> uids = fieldIntervalSet.getKeys();
				ArrayList<Interval> intervals = fieldIntervalSet.getIntervals();
				// This is return, not continue. A mismatch ends the check for every remaining tier
				// and track as well.
				if (uids.size() != intervals.size()) return; //Keys and intervals out of step: stop
				// Only neighbouring entries in the set's order are compared, with e1 at the lower
				// index. Corrections go to the XML only, so later pairs still use the intervals as
				// collected.
				for (int index2 = 1; index2 < uids.size(); index2++)
				{
					int index1 = index2 - 1;
					
					Interval e1Interval = intervals.get(index1).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
					Interval e2Interval = intervals.get(index2).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
					
					String eid1 = uids.get(index1);
					String eid2 = uids.get(index2);
					
					String entityPublicErrorString1 = getEntityPublicErrorString(eid1,fid);
					String entityPublicErrorString2 = getEntityPublicErrorString(eid2,fid);
					
					if (e1Interval.overlaps(e2Interval,Bound.EXCLUSIVE))
					{
						Element e1 = entityElements.get(eid1);
						Element e2 = entityElements.get(eid2);
						ArrayList<Element> e1items = itemElements.get(eid1);
						Element e1onset = null;
						Element e1initialHold = null;
						Element e1main = null;
						Element e1finalHold = null;
						Element e1offset = null;
						
						Element e1operativeStartItem = null;
						Element e1operativeEndItem = null;
						// Items whose text is Onset, Initial Hold, Final Hold or Offset are phase
						// items. Any other text marks the main item, and if several items do, the
						// last one wins.
						for (Element item : e1items)
						{
							String itemText = SS4Util.getCharacterDataFromElement(item);
							if (itemText.equals("Onset")) //TODO: better way of handling hard-coded identifier
							{
								e1onset = item;
							}
							else if (itemText.equals("Initial Hold"))
							{
								e1initialHold = item;
							}
							else if (itemText.equals("Final Hold"))
							{
								e1finalHold = item;
							}
							else if (itemText.equals("Offset"))
							{
								e1offset = item;
							}
							else
							{
								e1main = item;
							}
						}
						
						if (e1onset != null) e1operativeStartItem = e1onset;
						else if (e1initialHold != null) e1operativeStartItem = e1initialHold;
						else e1operativeStartItem = e1main;
						
						if (e1offset != null) e1operativeEndItem = e1offset;
						else if (e1finalHold != null) e1operativeEndItem = e1finalHold;
						else e1operativeEndItem = e1main;
						
						// Only the last item of e1 is trimmed, and each step moves that item's end
						// and the entity's end together.
						Element e1LastItem = e1items.get(e1items.size()-1);
						Long e1LastItemStart = (Long) SS4Util.readLongOpt(e1LastItem, "S").orElse(0L);
						Long e1LastItemEnd = (Long) SS4Util.readLongOpt(e1LastItem, "E").orElse(0L);
						
						Interval e1LastItemInterval = TimeRange.ABSOLUTE.time(e1LastItemStart,TimeUnit.TIMESTAMP).to(TimeRange.ABSOLUTE.time(e1LastItemEnd,TimeUnit.TIMESTAMP)).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
						
						ArrayList<Element> e2items = itemElements.get(eid2);
						Element e2onset = null;
						Element e2initialHold = null;
						Element e2main = null;
						Element e2finalHold = null;
						Element e2offset = null;
						
						Element e2operativeStartItem = null;
						Element e2operativeEndItem = null;
						for (Element item : e2items)
						{
							String itemText = SS4Util.getCharacterDataFromElement(item);
							if (itemText.equals("Onset")) //TODO: better way of handling hard-coded identifier
							{
								e2onset = item;
							}
							else if (itemText.equals("Initial Hold"))
							{
								e2initialHold = item;
							}
							else if (itemText.equals("Final Hold"))
							{
								e2finalHold = item;
							}
							else if (itemText.equals("Offset"))
							{
								e2offset = item;
							}
							else
							{
								e2main = item;
							}
						}
						
						if (e2onset != null) e2operativeStartItem = e2onset;
						else if (e2initialHold != null) e2operativeStartItem = e2initialHold;
						else e2operativeStartItem = e2main;
						
						if (e2offset != null) e2operativeEndItem = e2offset;
						else if (e2finalHold != null) e2operativeEndItem = e2finalHold;
						else e2operativeEndItem = e2main;

						// Only the first item of e2 is trimmed, and its start moves with the
						// entity's start.
						Element e2FirstItem = e2items.get(0);
						Long e2FirstItemStart = (Long) SS4Util.readLongOpt(e2FirstItem, "S").orElse(0L);
						Long e2FirstItemEnd = (Long) SS4Util.readLongOpt(e2FirstItem, "E").orElse(0L);
						
						Interval e2FirstItemInterval = TimeRange.ABSOLUTE.time(e2FirstItemStart,TimeUnit.TIMESTAMP).to(TimeRange.ABSOLUTE.time(e2FirstItemEnd,TimeUnit.TIMESTAMP)).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
						
						// Copies of the converted intervals, restored when the pair cannot be
						// separated.
						Interval e1OrigInterval = new Interval(e1Interval.t0,e1Interval.t1);
						Interval e2OrigInterval = new Interval(e2Interval.t0,e2Interval.t1);
						
						boolean e1loop = true;
						boolean e2loop = true;
						//Makes the algorithm alternate between nudging the end of e1 back and the start of e2 forward until both stop being able to move.
						boolean flip = true;
						boolean doFlip = true;
						
						if (e1LastItem == e1main)
						{
							if (e2FirstItem != e2main)
							{
								//e1 ends on its main item: only move the start of e2
								e1loop = false;
								doFlip = false;
							}
						}
						else if (e2FirstItem == e2main)
						{
							//e2 starts on its main item: only move the end of e1
							e2loop = false;
							doFlip = false;
						}
						
						// Each pass moves one side by one timestep: the end of e1 back when flip
						// is set, the start of e2 forward otherwise. A boundary item never shrinks
						// to zero length. With a timestep of 1 and a last item of 100..103, the
						// end goes to 102, then 101; the step to 100 is undone back to 101, and e1
						// stops.
						while (e1loop || e2loop)
						{
							if (e1Interval.overlaps(e2Interval,Bound.EXCLUSIVE))
							{
								if (flip && e1loop)
								{
									// timestep must be greater than zero, or neither side ever
									// moves.
									e1LastItemInterval = new Interval(e1LastItemInterval.t0,e1LastItemInterval.t1.subtract(timestep));
									if ((e1LastItemInterval.t0.greaterThanOrEq(e1LastItemInterval.t1)))
									{
										e1LastItemInterval = new Interval(e1LastItemInterval.t0,e1LastItemInterval.t1.add(timestep));
										e1loop = false;
										// In one-sided mode, once the moving side is exhausted,
										// the other side is switched on and alternation resumes.
										if (!doFlip)
										{
											doFlip = true;
											e2loop = true;
										}
									}
									else {
										e1Interval = new Interval(e1Interval.t0,e1Interval.t1.subtract(timestep));
									}
								}
								else if (!flip && e2loop)
								{
									e2FirstItemInterval = new Interval(e2FirstItemInterval.t0.add(timestep),e2FirstItemInterval.t1);
									if ((e2FirstItemInterval.t0.greaterThanOrEq(e2FirstItemInterval.t1)))
									{
										e2FirstItemInterval = new Interval(e2FirstItemInterval.t0.subtract(timestep),e2FirstItemInterval.t1);
										e2loop = false;
										if (!doFlip)
										{
											doFlip = true;
											e1loop = true;
										}
									}
									else {
										e2Interval = new Interval(e2Interval.t0.add(timestep),e2Interval.t1);
									}
								}
								if (doFlip)flip = !flip;
							}
							else
							{
								//Write both entities, and cancel both loops afterwards.
								SS4Util.write(e1LastItem,"E","" + e1Interval.t1.value());
								SS4Util.write(e2FirstItem,"S","" + e2Interval.t0.value());
								
								String str = "Entity {ID=" + eid1 + "} and Entity {ID=" + eid2 + "} had their overlap corrected.";
								addToModifications(20084,str,null);
								
								e1loop = false;
								e2loop = false;
							}
						}
						// Still overlapping after both sides stopped. Nothing was written for this
						// pair, so the XML keeps its original times and error 10126 is reported.
						if (e1Interval.overlaps(e2Interval,Bound.EXCLUSIVE))
						{
							e1Interval = new Interval(e1OrigInterval.t0,e1OrigInterval.t1);
							e2Interval = new Interval(e2OrigInterval.t0,e2OrigInterval.t1);
							addToErrors(10126,"Entity {ID=" + eid1 + "} and Entity {ID=" + eid2 + "} are overlapping.","There are 2 overlapping entities: " + entityPublicErrorString1 + " and " + entityPublicErrorString2);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the user-facing description of an entity, e.g. Gloss (X) (Start: 12 frames, End: 15
	 * frames) of Field (F) of Utterance (U), with values passed through repr. Each part is added
	 * only when its value is present. Returns null when fid is blank.
	 */
	private String getEntityPublicErrorString(String eid, String fid)
	{
		if (isBlank(fid)) return null;
		String entityPublicErrorStr = "";
		String partitionLabel = null;
		String segmentTierLabel = null;
		String utteranceLabel = null;
		
		Element entityEl = entityElements.get(eid);
		if (entityEl != null)
		{
			String parentEntityID = (String) SS4Util.readOpt(entityEl, "PARENT_ENTITY_ID").orElse(null);
			if (isNotBlank(parentEntityID))
			{
				Element utteranceEl = utteranceElements.get(parentEntityID);
				if (utteranceEl != null)
				{
					utteranceLabel = (String) SS4Util.readOpt(utteranceEl, "LABEL").orElse(null);
					Element segmentTierEl = (Element) utteranceEl.getParentNode();
					if (segmentTierEl != null)
					{
						segmentTierLabel = (String) SS4Util.readOpt(segmentTierEl, "LABEL").orElse(null);
						Element partitionEl = (Element) segmentTierEl.getParentNode();
						if (partitionEl != null)
						{
							partitionLabel = (String) SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
						}
					}
				}
			}
			else
			{
				//No parent: use the assumed utterance, tier and partition
				
				String assumedUID = entityUtteranceMap.get(eid);
				if (isNotBlank(assumedUID))
				{
					Element utteranceEl = utteranceElements.get(assumedUID);
					if (utteranceEl != null) utteranceLabel = (String) SS4Util.readOpt(utteranceEl, "LABEL").orElse(null);
					String assumedTID = utteranceTierMap.get(assumedUID);
					if (isNotBlank(assumedTID))
					{
						Element segmentTierEl = tierElements.get(assumedTID);
						if (segmentTierEl != null) segmentTierLabel = (String) SS4Util.readOpt(segmentTierEl, "LABEL").orElse(null);
						String assumedPID = tierPartitionMap.get(assumedTID);
						if (isNotBlank(assumedTID))
						{
							Element partitionEl = partitionElements.get(assumedPID);
							if (partitionEl != null) partitionLabel = (String) SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
						}
					}
				}
			}
		}
		
		ArrayList<Element> items = itemElements.get(eid);
		if (!(items == null || items.isEmpty()))
		{
			Element onset = null;
			Element initialHold = null;
			Element main = null;
			Element finalHold = null;
			Element offset = null;
			
			Element operativeStartItem = null;
			Element operativeEndItem = null;
			for (Element item : items)
			{
				String itemText = SS4Util.getCharacterDataFromElement(item);
				if (itemText.equals("Onset")) //TODO: better way of handling hard-coded identifier
				{
					onset = item;
				}
				else if (itemText.equals("Initial Hold"))
				{
					initialHold = item;
				}
				else if (itemText.equals("Final Hold"))
				{
					finalHold = item;
				}
				else if (itemText.equals("Offset"))
				{
					offset = item;
				}
				else
				{
					main = item;
				}
			}
			
			if (onset != null) operativeStartItem = onset;
			else if (initialHold != null) operativeStartItem = initialHold;
			else operativeStartItem = main;
			
			if (offset != null) operativeEndItem = offset;
			else if (finalHold != null) operativeEndItem = finalHold;
			else operativeEndItem = main;
			
			if (main != null)
			{
				String entityDescriptor = "Entity";
				// Tracks 10000 and 10001 are labelled Gloss; all others are labelled Entity.
				if (isNotBlank(fid) && (fid.equals("10000") || fid.equals("10001"))) entityDescriptor = "Gloss";
				String mainText = SS4Util.getCharacterDataFromElement(main);
				if (isNotBlank(mainText))
				{
					entityPublicErrorStr += (entityDescriptor + " (" + repr(mainText) + ") ");
				}
				else
				{
					entityPublicErrorStr += (entityDescriptor + " ");
				}
			}
			if (operativeStartItem != null && operativeEndItem != null)
			{
				Long start = (Long) SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
				Long end = (Long) SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
				
				// Times pass through nanoseconds and are rounded to the nearest frame of
				// frameTimeUnit, which must be set.
				Time startTimeInfo = TimeRange.ABSOLUTE.time(start,TimeUnit.TIMESTAMP,Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
				Time endTimeInfo = TimeRange.ABSOLUTE.time(end,TimeUnit.TIMESTAMP,Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
				
				Interval intervalOrig = new Interval(startTimeInfo,endTimeInfo);
				Interval interval = intervalOrig.convert(frameTimeUnit,Rounding.NEAREST);
				if (interval != null) entityPublicErrorStr += ("(Start: " + repr("" + interval.t0.value()) + " frames, End: " + repr("" + interval.t1.value()) + " frames) ");
			}
		}
		
		String fieldName = null;
		// The default scheme is searched first; a local scheme field only names fids the default
		// scheme lacks. defScheme3_3_5 must be set before this runs.
		SS3Field field = defScheme3_3_5.getField(fid);
		if (field != null)
		{
			fieldName = field.getName();
		}
		else
		{
			Element localFieldElement = localSchemeFieldElements.get(fid);
			if (localFieldElement != null)
			{
				fieldName = (String) SS4Util.readOpt(localFieldElement, "NAME").orElse(null);
			}
		}
		
		if (isNotBlank(fieldName))
		{
			entityPublicErrorStr += ("of Field (" + repr(fieldName) + ") ");
		}
		
		if (isNotBlank(utteranceLabel))
		{
			entityPublicErrorStr += ("of Utterance (" + repr(utteranceLabel) + ") ");
		}
		if (isNotBlank(segmentTierLabel) && !onlyOneSegmentTier)
		{
			entityPublicErrorStr += ("of Segment Tier (" + repr(segmentTierLabel) + ") ");
		}
		if (isNotBlank(partitionLabel) && !onlyOneSegmentTier)
		{
			entityPublicErrorStr += ("of Temporal Partition (" + repr(partitionLabel) + ") ");
		}
		
		return entityPublicErrorStr;
	}
}
