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
 * Validator for SS3.1 databases; the methods below work on lookup maps keyed by entity ID and edit
 * the DOM elements in place, so callers see the corrected times afterwards.
 */
public class SS3_1Validator extends Validator {

    Element dbEl = null;

    /**
     * Both must be non-null before correctMultiItemEntityTimes builds the frame unit; unboxing a
     * null Long there throws NullPointerException.
     */
    Long timebase;
    Long timestep;

    /**
     * Built lazily on the first gloss that reaches the handshape step and then reused for every
     * later entity.
     */
    TimeUnit frameTimeUnit = null;

    /**
     * Entity ID to the ID of the track that holds it.
     */
    HashMap<String, String> entityTrackMap = new HashMap<>();

    HashSet<String> deletedEntities = new HashSet<>();

    HashMap<String, Element> entityElements = new HashMap<>();
    /**
     * ITEM elements per entity ID; list order decides where each item lands when items are spread
     * over an interval.
     */
    HashMap<String, ArrayList<Element>> itemElements = new HashMap<>();

    SS3CodingScheme defScheme = null;

    /**
     * For every non-deleted gloss on the two handled tracks, reports blank main or hand labels and
     * snaps the dependent handshape and location items onto the gloss interval, recording each
     * change as a modification and any remaining mismatch as an error.
     */
    private void correctMultiItemEntityTimes() {

        for (Map.Entry<String, Element> entry : entityElements.entrySet()) {
            String glossEID = entry.getKey();
            Element glossEl = entry.getValue();
            // skip deleted entities
            if (deletedEntities.contains(glossEID)) {
                continue;
            }
            String trackID = entityTrackMap.get(glossEID);
            // Only entities on these two tracks are aligned; all others are left untouched.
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
                    // Any text other than the four phase labels counts as the main item; if there
                    // are several, the last one in list order wins.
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

            // A missing S or E reads as 0 rather than failing.
            Long start = SS4Util.readLongOpt(operativeStartItem, "S")
                             .orElse(0L);
            Long end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);

            // find out the error string in the event we have to display for
            // missing main gloss value
            SS3Field field = defScheme.getField(trackID);
            String fieldName = field.getName();
            // Built from the hold/main interval, before any switch to the main hand's times below.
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
            // HashMap accepts a null key, so a gloss without a dependent hand or handshape ID just
            // yields null here.
            Element handEl = entityElements.get(dependentHandID);
            Element hsEl = entityElements.get(dependentHandshapeID);
            Element mainHandItem = null;

            // get the main hand item and validate it
            if (handEl != null) {
                // Items are looked up by the hand element's own ID, and the first hand item is
                // taken as its main item.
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
                // The cast keeps the rate fractional; for example a timebase of 30000 and a
                // timestep of 1000 give 30.0 frames per unit.
                frameTimeUnit = new TimeUnit("temp", "", TimeUnit.Type.FRAME,
                        ((double) timebase) / timestep);
            }

            // A blank value or "F" means gloss and phonology are unlocked; any other value keeps
            // the hold/main interval.
            String lockedGlossPhonStr = SS4Util
                                                .readOpt(glossEl,
                                                        "LOCKED_GLOSS_PHON_ALIGNMENT")
                                                .orElse(null);

            // when gloss and phonology are not locked, the handshapes follow
            // the main hand item
            if (isBlank(lockedGlossPhonStr) || lockedGlossPhonStr.equals("F")) {
                // Without a main hand item an unlocked gloss is skipped entirely, including the
                // location step below.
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
            // Frames are counted inclusively: start 10 and end 10 give 1 frame, start 10 and end
            // 14 give 5.
            long framesForHS = intervalDiff + 1L;
            ArrayList<Element> hsItemsList = itemElements
                                                     .get(dependentHandshapeID);
            if (hsItemsList != null && hsItemsList.size() > 0) {
                int hsItemsSize = hsItemsList.size();

                // a 1-frame gloss may hold only one handshape
                if (framesForHS == 1 && hsItemsSize == 2) {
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

                    // If either VID is blank, neither the duplicate removal nor the error happens.
                    if (isNotBlank(hsItemOneID) && isNotBlank(hsItemTwoID)) {
                        if (hsItemOneID.equals(hsItemTwoID)) {
                            hsEl.removeChild(hsItemTwo);
                            // The cached list is kept in step with the DOM so later steps see only
                            // the remaining item.
                            hsItemsList.remove(hsItemTwo);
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
                    Element propertiesEl = SS4Util
                                                   .readChildOpt(glossEl,
                                                           "PROPERTIES")
                                                   .orElse(null);
                    // A gloss without PROPERTIES is reported and the rest of its processing,
                    // locations included, is skipped.
                    if (propertiesEl == null) {
                        addToErrors(10073,
                                "Gloss {ID=" + glossEID + "} missing PROPERTIES element.",
                                null);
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
                    // Fingerspelled and loan signs are exempt from the rule that handshapes may
                    // not outnumber frames.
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
                    Time endTimeInfo = TimeRange.ABSOLUTE
                            .time(end, frameTimeUnit, Rounding.FLOOR)
                            .convert(TimeUnit.NANOSECOND);
                    // The step is the span divided by one less than the item count, so the first
                    // item lands on the start and the last on the end; for frames 0 to 10 with 3
                    // items they land on 0, 5 and 10.
                    final Duration dur = endTimeInfo.distance(startTimeInfo)
                                               .divide(hsItemsList.size() - 1);

                    // Stepping is done in nanoseconds and each point is rounded to the nearest
                    // frame separately, so rounding does not build up from item to item.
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
                        // Each spread item becomes a point event: S and E are both set to the same
                        // frame.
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

                    // Recomputes the same sequence from the start and only reports; any item still
                    // off the computed frame is flagged as an error.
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

            // These reads replace start and end, so the main-hand switch above never affects
            // locations.
            start = SS4Util.readLongOpt(operativeStartItem, "S")
                            .orElse(0L);
            end = SS4Util.readLongOpt(operativeEndItem, "E").orElse(0L);

            // dependent location items
            String dependentLocationID = SS4Util
                                                 .readOpt(glossEl,
                                                         "DEPENDENT_LOCATION_ID")
                                                 .orElse(null);
            // A gloss without a dependent location ID gives a null key and therefore no items.
            ArrayList<Element> locItemsList = itemElements
                                                      .get(dependentLocationID);
            if (locItemsList != null && locItemsList.size() > 0) {
                int locItemsSize = locItemsList.size();
                // a single location item takes the interval of the gloss
                if (locItemsSize == 1) {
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
                    Time glossEndTimeInfo = TimeRange.ABSOLUTE
                            .time(end, frameTimeUnit, Rounding.FLOOR)
                            .convert(TimeUnit.NANOSECOND);
                    // At least two location items exist here, so the divisor is at least 1; the
                    // first item lands on the gloss start and the last on its end.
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
                        // As with handshapes, each location item is set to a single-frame point.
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
     * Reports every item whose S is greater than its E, across entities, non complete events and
     * entered text on every track. Items missing either time are not checked, and the error code
     * is the same for all three kinds.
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
                    // Both times must be present for the comparison; equal times are allowed.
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
}
