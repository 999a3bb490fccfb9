package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SS3_1Validator extends Validator {

    Document doc = null;

    Element rootEl = null;
    Element dbEl = null;
    Element glossWindowEl = null;
    Long timebase;
    Long timestep;
    Long duration;
    TimeUnit frameTimeUnit = null;

    // Maps an entity ID to the ID of its track
    HashMap<String, String> entityTrackMap = new HashMap<String, String>();

    HashSet<String> deletedEntities = new HashSet<String>();
    HashMap<String, HashMap<String, String>> newEntities = new HashMap<>();
    HashMap<String, Element> participantElements = new HashMap<>();
    HashMap<String, Element> annotatorElements = new HashMap<>();
    HashMap<String, Element> partitionElements = new HashMap<>();
    HashMap<String, Element> tierElements = new HashMap<>();
    HashMap<String, Element> utteranceElements = new HashMap<>();

    // Relationships between objects //
    HashMap<String, String> tierPartitionMap = new HashMap<>();
    HashMap<String, String> utteranceTierMap = new HashMap<>();
    HashMap<String, String> entityTierMap = new HashMap<>();

    // Track Information //
    HashMap<String, Element> trackElements = new HashMap<>();

    // Entities //
    HashMap<String, Element> entityElements = new HashMap<>();
    // Items //
    HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();

    HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<>();
    HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals = new HashMap<>();

    HashMap<String, SS3Field> localSchemeFields = new HashMap<>();

    /*
     * Special 'default' entities *
     */
    private String DEFAULT_PARTICIPANT_ID = "800";
    private String DEFAULT_PARTICIPANT_FULL_NAME = "RightHandParticipant";
    private String DEFAULT_PARTICIPANT_LABEL = "RightHandParticipant";
    private boolean addedDefaultParticipantToCollection = false;

    private String DEFAULT_ANNOTATOR_ID = "200";
    private String DEFAULT_ANNOTATOR_FULL_NAME = "DefaultAnnotator";
    private String DEFAULT_ANNOTATOR_LABEL = "DefaultAnnotator";
    private boolean addedDefaultAnnotatorToCollection = false;

    private String PLACEHOLDER_PARTICIPANT_LABEL = "DefaultParticipantLabel";
    private String PLACEHOLDER_PARTICIPANT_FULLNAME = "DefaultParticipantFullName";
    private String PLACEHOLDER_PARTICIPANT_DOMINANT_HAND = "R";
    private String PLACEHOLDER_ANNOTATOR_LABEL = "DefaultAnnotatorLabel";

    private boolean onlyOneSegmentTier = false;

    /*
     * Reference Elements
     */
    HashMap<String, String> refEntities = new HashMap<>();

    SS3CodingScheme defScheme = null;

    private int corrected = 0;

    private boolean modifyFieldBodyMvmtValue = true;

    @Override
    public SS3ValidatorConverterReturns validate(Document doc) {
        // The maps below are rebuilt on every call, so this run starts from empty relationships.
        this.doc = doc;

        returns = new SS3ValidatorConverterReturns();
        returns.errors.clear();
        returns.modifications.clear();

        // Top-level Elements //
        rootEl = null;
        dbEl = null;
        glossWindowEl = null;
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

        // The default coding scheme is fetched again on every call, not cached across runs.
        defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();

        SS3ValidatorConverterReturns ret = null;

        rootEl = (Element) SS4Util.readElOpt(doc, "SIGNSTREAM-DATABASE").orElse(null);
        // Nothing below can be read without the root, so validation stops and returns the errors
        // gathered so far.
        if (!expect(rootEl != null, 10000, "Missing SIGNSTREAM-DATABASE element.", null)) { return returns; }

        String version = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);
        // A missing or blank version ends validation before any header, reference or media checks
        // run.
        if (!expect(isNotBlank(version), 10001, "Database missing DATABASE-VERSION.", null)) { return returns; }

        // validateHeader always returns null, so header problems are recorded but never end
        // validation here.
        ret = validateHeader();
        if (ret != null) { return ret; }

        ret = validateReferences();
        if (ret != null) { return ret; }

        ret = validateMediaFiles();
        if (ret != null) { return ret; }

        ret = validateGraphFiles();
        if (ret != null) { return ret; }

        // Its result is not checked, so coding scheme problems never end validation.
        validateLocalCodingScheme();

        dbEl = (Element) SS4Util.readChildOpt(rootEl, "DATABASE").orElse(null);
        if (!expect(dbEl != null, 10002, "Missing DATABASE element.", null)) { return returns; }

        glossWindowEl = (Element) SS4Util.readChildOpt(dbEl, "WINDOW").orElse(null);
        if (!expect(glossWindowEl != null, 10003, "Missing WINDOW element.", null)) { return returns; }

        // These corrections run before validateUtterances and validateTracks, so those checks see
        // the corrected entity set.
        populateRefEntities();
        correctDuplicates();
        correctDanglingEntities();

        ret = validateUtterances();
        if (ret != null) { return ret; }

        ret = validateTracks();
        if (ret != null) { return ret; }

        correctDepdendentsProperties();
        correctSignTypesOrTwoHanded();
        correctRemoveInvalidLocationEntities();
        correctParentEntities();
        validateAndCorrectDependents();
        correctMultiItemEntityTimes();
        validateReversedItemTimes();

        // This second pass repeats correctParentEntities and correctMultiItemEntityTimes. The
        // steps that change IDs, overlaps and intervals run between the two passes, so the repeats
        // act on the updated data.
        correctEntityIDs();
        correctUtteranceOverlaps();
        correctParentEntities();
        correctTranslations();
        // The intervals are built right before correctEntityOverlaps, after IDs and utterance
        // overlaps have already been corrected.
        populateEntityIntervals();
        correctEntityOverlaps();
        correctMultiItemEntityTimes();

        return returns;
    }

    private SS3ValidatorConverterReturns validateHeader() {

        // check SIGNSTREAM-VERSION
        expect(SS4Util.readOpt(rootEl, "SIGNSTREAM-VERSION"), 10004, "Database missing SIGNSTREAM-VERSION", null);
        String dbVersion = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);

        // An absent version is reported under the same code, 10001, as in validate(); the version
        // comparison only runs when the value exists.
        if (expect(dbVersion != null, 10001, "Database missing DATABASE-VERSION.", null)) {
            // Only "3.1" is accepted. A different version is reported but does not stop the checks
            // that follow.
            expect(dbVersion.equals("3.1"), 10005, "Unexpected DATABASE-VERSION " + dbVersion, null);
        }
        expect(SS4Util.readOpt(rootEl, "EXCERPT"), 10006, "Database missing EXCERPT.", null);
        expect(SS4Util.readOpt(rootEl, "EXCERPT_NUMBER"), 10007, "Database missing EXCERPT_NUMBER.", null);
        return null;
    }


    /**
     * Appends a REF with fixed default values to participantsEl. Returns true only when it
     * appended one.
     */
    private boolean addDefaultParticipant(Element participantsEl) {
        // The flag is never reset, not even by validate(), so only the first call on this
        // validator appends the default participant; later calls change nothing and return false.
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

        // The map is keyed by the default participant ID.
        participantElements.put(DEFAULT_PARTICIPANT_ID, participantsEl);

        addedDefaultParticipantToCollection = true;
        return true;
    }

}
