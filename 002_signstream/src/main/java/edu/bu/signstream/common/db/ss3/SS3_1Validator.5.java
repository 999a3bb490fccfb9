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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SS3_1Validator extends Validator 
{

	Document doc = null;
	Element dbEl = null;
	
	Long duration;
	
	HashMap<String, String> entityTrackMap = new HashMap<String, String>(); // O(1) access, rather than computing every time 
	
	HashSet<String> deletedEntities = new HashSet<String>();
	
	// Newly created entities, grouped by the tier they belong to.
	HashMap<String, HashMap<String, String>> newEntities = new HashMap<String, HashMap<String, String> >(); // => tierID , eid, fid
	HashMap<String, String> utteranceTierMap = new HashMap<String, String>();
	
	// Convenience maps for faster processing. 
	HashMap<String, Element> trackElements = new HashMap<String, Element>();
	HashMap<String, Element> entityElements = new HashMap<String, Element>();
	HashMap<String, ArrayList<Element>> itemElements = new HashMap<String, ArrayList<Element>>();
	HashMap<String, SS3Field> localSchemeFields = new HashMap<String, SS3Field>();
	HashMap<String, String> refEntities = new HashMap<String, String>(); // eid => associated statement field ID
	
	/*
	 * Validates the tracks and their entities, non complete events and entered text, 
	 * and creates missing sign type entities for glosses.
	 */

	private SS3ValidatorConverterReturns validateTracks(){	
		
		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		
		HashMap<String, SS3Field> defSchemeFields = defScheme.getFields();
		
		Element tracksEl = (Element) SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);

		if(expect(tracksEl != null, 10067, "Missing TRACKS element.", null)){
			
			HashMap<String, Element> mapSignTypeCreations = new HashMap<String, Element>(); // gloss eid => sign type track
			
			Stream<Element> trackStream = SS4Util.readChildren(tracksEl, "TRACK");
			
			List<Element> tracks = trackStream.collect(Collectors.toList());
			
			for (Element tEl : tracks){
				
				String repr = "Track " + repr(tEl, "FID");
				
				String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);
				
				SS3Field localField = localSchemeFields.get(fid);
				
				SS3Field defaultField = defSchemeFields.get(fid);
				
				// Known fields fall through to entity checks. Unknown fields without children are
				// dropped, and unknown fields with data are reported but still validated below.
				if(!(localField == null && defaultField == null)){ // known field
					
				} else if(!tEl.hasChildNodes()){ // unknown field without data 
					
					// Removing the node here is fine because tracks was collected into a list
					// first, so the loop does not walk the live DOM children.
					tracksEl.removeChild(tEl);
						
					String removalMessage = repr + " was removed as it is neither a default nor local field, and had no data within it.";
					
					addToModifications(20037, removalMessage, null);
					
					// The track is gone, so its entities, non-complete events and entered text are
					// not examined.
					continue;
					
				} else {
					
					addToErrors(10068, repr + " is neither a default nor local field.", null);
					
				}

				SS4Util.readChildren(tEl, "ENTITY").forEach((Element eEl) -> {
							
							String erepr = repr + " entity " + repr(eEl, "ID");
							
							String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);
							
							String entityFieldID = refEntities.get(eid);

							// The FID check runs before the deleted test, so deleted entities are
							// still reported when they sit in the wrong track.
							expect(fid.equals(entityFieldID), 10069, "Entity " + eid + " was in a track whose FID does not match the " +
									"entity's associated statement field ID.", null);
							
							// This return leaves only the lambda, so processing moves on to the
							// next entity of the same track.
							if(deletedEntities.contains(eid)) return; // The deleted entities are not part of the process.
							
							boolean entityIsTextOnly = false;		

							List<Element> entityItems = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
							
							for(int i = 0; i < entityItems.size(); i++){
								
								Element iEl = entityItems.get(i);
								
								String irepr = erepr + " item";
								
								Long itemStart = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
								
								Long itemEnd = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
								
								// Items are collected per entity ID so later steps can find a
								// gloss's items without rereading the DOM, for example when sizing
								// a new sign type item.
								ArrayList<Element> itemList = itemElements.get(eid);
								
								if(itemList == null) {
									itemList = new ArrayList<Element>();
									itemList.add(iEl);
									itemElements.put(eid, itemList);
								} else {
									itemList.add(iEl);
								}
								
								if(itemStart != null){
									
									// Bounds are inclusive: with duration 5000, S values 0 and
									// 5000 pass, 5001 fails. A missing S or E is not checked.
									expect(itemStart >= 0 && itemStart <= duration, 10070, irepr + " has out-of-bounds start time.", null);
									
								}
								
								if(itemEnd != null){
									
									expect(itemEnd >= 0 && itemEnd <= duration, 10071, irepr + " has out-of-bounds end time.", null);
									
								}
								
								String textOnly = (String) SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
								String itemText = SS4Util.getCharacterDataFromElement(iEl);
								
								// Only the exact value "T" counts, and one text-only item marks
								// the whole entity as text-only.
								if(isNotBlank(textOnly) && textOnly.equals("T")){
										
									entityIsTextOnly = true;
									
									expect((itemText != null), 10072, irepr + " has a blank text value.", null);
									
								}

							}
							
							// Sign type handling covers only glosses in fields 10000 and 10001
							// that have no text-only item.
							if(isNotBlank(fid) && !entityIsTextOnly && (fid.equals("10000") || fid.equals("10001"))) // this is a lexical gloss without TEXT_ONLY=T
								{ 
									Element propertiesEl = 
											(Element) SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
									
									if(expect(propertiesEl != null, 10073, erepr + " missing PROPERTIES element.", null))
									{
										String signType = (String) SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
										
										String dependentSignTypeID = (String) SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
										
										Element dependentSignTypeEl = entityElements.get(dependentSignTypeID);
										
										// Field 10000 pairs with sign type track 26000, and every
										// other gloss field here pairs with 26001.
										String signTypeTrackID = fid.equals("10000") ? "26000" : "26001";
										Element trackEl = trackElements.get(signTypeTrackID);
									
										String public_entity = getEntityPublicErrorString(eid, fid);
											
										// A blank SIGN with a linked entity is filled in from the
										// gloss text. A set SIGN with no linked entity is queued
										// for creation after all tracks are read.
										if(isBlank(signType) && isNotBlank(dependentSignTypeID))
										{
											String currentEntityText = null;

											Element onset = null;
															
											Element initialHold = null;
											
											Element main = null;
											
											Element finalHold = null;
											
											Element offset = null;
											
											// Items whose text is not a phase label count as the
											// main item, and the last such item wins.
											for(Element item : entityItems)
											{
												String itemText = SS4Util.getCharacterDataFromElement(item);
												
												if(itemText.equals("Onset"))
												{
													onset = item;
												}
												else if(itemText.equals("Initial Hold"))
												{
													initialHold = item;
												}
												else if(itemText.equals("Final Hold"))
												{
													finalHold = item;
												}
												else if(itemText.equals("Offset"))
												{
													offset = item;
												}
												else
												{
													main = item;
												}
												
											}
											
											currentEntityText = SS4Util.getCharacterDataFromElement(main);
											
											SignType currentSignType = null;
								
											// The patterns are tried in order: fingerspelled,
											// loan, classifier, gesture, then lexical as the
											// fallback. find() is not anchored at the start, so
											// text holding both "fs-" and "#" is classed as
											// fingerspelled.
											String fingerspelledPattern = 
											"(!)?(neu:|([a-z_1-3][p:]))?([(1h)][(2h)][(2h)alt.])?(fs-){1}(.*)?";
								
											Pattern fingerspelledRegex = Pattern.compile(fingerspelledPattern);
								
											Matcher fingerspelledMatcher = fingerspelledRegex.matcher(currentEntityText);
								
											if(fingerspelledMatcher.find())
											{
												currentSignType = SignType.FINGERSPELLED;
											} 
											else 
											{
												String loanSignPattern = 
												"(!)?(neu:|([a-z_1-3][p:]))?([(1h)][(2h)][(2h)alt.])?(#){1}(.*)?";
									
												Pattern loanSignR = Pattern.compile(loanSignPattern);
									
												Matcher loanSignMatcher = loanSignR.matcher(currentEntityText);
									
												if(loanSignMatcher.find())
												{
													currentSignType = SignType.LOAN;
												}
												else
												{
													// Unlike the other patterns, this one ends in $, so
													// the classifier tag must be followed only by a "-",
													// "_" or ":" suffix, or by nothing.
													String classifierPattern =
													"(!)?(neu:|([a-z_1-3][p:]))?([(1h)][`][(2h)alt.])?(ns-)?((CL)|(DCL)|(LCL)|(SCL)|(BCL)|(BPCL)|(PCL)|(ICL)){1}([-_:].*)?$";
										
													Pattern classifierR = Pattern.compile(classifierPattern); 
										
													Matcher classifierMatcher = classifierR.matcher(currentEntityText);
										
												
													if(classifierMatcher.find())
													{
														currentSignType = SignType.CLASSIFIER;
													}
													else
													{
														String gesturePattern = 
														"(!)?(neu:|([a-z_1-3][p:]))?([(1h)][(2h)][(2h)alt.])?(ns-)?((\"){1}(.){1,}(\"){1})(.*)?";
											
														Pattern gestureR = Pattern.compile(gesturePattern);
											
														Matcher gestureMatcher = gestureR.matcher(currentEntityText);
											
														if(gestureMatcher.find())
														{
															currentSignType = SignType.GESTURE;
														}		
														else
														{
															currentSignType = SignType.LEXICAL;
														}
														
													}

												}
												
														
											}
											
											String inferredMessage = 
													erepr + 
													" had a dependent sign type entity with no value, so the sign type entity was inferred by the text to be " 
													+ currentSignType + ".";
											
											addToModifications(20045, inferredMessage, null);
											
											// The inferred value overwrites the blank SIGN
											// property on the gloss.
											SS4Util.write(propertiesEl, "SIGN", currentSignType.toString());
										} 
										else if(isNotBlank(signType) && isBlank(dependentSignTypeID))
										{
											String noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
											
											// && binds tighter than ||. Glosses outside 10001
											// always qualify, and a 10001 gloss qualifies only
											// when NO_OF_HANDS is "1".
											if(isNotBlank(noOfHands) && "1".equals(noOfHands) || !fid.equals("10001"))
											{	
												String createdMessage = 
														erepr + " had a sign type value with no dependent sign type entity, " 
														+ "so the sign type entity was created with that value.";
												
												String public_str = 
														"This gloss had a misconfiguration with its sign type value, " 
														+ "so it was provided an assumed sign type: " + public_entity;
												
												addToModifications(20046, createdMessage, public_str);
										
												// Creation is deferred so the track lists being
												// walked are not changed mid-loop. The value is the
												// paired sign type track.
												mapSignTypeCreations.put(eid, trackEl);

											}
											
										}
											
									}
									
								}
							
						});
			
				SS4Util.readChildren(tEl, "NON_COMPLETE_EVENTS").forEach((Element eEl) -> {
							
							String erepr = repr + " non complete event " + repr(eEl, "ID");
									
							List<Element> entityItems = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
							
							for(int i = 0; i < entityItems.size(); i++){
								
								Element iEl = entityItems.get(i);
								
								String irepr = erepr + " item";
								
								Long itemStart = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
								
								Long itemEnd = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
									
								
								if(itemStart != null){
									
									expect(itemStart >= 0 && itemStart <= duration, 10070, irepr + " has out-of-bounds start time.", null);
									
								}
								
								if(itemEnd != null){
									
									expect(itemEnd >= 0 && itemEnd <= duration, 10071, irepr + " has out-of-bounds end time.", null);
									
								}

							}
						
						});
			
				SS4Util.readChildren(tEl, "ENTERED_TEXT").forEach((Element eEl) -> {
							
							String erepr = repr + " entered text " + repr(eEl, "ID");
	
							List<Element> entityItems = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
							
							for(int i = 0; i < entityItems.size(); i++){
								
								Element iEl = entityItems.get(i);
								
								String irepr = erepr + " item";
								
								Long itemStart = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
								
								Long itemEnd = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
									
								
								if(itemStart != null){
									
									expect(itemStart >= 0 && itemStart <= duration, 10070, irepr + " has out-of-bounds start time.", null);
									
								}
								
								if(itemEnd != null){
									
									expect(itemEnd >= 0 && itemEnd <= duration, 10071, irepr + " has out-of-bounds end time.", null);
									
								}

							}
						
						});
					
			}
			
			/* 
			 * Creates the missing sign type entities. Each new entity copies the gloss's utterance refs,
			 * gets an item spanning the gloss, and is recorded in newEntities under the tier of one of 
			 * its parent utterances; it is only added to the track when such a tier is found.
			 */

			for(Map.Entry e : mapSignTypeCreations.entrySet())
			{
				
				// Each entry maps a gloss entity ID to the sign type track that will receive its
				// new entity.
				String glossEntityID = (String) e.getKey();
				
				Element signTypeTrackEl = (Element) e.getValue();

				String fid = SS4Util.read(signTypeTrackEl, "FID");
				
				Element glossEntityEl = entityElements.get(glossEntityID);
				
				Element parentEntitiesRefEl = 
						(Element) SS4Util.readChildOpt(glossEntityEl, "SEGMENT-TIER-UTTERANCE-REFS").orElse(null);
	
				// A deep clone gives the new entity its own REF children, while the gloss keeps
				// its originals.
				Element copiedParentEntitiesRefEl = (Element) parentEntitiesRefEl.cloneNode(true);
				
				ArrayList<Element> items = itemElements.get(glossEntityID);
				
				
				if(items != null && !items.isEmpty())
				{
					Element onset = null;
									
					Element initialHold = null;
					
					Element main = null;
					
					Element finalHold = null;
					
					Element offset = null;
					
					Element operativeStartItem = null;
					
					Element operativeEndItem = null;
					
					for(Element item : items)
					{
						String itemText = SS4Util.getCharacterDataFromElement(item);
						
						if(itemText.equals("Onset"))
						{
							onset = item;
						}
						else if(itemText.equals("Initial Hold"))
						{
							initialHold = item;
						}
						else if(itemText.equals("Final Hold"))
						{
							finalHold = item;
						}
						else if(itemText.equals("Offset"))
						{
							offset = item;
						}
						else
						{
							main = item;
						}
						
					}
				
					// The start comes from Initial Hold when present, otherwise from the main
					// item. The onset assignment is always replaced by one of these.
					if(onset != null)
					{
						operativeStartItem = onset;
					}
					
					if(initialHold != null)
					{
						operativeStartItem = initialHold;
					}
					else
					{
						operativeStartItem = main;
					}
					
					// The end likewise comes from Final Hold when present, otherwise from the main
					// item.
					if(offset != null)
					{
						operativeEndItem = offset;
					}
					
					if(finalHold != null)
					{
						operativeEndItem = finalHold;
					}
					else
					{
						operativeEndItem = main;
					}
					
					Long start = (Long) SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
					
					Long end = (Long) SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
					
					// The gloss is linked to the new ID before the tier lookup. If no tier is
					// found, the gloss keeps this ID while the new entity is never attached.
					String dependentSignTypeID = Util.getLongUniqueNumber();
					
					SS4Util.write(glossEntityEl, "DEPENDENT_SIGN_TYPE_ID", dependentSignTypeID);
					
					Element signTypeEl = doc.createElement("ENTITY");
			
					signTypeEl.setAttribute("ID", dependentSignTypeID);
					
					signTypeEl.setAttribute("REF_ENTITY_ID", glossEntityID);
					
					signTypeEl.appendChild(copiedParentEntitiesRefEl);
					
					// These attributes are written as empty strings.
					signTypeEl.setAttribute("COMP_END_ENTITY_ID", "");
					
					signTypeEl.setAttribute("COMP_START_ENTITY_ID", "");

					signTypeEl.setAttribute("PARTICIPANT-ID", "");
					
					Element itemEl = doc.createElement("ITEM");
					
					itemEl.setAttribute("S", "" + start);
					
					itemEl.setAttribute("E", "" + end);
					
					itemEl.setAttribute("VID", Util.getUniqueNumber());
					
					String anyParentEntityID = null;
					
					if(copiedParentEntitiesRefEl != null)
					{
						// The first REF with a non-blank utterance ID decides the tier.
						Iterator i = SS4Util.readChildren(copiedParentEntitiesRefEl, "REF").collect(Collectors.toList()).iterator();
						
						while(i.hasNext())
						{
							Element parentEl = (Element) i.next();
									
							String parentEntityID = (String) SS4Util.readOpt(parentEl, "SEGMENT-TIER-UTTERANCE_ID").orElse(null);
									
							if(isNotBlank(parentEntityID))
							{
								anyParentEntityID = parentEntityID;
								break;
							}
						}
					}
					
					// A missing or blank tier means the new entity is not recorded or added to the
					// track.
					String tierID = utteranceTierMap.get(anyParentEntityID);
					
					if(isNotBlank(tierID))
					{
						// The per-tier map is created on first use, then maps the new entity ID to
						// its track FID.
						if(newEntities.get(tierID) == null)
						{
							newEntities.put(tierID, new HashMap<String, String> ());
						}
						
						HashMap<String, String> newEntitiesEidMap = newEntities.get(tierID);
	
						newEntitiesEidMap.put(dependentSignTypeID, fid);
					
						signTypeEl.appendChild(itemEl);
						
						signTypeTrackEl.appendChild(signTypeEl);
						
						// Registering the new entity in the lookup maps lets later steps treat it
						// like an entity read from the file.
						entityElements.put(dependentSignTypeID, signTypeEl);
						
						entityTrackMap.put(dependentSignTypeID, fid);
						
						ArrayList<Element> list = new ArrayList<Element>();
		
						list.add(itemEl);
						
						itemElements.put(dependentSignTypeID, list);
						
					}
					
				}
			}
			
		} else {
			
			// The method returns null whether or not TRACKS was present, so results travel through
			// the error and modification lists.
			return null;
			
		}
		
		return null;
	}		
	
};
