/*
 * An immutable-field snapshot of an utterance view, holding the zoom, the horizontal scroll
 * offset, the selected segment's ID, and one (segment ID, SegmentTemplateState) pair per template.
 * The public constructor captures all of these from a live view. The static from builds an initial
 * state for a field and utterance instead, using a fit-to-duration zoom unless the zoom is locked
 * and an earlier state exists.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class UtteranceViewState {

    public final double zoom;
    public final double scroll;
    public final String selectedSegment;
    /**
     * Pairs are kept in the view's template order, each keyed by the ID of its gloss window
     * segment.
     */
    public final List<Pair<String, SegmentTemplateState>> segments;

    public UtteranceViewState(UtteranceView view) {
        zoom = view.getSignStreamSegmentPanel().getZoomer().zoom();
        // The scroll value is the x coordinate of the viewport's view position.
        scroll = view.pictureScrollPane.getViewport().getViewPosition().getX();
        // Requires the view to have a selected template with a full chain through its parent field
        // to a gloss window segment.
        selectedSegment = view.getSelectedSegmentTemplate().getSegment().getParentField().getSS3GlossWindowSegment().getID();
        segments = view.getSegmentTemplates().stream()
            .map(t -> Pair.of(t.getSegment().getParentField().getSS3GlossWindowSegment().getID(), new SegmentTemplateState(t)))
            .collect(Collectors.toList());
    }

    /**
     * Stores the given list as is, without copying it.
     */
    private UtteranceViewState(double zoom, double scroll, String selectedSegment, List<Pair<String, SegmentTemplateState>> segments) {
        this.zoom = zoom;
        this.scroll = scroll;
        this.selectedSegment = selectedSegment;
        this.segments = segments;
    }

    public static UtteranceViewState from(PresentationField field, PresentationEventsEntity utterance, Optional<UtteranceViewState> old) {
        // The zoom fits the utterance's duration, and a null utterance gives 0.
        double zoom = utterance != null ? SS3Singleton.getVideoControlManager().getZoomer().getFit(utterance.interval().duration()) : 0;
        // With the zoom lock on and an old state present, the old zoom wins. For example, an old
        // zoom of 2.5 is kept whatever the fit would be.
        if (SS3Singleton.getMediaToolBar().segmentPanel().zoomLocked() && old.isPresent()) {
            zoom = old.get().zoom;
        }
        // The scroll offset starts at the utterance's start coordinate, or at 0.0 without an
        // utterance.
        double scroll = utterance != null ? utterance.getStartTimeCoordinate() : 0.0;
        SS3GlossWindowSegment segment = field.getSS3GlossWindowSegment();
        String selectedSegment = segment.getID();
        // A view mode stored for this segment wins. When it is null, the default coding scheme's
        // default view mode is used.
        ViewMode viewMode = SS3Singleton.getMediaToolBar().segmentPanel().getSegmentViewMode(selectedSegment);
        SS3CodingScheme schema = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
        ArrayList<Pair<String, SegmentTemplateState>> segments = new ArrayList<Pair<String, SegmentTemplateState>>();
        // The fresh state always holds exactly one template, for the selected segment.
        segments.add(
            Pair.of(selectedSegment, new SegmentTemplateState(viewMode != null ? viewMode : schema.defaultViewMode(), utterance))
        );
        return new UtteranceViewState(zoom, scroll, selectedSegment, segments);
    }

}
