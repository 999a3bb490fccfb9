package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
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
 * Checks and corrects item times in an SS3 database. The maps are keyed by entity ID; itemElements
 * holds each entity's ITEM elements in document order.
 */
public class SS3Validator extends Validator {

	Element dbEl = null;
	Long timebase;
	Long timestep;
	TimeUnit frameTimeUnit = null;
	
	HashMap <String, String> entityTrackMap = new HashMap <String, String> ();
	HashSet<String> deletedEntities = new HashSet<String>();
	HashMap <String, Element> entityElements = new HashMap <String, Element> ();
	HashMap <String, ArrayList<Element>> itemElements = 
			new HashMap <String, ArrayList<Element>> ();
	SS3CodingScheme defScheme3_3_5 = null;
	
	/**
	 * Only gloss entities on tracks "10000" and "10001" are handled. It aligns their dependent
	 * handshape and location items to the gloss interval, writing changes into the DOM and
	 * reporting them through addToModifications/addToErrors.
	 */
	private void correctMultiItemEntityTimes() {
		for (Map.Entry<String, Element> entry: entityElements.entrySet()) {
			String glossEID = entry.getKey();
			Element glossEl = entry.getValue();
			if (deletedEntities.contains(glossEID)) {
				continue;
			}
			// Every entity in entityElements is expected to have a track in entityTrackMap, since
			// trackID is dereferenced directly.
			String trackID = entityTrackMap.get(glossEID);
			if (!trackID.equals("10000") &&
					!trackID.equals("10001")) {
				continue;
			}
			
			ArrayList<Element> glossItemsList = itemElements.get(glossEID);
			if (glossItemsList == null || glossItemsList.size() == 0) {
				continue;
			}
			boolean displayMainValueBlankError = false;
			Element onset = null;
			Element initialHold = null;
			Element main = null;
			Element finalHold = null;
			Element offset = null;
			Element operativeStartItem = null; 
			Element operativeEndItem = null; 
			// Any text other than the four phase labels counts as the main item. If several items
			// qualify for a role, the last one wins.
			for (Element item : glossItemsList) {
				String itemText = SS4Util.getCharacterDataFromElement(item);
				if ("Onset".equals(itemText)) {
					onset = item;
				}
				else if ("Initial Hold".equals(itemText)) {
					initialHold = item;
				}
				else if ("Final Hold".equals(itemText)) {
					finalHold = item;
				}
				else if ("Offset".equals(itemText)) {
					offset = item;
				}
				else {
					main = item;
					if (isBlank(itemText))
						displayMainValueBlankError = true;
				}
			}
			if (initialHold != null) {
				operativeStartItem = initialHold;
			}
			else {
				operativeStartItem = main;
			}
			if (finalHold != null) {
				operativeEndItem = finalHold;
			}
			else {
				operativeEndItem = main;
			}
			// A missing S or E attribute reads as 0, so a gloss without usable times gets start or
			// end 0.
			Long start = SS4Util.readLongOpt(operativeStartItem, "S").orElse(0L);
			Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);
			SS3Field field = defScheme3_3_5.getField(trackID);
			String fieldName = field.getName();
			String entityPublicErrorString =  "Gloss entity {Field: " + fieldName + 
					", Start: " + start + ", End: " + end + "}";

			// 10114
			if (displayMainValueBlankError) {
				addToErrors(10114, "Gloss entity {ID=" + glossEID + "} has no text value for its main event.",
						"There is a manual sign that is missing a text string gloss label: " + entityPublicErrorString);
			}
			//get hand entity using dependent hand ID
			String dependentHandID = SS4Util.readOpt(glossEl,
					"DEPENDENT_HAND_ID").orElse(null);
			String dependentHandshapeID = SS4Util.readOpt(glossEl,
					"DEPENDENT_HAND_SHAPE_ID").orElse(null);
			Element handEl = entityElements.get(dependentHandID);
			Element hsEl = entityElements.get(dependentHandshapeID);
			
			//get main item 
			Element mainHandItem = null;
			if (handEl != null) {
				String handEID = SS4Util.readOpt(handEl, "ID").orElse(null);
				ArrayList<Element> handItemsList = itemElements.get(handEID);
				if (handItemsList != null && handItemsList.size() > 0) {
					mainHandItem = handItemsList.get(0);
					String itemText = SS4Util.getCharacterDataFromElement(mainHandItem);
					// 10115
					if (isBlank(itemText)) {
						addToErrors(10115, "Hand entity {ID=" + handEID + "} has no text value for its main event.",
								"There is a manual sign that is missing a text string gloss label: " + entityPublicErrorString);
					}
				}
			}
			
			// Built once and reused for every gloss. It holds timebase/timestep as a double, e.g.
			// timebase 30000 and timestep 1000 give 30.0.
			if (frameTimeUnit == null) {
				frameTimeUnit = new TimeUnit("temp", "", 
						TimeUnit.Type.FRAME, (double) timebase.longValue() / timestep.longValue());
			}
			String lockedGlossPhonStr = SS4Util.readOpt(glossEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);

			// Unless alignment is locked ("F" or blank means unlocked), handshapes follow the
			// hand's first item instead of the gloss phases. Without a hand item the whole gloss,
			// locations included, is skipped.
			if (isBlank(lockedGlossPhonStr) || lockedGlossPhonStr.equals("F")) {
				if (mainHandItem == null) continue;
				start = SS4Util.readLongOpt(mainHandItem, "S").orElse(0L);
				end = SS4Util.readLongOpt(mainHandItem, "E").orElse(0L);
			}		
			long intervalDiff = end - start; 
			// Inclusive frame count: start 0, end 2000, timestep 1000 gives 2000/1000 + 1 = 3
			// frames.
			long framesForHS = intervalDiff/timestep + 1;
			//Handshapes
			ArrayList<Element> hsItemsList = itemElements.get(dependentHandshapeID);
			if (hsItemsList != null && hsItemsList.size() > 0) {
				int hsItemsSize = hsItemsList.size();
				// check if there are two handshapes for one-frame entity
				if (framesForHS == 1 && hsItemsSize == 2) {
					Element hsItemOne = hsItemsList.get(0);
					Element hsItemTwo = hsItemsList.get(1);
					String hsItemOneID = SS4Util.readOpt(hsItemOne, "VID").orElse(null);
					String hsItemTwoID = SS4Util.readOpt(hsItemTwo, "VID").orElse(null);
					if (isNotBlank(hsItemOneID) && isNotBlank(hsItemTwoID)) { 
						if (hsItemOneID.equals(hsItemTwoID)) {
							hsEl.removeChild(hsItemTwo);
							hsItemsList.remove(hsItemTwo);
							//20077
							addToModifications(20077, "Removed duplicate handshape on 1-frame entity {ID=" + 
									dependentHandshapeID + "}.", null);
						} else {
							addToErrors(10116, "Handshape entity {ID=" + dependentHandshapeID + 
									"} is a 1-frame entity but has different start/end handshapes.",
									"There is a 1-frame gloss with more than 1 handshape, which is not allowed: " + 
											entityPublicErrorString);
						}
					}
				} else {
					// check if the sign is Fingerspelled or Loan. If so, 
					// hsItemsSize > framesForHS is allowed
					Element propertiesEl = SS4Util.readChildOpt(glossEl, "PROPERTIES").orElse(null);
					if (propertiesEl == null) {
						addToErrors(10073, "Gloss {ID=" + glossEID + "} missing PROPERTIES element.", null);
						// Without PROPERTIES this gloss is abandoned, including its location
						// checks.
						continue;
					}
					String signType = SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
					boolean fingerspelled = false;
					boolean loan = false;
					if (isNotBlank(signType) && signType.equals("FINGERSPELLED"))
						fingerspelled = true;
					if (isNotBlank(signType) && signType.equals("LOAN"))
						loan = true;
					if (!fingerspelled && !loan) {
						//10117
						expect(hsItemsSize <= framesForHS, 10117, "Handshapes {ID=" 
								+ dependentHandshapeID + "} has more items (" + hsItemsSize + 
								") than frames (" + framesForHS + ").",
								"There is a gloss with more handshapes than expected for its duration: " + 
								entityPublicErrorString);
					}
				}
				if (hsItemsSize == 1) {
					Element hsItem = hsItemsList.get(0);
					// move this handshape to the parent interval
					Long hsItemStart = SS4Util.readLongOpt(hsItem, "S").orElse(0L);
					Long hsItemEnd = SS4Util.readLongOpt(hsItem, "E").orElse(0L);
					long hsIntervalDiff = hsItemEnd - hsItemStart;
					//Confirm time rounding.
					if ((hsIntervalDiff != 0L) && ((hsIntervalDiff % timestep) != 0L)) {
						//10118
						addToErrors(10118, "Handshape {ID=" + dependentHandshapeID + 
								"} has incorrectly rounded (not divisible by timestep) time.", null);
						// An unrounded handshape stops processing of this gloss, so its locations
						// are not checked either.
						continue;
					}	
					//Reset handshape times to gloss times
					if (!hsItemStart.equals(start) && !hsItemEnd.equals(end)) {
						SS4Util.writeLong(hsItem, "S", start);
						SS4Util.writeLong(hsItem, "E", end);
						String str = "Handshape {ID=" + dependentHandshapeID + 
								"} had time reset to parent interval.";
						getEntityPublicErrorString(glossEID, trackID);
						//20078
						addToModifications(20078, str, null);
					}
				} else {
					Time startTimeInfo = TimeRange.ABSOLUTE.time(start,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					Time endTimeInfo = TimeRange.ABSOLUTE.time(end,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					// With n items there are n-1 gaps, so the first item lands on start and the
					// last on end. For example, 3 items over 0..2000 sit at 0, 1000 and 2000, each
					// snapped to the nearest frame.
					Duration dur = endTimeInfo.distance(startTimeInfo).divide(hsItemsList.size()-1);
					//Set the hs item times to be equally distributed over the duration of the handshape entity.
					Time nextDurTime = startTimeInfo;	
					boolean  anyModificationWasMade = false;
					for (int i=0; i < hsItemsList.size(); i++) {	
						Element item = hsItemsList.get(i);
						Time nextDurTimestamp = nextDurTime.convert(frameTimeUnit, Rounding.NEAREST);
						// Frame index times timestep turns the snapped frame back into a timestamp
						// that is a multiple of timestep. Each item becomes a point with S equal
						// to E.
						long time = nextDurTimestamp.value() * timestep;
						long existingStart = SS4Util.readLongOpt(item, "S").orElse(0L);
						long existingEnd = SS4Util.readLongOpt(item, "E").orElse(0L);							
						if (time != existingStart || time != existingEnd) {
							SS4Util.writeLong(item, "S", time);
							SS4Util.writeLong(item, "E", time);
							anyModificationWasMade = true;
						}
						nextDurTime = nextDurTime.add(dur);
					}
					if (anyModificationWasMade) {
						String str = "Handshapes {ID=" + dependentHandshapeID + 
								"} had time reset to parent interval.";
						getEntityPublicErrorString(glossEID, trackID);
						addToModifications(20078, str, null);
					}
					// check handshape item times
					nextDurTime = startTimeInfo;	
					boolean  timeErrorDetected = false;
					for (int i=0; i < hsItemsList.size(); i++) {	
						Element item = hsItemsList.get(i);
						Time nextDurTimestamp = nextDurTime.convert(frameTimeUnit, Rounding.NEAREST);
						long time = nextDurTimestamp.value() * timestep;
						long existingStart = SS4Util.readLongOpt(item, "S").orElse(0L);
						long existingEnd = SS4Util.readLongOpt(item, "E").orElse(0L);							
						if (time != existingStart || time != existingEnd) {
							timeErrorDetected = true;
						}
						nextDurTime = nextDurTime.add(dur);
					}
					if (timeErrorDetected) {
						//10119
						addToErrors(10119, "Handshapes {ID=" + dependentHandshapeID + 
								"} have invalid item times.", null);
					}
				}
			}
			//Locations:
			//Onset, Initial hold
			if (onset != null) {
				operativeStartItem = onset;
			}
			else if (initialHold != null) {
				operativeStartItem = initialHold;
			}
			else {
				operativeStartItem = main;
			}
			//Offset, Final Hold
			if (offset != null) {
				operativeEndItem = offset;
			}
			else if (finalHold != null) {
				operativeEndItem = finalHold;
			}
			else {
				operativeEndItem = main;
			}
			//Gloss start, end
			start = SS4Util.readLongOpt(operativeStartItem, "S").orElse(0L);
			end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);

			String dependentLocationID = SS4Util.readOpt(glossEl,
					"DEPENDENT_LOCATION_ID").orElse(null);
			ArrayList<Element> locItemsList = itemElements.get(dependentLocationID);
			if (locItemsList != null && locItemsList.size() > 0) {
				int locItemsSize = locItemsList.size();
				if (locItemsSize == 1) {
					Element locItem = locItemsList.get(0);
					// move this location to the parent interval
					Long locItemStart = SS4Util.readLongOpt(locItem, "S").orElse(0L);
					Long locItemEnd = SS4Util.readLongOpt(locItem, "E").orElse(0L);
					long locIntervalDiff = locItemEnd - locItemStart;
					//Confirm time rounding.
					if ((locIntervalDiff != 0L) && ((locIntervalDiff % timestep) != 0L)) {
						//10120
						addToErrors(10120, "Location {ID=" + dependentLocationID + 
								"} has incorrectly rounded (not divisible by timestep) time.", null);
						// An unrounded location stops processing of this gloss.
						continue;
					}	
					//Reset location times to gloss times
					if (!locItemStart.equals(start) && !locItemEnd.equals(end)) {
						SS4Util.writeLong(locItem, "S", start);
						SS4Util.writeLong(locItem, "E", end);
						String str = "Location {ID=" + dependentLocationID + 
								"} had time reset to parent gloss interval.";
						getEntityPublicErrorString(glossEID, trackID);
						//20079
						addToModifications(20079, str, null);
					}
				} else {
					Time glossStartTimeInfo = TimeRange.ABSOLUTE.time(start,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					Time glossEndTimeInfo = TimeRange.ABSOLUTE.time(end,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					// Same even spread as for handshapes, from the first to the last location
					// item.
					Duration dur = glossEndTimeInfo.distance(glossStartTimeInfo).divide(locItemsList.size()-1);
					Time nextDurTime = glossStartTimeInfo;	
					boolean  anyModificationWasMade = false;
					for (int i=0; i < locItemsList.size(); i++) {	
						Element item = locItemsList.get(i);
						Time nextDurTimestamp = nextDurTime.convert(frameTimeUnit, Rounding.NEAREST);
						long time = nextDurTimestamp.value() * timestep;
						long existingStart = SS4Util.readLongOpt(item, "S").orElse(0L);
						long existingEnd = SS4Util.readLongOpt(item, "E").orElse(0L);							
						if (time != existingStart || time != existingEnd) {
							SS4Util.writeLong(item, "S", time);
							SS4Util.writeLong(item, "E", time);
							anyModificationWasMade = true;
						}
						nextDurTime = nextDurTime.add(dur);
					}
					if (anyModificationWasMade) {
						String str = "Locations {ID=" + dependentLocationID + 
								"} had time reset to parent gloss interval.";
						getEntityPublicErrorString(glossEID, trackID);
						addToModifications(20079, str, null);
					}
					// check location item times
					nextDurTime = glossStartTimeInfo;	
					boolean  timeErrorDetected = false;
					for (int i=0; i < locItemsList.size(); i++) {	
						Element item = locItemsList.get(i);
						Time nextDurTimestamp = nextDurTime.convert(frameTimeUnit, Rounding.NEAREST);
						long time = nextDurTimestamp.value() * timestep;
						long existingStart = SS4Util.readLongOpt(item, "S").orElse(0L);
						long existingEnd = SS4Util.readLongOpt(item, "E").orElse(0L);							
						if (time != existingStart || time != existingEnd) {
							timeErrorDetected = true;
						}
						nextDurTime = nextDurTime.add(dur);
					}
					if (timeErrorDetected) {
						//10121
						addToErrors(10121, "Locations {ID=" + dependentLocationID + 
								"} have invalid item times.", null);
					}
				}
			}
		}
	}
	
	/**
	 * Reports 10122 for every item whose start is after its end, across entities, non-complete
	 * events and entered text on each track. Nothing is modified here.
	 */
	private void validateReversedItemTimes() {
		Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
			String repr = "Track " + repr(tEl, "FID");
			String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
			// entities
			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String erepr = repr + " entity " + repr(eEl, "ID");
				String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
				// Deleted entities are skipped only among ENTITY elements. Non-complete events and
				// entered text are always checked.
				if (deletedEntities.contains(eid)) return;
				String entityPublicErrorString = getEntityPublicErrorString(eid, fid);
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				for (int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					String irepr = erepr + " item";
					Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
					// Items lacking S or E cannot be compared and are skipped rather than
					// reported.
					if (start == null || end == null) continue;
					//10122
					expect(start <= end, 10122, irepr + " has reversed start/end times.",
							entityPublicErrorString + " has reversed start/end times.", false);
				}
			});
			// non-complete events
			SS4Util.readChildren(tEl, "NON_COMPLETE_EVENTS").forEach(eEl -> {
				String erepr = repr + " non complete event " + repr(eEl, "ID");
				String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
				String entityPublicErrorString = getEntityPublicErrorString(eid, fid);

				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				for (int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					String irepr = erepr + " item";
					Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
					if (start == null || end == null) continue;
					// 10122
					expect(start <= end, 10122, irepr + " has reversed start/end times.",
							entityPublicErrorString + " has reversed start/end times.", false);
				}
			});
			SS4Util.readChildren(tEl, "ENTERED_TEXT").forEach(eEl -> {
				String erepr = repr + " entered text " + repr(eEl, "ID");
				String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
				String entityPublicErrorString = getEntityPublicErrorString(eid, fid);
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				for (int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					String irepr = erepr + " item";
					Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
					if (start == null || end == null) continue;
					// 10122
					expect(start <= end, 10122, irepr + " has reversed start/end times.",
							entityPublicErrorString + " has reversed start/end times.", false);
				}
			});
		});
	}

}
