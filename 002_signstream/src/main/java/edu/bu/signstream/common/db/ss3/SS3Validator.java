/*
 * Checks an SS3 SignStream database held as a DOM and repairs what it can in place. Problems are
 * reported through expect or addToErrors and changes through addToModifications, all into the
 * SS3ValidatorConverterReturns that validate hands back. validate resets the per-run maps, loads
 * the reference coding schemes, checks the header, references, media and local coding scheme, and
 * then runs a fixed sequence of passes over the gloss window and the tracks. The early passes fill
 * id-keyed lookup maps (elements, entity to track, entity to utterance, utterance to tier, tier to
 * partition, item lists, interval sets) that later passes read and keep in step as they delete or
 * create entities, and deletedEntities is shared so an entity removed by one pass is skipped by
 * the rest. The media time scale read first drives the rounding of every stored time, and some
 * conflicts are settled through Swing dialogs, so a run can wait on the user.
 */
package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.UtilityFilesXMLWriter;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.gstreamer.GstProbe;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.JOptionPane;
import org.freedesktop.gstreamer.Fraction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks and corrects an SS3 database document.
 */
public class SS3Validator extends Validator {

    /**
     * The document under validation. validate stores it so that helpers can create new REF, ENTITY
     * and ITEM elements in the same DOM they edit.
     */
    Document doc   = null;

    /**
     * SIGNSTREAM-DATABASE root element. dbEl is its DATABASE child and glossWindowEl the
     * GLOSS-WINDOW under that; validate sets both before any pass that reads tracks or utterances,
     * and those passes assume they are non-null.
     */
    Element rootEl = null;
    Element dbEl   = null;
    Element glossWindowEl = null;

    /**
     * Time scale of the movie. timebase/timestep is the frame rate, every stored S and E is a
     * count of timebase ticks that gets rounded down to a multiple of timestep, and duration is
     * the movie length in the same ticks and bounds item and utterance ends. All three are set by
     * validateMediaFiles.
     */
    Long timebase;
    Long timestep; // step used when shrinking overlapping utterance intervals
    Long duration;

    /**
     * Frame unit whose rate is timebase/timestep. It turns nanosecond times into frame numbers
     * when handshape and location items are spread over a gloss and when frame positions are
     * written into public error strings.
     */
    TimeUnit frameTimeUnit = null;

    /**
     * entityTrackMap maps each registered entity id to the FID of the track holding it and keeps
     * ids whose element was later removed. deletedEntities collects every removed id so later
     * passes skip it. newEntities maps the ids of sign type entities created in validateTracks to
     * their track FID, so correctEntityIDs can list them in the statement field of their
     * utterance.
     */
    HashMap<String, String> entityTrackMap  = new HashMap<>();
    HashSet<String> deletedEntities         = new HashSet<String>();
    HashMap<String, String> newEntities     = new HashMap<String, String>();

    /**
     * Id-keyed lookups of the participant and annotator REF elements and of the partition, segment
     * tier and utterance elements of the gloss window. The gloss window maps keep the first
     * element seen under an id; the reference maps take the REF processed last under an id.
     */
    HashMap<String, Element> participantElements = new HashMap<String, Element>();
    HashMap<String, Element> annotatorElements   = new HashMap<String, Element>();
    HashMap<String, Element> partitionElements   = new HashMap<String, Element>();
    HashMap<String, Element> tierElements        = new HashMap<String, Element>();
    HashMap<String, Element> utteranceElements   = new HashMap<String, Element>();

    /**
     * Child-to-parent id links filled by populateRefEntities: segment tier to partition, utterance
     * to segment tier, and entity to the utterance whose statement field lists it. Chained
     * together they give the tier an entity is assumed to belong to when it has no
     * PARENT_ENTITY_ID.
     */
    HashMap<String, String> tierPartitionMap     = new HashMap<String, String>();
    HashMap<String, String> utteranceTierMap     = new HashMap<String, String>();
    HashMap<String, String> entityUtteranceMap   = new HashMap<String, String>();

    /**
     * trackElements maps FID to TRACK and entityElements maps entity id to its ENTITY element.
     * correctDuplicates fills both, and the removal passes drop entries from entityElements so a
     * lookup returns null for a removed entity.
     */
    HashMap<String, Element> trackElements = new HashMap<String, Element>();
    HashMap<String, Element> entityElements = new HashMap<String, Element>();

    /**
     * itemElements holds each entity's ITEM elements in document order, gathered by
     * validateTracks; later passes take its first and last entries as the span of the entity.
     * utteranceIntervals holds one IntervalSet of utterance ids per segment tier id,
     * entityIntervals nests one IntervalSet per tier and track FID, and utteranceToEntitiesMap
     * lists the ids named by each utterance's statement fields after deleted ids are dropped.
     */
    HashMap<String, ArrayList<Element>> itemElements = new HashMap<String, ArrayList<Element>>();
    HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<String, IntervalSet<String>>();
    HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals = new HashMap<>();
    HashMap<String, ArrayList<String>> utteranceToEntitiesMap = new HashMap<>();

    /**
     * Local coding scheme FIELD elements by field id, and each field's VALUE elements by value id.
     * validateLocalCodingScheme replaces both maps on each run; validateTracks and
     * getEntityPublicErrorString read them to recognize local fields.
     */
    HashMap<String, Element> localSchemeFieldElements = new HashMap<String, Element>();
    HashMap<String, HashMap<String, Element>> localSchemeFieldValues = new HashMap<String, HashMap<String, Element>>();

    /**
     * Values for the participant REF that addDefaultParticipant writes when the collection has
     * none. The flag is set once and never cleared, so one validator instance adds this default at
     * most once across all its runs.
     */
    private String     DEFAULT_PARTICIPANT_ID        = "800";
    private String     DEFAULT_PARTICIPANT_FULL_NAME = "RightHandParticipant";
    private String     DEFAULT_PARTICIPANT_LABEL     = "RightHandParticipant";
    private boolean    addedDefaultParticipantToCollection = false;

    /**
     * Values for the annotator REF added when the ANNOTATORS element ends up with no registered
     * entry.
     */
    private String     DEFAULT_ANNOTATOR_ID          = "200";
    private String     DEFAULT_ANNOTATOR_FULL_NAME   = "DefaultAnnotator";
    private String     DEFAULT_ANNOTATOR_LABEL       = "DefaultAnnotator";
    private boolean    addedDefaultAnnotatorToCollection = false;

    /**
     * Fill-ins for missing participant and annotator fields. The label placeholders are appended
     * to the id, so participant "7" without a LABEL gets "7DefaultParticipantLabel"; the full name
     * placeholder is written as it stands, and a dominant hand that is present but not "L" or "R"
     * becomes "R".
     */
    private String     PLACEHOLDER_PARTICIPANT_LABEL               = "DefaultParticipantLabel";
    private String     PLACEHOLDER_PARTICIPANT_FULLNAME            = "DefaultParticipantFullName";
    private String     PLACEHOLDER_PARTICIPANT_DOMINANT_HAND       = "R";

    private String     PLACEHOLDER_ANNOTATOR_LABEL                 = "DefaultAnnotatorLabel";

    /**
     * When true, public error strings leave out the segment tier and partition labels; nothing in
     * this class sets it to true, so those labels are included whenever they are known.
     */
    private boolean    onlyOneSegmentTier = false;

    /**
     * Maps each entity id named in any STATEMENT-FIELD's ENTITY-IDS to that field's FIELD-ID,
     * which is expected to equal the FID of the track holding the entity. An entity with no entry
     * here is dangling and is removed by correctDanglingEntities.
     */
    HashMap<String, String> refEntities = new HashMap<>();

    /**
     * defScheme comes from the shared coding scheme collection; defScheme3_3_5 is parsed from the
     * bundled 3.3.5 definition file on each run and supplies field names, default groups and
     * handshape values for lookups.
     */
    SS3CodingScheme defScheme       = null;
    SS3CodingScheme defScheme3_3_5  = null;



    /**
     * Running total of entities removed by both passes of correctDanglingEntities; it feeds the
     * single summary modification that method records.
     */
    private int corrected = 0;
    /**
     * Cleared by validateLocalCodingScheme when the local Body Mvmt. field gives its value "0" a
     * label other than "down"; validateTracks then leaves the item text of that field alone.
     */
    private boolean modifyFieldBodyMvmtValue = true;


    /** Validates the given SS3 database document and applies corrections to it.
     * @param doc the document to validate
     * @return the collected errors and modifications
     */
    @Override
    public SS3ValidatorConverterReturns validate(Document doc) {
        // A new returns object per call keeps the errors and modifications of an earlier run out
        // of this one; the clears below act on the freshly created lists.
        this.doc = doc;
        returns = new SS3ValidatorConverterReturns();
        returns.errors.clear();
        returns.modifications.clear();

        // Reset state from any earlier run ...
        rootEl   = null;
        dbEl     = null;
        glossWindowEl = null;
        // Zero until validateMediaFiles reads or probes the real values. Every rounding step
        // divides by timestep, so media validation has to succeed before any time in the document
        // is touched.
        timebase = 0L;
        timestep = 0L;
        duration = 0L;
        // The lookup maps are replaced rather than cleared, so maps handed out during an earlier
        // run are left as they were. refEntities and the local scheme maps are rebuilt by the
        // methods that fill them.
        entityTrackMap = new HashMap<>();
        deletedEntities = new HashSet<String>();
        participantElements = new HashMap<String, Element>();
        annotatorElements = new HashMap<String, Element>();
        partitionElements = new HashMap<String, Element>();
        tierElements = new HashMap<String, Element>();
        utteranceElements = new HashMap<String, Element>();
        tierPartitionMap = new HashMap<String, String>();
        utteranceTierMap = new HashMap<String, String>();
        entityUtteranceMap = new HashMap<String, String>();
        trackElements = new HashMap<String, Element>();
        entityElements = new HashMap<String, Element>();
        itemElements = new HashMap<String, ArrayList<Element>>();
        utteranceIntervals = new HashMap<String, IntervalSet<String>>();
        utteranceToEntitiesMap = new HashMap<>();

        // Get predefined Coding Scheme definitions ..
        String dv   = System.getProperty("file.separator", "/" );
        String path = SSResources.xmlPath + dv;
        String scPath = path + "3.3.5.defCodingScheme.xml";

        SS3Reader reader = new SS3Reader();

        // Both schemes must be loaded before validateLocalCodingScheme, which fills blank groups
        // from defScheme3_3_5, and before the passes that look up field names and handshape values
        // in it.
        defScheme3_3_5 = reader.parseSS3_3_5CodingScheme(scPath);
        defScheme      = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();

        SS3ValidatorConverterReturns ret = null;

        // Basic validation ....
        rootEl = (Element) SS4Util.readElOpt(doc, "SIGNSTREAM-DATABASE").orElse(null);
        if (!expect(rootEl != null, 10000, "Missing SIGNSTREAM-DATABASE element.", null)) {
            return returns;
        }

        String version = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);
        if (! expect(isNotBlank(version), 10001, "Database missing DATABASE-VERSION.", null)) {
            return returns;
        }

        // header validation ....
        ret = validateHeader();
        if (ret != null) return ret;

        // Validate external references

        ret = validateReferences();
        if (ret != null) return ret;

        ret = validateMediaFiles();
        if (ret != null) return ret;

        ret = validateGraphFiles();
        if (ret != null) return ret;

        // Fills localSchemeFieldValues and localSchemeFieldElements, which validateTracks uses to
        // recognize local track fields and getEntityPublicErrorString uses for field names.
        validateLocalCodingScheme();

        // Get GLOSS-WINDOW  ...

        dbEl = (Element) SS4Util.readChildOpt( rootEl, "DATABASE").orElse(null);
        if (!expect(dbEl != null, 10002, "Missing DATABASE element.", null)) {
            return returns;
        }

        glossWindowEl = (Element) SS4Util.readChildOpt(dbEl, "GLOSS-WINDOW").orElse(null);
        if (!expect(glossWindowEl != null, 10003, "Missing GLOSS-WINDOW element.", null)) {
            return returns;
        }

        // populate reference entities
        populateRefEntities();
        correctDuplicates();
        correctDanglingEntities();
        // Out-of-bounds removal compares entities with the utterance times as stored in the file,
        // before validateUtterances rounds them.
        correctRemoveOutOfBoundsEntities();

        // validateUtterances builds utteranceIntervals from rounded utterance times and
        // validateTracks builds itemElements; the corrections that follow read both, so these two
        // must come before them.
        ret = validateUtterances();
        if (ret != null) return ret;

        ret = validateTracks();
        if (ret != null) return ret;

        // The remaining passes repair dependent links, parents, dominance, item times and
        // statement field lists; each one skips ids found in deletedEntities.
        correctDepdendentsProperties();
        correctSignTypesOrTwoHanded();
        correctRemoveInvalidLocationEntities();
        // correctParentEntities sets PARENT_ENTITY_ID from the rounded utterance intervals;
        // validateParticipantDominance, correctEntityIDs and getEntityPublicErrorString read that
        // attribute afterwards.
        correctParentEntities();
        validateParticipantDominance();
        validateAndCorrectDependents();
        correctMultiItemEntityTimes();
        validateReversedItemTimes();
        // correctEntityIDs also fills utteranceToEntitiesMap, which correctUtteranceOverlaps needs
        // to test whether an utterance can shrink.
        correctEntityIDs();
        correctUtteranceOverlaps();
        correctTranslations();
        // Entity intervals are gathered once utterance and translation times are final, so their
        // overlap test and correctEntityOverlaps see corrected values.
        populateEntityIntervals();
        correctEntityOverlaps();
        // The second run spreads handshape and location items again over gloss spans that
        // correctEntityOverlaps may have trimmed.
        correctMultiItemEntityTimes();

        return returns;
    }

    // ---------------------------------------------------------------------------

    private SS3ValidatorConverterReturns validateHeader() {

        // This overload of expect takes the Optional from readOpt and reports the code when the
        // attribute is absent.
        expect(SS4Util.readOpt(rootEl, "SIGNSTREAM-VERSION"), 10004, "Database missing SIGNSTREAM-VERSION", null);

        String dbVersion = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);
        // validate has already stopped on a blank version, so the presence check passes here and
        // only the value is tested; "2.0" and "3.0" are the accepted versions.
        if (expect(isNotBlank(dbVersion), 10001, "Database missing DATABASE-VERSION.", null)) {
            expect(dbVersion.equals("2.0") || dbVersion.equals("3.0"), 10005, "Unexpected DATABASE-VERSION " + dbVersion , null);
        }

        expect(SS4Util.readOpt(rootEl, "EXCERPT"),          10006, "Database missing EXCERPT.", null);
        expect(SS4Util.readOpt(rootEl, "EXCERPT_NUMBER"),   10007, "Database missing EXCERPT_NUMBER.", null);

        return null;
    }


    /**
     * Appends a REF carrying the default participant values to PARTICIPANTS and registers the
     * default id. Returns true when it added the REF, and false without changing anything when
     * this instance has already added one; callers use the result to decide whether to report the
     * addition.
     */
    private boolean addDefaultParticipant(Element participantsEl)
    {
        if ( addedDefaultParticipantToCollection ) return false;

        Element newParticipantEl = doc.createElement("REF");

        SS4Util.write(newParticipantEl, "BACKGROUND",      "");
        SS4Util.write(newParticipantEl, "COMMENTS",        "");
        SS4Util.write(newParticipantEl, "DOMINANT_HAND",   "R");
        SS4Util.write(newParticipantEl, "FULL_NAME",       DEFAULT_PARTICIPANT_FULL_NAME);
        SS4Util.write(newParticipantEl, "GENDER",          "M");
        SS4Util.write(newParticipantEl, "ID",              DEFAULT_PARTICIPANT_ID);
        SS4Util.write(newParticipantEl, "LABEL",           DEFAULT_PARTICIPANT_LABEL);
        SS4Util.write(newParticipantEl, "NATIVE_LANGUAGE", "ASL");
        SS4Util.write(newParticipantEl, "PARENT_INFO",     "");
        SS4Util.write(newParticipantEl, "YEAR_OF_BIRTH",   "");

        participantsEl.appendChild(newParticipantEl);

        // Registering the default id right away makes participantElements non-empty, so
        // validateUtterances, which tests its size, does not add a second default for the next
        // tier.
        participantElements.put(DEFAULT_PARTICIPANT_ID, participantsEl);

        addedDefaultParticipantToCollection = true;

        return true;
    }




	/**
	 * Reconciles the PARTICIPANTS and ANNOTATORS lists of REFERENCES with themselves and with the
	 * loaded participant and annotator libraries, then fills missing fields and adds defaults when
	 * a list ends up empty. For each REF it drops one without ID, resolves an ID repeated inside
	 * the collection, compares it with the library entry under that ID, and finally fixes a
	 * missing label, name or hand. Removals chosen during the loop are queued and applied after
	 * it. Dialog answers decide which version wins; the result is always null, so validation
	 * continues.
	 */
	private SS3ValidatorConverterReturns validateReferences() {
		
		Element refsEl = SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);
		if (expect (refsEl != null, 10008, "Missing REFERENCES element.", null)) {
			
			ParticipantsLibrary participantsLibrary = SS3Singleton.getManager().getLoadedParticipantsLibrary();
			ParticipantsLibrary annotatorsLibrary = SS3Singleton.getManager().getLoadedAnnotatorsLibrary();
		
			Element participantsEl = SS4Util.readChildOpt(refsEl, "PARTICIPANTS").orElse(null);
			if (expect(participantsEl != null, 10009, "Missing PARTICIPANTS element.", null)) {
				
				ArrayList<Element> participantsToDelete = new ArrayList<Element>();
				// The children are collected into a list first, so removing REFs from
				// participantsEl inside the loop does not disturb the iteration.
				for (Element pEl : SS4Util.readChildren(participantsEl, "REF").collect(Collectors.toList())) {
					
					String repr = "Participant " + repr(pEl, "LABEL");
					
					String id = SS4Util.readOpt(pEl, "ID").orElse(null);
					// A REF without ID is removed at once and never registered, so it takes no
					// part in the duplicate, library or default checks below.
					if (isBlank(id)) {
						
						addToModifications(20000, "Participant with missing ID was dropped." , null);
						participantsEl.removeChild(pEl);
						continue;
					}
					
					String label = SS4Util.readOpt(pEl, "LABEL").orElse(null);
					String name = SS4Util.readOpt(pEl, "FULL_NAME").orElse(null);
					String domHand = SS4Util.readOpt(pEl, "DOMINANT_HAND").orElse(null);
												
					// A repeated ID is compared field by field with the REF registered earlier
					// under it. A field differs when the earlier value is non-blank and unequal,
					// or blank while the new one is non-blank: earlier "Ann" against new null
					// differs, earlier null against new "" does not.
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
						// Identical duplicates are queued for removal and skip all later checks,
						// so the REF registered earlier stays the one held under this ID.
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
								// Option 0 keeps the REF being read (Version 1) and queues the
								// earlier one. Any other result, including -1 when the dialog is
								// closed, queues the REF being read.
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
								
								// Without a display the dialog throws HeadlessException; neither
								// REF is queued and processing goes on to the library comparison.
								System.out.println("");
							}
						
						}
						
					}
									
					//compare to local library and global library
					SS3Participant xmlParticipant = participantsLibrary.getParticipant(id);
					
					// The library lookup may return null or an entry without ID; only a real entry
					// is compared. isLocalParticipant then separates locally defined entries,
					// where the user chooses, from global ones, where the library wins.
					if(xmlParticipant!=null && isNotBlank(xmlParticipant.getId())) {
						
						//check if participant in coll file is in local partic library (or global partic library)
						if (participantsLibrary.isLocalParticipant(id)) {
							
							// Local entries are compared with the same blank-aware rule used for
							// duplicates inside the collection.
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
									// Keeping the collection version copies label, name and hand
									// into the library entry and saves the whole participants
									// library; a failed save is printed and logged, and the
									// modification is still recorded.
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
										// Keeping the local version writes the library's label,
										// name and dominant hand into this REF; a closed dialog
										// also lands here because any result other than 0 does.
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
							// Global entries are not negotiable: after an OK-only notice the
							// library's label, name and hand are written into this REF. Without a
							// display the dialog throws before the writes, so the REF keeps its
							// own values.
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
					
					// These checks use label, name and domHand as they were read from the REF,
					// before any library value was copied in. A missing label becomes the ID
					// followed by the placeholder label.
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
					// A blank DOMINANT_HAND passes; only a present value other than "L" or "R" is
					// replaced with "R".
					if (isNotBlank(domHand) && !expect(domHand.equals("L") || domHand.equals("R"), 10015, "Participant " + id + " has invalid DOMINANT_HAND.",
							repr + " does not have a dominant hand specified.", false))
					{
						SS4Util.write(pEl, "DOMINANT_HAND", PLACEHOLDER_PARTICIPANT_DOMINANT_HAND);
						
						addToModifications(20008, "Participant " + id + " was missing a dominant hand value and was set to "+repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND), repr + " was missing a setting for dominant hand, so it was given the dominant hand: " + repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND));
					}
					
					// Registering under the ID makes this REF the one that later REFs with the
					// same ID are compared against.
					participantElements.put(id, pEl);
				}
				
				//delete the participants marked for delete
				for(Element e : participantsToDelete) {
					
					// Queued removals run after the loop because a queued element can be one that
					// an earlier iteration registered and later comparisons still read.
					participantsEl.removeChild(e);
				}
				
				//if no participant els set default!
				if(participantElements.size()==0) {
					
					// The count is of registered IDs, not of REF children, so a list whose REFs
					// all lacked an ID or were identical duplicates of nothing registered still
					// gets the default.
					addDefaultParticipant(participantsEl);
					String str = "The default participant "+repr(DEFAULT_PARTICIPANT_LABEL)+" was added because there were none existing.";
					
					addToModifications(20009, str, str);
				}
				

			}
							
			Element annotatorsEl = SS4Util.readChildOpt(refsEl, "ANNOTATORS").orElse(null);
			if (expect(annotatorsEl != null, 10016, "Missing ANNOTATORS element.", null)) {
				
				// Annotators follow the participant flow with LABEL as the only compared and
				// repaired field.
				ArrayList<Element> annotatorsToDelete = new ArrayList<Element>();
				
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
					
					// Same blank-aware comparison as for participants, applied to LABEL only;
					// identical duplicates are queued and skip the rest.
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
								// Option 0 keeps the annotator being read and queues the earlier
								// one; any other result, including closing the dialog, queues the
								// annotator being read.
								int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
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

					// Library lookup for annotators; only a returned entry with a non-blank ID is
					// compared.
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
									// Option 0 copies the collection label into the library entry
									// and saves the annotators library; other results copy the
									// library label into this REF.
									int choice = JOptionPane.showOptionDialog(SS3Singleton.getSignStreamApplication(), warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]);
									if(choice == 0) {
										//Collection Version keep, rewrite local version
										
										xmlAnnotator.setLabel(label);
										
										// rewrite local library
										UtilityFilesXMLWriter writer = new UtilityFilesXMLWriter();
										try {
											// A failed save is printed and logged, and the
											// modification below is still recorded.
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
										
										// The collection REF now carries the locally defined
										// label.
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
							// A global annotator entry overrides the collection label after an
							// OK-only notice; without a display the label stays as it was.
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
					
					// A missing label becomes the ID followed by the annotator placeholder label,
					// e.g. "3DefaultAnnotatorLabel".
					if (!expect(isNotBlank(label), 10020, "Annotator " + id + " missing LABEL.",
							"An annotator is missing a label.", false))
					{
						SS4Util.write(aEl, "LABEL", id+PLACEHOLDER_ANNOTATOR_LABEL);
						
						addToModifications(20016, "Annotator " + id + " was missing a label and was set to "+repr(id+PLACEHOLDER_ANNOTATOR_LABEL), "An annotator was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_ANNOTATOR_LABEL));
					}
					
					// Registering under the ID makes this REF the comparison target for later REFs
					// with the same ID.
					annotatorElements.put(id, aEl);
				}
				
				//delete the annotators marked for delete
				for(Element e : annotatorsToDelete) {
					
					annotatorsEl.removeChild(e);
				}
				
				//if no annotators els add default
				if(annotatorElements.size()==0) {
					
					// The default annotator carries only ID and LABEL and is not entered into
					// annotatorElements.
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


	/**
	 * Reads the movie time scale from MEDIA-FILES, fills any missing value by probing the first
	 * media file, and publishes the scale to the fields, the zoomer's time converter and
	 * frameTimeUnit. It then checks every MEDIA-FILE for a unique ID and a parsable PATH. Returns
	 * null to let validation continue, or the collected returns when MEDIA-FILES is missing or the
	 * movie for a missing value cannot be found.
	 */
	private SS3ValidatorConverterReturns validateMediaFiles () {
		Element mediaFilesEl = (Element) SS4Util.readChildOpt(rootEl, "MEDIA-FILES").orElse(null);
		HashMap<String, Element> medias = new HashMap<>();
		if (expect(mediaFilesEl != null, 10021, "Missing MEDIA-FILES element.", null)) {
			// These locals shadow the fields of the same name until the values are final, so a
			// probe can replace them before anything is stored.
			Long timebase = (Long) SS4Util.readLongOpt(mediaFilesEl, "MOVIE_TIMESCALE").orElse(null);
			Long timestep = (Long) SS4Util.readLongOpt(mediaFilesEl, "PACKET_DURATION").orElse(null);
			Long duration = (Long) SS4Util.readLongOpt(mediaFilesEl, "MOVIE_DURATION").orElse(null);
			// Zero is treated like absent because timestep divides timebase when the frame rate is computed below, and zero
			// timebase or duration would give an unusable time scale.
			boolean missingTimebase = timebase == null || timebase == 0;
			boolean missingTimestep = timestep == null || timestep == 0;
			boolean missingDuration = duration == null || duration == 0;
			// Probing needs a media file, so missing values are only recovered when MEDIA-FILES
			// has children.
			if((missingTimebase || missingTimestep || missingDuration) && mediaFilesEl.hasChildNodes()) {
				// The PATH attribute of the first MEDIA-FILE names the movie that is probed.
				String mediaFilePath = ((Element)SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get()).getAttribute("PATH");
				File file = new File(mediaFilePath);
				// A path that no longer exists triggers a loop of notice and file chooser until an
				// existing file is picked.
				if(!file.exists()) {
					File origFile = file;
					// Keeps prompting until an existing file is chosen or the dialog is
					// cancelled, so the movie can be probed.
					while(file == null || !file.exists()) {
						JOptionPane.showMessageDialog(null, 
								"The collection contains invalid movie file properties, however SignStream could not locate the" + //$NON-NLS-1$
								"\nmovie file on your system to update this information." + //$NON-NLS-1$
								"\n\nAfter pressing OK, please locate the following movie file in the selection dialog:\n\n\"" + origFile + "\"", "Error Correction", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						file = UserInterfaceUtil.selectFile(null, origFile, null, UserInterfaceUtil.VIDEO_FILES_FILTER, "Locate " + origFile.getName()); //$NON-NLS-1$
						// A cancelled chooser returns null and ends the loop; the check below then
						// reports each missing value and stops validation.
						if (file == null) break;
					}
					if(file == null || !file.exists()) {
						if (missingTimebase) addToErrors(10022, "Media files missing MOVIE_TIMESCALE.", null);
						if (missingTimestep) addToErrors(10023, "Media files missing PACKET_DURATION.", null);
						if (missingDuration) addToErrors(10024, "Media files missing MOVIE_DURATION.", null);
						return returns;
					}
					// Store the relocated movie path
					Element firstMediaElement = (Element)SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get();
					// The chosen file's absolute path replaces the stale PATH so the relocated
					// movie is kept in the collection.
					SS4Util.write(firstMediaElement, "PATH", file.getAbsolutePath());
				}
				// Populate the missing values from the movie itself
				HashMap<String, Object> caps = GstProbe.probe(file.toURI(), "video/x-raw");
				Fraction fr = (Fraction)caps.get("framerate");
				Duration dur = (Duration)caps.get("duration");
				// The frame rate fraction is used directly as timebase over timestep: 30000/1001
				// gives timebase 30000 and timestep 1001, about 29.97 frames per second.
				timestep = (long)fr.getDenominator();
				timebase = (long)fr.getNumerator();
				double framerate = (double)timebase / timestep;
				TimeUnit unit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, framerate);
				// The length in ticks is whole frames times timestep: 10 seconds at 30000/1001
				// floors to 299 frames, stored as 299 * 1001 = 299299.
				duration = dur.as(unit, Rounding.FLOOR) * timestep;
				SS4Util.writeLong(mediaFilesEl, "MOVIE_TIMESCALE", timebase.intValue());
				SS4Util.writeLong(mediaFilesEl, "PACKET_DURATION", timestep.intValue());
				SS4Util.writeLong(mediaFilesEl, "MOVIE_DURATION", duration);
				// All three values are recomputed and reported together whenever any one of them
				// is missing.
				addToModifications(20018, "MOVIE_TIMESCALE recalculated to " + repr("" + timebase) + " because timescale, duration, and duration were blank.", null);
				addToModifications(20019, "PACKET_DURATION recalculated to " + repr("" + timestep) + " because timescale, duration, and duration were blank.", null);
				addToModifications(20020, "MOVIE_DURATION recalculated to " + repr("" + duration) + " because timescale, duration, and duration were blank.", null);
			}
			
			// From here the fields hold the final scale; setTimeScale passes it to the time
			// converter of the video zoomer.
			this.timebase = timebase;
			this.timestep = timestep;
			this.duration = duration;
			SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor()
				.setTimeScale(this.timebase.longValue(), this.timestep.longValue(), this.duration.longValue());
			// Frames per second as timebase / timestep in double, so 30000/1001 keeps its fraction
			// instead of truncating to 29.
			frameTimeUnit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, (double)this.timebase.longValue() / this.timestep.longValue());
			// Each file needs a non-blank ID not seen before and a PATH; test runs the Path.of
			// parse and reports 10028 when it fails.
			SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").forEach(mEl -> {
				String repr = "Media file " + repr(mEl, "ID");
				String id = (String) SS4Util.readOpt(mEl, "ID").orElse(null);
				expect(isNotBlank(id), 10025, "Media file missing ID.", null);
				expect(!medias.containsKey(id), 10026, repr + " has duplicate ID.", null);
				String path = (String) SS4Util.readOpt(mEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10027, repr + " missing PATH.", null);
				test(() -> Path.of(path), 10028, repr + " has invalid PATH.", null);
				medias.put(id, mEl);
			});
			return null;
		}
		return returns;
	}

	/**
	 * GRAPH-FILES is optional. When present, each GRAPH-FILE needs a unique non-blank ID, a NAME
	 * and a PATH that Path.of accepts; the method only reports and always returns null.
	 */
	private SS3ValidatorConverterReturns validateGraphFiles() {
		Element graphFilesEl = (Element) SS4Util.readChildOpt(rootEl, "GRAPH-FILES").orElse(null);
		HashMap<String, Element> graphs = new HashMap<>();
		if (graphFilesEl != null) {
			SS4Util.readChildren(graphFilesEl, "GRAPH-FILE").forEach(gEl -> {
				String repr = "Graph file " + repr(gEl, "ID");
				String id = (String) SS4Util.readOpt(gEl, "ID").orElse(null);
				expect(isNotBlank(id), 10029, "Graph file missing ID.", null);
				expect(!graphs.containsKey(id), 10030, repr + " has duplicate ID.", null);
				expect(SS4Util.readOpt(gEl, "NAME"), 10031, repr + " missing NAME.", null);
				String path = (String) SS4Util.readOpt(gEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10032, repr + " missing PATH.", null);
				test(() -> Path.of(path), 10033, repr + " has invalid PATH.", null);
				graphs.put(id, gEl);
			});
		}
		return null;
	}
	
	
	
	
	

	/**
	 * Indexes the LOCAL-CODING-SCHEME fields and their values by id, dropping field "36" and
	 * fields with a non-editable TYPE, and fills a blank GROUP from the 3.3.5 default field of the
	 * same id. It then decides whether validateTracks may rewrite items of the Body Mvmt. field. A
	 * missing LOCAL-CODING-SCHEME is reported and leaves both maps empty.
	 */
	private void validateLocalCodingScheme() {
		Element localSchemeEl = (Element) SS4Util.readChildOpt(rootEl, "LOCAL-CODING-SCHEME").orElse(null);
		localSchemeFieldElements = new HashMap<>();
		localSchemeFieldValues = new HashMap<>();
		if (expect(localSchemeEl != null, 10034, "Missing LOCAL-CODING-SCHEME element.", null)) {
			for (Element fEl : SS4Util.readChildren(localSchemeEl, "FIELD").collect(Collectors.toCollection(ArrayList::new))) {
				String repr = "Local coding scheme field " + repr(fEl, "ID");
				String id = (String) SS4Util.readOpt(fEl, "ID").orElse(null);
				// Field id 36 is skipped.
				if ("36".equals(id)) continue;
				// A present TYPE outside Constants.EDITABLE_TYPE_VALUES drops the field. A blank
				// TYPE is reported and the field is still indexed, because the false expect
				// short-circuits the continue.
				String type = (String) SS4Util.readOpt(fEl, "TYPE").orElse(null);
				if (expect(isNotBlank(type), 10035, repr + " missing TYPE.", null) &&
						!Constants.EDITABLE_TYPE_VALUES.contains(type)) continue;
				
				
				//Check if field exists in default scheme
				SS3Field defaultField3_3_5 = defScheme3_3_5.getField(id);
				// group
				String group = (String) SS4Util.readOpt(fEl, "GROUP").orElse(null);
				// The 3.3.5 field looked up above is null when the id is not a default field; then
				// a blank group stays blank.
				String alignment = (String) SS4Util.readOpt(fEl, "ALIGNMENT").orElse(null);
				String label = (String) SS4Util.readOpt(fEl, "LABEL").orElse(null);
				String name = (String) SS4Util.readOpt(fEl, "NAME").orElse(null);
				String prefix = (String) SS4Util.readOpt(fEl, "PREFIX").orElse(null);
				// Only a blank local GROUP is filled, and only from a non-blank default group; a
				// local group that differs from the default is kept.
				if (isBlank(group)) {
					if (defaultField3_3_5 != null) { 
						String defGroup = defaultField3_3_5.getGroup();
						if (isNotBlank(defGroup) && !defGroup.isBlank()) {
							SS4Util.write(fEl, "GROUP", defGroup);
							group = defGroup;
							String defLabel = defaultField3_3_5.getLabel();
							boolean labelEquals = defLabel.equals(label);
							String defName = defaultField3_3_5.getName();
							boolean nameEquals = defName.equals(name);
							String defPrefix = defaultField3_3_5.getPrefix();
							boolean prefixEquals = defPrefix.equals(prefix);
							String str = repr + " had GROUP updated from (null)"
						   		+ 	" to " + defGroup + " to match the default scheme field.";
							String public_repr = "Local coding scheme field " + repr(fEl, "NAME");
							String public_str = null;
							if (!labelEquals || !nameEquals || !prefixEquals) {
								public_str = public_repr + " had GROUP updated from (null)"
										+ " to " + defGroup + " to match the default scheme field.";
							}
							addToModifications(20021, str, null);
						}
					}
				}
				// Reported when neither the local field nor the 3.3.5 field with the same id
				// supplies a group.
				expect(isNotBlank(group), 10036, repr + " missing GROUP.", null); 
				
				
				HashMap<String, Element> values = new HashMap<>();
				// Values are keyed by ID; a duplicate is reported, and the later VALUE replaces
				// the earlier one in the map.
				SS4Util.readChildren(fEl, "VALUE").forEach(vEl -> {
					String vrepr = repr + " value " + repr(vEl, "ID");
					String vid = (String) SS4Util.readOpt(vEl, "ID").orElse(null);
					expect(isNotBlank(vid), 10037, repr + " value missing ID.", null);
					expect(!values.containsKey(vid), 10038, vrepr + " has duplicate ID.", null);
					expect(SS4Util.readOpt(vEl, "LABEL"), 10039, vrepr + " missing LABEL." ,
							"A local field value for field " + name + " is missing a label.");
					expect(SS4Util.readOpt(vEl, "NAME"), 10040, vrepr + " missing NAME." ,
							"A local field value for field " + name + " is missing a name.");
					SS4Util.readOpt(vEl, "IID").ifPresent(iid -> {});
					values.put(vid, vEl);
				});
				
				// Every field that passed the TYPE check is indexed, whatever other checks failed,
				// so its track is recognized by validateTracks.
				localSchemeFieldValues.put(id, values);
				localSchemeFieldElements.put(id, fEl);
			}
			// If the local Body Mvmt. field relabels its "down" value, that field value is not modified.
			String fieldIDBodyMvmt = "32";
			String valueIDDown = "0";
			String valueLabelDown = "down";
			HashMap<String, Element> localFieldBodyMvmt = localSchemeFieldValues.get(fieldIDBodyMvmt);
			// Only local field "32" with a VALUE "0" whose label is present and not "down" turns
			// the rewrite off; a blank label keeps it on.
			if(localFieldBodyMvmt != null) {
				Element localValueDown = localFieldBodyMvmt.get(valueIDDown);
				String localLabel = (String) SS4Util.readOpt(localValueDown, "LABEL").orElse(null);
				if (isNotBlank(localLabel) && !localLabel.equals(valueLabelDown)) {
					modifyFieldBodyMvmtValue = false;
				}
			}
		}
	}
	
	/**
	 * Walks every partition, segment tier and utterance of the gloss window, registering each
	 * under its id and recording the parent links, and builds refEntities from the ENTITY-IDS of
	 * every STATEMENT-FIELD at tier and utterance level. An entity id listed under two different
	 * FIELD-IDs keeps the first and reports 10050 or 10056. entityUtteranceMap is filled only from
	 * utterance-level fields.
	 */
	private void populateRefEntities() {
		refEntities = new HashMap<>();
		Element partitionsEl = (Element) SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
			SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
				String repr = "Temporal Partition " + repr(partitionEl, "LABEL");  
				String internal_repr = "Temporal Partition " + repr(partitionEl, "ID");
				String pid = (String) SS4Util.readOpt(partitionEl, "ID").orElse(null);
				// A blank or repeated partition id is reported and not registered, so the first
				// partition with an id is the one kept.
				if (expect(isNotBlank(pid), 10042, "Temporal Partition missing ID.", null)
				&& expect(!partitionElements.containsKey(pid), 10043, 
						internal_repr + " has duplicate ID.", repr + " has duplicate ID.")) {
					partitionElements.put(pid, partitionEl);
				}
				expect(SS4Util.readOpt(partitionEl, "LABEL"), 10044, internal_repr + " missing LABEL.", "A temporal partition is missing a label.");
				SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach(tierEl -> {
					String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL"); 
					String internal_trepr = internal_repr + " Segment Tier " + repr(tierEl, "ID");
					String tid = (String) SS4Util.readOpt(tierEl, "ID").orElse(null);
					// The tier-to-partition link is stored before the duplicate check, so a
					// repeated tier id ends up linked to the last partition that holds it.
					if (isNotBlank(tid) && isNotBlank(pid)) {
						tierPartitionMap.put(tid, pid);
					}
					if(expect(isNotBlank(tid), 10045, internal_repr + " Segment Tier missing ID.", repr + " Segment Tier missing ID.") &&
							expect(!tierElements.containsKey(tid), 10046, internal_trepr + " has duplicate ID.", trepr + " has duplicate ID.")){
						tierElements.put(tid, tierEl);
					}
					String partition = null;
					String partitionLabel = (String) SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
					if (partitionLabel != null) {
						partition = "Temporal Partition (" + partitionLabel + ") ";
					}
					expect(SS4Util.readOpt(tierEl, "LABEL"), 10047, internal_trepr + " missing LABEL.", "A segment tier is missing a label.");
					SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {
						String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
						String internal_srepr = internal_trepr + "statement field " + repr(stmtFieldEl, "FIELD-ID");
						String fid = (String) SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
						expect(isNotBlank(fid), 10048, 
								internal_trepr + " statement field has missing ID.", trepr + " statement field has missing ID.");
						String eids = (String) SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
						if(expect(eids != null, 10049, 
								internal_srepr + " missing ENTITY-IDS.", srepr + " missing ENTITY-IDS." ) && !eids.equals("")) {
							// ENTITY-IDS is a list split on comma plus space: "12, 15" yields "12"
							// and "15". An empty attribute is skipped, so it adds no ids.
							for(String eid : eids.split(", ")) {
								String existingFID = refEntities.get(eid);
								// The same id listed again under the same FIELD-ID passes, and the
								// entry is simply written again.
								if( expect(existingFID == null || existingFID.equals(fid),  10050, 
										"Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr +
												" already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.",
												"Duplicate entityID {ID=" + eid + "} detected in: " + srepr +
												" already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.")) {
								refEntities.put(eid, fid);
								}
							}
						}
					});
					SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").forEach(utteranceEl -> {
						String urepr = trepr + "Utterance " + repr(utteranceEl, "LABEL", "S", "E"); 
						String internal_urepr = internal_trepr + " Utterance " + repr(utteranceEl, "ID");
						String uid = (String) SS4Util.readOpt(utteranceEl, "ID").orElse(null);
						// The utterance-to-tier link is stored even for an utterance whose id is a
						// duplicate.
						if (isNotBlank(uid) && isNotBlank(tid)) {
							utteranceTierMap.put(uid, tid);
						}
						if(expect(isNotBlank(uid), 10051, internal_trepr + " utterance missing ID.", trepr + " utterance missing ID." ) &&
								expect(!utteranceElements.containsKey(uid), 10052, internal_urepr + " has duplicate ID." , urepr + " has duplicate ID." )) {
							utteranceElements.put(uid, utteranceEl);
						}
						expect(SS4Util.readOpt(utteranceEl, "LABEL"), 10053, internal_urepr + " has missing LABEL.", "An utterance is missing a label.");
						SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {
							String srepr = urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
							String internal_srepr = internal_urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
							String fid = (String) SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
							expect(isNotBlank(fid), 10054,
									internal_urepr + " statement field has missing ID.", urepr + " statement field missing ID.");
							String eids = (String) SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
							if(expect(eids != null, 10055, 
									internal_srepr + " missing ENTITY-IDS." , srepr + " missing ENTITY-IDS.") && !eids.equals("")) {
								for(String eid : eids.split(", ")) {
									String existingFID = refEntities.get(eid);
									if( expect(existingFID == null || existingFID.equals(fid), 10056, 
											"Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr +
													" already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.",
													"Duplicate entityID {ID=" + eid + "} detected in: " + srepr +
													" already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.")) {
									refEntities.put(eid, fid);
									}
									// The entity-to-utterance link is stored whether or not the
									// FIELD-ID check passed, and a later utterance listing the
									// same id replaces the earlier link.
									entityUtteranceMap.put(eid, uid);
								}
							}
						});
					});
				});
			});
		}
	}

    /**
     * Registers every TRACK and ENTITY and removes copies of an entity that sit in the wrong
     * track. An entity whose refEntities FIELD-ID names a different track is removed; otherwise
     * its first copy is registered, a later copy in another track is removed, and a repeat inside
     * the same track only reports 10060. Removals are collected and applied after the scan.
     */
    private void correctDuplicates() {
        // Duplicate entities to remove, mapped to the FID of the track holding them
        HashMap<Element, String> dupsToRemove = new HashMap<>();

        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
        for (Element tEl: SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList())) {
            // Check 1: If the entity is referenced from another Track, delete the Entity
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            // A blank or repeated FID is reported and not registered, so the first TRACK with a
            // given FID is the one later passes use.
            if (expect(isNotBlank(fid), 10057, "Track missing FID.", null) &&
                    expect(!trackElements.containsKey(fid), 10058, repr + " has duplicate FID.", null)) {
                trackElements.put(fid, tEl);
            }
            for (Element eEl: SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toList())) {
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
                String erepr = repr + " entity " + repr(eEl, "ID");
                if (expect(isNotBlank(eid), 10059, repr + " entity missing ID.", null)) {
                    String refTrackID = refEntities.get(eid);
                    // Example: entity "7" listed in a statement field with FIELD-ID "10000" but
                    // found in track "26000" is queued here. A later mismatched copy of an id
                    // already in deletedEntities is not queued again.
                    if (isNotBlank(refTrackID) && !refTrackID.equals(fid)) {
                        if (!deletedEntities.contains(eid)) {
                            deletedEntities.add(eid);
                            dupsToRemove.put(eEl, fid);
                            addToModifications(20022,
                                    "Duplicate entityID " + eid + " was removed from track " + fid, null);
                        }
                    } else

                    // Check 2: record unique entities. A duplicate in another track is removed,
                    // a duplicate within the same track is reported as an error.
                    if (!entityElements.containsKey(eid)) {
                        // The first copy of an id is registered with its track; later passes treat
                        // this copy as the entity.
                        entityElements.put(eid, eEl);
                        entityTrackMap.put(eid, fid);
                    } else {
                        // A copy in a different track than the registered one is queued; one in
                        // the same track is only reported, so both copies stay.
                        String existingFID = entityTrackMap.get(eid);
                        if (!existingFID.equals(fid)) {
                            deletedEntities.add(eid);
                            dupsToRemove.put(eEl, fid);
                            addToModifications(20022,
                                    "Duplicate entityID " + eid + " was removed from track " + fid, null);
                        } else {
                            addToErrors(10060, erepr + " has duplicate ID within the same track.", null);
                        }
                    }
                }
            }
        }

        // Each queued element is removed from the track registered under the FID stored with it;
        // doing this after the scan keeps the child lists being read unchanged during iteration.
        for(Map.Entry<Element, String> entry: dupsToRemove.entrySet()) {
            Element eEl = entry.getKey();
            String fid = entry.getValue();
            trackElements.get(fid).removeChild(eEl);
        }
    }


    /**
     * Runs two passes over entityTrackMap. The first removes entities missing from refEntities,
     * clears links to a removed hand from the gloss that names it, and removes the unreferenced
     * dependents each removed entity names. The second removes referenced entities in hand,
     * handshape, location and sign type tracks that no remaining entity names in the matching
     * DEPENDENT_* attribute. Removed ids go to deletedEntities and are counted in corrected.
     */
    private void correctDanglingEntities() {
        for(Map.Entry<String, String> entry: entityTrackMap.entrySet()) {
            ArrayList<String> deleted = new ArrayList<>();

            String entityID = entry.getKey();
            String trackID = entry.getValue();
            Element entityEl = entityElements.get(entityID);
            Element trackEl = trackElements.get(trackID);
            Element referencingGlossEntityEl;
            String referencingEntityID;
            String dependentHandID;
            String dependentHandshapeID;
            String dependentLocationID;
            String dependentSignTypeID;
            String dependentGlossID;

            // entityTrackMap still holds ids whose element an earlier step removed; those have no
            // entityElements entry and are skipped.
            if (entityEl == null)
                continue;

            // An entity element has no reference from a signstream ref element. Erase it (entityEl, trackEl)
            if (refEntities.get(entityID) == null) {
                // The entity in question is a dangling entity. Delete it, and the dependencies it references.
                try {
                    // If the element is not a child of the recorded track, removeChild throws and
                    // this entity is left in place together with its dependents.
                    trackEl.removeChild(entityEl);
                    entityElements.remove(entityID);
                    deleted.add(entityID);
                } catch (Exception e) {
                    continue;
                }

                //If it is a dependent hand entity, remove the references to it.

                if (trackID.equals("10501") || trackID.equals("10502")) {
                    // For an entity in a hand track, the gloss naming it as DEPENDENT_HAND_ID
                    // loses both hand and handshape links; if several glosses name it, only the
                    // last one met while iterating entityElements is cleared.
                    referencingGlossEntityEl = null;
                    for (Element el : entityElements.values()) {
                        String depHandID = SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);
                        if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
                            referencingGlossEntityEl = el;
                        }
                    }
                    if (referencingGlossEntityEl != null) {
                        referencingEntityID = SS4Util.readOpt(referencingGlossEntityEl, "ID").orElse(null);
                        // Remove references to Dependent Hand ID
                        SS4Util.write(referencingGlossEntityEl, "DEPENDENT_HAND_ID", "");
                        // Remove references to Dependent Hand Shape ID
                        SS4Util.write(referencingGlossEntityEl, "DEPENDENT_HAND_SHAPE_ID", "");

                        getEntityPublicErrorString(referencingEntityID, entityTrackMap.get(referencingEntityID));
                        String str = "Gloss {" + referencingEntityID
                                + "} had its DEPENDENT_HAND_ID and DEPENDENT_HAND_SHAPE_ID erased.";
                        addToModifications(20023, str, null);
                    }
                }

                dependentHandID = SS4Util.readOpt(entityEl, "DEPENDENT_HAND_ID").orElse(null);
                dependentHandshapeID = SS4Util.readOpt(entityEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                dependentLocationID = SS4Util.readOpt(entityEl, "DEPENDENT_LOCATION_ID").orElse(null);
                dependentSignTypeID = SS4Util.readOpt(entityEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                dependentGlossID = SS4Util.readOpt(entityEl, "DEPENDENT_GLOSS_ID").orElse(null);

                // Delete Dependent Hand Entity
                if (isNotBlank(dependentHandID) && refEntities.get(dependentHandID) == null) {
                    // Each kind of dependent is tried in both of its tracks. The element is looked
                    // up again before the second track because a removal from the first drops it
                    // from entityElements; failures such as a missing track or an element held by
                    // the other track are ignored.
                    trackEl = trackElements.get("10501");
                    entityEl = entityElements.get(dependentHandID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandID);
                        entityElements.remove(dependentHandID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("10502");
                    entityEl = entityElements.get(dependentHandID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandID);
                        entityElements.remove(dependentHandID);
                    } catch (Exception e) {}
                }

                // Delete Dependent Handshape Entity
                if (isNotBlank(dependentHandshapeID) && refEntities.get(dependentHandshapeID) == null) {
                    // Handshape entities can be in one or both handshape tracks; it is not known which one holds it.
                    // The assumption is made here that entities in the two hand shape tracks with the same ID are the same entity.
                    trackEl = trackElements.get("1000");
                    entityEl = entityElements.get(dependentHandshapeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandshapeID);
                        entityElements.remove(dependentHandshapeID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("2000");
                    entityEl = entityElements.get(dependentHandshapeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentHandshapeID);
                        entityElements.remove(dependentHandshapeID);
                    } catch (Exception e) {}
                }

                // Delete Dependent Location Entity
                if (isNotBlank(dependentLocationID) && refEntities.get(dependentLocationID) == null) {
                    // Location entities can be in one or both hands. The assumption is that entities in the two location tracks with the same ID are the same entity.
                    trackEl = trackElements.get("25000");
                    entityEl = entityElements.get(dependentLocationID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentLocationID);
                        entityElements.remove(dependentLocationID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("25001");
                    entityEl = entityElements.get(dependentLocationID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentLocationID);
                        entityElements.remove(dependentLocationID);
                    } catch (Exception e) {}
                }

                // Delete Dependent Sign Type Entity
                if (isNotBlank(dependentSignTypeID) && refEntities.get(dependentSignTypeID) == null) {
                    // SignType entities can be in one or both hands. The assumption is that entities in the two sign type tracks with the same ID are the same entity.
                    trackEl = trackElements.get("26000");
                    entityEl = entityElements.get(dependentSignTypeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentSignTypeID);
                        entityElements.remove(dependentSignTypeID);
                    } catch (Exception e) {}
                    trackEl = trackElements.get("26001");
                    entityEl = entityElements.get(dependentSignTypeID);
                    try {
                        trackEl.removeChild(entityEl);
                        deleted.add(dependentSignTypeID);
                        entityElements.remove(dependentSignTypeID);
                    } catch (Exception e) {}
                }

                // Clear references to the dependent gloss
                if (isNotBlank(dependentGlossID)) {
                    // If this gloss is an orphan in RH or LH, the reference from the other hand to this entity ostensibly does not make sense.
                    // Corresponding and dependent gloss could be in 10000 or 10001. Just check both cases.
                    if (trackID.equals("10000")) {
                        trackEl = trackElements.get("10001");
                    } else if (trackID.equals("10001")) {
                        trackEl = trackElements.get("10000");
                    }

                    // The partner gloss is cleared only when it is still referenced and its own
                    // DEPENDENT_GLOSS_ID points to an unreferenced entity; then both its partner
                    // links are blanked and a NO_OF_HANDS of "2" drops to "1".
                    Element corrGlsEntityEl = entityElements.get(dependentGlossID);
                    if (corrGlsEntityEl != null) {
                        String corrGlsEntityID = SS4Util.readOpt(corrGlsEntityEl, "ID").orElse(null);
                        if (refEntities.get(corrGlsEntityID) != null) {
                            // This gloss is not an orphan; the entity justifies its presence. The relation with the dropped/orphaned
                            // gloss is ostensibly incorrect. Remove it.
                            Element corrGlsTrackEl = trackElements.get(entityTrackMap.get(corrGlsEntityID));
                            String repr = "Track " + repr(corrGlsTrackEl, "FID");
                            String erepr = repr + " entity " + repr(corrGlsEntityEl, "ID");

                            // 1. Check if the gloss window item for the dependent/corresponding gloss has already been dropped, or is orphaned. If this is the case, drop its reference.
                            String corrGlsDependentGlossID = SS4Util.readOpt(corrGlsEntityEl, "DEPENDENT_GLOSS_ID").orElse(null);
                            if (isNotBlank(corrGlsDependentGlossID) && refEntities.get(corrGlsDependentGlossID) == null) {
                                SS4Util.write(corrGlsEntityEl, "DEPENDENT_GLOSS_ID", "");
                                SS4Util.write(corrGlsEntityEl, "CORRESPONDING_GLOSS_ENTITY_ID", "");
                                String str = erepr + " had dependent/corresponding gloss removed.";
                                addToModifications(20024, str, null);

                                // 1.2 The gloss window item has no dependent/corresponding gloss, but may be marked with 2 hands. Change the number of hands to 1.
                                Element propertiesEl = SS4Util.readChildOpt(corrGlsEntityEl, "PROPERTIES").orElse(null);
                                if (propertiesEl != null) {
                                    String noOfHands = SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                                    if ("2".equals(noOfHands)) {
                                        SS4Util.write(propertiesEl, "NO_OF_HANDS", "1");
                                        str = erepr + " had number of hands updated to \"1\" as its dependent/corresponding gloss is orphaned and/or dropped.";
                                        addToModifications(20025, str, null);
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // corrected grows by every id listed for this entity, dependents included, and all of
            // them join deletedEntities.
            corrected += deleted.size();
            for (String e: deleted) {
                deletedEntities.add(e);
            }
        }

        // The second pass needs the first to have finished, so that references held by entities
        // removed there no longer keep their dependents alive.
        for(Map.Entry<String, String> entry: entityTrackMap.entrySet()) {
            ArrayList<String> deleted = new ArrayList<>();

            // Remove dependent entities that no other entity refers to.
            String entityID = entry.getKey();
            String trackID = entry.getValue();
            Element entityEl = entityElements.get(entityID);
            Element trackEl = trackElements.get(trackID);
            if (entityEl == null)
                continue;
            // Only referenced entities are considered; one is orphaned when no entity left in
            // entityElements names it in the attribute matching its track kind.
            if (refEntities.get(entityID) != null) {
                switch (trackID) {
                    case "10501":
                    case "10502":
                        boolean orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHandID = SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);
                            if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
                                orphaned = false;
                            }
                        }

                        // Removal only changes entityElements, whose values loop has already
                        // finished, while entityTrackMap, being iterated, is left unchanged.
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                    case "1000":
                    case "2000":
                        orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHSID = SS4Util.readOpt(el, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                            if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
                                orphaned = false;
                            }
                        }
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                    case "25000":
                    case "25001":
                        orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHSID = SS4Util.readOpt(el, "DEPENDENT_LOCATION_ID").orElse(null);
                            if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
                                orphaned = false;
                            }
                        }
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                    case "26000":
                    case "26001":
                        orphaned = true;
                        for (Element el: entityElements.values()) {
                            String depHSID = SS4Util.readOpt(el, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                            if (isNotBlank(depHSID) && depHSID.equals(entityID)) {
                                orphaned = false;
                            }
                        }
                        if (orphaned) {
                            trackEl.removeChild(entityEl);
                            deleted.add(entityID);
                            entityElements.remove(entityID);
                        }
                        break;
                }
            }
            corrected += deleted.size();
            for (String e: deleted)
                deletedEntities.add(e);
        }

        // One summary modification covers both passes with the running total.
        if (corrected != 0) {
            addToModifications(20026,
                    "Removed " + corrected + " dangling entities not referenced by any STATEMENT-FIELD.", null);
        }
    }

    /**
     * Removes entities whose span does not fit inside the utterances of the tier they are assumed
     * to belong to. Utterance intervals are built per tier from the raw S and E of each
     * GLOSS-WINDOW-ITEM, and an entity's span runs from its first item's S to its last item's E.
     * Entities already deleted or without items are left alone.
     */
    private void correctRemoveOutOfBoundsEntities() {
        HashMap<String, IntervalSet<String>> initialUtteranceIntervals = new HashMap<>();

        // 1. Process Temporal Partitions in Gloss Window
        //      1.1 Create interval set for each tier
        Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
        // Without TEMPORAL-PARTITIONS every tier set stays empty, and the check below then removes
        // every entity that has items.
        if (partitionsEl != null) {

            // Read TEMPORAL-PARTITION
            SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
                // Read TEMPORAL-PARTITION-SEGMENT
                SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach(tierEl -> {
                    String tid = SS4Util.readOpt(tierEl, "ID").orElse(null);

                    IntervalSet<String> tierUtterancesIntervalSet = initialUtteranceIntervals.get(tid);
                    if (tierUtterancesIntervalSet == null) {
                        tierUtterancesIntervalSet = new IntervalSet<>();
                        initialUtteranceIntervals.put(tid, tierUtterancesIntervalSet);
                    }

                    // Read all GLOSS-WINDOW-ITEM's belonging to TEMPORAL-PARTITION-SEGMENT
                    for (Element utteranceItem : SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").collect(Collectors.toCollection(ArrayList::new))) {
                        String uid = SS4Util.readOpt(utteranceItem, "ID").orElse(null);
                        Long itemStart = SS4Util.readLongOpt(utteranceItem, "S").orElse(null);
                        Long itemEnd = SS4Util.readLongOpt(utteranceItem, "E").orElse(null);
                        Interval interval = TimeRange.ABSOLUTE.time(itemStart, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(itemEnd, TimeUnit.TIMESTAMP, Rounding.FLOOR));
                        // Each utterance goes into its tier's set under its own id, so the overlap
                        // test below returns utterance ids.
                        tierUtterancesIntervalSet.add(uid, interval, Bound.EXCLUSIVE);
                    }
                });
            });
        }


        // 2. Remove entities whose items lie outside of utterance bounds.
        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);

        // Tracks and entities are collected into lists so the entity removals below do not disturb
        // iteration.
        List<Element> tracks = SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList());
        for (Element tEl: tracks) {
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

            List<Element> entities = SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toList());
            for (Element eEl: entities) {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
                // An entity removed by an earlier pass is skipped so it is not reported or removed
                // twice.
                if (deletedEntities.contains(eid)) {
                    // This entity has already been deleted. Do not work on it or it may end up in other record sets.
                    continue;
                }

                // Check that the ITEM elements associated with this entity do not lie outside of the bounds of any utterance.
                List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
                ArrayList<Element> itemsList = new ArrayList<>();
                for (int i =0; i < items.size(); i++) {
                    Element iEl = items.get(i);
                    itemsList.add(iEl);
                }

                // Implied Utterance Interval set, generated from the Gloss Window above. Used in check #1 below
                String assumedUID = entityUtteranceMap.get(eid);
                // The tier is found through the utterance whose statement field lists the entity;
                // an entity listed in no utterance gets an empty set, finds no overlap and is
                // removed.
                String assumedTID = utteranceTierMap.get(assumedUID);
                IntervalSet<String> tierUtterancesIntervalsSet = initialUtteranceIntervals.get(assumedTID);
                if (tierUtterancesIntervalsSet == null) {
                    tierUtterancesIntervalsSet = new IntervalSet<>();
                }

                if (itemsList != null && itemsList.size() > 0) {
                    Element firstItem = itemsList.get(0);
                    Element lastItem = itemsList.get(itemsList.size() - 1);
                    Long start = SS4Util.readLongOpt(firstItem, "S").orElse(null);
                    Long end = SS4Util.readLongOpt(lastItem, "E").orElse(null);
                    Long utteranceStart;
                    Long utteranceEnd;

                    // Interval spanned by the entity's items
                    Interval entityInterval;
                    boolean toDelete = false;

                    // Span from the first item's start to the last item's end, in stored timestamp
                    // ticks floored to whole ticks.
                    entityInterval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));

                    // 1. Check that entity doesn't lay outside of any utterance.
                    ArrayList<String> utteranceIDsOverlapping = tierUtterancesIntervalsSet.testOverlap(entityInterval, Bound.INCLUSIVE).orElse(new ArrayList<>());
                    // The test uses inclusive bounds, so an entity touching an utterance edge
                    // counts as overlapping it.
                    int sizeOverlapping = utteranceIDsOverlapping.size();
                    if (sizeOverlapping == 0) {
                        // The entity overlaps no utterance.
                        addToModifications(20027,
                                erepr + " is contained by no utterance bounds. It was deleted.", null);
                        toDelete = true;
                    } else if (sizeOverlapping == 1) {
                        // The entity overlaps exactly 1 utterance.
                        // The normal case of this is that the entity lies cleanly within it.
                        String utteranceIDOverlapping = utteranceIDsOverlapping.get(0);
                        Element utteranceEl = utteranceElements.get(utteranceIDOverlapping);
                        utteranceStart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
                        utteranceEnd = SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
                        // With one overlapping utterance the entity is kept only when the
                        // utterance covers it fully: utterance [100, 500] keeps an entity [200,
                        // 400] and removes one spanning [50, 400].
                        if (utteranceStart > start || utteranceEnd < end) {
                            // The entity overlaps some space with no utterance.
                            toDelete = true;
                            addToModifications(20028,
                                    erepr + " is partially outside of utterance bounds. It was deleted.", null);
                        }
                    } else {
                        // With several, the utterances are walked in the order the interval set
                        // returned them, and any gap between one's end and the next one's start
                        // removes the entity: [0, 100] then [100, 200] keeps it, [0, 100] then
                        // [150, 200] removes it. The entity's outer ends are not compared here.
                        ArrayList<Element> utteranceEls = new ArrayList<>();
                        for (String s: utteranceIDsOverlapping) {
                            utteranceEls.add(utteranceElements.get(s));
                        }
                        // The entity overlaps multiple utterances.
                        for (int i = 1; i < sizeOverlapping; i++) {
                            Element previousUtteranceEl = utteranceEls.get(i-1);
                            Element nextUtteranceEl = utteranceEls.get(i);
                            Long previousUtteranceEnd = SS4Util.readLongOpt(previousUtteranceEl, "E").orElse(null);
                            Long nextUtteranceStart = SS4Util.readLongOpt(nextUtteranceEl, "S").orElse(null);
                            if (nextUtteranceStart > previousUtteranceEnd) {
                                // The entity overlaps spaces without utterances in-between them. Delete it.
                                toDelete = true;
                                addToModifications(20029,
                                        erepr + " is outside of utterance bounds. It was deleted.", null);
                            }
                        }
                    }

                    // The entity leaves the document and entityElements; its entityTrackMap entry
                    // stays, so later passes rely on deletedEntities to skip it.
                    if (toDelete) {
                        deletedEntities.add(eid);
                        entityElements.remove(eid);
                        tEl.removeChild(eEl);
                    }

                }
            }
        }
    }

	/**
	 * Process for validating SS3 XML.
	 *
	 */
    private SS3ValidatorConverterReturns validateUtterances() {
        Element partitionsEl = (Element) SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
        // Re-reads the partitions and tiers already indexed by populateRefEntities to check
        // labels, fill missing participant links, check statement field references and normalize
        // utterance times.
        if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
            SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach((partitionEl) -> {
                String internal_repr = "Temporal Partition "+repr(partitionEl, "ID");
                String repr = "Temporal Partition "+repr(partitionEl, "LABEL");

                String pid = (String) SS4Util.readOpt(partitionEl, "ID").orElse(null);
                expect(isNotBlank(pid), 10042, "Temporal Partition missing ID.", null);

                String partitionLabel =  (String) SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
                expect(isNotBlank(partitionLabel), 10044, "Temporal Partition "+pid+" missing LABEL.", "A temporal partition is missing a label.");
                
                SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach((tierEl) -> {
                    String internal_trepr = internal_repr+" Segment Tier "+repr(tierEl, "ID");
                    String trepr = repr+" Segment Tier "+repr(tierEl, "LABEL");

                    String tid = (String) SS4Util.readOpt(tierEl, "ID").orElse(null);
                    expect(isNotBlank(tid), 10045, internal_repr+" Segment Tier missing ID.", repr+" Segment Tier missing ID.");

                    String partition = null;
                    if ( partitionLabel != null ) {
                        partition = "Temporal Partition ("+partitionLabel+") ";
                    }
                    
                    String segmentLabel =  (String) SS4Util.readOpt(tierEl, "LABEL").orElse(null);
                    expect(isNotBlank(segmentLabel), 10047, "Temporal Partition "+pid+" Segment Tier "+tid+
                           " missing LABEL.", "A segment tier is missing a label.");
                    
                    String participantID = (String) SS4Util.readOpt(tierEl, "PARTICIPANT_ID").orElse(null);
                    // Handle missing participant on a segment tier -- if there is only one participant in the host, add it. If zero,
                    // add the default.
                    if ( isBlank(participantID) ) {
                        // A blank PARTICIPANT_ID is filled only when REFERENCES and PARTICIPANTS
                        // exist: with no registered participant the default is added (once per
                        // instance) and assigned, with exactly one that participant's id is
                        // assigned, and with more the tier is left blank.
                        Element refsEl = (Element) SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);
                        if (refsEl != null) {
                            Element participantsEl = (Element) SS4Util.readChildOpt(refsEl, "PARTICIPANTS").orElse(null);
                            if (participantsEl != null) {
                                int size = participantElements.size();
                                if ( size == 0 ) {
                                    if ( addDefaultParticipant(participantsEl) ) {
                                        String str = "The default participant "+DEFAULT_PARTICIPANT_LABEL+" was added.";
                                        addToModifications(20030, str, str);
                                    }
                                    SS4Util.write(tierEl, "PARTICIPANT_ID", DEFAULT_PARTICIPANT_ID);
                                    String str = "This segment tier had a missing associated participant, so it was automatically set to "+
                                               DEFAULT_PARTICIPANT_LABEL+": " + trepr;
                                    addToModifications(20031, str, str);                                    
                                }
                                else if ( size == 1 ) {
                                    Map.Entry<String, Element> participant = participantElements.entrySet().iterator().next();
                                    String existingParticipantID = participant.getKey();
                                    Element existingParticipantEl = participant.getValue();
                                    String existingParticipantLabel = (String) SS4Util.readOpt(existingParticipantEl, "LABEL").orElse(null);
                                    SS4Util.write(tierEl, "PARTICIPANT_ID", existingParticipantID);
                                    String str = "This segment tier had a missing associated participant, so it was automatically set to "+
                                               existingParticipantLabel+": " + trepr;
                                    addToModifications(20087, str, null);
                                }
                            }
                        }
                    }

                    SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach((stmtFieldEl) -> {
                        String internal_srepr = internal_trepr+"statement field "+repr(stmtFieldEl, "FIELD-ID");
                        String srepr = trepr+" statement field "+repr(stmtFieldEl, "FIELD-ID");

                        String fid = (String)SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
                        expect(isNotBlank(fid), 10048, internal_trepr+" statement field has missing ID.",
                               trepr+" statement field has missing ID.");

                        String eids = (String)SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
                        if (expect(eids != null, 10049, internal_srepr+" missing ENTITY-IDS.",
                                   srepr+" missing ENTITY-IDS.")) {
                            if (!eids.equals("")) {
                                for (String eid : eids.split(", ")) {
                                    // Ids already removed are exempt, so references to them do not
                                    // raise 10061; correctEntityIDs strips them from the list
                                    // later.
                                    if (!deletedEntities.contains(eid)) {
                                        expect(entityTrackMap.containsKey(eid), 10061, 
                                               internal_srepr+" references an entity not found in any track: "+eid,
                                               srepr+" references an entity not found in any track: "+eid);
                                    }
                                }
                            }
                        }
                    });

                    SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").forEach((utteranceEl) -> {

                        String internal_urepr = internal_trepr+" Utterance "+repr(utteranceEl, "ID");
                        String urepr = trepr+"Utterance "+repr(utteranceEl, "LABEL");

                        String uid = (String) SS4Util.readOpt(utteranceEl, "ID").orElse(null);

                        Long start = (Long) SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
                        Long end = (Long) SS4Util.readLongOpt(utteranceEl, "E").orElse(null);

                        // Check the utterance's statement fields and their entity references.
                        SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach((stmtFieldEl) -> {
                            String internal_srepr = internal_trepr+"statement field "+repr(stmtFieldEl, "FIELD-ID");
                            String srepr = urepr+" statement field "+repr(stmtFieldEl, "FIELD-ID");

                            String fid = (String)SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
                            expect(isNotBlank(fid), 10054, internal_urepr+" statement field has missing ID.",
                                   urepr+" statement field has missing ID.");

                            String eids = (String)SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
                            if (expect(eids != null, 10055, internal_srepr+" missing ENTITY-IDS attribute.",
                                       srepr+" missing ENTITY-IDS attribute.")) {
                                if (!eids.equals("")) {
                                    for (String eid : eids.split(", ")) {
                                        if (!deletedEntities.contains(eid)) {
                                            expect(entityTrackMap.containsKey(eid), 10061, 
                                                   internal_srepr+" references an entity not found in any track: "+eid,
                                                   srepr+" references an entity not found in any track: "+eid);
                                        }
                                    }
                                }
                            }
                        });


                        // Rounding and bounds checks run only when both S and E are present; an
                        // utterance missing either is reported and left out of utteranceIntervals.
                        if (expect(start != null, 10062, internal_urepr+" missing start time.",
                                   urepr+" missing start time.") &&
                            expect(end != null, 10063, internal_urepr+" missing end time.",
                                   urepr+" missing end time.")) {

                            // Check for boundary issues -- if the start/end times don't fall on a timestep, round them down.
                            long roundedDownTime = -1;

                            // Times are corrected in two steps. With timestep 1001, S 5000 floors
                            // to 4004 and is then moved one timestep earlier to 3003; S 1001 is
                            // aligned, and moving it would give 0, which is not above zero, so it
                            // stays 1001.
                            if (start % timestep != 0) {
                                roundedDownTime = (start / timestep) * timestep;
                                addToModifications(20032, urepr+" had start time rounded down from "+repr(""+start)+" -> "+repr(""+roundedDownTime), null);
                                SS4Util.writeLong(utteranceEl, "S", roundedDownTime);
                                start = roundedDownTime;
                            }

                            // Shift the start time back by one timestep when the result stays above 0.
                            roundedDownTime = start - timestep;
                            if ( roundedDownTime > 0 ) {
                               addToModifications(20033, urepr+" had start time auto-corrected from "+repr(""+start)+" -> "+repr(""+roundedDownTime), null);
                               SS4Util.writeLong(utteranceEl, "S", roundedDownTime);
                               start = roundedDownTime;
                            }

                            // The end goes through the same two steps: an aligned E of 10010
                            // becomes 9009.
                            if (end % timestep != 0) {
                                roundedDownTime = (end / timestep) * timestep;
                                addToModifications(20034, urepr+" had end time rounded down from "+repr(""+end)+" -> "+repr(""+roundedDownTime), null);
                                SS4Util.writeLong(utteranceEl, "E", roundedDownTime);
                                end = roundedDownTime;
                            }

                            roundedDownTime = end - timestep;
                            if ( roundedDownTime > 0 ) {
                               addToModifications(20035, urepr+" had end time auto-corrected from "+repr(""+end)+" -> "+repr(""+roundedDownTime), null);
                               SS4Util.writeLong(utteranceEl, "E", roundedDownTime);
                               end = roundedDownTime;
                            }

                            // An end at or past the movie length moves to one timestep before it:
                            // duration 299299 with timestep 1001 gives 298298.
                            if ( end >= duration ) {
                               long newEnd = duration - timestep;
                               addToModifications(20036, urepr+" had end time adjusted down from "+repr(""+end)+" -> "+repr(""+newEnd)+" because it exceeded the video duration.", null);
                               SS4Util.writeLong(utteranceEl, "E", newEnd);
                               end = newEnd;
                            }

                            
                            // Bounds and order are checked on the corrected values, after all
                            // shifts above.
                            expect(start >= 0 && start <= duration, 10064,
                                   internal_urepr+" has out-of-bounds start time.",
                                   urepr+" has out-of-bounds start time.");
                            expect(end >= 0 && end <= duration, 10065,
                                   internal_urepr+" has out-of-bounds end time.",
                                   urepr+" has out-of-bounds end time.");
                            expect(start <= end, 10066,
                                   internal_urepr+" has reversed start/end times.",
                                   urepr+" has reversed start/end times.", false);

                            // One interval set per tier, keyed by utterance id. What add reports
                            // about overlapping ids is ignored here, because
                            // correctUtteranceOverlaps handles overlaps later from these sets.
                            IntervalSet<String> tierUtterancesIntervalSet = utteranceIntervals.get(tid);
                            if (tierUtterancesIntervalSet == null) {
                                tierUtterancesIntervalSet = new IntervalSet<String>();
                                utteranceIntervals.put(tid, tierUtterancesIntervalSet);
                            }
                            Interval interval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
                            tierUtterancesIntervalSet.add(uid, interval, Bound.EXCLUSIVE).ifPresent( (otherIDs) -> {
                            });
                        }

                    });
                });
            });
        }

        return null; 
   } 

    

	/**
	 * Checks each TRACK against the default and local schemes, aligns entity item times to the
	 * time scale, fills itemElements, applies item text fixes and infers or queues sign types for
	 * glosses. Queued sign types are created as new entities after every track has been scanned.
	 * Always returns null.
	 */
	private SS3ValidatorConverterReturns validateTracks()
	{
		/**
		 * Validate tracks, their entities and items, and collect itemElements.
		 * Missing dependent sign type entities are created at the end.
		 */

		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		// A local copy of the shared default scheme, read from the same collection as the field
		// defScheme.
		HashMap<String, SS3Field> defSchemeFields = defScheme.getFields();
		Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		if (expect(tracksEl != null, 10067, "Missing TRACKS element.", null))
		{

			HashMap<String, Element> mapSignTypeCreations = new HashMap<>();

			/* Validate tracks. */
			for(Element tEl : SS4Util.readChildren(tracksEl, "TRACK").collect(Collectors.toList()))
			{
				String repr = "Track " + repr(tEl, "FID");
				String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

				// A track's FID is matched against the field ids of both the local and the default
				// scheme.
				HashMap<String, Element> localField = localSchemeFieldValues.get(fid);
				SS3Field defaultField = defSchemeFields.get(fid);

				/**
				 * Check if the field exists in neither the default nor the local scheme.
				 * If so and the track is empty, remove it and skip further processing.
				 * If it is unrecognized and non-empty, record an error.
				 */
				if (localField == null && defaultField == null) {
					// hasChildNodes counts any child node, whitespace text included, so only a
					// track with no children at all is removed; others stay and are reported.
					if (!tEl.hasChildNodes()) {
						tracksEl.removeChild(tEl);
						String str = repr + " was removed as it is neither a default nor local field, and had no data within it.";
						addToModifications(20037, str, null);
						continue;
					} else {
						addToErrors(10068, repr + " is neither a default nor local field.", null);
					}
				}

				/* Validate entities. */
				SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {

					String erepr = "Entity "+repr(eEl, "ID");
					String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
					String entityFieldID = refEntities.get(eid);

					// fid.equals(null) is false, so an entity not listed in any statement field
					// also reports 10069.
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

						// Items are collected in document order before the rounding below; later
						// passes treat the first and last entries as the entity's span.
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

						// Same two-step correction as for utterances: floor to a multiple of
						// timestep, then one timestep earlier when the result stays above zero.
						// Handshape items between the first and the last skip the floor step but
						// still take the shift.
						if (start != null) {
							long roundedDownTime = -1;
							if ((!isMidHandshape) && (start % timestep != 0)) {
								roundedDownTime = start/timestep*timestep;
								addToModifications(20038, irepr + " had start time rounded down from " + repr(""+start) + " -> " + repr(""+roundedDownTime), null);
								SS4Util.writeLong(iEl, "S", roundedDownTime);
								start = roundedDownTime;
							}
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
							roundedDownTime = end - timestep;
							if (roundedDownTime > 0) {
								addToModifications(20041, irepr + " had end time auto-corrected from " + repr(""+end) + " -> " + repr(""+roundedDownTime), null);
								SS4Util.writeLong(iEl, "E", roundedDownTime);
								end = roundedDownTime;
							}
							// Only items of track "30000" are pulled below the movie length; other
							// tracks only report 10071.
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
						// One item with TEXT_ONLY "T" marks the whole entity text-only, which
						// exempts it from the sign type handling below.
						if (isNotBlank(textOnly) && textOnly.equals("T")) {
							entityIsTextOnly = true;
							expect(itemText != null, 10072, irepr + " has a blank text value.", null);
						}
						/**
						 * If the field is fid 22 and the value is 'rs:other',
						 * change it to simply 'other'.
						 */
						if (fid.equals("22") && itemText.equals("rs:other")) {
							// Items of field "22" whose text is exactly "rs:other" are rewritten
							// to "other".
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
						// Only items with VID "0" in field "32" are rewritten to "down", and only
						// while the local scheme has not relabelled that value.
						if (modifyFieldBodyMvmtValue) {
							if (fid.equals(fieldIDBodyMvmt)) {
								String vid = SS4Util.readOpt(iEl, "VID").orElse(null);
								if (isNotBlank(vid)) {
									if (vid.equals("0")) {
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
							String signTypeTrackID = fid.equals("10000") ? "26000" : "26001";
							Element trackEl = trackElements.get(signTypeTrackID);
							String publicEntityError = getEntityPublicErrorString(eid, fid);

							// The main item is the last item whose text is none of Onset, Initial
							// Hold, Final Hold or Offset. Its text is matched in order against the
							// fingerspelled, loan, classifier and gesture patterns; the first
							// match decides, and lexical is used when none matches.
							if (isBlank(signType) && isNotBlank(dependentSignTypeID)) {
								
								/* Run on non-text only glosses with a blank sign type and a dependent sign type. */
								String currentEntityText = null;
								/* Handle glosses with many gloss text entities inside of them. */
								Element onset = null;
								Element initialHold = null;
								Element main = null;
								Element finalHold = null;
								Element offset = null;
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
								// find() accepts a match anywhere in the text, so the
								// fingerspelled pattern hits any text containing "fs-", and the
								// loan pattern any text containing "#".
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
										// The classifier pattern is anchored at the end and
										// accepts CL, DCL, LCL, SCL, BCL, BPCL, PCL or ICL,
										// optionally followed by a part starting with "-", "_" or
										// ":"; the gesture pattern needs text between double
										// quotes.
										String classifierPattern = "(!)?(neu:|([a-z_1-3][p:]))?([(1h)][`][(2h)alt.])?(ns-)?((CL)|(DCL)|(LCL)|(SCL)|(BCL)|(BPCL)|(PCL)|(ICL)){1}([-_:].*)?$";
										Pattern classifierRegex = Pattern.compile(classifierPattern);
										Matcher classifierMatcher = classifierRegex.matcher(currentEntityText);
										if (classifierMatcher.find()) {
											currentSignType = SignType.CLASSIFIER;
										} else {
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
								// The inferred type is stored through SignType's toString in
								// PROPERTIES SIGN, which validateAndCorrectDependents and
								// correctMultiItemEntityTimes compare as text.
								SS4Util.write(propertiesEl, "SIGN", currentSignType.toString());
							} else if (isNotBlank(signType) && isBlank(dependentSignTypeID)) {
								/* Run on entities with a sign type and no dependent sign type. */
								String noOfHands = SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
								// The queued value is the sign type track of the same side, 26000
								// for 10000 and 26001 for 10001; creation waits until the track
								// loop ends.
								if (isNotBlank(noOfHands) && "1".equals(noOfHands) || !fid.equals("10001")) {
									/* Store it for end of this validation. */
									String message = erepr + " had a sign type value with no dependent sign type entity, so the sign type entity was created with that value.";
									String publicMessage = "This gloss had a misconfiguration with its sign type value, so it was provided an assumed sign type: " + publicEntityError;
									addToModifications(20046, message, publicMessage);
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

					// Non-complete events are only floored to a multiple of timestep, without the
					// extra one-step shift, and their ends are pulled below the movie length.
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

					// Entered text items are floored like non-complete events and also pulled
					// below the movie length.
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

			// Each queued gloss gets one sign type entity in the stored track, with a single item
			// spanning the gloss.
			for (Map.Entry entry : mapSignTypeCreations.entrySet()) {
				String glossEntityID = (String) entry.getKey();
				Element signTypeTrackEl = (Element) entry.getValue();
				String fid = SS4Util.read(signTypeTrackEl, "FID");

				Element glossEntityEl = entityElements.get(glossEntityID);
				String parentEntityID = SS4Util.read(glossEntityEl, "PARENT_ENTITY_ID");
				ArrayList<Element> items = itemElements.get(glossEntityID);

				// A gloss without collected items gets no sign type entity.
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
					// The start ends up at the initial hold item when present, otherwise the main
					// item; the end at the final hold, otherwise the main item.
					if (initialHold != null) { operativeStartItem = initialHold; } else { operativeStartItem = main; }
					if (offset != null) { operativeEndItem = offset; }
					if (finalHold != null) { operativeEndItem = finalHold; } else { operativeEndItem = main; }
					Long start = SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
					Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);

					/* Write the dependent sign type entity ID. */
					String dependentSignTypeID = Util.getLongUniqueNumber();
					entityUtteranceMap.put(dependentSignTypeID, entityUtteranceMap.get(glossEntityID));
					SS4Util.write(glossEntityEl, "DEPENDENT_SIGN_TYPE_ID", dependentSignTypeID);

					/* Create the sign type entity element. */
					Element signTypeEl = doc.createElement("ENTITY");
					signTypeEl.setAttribute("ID", dependentSignTypeID);
					signTypeEl.setAttribute("REF_ENTITY_ID", glossEntityID);
					// PARENT_ENTITY_ID is copied from the gloss; correctEntityIDs uses it to add
					// the new id to that utterance's statement field with this track's FID.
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
					// The new entity is registered in every lookup map so later passes treat it
					// like a loaded one, and in newEntities for correctEntityIDs.
					entityTrackMap.put(dependentSignTypeID, fid);
					ArrayList<Element> list = new ArrayList<>();
					list.add(itemEl);
					itemElements.put(dependentSignTypeID, list);
					newEntities.put(dependentSignTypeID, fid);
				}
			}
		}
		return null;
	}


    /**
     * For each non-deleted gloss in tracks 10000 and 10001, finds its dependent hand, handshape,
     * location and sign type entities in the tracks of the same side. A found dependent whose
     * REF_ENTITY_ID is blank or names another entity is pointed back at its parent: the gloss, or
     * the hand for a handshape. A dependent found only in the other side's track has the gloss's
     * link erased, and one found in neither is reported.
     */
    private void correctDepdendentsProperties() {
        Element domTrack = trackElements.get("10000");
        Element ndomTrack = trackElements.get("10001");
        if (domTrack == null && ndomTrack == null) {
            return;
        }

        // only one of the two gloss tracks may be present
        List<Element> glossTrackElements = new ArrayList<>();
        if (domTrack != null) {
            glossTrackElements.add(domTrack);
        }
        if (ndomTrack != null) {
            glossTrackElements.add(ndomTrack);
        }

        for (Element trackEl : glossTrackElements) {
            String glossTrackID = SS4Util.readOpt(trackEl, "FID").orElse(null);

            // Side mapping: gloss 10000 goes with hand 10501, handshape 1000, location 25000 and
            // sign type 26000; gloss 10001 with 10502, 2000, 25001 and 26001.
            String handTrackID = glossTrackID.equals("10000") ? "10501" : "10502";
            String altHandTrackID = handTrackID.equals("10501") ? "10502" : "10501";

            String hsTrackID = glossTrackID.equals("10000") ? "1000" : "2000";
            String altHSTrackID = hsTrackID.equals("1000") ? "2000" : "1000";

            String locTrackID = glossTrackID.equals("10000") ? "25000" : "25001";
            String altLocTrackID = locTrackID.equals("25000") ? "25001" : "25000";

            String signTypeTrackID = glossTrackID.equals("10000") ? "26000" :
                    "26001";
            String altSignTypeTrackID =
                    signTypeTrackID.equals("26000") ? "26001" :
                            "26000";

            Element handTrackEl = trackElements.get(handTrackID);
            Element altHandTrackEl = trackElements.get(altHandTrackID);

            Element hsTrackEl = trackElements.get(hsTrackID);
            Element altHSTrackEl = trackElements.get(altHSTrackID);

            Element locTrackEl = trackElements.get(locTrackID);
            Element altLocTrackEl = trackElements.get(altLocTrackID);

            Element signTypeTrackEl = trackElements.get(signTypeTrackID);
            Element altSignTypeTrackEl = trackElements.get(altSignTypeTrackID);

            // Lookups scan the actual children of the expected track rather than entityElements,
            // so only an entity that sits in that track counts as found.
            for (Element glossEl : SS4Util.readChildren(trackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                String glossEID = SS4Util.readOpt(glossEl, "ID").orElse(null);
                if (deletedEntities.contains(glossEID)) {
                    continue;
                }

                String entityPublicErrorString =
                        getEntityPublicErrorString(glossEID, glossTrackID);
                String dependentHandID = SS4Util.readOpt(glossEl, "DEPENDENT_HAND_ID").orElse(null);
                String dependentHandshapeID = SS4Util.readOpt(glossEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                String dependentLocationID = SS4Util.readOpt(glossEl, "DEPENDENT_LOCATION_ID").orElse(null);
                String dependentSignTypeID = SS4Util.readOpt(glossEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);

                Element handEl = null;
                Element hsEl = null;
                Element locEl = null;
                Element signTypeEl = null;

                // The loop stops at the first entity with the matching id.
                for (Element handEntityEl : SS4Util.readChildren(handTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String handEID = SS4Util.readOpt(handEntityEl, "ID").orElse(null);
                    if (isNotBlank(handEID) && handEID.equals(dependentHandID)) {
                        handEl = handEntityEl;
                        break;
                    }
                }

                for (Element hsEntityEl : SS4Util.readChildren(hsTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String hsEID = SS4Util.readOpt(hsEntityEl, "ID").orElse(null);
                    if (isNotBlank(hsEID) && hsEID.equals(dependentHandshapeID)) {
                        hsEl = hsEntityEl;
                        break;
                    }
                }

                getEntityPublicErrorString(glossEID, glossTrackID);

                // hand
                if (handEl != null) {
                    // A blank REF_ENTITY_ID is filled with the gloss id; a different one is
                    // reported and then overwritten too.
                    String handID = SS4Util.readOpt(handEl, "ID").orElse(null);

                    String handRefEntityID = SS4Util.readOpt(handEl, "REF_ENTITY_ID").orElse(null);
                    if (isBlank(handRefEntityID)) {
                        SS4Util.write(handEl, "REF_ENTITY_ID", glossEID);

                        String modification =
                                "Hand " + "{ID=" + handID + "} had REF_ENTITY_ID reset to parent gloss " +
                                        "{ID=" + glossEID + "} because the gloss referenced it as its dependent.";
                        addToModifications(20047, modification, null);
                    } else if (!expect(handRefEntityID.equals(glossEID),
                            10074,
                            "Hand " + "{ID=" +
                                    handID
                                    + "} has reference to incorrect gloss {ID=" + handRefEntityID + "}. Gloss references " +
                                    "{ID" +
                                    "=" + dependentHandID + "} as its hand.",
                            "The  hand" +
                                    " configuration " + "information is" + " invalid for: " + entityPublicErrorString,
                            false)) {
                        SS4Util.write(handEl, "REF_ENTITY_ID", glossEID);

                        String modification =
                                "Hand " + "{ID=" + handID + "} had REF_ENTITY_ID reset to parent gloss " +
                                        "{ID=" + glossEID + "} because the gloss referenced it as its dependent.";
                        addToModifications(20047, modification, null);
                    }

                    // The handshape is only checked when the hand was found; its REF_ENTITY_ID
                    // must name the hand, not the gloss.
                    if (hsEl != null) {
                        String hsRefEntityID = SS4Util.readOpt(hsEl, "REF_ENTITY_ID").orElse(null);
                        String hsID = SS4Util.readOpt(hsEl, "ID").orElse(null);
                        if (isBlank(hsRefEntityID) && isNotBlank(handID)) {
                            SS4Util.write(hsEl, "REF_ENTITY_ID", handID);

                            String modification =
                                    "Handshape " + "{ID=" + hsID + "} had REF_ENTITY_ID reset to parent hand " +
                                            "{ID=" + handID + "} because the hand referenced it as its dependent.";
                            addToModifications(20048, modification, null);
                        } else if (!expect(hsRefEntityID.equals(handID),
                                10075,
                                "Handshape " +
                                        "{ID=" + hsID + "} has reference to incorrect hand {ID=" + hsRefEntityID + "}. Hand " +
                                        "references {ID" + "=" + dependentHandshapeID + " as its handshape.",
                                "The hand " + "configuration " + "information is" + " invalid for: " +
                                        entityPublicErrorString,
                                false)) {
                            SS4Util.write(hsEl, "REF_ENTITY_ID", handID);

                            String modification =
                                    "Handshape " + "{ID=" + hsID + "} had REF_ENTITY_ID reset to parent hand " + "{ID" +
                                            "" + "=" + handID + "} because the hand referenced it as its dependent" + "" + ".";
                            addToModifications(20048, modification, null);
                        }

                        // gloss needs hand and handshape
                        String glossLocked = SS4Util.readOpt(glossEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
                        String handLocked = SS4Util.readOpt(handEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
                        String hsLocked = SS4Util.readOpt(hsEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);

                        // When the gloss has a LOCKED_GLOSS_PHON_ALIGNMENT value, it must be "T"
                        // or "F" and equal the hand's and the handshape's values; a blank value on
                        // either counts as a mismatch, since equals(null) is false. These checks
                        // only report.
                        if (isNotBlank(glossLocked)) {
                            String lockedPublicMessage =
                                    "The information about whether the (right/left) hand gloss should be " +
                                            "locked or unlocked with respect to the hand configuration displayed " +
                                            "below that gloss should be verified for: " + entityPublicErrorString;

                            expect(glossLocked.equals("T") || glossLocked.equals("F"),
                                    10076,
                                    "Gloss " + "{ID=" + glossEID + "} LOCKED_GLOSS_PHON_ALIGNMENT value is " +
                                            "neither T nor F.",
                                    lockedPublicMessage);

                            String handEID = SS4Util.readOpt(handEl, "ID").orElse(null);
                            String hsEID = SS4Util.readOpt(hsEl, "ID").orElse(null);

                            if (isNotBlank(handLocked)) {
                                expect(handLocked.equals("T") || handLocked.equals("F"),
                                        10077,
                                        "Hand " + "{ID=" + handEID + "} LOCKED_GLOSS_PHON_ALIGNMENT " +
                                                "value is " + "neither T nor F.", lockedPublicMessage);
                            }

                            expect(glossLocked.equals(handLocked),
                                    10078,
                                    "Gloss " + "{ID=" + glossEID + "} and Hand " + "{ID=" + handEID + "} " +
                                            "have mismatching values for locked gloss phon alignment.",
                                    lockedPublicMessage);

                            if (isNotBlank(hsLocked)) {
                                expect(hsLocked.equals("T") || hsLocked.equals("F"),
                                        10079,
                                        "Handshape " + "{ID=" + hsEID + "} LOCKED_GLOSS_PHON_ALIGNMENT " +
                                                "value is " + "neither T nor F.", lockedPublicMessage);
                            }

                            expect(glossLocked.equals(hsLocked),
                                    10080,
                                    "Gloss " + "{ID=" + glossEID + "} and Handshape " + "{ID=" + hsEID + "} " +
                                            "have mismatching values for locked gloss phon alignment.",
                                    lockedPublicMessage);
                        }

                    }
                    // may be checking the wrong track for the handshape
                    else if (isNotBlank(dependentHandshapeID)) {
                        // A handshape missing from its own side is searched in the other side's
                        // handshape track.
                        for (Element hsEntityEl : SS4Util.readChildren(altHSTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                            String hsEID = SS4Util.readOpt(hsEntityEl, "ID").orElse(null);
                            if (isNotBlank(hsEID) && hsEID.equals(dependentHandshapeID)) {
                                hsEl = hsEntityEl;
                                break;
                            }
                        }

                        // Found on the other side, only the gloss's link is erased; the handshape
                        // entity itself stays in that track.
                        if (hsEl != null) {
                            SS4Util.write(glossEl, "DEPENDENT_HAND_SHAPE_ID", "");

                            String modification =
                                    "Gloss {" + glossEID + "} had its DEPENDENT_HANDSHAPE_ID {" + dependentHandshapeID +
                                            "} erased because the handshape was found on the track corresponding " +
                                            "to the other hand.";
                            addToModifications(20049, modification, null);
                        }
                        else {
                            addToErrors(10081,
                                    "Handshape {ID=" + dependentHandshapeID + "} was not found in " +
                                            "Track {ID=" + hsTrackID + "}." +
                                            " It was expected there as the dependent handshape of gloss " +
                                            "{ID=" + glossEID + "}.",
                                    "The hand configuration information is invalid for: " + entityPublicErrorString);
                        }
                    }
                }
                // may be checking the wrong track for the hand
                else if (isNotBlank(dependentHandID)) {
                    // A hand missing from its own side is searched in the other side's hand track;
                    // the handshape is not checked on this path.
                    for (Element handEntityEl : SS4Util.readChildren(altHandTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                        String handEID = SS4Util.readOpt(handEntityEl, "ID").orElse(null);
                        if (isNotBlank(handEID) && handEID.equals(dependentHandID)) {
                            handEl = handEntityEl;
                            break;
                        }
                    }

                    // found on wrong track; fix it
                    if (handEl != null) {
                        // Found on the other side, only the gloss's DEPENDENT_HAND_ID is erased.
                        SS4Util.write(glossEl, "DEPENDENT_HAND_ID", "");

                        String modification =
                                "Gloss {" + glossEID + "} had its DEPENDENT_HAND_ID {" + dependentHandID +
                                        "} erased because the hand was found on the track corresponding " +
                                        "to the other hand.";
                        addToModifications(20050, modification, null);
                    }
                    // the hand was not found on either track
                    else {
                        addToErrors(10082,
                                "Hand {ID=" + dependentHandID + "} was not found in " +
                                        "Track {ID=" + handTrackID + "}." +
                                        " It was expected there as the dependent hand of gloss " +
                                        "{ID=" + glossEID + "}.",
                                "The  hand configuration information is invalid for: " + entityPublicErrorString);
                    }
                }

                // Location lookup is independent of the hand; its REF_ENTITY_ID must name the
                // gloss.
                for (Element locEntityEl : SS4Util.readChildren(locTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String locEID = SS4Util.readOpt(locEntityEl, "ID").orElse(null);
                    if (isNotBlank(locEID) && locEID.equals(dependentLocationID)) {
                        locEl = locEntityEl;
                        break;
                    }
                }

                // A blank REF_ENTITY_ID is filled with the gloss id; a different one is reported
                // and overwritten.
                if (locEl != null) {
                    String locID = SS4Util.readOpt(locEl, "ID").orElse(null);

                    String locRefEntityID = SS4Util.readOpt(locEl, "REF_ENTITY_ID").orElse(null);
                    if (isBlank(locRefEntityID)) {
                        SS4Util.write(locEl, "REF_ENTITY_ID", glossEID);

                        String modification =
                                "Location {ID=" + locID + "} had REF_ENTITY_ID reset to parent gloss {ID=" + glossEID + "} " +
                                        "because the gloss referenced it as its dependent.";
                        addToModifications(20051, modification, null);
                    } else if (!expect(locRefEntityID.equals(glossEID),
                            10083,
                            "Location " + "{ID=" + locID + "} has reference " + "to incorrect gloss " +
                                    "{ID=" + locRefEntityID + "}. Gloss references {ID=" + dependentLocationID + " as " +
                                    "its location.",
                            "The location " + "information " + "needs to be verified for: " + entityPublicErrorString,
                            false)) {
                        SS4Util.write(locEl, "REF_ENTITY_ID", glossEID);

                        String modification =
                                "Location {ID=" + locID + "} had REF_ENTITY_ID reset to parent gloss {ID=" + glossEID + "} " +
                                        "because the gloss referenced it as its dependent.";
                        addToModifications(20051, modification, null);
                    }
                }
                else if (isNotBlank(dependentLocationID)) {
                    // A location missing from its own side is searched in the other side's
                    // location track before an error is raised.
                    for (Element locEntityEl : SS4Util.readChildren(altLocTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                        String locEID = SS4Util.readOpt(locEntityEl, "ID").orElse(null);
                        if (isNotBlank(locEID) && locEID.equals(dependentLocationID)) {
                            locEl = locEntityEl;
                            break;
                        }
                    }

                    if (locEl != null) {
                        SS4Util.write(glossEl, "DEPENDENT_LOCATION_ID", "");

                        String modification =
                                "Gloss {" + glossEID + "} had its DEPENDENT_LOCATION_ID {" + dependentLocationID +
                                        "} erased because the location was found on the track corresponding to the other hand.";
                        addToModifications(20052, modification, null);
                    }
                    else {
                        addToErrors(10084,
                                "Location {ID=" + dependentLocationID + "} was not found in " +
                                        "Track {ID=" + locTrackID + "}. It was expected there as the dependent location " +
                                        "of gloss {ID=" + glossEID + "}.",
                                "The location information needs to be verified for: " + entityPublicErrorString);
                    }

                }

                // Sign type lookup follows the same pattern, with the gloss as parent.
                for (Element signTypeEntityEl : SS4Util.readChildren(signTypeTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String signTypeEID = SS4Util.readOpt(signTypeEntityEl, "ID").orElse(null);
                    if (isNotBlank(signTypeEID) && signTypeEID.equals(dependentSignTypeID)) {
                        signTypeEl = signTypeEntityEl;
                        break;
                    }
                }

                // A blank REF_ENTITY_ID is filled with the gloss id; a different one is reported
                // and overwritten.
                if (signTypeEl != null) {
                    String signTypeID = SS4Util.readOpt(signTypeEl, "ID").orElse(null);
                    String signTypeRefEntityID = SS4Util.readOpt(signTypeEl, "REF_ENTITY_ID").orElse(null);
                    if (isBlank(signTypeRefEntityID)) {
                        SS4Util.write(signTypeEl, "REF_ENTITY_ID", glossEID);

                        String modification =
                                "Sign Type {ID=" + signTypeID + "} had REF_ENTITY_ID reset to parent gloss {ID=" + glossEID + "} " +
                                        "because the gloss referenced it as its dependent.";
                        addToModifications(20053, modification, null);
                    } else if (!expect(signTypeRefEntityID.equals(glossEID),
                            10085,
                            "Sign Type " +
                                    "{ID=" + signTypeID + "} has reference " + "to incorrect gloss " +
                                    "{ID=" + signTypeRefEntityID + "}",
                            "The sign type " + "needs to be verified for: " + entityPublicErrorString,
                            false)) {
                        SS4Util.write(signTypeEl, "REF_ENTITY_ID", glossEID);

                        String modification =
                                "Sign Type {ID=" + signTypeID + "} had REF_ENTITY_ID reset to parent gloss {ID=" + glossEID + "} " +
                                        "because the gloss referenced it as its dependent.";
                        addToModifications(20053, modification, null);
                    }
                }
                else if (isNotBlank(dependentSignTypeID)) {
                    // A sign type missing from its own side is searched in the other side's sign
                    // type track; found there, the gloss's link is erased.
                    for (Element signTypeEntityEl : SS4Util.readChildren(altSignTypeTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                        String signTypeEID = SS4Util.readOpt(signTypeEntityEl, "ID").orElse(null);
                        if (isNotBlank(signTypeEID) && signTypeEID.equals(dependentSignTypeID)) {
                            signTypeEl = signTypeEntityEl;
                            break;
                        }
                    }

                    if (signTypeEl != null) {
                        SS4Util.write(glossEl, "DEPENDENT_SIGN_TYPE_ID", "");

                        String modification =
                                "Gloss {" + glossEID + "} had its DEPENDENT_SIGN_TYPE_ID {" + dependentSignTypeID +
                                        "} erased because the sign type was found on the track corresponding to the other hand.";
                        addToModifications(20054, modification, null);
                    }
                    else {
                        addToErrors(10086,
                                "Sign Type {ID=" + dependentSignTypeID + "} was not found in " +
                                        "Track {ID=" + signTypeTrackID + "}. It was expected there as the dependent " +
                                        "sign type of gloss {ID=" + glossEID + "}.",
                                "The sign type needs to be verified for: " + entityPublicErrorString);
                    }

                }

            }

        }
    }

    /**
     * For entities in track 10001 marked two-handed: with no dependent gloss, NO_OF_HANDS drops to
     * "1"; with one, the entity's DEPENDENT_SIGN_TYPE_ID link is blanked. The sign type entity
     * itself is left in its track.
     */
    private void correctSignTypesOrTwoHanded() {
        Element ndomGlossTrackEl = trackElements.get("10001");

        String repr = "Track " + repr(ndomGlossTrackEl, "FID");
        for (Element ndomGlossEntityEl : SS4Util.readChildren(ndomGlossTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
            String erepr = repr + " entity " + repr(ndomGlossEntityEl, "ID");

            Element propertiesEl = SS4Util.readChildOpt(ndomGlossEntityEl, "PROPERTIES").orElse(null);
            if (propertiesEl != null) {
                String noOfHands = SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                if ("2".equals(noOfHands)) {
                    String dependentGlossID = SS4Util.readOpt(ndomGlossEntityEl, "DEPENDENT_GLOSS_ID").orElse(null);
                    // A blank DEPENDENT_GLOSS_ID means no partner, so the two-handed mark is
                    // lowered.
                    if (isBlank(dependentGlossID)) {
                        SS4Util.write(propertiesEl, "NO_OF_HANDS", "1");

                        String modification = erepr + " had number of hands updated to \"1\" " +
                                "as its dependent/corresponding gloss is orphaned and/or dropped.";
                        addToModifications(20025, modification, null);
                    }
                    else {
                        // A two-handed 10001 gloss with a partner keeps no sign type link of its
                        // own.
                        String dependentSignTypeID = SS4Util.readOpt(ndomGlossEntityEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                        if (isNotBlank(dependentSignTypeID)) {
                            SS4Util.write(ndomGlossEntityEl, "DEPENDENT_SIGN_TYPE_ID", "");

                            addToModifications(20055,
                                    erepr + " had dependent sign type removed since it is part of a 2H ndom gloss.",
                                    null);
                        }
                    }
                }

            }
        }
    }


	/**
	 * Runs corrections on an SS3 DOM. The lookup maps are read here and must already describe rootEl
	 * and dbEl. correctParentEntities also updates entityElements and deletedEntities when it removes
	 * entities.
	 */
    // ========================================================================================================================= //
    
    /**
     * Corrects an illegal SS3DB condition: invalid LOCATION entities which point to a region ID not found in the coding scheme. When such
     * a condition is detected the invalid LOCATION entity is removed to allow the database to remain valid.
     */
    private void correctRemoveInvalidLocationEntities() {
        // Location tracks 25000 and 25001; either may be absent.
        Element domTrack = trackElements.get("25000");
        Element ndomTrack = trackElements.get("25001");
        
        if (domTrack == null && ndomTrack == null) return;
        
        // The region ids known to the location configuration are the keys of this map.
        HashMap<String, Region> regions = SS3Singleton.getLocationConfig().getRegions();
        
        List<Element> locationTrackElements = Stream.of(domTrack, ndomTrack).filter(Objects::nonNull).collect(Collectors.toList());
        
        for (Element trackEl : locationTrackElements) {
            ArrayList<Element> locEntitiesToDelete = new ArrayList<>();
            for (Element locEntityEl : SS4Util.readChildren(trackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                String locEntityID = SS4Util.readOpt(locEntityEl, "ID").orElse(null);
                List<Element> items = SS4Util.readChildren(locEntityEl, "ITEM").collect(Collectors.toList());
                for (int i=0; i<items.size(); i++) {
                    Element itemEl = items.get(i);
                    String locationRegionID = SS4Util.readOpt(itemEl, "LOCATION_REGION_ID").orElse(null);
                    // Blank and "-1" region ids are accepted; any other id must be a key of the
                    // regions map. An entity is queued once even when several items fail, but each
                    // failing item adds its own modification.
                    if (isNotBlank(locationRegionID) && !locationRegionID.equals("-1")
                            && !regions.containsKey(locationRegionID)) {
                        if (!locEntitiesToDelete.contains(locEntityEl)) {
                            locEntitiesToDelete.add(locEntityEl);
                        }
                        String message = "Location {ID=" + locEntityID + "} was deleted due to location region ID {ID=" + 
                                locationRegionID + " not being found in the coding scheme.";
                        addToModifications(20056, message, null);
                    }
                }
            }
            
            // Queued entities are removed after the scan so the child list being read is unchanged
            // during iteration.
            for (Element locTrackEl : locEntitiesToDelete) {
                trackEl.removeChild(locTrackEl);
            }
        }
    }
    
    // ========================================================================================================================= //
    
    private void correctParentEntities() {
        // Sets or corrects PARENT_ENTITY_ID from utterance containment, spreads
        // TAGGED_FOR_DELETION marks between entities and their dependents, and then removes every
        // tagged entity. The parent pass uses the rounded utterance intervals built by
        // validateUtterances and the item lists built by validateTracks.
        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
        
        // First pass, counts how many utterances an ENTITY is contained within. If it is zero, an error is recorded and no
        // parent entity is set. If it is one parent ID is set to utterance ID. If it is greater than one an error is recorded
        // and no parent entity is set.
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
               
                String entityId = SS4Util.readOpt(eEl, "ID").orElse(null);
                String assumedUID = entityUtteranceMap.get(entityId);
                String assumedTID = utteranceTierMap.get(assumedUID);
                
                if (deletedEntities.contains(entityId))
                    return;
                
                // Entities without collected items get no parent and are not reported.
                ArrayList<Element> itemsList = itemElements.get(entityId);
                if (itemsList == null || itemsList.size() <= 0) return;
                Element firstItem = itemsList.get(0);
                Element lastItem = itemsList.get(itemsList.size()-1);
                
                Long start = SS4Util.readLongOpt(firstItem, "S").orElse(null);
                Long end = SS4Util.readLongOpt(lastItem, "E").orElse(null);
                
                // The tier comes from the entity's assumed utterance; an unknown tier gets an
                // empty set, so no utterance contains the entity.
                IntervalSet<String> tierUtterancesIntervalsSet = utteranceIntervals.get(assumedTID);
                if (tierUtterancesIntervalsSet == null) {
                    tierUtterancesIntervalsSet = new IntervalSet<>();
                }
                
                Interval entityInterval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
                
                // Inclusive containment: an entity ending exactly where its utterance ends still
                // counts as contained.
                ArrayList<String> utteranceIDs = (ArrayList<String>) tierUtterancesIntervalsSet.testContains(entityInterval, Bound.INCLUSIVE).orElse(new ArrayList<>());
                
                int utteranceCount = utteranceIDs.size();
                
                String parentEntityID = SS4Util.readOpt(eEl, "PARENT_ENTITY_ID").orElse(null);
                // A blank parent is set only when exactly one utterance contains the entity; zero
                // or several are reported and leave it blank.
                if (isBlank(parentEntityID)) {
                    if (utteranceIDs != null) {
                        if (utteranceCount == 0) {
                            // Entity is contained by no utterances.
                            String message = erepr + " is contained by no utterance. Parent entity was not set.";
                            addToErrors(10087, message, message, false);
                            
                        } else if (utteranceCount == 1) {
                            String utteranceID = utteranceIDs.get(0);
                            // Entity is contained by exactly one utterance
                            if (isNotBlank(utteranceID)) {
                                SS4Util.write(eEl, "PARENT_ENTITY_ID", utteranceID);
                                addToModifications(20057, erepr + " had PARENT_ENTITY_ID updated to: " + repr(utteranceID), null);
                            }
                        } else {
                            // Entity is contained by multiple utterances.
                            String message = erepr + " is contained by multiple utterances. Parent entity was not set.";
                            addToErrors(10088, message, message, false);
                        }
                    }
                } else {
                    // Parent entity ID is set. Evaluate it and correct if need be
                    if (utteranceCount == 1) {
                        // An existing parent is only checked when exactly one utterance contains
                        // the entity; then a different value is reported and replaced.
                        String utteranceID = utteranceIDs.get(0);
                        if (isNotBlank(utteranceID)) {
                            if (!expect(parentEntityID.equals(utteranceID), 10089, 
                                    "Entity {ID=" + entityId + "} has reference to incorrect parent entity {ID=" + parentEntityID + "}", null, false)) {
                                SS4Util.write(eEl, "PARENT_ENTITY_ID", utteranceID);
                                addToModifications(20057, erepr + " had PARENT_ENTITY_ID updated to: " + utteranceID, null);
                            }
                        }
                    }
                }
            });
        });
        
        /*
         * Tags an ENTITY element for deletion when any of its dependent entities is tagged for deletion.
         */
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            // Any non-blank TAGGED_FOR_DELETION on a dependent marks its owner with "T"; tags
            // written earlier in the same walk are visible to entities visited later.
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String entityId = SS4Util.readOpt(eEl, "ID").orElse(null);
                
                if (deletedEntities.contains(entityId))
                    return;
                
                String dependentHandID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID").orElse(null);
                String dependentHandshapeID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                String dependentLocationID = SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID").orElse(null);
                String dependentSignTypeID = SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                String dependentGlossID = SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
                
                Element depHandEl = null;
                Element depHandshapeEl = null;
                Element depLocationEl = null;
                Element depSignTypeEl = null;
                Element depGlossEl = null;
                
                if (isNotBlank(dependentHandID)) {
                    depHandEl = entityElements.get(dependentHandID);
                }
                
                if (isNotBlank(dependentHandshapeID)) {
                    depHandshapeEl = entityElements.get(dependentHandshapeID);
                }
                
                if (isNotBlank(dependentLocationID)) {
                    depLocationEl = entityElements.get(dependentLocationID);
                }
                
                if (isNotBlank(dependentSignTypeID)) {
                    depSignTypeEl = entityElements.get(dependentSignTypeID);
                }
                
                if (isNotBlank(dependentGlossID)) {
                    depGlossEl = entityElements.get(dependentGlossID);
                }
                
                // Each of the five dependent kinds is checked separately, and one tagged dependent
                // is enough to tag the owner.
                if (depHandEl != null) {
                    String taggedValue = SS4Util.readOpt(depHandEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }
                
                if (depHandshapeEl != null) {
                    String taggedValue = SS4Util.readOpt(depHandshapeEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }     
                
                if (depLocationEl != null) {
                    String taggedValue = SS4Util.readOpt(depLocationEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }    
                
                if (depSignTypeEl != null) {
                    String taggedValue = SS4Util.readOpt(depSignTypeEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }    
                
                if (depGlossEl != null) {
                    String taggedValue = SS4Util.readOpt(depGlossEl, "TAGGED_FOR_DELETION").orElse(null);
                    if (isNotBlank(taggedValue)) {
                        SS4Util.write(eEl, "TAGGED_FOR_DELETION", "T");
                    }
                }    
            });
            
        });
        
        /*
         * Tags the dependent ENTITY elements of entities tagged for deletion.
         */
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            // This walk spreads "T" from each tagged owner to all of its dependents, so one tagged
            // dependent takes its siblings with it.
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);
            
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String entityId = SS4Util.readOpt(eEl, "ID").orElse(null);
                
                if (deletedEntities.contains(entityId))
                    return;
                
                String dependentHandID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID").orElse(null);
                String dependentHandshapeID = SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                String dependentLocationID = SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID").orElse(null);
                String dependentSignTypeID = SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                String dependentGlossID = SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
                
                Element depHandEl = null;
                Element depHandshapeEl = null;
                Element depLocationEl = null;
                Element depSignTypeEl = null;
                Element depGlossEl = null;
                
                if (isNotBlank(dependentHandID)) {
                    depHandEl = entityElements.get(dependentHandID);
                }
                
                if (isNotBlank(dependentHandshapeID)) {
                    depHandshapeEl = entityElements.get(dependentHandshapeID);
                }
                
                if (isNotBlank(dependentLocationID)) {
                    depLocationEl = entityElements.get(dependentLocationID);
                }
                
                if (isNotBlank(dependentSignTypeID)) {
                    depSignTypeEl = entityElements.get(dependentSignTypeID);
                }
                
                if (isNotBlank(dependentGlossID)) {
                    depGlossEl = entityElements.get(dependentGlossID);
                }
                
                // Only the exact value "T" spreads downward here, while any non-blank value spread
                // upward above.
                String taggedForDeletion = SS4Util.readOpt(eEl, "TAGGED_FOR_DELETION").orElse(null);
                if (taggedForDeletion != null && taggedForDeletion.equals("T")) {
                    if (depHandEl != null) {
                        SS4Util.write(depHandEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depHandshapeEl != null) {
                        SS4Util.write(depHandshapeEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depLocationEl != null) {
                        SS4Util.write(depLocationEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depSignTypeEl != null) {
                        SS4Util.write(depSignTypeEl, "TAGGED_FOR_DELETION", "T");
                    }
                    
                    if (depGlossEl != null) {
                        SS4Util.write(depGlossEl, "TAGGED_FOR_DELETION", "T");
                    }
                }
            });
        });
        
        // Deletes all ENTITY elements which have a TAGGED_FOR_DELETION value
        NodeList list = rootEl.getElementsByTagName("ENTITY");
        // getElementsByTagName returns a live list over the whole root and size is read once;
        // after removals the trailing indexes return null, which the null check skips.
        int size = list.getLength();
        for (int i=0; i<size; i++) {
            Element entityEl = (Element)list.item(i);
            if (entityEl != null) {
                String tagged = SS4Util.readOpt(entityEl, "TAGGED_FOR_DELETION").orElse(null);
                // Any non-blank tag counts for removal, not only "T".
                if (!isBlank(tagged)) {
                    String eid = SS4Util.readOpt(entityEl, "ID").orElse(null);
                    if (isNotBlank(eid)) {
                        // An entity without an entityTrackMap entry keeps its tag and stays, since
                        // its track is unknown.
                        String trackID = entityTrackMap.get(eid);
                        if (isNotBlank(trackID)) {
                            Element trackEl = trackElements.get(trackID);
                            trackEl.removeChild(entityEl);
                            // The node list is live, so the next entity has moved to this index
                            i--;
                            entityElements.remove(eid);
                            deletedEntities.add(eid);
                            addToModifications(20058, "Entity {ID=" + eid + "} was removed as it is part of a gloss or entity which is not properly contained by an utterance.", null);
                        }
                    }
                }
            }
        }
    }
    
    private void validateParticipantDominance() {
        /*
         * Compares participant and gloss DOMINANCE attributes. If there is a mismatch between participant DOMINANCE
         * and a gloss DOMINANCE the gloss DOMINANCE is set to the participant DOMINANCE.
         */
        Element domTrack = trackElements.get("10000");
        Element ndomTrack = trackElements.get("10001");
        
        if (domTrack == null && ndomTrack == null) {
            return;
        }
        
        List<Element> glossTrackElements = Stream.of(domTrack, ndomTrack).filter(Objects::nonNull).collect(Collectors.toList());
        
        for (Element tEl : glossTrackElements) {
            String glossTrackID = SS4Util.readOpt(tEl, "FID").orElse(null);
            String repr = "Track " + repr(tEl, "FID");
            for (Element eEl : SS4Util.readChildren(tEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                String glossEID = SS4Util.readOpt(eEl, "ID").orElse(null);
                String erepr = repr + " entity " + repr(eEl, "ID");
                
                if (deletedEntities.contains(glossEID)) {
                    continue;
                }
                
                String dominance = SS4Util.readOpt(eEl, "DOMINANCE").orElse(null);
                
                // A missing DOMINANCE is reported; it is still filled below when the participant
                // has a hand, because null differs from any value.
                expect(isNotBlank(dominance), 10090, erepr + " is missing a value for DOMINANCE.", null);
                
                String parentEntityID = SS4Util.readOpt(eEl, "PARENT_ENTITY_ID").orElse(null);
                if (isNotBlank(parentEntityID)) {
                    Element utteranceEl = utteranceElements.get(parentEntityID);
                    if (utteranceEl != null) {
                        // The utterance's parent node is taken as its segment tier, whose
                        // PARTICIPANT_ID leads to the participant REF and its DOMINANT_HAND.
                        Element segmentEl = (Element)utteranceEl.getParentNode();
                        if (segmentEl != null) {
                            String participantID = SS4Util.readOpt(segmentEl, "PARTICIPANT_ID").orElse(null);
                            if (isNotBlank(participantID)) {
                                Element participantEl = participantElements.get(participantID);
                                if (participantEl != null) {
                                    String participantDominance = SS4Util.readOpt(participantEl, "DOMINANT_HAND").orElse(null);
                                    if (isNotBlank(participantDominance) && !participantDominance.equals(dominance)) {
                                        SS4Util.write(eEl, "DOMINANCE", participantDominance);
                                        addToModifications(20059, 
                                                erepr + " had DOMINANCE value corrected to match its corresponding Participant.", null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Validate dependent elements, gloss entity start compound & end compound
     */
    private SS3ValidatorConverterReturns validateAndCorrectDependents() {
        /*
         * Check all dependents and start/end compound elements
         * for referential consistency. Ensure that for all dependents:
         * 1. corresponding dependent element from other hand exists (if applicable)
         * 2. values of markedNumberOfHands, twoHands, sign, nameSign, 
         * passiveBaseArm, twoHandedHandShapes, dom/ndom start end handshape
         * are the same between dependent elements on both hands (if applicable)
         * 3. trackID lookup on other dependent elements succeeds
         * 4. operative start/end frames match between dependents
         */
        Element tracksEl = (Element)SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
        // Walks every non-deleted entity of every track; the gloss checks sit inside the per-item
        // loop, so they run once for each ITEM of an entity and may report the same problem once
        // per item.
        SS4Util.readChildren(tracksEl, "TRACK").forEach( (tEl) -> {
            String repr = "Track " + repr(tEl, "FID");
            String fid = (String)SS4Util.readOpt(tEl, "FID").orElse(null);
            SS4Util.readChildren(tEl, "ENTITY").forEach( (eEl) -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String eid = (String)SS4Util.readOpt(eEl, "ID").orElse(null);
                /*
                 * Skip entities that have been marked as deleted.
                 */
                if (deletedEntities.contains(eid)) {
                    return;
                }
                // TEXT_ONLY is read per item, so the text-only test applies to the item being
                // visited.
                SS4Util.readChildren(eEl, "ITEM").forEach( (iEl) -> {
                    String irepr = erepr + " item";
                    Long start = (Long)SS4Util.readLongOpt(iEl, "S").orElse(null);
                    Long end = (Long)SS4Util.readLongOpt(iEl, "E").orElse(null);
                    TimeRange.ABSOLUTE.time(start, TimeUnit.NANOSECOND).to(TimeRange.ABSOLUTE.time(end, TimeUnit.NANOSECOND));
                    
                    /*
                     * For gloss/nonmanual entities, validate all dependent
                     * relationships and low-pri compound joins for referential integrity. 
                     */
                    boolean entityIsTextOnly = false;
                    String textOnly = (String)SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
					if (isNotBlank(textOnly)) {
						if (textOnly.equals("T")) {
							entityIsTextOnly = true;
						}
					}
                    // Gloss tracks only; a missing PROPERTIES element is reported and the partner
                    // and dependent checks are skipped for this item.
                    if (isNotBlank(fid) && (!entityIsTextOnly && fid.equals("10000") || fid.equals("10001"))) {	// manual or nonmanual
                        String glossPublicErrorString = getEntityPublicErrorString(eid, fid);      
                        Element propertiesEl = (Element)SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
                        if (expect(propertiesEl != null,
                                10073, 
                                erepr + "missing PROPERTIES element.",
                                null
                            )
                           ) {
                            /*
                             * Check that dependent gloss and corresponding gloss point to elements that 
                             * exist, and they point at each other. Log errors if either is not found.
                             */
                            String dependentGlossID = (String)SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
                            String correspondingGlossEntityID = (String)SS4Util.readOpt(eEl, "CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);
                            // Both partner ids must name entities in some track and must be equal;
                            // the detailed partner comparisons only run when they are.
                            if (isNotBlank(dependentGlossID)) {
                                expect(entityTrackMap.containsKey(dependentGlossID),
                                        10091, 
                                        erepr + " references a gloss entity not found in any track: " + dependentGlossID,
                                        "The hand configuration needs to be reset for both hands for: " + glossPublicErrorString
                                    );
                                if (isNotBlank(correspondingGlossEntityID)) {
                                    expect(entityTrackMap.containsKey(correspondingGlossEntityID),
                                            10091, 
                                            erepr + " references a gloss entity not found in any track: " + correspondingGlossEntityID,
                                            "The hand configuration needs to be reset for both hands for: " + glossPublicErrorString
                                        );
                                    if (expect(dependentGlossID.equals(correspondingGlossEntityID),
                                            10092, 
                                            erepr + " has mismatching ID's for dependent gloss and corresponding gloss.",
                                            "The hand configuration needs to be reset for both hands for: " + glossPublicErrorString
                                        )
                                    ) {
                                        /*
                                         * If dependent gloss exists in some track, get its entity element and make sure
                                         * that for a pair of glosses *from different tracks*, operative start/end frames match 
                                         */
                                        Element dependentEl = entityElements.get(dependentGlossID);
                                        // The partner also needs collected items, since its span
                                        // is compared below.
                                        if (expect(dependentEl != null && itemElements.get(dependentGlossID) != null,
                                                10093, 
                                                "Entity {ID=" + dependentGlossID + "} was not found, likely to have not been in a track",
                                                null
                                            )
                                        ) {
                                            String depEid = (String)SS4Util.readOpt(dependentEl, "ID").orElse(null);
                                            Element dependentPropertiesEl = (Element)SS4Util.readChildOpt(dependentEl, "PROPERTIES").orElse(null);
                                            String dep_erepr = "Track {FID=" + entityTrackMap.get(depEid) + "}  entity " + repr(dependentEl, "ID");
                                            
                                            // Public error string for the partner gloss, looked up in the other gloss track.
                                            String depFid = fid.equals("10000") ? "10001" : "10000";
                                            // The partner's public string is looked up in the
                                            // opposite gloss track.
                                            String depGlossPublicErrorString = getEntityPublicErrorString(depEid, depFid);    
                                            
                                            // Check dependent gloss's dependent gloss and corresponding gloss IDs to make sure
                                            // they point back at the current entity
                                            String reverseDependentGlossID = (String)SS4Util.readOpt(dependentEl, "DEPENDENT_GLOSS_ID").orElse(null);
                                            String reverseCorrespondingGlossEntityID = (String)SS4Util.readOpt(dependentEl, "CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);
                                            // Both partner attributes of the partner must name
                                            // this entity; a one-sided link is reported but not
                                            // repaired.
                                            expect(eid.equals(reverseDependentGlossID) && eid.equals(reverseCorrespondingGlossEntityID),
                                                    10094, 
                                                    erepr + " and " + dep_erepr + " do not refer to each other as corresponding glosses correctly.",
                                                    glossPublicErrorString + " and " + depGlossPublicErrorString + " do not reference each other as dependents correctly."
                                                );
                                            
                                            // Check marked number of hands and number of hands, if both glosses have them.
                                            String markedNumberHands = (String)SS4Util.readOpt(eEl, "MARKED_NUMBER_OF_HANDS").orElse(null);
                                            String noOfHands = (String)SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                                            String depMarkedNumberHands = (String)SS4Util.readOpt(dependentEl, "MARKED_NUMBER_OF_HANDS").orElse(null);
                                            String depNoOfHands = (String)SS4Util.readOpt(dependentPropertiesEl, "NO_OF_HANDS").orElse(null);
                                            // Marked and actual hand counts are compared only when
                                            // both glosses have a value; a value on one side only
                                            // passes.
                                            if (isNotBlank(markedNumberHands) && isNotBlank(depMarkedNumberHands)) {
                                                expect(markedNumberHands.equals(depMarkedNumberHands),
                                                        10095, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for marked number of hands.",
                                                        "The information about whether there is a marked number of hands needs to be verified for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(noOfHands) && isNotBlank(depNoOfHands)) {
                                                expect(noOfHands.equals(depNoOfHands),
                                                        10096, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for number of hands.",
                                                        glossPublicErrorString + " has invalid two-handed configuration."
                                                    );
                                            }
                                            
                                            // Check sign, name sign and passive base arm
                                            String sign = (String)SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
                                            String nameSign = (String)SS4Util.readOpt(propertiesEl, "NAME_SIGN").orElse(null);
                                            String passiveBaseArm = (String)SS4Util.readOpt(propertiesEl, "PASSIVE_BASE_ARM").orElse(null);
                                            String depSign = (String)SS4Util.readOpt(dependentPropertiesEl, "SIGN").orElse(null);
                                            String depNameSign = (String)SS4Util.readOpt(dependentPropertiesEl, "NAME_SIGN").orElse(null);
                                            String depPassiveBaseArm = (String)SS4Util.readOpt(dependentPropertiesEl, "PASSIVE_BASE_ARM").orElse(null);
                                            if (isNotBlank(sign) && isNotBlank(depSign)) {
                                                expect(sign.equals(depSign),
                                                        10097, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for sign.",
                                                        "The sign type needs to be verified for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(nameSign) && isNotBlank(depNameSign)) {
                                                expect(nameSign.equals(depNameSign),
                                                        10098, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for name sign.",
                                                        "There may be an issue with the setting for \"Name sign\" for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(passiveBaseArm) && isNotBlank(depPassiveBaseArm)) {
                                                expect(passiveBaseArm.equals(depPassiveBaseArm),
                                                        10099, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for passive base arm.",
                                                        "There may be an issue with the setting for \"Passive base arm\" for: " + glossPublicErrorString
                                                    );
                                            }
                                            
                                            // Check two handed handshapes and lh / rh / dh start-end handshapes
                                            String twoHandedHandshapes = (String)SS4Util.readOpt(propertiesEl, "TWOHANDED_HADSHAPES").orElse(null);
                                            // The misspelled attribute is read first and the
                                            // correct spelling is the fallback, so either form in
                                            // a file is compared.
                                            if (twoHandedHandshapes == null) {
                                                twoHandedHandshapes = (String)SS4Util.readOpt(propertiesEl, "TWOHANDED_HANDSHAPES").orElse(null);
                                            }
                                            String leftHandStartEndHS = (String)SS4Util.readOpt(propertiesEl, "LEFT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String rightHandStartEndHS = (String)SS4Util.readOpt(propertiesEl, "RIGHT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String startEndHS = (String)SS4Util.readOpt(propertiesEl, "START_END_HANDSHAPES").orElse(null);
                                            String depTwoHandedHandshapes = (String)SS4Util.readOpt(dependentPropertiesEl, "TWOHANDED_HADSHAPES").orElse(null);
                                            if (depTwoHandedHandshapes == null) {
                                                depTwoHandedHandshapes = (String)SS4Util.readOpt(dependentPropertiesEl, "TWOHANDED_HANDSHAPES").orElse(null);
                                            }
                                            String depLeftHandStartEndHS = (String)SS4Util.readOpt(dependentPropertiesEl, "LEFT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String depRightHandStartEndHS = (String)SS4Util.readOpt(dependentPropertiesEl, "RIGHT_HAND_START_END_HANDSHAPE").orElse(null);
                                            String depStartEndHS = (String)SS4Util.readOpt(dependentPropertiesEl, "START_END_HANDSHAPES").orElse(null);
                                            if (isNotBlank(twoHandedHandshapes) && isNotBlank(depTwoHandedHandshapes)) {
                                                expect(twoHandedHandshapes.equals(depTwoHandedHandshapes),
                                                        10100, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for twohanded handshapes.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(leftHandStartEndHS) && isNotBlank(depLeftHandStartEndHS)) {
                                                expect(leftHandStartEndHS.equals(depLeftHandStartEndHS),
                                                        10101, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for ndom hand start end handshape.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(rightHandStartEndHS) && isNotBlank(depRightHandStartEndHS)) {
                                                expect(rightHandStartEndHS.equals(depRightHandStartEndHS),
                                                        10102, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for dom hand start end handshape.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            if (isNotBlank(startEndHS) && isNotBlank(depStartEndHS)) {
                                                expect(startEndHS.equals(depStartEndHS),
                                                        10103, 
                                                        erepr + " and " + dep_erepr + " have mismatching values for start end handshape.",
                                                        "It is necessary to reset all phonological information for: " + glossPublicErrorString
                                                    );
                                            }
                                            
                                            // Check locked dom/ndom alignment property
                                            String elLocked = (String)SS4Util.readOpt(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
                                            // Alignment is read from LOCKED_LEF_RIGHT_ALIGNMENT,
                                            // falling back to LOCKED_LEFT_RIGHT_ALIGNMENT when
                                            // blank; the repair below always writes the first
                                            // spelling.
                                            if (isBlank(elLocked)) {
                                                elLocked = (String)SS4Util.readOpt(eEl, "LOCKED_LEFT_RIGHT_ALIGNMENT").orElse(null);
                                            }
                                            String depLocked = (String)SS4Util.readOpt(dependentEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
                                            if (isBlank(depLocked)) {
                                                depLocked = (String)SS4Util.readOpt(dependentEl, "LOCKED_LEFT_RIGHT_ALIGNMENT").orElse(null);
                                            }
                                            // Values match only when both are "T" or both "F"; a
                                            // blank on either side counts as a mismatch. Example:
                                            // "T" against blank with equal spans writes "T" to
                                            // this gloss.
                                            boolean bothLocked = "T".equals(elLocked) && "T".equals(depLocked);
                                            boolean bothUnlocked = "F".equals(elLocked) && "F".equals(depLocked);
                                            boolean matchingLockedValues = bothLocked || bothUnlocked;
                                            
                                            // Check whether overall operative start/end times of gloss match those of dependent gloss
                                            ArrayList<Element> elItemList = itemElements.get(eid).stream()
                                                    .sorted(comp)
                                                    .collect(Collectors.toCollection( ArrayList::new ));
                                            ArrayList<Element> depItemList = itemElements.get(depEid).stream()
                                                    .sorted(comp)
                                                    .collect(Collectors.toCollection( ArrayList::new ));
                                            // Items of both glosses are sorted with the inherited
                                            // comp comparator; the span is the first item's S and
                                            // the last item's E.
                                            int elItemListSize = elItemList.size();
                                            int depItemListSize = depItemList.size();
                                            Optional<Long> elStart = SS4Util.readLongOpt(elItemList.get(0), "S");
                                            Optional<Long> depStart = SS4Util.readLongOpt(depItemList.get(0), "S");
                                            Optional<Long> elEnd = SS4Util.readLongOpt(elItemList.get(elItemListSize - 1), "E");
                                            Optional<Long> depEnd = SS4Util.readLongOpt(depItemList.get(depItemListSize - 1), "E");
                                            
                                            // Optional equality, so two missing values also
                                            // compare as equal.
                                            boolean startsEqual = elStart.equals(depStart);
                                            boolean endsEqual = elEnd.equals(depEnd);
                                            
                                            // Check locked conditions and fix any discrepancies
                                            if (!expect(matchingLockedValues,
                                                    10104, 
                                                    erepr + " and " + dep_erepr + " have mismatching values for locked dom/ndom alignment.",
                                                    "It is necessary to verify/reset the relationship between the dominant and non-dominant hand (locked vs. unlocked) for: " + glossPublicErrorString,
                                                    false
                                                  )
                                            ) {
                                                // Locked values disagree: lock this gloss if the start/end frames
                                                // are equal, otherwise unlock it
                                                if (startsEqual && endsEqual) {
                                                    // Only this gloss is written; its partner gets its
                                                    // own repair when it is visited.
                                                    SS4Util.write(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT", "T");
                                                    String str = erepr + " had LOCKED_LEF_RIGHT_ALIGNMENT updated to \"T\" since the gloss and its dependent have equal start/end times.";
                                                    addToModifications(20085, str, null);
                                                } else {
                                                    SS4Util.write(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT", "F");
                                                    String str = erepr + " had LOCKED_LEF_RIGHT_ALIGNMENT updated to \"F\" since the gloss and its dependent have unequal start/end times.";
                                                    addToModifications(20086, str, null);
                                                }
                                            } else {
                                                // Locked/unlocked match; check if locked but start/end times unequal,
                                                // an invalid encoding situation
                                                if (bothLocked) {
                                                    // Both locked with unequal spans is only reported;
                                                    // times are not changed here.
                                                    String str = "It is necessary to verify/reset the relationship between the dominant and non-dominant hand for: " + glossPublicErrorString + ". They appear to be set to be locked, which means that they should have the same start and end frames, but they do not.";
                                                    expect(startsEqual,
                                                        10105, 
                                                        erepr + " and " + dep_erepr + " are locked but start/end times are not equal.",
                                                        str
                                                      );
                                                    expect(endsEqual,
                                                        10105, 
                                                        erepr + " and " + dep_erepr + " are locked but start/end times are not equal.",
                                                        str
                                                      );
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // No corresponding gloss is set. If the value of NO_OF_HANDS is 1,
                                    // LOCKED_LEF_RIGHT_ALIGNMENT should always be false.
                                    String noOfHands = (String)SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                                    // With no corresponding gloss, a one-handed gloss gets
                                    // alignment "F" unless it already has it.
                                    if ("1".equals(noOfHands)) {
                                        String lockedLeftRight = (String)SS4Util.readOpt(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT").orElse(null);
                                        if (!"F".equals(lockedLeftRight)) {
                                            SS4Util.write(eEl, "LOCKED_LEF_RIGHT_ALIGNMENT", "F");
                                            String str = erepr + " had LOCKED_LEF_RIGHT_ALIGNMENT updated to \"F\" since it is one handed.";
                                            addToModifications(20060, str, null);
                                        }
                                    }
                                }
                            }
                            // Check dependent hand ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentHandID = (String)SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID").orElse(null);
                            // A dependent id that no track holds is erased, so later passes do not
                            // follow it.
                            if (isNotBlank(dependentHandID) && 
                                    !expect(entityTrackMap.containsKey(dependentHandID),
                                            10106, 
                                            erepr + " references a hand entity not found in any track: " + dependentHandID,
                                            null,
                                            false
                                        )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
                                String str = erepr + " had DEPENDENT_HAND_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20061, str, null);
                            }
                            
                            // Check dependent handshape ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentHandshapeID = (String)SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                            if (isNotBlank(dependentHandshapeID) &&
                                    !expect(entityTrackMap.containsKey(dependentHandshapeID),
                                        10107, 
                                        erepr + " references a handshape entity not found in any track: " + dependentHandshapeID,
                                        null,
                                        false
                                    )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
                                String str = erepr + " had DEPENDENT_HAND_SHAPE_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20062, str, null);
                            }
                            
                            // Check dependent location ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentLocationID = (String)SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID").orElse(null);
                            if (isNotBlank(dependentLocationID) && 
                                    !expect(entityTrackMap.containsKey(dependentLocationID),
                                            10108, 
                                            erepr + " references a location entity not found in any track: " + dependentLocationID,
                                            null,
                                            false
                                        )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_LOCATION_ID", "");
                                String str = erepr + " had DEPENDENT_LOCATION_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20063, str, null);
                            }
                            
                            // Check dependent sign type ID. If blank, do nothing; if not blank but not found
                            // in any track, log an error and unset it.
                            String dependentSignTypeID = (String)SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                            if (isNotBlank(dependentSignTypeID) && 
                                    !expect(entityTrackMap.containsKey(dependentSignTypeID),
                                            10109, 
                                            erepr + " references a sign type entity not found in any track: " + dependentSignTypeID,
                                            null,
                                            false
                                        )
                               ) {
                                SS4Util.write(eEl, "DEPENDENT_SIGN_TYPE_ID", "");
                                String str = erepr + " had DEPENDENT_SIGN_TYPE_ID erased because it referenced an entity not found in any track.";
                                addToModifications(20064, str, null);
                            }
                            
                            // Items are sorted by text into the four phase labels; main is the
                            // last item that is none of them.
                            ArrayList<Element> elItemList = itemElements.get(eid);
                            Element onset = null;
                            Element initialHold = null;
                            Element main = null;
                            Element finalHold = null;
                            Element offset = null;
                            
                            Element operativeStartItem = null;
                            Element operativeEndItem = null;
                            
                            // Capture all relevant (ONSET, INITHELD, FINHELD, OFFSET + main) items of this element
                            for (Element item : elItemList) {
                                String itemText = SS4Util.getCharacterDataFromElement(item);
                                if (itemText.equals("Onset")) {
                                    onset = item;
                                } else if (itemText.equals("Initial Hold")) {
                                    initialHold = item;
                                } else if (itemText.equals("Final Hold")) {
                                    finalHold = item;
                                } else if (itemText.equals("Offset")) {
                                    offset = item;
                                } else {
                                    main = item;
                                }
                            }
                            
                            // Set operative start item to be INITHELD if present, otherwise 
                            // the main event item (onset is not relevant here)
                            if (initialHold != null) {
                                // The hand span starts at the initial hold, otherwise the main
                                // item, and ends at the final hold, otherwise the main item; onset
                                // and offset are added later for the sign type.
                                operativeStartItem = initialHold;
                            } else {
                                operativeStartItem = main;
                            }
                            
                            // Set operative end item to be FINHELD if present, otherwise
                            // the main event item (offset is not relevant here)
                            if (finalHold != null) {
                                operativeEndItem = finalHold;
                            } else {
                                operativeEndItem = main;
                            }
                            
                            // Capture overall operative start and end times of this entity
                            Long entityStart = (Long)SS4Util.readLongOpt(operativeStartItem, "S").
                                    orElse(null);
                            Long entityEnd = (Long)SS4Util.readLongOpt(operativeEndItem, "E").
                                    orElse(null);
                            
                            // Find dependent hand, handshape tracks
                            String handTrackID = fid.equals("10000") ? "10501" : "10502";
                            String hsTrackID = fid.equals("10000") ? "1000" : "2000";
                            Element handTrackEl = trackElements.get(handTrackID);
                            Element hsTrackEl = trackElements.get(hsTrackID);
                            Element handEl = entityElements.get(dependentHandID);
                            Element hsEl = entityElements.get(dependentHandshapeID);
                            
                            // For all items of the handshape entity, make sure the VID is
                            // found in the coding scheme
                            SS3Field hsField = defScheme3_3_5.getField(hsTrackID);
                            // Handshape VIDs are checked against the 3.3.5 field for the same
                            // side's handshape track; the first VID missing there ends the scan.
                            boolean anyHSValuesNotFound = false;
                            ArrayList<Element> hsItemsList = itemElements.get(dependentHandshapeID);
                            if (hsItemsList != null && hsItemsList.size() > 0) {
                                Iterator<Element> hsIter = hsItemsList.iterator();
                                while (hsIter.hasNext()) {
                                    Element hsItemEl = hsIter.next();
                                    String vid = SS4Util.read(hsItemEl, "VID");
                                    SS3FieldValue value = hsField.getFieldValue(vid);
                                    if (value == null) {
                                        anyHSValuesNotFound = true;
                                        break;
                                    }
                                }
                            }
                            
                            // If a handshape value is not in the coding scheme, or if the main item of the gloss
                            // has been marked as "(recovered)", remove the hand, handshape entities
                            // and their references.
                            String entityText = SS4Util.getCharacterDataFromElement(main);
                            // A main text starting "(recovered)" takes precedence over an unknown
                            // handshape. Both paths erase the hand and handshape links and remove
                            // both entities, differing only in codes and reason text.
                            if (entityText.startsWith("(recovered)") || anyHSValuesNotFound) {
                                int code = 0;
                                String reason = null;
                                if (entityText.startsWith("(recovered)")) {
                                    reason = "because it was incorrectly automatically added by a previous version of SignStream with the tag \"(recovered)\"";
                                    SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
                                    String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
                                    String public_str = "This gloss had its hand information erased " + reason + ": " + glossPublicErrorString;
                                    addToModifications(20065, str, public_str);

                                    SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
                                    str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
                                    public_str = "This gloss had its handshape information erased " + reason + ": " + glossPublicErrorString;
                                    addToModifications(20066, str, public_str);
                                    
                                    // removeFromTrack's result decides whether the removal message
                                    // is recorded.
                                    if (removeFromTrack(handTrackEl, handEl)) {
                                        addToModifications(20067, "Hand entity " + dependentHandID + " was removed from Track {FID=" + handTrackID + "} " + reason, null);
                                    }
                                    
                                    if (removeFromTrack(hsTrackEl, hsEl)) {
                                        addToModifications(20068, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" + hsTrackID + "} " + reason, null);
                                    }
                                } else {
                                    reason = "because it references a handshape which is not found in the coding scheme.";
                                    SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
                                    String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
                                    addToModifications(20069, str, null);
                                    
                                    SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
                                    str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
                                    addToModifications(20070, str, null);
                                    
                                    if (removeFromTrack(handTrackEl, handEl)) {
                                        addToModifications(20071, "Hand entity " + dependentHandID + " was removed from Track {FID=" + handTrackID + "} " + reason, null);
                                    }
                                    
                                    if (removeFromTrack(hsTrackEl, hsEl)) {
                                        addToModifications(20072, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" + hsTrackID + "} " + reason, null);
                                    }
                                }
                                
                            } else {
                                // Proceed with verifying that start, end times of hand
                                // elements match the same operative times of the gloss.
                                ArrayList<Element> handList = itemElements.get(dependentHandID);
                                // Without collected hand items the hand times are left alone.
                                if (handList != null) {
                                    ArrayList<Element> depHandItemList = handList.stream().
                                            sorted(comp).
                                            collect(Collectors.toCollection( ArrayList::new ));
                                    int depHandItemListSize = depHandItemList.size();
                                    
                                    Element dependentHandEl = entityElements.get(dependentHandID);
                                    String trackFID = entityTrackMap.get(dependentHandID);
                                    String dep_hand_erepr = "Track {FID=" + trackFID + "}  hand entity " + repr(dependentHandEl, "ID");
                                    
                                    Element firstItem = depHandItemList.get(0);
                                    Element lastItem = depHandItemList.get(depHandItemListSize - 1);
                                        
                                    Long itemsStart = (Long)SS4Util.readLongOpt(firstItem, "S").
                                            orElse(null);
                                    Long itemsEnd = (Long)SS4Util.readLongOpt(lastItem, "E").
                                            orElse(null);
                                    
                                    // Update start and end of hand if both gloss and hand are locked
                                    String str;
                                    String public_str;
                                    String glossLocked = (String)SS4Util.readOpt(eEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
                                    String handLocked = (String)SS4Util.readOpt(handEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
                                    // Hand items are synced only when both gloss and hand have
                                    // LOCKED_GLOSS_PHON_ALIGNMENT "T": the hand's first item takes
                                    // the gloss's operative start and its last item the operative
                                    // end.
                                    if (isNotBlank(glossLocked) && isNotBlank(handLocked) && glossLocked.equals("T") && handLocked.equals("T")) {
                                        if (!entityStart.equals(itemsStart)) {
                                            SS4Util.writeLong(firstItem, "S", entityStart);
                                            str = dep_hand_erepr + " hands were locked but time was not synced, so it had start time synced to parent gloss.";
                                            public_str = "This gloss had the start time on its hand event synced to the main event: " + glossPublicErrorString;
                                            addToModifications(20073, str, public_str);
                                        }
                                        if (!entityEnd.equals(itemsEnd)) {
                                            SS4Util.writeLong(lastItem, "E", entityEnd);
                                            str = dep_hand_erepr + " hands were locked but time was not synced, so it had end time synced to parent gloss.";
                                            public_str = "This gloss had the end time on its hand event synced to the main event: " + glossPublicErrorString;
                                            addToModifications(20074, str, public_str);
                                        }
                                    }
                                }
                            }
                            
                            // Set operative start item to be ONSET if present, otherwise test 
                            // INITHELD or the main event item
                            if (onset != null) {
                                // The sign type span is the widest operative span, onset and
                                // offset included.
                                operativeStartItem = onset;
                            } else if (initialHold != null) {
                                operativeStartItem = initialHold;
                            } else {
                                operativeStartItem = main;
                            }
                            
                            // Set operative end item to be OFFSET if present, otherwise
                            // test FINHELD or the main event item
                            if (offset != null) {
                                operativeEndItem = offset;
                            } else if (finalHold != null) {
                                operativeEndItem = finalHold;
                            } else {
                                operativeEndItem = main;
                            }
                            
                            // Capture overall operative start and end times of this entity
                            // (which now include ONSET or OFFSET items)
                            entityStart = (Long)SS4Util.readLongOpt(operativeStartItem, "S").
                                    orElse(null);
                            entityEnd = (Long)SS4Util.readLongOpt(operativeEndItem, "E").
                                    orElse(null);
                            
                            // Get sign type track elements
                            ArrayList<Element> signTypeList = itemElements.get(dependentSignTypeID);
                            // A sign type entity is synced to the gloss span whatever its lock
                            // state.
                            if (signTypeList != null) {
                                
                                // Sort items by start time
                                ArrayList<Element> depSignTypeItemList = signTypeList.stream().
                                        sorted(comp).
                                        collect(Collectors.toCollection( ArrayList::new ));
                                int depSignTypeItemListSize = depSignTypeItemList.size();
                                
                                Element dependentSignTypeEl = entityElements.get(dependentSignTypeID);
                                String trackFID = entityTrackMap.get(dependentSignTypeID);
                                String dep_signtype_erepr = "Track {FID=" + trackFID + "} sign type entity " + repr(dependentSignTypeEl, "ID");
                                
                                // Get start and end of full span of sign type entity
                                Element firstItem = depSignTypeItemList.get(0); 
                                Element lastItem = depSignTypeItemList.get(depSignTypeItemListSize - 1);
                                
                                Long itemsStart = (Long)SS4Util.readLongOpt(firstItem, "S").
                                        orElse(null);
                                Long itemsEnd = (Long)SS4Util.readLongOpt(lastItem, "E").
                                        orElse(null);
                                
                                // Sync the start and end of the sign type entity to those of the gloss
                                String str;
                                // Only the first item's S and the last item's E are written.
                                if (!entityStart.equals(itemsStart)) {
                                    SS4Util.writeLong(firstItem, "S", entityStart);
                                    str = dep_signtype_erepr + " had start time synced to parent gloss.";
                                    addToModifications(20075, str, null);
                                }
                                if (!entityEnd.equals(itemsEnd)) {
                                    SS4Util.writeLong(lastItem, "E", entityEnd);
                                    str = dep_signtype_erepr + " had end time synced to parent gloss.";
                                    addToModifications(20076, str, null);
                                }
                            }
                        }
                        
                        // Check compound relations
                        String compStartID = (String)SS4Util.readOpt(eEl, "COMP_START_ENTITY_ID").orElse(null);
                        String compEndID = (String)SS4Util.readOpt(eEl, "COMP_END_ENTITY_ID").orElse(null);
                        
                        String str = "It appears this gloss should be part of a compound, but this connection is not set properly: " + glossPublicErrorString;
                        
                        // A compound link to a removed entity is reported; a link to an entity
                        // that exists must point back unless that entity's reverse link is blank.
                        if (expect(!deletedEntities.contains(compStartID),
                                10110, 
                                erepr + " references non-existent entity {ID=" + compStartID + "} as its start compound.",
                                null
                            )
                        ) {
                            Element compStartEl = entityElements.get(compStartID);
                            
                            if (compStartEl != null) {
                                String matchingEndID = (String)SS4Util.readOpt(compStartEl, "COMP_END_ENTITY_ID").orElse(null);
                                // if the other end has not been set, let's assume that it's just
                                // that link that has been broken and ignore this error
                                if (isNotBlank(matchingEndID)) {
                                    // A blank reverse link is taken as a broken link and not
                                    // reported.
                                    expect(matchingEndID.equals(eid),
                                            10111, 
                                            erepr + " references start compound entity {ID=" + compStartID + "} which does not reference it back correctly as the compound end entity.",
                                            str
                                        );
                                }
                            }
                        }
                        if (expect(!deletedEntities.contains(compEndID),
                                10112, 
                                erepr + " references non-existent entity {ID=" + compEndID + "} as its end compound.",
                                null
                            )
                        ) {
                            Element compEndEl = entityElements.get(compEndID);
                            if (compEndEl != null) {
                                String matchingStartID = (String)SS4Util.readOpt(compEndEl, "COMP_START_ENTITY_ID").orElse(null);
                                // if the other end has not been set, let's assume that it's just
                                // that link that has been broken and ignore this error
                                if (isNotBlank(matchingStartID)) {
                                    expect(matchingStartID.equals(eid),
                                            10113, 
                                            erepr + " references end compound entity {ID=" + compEndID + "} which does not reference it back correctly as the compound start entity.",
                                            str
                                        );
                                }
                            }
                        }
                    }       // end main check for manual and nonmanual glosses
                });
                
            });
        });
        
        return null;
    }

	/**
	 * For each gloss entity in tracks 10000 and 10001 with items, reports blank main texts and
	 * re-times the items of its dependent handshape and location entities. Handshape items are
	 * timed against the hand's main item when the gloss is not locked and against the gloss's
	 * hold-or-main span when it is; location items always against the gloss span with onset and
	 * offset. One item is stretched over the span; several become points spread evenly from its
	 * start to its end.
	 */
	private void correctMultiItemEntityTimes() {
		for (Map.Entry<String, Element> entry: entityElements.entrySet()) {
			String glossEID = entry.getKey();
			Element glossEl = entry.getValue();
			if (deletedEntities.contains(glossEID)) {
				continue;
			}
			String trackID = entityTrackMap.get(glossEID);
			// Only gloss tracks are handled; entities of other tracks are skipped.
			if (!trackID.equals("10000") &&
					!trackID.equals("10001")) {
				continue;
			}
			
			// Glosses without collected items are skipped.
			ArrayList<Element> glossItemsList = itemElements.get(glossEID);
			if (glossItemsList == null || glossItemsList.size() == 0) {
				continue;
			}
			// The flag records a main item with blank text for the report below.
			boolean displayMainValueBlankError = false;
			Element onset = null;
			Element initialHold = null;
			Element main = null;
			Element finalHold = null;
			Element offset = null;
			Element operativeStartItem = null; 
			Element operativeEndItem = null; 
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
			// Missing times read as 0 here.
			Long start = SS4Util.readLongOpt(operativeStartItem, "S").orElse(0L);
			Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);
			// The field name for public messages comes from the 3.3.5 scheme.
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
					// The hand's first collected item is treated as its main item.
					mainHandItem = handItemsList.get(0);
					String itemText = SS4Util.getCharacterDataFromElement(mainHandItem);
					// 10115
					if (isBlank(itemText)) {
						addToErrors(10115, "Hand entity {ID=" + handEID + "} has no text value for its main event.",
								"There is a manual sign that is missing a text string gloss label: " + entityPublicErrorString);
					}
				}
			}
			
			// frameTimeUnit is normally set by validateMediaFiles; it is rebuilt here only if
			// still null.
			if (frameTimeUnit == null) {
				frameTimeUnit = new TimeUnit("temp", "", 
						TimeUnit.Type.FRAME, (double) timebase.longValue() / timestep.longValue());
			}
			String lockedGlossPhonStr = SS4Util.readOpt(glossEl, "LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);

			// Not locked: a gloss without a hand item is skipped entirely, including its
			// locations, and the span becomes the hand's main item times.
			if (isBlank(lockedGlossPhonStr) || lockedGlossPhonStr.equals("F")) {
				if (mainHandItem == null) continue;
				start = SS4Util.readLongOpt(mainHandItem, "S").orElse(0L);
				end = SS4Util.readLongOpt(mainHandItem, "E").orElse(0L);
			}		
			long intervalDiff = end - start; 
			// Frames covered by the span, both ends included: start 3003 and end 6006 at timestep
			// 1001 give 3003 / 1001 = 3 steps, so 4 frames.
			long framesForHS = intervalDiff/timestep + 1;
			//Handshapes
			ArrayList<Element> hsItemsList = itemElements.get(dependentHandshapeID);
			// Handshapes are only handled when the dependent handshape entity has collected items.
			if (hsItemsList != null && hsItemsList.size() > 0) {
				int hsItemsSize = hsItemsList.size();
				// check if there are two handshapes for one-frame entity
				if (framesForHS == 1 && hsItemsSize == 2) {
					// A one-frame span with exactly two items: identical VIDs remove the second
					// from the entity and the list; different VIDs report 10116.
					Element hsItemOne = hsItemsList.get(0);
					Element hsItemTwo = hsItemsList.get(1);
					String hsItemOneID = SS4Util.readOpt(hsItemOne, "VID").orElse(null);
					String hsItemTwoID = SS4Util.readOpt(hsItemTwo, "VID").orElse(null);
					if (isNotBlank(hsItemOneID) && isNotBlank(hsItemTwoID)) { 
						if (hsItemOneID.equals(hsItemTwoID)) {
							hsEl.removeChild(hsItemTwo);
							hsItemsList.remove(hsItemTwo);
							hsItemsSize = hsItemsList.size();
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
					// Without PROPERTIES the rest of this gloss, locations included, is skipped.
					if (propertiesEl == null) {
						addToErrors(10073, "Gloss {ID=" + glossEID + "} missing PROPERTIES element.", null);
						continue;
					}
					String signType = SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
					boolean fingerspelled = false;
					boolean loan = false;
					if (isNotBlank(signType) && signType.equals("FINGERSPELLED"))
						fingerspelled = true;
					if (isNotBlank(signType) && signType.equals("LOAN"))
						loan = true;
					// Fingerspelled and loan signs may hold more handshapes than frames; others
					// are limited to one per frame.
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
					// A single item whose length is not a whole number of timesteps is reported
					// and the rest of this gloss, locations included, is skipped.
					long hsIntervalDiff = hsItemEnd - hsItemStart;
					//Confirm time rounding.
					if ((hsIntervalDiff != 0L) && ((hsIntervalDiff % timestep) != 0L)) {
						//10118
						addToErrors(10118, "Handshape {ID=" + dependentHandshapeID + 
								"} has incorrectly rounded (not divisible by timestep) time.", null);
						continue;
					}	
					//Reset handshape times to gloss times
					if (!hsItemStart.equals(start) && !hsItemEnd.equals(end)) {
						// The item is reset only when both its start and its end differ from the
						// span; one matching either end is left as it is.
						SS4Util.writeLong(hsItem, "S", start);
						SS4Util.writeLong(hsItem, "E", end);
						String str = "Handshape {ID=" + dependentHandshapeID + 
								"} had time reset to parent interval.";
						getEntityPublicErrorString(glossEID, trackID);
						//20078
						addToModifications(20078, str, null);
					}
				} else {
					// Span ends converted to nanoseconds so the gap can be divided without tick
					// rounding.
					Time startTimeInfo = TimeRange.ABSOLUTE.time(start,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					Time endTimeInfo = TimeRange.ABSOLUTE.time(end,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					// Gap = span / (n - 1); the single-item case above keeps n - 1 from being
					// zero. Item i is placed at start + i * gap, rounded to the nearest frame and
					// stored as frame * timestep in both S and E: span 0 to 3003 at timestep 1001
					// with 4 items gives 0, 1001, 2002, 3003.
					Duration dur = endTimeInfo.distance(startTimeInfo).divide(hsItemsList.size()-1);
					//Set the hs item times to be equally distributed over the duration of the handshape entity.
					Time nextDurTime = startTimeInfo;	
					// The modification is recorded once for the entity, not per item.
					boolean  anyModificationWasMade = false;
					for (int i=0; i < hsItemsList.size(); i++) {	
						Element item = hsItemsList.get(i);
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
						String str = "Handshapes {ID=" + dependentHandshapeID + 
								"} had time reset to parent interval.";
						getEntityPublicErrorString(glossEID, trackID);
						addToModifications(20078, str, null);
					}
					// check handshape item times
					nextDurTime = startTimeInfo;	
					// Recomputes the same positions and reports 10119 when any item does not sit
					// at its point.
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
			// Locations use the widest gloss span, onset and offset included.
			end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);

			String dependentLocationID = SS4Util.readOpt(glossEl,
					"DEPENDENT_LOCATION_ID").orElse(null);
			ArrayList<Element> locItemsList = itemElements.get(dependentLocationID);
			if (locItemsList != null && locItemsList.size() > 0) {
				int locItemsSize = locItemsList.size();
				// A single location item is stretched over the gloss span; several are spread as
				// points like handshapes.
				if (locItemsSize == 1) {
					Element locItem = locItemsList.get(0);
					// move this location to the parent interval
					Long locItemStart = SS4Util.readLongOpt(locItem, "S").orElse(0L);
					Long locItemEnd = SS4Util.readLongOpt(locItem, "E").orElse(0L);
					// A badly rounded single location item is reported and the rest of this gloss
					// is skipped.
					long locIntervalDiff = locItemEnd - locItemStart;
					//Confirm time rounding.
					if ((locIntervalDiff != 0L) && ((locIntervalDiff % timestep) != 0L)) {
						//10120
						addToErrors(10120, "Location {ID=" + dependentLocationID + 
								"} has incorrectly rounded (not divisible by timestep) time.", null);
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
					// Same spreading as for handshapes: gap = span / (n - 1), each point rounded
					// to the nearest frame and stored as frame * timestep.
					Time glossStartTimeInfo = TimeRange.ABSOLUTE.time(start,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
					Time glossEndTimeInfo = TimeRange.ABSOLUTE.time(end,
							TimeUnit.TIMESTAMP, Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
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
	 * Reports 10122 for every ITEM whose S is after its E, in non-deleted entities, non-complete
	 * events and entered text; items missing either time are skipped and nothing is changed.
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
				if (deletedEntities.contains(eid)) return;
				String entityPublicErrorString = getEntityPublicErrorString(eid, fid);
				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
				for (int i = 0; i < items.size(); i++) {
					Element iEl = items.get(i);
					String irepr = erepr + " item";
					Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
					// Items missing a time cannot be compared and are skipped.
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
				// Non-complete events and entered text are checked whatever deletedEntities holds.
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


  /**
   * Remove references to deleted entities from the ENTITY-IDS lists of statement fields,
   * add new entities to the lists of their parent utterances, and record the entity IDs
   * of every utterance.
   */
	private void correctEntityIDs() {
	  // Both tier-level and utterance-level statement fields are rewritten here; a missing
	  // TEMPORAL-PARTITIONS is reported and nothing changes.
	  Element partitionsEl
	  = (Element) SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
	  if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
	    SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl->{
	      String repr = "Temporal Partition " + repr(partitionEl, "LABEL");
	      String pid = (String)(SS4Util.readOpt(partitionEl, "ID")).orElse(null);
	      SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach(tierEl->{
	        String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
	        String tid = (String)(SS4Util.readOpt(tierEl, "ID")).orElse(null);
	        SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl->{
	          String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
	          String fid = (String)(SS4Util.readOpt(stmtFieldEl, "FIELD-ID")).orElse(null);
	          String eids = (String)(SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS")).orElse(null);
	          // Tier-level fields only lose removed ids; new entities are added at utterance level
	          // only.
	          if (isNotBlank(eids) && !eids.equals("")) {
	            ArrayList<String> existingList = new ArrayList<>();
	            ArrayList<String> deletedList = new ArrayList<>();
	            ArrayList<String> newList = new ArrayList<>();
	            String[] eidList = eids.split(", ");
	            for (String eid : eidList) {
	              if (!deletedEntities.contains(eid)) {
	                existingList.add(eid);
	              }
	              else {
	                deletedList.add(eid);
	              }
	            }
	            if (deletedList.size() > 0) {
	              // The list is rewritten with the same comma-and-space separator it was split on.
	              SS4Util.write(stmtFieldEl, "ENTITY-IDS", String.join(", ", existingList));
	              addToModifications(20080,
	                  "Removed "+deletedList+" from ENTITY-IDS in "+srepr+" due to previous modifications.", null);
	            }
	          }
	        });
	        SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").forEach(utteranceEl->{
	          String urepr = "Utterance " + repr(utteranceEl, "LABEL", "ID");
	          String uid = (String)(SS4Util.readOpt(utteranceEl, "ID")).orElse(null);
	          // Every utterance gets an entry, empty when its fields list nothing, so
	          // correctUtteranceOverlaps always finds one.
	          if (utteranceToEntitiesMap.get(uid) == null) {
	            utteranceToEntitiesMap.put(uid, new ArrayList<>());
	          }
	          ArrayList<String> entities = utteranceToEntitiesMap.get(uid);
	          SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach(stmtFieldEl->{
	            String srepr = urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
	            String fid = (String)(SS4Util.readOpt(stmtFieldEl, "FIELD-ID")).orElse(null);
	            String eids = (String)(SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS")).orElse(null);
	            if (isNotBlank(eids) && !eids.equals("")) {
	              ArrayList<String> entitiesList = new ArrayList<>();
	              ArrayList<String> deletedList = new ArrayList<>();
	              ArrayList<String> newList = new ArrayList<>();
	              String[] eidList = eids.split(", ");
	              for (String eid : eidList) {
	                if (!deletedEntities.contains(eid)) {
	                  entitiesList.add(eid);
	                }
	                else {
	                  deletedList.add(eid);
	                }
	              }
	              // A new entity joins a field when its PARENT_ENTITY_ID is this utterance and its
	              // track FID equals the field's FIELD-ID. Example: "4, 9, 12" with 9 removed and
	              // new sign type 55 for this utterance and field becomes "4, 12, 55". Fields with
	              // blank ENTITY-IDS are skipped, so only a field that already lists an id can
	              // receive new ones.
	              for (Map.Entry entry : newEntities.entrySet()) {
	                String newEID = (String)entry.getKey();
	                String newFID = (String)entry.getValue();
	                Element entityEl = entityElements.get(newEID);
	                String parentEntityID = (String)(SS4Util.readOpt(entityEl, "PARENT_ENTITY_ID")).orElse(null);
	                if (isNotBlank(parentEntityID) && parentEntityID.equals(uid) && newFID.equals(fid)) {
	                  newList.add(newEID);
	                }
	              }
	              entitiesList.addAll(newList);
	              // utteranceToEntitiesMap collects the kept and added ids across all fields of
	              // the utterance.
	              entities.addAll(entitiesList);
	              if (deletedList.size() > 0 || newList.size() > 0) {
	                // The attribute is written only when something was removed or added.
	                SS4Util.write(stmtFieldEl, "ENTITY-IDS", String.join(", ", entitiesList));
	                if (deletedList.size() > 0) {
	                  addToModifications(20080,
	                      "Removed "+deletedList+" from ENTITY-IDS in "+srepr+" due to previous modifications.",
	                      null);
	                }
	                if (newList.size() > 0) {
	                  addToModifications(20081,
	                      "Added "+newList+" to ENTITY-IDS in "+srepr+" due to previous modifications.",
	                      null);
	                }
	              }
	            }
	          });
	        });
	      });
	    });
	  }
	}
	  
  /**
   * Correct issues of timing overlaps between utterances.
   * <br><br>
   * For each pair of consecutive overlapping utterances, the end of the first and the start of
   * the second are alternately moved inwards by one timestep, as long as all entities of each
   * utterance still fit within it. If the overlap is removed, the new times are saved; otherwise
   * an error is added.
   */
  private void correctUtteranceOverlaps() {
    //--------------------------------------------------------------------------------------------
    // For every set of utterance intervals (per utterance tier):
    // Ensure there are no overlaps in utterances
    //--------------------------------------------------------------------------------------------
    for (Map.Entry entry : utteranceIntervals.entrySet()) {
      // Overlaps are only corrected within one segment tier; utterances of different tiers may
      // overlap freely.
      String segmentTierID = (String)entry.getKey();
      IntervalSet tierUtterancesIntervalSet = (IntervalSet)entry.getValue();
      // Keys and intervals come in the set's order, and only neighbouring pairs are compared.
      ArrayList<String> uids = tierUtterancesIntervalSet.getKeys();
      ArrayList<Interval> intervals = tierUtterancesIntervalSet.getIntervals();
      
      // A mismatch leaves the whole method, so later tiers stay unchecked.
      if (uids.size() != intervals.size()) {
        break;
      }
      
      //--------------------------------------------------------------------------------------------
      // For every pair of consecutive overlapping utterances:
      // 1. shrink the first and the second utterance in turn while their entities still fit
      // 2. save the corrected times, or report an error if the overlap remains
      //--------------------------------------------------------------------------------------------
      for (int index2=1; index2<uids.size(); ++index2) {
        int index1 = index2 - 1;

        // Both intervals are converted to timestamp ticks with nearest rounding, so one-timestep
        // changes apply in stored units.
        Interval u1Interval = (Interval)intervals.get(index1)
            .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
        Interval u2Interval = (Interval)intervals.get(index2)
            .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);

        String uid1 = uids.get(index1);
        String uid2 = uids.get(index2);
        
        // Exclusive bounds: utterances that only touch, one ending where the next starts, do not
        // count as overlapping.
        if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {

          Element u1 = utteranceElements.get(uid1);
          Element u2 = utteranceElements.get(uid2);

          // original interval values
          Interval u1OrigInterval = new Interval(u1Interval.t0, u1Interval.t1);
          Interval u2OrigInterval = new Interval(u2Interval.t0, u2Interval.t1);

          // The entity lists are cloned so removing shared ids below leaves utteranceToEntitiesMap
          // unchanged.
          ArrayList<String> u1entityIDs = (ArrayList<String>)utteranceToEntitiesMap.get(uid1).clone();
          ArrayList<String> u2entityIDs = (ArrayList<String>)utteranceToEntitiesMap.get(uid2).clone();

          String tid1 = utteranceTierMap.get(uid1);
          String tid2 = utteranceTierMap.get(uid2);
          Element tier1 = tierElements.get(tid1);
          Element tier2 = tierElements.get(tid2);
          String pid1 = tierPartitionMap.get(tid1);
          String pid2 = tierPartitionMap.get(tid2);
          Element part1 = partitionElements.get(pid1);
          Element part2 = partitionElements.get(pid2);

          String u1repr = "Temporal Partition "+repr(part1, "LABEL")+
              " Segment Tier "+repr(tier1, "LABEL")+
              " Utterance "+repr(u1, "LABEL");
          String u2repr = "Temporal Partition "+repr(part2, "LABEL")+
              " Segment Tier "+repr(tier2, "LABEL")+
              " Utterance "+repr(u2, "LABEL");

          //--------------------------------------------------------------------------------------------
          // Remove entity IDs that appear in both utterances
          // since they should not be considered.
          //--------------------------------------------------------------------------------------------
          ArrayList<String> entityIDsWithinBothUtterances = new ArrayList<>();

          // Entities listed in both utterances are left out of the fit tests, so they never stop a
          // shrink.
          for (String u1ID : u1entityIDs) {
            for (String u2ID : u2entityIDs) {
              if (u1ID.equals(u2ID)) {
                entityIDsWithinBothUtterances.add(u1ID);
              }
            }
          }
          u1entityIDs.removeAll(entityIDsWithinBothUtterances);
          u2entityIDs.removeAll(entityIDsWithinBothUtterances);

          String translationElementID1 = null;
          String translationElementID2 = null;

          // A side stops for good after a step that leaves one of its entities outside; that step
          // is undone first.
          boolean u1loop = true;
          boolean u2loop = true;
          boolean flip = true;
          
          // Each turn shrinks one side by one timestep, alternating through flip; once a side has
          // stopped, turns meant for it only toggle flip. Example with timestep 1001: u1 [0, 5005]
          // and u2 [4004, 9009], u1's entities ending by 3003: u1 shrinks to end at 4004, only
          // touches u2, and the next turn saves.
          while (u1loop || u2loop) {
            if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {
                
              //--------------------------------------------------------------------------------------------
              // Determine if there is space to move the end of the first utterance to the left.
              // 1. Shrink utterance size by one timestep.
              // 2. Check for each utterance entity if it still lies within the utterance.
              // 3. If no, revert the step and stop shrinking the first utterance.
              //--------------------------------------------------------------------------------------------
  
              // shrink utterance1 from the right
              if (flip && u1loop) {
                // A shrink step is tested against every remaining entity with inclusive bounds, so
                // an entity ending exactly at the new end still fits.
                u1Interval = new Interval(u1Interval.t0, u1Interval.t1.subtract(timestep));
  
                boolean proceed = true;
  
                for (String u1entityID : u1entityIDs) {
                  String fieldID = entityTrackMap.get(u1entityID);
                  // Translation entities are not fit-tested; the last one seen is remembered so
                  // its item follows the new boundary.
                  if (fieldID.equals("30000")) { // translation track
                    translationElementID1 = u1entityID;
                    continue;
                  }
                  
                  ArrayList<Element> items = itemElements.get(u1entityID);
  
                  Element firstItem = items.get(0);
                  Element lastItem = items.get(items.size() - 1);
  
                  Long start = SS4Util.readLongOpt(firstItem, "S").orElse(0L);
                  Long end = SS4Util.readLongOpt(lastItem, "E").orElse(0L);
  
                  Interval entityInterval = 
                    (TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                    .to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                      .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
  
                  if (!u1Interval.contains(entityInterval, Bound.INCLUSIVE)) {
                    proceed = false;
                    break;
                  }
                }
                // Undo the failed step so u1 ends at the smallest end that still holds all its
                // entities.
                if (!proceed) {
                  u1Interval = new Interval(u1Interval.t0, u1Interval.t1.add(timestep));
                  u1loop = false;
                }
              }
              //--------------------------------------------------------------------------------------------
              // Determine if there is space to move the start of the second utterance to the right.
              // 1. Shrink utterance size by one timestep.
              // 2. Check for each utterance entity if it still lies within the utterance.
              // 3. If no, revert the step and stop shrinking the second utterance.
              //--------------------------------------------------------------------------------------------
              else if (!flip && u2loop) {
                // Same test for u2, moving its start later.
                u2Interval = new Interval(u2Interval.t0.add(timestep), u2Interval.t1);
  
                boolean proceed = true;
  
                for (String u2entityID : u2entityIDs) {
                  String fieldID = entityTrackMap.get(u2entityID);
                  if (fieldID.equals("30000")) { // translation track
                    translationElementID2 = u2entityID;
                    continue;
                  }
                  
                  ArrayList<Element> items = itemElements.get(u2entityID);
  
                  Element firstItem = items.get(0);
                  Element lastItem = items.get(items.size() - 1);
  
                  Long start = SS4Util.readLongOpt(firstItem, "S").orElse(0L);
                  Long end = SS4Util.readLongOpt(lastItem, "E").orElse(0L);
  
                  Interval entityInterval = 
                    (TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                      .to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR))
                        .convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
  
                  if (!u2Interval.contains(entityInterval, Bound.INCLUSIVE)) {
                    proceed = false;
                    break;
                  }
                }
                if (!proceed) {
                  u2Interval = new Interval(u2Interval.t0.subtract(timestep), u2Interval.t1);
                  u2loop = false;
                }
              }
              // flip toggles every turn whether or not a side moved.
              flip = !flip;
            }
            else {
  
              // save the new correct intervals
              SS4Util.write(u1, "E", ""+u1Interval.t1.value());
              
              // Only u1's E and u2's S change; the written values are the tick values of the
              // shrunk intervals, and a remembered translation item takes the same boundary.
              if (translationElementID1 != null) {
                Element translationItem1 = itemElements.get(translationElementID1).get(0);
                SS4Util.write(translationItem1, "E", ""+u1Interval.t1.value());
              }
              
              SS4Util.write(u2, "S", ""+u2Interval.t0.value());
              if (translationElementID2 != null) {
                Element translationItem2 = itemElements.get(translationElementID2).get(0);
                SS4Util.write(translationItem2, "S", ""+u2Interval.t0.value());
              }
  
              // The corrected intervals go back into the set in nanoseconds, so the next pair is
              // compared against the new u2.
              Interval u1IntervalCorrected = (Interval)u1Interval.convert(TimeUnit.NANOSECOND, Rounding.FLOOR);
              Interval u2IntervalCorrected = (Interval)u2Interval.convert(TimeUnit.NANOSECOND, Rounding.FLOOR);
  
              intervals.set(index1, u1IntervalCorrected);
              intervals.set(index2, u2IntervalCorrected);
              // setIntervals replaces the set's contents with the same key order.
              tierUtterancesIntervalSet.setIntervals(uids, intervals);
  
              String str = "Utterance {ID="+uid1+"} and Utterance {ID="+uid2+"} had their overlap corrected.";
              addToModifications(20082, str, null);
              
              u1loop = false;
              u2loop = false;
            }
          }  // end while
          // Nothing was written for this pair on this path; only the local intervals are restored
          // before the overlap is reported.
          if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {
            // revert to original intervals
            u1Interval = new Interval(u1OrigInterval.t0, u1OrigInterval.t1);
            u2Interval = new Interval(u2OrigInterval.t0, u2OrigInterval.t1);
             
            addToErrors(10123, "Utterance {ID="+uid1+"} and Utterance {ID="+uid2+"} are overlapping.",
                "There are 2 overlapping utterances: "+u1repr+" and "+u2repr);
          }
        }
      }
    }
  }
  
  /**
   * Report utterances that overlap more than one translation, and reset the times of a
   * translation to those of its utterance when it is the only one overlapping it.
   */
	private void correctTranslations() {
	  
		//--------------------------------------------------------------------------------------------
		// For the translation track:
	  // 1. (re)build a map of utterances to the translations that overlap with it.
	  // 2. detect overlaps and correct translation times.
	  //--------------------------------------------------------------------------------------------
	  Element translationTrackEl = trackElements.get("30000");
	  // Translation track "30000"; its entities are matched against every utterance below.
	  String repr = "Track " + repr(translationTrackEl, "FID");

	  HashMap<Element, Set<Element>> utterances = new HashMap<>();
	  
	  // For each utterance, collects the translation entities assumed to be in the same tier whose
	  // first item overlaps it, touching excluded. Both intervals are built from raw values in
	  // nanosecond units, so they compare consistently.
	  for (Element utteranceEl : utteranceElements.values()) {
	    String urepr = "Utterance " + repr(utteranceEl, "LABEL", "S", "E");
	    String uid = (String)SS4Util.readOpt(utteranceEl, "ID").orElse(null);
	    String tid = utteranceTierMap.get(uid);

	    Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
      Long uend = SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
      Interval uInterval = (TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND))
          .to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));
	    
      HashSet<Element> translationElements = new HashSet<>();
      
	    for (Element translationEntityEl :
	      SS4Util.readChildren(translationTrackEl, "ENTITY")
	        .collect(Collectors.toCollection(ArrayList::new))) {
	      String eid = (String)SS4Util.readOpt(translationEntityEl, "ID").orElse(null);
	      
	      String assumedUID = entityUtteranceMap.get(eid);
	      String assumedTID = utteranceTierMap.get(assumedUID);
	      // Translations assumed to be in another tier are ignored for this utterance.
	      if (!tid.equals(assumedTID)) {
	        continue;
	      }
	      List<Element> items
	        = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
        // Only the first item of a translation is compared and corrected.
        Element itemEl = items.get(0);
        
        Long tstart = SS4Util.readLongOpt(itemEl, "S").orElse(null);
        Long tend = SS4Util.readLongOpt(itemEl, "E").orElse(null);
        Interval tInterval = (TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND))
            .to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));
        if (uInterval.overlaps(tInterval, Bound.EXCLUSIVE)) {
          translationElements.add(translationEntityEl);
        }
	    }
	    utterances.put(utteranceEl, translationElements);
	  }
	  
	  for (Map.Entry<Element, Set<Element>> entry : utterances.entrySet()) {
	    Element utteranceEl = entry.getKey();
	    String uid = (String)SS4Util.readOpt(utteranceEl, "ID").orElse(null);
	    String label = (String)SS4Util.readOpt(utteranceEl, "LABEL").orElse(null);

	    Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
      Long uend = SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
      Interval uInterval = (TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND))
          .to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));
      
	    Set<Element> translationEls = entry.getValue();
	    int size = translationEls.size();
	    String tid1 = utteranceTierMap.get(uid);
      Element tier1 = tierElements.get(tid1);
      String pid1 = tierPartitionMap.get(tid1);    
      Element part1 = partitionElements.get(pid1);
      String urepr =
          "Temporal Partition "+repr(part1, "LABEL")+
          " Segment Tier "+repr(tier1, "LABEL")+
          " Utterance "+repr(utteranceEl, "LABEL");
      // More than one overlapping translation is reported and none is changed.
      expect(size <= 1, 10124, "Utterance "+uid+" has "+size+" overlapping translations.",
          "There is an utterance that has "+size+" overlapping translations: "+urepr);
      
      // exactly one overlapping translation: set its time to that of parent utterance
      if (size == 1) {
        // Exactly one: its first item takes the utterance's S and E when the intervals differ.
        Element translationEntityEl = translationEls.iterator().next();
        String tid = (String)SS4Util.readOpt(translationEntityEl, "ID").orElse(null);
        List<Element> items
        = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
        Element itemEl = items.get(0);
        
        Long tstart = SS4Util.readLongOpt(itemEl, "S").orElse(null);
        Long tend = SS4Util.readLongOpt(itemEl, "E").orElse(null);
        Interval tInterval = (TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND))
            .to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));
        // Interval equality decides whether a rewrite and modification are needed.
        if (!tInterval.equals(uInterval)) {
          SS4Util.writeLong(itemEl, "S", ustart);
          SS4Util.writeLong(itemEl, "E", uend);
          String str = "Translation {ID="+tid+"} had times reset to utterance interval.";
          addToModifications(20083, str, null);
        }
      }
	  }
	}

	/**
	 * Builds entityIntervals: per assumed segment tier and track FID, an IntervalSet of the span
	 * of each non-deleted, non-text-only entity. Each span is expected to overlap an utterance of
	 * its tier; entities with an unknown tier are grouped under a null key, which HashMap allows,
	 * and their empty utterance set makes them report 10125.
	 */
	private void populateEntityIntervals()
	{
		// Every known tier starts with an empty map so correctEntityOverlaps finds one for each
		// tier it visits.
		for (String tid : tierPartitionMap.keySet())
		{
			entityIntervals.put(tid, new HashMap<>());
		}
	
		/* Build entity intervals */
		
		Element tracksEl = (Element) SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		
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
					
					if (deletedEntities.contains(eid))
						return;
					
					//For entities not attached to utterances, make an assumption
					
					String assumedUID = entityUtteranceMap.get(eid);
					
					String assumedTID = utteranceTierMap.get(assumedUID);
					
					// computeIfAbsent creates the tier map for an assumed tier, the null one
					// included.
					HashMap<String,IntervalSet<String>> segmentTierMap = entityIntervals.computeIfAbsent(assumedTID, k -> new HashMap<>());
					if (segmentTierMap.get(fid) == null)
					{
						segmentTierMap.put(fid,new IntervalSet<>());
					}
					IntervalSet<String> intervals = segmentTierMap.get(fid);
					
					// A tier with no utterance set gets an empty one, so the overlap test below
					// fails and reports.
					if (utteranceIntervals.get(assumedTID) == null)
					{
						utteranceIntervals.put(assumedTID,new IntervalSet<>());
					}
					IntervalSet<String> tierUtterancesIntervalSet = utteranceIntervals.get(assumedTID);
					
					String entityPublicErrorString = getEntityPublicErrorString(eid,fid);
					
					//Text-only entities are skipped
					boolean textOnly = SS4Util.readChildren(eEl,"ITEM").anyMatch(iEl -> ((String) SS4Util.readOpt(iEl, "TEXT_ONLY").orElse("F")).equals("T"));
					
					// An entity is text-only if any item has TEXT_ONLY "T"; a missing attribute
					// counts as "F".
					if (textOnly)
						return;
					
					//Just using the first and last items of an entity as the provisional representation of its extents, allowing later code to do the finetuning.
					
					List<Element> items = SS4Util.readChildren(eEl,"ITEM").collect(Collectors.toList());
					
					// First and last items give the provisional span; missing times read as 0.
					Element firstItem = items.get(0);
					Element lastItem = items.get(items.size()-1);
					
					Long start = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(0L);
					Long end = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(0L);
					if (start != null && end != null)
					{
						Interval videoInterval = TimeRange.ABSOLUTE.time(start,TimeUnit.TIMESTAMP,Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end,TimeUnit.TIMESTAMP,Rounding.FLOOR));
						// Inclusive test: touching an utterance counts as overlapping.
						expect(tierUtterancesIntervalSet.testOverlap(videoInterval,Bound.INCLUSIVE).isPresent(),10125,erepr + " does not overlap with any utterance.",entityPublicErrorString + " does not overlap with any utterance.");
						
						Interval interval = TimeRange.ABSOLUTE.time(start,TimeUnit.TIMESTAMP,Rounding.FLOOR).to(TimeRange.ABSOLUTE.time(end,TimeUnit.TIMESTAMP,Rounding.FLOOR));
						
						// What add reports about overlapping ids is ignored; correctEntityOverlaps
						// works from the finished sets.
						intervals.add(eid,interval,Bound.EXCLUSIVE).ifPresent(otherIDs ->
						{
						});
					}
				});
			});
		}
	}
		
	/**
	 * For each known tier and each track other than translation, handshape and location tracks,
	 * walks neighbouring entity intervals and removes exclusive overlaps. It trims the end of the
	 * first entity's last item and the start of the second entity's first item one timestep at a
	 * time, undoing a trim that would leave the item empty. A pair still overlapping is reported
	 * and the document keeps its times.
	 */
	private void correctEntityOverlaps()
	{
		// Tiers come from tierPartitionMap, so entities grouped under a null tier are not visited.
		for (String tierID : tierPartitionMap.keySet())
		{
			for (String fid : trackElements.keySet())
			{
				//Tracks skipped by the overlap check
				if (fid.equals("30000") ||fid.equals("1000") || fid.equals("2000") || fid.equals("25000") || fid.equals("25001"))continue;
				
				// Every known tier has a map from populateEntityIntervals; a track with no
				// entities in this tier has no set and is skipped.
				HashMap<String,IntervalSet<String>> segmentTierMap = entityIntervals.get(tierID);
				IntervalSet<String> fieldIntervalSet = segmentTierMap.get(fid);
				if (fieldIntervalSet == null)continue;
				ArrayList<String> uids = fieldIntervalSet.getKeys();
				ArrayList<Interval> intervals = fieldIntervalSet.getIntervals();
				if (uids.size() != intervals.size()) return; //Keys and intervals out of step: stop
				for (int index2 = 1; index2 < uids.size(); index2++)
				{
					int index1 = index2 - 1;
					
					Interval e1Interval = intervals.get(index1).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
					Interval e2Interval = intervals.get(index2).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
					
					String eid1 = uids.get(index1);
					String eid2 = uids.get(index2);
					
					String entityPublicErrorString1 = getEntityPublicErrorString(eid1,fid);
					String entityPublicErrorString2 = getEntityPublicErrorString(eid2,fid);
					
					// Exclusive bounds, so entities that only touch are left alone.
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
						
						// The last item of e1 is the one trimmed from the end.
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

						// The first item of e2 is the one trimmed from the start.
						Element e2FirstItem = e2items.get(0);
						Long e2FirstItemStart = (Long) SS4Util.readLongOpt(e2FirstItem, "S").orElse(0L);
						Long e2FirstItemEnd = (Long) SS4Util.readLongOpt(e2FirstItem, "E").orElse(0L);
						
						Interval e2FirstItemInterval = TimeRange.ABSOLUTE.time(e2FirstItemStart,TimeUnit.TIMESTAMP).to(TimeRange.ABSOLUTE.time(e2FirstItemEnd,TimeUnit.TIMESTAMP)).convert(TimeUnit.TIMESTAMP,Rounding.NEAREST);
						
						// Originals are kept to restore the locals when the overlap cannot be
						// removed.
						Interval e1OrigInterval = new Interval(e1Interval.t0,e1Interval.t1);
						Interval e2OrigInterval = new Interval(e2Interval.t0,e2Interval.t1);
						
						boolean e1loop = true;
						boolean e2loop = true;
						//Makes the algorithm alternate between nudging the end of e1 back and the start of e2 forward until both stop being able to move.
						boolean flip = true;
						boolean doFlip = true;
						
						// Which sides move depends on whether e1 ends and e2 starts on their main
						// items. doFlip false keeps flip at its current value; when the moving
						// side can no longer shrink, doFlip is set back and the other side is
						// switched on.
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
						
						while (e1loop || e2loop)
						{
							if (e1Interval.overlaps(e2Interval,Bound.EXCLUSIVE))
							{
								if (flip && e1loop)
								{
									// Example with timestep 1001: e1's last item [3003, 5005] and
									// e2 starting at 4004; one trim gives [3003, 4004], e1's span
									// ends at 4004, the pair only touches, and the next turn
									// writes E 4004.
									e1LastItemInterval = new Interval(e1LastItemInterval.t0,e1LastItemInterval.t1.subtract(timestep));
									// A trim that would make the item empty or reversed is undone
									// and stops e1.
									if ((e1LastItemInterval.t0.greaterThanOrEq(e1LastItemInterval.t1)))
									{
										e1LastItemInterval = new Interval(e1LastItemInterval.t0,e1LastItemInterval.t1.add(timestep));
										e1loop = false;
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
									// Same step for e2, moving its first item's start later by one
									// timestep.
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
								// Alternation happens only while doFlip is true.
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
						// Only the local intervals are restored; the pair is reported with both
						// public descriptions.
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
	 * Builds a readable description of an entity for public messages: its kind and main text, its
	 * frame span, the field name, and the utterance, tier and partition labels. Returns null for a
	 * blank FID and an empty string when nothing about the entity is known.
	 */
	private String getEntityPublicErrorString(String eid, String fid)
	{
		// A blank FID gives null rather than an empty string.
		if (isBlank(fid)) return null;
		String entityPublicErrorStr = "";
		String partitionLabel = null;
		String segmentTierLabel = null;
		String utteranceLabel = null;
		
		Element entityEl = entityElements.get(eid);
		if (entityEl != null)
		{
			// With PARENT_ENTITY_ID set, the utterance's parent node is read as the segment tier
			// and that node's parent as the partition.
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
				// Without a parent, the assumed utterance from the maps supplies the labels,
				// followed through tier and partition.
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
		
		// Start from onset, initial hold or main; end from offset, final hold or main, the same
		// widest span used for locations and sign types.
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
			
			// "Gloss" for the gloss tracks, "Entity" for others; the main text is added only when
			// non-blank.
			if (main != null)
			{
				String entityDescriptor = "Entity";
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
				
				// The span is converted to nanoseconds and then to frames with nearest rounding,
				// so the message shows frame numbers rather than ticks.
				Time startTimeInfo = TimeRange.ABSOLUTE.time(start,TimeUnit.TIMESTAMP,Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
				Time endTimeInfo = TimeRange.ABSOLUTE.time(end,TimeUnit.TIMESTAMP,Rounding.FLOOR).convert(TimeUnit.NANOSECOND);
				
				Interval intervalOrig = new Interval(startTimeInfo,endTimeInfo);
				Interval interval = intervalOrig.convert(frameTimeUnit,Rounding.NEAREST);
				if (interval != null) entityPublicErrorStr += ("(Start: " + repr("" + interval.t0.value()) + " frames, End: " + repr("" + interval.t1.value()) + " frames) ");
			}
		}
		
		String fieldName = null;
		// The name comes from the 3.3.5 scheme, or from the local field's NAME when the id is not
		// a default field.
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
		
		// Parts are appended in order, each followed by a space: kind and text, frames, field,
		// utterance, tier, partition, with each value passed through repr.
		if (isNotBlank(fieldName))
		{
			entityPublicErrorStr += ("of Field (" + repr(fieldName) + ") ");
		}
		
		if (isNotBlank(utteranceLabel))
		{
			entityPublicErrorStr += ("of Utterance (" + repr(utteranceLabel) + ") ");
		}
		// Tier and partition labels are left out only when onlyOneSegmentTier is true.
		if (isNotBlank(segmentTierLabel) && !onlyOneSegmentTier)
		{
			entityPublicErrorStr += ("of Segment Tier (" + repr(segmentTierLabel) + ") ");
		}
		if (isNotBlank(partitionLabel) && !onlyOneSegmentTier)
		{
			entityPublicErrorStr += ("of Temporal Partition (" + repr(partitionLabel) + ") ");
		}
		
		// The string ends with a trailing space whenever any part was added.
		return entityPublicErrorStr;
	}
}
