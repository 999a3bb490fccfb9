package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.UtilityFilesXMLWriter;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Validates the REFERENCES section of a collection in place on the DOM. It records findings
 * through addToErrors and addToModifications, and asks the user through Swing dialogs when two
 * definitions of one id conflict.
 */
public class SS3_1Validator extends Validator {

	Document doc = null;
	Element rootEl = null;

	/**
	 * Both maps are keyed by ID and never cleared in this class, so entries persist for the
	 * lifetime of the validator instance.
	 */
	HashMap<String, Element> participantElements = new HashMap<String, Element>();
	
	HashMap<String, Element> annotatorElements = new HashMap<String, Element>();


	// Checks the REFERENCES section of a collection: participants and annotators are validated,
	// duplicates are reconciled, and missing values receive placeholders.
	private SS3ValidatorConverterReturns validateReferences() {

		// REFERENCES
		Element refsEl = SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);
		// expect returns its condition, so a section is only examined when its element exists.
		if (expect(refsEl != null, 10008, "Missing REFERENCES element.", null)) {
			ParticipantsLibrary participantsLibrary = SS3Singleton.getManager().getLoadedParticipantsLibrary();
			ParticipantsLibrary annotatorsLibrary = SS3Singleton.getManager().getLoadedAnnotatorsLibrary();

			// REFERENCES/PARTICIPANTS
			Element participantsEl = SS4Util.readChildOpt(refsEl, "PARTICIPANTS").orElse(null);
			if (expect(participantsEl != null, 10009, "Missing PARTICIPANTS element.", null)) {

				// Removals wait until after the loop so that an earlier element picked for
				// deletion can still be read through participantElements while later REFs are
				// compared with it.
				ArrayList<Element> participantsToDelete = new ArrayList<Element>();

				//read list of participants
				for(Element pEl: SS4Util.readChildren(participantsEl, "REF").collect(Collectors.toList())) {
					String repr = "Participant " + repr(pEl, "LABEL");
					String id = SS4Util.readOpt(pEl, "ID").orElse(null);
					
					if (isBlank(id)) {
						addToModifications(20000,
								"Participant with missing ID was dropped.",
								null);
						// Removing inside the loop is allowed because the loop walks a list
						// collected beforehand, not the live child list. The element never reaches
						// participantElements.
						participantsEl.removeChild(pEl);
						continue;
					}

					//get participant basic info
					String label = SS4Util.readOpt(pEl, "LABEL").orElse(null);
					String name = SS4Util.readOpt(pEl, "FULL_NAME").orElse(null);
					String domHand = SS4Util.readOpt(pEl, "DOMINANT_HAND").orElse(null);

					//check if collection file contains duplicate participant entries
					if (participantElements.containsKey(id)) {
						
						// This is the element last stored for this id. A conflicting duplicate is
						// stored over it at the end of this iteration, whichever version the user
						// keeps.
						Element existingParticipantEl = participantElements.get(id);
						
						//check if existing particpant duplicate differs in label/name/domHand from this
						boolean different = false;
						String existingLabel = SS4Util.readOpt(existingParticipantEl, "LABEL").orElse(null);
						String existingName = SS4Util.readOpt(existingParticipantEl, "FULL_NAME").orElse(null);
						String existingDomHand = SS4Util.readOpt(existingParticipantEl, "DOMINANT_HAND").orElse(null);
						
						// Two values count as equal when both are blank, so null and "" match. A
						// blank existing value against a filled new one is a difference. Example:
						// existing "A" against new null differs, while existing null against new
						// "" does not.
						if(isNotBlank(existingLabel) && !existingLabel.equals(label)) {
							different = true;
						} 
						else if (isBlank(existingLabel) && isNotBlank(label)) {
							different = true;
						}
						
						if(isNotBlank(existingName) && !existingName.equals(name)) {
							different = true;
						} 
						else if (isBlank(existingName) && isNotBlank(name)) {
							different = true;
						}
						
						if(isNotBlank(existingDomHand) && !existingDomHand.equals(domHand)) {
							different = true;
						} 
						else if (isBlank(existingDomHand) && isNotBlank(domHand)) {
							different = true;
						}
						
						//if different -> display a warning to the user
						if (!different) {
							addToModifications(20002,
									 "Participant " + id + " had completely duplicated information as another participant and it was removed.",
									 null);
							participantsToDelete.add(pEl);
							// An exact duplicate skips the library reconciliation and the
							// placeholder checks and is not stored, so the map keeps the earlier
							// element for this id.
							continue;
						}
						else {
							
							addToErrors(10010,
									"A participant shares duplicate ID " + id +
											" with another participant in the collection.",
											"There may exist duplicate participants.",
											false);
							
							//construct warning pop-up text
							
							String warningDialogText = "The collection you are opening has 2 participants which share an identifier but their information differs.";
							warningDialogText += "\nPlease choose which of the two below participants are correct, and the other will be ignored.";
							warningDialogText += "\n\nVersion 1: {Label: " + label + ",  Full Name: " + name + ", Dominant Hand: " + domHand + "}"; 
							warningDialogText += "\nVersion 2: {Label: " + existingLabel + ",  Full Name: " + existingName + ", Dominant Hand: " + existingDomHand + "}";
							
							//define title
							String warningTitleText = "Participant Check";
							
							int optionType = JOptionPane.YES_NO_OPTION; 
							int messageType = JOptionPane.ERROR_MESSAGE;
							
							String[] options = {"Version 1", "Version 2"};

							// With custom options the dialog returns the chosen index, so "Version
							// 1" (index 0, the current pEl) equals YES_OPTION. Closing the dialog
							// returns CLOSED_OPTION and lands in the else branch, which keeps the
							// first element. Either way the code falls through to the library
							// checks below.
							try {
								//display warning pop-up
								int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(),
										warningDialogText,
										warningTitleText,
										optionType, 
										messageType,
										null, options,
										options[0]); //set first option as default

								//the user decides which version is kept
								if(choice == JOptionPane.YES_OPTION) {
									
									//newest version of participant is retained
									participantsToDelete.add(existingParticipantEl);
									addToModifications(20001,
											"The collection file contained two participants with the same ID, and one was chosen by the user as the definitive version over the other.",
											null);
								}
								
								else {
									
									//first iteration of participant is retained
									participantsToDelete.add(pEl);
									addToModifications(20001,
											"The collection file contained two participants with the same ID, and one was chosen by the user as the definitive version over the other.",
											null);
								}
							} catch (HeadlessException he) {
								// Without a display no dialog can be shown, so nothing is queued
								// and both elements with this id remain in the collection.
								System.out.println("");
							}

						}//end different participant versions with same id
					}//end check for collection file duplicate

					
					//check for duplicates with local/global participants (different defn of same id)
					SS3Participant xmlParticipant = participantsLibrary.getParticipant(id);

					//if a param with this id exists in the global/local definition set
					if(xmlParticipant != null && isNotBlank(xmlParticipant.getId())){
						
						//if identical to a local participant's id
						if(participantsLibrary.isLocalParticipant(id)) {
							
							// Only a local definition can be changed from here. Picking the
							// collection version rewrites the local library file, while a global
							// match is only ever applied to the collection element.
							String localLabel = xmlParticipant.getLabel();
							String localName = xmlParticipant.getFullName();
							String localDomHand = xmlParticipant.getDomHand();
							
							boolean different = false;
							
							//check for any differences between local and participant from collection
							if(isNotBlank(localLabel) && !localLabel.equals(label)) {
								different = true;
							} 
							else if (isBlank(localLabel) && isNotBlank(label)) {
								different = true;
							}
							
							if(isNotBlank(localName) && !localName.equals(name)) {
								different = true;
							} 
							else if (isBlank(localName) && isNotBlank(name)) {
								different = true;
							}
							
							if(isNotBlank(localDomHand) && !localDomHand.equals(domHand)) {
								different = true;
							} 
							else if (isBlank(localDomHand) && isNotBlank(domHand)) {
								different = true;
							}
							
							if(different) {

								addToErrors(10011,
										repr + " shares duplicate ID " + id +
										" with a local XML participant.",
										"A participant in the collection needs to be reconciled with a locally defined participant.",
										false);

								// construct warning pop-up text

								String warningDialogText = "The collection you are opening has a participant which shares an ID with a locally defined participant.";
								warningDialogText += "\nPlease choose which of the two below participants are correct, and the other will be overriden.";
								warningDialogText += "\n\nCollection Version: {Label: " + label + ",  Full Name: " + name + ", Dominant Hand: " + domHand + "}";
								warningDialogText += "\nLocal Version: {Label: " + localLabel + ",  Full Name: " + localName + ", Dominant Hand: " + localDomHand + "}";

								// define title
								String warningTitleText = "Participant Check";

								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;

								String[] options = { "Collection Version", "Local Version" };

								try {
									// display warning pop-up
									int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(),
											warningDialogText,
											warningTitleText,
											optionType,
											messageType,
											null, options,
											options[0]); // set first option as default

									// collection version is used -> override local participant lib
									if (choice == JOptionPane.YES_OPTION) {

										// The library object is changed before the save. If saving
										// fails, the exception is logged, the in-memory library
										// keeps the collection values, and the modification is
										// still recorded.
										xmlParticipant.setLabel(label);
										xmlParticipant.setFullName(name);
										xmlParticipant.setDomHand(domHand);

										// the participants library is saved
										UtilityFilesXMLWriter writer = new UtilityFilesXMLWriter();
										try {
											writer.saveParticipantsLibrary(participantsLibrary);
										} catch (Exception ex) {
											ex.printStackTrace();
											SS3SignStreamApplication.logger.log(Level.SEVERE, Exception.class.getSimpleName(), ex);
										}

										addToModifications(20003,
												"The user chose to keep the collection defined version of partcipant ID: "
														+ id 	+ 
														" over the locally defined version. The localParticipants.xml file was edited to reflect this.",
												null);
									}

									// local version is used -> correct loaded collection file
									else {

										 // Local values are written into pEl, but label, name and
										 // domHand keep the collection's values for the checks
										 // further down.
										 SS4Util.write(pEl, "LABEL", localLabel);
										 SS4Util.write(pEl, "FULL_NAME", localName);
										 SS4Util.write(pEl, "DOMINANT_HAND", localDomHand);

										addToModifications(20004,
												"The user chose to keep a locally defined participant ID: "
														+ id 	+ 
														" over the collection defined version. The collection file was edited to reflect this.",
												null);
									}
								} catch (HeadlessException he) {
									System.out.println("");
								}
							} // end different = true	
						}

						//duplicate id exists in global participants
						else {

							String globalLabel = xmlParticipant.getLabel();
							String globalName = xmlParticipant.getFullName();
							String globalDomHand = xmlParticipant.getDomHand();

							boolean different = false;
							
							//check for any differences between global and participant from collection
							if(isNotBlank(globalLabel) && !globalLabel.equals(label)) {
								different = true;
							} 
							else if (isBlank(globalLabel) && isNotBlank(label)) {
								different = true;
							}
							
							if(isNotBlank(globalName) && !globalName.equals(name)) {
								different = true;
							} 
							else if (isBlank(globalName) && isNotBlank(name)) {
								different = true;
							}
							
							if(isNotBlank(globalDomHand) && !globalDomHand.equals(domHand)) {
								different = true;
							} 
							else if (isBlank(globalDomHand) && isNotBlank(domHand)) {
								different = true;
							}
							
							if(different) {

								addToErrors(10012,
										repr + " shares duplicate ID " + id +
										" with a global XML participant.",
										"A participant in the collection has irreconcilable differences between it and a globally defined version. The collection participant will have its information overriden by the global participant information.",
										false);

								// construct warning pop-up text

								String warningDialogText = "The collection you are opening has a participant which shares an ID with a globally defined participant.";
								warningDialogText += "\nThis information for the below participant from the collection:";
								warningDialogText += "\nCollection Version: {Label: " + label + ",  Full Name: " + name + ", Dominant Hand: " + domHand + "}";
								warningDialogText += "\nWill be updated to match the information of the globally defined participant below:";
								warningDialogText += "\nGlobal Version: {Label: " + globalLabel + ",  Full Name: " + globalName + ", Dominant Hand: " + globalDomHand + "}";

								// define title
								String warningTitleText = "Global Participant Override";

								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;

								String[] options = { "OK" };

								// The only button is OK and its result is ignored. The global
								// values are applied once the dialog closes, and not at all when
								// it throws HeadlessException.
								try {
									// display warning pop-up
									JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(),
											warningDialogText,
											warningTitleText,
											optionType,
											messageType,
											null, options,
											options[0]); // set first option as default

									// global version is used -> edit the collection element, NOT the xml file
									SS4Util.write(pEl, "LABEL", globalLabel);
									SS4Util.write(pEl, "FULL_NAME", globalName);
									SS4Util.write(pEl, "DOMINANT_HAND", globalDomHand);

									addToModifications(20005,
											"The globally defined version of participant " + id
										 + " is overwriting the collection defined version.",
										null);
								} catch (HeadlessException he) {
									System.out.println("");
								}
							}
						}			
					}//end participant global/local id separation

					//continue checking collection participants for problems

					//check existance of participant label
					if (!expect(isNotBlank(label), 10013, "Participant " + id + " missing LABEL.", "A participant is missing a label.", false)) {

						//default to id + placeholder label
						SS4Util.write(pEl, "LABEL", id+PLACEHOLDER_PARTICIPANT_LABEL);

						// label was read before any reconciliation, so this check and the
						// full-name check test the collection's original values, even when a local
						// or global version was just written into pEl.
						addToModifications(20006,
								"Participant " + id + " was missing a label and was set to " + repr(id+PLACEHOLDER_PARTICIPANT_LABEL),
								"A participant was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_PARTICIPANT_LABEL));
					}

					//check existance of participant fullname
					if (!expect(isNotBlank(name), 10014, "Participant " + id + " missing FULL_NAME.", "A participant is missing a full name.", false)) {

						SS4Util.write(pEl, "FULL_NAME", PLACEHOLDER_PARTICIPANT_FULLNAME);

						addToModifications(20007,
								"Participant " + id + " was missing a full name and was set to " + repr(id+PLACEHOLDER_PARTICIPANT_FULLNAME),
								repr + " was missing a full name, so it was given the full name: " + repr(id+PLACEHOLDER_PARTICIPANT_FULLNAME));
					}

					//check validity of participant dominant hand
					if (isNotBlank(domHand) && !expect(domHand.equals("L") || domHand.equals("R"), 10015, 
							"Participant " + id + " has invalid DOMINANT_HAND.", repr + " does not have a dominant hand specified.", false)) {

						//default to "R"
						SS4Util.write(pEl, "DOMINANT_HAND", PLACEHOLDER_PARTICIPANT_DOMINANT_HAND);

						// Only a non-blank value that is not exactly "L" or "R" is replaced. For
						// example "l" becomes "R", and an absent hand stays absent.
						addToModifications(20008,
								"Participant " + id + " was missing a dominant hand value and was set to " + repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND),
								repr + " was missing a setting for dominant hand, so it was given the dominant hand: " + repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND));
					}


					//put current participant in hashmap
					participantElements.put(id, pEl);

				}//end for each participant read in
				
				//delete all dead elements
				for(Element e: participantsToDelete) {
					// Deferred removal; every comparison above has already run against the full
					// set of elements.
					participantsEl.removeChild(e);	
				}
				

				//add default participant (if needed)
				if (participantElements.size() == 0) {
					// The map holds every distinct non-blank ID seen, including elements queued
					// for deletion. So the default is added only when no REF had an ID at all.
					addDefaultParticipant(participantsEl);
					
					String str =  "The default participant "  + repr(DEFAULT_PARTICIPANT_LABEL) + " was added because there were none existing.";
					addToModifications(20009,
							str,
							str);
				}
				
			}//end participants element test

			// REFERENCES/ANNOTATORS
			Element annotatorsEl = SS4Util.readChildOpt(refsEl, "ANNOTATORS").orElse(null);
			if (expect(annotatorsEl != null, 10016, "Missing ANNOTATORS element.", null)) {

				ArrayList<Element> annotatorsToDelete = new ArrayList<Element>();
				
				//read list of annotators
				for(Element aEl: SS4Util.readChildren(annotatorsEl, "REF").collect(Collectors.toList())) {
					
					String repr = "Annotator " + repr(aEl, "ID");

					String id = SS4Util.readOpt(aEl, "ID").orElse(null);
					
					if (isBlank(id)) {
						addToModifications(20010,
								"Annotator with missing ID was dropped.",
								null);
						// The REF is skipped without being removed from ANNOTATORS and is not
						// stored in annotatorElements.
						continue;
					}

					String label = SS4Util.readOpt(aEl, "LABEL").orElse(null);

					//check if collection file contains duplicate annotator entries
					if (annotatorElements.containsKey(id)) {
						
						// Same rule as for participants: the stored element is replaced at the end
						// of this iteration when the labels conflict.
						Element existingAnnotatorEl = annotatorElements.get(id);
						
						//check if existing annotator duplicate differs in label from this
						boolean different = false;
						String existingLabel = SS4Util.readOpt(existingAnnotatorEl, "LABEL").orElse(null);

						
						// Blank and blank count as equal, so only the label decides whether this
						// annotator is a true duplicate.
						if(isNotBlank(existingLabel) && !existingLabel.equals(label)) {
							different = true;
						} 
						else if (isBlank(existingLabel) && isNotBlank(label)) {
							different = true;
						}
						
						//if different -> display a warning to the user
						if (!different) {
							addToModifications(20012,
									"Annotator " + id + " had completely duplicated information as another annotator and it was removed.",
									null);
							annotatorsToDelete.add(aEl);
							continue;
						}
						else {
							addToErrors(10017,
									"An annotator shares duplicate ID " + id +
									 "  with another annotator in the collection.",
									"There may exist duplicate annotators.",
									false);
							
							//construct warning pop-up text
							
							String warningDialogText = "The collection you are opening has 2 participants which share an identifier but their information differs.";
							warningDialogText += "\nPlease choose which of the two below participants are correct, and the other will be ignored.";
							warningDialogText += "\n\nVersion 1: {Label: " + label + "}"; 
							warningDialogText += "\nVersion 2: {Label: " + existingLabel + "}";
							
							//define title
							String warningTitleText = "Participant Check";
							
							int optionType = JOptionPane.YES_NO_OPTION; 
							int messageType = JOptionPane.ERROR_MESSAGE;
							
							String[] options = {"Version 1", "Version 2"};

							// "Version 1" is the current aEl and maps to YES_OPTION. Closing the
							// dialog keeps the first element, and without a display both elements
							// stay.
							try {
								//display warning pop-up
								int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(),
										warningDialogText,
										warningTitleText,
										optionType, 
										messageType,
										null, options,
										options[0]); //set first option as default

								//the user decides which version is kept
								if(choice == JOptionPane.YES_OPTION) {
									//newest version of annotator is retained
									annotatorsToDelete.add(existingAnnotatorEl);
									addToModifications(20011,
											"The collection file contained two annotators with the same ID, and one was chosen by the user as the definitive version over the other.",
											null);
								}
								
								else {
									
									//first iteration of annotator is retained
									annotatorsToDelete.add(aEl);
									addToModifications(20011,
											"The collection file contained two annotators with the same ID, and one was chosen by the user as the definitive version over the other.",
											null);
								}
							} catch (HeadlessException he) {
								System.out.println("");
							}

						}//end different annotator versions with same id
					}//end check for collection file duplicate

					//check for duplicates with local/global annotators (different defn of same annotator)
					SS3Participant xmlAnnotator = annotatorsLibrary.getParticipant(id);

					// if a param with this id exists in the global/local definition set
					if (xmlAnnotator != null && isNotBlank(xmlAnnotator.getId())) {

						// if identical to a local annotator's id
						if (annotatorsLibrary.isLocalParticipant(id)) {

							String localLabel = xmlAnnotator.getLabel();

							boolean different = false;

							// check for any differences between local and annotator from collection
							if (isNotBlank(localLabel) && !localLabel.equals(label)) {
								different = true;
							}
							else if (isBlank(localLabel) && isNotBlank(label)) {
								different = true;
							}

							if (different) {

								addToErrors(10018,
										repr + " shares duplicate ID " + id +
										" with a local XML annotator.",
										"An annotator in the collection needs to be reconciled with a locally defined annotator.",
										false);

								// construct warning pop-up text

								String warningDialogText = "The collection you are opening has an annotator which shares an ID with a locally defined annotator.";
								warningDialogText += "\nPlease choose which of the two below annotators are correct, and the other will be overriden.";
								warningDialogText += "\n\nCollection Version: {Label: " + label + "}";
								warningDialogText += "\nLocal Version: {Label: " + localLabel + "}";

								// define title
								String warningTitleText = "Annotator Check";

								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;

								String[] options = { "Collection Version", "Local Version" };

								try {
									// display warning pop-up
									int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(),
											warningDialogText,
											warningTitleText,
											optionType,
											messageType,
											null, options,
											options[0]); // set first option as default

									// collection version is used -> override local annotator lib
									if (choice == JOptionPane.YES_OPTION) {

										// The library is edited before saving. A failed save is
										// only logged, and the modification is recorded anyway.
										xmlAnnotator.setLabel(label);

										// the annotators library is saved
										UtilityFilesXMLWriter writer = new UtilityFilesXMLWriter();
										try {
											writer.saveAnnotatorsLibrary(annotatorsLibrary);
										} catch (Exception ex) {
											ex.printStackTrace();
											SS3SignStreamApplication.logger.log(Level.SEVERE, Exception.class.getSimpleName(), ex);
										}

										addToModifications(20013,
												"The user chose to keep the collection defined version of annotator ID: "
														+ id 	+ 
														" over the locally defined version. The localAnnotators.xml file was edited to reflect this.",
												null);
									}

									// local version is used -> correct loaded collection file
									else {

										 // label keeps the collection value, so the placeholder
										 // check below still sees the original label.
										 SS4Util.write(aEl, "LABEL", localLabel);

										addToModifications(20014,
												"The user chose to keep a locally defined annotator ID: "
														+ id 	+ 
														" over the collection defined version. The collection file was edited to reflect this.",
												null);
									}
								} catch (HeadlessException he) {
									System.out.println("");
								}
							} // end different = true	
						}

						//duplicate id exists in global annotators
						else {

							String globalLabel = xmlAnnotator.getLabel();

							boolean different = false;
							
							//check for any differences between global and annotator from collection
							if(isNotBlank(globalLabel) && !globalLabel.equals(label)) {
								different = true;
							} 
							else if (isBlank(globalLabel) && isNotBlank(label)) {
								different = true;
							}
							
							if(different) {

								addToErrors(10019,
										repr + " shares duplicate ID " + id +
										" with a global XML annotator.",
										"An annotator in the collection has irreconcilable differences between it and a globally defined version. The collection annotator will have its information overriden by the global annotator information.",
										false);

								// construct warning pop-up text
								String warningDialogText = "The collection you are opening has a participant which shares an ID with a globally defined participant.";
								warningDialogText += "\nThis information for the below participant from the collection:";
								warningDialogText += "\nCollection Version: {Label: " + label + "}";
								warningDialogText += "\nWill be updated to match the information of the globally defined participant below:";
								warningDialogText += "\nGlobal Version: {Label: " + globalLabel + "}";

								// define title
								String warningTitleText = "Global Participant Override";

								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;

								String[] options = { "OK" };

								// The global label is applied after OK, or after the dialog is
								// closed, but never when no display is available.
								try {
									// display warning pop-up
									JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(),
											warningDialogText,
											warningTitleText,
											optionType,
											messageType,
											null, options,
											options[0]); // set first option as default

									// global version is used -> edit the collection element, NOT the xml file
									SS4Util.write(aEl, "LABEL", globalLabel);

									addToModifications(20015,
											"The globally defined version of annotator " + id
											 + " is overwriting the collection defined version.",
											null);
								} catch (HeadlessException he) {
									System.out.println("");
								}
							}
						}			
					}//end annotator global/local id separation

					
					//continue checking collection annotator for problems
					
					//check existance of annotator label
					if (!expect(isNotBlank(label), 10020, "Annotator " + id + " missing LABEL.", "An annotator is missing a label.", false)) {
						//default to id + placeholder label
						SS4Util.write(aEl, "LABEL", id+PLACEHOLDER_ANNOTATOR_LABEL);

						// Tested against the label read before reconciliation, not the value that
						// may have been written into aEl.
						addToModifications(20016,
								"Annotator " + id + " was missing a label and was set to " + repr(id+PLACEHOLDER_ANNOTATOR_LABEL),
								"An annotator was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_ANNOTATOR_LABEL));
					}

					//put current annotator in hashmap
					annotatorElements.put(id, aEl);
				}
				
				//delete all dead elements
				for(Element e: annotatorsToDelete) {
					annotatorsEl.removeChild(e);	
				}

				// add default annotator (if needed)
				if (annotatorElements.size() == 0) {
					// doc must be the document that owns annotatorsEl, since DOM appendChild
					// rejects a node created by another document. doc and rootEl have to be set
					// before validateReferences runs.
					Element newAnnotatorEl = doc.createElement("REF");

					SS4Util.write(newAnnotatorEl, "ID", DEFAULT_ANNOTATOR_ID);

					SS4Util.write(newAnnotatorEl, "LABEL", DEFAULT_ANNOTATOR_LABEL);

					// Records that the annotator was created during validation rather than read
					// from the file.
					addedDefaultAnnotatorToCollection = true;

					annotatorsEl.appendChild(newAnnotatorEl);
					
					
					String str =  "The default annotator "  + repr(DEFAULT_ANNOTATOR_LABEL) + " was added because there were none existing.";
					addToModifications(20017,
							str,
							str);
				}
			}//end annotators element test
		}//end references element test

		// Results go only into the error and modification lists; this method always returns null.
		return null;
	}
	
	private String DEFAULT_PARTICIPANT_LABEL = "RightHandParticipant";
	private String DEFAULT_ANNOTATOR_ID = "200";
	private String DEFAULT_ANNOTATOR_LABEL = "DefaultAnnotator";
	
	private boolean addedDefaultAnnotatorToCollection = false;

	/**
	 * Label placeholders are appended to the id, so id "7" becomes "7DefaultParticipantLabel". The
	 * full-name placeholder is written on its own.
	 */
	private String PLACEHOLDER_PARTICIPANT_LABEL = "DefaultParticipantLabel";
	private String PLACEHOLDER_PARTICIPANT_FULLNAME = "DefaultParticipantFullName";
	/**
	 * Written only when a non-blank DOMINANT_HAND is something other than L or R.
	 */
	private String PLACEHOLDER_PARTICIPANT_DOMINANT_HAND = "R";
	
	private String PLACEHOLDER_ANNOTATOR_LABEL = "DefaultAnnotatorLabel";
}
