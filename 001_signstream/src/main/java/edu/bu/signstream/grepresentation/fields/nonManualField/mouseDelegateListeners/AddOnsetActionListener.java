/*
 * Adds an onset event to one chained events entity when an action fires. It refuses when the
 * entity's start lies before the frame after the previous entity's end, or when the entity itself
 * refuses. On success the onset replaces the value event as the toolbar selection, and the media
 * player seeks to the onset's start. For gloss entities it also gives the dependent gloss entity
 * an onset under locked alignments and refreshes the dependent location and sign type times. It
 * then marks the collection changed and repaints.
 */
package edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.time.Time;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The AddOnsetActionListener class defines the behavior of the action listener that
 * adds an onset to a chained events entity.
 */
public class AddOnsetActionListener implements ActionListener {
    /**
     * Target of the next action; set it with setSelectedEntity before actionPerformed runs,
     * because the field is read without a null check.
     */
    private  ChainedEventsEntity selectedEntity = null;

    public void setSelectedEntity(ChainedEventsEntity selectedEntity) {
        this.selectedEntity = selectedEntity;
    }

    public void actionPerformed(ActionEvent e) {
        SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
        ChainedEventsEntity prevEntity = selectedEntity.getPreviousEntity();
        if (prevEntity != null) {
            // The earliest allowed start is the time the movie controller reports as the frame
            // after the previous entity's end; an entity with no previous entity has no limit.
            Time minOnsetMovieTimeInfo = segmentPanel.getMultipleMovieController().getFollowingFrameTimeInfo(prevEntity.getEndTimeInfo());
            // Only a start strictly less than that limit is rejected, so a start equal to it
            // passes; on rejection nothing changes.
            if (selectedEntity.getStartTimeInfo().lessThan(minOnsetMovieTimeInfo)) {
                SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
                return;
            }
        }
        // A non-null result is the entity's own warning, which is shown unchanged before the
        // action stops.
        String seWarning = selectedEntity.addOnsetEvent();
        if (seWarning != null) {
            SS3Singleton.getErrorMessages().showErrorMessage(seWarning);
            return;
        }
        Event selectedEvent = selectedEntity.getOnset();
        selectedEntity.getValueOrTextValueEvent().unselect();
        MediaToolBar mToolBar = SS3Singleton.getMediaToolBar(segmentPanel);
        mToolBar.select(selectedEvent, selectedEntity);
        Time currentTime = selectedEvent.getStartTimeInfo();
        SS3Singleton.getMediaPlayer().seek(currentTime);
        if (selectedEntity instanceof GlossChainedEventsEntity) {
            GlossChainedEventsEntity glsSelectedEntity = (GlossChainedEventsEntity)selectedEntity;
            if (glsSelectedEntity.isLockedDomNdomAlignments()) {
                GlossChainedEventsEntity ndGlsEntity = glsSelectedEntity.getDependentGlossEntity();
                // The dependent gloss gets an onset only if it lacks one; its warning is shown,
                // but the location and sign type refresh still runs.
                if (ndGlsEntity != null && ndGlsEntity.getOnset() == null) {
                    String ndGlswarning = ndGlsEntity.addOnsetEvent();
                    if (ndGlswarning != null) {
                        SS3Singleton.getErrorMessages().showErrorMessage(ndGlswarning);
                    }
                }
            }
            // Keep the dependent location and sign type entities in sync with the new times.
            LocationEntity depLocEntity = glsSelectedEntity.getDependentLocationEntity();
            if (depLocEntity != null) {
                depLocEntity.updateTimes();
            }
            SignTypeEntity depSignTypeEnt = glsSelectedEntity.getDependentSignTypeEntity();
            if (depSignTypeEnt != null) {
                depSignTypeEnt.updateTimes();
            }
        }
        // Flags unsaved changes and redraws the panel so the new onset appears.
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
        segmentPanel.repaint();
    }
}
