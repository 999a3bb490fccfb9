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
 * Checks the REFERENCES section of a collection document and repairs it in place. Bad or duplicate
 * REF entries are dropped or rewritten, and missing labels get placeholders. Each change goes to
 * addToModifications and each problem to addToErrors. Conflicts may open modal dialogs.
 */
public class SS3Validator extends Validator {
	
	/**
	 * doc and rootEl must be set before validateReferences runs. rootEl is read at its start, and
	 * doc creates the default annotator element.
	 */
	Document doc = null;
	Element rootEl = null;
	/**
	 * Maps each accepted ID to its REF element, and a later REF with the same ID replaces the
	 * entry. Neither map is cleared in this class, so IDs stay seen across calls on one instance.
	 */
	HashMap<String,Element> participantElements = new HashMap<String,Element>();
	HashMap<String,Element> annotatorElements = new HashMap<String,Element>();
	private String DEFAULT_PARTICIPANT_LABEL = "RightHandParticipant";
	private String DEFAULT_ANNOTATOR_ID = "200";
	private String DEFAULT_ANNOTATOR_LABEL = "DefaultAnnotator";
	/**
	 * Set when the default annotator is appended and never reset here.
	 */
	private boolean addedDefaultAnnotatorToCollection = false;
	private String PLACEHOLDER_PARTICIPANT_LABEL = "DefaultParticipantLabel";
	private String PLACEHOLDER_PARTICIPANT_FULLNAME = "DefaultParticipantFullName";
	private String PLACEHOLDER_PARTICIPANT_DOMINANT_HAND = "R";
	private String PLACEHOLDER_ANNOTATOR_LABEL = "DefaultAnnotatorLabel";
	
	/**
	 * Always returns null, so results are reported only through the error and modification lists.
	 * A missing REFERENCES stops all checks. A missing PARTICIPANTS still lets ANNOTATORS be
	 * checked.
	 */
	private SS3ValidatorConverterReturns validateReferences() {
		
		Element refsEl = SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);
		if (expect (refsEl != null, 10008, "Missing REFERENCES element.", null)) {
			
			// Both libraries are fetched before either section is checked. The annotators library
			// is also a ParticipantsLibrary and is looked up by ID the same way.
			ParticipantsLibrary participantsLibrary = SS3Singleton.getManager().getLoadedParticipantsLibrary();
			ParticipantsLibrary annotatorsLibrary = SS3Singleton.getManager().getLoadedAnnotatorsLibrary();
		
			Element participantsEl = SS4Util.readChildOpt(refsEl, "PARTICIPANTS").orElse(null);
			if (expect(participantsEl != null, 10009, "Missing PARTICIPANTS element.", null)) {
				
				ArrayList<Element> participantsToDelete = new ArrayList<Element>();
				// The REF children are copied to a list first, so removing a child inside the loop
				// does not disturb the iteration.
				for (Element pEl : SS4Util.readChildren(participantsEl, "REF").collect(Collectors.toList())) {
					
					String repr = "Participant " + repr(pEl, "LABEL");
					
					String id = SS4Util.readOpt(pEl, "ID").orElse(null);
					// An entry without an ID is removed at once and never enters
					// participantElements.
					if (isBlank(id)) {
						
						addToModifications(20000, "Participant with missing ID was dropped." , null);
						participantsEl.removeChild(pEl);
						continue;
					}
					
					String label = SS4Util.readOpt(pEl, "LABEL").orElse(null);
					String name = SS4Util.readOpt(pEl, "FULL_NAME").orElse(null);
					String domHand = SS4Util.readOpt(pEl, "DOMINANT_HAND").orElse(null);
												
					// Every comparison below uses one field rule. A field differs when the earlier
					// value is set and not equal, or when the earlier value is blank and the new
					// one is set. Two blank values match, so null and "" count as the same, while
					// "Ann" and "ann" differ.
					if(participantElements.containsKey(id)) {
						
						Element existingParticipantEl = participantElements.get(id);
						
						boolean different = false;
						String existingLabel = SS4Util.readOpt(existingParticipantEl, "LABEL").orElse(null);
						String existingName = SS4Util.readOpt(existingParticipantEl, "FULL_NAME").orElse(null);
						String existingDomHand = SS4Util.readOpt(existingParticipantEl, "DOMINANT_HAND").orElse(null);
						//check if completely same or different
						if(isNotBlank(existingLabel) && !existingLabel.equals(label)) {
							different = true;
						}
						else if(isBlank(existingLabel) && isNotBlank(label)) {
							different = true;
						}
						if(isNotBlank(existingName) && !existingName.equals(name)) {
							different = true;
						}
						else if(isBlank(existingName) && isNotBlank(name)) {
							different = true;
						}
						if(isNotBlank(existingDomHand) && !existingDomHand.equals(domHand)) {
							different = true;
						}	
						else if(isBlank(existingDomHand) && isNotBlank(domHand)) {
							different = true;
						}	
						// An exact duplicate is queued for removal and skips the library checks,
						// placeholders and map update, so the first element stays in
						// participantElements.
						if(!different) {
							addToModifications(20002, "Participant " + id + " had completely duplicated information as another participant and it was removed.", null);
							//delete duplicate participant
							participantsToDelete.add(pEl);
							continue;
						}
						else {
							addToErrors(10010, "A participant shares duplicate ID " + id + " with another participant in the collection.",
									"There may exist duplicate participants.", false);
							//create a prompt to keep only one entry or the other
							String warningDialogText = "The collection you are opening has 2 participants which share an identifier but their information differs.\nPlease choose which of the two below participants are correct, and the other will be ignored.\n\nVersion 1: {Label: "+label+",  Full Name: "+name+", Dominant Hand: "+domHand+"}\nVersion 2: {Label: "+existingLabel+",  Full Name: "+existingName+", Dominant Hand: "+existingDomHand+"}";
							String warningTitleText = "Participant Check";
							int optionType = JOptionPane.YES_NO_OPTION;
							int messageType = JOptionPane.ERROR_MESSAGE;
							String[] options = {"Version 1", "Version 2"};
			
							try {
								// Choice 0 keeps the new entry. Any other result, including
								// closing the dialog (CLOSED_OPTION, -1), keeps the earlier one.
								int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
								if(choice == 0) {
									//Version 1 keep, delete exisiting one
					
									participantsToDelete.add(existingParticipantEl);
									addToModifications(20001, "The collection file contained two participants with the same ID, and one was chosen "
											+ "by the user as the definitive version over the other.", null);
								}
								else {
									//Version 2 keep, delete same one
									
									participantsToDelete.add(pEl);
									addToModifications(20001, "The collection file contained two participants with the same ID, and one was chosen "
											+ "by the user as the definitive version over the other.", null);
								}
		
							}
							catch(HeadlessException he) {
								
								// Without a display the dialog throws and nothing is queued, so
								// both entries with this ID remain.
								System.out.println("");
							}
						
						}
						
					}
									
					//compare to local library and global library
					SS3Participant xmlParticipant = participantsLibrary.getParticipant(id);
					
					// Only an ID known to the loaded participants library is compared, and unknown
					// IDs keep the collection's values.
					if(xmlParticipant!=null && isNotBlank(xmlParticipant.getId())) {
						
						//check if participant in coll file is in local partic library (or global partic library)
						if (participantsLibrary.isLocalParticipant(id)) {
							
							// A local entry lets the user pick a side. A global entry, handled
							// below, is not offered as a choice.
							String localLabel = xmlParticipant.getLabel();
							String localName = xmlParticipant.getFullName();
							String localDomHand = xmlParticipant.getDomHand();
							
							boolean different = false;
							
							if(isNotBlank(localLabel) && !localLabel.equals(label)) {
								different = true;
							}
							else if(isBlank(localLabel) && isNotBlank(label)) {
								different = true;
							}							
							if(isNotBlank(localName) && !localName.equals(name)) {
								different = true;
							}
							else if(isBlank(localName) && isNotBlank(name)) {
								different = true;
							}							
							if(isNotBlank(localDomHand) && !localDomHand.equals(domHand)) {
								different = true;
							}
							else if(isBlank(localDomHand) && isNotBlank(domHand)) {
								different = true;
							}							
							if(different) {
								//prompt user to tell which is correct
								addToErrors(10011, repr + " shares duplicate ID " + id + " with a local XML participant.",
										"A participant in the collection needs to be reconciled with a locally defined participant.", false);
								
								//create a prompt to keep either the collection def'n or local version
								String warningDialogText = "The collection you are opening has a participant which shares an ID with a locally defined participant.\nPlease choose which of the two below participants are correct, and the other will be overriden.\n\nCollection Version: {Label: "+label+",  Full Name: "+name+", Dominant Hand: "+domHand+"}\nLocal Version: {Label: "+localLabel+",  Full Name: "+localName+", Dominant Hand: "+localDomHand+"}";
								String warningTitleText = "Participant Check";
								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;
								String[] options = {"Collection Version", "Local Version"};
								
								try {
									int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
									// Choosing the collection version updates the in-memory
									// library entry and saves the whole participants library. A
									// save failure is only logged, and the modification is still
									// recorded.
									if(choice == 0) {
										//Collection Version keep, rewrite local version
										
										xmlParticipant.setLabel(label);
										xmlParticipant.setFullName(name);
										xmlParticipant.setDomHand(domHand);
										
										// rewrite local library
										UtilityFilesXMLWriter writer = new UtilityFilesXMLWriter();
										try {
											writer.saveParticipantsLibrary(participantsLibrary);
										} catch (Exception ex) {
											ex.printStackTrace();
											SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", ex);
										}
										addToModifications(20003, "The user chose to keep the collection defined version of "
												+ "partcipant ID: " + id + " over the locally defined version. The localParticipants.xml file "
														+ "was edited to reflect this.", null);
										
									}
									else {
										//Local Version keep, write collection version
										
										SS4Util.write(pEl, "LABEL",localLabel);
										SS4Util.write(pEl, "FULL_NAME",localName);
										SS4Util.write(pEl, "DOMINANT_HAND",localDomHand);
										
										addToModifications(20004, "The user chose to keep a locally defined participant ID: " + id + " over the collection defined version. The collection file "
														+ "was edited to reflect this.", null);
									}
			
								}
								catch(HeadlessException he) {
									
									System.out.println("");
								}					
							}
							
						}
						else {
							//participant in coll file is in global partic library
							
							String globalLabel = xmlParticipant.getLabel();
							String globalName = xmlParticipant.getFullName();
							String globalDomHand = xmlParticipant.getDomHand();
							
							boolean different = false;
							
							if(isNotBlank(globalLabel) && !globalLabel.equals(label)) {
								different = true;
							}
							else if(isBlank(globalLabel) && isNotBlank(label)) {
								different = true;
							}							
							if(isNotBlank(globalName) && !globalName.equals(name)) {
								different = true;
							}
							else if(isBlank(globalName) && isNotBlank(name)) {
								different = true;
							}							
							if(isNotBlank(globalDomHand) && !globalDomHand.equals(domHand)) {
								different = true;
							}
							else if(isBlank(globalDomHand) && isNotBlank(domHand)) {
								different = true;
							}							
							// The dialog here has only OK. The collection element is then
							// rewritten from the global values.
							if(different) {
								//always accept global instead and overwrite partic in collection
								addToErrors(10012, repr + " shares duplicate ID " + id + " with a global XML participant.",
										"A participant in the collection has irreconcilable differences between it and a globally defined version. The collection participant will have its information overriden by the global participant information.", false);
								
								//inform the user that the global version overrides the collection version
								String warningDialogText = "The collection you are opening has a participant which shares an ID with a globally defined participant.\nThis information for the below participant from the collection:\nCollection Version: {Label: "+label+",  Full Name: "+name+", Dominant Hand: "+domHand+"}\nWill be updated to match the information of the globally defined participant below:\nGlobal Version: {Label: "+globalLabel+",  Full Name: "+globalName+", Dominant Hand: "+globalDomHand+"}";
								String warningTitleText = "Global Participant Override";
								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;
								String[] options = {"OK"};
								
								try {
									JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);

									//update collection def'n
									SS4Util.write(pEl, "LABEL",globalLabel);
									SS4Util.write(pEl, "FULL_NAME",globalName);
									SS4Util.write(pEl, "DOMINANT_HAND",globalDomHand);
									
									addToModifications(20005, "The globally defined version of participant " + id + " is overwriting the collection defined "
											+ "version.", null);

			
								}
								catch(HeadlessException he) {
									
									System.out.println("");
								}
							}
							
						}
							
					}
					
					// Runs when the label is blank. The placeholder is the ID followed by the
					// constant, so ID "7" gives "7DefaultParticipantLabel".
					if (!expect(isNotBlank(label), 10013, "Participant " + id + " missing LABEL.",
							"A participant is missing a label.", false))
					{
						SS4Util.write(pEl, "LABEL", id+PLACEHOLDER_PARTICIPANT_LABEL);
						
						addToModifications(20006, "Participant " + id + " was missing a label and was set to "+repr(id+PLACEHOLDER_PARTICIPANT_LABEL), "A participant was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_PARTICIPANT_LABEL));
						
					}
					if (!expect(isNotBlank(name), 10014, "Participant " + id + " missing FULL_NAME.",
							"A participant is missing a full name.", false))
					{
						SS4Util.write(pEl, "FULL_NAME", PLACEHOLDER_PARTICIPANT_FULLNAME);
						
						addToModifications(20007, "Participant " + id + " was missing a full name and was set to "+repr(id+PLACEHOLDER_PARTICIPANT_FULLNAME), repr + " was missing a full name, so it was given the full name: " + repr(id+PLACEHOLDER_PARTICIPANT_FULLNAME));
					}
					// A blank dominant hand is accepted as is. Only exact "L" or "R" pass, and any
					// other value, including lowercase "l", is replaced with "R".
					if (isNotBlank(domHand) && !expect(domHand.equals("L") || domHand.equals("R"), 10015, "Participant " + id + " has invalid DOMINANT_HAND.",
							repr + " does not have a dominant hand specified.", false))
					{
						SS4Util.write(pEl, "DOMINANT_HAND", PLACEHOLDER_PARTICIPANT_DOMINANT_HAND);
						
						addToModifications(20008, "Participant " + id + " was missing a dominant hand value and was set to "+repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND), repr + " was missing a setting for dominant hand, so it was given the dominant hand: " + repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND));
					}
					
					// Stored after the placeholder writes, so a later duplicate of this ID is
					// compared against the written values. For example, a first entry with a blank
					// label now reads "7DefaultParticipantLabel", so a second blank-label entry
					// for ID "7" counts as different.
					participantElements.put(id, pEl);
				}
				
				//delete the participants marked for delete
				for(Element e : participantsToDelete) {
					
					// Removal waits until every REF has been examined, since a later duplicate can
					// mark an earlier element for removal.
					participantsEl.removeChild(e);
				}
				
				//if no participant els set default!
				if(participantElements.size()==0) {
					
					// The map is empty only when no REF had a non-blank ID, such as an empty
					// PARTICIPANTS element.
					addDefaultParticipant(participantsEl);
					String str = "The default participant "+repr(DEFAULT_PARTICIPANT_LABEL)+" was added because there were none existing.";
					
					addToModifications(20009, str, str);
				}
				

			}
							
			Element annotatorsEl = SS4Util.readChildOpt(refsEl, "ANNOTATORS").orElse(null);
			if (expect(annotatorsEl != null, 10016, "Missing ANNOTATORS element.", null)) {
				
				ArrayList<Element> annotatorsToDelete = new ArrayList<Element>();
				
				// Same passes as for participants, but only LABEL is compared.
				for (Element aEl : SS4Util.readChildren(annotatorsEl, "REF").collect(Collectors.toList()))
				{
					String repr = "Annotator " + repr(aEl, "LABEL");
					
					String id = SS4Util.readOpt(aEl, "ID").orElse(null);
					if (isBlank(id)) {

						addToModifications(20010, "Annotator with missing ID was dropped." , null);
						annotatorsEl.removeChild(aEl);
						continue;
					}
					
					String label = SS4Util.readOpt(aEl, "LABEL").orElse(null);
					
					if(annotatorElements.containsKey(id)) {
						
						Element existingAnnotatorEl = annotatorElements.get(id);
						
						boolean different = false;
						String existingLabel = SS4Util.readOpt(existingAnnotatorEl, "LABEL").orElse(null);
						//check if completely same or different
						if(isNotBlank(existingLabel) && !existingLabel.equals(label)) {
							different = true;
						}
						else if(isBlank(existingLabel) && isNotBlank(label)) {
							different = true;
						}						
						if(!different) {
							addToModifications(20012, "Annotator " + id + " had completely duplicated information as another annotator and it was removed.", null);	
							//delete duplicate annotator
							annotatorsToDelete.add(aEl);
							continue;
						}
						else {
							addToErrors(10017, "An annotator shares duplicate ID " + id + "  with another annotator in the collection.",
									"There may exist duplicate annotators.", false);
							//create a prompt to keep only one entry or the other
							String warningDialogText = "The collection you are opening has 2 participants which share an identifier but their information differs.\nPlease choose which of the two below participants are correct, and the other will be ignored.\n\nVersion 1: {Label: "+label+"}\nVersion 2: {Label: "+existingLabel+"}";
							String warningTitleText = "Participant Check";
							int optionType = JOptionPane.YES_NO_OPTION;
							int messageType = JOptionPane.ERROR_MESSAGE;
							String[] options = {"Version 1", "Version 2"};
			
							try {
								int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
								// As with participants, choice 0 keeps the new entry and any other
								// result, including a closed dialog, keeps the earlier one.
								if(choice == 0) {
									//Version 1 keep, delete exisiting one
					
									annotatorsToDelete.add(existingAnnotatorEl);
									addToModifications(20011, "The collection file contained two annotators with the same ID, and one was chosen "
											+ "by the user as the definitive version over the other.", null);
								}
								else {
									//Version 2 keep, delete same one
									
									annotatorsToDelete.add(aEl);
									addToModifications(20011, "The collection file contained two annotators with the same ID, and one was chosen "
											+ "by the user as the definitive version over the other.", null);
								}
		
							}
							catch(HeadlessException he) {
								
								System.out.println("");
							}
						}
					}
									
					//compare to local library and global library
					SS3Participant xmlAnnotator = annotatorsLibrary.getParticipant(id);

					if(xmlAnnotator!=null && isNotBlank(xmlAnnotator.getId())) {
						
						//check if annotator in coll file is in local annotator library (or global annotator library)
						if (annotatorsLibrary.isLocalParticipant(id)) {
							
							String localLabel = xmlAnnotator.getLabel();
							
							boolean different = false;
							
							if(isNotBlank(localLabel) && !localLabel.equals(label)) {
								different = true;
							}
							else if(isBlank(localLabel) && isNotBlank(label)) {
								different = true;
							}							
							if(different) {
								//prompt user to tell which is correct
								addToErrors(10018, repr + " shares duplicate ID " + id + " with a local XML annotator.",
										"An annotator in the collection needs to be reconciled with a locally defined annotator.", false);
								
								//create a prompt to keep either the collection def'n or local version
								String warningDialogText = "The collection you are opening has an annotator which shares an ID with a locally defined annotator.\nPlease choose which of the two below annotators are correct, and the other will be overriden.\n\nCollection Version: {Label: "+label+"}\nLocal Version: {Label: "+localLabel+"}";
								String warningTitleText = "Annotator Check";
								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;
								String[] options = {"Collection Version", "Local Version"};
								
								try {
									int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
									// Choosing the collection version saves the whole annotators
									// library. A save failure is only logged.
									if(choice == 0) {
										//Collection Version keep, rewrite local version
										
										xmlAnnotator.setLabel(label);
										
										// rewrite local library
										UtilityFilesXMLWriter writer = new UtilityFilesXMLWriter();
										try {
											writer.saveAnnotatorsLibrary(annotatorsLibrary);
										} catch (Exception ex) {
											ex.printStackTrace();
											SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", ex);
										}
										addToModifications(20013, "The user chose to keep the collection defined version of "
												+ "annotator ID: " + id + " over the locally defined version. The localAnnotators.xml file "
														+ "was edited to reflect this.", null);
										
									}
									else {
										//Local Version keep, write collection version
										
										SS4Util.write(aEl, "LABEL",localLabel);
										
										addToModifications(20014, "The user chose to keep a locally defined annotator ID: " + id + " over the collection defined version. The collection file "
														+ "was edited to reflect this.", null);
									}
			
								}
								catch(HeadlessException he) {
									
									System.out.println("");
								}					
							}
							
						}
						else {
							//annotator in coll file is in global annotator library
							
							String globalLabel = xmlAnnotator.getLabel();
							
							boolean different = false;
							
							if(isNotBlank(globalLabel) && !globalLabel.equals(label)) {
								different = true;
							}
							else if(isBlank(globalLabel) && isNotBlank(label)) {
								different = true;
							}						
							if(different) {
								//always accept global instead and overwrite annotator in collection
								addToErrors(10019, repr + " shares duplicate ID " + id + " with a global XML annotator.",
										"An annotator in the collection has irreconcilable differences between it and a globally defined version. The collection annotator will have its information overriden by the global annotator information.", false);
								
								//inform the user that the global version overrides the collection version
								String warningDialogText = "The collection you are opening has a participant which shares an ID with a globally defined participant.\nThis information for the below participant from the collection:\nCollection Version: {Label: "+label+"}\nWill be updated to match the information of the globally defined participant below:\nGlobal Version: {Label: "+globalLabel+"}";
								String warningTitleText = "Global Participant Override";
								int optionType = JOptionPane.YES_NO_OPTION;
								int messageType = JOptionPane.ERROR_MESSAGE;
								String[] options = {"OK"};
								
								try {
									JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);

									//update collection def'n
									SS4Util.write(aEl, "LABEL",globalLabel);
																	
									addToModifications(20015, "The globally defined version of annotator " + id + " is overwriting the collection defined "
											+ "version.", null);

			
								}
								catch(HeadlessException he) {
									
									System.out.println("");
								}
							}
							
						}
							
					}
					
					// Runs when the label is blank. ID "7" gets "7DefaultAnnotatorLabel".
					if (!expect(isNotBlank(label), 10020, "Annotator " + id + " missing LABEL.",
							"An annotator is missing a label.", false))
					{
						SS4Util.write(aEl, "LABEL", id+PLACEHOLDER_ANNOTATOR_LABEL);
						
						addToModifications(20016, "Annotator " + id + " was missing a label and was set to "+repr(id+PLACEHOLDER_ANNOTATOR_LABEL), "An annotator was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_ANNOTATOR_LABEL));
					}
					
					// Stored after the placeholder write, so later duplicates of this ID compare
					// against the written label.
					annotatorElements.put(id, aEl);
				}
				
				//delete the annotators marked for delete
				for(Element e : annotatorsToDelete) {
					
					annotatorsEl.removeChild(e);
				}
				
				//if no annotators els add default
				if(annotatorElements.size()==0) {
					
					// The default annotator gets ID "200" and label "DefaultAnnotator". It is
					// appended after the queued removals, so this pass never removes it.
					Element newAnnotatorEl = doc.createElement("REF");
					SS4Util.write(newAnnotatorEl, "ID",DEFAULT_ANNOTATOR_ID);
					SS4Util.write(newAnnotatorEl, "LABEL",DEFAULT_ANNOTATOR_LABEL);
					addedDefaultAnnotatorToCollection = true;
					annotatorsEl.appendChild(newAnnotatorEl);
					String str = "The default annotator "+repr(DEFAULT_ANNOTATOR_LABEL)+" was added because there were none existing.";
					
					addToModifications(20017, str, str);
				}
				
			}
					
		}
		
		return null;
	}

}
