/*
 * Central table of static values for the annotation program: integer phase codes per track family,
 * short string type codes for field kinds, file and scrap format version numbers, group ids and
 * names, and panel ids. Most members are plain constants, but a few collections bundle them for
 * lookups: the phase code list, the editable type list, the valid group names and the sets of
 * static field ids that isStaticField checks in turn. All members are static and the class holds
 * no instance state; the one lazily built list is created on first request and then shared.
 */
package edu.bu.signstream.common.util.vo;

import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.panels.search.SearchDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Every member is static, so code reads these values as Constants.NAME without creating an
 * instance.
 */
public class Constants {

	// legacy codes
	public static final int LEGACY_HOLD_CODE = 400000;
	/**
	 * Each phase family starts at a multiple of 100000 and counts up by one, so dividing a code by
	 * 100000 gives 4 for legacy, 5 non-manual, 6 gloss, 7 gesture and 8 apex; for example 500003 /
	 * 100000 = 5.
	 */
	public static final int LEGACY_ONSET_CODE = 400001;
	public static final int LEGACY_OFFSET_CODE = 400002;
	public static final int LEGACY_EMPTY_CODE = 400003;

	// non-manual signals
	public static final int NONMANUAL_ONSET_CODE = 500000;
	/**
	 * Non-manual, gloss and apex codes share one layout: onset, initial hold, final hold, offset,
	 * then empty at base plus 4.
	 */
	public static final int NONMANUAL_INITIAL_HOLD_CODE = 500001;
	public static final int NONMANUAL_FINAL_HOLD_CODE = 500002;
	public static final int NONMANUAL_OFFSET_CODE = 500003;
	public static final int NONMANUAL_EMPTY_CODE = 500004;

	// gloss
	public static final int GLOSS_ONSET_CODE = 600000;
	public static final int GLOSS_INITIAL_HOLD_CODE = 600001;
	public static final int GLOSS_FINAL_HOLD_CODE = 600002;
	public static final int GLOSS_OFFSET_CODE = 600003;

	public static final int GLOSS_EMPTY_CODE = 600004;

	// gesture
	public static final int GESTURE_PREPARATION_CODE = 700000;

	/**
	 * The gesture family has six codes, 700000 to 700005, with preparation and retraction in place
	 * of onset and offset and an extra relaxed phase before empty.
	 */
	public static final int GESTURE_PRESTROKE_HOLD_CODE = 700001;

	public static final int GESTURE_POSTSTROKE_HOLD_CODE = 700002;

	public static final int GESTURE_RETRACTION_CODE = 700003;

	public static final int GESTURE_RELAXED_CODE = 700004;

	public static final int GESTURE_EMPTY_CODE = 700005;

	// apex
	public static final int APEX_ONSET_CODE = 800000;
	/**
	 * Apex codes mirror the non-manual and gloss layout, so apex offset is 800003 and apex empty
	 * 800004.
	 */
	public static final int APEX_INITIAL_HOLD_CODE = 800001;
	public static final int APEX_FINAL_HOLD_CODE = 800002;
	public static final int APEX_OFFSET_CODE = 800003;
	public static final int APEX_EMPTY_CODE = 800004;

	// phases
	public static final ArrayList<Integer> PHASES_CODES = new ArrayList<>(List.of(
		LEGACY_HOLD_CODE, LEGACY_ONSET_CODE, LEGACY_OFFSET_CODE, LEGACY_EMPTY_CODE,
		NONMANUAL_ONSET_CODE, NONMANUAL_INITIAL_HOLD_CODE, NONMANUAL_FINAL_HOLD_CODE,
		NONMANUAL_OFFSET_CODE, NONMANUAL_EMPTY_CODE, GLOSS_ONSET_CODE, GLOSS_INITIAL_HOLD_CODE,
		GLOSS_FINAL_HOLD_CODE, GLOSS_OFFSET_CODE, GLOSS_EMPTY_CODE, GESTURE_PREPARATION_CODE,
		GESTURE_PRESTROKE_HOLD_CODE, GESTURE_POSTSTROKE_HOLD_CODE, GESTURE_RETRACTION_CODE,
		GESTURE_RELAXED_CODE, GESTURE_EMPTY_CODE, APEX_ONSET_CODE, APEX_INITIAL_HOLD_CODE,
		APEX_FINAL_HOLD_CODE, APEX_OFFSET_CODE, APEX_EMPTY_CODE));

	/**
	 * Upper-case names of the four legacy phases, listed in the same order as the LEGACY codes
	 * 400000 to 400003.
	 */
	public static final String HOLD_VAL = "HOLD";
	public static final String ONSET_VAL = "ONSET";
	public static final String OFFSET_VAL = "OFFSET";
	public static final String EMPTY_VAL = "EMPTY";

	public static final String ONSET = "Onset";
	
	// gesture specific gesture phases coding entries
	
	public static final String PREPARATION = "Preparation";

	/**
	 * Mixed-case labels; ONSET, OFFSET, INITIAL_HOLD and FINAL_HOLD sit beside the gesture-only
	 * labels in this block.
	 */
	public static final String INITIAL_HOLD = "Initial Hold";

	public static final String PRESTROKE_HOLD = "Pre-Stroke Hold";

	public static final String OFFSET = "Offset";

	public static final String RETRACTION = "Retraction";

	public static final String FINAL_HOLD = "Final Hold";

	public static final String POSTSTROKE_HOLD = "Post-Stroke Hold";

	public static final String VALUE = "Value";

	public static final String RELAXED = "Relaxed";
	
	public static final String TEXT_VALUE = "Text Value";

	/**
	 * Builds a new list on every call holding the four legacy codes as decimal strings, "400000"
	 * to "400003", so each caller gets its own copy.
	 */
	@Deprecated
	public static ArrayList<String> getReservedCodingSchemaCodes ( ) {
		ArrayList<String> reservedCodes = new ArrayList<>();
		reservedCodes.add(String.valueOf(LEGACY_HOLD_CODE));
		reservedCodes.add(String.valueOf(LEGACY_ONSET_CODE));
		reservedCodes.add(String.valueOf(LEGACY_OFFSET_CODE));
		reservedCodes.add(String.valueOf(LEGACY_EMPTY_CODE));
		return reservedCodes;
	}


	/**
	 * Stays null until the first getTestEntryIdList call fills it; after that the same list object
	 * is returned every time, so a change made by one caller is seen by all later callers.
	 */
	private static ArrayList<String> textEntryIdList = null;
	public static ArrayList<String> getTestEntryIdList() {
		if( textEntryIdList == null ) {
			textEntryIdList = new ArrayList<>();
			textEntryIdList.add("31");
			textEntryIdList.add("42");
			// "10000" and "10001" are also in staticGlossFields, so isStaticField returns true for
			// both.
			textEntryIdList.add("10000");
			textEntryIdList.add("10001");
			textEntryIdList.add("20000");
			textEntryIdList.add("20001");
		}
		return textEntryIdList;
	}
	public static final String SIGNATURE = "sASL";
	public static final int RECENT_FILE_VERSION = 31;
	/**
	 * The current file version is one above the recent one, 32 against 31.
	 */
	public static final int CURRENT_FILE_VERSION = 32;

	/**
	 * Each kind of scrap data carries its own format version, so one kind can change without
	 * bumping the others.
	 */
	public static final int UTT_CURR_SCRAP_FORMAT_VERSION = 14;
	public static final int MD_CURR_SCRAP_FORMAT_VERSION = 1;
	public static final int MREF_CURR_SCRAP_FORMAT_VERSION = 1;
	public static final int FIELD_CURR_SCRAP_FORMAT_VERSION = 5;
	public static final int NON_MANUAL_DATA_CURR_SCRAP_FORMAT_VERSION = 4;
	public static final int GLOSS_CURR_SCRAP_FORMAT_VERSION = 3;

	/**
	 * Older single-digit type codes "0" to "4"; the letter codes below stand beside them.
	 */
	public static final String TYPE_NON_MANUAL_OLD = "0";
	public static final String TYPE_GLOSS_OLD = "1";
	public static final String TYPE_POS_TAG_OLD = "2";
	public static final String TYPE_FREE_TEXT_OLD = "3";
	public static final String TYPE_HAND_SHAPE_OLD = "4";

	/**
	 * In each DOM/NDOM pair the two codes differ only in the first letter, D for the DOM constant
	 * and N for the NDOM one, for example DGLS and NGLS.
	 */
	public static final String TYPE_NON_MANUAL = "NMN";
	public static final String TYPE_NON_MANUAL_FREE_TEXT = "NMNFRT";
	public static final String TYPE_GLOSS = "GLS";
	public static final String TYPE_GLOSS_LEGACY = "LGGLS";
	public static final String TYPE_DOM_GLOSS = "DGLS";
	public static final String TYPE_NDOM_GLOSS = "NGLS";
	public static final String TYPE_DOM_POS_TAG = "DPOS";
	public static final String TYPE_NDOM_POS_TAG = "NPOS";
	public static final String TYPE_DOM_HAND_SHAPE = "DHSH";
	public static final String TYPE_NDOM_HAND_SHAPE = "NHSH";
	public static final String TYPE_DOM_TEXT = "DTXT";
	public static final String TYPE_NDOM_TEXT = "NTXT";

	public static final String TYPE_DOM_LOCATION = "DLOC";
	public static final String TYPE_NDOM_LOCATION = "NLOC";
	public static final String TYPE_DOM_SIGN_TYPE = "DSGN";
	public static final String TYPE_NDOM_SIGN_TYPE = "NSGN";

	public static final String TYPE_DOM_GESTURE = "DGES";
	public static final String TYPE_NDOM_GESTURE = "NGES";

	public static final String TYPE_DOM_GESTURE_APEX = "DAPX";
	public static final String TYPE_NDOM_GESTURE_APEX = "NAPX";

	public static final String TYPE_DOM_GESTURE_HAND = "DGHD";
	public static final String TYPE_NDOM_GESTURE_HAND = "NGHD";

	public static final String TYPE_DOM_GESTURE_HANDSHAPE = "DGHS";
	public static final String TYPE_NDOM_GESTURE_HANDSHAPE = "NGHS";

	public static final String TYPE_DOM_GESTURE_ORIENTATION = "DORN";
	public static final String TYPE_NDOM_GESTURE_ORIENTATION = "NORN";

	public static final String TYPE_DOM_GESTURE_TYPE = "DGST";
	public static final String TYPE_NDOM_GESTURE_TYPE = "NGST";

	/**
	 * Category and gesture location codes are five letters long, unlike most other codes here,
	 * which have four.
	 */
	public static final String TYPE_DOM_GESTURE_CATEGORY = "DGCAT";
	public static final String TYPE_NDOM_GESTURE_CATEGORY = "NGCAT";

	public static final String TYPE_DOM_GESTURE_LOCATION = "DGLOC";
	public static final String TYPE_NDOM_GESTURE_LOCATION = "NGLOC";

	public static final String TYPE_GESTURE_FREE_TEXT = "GFRT";

	public static final String TYPE_DOM_HAND_LOCATION = "DHSL";
	public static final String TYPE_NDOM_HAND_LOCATION = "NHSL";

	public static final String TYPE_DOM_HAND_MOVEMENT = "DHSM";
	public static final String TYPE_NDOM_HAND_MOVEMENT = "NHSM";

	public static final String TYPE_DOM_HAND_ORIENTATION = "DHSO";
	public static final String TYPE_NDOM_HAND_ORIENTATION = "NHSO";

	public static final String TYPE_DOM_HAND_SEL_FINGERS = "DHSSF";
	public static final String TYPE_NDOM_HAND_SEL_FINGERS = "NHSSF";

	public static final String TYPE_DOM_HAND_BASE_JOINTS = "DHSBJ";
	public static final String TYPE_NDOM_HAND_BASE_JOINTS = "NHSBJ";

	public static final String TYPE_DOM_HAND_SPREAD = "DHSSP";
	public static final String TYPE_NDOM_HAND_SPREAD = "NHSSP";

	public static final String TYPE_DOM_HAND_NON_BASE_JOINTS = "DHSNJ";
	public static final String TYPE_NDOM_HAND_NON_BASE_JOINTS = "NHSNJ";

	public static final String TYPE_DOM_HAND_NON_SEL_FINGERS = "DHSNF";
	public static final String TYPE_NDOM_HAND_NON_SEL_FINGERS = "NHSNF";

	public static final String TYPE_DOM_HAND_THUMB_CONTACT = "DHSTC";
	public static final String TYPE_NDOM_HAND_THUMB_CONTACT = "NHSTC";

	/**
	 * TYPE_HAND has no D or N prefix, unlike TYPE_DOM_HAND and TYPE_NDOM_HAND.
	 */
	public static final String TYPE_HAND = "HND";
	public static final String TYPE_DOM_HAND = "DHND";
	public static final String TYPE_NDOM_HAND = "NHND";

	public static final String TYPE_FREE_TEXT = "FRT";

	/**
	 * The three custom type codes are all in EDITABLE_TYPE_VALUES.
	 */
	public static final String TYPE_CUSTOM_INTERVAL = "CSTI";
	public static final String TYPE_CUSTOM_POINT = "CSTP";
	public static final String TYPE_CUSTOM_SECTION = "CSTS";

	/**
	 * Holds exactly five codes, the two non-manual ones and the three custom ones; no gloss,
	 * gesture, hand or free text code is in it.
	 */
	public static final ArrayList<String> EDITABLE_TYPE_VALUES = new ArrayList<>(List.of(TYPE_NON_MANUAL, TYPE_NON_MANUAL_FREE_TEXT, TYPE_CUSTOM_INTERVAL, TYPE_CUSTOM_POINT, TYPE_CUSTOM_SECTION));
	/**
	 * Group ids restart at 0 in each block below, so HEAD, SPEECH, MANUAL and GESTURE all share id
	 * 0 and an id alone does not tell which group is meant.
	 */
	public static final int HEAD_GROUP_ID = 0;
	public static final String HEAD_GROUP_NAME = "Head";
	public static final String HEAD_GROUP_NAME_CAPS = "HEAD";
	public static final int FACE_GROUP_ID = 1;
	public static final String FACE_GROUP_NAME = "Face";
	public static final String FACE_GROUP_NAME_CAPS = "FACE";
	public static final int BODY_GROUP_ID = 2;
	public static final String BODY_GROUP_NAME = "Body";
	public static final String BODY_GROUP_NAME_CAPS = "BODY";
	public static final int GRAMMATICAL_GROUP_ID = 3;
	public static final String GRAMMATICAL_GROUP_NAME = "Grammatical";
	public static final String GRAMMATICAL_GROUP_NAME_CAPS = "GRAMMATICAL";

	/**
	 * Speech and Generic take ids 0 and 1, the same values as Head and Face.
	 */
	public static final int SPEECH_GROUP_ID = 0;
	public static final String SPEECH_GROUP_NAME = "Speech";
	public static final String SPEECH_GROUP_NAME_CAPS = "SPEECH";
	public static final int GENERIC_GROUP_ID = 1;
	public static final String GENERIC_GROUP_NAME = "Generic";
	public static final String GENERIC_GROUP_NAME_CAPS = "GENERIC";

	public static final int MANUAL_GROUP_ID = 0;
	public static final String MANUAL_GROUP_NAME = "Manual";
	public static final String MANUAL_GROUP_NAME_CAPS = "MANUAL";

	public static final int GESTURE_GROUP_ID = 0;
	public static final String GESTURE_GROUP_NAME = "Gesture";
	public static final String GESTURE_GROUP_NAME_CAPS = "GESTURE";

	/**
	 * Dom and non-dominant gesture category groups follow the gesture group as ids 1 and 2.
	 */
	public static final int GESTURE_DOM_CATEGORY_GROUP_ID = 1;
	public static final String GESTURE_DOM_CATEGORY_GROUP_NAME = "Dom Gesture Categories";
	public static final String GESTURE_DOM_CATEGORY_GROUP_NAME_CAPS = "DOM_GESTURE_CATEGORY";

	public static final int GESTURE_NDOM_CATEGORY_GROUP_ID = 2;
	public static final String GESTURE_NDOM_CATEGORY_GROUP_NAME = "Ndom Gesture Categories";
	public static final String GESTURE_NDOM_CATEGORY_GROUP_NAME_CAPS = "NDOM_GESTURE_CATEGORY";

	public static final String TYPE_GRAPH = "GPH";
	public static final String DOMINANT = "dom";
	public static final String NON_DOMINANT = "ndom";

	/**
	 * Eight codes numbered "1" to "8" as strings, not ints.
	 */
	public static final String VC_BODY_LOCATION = "1";
	public static final String VC_PROXIMITY = "2";
	public static final String VC_LATERALIZATION = "3";
	public static final String VC_DIRECTIONAL_MOVEMENT = "4";
	public static final String VC_MOVEMENT_CONTOUR = "5";
	public static final String VC_REPETITION = "6";
	public static final String VC_COORDINATION = "7";
	public static final String VC_MANER_OF_TOUCH = "8";

	/**
	 * Panel ids are strings "0" to "3".
	 */
	public static final String NONMANUAL_PANEL_ID = "0";
	public static final String DEFAULT_PANEL_ID = "1";
	public static final String SIGN_PANEL_ID = "2";
	public static final String GESTURE_PANEL_ID = "3";
	/**
	 * Only the four upper-case names HEAD, FACE, BODY and GRAMMATICAL are in it; SPEECH, GENERIC,
	 * MANUAL and the gesture group names are not.
	 */
	public static final ArrayList<String> VALID_GROUP_VALUES = new ArrayList<>(List.of(HEAD_GROUP_NAME_CAPS, FACE_GROUP_NAME_CAPS, BODY_GROUP_NAME_CAPS, GRAMMATICAL_GROUP_NAME_CAPS));

	/**
	 * Positions 0, 1 and 2 for upper, fixed and lower groups; the lower offset, 20000, is twice
	 * the fixed offset.
	 */
	public static final int GROUP_UPPER = 0;
	public static final int GROUP_FIXED = 1;
	public static final int GROUP_LOWER = 2;
	public static final int GROUP_FIXED_ID_OFFSET = 10000;
	public static final int GROUP_LOWER_ID_OFFSET = 20000;

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List<Class> importantDialogs = Arrays.asList(SS3SignStreamApplication.class, SearchDialog.class);

	// IDs of the fields that are treated as static.
	public static final Set<String> staticNonManualFields = Collections.emptySet();
	/**
	 * Set.of throws IllegalArgumentException on a repeated element, so adding a duplicate id here
	 * makes class loading fail; such sets also throw NullPointerException when asked whether they
	 * contain null.
	 */
	public static final Set<String> staticGlossFields = Set.of(
			"10000", "10001",
			"10501", "10502",
			"1000", "2000",
			"30000");
	/**
	 * Empty sets contribute nothing to isStaticField, but they keep one check per field family.
	 */
	public static final Set<String> staticCustomFields = Collections.emptySet();
	/**
	 * Eight gesture ids from 27001 to 27010; 27003 and 27004 are not included.
	 */
	public static final Set<String> staticGestureFields = Set.of(
			"27001", "27002",
			"27005", "27006",
			"27007", "27008",
			"27009", "27010");

	/**
	 * Checks the sets in order and stops at the first match; for "27005" the first three checks
	 * give false and the gesture set gives true, while "27003" gives false. A null fieldId passes
	 * the empty set but throws NullPointerException at the gloss set, so callers must pass a
	 * non-null id.
	 */
	public static boolean isStaticField(String fieldId){
		return staticNonManualFields.contains(fieldId) ||
				staticGlossFields.contains(fieldId) ||
				staticCustomFields.contains(fieldId) ||
				staticGestureFields.contains(fieldId);
	}

}
