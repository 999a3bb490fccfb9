/*
 * Toggles whether the selected gesture entity and its dependent gesture entity share the same
 * phase timing. actionPerformed takes the selected gesture from the media toolbar and marks both
 * entities as two-handed. When locking, it refuses if another gesture occupies the dependent's
 * field in that interval, or if the dependent's apex lies outside the selected value event.
 * Otherwise update copies the value and phase times onto the dependent before both lock flags are
 * set.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.mouseDelegateListeners;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolbarCommons;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Time;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

//Action Listener for the Lock dominant and non-dominant (two-) hands values.
public class LockUnlockGestureDomNdomHandAlignmentsListener implements ActionListener
{

    @Override
    public void actionPerformed(ActionEvent e)
    {
        GestureEventsEntity selectedEntity
                = (GestureEventsEntity) SS3Singleton.getMediaToolBar(null).selectedEntity();

        // locked holds the requested new state, the opposite of the current one, so true means
        // this click is locking.
        boolean locked = !(selectedEntity.isLockedDomNdomAlignments());
        GestureEventsEntity ndEntity = selectedEntity.getDependentGestureEntity();

        // Both entities are marked two-handed before any check, so these marks remain even when
        // locking is refused below.
        selectedEntity.getGestureEntityProperties().setTwoHanded(true);
        ndEntity.getGestureEntityProperties().setTwoHanded(true);

        if (locked)
        {
            GestureField ndField = (GestureField) ndEntity.getField();
            ArrayList<GestureEventsEntity> ndEntities = ndField.getEntitiesInInterval(selectedEntity.interval(), Bound.EXCLUSIVE);
            if (!ndEntities.isEmpty())
            {
                // can not lock if other gestures present there...
                boolean cannotLock = false;
                // Null entries and the dependent entity itself are ignored. For example, a list
                // holding only ndEntity allows locking, while a list with a second gesture shows
                // an error.
                for (GestureEventsEntity entity : ndEntities)
                {
                    if (entity != null && !entity.equals(ndEntity))
                        cannotLock = true;
                }
                if (cannotLock)
                {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_LOCK_GESTURES);
                    return;
                }
            }
            // also must check apex boundaries before locking here
            Event value = selectedEntity.getValueOrTextValueEvent();
            // The apex check runs only when both the selected value event and the dependent apex
            // exist.
            ApexChainedApexEventsEntity ndApexEntity = ndEntity.getDependentApexEntity();
            if (value != null && ndApexEntity != null)
            {
                // For example, a value spanning 100 to 500 accepts an apex spanning 150 to 400 but
                // refuses one spanning 80 to 400.
                if (!value.interval().contains(ndApexEntity.interval(), Bound.INCLUSIVE))
                {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GESTURE_APEX_BOUNDS);
                    return;
                }
            }
            // Times are copied only after every check has passed, so a refused lock leaves the
            // dependent's phases untouched.
            update(selectedEntity, ndEntity);
        }
        // This is reached after a successful lock and on every unlock. A refused lock returns
        // earlier and leaves both flags as they were.
        ndEntity.setLockedDomNdomAlignments(locked);
        selectedEntity.setLockedDomNdomAlignments(locked);
        SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().repaint();
    }

    /**
     * Makes the dependent's phases mirror the selected entity's. The text value times are copied.
     * Each optional phase is created on the dependent if it is missing and given the same start
     * and end, or deleted from the dependent when the selected entity lacks it.
     */
    private void update(GestureEventsEntity selectedEntity, GestureEventsEntity ndEntity)
    {
        GestureChainedEvent value = selectedEntity.getTextValue(),
                preparation = selectedEntity.getPreparation(),
                prestrokeHold = selectedEntity.getPrestrokeHold(),
                retraction = selectedEntity.getRetraction(),
                poststrokeHold = selectedEntity.getPoststrokeHold(),
                relaxed = selectedEntity.getRelaxed();

        GestureChainedEvent ndValue = ndEntity.getTextValue(),
                ndPreparation = ndEntity.getPreparation(),
                ndPrestrokeHold = ndEntity.getPrestrokeHold(),
                ndRetraction = ndEntity.getRetraction(),
                ndPoststrokeHold = ndEntity.getPoststrokeHold(),
                ndRelaxed = ndEntity.getRelaxed();

        //value
        ndValue.setStartTimeInfo(value.getStartTimeInfo());
        ndValue.setEndTimeInfo(value.getEndTimeInfo());
        //prestroke hold
        if (prestrokeHold != null)
        {
            // The local was read as null, so it is fetched again after the event is added; every
            // phase below repeats this pattern.
            if (ndPrestrokeHold == null)
            {
                ndEntity.addPrestrokeHoldEvent();
                ndPrestrokeHold = ndEntity.getPrestrokeHold();
            }
            ndPrestrokeHold.setStartTimeInfo(prestrokeHold.getStartTimeInfo());
            ndPrestrokeHold.setEndTimeInfo(prestrokeHold.getEndTimeInfo());
        }
        else
        {
            ndEntity.deletePrestrokeHold();
        }
        //preparation
        if (preparation != null)
        {
            // For example, a selected preparation spanning 200 to 300 with none on the dependent
            // gives a new dependent preparation spanning 200 to 300.
            if (ndPreparation == null)
            {
                ndEntity.addPreparationEvent();
                ndPreparation = ndEntity.getPreparation();
            }
            ndPreparation.setStartTimeInfo(preparation.getStartTimeInfo());
            ndPreparation.setEndTimeInfo(preparation.getEndTimeInfo());
        }
        else
        {
            ndEntity.deletePreparation();
        }
        //poststroke hold
        if (poststrokeHold != null)
        {
            if (ndPoststrokeHold == null)
            {
                ndEntity.addPoststrokeHoldEvent();
                ndPoststrokeHold = ndEntity.getPoststrokeHold();
            }
            ndPoststrokeHold.setStartTimeInfo(poststrokeHold.getStartTimeInfo());
            ndPoststrokeHold.setEndTimeInfo(poststrokeHold.getEndTimeInfo());
        }
        else
        {
            ndEntity.deletePoststrokeHold();
        }
        //retraction
        if (retraction != null)
        {
            if (ndRetraction == null)
            {
                ndEntity.addRetractionEvent();
                ndRetraction = ndEntity.getRetraction();
            }
            ndRetraction.setStartTimeInfo(retraction.getStartTimeInfo());
            ndRetraction.setEndTimeInfo(retraction.getEndTimeInfo());
        }
        else
        {
            ndEntity.deleteRetraction();
        }
        //relaxed
        if (relaxed != null)
        {
            if (ndRelaxed == null)
            {
                ndEntity.addRelaxedEvent();
                ndRelaxed = ndEntity.getRelaxed();
            }
            ndRelaxed.setStartTimeInfo(relaxed.getStartTimeInfo());
            ndRelaxed.setEndTimeInfo(relaxed.getEndTimeInfo());
        } 
        else
        {
            ndEntity.deleteRelaxed();
        }

        // When the dependent's phon alignments are also locked, its hand entity is set to the
        // dependent's value extent. Hand shape and orientation are moved to the same start and end
        // only when a hand entity exists.
        if (ndEntity.isLockedGesturePhonAlignments())
        {
            // also adjust hand, hand shape & orientation entities to match
            // the locked extent starts & ends..
            GestureChainedEventsEntity depHandEntity = ndEntity.getDependentHandEntity();
            GestureHandShapeEntity depHandShapeEntity = ndEntity.getDependentHandShapeEntity();
            GestureOrientationEntity depOrientationEntity = ndEntity.getDependentOrientationEntity();
            Time startTimeInfo = ndEntity.getValueOrTextValueEvent().getStartTimeInfo();
            Time endTimeInfo = ndEntity.getValueOrTextValueEvent().getEndTimeInfo();
            if (depHandEntity != null)
            {
                depHandEntity.getValueOrTextValueEvent().setStartTimeInfo(startTimeInfo);
                depHandEntity.getValueOrTextValueEvent().setEndTimeInfo(endTimeInfo);
                if (depHandShapeEntity != null)
                {
                    MediaToolbarCommons.setGestureHandshapeStartTime(depHandShapeEntity, startTimeInfo);
                    MediaToolbarCommons.setGestureHandshapeEndTime(depHandShapeEntity, endTimeInfo);
                }
                if (depOrientationEntity != null)
                {
                    MediaToolbarCommons.setGestureOrientationStartTime(depOrientationEntity, startTimeInfo);
                    MediaToolbarCommons.setGestureOrientationEndTime(depOrientationEntity, endTimeInfo);
                }
            }
        }
    }

}
