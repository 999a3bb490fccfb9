/*
 * Checks a version 3.1 collection held as a DOM Document and repairs what it can in place. Each
 * finding is recorded through addToErrors and each repair through addToModifications on the
 * returns object. validate is the only entry point: it resets the per-run maps, checks the header,
 * references, media files, graph files and local coding scheme, then indexes partitions, segment
 * tiers, utterances and tracks before running a fixed sequence of correction passes. The passes
 * share ID-keyed maps (refEntities, entityElements, entityTrackMap, itemElements, deletedEntities,
 * the tier and utterance maps and the interval sets). Earlier passes fill these maps and later
 * passes read and update them, so the call order in validate must be kept. Some conflicts in
 * participants, annotators and media files are settled by asking the user through Swing dialogs.
 */
package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.UtilityFilesXMLWriter;
import edu.bu.signstream.common.db.ss4.SS4Util;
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
import static edu.bu.signstream.common.db.ss4.SS4Util.readChildOpt;
import static edu.bu.signstream.common.db.ss4.SS4Util.readChildren;
import static edu.bu.signstream.common.db.ss4.SS4Util.readLongOpt;
import static edu.bu.signstream.common.db.ss4.SS4Util.readOpt;
import static edu.bu.signstream.common.db.ss4.SS4Util.write;
import static edu.bu.signstream.time.Rounding.FLOOR;
import static edu.bu.signstream.time.TimeRange.ABSOLUTE;
import static edu.bu.signstream.time.TimeUnit.TIMESTAMP;
import static java.util.stream.Collectors.toList;

/**
 * Stateful validator: every field below is working state for one validate call. validate
 * re-creates most of the maps when it starts. deletedEntities, newEntities, entityIntervals,
 * corrected and the two default-added flags are only initialised when the object is constructed,
 * so their contents carry over if one instance validates several documents.
 */
public class SS3_1Validator extends Validator {

    /**
     * The document under validation. validate sets it, and the correction passes use it to create
     * new REF, ENTITY and ITEM elements.
     */
    Document doc = null;

    /**
     * The SIGNSTREAM-DATABASE root, its DATABASE child and that child's WINDOW element, found in
     * this order by validate. The partition walks start from glossWindowEl and the track walks
     * start from dbEl.
     */
    Element rootEl = null;
    Element dbEl = null;
    Element glossWindowEl = null;
    /**
     * Time units per second, taken from MOVIE_TIMESCALE or from the probed frame rate numerator.
     */
    Long timebase;
    /**
     * Time units per frame, taken from PACKET_DURATION or from the frame rate denominator. The
     * overlap corrections move interval bounds by this step.
     */
    Long timestep;
    /**
     * Movie length in time units. Utterance and item times are range-checked against 0..duration.
     */
    Long duration;
    /**
     * Frame time unit at timebase/timestep frames per second, used to spread handshape and
     * location items over a gloss.
     */
    TimeUnit frameTimeUnit = null;

    // Maps an entity ID to the ID of its track
    HashMap<String, String> entityTrackMap = new HashMap<String, String>();

    /**
     * IDs removed by correctDuplicates and correctDanglingEntities. Later passes skip any entity
     * whose ID is in this set, and correctEntityIDs strips these IDs from the ENTITY-IDS lists.
     */
    HashSet<String> deletedEntities = new HashSet<String>();
    /**
     * Maps a segment tier ID to (new entity ID to track FID) for the sign type entities created in
     * validateTracks. correctEntityIDs appends them to the tier's STATEMENT-FIELD whose FIELD-ID
     * matches.
     */
    HashMap<String, HashMap<String, String>> newEntities = new HashMap<>();
    /**
     * Maps an ID to the REF element of each participant accepted by validateReferences. Its size
     * decides whether the default participant is added, and which participant a tier without
     * PARTICIPANT_ID receives.
     */
    HashMap<String, Element> participantElements = new HashMap<>();
    /**
     * Maps an ID to each accepted annotator. If it is still empty after the loop, the default
     * annotator is added.
     */
    HashMap<String, Element> annotatorElements = new HashMap<>();
    /**
     * ID-to-element maps filled by populateRefEntities. The first element seen for an ID is kept;
     * later duplicates are only reported.
     */
    HashMap<String, Element> partitionElements = new HashMap<>();
    HashMap<String, Element> tierElements = new HashMap<>();
    HashMap<String, Element> utteranceElements = new HashMap<>();

    // Relationships between objects //
    HashMap<String, String> tierPartitionMap = new HashMap<>();
    /**
     * Maps an utterance ID to the ID of its segment tier, filled by validateUtterances. It is used
     * to place created sign type entities and to label findings.
     */
    HashMap<String, String> utteranceTierMap = new HashMap<>();
    /**
     * Maps an entity ID to the segment tier whose tier-level STATEMENT-FIELD lists it.
     * Utterance-level STATEMENT-FIELDs do not feed this map, so an entity listed only there has no
     * tier here.
     */
    HashMap<String, String> entityTierMap = new HashMap<>();

    // Track Information //
    HashMap<String, Element> trackElements = new HashMap<>();

    // Entities //
    HashMap<String, Element> entityElements = new HashMap<>();
    // Items //
    HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();

    /**
     * Maps a segment tier ID to the set of its utterance intervals, keyed by utterance ID, in
     * TIMESTAMP units. correctParentEntities tests entity spans against it, and
     * correctUtteranceOverlaps corrects neighbouring utterances in it.
     */
    HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>();
    /**
     * Maps a tier ID to a field FID to the entity intervals of that field within the tier.
     * populateEntityIntervals fills it for correctEntityOverlaps.
     */
    HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals = new HashMap<>();

    /**
     * Fields declared in LOCAL-CODING-SCHEME, keyed by ID. A track FID found neither here nor in
     * the default scheme is reported as unknown.
     */
    HashMap<String, SS3Field> localSchemeFields = new HashMap<>();

    /*
     * Special 'default' entities *
     */
    private String DEFAULT_PARTICIPANT_ID = "800";
    /**
     * Values written by addDefaultParticipant. A segment tier without PARTICIPANT_ID gets
     * DEFAULT_PARTICIPANT_ID when no participant was registered.
     */
    private String DEFAULT_PARTICIPANT_FULL_NAME = "RightHandParticipant";
    private String DEFAULT_PARTICIPANT_LABEL = "RightHandParticipant";
    /**
     * Set by addDefaultParticipant so the default REF is appended at most once per instance.
     */
    private boolean addedDefaultParticipantToCollection = false;

    /**
     * Values for the REF that is appended when ANNOTATORS holds no accepted annotator.
     */
    private String DEFAULT_ANNOTATOR_ID = "200";
    private String DEFAULT_ANNOTATOR_FULL_NAME = "DefaultAnnotator";
    private String DEFAULT_ANNOTATOR_LABEL = "DefaultAnnotator";
    private boolean addedDefaultAnnotatorToCollection = false;

    /**
     * Placeholders for missing participant and annotator values. Labels are the ID followed by the
     * placeholder, so ID 7 gets 7DefaultParticipantLabel. A non-blank dominant hand other than L
     * or R becomes R.
     */
    private String PLACEHOLDER_PARTICIPANT_LABEL = "DefaultParticipantLabel";
    private String PLACEHOLDER_PARTICIPANT_FULLNAME = "DefaultParticipantFullName";
    private String PLACEHOLDER_PARTICIPANT_DOMINANT_HAND = "R";
    private String PLACEHOLDER_ANNOTATOR_LABEL = "DefaultAnnotatorLabel";

    /**
     * When true, getEntityPublicErrorString leaves out the segment tier and temporal partition
     * labels.
     */
    private boolean onlyOneSegmentTier = false;

    /*
     * Reference Elements
     */
    HashMap<String, String> refEntities = new HashMap<>();

    /**
     * Default coding scheme, fetched at the start of validate. It supplies default field
     * definitions, handshape values and field names.
     */
    SS3CodingScheme defScheme = null;

    /**
     * Running count of entities removed as dangling, reported as one summary modification.
     */
    private int corrected = 0;

    private boolean modifyFieldBodyMvmtValue = true;

    /**
     * Runs the checks and corrections in a fixed order and returns the collected findings. The run
     * stops early when the root element, DATABASE-VERSION, the DATABASE element or the WINDOW
     * element is missing, or when a sub-validator returns non-null. Otherwise every pass runs and
     * the same returns object comes back. Passes that fill maps must run before the passes that
     * read them: populateRefEntities before correctDuplicates, correctDuplicates before
     * correctDanglingEntities, and validateUtterances and validateTracks before every correction
     * that reads tiers, intervals or items.
     */
    @Override
    public SS3ValidatorConverterReturns validate(Document doc) {
        this.doc = doc;

        // A fresh returns object for each run. addToErrors and addToModifications record into it,
        // and the early exits below return it holding whatever was recorded so far.
        returns = new SS3ValidatorConverterReturns();
        returns.errors.clear();
        returns.modifications.clear();

        // Top-level Elements //
        rootEl = null;
        dbEl = null;
        glossWindowEl = null;
        // Zeroed until validateMediaFiles reads or probes the real values.
        timebase = 0L;
        timestep = 0L;
        duration = 0L;

        // Relationships between objects //
        entityTrackMap = new HashMap<>();

        // DB App Elements //
        participantElements = new HashMap<>();
        annotatorElements = new HashMap<>();
        partitionElements = new HashMap<>();
        tierElements = new HashMap<>();
        utteranceElements = new HashMap<>();

        // Relationships between objects //
        tierPartitionMap = new HashMap<>();
        utteranceTierMap = new HashMap<>();
        entityTierMap = new HashMap<>();

        // Track Information //
        trackElements = new HashMap<>();

        // Entities //
        entityElements = new HashMap<>();
        // Items //
        itemElements = new HashMap<>();

        utteranceIntervals = new HashMap<>();

        // Read once per run. validateLocalCodingScheme, correctMultiItemEntityTimes and
        // getEntityPublicErrorString look up default fields in it.
        defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();

        SS3ValidatorConverterReturns ret = null;

        // Without the root nothing else can be read, so the run stops with this single error.
        rootEl = (Element) SS4Util.readElOpt(doc, "SIGNSTREAM-DATABASE").orElse(null);
        if (!expect(rootEl != null, 10000, "Missing SIGNSTREAM-DATABASE element.", null)) { return returns; }

        // Only presence is required here. validateHeader compares the value with 3.1 and reports a
        // different version without stopping.
        String version = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);
        if (!expect(isNotBlank(version), 10001, "Database missing DATABASE-VERSION.", null)) { return returns; }

        // Each sub-validator returns null to let the run continue. validateHeader,
        // validateReferences and validateGraphFiles return null on every path. validateMediaFiles
        // returns the returns object when MEDIA-FILES is absent or the movie cannot be located.
        ret = validateHeader();
        if (ret != null) { return ret; }

        ret = validateReferences();
        if (ret != null) { return ret; }

        ret = validateMediaFiles();
        if (ret != null) { return ret; }

        ret = validateGraphFiles();
        if (ret != null) { return ret; }

        // Must run before validateTracks, which treats a track FID as known when it appears in
        // localSchemeFields or in the default scheme.
        validateLocalCodingScheme();

        // DATABASE and WINDOW are required because every later pass walks TRACKS under dbEl or
        // TEMPORAL-PARTITIONS under glossWindowEl.
        dbEl = (Element) SS4Util.readChildOpt(rootEl, "DATABASE").orElse(null);
        if (!expect(dbEl != null, 10002, "Missing DATABASE element.", null)) { return returns; }

        glossWindowEl = (Element) SS4Util.readChildOpt(dbEl, "WINDOW").orElse(null);
        if (!expect(glossWindowEl != null, 10003, "Missing WINDOW element.", null)) { return returns; }

        // Index phase. refEntities must exist before correctDuplicates, which judges each ENTITY
        // by the FIELD-ID that refEntities gives its ID. correctDanglingEntities needs both
        // refEntities and the track maps that correctDuplicates builds.
        populateRefEntities();
        correctDuplicates();
        correctDanglingEntities();

        // validateUtterances fills the tier, utterance and entity-to-tier maps and the utterance
        // intervals. validateTracks then fills itemElements and creates missing sign type
        // entities.
        ret = validateUtterances();
        if (ret != null) { return ret; }

        ret = validateTracks();
        if (ret != null) { return ret; }

        // Dependent repairs, in order: back-references and wrong-hand references, two-handed sign
        // types, unknown location regions, utterance refs, gloss pair checks, dependent item
        // times, and finally a report of reversed item times.
        correctDepdendentsProperties();
        correctSignTypesOrTwoHanded();
        correctRemoveInvalidLocationEntities();
        correctParentEntities();
        validateAndCorrectDependents();
        correctMultiItemEntityTimes();
        validateReversedItemTimes();

        // Cleanup phase. ENTITY-IDS lists drop deleted IDs and gain created ones, utterance
        // overlaps are corrected, and utterance refs are recomputed against the corrected
        // intervals.
        correctEntityIDs();
        correctUtteranceOverlaps();
        correctParentEntities();
        correctTranslations();
        // Entity intervals are collected only now, after the utterance and ID corrections, and
        // correctEntityOverlaps then trims neighbouring entities. The second
        // correctMultiItemEntityTimes re-spreads dependent items over gloss bounds that the
        // trimming may have moved.
        populateEntityIntervals();
        correctEntityOverlaps();
        correctMultiItemEntityTimes();

        return returns;
    }

    /**
     * Checks the root attributes. No finding here stops the run: the method returns null on every
     * path.
     */
    private SS3ValidatorConverterReturns validateHeader() {

        // check SIGNSTREAM-VERSION
        expect(SS4Util.readOpt(rootEl, "SIGNSTREAM-VERSION"), 10004, "Database missing SIGNSTREAM-VERSION", null);
        String dbVersion = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);

        if (expect(dbVersion != null, 10001, "Database missing DATABASE-VERSION.", null)) {
            // Only reached when a version was read, so equals runs on a non-null value; a version
            // other than 3.1 is reported and the run goes on.
            expect(dbVersion.equals("3.1"), 10005, "Unexpected DATABASE-VERSION " + dbVersion, null);
        }
        expect(SS4Util.readOpt(rootEl, "EXCERPT"), 10006, "Database missing EXCERPT.", null);
        expect(SS4Util.readOpt(rootEl, "EXCERPT_NUMBER"), 10007, "Database missing EXCERPT_NUMBER.", null);
        return null;
    }


    /**
     * Appends to participantsEl a REF holding the default participant's ID and names, dominant
     * hand R, and fixed background values. Returns true only on the first call for this instance;
     * later calls add nothing and return false.
     */
    private boolean addDefaultParticipant(Element participantsEl) {
        if (addedDefaultParticipantToCollection) {
            return false;
        }

        Element newParticipantEl = doc.createElement("REF");
        SS4Util.write(newParticipantEl, "BACKGROUND", "");
        SS4Util.write(newParticipantEl, "COMMENTS", "");
        SS4Util.write(newParticipantEl, "DOMINANT_HAND", "R");
        SS4Util.write(newParticipantEl, "FULL_NAME", DEFAULT_PARTICIPANT_FULL_NAME);
        SS4Util.write(newParticipantEl, "GENDER", "M");
        SS4Util.write(newParticipantEl, "ID", DEFAULT_PARTICIPANT_ID);
        SS4Util.write(newParticipantEl, "LABEL", DEFAULT_PARTICIPANT_LABEL);
        SS4Util.write(newParticipantEl, "NATIVE_LANGUAGE", "ASL");
        SS4Util.write(newParticipantEl, "PARENT_INFO", "");
        SS4Util.write(newParticipantEl, "YEAR_OF_BIRTH", "");
        participantsEl.appendChild(newParticipantEl);

        // Registering the default ID makes participantElements non-empty, so later size checks see
        // one participant.
        participantElements.put(DEFAULT_PARTICIPANT_ID, participantsEl);

        addedDefaultParticipantToCollection = true;
        return true;
    }


	/**
	 * Validates the REFERENCES section of a collection in place on the DOM. It records findings
	 * through addToErrors and addToModifications, and asks the user through Swing dialogs when two
	 * definitions of one id conflict.
	 */
	// Checks the REFERENCES section of a collection: participants and annotators are validated,
	// duplicates are reconciled, and missing values receive placeholders.
	private SS3ValidatorConverterReturns validateReferences() {

		// REFERENCES
		Element refsEl = SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);
		// Participants and annotators are read only when REFERENCES exists. Without it, neither
		// list is checked and no default participant or annotator is added here.
		if (expect(refsEl != null, 10008, "Missing REFERENCES element.", null)) {
			// Both libraries come from the singleton manager and hold the local and global
			// definitions. isLocalParticipant tells which of the two sets a matched ID came from.
			ParticipantsLibrary participantsLibrary = SS3Singleton.getManager().getLoadedParticipantsLibrary();
			ParticipantsLibrary annotatorsLibrary = SS3Singleton.getManager().getLoadedAnnotatorsLibrary();

			// REFERENCES/PARTICIPANTS
			Element participantsEl = SS4Util.readChildOpt(refsEl, "PARTICIPANTS").orElse(null);
			// Each participant REF passes in order through these steps: a blank-ID drop, a
			// duplicate check against participants already registered from this file, a comparison
			// with the library entry of the same ID, and checks on label, full name and dominant
			// hand.
			if (expect(participantsEl != null, 10009, "Missing PARTICIPANTS element.", null)) {

				// REFs rejected by the duplicate checks are gathered here and removed after the
				// loop. The loop walks a list collected up front, so changes to the live child
				// list do not disturb it.
				ArrayList<Element> participantsToDelete = new ArrayList<Element>();

				//read list of participants
				for(Element pEl: SS4Util.readChildren(participantsEl, "REF").collect(Collectors.toList())) {
					// Readable name for messages, built from the LABEL attribute.
					String repr = "Participant " + repr(pEl, "LABEL");
					String id = SS4Util.readOpt(pEl, "ID").orElse(null);
					
					// A participant without an ID is removed at once and never registered, so no
					// later step can match it.
					if (isBlank(id)) {
						addToModifications(20000,
								"Participant with missing ID was dropped.",
								null);
						participantsEl.removeChild(pEl);
						continue;
					}

					//get participant basic info
					String label = SS4Util.readOpt(pEl, "LABEL").orElse(null);
					String name = SS4Util.readOpt(pEl, "FULL_NAME").orElse(null);
					String domHand = SS4Util.readOpt(pEl, "DOMINANT_HAND").orElse(null);

					//check if collection file contains duplicate participant entries
					if (participantElements.containsKey(id)) {
						
						// The earlier REF with this ID, registered by a previous iteration.
						Element existingParticipantEl = participantElements.get(id);
						
						//check if existing particpant duplicate differs in label/name/domHand from this
						boolean different = false;
						// Two versions count as different when, for any of label, full name or
						// dominant hand, the earlier value is non-blank and differs from the new
						// one, or the earlier value is blank and the new one is not. So an earlier
						// A against a new null differs, while blank against blank does not.
						String existingLabel = SS4Util.readOpt(existingParticipantEl, "LABEL").orElse(null);
						String existingName = SS4Util.readOpt(existingParticipantEl, "FULL_NAME").orElse(null);
						String existingDomHand = SS4Util.readOpt(existingParticipantEl, "DOMINANT_HAND").orElse(null);
						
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
							// An exact duplicate is scheduled for removal and skipped here, so it
							// reaches neither the library checks nor participantElements.
							addToModifications(20002,
									 "Participant " + id + " had completely duplicated information as another participant and it was removed.",
									 null);
							participantsToDelete.add(pEl);
							continue;
						}
						else {
							
							// A differing duplicate is reported, and the user picks which version
							// to keep.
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
							
							// With YES_NO_OPTION and a custom options array, the dialog returns
							// the chosen option's index, so Version 1 (index 0) equals YES_OPTION.
							// Version 2 gives 1 and closing the dialog gives CLOSED_OPTION; both
							// land in the else branch.
							int optionType = JOptionPane.YES_NO_OPTION; 
							int messageType = JOptionPane.ERROR_MESSAGE;
							
							String[] options = {"Version 1", "Version 2"};

							// Version 1 is the REF in hand (pEl) and Version 2 is the earlier one.
							// Whichever branch runs, execution continues to the library checks,
							// and pEl is then registered in place of the earlier entry.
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
								// Without a display no choice is made, and neither REF is
								// scheduled for removal.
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
							
							// Local library entry. If it differs from the collection's version by
							// the same three-field rule, the user picks a side. Choosing the
							// collection rewrites and saves the local library; choosing the local
							// entry rewrites this REF.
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

										// The library object is updated in memory and then saved.
										// A failed save is logged, and the modification below is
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

										 // The REF is rewritten from the local entry. The label,
										 // name and hand variables keep the values first read from
										 // the collection, and the placeholder checks below use
										 // those values.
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
									// Without a display, both versions stay as they are.
									System.out.println("");
								}
							} // end different = true	
						}

						//duplicate id exists in global participants
						else {

							// Global library entry. When it differs, the user is only informed,
							// and the REF is rewritten with the global values; the global library
							// itself is left unchanged.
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

								// The rewrite follows the dialog inside the same try, so when no
								// display is available the REF keeps its collection values.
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

						// The placeholder label is the ID followed by
						// PLACEHOLDER_PARTICIPANT_LABEL, so each participant keeps a distinct
						// label.
						addToModifications(20006,
								"Participant " + id + " was missing a label and was set to " + repr(id+PLACEHOLDER_PARTICIPANT_LABEL),
								"A participant was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_PARTICIPANT_LABEL));
					}

					//check existance of participant fullname
					if (!expect(isNotBlank(name), 10014, "Participant " + id + " missing FULL_NAME.", "A participant is missing a full name.", false)) {

						// The full name placeholder is written as the bare constant, without the
						// ID prefix that labels get.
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

						// Only a non-blank value other than L or R is replaced with R. A blank
						// dominant hand is left blank and not reported.
						addToModifications(20008,
								"Participant " + id + " was missing a dominant hand value and was set to " + repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND),
								repr + " was missing a setting for dominant hand, so it was given the dominant hand: " + repr(PLACEHOLDER_PARTICIPANT_DOMINANT_HAND));
					}


					//put current participant in hashmap
					participantElements.put(id, pEl);

				}//end for each participant read in
				
				//delete all dead elements
				for(Element e: participantsToDelete) {
					// Removal happens after the loop, once every duplicate decision is known.
					participantsEl.removeChild(e);	
				}
				

				//add default participant (if needed)
				if (participantElements.size() == 0) {
					// The default participant is added only when the loop registered no REF at
					// all.
					addDefaultParticipant(participantsEl);
					
					String str =  "The default participant "  + repr(DEFAULT_PARTICIPANT_LABEL) + " was added because there were none existing.";
					addToModifications(20009,
							str,
							str);
				}
				
			}//end participants element test

			// REFERENCES/ANNOTATORS
			Element annotatorsEl = SS4Util.readChildOpt(refsEl, "ANNOTATORS").orElse(null);
			// Annotators go through the same steps as participants, with LABEL as the only
			// compared value.
			if (expect(annotatorsEl != null, 10016, "Missing ANNOTATORS element.", null)) {

				ArrayList<Element> annotatorsToDelete = new ArrayList<Element>();
				
				//read list of annotators
				for(Element aEl: SS4Util.readChildren(annotatorsEl, "REF").collect(Collectors.toList())) {
					
					// Annotator messages name the REF by its ID rather than by its label.
					String repr = "Annotator " + repr(aEl, "ID");

					String id = SS4Util.readOpt(aEl, "ID").orElse(null);
					
					// Unlike a participant, an annotator without an ID is skipped but not removed
					// from the document.
					if (isBlank(id)) {
						addToModifications(20010,
								"Annotator with missing ID was dropped.",
								null);
						continue;
					}

					String label = SS4Util.readOpt(aEl, "LABEL").orElse(null);

					//check if collection file contains duplicate annotator entries
					if (annotatorElements.containsKey(id)) {
						
						Element existingAnnotatorEl = annotatorElements.get(id);
						
						//check if existing annotator duplicate differs in label from this
						boolean different = false;
						// The same difference rule as for participants, applied to LABEL alone.
						String existingLabel = SS4Util.readOpt(existingAnnotatorEl, "LABEL").orElse(null);

						
						if(isNotBlank(existingLabel) && !existingLabel.equals(label)) {
							different = true;
						} 
						else if (isBlank(existingLabel) && isNotBlank(label)) {
							different = true;
						}
						
						//if different -> display a warning to the user
						if (!different) {
							// Exact duplicates are scheduled for removal and skipped.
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

							// Option 0 (Version 1) keeps the REF in hand and schedules the earlier
							// one for removal; any other result keeps the earlier one.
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
								// Without a display no choice is made, and both REFs stay.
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

							// A local annotator with a different label is settled by the user, as
							// for participants. Choosing the collection saves the annotators
							// library.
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

										// Only the label is copied into the library entry before
										// saving.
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

										 // The collection REF takes the local label.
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

							// A global annotator with a different label overwrites the collection
							// label after an informational dialog.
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

								// The overwrite comes after the dialog inside the try, so it is
								// skipped when no display is available.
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

						// The placeholder is the ID followed by PLACEHOLDER_ANNOTATOR_LABEL.
						addToModifications(20016,
								"Annotator " + id + " was missing a label and was set to " + repr(id+PLACEHOLDER_ANNOTATOR_LABEL),
								"An annotator was missing a label, so it was given the label of: " + repr(id+PLACEHOLDER_ANNOTATOR_LABEL));
					}

					//put current annotator in hashmap
					annotatorElements.put(id, aEl);
				}
				
				//delete all dead elements
				for(Element e: annotatorsToDelete) {
					// Deferred removals, as for participants.
					annotatorsEl.removeChild(e);	
				}

				// add default annotator (if needed)
				if (annotatorElements.size() == 0) {
					// The default annotator carries only ID and LABEL, and it is not registered in
					// annotatorElements.
					Element newAnnotatorEl = doc.createElement("REF");

					SS4Util.write(newAnnotatorEl, "ID", DEFAULT_ANNOTATOR_ID);

					SS4Util.write(newAnnotatorEl, "LABEL", DEFAULT_ANNOTATOR_LABEL);

					// Records that the default annotator now exists in this document.
					addedDefaultAnnotatorToCollection = true;

					annotatorsEl.appendChild(newAnnotatorEl);
					
					
					String str =  "The default annotator "  + repr(DEFAULT_ANNOTATOR_LABEL) + " was added because there were none existing.";
					addToModifications(20017,
							str,
							str);
				}
			}//end annotators element test
		}//end references element test

		return null;
	}
	
	

	

	/**
	 * Reads the movie timing attributes from MEDIA-FILES. If any of them is missing or zero, it
	 * probes the first media file with GStreamer. The values go into the timebase, timestep and
	 * duration fields, and each MEDIA-FILE's ID and PATH are then validated. Returns the returns
	 * object to stop validate when MEDIA-FILES is absent or the movie cannot be found, and null
	 * otherwise.
	 */
	private SS3ValidatorConverterReturns validateMediaFiles() {

		Element mediaFilesEl = SS4Util.readChildOpt(rootEl, "MEDIA-FILES").orElse(null);
		// IDs seen so far, used only to detect duplicate media file IDs.
		var medias = new HashMap<String, Element>();

		if (expect(mediaFilesEl != null, 10021, "Missing MEDIA-FILES element.", null)) {

			Long timebase = SS4Util.readLongOpt(mediaFilesEl, "MOVIE_TIMESCALE").orElse(null);
			Long timestep = SS4Util.readLongOpt(mediaFilesEl, "PACKET_DURATION").orElse(null);
			Long duration = SS4Util.readLongOpt(mediaFilesEl, "MOVIE_DURATION").orElse(null);

			// Zero counts as missing, so a timescale, packet duration or movie duration of 0 also
			// triggers the probe.
			boolean missingTimebase = timebase == null || timebase == 0;
			boolean missingTimestep = timestep == null || timestep == 0;
			boolean missingDuration = duration == null || duration == 0;

			// The guard checks for any child node. The first MEDIA-FILE element is then taken for
			// granted by findFirst().get().
			if ((missingTimebase || missingTimestep || missingDuration) && mediaFilesEl.hasChildNodes()) {

				String mediaFilePath = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get().getAttribute("PATH");
				// PATH is read as an attribute of the first MEDIA-FILE.
				File file = new File(mediaFilePath);
				// When that path does not exist, the user is asked to locate the movie.
				if (!file.exists()) {

					File origFile = file;
					// Keeps prompting until the user selects a file that exists or cancels.
					while (file == null || !file.exists()) {
						// The message is shown before each attempt. The loop ends when the
						// selected file exists or when selectFile returns null.
						JOptionPane.showMessageDialog(null, "The collection contains invalid movie file properties, however SignStream could not locate the\nmovie file on your system to update this information.\n\nAfter pressing OK, please locate the following movie file in the selection dialog:\n\n\"" + origFile + "\"", "Error Correction", JOptionPane.INFORMATION_MESSAGE);
						file = UserInterfaceUtil.selectFile(null, origFile, null, UserInterfaceUtil.VIDEO_FILES_FILTER, "Locate " + origFile.getName());
						if (file == null) break;
					}
					// With still no usable file, each missing value is reported and validate
					// stops, since the frame conversions later need all three values.
					if (file == null || !file.exists()) {
						if (missingTimebase) {
							addToErrors(10022, "Media files missing MOVIE_TIMESCALE.", null);
						}
						if (missingTimestep) {
							addToErrors(10023, "Media files missing PACKET_DURATION.", null); 
						}
						if (missingDuration) {
							addToErrors(10024, "Media files missing MOVIE_DURATION.", null);
						}

						return returns;
					}
					else {
						Element firstMediaElement = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get();
						// The located path replaces PATH, so the document points at the file that
						// is probed below.
						SS4Util.write(firstMediaElement, "PATH", file.getAbsolutePath());
					}
				}

				//probe for video info
				HashMap<String, Object> caps = GstProbe.probe(file.toURI(), "video/x-raw");
				Fraction fr = (Fraction) caps.get("framerate");
				Duration dur = (Duration) caps.get("duration");

				// The frame rate fraction gives the units. For 30000/1001 fps, timestep is 1001
				// units per frame and timebase is 30000 units per second, about 29.97 frames per
				// second.
				timestep = (long) fr.getDenominator(); //#time units per frame
				timebase = (long) fr.getNumerator(); //#time units per second
				double framerate = (double)timebase / timestep; //#frames per second

				// The duration is converted to whole frames, rounded down, and then to time units.
				// A 10 s movie at 30000/1001 is 299.7 frames, floored to 299, giving a duration of
				// 299 × 1001 = 299299.
				TimeUnit unit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, framerate);
				duration = dur.as(unit, Rounding.FLOOR) * timestep;

				// All three values are overwritten with the probed ones and all three are
				// reported, even if only one was missing. Timescale and packet duration are stored
				// as int; the duration is written as a long.
				SS4Util.writeLong(mediaFilesEl, "MOVIE_TIMESCALE", timebase.intValue());
				SS4Util.writeLong(mediaFilesEl, "PACKET_DURATION", timestep.intValue());
				SS4Util.writeLong(mediaFilesEl, "MOVIE_DURATION", duration);

				addToModifications(20018, "MOVIE_TIMESCALE recalculated to " + repr(timebase+"") + " because timescale, duration, and duration were blank.", null);
				addToModifications(20019, "PACKET_DURATION recalculated to " + repr(timestep+"") + " because timescale, duration, and duration were blank.", null);
				addToModifications(20020, "MOVIE_DURATION recalculated to " + repr(duration+"") + " because timescale, duration, and duration were blank.", null);

			}

			// Whether read or probed, the values go to the fields that later passes use.
			this.timebase = timebase;
			this.timestep = timestep;
			this.duration = duration;

			// Also pushes the time scale into the video zoomer's coordinate converter, a shared UI
			// component.
			SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().setTimeScale(this.timebase, this.timestep, this.duration);

			// Frames per second from the stored values, e.g. 30000/1001 ≈ 29.97.
			frameTimeUnit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, (double)this.timebase/this.timestep);

			var mEls = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE");
			// Each MEDIA-FILE needs a non-blank, unique ID and a PATH that Path.of accepts.
			// Findings are recorded but never stop the run.
			mEls.forEach(mEl-> {
				var repr = "Media file " + repr(mEl, "ID");

				var id = SS4Util.readOpt(mEl, "ID").orElse(null);
				expect(isNotBlank(id), 10025, "Media file missing ID.", null);
				expect(!medias.containsKey(id), 10026, repr + " has duplicate ID.", null);

				var path = SS4Util.readOpt(mEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10027, repr + " missing PATH.", null);
				test(()->Path.of(path), 10028, repr + " has invalid PATH.", null);

				// The element is stored even when its ID is blank or already present, replacing
				// the earlier entry.
				medias.put(id, mEl);
			});
		}
		else
			return returns;

		return null;
	}

	/**
	 * Checks GRAPH-FILES when the section is present: each GRAPH-FILE needs a unique ID, a NAME
	 * and a PATH that Path.of accepts. The section itself is optional, and the method returns null
	 * on every path.
	 */
	private SS3ValidatorConverterReturns validateGraphFiles() {

		Element graphFilesEl = SS4Util.readChildOpt(rootEl, "GRAPH-FILES").orElse(null);
		var graphs = new HashMap<String, Element>();

		if (graphFilesEl != null) {

			var gEls = SS4Util.readChildren(graphFilesEl, "GRAPH-FILE");
			gEls.forEach(gEl-> {
				var repr = "Graph file " + repr(gEl, "ID");

				var id = SS4Util.readOpt(gEl, "ID").orElse(null);
				expect(isNotBlank(id), 10029, "Graph file missing ID.", null);
				expect(!graphs.containsKey(id), 10030, repr + " has duplicate ID.", null);

				expect(SS4Util.readOpt(gEl, "NAME"), 10031, repr + " missing NAME.", null);

				var path = SS4Util.readOpt(gEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10032, repr + " missing PATH.", null);
				test(()->Path.of(path), 10033, repr + " has invalid PATH.", null);

				graphs.put(id, gEl);
			});
		}

		return null;
	}

	/**
	 * Rebuilds localSchemeFields from LOCAL-CODING-SCHEME/FIELDS. A field whose ID is absent from
	 * the default scheme is fully local: it must declare a TYPE from
	 * Constants.EDITABLE_TYPE_VALUES and a GROUP from Constants.VALID_GROUP_VALUES, and each of
	 * its values needs a LABEL and a NAME. A field that shadows a default field may not carry TYPE
	 * or GROUP, and the FIELD-ATTRIBUTE holding one is removed from the document.
	 */
	private void validateLocalCodingScheme() {
		Element localSchemeEl = SS4Util.readChildOpt(rootEl, "LOCAL-CODING-SCHEME").orElse(null);

		// Cleared each run, so validateTracks sees only this document's local fields.
		localSchemeFields = new HashMap<String, SS3Field>();

		if (expect(localSchemeEl != null, 10034, "Missing LOCAL-CODING-SCHEME element.", null)) {

			Element fieldsEl = SS4Util.readChildOpt(localSchemeEl, "FIELDS").orElse(null);

			if (fieldsEl != null) {
				for (Element fieldEl : SS4Util.readChildren(fieldsEl, "FIELD").collect(Collectors.toCollection(ArrayList::new))) {

					var repr = "Local coding scheme field " + repr(fieldEl, "ID");

					String fieldID = SS4Util.readOpt(fieldEl, "ID").orElse(null);
					// A field without an ID is skipped with no finding.
					if (fieldID != null) {

						SS3Field localField = new SS3Field();
						localField.setId(fieldID);
						// Registered before its attributes are read, so the track check treats the
						// ID as known even if its attributes fail validation.
						localSchemeFields.put(fieldID, localField);

						var fullyLocalField = false;

						SS3Field defField = defScheme.getField(fieldID);

						// Fully local means the default scheme has no field with this ID.
						if (defField == null)
							fullyLocalField = true;

						var fullyLocalTypeDefined = false;
						var fullyLocalGroupDefined = false;

						Element fieldAttributesEl = SS4Util.readChildOpt(fieldEl, "FIELD-ATTRIBUTES").orElse(null);


						if (fieldAttributesEl != null) {

							// Attributes may be spread over several FIELD-ATTRIBUTE elements. For
							// NAME, LABEL and PREFIX, the last non-blank value read wins.
							for (Element fieldAttributeEl : SS4Util.readChildren(fieldAttributesEl, "FIELD-ATTRIBUTE").collect(Collectors.toCollection(ArrayList::new))) {

								var name = SS4Util.readOpt(fieldAttributeEl, "NAME").orElse(null);
								if (isNotBlank(name)) {
									localField.setName(name);
								}

								var label = SS4Util.readOpt(fieldAttributeEl, "LABEL").orElse(null);
								if (isNotBlank(label)) {
									localField.setLabel(label);
								}

								var prefix = SS4Util.readOpt(fieldAttributeEl, "PREFIX").orElse(null);
								if (isNotBlank(prefix)) {
									localField.setPrefix(prefix);
								}

								var type = SS4Util.readOpt(fieldAttributeEl, "TYPE").orElse(null);
								if (isNotBlank(type)) {

									if (fullyLocalField) {
										fullyLocalTypeDefined = true;

										if (!Constants.EDITABLE_TYPE_VALUES.contains(type))
											addToErrors(10128, repr + " has an invalid TYPE.", null);
									}
									else {
										addToErrors(10130, "Local coding scheme field ID is originally a default field and was saved with a TYPE, which is invalid", null, false);
										// The whole FIELD-ATTRIBUTE element carrying TYPE is
										// removed, including any other attributes it holds.
										// Iteration continues over the list collected before the
										// loop.
										fieldAttributesEl.removeChild(fieldAttributeEl);

										addToModifications(20092, repr + " had TYPE removed as it should not be possible to edit.", null);
									}
									// The TYPE is still recorded on localField even when it was
									// removed from the document.
									localField.setType(type);
								}

								var group = SS4Util.readOpt(fieldAttributeEl, "GROUP").orElse(null);
								if (isNotBlank(group)) {

									if (fullyLocalField) {
										fullyLocalGroupDefined = true;

										if (!Constants.VALID_GROUP_VALUES.contains(group)) 
											addToErrors(10129, repr + " has an invalid GROUP.", null);

									}
									else {
										addToErrors(10131, "Local coding scheme field ID is originally a default field and was saved with a GROUP, which is invalid", null, false);
										fieldAttributesEl.removeChild(fieldAttributeEl);

										addToModifications(20093, repr + " had GROUP removed as it should not be possible to edit.", null);
									}
									localField.setGroup(group);
								}
							}

							// Checked only when FIELD-ATTRIBUTES exists; a fully local field
							// without that element gets no report of a missing TYPE or GROUP.
							if (fullyLocalField && !fullyLocalTypeDefined)
								addToErrors(10035, repr + " missing TYPE.", null);

							if (fullyLocalField && !fullyLocalGroupDefined)
								addToErrors(10036, repr + " missing GROUP.", null);

						}

						Element fieldValuesEl = SS4Util.readChildOpt(fieldEl, "FIELD-VALUES").orElse(null);

						if (fieldValuesEl != null) {

							// Value IDs seen so far within this field, for the duplicate check.
							HashMap<String, Element> values = new HashMap<>();

							for (Element fieldValueEl : SS4Util.readChildren(fieldValuesEl, "FIELD-VALUE").collect(Collectors.toCollection(ArrayList::new))) {
								var vrepr = repr + " value " + repr(fieldValueEl, "ID");

								String vid = SS4Util.readOpt(fieldValueEl, "ID").orElse(null);

								// track whether a fully local field value defines a label and a name
								var fullyLocalFieldValueLabelDefined = false;
								var fullyLocalFieldValueNameDefined = false;

								// Value IDs must be non-blank and unique within their field,
								// whether the field is fully local or shadows a default one.
								expect(isNotBlank(vid), 10037, repr + " value missing ID.", null);
								expect(!values.containsKey(vid), 10038, vrepr + " has duplicate ID.", null);

								Element fieldValueAttributesEl = SS4Util.readChildOpt(fieldValueEl, "FIELD-VALUE-ATTRIBUTES").orElse(null);

								if (fieldValueAttributesEl != null) {

									for (Element fieldValueAttributeEl : SS4Util.readChildren(fieldValueAttributesEl, "FIELD-VALUE-ATTRIBUTE").collect(Collectors.toCollection(ArrayList::new))) {

										var label = SS4Util.readOpt(fieldValueAttributeEl, "LABEL").orElse(null);
										if (isNotBlank(label)) {
											if (fullyLocalField) {
												fullyLocalFieldValueLabelDefined = true;
											}
										}

										var name = SS4Util.readOpt(fieldValueAttributeEl, "NAME").orElse(null);
										if (isNotBlank(name)) {
											if (fullyLocalField) {
												fullyLocalFieldValueNameDefined = true;
											}
										}
									}

									// LABEL and NAME are required only for values of fully local
									// fields, and they are checked only when
									// FIELD-VALUE-ATTRIBUTES exists.
									if (fullyLocalField && !fullyLocalFieldValueLabelDefined)
										addToErrors(10039, vrepr + " missing LABEL.", "A local field value for field " + localField.getName() + " is missing a label.");

									if (fullyLocalField && !fullyLocalFieldValueNameDefined)
										addToErrors(10040, vrepr + " missing NAME.", "A local field value for field " + localField.getName() + " is missing a name.");

								}

								values.put(vid, fieldValueEl);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Walks every TEMPORAL-PARTITION, its SEGMENT-TIERs and their SEGMENT-TIER-UTTERANCEs,
	 * registering each by ID in partitionElements, tierElements and utteranceElements. Duplicate
	 * IDs and missing labels are reported, and the first element seen for an ID wins.
	 */
	private void populateRefEntities() {

		// refEntities maps every ID in the ENTITY-IDS of tier-level and utterance-level
		// STATEMENT-FIELDs to that field's FIELD-ID. It is rebuilt each run. An entity with no
		// entry counts as dangling, and a track whose FID differs from the entry holds a duplicate
		// copy.
		refEntities = new HashMap<>();

		Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
			var partitionEls = SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION");


			partitionEls.forEach(partitionEl -> {

				var repr = "Partition " + repr(partitionEl, "LABEL");
				var internal_repr = "Partition " + repr(partitionEl, "ID");

				var pid = SS4Util.readOpt(partitionEl, "ID").orElse(null);
				if (expect(isNotBlank(pid), 10042, "Partition missing ID.", null)) {
					// A duplicate partition ID keeps the first element; the later one is only
					// reported.
					if (expect(!partitionElements.containsKey(pid), 10043, internal_repr + " has duplicate ID.", repr + " has duplicate ID.")) {
						partitionElements.put(pid, partitionEl);
					}
				}

				expect(SS4Util.readOpt(partitionEl, "LABEL"), 10044, internal_repr + " missing LABEL.", "A temporal partition is missing a label.");

				var tierEls = SS4Util.readChildren(partitionEl, "SEGMENT-TIER");

				tierEls.forEach(tierEl -> {

					var trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
					var internal_trepr = internal_repr + " Segment Tier " + repr(tierEl, "ID");

					var tid = SS4Util.readOpt(tierEl, "ID").orElse(null);
					if (expect(isNotBlank(tid), 10045, internal_repr + " segment tier missing ID.", repr + " Segment Tier missing ID.")) {
						if (expect(!tierElements.containsKey(tid), 10046, internal_trepr + " has duplicate ID.", trepr + " has duplicate ID.")) {
							tierElements.put(tid, tierEl);
						}
					}

					// Prefix for the public message; it stays null when the partition has no
					// LABEL.
					String partition = null;
					var partitionLabel = SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
					if (partitionLabel != null) 
						partition = "Temporal Partition (" + partitionLabel + ") ";

					expect(SS4Util.readOpt(tierEl, "LABEL"), 10047, internal_trepr + " missing LABEL.", partition + "A segment tier is missing a label.");

					SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {

						var srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
						var internal_srepr = internal_trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");

						var fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
						expect(isNotBlank(fid), 10048, internal_trepr + " statement field has missing ID.", trepr + " statement field has missing ID.");

						String eids;
						// ENTITY-IDS must be present. An empty string is allowed and means the
						// field lists no entities.
						if (expect((eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null)) != null, 10049, internal_srepr + " missing ENTITY-IDS attribute.", srepr + " missing ENTITY-IDS.")) {

							// ENTITY-IDS is a comma-plus-space list: "12, 15" maps both 12 and 15
							// to this FIELD-ID. The empty check is needed because splitting an
							// empty string yields one empty ID.
							if (!eids.equals(""))
								for (var eid : eids.split(", ")) {
									var existingFID = refEntities.get(eid);
									// An ID listed again under the same FIELD-ID is accepted
									// silently. An ID listed under a different FIELD-ID is
									// reported and keeps its first mapping.
									if (expect(existingFID == null || existingFID.equals(fid), 10050, "Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr + " already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value", "Duplicate entityID {ID=" + eid + "} detected in: " + srepr + " already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value."))
										refEntities.put(eid, fid);
								}
						}
					});


					SS4Util.readChildren(tierEl, "SEGMENT-TIER-UTTERANCE").forEach(utteranceEl -> {

						// Utterances are named by LABEL with their S and E values in the public
						// message.
						var urepr = "Utterance " + repr(utteranceEl, "LABEL", "S", "E");
						var internal_urepr = internal_trepr + " Utterance " + repr(utteranceEl, "ID");

						var uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);
						if (expect(isNotBlank(uid), 10051, internal_trepr + " utterance missing ID.", trepr + " utterance missing ID.")) {
							if (expect(!utteranceElements.containsKey(uid), 10052, internal_urepr + " has duplicate ID.", urepr + " has duplicate ID.")) {
								utteranceElements.put(uid, utteranceEl);
							}
						}

						expect(SS4Util.readOpt(utteranceEl, "LABEL"), 10053, internal_urepr + " has missing LABEL.", "An utterance is missing a label.");

						SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {

							var srepr = urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
							var internal_srepr = internal_urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");

							var fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
							expect(isNotBlank(fid), 10054, internal_urepr + " statement field has missing ID.", urepr + " statement field missing ID.");

							String eids;
							if (expect((eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null)) != null, 10055, internal_srepr + " missing ENTITY-IDS attribute.", srepr + " missing ENTITY-IDS.")) {

								// Utterance-level lists feed the same refEntities map, so an
								// entity listed by a tier field and by an utterance field with the
								// same FIELD-ID is not a conflict.
								if (!eids.equals(""))
									for (var eid : eids.split(", ")) {
										var existingFID = refEntities.get(eid);
										if (expect(existingFID == null || existingFID.equals(fid), 10056, "Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr + " already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.", "Duplicate entityID {ID=" + eid + "} detected in: " + srepr + " already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value."))
											refEntities.put(eid, fid);
									}
							}
						});
					});	
				});
			});
		}
	}

	/**
	 * Walks TRACKS, registering each track by FID and each ENTITY in entityElements and
	 * entityTrackMap, and removes ENTITY copies that sit in the wrong track. A copy is removed
	 * when refEntities gives its ID a FIELD-ID other than the track's FID, or when the ID was
	 * already registered under a different track. Removal waits until the walk ends; each element
	 * is then detached from the track recorded for it.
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

			// A duplicate FID keeps the first track in trackElements; the later track's entities
			// are still walked.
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
						// Example: entity 42, listed by FIELD-ID 10000 but found in track 25000,
						// is scheduled for removal. Only the first such copy is scheduled; a later
						// copy whose ID is already in deletedEntities is passed over and stays in
						// its track.
						if (!deletedEntities.contains(eid)) {
							deletedEntities.add(eid);
							dupsToRemove.put(eEl, fid);
							addToModifications(20022, "Duplicate entityID " + eid + " was removed from track " + fid,
									null);
						}
						// A wrongly placed copy is never registered in entityElements.
						continue;
					}
					// The first sighting of an ID fixes its track. A later sighting in another
					// track is removed; one in the same track is only reported.
					if (!entityElements.containsKey(eid)) {
						entityElements.put(eid, eEl);
						entityTrackMap.put(eid, fid);
					} else {
						// an entity with the same ID should only live in one track
						String existingFID = entityTrackMap.get(eid);
						if (!existingFID.equals(fid)) {
							// Adding the ID to deletedEntities makes later passes skip this ID
							// everywhere, including the copy that stays registered from the first
							// track.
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
		// Detaching after the walk keeps the track child lists unchanged while they are being
		// read.
		for (Map.Entry<Element, String> entry : dupsToRemove.entrySet()) {
			Element eEl = entry.getKey();
			String fid = entry.getValue();
			Element trackEl = trackElements.get(fid);
			trackEl.removeChild(eEl);
		}
	}

	/**
	 * Removes entities that no STATEMENT-FIELD lists, together with what hangs off them. It then
	 * removes hand, handshape, location and sign type entities that are listed but that no
	 * remaining entity names as its dependent. The first pass also blanks a gloss's hand
	 * references when its hand is removed, and lowers a still-listed corresponding gloss to one
	 * hand when its own gloss link is broken. Removed IDs go to deletedEntities and are counted
	 * into one summary modification.
	 */
	private void correctDanglingEntities() {
		Element trackEl;
		Element entityEl;
		// glosses are handled in two passes, the second using the first's output.
		for (Map.Entry<String, String> entry : entityTrackMap.entrySet()) {
			// IDs removed while handling this entry, merged into deletedEntities at the end of the
			// iteration.
			ArrayList<String> deleted = new ArrayList<>();

			String entityID = entry.getKey();
			String trackID = entry.getValue();

			entityEl = entityElements.get(entityID);
			trackEl = trackElements.get(trackID);

			// this is an entity that was deleted before we got here
			if (entityEl == null) {
				continue;
			}

			// Unlisted means refEntities has no FIELD-ID for the entity.
			if (refEntities.get(entityID) == null) {
				try {
					// removal may fail; the entity is skipped then
					trackEl.removeChild(entityEl);
					// Removed from entityElements so later scans of the remaining entities no
					// longer see it.
					entityElements.remove(entityID);
					deleted.add(entityID);
				} catch (Exception e) {
					continue;
				}

				// the hand case: the gloss referencing a removed hand is cleared as well
				if (trackID.equals("10501") || trackID.equals("10502")) {
					// Hand entities live on tracks 10501 and 10502. The gloss that names this hand
					// as its DEPENDENT_HAND_ID loses both its hand and handshape references.
					Element referencingGlossEntityEl = null;

					// search the entire entity list for a reference to this entity
					for (Element el : entityElements.values()) {
						// If several glosses name the hand, the last one found is the one cleared.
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

				// Each dependent type has two candidate tracks, one per hand, and removal is tried
				// on both. After one attempt succeeds the ID is gone from entityElements, and any
				// attempt that fails is swallowed by its catch. A dependent that is still listed
				// by a STATEMENT-FIELD is kept.
				if (isNotBlank(dependentHandID) && (refEntities.get(dependentHandID) == null)) {
					trackEl = trackElements.get("10501");
					entityEl = entityElements.get(dependentHandID);

					try {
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

				// Handshape dependents are looked for on tracks 1000 and 2000.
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

				// Location dependents are tried on tracks 25000 and 25001, and sign type
				// dependents below on 26000 and 26001.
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
					// For glosses on 10000 or 10001 the other gloss track is selected, while the
					// corresponding gloss itself is looked up by ID in entityElements.
					if (trackID.equals("10000")) {
						trackEl = trackElements.get("10001");
					} else if (trackID.equals("10001")) {
						trackEl = trackElements.get("10000");
					}

					Element corrGlsEntityEl = entityElements.get(dependentGlossID);

					if (corrGlsEntityEl != null) {
						String corrGlsEntityID = (String) SS4Util.readOpt(corrGlsEntityEl, "ID").orElse(null);

						// the corresponding gloss is still referenced: its broken gloss link is
						// removed and it is dropped down to 1 hand
						if (refEntities.get(corrGlsEntityID) != null) {
							// Only a corresponding gloss that is still listed is repaired; its
							// messages name it by track FID and entity ID.
							Element corrGlsTrackEl = trackElements.get(entityTrackMap.get(corrGlsEntityID));
							String repr = "Track " + repr(corrGlsTrackEl, "FID");
							String erepr = repr + " entity " + repr(corrGlsEntityEl, "ID");
							String str = null;
							String corrGlsDependentGlossID = (String) SS4Util
									.readOpt(corrGlsEntityEl, "DEPENDENT_GLOSS_ID")
									.orElse(null);

							// This one is broken, blank it out
							if (isNotBlank(corrGlsDependentGlossID) && (refEntities.get(corrGlsDependentGlossID) == null)) {
								// The dependent and corresponding gloss links are blanked
								// together.
								SS4Util.write(corrGlsEntityEl, "DEPENDENT_GLOSS_ID", "");
								SS4Util.write(corrGlsEntityEl, "CORRESPONDING_GLOSS_ENTITY_ID", "");
								str = erepr + " had dependent/corresponding gloss removed.";
								addToModifications(20024, str, null);
								Element propertiesEl = (Element) SS4Util.readChildOpt(corrGlsEntityEl, "PROPERTIES")
										.orElse(null);

								if (propertiesEl != null) {
									var noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS")
											.orElse(null);

									// Only a two-handed value is lowered: NO_OF_HANDS 2 becomes 1
									// because the gloss has lost its pair.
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

			// The count accumulates over both passes and feeds the single summary below.
			corrected += deleted.size();
			for (String e : deleted)
				deletedEntities.add(e);
		}

		// Second pass over the same entries. Entries whose element was removed in the first pass
		// are skipped.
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
					// A listed hand is kept only if some remaining entity names it in
					// DEPENDENT_HAND_ID. The other dependent tracks use the matching
					// DEPENDENT_*_ID attribute.
					boolean orphaned = true;

					for (Element el : entityElements.values()) {
						String depHandID = (String) SS4Util.readOpt(el, "DEPENDENT_HAND_ID").orElse(null);

						if (isNotBlank(depHandID) && depHandID.equals(entityID)) {
							orphaned = false;
						}
					}

					if (orphaned) {
						// Unlike in the first pass, this removal runs outside a try.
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

		// Reported once with the total, not once per entity.
		if (corrected != 0) {
			addToModifications(20026, "Removed " + corrected + " dangling entities not referenced by any STATEMENT-FIELD.",
					null);
		}
	}

	/**
	 * Walks the partitions again to record which tier belongs to which partition, which tier lists
	 * each entity, and which tier holds each utterance. It gives a participant to each segment
	 * tier without PARTICIPANT_ID and checks that entities listed by tier STATEMENT-FIELDs exist
	 * in some track. It also checks utterance S and E for presence, the range 0..duration and
	 * order, and collects each utterance interval per tier. Returns null on every path.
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

									// Only pairs with both IDs are recorded. A tier without an ID,
									// or one in a partition without an ID, is absent from
									// tierPartitionMap and is therefore not walked by
									// correctEntityOverlaps.
									if (isNotBlank(tid) && isNotBlank(pid)) {
										tierPartitionMap.put(tid, pid);
									}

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

									// Participant choice: no registered participant gives the
									// default one, exactly one gives that one, and two or more
									// leave the tier unchanged.
									if (isBlank(participantID)) {
										var refsEl = SS4Util.readChildOpt(rootEl, "REFERENCES").orElse(null);

										if (refsEl != null) {
											var participantsEl = SS4Util.readChildOpt(refsEl, "PARTICIPANTS")
													.orElse(null);

											if (participantsEl != null) {
												// Counts the participants registered by
												// validateReferences, not the REF children currently
												// in the document.
												var size = participantElements.size();

												// there are no participants, so the default one is used
												if (size == 0) {
													// After the first addition, participantElements
													// holds the default ID, so later blank tiers take
													// the size-one branch and receive that same ID.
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
													if (!eids.equals("")) {
														// IDs deleted earlier are neither checked nor
														// mapped, so they get no tier.
														for (String eid : eids.split(", ")) {
															// entities removed earlier are not reported
															if (!(deletedEntities.contains(eid))) {
																// The entity is mapped to this tier even when the
																// existence check fails.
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

												// Recorded for every utterance with both IDs, before
												// its times are checked.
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

														// Reversed times are reported, and the utterance
														// interval is still added below.
														expect(start <= end, 10066,
																internal_urepr + " has reversed start/end times.",
																urepr + " has reversed start/end times.", false);

														// One interval set per tier, created on first use.
														IntervalSet<String> tierUtterancesIntervalSet = utteranceIntervals.get(tid);

														if (tierUtterancesIntervalSet == null) {
															tierUtterancesIntervalSet = new IntervalSet<>();
															utteranceIntervals.put(tid, tierUtterancesIntervalSet);
														}

														// S and E are read as TIMESTAMP values rounded down.
														// The set keeps them under the utterance ID with an
														// exclusive bound, and correctUtteranceOverlaps
														// later walks neighbouring utterances in it.
														Interval interval = TimeRange.ABSOLUTE.time(
																start, TimeUnit.TIMESTAMP, Rounding.FLOOR).to(
																		TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));

														tierUtterancesIntervalSet.add(uid, interval, Bound.EXCLUSIVE);
													}
												}
											});
								});
					});
		}

		return null;
	}


	/*
	 * Validates the tracks and their entities, non complete events and entered text, 
	 * and creates missing sign type entities for glosses.
	 */

	private SS3ValidatorConverterReturns validateTracks(){	
		
		// This local defScheme shadows the field of the same name; both come from the same
		// singleton call.
		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		
		HashMap<String, SS3Field> defSchemeFields = defScheme.getFields();
		
		Element tracksEl = (Element) SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);

		if(expect(tracksEl != null, 10067, "Missing TRACKS element.", null)){
			
			// Maps a gloss entity ID to the sign type track where a new sign type entity must be
			// created. It is filled during the walk and processed after all tracks.
			HashMap<String, Element> mapSignTypeCreations = new HashMap<String, Element>(); // gloss eid => sign type track
			
			Stream<Element> trackStream = SS4Util.readChildren(tracksEl, "TRACK");
			
			// Collected first because unknown empty tracks are removed during the loop.
			List<Element> tracks = trackStream.collect(Collectors.toList());
			
			for (Element tEl : tracks){
				
				String repr = "Track " + repr(tEl, "FID");
				
				String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);
				
				SS3Field localField = localSchemeFields.get(fid);
				
				SS3Field defaultField = defSchemeFields.get(fid);
				
				// A track is known when its FID is a local or a default field, and known tracks
				// fall through to the entity checks. An unknown track is removed only when it has
				// no child nodes; an unknown track with content is reported and still checked.
				if(!(localField == null && defaultField == null)){ // known field
					
				} else if(!tEl.hasChildNodes()){ // unknown field without data 
					
					tracksEl.removeChild(tEl);
						
					String removalMessage = repr + " was removed as it is neither a default nor local field, and had no data within it.";
					
					addToModifications(20037, removalMessage, null);
					
					continue;
					
				} else {
					
					addToErrors(10068, repr + " is neither a default nor local field.", null);
					
				}

				SS4Util.readChildren(tEl, "ENTITY").forEach((Element eEl) -> {
							
							String erepr = repr + " entity " + repr(eEl, "ID");
							
							String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);
							
							String entityFieldID = refEntities.get(eid);

							// Every entity, deleted or not, is checked for sitting in the track
							// that its STATEMENT-FIELD's FIELD-ID names.
							expect(fid.equals(entityFieldID), 10069, "Entity " + eid + " was in a track whose FID does not match the " +
									"entity's associated statement field ID.", null);
							
							if(deletedEntities.contains(eid)) return; // The deleted entities are not part of the process.
							
							// Set when any item has TEXT_ONLY T. Text-only glosses take no part in
							// sign type handling.
							boolean entityIsTextOnly = false;		

							List<Element> entityItems = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());
							
							for(int i = 0; i < entityItems.size(); i++){
								
								Element iEl = entityItems.get(i);
								
								String irepr = erepr + " item";
								
								Long itemStart = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
								
								Long itemEnd = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
								
								// itemElements is filled here, one list per non-deleted entity in
								// document order. Later passes read items only through this map.
								ArrayList<Element> itemList = itemElements.get(eid);
								
								if(itemList == null) {
									itemList = new ArrayList<Element>();
									itemList.add(iEl);
									itemElements.put(eid, itemList);
								} else {
									itemList.add(iEl);
								}
								
								// Only times that are present are range-checked against
								// 0..duration.
								if(itemStart != null){
									
									expect(itemStart >= 0 && itemStart <= duration, 10070, irepr + " has out-of-bounds start time.", null);
									
								}
								
								if(itemEnd != null){
									
									expect(itemEnd >= 0 && itemEnd <= duration, 10071, irepr + " has out-of-bounds end time.", null);
									
								}
								
								String textOnly = (String) SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
								String itemText = SS4Util.getCharacterDataFromElement(iEl);
								
								if(isNotBlank(textOnly) && textOnly.equals("T")){
										
									entityIsTextOnly = true;
									
									// A text-only item must carry character data; only a null
									// result is rejected.
									expect((itemText != null), 10072, irepr + " has a blank text value.", null);
									
								}

							}
							
							// Glosses on tracks 10000 and 10001 need SIGN and a dependent sign
							// type to agree. If the gloss has a dependent sign type but no SIGN
							// value, SIGN is inferred from the text. If it has SIGN but no
							// dependent, a sign type entity is scheduled for creation.
							if(isNotBlank(fid) && !entityIsTextOnly && (fid.equals("10000") || fid.equals("10001"))) // this is a lexical gloss without TEXT_ONLY=T
								{ 
									Element propertiesEl = 
											(Element) SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
									
									if(expect(propertiesEl != null, 10073, erepr + " missing PROPERTIES element.", null))
									{
										String signType = (String) SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
										
										String dependentSignTypeID = (String) SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
										
										Element dependentSignTypeEl = entityElements.get(dependentSignTypeID);
										
										// Gloss track 10000 pairs with sign type track 26000, and
										// 10001 pairs with 26001.
										String signTypeTrackID = fid.equals("10000") ? "26000" : "26001";
										Element trackEl = trackElements.get(signTypeTrackID);
									
										String public_entity = getEntityPublicErrorString(eid, fid);
											
										if(isBlank(signType) && isNotBlank(dependentSignTypeID))
										{
											String currentEntityText = null;

											Element onset = null;
															
											Element initialHold = null;
											
											Element main = null;
											
											Element finalHold = null;
											
											Element offset = null;
											
											// Items are classified by their text. Onset, Initial
											// Hold, Final Hold and Offset are phase items, and any
											// other text marks the main item; if several items are
											// unlabelled, the last one becomes the main item.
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
								
											// The sign type is inferred from the main text in this
											// order: fingerspelled, loan, classifier, gesture, and
											// lexical otherwise. find() searches anywhere in the
											// text and every leading group is optional, so any
											// text containing fs- counts as fingerspelled (e.g.
											// fs-JOHN), and any text containing # counts as a loan
											// sign (e.g. #BACK).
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
													// A classifier needs one of the CL tags, optionally
													// followed by -, _ or : and any text up to the end;
													// BCL:car matches.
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
														// A gesture is text in double quotes with at least
														// one character between them. Anything else falls
														// through to LEXICAL.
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
											
											// SIGN receives the toString value of the inferred
											// type.
											addToModifications(20045, inferredMessage, null);
											
											SS4Util.write(propertiesEl, "SIGN", currentSignType.toString());
										} 
										else if(isNotBlank(signType) && isBlank(dependentSignTypeID))
										{
											// Creation is scheduled for every such gloss on 10000,
											// but on 10001 only when NO_OF_HANDS is 1. && binds
											// before ||, so the condition reads (one hand) or (not
											// 10001).
											String noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
											
											if(isNotBlank(noOfHands) && "1".equals(noOfHands) || !fid.equals("10001"))
											{	
												String createdMessage = 
														erepr + " had a sign type value with no dependent sign type entity, " 
														+ "so the sign type entity was created with that value.";
												
												String public_str = 
														"This gloss had a misconfiguration with its sign type value, " 
														+ "so it was provided an assumed sign type: " + public_entity;
												
												addToModifications(20046, createdMessage, public_str);
										
												// The gloss is mapped to its sign type track; the
												// entity itself is created after the walk.
												mapSignTypeCreations.put(eid, trackEl);

											}
											
										}
											
									}
									
								}
							
						});
			
				// Non-complete events and entered text only get their item times range-checked;
				// their items are not added to itemElements.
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
				
				// Each scheduled sign type entity receives a fresh long unique ID, a deep copy of
				// the gloss's SEGMENT-TIER-UTTERANCE-REFS, blank compound and participant
				// attributes, and one ITEM spanning the gloss with a fresh VID.
				String glossEntityID = (String) e.getKey();
				
				Element signTypeTrackEl = (Element) e.getValue();

				String fid = SS4Util.read(signTypeTrackEl, "FID");
				
				Element glossEntityEl = entityElements.get(glossEntityID);
				
				Element parentEntitiesRefEl = 
						(Element) SS4Util.readChildOpt(glossEntityEl, "SEGMENT-TIER-UTTERANCE-REFS").orElse(null);
	
				// A deep copy, so the new entity's refs do not share nodes with the gloss's refs.
				Element copiedParentEntitiesRefEl = (Element) parentEntitiesRefEl.cloneNode(true);
				
				ArrayList<Element> items = itemElements.get(glossEntityID);
				
				
				// Glosses without items get no sign type entity.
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
				
					// The onset assignment is replaced by the if/else that follows it, so the span
					// starts at the Initial Hold item when present and at the main item otherwise.
					// Likewise it ends at the Final Hold item or the main item. Example: Initial
					// Hold S=100 and main 120-300 with no Final Hold give an item 100-300.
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
					
					// The gloss receives the new ID as its DEPENDENT_SIGN_TYPE_ID before the tier
					// lookup below.
					String dependentSignTypeID = Util.getLongUniqueNumber();
					
					SS4Util.write(glossEntityEl, "DEPENDENT_SIGN_TYPE_ID", dependentSignTypeID);
					
					Element signTypeEl = doc.createElement("ENTITY");
			
					signTypeEl.setAttribute("ID", dependentSignTypeID);
					
					signTypeEl.setAttribute("REF_ENTITY_ID", glossEntityID);
					
					signTypeEl.appendChild(copiedParentEntitiesRefEl);
					
					signTypeEl.setAttribute("COMP_END_ENTITY_ID", "");
					
					signTypeEl.setAttribute("COMP_START_ENTITY_ID", "");

					signTypeEl.setAttribute("PARTICIPANT-ID", "");
					
					// The item's S and E come from the gloss span computed above.
					Element itemEl = doc.createElement("ITEM");
					
					itemEl.setAttribute("S", "" + start);
					
					itemEl.setAttribute("E", "" + end);
					
					itemEl.setAttribute("VID", Util.getUniqueNumber());
					
					String anyParentEntityID = null;
					
					// The first non-blank utterance ID among the copied refs selects the tier.
					if(copiedParentEntitiesRefEl != null)
					{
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
					
					// With no utterance ID the lookup yields no tier, and the entity is not
					// created.
					String tierID = utteranceTierMap.get(anyParentEntityID);
					
					// Only with a known tier is the entity appended to the track and registered in
					// newEntities, entityElements, entityTrackMap and itemElements, so later
					// passes treat it like a loaded entity. refEntities is not updated.
					if(isNotBlank(tierID))
					{
						if(newEntities.get(tierID) == null)
						{
							newEntities.put(tierID, new HashMap<String, String> ());
						}
						
						HashMap<String, String> newEntitiesEidMap = newEntities.get(tierID);
	
						newEntitiesEidMap.put(dependentSignTypeID, fid);
					
						signTypeEl.appendChild(itemEl);
						
						signTypeTrackEl.appendChild(signTypeEl);
						
						entityElements.put(dependentSignTypeID, signTypeEl);
						
						entityTrackMap.put(dependentSignTypeID, fid);
						
						ArrayList<Element> list = new ArrayList<Element>();
		
						list.add(itemEl);
						
						itemElements.put(dependentSignTypeID, list);
						
					}
					
				}
			}
			
		} else {
			
			return null;
			
		}
		
		return null;
	}		
	

	/**
	 * Repairs cross-references between gloss entities and their dependent hand, handshape, location
	 * and sign type entities, and drops location entities whose region is unknown. Repairs are logged
	 * with addToModifications; problems it cannot repair are logged with addToErrors.
	 */
  // compensate for spurious differences in which hand the dependents are listed for
  private void correctDepdendentsProperties()
  {
    // FID -> track element
    Element domTrack = trackElements.get("10000");
    Element ndomTrack = trackElements.get("10001");

    // if both tracks missing, nothing to do
    if((domTrack == null) && (ndomTrack == null))
    {
      return;
    }

    // domTrack (10000) is handled first, then ndomTrack (10001).
    List<Element> glossTrackElements = List.of(
      domTrack,
      ndomTrack
    );

    for(Element trackEl: glossTrackElements)
    {
      String glossTrackID = (String)SS4Util.readOpt(trackEl,"FID").orElse(null);
      // the dependent track IDs for this hand and for the other hand follow from the gloss track ID
      String handTrackID = glossTrackID.equals("10000") ? "10501" : "10502";
      String altHandTrackID = handTrackID.equals("10501") ? "10502" : "10501";;
      String hsTrackID = glossTrackID.equals("10000") ? "1000" : "2000";
      String altHSTrackID = hsTrackID.equals("1000") ? "2000" : "1000";
      String locTrackID = glossTrackID.equals("10000") ? "25000" : "25001";
      String altLocTrackID = locTrackID.equals("25000") ? "25001" : "25000";
      String signTypeTrackID = glossTrackID.equals("10000") ? "26000" : "26001";
      String altSignTypeTrackID = signTypeTrackID.equals("26000") ? "26001" : "26000";

      Element handTrackEl = trackElements.get(handTrackID);
      Element altHandTrackEl = trackElements.get(altHandTrackID);
      Element hsTrackEl = trackElements.get(hsTrackID);
      Element altHSTrackEl = trackElements.get(altHSTrackID);
      Element locTrackEl = trackElements.get(locTrackID);
      Element altLocTrackEl = trackElements.get(altLocTrackID);
      Element signTypeTrackEl = trackElements.get(signTypeTrackID);
      Element altSignTypeTrackEl = trackElements.get(altSignTypeTrackID);


      for(Element glossEl: SS4Util.readChildren(trackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
      {
        String glossEID = (String)SS4Util.readOpt(glossEl,"ID").orElse(null);


        // Entities removed by earlier passes are skipped.
        if(deletedEntities.contains(glossEID))
        { continue; }

        String entityPublicErrorString = getEntityPublicErrorString(glossEID, glossTrackID);

        String dependentHandID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_HAND_ID").orElse(null);
        String dependentHandshapeID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_HAND_SHAPE_ID").orElse(null);
        String dependentLocationID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_LOCATION_ID").orElse(null);
        String dependentSignTypeID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_SIGN_TYPE_ID").orElse(null);

        Element handEl = null;
        Element hsEl = null;
        Element locEl = null;
        Element signTypeEl = null;

        // Dependents are first looked for on this hand's own tracks only.
        for(Element handEntityEl: SS4Util.readChildren(handTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
        {
          String handEID = (String)SS4Util.readOpt(handEntityEl,"ID").orElse(null);
          if(isNotBlank(handEID) && handEID.equals(dependentHandID))
          {
            handEl = handEntityEl;
            break;
          }
        }

        for(Element hsEntityEl: SS4Util.readChildren(hsTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
        {
          String hsEID = (String)SS4Util.readOpt(hsEntityEl,"ID").orElse(null);
          if(isNotBlank(hsEID) && hsEID.equals(dependentHandshapeID))
          {
            hsEl = hsEntityEl;
            break;
          }
        }

        // check the hand details
        if(handEl != null)
        {
          // References must form a chain: the hand's REF_ENTITY_ID names the gloss, and the
          // handshape's names the hand. A blank back-reference is set; a wrong one is reported and
          // overwritten, taking the gloss's forward reference as correct.
          String handID = (String)SS4Util.readOpt(handEl, "ID").orElse(null);

          // hand should map back to the gloss that references it
          String handRefEntityID = (String)SS4Util.readOpt(handEl,"REF_ENTITY_ID").orElse(null);
          if(isBlank(handRefEntityID))
          {
            SS4Util.write(handEl, "REF_ENTITY_ID",glossEID);
            String str= "Hand {ID=" + handID + "} had REF_ENTITY_ID reset to parent gloss {ID=" +glossEID + "} because the gloss referenced it as its dependent.";
            addToModifications(20047,str,null);
          }
          else if(!expect(handRefEntityID.equals(glossEID),10074,
              "Hand {ID=" + handID + "} has reference to incorrect gloss {ID=" + handRefEntityID + "}. Gloss references {ID=" + dependentHandID + "} as its hand.",
              "The  hand configuration information is invalid for: " + entityPublicErrorString,
              false))
          {
            // fix -- just assume the gloss' reference to its hand maps back appropriately to the appropriate gloss
            SS4Util.write(handEl, "REF_ENTITY_ID",glossEID);

            String str= "Hand {ID=" + handID + "} had REF_ENTITY_ID reset to parent gloss {ID=" +glossEID + "} because the gloss referenced it as its dependent.";
            addToModifications(20047,str,null);
          }

          // check the handshape details
          if(hsEl != null)
          {
            String hsRefEntityID = (String)SS4Util.readOpt(hsEl, "REF_ENTITY_ID").orElse(null);
            String hsID = (String)SS4Util.readOpt(hsEl,"ID").orElse(null);
            // Handshape repairs run only when the hand was found; the handshape's parent is the
            // hand, not the gloss.
            if(isBlank(hsRefEntityID) && isNotBlank(handID))
            {
              // fix -- just assume the hand's reference to the handshape maps back appropriately to that handshape
              SS4Util.write(hsEl, "REF_ENTITY_ID", handID);

              String str = "Handshape {ID=" + hsID + "} had REF_ENTITY_ID reset to parent hand {ID=" + handID + "} because the hand referenced it as its dependent.";
              addToModifications(20048,str,null);
            }
            else if(!expect(hsRefEntityID.equals(handID),10075,
                "Handshape {ID=" + hsID + "} has reference to incorrect hand {ID=" + hsRefEntityID + "}. Hand references {ID=" + dependentHandshapeID + " as its handshape.",
                "The hand configuration information is invalid for: " + entityPublicErrorString,
                false))
            {
              SS4Util.write(hsEl, "REF_ENTITY_ID", handID);

              String str = "Handshape {ID=" + hsID + "} had REF_ENTITY_ID reset to parent hand {ID=" + handID + "} because the hand referenced it as its dependent.";
              addToModifications(20048,str,null);
            }

            // For the hand/handshape, if gloss has LOCKED_GLOSS_PHON_ALIGNMENT,
            // then both hand and handshape need to have the value setup too
            String glossLocked = (String)SS4Util.readOpt(glossEl,"LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
            // Lock flags are compared only when the gloss has one. Mismatches and values other
            // than T or F are reported but not changed.
            String handLocked = (String)SS4Util.readOpt(handEl,"LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
            String hsLocked = (String)SS4Util.readOpt(hsEl,"LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);

            if(isNotBlank(glossLocked))
            {
              String lockedPublicMessage = "The information about whether the (right/left) hand gloss should be locked or unlocked with respect to the hand configuration displayed below that gloss should be verified for: " + entityPublicErrorString;

              // Check gloss
              expect(glossLocked.equals("T") || glossLocked.equals("F"),
                  10076,
                  "Gloss {ID=" + glossEID + "} LOCKED_GLOSS_PHON_ALIGNMENT value is neither T nor F.",
                  lockedPublicMessage);

              String handEID = (String)SS4Util.readOpt(handEl,"ID").orElse(null);
              String hsEID = (String)SS4Util.readOpt(hsEl,"ID").orElse(null);

              // Check hand
              if(isNotBlank(handLocked))
              {
                expect(handLocked.equals("T") || handLocked.equals("F"),
                    10077,
                    "Hand {ID=" + handEID + "} LOCKED_GLOSS_PHON_ALIGNMENT value is neither T nor F.",
                    lockedPublicMessage);
              }

              // A hand or handshape without a flag counts as a mismatch with the gloss's value.
              expect(glossLocked.equals(handLocked),
                  10078,
                  "Gloss {ID=" + glossEID + "} and Hand {ID=" + handEID + "} have mismatching values for locked gloss phon alignment.",
                  lockedPublicMessage);

              // Check handshape
              if(isNotBlank(hsLocked))
              {
                expect(hsLocked.equals("T") || hsLocked.equals("F"),
                    10079,
                    "Handshape {ID=" + hsEID + "} LOCKED_GLOSS_PHON_ALIGNMENT value is neither T nor F.",
                    lockedPublicMessage);
              }

              expect(glossLocked.equals(hsLocked),
                  10080,
                  "Gloss {ID=" + glossEID + "} and Handshape {ID=" + hsEID + "} have mismatching values for locked gloss phon alignment.",
                  lockedPublicMessage);
            }
          }
          // the dependent handshape was not found on its own track: look for it on the other hand's track
          else if(isNotBlank(dependentHandshapeID))
          {
            // A handshape found on the other hand's track stays where it is, and the gloss
            // reference is blanked. If it is found on neither track, it is reported.
            for(Element hsEntityEl: SS4Util.readChildren(altHSTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
            {
              String hsEID = (String)SS4Util.readOpt(hsEntityEl,"ID").orElse(null);
              if(isNotBlank(hsEID) && hsEID.equals(dependentHandshapeID))
              {
                hsEl = hsEntityEl;
                break;
              }
            }

            if(hsEl != null)
            {
              SS4Util.write(glossEl, "DEPENDENT_HAND_SHAPE_ID", "");
              String str = "Gloss {" + glossEID + "} had its DEPENDENT_HANDSHAPE_ID {" + dependentHandshapeID +"} erased because the handshape was found on the track corresponding to the other hand.";
              addToModifications(20049,str,null);
            }
            else
            {
              String str="Handshape {ID=" + dependentHandshapeID + "} was not found in Track {ID=" + hsTrackID + "}. It was expected there as the dependent handshape of gloss {ID=" + glossEID + "}.";
              addToErrors(10081,str, "The hand configuration information is invalid for: " + entityPublicErrorString);
            }
          }
        }
        // remove the dependent hand if the hand is on the other hand's track
        else
        {
          // The hand is not on this hand's track. If it is found on the other track, the gloss's
          // hand reference is blanked; if it is found on neither, it is reported. The handshape is
          // not examined in this case.
          if(isNotBlank(dependentHandID))
          {
            for(Element handEntityEl: SS4Util.readChildren(altHandTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
            {
              String handEID = (String)SS4Util.readOpt(handEntityEl,"ID").orElse(null);
              if(isNotBlank(handEID) && handEID.equals(dependentHandID))
              {
                handEl = handEntityEl;
                break;
              }
            }

            if(handEl != null)
            {
              SS4Util.write(glossEl, "DEPENDENT_HAND_ID", "");
              String str= "Gloss {" + glossEID + "} had its DEPENDENT_HAND_ID {" + dependentHandID +"} erased because the hand was found on the track corresponding to the other hand.";
              addToModifications(20050,str,null);
            }
            else
            {
              String str="Hand {ID=" + dependentHandID + "} was not found in Track {ID=" + handTrackID + "}. It was expected there as the dependent hand of gloss {ID=" + glossEID + "}.";
              addToErrors(10082,str, "The  hand configuration information is invalid for: " + entityPublicErrorString);
            }
          }
        }

        // check the location entities
        for(Element locEntityEl: SS4Util.readChildren(locTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
        {
          // Location and sign type references are checked whether or not a hand was found, with
          // the same back-reference and other-track rules.
          String locEID = (String)SS4Util.readOpt(locEntityEl,"ID").orElse(null);
          if(isNotBlank(locEID) && locEID.equals(dependentLocationID))
          {
            locEl = locEntityEl;
            break;
          }
        }

        if(locEl != null)
        {
          String locID = (String)SS4Util.readOpt(locEl,"ID").orElse(null);
          String locRefEntityID = (String)SS4Util.readOpt(locEl, "REF_ENTITY_ID").orElse(null);
          if(isBlank(locRefEntityID))
          {
            SS4Util.write(locEl, "REF_ENTITY_ID",glossEID);
            String str= "Location {ID=" + locID + "} had REF_ENTITY_ID reset to parent gloss {ID=" +glossEID + "} because the gloss referenced it as its dependent.";
            addToModifications(20051,str,null);
          }
          else if(!expect(locRefEntityID.equals(glossEID),10083,
              "Location {ID=" + locID + "} has reference to incorrect gloss {ID=" + locRefEntityID + "}. Gloss references {ID=" + dependentLocationID + " as its location.",
              "The location information needs to be verified for: " + entityPublicErrorString,
              false))
          {
            // fix -- just assume the gloss' reference to its location maps back appropriately to the appropriate gloss
            SS4Util.write(locEl, "REF_ENTITY_ID",glossEID);

            String str= "Location {ID=" + locID + "} had REF_ENTITY_ID reset to parent gloss {ID=" +glossEID + "} because the gloss referenced it as its dependent.";
            addToModifications(20051,str,null);
          }
        }
        // remove dependent location if location available on the wrong track
        else if(isNotBlank(dependentLocationID))
        {
          // Found only on the other hand's location track: the gloss loses its reference and the
          // location stays.
          for(Element locEntityEl: SS4Util.readChildren(altLocTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
          {
            String locEID = (String)SS4Util.readOpt(locEntityEl,"ID").orElse(null);
            if(isNotBlank(locEID) && locEID.equals(dependentLocationID))
            {
              locEl = locEntityEl;
              break;
            }
          }

          if(locEl != null)
          {
            SS4Util.write(glossEl, "DEPENDENT_LOCATION_ID", "");
            String str = "Gloss {" + glossEID + "} had its DEPENDENT_LOCATION_ID {" + dependentLocationID +"} erased because the location was found on the track corresponding to the other hand.";
            addToModifications(20052,str,null);
          }
          else
          {
            String str = "Location {ID=" + dependentLocationID + "} was not found in Track {ID=" + locTrackID + "}. It was expected there as the dependent location of gloss {ID=" + glossEID + "}.";
            addToErrors(10084,str, "The location information needs to be verified for: " + entityPublicErrorString);
          }
        }

        // check the sign types
        for(Element signTypeEntityEl: SS4Util.readChildren(signTypeTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
        {
          String signTypeEID = (String)SS4Util.readOpt(signTypeEntityEl,"ID").orElse(null);
          if(isNotBlank(signTypeEID) && signTypeEID.equals(dependentSignTypeID))
          {
            signTypeEl = signTypeEntityEl;
            break;
          }
        }

        if(signTypeEl != null)
        {
          String signTypeID = (String)SS4Util.readOpt(signTypeEl,"ID").orElse(null);
          String signTypeRefEntityID = (String)SS4Util.readOpt(signTypeEl, "REF_ENTITY_ID").orElse(null);
          if(isBlank(signTypeRefEntityID))
          {
            SS4Util.write(signTypeEl, "REF_ENTITY_ID",glossEID);
            String str = "Sign Type {ID=" + signTypeID + "} had REF_ENTITY_ID reset to parent gloss {ID=" + glossEID + "} because the gloss referenced it as its dependent.";
            addToModifications(20053,str,null);
          }
          else if(!expect(signTypeRefEntityID.equals(glossEID),10085,
              "Sign Type {ID=" + signTypeID + "} has reference to incorrect gloss {ID=" + signTypeRefEntityID + "}",
              "The sign type needs to be verified for: " + entityPublicErrorString,
              false))
          {
            SS4Util.write(signTypeEl, "REF_ENTITY_ID", glossEID);
            String str = "Sign Type {ID=" + signTypeID + "} had REF_ENTITY_ID reset to parent gloss {ID=" + glossEID + "} because the gloss referenced it as its dependent.";
            addToModifications(20053,str,null);
          }
        }
        // remove dependent sign type if it is on the wrong track
        else if(isNotBlank(dependentSignTypeID))
        {
          for(Element signTypeEntityEl: SS4Util.readChildren(altSignTypeTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
          {
            String signTypeEID = (String)SS4Util.readOpt(signTypeEntityEl,"ID").orElse(null);
            if(isNotBlank(signTypeEID) && signTypeEID.equals(dependentSignTypeID))
            {
              signTypeEl = signTypeEntityEl;
              break;
            }
          }

          if(signTypeEl != null)
          {
            SS4Util.write(glossEl, "DEPENDENT_SIGN_TYPE_ID", "");
            String str = "Gloss {" + glossEID + "} had its DEPENDENT_SIGN_TYPE_ID {" + dependentSignTypeID +"} erased because the sign type was found on the track corresponding to the other hand.";
            addToModifications(20054,str,null);
          }
          else
          {
            String str = "Sign Type {ID=" + dependentSignTypeID + "} was not found in Track {ID=" + signTypeTrackID + "}. It was expected there as the dependent sign type of gloss {ID=" + glossEID + "}.";
            addToErrors(10086,str, "The sign type needs to be verified for: " + entityPublicErrorString);
          }
        }
      } // glossEntityEls
    } // glossTrack
  } // correctDepdendentsProperties

  // remove number of hands from 2H if 2H and ndom and dependent gloss is dropped, orphaned, or missing
  private void correctSignTypesOrTwoHanded()
  {
    // FID -> track element
    Element ndomGlossTrackEl = trackElements.get("10001");

    // if ndom gloss track missing, nothing to do
    if(ndomGlossTrackEl == null)
    {
      return;
    }

    // Only glosses on track 10001 are examined, and deleted entities are not filtered out here.
    String repr = "Track " + repr(ndomGlossTrackEl,"FID");

    for(Element ndomGlossEntityEl: SS4Util.readChildren(ndomGlossTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
    {
      String erepr = repr + " entity " + repr(ndomGlossEntityEl,"ID");

      // check for PROPERTIES->NO_OF_HANDS = "2"
      Element propertiesEl = (Element)SS4Util.readChildOpt(ndomGlossEntityEl,"PROPERTIES").orElse(null);
      if(propertiesEl != null)
      {
        String noOfHands = (String)SS4Util.readOpt(propertiesEl,"NO_OF_HANDS").orElse(null);
        // Two-handed glosses only. Without a DEPENDENT_GLOSS_ID the gloss is lowered to one hand;
        // with one, its own sign type reference is blanked. This matches validateTracks, which
        // does not create sign types for two-handed glosses on 10001.
        if("2".equals(noOfHands))
        {
          // if dependent gloss ID blank, then reset number og hands to "1"
          String dependentGlossID = (String)SS4Util.readOpt(ndomGlossEntityEl,"DEPENDENT_GLOSS_ID").orElse(null);
          if(isBlank(dependentGlossID))
          {
            SS4Util.write(propertiesEl,"NO_OF_HANDS","1");
            String str = erepr + " had number of hands updated to \"1\" as its dependent/corresponding gloss is orphaned and/or dropped.";
            addToModifications(20025,str,null);
            continue;
          }

          String dependentSignTypeID = (String)SS4Util.readOpt(ndomGlossEntityEl,"DEPENDENT_SIGN_TYPE_ID").orElse(null);
          if(isNotBlank(dependentSignTypeID))
          {
            // Only the reference is blanked; the sign type entity stays in its track.
            SS4Util.write(ndomGlossEntityEl,"DEPENDENT_SIGN_TYPE_ID","");
            addToModifications(20055,erepr + " had dependent sign type removed since it is part of a 2H ndom gloss.", null);
          }
        }
      }
    } // glossEntityEls
  } // correctSignTypesOrTwoHanded

  /**
   * Removes from location tracks 25000 and 25001 every entity that has an item whose
   * LOCATION_REGION_ID is non-blank, not -1, and not a key of the configured regions. One
   * modification is recorded per unknown item, and each entity is removed once after its track has
   * been scanned. The removal touches only the document: entityElements, itemElements and
   * deletedEntities still contain the entity.
   */
  private void correctRemoveInvalidLocationEntities()
  {
    // FID -> track element
    Element domTrack = trackElements.get("25000");
    Element ndomTrack = trackElements.get("25001");

    // if both tracks missing, nothing to do
    if((domTrack == null) && (ndomTrack == null))
    {
      return;
    }

    // Region IDs known to the location configuration.
    HashMap<String,Region> regions = SS3Singleton.getLocationConfig().getRegions();

    List<Element> locationTrackElements = List.of(
      domTrack,
      ndomTrack
    );

    for(Element trackEl: locationTrackElements)
    {
      ArrayList<Element> locEntitiesToDelete = new ArrayList<>();
      for(Element locEntityEl: SS4Util.readChildren(trackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new)))
      {
        String locEntityID = (String)SS4Util.readOpt(locEntityEl, "ID").orElse(null);

        List<Element> items = SS4Util.readChildren(locEntityEl, "ITEM").collect(Collectors.toList());
        for(int i = 0; i < items.size(); i++)
        {
          Element itemEl = items.get(i);
          String locationRegionID = (String)SS4Util.readOpt(itemEl, "LOCATION_REGION_ID").orElse(null);

          if(isNotBlank(locationRegionID) && !locationRegionID.equals("-1"))
          {
            // the whole location entity is deleted if any of its regions is unknown
            if(!regions.containsKey(locationRegionID))
            {
              // An entity with several unknown items is scheduled once but reported once per item.
              if(!locEntitiesToDelete.contains(locEntityEl))
              {
                locEntitiesToDelete.add(locEntityEl);
              }
              String str = "Location {ID=" + locEntityID + "} was deleted due to location region ID {ID=" + locationRegionID + " not being found in the coding scheme.";
              addToModifications(20056, str, null);
            }
          }
        }
      } // locEntityEls

      for(Element locTrackEl: locEntitiesToDelete)
      {
        trackEl.removeChild(locTrackEl);
      }
    }
  }

	/**
	 * Recomputes each entity's SEGMENT-TIER-UTTERANCE-REFS from time overlap. The entity's span
	 * runs from its first item's S to its last item's E in document order, and it is tested
	 * against the utterance intervals of the tier that entityTierMap gives it. If any overlapping
	 * utterance is not already referenced, every existing ref is replaced by the full overlapping
	 * set; otherwise the refs are left alone. Example: refs [u1] with overlaps [u1, u2] become
	 * [u1, u2], while refs [u1, u3] with overlaps [u1] stay.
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
						// Null when no tier-level STATEMENT-FIELD lists the entity; the lookup
						// below then finds no interval set.
						final String assumedTID = entityTierMap.get(eid);
						if(this.deletedEntities.contains(eid))return;
						final ArrayList<Element> itemsList = this.itemElements.get(eid);
						// Entities without items, including those skipped in validateTracks, are
						// left alone.
						if(itemsList==null)return;
						if(itemsList.size()<0)return;
						final Element firstItem = itemsList.get(0);
						final Element lastItem = itemsList.get(itemsList.size()-1);
						final Long start = readLongOpt(firstItem, "S")
								.orElse(null);
						final Long end = readLongOpt(lastItem, "E")
								.orElse(null);
						
						IntervalSet<String> tierUtterancesIntervalsSet = this.utteranceIntervals.get(assumedTID);
						// NOTE: above is either null or an actual intervalset
						if (tierUtterancesIntervalsSet == null) {
							// An empty set yields no overlaps, so the entity's refs are kept.
							tierUtterancesIntervalsSet = new IntervalSet<String>();
						}
						
						final Interval entityInterval = ABSOLUTE.time(start, TIMESTAMP,FLOOR)
							.to(ABSOLUTE.time(end, TIMESTAMP,FLOOR));
						
						// Translations on track 30000 are tested with an exclusive bound, and all
						// other tracks with an inclusive one.
						Bound bound = Bound.INCLUSIVE;
						if (fid.equals("30000")) {
							bound = Bound.EXCLUSIVE;
						}
						
						final ArrayList<String> overlapUtteranceIDs = tierUtterancesIntervalsSet
								.testOverlap(entityInterval, bound)
								.orElse(new ArrayList<>());
						// copiedUtteranceIDs starts as the overlap set and loses each ID already
						// referenced. What remains are overlapping utterances that the entity does
						// not yet reference.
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
							// The error lists the refs that are about to be replaced.
							addToErrors(10127, "Entity {ID="+eid+"} has reference to incorrect parent entities {IDs:"+existingUtteranceIDs+"}", null,false);
							
							// All existing children are removed, not only REF elements. One REF
							// per overlapping utterance is then appended, in the order testOverlap
							// returned them.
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

	/**
	 * For each non-deleted gloss, checks the two-handed pair: the dependent and corresponding
	 * gloss IDs must agree, the two glosses must point back to each other, and they must share
	 * their properties and lock flag. It then erases dependent references that name no tracked
	 * entity. Hand and handshape are removed when the gloss text starts with (recovered) or a
	 * handshape value is not in the coding scheme. Locked hand times and sign type times are
	 * synced to the gloss, and compound start and end links are checked for reciprocity. Returns
	 * null on every path.
	 */
	private SS3ValidatorConverterReturns validateAndCorrectDependents() {
		Element tracksEl = (Element) SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		
		SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
			String repr = "Track " + repr(tEl, "FID");
			String fid = (String) SS4Util.readOpt(tEl, "FID").orElse(null);

			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String erepr = repr + " entity " + repr(eEl, "ID");
				String eid = (String) SS4Util.readOpt(eEl, "ID").orElse(null);

				if (deletedEntities.contains(eid)) {
					// Already deleted
					return;
				}
				
				// All the checks below run inside the per-ITEM loop, so they run once for each
				// item of the entity.
				SS4Util.readChildren(eEl, "ITEM").forEach(iEl -> {
					String irepr = erepr + " item";

					Long start = (Long) SS4Util.readLongOpt(iEl, "S").orElse(null);
					Long end = (Long) SS4Util.readLongOpt(iEl, "E").orElse(null);
					
					//make sure we use API for this since both start and end are in nanoseconds
					TimeRange.ABSOLUTE.time(start.longValue(), TimeUnit.NANOSECOND).to(TimeRange.ABSOLUTE.time(end.longValue(), TimeUnit.NANOSECOND));
					
					//text-only glosses on track 10000 skip the dependent checks
					boolean entityIsTextOnly = false;
					String textOnly = (String) SS4Util.readOpt(iEl, "TEXT_ONLY").orElse(null);
					if (isNotBlank(textOnly) && textOnly.equals("T"))
						entityIsTextOnly = true;
				
					// Track 10001 glosses are always checked; 10000 glosses only when this item is
					// not text-only.
					if (isNotBlank(fid) && ((!entityIsTextOnly && fid.equals("10000")) || fid.equals("10001"))) {
						String glossPublicErrorString = getEntityPublicErrorString(eid, fid);
						Element propertiesEl = (Element) SS4Util.readChildOpt(eEl, "PROPERTIES").orElse(null);
						if (expect(propertiesEl != null, 10073, erepr + "missing PROPERTIES element.", null)) {

							String dependentGlossID = (String) SS4Util.readOpt(eEl, "DEPENDENT_GLOSS_ID").orElse(null);
							String correspondingGlossEntityID = (String) SS4Util.readOpt(eEl,	"CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);

							// Pair checks: both IDs must name tracked entities and must be equal
							// before the partner is examined.
							if (isNotBlank(dependentGlossID)) {
								expect(entityTrackMap.containsKey(dependentGlossID), 10091,
										erepr + " references a gloss entity not found in any track: " + dependentGlossID,
										"The hand configuration needs to be reset for both hands for: " + glossPublicErrorString);
								
								if (isNotBlank(correspondingGlossEntityID)) {
									expect(entityTrackMap.containsKey(correspondingGlossEntityID), 10091,
											erepr + " references a gloss entity not found in any track: " + correspondingGlossEntityID,
											"The hand configuration needs to be reset for both hands for: " + glossPublicErrorString);
									
									if (expect(dependentGlossID.equals(correspondingGlossEntityID), 10092,
											erepr + " has mismatching ID's for dependent gloss and corresponding gloss.",
											"The hand configuration needs to be reset for both hands for: " + glossPublicErrorString)) {

										Element dependentEl = entityElements.get(dependentGlossID);

										// A partner ID present in entityTrackMap can still be
										// missing from entityElements after earlier removals; that
										// case is reported here.
										if (expect(dependentEl != null, 10093,
												"Entity {ID=" + dependentGlossID
														+ "} was not found, likely to have not been in a track.", null)) {

											String dep_eid = (String) SS4Util.readOpt(dependentEl, "ID").orElse(null);
											Element dependentPropertiesEl = (Element) SS4Util.readChildOpt(dependentEl, "PROPERTIES")
													.orElse(null);
											String dep_erepr = "Track {FID=\"" + (String) entityTrackMap.get(dep_eid)
													+ "\"}  entity " + repr(dependentEl, "ID");

											// The partner lies on the other gloss track.
											String dep_fid = fid.equals("10000") ? "10001" : "10000";
											String depGlossPublicErrorString = getEntityPublicErrorString(dep_eid, dep_fid);
											

											String reverseDependentGlossID = (String) SS4Util.readOpt(dependentEl,	"DEPENDENT_GLOSS_ID").orElse(null);
											String reverseCorrespondingGlossEntityID = (String) SS4Util.readOpt(dependentEl,"CORRESPONDING_GLOSS_ENTITY_ID").orElse(null);
											// The partner must name this gloss both as its
											// dependent gloss and as its corresponding gloss.
											expect(eid.equals(reverseDependentGlossID) && eid.equals(reverseCorrespondingGlossEntityID),
													10094,
													erepr + " and " + dep_erepr
															+ " do not refer to each other as corresponding glosses correctly.",
													glossPublicErrorString + " and " + depGlossPublicErrorString
															+ " do not reference each other as dependents correctly.");

											String markedNumberHands = (String) SS4Util.readOpt(eEl, "MARKED_NUMBER_OF_HANDS")
													.orElse(null);
											String noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
											String sign = (String) SS4Util.readOpt(propertiesEl, "SIGN").orElse(null);
											String nameSign = (String) SS4Util.readOpt(propertiesEl, "NAME_SIGN").orElse(null);
											String passiveBaseArm = (String) SS4Util.readOpt(propertiesEl, "PASSIVE_BASE_ARM").orElse(null);
											
											String twoHandedHandshapes = (String) SS4Util.readOpt(propertiesEl, "TWOHANDED_HANDSHAPES")
													.orElse(null);
											String ndomHandStartEndHS = (String) SS4Util.readOpt(propertiesEl,
													"NDOM_HAND_START_END_HANDSHAPE").orElse(null);
											String domHandStartEndHS = (String) SS4Util.readOpt(propertiesEl,
													"DOM_HAND_START_END_HANDSHAPE").orElse(null);
											String startEndHS = (String) SS4Util.readOpt(propertiesEl, "START_END_HANDSHAPES")
													.orElse(null);

											String depMarkedNumberHands = (String) SS4Util.readOpt(dependentEl,
													"MARKED_NUMBER_OF_HANDS").orElse(null);
											String depNoOfHands = (String) SS4Util.readOpt(dependentPropertiesEl, "NO_OF_HANDS")
													.orElse(null);
											String depSign = (String) SS4Util.readOpt(dependentPropertiesEl, "SIGN").orElse(null);
											String depNameSign = (String) SS4Util.readOpt(dependentPropertiesEl, "NAME_SIGN")
													.orElse(null);
											String depPassiveBaseArm = (String) SS4Util.readOpt(dependentPropertiesEl, "PASSIVE_BASE_ARM").orElse(null);
											
											String depTwoHandedHandshapes = (String) SS4Util.readOpt(dependentPropertiesEl,
													"TWOHANDED_HANDSHAPES").orElse(null);
											String depNdomHandStartEndHS = (String) SS4Util.readOpt(dependentPropertiesEl,
													"NDOM_HAND_START_END_HANDSHAPE").orElse(null);
											String depDomHandStartEndHS = (String) SS4Util.readOpt(dependentPropertiesEl,
													"DOM_HAND_START_END_HANDSHAPE").orElse(null);
											String depStartEndHS = (String) SS4Util.readOpt(dependentPropertiesEl,
													"START_END_HANDSHAPES").orElse(null);

											// Each property is compared only when both glosses
											// have a non-blank value; a value on one side only is
											// accepted.
											if (isNotBlank(markedNumberHands) && isNotBlank(depMarkedNumberHands)) {
												expect(markedNumberHands.equals(depMarkedNumberHands), 10095,
														erepr + " and " + dep_erepr + " have mismatching values for marked number of hands.",
														"The information about whether there is a marked number of hands needs to be verified for: " + glossPublicErrorString);
											}
											if (isNotBlank(noOfHands) && isNotBlank(depNoOfHands)) {
												expect(noOfHands.equals(depNoOfHands), 10096,
														erepr + " and " + dep_erepr + " have mismatching values for number of hands.",
														glossPublicErrorString + " has invalid two-handed configuration.");
											}
											if (isNotBlank(sign) && isNotBlank(depSign)) {
												expect(sign.equals(depSign), 10097,
														erepr + " and " + dep_erepr + " have mismatching values for sign.",
														"The sign type needs to be verified for: " + glossPublicErrorString);
											}
											if (isNotBlank(nameSign) && isNotBlank(depNameSign)) {
												expect(nameSign.equals(depNameSign), 10098,
														erepr + " and " + dep_erepr + " have mismatching values for name sign.",
														"There may be an issue with the setting for \"Name sign\" for: " + glossPublicErrorString);
											}
											if (isNotBlank(passiveBaseArm) && isNotBlank(depPassiveBaseArm)) {
												expect(passiveBaseArm.equals(depPassiveBaseArm), 10099,
														erepr + " and " + dep_erepr + " have mismatching values for passive base arm.",
														"There may be an issue with the setting for \"Passive base arm\" for: " + glossPublicErrorString);
											}
											if (isNotBlank(twoHandedHandshapes) && isNotBlank(depTwoHandedHandshapes)) {
												expect(twoHandedHandshapes.equals(depTwoHandedHandshapes), 10100,
														erepr + " and " + dep_erepr
														+ " have mismatching values for twohanded handshapes.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											if (isNotBlank(ndomHandStartEndHS) && isNotBlank(depNdomHandStartEndHS)) {
												expect(ndomHandStartEndHS.equals(depNdomHandStartEndHS), 10101,
														erepr + " and " + dep_erepr
														+ " have mismatching values for ndom hand start end handshape.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											if (isNotBlank(domHandStartEndHS) && isNotBlank(depDomHandStartEndHS)) {
												expect(domHandStartEndHS.equals(depDomHandStartEndHS), 10102,
														erepr + " and " + dep_erepr
														+ " have mismatching values for dom hand start end handshape.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											if (isNotBlank(startEndHS) && isNotBlank(depStartEndHS)) {
												expect(startEndHS.equals(depStartEndHS), 10103,
														erepr + " and " + dep_erepr
														+ " have mismatching values for start end handshape.",
														"It is necessary to reset all phonological information for: " + glossPublicErrorString);
											}
											 String elLocked = (String) SS4Util.readOpt(eEl, "LOCKED_DOM_NDOM_ALIGNMENT").orElse(null);
											 String depLocked = (String) SS4Util.readOpt(dependentEl, "LOCKED_DOM_NDOM_ALIGNMENT").orElse(null);
											 
											 // Lock flags match when both are T or both are F. Any
											 // other pair, including a missing flag, is a
											 // mismatch.
											 boolean bothLocked = "T".equals(elLocked) && "T".equals(depLocked);
											 boolean bothUnlocked = "F".equals(elLocked) && "F".equals(depLocked);
											 boolean matchingLockedValues = bothLocked || bothUnlocked;
											 // Items are sorted with comp before the first S and
											 // last E of each gloss are read.
											 ArrayList<Element> elItemList = itemElements.get(eid)
														.stream().sorted(comp)
														.collect(Collectors.toCollection(ArrayList::new));
											 ArrayList<Element> depItemList = itemElements.get(dep_eid)
														.stream().sorted(comp)
														.collect(Collectors.toCollection(ArrayList::new));
											 int elItemListSize = elItemList.size();
											 int depItemListSize = depItemList.size();
											 Optional<Long> elStart = SS4Util.readLongOpt(elItemList.get(0), "S");
											 Optional<Long> depStart = SS4Util.readLongOpt(depItemList.get(0), "S");
											 Optional<Long> elEnd = SS4Util.readLongOpt(elItemList.get(elItemListSize - 1), "E");
											 Optional<Long> depEnd = SS4Util.readLongOpt(depItemList.get(depItemListSize - 1), "E");
											 boolean startsEqual = elStart.equals(depStart);
											 boolean endsEqual = elEnd.equals(depEnd);
											 // On a mismatch, the lock is derived from the times
											 // and written to this gloss only. Equal first S and
											 // last E on both glosses give T, otherwise F; for
											 // example, both spanning 100-200 gives T.
											 if (!expect(matchingLockedValues, 10104,	erepr + " and " + dep_erepr + " have mismatching values for locked dom/ndom alignment.",
											 "It is necessary to verify/reset the relationship between the dominant and non-dominant hand (locked vs. unlocked) for: " + glossPublicErrorString, false)) {
												 /*
												  * Mismatching lock flags are corrected from the start and end times of the gloss and its dependent.
												  */
												 if (startsEqual && endsEqual) {
													 // equal start and end times: mark as locked
													 SS4Util.write(eEl, "LOCKED_DOM_NDOM_ALIGNMENT", "T");
													 String str = erepr + " had LOCKED_DOM_NDOM_ALIGNMENT updated to \"T\" since the gloss and its dependent have equal start/end times.";
													 addToModifications(20088, str, null);
												 } else {
													 SS4Util.write(eEl, "LOCKED_DOM_NDOM_ALIGNMENT", "F");
													 String str = erepr + " had LOCKED_DOM_NDOM_ALIGNMENT updated to \"F\" since the gloss and its dependent have unequal start/end times.";
													 addToModifications(20089, str, null);
												 }
												 
											 }
											 else if (bothLocked) {
												 /*
												  * If the values are already matching and locked, the start and end frames
												  * of the gloss and its dependent have to match as well.
												  */
												 String str = "It is necessary to verify/reset the relationship between the dominant and non-dominant hand for: " + glossPublicErrorString + ". They appear to be set to be locked, which means that they should have the same start and end frames, but they do not.";
												 // When both are locked, unequal starts or ends are
												 // reported but not changed.
												 expect(startsEqual, 10105, erepr + " and " + dep_erepr + " are locked but start/end times are not equal.", str);
												 expect(endsEqual, 10105, erepr + " and " + dep_erepr + " are locked but start/end times are not equal.", str);
											 }
										}
									}
								} else {
									// Reached when DEPENDENT_GLOSS_ID is set but
									// CORRESPONDING_GLOSS_ENTITY_ID is blank: a one-handed gloss
									// is forced to unlocked F.
									String noOfHands = (String) SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
									if ("1".equals(noOfHands)) {
										String lockedLeftRight = (String) SS4Util.readOpt(eEl,	"LOCKED_DOM_NDOM_ALIGNMENT").orElse(null);
										if (!"F".equals(lockedLeftRight)) {
											SS4Util.write(eEl, "LOCKED_DOM_NDOM_ALIGNMENT", "F");
											String str = erepr + " had LOCKED_DOM_NDOM_ALIGNMENT updated to \"F\" since it is one handed.";
											addToModifications(20090, str, null);
										}
									}
								}
							}

							// Begin checking for hand/handshape validity
							String dependentHandID = (String) SS4Util.readOpt(eEl, "DEPENDENT_HAND_ID")
									.orElse(null);
							// A dependent ID that names no entity in any track is blanked and
							// reported; the four dependent types are handled alike.
							if (isNotBlank(dependentHandID) && !expect(entityTrackMap.containsKey(dependentHandID), 10106,
									erepr + " references a hand entity not found in any track: " + dependentHandID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
								String str = erepr + " had DEPENDENT_HAND_ID erased because it referenced an entity not found in any track.";
								addToModifications(20061, str, null);
							}
						
							String dependentHandshapeID = (String) SS4Util.readOpt(eEl, "DEPENDENT_HAND_SHAPE_ID")
									.orElse(null);
							if (isNotBlank(dependentHandshapeID) && !expect(entityTrackMap.containsKey(dependentHandshapeID), 10107,
									erepr + " references a handshape entity not found in any track: "
											+ dependentHandshapeID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
								String str = erepr + " had DEPENDENT_HAND_SHAPE_ID erased because it referenced an entity not found in any track.";
								addToModifications(20062, str, null);
							}
							
							String dependentLocationID = (String) SS4Util.readOpt(eEl, "DEPENDENT_LOCATION_ID")
									.orElse(null);
							if (isNotBlank(dependentLocationID) && !expect(entityTrackMap.containsKey(dependentLocationID), 10108,
									erepr + " references a location entity not found in any track: "
											+ dependentLocationID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_LOCATION_ID", "");
								String str = erepr + " had DEPENDENT_LOCATION_ID erased because it referenced an entity not found in any track.";
								addToModifications(20063, str, null);
							}
							
							String dependentSignTypeID = (String) SS4Util.readOpt(eEl, "DEPENDENT_SIGN_TYPE_ID")
									.orElse(null);
							if (isNotBlank(dependentSignTypeID) && !expect(entityTrackMap.containsKey(dependentSignTypeID), 10109,
									erepr + " references a sign type entity not found in any track: "
											+ dependentSignTypeID,
									null, false)) {
								SS4Util.write(eEl, "DEPENDENT_SIGN_TYPE_ID", "");
								String str = erepr + " had DEPENDENT_SIGN_TYPE_ID erased because it referenced an entity not found in any track.";
								addToModifications(20064, str, null);
							}
							
							// Phase items are classified as in validateTracks. For hand syncing,
							// the gloss span runs from the Initial Hold or main item to the Final
							// Hold or main item, leaving out onset and offset.
							ArrayList<Element> elItemList = itemElements
									.get(eid);
							Element onset = null;
							Element initialHold = null;
							Element main = null;
							Element finalHold = null;
							Element offset = null;
							Element operativeStartItem = null;
							Element operativeEndItem = null;
							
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
							
							if (initialHold != null) {
								operativeStartItem = initialHold;
							} else {
								operativeStartItem = main;
							}
							
							if (finalHold != null) {
								operativeEndItem = finalHold;
							} else {
								operativeEndItem = main;
							}
							
							Long entityStart = (Long) SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
							Long entityEnd = (Long) SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
							
							String handTrackID = (fid.equals("10000")) ? "10501" : "10502";
							String hsTrackID = (fid.equals("10000")) ? "1000" : "2000";
							
							Element handTrackEl = trackElements.get(handTrackID);
							Element hsTrackEl = trackElements.get(hsTrackID);
							Element handEl = entityElements.get(dependentHandID);
							Element hsEl = entityElements
									.get(dependentHandshapeID);
							
							// Handshape items store a value ID in VID. Any VID that the default
							// scheme's handshape field for this hand does not know marks the
							// handshapes as invalid.
							SS3Field hsField = defScheme.getField(hsTrackID);
							boolean anyHSValuesNotFound = false;
							
							ArrayList<Element> hsItemsList = itemElements
									.get(dependentHandshapeID);
							if (hsItemsList != null && hsItemsList.size() > 0) {
								for (Element hsItemEl : hsItemsList) {
									String vid = SS4Util.read(hsItemEl, "VID");
									SS3FieldValue value = hsField.getFieldValue(vid);
									if (value == null) {
										anyHSValuesNotFound = true;
										break;
									}
								}
							}
							
							String entityText = SS4Util.getCharacterDataFromElement(main);
							
							// Two causes clear the hand and handshape: main text starting with
							// (recovered), or an unknown handshape value. In both cases the
							// references are blanked on the gloss and both entities are removed
							// from their tracks through removeFromTrack, with the cause in each
							// message.
							if (entityText.startsWith("(recovered)") || anyHSValuesNotFound) {
								//erase the dependent hand and handshape references, which point to recovered entities or to handshapes missing from the coding scheme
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
									
									//then erase the dependent entities
									if (removeFromTrack(handTrackEl, handEl)) {
										addToModifications(20067, "Hand entity " + dependentHandID + " was removed from Track {FID=" 
												+ handTrackID + "} " + reason, null);
									}
									
									if (removeFromTrack(hsTrackEl, hsEl)) {
										addToModifications(20068, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" 
												+ hsTrackID + "} " + reason, null);
									}
								} else {
									reason = "because it references a handshape which is not found in the coding scheme.";
									SS4Util.write(eEl, "DEPENDENT_HAND_ID", "");
									String str = erepr + " had DEPENDENT_HAND_ID " + dependentHandID + " erased " + reason;
									addToModifications(20069, str, null);
									
									SS4Util.write(eEl, "DEPENDENT_HAND_SHAPE_ID", "");
									str = erepr + " had DEPENDENT_HAND_SHAPE_ID " + dependentHandshapeID + " erased " + reason;
									addToModifications(20070, str, null);
									
									//then erase the dependent entities
									if (removeFromTrack(handTrackEl, handEl)) {
										addToModifications(20071, "Hand entity " + dependentHandID + " was removed from Track {FID=" 
												+ handTrackID + "} " + reason, null);
									}
									
									if (removeFromTrack(hsTrackEl, hsEl)) {
										addToModifications(20072, "Handshape entity " + dependentHandshapeID + " was removed from Track {FID=" 
												+ hsTrackID + "} " + reason, null);
									}
								}
								
							} else {
							
								// Otherwise, if the gloss and its hand are both locked (T), the
								// hand's first sorted item S and last sorted item E are moved to
								// the gloss span. Example: gloss Initial Hold S=100 and Final Hold
								// E=400 with hand items spanning 90-410 give 100-400.
								ArrayList<Element> handList = itemElements.get(dependentHandID);
								if (handList != null) {
									ArrayList<Element> depHandItemList = handList.stream().sorted(comp)
											.collect(Collectors.toCollection(ArrayList::new));
									int depHandItemListSize = depHandItemList.size();
									
									Element dependentHandEl = entityElements.get(dependentHandID);
									String trackFID = entityTrackMap.get(dependentHandID);
									String dep_hand_erepr = "Track {FID=" + trackFID + "}  hand entity "
											+ repr(dependentHandEl, "ID");
									
									Element firstItem = depHandItemList.get(0);
									Element lastItem = depHandItemList.get(depHandItemListSize - 1);
		
									Long itemsStart = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(null);
									Long itemsEnd = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(null);
									
									String glossLocked = (String) SS4Util.readOpt(eEl, "LOCKED_GLOSS_PHON_ALIGNMENT")
											.orElse(null);
									String handLocked = (String) SS4Util.readOpt(handEl, "LOCKED_GLOSS_PHON_ALIGNMENT")
											.orElse(null);
									
									//if the gloss and its hand entity are both locked, sync the hand event times to the gloss
									if (isNotBlank(glossLocked) && isNotBlank(handLocked)
											&& glossLocked.equals("T") && handLocked.equals("T")) {
										if (!entityStart.equals(itemsStart)) {
											SS4Util.writeLong(firstItem, "S", entityStart);
											String str = dep_hand_erepr + " hands were locked but time was not synced, so it had start time synced to parent gloss.";
											String public_str = "This gloss had the start time on its hand event synced to the main event: " + glossPublicErrorString;
											addToModifications(20073, str, public_str);
										}
										if (!entityEnd.equals(itemsEnd)) {
											SS4Util.writeLong(lastItem, "E", entityEnd);
											String str = dep_hand_erepr + " hands were locked but time was not synced, so it had end time synced to parent gloss.";
											String public_str = "This gloss had the end time on its hand event synced to the main event: " + glossPublicErrorString;
											addToModifications(20074, str, public_str);
										}
									}
								}
							}
							
							// The sign type spans the whole gloss, so the span is recomputed
							// including onset and offset.
							if (onset != null) {
								operativeStartItem = onset;
							} else if (initialHold != null) {
								operativeStartItem = initialHold;
							} else {
								operativeStartItem = main;
							}
							
							if (offset != null) {
								operativeEndItem = offset;
							} else if (finalHold != null) {
								operativeEndItem = finalHold;
							} else {
								operativeEndItem = main;
							}
							
							entityStart = (Long) SS4Util.readLongOpt(operativeStartItem, "S").orElse(null);
							entityEnd = (Long) SS4Util.readLongOpt(operativeEndItem, "E").orElse(null);
							
							ArrayList<Element> signTypeList = itemElements.get(dependentSignTypeID);
							if (signTypeList != null) {
								
								ArrayList<Element> depSignTypeItemList = signTypeList.stream().sorted(comp)
										.collect(Collectors.toCollection(ArrayList::new));
								int depSignTypeItemListSize = depSignTypeItemList.size();
								
								Element dependentSignTypeEl = entityElements.get(dependentSignTypeID);
								String trackFID = entityTrackMap.get(dependentSignTypeID);
								String dep_signtype_erepr = "Track {FID=" + trackFID + "} sign type entity "
										+ repr(dependentSignTypeEl, "ID");
								
								Element firstItem = depSignTypeItemList.get(0);
								Element lastItem = depSignTypeItemList.get(depSignTypeItemListSize - 1);
		
								Long itemsStart = (Long) SS4Util.readLongOpt(firstItem, "S").orElse(null);
								Long itemsEnd = (Long) SS4Util.readLongOpt(lastItem, "E").orElse(null);
								
								//sync the sign type span to the full extent of the gloss
								if (!entityStart.equals(itemsStart)) {
									SS4Util.writeLong(firstItem, "S", entityStart);
									
									String str = dep_signtype_erepr + " had start time synced to parent gloss.";
									addToModifications(20075, str, null);
								}
								if (!entityEnd.equals(itemsEnd)) {
									SS4Util.writeLong(lastItem, "E", entityEnd);
									
									String str = dep_signtype_erepr + " had end time synced to parent gloss.";
									addToModifications(20076, str, null);
								}
							}
						}

						// Compound links: a referenced start or end entity must not be deleted,
						// and if it has its own opposite link, that link must name this gloss.
						String compStartID = (String) SS4Util.readOpt(eEl, "COMP_START_ENTITY_ID").orElse(null);
						String compEndID = (String) SS4Util.readOpt(eEl, "COMP_END_ENTITY_ID").orElse(null);

						String str = "It appears this gloss should be part of a compound, but this connection is not set properly: " + glossPublicErrorString;
						if (expect(!deletedEntities.contains(compStartID), 10110,
								erepr + " references non-existent entity {ID=" + compStartID
										+ "} as its start compound.",
								null)) {

							Element compStartEl = entityElements.get(compStartID);
							if (compStartEl != null) {
								String matchingEndID = (String) SS4Util.readOpt(compStartEl,
										"COMP_END_ENTITY_ID").orElse(null);
								if (isNotBlank(matchingEndID)) {
									expect(matchingEndID.equals(eid), 10111,
											erepr + " references start compound entity {ID=" + compStartID
													+ "} which does not reference it back correctly as the compound end entity.",
											str);
								}
							}
						}

						if (expect(!deletedEntities.contains(compEndID), 10112,
								erepr + " references non-existent entity {ID=" + compEndID + "} as its end compound.",
								null)) {
							Element compEndEl = entityElements.get(compEndID);
							if (compEndEl != null) {
								String matchingStartID = (String) SS4Util.readOpt(compEndEl,
										"COMP_START_ENTITY_ID").orElse(null);
								if (isNotBlank(matchingStartID)) {
									expect(matchingStartID.equals(eid), 10113,
											erepr + " references end compound entity {ID=" + compEndID
													+ "} which does not reference it back correctly as the compound start entity.",
											str);
								}
							}
						}
					}
				});
			});
		});

		return null;
	}

    /**
     * For every non-deleted gloss with items on tracks 10000 and 10001, reports a blank main text
     * and then re-times the dependent handshape and location items against the gloss. Handshapes
     * use the span from Initial Hold or main to Final Hold or main, or the main hand item's span
     * when gloss and phonology are not locked. Locations use the span including onset and offset.
     * A single dependent item is moved onto the span, several items are spread evenly across it as
     * points, and a second pass reports any item that does not sit on its computed time.
     */
    private void correctMultiItemEntityTimes() {

        for (Map.Entry<String, Element> entry : entityElements.entrySet()) {
            String glossEID = entry.getKey();
            Element glossEl = entry.getValue();
            // skip deleted entities
            if (deletedEntities.contains(glossEID)) {
                continue;
            }
            // Every entityElements key was also put in entityTrackMap by correctDuplicates or
            // validateTracks, so a track ID exists here.
            String trackID = entityTrackMap.get(glossEID);
            if (!(trackID.equals("10000") || trackID.equals("10001"))) {
                continue;
            }
            ArrayList<Element> glossItemsList = itemElements.get(glossEID);
            if (glossItemsList == null || glossItemsList.size() == 0) {
                // a gloss without items is not an error
                continue;
            }

            // classify the gloss items by their text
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
                } else if ("Initial Hold".equals(itemText)) {
                    initialHold = item;
                } else if ("Final Hold".equals(itemText)) {
                    finalHold = item;
                } else if ("Offset".equals(itemText)) {
                    offset = item;
                } else {
                    // The last unlabelled item becomes the main item, and a blank text on any
                    // unlabelled item triggers the report below.
                    main = item;

                    // a blank main value is reported below
                    if (isBlank(itemText)) {
                        displayMainValueBlankError = true;
                    }
                }
            }

            /*
             * The start and end of the gloss come from the holds when present,
             * otherwise from the main item.
             */
            if (initialHold != null) {
                operativeStartItem = initialHold;
            } else {
                operativeStartItem = main;
            }

            if (finalHold != null) {
                operativeEndItem = finalHold;
            } else {
                operativeEndItem = main;
            }

            // A missing time reads as 0.
            Long start = SS4Util.readLongOpt(operativeStartItem, "S")
                             .orElse(0L);
            Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);

            // find out the error string in the event we have to display for
            // missing main gloss value
            SS3Field field = defScheme.getField(trackID);
            String fieldName = field.getName();
            String entityPublicErrorString = "Gloss entity {Field: " + fieldName
                    + ", Start: " + start + ", End: " + end + "}";
            if (displayMainValueBlankError) {
                addToErrors(10114,
                        "Gloss entity {ID=" + glossEID
                                + "} has no text value for its main event.",
                        "There is a manual sign that is missing a text string gloss label: "
                                + entityPublicErrorString);
            }

            // get the dependent hand and handshape entities
            String dependentHandID = SS4Util
                                             .readOpt(glossEl,
                                                     "DEPENDENT_HAND_ID")
                                             .orElse(null);
            String dependentHandshapeID = SS4Util
                                                  .readOpt(glossEl,
                                                          "DEPENDENT_HAND_SHAPE_ID")
                                                  .orElse(null);
            Element handEl = entityElements.get(dependentHandID);
            Element hsEl = entityElements.get(dependentHandshapeID);
            Element mainHandItem = null;

            // get the main hand item and validate it
            if (handEl != null) {
                // The main hand item is the hand's first item in document order; a blank text on
                // it is reported.
                String handEID = SS4Util.readOpt(handEl, "ID").orElse(null);
                ArrayList<Element> handItemsList = itemElements.get(handEID);
                if (handItemsList != null && handItemsList.size() > 0) {
                    mainHandItem = handItemsList.get(0);
                    String itemText = SS4Util
                                              .getCharacterDataFromElement(mainHandItem);
                    if (isBlank(itemText)) {
                        addToErrors(10115,
                                "Hand entity {ID=" + handEID
                                        + "} has no text value for its main event.",
                                "There is a manual sign that is missing a text string gloss label: "
                                        + entityPublicErrorString);
                    }
                }
            }

            // create a frame time unit in order to convert original
            // discrete time values to monotonic time values
            if (frameTimeUnit == null) {
                // Created here only if validateMediaFiles did not set it.
                frameTimeUnit = new TimeUnit("temp", "", TimeUnit.Type.FRAME,
                        ((double) timebase) / timestep);
            }

            String lockedGlossPhonStr = SS4Util
                                                .readOpt(glossEl,
                                                        "LOCKED_GLOSS_PHON_ALIGNMENT")
                                                .orElse(null);

            // when gloss and phonology are not locked, the handshapes follow
            // the main hand item
            if (isBlank(lockedGlossPhonStr) || lockedGlossPhonStr.equals("F")) {
                // Unlocked or unset: the handshapes follow the main hand item rather than the
                // gloss. Without a hand item the whole gloss is skipped, locations included.
                if (mainHandItem == null) {
                    continue;
                } else {
                    // Make sure the start and end time are local to the main
                    // hand
                    start = SS4Util.readLongOpt(mainHandItem, "S")
                                    .orElse(0L);
                    end = SS4Util.readLongOpt(mainHandItem, "E").orElse(0L);
                }
            }

            // dependent handshape items
            long intervalDiff = end - start;
            // end - start + 1 is taken as the number of frames: start 10 and end 12 give 3.
            long framesForHS = intervalDiff + 1L;
            ArrayList<Element> hsItemsList = itemElements
                                                     .get(dependentHandshapeID);
            if (hsItemsList != null && hsItemsList.size() > 0) {
                int hsItemsSize = hsItemsList.size();

                // a 1-frame gloss may hold only one handshape
                if (framesForHS == 1 && hsItemsSize == 2) {
                    // One frame with exactly two handshape items. The same VID on both marks a
                    // duplicate, and the second item is removed from the document and from the
                    // list; different VIDs are reported.
                    Element hsItemOne = hsItemsList.get(0);
                    Element hsItemTwo = hsItemsList.get(1);

                    String hsItemOneID = SS4Util
                                                 .readOpt(hsItemOne,
                                                         "VID")
                                                 .orElse(null);
                    String hsItemTwoID = SS4Util
                                                 .readOpt(hsItemTwo,
                                                         "VID")
                                                 .orElse(null);

                    if (isNotBlank(hsItemOneID) && isNotBlank(hsItemTwoID)) {
                        if (hsItemOneID.equals(hsItemTwoID)) {
                            hsEl.removeChild(hsItemTwo);
                            hsItemsList.remove(hsItemTwo);
                            hsItemsSize = hsItemsList.size();
                            addToModifications(20077,
                                    "Removed duplicate handshape on 1-frame entity {ID="
                                            + dependentHandshapeID + "}.",
                                    null);
                        } else {
                            addToErrors(10116,
                                    "Handshape entity {ID=" + dependentHandshapeID
                                            + "} is a 1-frame entity but has different start/end handshapes.",
                                    "There is a 1-frame gloss with more than 1 handshape, which is not allowed: "
                                            + entityPublicErrorString);
                        }
                    }
                } else {
                    // In every other case, except fingerspelled and loan signs, a gloss may not
                    // have more handshape items than frames: 4 items over 3 frames are reported.
                    Element propertiesEl = SS4Util
                                                   .readChildOpt(glossEl,
                                                           "PROPERTIES")
                                                   .orElse(null);
                    if (propertiesEl == null) {
                        addToErrors(10073,
                                "Gloss {ID=" + glossEID + "} missing PROPERTIES element.",
                                null);
                        // Without PROPERTIES the whole gloss is skipped, locations included.
                        continue;
                    }
                    String signType = SS4Util.readOpt(propertiesEl, "SIGN")
                                              .orElse(null);
                    boolean fingerspelled = false;
                    boolean loan = false;
                    if (isNotBlank(signType) && signType.equals("FINGERSPELLED")) {
                        fingerspelled = true;
                    }
                    if (isNotBlank(signType) && signType.equals("LOAN")) {
                        loan = true;
                    }
                    if (!(fingerspelled || loan)) {
                        expect(hsItemsSize <= framesForHS, 10117,
                                "Handshapes {ID="+dependentHandshapeID+"} has more items ("
                                        + hsItemsSize + ") than frames ("
                                        + framesForHS + ").",
                                "There is a gloss with more handshapes than expected for its duration: "
                                + entityPublicErrorString);
                    }
                }
                // a single handshape takes the interval of the gloss
                if (hsItemsSize == 1) {
                    Element hsItem = hsItemsList.get(0);
                    Long hsItemStart = SS4Util
                                               .readLongOpt(hsItem, "S")
                                               .orElse(0L);
                    Long hsItemEnd = SS4Util
                                             .readLongOpt(hsItem, "E")
                                             .orElse(0L);

                    // The single item is moved only when both its start and its end differ. An
                    // item at 10-14 against a span of 10-12 stays, because its start already
                    // matches.
                    if (!hsItemStart.equals(start)
                            && !hsItemEnd.equals(end)) {
                        SS4Util.writeLong(hsItem, "S", start);
                        SS4Util.writeLong(hsItem, "E", end);
                        String str = "Handshape {ID=" + dependentHandshapeID
                                + "} had time reset to parent interval.";
                        getEntityPublicErrorString(glossEID, trackID);
                        addToModifications(20078, str, null);
                    }
                } else {
                    // spread the handshape items evenly over the interval
                    Time startTimeInfo = TimeRange.ABSOLUTE
                            .time(start, frameTimeUnit, Rounding.FLOOR)
                            .convert(TimeUnit.NANOSECOND);
                    // Several items become points spread evenly. The span is converted from frames
                    // to nanoseconds and divided into n - 1 equal steps, and item i is set to S =
                    // E = the frame nearest start + i × step. Example: span 0-10 with 3 items
                    // gives 0, 5 and 10.
                    Time endTimeInfo = TimeRange.ABSOLUTE
                            .time(end, frameTimeUnit, Rounding.FLOOR)
                            .convert(TimeUnit.NANOSECOND);
                    final Duration dur = endTimeInfo.distance(startTimeInfo)
                                               .divide(hsItemsList.size() - 1);

                    Time nextDurTime = startTimeInfo;
                    boolean anyModificationWasMade = false;
                    for (int i = 0; i < hsItemsList.size(); i++) {
                        final Element item = hsItemsList.get(i);
                        final Time nextDurTimestamp = nextDurTime
                                .convert(frameTimeUnit, Rounding.NEAREST);
                        long time = nextDurTimestamp.value();
                        long existingStart = SS4Util
                                                     .readLongOpt(item,
                                                             "S")
                                                     .orElse(0L);
                        long existingEnd = SS4Util
                                                   .readLongOpt(item, "E")
                                                   .orElse(0L);
                        if (time != existingStart || time != existingEnd) {
                            SS4Util.writeLong(item, "S", time);
                            SS4Util.writeLong(item, "E", time);
                            anyModificationWasMade = true;
                        }
                        nextDurTime = nextDurTime.add(dur);
                    }
                    if (anyModificationWasMade) {
                        String str = "Handshapes {ID=" + dependentHandshapeID
                                + "} had time reset to parent interval.";
                        getEntityPublicErrorString(glossEID, trackID);
                        addToModifications(20078, str, null);
                    }

                    // verify that all handshape item times now match the even spread
                    boolean timeErrorDetected = false;

                    // Recomputes the same times and reports the handshapes if any item does not
                    // match.
                    nextDurTime = startTimeInfo;
                    for (int i = 0; i < hsItemsList.size(); i++) {
                        final Element item = hsItemsList.get(i);
                        final Time nextDurTimestamp = nextDurTime
                                .convert(frameTimeUnit, Rounding.NEAREST);
                        long time = nextDurTimestamp.value();
                        long existingStart = SS4Util
                                                     .readLongOpt(item,
                                                             "S")
                                                     .orElse(0L);
                        long existingEnd = SS4Util
                                                   .readLongOpt(item, "E")
                                                   .orElse(0L);
                        if (time != existingStart || time != existingEnd) {
                            timeErrorDetected = true;
                        }
                        nextDurTime = nextDurTime.add(dur);
                    }
                    if (timeErrorDetected) {
                        addToErrors(10119,
                                "Handshapes {ID=" + dependentHandshapeID
                                        + "} have invalid item times.",
                                null);
                    }
                }
            }

            // locations span the gloss including onset and offset
            if (onset != null) {
                operativeStartItem = onset;
            } else if (initialHold != null) {
                operativeStartItem = initialHold;
            } else {
                operativeStartItem = main;
            }

            if (offset != null) {
                operativeEndItem = offset;
            } else if (finalHold != null) {
                operativeEndItem = finalHold;
            } else {
                operativeEndItem = main;
            }

            start = SS4Util.readLongOpt(operativeStartItem, "S")
                            .orElse(0L);
            end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);

            // dependent location items
            String dependentLocationID = SS4Util
                                                 .readOpt(glossEl,
                                                         "DEPENDENT_LOCATION_ID")
                                                 .orElse(null);
            ArrayList<Element> locItemsList = itemElements
                                                      .get(dependentLocationID);
            if (locItemsList != null && locItemsList.size() > 0) {
                int locItemsSize = locItemsList.size();
                // a single location item takes the interval of the gloss
                if (locItemsSize == 1) {
                    // A single location item follows the same rule: it is moved only when both its
                    // start and its end differ from the span.
                    Element locItem = locItemsList.get(0);
                    Long locItemStart = SS4Util
                                                .readLongOpt(locItem,
                                                        "S")
                                                .orElse(0L);
                    Long locItemEnd = SS4Util
                                              .readLongOpt(locItem, "E")
                                              .orElse(0L);

                    if (!locItemStart.equals(start)
                            && !locItemEnd.equals(end)) {
                        SS4Util.writeLong(locItem, "S", start);
                        SS4Util.writeLong(locItem, "E", end);
                        String str = "Location {ID=" + dependentLocationID
                                + "} had time reset to parent gloss interval.";
                        getEntityPublicErrorString(glossEID, trackID);
                        addToModifications(20079, str, null);
                    }
                } else {

                    // spread the location items evenly over the gloss interval
                    Time glossStartTimeInfo = TimeRange.ABSOLUTE
                            .time(start, frameTimeUnit, Rounding.FLOOR)
                            .convert(TimeUnit.NANOSECOND);
                    // Several location items are spread as points in the same way, over the span
                    // including onset and offset.
                    Time glossEndTimeInfo = TimeRange.ABSOLUTE
                            .time(end, frameTimeUnit, Rounding.FLOOR)
                            .convert(TimeUnit.NANOSECOND);
                    final Duration dur = glossEndTimeInfo
                                               .distance(glossStartTimeInfo)
                                               .divide(locItemsList.size() - 1);
                    Time nextDurTime = glossStartTimeInfo;
                    boolean anyModificationWasMade = false;
                    for (int i = 0; i < locItemsList.size(); i++) {
                        final Element item = locItemsList.get(i);
                        final Time nextDurTimestamp = nextDurTime
                                .convert(frameTimeUnit, Rounding.NEAREST);
                        long time = nextDurTimestamp.value();
                        long existingStart = SS4Util
                                                     .readLongOpt(item,
                                                             "S")
                                                     .orElse(0L);
                        long existingEnd = SS4Util
                                                   .readLongOpt(item, "E")
                                                   .orElse(0L);
                        if (time != existingStart || time != existingEnd) {
                            SS4Util.writeLong(item, "S", time);
                            SS4Util.writeLong(item, "E", time);
                            anyModificationWasMade = true;
                        }
                        nextDurTime = nextDurTime.add(dur);
                    }
                    if (anyModificationWasMade) {
                        String str = "Locations {ID=" + dependentLocationID
                                + "} had time reset to parent gloss interval.";
                        getEntityPublicErrorString(glossEID, trackID);
                        addToModifications(20079, str, null);
                    }

                    // verify that all location item times now match the even spread
                    nextDurTime = glossStartTimeInfo;
                    boolean timeErrorDetected = false;
                    for (int i = 0; i < locItemsList.size(); i++) {
                        final Element item = locItemsList.get(i);
                        final Time nextDurTimestamp = nextDurTime
                                .convert(frameTimeUnit, Rounding.NEAREST);
                        long time = nextDurTimestamp.value();
                        long existingStart = SS4Util
                                                     .readLongOpt(item,
                                                             "S")
                                                     .orElse(0L);
                        long existingEnd = SS4Util
                                                   .readLongOpt(item, "E")
                                                   .orElse(0L);
                        if (time != existingStart || time != existingEnd) {
                            timeErrorDetected = true;
                        }
                        nextDurTime = nextDurTime.add(dur);
                    }
                    if (timeErrorDetected) {
                        addToErrors(10121,
                                "Locations {ID=" + dependentLocationID
                                        + "} have invalid item times.",
                                null);
                    }

                }
            }
        }
    }

    /**
     * Reports every item whose S is after its E, for non-deleted entities, non-complete events and
     * entered text alike; nothing is changed. Items missing either time are not checked.
     */
    private void validateReversedItemTimes() {

        Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);

        // Items / user entered text
        SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
            String repr = "Track " + repr(tEl, "FID");
            String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

            // entities
            SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
                String erepr = repr + " entity " + repr(eEl, "ID");
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);

                // skip deleted entities
                if (deletedEntities.contains(eid))
                    return;

                String entityPublicErrorString = getEntityPublicErrorString(
                        eid, fid);

                List<Element> items = SS4Util
                                              .readChildren(eEl, "ITEM")
                                              .collect(Collectors.toList());
                for (int i = 0; i < items.size(); i++) {
                    Element iEl = items.get(i);
                    String irepr = erepr + " item";
                    Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
                    Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
                    if (start != null && end != null) {
                        expect(start <= end, 10122,
                                irepr + " has reversed start/end times.",
                                entityPublicErrorString + " has reversed start/end times.",
                                false);
                    }
                }
            });

            // non complete events
            SS4Util.readChildren(tEl, "NON_COMPLETE_EVENTS").forEach(eEl -> {
                String erepr = repr + " non complete event " + repr(eEl, "ID");
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
                // Non-complete event and entered text IDs are not registered as entities, so their
                // public string is built mainly from the field name.
                String entityPublicErrorString = getEntityPublicErrorString(
                        eid, fid);

                List<Element> items = SS4Util
                                              .readChildren(eEl, "ITEM")
                                              .collect(Collectors.toList());
                for (int i = 0; i < items.size(); i++) {
                    Element iEl = items.get(i);
                    String irepr = erepr + " item";
                    Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
                    Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
                    if (start != null && end != null) {
                        expect(start <= end, 10122,
                                irepr + " has reversed start/end times.",
                                entityPublicErrorString + " has reversed start/end times.",
                                false);
                    }
                }
            });

            // validate user entered text
            SS4Util.readChildren(tEl, "ENTERED_TEXT").forEach(eEl -> {
                String erepr = repr + " entered text " + repr(eEl, "ID");
                String eid = SS4Util.readOpt(eEl, "ID").orElse(null);
                String entityPublicErrorString = getEntityPublicErrorString(
                        eid, fid);

                List<Element> items = SS4Util
                                              .readChildren(eEl, "ITEM")
                                              .collect(Collectors.toList());
                for (int i = 0; i < items.size(); i++) {
                    Element iEl = items.get(i);
                    String irepr = erepr + " item";
                    Long start = SS4Util.readLongOpt(iEl, "S").orElse(null);
                    Long end = SS4Util.readLongOpt(iEl, "E").orElse(null);
                    if (start != null && end != null) {
                        expect(start <= end, 10122,
                                irepr + " has reversed start/end times.",
                                entityPublicErrorString + " has reversed start/end times.",
                                false);
                    }
                }
            });
        });
    }

	/**
	 * Rewrites the ENTITY-IDS of each tier-level STATEMENT-FIELD. Deleted IDs are dropped, and
	 * sign type entities created for this tier with a matching FIELD-ID are appended. Example: "5,
	 * 7, 9" with 7 deleted and 123 created gives "5, 9, 123". The attribute is written only when
	 * something changed; utterance-level STATEMENT-FIELDs are not touched.
	 */
	private void correctEntityIDs() {
		final Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS")
			.orElse(null);
		if (!expect(partitionsEl != null, 10041,
			"Missing TEMPORAL-PARTITIONS element.", null)) {
			return;
		}

		SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
			String repr = "Temporal Partition " + repr(partitionEl, "LABEL");
			String pid = SS4Util.readOpt(partitionEl, "ID").orElse(null);

			SS4Util.readChildren(partitionEl, "SEGMENT-TIER").forEach(tierEl -> {
				String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
				String tid = SS4Util.readOpt(tierEl, "ID").orElse(null);

				SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {
					String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
					String fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);

					String eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);

					// If eids are null or blank, continue
					if (!isNotBlank(eids) || eids.equals("")) {
						// A blank list gets nothing appended, created entities included.
						return;
					}
					ArrayList<String> entitiesList = new ArrayList<String>();
					ArrayList<String> deletedList  = new ArrayList<String>();
					ArrayList<String> newList      = new ArrayList<String>();

					// Build the ENTITY-IDS elems from stringlist
					String[] eidList = eids.split(", ");
					for ( String eid : eidList ) {
						if (!deletedEntities.contains(eid)) {
							entitiesList.add(eid);
						} else {
							deletedList.add(eid);
						}
					 }

					 // Only the entry for this tier is used, and only its entities whose FID
					 // equals this field's FIELD-ID.
					 for ( Map.Entry<String, HashMap<String, String>> entry : newEntities.entrySet() ) {
						 String tierID = entry.getKey();
						 if ( !tierID.equals(tid) ) { continue; }
						 HashMap<String, String> newEntitiesEidMap = entry.getValue();
						 for ( Map.Entry<String, String> entry2 : newEntitiesEidMap.entrySet() ) {
							 String newEID = entry2.getKey();
							 String newFID = entry2.getValue();
							 if ( newFID.equals(fid) ) {
									 newList.add(newEID);
							 }
						 }
					 }

					entitiesList.addAll(newList);

					if ( deletedList.size() > 0 || newList.size() > 0 ) {
						SS4Util.write(stmtFieldEl, "ENTITY-IDS", String.join(", ", entitiesList));
						if ( deletedList.size() > 0 ) {
							addToModifications(20080,
												"Removed " + deletedList + " from ENTITY-IDS in " + srepr + " due to previous modifications.",
												null);
						}
						if ( newList.size() > 0 ) {
							addToModifications(20081,
												"Added " + newList + " to ENTITY-IDS in " + srepr + " due to previous modifications.",
												null);
						}
					}
				});
			});
		});
	}

	/**
	 * Corrects overlaps between neighbouring utterances of each tier, taken in the order the
	 * interval set returns them. An overlapping pair is narrowed by alternately moving the first
	 * utterance's end back by one timestep and the second's start forward by one timestep until
	 * overlaps reports false. E and S are then written to the document, and the corrected
	 * intervals are stored back in the set in nanoseconds.
	 */
	private void correctUtteranceOverlaps() {
		for ( Map.Entry entry : utteranceIntervals.entrySet() ) {
			final String segmentTierID = (String) entry.getKey();
			final IntervalSet tierUtterancesIntervalSet = (IntervalSet) entry.getValue();
			final ArrayList<String> uids = tierUtterancesIntervalSet.getKeys();
			final ArrayList<Interval> intervals = tierUtterancesIntervalSet.getIntervals();
			// return leaves the whole method, so later tiers are not examined either.
			if ( uids.size() != intervals.size() ) { return; }

			// For ( utteranceA in segmentTier[1, 2, 3, 4, 5] )
			for (int index2 = 1; index2 < uids.size(); index2++) {
				int index1 = index2 - 1;
				// Compared in TIMESTAMP units rounded to nearest, the unit in which the E and S
				// attributes are written.
				Interval u1Interval = intervals.get(index1).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST); // Utterance to check
				Interval u2Interval = intervals.get(index2).convert(TimeUnit.TIMESTAMP, Rounding.NEAREST);
				String uid1		 		= uids.get(index1);
				String uid2		 		= uids.get(index2);
				if (u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE)) {
					Element u1 							= utteranceElements.get(uid1);
					Element u2 							= utteranceElements.get(uid2);
					// Copies kept so the local intervals can be restored if the overlap remains.
					Interval u1OrigInterval = new Interval(u1Interval.t0, u1Interval.t1);
					Interval u2OrigInterval = new Interval(u2Interval.t0, u2Interval.t1);
					String tid1 				 		= utteranceTierMap.get(uid1);
					String tid2 				 		= utteranceTierMap.get(uid2);
					Element tier1 			 		= tierElements.get(tid1);
					Element tier2 			 		= tierElements.get(tid2);
					String pid1 				 		= tierPartitionMap.get(tid1);
					String pid2 				 		= tierPartitionMap.get(tid2);
					Element part1 					= partitionElements.get(pid1);
					Element part2 					= partitionElements.get(pid2);

					String u1repr = "Temporal Partition " + repr(part1, "LABEL") + " Segment Tier " + repr(tier1, "LABEL") + " Utterance " + repr(u1, "LABEL");
					String u2repr = "Temporal Partition " + repr(part2, "LABEL") + " Segment Tier " + repr(tier2, "LABEL") + " Utterance " + repr(u2, "LABEL");

					// No translation items are adjusted along with the utterances
					String translationElementID1 	= null;
					String translationElementID2 	= null;

					// Alternately shrink the end of the first and the start of the second utterance
					boolean u1loop = true;
					boolean u2loop = true;
					boolean flip = true;
					while ( u1loop || u2loop ) {

						if ( u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE) ) {

							if ( flip && u1loop ) {
								// flip alternates which side moves. Example with timestep 1001: u1
								// 0-5005 and u2 3003-8008 become u1 0-4004, then u2 4004-8008, and
								// so on until overlaps reports false.
								u1Interval = new Interval(u1Interval.t0, u1Interval.t1.subtract(timestep));
							} else if ( !flip && u2loop ) {
								u2Interval = new Interval(u2Interval.t0.add(timestep), u2Interval.t1);
							}

							flip = !flip; continue;

						}

						// They will no longer overlap

						// ERROR CORRECT: Save new interval
						SS4Util.write(u1, "E", ""+u1Interval.t1.value());
						if ( translationElementID1 != null ) {
							Element translationItem1 = itemElements.get(translationElementID1).get(0);
							SS4Util.write(translationItem1, "E", ""+u1Interval.t1.value());
						}
						SS4Util.write(u2, "S", ""+u2Interval.t0.value());
						if ( translationElementID2 != null ) {
							Element translationItem2 = itemElements.get(translationElementID2).get(0);
							SS4Util.write(translationItem2, "S", ""+u2Interval.t0.value());
						}

						// Save new intervals NANOSECOND
						Interval u1IntervalCorrected = u1Interval.convert(
								TimeUnit.NANOSECOND, Rounding.FLOOR);
						Interval u2IntervalCorrected = u2Interval.convert(
								TimeUnit.NANOSECOND, Rounding.FLOOR);
						// The set is refreshed, so the next pair in this tier compares against the
						// corrected interval.
						intervals.set(index1, u1IntervalCorrected);
						intervals.set(index2, u2IntervalCorrected);
						tierUtterancesIntervalSet.setIntervals(uids, intervals);
						// ERROR CORRECT: END

						String str = "Utterance {ID=" + uid1 + "} and Utterance {ID=" + uid2 + "} had their overlap corrected.";
						addToModifications(20082, str, null);

						// No longer looping
						u1loop = false;
						u2loop = false;

					}

					// Reached with an overlap only if the loop left the pair overlapping; the
					// document is written only on the non-overlapping path.
					if ( u1Interval.overlaps(u2Interval, Bound.EXCLUSIVE) ) {
						// We failed to correct so put everything back
						u1Interval							= new Interval(u1OrigInterval.t0, u1OrigInterval.t1);
						u2Interval							= new Interval(u2OrigInterval.t0, u2OrigInterval.t1);

						addToErrors(10123,
							"Utterance {ID=" + uid1 + "} and Utterance {ID=" + uid2 + "} are overlapping.",
							"There are 2 overlapping utterances: " + u1repr + " and " + u2repr);
					}

				}
			}
		}
	}

	/**
	 * Aligns translations with utterances. For each utterance it gathers the entities of
	 * translation track 30000 whose tier, from entityTierMap, matches the utterance's tier and
	 * whose first item overlaps the utterance with an exclusive bound. More than one is reported;
	 * exactly one has its first item's S and E set to the utterance's when they differ; with none
	 * there is nothing to do.
	 */
	private void correctTranslations() {
		/*
		 * There should be one non-overlapping translation per utterance.
		 */
		Element translationTrackEl = trackElements.get("30000");
		if ( translationTrackEl == null ) { return; }

		String repr = "Track " + repr(translationTrackEl, "FID");

		// 1 Find utterances that dont have exactly 1 translation
		HashMap<Element, Set<Element>> /* ELEM: Translations */ utterances = new HashMap<Element, Set<Element>>();
		for ( Element utteranceEl : utteranceElements.values() ) {

			// Repr
			String urepr = "Utterance " + repr(utteranceEl, "LABEL", "S", "E");

			// Member data
			String uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);
			// The utterance's tier comes from utteranceTierMap. Translations whose entity has no
			// tier never match.
			String tid = utteranceTierMap.get(uid);

			// Start and end times
			Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
			Long uend 			= SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
			Interval uInterval = TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND)
					.to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));

			// Overlapping translations
			HashSet<Element> translationElements = new HashSet<Element>();

			// Look through all the translations
			for ( Element translationEntityEl : SS4Util.readChildren(translationTrackEl, "ENTITY")
				.collect(Collectors.toCollection(ArrayList::new)) ) {

				// Member data
				String eid = SS4Util.readOpt(translationEntityEl, "ID").orElse(null);

				// Is this a translation of the utterance
				String assumedTID = entityTierMap.get(eid);
				if ( !(tid.equals(assumedTID)) ) { continue; }

				// Grab the translation start/end times.
				List<Element> items = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
				// Only the first item of a translation is compared and adjusted.
				Element itemEl = items.get(0);
				Long tstart  = SS4Util.readLongOpt(itemEl, "S").orElse(null);
				Long tend    = SS4Util.readLongOpt(itemEl, "E").orElse(null);
				Interval tInterval = TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND)
					.to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));

				// Baseline test
				if (!uInterval.overlaps(tInterval, Bound.EXCLUSIVE)) { continue; }

				// Translation overlaps.
				translationElements.add(translationEntityEl);

			}

			utterances.put(utteranceEl, translationElements);

		}

		// ERROR CORRECT: align a single overlapping translation with its utterance
		for ( Map.Entry<Element, Set<Element>> entry : utterances.entrySet() ) {

			Element utteranceEl = entry.getKey();
			String uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);
			String label = SS4Util.readOpt(utteranceEl, "LABEL").orElse(null);
			Long ustart = SS4Util.readLongOpt(utteranceEl, "S").orElse(null);
			Long uend 			= SS4Util.readLongOpt(utteranceEl, "E").orElse(null);
			Interval uInterval = TimeRange.ABSOLUTE.time(ustart, TimeUnit.NANOSECOND)
					.to(TimeRange.ABSOLUTE.time(uend, TimeUnit.NANOSECOND));
			Set<Element> translationEls = entry.getValue();
			int size = translationEls.size();

			// Repr
			String tid1 = utteranceTierMap.get(uid);
			Element tier1 				= tierElements.get(tid1);
			String pid1 					= tierPartitionMap.get(tid1);
			Element part1 				= partitionElements.get(pid1);
			String urepr = "Temporal Partition " + repr(part1, "LABEL") + " Segment Tier " + repr(tier1, "LABEL") + " Utterance " + repr(utteranceEl, "LABEL");

			// Check if the utterance has multiple translations
			expect(size <= 1, 10124,
				"Utterance " + uid + " has " + size + " overlapping translations.",
				"There is an utterance that has " + size + " overlapping translations: " + urepr);

			// Two or more translations were only reported above, and none of them is changed; a
			// single one is aligned below.
			if ( size == 1 ) {
				// If 1, we just need to make sure timing matches utterance.
				Element translationEntityEl = translationEls.iterator().next();
				String tid = SS4Util.readOpt(translationEntityEl, "ID").orElse(null);
				List<Element> items = SS4Util.readChildren(translationEntityEl, "ITEM").collect(Collectors.toList());
				Element itemEl = items.get(0);
				Long tstart = SS4Util.readLongOpt(itemEl, "S").orElse(null);
				Long tend = SS4Util.readLongOpt(itemEl, "E").orElse(null);
				Interval tInterval = TimeRange.ABSOLUTE.time(tstart, TimeUnit.NANOSECOND)
				.to(TimeRange.ABSOLUTE.time(tend, TimeUnit.NANOSECOND));
				if ( !tInterval.equals(uInterval) ) {
					SS4Util.writeLong(itemEl, "S", ustart);
					SS4Util.writeLong(itemEl, "E", uend);
					String str = "Translation {ID=" + tid + "} had times reset to utterance interval.";
					addToModifications(20083, str, null);
				}
			}

		}

	}




	/**
	 * Entities are taken from every track, skipping deleted and text-only ones. Each span runs
	 * from the first item's S to the last item's E in document order, and a missing time reads as
	 * 0.
	 */
	private void populateEntityIntervals() {
		/*
		 * For each entity, look at its track's field.
		 * Add the interval between the first and last item to the interval set
		 * of that field within the entity's segment tier:
		 * 			entityIntervals[tier ID][field ID] holds (entity ID, interval)
		 */

		// Initial the new map
		for (String tid : tierPartitionMap.keySet()) {
			// entityIntervals is not cleared between runs. Existing tier entries are replaced
			// here, and tiers met later are added by computeIfAbsent.
			entityIntervals.put(tid, new HashMap<String, IntervalSet<String>>());
		}

		Element tracksEl = SS4Util.readChildOpt(dbEl, "TRACKS").orElse(null);
		if (!expect(tracksEl != null, 10067,
			"Missing TRACKS element.", null)) {
			return;
		}

		SS4Util.readChildren(tracksEl, "TRACK").forEach(tEl -> {
			String repr = "Track " + repr(tEl, "FID");
			String fid = SS4Util.readOpt(tEl, "FID").orElse(null);

			SS4Util.readChildren(tEl, "ENTITY").forEach(eEl -> {
				String erepr = repr + " entity " + repr(eEl, "ID");
				String eid = SS4Util.readOpt(eEl, "ID").orElse(null);

				if ( deletedEntities.contains(eid) ) { return; }

				String assumedTID = entityTierMap.get(eid);

				// An entity with no tier in entityTierMap lands under the null key, which HashMap
				// allows.
				HashMap<String, IntervalSet<String>> segmentTierMap = entityIntervals.computeIfAbsent(assumedTID, k -> new HashMap<>());
				if ( segmentTierMap.get(fid) == null ) {
					segmentTierMap.put((String)fid, new IntervalSet<String>());
				}
				IntervalSet<String> intervals = segmentTierMap.get(fid);

				// Ensures that every tier holding entities also has an utterance interval set.
				if ( utteranceIntervals.get(assumedTID) == null ) {
					utteranceIntervals.put((String)assumedTID, new IntervalSet<String>());
				}

				getEntityPublicErrorString(eid, fid);

				boolean textOnly = SS4Util.readChildren(eEl, "ITEM")
					.anyMatch(iEl -> SS4Util.readOpt(iEl, "TEXT_ONLY").orElse("F")
					.equals("T"));
				if (textOnly) {
					return;
				}

				List<Element> items = SS4Util.readChildren(eEl, "ITEM").collect(Collectors.toList());

				// Start and End time.
				Element firstItem = items.get(0);
				// Expects the entity to have at least one item.
				Element lastItem  = items.get(items.size() - 1);

				Long start = SS4Util.readLongOpt(firstItem, "S").orElse(0L);
				Long end   = SS4Util.readLongOpt(lastItem, "E").orElse(0L);

				if ( start != null && end != null ) {
					Interval interval = TimeRange.ABSOLUTE.time(start, TimeUnit.TIMESTAMP, Rounding.FLOOR)
						.to(TimeRange.ABSOLUTE.time(end, TimeUnit.TIMESTAMP, Rounding.FLOOR));
					// The entity is added with an exclusive bound; the Optional of overlapping IDs
					// is consumed without any action.
					intervals.add(eid, interval, Bound.EXCLUSIVE)
						.ifPresent(otherIDs -> {
					});
				}
			});
		});
	}

	/** checks neighbouring entities of each field track for overlaps.
	 * 
	 * corrects last item in entity E timestamp if it should be adjusted (and subsequently first item in next entity S timestamp)
	 * 
	 * reports an error if the overlap cannot be corrected.
	 */
	private void correctEntityOverlaps() {
		// Tiers come from tierPartitionMap, so entities under a tier not recorded there, including
		// the null tier, are not checked.
		for (String tierID : tierPartitionMap.keySet()) { // go tier by tier
			// Translation track 30000, handshape tracks 1000 and 2000 and location tracks 25000
			// and 25001 are skipped. Those tracks are re-timed by correctTranslations and
			// correctMultiItemEntityTimes.
			for (String fid : trackElements.keySet()) { // go field track by field track
				// these fields are not checked for overlaps
				if (fid.equals("30000") ||
					fid.equals("1000") ||
					fid.equals("2000") ||
					fid.equals("25000") ||
					fid.equals("25001")) {
					continue;
				}
				HashMap<String, IntervalSet<String>> segmentTierMap = this.entityIntervals.get(tierID);
				IntervalSet<String> fieldIntervalSet = segmentTierMap.get(fid);
				if (fieldIntervalSet == null) {
					continue;
				}
				ArrayList<String> uids = fieldIntervalSet.getKeys();
				ArrayList<Interval> intervals = fieldIntervalSet.getIntervals();
				if (uids.size() != intervals.size()) {
					// return ends the whole method, not only this field.
					return;
				}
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
						
						// Phase items are classified as elsewhere. Only e1's last item and e2's
						// first item are moved, and whether each is a main item decides which side
						// may shrink.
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
						
						// e1's last item in document order; its interval is what shrinks on e1's
						// side.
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
						
						// If e1 ends with its main item and e2 starts with a phase item, only e2
						// shrinks. If e1 ends with a phase item and e2 starts with its main item,
						// only e1 shrinks. Otherwise the two sides alternate. The shrinking item
						// is kept at positive length: when a step would leave it empty, the step
						// is undone, that side stops, and the other side is enabled.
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
						
						while (e1loop || e2loop) {
							if (e1Interval.overlaps(e2Interval, Bound.EXCLUSIVE)) {
								if (flip && e1loop) { // flip true so try to fix E1
									// Example with timestep 1: e1's last item at 8-10 shrinks to
									// 8-9 and e1's end to 9. A further step would give 8-8, so it
									// is undone, e1 stops, and e2's first item starts moving
									// forward.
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
								// When both sides may move, flip toggles after each step so they
								// alternate.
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
		// Parts are appended in this order: main text, start and end, field name, referenced
		// utterance labels, segment tier label and partition label. Each part is left out when its
		// source is missing, so an unknown entity yields at most the field name.
		if (this.isBlank(fid)) {
			return null;
		}
		
		String entityPublicErrorStr = "";
		String partitionLabel = null;
		String segmentTierLabel = null;
		String utterancesLabel = "";
		
		// get Utterance
		ArrayList<Element> utterances = new ArrayList<Element>();
		
		Element entityEl = this.entityElements.get(eid);
		if (entityEl != null) {
			// Utterances come from the entity's SEGMENT-TIER-UTTERANCE-REFS; IDs not in
			// utteranceElements are ignored.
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
			
			if (utterances.size() > 0) {
				Element utteranceEl = utterances.get(0);
				
				// Tier and partition are the first utterance's parent and grandparent in the
				// document: the SEGMENT-TIER and TEMPORAL-PARTITION that contain it.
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
		if (items != null && items.isEmpty() == false) {
			
			Element onset = null;
			Element initialHold = null;
			Element main = null;
			Element finalHold = null;
			Element offset = null;
			
			Element operativeStartItem = null;
			Element operativeEndItem = null;
			
			// The start uses the outermost phase item available (onset, then initial hold, then
			// main), and the end likewise uses offset, then final hold, then main.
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
				
				entityPublicErrorStr += "(Start: " + this.repr(start+"") + " frames, End: " + this.repr(end+"") + " frames) ";
			}
			
		}
		
		// get field
		String fieldName = null;
		// The field name comes from the default scheme first, then from the local scheme.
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
