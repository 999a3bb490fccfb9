package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import org.w3c.dom.Element;

/**
 * Repairs cross-references between gloss entities and their dependent hand, handshape, location
 * and sign type entities, and drops location entities whose region is unknown. Repairs are logged
 * with addToModifications; problems it cannot repair are logged with addToErrors.
 */
public class SS3_1Validator extends Validator
{
  /**
   * Gloss entity IDs listed here are skipped by the dependents correction. The match is on the ID
   * string only.
   */
  HashSet<String> deletedEntities = new HashSet<>();

  /**
   * Keyed by track FID. A track that is absent simply yields null from the lookups below.
   */
  HashMap<String,Element> trackElements = new HashMap<>();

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

    List<Element> glossTrackElements = List.of(
      domTrack,
      ndomTrack
    );

    for(Element trackEl: glossTrackElements)
    {
      // Only FID "10000" selects the first set of dependent track IDs. Any other gloss FID is
      // paired with the second set.
      String glossTrackID = (String)SS4Util.readOpt(trackEl,"FID").orElse(null);
      // the dependent track IDs for this hand and for the other hand follow from the gloss track ID
      String handTrackID = glossTrackID.equals("10000") ? "10501" : "10502";
      // Pairing example: gloss track 10000 goes with hand 10501, handshape 1000, location 25000
      // and sign type 26000. Gloss track 10001 goes with 10502, 2000, 25001 and 26001. The alt IDs
      // name the opposite hand's tracks and are searched only when a dependent is missing from its
      // own track.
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


      // The children are copied into a list first, so the writes made to entities during the loop
      // act on a fixed set.
      for(Element glossEl: SS4Util.readChildren(trackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
      {
        String glossEID = (String)SS4Util.readOpt(glossEl,"ID").orElse(null);


        if(deletedEntities.contains(glossEID))
        { continue; }

        String entityPublicErrorString = getEntityPublicErrorString(glossEID, glossTrackID);

        // A blank or absent dependent ID means the gloss has none. No entity will match it below,
        // and the other-track search is skipped for it.
        String dependentHandID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_HAND_ID").orElse(null);
        String dependentHandshapeID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_HAND_SHAPE_ID").orElse(null);
        String dependentLocationID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_LOCATION_ID").orElse(null);
        String dependentSignTypeID = (String)SS4Util.readOpt(glossEl,"DEPENDENT_SIGN_TYPE_ID").orElse(null);

        Element handEl = null;
        Element hsEl = null;
        Element locEl = null;
        Element signTypeEl = null;

        for(Element handEntityEl: SS4Util.readChildren(handTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
        {
          String handEID = (String)SS4Util.readOpt(handEntityEl,"ID").orElse(null);
          // The blank check stops an entity with an empty ID from matching a dependent ID that was
          // earlier erased to "".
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
          String handID = (String)SS4Util.readOpt(handEl, "ID").orElse(null);

          // hand should map back to the gloss that references it
          String handRefEntityID = (String)SS4Util.readOpt(handEl,"REF_ENTITY_ID").orElse(null);
          // An empty back-reference is filled in silently and logged as a modification only. A
          // back-reference that is present but different is first reported as 10074 and then
          // overwritten, so the gloss's forward reference always wins.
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
            // A handshape points back to its hand, not to the gloss. It is filled in only when the
            // hand has a usable ID.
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
            String handLocked = (String)SS4Util.readOpt(handEl,"LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);
            String hsLocked = (String)SS4Util.readOpt(hsEl,"LOCKED_GLOSS_PHON_ALIGNMENT").orElse(null);

            // The lock flags are compared only when the gloss itself carries one.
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

              // This comparison runs even when the hand has no value. A blank hand flag therefore
              // counts as a mismatch against a set gloss flag.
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

              // As with the hand, a blank handshape flag is reported as a mismatch here.
              expect(glossLocked.equals(hsLocked),
                  10080,
                  "Gloss {ID=" + glossEID + "} and Handshape {ID=" + hsEID + "} have mismatching values for locked gloss phon alignment.",
                  lockedPublicMessage);
            }
          }
          // the dependent handshape was not found on its own track: look for it on the other hand's track
          else if(isNotBlank(dependentHandshapeID))
          {
            // A handshape found on the other hand's track is not moved there. The gloss simply
            // loses its forward reference, and the handshape entity stays where it is.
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
              SS4Util.write(glossEl, "DEPENDENT_HANDSHAPE_ID", "");
              String str = "Gloss {" + glossEID + "} had its DEPENDENT_HANDSHAPE_ID {" + dependentHandshapeID +"} erased because the handshape was found on the track corresponding to the other hand.";
              addToModifications(20049,str,null);
            }
            else
            {
              // The error names the track where the handshape was expected, which is this gloss's
              // own handshape track.
              String str="Handshape {ID=" + dependentHandshapeID + "} was not found in Track {ID=" + hsTrackID + "}. It was expected there as the dependent handshape of gloss {ID=" + glossEID + "}.";
              addToErrors(10081,str, "The hand configuration information is invalid for: " + entityPublicErrorString);
            }
          }
        }
        // remove the dependent hand if the hand is on the other hand's track
        else
        {
          // When the hand itself is missing, the handshape is not looked at for this gloss.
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
              // The gloss's forward reference is cleared. The hand entity on the other track is
              // left unchanged.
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
          String locEID = (String)SS4Util.readOpt(locEntityEl,"ID").orElse(null);
          if(isNotBlank(locEID) && locEID.equals(dependentLocationID))
          {
            locEl = locEntityEl;
            break;
          }
        }

        // Unlike a handshape, a location points back directly to the gloss.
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
          // Example: a gloss on track 10001 expects its location on 25001. If the location is
          // found on 25000, DEPENDENT_LOCATION_ID is set to "" and 20052 is logged. If it is on
          // neither track, error 10084 names track 25001.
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

        // A sign type also points back directly to the gloss, following the same fill-or-overwrite
        // rule.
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
          // A sign type found on the opposite track causes the gloss reference to be cleared; one
          // found on neither track is an error.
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

    // This text is used only inside the modification messages.
    String repr = "Track " + repr(ndomGlossTrackEl,"FID");

    for(Element ndomGlossEntityEl: SS4Util.readChildren(ndomGlossTrackEl,"ENTITY").collect(Collectors.toCollection(ArrayList::new)))
    {
      String erepr = repr + " entity " + repr(ndomGlossEntityEl,"ID");

      // check for PROPERTIES->NO_OF_HANDS = "2"
      Element propertiesEl = (Element)SS4Util.readChildOpt(ndomGlossEntityEl,"PROPERTIES").orElse(null);
      // Only the non-dominant gloss track is scanned. Entities without PROPERTIES are left alone.
      if(propertiesEl != null)
      {
        String noOfHands = (String)SS4Util.readOpt(propertiesEl,"NO_OF_HANDS").orElse(null);
        // Written this way round, the check tolerates a missing NO_OF_HANDS value.
        if("2".equals(noOfHands))
        {
          // if dependent gloss ID blank, then reset number og hands to "1"
          String dependentGlossID = (String)SS4Util.readOpt(ndomGlossEntityEl,"DEPENDENT_GLOSS_ID").orElse(null);
          if(isBlank(dependentGlossID))
          {
            // A two-handed gloss with no dependent gloss is downgraded to one hand.
            SS4Util.write(propertiesEl,"NO_OF_HANDS","1");
            String str = erepr + " had number of hands updated to \"1\" as its dependent/corresponding gloss is orphaned and/or dropped.";
            addToModifications(20025,str,null);
            // Skips the sign-type removal below. An entity downgraded to one hand keeps its
            // dependent sign type.
            continue;
          }

          String dependentSignTypeID = (String)SS4Util.readOpt(ndomGlossEntityEl,"DEPENDENT_SIGN_TYPE_ID").orElse(null);
          if(isNotBlank(dependentSignTypeID))
          {
            // While the gloss stays two-handed, the non-dominant gloss must not hold its own sign
            // type, so the reference is cleared.
            SS4Util.write(ndomGlossEntityEl,"DEPENDENT_SIGN_TYPE_ID","");
            addToModifications(20055,erepr + " had dependent sign type removed since it is part of a 2H ndom gloss.", null);
          }
        }
      }
    } // glossEntityEls
  } // correctSignTypesOrTwoHanded

  /**
   * Deletes every location entity whose items name a region ID that is not a key in the configured
   * region map. Blank and "-1" region IDs are not checked.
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

    // The region map is read once and shared by both location tracks.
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
              // An entity with several unknown regions is queued once. Even so, 20056 is logged
              // for each unknown item.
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

      // Removal waits until the scan of the track is finished, so the entity list being walked is
      // not changed during the walk.
      for(Element locTrackEl: locEntitiesToDelete)
      {
        trackEl.removeChild(locTrackEl);
      }
    }
  }
}
