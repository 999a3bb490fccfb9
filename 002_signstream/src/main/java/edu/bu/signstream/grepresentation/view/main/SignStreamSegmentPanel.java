/*
 * Hosts the main editing surface: a split pane with a navigation tree on the left and, on the
 * right, either the database view of temporal partitions and segment tiers or the utterance view
 * of selected segment tiers. update rebuilds the database view's field wrappers and label tree
 * from the SS3GlossWindow of the current SS3Database. The create, delete, rename and default-tier
 * methods act on the node selected in the label view and then call update. Before either view is
 * swapped in, updateLoadedDatabase copies edits from the views back into the database model, so
 * the rebuild reads current data. Which view is showing is held in isUtteranceLoaded, and zoom and
 * scroll calls are routed by it.
 */
package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindow;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3StatementField;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Painter;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.displayTimePeriod.DisplayTimeViewWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEnteredText;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntityCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureText;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntityCollection;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.Text;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.SegmentFieldWrapper;
import edu.bu.signstream.grepresentation.listener.SegmentMouseListener;
import edu.bu.signstream.grepresentation.reguestsHandler.RequestHandler;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.DatabaseView;
import edu.bu.signstream.grepresentation.view.DatabaseViewState;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.LabelViewTemporalPartitions;
import edu.bu.signstream.grepresentation.view.RootLabelObject;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.grepresentation.view.SegmentTemplateState;
import edu.bu.signstream.grepresentation.view.TreeNodeVector;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.grepresentation.view.UtteranceViewState;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;
import edu.bu.signstream.media.fileNavigation.MediaDelegate;
import edu.bu.signstream.navigation.DatabaseDelegate;
import edu.bu.signstream.navigation.DbNavigationPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.video.MultipleMovieController;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The fields hold state shared by both views: the database being edited, the Segment behind the
 * database view, the utterance-view segments, and state snapshots used to restore zoom, scroll and
 * layout when switching between views.
 */
public class SignStreamSegmentPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * True while the utterance view is the right component of the split pane. zoom and scroll read
     * it to pick the target view; loadUtterance sets it and loadDatabase clears it.
     */
    private boolean isUtteranceLoaded = false;

    private DbNavigationPanel navigationPanel;

    private SS3Database database;

    private JFrame parentFrame;

    /**
     * Maps each open media dialog to the file it shows; closeAllLoadedVideoFiles hides every
     * dialog and empties the table.
     */
    private final Hashtable<JDialog, File> openedMediaDialogs = new Hashtable<JDialog, File>();

    /**
     * Returns the live table, so callers that add or remove dialogs change this panel's own
     * record.
     */
    public Hashtable<JDialog, File> getOpenedMediaDialogs() {
        return openedMediaDialogs;
    }

    public SS3Database getSS3Database() {
        return database;
    }
    /**
     * Built lazily by getPainter from the current database's coding scheme; resetPainter sets it
     * back to null so the next call rebuilds it.
     */
    private Painter painter = null;
    /**
     * Segments shown in the utterance view. loadDatabase clears the list and loadUtteranceView
     * refills it with one Segment per restored segment tier; getSegment searches it by ID.
     */
    private ArrayList<Segment> segments = new ArrayList<Segment>();

    public ArrayList<Segment> getSegments() {
        return segments;
    }
    /**
     * The Segment whose field wrappers make up the database view. It is set once in the
     * constructor and is the target that update clears and refills.
     */
    private Segment selectedSegment = null;

    public Segment selectedSegment() {
        return selectedSegment;
    }
    private boolean entityLevelSelected = false;
    private ToolBarPanels tbPanel = null;
    private final JSplitPane sp = new JSplitPane();

    private Event selectedEvent = null;
    private FieldWrapper selectedWrapper = null;
    /**
     * Empty until loadDatabaseView snapshots the utterance view on leaving it; loadUtteranceView
     * reuses the snapshot when no specific utterance is requested. Loading a null database resets
     * it.
     */
    private Optional<UtteranceViewState> utteranceViewState = Optional.empty();
    /**
     * Snapshot of the database view's zoom and scroll taken by loadUtteranceView, read back by
     * loadDatabaseView when zoom is locked.
     */
    private DatabaseViewState databaseViewState;
    /**
     * View modes keyed by segment tier ID, filled from the utterance view snapshot when leaving
     * that view.
     */
    private final Map<String, ViewMode> segmentViewModes = new HashMap<>();

    /**
     * Returns null for an ID that has no stored mode.
     */
    public ViewMode getSegmentViewMode(String id) {
        return segmentViewModes.get(id);
    }

    public void setSegmentViewMode(String id, ViewMode mode) {
        segmentViewModes.put(id, mode);
    }

    /**
     * When true, view switches restore the saved zoom and scroll instead of resetting the zoom or
     * fitting it to an utterance.
     */
    private boolean zoomLocked = false;

    public boolean zoomLocked() {
        return zoomLocked;
    }

    public void zoomLock(boolean locked) {
        zoomLocked = locked;
    }

    private boolean displaySelected = true;

    public boolean displaySelected() {
        return displaySelected;
    }

    public void setDisplaySelected(boolean enabled) {
        displaySelected = enabled;
    }

    private boolean displayAnnotated = true;

    public boolean displayAnnotated() {
        return displayAnnotated;
    }

    public void setDisplayAnnotated(boolean enabled) {
        displayAnnotated = enabled;
    }
    SegmentMouseListener listener = null;

    private DatabaseView databaseView = null;
    private UtteranceView utteranceView = null;

    public UtteranceView getUtteranceView() {
        return utteranceView;
    }

    public DatabaseView getDatabaseView() {
        return databaseView;
    }

    public void setSS3Database(SS3Database ss3Database) {
        this.database = ss3Database;
    }

    /**
     * Builds a default empty document (one display time period, one temporal partition with one
     * segment tier) and the database view for it, then lays out toolbar, navigation panel and
     * database view. The signStreamDatabase argument is replaced by a new DatabaseDelegate bound
     * to this panel before use.
     */
    public SignStreamSegmentPanel(DatabaseDelegate signStreamDatabase, JFrame parentFrame) {

        this.parentFrame = parentFrame;

        // The gloss window gets a display time period and a single partition whose only tier is
        // also its default tier, the same empty structure loadDatabase builds for a null database.
        SS3GlossWindow glsWindow = new SS3GlossWindow();
        SS3GlossWindowSegment displayTimePeriod = new SS3GlossWindowSegment();
        displayTimePeriod.setLabel("Display Time Period");
        glsWindow.setDisplayTimePeriod(displayTimePeriod);
        SS3TemporalPartition temporalPartition = new SS3TemporalPartition();
        temporalPartition.setLabel("Temporal Partition 1");
        SS3GlossWindowSegment tpSegment = new SS3GlossWindowSegment();
        tpSegment.setLabel("Segment Tier 1");
        // Tier IDs are unique numbers turned into strings; later lookups such as deleteSegment's
        // removal of utterance segments match tiers by this ID.
        tpSegment.setID("" + Util.getUniqueNumber());
        temporalPartition.addTemporalPartitionSegment(tpSegment);
        temporalPartition.setDefaultSegment(tpSegment);
        ArrayList<SS3TemporalPartition> temporalPartitions = new ArrayList<SS3TemporalPartition>();
        temporalPartitions.add(temporalPartition);
        glsWindow.setTemporalPartitions(temporalPartitions);
        database = new SS3Database();
        database.setSS3GlossWindow(glsWindow);

        // Now for an empty excerpt.
        Excerpt excerpt = new Excerpt(Util.getUniqueNumber(), database.getFileName());
        database.setExcerptObj(excerpt);

        SS3GlossWindow window = database.getSS3GlossWindow();
        // At this point segments is still empty, so if the window has no Segment a new one is made
        // with this panel as owner and attached to the window.
        Segment segment = window.getSegment();
        if (segment == null) {
            segment = this.segments.size() > 0 ? this.segments.get(0) : (new Segment(this, null));
            window.setSegment(segment);
        }
        this.selectedSegment = segment;
        RootLabelObject rootObject = new RootLabelObject();
        LabelObject presentationObject = new LabelObject();
        rootObject.setPresentationLabelObject(presentationObject);
        // Every wrapper built below shares the video time range taken from the singleton.
        TimeRange timeRange = SS3Singleton.getVideoTimeRange();
        SS3GlossWindowSegment dislayTimePeriod = window.getDisplayTimePeriod();
        // The display time period field is built with a null partition, unlike the partition and
        // tier fields below.
        PresentationField displayTimePeriodField = new PresentationField(null, dislayTimePeriod, SignStreamSegmentPanel.this);
        DisplayTimeViewWrapper displayTimePeriodFieldWrapper = new DisplayTimeViewWrapper(displayTimePeriodField, this, timeRange);
        displayTimePeriodFieldWrapper.setVisible(true);
        LabelObject dObj = new LabelObject();
        dObj.setLabel(dislayTimePeriod.getLabel());
        dObj.setFieldID(displayTimePeriodField.getFieldID());
        dObj.setWrapper(displayTimePeriodFieldWrapper);
        presentationObject.addChild(dObj);
        segment.addFieldWrapper(displayTimePeriodFieldWrapper);
        // For each partition, one PresentationField and wrapper for the partition itself plus one
        // SegmentFieldWrapper per tier; the label objects form a tree of presentation object,
        // partition object and tier objects.
        for (SS3TemporalPartition partition : temporalPartitions) {
            ArrayList<SS3GlossWindowSegment> segments = partition.getTemporalPartitionSegments();

            PresentationField pf = new PresentationField(partition, SignStreamSegmentPanel.this);
            PresentationFieldWrapper pfw = new PresentationFieldWrapper(pf, this, timeRange);
            pfw.setVisible(true);

            LabelObject temporalPartitionObject = new LabelObject();
            temporalPartitionObject.setLabel(partition.getLabel());
            temporalPartitionObject.setFieldID(pf.getFieldID());
            temporalPartitionObject.setWrapper(pfw);
            segment.addFieldWrapper(pfw);

            for (SS3GlossWindowSegment sgm : segments) {
                PresentationField spf = new PresentationField(partition, sgm, SignStreamSegmentPanel.this);
                spf.setParentField(pf);
                ArrayList segmentEntities = spf.getEntities();
                for (int i = 0; i < segmentEntities.size(); i++) {
                    PresentationEventsEntity pEntity = (PresentationEventsEntity) segmentEntities.get(i);
                    // Each tier entity is linked as a dependent of the partition entity that has
                    // the same start time info; an entity with no partition entity at that start
                    // stays unlinked and only a log line is written.
                    PresentationEventsEntity masterEntity = pf.getEntityWithStartTime(pEntity.getStartTimeInfo());
                    if (masterEntity != null) {
                        masterEntity.addDependentEntity(pEntity);
                    } else {
                        SS3SignStreamApplication.logger.setLevel(Level.SEVERE);
                        SS3SignStreamApplication.logger.info("Could not find master entity for entity " + pEntity.getToolTipText());
                    }
                }
                SegmentFieldWrapper sw = new SegmentFieldWrapper(spf, this, partition.getLabel(), sgm.getLabel(), timeRange);

                sw.setVisible(true);
                pfw.addSegmentFieldWrapper(sw);

                LabelObject temporalPartitionPresentationObject = new LabelObject();
                temporalPartitionPresentationObject.setFieldID(spf.getFieldID());
                // Here the tier label is the participant label directly followed by the tier
                // label, whereas update joins them with a colon.
                temporalPartitionPresentationObject.setLabel(sgm.getParticipantLabel() + sgm.getLabel());
                temporalPartitionPresentationObject.setWrapper(sw);
                temporalPartitionObject.addChild(temporalPartitionPresentationObject);

                segment.addFieldWrapper(sw);
            }

            presentationObject.addChild(temporalPartitionObject);
        }
        segment.setRootLabelObject(rootObject);

        // The navigation panel receives this new delegate, and the database view is built on the
        // default segment assembled above.
        signStreamDatabase = new DatabaseDelegate(this);
        navigationPanel = new DbNavigationPanel(this, signStreamDatabase);
        databaseView = new DatabaseView(segment, this);
        TitledBorder border = new TitledBorder("");
        databaseView.setBorder(border);

        tbPanel = new ToolBarPanels(this);
        MediaToolBar mediaToolBar = new MediaToolBar(this);
        // The media toolbar is registered in the singleton before being added to the toolbar
        // panel, so other code can reach it through SS3Singleton.
        SS3Singleton.setMediaToolBar(mediaToolBar);
        tbPanel.addMediaToolBar(mediaToolBar);
        sp.setLeftComponent(navigationPanel);
        sp.setRightComponent(databaseView);
        // Divider fixed at 200 pixels; loadDatabase sets the same value when it puts the
        // navigation panel back.
        sp.setDividerLocation(200);
        this.setLayout(new BorderLayout());
        this.add(tbPanel, BorderLayout.NORTH);
        this.add(sp, BorderLayout.CENTER);
        // Rebuilds the list of located media files; the final repaint also revalidates the parent
        // frame through the overridden repaint.
        updateJMenuBar();
        repaint();
    }

    /**
     * Shows the database view for aDatabase, or for a freshly built empty document when aDatabase
     * is null. The navigation refresh and the rebuild through update run only when aDatabase
     * differs from the current database, so passing the current database (as the view-switch
     * methods do) only swaps the views back and resets the segment list.
     */
    public void loadDatabase(SS3Database aDatabase) {
        // A null argument also drops any saved utterance view state, because its segment IDs would
        // not exist in the new empty document.
        if (aDatabase == null) {
            utteranceViewState = Optional.empty();
            // Create an empty document.
            SS3GlossWindow glsWindow = new SS3GlossWindow();
            SS3GlossWindowSegment displayTimePeriod = new SS3GlossWindowSegment();
            displayTimePeriod.setLabel("Display Time Period");
            glsWindow.setDisplayTimePeriod(displayTimePeriod);
            SS3TemporalPartition temporalPartition = new SS3TemporalPartition();
            temporalPartition.setLabel("Temporal Partition 1");
            SS3GlossWindowSegment tpSegment = new SS3GlossWindowSegment();
            tpSegment.setLabel("Segment Tier 1");
            tpSegment.setID("" + Util.getUniqueNumber());
            temporalPartition.addTemporalPartitionSegment(tpSegment);
            temporalPartition.setDefaultSegment(tpSegment);
            ArrayList<SS3TemporalPartition> temporalPartitions = new ArrayList<SS3TemporalPartition>();
            temporalPartitions.add(temporalPartition);
            glsWindow.setTemporalPartitions(temporalPartitions);
            aDatabase = new SS3Database();
            aDatabase.setSS3GlossWindow(glsWindow);

            // Now for an empty excerpt.
            Excerpt excerpt = new Excerpt(Util.getUniqueNumber(), aDatabase.getFileName());
            aDatabase.setExcerptObj(excerpt);
        }
        // If the utterance view is showing, it is removed and the navigation panel and database
        // view are put back, restoring the left component that loadUtterance removed.
        if (sp.getRightComponent() instanceof DatabaseView) {
            sp.repaint();
        } else {
            sp.remove(utteranceView);
            sp.setLeftComponent(navigationPanel);
            sp.setRightComponent(databaseView);
            sp.setDividerLocation(200);
        }

        if (this.database != aDatabase) {
                DefaultMutableTreeNode databaseRoot = aDatabase.getDbNavigationPanelNode();
                DefaultMutableTreeNode delegateRoot = SS3Singleton.getSignStreamApplication().getDatabaseDelegate().getMutableTreeNode();
                // Prefers the tree node stored in the database and falls back to the application's
                // delegate tree when the database has none.
                DefaultMutableTreeNode refreshRoot = databaseRoot != null ? databaseRoot : delegateRoot;
                getDbNavigationPanel().refresh(refreshRoot);
                // With at least one child, the first child's user object becomes the window title
                // if it is a String, then row 1 is expanded and row 2 selected in the navigation
                // tree.
                if (refreshRoot.getChildCount() > 0) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) refreshRoot.getChildAt(0);
                    Object uo = node.getUserObject();
                    if (uo instanceof String) {
                        SS3Singleton.getSignStreamApplication().setTitle((String) uo);
                    }
                    getDbNavigationPanel().getJTree().expandRow(1);
                    getDbNavigationPanel().getJTree().setSelectionRow(2);
                }

                SS3SignStreamApplication.logger.log(Level.INFO, "Loading a database [" + aDatabase.getExcerpt() + "] presentation view.");

                // Collects the excerpt's media files that the database can resolve by ID and logs
                // their names; IDs with no matching file are skipped.
                ArrayList<SS3MediaFile> movies = new ArrayList<SS3MediaFile>();
                String loadingMediaFilesMsg = "Loading media files [";
                Excerpt excerpt = aDatabase.getExcerptObj();
                ArrayList<Object> mIDs = excerpt.getMediaFiles();
                for (int i = 0; i < mIDs.size(); i++) {
                    String id = (String) mIDs.get(i);
                    SS3MediaFile mediaFile = aDatabase.getMediaFile(id);
                    if (mediaFile != null) {
                        movies.add(mediaFile);
                        loadingMediaFilesMsg = loadingMediaFilesMsg.concat(mediaFile.getFile().getName());
                        // The separator depends on the index in the ID list, not on how many files
                        // were found; for example, with IDs [a, b] where only a resolves, the
                        // message ends "a, ]...".
                        if (i < mIDs.size() - 1) {
                            loadingMediaFilesMsg = loadingMediaFilesMsg.concat(", ");
                        }
                    }
                }
                loadingMediaFilesMsg = loadingMediaFilesMsg.concat("]...");
                SS3SignStreamApplication.logger.log(Level.INFO, loadingMediaFilesMsg);

                // The coordinate-time convertor is resized to the view's visible width before the
                // fields are rebuilt, and the zoom is reset to 0.0 after the drawing area is
                // resized.
                int width = databaseView.getVisibleWidth2();
                this.getZoomer().getCoordinateTimeConvertor().resize(width);
                // update also stores aDatabase through setSS3Database, so database is already
                // aDatabase before the assignment below.
                this.update(aDatabase);
                databaseView.updateDrawingsAreaSize();
                this.getZoomer().zoom(0.0);
        }
        this.repaint();
        this.database = aDatabase;

        // Clearing segments leaves getSegment returning null for every ID until the utterance view
        // is loaded again.
        this.segments.clear();
        this.repaint();
        this.updateUI();

        // Focus is given to the zoom control of the database view's upper left corner.
        databaseView.getUpperLeft().getZoomInOut().requestFocus();
        isUtteranceLoaded = false;
    }

    public void updateSize() {
        databaseView.updateDrawingsAreaSize();
    }

    /**
     * Routes the zoom factor to the utterance view or the database view depending on
     * isUtteranceLoaded.
     */
    public void zoom(double fr) {
        if (this.isUtteranceLoaded()) {
            utteranceView.zoom(fr);
        } else {
            this.databaseView.zoom(fr);
        }
    }

    /**
     * The zoomer first derives a factor that fits the duration into the visible width; that factor
     * is then read back and applied to whichever view is showing.
     */
    public void fitZoom(Duration duration) {
        this.getZoomer().fit(duration);
        this.zoom(this.getZoomer().zoom());
    }

    /**
     * Same as the Duration overload but takes the duration as a plain double.
     */
    @Deprecated
    public void fitZoom(double duration) {
        this.getZoomer().fit(duration);
        this.zoom(this.getZoomer().zoom());
    }

    /**
     * Filled by updateJMenuBar; a menu item's action command is its index in this list.
     */
    private final java.util.ArrayList<SS3MediaFile> availableMediaFiles = new java.util.ArrayList<SS3MediaFile>();

    /**
     * Presentation entities and events belong to the database view; any other event is scrolled
     * into view in the utterance view with the third argument false.
     */
    public void setVisible(Event event) {
        double startCoord = event.getStartTimeCoordinate();
        double endCoord = event.getEndTimeCoordinate();
        if ((event instanceof PresentationEventsEntity) || (event instanceof PresentationEvent)) {
            databaseView.setVisible(startCoord, endCoord);
        } else {
            utteranceView.setVisible(startCoord, endCoord, false);
        }

        repaint();
    }

    /**
     * Start and end are the same coordinate, so the views bring a single point into view; the
     * utterance view call passes true here, unlike setVisible.
     */
    public void scroll(Time time) {
        double coord = time.as(TimeUnit.COORDINATE);

        if (this.isUtteranceLoaded()) {
            utteranceView.setVisible(coord, coord, true);
        } else {
            this.databaseView.setVisible(coord, coord);
        }
    }

    /**
     * Unlike setVisible(Event), this checks that the target view exists; if the flag and the views
     * disagree, nothing is scrolled and only a repaint happens.
     */
    public void setVisible(double startCoord, double endCoord) {
        if (this.isUtteranceLoaded() && this.utteranceView != null) {
            utteranceView.setVisible(startCoord, endCoord, false);
        } else if (!this.isUtteranceLoaded() && this.databaseView != null) {
            databaseView.setVisible(startCoord, endCoord);
        }

        repaint();
    }

    /**
     * Converts the time to a coordinate and shows that single point.
     */
    public void setVisible(Time t) {
        double x = t.as(TimeUnit.COORDINATE);

        this.setVisible(x, x);
    }

    public void setSelectedFieldWrapper(FieldWrapper wrapper) {
        selectedWrapper = wrapper;
    }

    public FieldWrapper getSelectedFieldWrapper() {
        return selectedWrapper;
    }

    public void setSelectedEvent(Event evt) {
        selectedEvent = evt;
    }

    public Event getSelectedEvent() {
        return selectedEvent;
    }

    /**
     * Linear search over the utterance-view segments by ID; returns null when the ID is absent,
     * including while the database view is showing because loadDatabase empties the list.
     */
    public Segment getSegment(String segmentID) {
        for (Segment segment : segments) {
            if (segment.getID().equals(segmentID)) {
                return segment;
            }
        }
        return null;
    }

    public ToolBarPanels getToolBarPanels() {
        return tbPanel;
    }

    public boolean isEntityLevelSelected() {
        return entityLevelSelected;
    }

    public void resetPainter() {
        painter = null;
    }

    /**
     * The Painter is cached, so a coding scheme change shows only after resetPainter; the first
     * call needs a database to be set.
     */
    public Painter getPainter() {
        if (painter == null) {
            painter = new Painter(getSS3Database().getSS3CodingScheme());
        }
        return painter;
    }

    /**
     * Rebuilds the database view from ss3db: every field wrapper of the selected Segment is
     * discarded, then the display time period wrapper and one wrapper per partition and per tier
     * are recreated along with a new label tree, and the view panels are refreshed. Every
     * structural edit in this class ends by calling this, which also loses the label view
     * selection.
     */
    public void update(SS3Database ss3db) {

        setSS3Database(ss3db);
        SS3GlossWindow window = ss3db.getSS3GlossWindow();

        // Reuses the single Segment created in the constructor rather than making a new one, so
        // references to it held by the database view stay valid.
        Segment segment = this.selectedSegment;

        // Old wrappers must go first; otherwise each rebuild would add a second copy of every
        // field.
        segment.getFieldWrappersCollection().removeAll();

        RootLabelObject rootObject = new RootLabelObject();
        LabelObject presentationObject = new LabelObject();
        rootObject.setPresentationLabelObject(presentationObject);
        TimeRange timeRange = SS3Singleton.getVideoTimeRange();
        SS3GlossWindowSegment dislayTimePeriod = window.getDisplayTimePeriod();
        PresentationField displayTimePeriodField = new PresentationField(null, dislayTimePeriod, SignStreamSegmentPanel.this);
        DisplayTimeViewWrapper displayTimePeriodFieldWrapper = new DisplayTimeViewWrapper(displayTimePeriodField, this, timeRange);
        displayTimePeriodFieldWrapper.setVisible(true);
        LabelObject dObj = new LabelObject();
        dObj.setLabel(dislayTimePeriod.getLabel());
        dObj.setFieldID(displayTimePeriodField.getFieldID());
        dObj.setWrapper(displayTimePeriodFieldWrapper);
        presentationObject.addChild(dObj);
        segment.addFieldWrapper(displayTimePeriodFieldWrapper);
        ArrayList<SS3TemporalPartition> temporalPartitions = window.getTemporalPartitions();
        for (SS3TemporalPartition partition : temporalPartitions) {
            ArrayList<SS3GlossWindowSegment> segments = partition.getTemporalPartitionSegments();

            PresentationField pf = new PresentationField(partition, SignStreamSegmentPanel.this);
            PresentationFieldWrapper pfw = new PresentationFieldWrapper(pf, this, timeRange);
            pfw.setVisible(true);

            LabelObject temporalPartitionObject = new LabelObject();
            temporalPartitionObject.setLabel(partition.getLabel());
            temporalPartitionObject.setFieldID(pf.getFieldID());
            temporalPartitionObject.setWrapper(pfw);
            segment.addFieldWrapper(pfw);

            for (SS3GlossWindowSegment sgm : segments) {
                PresentationField spf = new PresentationField(partition, sgm, SignStreamSegmentPanel.this);
                spf.setParentField(pf);
                ArrayList segmentEntities = spf.getEntities();
                for (int i = 0; i < segmentEntities.size(); i++) {
                    PresentationEventsEntity pEntity = (PresentationEventsEntity) segmentEntities.get(i);
                    PresentationEventsEntity masterEntity = pf.getEntityWithStartTime(pEntity.getStartTimeInfo());
                    if (masterEntity != null) {
                        masterEntity.addDependentEntity(pEntity);
                    } else {
                        SS3SignStreamApplication.logger.setLevel(Level.SEVERE);
                        SS3SignStreamApplication.logger.info("Could not find master entity for entity " + pEntity.getToolTipText());
                    }
                }

                SegmentFieldWrapper sw = new SegmentFieldWrapper(spf, this, partition.getLabel(), sgm.getLabel(), timeRange);
                sw.setVisible(true);
                pfw.addSegmentFieldWrapper(sw);

                LabelObject temporalPartitionPresentationObject = new LabelObject();
                temporalPartitionPresentationObject.setFieldID(spf.getFieldID());
                String temporalPartitionPresentationObjectLabel;
                // Labels read "participant:tier" when the tier has a non-empty participant label,
                // else just the tier label. deleteSegment, renameSegment, renameParticipant and
                // setDefaultSegment strip everything up to the first colon to get the tier label
                // back.
                if (sgm.getParticipantLabel() != null && !sgm.getParticipantLabel().isEmpty()) {
                    temporalPartitionPresentationObjectLabel = sgm.getParticipantLabel() + ":" + sgm.getLabel();
                } else {
                    temporalPartitionPresentationObjectLabel = sgm.getLabel();
                }
                temporalPartitionPresentationObject.setLabel(temporalPartitionPresentationObjectLabel);

                temporalPartitionPresentationObject.setWrapper(sw);
                // Marks the tier that is its partition's default so the label view can show it.
                temporalPartitionPresentationObject.setDefaultSegmentTier(sgm.isDefault());
                temporalPartitionObject.addChild(temporalPartitionPresentationObject);

                segment.addFieldWrapper(sw);
            }

            presentationObject.addChild(temporalPartitionObject);
        }

        segment.setRootLabelObject(rootObject);
        // Refreshes the database view panels after the label tree and wrappers are replaced.
        databaseView.updatePanels();
    }

    /**
     * Adds a new segment tier to the partition selected in the label view (or to the parent
     * partition when a tier is selected), clones the partition's entities into it, rebuilds the
     * view and reselects the new tier. Nothing is added unless the partition node's depth is at
     * most 1.
     */
    public void createSegment(SS3Participant participant) {
        DefaultMutableTreeNode node = databaseView.getLabelView().getSelectedNode();
        Object obj = node.getUserObject();
        // Level 2 nodes are tiers; moving to the parent makes the rest of the method work on the
        // partition node.
        if (node.getLevel() == 2) {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            obj = parentNode.getUserObject();
            node = parentNode;
        }
        LabelObject partitionObj = null;
        String partitionLabel;
        // The tree's user object is either a LabelObject or a TreeNodeVector wrapping one; both
        // paths yield the partition's label object.
        if (obj instanceof LabelObject) {
            partitionObj = (LabelObject) obj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) obj;
            partitionObj = (LabelObject) vector.getObject();
        }
        partitionLabel = partitionObj.getLabel();

        ArrayList<SS3TemporalPartition> partitions = database.getSS3GlossWindow().getTemporalPartitions();
        // If no partition carries the label, a new unattached partition is used; if several do,
        // the last one wins.
        SS3TemporalPartition partition = new SS3TemporalPartition();
        for (SS3TemporalPartition tempPartition : partitions) {
            if (tempPartition.getLabel().equals(partitionLabel)) {
                partition = tempPartition;
            }
        }
        // Depth at most 1 means the partition node has only leaf tiers below it.
        if (node.getDepth() <= 1) {
            String segmentLabel = "Segment Tier 1";
            // Numbering starts at child count plus one and climbs past labels in use; for example,
            // with children "Segment Tier 1" and "Segment Tier 3" the first try is "Segment Tier
            // 3", which is taken, so "Segment Tier 4" is used. With no children "Segment Tier 1"
            // is used without a check.
            if (node.getChildCount() > 0) {
                int counter = node.getChildCount() + 1;
                segmentLabel = "Segment Tier " + counter;

                while (partition.getTemporalPartitionSegmentByLabel(segmentLabel) != null) {
                    counter++;
                    segmentLabel = "Segment Tier " + counter;
                }
            }

            SS3GlossWindowSegment tpSegment = new SS3GlossWindowSegment();
            tpSegment.setParticipant(participant);
            tpSegment.setLabel(segmentLabel);
            partition.addTemporalPartitionSegment(tpSegment);
            LabelObject segmentObj = new LabelObject("", tpSegment.getLabel());
            partitionObj.addChild(segmentObj);

            TimeRange timeRange = SS3Singleton.getVideoTimeRange();

            PresentationField spf = new PresentationField(partition, tpSegment, SignStreamSegmentPanel.this);
            SegmentFieldWrapper sw = new SegmentFieldWrapper(spf, this, partition.getLabel(), tpSegment.getLabel(), timeRange);

            // The partition's wrapper and field are taken from the partition label object so the
            // new tier field can be parented to it and copy its entities.
            PresentationFieldWrapper pfw = (PresentationFieldWrapper) partitionObj.getWrapper();
            PresentationField pf = (PresentationField) pfw.getField();
            spf.setParentField(pf);

            // Each partition entity is cloned into the new tier, with the clone's start and end
            // time infos registered as dependents of the partition entity's, and the clone as a
            // dependent entity, matching the master and dependent links update makes between
            // partition and tier entities.
            ArrayList<PresentationEventsEntity> entities = pf.getEntities();
            for (EventsEntity entity : entities) {
                PresentationEventsEntity pEntity = (PresentationEventsEntity) entity;
                PresentationEventsEntity clonedEntity = (PresentationEventsEntity) pEntity.clone();
                pEntity.getStartTimeInfo().addDependentTimeInfo(clonedEntity.getStartTimeInfo());
                pEntity.getEndTimeInfo().addDependentTimeInfo(clonedEntity.getEndTimeInfo());
                pEntity.addDependentEntity(clonedEntity);
                spf.addEventsEntity(clonedEntity);

                // Add to the canvas the graphics representation of the new segment
                // by adding a corresponding SS3GLossWindowItem.
                SS3GlossWindowItem pItem = pEntity.getEvent().getSS3GlossWindowItem();
                // A new gloss window item with its own unique ID reuses the partition item's start
                // and end time infos and the event text as label; it is attached to the partition
                // item and to the new tier's gloss window segment.
                SS3GlossWindowItem clonedItem = new SS3GlossWindowItem(partition.getLabel(), tpSegment.getLabel());
                clonedItem.setId(Util.getUniqueNumber());
                clonedItem.setStartTimeInfo(pItem.getStartTimeInfo());
                clonedItem.setEndTimeInfo(pItem.getEndTimeInfo());
                clonedItem.setLabel(pEntity.getEvent().getText());
                PresentationEvent pEvent = clonedEntity.getEvent();
                pEvent.setSS3GlossWindowItem(clonedItem);
                pItem.addSS3GlossWindowItem(clonedItem);
                spf.getSS3GlossWindowSegment().addSS3GlossWindowItem(clonedItem);

            }
            pfw.addSegmentFieldWrapper(sw);
            segmentObj.setWrapper(sw);

            // This will repaint the database view with the new segment.
            update(database);

            // This will mark the current node as selected.
            // The selected node was lost in the update method.
            databaseView.getLabelView().selectSegment(tpSegment.getID());
        }
    }

    /**
     * Appends a new temporal partition with one default tier "Segment Tier 1" for the given
     * participant, rebuilds the view and reselects the new partition by label. As in
     * createSegment, nothing happens unless the working node's depth is at most 1.
     */
    public void createTemporalPartition(SS3Participant participant) {
        DefaultMutableTreeNode node = databaseView.getLabelView().getSelectedNode();
        if (node.getLevel() == 2) {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            node = parentNode;
        }
        // partitionObj starts as an empty label object and becomes the presentation object of a
        // new root; it only collects the new tier's label object here, as update builds the
        // displayed tree again.
        LabelObject partitionObj = new LabelObject();
        String tpLabel;
        tpLabel = partitionObj.getLabel();
        if (node.getDepth() <= 1) {
            tpLabel = "Temporal Partition 1";
            String segmentLabel = "Segment Tier 1";
            int index;
            // The index starts at the child count of the partition node's parent and is raised
            // while a partition with that label exists; for example, two children give "Temporal
            // Partition 2", or "Temporal Partition 3" if that label is taken.
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            index = parentNode.getChildCount();
            if (parentNode.getChildCount() > 0) {
                tpLabel = "Temporal Partition " + index;

                while (database.getSS3GlossWindow().getTemporalPartitionByLabel(tpLabel) != null) {
                    index++;
                    tpLabel = "Temporal Partition " + index;
                }
            }

            SS3TemporalPartition newPartition = new SS3TemporalPartition();
            newPartition.setLabel(tpLabel);

            RootLabelObject rootObject = new RootLabelObject();
            rootObject.setPresentationLabelObject(partitionObj);

            TimeRange timeRange = SS3Singleton.getVideoTimeRange();
            SS3GlossWindowSegment tpSegment = new SS3GlossWindowSegment();
            tpSegment.setParticipant(participant);
            tpSegment.setLabel(segmentLabel);
            tpSegment.setID("" + Util.getUniqueNumber());
            newPartition.addTemporalPartitionSegment(tpSegment);
            newPartition.setDefaultSegment(tpSegment);
            LabelObject segmentObj = new LabelObject("", tpSegment.getLabel());
            partitionObj.addChild(segmentObj);

            PresentationField spf = new PresentationField(newPartition, tpSegment, SignStreamSegmentPanel.this);
            SegmentFieldWrapper sw = new SegmentFieldWrapper(spf, this, newPartition.getLabel(), tpSegment.getLabel(), timeRange);
            // The partition field is built from the new partition before the partition is added to
            // the gloss window.
            PresentationField pf = new PresentationField(newPartition, SignStreamSegmentPanel.this);
            PresentationFieldWrapper pfw = new PresentationFieldWrapper(pf, this, timeRange);
            pfw.setVisible(true);
            spf.setParentField(pf);

            ArrayList<PresentationEventsEntity> entities = pf.getEntities();
            for (EventsEntity entity : entities) {
                PresentationEventsEntity pEntity = (PresentationEventsEntity) entity;
                PresentationEventsEntity clonedEntity = (PresentationEventsEntity) pEntity.clone();
                pEntity.getStartTimeInfo().addDependentTimeInfo(clonedEntity.getStartTimeInfo());
                pEntity.getEndTimeInfo().addDependentTimeInfo(clonedEntity.getEndTimeInfo());
                pEntity.addDependentEntity(clonedEntity);
                spf.addEventsEntity(clonedEntity);

                // Add to the canvas the graphics representation of the new segment
                // by adding a corresponding SS3GLossWindowItem.
                SS3GlossWindowItem pItem = pEntity.getEvent().getSS3GlossWindowItem();
                SS3GlossWindowItem clonedItem = new SS3GlossWindowItem(newPartition.getLabel(), tpSegment.getLabel());
                clonedItem.setId(Util.getUniqueNumber());
                clonedItem.setStartTimeInfo(pItem.getStartTimeInfo());
                clonedItem.setEndTimeInfo(pItem.getEndTimeInfo());
                clonedItem.setLabel(pEntity.getEvent().getText());
                PresentationEvent pEvent = clonedEntity.getEvent();
                pEvent.setSS3GlossWindowItem(clonedItem);
                pItem.addSS3GlossWindowItem(clonedItem);
                spf.getSS3GlossWindowSegment().addSS3GlossWindowItem(clonedItem);

            }
            pfw.addSegmentFieldWrapper(sw);
            segmentObj.setWrapper(sw);

            // Only here does the partition join the gloss window, so update picks it up;
            // selectPartition then finds it by the label computed above.
            database.getSS3GlossWindow().getTemporalPartitions().add(newPartition);

            // This will repaint the database view with the new segment.
            update(database);

            // This will mark the current node as selected.
            // The selected node was lost in the update method.
            databaseView.getLabelView().selectPartition(tpLabel);
        }
    }

    /**
     * Deletes the segment tier selected in the label view: selection first moves to a neighbouring
     * node, then the tier is removed from its partition, from the utterance view and from the
     * database tracks, and the view is rebuilt. A selected partition is left as is.
     */
    public void deleteSegment() {
        LabelViewTemporalPartitions labelView = this.databaseView.getLabelView();
        DefaultMutableTreeNode node = labelView.getSelectedNode();
        if (node == null) {
            return;
        }
        // Neighbours are read before anything is removed so the selection can move away from the
        // node being deleted.
        DefaultMutableTreeNode prevSiblingNode = (DefaultMutableTreeNode) node.getPreviousSibling();
        DefaultMutableTreeNode nextSiblingNode = (DefaultMutableTreeNode) node.getNextSibling();
        DefaultMutableTreeNode prevNode = (DefaultMutableTreeNode) node.getPreviousNode();
        DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) node.getNextNode();
        System.out.println(node.getLevel());
        // A level 1 node with no previous sibling is refused with an error message and nothing
        // changes.
        if (prevSiblingNode == null && node.getLevel() == 1) {
            SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_SEGMENT_TIER);
            return;
        }
        // Selection moves to the previous sibling, else the next sibling, else the previous node
        // in preorder, else the next node.
        if (prevSiblingNode != null) {
            labelView.setSelectedNode(new TreePath(prevSiblingNode.getPath()));
        } else {
            if (nextSiblingNode != null) {
                labelView.setSelectedNode(new TreePath(nextSiblingNode.getPath()));
            } else {
                if (prevNode != null) {
                    labelView.setSelectedNode(new TreePath(prevNode.getPath()));
                } else {
                    if (nextNode != null) {
                        labelView.setSelectedNode(new TreePath(nextNode.getPath()));
                    }
                }
            }
        }

        Object obj = node.getUserObject();
        LabelObject lObj = null;
        if (obj instanceof LabelObject) {
            lObj = (LabelObject) obj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) obj;
            lObj = (LabelObject) vector.getObject();
        }

        FieldWrapper wrp = lObj.getWrapper();

        // For a partition wrapper the method returns after the selection has already moved,
        // without calling update.
        if (wrp instanceof PresentationFieldWrapper) {
            System.out.println("Call to delete Temporal Partition layer - no action taken");
            return;
        } else if (wrp instanceof SegmentFieldWrapper) {

            ArrayList<SS3TemporalPartition> partitions = database.getSS3GlossWindow().getTemporalPartitions();

            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            Object parentObj = parentNode.getUserObject();
            LabelObject partitionObj = null;
            String partitionLabel;
            if (parentObj instanceof LabelObject) {
                partitionObj = (LabelObject) parentObj;
            } else if (obj instanceof TreeNodeVector) {
                TreeNodeVector vector = (TreeNodeVector) parentObj;
                partitionObj = (LabelObject) vector.getObject();
            }
            // The tier's label object is removed from the partition's label object before the
            // model is changed.
            partitionObj.removeChild(lObj);
            partitionLabel = partitionObj.getLabel();

            // As in createSegment, the partition is matched by label, the last match wins, and a
            // fresh unattached partition is used if none matches.
            SS3TemporalPartition partition = new SS3TemporalPartition();
            for (SS3TemporalPartition tempPartition : partitions) {
                if (tempPartition.getLabel().equals(partitionLabel)) {
                    partition = tempPartition;
                }
            }
            String participantAndSegmentLabel = lObj.getLabel();
            // Strips the participant prefix: for "P1:Segment Tier 2" indexOf gives 2, so the
            // substring starts at 3 and yields "Segment Tier 2"; with no colon indexOf is -1 and
            // the whole label is kept.
            String segmentLabelOnly = participantAndSegmentLabel.substring(participantAndSegmentLabel.indexOf(':') + 1);
            SS3GlossWindowSegment segmentToRemove = partition.getTemporalPartitionSegmentByLabel(segmentLabelOnly);
            partition.removeTemporalPartitionSegment(segmentToRemove);

            /* remove from the database */
            String segmentTierID = segmentToRemove.getID();
            // Utterance view segments are matched by the removed tier's ID.
            if (utteranceView != null) {
                ArrayList<Segment> segmentsList = utteranceView.getSegments();
                for (Segment s : segmentsList) {
                    if (s.getID().equals(segmentTierID)) {
                        utteranceView.removeSegment(s);
                    }
                }
            }

            /* delete the entities and items for that segment tier from the statement fields */
            ArrayList<SS3StatementField> statementFields = segmentToRemove.getStatementFields();
            // Each statement field of the removed tier names a track by its ID; the tier's
            // entities are removed from that track and the statement field's entity list is
            // emptied.
            for (SS3StatementField statementField : statementFields) {
                String fieldID = statementField.getId();
                SS3Track track = database.getTrack(fieldID);
                ArrayList<SS3Entity> ss3Entities = statementField.getSS3Entities();
                for (SS3Entity ss3Entity : ss3Entities) {
                    track.removeSS3Entity(ss3Entity.getID());
                }
                statementField.getSS3Entities().clear();

            }

        }

        // This will repaint the database view without the deleted segment.
        update(database);
    }

    /**
     * Deletes the temporal partition selected in the label view, or the parent partition when a
     * tier is selected, together with all its tiers' utterance segments and track entities, then
     * rebuilds the view.
     */
    public void deleteTemporalPartition() {
        LabelViewTemporalPartitions labelView = this.databaseView.getLabelView();
        DefaultMutableTreeNode node = labelView.getSelectedNode();
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode prevSiblingNode = (DefaultMutableTreeNode) node.getPreviousSibling();
        DefaultMutableTreeNode nextSiblingNode = (DefaultMutableTreeNode) node.getNextSibling();
        DefaultMutableTreeNode prevNode = (DefaultMutableTreeNode) node.getPreviousNode();
        DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) node.getNextNode();
        System.out.println(node.getLevel());
        // Only a node below level 1 with no previous sibling is refused with an error.
        if (prevSiblingNode == null && node.getLevel() < 1) {
            SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_TEMPORAL_PARTITION);
            return;
        }
        if (prevSiblingNode != null) {
            labelView.setSelectedNode(new TreePath(prevSiblingNode.getPath()));
        } else {
            if (nextSiblingNode != null) {
                labelView.setSelectedNode(new TreePath(nextSiblingNode.getPath()));
            } else {
                if (prevNode != null) {
                    labelView.setSelectedNode(new TreePath(prevNode.getPath()));
                } else {
                    if (nextNode != null) {
                        labelView.setSelectedNode(new TreePath(nextNode.getPath()));
                    }
                }
            }
        }
        Object obj = node.getUserObject();
        Object parentObj = null;
        // Any node not at level 2 is treated as the partition node itself; for a tier, its parent
        // is the partition.
        if (node.getLevel() != 2) {
            parentObj = node.getUserObject();
        } else {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            parentObj = parentNode.getUserObject();
        }

        LabelObject lObj = null;
        if (obj instanceof LabelObject) {
            lObj = (LabelObject) obj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) obj;
            lObj = (LabelObject) vector.getObject();
        }

        LabelObject partitionObj = null;
        String partitionLabel;
        if (parentObj instanceof LabelObject) {
            partitionObj = (LabelObject) parentObj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) parentObj;
            partitionObj = (LabelObject) vector.getObject();
        }
        partitionObj.removeChild(lObj);
        partitionLabel = partitionObj.getLabel();

        // The partition is looked up by its label in the gloss window and removed there before its
        // tiers are cleaned up.
        SS3TemporalPartition partitionToRemove = database.getSS3GlossWindow().getTemporalPartitionByLabel(partitionLabel);

        database.getSS3GlossWindow().removeTemporalPartition(partitionToRemove);

        // Each tier of the removed partition is cleaned up as in deleteSegment: matching utterance
        // segments are removed and its statement field entities are taken out of their tracks.
        ArrayList<SS3GlossWindowSegment> segmentsToRemove = partitionToRemove.getTemporalPartitionSegments();

        /* remove from the database */
        for (SS3GlossWindowSegment segmentToRemove : segmentsToRemove) {
            String segmentTierID = segmentToRemove.getID();
            if (utteranceView != null) {
                ArrayList<Segment> segmentsList = utteranceView.getSegments();
                for (Segment s : segmentsList) {
                    if (s.getID().equals(segmentTierID)) {
                        utteranceView.removeSegment(s);
                    }
                }
            }

            /* delete the entities and items for that segment tier from the statement fields */
            ArrayList<SS3StatementField> statementFields = segmentToRemove.getStatementFields();
            for (SS3StatementField statementField : statementFields) {
                String fieldID = statementField.getId();
                SS3Track track = database.getTrack(fieldID);
                ArrayList<SS3Entity> ss3Entities = statementField.getSS3Entities();
                for (SS3Entity ss3Entity : ss3Entities) {
                    track.removeSS3Entity(ss3Entity.getID());
                }
                statementField.getSS3Entities().clear();

            }
        }

        // This will repaint the database view without the deleted temporal partition.
        update(database);
    }

    /**
     * Renames the selected segment tier to newLabel within its partition; only level 2 nodes are
     * acted on.
     */
    public void renameSegment(String newLabel) {

        DefaultMutableTreeNode node = databaseView.getLabelView().getSelectedNode();
        Object obj = node.getUserObject();
        LabelObject segmentObj = null;

        if (obj instanceof LabelObject) {
            segmentObj = (LabelObject) obj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) obj;
            segmentObj = (LabelObject) vector.getObject();
        }
        DefaultMutableTreeNode parentNode = null;
        LabelObject partitionObj = null;
        if (node.getLevel() == 2) {
            parentNode = (DefaultMutableTreeNode) node.getParent();
            partitionObj = (LabelObject) parentNode.getUserObject();

            SS3TemporalPartition partition = database.getSS3GlossWindow().getTemporalPartitionByLabel(partitionObj.getLabel());
            // A label already used by a tier of the same partition is refused with a dialog and
            // nothing changes.
            if (partition.getTemporalPartitionSegmentByLabel(newLabel) != null) {
                SS3Singleton.getSignStreamApplication().confirmationDialog("Rename Segment Tier", "The name '" + newLabel + "' has already been used.  Please choose a different name");
                return;
            }

            String participantAndSegmentLabel = segmentObj.getLabel();
            // The participant prefix is stripped to find the tier, so only the tier label changes;
            // update rebuilds the displayed "participant:tier" text.
            String segmentLabelOnly = participantAndSegmentLabel.substring(participantAndSegmentLabel.indexOf(':') + 1);
            SS3GlossWindowSegment segmentToRename = partition.getTemporalPartitionSegmentByLabel(segmentLabelOnly);
            segmentToRename.setLabel(newLabel);

            update(database);
        }
    }

    /**
     * Assigns a new participant to the selected segment tier; update then regenerates the label
     * prefix from the participant.
     */
    public void renameParticipant(SS3Participant participant) {

        DefaultMutableTreeNode node = databaseView.getLabelView().getSelectedNode();
        Object obj = node.getUserObject();
        LabelObject segmentObj = null;

        if (obj instanceof LabelObject) {
            segmentObj = (LabelObject) obj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) obj;
            segmentObj = (LabelObject) vector.getObject();
        }
        DefaultMutableTreeNode parentNode = null;
        LabelObject partitionObj = null;
        if (node.getLevel() == 2) {
            parentNode = (DefaultMutableTreeNode) node.getParent();
            partitionObj = (LabelObject) parentNode.getUserObject();

            SS3TemporalPartition partition = database.getSS3GlossWindow().getTemporalPartitionByLabel(partitionObj.getLabel());

            String participantAndSegmentLabel = segmentObj.getLabel();
            String segmentLabelOnly = participantAndSegmentLabel.substring(participantAndSegmentLabel.indexOf(':') + 1);
            SS3GlossWindowSegment segmentToRename = partition.getTemporalPartitionSegmentByLabel(segmentLabelOnly);

            segmentToRename.setParticipant(participant);

            update(database);
        }
    }

    /**
     * Renames the partition of the selected node (the node itself unless it is a tier, then its
     * parent) and rebuilds the view.
     */
    public void renameTemporalPartition(String newLabel) {

        DefaultMutableTreeNode node = databaseView.getLabelView().getSelectedNode();
        LabelObject partitionObj = null;
        // Unlike the other methods, the user object is cast straight to LabelObject without the
        // TreeNodeVector case.
        if (node.getLevel() != 2) {
            partitionObj = (LabelObject) node.getUserObject();
        } else {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            partitionObj = (LabelObject) parentNode.getUserObject();
        }

        SS3TemporalPartition partition = new SS3TemporalPartition();
        partition = database.getSS3GlossWindow().getTemporalPartitionByLabel(partitionObj.getLabel());
        partition.setLabel(newLabel);
        update(database);
    }

    /**
     * Makes the selected tier its partition's default tier; update then sets the default flag on
     * its label object.
     */
    public void setDefaultSegment() {

        DefaultMutableTreeNode node = databaseView.getLabelView().getSelectedNode();
        Object obj = node.getUserObject();
        LabelObject segmentObj = null;

        if (obj instanceof LabelObject) {
            segmentObj = (LabelObject) obj;
        } else if (obj instanceof TreeNodeVector) {
            TreeNodeVector vector = (TreeNodeVector) obj;
            segmentObj = (LabelObject) vector.getObject();
        }
        DefaultMutableTreeNode parentNode = null;
        LabelObject partitionObj = null;
        if (node.getLevel() == 2) {
            parentNode = (DefaultMutableTreeNode) node.getParent();
            partitionObj = (LabelObject) parentNode.getUserObject();

            ArrayList<SS3TemporalPartition> partitions = database.getSS3GlossWindow().getTemporalPartitions();
            SS3TemporalPartition partition = new SS3TemporalPartition();
            for (SS3TemporalPartition tempPartition : partitions) {
                if (tempPartition.getLabel().equals(partitionObj.getLabel())) {
                    partition = tempPartition;
                }
            }
            String participantAndSegmentLabel = segmentObj.getLabel();
            String segmentLabelOnly = participantAndSegmentLabel.substring(participantAndSegmentLabel.indexOf(':') + 1);
            SS3GlossWindowSegment defaultSegment = partition.getTemporalPartitionSegmentByLabel(segmentLabelOnly);
            // The tier is found by its label after stripping any participant prefix, as in
            // deleteSegment.
            partition.setDefaultSegment(defaultSegment);
            update(database);
        }
    }

    /**
     * Writes edits held by the views back into the database model: for each utterance view segment
     * it stores visible panels, permanent-visibility flags, statement field time ranges and the
     * entities of every field's track; for the database view it stores the gloss window items of
     * the presentation wrappers. Both view switches call it before loadDatabase so the rebuild
     * reads current data.
     */
    public void updateLoadedDatabase() {
        SS3SignStreamApplication.logger.log(Level.INFO, "Updating loaded database...");

        // Shared across every segment and field of this pass, so updateParentEntity runs at most
        // once per entity ID, including IDs it reports back as already updated.
        ArrayList<String> entityIDsAlreadyUpdatedParent = new ArrayList<>();
        
        if (utteranceView != null) {
            ArrayList<Segment> segments = utteranceView.getSegments();
            for (Segment segment : segments) {
                RootLabelObject rootLabelObject = segment.getRootLabelObject();

                LabelObject gl = rootLabelObject.getGlossLabelObject();
                LabelObject nm = rootLabelObject.getNonManuelLabelObject();
                LabelObject ge = rootLabelObject.getGestureLabelObject();
                LabelObject custom = rootLabelObject.getCustomLabelObject();
                SS3GlossWindowSegment segmentTier = segment.getParentField().getSS3GlossWindowSegment();
                ArrayList<SS3GlossWindowItem> utterances = segmentTier.getSS3GlossWindowItems();

                SegmentTemplate template = utteranceView.getSegmentTemplate(segment.getID());
                // The IDs of the panels in the template's current view mode are stored on the tier
                // so the layout can be rebuilt later.
                Set<String> panelIDs = template.viewMode().panels.stream()
                        .map(p -> p.id).collect(Collectors.toSet());
                segmentTier.setVisiblePanelIDs(panelIDs);

                // Permanent field lists on the tier, the gloss window and each utterance item are
                // cleared and then rebuilt from the label objects' flags; the window's list is
                // cleared again for each segment.
                segmentTier.removeAllPermanentFields();
                SS3GlossWindow window = database.getSS3GlossWindow();
                window.removeAllPermanentFields();
                for (SS3GlossWindowItem utterance : utterances) {
                    utterance.removeAllPermanentFields();
                }
                ArrayList<LabelObject> allObjects = nm.getAllChildren();
                allObjects.addAll(gl.getAllChildren());
                allObjects.addAll(ge.getAllChildren());
                allObjects.addAll(custom.getAllChildren());

                // Label objects of the non-manual, gloss, gesture and custom groups are processed
                // alike; each maps by field ID to a statement field on the tier and a track in the
                // database.
                for (LabelObject obj : allObjects) {
                    FieldWrapper wrapper = obj.getWrapper();
                    Field field = wrapper.getField();
                    String fieldID = field.getFieldID();

                    // A field can be permanently visible globally, across its segment tier, or for
                    // single utterances; each flag adds the field ID to the matching list.
                    boolean permVisibleGlobally = obj.isPermanentlyVisibleGlobally();
                    boolean permVisibleAcrossSegmentTier = obj.isPermanentlyVisibleAcrossSegmentTier();
                    if (permVisibleAcrossSegmentTier) {
                        segmentTier.addPermanentFieldAsID(fieldID);
                    }
                    if (permVisibleGlobally) {
                        window.addPermanentFieldAsID(fieldID);
                    }
                    for (SS3GlossWindowItem utterance : utterances) {
                        if (obj.isUtterancePermanentlyVisible(utterance)) {
                            utterance.addPermanentlyVisibleFieldAsID(fieldID);
                        }
                    }

                    // A new statement field takes the field's time range; an existing one is
                    // updated only when the wrapper's time range is not the same object as its
                    // default time range.
                    SS3StatementField sField = segmentTier.getSS3StatementField(fieldID);
                    if (sField == null) {
                        sField = new SS3StatementField();
                        sField.setId(fieldID);
                        sField.setTimeRange(field.timeRange());
                        segmentTier.addField(sField);
                    } else {
                        if (wrapper.timeRange() != wrapper.defaultTimeRange()) {
                            sField.setTimeRange(field.timeRange());
                        }
                    }

                    // Tracks are created on demand with the field ID as track ID and added to the
                    // database.
                    SS3Track track = database.getTrack(fieldID);
                    if (track == null) {
                        track = new SS3Track();
                        track.setId(fieldID);
                        database.addTrack(track);
                    }
                    /*because the entities might have changed, need to remove them*/
                    ArrayList<SS3Entity> entitiesToRemove = sField.getSS3Entities();
                    for (SS3Entity ss3Entity : entitiesToRemove) {
                        track.removeSS3Entity(ss3Entity.getID());
                    }
                    sField.getSS3Entities().clear();

                    // An empty field still records its entered text entities when it has one of
                    // the two IDs handled by GlossField; any other empty field keeps the statement
                    // field cleared above.
                    if (field.getEntities().isEmpty()) {
                        //there might be one for the text/transcription.field
                        if(fieldID.equalsIgnoreCase("10000") || fieldID.equalsIgnoreCase("10001")){
                            // The cast relies on fields with these IDs being GlossField instances;
                            // an entered text of null skips the field.
                            GlossField glsField = (GlossField) field;
                            GlossChainedEventsEntityCollection col = glsField.getGlossChainedEventsEntityCollection();
                            EnteredText enteredText = col.getEnteredText();
                            if (enteredText == null) {
                                continue;
                            }
                            ArrayList<Text> texts = enteredText.getEnteredText();
                            ArrayList<SS3Entity> statementFieldEntitiesList = new ArrayList<SS3Entity>();
                            for (Text text : texts) {
                                SS3Entity ss3Entity = text.getSS3Entity();
                                track.addEntity(ss3Entity);
                                statementFieldEntitiesList.add(ss3Entity);
                            }
                            sField.setSS3Entities(statementFieldEntitiesList);
                        }
                        continue;
                    }

                    // Entities are re-added to the track and the statement field in field order,
                    // after the old ones were removed, so nothing is added twice.
                    ArrayList<EventsEntity> entities = field.getEntities();
                    ArrayList<SS3Entity> statementFieldEntitiesList = new ArrayList<SS3Entity>();
                    for (EventsEntity entity : entities) {
                        String entityID = entity.getID();
                        // updateParentEntity runs only for IDs not yet listed, and any IDs it
                        // returns are added so later entities with those IDs skip it.
                        if(!entityIDsAlreadyUpdatedParent.contains(entityID)) {
                            ArrayList<String> ret = entity.updateParentEntity();
                            if (ret != null && !ret.isEmpty()) {
                                entityIDsAlreadyUpdatedParent.addAll(ret);
                            }
                        }
                        SS3Entity ss3Entity = entity.getSS3Entity();
                        track.addEntity(ss3Entity);
                        statementFieldEntitiesList.add(ss3Entity);
                    }
                    
                    
                    // For the two GlossField IDs the entered text entities follow the event
                    // entities; here enteredText is read without a null check.
                    if (fieldID.equalsIgnoreCase("10000") || fieldID.equalsIgnoreCase("10001")) {
                        GlossField glsField = (GlossField) field;
                        GlossChainedEventsEntityCollection col = glsField.getGlossChainedEventsEntityCollection();
                        EnteredText enteredText = col.getEnteredText();
                        ArrayList<Text> texts = enteredText.getEnteredText();
                        for (Text text : texts) {
                            SS3Entity ss3Entity = text.getSS3Entity();
                            track.addEntity(ss3Entity);
                            statementFieldEntitiesList.add(ss3Entity);
                        }
                    }
                    // For fields cast to GestureField, each entered gesture text is wrapped in a
                    // new SS3Entity with a new long unique ID, so these entity IDs change on every
                    // call.
                    if (fieldID.equalsIgnoreCase("27001") || fieldID.equalsIgnoreCase("27002")) {
                        GestureField gestField = (GestureField) field;
                        GestureEventsEntityCollection col = gestField.getGestureEventsEntityCollection();
                        GestureEnteredText enteredText = col.getEnteredText();
                        ArrayList<GestureText> texts = enteredText.getEnteredText();
                        for (GestureText text : texts) {
                            SS3Item item = text.getSS3Item();
                            SS3Entity ss3Entity = new SS3Entity();
                            ss3Entity.addItem(item);
                            String id = Util.getLongUniqueNumber();
                            ss3Entity.setID(id);
                            track.addEntity(ss3Entity);
                            statementFieldEntitiesList.add(ss3Entity);
                        }
                    }
                    // The statement field's list is replaced as a whole with the entities gathered
                    // above.
                    sField.setSS3Entities(statementFieldEntitiesList);
                }
            }
        }
        // Database view pass: each presentation or tier wrapper's event items are gathered and
        // stored as the items of a partition or tier.
        if (databaseView != null) {
            FieldWrappersCollection collection = databaseView.getSegmentGraphicRepresentation().getFieldWrappersCollection();
            ArrayList<FieldWrapper> wrappers = collection.getWrappers();
            SS3GlossWindow window = database.getSS3GlossWindow();
            ArrayList<SS3TemporalPartition> temporalPartitions = window.getTemporalPartitions();

            // After these loops tp and s hold the last partition and the last tier of that
            // partition.
            SS3TemporalPartition tp = null;
            SS3GlossWindowSegment s = null;
            for (SS3TemporalPartition temporalPartition : temporalPartitions) {
                tp = temporalPartition;
                ArrayList<SS3GlossWindowSegment> segments = temporalPartition.getTemporalPartitionSegments();
                for (SS3GlossWindowSegment segment : segments) {
                    s = segment;
                }
            }

            // Partition wrappers write their items to tp and tier wrappers to s; other wrapper
            // kinds are skipped.
            for (FieldWrapper wrapper : wrappers) {
                ArrayList<SS3GlossWindowItem> windowItems = new ArrayList<SS3GlossWindowItem>();
                ArrayList<EventsEntity> entities = wrapper.getField().getEntities();

                if (wrapper instanceof PresentationFieldWrapper) {
                    for (EventsEntity ent : entities) {
                        PresentationEventsEntity pentity = (PresentationEventsEntity) ent;
                        PresentationEvent pevent = pentity.getEvent();
                        SS3GlossWindowItem wItem = pevent.getSS3GlossWindowItem();
                        windowItems.add(wItem);
                    }
                    tp.setItems(windowItems);
                } else if (wrapper instanceof SegmentFieldWrapper) {
                    for (EventsEntity ent : entities) {
                        PresentationEventsEntity sentity = (PresentationEventsEntity) ent;
                        PresentationEvent sevent = sentity.getEvent();
                        SS3GlossWindowItem sItem = sevent.getSS3GlossWindowItem();
                        windowItems.add(sItem);
                    }
                    s.setItems(windowItems);
                }
            }
        }
        SS3SignStreamApplication.logger.log(Level.INFO, "Loaded database had been updated.");
    }

    /**
     * Hides and releases every opened media dialog, empties the table and closes the shared media
     * player.
     */
    public void closeAllLoadedVideoFiles() {
        Set<Map.Entry<JDialog, File>> omSet = openedMediaDialogs.entrySet();
        Iterator<Map.Entry<JDialog, File>> omi = omSet.iterator();
        ArrayList<JDialog> dialogsToRemove = new ArrayList<JDialog>();
        while (omi.hasNext()) {
            Map.Entry<JDialog, File> me = omi.next();
            JDialog dialog = me.getKey();
            dialog.removeAll();
            dialog.removeNotify();
            dialog.setVisible(false);
            dialogsToRemove.add(dialog);
            dialog = null;
        }
        // Dialogs are removed after the loop because removing from the Hashtable during iteration
        // over its entry set would make the iterator throw ConcurrentModificationException.
        for (JDialog d : dialogsToRemove) {
            openedMediaDialogs.remove(d);
        }
        SS3Singleton.getMediaPlayer().close();
    }

    /**
     * Leaves the utterance view: snapshots its state, saves edits into the model, shows the
     * database view again and restores zoom and scroll if zoom is locked. It expects utteranceView
     * to be set and databaseViewState to have been stored by loadUtteranceView.
     */
    public void loadDatabaseView() {

        // The snapshot is taken before any view is replaced; each segment's view mode is also
        // stored by tier ID in segmentViewModes.
        utteranceViewState = Optional.of(new UtteranceViewState(utteranceView));
        utteranceViewState
                .get()
                .segments
                .stream()
                .forEach(s -> segmentViewModes.put(s.first, s.second.viewMode));

        DatabaseViewState state = databaseViewState;
        // Edits must be saved before loadDatabase, which throws away the utterance view from the
        // split pane.
        updateLoadedDatabase();
        // Passing the current database skips the rebuild in loadDatabase, so this swaps the views
        // and clears the segment list.
        loadDatabase(database);
        SS3Singleton.getMediaToolBar().exitUtterance();
        double width = this.getDatabaseView().getVisibleWidth2();
        this.getZoomer().getCoordinateTimeConvertor().resize(Math.round(width));
        // After loadDatabase isUtteranceLoaded is false, so zoom and scroll act on the database
        // view; without a lock the zoom resets to 0.0.
        if (this.zoomLocked()) {
            this.zoom(state.zoom);
            this.scroll(state.scroll);
        } else {
            this.zoom(0.0);
        }
        databaseView.getUpperLeft().lock(this.zoomLocked());
    }

    /**
     * Switches to the utterance view. With a non-null utterance the tiers, zoom and position come
     * from a state built for that utterance; with null the previous utterance view state is reused
     * if one exists. Segment tiers that no longer exist are dropped.
     */
    public void loadUtteranceView(PresentationField field, PresentationEventsEntity utterance) {

        // The database view's zoom and scroll are saved so loadDatabaseView can restore them.
        databaseViewState = new DatabaseViewState(databaseView);
        UtteranceViewState defState = UtteranceViewState.from(field, utterance, utteranceViewState);
        // The saved state is kept only when utterance is null; otherwise, or when no state was
        // saved, the state built from field and utterance is used.
        UtteranceViewState state = utteranceViewState
                .filter(s -> utterance == null)
                .orElse(defState);

        // Edits are saved and the database view is put back first so the tree and wrappers the new
        // segments are built from are current.
        updateLoadedDatabase();
        loadDatabase(database);

        RequestHandler handler = SS3Singleton.getManager().getRequestHandler();
        handler.init(this);

        // Maps each tier's gloss window segment to its presentation field, read from the database
        // view's label tree; Collectors.toMap throws IllegalStateException if two fields share a
        // segment.
        Map<SS3GlossWindowSegment, PresentationField> allFields = this.databaseView.getSegment().getRootLabelObject()
                .getPresentationLabelObject()
                .getAllChildren()
                .stream()
                .map(c -> (PresentationField) c.getField())
                .collect(Collectors.toMap(c -> c.getSS3GlossWindowSegment(), c -> c));
        // Maps tier IDs to tiers over all partitions; a repeated ID would also make toMap throw.
        Map<String, SS3GlossWindowSegment> allSegments = this.database.getSS3GlossWindow().getTemporalPartitions()
                .stream()
                .flatMap(p -> p.getTemporalPartitionSegments().stream())
                .collect(Collectors.toMap(s -> s.getID(), s -> s));
        // Saved tier entries whose ID is no longer in the database, for example a tier deleted
        // since, are filtered out.
        List<Pair<String, SegmentTemplateState>> stateSegments = (utterance == null ? state.segments : defState.segments)
                .stream()
                .filter(p -> allSegments.containsKey(p.first))
                .collect(Collectors.toList());
        String stateSelectedSegment = utterance == null ? state.selectedSegment : defState.selectedSegment;
        // Each remaining entry is turned into a Segment by the request handler from its tier and
        // field, then given its saved view mode.
        ArrayList<Segment> newSegments = stateSegments
                .stream()
                .map(p -> {
                    String id = p.first;
                    SegmentTemplateState s = p.second;
                    SS3GlossWindowSegment segment = allSegments.get(id);
                    PresentationField f = allFields.get(segment);
                    Segment newSegment = handler.convertItemsToSegment(segment, f);
                    newSegment.setViewMode(s.viewMode);
                    return newSegment;
                })
                .collect(Collectors.toCollection(ArrayList::new));
        // The segment list is replaced, then loadUtterance builds the utterance view from the same
        // segments.
        segments.clear();
        segments.addAll(newSegments);
        loadUtterance(newSegments);
        // Restores each template's selected utterance, found by tier ID, and refreshes its CS
        // field panel for it.
        stateSegments.forEach(e -> {
            SegmentTemplate template = utteranceView.getSegmentTemplateBy(e.first);
            SegmentTemplateState s = e.second;
            template.getSegmentControlPanel().setSelectedUtterance(s.selectedUtterance);
            template.getNonmanView().getCSFieldDialog().getCSFieldPanel().updateCurrentUtterance();
        });

        // The selected template is looked up by tier ID; if it was filtered out nothing is
        // selected.
        SegmentTemplate selectedSegment = utteranceView.getSegmentTemplateBy(stateSelectedSegment);
        if (selectedSegment != null) {
            selectedSegment.selectTemplate();
        }

        // The toolbar enters the given utterance, or else the selected template's current
        // utterance if there is one.
        if (utterance != null) {
            SS3Singleton.getMediaToolBar().enterUtterance(utterance);
        } else if (selectedSegment != null && selectedSegment.getSelectedUtterance() != null) {
            SS3Singleton.getMediaToolBar().enterUtterance((PresentationEventsEntity) selectedSegment.getSelectedUtterance());
        }

        double width = this.getDatabaseView().getVisibleWidth2();
        this.getZoomer().getCoordinateTimeConvertor().resize(Math.round(width));
        // With an utterance and no zoom lock the zoom fits the utterance's duration; the player
        // then seeks to its start and the view scrolls there.
        if (utterance != null) {
            if (!this.zoomLocked()) {
                this.fitZoom(utterance.interval().duration());
            } else {
                this.zoom(state.zoom);
            }
            MediaPlayer player = SS3Singleton.getMediaPlayer();
            Time time = utterance.getStartTimeInfo();
            player.seek(time);
            this.scroll(time);
        } else {
            this.zoom(state.zoom);
            // Without an utterance the saved scroll value, a coordinate, is rounded and made into
            // an absolute time to scroll to.
            this.scroll(TimeRange.ABSOLUTE.time(Math.round(state.scroll), TimeUnit.COORDINATE));
        }
        // The zoom lock state is mirrored onto the timeline's upper left control.
        utteranceView.getHeader().getTimelineView().getUpperLeftCorner().lock(this.zoomLocked());

        for (SegmentTemplate template : utteranceView.getSegmentTemplates()) {
            template.getNonmanView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
        }
    }

    /**
     * Puts a new UtteranceView built from segments_list on the right of the split pane and removes
     * the navigation panel, which loadDatabase restores when returning to the database view.
     */
    private void loadUtterance(ArrayList<Segment> segments_list) {
        if (sp.getRightComponent() instanceof UtteranceView) {
            sp.remove(utteranceView);
        } else {
            sp.remove(databaseView);
        }
        sp.remove(navigationPanel);

        utteranceView = new UtteranceView(segments_list, this);

        // Each template's CS field panel applies its settings before the view is placed in the
        // split pane.
        for (SegmentTemplate template : utteranceView.getSegmentTemplates()) {
            template.getNonmanView().getCSFieldDialog().getCSFieldPanel().apply();
        }

        sp.setRightComponent(utteranceView);
        isUtteranceLoaded = true;
    }

    public boolean isUtteranceLoaded() {
        return isUtteranceLoaded;
    }

    /**
     * Also invalidates and revalidates the parent frame so component swaps in the split pane are
     * laid out; skipped when parentFrame is null.
     */
    @Override
    public void repaint() {
        super.repaint();
        if (this.parentFrame != null) {
            this.parentFrame.invalidate();
            this.parentFrame.validate();
        }
    }

    /**
     * Rebuilds availableMediaFiles from the loaded media files that have been located, making a
     * check box item per file that is ticked when the file is loaded.
     */
    public void updateJMenuBar() {
        availableMediaFiles.clear();
        MediaDelegate delegate = new MediaDelegate();
        ArrayList<LoadedMediaFile> mFiles = delegate.getLoadedMediaFiles(SignStreamSegmentPanel.this);
        for (LoadedMediaFile lFile : mFiles) {
            if (lFile.isLocated()) {
                String fileName = lFile.getMediaFile().getFile().getName();
                javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem(fileName);
                item.setSelected(lFile.isLoaded());
                availableMediaFiles.add(lFile.getMediaFile());
                // The action command is the file's index in availableMediaFiles; for example, the
                // third located file gets "2".
                item.setActionCommand("" + (availableMediaFiles.size() - 1));
            }
         }
    }

    /**
     * The slider, zoomer and movie controller come from the singleton video control manager, so
     * every caller shares the same zoom and coordinate convertor.
     */
    public Slider getSlider() {
        return SS3Singleton.getVideoControlManager().getSlider();
    }

    public DbNavigationPanel getDbNavigationPanel() {
        return navigationPanel;
    }

    public JFrame getParentFrame() {
        return parentFrame;
    }

    public Zoomer getZoomer() {
        return SS3Singleton.getVideoControlManager().getZoomer();
    }

    public MultipleMovieController getMultipleMovieController() {
        return SS3Singleton.getVideoControlManager().getMultipleMovieController();
    }

    /**
     * Returns the excerpt of the current database; the constructor and loadDatabase always set one
     * for a newly built document.
     */
    public Excerpt getExcerpt() {
        return database.getExcerptObj();
    }

}
