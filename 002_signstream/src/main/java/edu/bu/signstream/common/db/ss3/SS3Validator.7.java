package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

public class SS3Validator extends Validator {
    /**
     * IDs of entities dropped earlier. Glosses with these IDs are skipped by the dependent check.
     */
    HashSet<String> deletedEntities = new HashSet<>();

    /**
     * Track elements keyed by their FID as a string, e.g. "10000" or "25001".
     */
    HashMap<String, Element> trackElements = new HashMap<>();

    /**
     * For each gloss, this checks that each dependent (hand, handshape, location, sign type) named
     * by the gloss points back to its parent. A blank back-reference is filled in. A wrong one is
     * reported and then overwritten. A dependent found only on the other hand's track causes the
     * gloss's reference to be cleared. One found nowhere is reported as an error without any
     * change.
     */
    private void correctDepdendentsProperties() {
        Element domTrack = trackElements.get("10000");
        Element ndomTrack = trackElements.get("10001");
        // With neither gloss track present there is nothing to reconcile.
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

        // Every gloss track found is processed, so when both are present both are walked, each
        // against its own set of dependent tracks.
        for (Element trackEl : glossTrackElements) {
            String glossTrackID = SS4Util.readOpt(trackEl, "FID").orElse(null);

            // Any gloss track FID other than "10000" selects the second set. So "10000" pairs with
            // 10501, 1000, 25000 and 26000, and "10001" pairs with 10502, 2000, 25001 and 26001.
            String handTrackID = glossTrackID.equals("10000") ? "10501" : "10502";
            // Each alt ID is always the other member of its pair. It is used only to look for
            // dependents filed under the opposite hand.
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

            for (Element glossEl : SS4Util.readChildren(trackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                String glossEID = SS4Util.readOpt(glossEl, "ID").orElse(null);
                // Glosses already recorded as deleted are skipped entirely, so their dependents
                // are neither fixed nor reported.
                if (deletedEntities.contains(glossEID)) {
                    continue;
                }

                // Built once per gloss and reused as the public text of every message below.
                String entityPublicErrorString =
                        getEntityPublicErrorString(glossEID, glossTrackID);
                String dependentHandID = SS4Util.readOpt(glossEl, "DEPENDENT_HAND_ID").orElse(null);
                String dependentHandshapeID = SS4Util.readOpt(glossEl, "DEPENDENT_HAND_SHAPE_ID").orElse(null);
                String dependentLocationID = SS4Util.readOpt(glossEl, "DEPENDENT_LOCATION_ID").orElse(null);
                String dependentSignTypeID = SS4Util.readOpt(glossEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);

                // Each stays null unless an entity with a matching ID is found. The null checks
                // below choose between repair and fallback search.
                Element handEl = null;
                Element hsEl = null;
                Element locEl = null;
                Element signTypeEl = null;

                for (Element handEntityEl : SS4Util.readChildren(handTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String handEID = SS4Util.readOpt(handEntityEl, "ID").orElse(null);
                    // The non-blank guard keeps entities without an ID from matching a gloss whose
                    // dependent ID is blank. A null dependent ID never matches, because
                    // equals(null) is false.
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
                    String handID = SS4Util.readOpt(handEl, "ID").orElse(null);

                    String handRefEntityID = SS4Util.readOpt(handEl, "REF_ENTITY_ID").orElse(null);
                    // A missing back-reference is treated as repairable, so only a modification
                    // (20047) is logged, with no error.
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

                    if (hsEl != null) {
                        String hsRefEntityID = SS4Util.readOpt(hsEl, "REF_ENTITY_ID").orElse(null);
                        String hsID = SS4Util.readOpt(hsEl, "ID").orElse(null);
                        // The handshape's parent is the hand, not the gloss. A blank reference is
                        // filled with the hand's ID only when that ID itself is non-blank.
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

                        if (isNotBlank(glossLocked)) {
                            String lockedPublicMessage =
                                    "The information about whether the (right/left) hand gloss should be " +
                                            "locked or unlocked with respect to the hand configuration displayed " +
                                            "below that gloss should be verified for: " + entityPublicErrorString;

                            // This check only reports. A value other than T or F is left as it is.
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

                            // A blank hand value also counts as a mismatch here, because
                            // glossLocked is known to be non-blank. For example, gloss "T" with
                            // the hand's value unset reports 10078.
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

                            // As with the hand, a handshape with no lock value is reported as
                            // mismatching a gloss that has one.
                            expect(glossLocked.equals(hsLocked),
                                    10080,
                                    "Gloss " + "{ID=" + glossEID + "} and Handshape " + "{ID=" + hsEID + "} " +
                                            "have mismatching values for locked gloss phon alignment.",
                                    lockedPublicMessage);
                        }

                    }
                    // may be checking the wrong track for the handshape
                    else if (isNotBlank(dependentHandshapeID)) {
                        for (Element hsEntityEl : SS4Util.readChildren(altHSTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                            String hsEID = SS4Util.readOpt(hsEntityEl, "ID").orElse(null);
                            if (isNotBlank(hsEID) && hsEID.equals(dependentHandshapeID)) {
                                hsEl = hsEntityEl;
                                break;
                            }
                        }

                        if (hsEl != null) {
                            SS4Util.write(glossEl, "DEPENDENT_HANDSHAPE_ID", "");

                            String modification =
                                    "Gloss {" + glossEID + "} had its DEPENDENT_HANDSHAPE_ID {" + dependentHandshapeID +
                                            "} erased because the handshape was found on the track corresponding " +
                                            "to the other hand.";
                            addToModifications(20049, modification, null);
                        }
                        else {
                            // The error names the expected track, not the other hand's track that
                            // was also searched.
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
                    for (Element handEntityEl : SS4Util.readChildren(altHandTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                        String handEID = SS4Util.readOpt(handEntityEl, "ID").orElse(null);
                        if (isNotBlank(handEID) && handEID.equals(dependentHandID)) {
                            handEl = handEntityEl;
                            break;
                        }
                    }

                    // found on wrong track; fix it
                    if (handEl != null) {
                        // Clearing to an empty string means a later pass takes neither branch. The
                        // lookup never matches a blank ID, and the fallback search needs a
                        // non-blank one.
                        SS4Util.write(glossEl, "DEPENDENT_HAND_ID", "");

                        String modification =
                                "Gloss {" + glossEID + "} had its DEPENDENT_HAND_ID {" + dependentHandID +
                                        "} erased because the hand was found on the track corresponding " +
                                        "to the other hand.";
                        addToModifications(20050, modification, null);
                    }
                    // the hand was not found on either track
                    else {
                        // Reported only after both the expected and the other hand's track were
                        // searched.
                        addToErrors(10082,
                                "Hand {ID=" + dependentHandID + "} was not found in " +
                                        "Track {ID=" + handTrackID + "}." +
                                        " It was expected there as the dependent hand of gloss " +
                                        "{ID=" + glossEID + "}.",
                                "The  hand configuration information is invalid for: " + entityPublicErrorString);
                    }
                }

                // Location and sign type are checked for every gloss whatever happened with the
                // hand, since both are children of the gloss directly.
                for (Element locEntityEl : SS4Util.readChildren(locTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String locEID = SS4Util.readOpt(locEntityEl, "ID").orElse(null);
                    if (isNotBlank(locEID) && locEID.equals(dependentLocationID)) {
                        locEl = locEntityEl;
                        break;
                    }
                }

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

                for (Element signTypeEntityEl : SS4Util.readChildren(signTypeTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
                    String signTypeEID = SS4Util.readOpt(signTypeEntityEl, "ID").orElse(null);
                    if (isNotBlank(signTypeEID) && signTypeEID.equals(dependentSignTypeID)) {
                        signTypeEl = signTypeEntityEl;
                        break;
                    }
                }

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
     * Non-dominant gloss track only. For each gloss with NO_OF_HANDS "2", either the count drops
     * to "1" when the gloss has no dependent gloss, or the gloss's own sign type reference is
     * cleared.
     */
    private void correctSignTypesOrTwoHanded() {
        Element ndomGlossTrackEl = trackElements.get("10001");

        // Track part of the message is built once. Each entity appends its own ID in erepr.
        String repr = "Track " + repr(ndomGlossTrackEl, "FID");
        for (Element ndomGlossEntityEl : SS4Util.readChildren(ndomGlossTrackEl, "ENTITY").collect(Collectors.toCollection(ArrayList::new))) {
            String erepr = repr + " entity " + repr(ndomGlossEntityEl, "ID");

            Element propertiesEl = SS4Util.readChildOpt(ndomGlossEntityEl, "PROPERTIES").orElse(null);
            if (propertiesEl != null) {
                String noOfHands = SS4Util.readOpt(propertiesEl, "NO_OF_HANDS").orElse(null);
                // Constant-first equals also handles a missing value. Counts other than "2", or a
                // missing count, are left untouched.
                if ("2".equals(noOfHands)) {
                    String dependentGlossID = SS4Util.readOpt(ndomGlossEntityEl, "DEPENDENT_GLOSS_ID").orElse(null);
                    // A two-handed gloss with no dependent gloss is downgraded to one hand rather
                    // than reported as an error.
                    if (isBlank(dependentGlossID)) {
                        SS4Util.write(propertiesEl, "NO_OF_HANDS", "1");

                        String modification = erepr + " had number of hands updated to \"1\" " +
                                "as its dependent/corresponding gloss is orphaned and/or dropped.";
                        addToModifications(20025, modification, null);
                    }
                    else {
                        String dependentSignTypeID = SS4Util.readOpt(ndomGlossEntityEl, "DEPENDENT_SIGN_TYPE_ID").orElse(null);
                        if (isNotBlank(dependentSignTypeID)) {
                            // Only the reference on the gloss is cleared. The sign type entity
                            // itself stays on its track.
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

}
