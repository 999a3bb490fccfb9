package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SS3Validator extends Validator {

	Document doc = null;
	Element dbEl = null;
	Long timestep, duration;
	HashMap<String, String> entityTrackMap = new HashMap<>();

	HashSet<String> deletedEntities = new HashSet<>();

	HashMap<String, String> newEntities = new HashMap<>();
	HashMap<String, Element> trackElements = new HashMap<>();
	HashMap<String, Element> entityElements = new HashMap<>();
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();
	HashMap<String, HashMap<String, Element>> localSchemeFieldValues = new HashMap<>();
	HashMap<String, String> refEntities = new HashMap<>();
	private boolean modifyFieldBodyMvmtValue = true;

	private SS3ValidatorConverterReturns validateTracks()
	{
		/**
		 * Validate tracks, their entities and items, and collect itemElements.
		 * Missing dependent sign type entities are created at the end.
		 */

		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		HashMap<String, SS3Field> defSchemeFields = defScheme.getFields();
		Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		// When TRACKS is missing, only error 10067 is recorded and nothing else is validated.
		if (expect(tracksEl != null, 10067, "Missing TRACKS element.", null))
		{

			HashMap<String, Element> mapSignTypeCreations = new HashMap<>();

			/* Validate tracks. */
			for(Element tEl : SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList()))
			{
				String repr = "Track " + repr(tEl, "FID");
				String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

				HashMap<String, Element> localField = localSchemeFieldValues.get(fid);
				SS3Field defaultField = defSchemeFields.get(fid);

				/**
				 * Check if the field exists in neither the default nor the local scheme.
				 * If so and the track is empty, remove it and skip further processing.
				 * If it is unrecognized and non-empty, record an error.
				 */
				if (localField == null && defaultField == null) {
					if (!tEl.hasChildNodes()) {
						// The loop runs over a list collected before it started, so removing this
						// node does not disturb the iteration. hasChildNodes also counts
						// whitespace text, so a track holding only whitespace is not removed.
						tracksEl.removeChild(tEl);
						String str = repr + " was removed as it is neither a default nor local field, and had no data within it.";
						addToModifications(20037, str, null);
						continue;
					} else {
						// An unrecognised track with content is still validated below; only an
						// error is recorded.
						addToErrors(10068, repr + " is neither a default nor local field.", null);
					}
				}

				/* Validate entities. */
				SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {

					String erepr = "Entity "+repr(eEl, "ID");
					String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
					String entityFieldID = refEntities.get(eid);

					expect(fid.equals(entityFieldID), 10069, "Entity "+eid+" was in a track whose FID does not match the entity's associated statement field ID.", null);

					/* Skip validating the entity if it was already marked for deletion. */
					if (deletedEntities.contains(eid)) { return; }

					boolean entityIsTextOnly = false;

					List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
					for (int i = 0; i < items.size(); i++) {
						Element iEl = items.get(i);

						String irepr = erepr + " item";
						Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
						Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);

						// Items accumulate per entity ID across all tracks. The sign type creation
						// step reads them back later.
						ArrayList<Element> itemList = itemElements.get(eid);
						if (itemList == null) {
							itemList = new ArrayList<Element>();
							itemList.add(iEl);
							itemElements.put(eid, itemList);
						}
						else {
							itemList.add(iEl);
						}

						/* Items in the middle of a handshape field are not rounded. */
						boolean isMidHandshape = (fid.equals("1000") || fid.equals("2000")) && (i != 0) && (i != (items.size() - 1));

						if (start != null) {
							long roundedDownTime = -1;
							if ((!isMidHandshape) && (start % timestep != 0)) {
								roundedDownTime = start/timestep*timestep;
								addToModifications(20038, irepr + " had start time rounded down from " + repr(""+start) + " -> " + repr(""+roundedDownTime), null);
								SS4Util.writeLong(iEl, "S", roundedDownTime);
								start = roundedDownTime;
							}
							// Any start still above zero after rounding is moved one timestep
							// earlier; this shift also applies to mid-handshape items. For
							// example, with timestep 33 a start of 100 is rounded to 99 and then
							// becomes 66, while 33 becomes 0 and 0 stays 0.
							roundedDownTime = start - timestep;
							if (roundedDownTime > 0) {
								addToModifications(20039, irepr + " had start time auto-corrected from " + repr(""+start) + " -> " + repr(""+roundedDownTime), null);
								SS4Util.writeLong(iEl, "S", roundedDownTime);
								start = roundedDownTime;
							}
							expect(start >= 0 && start <= duration, 10070, irepr + " has out-of-bounds start time.", null);
						}
						if (end != null) {
							long roundedDownTime = -1;
							if ((!isMidHandshape) && (end % timestep != 0)) {
								roundedDownTime = end/timestep*timestep;
								addToModifications(20040, irepr + " had end time rounded down from " + repr(""+end) + " -> " + repr(""+roundedDownTime), null);
								SS4Util.writeLong(iEl, "E", roundedDownTime);
								end = roundedDownTime;
							}
							// Any end above zero is moved one timestep earlier, as with the start.
							// With timestep 33, an end of 200 is rounded to 198 and then becomes
							// 165.
							roundedDownTime = end - timestep;
							if (roundedDownTime > 0) {
								addToModifications(20041, irepr + " had end time auto-corrected from " + repr(""+end) + " -> " + repr(""+roundedDownTime), null);
								SS4Util.writeLong(iEl, "E", roundedDownTime);
								end = roundedDownTime;
							}
							// Only field 30000 is clamped here. For example, with duration 5000
							// and timestep 33 the end becomes 4967.
							if (fid.equals("30000") && (end >= duration)) { 
								long newEnd = duration - timestep;
								addToModifications(20042, irepr + " had end time adjusted down from " + repr(""+end) + " -> " + repr(""+newEnd) + " because it exceeded the video duration.", null);
								SS4Util.writeLong(iEl, "E", newEnd);
								end = newEnd;
							}
							expect(end >= 0 && end <= duration, 10071, irepr + " has out-of-bounds end time.", null);
						}

						String textOnly = SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
						String itemText = SS4Util.getCharacterDataFromElement(iEl);
						// Any one item marked "T" makes the whole entity text only, which turns
						// off sign type handling below.
						if (isNotBlank(textOnly) && textOnly.equals("T")) {
							entityIsTextOnly = true;
							expect(itemText != null, 10072, irepr + " has a blank text value.", null);
						}
						/**
						 * If the field is fid 22 and the value is 'rs:other',
						 * change it to simply 'other'.
						 */
						if (fid.equals("22") && itemText.equals("rs:other")) {
							SS4Util.setCharacterDataOnElement(iEl, "other");
							String message = irepr + " had item value changed from " + repr("rs:other") + " to " + repr("other") + ".";
							getEntityPublicErrorString(eid, fid);
							addToModifications(20043, message, null);
						}

						/**
						 * If it is Body Movt (fid 32) and the VID is 0,
						 * change the value from <blank> to 'down'.
						 */
						String fieldIDBodyMvmt = "32";
						String valueLabelDown = "down";
						if (modifyFieldBodyMvmtValue) {
							if (fid.equals(fieldIDBodyMvmt)) {
								String vid = SS4Util.readOpt(iEl, "VID").orElse(null);
								if (isNotBlank(vid)) {
									if (vid.equals("0")) {
										// VID "0" replaces the item text with "down" whatever text
										// it held.
										SS4Util.setCharacterDataOnElement(iEl, valueLabelDown);
										String message = irepr + " had item value changed from <blank> to " + repr(valueLabelDown) + ".";
										getEntityPublicErrorString(eid, fid);
										addToModifications(20044, message, null);
									}
								}
							}
						}
					}

					/**
					 * For a statement gloss (fid 10000 or 10001) that is not text only:
					 * if it has no sign type value but has a dependent sign type,
					 * infer the sign type from its gloss text and set it on the PROPERTIES element.
					 * 
					 * Else if it has a sign type value but no dependent sign type, and either
					 * NO_OF_HANDS = 1 or the field is not 10001, its dependent sign type entity
					 * is created once all tracks are validated.
					 */
					if (isNotBlank(fid) && !entityIsTextOnly && (fid.equals("10000") || fid.equals("10001"))) {

						Element propertiesEl = SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
						if (expect(propertiesEl != null, 10073, erepr + " missing PROPERTIES element.", null))
						{
							String signType = SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
							String dependentSignTypeID = SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
							Element signTypeEl = entityElements.get(dependentSignTypeID);
							// Gloss field 10000 pairs with sign type track 26000; every other
							// gloss field uses 26001.
							String signTypeTrackID = fid.equals("10000") ? "26000" : "26001";
							Element trackEl = trackElements.get(signTypeTrackID);
							String publicEntityError = getEntityPublicErrorString(eid, fid);

							if (isBlank(signType) && isNotBlank(dependentSignTypeID)) {
								
								/* Run on non-text only glosses with a blank sign type and a dependent sign type. */
								String currentEntityText = null;
								/* Handle glosses with many gloss text entities inside of them. */
								Element onset = null;
								Element initialHold = null;
								Element main = null;
								Element finalHold = null;
								Element offset = null;
								// main ends up as the last item whose text is none of the four
								// phase labels. If every item is a phase label, main stays null.
								for (Element item : items) {
									String itemText = SS4Util.getCharacterDataFromElement(item);
									if (itemText.equals("Onset")) { onset = item; continue; }
									else if (itemText.equals("Initial Hold")) { initialHold = item; continue; }
									else if (itemText.equals("Final Hold")) { finalHold = item; continue; }
									else if (itemText.equals("Offset")) { offset = item; continue; }
									else { main = item; }
								}
								currentEntityText = SS4Util.getCharacterDataFromElement(main);

								SignType currentSignType = null;
								/* Infer the sign type from the gloss text; lexical if nothing else matches. */
								String fingerspelledPattern = "(!)?(neu:|([a-z_1-3][p:]))?([(1h)][(2h)][(2h)alt.])?(fs-){1}(.*)?";
								Pattern fingerspelledRegex = Pattern.compile(fingerspelledPattern);
								Matcher fingerspelledMatcher = fingerspelledRegex.matcher(currentEntityText);
								if (fingerspelledMatcher.find()) {
									currentSignType = SignType.FINGERSPELLED;
								} else {
									String loanSignPattern = "(!)?(neu:|([a-z_1-3][p:]))?([(1h)][(2h)][(2h)alt.])?(#){1}(.*)?";
									Pattern loanSignRegex = Pattern.compile(loanSignPattern);
									Matcher loanSignMatcher = loanSignRegex.matcher(currentEntityText);
									if (loanSignMatcher.find()) {
										currentSignType = SignType.LOAN;
									} else {
										// Unlike the others, this pattern ends with $, so the
										// classifier marker must end the text or be followed by a
										// -, _ or : suffix.
										String classifierPattern = "(!)?(neu:|([a-z_1-3][p:]))?([(1h)][`][(2h)alt.])?(ns-)?((CL)|(DCL)|(LCL)|(SCL)|(BCL)|(BPCL)|(PCL)|(ICL)){1}([-_:].*)?$";
										Pattern classifierRegex = Pattern.compile(classifierPattern);
										Matcher classifierMatcher = classifierRegex.matcher(currentEntityText);
										if (classifierMatcher.find()) {
											currentSignType = SignType.CLASSIFIER;
										} else {
											// Matches any text that contains a quoted span of at
											// least one character.
											String gesturePattern = "(!)?(neu:|([a-z_1-3][p:]))?([(1h)][(2h)][(2h)alt.])?(ns-)?((\"){1}(.){1,}(\"){1})(.*)?";
											Pattern gestureRegex = Pattern.compile(gesturePattern);
											Matcher gestureMatcher = gestureRegex.matcher(currentEntityText);
											if (gestureMatcher.find()) {
												currentSignType = SignType.GESTURE;
											} else {
												currentSignType = SignType.LEXICAL;
											}
										}
									}
								}

								/* Write it into the properties element. */
								String message = erepr + " had a dependent sign type entity with no value, so the sign type entity was inferred by the text to be " + currentSignType + ".";
								addToModifications(20045, message, null);
								SS4Util.write(propertiesEl, "SIGN", currentSignType.toString());
							} else if (isNotBlank(signType) && isBlank(dependentSignTypeID)) {
								/* Run on entities with a sign type and no dependent sign type. */
								String noOfHands = SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
								// && binds tighter than ||, so a 10000 gloss always qualifies and
								// NO_OF_HANDS is checked only for 10001.
								if (isNotBlank(noOfHands) && "1".equals(noOfHands) || !fid.equals("10001")) {
									/* Store it for end of this validation. */
									String message = erepr + " had a sign type value with no dependent sign type entity, so the sign type entity was created with that value.";
									String publicMessage = "This gloss had a misconfiguration with its sign type value, so it was provided an assumed sign type: " + publicEntityError;
									addToModifications(20046, message, publicMessage);
									// Keyed by gloss ID, so each gloss gets at most one creation.
									// The map is a HashMap, so the order in which entities are
									// created is not fixed.
									mapSignTypeCreations.put(eid, trackEl);
								}
							}
						}
					}
				});

				/**
				 * Top of a SubTrack context;
				 * 
				 * Non Complete Event Validation
				 * 
				 * Check times
				 */
				SS4Util.readChildren(tEl, "NON_COMPLETE_EVENTS").forEach(eEl -> {
					String erepr = repr + " non complete event "+repr(eEl, "ID");

					List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
					for (int i = 0; i < items.size(); i++) {
						Element iEl = items.get(i);

						String irepr = erepr + " item";
						Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
						Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);

						if (start != null) {
							// Non-complete event times are only rounded down. They get no
							// one-timestep shift and no handshape exception, and the local start
							// keeps its unrounded value for the bounds check.
							if (start % timestep != 0) {
								addToModifications(20038, irepr + " had start time rounded down from " + repr(""+start) + " -> " + repr(""+(start/timestep*timestep)), null);
								SS4Util.writeLong(iEl, "S", start/timestep*timestep);
							}
							expect(start >= 0 && start <= duration, 10070, irepr + " has out-of-bounds start time.", null);
						}
						if (end != null) {
							if (end % timestep != 0) {
								addToModifications(20040, irepr + " had end time rounded down from " + repr(""+end) + " -> " + repr(""+(end/timestep*timestep)), null);
								SS4Util.writeLong(iEl, "E", end/timestep*timestep);
							}
							// Here every non-complete event end is clamped to one timestep before
							// the duration, not only the ends in field 30000.
							if (end >= duration) { 
								long newEnd = duration - timestep;
								addToModifications(20042, irepr + " had end time adjusted down from " + repr(""+end) + " -> " + repr(""+newEnd) + " because it exceeded the video duration.", null);
								SS4Util.writeLong(iEl, "E", newEnd);
								end = newEnd;
							}
							expect(end >= 0 && end <= duration, 10071, irepr + " has out-of-bounds end time.", null);
						}
					}
				});

				/**
				 * Top of a SubTrack context;
				 * 
				 * Entered Text Validation
				 * 
				 * Check times
				 */
				SS4Util.readChildren(tEl, "ENTERED_TEXT").forEach(eEl -> {
					String erepr = repr + " entered text "+repr(eEl, "ID");

					List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
					for (int i = 0; i < items.size(); i++) {
						Element iEl = items.get(i);

						String irepr = erepr + " item";
						Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
						Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);

						if (start != null) {
							if (start % timestep != 0) {
								addToModifications(20038, irepr + " had start time rounded down from " + repr(""+start) + " -> " + repr(""+(start/timestep*timestep)), null);
								SS4Util.writeLong(iEl, "S", start/timestep*timestep);
							}
							expect(start >= 0 && start <= duration, 10070, irepr + " has out-of-bounds start time.", null);
						}
						if (end != null) {
							if (end % timestep != 0) {
								addToModifications(20040, irepr + " had end time rounded down from " + repr(""+end) + " -> " + repr(""+(end/timestep*timestep)), null);
								SS4Util.writeLong(iEl, "E", end/timestep*timestep);
							}
							// This bounds check runs before the clamp below, so an end past the
							// duration records error 10071 and is then clamped anyway.
							expect(end >= 0 && end <= duration, 10071, irepr + " has out-of-bounds end time.", null);
						}
						if (end != null && end >= duration) { 
							long newEnd = duration - timestep;
							addToModifications(20042, irepr + " had end time adjusted down from " + repr(""+end) + " -> " + repr(""+newEnd) + " because it exceeded the video duration.", null);
							SS4Util.writeLong(iEl, "E", newEnd);
							end = newEnd;
						}
					}
				});
			}

			// The raw Map.Entry needs casts; the keys are gloss entity IDs and the values are sign
			// type track elements.
			for (Map.Entry entry : mapSignTypeCreations.entrySet()) {
				String glossEntityID = (String) entry.getKey();
				Element signTypeTrackEl = (Element) entry.getValue();
				String fid = SS4Util.read(signTypeTrackEl, "FID");

				Element glossEntityEl = entityElements.get(glossEntityID);
				String parentEntityID = SS4Util.read(glossEntityEl, "PARENT_ENTITY_ID");
				ArrayList<Element> items = itemElements.get(glossEntityID);

				// A gloss with no collected items gets no sign type entity, even though
				// modification 20046 was already recorded for it.
				if (items != null && !items.isEmpty()) {
					/* Handle glosses with many gloss text entities inside of them. */
					Element onset = null;
					Element initialHold = null;
					Element main = null;
					Element finalHold = null;
					Element offset = null;
					Element operativeStartItem = null;
					Element operativeEndItem = null;
					for (Element item : items) {
						String itemText = SS4Util.getCharacterDataFromElement(item);
						if (itemText.equals("Onset")) { onset = item; continue; }
						else if (itemText.equals("Initial Hold")) { initialHold = item; continue; }
						else if (itemText.equals("Final Hold")) { finalHold = item; continue; }
						else if (itemText.equals("Offset")) { offset = item; continue; }
						else { main = item; }
					}
					/* Set what timestamps to use. */
					if (onset != null) { operativeStartItem = onset; }
					if (initialHold != null) { operativeStartItem = initialHold; } else { operativeStartItem = main; }
					if (offset != null) { operativeEndItem = offset; }
					if (finalHold != null) { operativeEndItem = finalHold; } else { operativeEndItem = main; }
					Long start = SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
					Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);

					/* Write the dependent sign type entity ID. */
					String dependentSignTypeID = Util.getLongUniqueNumber();
					// The gloss is linked to its new sign type entity before the entity itself is
					// built.
					SS4Util.write(glossEntityEl, "DEPENDENT_SIGN_TYPE_ID", dependentSignTypeID);

					/* Create the sign type entity element. */
					Element signTypeEl = doc.createElement("ENTITY");
					signTypeEl.setAttribute("ID", dependentSignTypeID);
					signTypeEl.setAttribute("REF_ENTITY_ID", glossEntityID);
					signTypeEl.setAttribute("PARENT_ENTITY_ID", parentEntityID);
					signTypeEl.setAttribute("CODER-ID", "");
					signTypeEl.setAttribute("COMP_END_ENTITY_ID", "");
					signTypeEl.setAttribute("COMP_START_ENTITY_ID", "");
					signTypeEl.setAttribute("PARTICIPANT-ID", "");
					signTypeEl.setAttribute("TIME_CREATED", "");
					signTypeEl.setAttribute("TIME_UPDATED", "");

					/* Create the new sign type entity item element. */
					Element itemEl = doc.createElement("ITEM");
					itemEl.setAttribute("S", ""+start);
					itemEl.setAttribute("E", ""+end);
					itemEl.setAttribute("VID", Util.getUniqueNumber());

					/* Append everything. */
					signTypeEl.appendChild(itemEl);
					signTypeTrackEl.appendChild(signTypeEl);

					/* Register the new entity in the lookup maps, keyed by its entity ID. */
					entityElements.put(dependentSignTypeID, signTypeEl);
					entityTrackMap.put(dependentSignTypeID, fid);
					ArrayList<Element> list = new ArrayList<>();
					list.add(itemEl);
					itemElements.put(dependentSignTypeID, list);
					newEntities.put(dependentSignTypeID, fid);
				}
			}
		}
		// The shown code always returns null; results go only through the error and modification
		// lists.
		return null;
	}

}
