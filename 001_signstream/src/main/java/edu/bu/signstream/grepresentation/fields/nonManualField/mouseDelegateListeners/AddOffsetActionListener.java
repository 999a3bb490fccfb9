/*
 * Adds an offset event to one chained events entity when an action fires. It refuses when the
 * entity's end already lies past the frame before the next entity's start, or when the entity
 * itself refuses. On success the offset replaces the value event as the toolbar selection, and the
 * media player seeks to the offset's end. For gloss entities it also gives the dependent gloss
 * entity an offset when isLockedDomNdomAlignments holds, and refreshes the times of the dependent
 * location and sign type entities. It then marks the collection changed and repaints the segment
 * panel.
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
 * The AddOffsetActionListener class defines the behavior of the action listener that
 * adds an offset to a chained events entity.
 */
public class AddOffsetActionListener implements ActionListener {
    /**
     * Target of the next action; setSelectedEntity must run first, because actionPerformed uses
     * this field without a null check.
     */
    private  ChainedEventsEntity selectedEntity = null;

    public void setSelectedEntity(ChainedEventsEntity selectedEntity) {
        this.selectedEntity = selectedEntity;
    }

    public void actionPerformed(ActionEvent e) {
        SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
        ChainedEventsEntity nextEntity = selectedEntity.getNextEntity();
        if (nextEntity != null) {
            Time nextEntiyStartTimeInfo = nextEntity.getStartTimeInfo();
            // The latest allowed end is the time the movie controller reports as the frame before
            // the next entity's start; an entity with no next entity has no limit.
            Time maxOffsetTimeInfo = segmentPanel.getMultipleMovieController().getPrecedingFrameTimeInfo(nextEntiyStartTimeInfo);
            // Only an end strictly greater than that limit is rejected, so an end equal to it
            // passes; on rejection nothing is changed.
            if (selectedEntity.getEndTimeInfo().greaterThan(maxOffsetTimeInfo)) {
                SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
                return;
            }
        }
        // A non-null result means the entity refused; the generic overlap message is shown, and
        // selection and playback stay as they were.
        String seWarning = selectedEntity.addOffsetEvent();
        if (seWarning != null) {
            SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
            return;
        }
        Event offset = selectedEntity.getOffset();
        selectedEntity.getValueOrTextValueEvent().unselect();
        MediaToolBar mToolBar = SS3Singleton.getMediaToolBar(segmentPanel);
        mToolBar.select(offset, selectedEntity);
        Time currentTime = offset.getEndTimeInfo();
        SS3Singleton.getMediaPlayer().seek(currentTime);
        if (selectedEntity instanceof GlossChainedEventsEntity) {
            GlossChainedEventsEntity glsSelectedEntity = (GlossChainedEventsEntity)selectedEntity;
            // With locked alignments, the dependent gloss gets an offset only if it has none yet;
            // its warning is shown but does not stop the time refresh below.
            if (glsSelectedEntity.isLockedDomNdomAlignments()) {
                GlossChainedEventsEntity ndGlsEntity = glsSelectedEntity.getDependentGlossEntity();
                if (ndGlsEntity != null && ndGlsEntity.getOffset() == null) {
                    String ndGlsWarning = ndGlsEntity.addOffsetEvent();
                    if (ndGlsWarning != null) {
                        SS3Singleton.getErrorMessages().showErrorMessage(ndGlsWarning);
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
        // Flags unsaved changes and redraws the panel so the new offset appears.
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
        segmentPanel.repaint();
    }
}
