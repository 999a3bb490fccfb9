package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.IntervalSet;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Checks and corrects an SS3 database document.
 */
public class SS3Validator extends Validator {

    Document doc   = null;

    Element rootEl = null;
    Element dbEl   = null;
    Element glossWindowEl = null;

    Long timebase;
    Long timestep;
    Long duration;

    TimeUnit frameTimeUnit = null;

    HashMap<String, String> entityTrackMap  = new HashMap<>();
    HashSet<String> deletedEntities         = new HashSet<String>();
    HashMap<String, String> newEntities     = new HashMap<String, String>();

    HashMap<String, Element> participantElements = new HashMap<String, Element>();
    HashMap<String, Element> annotatorElements   = new HashMap<String, Element>();
    HashMap<String, Element> partitionElements   = new HashMap<String, Element>();
    HashMap<String, Element> tierElements        = new HashMap<String, Element>();
    HashMap<String, Element> utteranceElements   = new HashMap<String, Element>();

    HashMap<String, String> tierPartitionMap     = new HashMap<String, String>();
    HashMap<String, String> utteranceTierMap     = new HashMap<String, String>();
    HashMap<String, String> entityUtteranceMap   = new HashMap<String, String>();

    HashMap<String, Element> trackElements = new HashMap<String, Element>();
    HashMap<String, Element> entityElements = new HashMap<String, Element>();

    HashMap<String, ArrayList<Element>> itemElements = new HashMap<String, ArrayList<Element>>();
    HashMap<String, IntervalSet<String>> utteranceIntervals = new HashMap<String, IntervalSet<String>>();
    HashMap<String, HashMap<String, IntervalSet<String>>> entityIntervals = new HashMap<>();
    HashMap<String, ArrayList<String>> utteranceToEntitiesMap = new HashMap<>();

    HashMap<String, Element> localSchemeFieldElements = new HashMap<String, Element>();
    HashMap<String, HashMap<String, Element>> localSchemeFieldValues = new HashMap<String, HashMap<String, Element>>();

    private String     DEFAULT_PARTICIPANT_ID        = "800";
    private String     DEFAULT_PARTICIPANT_FULL_NAME = "RightHandParticipant";
    private String     DEFAULT_PARTICIPANT_LABEL     = "RightHandParticipant";
    private boolean    addedDefaultParticipantToCollection = false;

    private String     DEFAULT_ANNOTATOR_ID          = "200";
    private String     DEFAULT_ANNOTATOR_FULL_NAME   = "DefaultAnnotator";
    private String     DEFAULT_ANNOTATOR_LABEL       = "DefaultAnnotator";
    private boolean    addedDefaultAnnotatorToCollection = false;

    private String     PLACEHOLDER_PARTICIPANT_LABEL               = "DefaultParticipantLabel";
    private String     PLACEHOLDER_PARTICIPANT_FULLNAME            = "DefaultParticipantFullName";
    private String     PLACEHOLDER_PARTICIPANT_DOMINANT_HAND       = "R";

    private String     PLACEHOLDER_ANNOTATOR_LABEL                 = "DefaultAnnotatorLabel";

    private boolean    onlyOneSegmentTier = false;

    HashMap<String, String> refEntities = new HashMap<>();

    SS3CodingScheme defScheme       = null;
    SS3CodingScheme defScheme3_3_5  = null;



    private int corrected = 0;
    private boolean modifyFieldBodyMvmtValue = true;


    /** Validates the given SS3 database document and applies corrections to it.
     * @param doc the document to validate
     * @return the collected errors and modifications
     */
    @Override
    public SS3ValidatorConverterReturns validate(Document doc) {
        // Fatal checks return this same object early, so it carries whatever errors and changes
        // were recorded up to that point.
        this.doc = doc;
        returns = new SS3ValidatorConverterReturns();
        returns.errors.clear();
        returns.modifications.clear();

        // Reset state from any earlier run ...
        rootEl   = null;
        dbEl     = null;
        glossWindowEl = null;
        // The timing values restart at 0 rather than null for each run.
        timebase = 0L;
        timestep = 0L;
        duration = 0L;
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

        // The 3.3.5 scheme is parsed from its file again on every call to validate.
        defScheme3_3_5 = reader.parseSS3_3_5CodingScheme(scPath);
        defScheme      = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();

        SS3ValidatorConverterReturns ret = null;

        // Basic validation ....
        rootEl = (Element) SS4Util.readElOpt(doc, "SIGNSTREAM-DATABASE").orElse(null);
        // Without the root element nothing else can be checked, so validation stops here with
        // error 10000.
        if (!expect(rootEl != null, 10000, "Missing SIGNSTREAM-DATABASE element.", null)) {
            return returns;
        }

        String version = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);
        if (! expect(isNotBlank(version), 10001, "Database missing DATABASE-VERSION.", null)) {
            return returns;
        }

        // header validation ....
        ret = validateHeader();
        // validateHeader always returns null, so header problems are recorded but never end the
        // run.
        if (ret != null) return ret;

        // Validate external references

        ret = validateReferences();
        if (ret != null) return ret;

        ret = validateMediaFiles();
        if (ret != null) return ret;

        ret = validateGraphFiles();
        if (ret != null) return ret;

        // Any result from the local coding scheme check is ignored, and the run always continues.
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
        correctRemoveOutOfBoundsEntities();

        ret = validateUtterances();
        if (ret != null) return ret;

        ret = validateTracks();
        if (ret != null) return ret;

        correctDepdendentsProperties();
        correctSignTypesOrTwoHanded();
        correctRemoveInvalidLocationEntities();
        correctParentEntities();
        validateParticipantDominance();
        validateAndCorrectDependents();
        correctMultiItemEntityTimes();
        validateReversedItemTimes();
        correctEntityIDs();
        correctUtteranceOverlaps();
        correctTranslations();
        // The entity intervals must be built before correctEntityOverlaps uses them.
        populateEntityIntervals();
        correctEntityOverlaps();
        // This is the second run of the multi-item time correction, so it follows the ID, overlap
        // and translation corrections.
        correctMultiItemEntityTimes();

        return returns;
    }

    // ---------------------------------------------------------------------------

    private SS3ValidatorConverterReturns validateHeader() {

        // Every check in the header is reported but never stops validation.
        expect(SS4Util.readOpt(rootEl, "SIGNSTREAM-VERSION"), 10004, "Database missing SIGNSTREAM-VERSION", null);

        String dbVersion = (String) SS4Util.readOpt(rootEl, "DATABASE-VERSION").orElse(null);
        // validate has already returned on a blank version, so here this check always passes and
        // only the value check can fail. Any version other than "2.0" or "3.0" is reported as
        // 10005.
        if (expect(isNotBlank(dbVersion), 10001, "Database missing DATABASE-VERSION.", null)) {
            expect(dbVersion.equals("2.0") || dbVersion.equals("3.0"), 10005, "Unexpected DATABASE-VERSION " + dbVersion , null);
        }

        expect(SS4Util.readOpt(rootEl, "EXCERPT"),          10006, "Database missing EXCERPT.", null);
        expect(SS4Util.readOpt(rootEl, "EXCERPT_NUMBER"),   10007, "Database missing EXCERPT_NUMBER.", null);

        return null;
    }


    /**
     * Appends one fixed default participant REF under participantsEl and returns true. Returns
     * false without changing anything once a default has already been added by this instance.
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

        // The map entry is keyed by the default ID and holds participantsEl itself.
        participantElements.put(DEFAULT_PARTICIPANT_ID, participantsEl);

        // Setting the flag after the append keeps a second call from adding a duplicate REF.
        addedDefaultParticipantToCollection = true;

        return true;
    }



}
