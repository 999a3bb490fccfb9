/*
 * Builds the control strip for one displayed segment: two combo boxes for choosing a temporal
 * partition and a segment, a list of the segment's utterances, Prev/Next buttons, a participant
 * label, a Notes button and a radio button that selects the owning template. The constructor fills
 * the combo boxes, hiding choices already shown elsewhere in the view, then wires the list and
 * lays out the panel. The list rows and the parent field's entities are addressed by the same
 * position, and selectedUtteranceIndex is the shared cursor into both. Changing that index goes
 * through selectAndScrollToUtteranceByIndex, which tells the media toolbar to enter or exit an
 * utterance and refreshes the CS field dialog.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureType;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEvent;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Listens to its own Notes button and to mouse clicks on itself and its top sub-panel; the
 * Prev/Next buttons and combo boxes use separate listener classes.
 */
public class SegmentControlPanel extends JPanel implements ActionListener, MouseListener {
    private static final long serialVersionUID = 1L;

    private SignStreamSegmentPanel segmentPanel;
    private Segment segment;
    /**
     * Owning template; it is told to select itself on clicks, radio-button presses and
     * entity-based utterance selection, and it supplies the nonmanual view for the CS field dialog
     * refresh.
     */
    private SegmentTemplate segmentTemplate;

    private JComboBox<String> partitionComboBox = new JComboBox<>();
    /**
     * Kept in step with currentPartition by setCurrentPartition so the constructor can preselect
     * the matching combo item by label.
     */
    private String currentPartitionString = null;
    private SS3TemporalPartition currentPartition = null;

    private JComboBox<String> segmentComboBox = new JComboBox<>();
    /**
     * Holds the "participant:segment" text built by setCurrentSegment; it is compared with combo
     * items to preselect the current segment.
     */
    private String currentSegmentString = null;
    private SS3GlossWindowSegment currentSegment = null;

    private JList<String> utteranceList = null;
    private JScrollPane utteranceListScroller = null;

    private final UtteranceListSelectionListener utteranceListSelectionListener;
    private final UtteranceListMouseListener utteranceListMouseListener;

    /**
     * Position of the marked utterance, or -1 when none is marked; it indexes both the list rows
     * and the parent field's entities, and the cell renderer paints that row blue.
     */
    private int selectedUtteranceIndex = -1;

    private JButton prevUtteranceBtn = null;
    private JButton nextUtteranceBtn = null;

    private JLabel annotatorLabel = new JLabel("  Participant: N/A  ");
    private JButton notesBtn = new JButton(" Notes ");

    private JPanel top;
    private JRadioButton radioButton;

    private SS3Participant selectedParticipant = null;
    private SS3Participant selectedAnnotator = null;

    public static final int PREV_BTN = 1;
    public static final int NEXT_BTN = 2;
    /**
     * Parsed back from the action command in actionPerformed, so it must stay distinct from
     * PREV_BTN and NEXT_BTN.
     */
    public final int NOTES_BTN = 4;

    /**
     * Created lazily on the first Notes click and dropped again by discard.
     */
    private JDialog notesDialog = null;
    private NotesPanel notesPanel = null;


    public SegmentControlPanel(UtteranceView view, final SignStreamSegmentPanel segmentPanel, Segment segment, SegmentTemplate template) {
        this.segmentTemplate = template;
        this.segmentPanel = segmentPanel;
        this.segment = segment;

        PresentationField parentField = segment.getParentField();

        // Both setters also derive the label strings that the combo-box loops below compare
        // against, so they must run before those loops.
        setCurrentPartition(parentField.getTemporalPartition());
        setCurrentSegment(parentField.getSS3GlossWindowSegment());
        setSelectedParticipant(parentField.getSS3GlossWindowSegment().getParticipant());

        // Gloss window segments already shown by any segment of the view; they decide which
        // partitions and segments are offered.
        Set<SS3GlossWindowSegment> selectedSegments = view.getSegments().stream().map(s->s.getParentField().getSS3GlossWindowSegment()).collect(Collectors.toSet());
        ArrayList<SS3TemporalPartition> temporalPartitions = segmentPanel.getSS3Database().getSS3GlossWindow().getTemporalPartitions();
        for (SS3TemporalPartition temporalPartition : temporalPartitions) {
            // skip other partitions whose segments are all already shown
            if(temporalPartition != this.currentPartition && selectedSegments.containsAll(temporalPartition.getTemporalPartitionSegments()))
                continue;

            String partitionLabel = temporalPartition.getLabel();
            partitionComboBox.addItem(partitionLabel);

            if (partitionLabel.equals(getCurrentPartitionString())) {
                partitionComboBox.setSelectedItem(partitionLabel);
            }
        }

        // Registered only after the items are added: adding the first item to an empty JComboBox
        // selects it and fires an action event, which would otherwise reach this listener during
        // construction.
        TemporalPartitionActionListener partitionActionListener = new TemporalPartitionActionListener(this);
        partitionComboBox.addActionListener(partitionActionListener);

        ArrayList<SS3GlossWindowSegment> temporalPartitionSegments = getCurrentPartition().getTemporalPartitionSegments();
        for (SS3GlossWindowSegment temporalPartitionSegment : temporalPartitionSegments) {

            // Segments shown elsewhere are hidden, except the current one, which must stay so it
            // can be preselected.
            if(selectedSegments.contains(temporalPartitionSegment) && temporalPartitionSegment != this.getCurrentSegment())
                continue;

            String segmentLabel = temporalPartitionSegment.getLabel();
            String participantLabel = temporalPartitionSegment.getParticipantLabel();
            // With an empty participant label the text starts with ":" and is trimmed, so
            // participant "" and segment "S1" give "S1"; setCurrentSegment builds its string the
            // same way so the equals check below can match.
            String combinedLabel = participantLabel + ":" + segmentLabel;
            if (combinedLabel.indexOf(":") == 0) {
                combinedLabel = combinedLabel.substring(1);
            }
            segmentComboBox.addItem(combinedLabel);
            if (combinedLabel.equals(getCurrentSegmentString())) {
                segmentComboBox.setSelectedItem(combinedLabel);
            }
        }

        SegmentActionListener segmentActionListener = new SegmentActionListener(this);
        segmentComboBox.addActionListener(segmentActionListener);

        utteranceList = new JList<String>();

        utteranceList.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                // Rows selected in the list get a light grey background; the marked utterance row
                // is painted blue afterwards, so blue wins when a row is both.
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if(isSelected)
                    c.setBackground(Color.LIGHT_GRAY);
                if(index == SegmentControlPanel.this.selectedUtteranceIndex)
                    c.setBackground(Color.BLUE);

                return c;
            }
        });

        utteranceListScroller = new JScrollPane(utteranceList);
        utteranceListScroller.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        utteranceListScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        utteranceList.setDragEnabled(false);
        // Several adjacent rows may be selected; getVisibleUtterances reads this multi-row
        // selection, while the single marked utterance is tracked separately in
        // selectedUtteranceIndex.
        utteranceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        utteranceListSelectionListener = new UtteranceListSelectionListener(this);
        utteranceList.getSelectionModel().addListSelectionListener(utteranceListSelectionListener);
        utteranceListMouseListener = new UtteranceListMouseListener(this);
        utteranceList.addMouseListener(utteranceListMouseListener);

        // Left and Right are rebound from list navigation to media stepping, each moving the
        // playhead by one step.
        utteranceList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "focusZoomAndRight");
        utteranceList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "focusZoomAndLeft");

        utteranceList.getActionMap().put("focusZoomAndRight", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Focus moves to the timeline's zoom control first, so further arrow presses go to
                // that control instead of the list.
                segmentPanel.getUtteranceView().getHeader().getTimelineView().getUpperLeftCorner().getZoomInOut().requestFocus();
                SS3Singleton.getMediaToolBar(null);
                MediaPlayer player = SS3Singleton.getMediaPlayer();
                Duration step = Util.getStep();
                TimeRange range = Util.getStepRange();
                // Playback is paused before seeking; the new time is the current time plus
                // Util.getStep(), passed through in() with Util.getStepRange().
                player.pause();
                player.seek(player.time().add(step).in(range));
            }
        });

        utteranceList.getActionMap().put("focusZoomAndLeft", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                segmentPanel.getUtteranceView().getHeader().getTimelineView().getUpperLeftCorner().getZoomInOut().requestFocus();
                SS3Singleton.getMediaToolBar(null);
                MediaPlayer player = SS3Singleton.getMediaPlayer();
                Duration step = Util.getStep();
                TimeRange range = Util.getStepRange();
                player.pause();
                // Same as the right-arrow action but subtracts the step.
                player.seek(player.time().subtract(step).in(range));
            }
        });


        // Up and Down replace the list's own selection movement with offsetSelectedUtterance,
        // which also seeks media, adjusts zoom and clears selections in the views.
        utteranceList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "moveListUp");
        utteranceList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "moveListDown");
        utteranceList.getActionMap().put("moveListUp", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                offsetSelectedUtterance(-1);
            }
        });
        utteranceList.getActionMap().put("moveListDown", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                offsetSelectedUtterance(1);
            }
        });

        // Filled before the remaining widgets are built; it needs currentSegment and segment,
        // which are already set above.
        updateUtteranceList();

        String currentParticipant = currentSegment.getParticipantLabel();
        // The label text differs for an empty participant label, including the surrounding spaces,
        // so the widths of the two forms differ.
        annotatorLabel.setText(currentParticipant.isEmpty() ? "  Participant: N/A  " : "Participant: " + currentParticipant);

        prevUtteranceBtn = new JButton("< Prev Utterance");
        nextUtteranceBtn = new JButton(" Next Utterance >");

        prevUtteranceBtn.setActionCommand(String.valueOf(PREV_BTN));
        nextUtteranceBtn.setActionCommand(String.valueOf(NEXT_BTN));

        // Each button gets its own listener instance; the listener tells them apart by the
        // PREV_BTN or NEXT_BTN action command set above.
        prevUtteranceBtn.addActionListener(new PrevNextUtteranceListener(this));
        nextUtteranceBtn.addActionListener(new PrevNextUtteranceListener(this));

        notesBtn.setActionCommand(String.valueOf(NOTES_BTN));
        notesBtn.addActionListener(this);

        radioButton = new JRadioButton();
        // Selecting the radio button marks the template and re-enters the currently marked
        // utterance in the media toolbar, which receives null when none is marked.
        radioButton.addActionListener(e -> {
            this.segmentTemplate.selectTemplate();
            SS3Singleton.getMediaToolBar().enterUtterance(getSelectedUtterance());
        });

        UserInterfaceUtil.setComboBoxLNF(partitionComboBox);
        // Size hints are cleared after the look-and-feel call so the combo boxes are sized by the
        // layout from their content.
        partitionComboBox.setPreferredSize(null);
        partitionComboBox.setMaximumSize(null);
        UserInterfaceUtil.setComboBoxLNF(segmentComboBox);
        segmentComboBox.setPreferredSize(null);
        segmentComboBox.setMaximumSize(null);
        UserInterfaceUtil.setListLNF(utteranceList);
        UserInterfaceUtil.setLabelLNF(annotatorLabel);
        UserInterfaceUtil.setButtonsLNF(notesBtn);
        UserInterfaceUtil.setButtonsLNF(prevUtteranceBtn);
        UserInterfaceUtil.setButtonsLNF(nextUtteranceBtn);
        annotatorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        notesBtn.setAlignmentX(Component.LEFT_ALIGNMENT);

        top = new JPanel();

        // Clicks on the panel or its top part both select the owning template through
        // mouseClicked.
        this.addMouseListener(this);
        top.addMouseListener(this);

        this.setLayout(new GridBagLayout());

        // One constraints object is reused for every component, so each field changed below
        // carries over to later additions unless it is reset.
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;

        c.weightx = 1;

        // The combo boxes and the top panel span two columns; the Prev/Next and label/Notes rows
        // drop to width 1 further down, giving two side-by-side cells.
        c.gridwidth = 2;

        this.top.setLayout(new GridBagLayout());
        c.gridy = 0;
        this.top.add(this.partitionComboBox, c);
        c.gridy++;
        this.top.add(this.segmentComboBox, c);

        c.gridy = 0;
        c.gridx = 2;
        // Inside top, the radio button sits in column 2 of row 0, to the right of the partition
        // combo box.
        this.top.add(radioButton, c);

        c.gridy = 0;
        c.gridx = 0;

        this.add(this.top, c);

        c.gridy = 2;
        // The utterance list is the only row with full vertical weight, so extra height goes
        // mainly to it; the button rows get a small weight of 0.1.
        c.weighty = 1;
        this.add(utteranceListScroller, c);

        c.weighty = 0.1;

        c.gridwidth = 1;

        c.gridy = 3;
        this.add(prevUtteranceBtn, c);

        c.gridx = 1;
        this.add(nextUtteranceBtn, c);

        c.gridx = 0;
        c.gridy = 4;

        this.add(annotatorLabel, c);

        c.gridx = 1;

        this.add(notesBtn, c);
    }

    /**
     * Replaces the segment used for entity lookups and list building; it does not rebuild the list
     * or reset the marked index.
     */
    public void update(Segment segment){
        this.segment = segment;
    }

    /**
     * Stores the field ID on the current gloss window segment, so this rebuild and any later one
     * use that field's entities.
     */
    public void updateUtteranceList(String id) {
        SS3GlossWindowSegment currentSegment = getCurrentSegment();
        currentSegment.setIndexFieldID(id);
        updateUtteranceList();
    }

    /**
     * Rebuilds the row text for each gloss window item, in item order, appending text taken from
     * the entities of one chosen field.
     */
    public void updateUtteranceList(){
        SS3GlossWindowSegment currentSegment = getCurrentSegment();

        String indexFieldID = currentSegment.getIndexFieldID();
        // Without a stored ID the field with ID "10000" is used.
        String id = indexFieldID != null && !indexFieldID.isEmpty() ?  indexFieldID: "10000";

        // Takes the field of the first label object under the segment's root whose field ID
        // matches.
        Field field = segment.getRootLabelObject().getAllLabelObjects().stream().filter(l -> l.getFieldID().equals(id)).map(l -> l.getWrapper().getField()).findFirst().orElse(null);

        // When no such field exists, the rows are just the plain item labels.
        if(field == null){
            List<String> labels = currentSegment
                    .getSS3GlossWindowItems()
                    .stream()
                    .map(SS3GlossWindowItem::getLabel)
                    .collect(Collectors.toList());
            // Arrays.copyOf with String[].class turns the Object[] from toArray into the String[]
            // that setListData needs.
            utteranceList.setListData(Arrays.copyOf(labels.toArray(), labels.size(), String[].class));
            return;
        }

        ArrayList<String> labels = new ArrayList<>();

        ArrayList<SS3GlossWindowItem> utterances = currentSegment.getSS3GlossWindowItems();

        for (SS3GlossWindowItem u: utterances
             ) {
            // Keeps the entities whose parent entities include one tied to this item by ID, then
            // orders them by start time so the appended text follows the timeline.
            List<EventsEntity> entities = field.getAllEntities().stream().filter(e -> e.getParentEntities() != null && e.getParentEntities().stream().anyMatch(p -> p.getSS3GlossWindowItem().getId().equals(u.getId())))
                    .sorted(Comparator.comparing(Event::getStartTimeInfo)).collect(Collectors.toList());

            StringBuilder label = new StringBuilder(u.getLabel());
            for (EventsEntity e : entities) {

                // For the three chained entity kinds the text value wins over the plain value, and
                // blank text is skipped, so an item "U1" with a text value "raised" becomes "U1
                // raised".
                if (e instanceof ChainedEventsEntity){
                    ChainedEventsEntity cee = (ChainedEventsEntity) e;
                    if(cee.getTextValue() != null && !cee.getTextValue().getText().isBlank())
                        label.append(" ").append(cee.getTextValue().getText());
                    else if(cee.getValue() != null && !cee.getValue().getText().isBlank())
                        label.append(" ").append(cee.getValue().getText());

                }
                if (e instanceof GestureChainedEventsEntity){
                    GestureChainedEventsEntity gcee = (GestureChainedEventsEntity) e;
                    if(gcee.getTextValue() != null && !gcee.getTextValue().getText().isBlank())
                        label.append(" ").append(gcee.getTextValue().getText());
                    else if(gcee.getValue() != null && !gcee.getValue().getText().isBlank())
                        label.append(" ").append(gcee.getValue().getText());

                }
                if (e instanceof ApexChainedApexEventsEntity){
                    ApexChainedApexEventsEntity aee = (ApexChainedApexEventsEntity) e;
                    if(aee.getTextValue() != null && !aee.getTextValue().getText().isBlank())
                        label.append(" ").append(aee.getTextValue().getText());
                    else if(aee.getValue() != null && !aee.getValue().getText().isBlank())
                        label.append(" ").append(aee.getValue().getText());

                }
                // The sign type label is appended only when it is not null.
                if (e instanceof SignTypeEntity){
                    SignTypeEvent se = ((SignTypeEntity) e).getEvent();
                    if(se.getSignType().getLabel() != null){
                        label.append(" ").append(se.getSignType().getLabel());
                    }
                }
                if (e instanceof LocationEntity){
                    // Each location event contributes its location name, in the order the entity
                    // returns them.
                    for(LocationEvent le: ((LocationEntity) e).getEvents()){
                        label.append(" ").append(le.getLocation().getName());
                    }
                }
                if (e instanceof HandShapeEntity){
                    label.append(" ").append(((HandShapeEntity) e).getHandShapeType());
                }
                // Hand shape, orientation and gesture type entities append their type values
                // without a blank check.
                if (e instanceof GestureHandShapeEntity){
                    label.append(" ").append(((GestureHandShapeEntity) e).getHandShapeType());
                }
                if (e instanceof GestureOrientationEntity){
                    label.append(" ").append(((GestureOrientationEntity) e).getOrientationType());
                }
                if (e instanceof GestureTypeEntity){
                    for(GestureType ty: ((GestureTypeEntity) e).getSelectedTypes()){
                        label.append(" ").append(ty.getName());
                    }
                }
            }
            // One row per item, so row i still corresponds to item i even when no entity text was
            // added.
            labels.add(label.toString());
        }

        utteranceList.setListData(Arrays.copyOf(labels.toArray(), labels.size(), String[].class));
    }

    /**
     * Selects the list rows whose item labels match the given utterances, without firing the
     * list's selection listener for that selection.
     */
    public void updateUtteranceListSelectedItems(List<PresentationEventsEntity> utterances) {

        // get the utterances as labels without any entity list text
        ArrayList<String> utteranceLabels = new ArrayList<>();
        for(PresentationEventsEntity utterance : utterances)
            utteranceLabels.add(utterance.getEvent().getSS3GlossWindowItem().getLabel());

        // capture the indices for utterances that should be selected
        ArrayList<Integer> indiciesList = new ArrayList<>();
        ListModel<String> listModel = utteranceList.getModel();
        int size = listModel.getSize();
        for(int i = 0; i < size; ++i){
            String elementLabelWithText = listModel.getElementAt(i);
            // Rows may carry appended entity text after the first space, so only the text before
            // the first space is compared; "U3 raised brows" is compared as "U3".
            String elementLabel = elementLabelWithText.contains(" ") ? elementLabelWithText.substring(0, elementLabelWithText.indexOf(" ")) : elementLabelWithText;
            for(String utteranceLabel : utteranceLabels){
                // A row matching more than one given utterance is added once per match;
                // setSelectedIndices receives the duplicates.
                if(elementLabel.equals(utteranceLabel))
                    indiciesList.add(i);
            }
        }

        // convert indices from list type to an array type
        int indiciesListSize = indiciesList.size();
        int[] indiciesArray = new int[indiciesListSize];
        for(int i = 0; i < indiciesListSize; ++i)
            indiciesArray[i] = indiciesList.get(i);

        // clear the selection; only select again when matching indices were found
        utteranceList.clearSelection();

        // The new selection is deferred with invokeLater, and the listener is removed around
        // setSelectedIndices so this programmatic change does not run the listener's handling; the
        // earlier clearSelection still reaches it.
        if(indiciesListSize > 0){
            final int[] finalIndicesArray = indiciesArray;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    utteranceList.getSelectionModel().removeListSelectionListener(utteranceListSelectionListener);
                    utteranceList.setSelectedIndices(finalIndicesArray);
                    utteranceList.getSelectionModel().addListSelectionListener(utteranceListSelectionListener);
                    // Scrolls so that the first matching row, the lowest index, is visible.
                    utteranceList.ensureIndexIsVisible(finalIndicesArray[0]);
                }
            });
        }
    }

    public int getSelectedUtteranceIndex() {
        return selectedUtteranceIndex;
    }

    // get currently selected utterance; returns null if no utterance selected or no utterances exist
    public PresentationEventsEntity getSelectedUtterance() {
        // The marked index is used directly on the parent field's entities, so it assumes those
        // entities are in the same order as the list rows.
        if(getSegment().getParentField().getEntities().size() == 0 || selectedUtteranceIndex == -1)
            return null;
        else
            return getSegment().getParentField().getEntities().get(selectedUtteranceIndex);
    }

    /**
     * Turns each selected list row into the parent field entity at the same position; with no
     * selection the result is empty.
     */
    public ArrayList<PresentationEventsEntity> getVisibleUtterances() {
        ArrayList<PresentationEventsEntity> visibleUtterances = new ArrayList<>();
        int[] visibleIndices = utteranceList.getSelectedIndices();
        for(int i = 0; i < visibleIndices.length; ++i){
            int visibleIndex = visibleIndices[i];
            visibleUtterances.add(getSegment().getParentField().getEntities().get(visibleIndex));
        }
        return visibleUtterances;
    }

    /**
     * Expects -1 or a valid entity position; the toolbar is then told to exit or enter that
     * utterance.
     */
    public void setSelectedUtteranceIndex(int i) {
        selectedUtteranceIndex = i;
        selectAndScrollToUtteranceByIndex(i);
    }

    /**
     * Matches by object identity, not equality; when nothing matches, the marked index is reset to
     * -1 and the media toolbar exits the utterance.
     */
    public boolean setSelectedUtterance(EventsEntity utterance) {
        this.segmentTemplate.selectTemplate();
        ArrayList<PresentationEventsEntity> utterances = getSegment().getParentField().getEntities();
        for(int i = 0; i < utterances.size(); ++i){
            if(utterances.get(i) == utterance){
                selectedUtteranceIndex = i;
                selectAndScrollToUtteranceByIndex(i);
                return true;
            }
        }

        selectedUtteranceIndex = -1;
        selectAndScrollToUtteranceByIndex(-1);
        return false;
    }

    /**
     * Matches by event ID; unlike the entity overload, it does not select the template and leaves
     * the current mark untouched when no ID matches.
     */
    public boolean setSelectedUtterance(String id) {
        ArrayList<PresentationEventsEntity> utterances = getSegment().getParentField().getEntities();
        for(int i = 0; i < utterances.size(); ++i){
            if(utterances.get(i).getEvent().getID().equals(id)){
                selectedUtteranceIndex = i;
                selectAndScrollToUtteranceByIndex(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the mark by offset and seeks media to the new utterance, returning false without side
     * effects when the new index falls outside the list.
     */
    public boolean offsetSelectedUtterance(int offset) {

        // With no mark the first row is chosen whatever the offset; otherwise, with index 4 and 5
        // rows, an offset of +1 gives 5, which is out of range and returns false.
        int newIndex = selectedUtteranceIndex == -1 ? 0 : selectedUtteranceIndex + offset;
        int listSize = getUtteranceList().getModel().getSize();

        if(newIndex < listSize && newIndex >= 0){
            selectedUtteranceIndex = newIndex;
            EventsEntity utterance = getSegment().getParentField().getEntities().get(selectedUtteranceIndex);
            // Unless zoom is locked, the zoom is fitted to the utterance's duration before
            // seeking, so the whole utterance fits the view.
            if(!segmentPanel.zoomLocked())
                segmentPanel.fitZoom(utterance.interval().duration());
            Time time = utterance.getStartTimeInfo();
            SS3Singleton.getMediaPlayer().seek(time);
            segmentPanel.scroll(time);
            selectAndScrollToUtteranceByIndex(selectedUtteranceIndex);
            // After moving, the toolbar's selected event and the selections in the nonmanual,
            // custom, gloss-related and speech views are cleared, and all fields are shown again.
            segmentPanel.getToolBarPanels().getMediaToolBar().selectEvent(null,null,null);
            segmentPanel.getUtteranceView().getNonmanualFieldsView().getFieldWrappersCollection().unselectAll();
            segmentPanel.getUtteranceView().getCustomView().getFieldWrappersCollection().unselectAll();
            segmentPanel.getUtteranceView().getGlossNRelatedView().getFieldWrappersCollection().unselectAll();
            segmentPanel.getUtteranceView().getSpeechView().getFieldWrappersCollection().unselectAll();
            segmentPanel.getUtteranceView().showAllFields();
            return true;
        }
        else{
            return false;
        }
    }

    public JComboBox<String> getTemporalPartitionComboBox() {
        return partitionComboBox;
    }

    public String getCurrentPartitionString() {
        return currentPartitionString;
    }

    public void setCurrentPartitionString(String currentPartitionString) {
        this.currentPartitionString = currentPartitionString;
    }

    public SS3TemporalPartition getCurrentPartition() {
        return currentPartition;
    }

    /**
     * The label string is kept in step with the partition, and is null when the partition is null.
     */
    public void setCurrentPartition(SS3TemporalPartition currentPartition) {
        this.currentPartition = currentPartition;
        if (currentPartition != null) setCurrentPartitionString(currentPartition.getLabel());
        else setCurrentPartitionString(null);
    }

    public JComboBox<String> getSegmentComboBox() {
        return segmentComboBox;
    }

    public String getCurrentSegmentString() {
        return currentSegmentString;
    }

    public void setCurrentSegmentString(String currentSegmentString) {
        this.currentSegmentString = currentSegmentString;
    }

    public SS3GlossWindowSegment getCurrentSegment() {
        return currentSegment;
    }

    /**
     * Builds the same "participant:segment" text as the constructor, with a leading ":" dropped
     * when the participant label is empty, so combo preselection matches.
     */
    public void setCurrentSegment(SS3GlossWindowSegment currentSegment) {
        this.currentSegment = currentSegment;
        if (currentSegment != null) {
            String currentParticipantLabel = currentSegment.getParticipantLabel();
            String currentSegmentLabel = currentSegment.getLabel();
            String combinedLabel = currentParticipantLabel + ":" + currentSegmentLabel;
            if (combinedLabel.indexOf(":") == 0)
                combinedLabel = combinedLabel.substring(1);

            setCurrentSegmentString(combinedLabel);
        } else setCurrentSegmentString(null);
    }

    public JList<String> getUtteranceList() {
        return utteranceList;
    }

    /**
     * true moves the mark up by one row, false moves it down by one.
     */
    public void moveUtteranceListSelection(boolean up) {
        offsetSelectedUtterance(up ? -1 : 1);
    }

    public SignStreamSegmentPanel getSignStreamSegmentPanel() {
        return this.segmentPanel;
    }

    public Segment getSegment() {
        return segment;
    }

    public SS3Participant getSelectedParticipant() {
        return selectedParticipant;
    }

    public void setSelectedParticipant(SS3Participant selectedParticipant) {
        this.selectedParticipant = selectedParticipant;
    }

    public SS3Participant getSelectedAnnotator() {
        return selectedAnnotator;
    }

    public void setSelectedAnnotator(SS3Participant selectedAnnotator) {
        this.selectedAnnotator = selectedAnnotator;
    }

    /**
     * Only the Notes button is registered here, so NOTES_BTN is the only handled command; the
     * action command must parse as an integer.
     */
    public void actionPerformed(ActionEvent ae) {
        String str = ae.getActionCommand();
        switch (Integer.parseInt(str)) {
		case NOTES_BTN:
            if (this.notesDialog == null) {
                createNotesDialog();
            }
            // The dialog is modal, so setVisible(true) blocks until it is closed.
            this.notesDialog.setVisible(true);
            break;
        }
    }

    /**
     * The notes panel starts from the current segment's note, or null when there is no current
     * segment.
     */
    private void createNotesDialog() {
        this.notesDialog = new JDialog();
        this.notesDialog.setTitle("Note Editor");
        this.notesDialog.setModal(true);

        notesPanel = new NotesPanel(getCurrentSegment() != null ? getCurrentSegment().getNote() : null, notesDialog);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(notesPanel, "Center");
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        Container notesContentPane = this.notesDialog.getContentPane();
        notesContentPane.setLayout(new BorderLayout());
        // The notes panel is added straight to the dialog's content pane.
        notesContentPane.add(notesPanel, "Center");

        // Closing the window saves the notes panel's content.
        this.notesDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                notesPanel.save();
            }
        });

        this.notesDialog.setSize(400, 350);
        this.notesDialog.setPreferredSize(new Dimension(400, 350));
        this.notesDialog.setLocation(150, 150);
        this.notesDialog.pack();
    }

    /**
     * The window listeners are removed before the references are dropped so a later close event
     * cannot save; the next Notes click then builds a fresh dialog.
     */
    public void discard() {
        if (this.notesDialog != null) {
            this.notesPanel.discard();

            WindowListener[] listeners = this.notesDialog.getWindowListeners();
            for (int i = 0; i < listeners.length; i++) {
                WindowListener listener = listeners[i];
                this.notesDialog.removeWindowListener(listener);
            }

            this.notesPanel = null;
            this.notesDialog = null;
        }
    }

    public JPanel getTop() {
        return top;
    }

    public void setRadioButtonSelected(boolean val){
        this.radioButton.setSelected(val);
    }

    public void focusUtteranceList(){
        this.utteranceList.requestFocus();
    }

    private void selectAndScrollToUtteranceByIndex(int i) {
        PresentationField parentField = getSegment().getParentField();
        ArrayList<PresentationEventsEntity> utterances = parentField.getEntities();
        // Index -1 or an empty entity list leaves the utterance in the media toolbar; otherwise
        // the toolbar enters the entity at that position.
        if(i == -1 || utterances.isEmpty()){
            SS3Singleton.getMediaToolBar().exitUtterance();
        }else{
            PresentationEventsEntity utterance = utterances.get(i);
            SS3Singleton.getMediaToolBar().enterUtterance(utterance);
        }
        // refresh the CS field dialog for the current utterance
        segmentTemplate.getNonmanView().getCSFieldDialog().updateCurrentUtterance();
    }

    public SegmentTemplate getSegmentTemplate() {
        return segmentTemplate;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any click on this panel or its top sub-panel makes the owning template the selected one.
        this.segmentTemplate.selectTemplate();
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
