/*
 * Edits one gesture annotation through a Swing panel. It reads the gesture entity selected on the
 * media toolbar, shows its gloss text, unique number, dominant hand and the handshapes and
 * orientations of both hands, and writes the user's edits back into the annotation model. update()
 * loads the entity, fills a GestureHandShapeFormBean, and derives sign-type and handedness
 * properties either from saved properties or from the gloss text by regular expressions; it then
 * records a snapshot in loadedProperties that isChanged() compares against. actionPerformed()
 * routes Enter and Bypass to saveChanges(), and updateChanges() then validates the unique number,
 * creates or deletes the opposite-hand gesture entity, syncs its timing and rebuilds the dependent
 * hand, handshape and orientation entities. saveChanges(SignBankVariant) also records a sign bank
 * occurrence and whether the annotation differs from it.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.apexField.ApexFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureClassifications;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.fields.gestureField.domNdomField.GestureDomNdomHandField;
import edu.bu.signstream.grepresentation.fields.gestureField.domNdomField.GestureDomNdomHandFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEventsCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationType;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationInfo;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners.AccessSignBankActionListener;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.listener.WeakActionListener;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolbarCommons;
import edu.bu.signstream.grepresentation.view.signbank.SignBankOccurrence;
import edu.bu.signstream.grepresentation.view.signbank.SignBankVariant;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.ButtonPanel;
import edu.bu.signstream.ui.panels.signbank.SignBankDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener. actionPerformed() handles the Enter, Cancel and Bypass buttons through
 * numeric action commands, and itemStateChanged() rebuilds the whole layout whenever an item event
 * reaches it.
 */
public class GestureInfoPanel extends JPanel implements ItemListener, ActionListener {
  private static final long serialVersionUID = 1L;
  /**
   * Hosting dialog. update() and itemStateChanged() repack it after the content changes, and the
   * Enter, Bypass and Cancel paths hide it.
   */
  private final JDialog parent;
  private SignBankDialog signBankDialog = null;
  /**
   * Created by createCenterPanel() and null until initUI() runs, which is why showTab() and
   * update() check it before selecting a tab.
   */
  private JTabbedPane tabbedPane;
  private GestureFieldWrapper wrapper = null;
  // left and right side to provide handshape, orientation
  private GestureHandShapePanel hshPanel = null;
  /**
   * Created once in update() alongside hshPanel and reused by later updates. The Cancel action
   * calls its update() before hiding the dialog.
   */
  private GestureTypePanel gstPanel = null;
  // gesture and unique number 1st component
  private final JLabel primaryEntryLb = new JLabel("Primary Entry");
  /**
   * Filled only through populateMainGestureAndVariantLabels() and cleared on every update() that
   * finds an entity. enableSignBankFunctionality() enables or disables it according to the sign
   * type.
   */
  private final JTextField primaryEntryField = new JTextField();
  private final JLabel gestureLb = new JLabel("Label (Optional)");
  /**
   * Holds the gloss text. update() loads it from the chained event, isChanged() compares its
   * trimmed value with the snapshot, and updateChanges() writes the trimmed value to the chained
   * events of both hands.
   */
  private final JTextField gestureLbField = new JTextField();
  private final JButton searchSignBank = new JButton("Search Sign Bank");
  /**
   * updateChanges() copies this flag into the current entity, and from there it reaches the
   * opposite-hand entity and the hand entities.
   */
  private final JCheckBox incompleteCheckbox = new JCheckBox("Incomplete");
  /**
   * Segment-wide setting. updateChanges() stores it on the gloss window segment and then
   * immediately asks the segment to show all counters.
   */
  private final JCheckBox showAllUniqueNumbersCheckbox = new JCheckBox("Show All Unique Numbers");
  private final JLabel uniqueNumberLb = new JLabel("Gesture Number");
  /**
   * Five columns wide. Its text must parse as an integer of at least 1, or updateChanges() saves
   * nothing and returns false.
   */
  private final JTextField uniqueNumberField = new JTextField(5);
  private final JButton addNewSign = new JButton("Add To Sign Bank");
  private final JLabel domHandLbl = new JLabel("Dominant Hand");
  /**
   * Grouped in the constructor so that one is selected at a time. update() selects Right when the
   * participant is right-handed or the segment has no participant.
   */
  private final JRadioButton domHandR = new JRadioButton("Right");
  private final JRadioButton domHandL = new JRadioButton("Left");
  // adding buttons
  private final JButton enter = new JButton("Enter");
  private final JButton cancel = new JButton("Cancel");
  /**
   * Saves the same way as Enter but skips the check in actionPerformed() that rejects two-handed
   * entries where one hand is empty.
   */
  private final JButton bypass = new JButton("Bypass Sign Bank Check");
  /**
   * Action-command codes. actionPerformed() parses ENTER_BYPASS, ENTER and CANCEL back from the
   * button commands, while SIGN_BANK and ADD_NEW are put on the two sign bank buttons, which only
   * accessSignBankListener listens to.
   */
  private final int ENTER_BYPASS = -1;
  private final int ENTER = 0;
  private final int CANCEL = 1;
  private final int SIGN_BANK = 8;
  private final int ADD_NEW = 9;
  /**
   * Tab index for showTab(). It follows the order in which createCenterPanel() adds tabs, so index
   * 0 is the Hands tab holding hshPanel.
   */
  public static final int TAB_HANDSHAPES = 0;
  public static final int TAB_LOCATION = 1;
  private GestureNRelatedView view = null;
  /**
   * Built in the constructor from the view's field wrappers. Each update() tells it the
   * participant's handedness and then lets it fill the new form bean before the entity's own
   * images are added.
   */
  private GestureHandShapePreprocessor processor = null;
  /**
   * Recreated by every update() that finds a selected entity. It holds the dominant-slot and
   * non-dominant-slot handshape and orientation images and the entity properties; it stays null
   * until the first successful load.
   */
  private GestureHandShapeFormBean hshFormBean = null;
  /**
   * Snapshot of what update() loaded. It is reset at the start of each update() and read by
   * isChanged() to detect edits made since.
   */
  private final LoadedProperties loadedProperties = new LoadedProperties();
  /**
   * Shared by both sign bank buttons and given the panel, hshPanel and the two text fields when
   * the constructor builds it.
   */
  private AccessSignBankActionListener accessSignBankListener = null;

  /**
   * Entity being edited. update() sets it from the media toolbar selection, and updateChanges()
   * sets it from the gesture field's selected entity when it is still null.
   */
  private GestureEventsEntity currentGestureEntity;
  /**
   * True when the segment has no participant or the participant's dominant hand is right.
   * populateHandshapeFormBean() uses it to decide which side's lists receive each entity's images.
   */
  private boolean currentPartipantRightHanded;
  private SS3GlossWindowSegment currentGlossWindowSegment;
  /**
   * Holds "R" or "L", derived from the participant's handedness in update(). It is null until
   * update() finds an entity, and isDominantHandRight() then returns false.
   */
  private String dominantHand;

  /**
   * The order of steps matters here. update() must run before the sign bank listener is built and
   * before initUI(), because update() creates hshPanel and gstPanel; the listener receives
   * hshPanel, and createCenterPanel() places both panels into tabs.
   */
  public GestureInfoPanel(GestureFieldWrapper wrapper, GestureNRelatedView view, JDialog parent) {
    this.wrapper = wrapper;
    this.view = view;
    this.parent = parent;
    // Built before update() runs, because update() asks the processor to fill each new form bean.
    processor = new GestureHandShapePreprocessor(view.getFieldWrappersCollection());
    /**
     * Setup basic View
     *
     */
    enter.setActionCommand((ENTER) + "");
    cancel.setActionCommand((CANCEL) + "");
    bypass.setActionCommand((ENTER_BYPASS) + "");

    addGestureFieldDocumentListener();

    enter.addActionListener(new WeakActionListener(this, enter));
    cancel.addActionListener(new WeakActionListener(this, cancel));
    bypass.addActionListener(new WeakActionListener(this, bypass));

    // set up right/left-handed
    ButtonGroup domHandGrp = new ButtonGroup();
    // Grouping keeps one radio selected at a time. Because both radios are disabled, only update()
    // changes the selection.
    domHandGrp.add(domHandR);
    domHandGrp.add(domHandL);
    domHandR.setEnabled(false); // these radio buttons should be non-editable 
    domHandL.setEnabled(false);

    // The first load happens here. If nothing is selected on the media toolbar, the panels stay
    // null and the fields stay empty.
    update(wrapper, view);

    // Both sign bank buttons go to one listener, which tells them apart by action command.
    searchSignBank.setActionCommand((SIGN_BANK) + "");
    addNewSign.setActionCommand((ADD_NEW) + "");
    // Receives the hshPanel instance that update() has just created. Later updates reuse that same
    // panel object, so the listener's reference keeps pointing at the panel shown in the Hands
    // tab.
    accessSignBankListener = new AccessSignBankActionListener(this, hshPanel, primaryEntryField, gestureLbField);
    searchSignBank.addActionListener(accessSignBankListener);
    addNewSign.addActionListener(accessSignBankListener);

    /**
     * Initialize UI
     */
    initUI();
  }

  private void addGestureFieldDocumentListener() {
    gestureLbField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }

      public void changed() {
      }
    });
  }

  /**
   * Display the tab within the tabbedPane with the given index.
   *
   * @param tabNum
   */
  public void showTab(int tabNum) {
    // Does nothing before initUI() has built the tabbed pane. An index outside the tab range is
    // passed straight to JTabbedPane.setSelectedIndex.
    if (tabbedPane != null) {
      tabbedPane.setSelectedIndex(tabNum);
    }
  }

  // Building handshape form bean from GestureEventsEntity
  private void populateHandshapeFormBean(GestureEventsEntity entity) {
    // Sorts the images of the entity, and those of its opposite-hand entity, into right and left
    // lists by participant handedness, and then fills the bean's dominant and non-dominant slots.
    // Traced through all four cases, the images of whichever entity sits on the 27001 side land in
    // the dominant slot. For example, a left-handed participant opened from 27002 puts the
    // entity's own images in the left lists and the partner's in the right lists, and with
    // dominantHand "L" the right lists become dominant.
    GestureHandShapeEntity hshEntity = entity.getDependentHandShapeEntity();
    GestureOrientationEntity oEntity = entity.getDependentOrientationEntity();
    // The coding scheme resolves each event ID to an SS3FieldValue, and the image objects are
    // built from that value.
    SS3CodingScheme dbScheme = entity.getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();

    // Four lists collect images by physical side first; the mapping to dominant and non-dominant
    // slots happens only at the end.
    ArrayList<HandShapeImage> selectedHandImagesRight = new ArrayList<HandShapeImage>();
    ArrayList<HandShapeImage> selectedHandImagesLeft = new ArrayList<HandShapeImage>();
    ArrayList<OrientationImage> selectedOrientationImagesRight = new ArrayList<OrientationImage>();
    ArrayList<OrientationImage> selectedOrientationImagesLeft = new ArrayList<OrientationImage>();

    // Skipped when the entity has no handshape entity, which leaves this entity's handshape lists
    // empty.
    if (hshEntity != null) {
      String fID = hshEntity.getField().getFieldID();
      SS3Field field = dbScheme.getField(fID);
      ArrayList<GestureHandShapeEvent> hShapes = hshEntity.getGestureHandShapeEvents();
      for (GestureHandShapeEvent event : hShapes) {
        // Each event ID is resolved in the handshape entity's own field, and the images keep the
        // event order from first to last.
        SS3FieldValue value = field.getFieldValue(event.getID());
        HandShapeImage image = new HandShapeImage(value, dbScheme);
        // The entity's own images go to the right lists for a right-handed participant and to the
        // left lists otherwise.
        if (currentPartipantRightHanded) {
          selectedHandImagesRight.add(image);
        } else {
          selectedHandImagesLeft.add(image);
        }
      }
    }

    // Orientations follow the same side rule as the handshapes above, using the orientation
    // entity's own field.
    if (oEntity != null) {
      String fID = oEntity.getField().getFieldID();
      SS3Field field = dbScheme.getField(fID);
      ArrayList<GestureOrientationEvent> hShapes = oEntity.getGestureOrientationEvents();
      for (GestureOrientationEvent event : hShapes) {
        SS3FieldValue value = field.getFieldValue(event.getID());
        OrientationImage image = new OrientationImage(value, dbScheme);
        if (currentPartipantRightHanded) {
          selectedOrientationImagesRight.add(image);
        } else {
          selectedOrientationImagesLeft.add(image);
        }
      }
    }

    // The opposite-hand entity's images go to the side opposite the entity's own, so for a
    // right-handed participant the partner's images fill the left lists.
    GestureEventsEntity ndEntity = entity.getDependentGestureEntity();
    if (ndEntity != null) {
      if (ndEntity.getDependentHandShapeEntity() != null) {
        GestureHandShapeEntity ndHshEntity = ndEntity.getDependentHandShapeEntity();
        String ndfID = ndHshEntity.getField().getFieldID();
        SS3Field ndfield = dbScheme.getField(ndfID);
        ArrayList<GestureHandShapeEvent> ndHShapes = ndHshEntity.getGestureHandShapeEvents();
        for (GestureHandShapeEvent event : ndHShapes) {
          SS3FieldValue value = ndfield.getFieldValue(event.getID());
          HandShapeImage image = new HandShapeImage(value, dbScheme);

          if (currentPartipantRightHanded) {
            selectedHandImagesLeft.add(image);
          } else {
            selectedHandImagesRight.add(image);
          }
        }

        GestureOrientationEntity ndOEntity = ndEntity.getDependentOrientationEntity();
        if (ndOEntity != null) {
          String ndofID = ndOEntity.getField().getFieldID();
          SS3Field ndofield = dbScheme.getField(ndofID);
          ArrayList<GestureOrientationEvent> ndoShapes = ndOEntity.getGestureOrientationEvents();
          for (GestureOrientationEvent event : ndoShapes) {
            SS3FieldValue value = ndofield.getFieldValue(event.getID());
            OrientationImage image = new OrientationImage(value, dbScheme);

            if (currentPartipantRightHanded) {
              selectedOrientationImagesLeft.add(image);
            } else {
              selectedOrientationImagesRight.add(image);
            }
          }
        }
      }
    }

    // Uses the dialog wrapper's field ID, not the entity's field. It also relies on dominantHand,
    // which update() sets before calling this method; if it were called earlier,
    // isDominantHandRight() would be false and the lists would be placed as for a left-dominant
    // participant.
    if (wrapper.getGestureField().getFieldID().equals("27001")) {
      if (isDominantHandRight()) {
        hshFormBean.setSelectedDomHandShapeImages(selectedHandImagesRight);
        hshFormBean.setSelectedNdomHandShapeImages(selectedHandImagesLeft);
        hshFormBean.setSelectedDomOrientationImages(selectedOrientationImagesRight);
        hshFormBean.setSelectedNdomOrientationImages(selectedOrientationImagesLeft);
      } else {
        hshFormBean.setSelectedDomHandShapeImages(selectedHandImagesLeft);
        hshFormBean.setSelectedNdomHandShapeImages(selectedHandImagesRight);
        hshFormBean.setSelectedDomOrientationImages(selectedOrientationImagesLeft);
        hshFormBean.setSelectedNdomOrientationImages(selectedOrientationImagesRight);
      }
    } else { // non-dom field chosen
      if (isDominantHandRight()) {
        hshFormBean.setSelectedDomHandShapeImages(selectedHandImagesLeft);
        hshFormBean.setSelectedNdomHandShapeImages(selectedHandImagesRight);
        hshFormBean.setSelectedDomOrientationImages(selectedOrientationImagesLeft);
        hshFormBean.setSelectedNdomOrientationImages(selectedOrientationImagesRight);
      } else {
        hshFormBean.setSelectedDomHandShapeImages(selectedHandImagesRight);
        hshFormBean.setSelectedNdomHandShapeImages(selectedHandImagesLeft);
        hshFormBean.setSelectedDomOrientationImages(selectedOrientationImagesRight);
        hshFormBean.setSelectedNdomOrientationImages(selectedOrientationImagesLeft);
      }
    }
  }

  /**
   * Reloads the panel from the entity selected on the media toolbar and rebuilds the change
   * snapshot. When nothing is selected it returns right after storing the wrapper and view and
   * resetting the snapshot, so the current-entity fields, the form bean and the panels keep their
   * previous values.
   */
  protected void update(GestureFieldWrapper wrapper, GestureNRelatedView gestView) {
    this.wrapper = wrapper;
    this.view = gestView;

    loadedProperties.reset();

    // The selection comes from the media toolbar, not from the wrapper passed in.
    EventsEntity ent = SS3Singleton.getMediaToolBar(null).selectedEntity();
    if (ent == null) {
      return;
    }

    // The cast expects the toolbar's selection to be a gesture entity. The parent presentation
    // field of the entity's field supplies the gloss window segment, and that segment supplies the
    // participant.
    currentGestureEntity = (GestureEventsEntity) ent;
    PresentationField parentField = currentGestureEntity.getField().getParentField();

    currentGlossWindowSegment = parentField.getSS3GlossWindowSegment();

    // A segment without a participant counts as right-handed.
    currentPartipantRightHanded = currentGlossWindowSegment.getParticipant() == null
        || currentGlossWindowSegment.getParticipant().isDominantHandRight();

    // Set before the form bean is populated, because populateHandshapeFormBean() reads it through
    // isDominantHandRight().
    dominantHand = currentPartipantRightHanded ? "R" : "L";

    if (currentPartipantRightHanded) {
      domHandR.setSelected(true);
    } else {
      domHandL.setSelected(true);
    }

    // A fresh bean for every load. The processor fills it first, and then
    // populateHandshapeFormBean() adds the entity's images to it.
    hshFormBean = new GestureHandShapeFormBean();
    // The processor receives the handedness before it fills the new bean.
    processor.setRightHandDominant(currentPartipantRightHanded);
    processor.populateFormBean(hshFormBean);

    // handshapes/orientations are loaded from entities, and will be prepopulated
    hshFormBean.setGestFieldWrapper(wrapper);

    populateHandshapeFormBean(currentGestureEntity);

    GestureChainedEvent event = currentGestureEntity.getGestureChainedEvent();
    // The label field shows the chained event's trimmed text, and that same field text later
    // becomes the snapshot gloss.
    gestureLbField.setText(event.getText().trim());

    // The checkboxes show the entity's incomplete flag and the segment's show-all setting.
    // primaryEntryField is cleared so that no earlier sign bank entry carries over.
    incompleteCheckbox.setSelected(currentGestureEntity.getIncompleteGesture());
    showAllUniqueNumbersCheckbox.setSelected(currentGlossWindowSegment.getShowAllGestureCounters());
    uniqueNumberField.setText(currentGestureEntity.getUniqueNumber().trim());
    primaryEntryField.setText(null);

    // The entity's own field, used below to choose the one-handed side and to find the
    // opposite-hand field.
    String fieldID = currentGestureEntity.getField().getFieldID();
    GestureEntityProperties properties = currentGestureEntity.getGestureEntityProperties();

    // Copies of the bean's lists: rhList is built from the dominant slot and lhList from the
    // non-dominant slot.
    ArrayList<HandShapeImage> rhList = new ArrayList<HandShapeImage>(
        hshFormBean.getSelectedDomHandShapeImages());
    ArrayList<HandShapeImage> lhList = new ArrayList<HandShapeImage>(
        hshFormBean.getSelectedNdomHandShapeImages());

    // Exactly one side holding images marks the gesture as one-handed. When both sides are empty
    // or both are filled, the stored flag is left as it is here. Example: two dominant images and
    // none on the other side set one-handed.
    if (rhList.size() > 0 && lhList.size() == 0
        || rhList.size() == 0 && lhList.size() > 0) {
      properties.setTwoHanded(false);
    }

    // The stored dominant hand mirrors the participant on every load and overwrites any earlier
    // value.
    if (currentPartipantRightHanded) {
      properties.setDominamtHand("R");
    } else {
      properties.setDominamtHand("L");
    }

    // Hand shape panel
    if (hshPanel == null) {
      // Created once and reused, so later updates refresh the same components that initUI()
      // already placed in the tabs.
      hshPanel = new GestureHandShapePanel(this);
    }

    if (gstPanel == null) {
      gstPanel = new GestureTypePanel(this);
    }

    // Setting One handed information
    if (fieldID.equalsIgnoreCase("27001")) {
      // Opened from 27001, the one-handed sign hand is the participant's dominant side; from any
      // other field it is the opposite side. For example, a right-handed participant on 27002 gets
      // "L".
      if (currentPartipantRightHanded) {
        properties.setOnehandedSignHand("R");
      } else {
        properties.setOnehandedSignHand("L");
      }
    } else {
      if (currentPartipantRightHanded) {
        properties.setOnehandedSignHand("L");
      } else {
        properties.setOnehandedSignHand("R");
      }
    }

    // one frame gesture
    if (currentGestureEntity.getStartTimeInfo().
        equals(currentGestureEntity.getEndTimeInfo())) {
      // A gesture whose start and end times are equal is flagged as a one-frame gesture; any
      // longer span clears the flag.
      properties.setOneFrameGesture(true);
    } else {
      properties.setOneFrameGesture(false);
    }

    // retrieve data from model
    FieldWrappersCollection collection = view.getFieldWrappersCollection();

    // If the sign type is not set yet, derive the properties from the
    // handshape information and the gesture text

    if (properties.getSignType() == null) {
      // No sign type is stored yet, so handedness and the start/end classes are derived from the
      // image lists and the sign type from the gloss text.
      boolean rhEmpty = rhList.isEmpty();
      boolean lhEmpty = lhList.isEmpty();

      // Only the non-dominant slot has images. The gesture is one-handed, and its start/end class
      // comes from the first and last image of that list.
      if (rhEmpty && !lhEmpty) { // non-empty nd-hand
        properties.setTwoHanded(false);
        // isIdenticalStartEndHandshapes compares only the first and last IDs, so [A, B, A] counts
        // as the same start and end.
        boolean rIdentical = isIdenticalStartEndHandshapes(lhList);
        if (rIdentical) {
          properties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
        } else {
          properties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
        }
      } else if (!rhEmpty && lhEmpty) {
        // Only the dominant slot has images, so its list alone decides the start/end class.
        properties.setTwoHanded(false);
        boolean lIdentical = isIdenticalStartEndHandshapes(rhList);
        if (lIdentical) {
          properties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
        } else {
          properties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
        }
      } else if (!rhEmpty && !lhEmpty) { // both hands non-empty
        // Both slots have images. The gesture is two-handed and is classified as same or different
        // handshapes by comparing the two lists element by element.
        properties.setTwoHanded(true);
        // Example: dominant [A, B] against non-dominant [A, B] is identical, while [A, B] against
        // [A] is not, because the sizes differ.
        boolean isIdenticalDomNdom = isIdenticalHandshapes(rhList, lhList);
        if (isIdenticalDomNdom) { // alternating or the simultaneous 
          properties.setTwoHandedHandshapesClassification(GestureEntityProperties.SAME_HANDSHAPES_DOM_NDOM);
          // With the same handshapes on both hands, one start/end class is stored and it is taken
          // from the dominant list.
          boolean lIdentical = isIdenticalStartEndHandshapes(rhList);
          if (lIdentical) {
            properties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          } else {
            properties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          }
        } else { // different dom/non-dom
          // Different handshapes on each hand get separate start/end classes, one from each list.
          properties.setTwoHandedHandshapesClassification(GestureEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM);
          boolean isIdenticalNondom = isIdenticalStartEndHandshapes(lhList);
          if (isIdenticalNondom) {
            properties.setStartEndHandshapeNdomHand(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          } else {
            properties.setStartEndHandshapeNdomHand(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          }

          boolean isIdenticalDom = isIdenticalStartEndHandshapes(rhList);
          if (isIdenticalDom) {
            properties.setStartEndHandshapeDomHand(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          } else {
            properties.setStartEndHandshapeDomHand(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          }
        }

        // for gestures that are two-handed, enable the two-handed and domnondom controls
        // a regex check on the gesture text decides between 1h, 2h and 2h.alt signs
        properties.setTwoHandedEnabled(true);
        // The gesture text is read to refine handedness. Matching uses find(), which looks for the
        // pattern anywhere in the text, not only at its start.
        String gest = currentGestureEntity.getText();
        String handednessPattern = "(!)?" // possibly starts with ! for possible sign
            + "(neu:|([a-z_1-3][p:]))?" // possibly marks dominance
            + "((.)([12][h])(.))(alt.)?(.*)?"; // captures both 1h, 2h and 2h.alt and also 2 and 2.alt for compounds

        Pattern.compile(handednessPattern);
        // Example: "(2h)alt.TABLE" matches through "(2h)", where one character, then 2h, then one
        // more character fill the required group.
        Pattern handednessR = Pattern.compile(handednessPattern);
        Matcher handednessMatcher = handednessR.matcher(gest);
        // Only text containing such a marker can override the two-handed flag set from the images;
        // text without one keeps it.
        if (handednessMatcher.find()) {
          // if item found, check for 1h only
          String oneHandedPattern = "(!)?" // starts with pling for poss sign
              + "(neu:)?" // marker for neu Gloss field
              + "((1h)){1}" // 1h is required
              + "(.*)?"; // anything can come after
          Pattern oneHandedR = Pattern.compile(oneHandedPattern);
          Matcher oneHandedMatcher = oneHandedR.matcher(gest);
          // Any text containing 1h matches this pattern, so it forces one-handed even though both
          // hands have images.
          if (oneHandedMatcher.find()) {
            properties.setTwoHanded(false);
          } else {
            // Without 1h the gesture stays two-handed, and the alternating check follows.
            properties.setTwoHanded(true);
            // check if the alternating tag was used
            String twoHandedAltPattern = "(!)?" // pling for poss sign
                + "(neu:)?" // marker for neu Gloss field
                + "((2h).alt)" // note that this is required, the pattern matching sign will be checked before this
                + "(.*)?"; // stuff can come after
            Pattern twoHandedAltR = Pattern.compile(twoHandedAltPattern);
            Matcher twoHandedAltMatcher = twoHandedAltR.matcher(gest);
            // Example: in "(2h)alt.TABLE" the substring "2h)alt" supplies 2h, one character and
            // alt, so the classification becomes alternating same handshapes and replaces the one
            // chosen from the images.
            if (twoHandedAltMatcher.find()) {
              properties.setTwoHandedHandshapesClassification(GestureEntityProperties.ALTERNATING_SAME_HANDSHAPES_DOM_NDOM);
            }
          }
        }
      }

      // The sign-type checks below run for every gesture without a stored sign type, whatever the
      // handedness result above.
      String gest = currentGestureEntity.getText();

      String nameSignPattern = "(!)?" // starts with ! if any
          + "(neu:|([a-z_1-3][p:]))?" // detect if used neu: or if used a dominant/nondominant controller
          + "([(1h)][(2h)][(2h)alt.])?" // 1h or 2h or 2h.alt
          + "(ns-){1}" // mandatory to start with ns-
          + "(.*)?"; // anything can follow

      Pattern nameSignR = Pattern.compile(nameSignPattern);
      Matcher nameSignMatcher = nameSignR.matcher(gest);

      // The name-sign flag is set separately from the type chain that follows, so a gloss such as
      // "ns-CL:3" is marked as both a name sign and a classifier.
      if (nameSignMatcher.find()) {
        hshPanel.setNameSign(true);
      } else {
        hshPanel.setNameSign(false);
      }

      // The type checks form a chain in which the first match wins: fingerspelled, then loan,
      // classifier and quoted gesture, with lexical as the fallback. Example: "fs-BOB" stops at
      // fingerspelled.
      String fingerspelledPattern = "(!)?" // starts with ! if any
          + "(neu:|([a-z_1-3][p:]))?" // detect if used neu: or if used a dominant/nondominant controller
          + "([(1h)][(2h)][(2h)alt.])?" // 1h or 2h or 2h.alt
          + "(fs-){1}" // mandatory to start with fs-
          + "(.*)?"; // anything can follow

      Pattern fingerspelledR = Pattern.compile(fingerspelledPattern);
      Matcher fingerspelledMatcher = fingerspelledR.matcher(gest);

      if (fingerspelledMatcher.find()) {
        hshPanel.setFingerspelled(true);
      } else {

        // Reached only when no fs- marker was found. A # marks a loan sign, as in "#JOB".
        String loanSignPattern = "(!)?" // starts with ! if any
            + "(neu:|([a-z_1-3][p:]))?" // detect if used neu: or if used a dominant/nondominant controller
            + "([(1h)][(2h)][(2h)alt.])?" // 1h or 2h or 2h.alt
            + "(#){1}" // mandatory to start with #
            + "(.*)?"; // anything can follow

        Pattern loanSignR = Pattern.compile(loanSignPattern);
        Matcher loanSignMatcher = loanSignR.matcher(gest);

        if (loanSignMatcher.find()) {
          hshPanel.setLoan(true);
        } else {

          // The trailing $ means the classifier tag must be followed either by -, _ or : with the
          // rest of the text, or by nothing. "CL:3" and "DCL" match, but "CLOCK" does not, because
          // O follows CL.
          String classifierPattern = "(!)?" // starts with ! if any
              + "(neu:|([a-z_1-3][p:]))?" // detect if used neu: or if used a dominant/nondominant controller
              + "([(1h)][(2h)][(2h)alt.])?" // 1h or 2h or 2h.alt
              + "(ns-)?" // can have ns to name clfr
              + "((CL)|(DCL)|(LCL)|(SCL)|(BCL)|(BPCL)|(PCL)|(ICL)){1}" // mandatory to start with one of these
              + "([-_:].*)?$"; // end after either - or _ or : (captures digits, letters, etc.) or nothing

          Pattern classifierR = Pattern.compile(classifierPattern);
          Matcher classifierMatcher = classifierR.matcher(gest);

          if (classifierMatcher.find()) {
            hshPanel.setClassifier(true);
          } else {
            // A gloss with at least one character between double quotes, such as the word wave
            // written inside quotes, marks a gesture.
            String gesturePattern = "(!)?" // starts with ! if any
                + "(neu:|([a-z_1-3][p:]))?" // detect if used neu: or if used a dominant/nondominant controller
                + "([(1h)][(2h)][(2h)alt.])?" // 1h or 2h or 2h.alt
                + "(ns-)?" // can have ns to name clfr
                + "((\"){1}" // opening double quote mark
                + "(.){1,}" // at least one character inside quotes but 1+
                + "(\"){1})" // closing double quote mark
                + "(.*)?"; // finally anything can follow in the text

            Pattern gestureR = Pattern.compile(gesturePattern);
            Matcher gestureMatcher = gestureR.matcher(gest);

            if (gestureMatcher.find()) {
              hshPanel.setGesture(true);
            } else {
              // Text that matches none of the patterns is classified as lexical.
              hshPanel.setLexical(true);
              if (fieldID.equalsIgnoreCase("27001")) {
                GestureFieldWrapper ndWrp = (GestureFieldWrapper) collection.getFieldWrapperWithFieldID("27002");
              } else {
                GestureFieldWrapper fieldWrapperWithFieldID = (GestureFieldWrapper) collection.getFieldWrapperWithFieldID("27001");
              }
            }
          }
        }
      }
    } else {

      // A stored sign type takes precedence: the saved flags are copied to the panel and the text
      // is not examined.
      hshPanel.setFingerspelled(properties.isFingerspelled());
      hshPanel.setLoan(properties.isLoan());
      hshPanel.setNumber(properties.isNumber());
      hshPanel.setLexical(properties.isLexical());
      hshPanel.setClassifier(properties.isClassifier());
      hshPanel.setGesture(properties.isGesture());
      hshPanel.setNameSign(properties.isNameSign());

      // check whether the other hand's field is free for this interval
      GestureFieldWrapper ndWrp;
      // The other hand's gesture field is looked up to decide whether the two-handed option may be
      // offered.
      if (fieldID.equalsIgnoreCase("27001")) {
        ndWrp = (GestureFieldWrapper) collection.getFieldWrapperWithFieldID("27002");
      } else {
        ndWrp = (GestureFieldWrapper) collection.getFieldWrapperWithFieldID("27001");
      }

      NonManualField ndField = (NonManualField) ndWrp.getField();
      // Two-handed is allowed when the other hand's field has nothing in this entity's interval.
      // It is also allowed when the entity stored under this gesture's corresponding ID is found
      // in that field.
      boolean isPossibleToAddEvent = ndField.isIntervalEmpty(currentGestureEntity.interval());

      if (!isPossibleToAddEvent) {
        String correspondingID = currentGestureEntity.getCorrespondingGestureEntityID();
        EventsEntity correspondingEntity = ndField.getEntity(correspondingID);
        if (correspondingEntity != null) {
          isPossibleToAddEvent = true;
        }
      }

      properties.setTwoHandedEnabled(isPossibleToAddEvent);
    }

    // Set only after all derivation steps, so the bean carries the final flags when the panels
    // refresh below.
    hshFormBean.setGestureEntityProperties(properties);

    if (hshPanel != null) {
      hshPanel.update();
    }

    if (gstPanel != null) {
      gstPanel.update();
    }

    // Sign bank controls
    checkSignTypeAndUpdateSignBankFunctionality();

    // Building loadedProperties information   
    // Gloss field
    loadedProperties.setGestText(gestureLbField.getText().trim());

    // gesture type extended
    loadedProperties.setFingerspelled(hshPanel.isFingerspelled());
    // The snapshot reads the sign-type flags back from hshPanel after it has refreshed, so
    // isChanged() compares against what the panel showed.
    loadedProperties.setLoan(hshPanel.isLoan());
    loadedProperties.setNumber(hshPanel.isNumber());
    loadedProperties.setLexical(hshPanel.isLexical());
    loadedProperties.setClassifier(hshPanel.isClassifier());
    loadedProperties.setGesture(hshPanel.isGesture());
    loadedProperties.setNameSign(hshPanel.isNameSign());

    // properties
    loadedProperties.setTwoHanded(properties.isTwoHanded());
    // Handedness flags come from the properties object as adjusted above, including any override
    // from the gloss text.
    loadedProperties.setMarkedNumberOfHands(properties.isMarkedNumberOfHands());
    loadedProperties.setPassiveBaseArm(properties.isPassiveBaseArm());

    loadedProperties.setOneFrameGesture(properties.isOneFrameGesture());

    if (hshPanel != null) {
      // The start/end and dom/non-dom classifications are read from the panel's current
      // selections, so later changes to those selections count as edits.
      loadedProperties.setSameDifStartEndHandshapes(hshPanel.getSelectedSameDifStartEndHandshapes());
      loadedProperties.setSameDIfferentDomNdomHandshapes(hshPanel.getSelectedSameDifDomNdomHandshapes());
      loadedProperties.setSameDifStartEndHandshapesL(hshPanel.getSelectedSameDifStartEndHandshapesNdom());
      loadedProperties.setSameDifStartEndHandshapesR(hshPanel.getSelectedSameDifStartEndHandshapesDom());
    }

    // The snapshot stores the bean's dominant-slot lists under the right-hand names and the
    // non-dominant-slot lists under the left-hand names, and isChanged() reads them back under the
    // same names.
    loadedProperties.setRightHandSelectedHandshapes(hshFormBean.getSelectedDomHandShapeImages());
    loadedProperties.setLeftHandSelectedHandshapes(hshFormBean.getSelectedNdomHandShapeImages());
    loadedProperties.setRightHandSelectedOrientations(hshFormBean.getSelectedDomOrientationImages());
    loadedProperties.setLeftHandSelectedOrientations(hshFormBean.getSelectedNdomOrientationImages());
    // The gesture type entity is kept so that isChanged() can tell whether a type entity was
    // added, removed or replaced.
    loadedProperties.setGestureTypeEntity(currentGestureEntity.getDependentGestureTypeEntity());

    // Each reload returns to the Hands tab. On the first load, from the constructor, the tabs do
    // not exist yet.
    if (tabbedPane != null) {
      showTab(TAB_HANDSHAPES);
    }

    revalidate();
    // Repacking lets the dialog resize to fit the reloaded content.
    parent.pack();
  }

  /**
   * Returns null until an update() has found a selected entity.
   */
  public GestureHandShapeFormBean getGestureHandShapeFormBean() {
    return hshFormBean;
  }

  /**
   * The lists match only when their sizes are equal and the field value IDs are equal, ignoring
   * case, at every position. Two empty lists count as identical.
   */
  private boolean isIdenticalHandshapes(ArrayList<HandShapeImage> rhList, ArrayList<HandShapeImage> lhList) {
    if (rhList.size() == lhList.size()) {
      for (int i = 0; i < rhList.size(); i++) {
        HandShapeImage rImg = rhList.get(i);
        HandShapeImage lImg = lhList.get(i);

        String rId = rImg.getSS3FieldValue().getId();
        String lId = lImg.getSS3FieldValue().getId();

        // A single differing position decides the result; the rest of the list is not examined.
        if (!rId.equalsIgnoreCase(lId)) {
          return false;
        }
      }

      return true;
    }

    return false;
  }

  /**
   * An empty list counts as the same start and end, and so does a single image, because it is
   * compared with itself. Example: [A, B, A] gives true and [A, B] gives false.
   */
  private boolean isIdenticalStartEndHandshapes(ArrayList<HandShapeImage> list) {
    if (list.isEmpty()) {
      return true;
    }
    HandShapeImage fImg = list.get(0);
    HandShapeImage lImg = list.get(list.size() - 1);

    String rId = fImg.getSS3FieldValue().getId();
    String lId = lImg.getSS3FieldValue().getId();

    return rId.equalsIgnoreCase(lId);
  }

  /**
   * Lays out four rows: the gloss label and field; the gesture number field with the show-all
   * checkbox; the primary entry with the two sign bank buttons; and the dominant-hand radios with
   * the incomplete checkbox. One GridBagConstraints object is reused, so each setting carries over
   * to later cells until it is reassigned.
   */
  private JPanel createGesturePanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    Insets zeroInsets = new Insets(0, 0, 0, 0);
    // An 80-pixel left inset moves the input column away from the labels.
    Insets insets = new Insets(0, 80, 0, 0);
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;

    panel.add(gestureLb, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = insets;
    // The gloss field spans three columns, reaching the right edge of the grid used by the rows
    // below.
    c.gridwidth = 3;

    // gesture(1 x 3)
    panel.add(gestureLbField, c);

    c.gridx = 0;
    c.gridy++;

    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.insets = zeroInsets;
    c.gridwidth = 1;
    panel.add(uniqueNumberLb, c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = 1;
    c.insets = insets;
    panel.add(uniqueNumberField, c);
    c.gridx++;
    c.insets = zeroInsets;
    // The checkbox spans the two remaining columns of the number row.
    c.gridwidth = 2;
    panel.add(showAllUniqueNumbersCheckbox, c);

    c.gridx = 0;
    c.gridy++;
    // Width goes back to one column, but weightx stays at 1 from the number field, so the primary
    // entry label and field share the extra width.
    c.gridwidth = 1;
    panel.add(primaryEntryLb, c);
    c.gridx++;
    c.insets = insets;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(primaryEntryField, c);
    c.gridx++;

    // The buttons take no extra width and no fill, and they sit without the inset.
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.insets = zeroInsets;
    panel.add(searchSignBank, c);
    c.gridx++;
    panel.add(addNewSign, c);

    c.gridx = 0;
    c.gridy++;
    panel.add(domHandLbl, c);
    c.gridx++;
    // In the dominant-hand row, the Right radio uses the same 80-pixel indent and the Left radio a
    // 15-pixel right gap. The centred anchor set for it also applies to the incomplete checkbox.
    c.insets = new Insets(0, 80, 0, 0);
    panel.add(domHandR, c);
    c.gridx++;
    c.insets = new Insets(0, 0, 0, 15);
    c.anchor = GridBagConstraints.CENTER;
    panel.add(domHandL, c);
    c.gridx++;
    c.insets = zeroInsets;
    panel.add(incompleteCheckbox, c);

    panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    return panel;
  }

  /**
   * Builds the bottom strip with Cancel and Enter. Some constraints are set more than once; the
   * values in effect when the button panel is added are anchor SOUTH, horizontal fill, a 15-pixel
   * top inset and REMAINDER width.
   */
  private JPanel createPosPanel() {
    /*Create position panel*/
    JPanel panel = new JPanel();

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 0, 10, 0);

    ButtonPanel buttonPanel = new ButtonPanel();
    buttonPanel.add(cancel);
    buttonPanel.add(enter);
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.insets = new Insets(15, 0, 0, 0);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    panel.add(buttonPanel, gbc);

    return panel;
  }

  /**
   * Wraps the tabs: Hands holds hshPanel at index 0 and Gesture Type holds gstPanel. Each call
   * creates a new JTabbedPane and stores it in tabbedPane.
   */
  private JPanel createCenterPanel() {
    JPanel panel = new JPanel();
    tabbedPane = new JTabbedPane();
    tabbedPane.addTab("Hands", hshPanel);
    tabbedPane.addTab("Gesture Type", gstPanel);
    tabbedPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {

      }
    });
    panel.setLayout(new BorderLayout());
    panel.add(tabbedPane, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Puts the gesture fields at the top, the tabs in the centre with a 600 by 500 minimum and
   * preferred size, and the buttons at the bottom, with a 10-pixel vertical gap between regions.
   */
  private void initUI() {
    JPanel gestPanel = createGesturePanel();
    JPanel posPanel = createPosPanel();
    JPanel cPanel = createCenterPanel();

    setLayout(new BorderLayout(0, 10));
    add(gestPanel, BorderLayout.NORTH);
    Dimension size = new Dimension(600, 500);
    cPanel.setMinimumSize(size);
    cPanel.setPreferredSize(size);
    add(cPanel, BorderLayout.CENTER);
    add(posPanel, BorderLayout.SOUTH);
  }

  @Override
  public void itemStateChanged(ItemEvent event) {
    // Rebuilds the whole layout on any item event. Because createCenterPanel() makes a new tabbed
    // pane, the first tab becomes the selected one again.
    removeAll();
    initUI();
    revalidate();
    parent.pack();
  }

  /**
   * Check if any changes made after initial object loaded
   *
   * @return flag
   */
  public boolean isChanged() {
    /*
     Compare objects 
     1) Name Label
     2) Gesture handshape panel => handedness, handshape classifications, handshapes and orientations
     */

    // Gloss (name label field) changed event
    String gestText = gestureLbField.getText().trim();
    // The gloss comparison trims the text and ignores case, so changing "book" to " BOOK" is not
    // counted as a change.
    if (!gestText.equalsIgnoreCase(loadedProperties.getGestText())) {
      return true;
    }

    // Handedness is compared with the two-handed flag that the snapshot took from the entity
    // properties.
    if (hshPanel.isTwoHandedSelected() != loadedProperties.isTwoHanded()) {
      return true;
    }

    DomNdomHandshapesType sameDifHandshapes = hshPanel.getSelectedSameDifDomNdomHandshapes();
    StartEndHandshapesType sameDifStartEndHandshapes = hshPanel.getSelectedSameDifStartEndHandshapes();
    StartEndHandshapesType sameDifStartEndHandshapesL = hshPanel.getSelectedSameDifStartEndHandshapesNdom();
    StartEndHandshapesType sameDifStartEndHandshapesR = hshPanel.getSelectedSameDifStartEndHandshapesDom();

    DomNdomHandshapesType loadedSameDifHandshapes = loadedProperties.getSameDIfferentDomNdomHandshapes();
    StartEndHandshapesType loadedSameDifStartEndHandshapes = loadedProperties.getSameDifStartEndHandshapes();
    StartEndHandshapesType loadedSameDifStartEndHandshapesR = loadedProperties.getSameDifStartEndHandshapesR();
    StartEndHandshapesType loadedSameDifStartEndHandshapesL = loadedProperties.getSameDifStartEndHandshapesL();

    // The classification selections are compared by reference, so any different selected value,
    // including a change to or from null, counts as a change.
    if (sameDifHandshapes != loadedSameDifHandshapes) {
      return true;
    }

    if (sameDifStartEndHandshapes != loadedSameDifStartEndHandshapes) {
      return true;
    }

    if (sameDifStartEndHandshapesL != loadedSameDifStartEndHandshapesL) {
      return true;
    }

    if (sameDifStartEndHandshapesR != loadedSameDifStartEndHandshapesR) {
      return true;
    }

    // Handshapes/orientations
    ArrayList<HandShapeImage> selLeftHandShapes = hshPanel.getSelectedNdomHandshapesPane().getHandshapes();
    // Selected images come from the panel's panes: the left names read the non-dominant pane and
    // the right names the dominant pane, matching how update() filled the snapshot.
    ArrayList<HandShapeImage> selRightHandShapes = hshPanel.getSelectedDomHandshapesPane().getHandshapes();

    ArrayList<HandShapeImage> loadedLeftHandShapes = loadedProperties.getLeftHandSelectedHandshapes();
    ArrayList<HandShapeImage> loadedRightHandShapes = loadedProperties.getRightHandSelectedHandshapes();

    ArrayList<OrientationImage> selLeftOrientations = hshPanel.getSelectedNdomHandshapesPane().getOrientations();
    ArrayList<OrientationImage> selRightOrientations = hshPanel.getSelectedDomHandshapesPane().getOrientations();

    ArrayList<OrientationImage> loadedLeftOrientations = loadedProperties.getLeftHandSelectedOrientations();
    ArrayList<OrientationImage> loadedRightOrientations = loadedProperties.getRightHandSelectedOrientations();

    // Compare if not same count
    if (selLeftHandShapes.isEmpty() != loadedLeftHandShapes.isEmpty()) {
      // Emptiness is compared first, so a hand that gains its first image or loses its last one is
      // caught before sizes or IDs are examined.
      return true;
    }

    if (selRightHandShapes.isEmpty() != loadedRightHandShapes.isEmpty()) {
      return true;
    }

    if (selLeftOrientations.isEmpty() != loadedLeftOrientations.isEmpty()) {
      return true;
    }

    if (selRightOrientations.isEmpty() != loadedRightOrientations.isEmpty()) {
      return true;
    }

    /**
     * If contain any orientation/handshape image compare every element
     */
    // RIGHT hand
    // Compare if selected by a signer 2 items while loaded object contain only 1
    int loadedRHsSize = loadedRightHandShapes.size();
    // Sizes may differ in one case only, when two loaded images have become one selected image
    // with the same ID. Example: loaded [A, A] and selected [A] is not a change; loaded [A, B]
    // against [A], or loaded [A] against [A, A], is.
    int rHsSize = selRightHandShapes.size();
    if (loadedRHsSize != rHsSize) {
      if (loadedRHsSize == 2 && rHsSize == 1) { // additional check for limiting checking if start/end frame are the same handshape
        HandShapeImage rLoadedFirst = loadedRightHandShapes.get(0);
        HandShapeImage rLoadedSecond = loadedRightHandShapes.get(1);
        HandShapeImage rHandShape = selRightHandShapes.get(0);

        String rLoadedFirstId = rLoadedFirst.getSS3FieldValue().getId();
        String rLoadedSecondId = rLoadedSecond.getSS3FieldValue().getId();

        if (!rLoadedFirstId.equalsIgnoreCase(rLoadedSecondId)) {
          return true;
        }

        String rHandShapeID = rHandShape.getSS3FieldValue().getId();
        if (!(rLoadedFirstId.equalsIgnoreCase(rHandShapeID))) {
          return true;
        }
      } else {
        return true;
      }
    }

    int i = 0;
    // Compares position by position. The size rules above leave either equal sizes or one selected
    // image against two loaded ones, so get(i) stays inside the loaded list.
    for (HandShapeImage rHandShape : selRightHandShapes) {
      HandShapeImage loadedRHandShape = loadedRightHandShapes.get(i);

      String rhShapeID = rHandShape.getSS3FieldValue().getId();
      String rhShapeID1 = loadedRHandShape.getSS3FieldValue().getId();

      if (!(rhShapeID.equalsIgnoreCase(rhShapeID1))) {
        return true;
      }

      i++;
    }

    // LEFT hand
    int loadedLHsSize = loadedLeftHandShapes.size();
    // The left-hand handshapes and then both orientation lists follow the same rules as the
    // right-hand handshapes.
    int lHsSize = selLeftHandShapes.size();
    if (loadedLHsSize != lHsSize) {
      if (loadedLHsSize == 2 && lHsSize == 1) { // additional check for limiting checking if start/end frame are the same handshape
        HandShapeImage lLoadedFirst = loadedLeftHandShapes.get(0);
        HandShapeImage lLoadedSecond = loadedLeftHandShapes.get(1);
        HandShapeImage lHandShape = selLeftHandShapes.get(0);

        String lLoadedFirstId = lLoadedFirst.getSS3FieldValue().getId();
        String lLoadedSecondId = lLoadedSecond.getSS3FieldValue().getId();

        if (!lLoadedFirstId.equalsIgnoreCase(lLoadedSecondId)) {
          return true;
        }

        String lHandShapeID = lHandShape.getSS3FieldValue().getId();
        if (!(lLoadedFirstId.equalsIgnoreCase(lHandShapeID))) {
          return true;
        }
      } else {
        return true;
      }
    }

    int j = 0;
    for (HandShapeImage lHandShape : selLeftHandShapes) {
      HandShapeImage loadedLHandShape = loadedLeftHandShapes.get(j);

      String lhShapeID = lHandShape.getSS3FieldValue().getId();
      String lhShapeID1 = loadedLHandShape.getSS3FieldValue().getId();

      if (!(lhShapeID.equalsIgnoreCase(lhShapeID1))) {
        return true;
      }

      j++;
    }

    // ORIENTATION FIELDS
    // RIGHT hand
    // Compare if selected by a signer 2 items while loaded object contain only 1
    int loadedROSize = loadedRightOrientations.size();
    int rOSize = selRightOrientations.size();
    if (loadedROSize != rOSize) {
      if (loadedROSize == 2 && rOSize == 1) { // additional check for limiting checking if start/end frame are the same orientation
        OrientationImage rLoadedFirst = loadedRightOrientations.get(0);
        OrientationImage rLoadedSecond = loadedRightOrientations.get(1);
        OrientationImage rOrientation = selRightOrientations.get(0);

        String rLoadedFirstId = rLoadedFirst.getSS3FieldValue().getId();
        String rLoadedSecondId = rLoadedSecond.getSS3FieldValue().getId();

        if (!rLoadedFirstId.equalsIgnoreCase(rLoadedSecondId)) {
          return true;
        }

        String rOrientationID = rOrientation.getSS3FieldValue().getId();
        if (!(rLoadedFirstId.equalsIgnoreCase(rOrientationID))) {
          return true;
        }
      } else {
        return true;
      }
    }

    i = 0;
    for (OrientationImage rOrientation : selRightOrientations) {
      OrientationImage loadedROrientation = loadedRightOrientations.get(i);

      String rhOrientationID = rOrientation.getSS3FieldValue().getId();
      String rhOrientationID1 = loadedROrientation.getSS3FieldValue().getId();

      if (!(rhOrientationID.equalsIgnoreCase(rhOrientationID1))) {
        return true;
      }

      i++;
    }

    // LEFT hand
    int loadedLOSize = loadedLeftOrientations.size();
    int lOSize = selLeftOrientations.size();
    if (loadedLOSize != lOSize) {
      if (loadedLOSize == 2 && lOSize == 1) { // additional check for limiting checking if start/end frame are the same orientation
        OrientationImage lLoadedFirst = loadedLeftOrientations.get(0);
        OrientationImage lLoadedSecond = loadedLeftOrientations.get(1);
        OrientationImage lOrientation = selLeftOrientations.get(0);

        String lLoadedFirstId = lLoadedFirst.getSS3FieldValue().getId();
        String lLoadedSecondId = lLoadedSecond.getSS3FieldValue().getId();

        if (!lLoadedFirstId.equalsIgnoreCase(lLoadedSecondId)) {
          return true;
        }

        String lOrientationID = lOrientation.getSS3FieldValue().getId();
        if (!lLoadedFirstId.equalsIgnoreCase(lOrientationID)) {
          return true;
        }
      } else {
        return true;
      }
    }

    j = 0;
    for (OrientationImage lOrientation : selLeftOrientations) {
      OrientationImage loadedLOrientation = loadedLeftOrientations.get(j);

      String lhOrienationID = lOrientation.getSS3FieldValue().getId();
      String lhOrientationID1 = loadedLOrientation.getSS3FieldValue().getId();

      if (!(lhOrienationID.equalsIgnoreCase(lhOrientationID1))) {
        return true;
      }

      j++;
    }

    // A gesture type entity counts as changed when one was loaded and the current one is not equal
    // to it, or when none was loaded and one exists now.
    GestureTypeEntity oldGestureTypeEntity = loadedProperties.getGestureTypeEntity();
    GestureTypeEntity currentGestureTypeEntity = currentGestureEntity.getDependentGestureTypeEntity();

    if (oldGestureTypeEntity != null) {
      if (!oldGestureTypeEntity.equals(currentGestureTypeEntity)) {
        return true;
      }
    } else if (currentGestureTypeEntity != null) {
      return true;
    }

    // Reaching this point means that no tracked value differs from the snapshot.
    return false;
  }

  /**
   * Saves without sign bank data and returns the result of updateChanges(); when that result is
   * false, actionPerformed() keeps the dialog open.
   */
  public boolean saveChanges() {
    boolean success = updateChanges();
    return success;
  }

  /**
   * Records the chosen sign bank variant and its default occurrence on the edited entity and on
   * its opposite-hand entity, marks whether the current annotation differs from that occurrence,
   * and then saves through updateChanges(). It returns true whatever updateChanges() reports.
   */
  public boolean saveChanges(SignBankVariant variant) {
    MediaToolBar mediaToolBar = SS3Singleton.getMediaToolBar(null);
    GestureEventsEntity sEntity = (GestureEventsEntity) mediaToolBar.selectedEntity();
    // Falls back to the gesture field's selected entity when the toolbar has no selection.
    if (sEntity == null) {
      sEntity = wrapper.getGestureField().getGestureEventsEntityCollection().getSelectedEntity();
    }

    GestureEntityProperties properties = sEntity.getGestureEntityProperties();
    properties.setVerifiedFromSignBank(true);

    // Set main and occurrence IDs and source resource
    SignBankOccurrence defaultOccurrence = variant.getDefaultOccurrence();

    // The resource file name, variant ID and occurrence ID are copied from the occurrence as they
    // are.
    String sourceResource = defaultOccurrence.getSIgnBankResourceFileName();
    properties.setSourceResource(sourceResource);
    String mainGestureID = "";
    String variantID = variant.getVariantID();
    String occurrenceID = defaultOccurrence.getOccurrenceID();
    properties.setMainGestureID(mainGestureID);
    properties.setVariantID(variantID);
    properties.setOccurrenceID(occurrenceID);

    // Check information differing from Sign occurrence
    boolean differingFromOccurrence = false;
    ArrayList<HandShapeImage> domImages;
    ArrayList<HandShapeImage> nondomImages;
    // domImages follows dominantHand: it is the dominant pane when dominantHand is "R" and the
    // non-dominant pane otherwise, with nondomImages taking the other pane.
    if (isDominantHandRight()) {
      domImages = hshPanel.getSelectedDomHandshapesPane().getHandshapes();
      nondomImages = hshPanel.getSelectedNdomHandshapesPane().getHandshapes();
    } else {
      domImages = hshPanel.getSelectedNdomHandshapesPane().getHandshapes();
      nondomImages = hshPanel.getSelectedDomHandshapesPane().getHandshapes();
    }

    int domImagesSize = domImages.size();
    int nondomImagesSize = nondomImages.size();

    String domStartHS = null;
    String nondomStartHS = null;
    String domEndHS = null;
    String nondomEndHS = null;

    // Start and end handshapes are the labels of the first and last images, so a single image
    // serves as both the start and the end.
    if (domImagesSize > 0) {
      domStartHS = domImages.get(0).getSS3FieldValue().getLabel();
      domEndHS = domImages.get(domImagesSize - 1).getSS3FieldValue().getLabel();
    }
    if (nondomImagesSize > 0) {
      nondomStartHS = nondomImages.get(0).getSS3FieldValue().getLabel();
      nondomEndHS = nondomImages.get(nondomImagesSize - 1).getSS3FieldValue().getLabel();
    }

    // The occurrence's handshape fields are labels, compared here with the selected image labels
    // using exact, case-sensitive equals.
    String occDomStartHS = defaultOccurrence.getDomStartHS();
    String occNondomStartHS = defaultOccurrence.getNondomStartHS();
    String occDomEndHS = defaultOccurrence.getDomEndHS();
    String occNondomEndHS = defaultOccurrence.getNondomEndHS();

    // Compare handedness
    String occLeftRightHS = defaultOccurrence.getLeftRightHS();
    String occStartEndHS = defaultOccurrence.getStartEndHS(); // same/diff start end handshape
    String occStartEndLeftHS = defaultOccurrence.getStartEndLeftHS(); // same/diff start end nondom handshape
    String occStartEndRightHS = defaultOccurrence.getStartEndRightHS(); // same/diff start end dom handshape
    boolean occTwoHanded = defaultOccurrence.isTwoHanded();
    boolean occMarkedHands = defaultOccurrence.isMarkedHands();
    boolean occPassiveBaseArm = defaultOccurrence.isPassiveBaseArm();
    String occSignType = defaultOccurrence.getSignType();

    // Each comparison runs only when both sides have a value, so a missing handshape on either
    // side never marks a difference.
    if (occDomStartHS != null && domStartHS != null) {
      if (!(occDomStartHS.equals(domStartHS))) {
        differingFromOccurrence = true;
      }
    }
    if (occNondomStartHS != null && nondomStartHS != null) {
      if (!(occNondomStartHS.equals(nondomStartHS))) {
        differingFromOccurrence = true;
      }
    }
    if (occDomEndHS != null && domEndHS != null) {
      if (!occDomEndHS.equals(domEndHS)) {
        differingFromOccurrence = true;
      }
    }
    if (occNondomEndHS != null && nondomEndHS != null) {
      if (!(occNondomEndHS.equals(nondomEndHS))) {
        differingFromOccurrence = true;
      }
    }

    // The panel's classification selections and flags are read once here and compared below with
    // the occurrence's SAME and DIFFERENT strings and its boolean flags.
    DomNdomHandshapesType domNdomHS = hshPanel.getSelectedSameDifDomNdomHandshapes();
    StartEndHandshapesType startEndHS = hshPanel.getSelectedSameDifStartEndHandshapes();
    StartEndHandshapesType startEndLeftHS = hshPanel.getSelectedSameDifStartEndHandshapesNdom();
    StartEndHandshapesType startEndRightHS = hshPanel.getSelectedSameDifStartEndHandshapesDom();

    boolean twoHanded = hshPanel.isTwoHandedSelected();
    boolean markedHands = hshPanel.isMarkedNumberOfHands();
    boolean passiveBaseArm = hshPanel.isPassiveBaseArm();

    // Later checks overwrite earlier ones, so if several type flags are set the last one in this
    // order wins. With none set, signType stays null, which the equals() below never matches.
    String signType = null;
    if (hshPanel.isLexical()) {
      signType = "LEXICAL";
    }
    if (hshPanel.isFingerspelled()) {
      signType = "FINGERSPELLED";
    }
    if (hshPanel.isLoan()) {
      signType = "LOAN";
    }
    if (hshPanel.isNumber()) {
      signType = "NUMBER";
    }
    if (hshPanel.isClassifier()) {
      signType = "CLASSIFER";
    }
    if (hshPanel.isGesture()) {
      signType = "GESTURE";
    }

    // Check handshape type
    if (occLeftRightHS != null) {
      // A SAME or DIFFERENT dom/non-dom value on the occurrence that disagrees with the panel's
      // selection marks a difference; any other occurrence value is not compared.
      if (occLeftRightHS.equals("SAME") && domNdomHS != DomNdomHandshapesType.SAME) {
        differingFromOccurrence = true;
        if (occStartEndHS != null) {
          if (occStartEndHS.equals("SAME") && startEndHS != StartEndHandshapesType.SAME) {
            differingFromOccurrence = true;
          } else if (occStartEndHS.equals("DIFFERENT") && startEndHS != StartEndHandshapesType.DIFFERENT) {
            differingFromOccurrence = true;
          }
        }
      } else if (occLeftRightHS.equals("DIFFERENT") && domNdomHS != DomNdomHandshapesType.DIFFERENT) {
        differingFromOccurrence = true;
        if (occStartEndLeftHS != null) {
          if (occStartEndLeftHS.equals("SAME") && startEndLeftHS != StartEndHandshapesType.SAME) {
            differingFromOccurrence = true;
          } else if (occStartEndLeftHS.equals("DIFFERENT") && startEndLeftHS != StartEndHandshapesType.DIFFERENT) {
            differingFromOccurrence = true;
          }
        }
        if (occStartEndRightHS != null) {
          if (occStartEndRightHS.equals("SAME") && startEndRightHS != StartEndHandshapesType.SAME) {
            differingFromOccurrence = true;
          } else if (occStartEndRightHS.equals("DIFFERENT") && startEndRightHS != StartEndHandshapesType.DIFFERENT) {
            differingFromOccurrence = true;
          }
        }
      }
    }

    // Two-handedness, marked number of hands and passive base arm must each equal the occurrence's
    // flag.
    if (occTwoHanded != twoHanded) {
      differingFromOccurrence = true;
    }

    if (occMarkedHands != markedHands) {
      differingFromOccurrence = true;
    }

    if (occPassiveBaseArm != passiveBaseArm) {
      differingFromOccurrence = true;
    }

    if (!(occSignType.equals(signType))) {
      differingFromOccurrence = true;
    }

    properties.setDifferingFromOccurrence(differingFromOccurrence);

    GestureEventsEntity dependentEntity = sEntity.getDependentGestureEntity();
    // The opposite-hand entity gets the same sign bank fields and the same differing flag, so both
    // hands carry the same verification data.
    if (dependentEntity != null) {
      GestureEntityProperties dependentProperties = dependentEntity.getGestureEntityProperties();
      dependentProperties.setVerifiedFromSignBank(true);
      dependentProperties.setSourceResource(sourceResource);
      dependentProperties.setDifferingFromOccurrence(differingFromOccurrence);
      dependentProperties.setMainGestureID(mainGestureID);
      dependentProperties.setVariantID(variantID);
      dependentProperties.setOccurrenceID(occurrenceID);
    }

    updateChanges();
    return true;

  }

  /**
   * Modifies the current GestureEventsEntity and the related entities according to user input.
   *
   * @return true if successfully updated, false otherwise
   */
  protected boolean updateChanges() {
    //this is the MediaToolBar in the InTimeLine/SignStream pair corresponding to the focus segment (that one last interacted with)
    MediaToolBar mediaToolBar = SS3Singleton.getMediaToolBar(null);

    // depending on how this dialog was opened, the current entity
    // might not be populated yet
    if (currentGestureEntity == null) {
      // Resolves the entity from the gesture field's selection and works out handedness by
      // scanning the segment of every parent entity. Any participant whose dominant hand is not
      // right makes the result left-handed.
      currentGestureEntity = wrapper.getGestureField().getGestureEventsEntityCollection().getSelectedEntity();
      boolean rightHanded = true;

      ArrayList<PresentationEventsEntity> parentEntities = currentGestureEntity.getParentEntities();
      for (PresentationEventsEntity parentEntity : parentEntities) {
        // get gloss window item, its partition and segment
        // get participant
        SS3GlossWindowItem windowItem = parentEntity.getSS3GlossWindowItem();
        // The partition is found by the window item's partition label, and the segment inside it
        // by the item's segment label.
        SS3TemporalPartition partition = currentGestureEntity.getSignStreamSegmentPanel().
            getSS3Database().getSS3GlossWindow().
            getTemporalPartitionByLabel(windowItem.getPartitionLabel());

        SS3GlossWindowSegment segment = partition.getTemporalPartitionSegmentByLabel(windowItem.getSegmentLabel());
        // A segment without a participant leaves the default of right-handed.
        if (segment.getParticipant() != null && !segment.getParticipant().isDominantHandRight()) {
          rightHanded = false;
        }
      }

      currentPartipantRightHanded = rightHanded;
    }

    // Gesture unique number (null or blank input fails to parse and is reported)
    String potentialUniqueNumberStr = uniqueNumberField.getText();
    // Example: "7" parses to 7 and passes. "0" and "-3" fail the range check, and " 7" with a
    // leading space fails to parse, because Integer.parseInt does not trim.
    int potentialUniqueNumber = 0;
    try {
      potentialUniqueNumber = Integer.parseInt(potentialUniqueNumberStr);
    } catch (NumberFormatException ex) {
      SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GESTURE_UNIQUE_NUMBER_NOT_NULL_POSITIVE);
      return false;
    }

    if (potentialUniqueNumber < 1) {
      SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GESTURE_UNIQUE_NUMBER_NOT_NULL_POSITIVE);
      return false;
    }

    // The segment assigns the number and returns false on a collision. The save then stops before
    // any classification, text or entity is written.
    boolean success = currentGlossWindowSegment.setGestureUniqueNumber(currentGestureEntity, potentialUniqueNumber);
    if (!success) {
      SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GESTURE_UNIQUE_NUMBER_COLLISION);
      return false;
    }

    /**
     * There can be only TWO chained gesture entities
     *
     * Retrieving corresponding gesture (could be null), dominant = currentGestureEntity, nondominate = depGestEntity
     */
    GestureEventsEntity depGestEntity = currentGestureEntity.getDependentGestureEntity();
    // The entity's text value event carries the GestureClassifications object that the next steps
    // fill in.
    GestureEvent selectedTextEvent = (GestureEvent) currentGestureEntity.getTextValue();
    GestureClassifications gestClassification = selectedTextEvent.getGestureClassifications();
    GestureEntityProperties properties = currentGestureEntity.getGestureEntityProperties();

    // Gesture type
    if (hshPanel.isFingerspelled()) {
      // The first selected type in this order sets the classification code: fingerspelled 0, loan
      // 1, number 5, lexical 2, classifier 3, gesture 4. With no type selected, the code stays as
      // it was.
      gestClassification.setSignClassifications(0);
    } else if (hshPanel.isLoan()) {
      gestClassification.setSignClassifications(1);
    } else if (hshPanel.isNumber()) {
      gestClassification.setSignClassifications(5);
    } else if (hshPanel.isLexical()) {
      gestClassification.setSignClassifications(2);
    } else if (hshPanel.isClassifier()) {
      gestClassification.setSignClassifications(3);
    } else if (hshPanel.isGesture()) {
      gestClassification.setSignClassifications(4);
    }

    gestClassification.setNameSign(hshPanel.isNameSign());
    // The one-frame flag comes from the panel and goes to both the classification and the
    // properties, replacing the value update() derived from the start and end times.
    gestClassification.setOneFrameGesture(hshPanel.isOneFrameGloss());
    // handling domNdom handedness
    gestClassification.setPassiveBaseArm(hshPanel.isPassiveBaseArm());
    gestClassification.setMarkedNamberOfHands(hshPanel.isMarkedNumberOfHands());
    properties.setOneFrameGesture(hshPanel.isOneFrameGloss());
    currentGestureEntity.setIncompleteGesture(incompleteCheckbox.isSelected());
    currentGlossWindowSegment.setShowAllGestureCounters(showAllUniqueNumbersCheckbox.isSelected());
    currentGlossWindowSegment.showAllGestureCounters();

    /**
     * @Mode : DOM or NONDOM = current tier, (another) anotherDomNdom
     */
    String fieldID = null;
    // The working field comes from the toolbar's selected field or, failing that, from the
    // selected entity's field. If neither exists, the save ends with false at this point, after
    // the unique number and classifications have already been written.
    Field field = SS3Singleton.getMediaToolBar(null).selectedField();
    if (field != null) {
      fieldID = field.getFieldID();
    }

    if (fieldID == null) {
      // no field selected, so use the selected entity on InTimeLine
      EventsEntity ent = SS3Singleton.getMediaToolBar(null).selectedEntity();
      if (ent == null) {
        return false; // no entity selected exit
      }
      // The cast expects the selected entity to be a gesture entity.
      GestureEventsEntity entity = (GestureEventsEntity) ent;
      fieldID = entity.getField().getFieldID();
    }

    LabelObject gestLabelObj = view.getSegment().getRootLabelObject().getGestureLabelObject();
    // The opposite hand's field is 27002 when working from 27001, and 27001 for any other field
    // ID.
    String newID = fieldID.equalsIgnoreCase("27001") ? "27002" : "27001";
    GestureFieldWrapper depGestWrapper = (GestureFieldWrapper) gestLabelObj.getChildWithFieldID(newID).getWrapper();
    String domGestureTypeFieldID = "27011";
    GestureTypeFieldWrapper domGestureTypeWrapper = (GestureTypeFieldWrapper) gestLabelObj.getChildWithFieldID(domGestureTypeFieldID).getWrapper();
    if (domGestureTypeWrapper == null) {
      domGestureTypeWrapper = (GestureTypeFieldWrapper) gestLabelObj.getChildWithFieldID(domGestureTypeFieldID).getWrapper();
    }

    String ndomGesureTypeFieldID = "27012";
    GestureTypeFieldWrapper ndomGestureTypeWrapper = (GestureTypeFieldWrapper) gestLabelObj.getChildWithFieldID(ndomGesureTypeFieldID).getWrapper();
    if (ndomGestureTypeWrapper == null) {
      ndomGestureTypeWrapper = (GestureTypeFieldWrapper) gestLabelObj.getChildWithFieldID(ndomGesureTypeFieldID).getWrapper();
    }

    // When two-handed is selected, the opposite-hand entity is refreshed or created so that both
    // hands carry the same text, flags and unique number.
    boolean isTwoHanded = hshPanel.isTwoHandedSelected();
    if (isTwoHanded) {
      if (depGestEntity != null) { // update opposite hand gestureEntity
        // The partner receives the text currently stored on this entity; the edited gloss is
        // written to both hands later, after classification.
        String text = currentGestureEntity.getText();
        depGestEntity.getTextValue().setText(text);
        depGestEntity.getGestureEntityProperties().setTwoHanded(true);
        depGestEntity.setIncompleteGesture(currentGestureEntity.getIncompleteGesture());
        depGestEntity.setShowUniqueNumber(currentGestureEntity.getShowUniqueNumber());
        depGestEntity.setUniqueNumber(currentGestureEntity.getUniqueNumber());
      } else { // create new corresponding gesture entity
        // The partner is created on the opposite-hand field found through the gesture label
        // object.
        GestureField gestField = (GestureField) depGestWrapper.getField();
        // Before adding chained gesture event it is necessary to check if this time interval is EMPTY
        ArrayList<GestureEventsEntity> entities = gestField.getEntitiesInInterval(currentGestureEntity.interval(), Bound.EXCLUSIVE);
        // Any gesture that getEntitiesInInterval returns for this interval with Bound.EXCLUSIVE
        // blocks creating the partner and ends the save with an error.
        if (!entities.isEmpty()) {
          SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CHAINS_CANNOT_OVERLAP);
          return false;
        }

        GestureChainedEventsCollection chainedEventsCollection = new GestureChainedEventsCollection();
        // The partner's text event copies the start, end and text of this entity's text event, so
        // both hands begin with the same span.
        GestureEvent ndTextEvent = new GestureEvent(currentGestureEntity.getSignStreamSegmentPanel());
        ndTextEvent.setStartTimeInfo(selectedTextEvent.getStartTimeInfo());
        ndTextEvent.setEndTimeInfo(selectedTextEvent.getEndTimeInfo());
        ndTextEvent.setText(selectedTextEvent.getText());
        chainedEventsCollection.setTextValueEvent(ndTextEvent);
        depGestEntity = new GestureEventsEntity(chainedEventsCollection, currentGestureEntity.getSignStreamSegmentPanel(), gestField);
        depGestEntity.updateParentEntity();
        // set connecting entities of two points of two-handed entity
        depGestEntity.setCorrespondingGestureEntityID(currentGestureEntity.getID());
        // The two entities point at each other both by corresponding ID and by dependent
        // reference. Both get locked dom/non-dom alignments, so the timing sync further below
        // applies to them.
        currentGestureEntity.setCorrespondingGestureEntityID(depGestEntity.getID());
        // assign dependent gestures
        currentGestureEntity.setDependentGestureEntity(depGestEntity);
        depGestEntity.setDependentGestureEntity(currentGestureEntity);
        depGestEntity.getGestureEntityProperties().setTwoHanded(true);
        depGestEntity.setIncompleteGesture(currentGestureEntity.getIncompleteGesture());
        depGestEntity.setShowUniqueNumber(currentGestureEntity.getShowUniqueNumber());
        depGestEntity.setUniqueNumber(currentGestureEntity.getUniqueNumber());
        currentGestureEntity.setLockedDomNdomAlignments(true);
        depGestEntity.setLockedDomNdomAlignments(true);
        // Registering the partner with its field is the last step, after all links and flags are
        // in place.
        depGestWrapper.getGestureField().addGestureEventsEntity(depGestEntity);
      }
    } else {
      // When one-handed is selected, alignments are unlocked and any existing partner is deleted
      // together with its hand, handshape, orientation and apex entities.
      currentGestureEntity.setLockedDomNdomAlignments(false);
      if (depGestEntity != null) {
        // The partner is removed from its field first; its dependents are then read from the
        // partner object and deleted one by one.
        depGestWrapper.getGestureField().deleteEntity(depGestEntity);
        GestureChainedEventsEntity depHandEntity = depGestEntity.getDependentHandEntity();
        GestureHandShapeEntity depHandShapeEntity = depGestEntity.getDependentHandShapeEntity();
        GestureOrientationEntity depOrientationEntity = depGestEntity.getDependentOrientationEntity();
        ApexChainedApexEventsEntity depApexEntity = depGestEntity.getDependentApexEntity();
        GestureDomNdomHandFieldWrapper depHandWrapper;
        GestureOrientationFieldWrapper depOrnWrapper;
        ApexFieldWrapper depApexWrapper;

        // The partner's own field decides which dependent fields are cleaned: 27005, 27009 and
        // 27003 when it is on 27001, and 27006, 27010 and 27004 otherwise.
        if (depGestWrapper.getGestureField().getFieldID().equalsIgnoreCase("27001")) {
          depHandWrapper = (GestureDomNdomHandFieldWrapper) gestLabelObj.getChildWithFieldID("27005").getWrapper();
          depOrnWrapper = (GestureOrientationFieldWrapper) gestLabelObj.getChildWithFieldID("27009").getWrapper();
          depApexWrapper = (ApexFieldWrapper) gestLabelObj.getChildWithFieldID("27003").getWrapper();
        } else {
          depHandWrapper = (GestureDomNdomHandFieldWrapper) gestLabelObj.getChildWithFieldID("27006").getWrapper();
          depOrnWrapper = (GestureOrientationFieldWrapper) gestLabelObj.getChildWithFieldID("27010").getWrapper();
          depApexWrapper = (ApexFieldWrapper) gestLabelObj.getChildWithFieldID("27004").getWrapper();
        }

        // Delete all entities for corresponding gesture
        if (depHandEntity != null) {
          GestureDomNdomHandField handField = (GestureDomNdomHandField) depHandWrapper.getField();
          handField.deleteEntity(depHandEntity);
        }

        if (depHandShapeEntity != null) {
          // The handshape entity is removed through its own field rather than through a looked-up
          // wrapper.
          depHandShapeEntity.getField().deleteEntity(depHandShapeEntity);
        }

        if (depOrientationEntity != null) {
          depOrnWrapper.getField().deleteEntity(depOrientationEntity);
        }

        if (depApexEntity != null) {
          depApexWrapper.getField().deleteEntity(depApexEntity);
        }

        // Clearing the local makes the later steps treat the gesture as having no partner: no
        // partner properties, no partner text and no timing sync.
        depGestEntity = null;
      }
    }

    // gstPanel's setSelectedGestureTypes() runs only after the partner has been created or removed
    // above.
    getGestureTypePanel().setSelectedGestureTypes();

    // The number of hands becomes 2 or 1, and the same choice sets the two-handed flag in the
    // properties.
    if (hshPanel.isTwoHandedSelected()) {
      gestClassification.setNumberOfHands(2);
      properties.setTwoHanded(true);
    } else {
      gestClassification.setNumberOfHands(1);
      properties.setTwoHanded(false);
    }

    // Handshape Classification
    DomNdomHandshapesType handshapeClassification = hshPanel.getSelectedSameDifDomNdomHandshapes();
    // With the SAME classification, one start/end selection is applied to both hands; otherwise
    // each hand gets its own selection, mapped through the dominant hand.
    boolean sameHandshapes = handshapeClassification == DomNdomHandshapesType.SAME;
    gestClassification.setSameHandshapes(sameHandshapes);
    if (sameHandshapes) {
      StartEndHandshapesType sameDiffStartEndHandshapes = hshPanel.getSelectedSameDifStartEndHandshapes();
      gestClassification.setDomHandShapesSameDIfferent(sameDiffStartEndHandshapes);
      gestClassification.setNondomHandShapesSameDIfferent(sameDiffStartEndHandshapes);
    } else {
      StartEndHandshapesType sameDifStartEndHandshapesL = hshPanel.getSelectedSameDifStartEndHandshapesNdom();
      StartEndHandshapesType sameDifStartEndHandshapesR = hshPanel.getSelectedSameDifStartEndHandshapesDom();

      // For a right-dominant participant the panel's dominant-side selection goes to the dominant
      // hand; for a left-dominant one the two selections are swapped, like the pane swap in
      // saveChanges(SignBankVariant).
      if (isDominantHandRight()) {
        gestClassification.setDomHandShapesSameDIfferent(sameDifStartEndHandshapesR);
        gestClassification.setNondomHandShapesSameDIfferent(sameDifStartEndHandshapesL);
      } else {
        gestClassification.setDomHandShapesSameDIfferent(sameDifStartEndHandshapesL);
        gestClassification.setNondomHandShapesSameDIfferent(sameDifStartEndHandshapesR);
      }
    }

    GestureEntityProperties depProperties = null;
    // depProperties stays null when there is no partner, and the type and flag updates below check
    // for that.
    if (depGestEntity != null) {
      depProperties = depGestEntity.getGestureEntityProperties();
    }

    // Set properties classification fields for video display purposes
    // e.g fingerspelled letters or numbers to be displayed differently in Video panel
    if (hshPanel.isFingerspelled()) {
      // Only the first selected type is written, in the same order used for the classification
      // code above.
      properties.setFingerspelled();

      if (depProperties != null) {
        depProperties.setFingerspelled();
      }
    } else if (hshPanel.isLoan()) {
      properties.setLoan();
      if (depProperties != null) {
        depProperties.setLoan();
      }
    } else if (hshPanel.isNumber()) {
      properties.setNumber();
      if (depProperties != null) {
        depProperties.setNumber();
      }
    } else if (hshPanel.isLexical()) {
      properties.setLexical();
      if (depProperties != null) {
        depProperties.setLexical();
      }
    } else if (hshPanel.isClassifier()) {
      properties.setClassifier();
      if (depProperties != null) {
        depProperties.setClassifier();
      }
    } else if (hshPanel.isGesture()) {
      properties.setGesture();
      if (depProperties != null) {
        depProperties.setGesture();
      }
    }

    // Name sign, dominant hand, marked number of hands and passive base arm go to both hands'
    // properties; dominantHand is the value update() set.
    properties.setNameSign(hshPanel.isNameSign());
    properties.setDominamtHand(dominantHand);
    properties.setMarkedNumberOfHands(hshPanel.isMarkedNumberOfHands());
    properties.setPassiveBaseArm(hshPanel.isPassiveBaseArm());

    if (depProperties != null) {
      depProperties.setNameSign(hshPanel.isNameSign());
      depProperties.setDominamtHand(dominantHand);
      depProperties.setMarkedNumberOfHands(hshPanel.isMarkedNumberOfHands());
      depProperties.setPassiveBaseArm(hshPanel.isPassiveBaseArm());
    }

    // Adding sign entity
    String text = gestureLbField.getText().trim();
    // Modifying corresponding gestures
    currentGestureEntity.getGestureChainedEvent().setText(text);

    // The trimmed gloss becomes the chained event text of both hands.
    if (depGestEntity != null) {
      depGestEntity.getGestureChainedEvent().setText(text);
    }

    // Get the handshape/orientation changes and add/modify them on the entities in the model.
    GestureHandShapeBean hspBean = hshPanel.getHandShapeBean();
    // The hand, handshape and orientation entities of both hands are created, updated or deleted
    // from the bean that the panel returns.
    addOrUpdateHandShapes(hspBean, currentGestureEntity, gestLabelObj);

    // For two-handed gestures - align the nd-hand gesture entity
    // if alignments are locked
    if (depGestEntity != null) {
      // The phase events of this entity and of its partner are read up front, and any of them can
      // be null.
      Event event = currentGestureEntity.getValueOrTextValueEvent();
      GestureChainedEvent onset = currentGestureEntity.getPreparation();
      GestureChainedEvent initialHold = currentGestureEntity.getPrestrokeHold();
      GestureChainedEvent offset = currentGestureEntity.getRetraction();
      GestureChainedEvent finalHold = currentGestureEntity.getPoststrokeHold();
      GestureChainedEvent relaxed = currentGestureEntity.getRelaxed();

      Event ndEvent = depGestEntity.getValueOrTextValueEvent();
      GestureChainedEvent ndOnset = depGestEntity.getPreparation();
      GestureChainedEvent ndInitialHold = depGestEntity.getPrestrokeHold();
      GestureChainedEvent ndOffset = depGestEntity.getRetraction();
      GestureChainedEvent ndFinalHold = depGestEntity.getPoststrokeHold();
      GestureChainedEvent ndRelaxed = depGestEntity.getRelaxed();

      // Syncing happens only when both entities have locked alignments. If either one is unlocked,
      // the partner keeps its own timing.
      if (currentGestureEntity.isLockedDomNdomAlignments() && depGestEntity.isLockedDomNdomAlignments()) {
        // alignments locked, update nondominant as necessary
        ndEvent.setStartTimeInfo(event.getStartTimeInfo());
        ndEvent.setEndTimeInfo(event.getEndTimeInfo());

        // New phase events for the partner are created on the segment panel of the dialog's field.
        SignStreamSegmentPanel panel = wrapper.getField().getSignStreamSegmentPanel();

        // Example: this entity has a prestroke hold from t1 to t2 and the partner has none, so the
        // partner gets a new event spanning t1 to t2. If this entity has none, the partner's hold
        // is cleared. The other four phases follow the same rule.
        if (initialHold != null) {
          if (ndInitialHold != null) {
            ndInitialHold.setStartTimeInfo(initialHold.getStartTimeInfo());
            ndInitialHold.setEndTimeInfo(initialHold.getEndTimeInfo());
          } else {
            ndInitialHold = new GestureChainedEvent(panel);
            ndInitialHold.setStartTimeInfo(initialHold.getStartTimeInfo());
            ndInitialHold.setEndTimeInfo(initialHold.getEndTimeInfo());
            depGestEntity.setPrestrokeHoldEvent(ndInitialHold);
          }
        } else {
          depGestEntity.setPrestrokeHoldEvent(null);
        }
        if (onset != null) {
          if (ndOnset != null) {
            ndOnset.setStartTimeInfo(onset.getStartTimeInfo());
            ndOnset.setEndTimeInfo(onset.getEndTimeInfo());
          } else {
            ndOnset = new GestureChainedEvent(panel);
            ndOnset.setStartTimeInfo(onset.getStartTimeInfo());
            ndOnset.setEndTimeInfo(onset.getEndTimeInfo());
            depGestEntity.setPreparationEvent(ndOnset);
          }
        } else {
          depGestEntity.setPreparationEvent(null);
        }
        if (finalHold != null) {
          if (ndFinalHold != null) {
            ndFinalHold.setStartTimeInfo(finalHold.getStartTimeInfo());
            ndFinalHold.setEndTimeInfo(finalHold.getEndTimeInfo());
          } else {
            ndFinalHold = new GestureChainedEvent(panel);
            ndFinalHold.setStartTimeInfo(finalHold.getStartTimeInfo());
            ndFinalHold.setEndTimeInfo(finalHold.getEndTimeInfo());
            depGestEntity.setPoststrokeHoldEvent(ndFinalHold);
          }
        } else {
          depGestEntity.setPoststrokeHoldEvent(null);
        }
        if (offset != null) {
          if (ndOffset != null) {
            ndOffset.setStartTimeInfo(offset.getStartTimeInfo());
            ndOffset.setEndTimeInfo(offset.getEndTimeInfo());
          } else {
            ndOffset = new GestureChainedEvent(panel);
            ndOffset.setStartTimeInfo(offset.getStartTimeInfo());
            ndOffset.setEndTimeInfo(offset.getEndTimeInfo());
            depGestEntity.setRetractionEvent(ndOffset);
          }
        } else {
          depGestEntity.setRetractionEvent(null);
        }
        if (relaxed != null) {
          if (ndRelaxed != null) {
            ndRelaxed.setStartTimeInfo(relaxed.getStartTimeInfo());
            ndRelaxed.setEndTimeInfo(relaxed.getEndTimeInfo());
          } else {
            ndRelaxed = new GestureChainedEvent(panel);
            ndRelaxed.setStartTimeInfo(relaxed.getStartTimeInfo());
            ndRelaxed.setEndTimeInfo(relaxed.getEndTimeInfo());
            depGestEntity.setRelaxedEvent(ndRelaxed);
          }
        } else {
          depGestEntity.setRelaxedEvent(null);
        }
      }
    }

    // Setting handshape classification fields
    properties.clearHandshapeInformation();
    // depProperties is non-null here, because the two-handed branch earlier either reused the
    // partner or created one; both hands' handshape information is cleared before being set again.
    if (hshPanel.isTwoHandedSelected()) {
      depProperties.clearHandshapeInformation();

      // SAME and ALTERNATING store a single start/end class on both hands. Any other selection is
      // stored as different handshapes, with separate dominant and non-dominant start/end classes.
      if (handshapeClassification == DomNdomHandshapesType.SAME) {
        properties.setTwoHandedHandshapesClassification(GestureEntityProperties.SAME_HANDSHAPES_DOM_NDOM);
        depProperties.setTwoHandedHandshapesClassification(GestureEntityProperties.SAME_HANDSHAPES_DOM_NDOM);
        StartEndHandshapesType sameDiffHandshapes = hshPanel.getSelectedSameDifStartEndHandshapes(); // start/end handshapes same/different
        if (sameDiffHandshapes == StartEndHandshapesType.SAME) {
          properties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          depProperties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
        } else {
          properties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          depProperties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
        }

      } else if (handshapeClassification == DomNdomHandshapesType.ALTERNATING) {
        properties.setTwoHandedHandshapesClassification(GestureEntityProperties.ALTERNATING_SAME_HANDSHAPES_DOM_NDOM);
        depProperties.setTwoHandedHandshapesClassification(GestureEntityProperties.ALTERNATING_SAME_HANDSHAPES_DOM_NDOM);
        StartEndHandshapesType sameDiffHandshapes = hshPanel.getSelectedSameDifStartEndHandshapes(); // start/end handshapes same/different
        if (sameDiffHandshapes == StartEndHandshapesType.SAME) {
          properties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          depProperties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
        } else {
          properties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          depProperties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
        }

      } else {
        // (Different) 2 handed, 2 handshapes
        properties.setTwoHandedHandshapesClassification(GestureEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM);
        depProperties.setTwoHandedHandshapesClassification(GestureEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM);
        StartEndHandshapesType selectedStartEndHandshapeR = hshPanel.getSelectedSameDifStartEndHandshapesDom();
        StartEndHandshapesType selectedStartEndHandshapeL = hshPanel.getSelectedSameDifStartEndHandshapesNdom();

        if (selectedStartEndHandshapeR == StartEndHandshapesType.SAME) {
          properties.setStartEndHandshapeDomHand(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          depProperties.setStartEndHandshapeDomHand(GestureEntityProperties.SAME_START_END_HANDSHAPE);
        } else {
          properties.setStartEndHandshapeDomHand(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          depProperties.setStartEndHandshapeDomHand(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
        }

        if (selectedStartEndHandshapeL == StartEndHandshapesType.SAME) {
          properties.setStartEndHandshapeNdomHand(GestureEntityProperties.SAME_START_END_HANDSHAPE);
          depProperties.setStartEndHandshapeNdomHand(GestureEntityProperties.SAME_START_END_HANDSHAPE);
        } else {
          properties.setStartEndHandshapeNdomHand(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
          depProperties.setStartEndHandshapeNdomHand(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
        }
      }

    } else { // Handling one handed signs
      // A one-handed gesture keeps only the single start/end class; the partner, already removed,
      // is not touched.
      StartEndHandshapesType sameDiffHandshapes = hshPanel.getSelectedSameDifStartEndHandshapes(); // start/end handshapes same/different
      if (sameDiffHandshapes == StartEndHandshapesType.SAME) {
        properties.setStartEndHandshape(GestureEntityProperties.SAME_START_END_HANDSHAPE);
      } else {
        properties.setStartEndHandshape(GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE);
      }
    }

    // Drops both partner links when the properties end up one-handed.
    if (!properties.isTwoHanded()) {
      currentGestureEntity.setDependentGestureEntity(null);
      currentGestureEntity.setCorrespondingGestureEntityID(null);
    }

    // Clean hand shape pane model
    hshPanel.getSelectedDomHandshapesPane().removeAll();
    // Both selection panes are emptied after the model has been written.
    hshPanel.getSelectedNdomHandshapesPane().removeAll();

    // Repaints the segment panel and refreshes the utterance lists and index so that the edited
    // gesture is shown.
    wrapper.getSignStreamSegmentPanel().repaint();
    wrapper.getSignStreamSegmentPanel().getUtteranceView().updateUtteranceLists();
    wrapper.getSignStreamSegmentPanel().getUtteranceView().updateUtteranceIndex();

    // The toolbar's selected event times are stored in MediaToolbarCommons after the save.
    MediaToolbarCommons.setSelectedEventStartTime(mediaToolBar.selectedEvent().getStartTimeInfo());
    MediaToolbarCommons.setSelectedEventEndTime(mediaToolBar.selectedEvent().getEndTimeInfo());

    return true;
  }

  @Deprecated
  private void addOrUpdateSignTypes(GestureEventsEntity glossEntity, LabelObject gestLabelObj) {
  }

  /**
   * Add or update location entity to the current gesture entity
   *
   * @param glossEntity :: current gesture entity
   */
  private void addOrUpdateLocations(GestureEventsEntity glossEntity, LabelObject gestLabelObj) {
    SignStreamSegmentPanel segmentPanel = glossEntity.getSignStreamSegmentPanel();
    GestureLocationEntity depLocEntity = glossEntity.getDependentLocationEntity();
    LocationInfo newInfo = new LocationInfo();

    GestureEventsEntity depGestEntity = glossEntity.getDependentGestureEntity();
    String locFieldID;
    if (!isCurrentGestureDominant()) { // non-dom
      if (depGestEntity == null) {
        locFieldID = "75001"; // non-dom location field -- only if the other hand is not used
      } else {
        locFieldID = "75000";
      }
    } else { // dom
      locFieldID = "75000";
    }

    GestureLocationFieldWrapper lfWrapper = (GestureLocationFieldWrapper) gestLabelObj.
        getChildWithFieldID(locFieldID).getWrapper();
    if (lfWrapper == null) {
      lfWrapper = (GestureLocationFieldWrapper) view.getSegment().getRootLabelObject().getGestureLabelObject().
          getChildWithFieldID(locFieldID).getWrapper();
    }

    if (newInfo.isEmpty()) { // no information set, delete existing placements
      if (depLocEntity != null) {
        lfWrapper.getField().deleteEntity(depLocEntity);
        glossEntity.setDependentLocationEntityID(null);
        glossEntity.setDependentLocationEntity(null);
      }
      return;
    }

    double startTime = glossEntity.getStartTimeInfo().doubleValue();
    double endTime = glossEntity.getEndTimeInfo().doubleValue();
    ArrayList<GestureLocationEvent> eventsList = new ArrayList<GestureLocationEvent>();
    ArrayList<LocationType> locationTypes = SS3Singleton.getLocationConfig().getLocationTypes();
    for (int i = 0; i < locationTypes.size(); i++) {
      GestureLocationType type = new GestureLocationType(locationTypes.get(i));
      double time;
      if (i == 0) {
        time = startTime;
      } else if (i == locationTypes.size() - 1) {
        time = endTime;
      } else {
        time = startTime + i * (endTime - startTime) / (newInfo.size() - 1);
      }
      Time startTimeInfo = SS3Singleton.getVideoTimeRange().time(Math.round(time), TimeUnit.TIMESTAMP);

      GestureLocationEvent event = new GestureLocationEvent(segmentPanel, type, newInfo.getLocation(new LocationType(type)));
      event.setStartTimeInfo(startTimeInfo);
      eventsList.add(event);
    }

    // update dependent location entity
    if (depLocEntity != null) {
      depLocEntity.reset();
      depLocEntity.setEvents(eventsList);
      if (depGestEntity != null) {
        depGestEntity.setDependentLocationEntity(depLocEntity);
      }
    } else {
      // create collection of events
      GestureLocationEventsCollection newLocEventsColl = new GestureLocationEventsCollection();
      for (GestureLocationEvent locationEvent : eventsList) {
        newLocEventsColl.addEvent(locationEvent);
      }

      // create a new gesture location entity
      GestureLocationEntity newLocEnt = new GestureLocationEntity(
          Util.getLongUniqueNumber(),
          newLocEventsColl, segmentPanel, lfWrapper.getField());
      newLocEnt.setStartTimeInfo(newLocEventsColl.getFirstEvent().getStartTimeInfo());
      newLocEnt.setEndTimeInfo(newLocEventsColl.getLastEvent().getEndTimeInfo());
      lfWrapper.addEventsEntity(newLocEnt);

      glossEntity.setDependentLocationEntity(newLocEnt);
      if (depGestEntity != null) {
        depGestEntity.setDependentLocationEntity(newLocEnt);
      }

      if (!isCurrentGestureDominant() && depGestEntity == null) {
        newLocEnt.setRefGestureEntity(glossEntity);
      } else {
        newLocEnt.setRefGestureEntity(depGestEntity);
      }
    }
  }

  /**
   * Brings the hand, handshape and orientation entities in line with the bean. The dominant lists
   * go to the gesture on 27001 and the non-dominant lists to the one on 27002: if entity sits on
   * 27001, the dominant lists apply to it and the non-dominant lists to its partner, and the other
   * way round on 27002. For each side, two empty lists delete the existing entities and links;
   * otherwise handshape and orientation entities are reset from the images, or created together
   * with a new hand entity.
   */
  private void addOrUpdateHandShapes(GestureHandShapeBean bean, GestureEventsEntity entity, LabelObject gestLabelObj) {
    GestureEventsEntity depGestEntity = entity.getDependentGestureEntity();
    String fieldID = entity.getField().getFieldID();

    // selected handshapes/orientations for both hands
    ArrayList<HandShapeImage> domHndShapeImgs = new ArrayList<HandShapeImage>(bean.getSelectedDomHandShapeImages());
    ArrayList<HandShapeImage> ndomHndShapeImgs = new ArrayList<HandShapeImage>(bean.getSelectedNdomHandShapeImages());
    ArrayList<OrientationImage> domOrientationImgs = new ArrayList<OrientationImage>(bean.getSelectedDomOrientationImages());
    ArrayList<OrientationImage> ndomOrientationImgs = new ArrayList<OrientationImage>(bean.getSelectedNdomOrientationImages());

    GestureChainedEventsEntity dhEntity = null;
    GestureChainedEventsEntity ndhEntity = null;
    // Adding entities logic ...
    SignStreamSegmentPanel segmentPanel = entity.getSignStreamSegmentPanel();

    GestureChainedEventsEntity handEntity = entity.getDependentHandEntity();
    GestureHandShapeEntity handShapeEntity = entity.getDependentHandShapeEntity();
    GestureOrientationEntity orientationEntity = entity.getDependentOrientationEntity();

    // The partner-side entities stay null when there is no partner.
    GestureChainedEventsEntity depHandEntity = null;
    GestureHandShapeEntity depHandShapeEntity = null;
    GestureOrientationEntity depOrientationEntity = null;

    if (depGestEntity != null) {
      depHandEntity = depGestEntity.getDependentHandEntity();
      depHandShapeEntity = depGestEntity.getDependentHandShapeEntity();
      depOrientationEntity = depGestEntity.getDependentOrientationEntity();
    }

    LabelObject gestObj = view.getSegment().getRootLabelObject().getGestureLabelObject();
    // Each wrapper is looked up in gestLabelObj first, and in the view's gesture label object when
    // that lookup gives no wrapper. 27005, 27007 and 27009 are the dominant hand, handshape and
    // orientation fields as the variables name them, and 27006, 27008 and 27010 are the
    // non-dominant ones.
    String domGestureHandFieldID = "27005";
    GestureDomNdomHandFieldWrapper domHandWrapper = (GestureDomNdomHandFieldWrapper) gestLabelObj.
        getChildWithFieldID(domGestureHandFieldID).getWrapper();
    if (domHandWrapper == null) {
      domHandWrapper = (GestureDomNdomHandFieldWrapper) gestObj.getChildWithFieldID(domGestureHandFieldID).getWrapper();
    }

    String domGestureHandshapeFieldID = "27007";
    GestureHandShapeFieldWrapper domHandShapeWrapper = (GestureHandShapeFieldWrapper) gestLabelObj.
        getChildWithFieldID(domGestureHandshapeFieldID).getWrapper();
    if (domHandShapeWrapper == null) {
      domHandShapeWrapper = (GestureHandShapeFieldWrapper) gestObj.getChildWithFieldID(domGestureHandshapeFieldID).getWrapper();
    }

    String domGestureOrientationFieldID = "27009";
    GestureOrientationFieldWrapper domOrientationWrapper = (GestureOrientationFieldWrapper) gestLabelObj.
        getChildWithFieldID(domGestureOrientationFieldID).getWrapper();
    if (domOrientationWrapper == null) {
      domOrientationWrapper = (GestureOrientationFieldWrapper) gestObj.getChildWithFieldID(domGestureOrientationFieldID).getWrapper();
    }

    String ndomGestureHandFieldID = "27006";
    GestureDomNdomHandFieldWrapper ndomHandWrapper = (GestureDomNdomHandFieldWrapper) gestLabelObj.
        getChildWithFieldID(ndomGestureHandFieldID).getWrapper();
    if (ndomHandWrapper == null) {
      ndomHandWrapper = (GestureDomNdomHandFieldWrapper) gestObj.getChildWithFieldID(ndomGestureHandFieldID).getWrapper();
    }

    String ndomGestureHandshapeFieldID = "27008";
    GestureHandShapeFieldWrapper ndomHandShapeWrapper = (GestureHandShapeFieldWrapper) gestLabelObj.
        getChildWithFieldID(ndomGestureHandshapeFieldID).getWrapper();
    if (ndomHandShapeWrapper == null) {
      ndomHandShapeWrapper = (GestureHandShapeFieldWrapper) gestObj.getChildWithFieldID(ndomGestureHandshapeFieldID).getWrapper();
    }

    String ndomGestureOrientationFieldID = "27010";
    GestureOrientationFieldWrapper ndomOrientationWrapper = (GestureOrientationFieldWrapper) gestLabelObj.
        getChildWithFieldID(ndomGestureOrientationFieldID).getWrapper();
    if (ndomOrientationWrapper == null) {
      ndomOrientationWrapper = (GestureOrientationFieldWrapper) gestObj.getChildWithFieldID(ndomGestureOrientationFieldID).getWrapper();
    }

    // dominant
    if (domHndShapeImgs.isEmpty() && domOrientationImgs.isEmpty()) {
      // Both dominant lists are empty. On 27001 the entity's own dependents are deleted; on 27002
      // the partner's are deleted, using the same dominant-side wrappers. Any other field ID
      // changes nothing.
      if (fieldID.equals("27001")) { // dominant field
        if (handEntity != null) {
          domHandWrapper.getField().deleteEntity(handEntity);
        }
        if (handShapeEntity != null) {
          domHandShapeWrapper.getGestureHandShapeField().deleteEntity(handShapeEntity);
        }
        if (orientationEntity != null) {
          domOrientationWrapper.getGestureOrientationField().deleteEntity(orientationEntity);
        }
        // The links are cleared even when there was nothing to delete, so the entity ends with no
        // dependent hand, handshape or orientation.
        entity.setDependentHandEntity(null);
        entity.setDependentHandShapeEntity(null);
        entity.setDependentOrientationEntity(null);

      } else if (fieldID.equals("27002")) { // non-dominant field
        if (depHandEntity != null) {
          domHandWrapper.getField().deleteEntity(depHandEntity);
        }
        if (depHandShapeEntity != null) {
          domHandShapeWrapper.getGestureHandShapeField().deleteEntity(depHandShapeEntity);
        }
        if (depOrientationEntity != null) {
          domOrientationWrapper.getGestureOrientationField().deleteEntity(depOrientationEntity);
        }

        // The partner may be absent; in that case the lookups above left its dependents null and
        // nothing was deleted.
        if (depGestEntity != null) {
          depGestEntity.setDependentHandEntity(null);
          depGestEntity.setDependentHandShapeEntity(null);
          depGestEntity.setDependentOrientationEntity(null);
        }
      }
    } else { // can update existing entities
      if (fieldID.equals("27001")) { // dominant field
        if (handEntity != null) {
          handEntity.getTextValue().setText(entity.getText());
        }

        // Handshapes and orientations are handled separately, so a side with orientations but no
        // handshapes keeps, or gets, only an orientation entity.
        if (!domHndShapeImgs.isEmpty()) {
          if (handShapeEntity != null) {
            // An existing handshape entity keeps its own start and end unless the gesture's
            // phonology alignments are locked; in that case it takes the span of the gesture's
            // text value.
            Time startTimeInfo = handShapeEntity.getStartTimeInfo();
            Time endTimeInfo = handShapeEntity.getEndTimeInfo();
            if (entity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = entity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }
            // The entity is rebuilt in place from the image list, so its events follow the current
            // selection and order.
            SS3Entity ent = GestureHandShapeEntity.createSS3Entity(domHndShapeImgs, startTimeInfo, endTimeInfo);
            handShapeEntity.resetEntity(ent);
          } else {
            // There is no handshape entity yet, so a hand entity is created first and the
            // handshape entity is built on it. Both are then linked to the gesture, and all three
            // are locked together.
            dhEntity = addHandEntity(domHandWrapper, entity, segmentPanel);

            GestureHandShapeEntity dHshEntity = GestureHandShapeEntity.
                createGestureHandShapeEntity(bean, domHndShapeImgs, dhEntity, domHandShapeWrapper.getGestureHandShapeField());
            domHandShapeWrapper.getGestureHandShapeField().addGestureHandShapeEntity(dHshEntity);
            entity.setDependentHandEntity(dhEntity);
            entity.setDependentHandShapeEntity(dHshEntity); // overwrites any pointer
            dHshEntity.setRefGestureEntity(entity);

            entity.setLockedGesturePhonAlignments(true);
            dhEntity.setLockedGesturePhonAlignments(true);
            dHshEntity.setLockedGesturePhonAlignments(true);
          }
        }

        if (!domOrientationImgs.isEmpty()) {
          if (orientationEntity != null) {
            Time startTimeInfo = orientationEntity.getStartTimeInfo();
            Time endTimeInfo = orientationEntity.getEndTimeInfo();
            if (entity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = entity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureOrientationEntity.createSS3EntityOrientation(domOrientationImgs, startTimeInfo, endTimeInfo);
            orientationEntity.resetEntity(ent);
          } else {
            // A new orientation entity is attached to whatever hand entity the gesture has at this
            // point, which the handshape step above may have just created.
            dhEntity = entity.getDependentHandEntity();

            GestureOrientationEntity dOEntity = GestureOrientationEntity.
                createGestureOrientationEntity(bean, domOrientationImgs, dhEntity, domOrientationWrapper.getGestureOrientationField());
            domOrientationWrapper.getGestureOrientationField().addGestureOrientationEntity(dOEntity);

            entity.setDependentOrientationEntity(dOEntity);
            dOEntity.setRefGestureEntity(entity);

            entity.setLockedGesturePhonAlignments(true);
            dOEntity.setLockedGesturePhonAlignments(true);
          }
        }
      } else if (fieldID.equals("27002")) { // non-dominant field
        if (depHandEntity != null) {
          depGestEntity.getTextValue().setText(entity.getText());
        }

        // Same steps as the 27001 case, but applied to the partner entity and still using the
        // dominant-side wrappers.
        if (!domHndShapeImgs.isEmpty()) {
          if (depHandShapeEntity != null) {
            Time startTimeInfo = depHandShapeEntity.getStartTimeInfo();
            Time endTimeInfo = depHandShapeEntity.getEndTimeInfo();
            if (depGestEntity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = depGestEntity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureHandShapeEntity.createSS3Entity(domHndShapeImgs, startTimeInfo, endTimeInfo);
            depHandShapeEntity.resetEntity(ent);
          } else {
            dhEntity = addHandEntity(domHandWrapper, depGestEntity, segmentPanel);

            GestureHandShapeEntity dHshEntity = GestureHandShapeEntity.
                createGestureHandShapeEntity(bean, domHndShapeImgs, dhEntity, domHandShapeWrapper.getGestureHandShapeField());
            domHandShapeWrapper.getGestureHandShapeField().addGestureHandShapeEntity(dHshEntity);
            depGestEntity.setDependentHandEntity(dhEntity);
            depGestEntity.setDependentHandShapeEntity(dHshEntity);
            dHshEntity.setRefGestureEntity(depGestEntity);

            depGestEntity.setLockedGesturePhonAlignments(true);
            dhEntity.setLockedGesturePhonAlignments(true);
            dHshEntity.setLockedGesturePhonAlignments(true);
          }
        }

        if (!domOrientationImgs.isEmpty()) {
          if (depOrientationEntity != null) {
            Time startTimeInfo = depOrientationEntity.getStartTimeInfo();
            Time endTimeInfo = depOrientationEntity.getEndTimeInfo();
            if (depGestEntity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = depGestEntity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureOrientationEntity.createSS3EntityOrientation(domOrientationImgs, startTimeInfo, endTimeInfo);
            depOrientationEntity.resetEntity(ent);
          } else {
            dhEntity = depGestEntity.getDependentHandEntity();

            GestureOrientationEntity dOEntity = GestureOrientationEntity.
                createGestureOrientationEntity(bean, domOrientationImgs, dhEntity, domOrientationWrapper.getGestureOrientationField());
            domOrientationWrapper.getGestureOrientationField().addGestureOrientationEntity(dOEntity);

            depGestEntity.setDependentOrientationEntity(dOEntity);
            dOEntity.setRefGestureEntity(depGestEntity);

            depGestEntity.setLockedGesturePhonAlignments(true);
            dOEntity.setLockedGesturePhonAlignments(true);
          }
        }
      }
    }

    // nondominant
    if (ndomHndShapeImgs.isEmpty() && ndomOrientationImgs.isEmpty()) {
      // The non-dominant side mirrors the dominant one: on 27002 it acts on the entity itself, and
      // on 27001 on its partner, using the non-dominant wrappers.
      if (fieldID.equals("27002")) { // non-dominant field
        if (handEntity != null) {
          ndomHandWrapper.getField().deleteEntity(handEntity);
        }
        if (handShapeEntity != null) {
          ndomHandShapeWrapper.getGestureHandShapeField().deleteEntity(handShapeEntity);
        }
        if (orientationEntity != null) {
          ndomOrientationWrapper.getGestureOrientationField().deleteEntity(orientationEntity);
        }
        entity.setDependentHandEntity(null);
        entity.setDependentHandShapeEntity(null);
        entity.setDependentOrientationEntity(null);
      } else if (fieldID.equals("27001")) { // dominant field
        if (depHandEntity != null) {
          ndomHandWrapper.getField().deleteEntity(depHandEntity);
        }
        if (depHandShapeEntity != null) {
          ndomHandShapeWrapper.getGestureHandShapeField().deleteEntity(depHandShapeEntity);
        }
        if (depOrientationEntity != null) {
          ndomOrientationWrapper.getGestureOrientationField().deleteEntity(depOrientationEntity);
        }

        if (depGestEntity != null) {
          depGestEntity.setDependentHandEntity(null);
          depGestEntity.setDependentHandShapeEntity(null);
          depGestEntity.setDependentOrientationEntity(null);
        }
      }
    } else { // can update existing entities
      if (fieldID.equals("27002")) { // non-dominant field
        if (handEntity != null) {
          handEntity.getTextValue().setText(entity.getText());
        }

        if (!ndomHndShapeImgs.isEmpty()) {
          if (handShapeEntity != null) {
            Time startTimeInfo = handShapeEntity.getStartTimeInfo();
            Time endTimeInfo = handShapeEntity.getEndTimeInfo();
            if (entity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = entity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureHandShapeEntity.createSS3Entity(ndomHndShapeImgs, startTimeInfo, endTimeInfo);
            handShapeEntity.resetEntity(ent);
          } else {
            ndhEntity = addHandEntity(ndomHandWrapper, entity, segmentPanel);

            GestureHandShapeEntity ndHshEntity = GestureHandShapeEntity.
                createGestureHandShapeEntity(bean, ndomHndShapeImgs, ndhEntity, ndomHandShapeWrapper.getGestureHandShapeField());
            ndomHandShapeWrapper.getGestureHandShapeField().addGestureHandShapeEntity(ndHshEntity);
            entity.setDependentHandEntity(ndhEntity);
            entity.setDependentHandShapeEntity(ndHshEntity);
            ndHshEntity.setRefGestureEntity(entity);

            entity.setLockedGesturePhonAlignments(true);
            ndhEntity.setLockedGesturePhonAlignments(true);
            ndHshEntity.setLockedGesturePhonAlignments(true);
          }
        }

        if (!ndomOrientationImgs.isEmpty()) {
          if (orientationEntity != null) {
            Time startTimeInfo = orientationEntity.getStartTimeInfo();
            Time endTimeInfo = orientationEntity.getEndTimeInfo();
            if (entity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = entity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureOrientationEntity.createSS3EntityOrientation(ndomOrientationImgs, startTimeInfo, endTimeInfo);
            orientationEntity.resetEntity(ent);
          } else {
            // The hand entity is taken from the gesture, so it is null when no hand entity exists
            // yet; the lock further down checks for that.
            ndhEntity = entity.getDependentHandEntity();

            GestureOrientationEntity ndOEntity = GestureOrientationEntity.
                createGestureOrientationEntity(bean, ndomOrientationImgs, ndhEntity, ndomOrientationWrapper.getGestureOrientationField());
            ndomOrientationWrapper.getGestureOrientationField().addGestureOrientationEntity(ndOEntity);
            entity.setDependentHandEntity(ndhEntity);
            entity.setDependentOrientationEntity(ndOEntity);
            ndOEntity.setRefGestureEntity(entity);

            entity.setLockedGesturePhonAlignments(true);
            if (ndhEntity != null) {
              ndhEntity.setLockedGesturePhonAlignments(true);
            }
            ndOEntity.setLockedGesturePhonAlignments(true);
          }
        }
      } else if (fieldID.equals("27001")) { // dominant field
        if (depHandEntity != null) {
          depHandEntity.getTextValue().setText(entity.getText());
        }
        if (!ndomHndShapeImgs.isEmpty()) {
          if (depHandShapeEntity != null) {
            Time startTimeInfo = depHandShapeEntity.getStartTimeInfo();
            Time endTimeInfo = depHandShapeEntity.getEndTimeInfo();
            if (depGestEntity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = depGestEntity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureHandShapeEntity.createSS3Entity(ndomHndShapeImgs, startTimeInfo, endTimeInfo);
            depHandShapeEntity.resetEntity(ent);
          } else {
            ndhEntity = addHandEntity(ndomHandWrapper, depGestEntity, segmentPanel);
            GestureHandShapeEntity ndHshEntity = GestureHandShapeEntity.
                createGestureHandShapeEntity(bean, ndomHndShapeImgs, ndhEntity, ndomHandShapeWrapper.getGestureHandShapeField());
            ndomHandShapeWrapper.getGestureHandShapeField().addGestureHandShapeEntity(ndHshEntity);

            if (depGestEntity != null) {
              depGestEntity.setDependentHandShapeEntity(ndHshEntity);
              ndHshEntity.setRefGestureEntity(depGestEntity);
              depGestEntity.setDependentHandEntity(ndhEntity);
              depGestEntity.setLockedGesturePhonAlignments(true);
            }

            ndhEntity.setLockedGesturePhonAlignments(true);
            ndHshEntity.setLockedGesturePhonAlignments(true);
          }
        }

        if (!ndomOrientationImgs.isEmpty()) {
          if (depOrientationEntity != null) {
            Time startTimeInfo = depOrientationEntity.getStartTimeInfo();
            Time endTimeInfo = depOrientationEntity.getEndTimeInfo();
            if (depGestEntity.isLockedGesturePhonAlignments()) {
              // ensure that any changes in the gesture also change/are propagated throughout the phonology entity collection
              GestureChainedEvent value = depGestEntity.getTextValue();
              startTimeInfo = value.getStartTimeInfo();
              endTimeInfo = (value).getEndTimeInfo();
            }

            SS3Entity ent = GestureOrientationEntity.createSS3EntityOrientation(ndomOrientationImgs, startTimeInfo, endTimeInfo);
            depOrientationEntity.resetEntity(ent);
          } else {
            ndhEntity = depGestEntity.getDependentHandEntity();
            
            depOrientationEntity = GestureOrientationEntity.
                createGestureOrientationEntity(bean, ndomOrientationImgs, ndhEntity, ndomOrientationWrapper.getGestureOrientationField());

            ndomOrientationWrapper.getGestureOrientationField().addGestureOrientationEntity(depOrientationEntity);

            if (depGestEntity != null) {
              depGestEntity.setDependentHandEntity(ndhEntity);
              depGestEntity.setDependentOrientationEntity(depOrientationEntity);

              depOrientationEntity.setRefGestureEntity(depGestEntity);
              depGestEntity.setLockedGesturePhonAlignments(true);
            }

            if (ndhEntity != null) {
              ndhEntity.setLockedGesturePhonAlignments(true);
            }
            depOrientationEntity.setLockedGesturePhonAlignments(true);
          }
        }
      }
    }

    // Setting entities show unique number flag
    if (entity != null) {
      // Hand entities receive the incomplete flag, the show-number flag and the unique number so
      // that they display the same counter as their gesture.
      if (entity.getDependentHandEntity() != null) {
        entity.getDependentHandEntity().setIncompleteGesture(entity.getIncompleteGesture());
        entity.getDependentHandEntity().setShowUniqueNumber(entity.getShowUniqueNumber());
        entity.getDependentHandEntity().setUniqueNumber(entity.getUniqueNumber());
      }
    }

    if (depGestEntity != null) {
      if (depGestEntity.getDependentHandEntity() != null) {
        depGestEntity.getDependentHandEntity().setIncompleteGesture(depGestEntity.getIncompleteGesture());
        // The partner's hand keeps the partner's own incomplete flag but takes this entity's
        // show-number flag and unique number; for two-handed saves updateChanges() has already
        // copied these to the partner.
        depGestEntity.getDependentHandEntity().setShowUniqueNumber(entity.getShowUniqueNumber());
        depGestEntity.getDependentHandEntity().setUniqueNumber(entity.getUniqueNumber());
      }
    }
  }

  /**
   * Creates a hand entity on the given field that mirrors the gesture's text value: one event with
   * the same start, end and text. The new entity gets an ID from Util.getUniqueNumber(), is added
   * to the wrapper and points back to the gesture by ID. Both the gesture and the hand entity get
   * locked phonology alignments.
   */
  private GestureChainedEventsEntity addHandEntity(GestureDomNdomHandFieldWrapper wrp,
      GestureEventsEntity gestEntity, SignStreamSegmentPanel panel) {

    GestureChainedEvent value = gestEntity.getTextValue();
    gestEntity.setLockedGesturePhonAlignments(true);
    Time startTimeInfo = value.getStartTimeInfo();
    Time endTimeInfo = (value).getEndTimeInfo();

    GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
    GestureEvent gEvent = new GestureEvent(panel);
    gEvent.setStartTimeInfo(startTimeInfo);
    gEvent.setEndTimeInfo(endTimeInfo);
    gEvent.setText((value).getText());
    collection.setTextValueEvent(gEvent);
    GestureChainedEventsEntity handEntity = new GestureChainedEventsEntity(collection, panel, wrp.getField());
    handEntity.setID(Util.getUniqueNumber());
    handEntity.setField(wrp.getField());
    handEntity.updateParentEntity(); // update parent entity itself

    // The entity is added to the field before the back-reference is set, and that reference holds
    // the gesture's ID rather than the object.
    wrp.addEventsEntity(handEntity);
    handEntity.setRefEntityId(gestEntity.getID());

    handEntity.setLockedGesturePhonAlignments(true);

    return handEntity;
  }

  /**
   * Fills both sign bank text fields with trimmed values, and only when both labels are given; a
   * null for either leaves both fields unchanged.
   */
  public void populateMainGestureAndVariantLabels(String mainGestureLabel, String variantLabel) {

    if (mainGestureLabel != null && variantLabel != null) {
      primaryEntryField.setText(mainGestureLabel.trim());
      gestureLbField.setText(variantLabel.trim());
    }
  }

  /**
   * Switches on the numeric action command. Enter checks two-handed selections for a hand left
   * empty before saving, while Bypass saves directly. After a successful save, both refresh the
   * view, the coding-scheme field panel and the application, then hide the dialog. A failed save
   * returns early and leaves the dialog open.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    String str = ae.getActionCommand();

    // Only the Enter, Cancel and Bypass buttons register this listener here; SIGN_BANK and ADD_NEW
    // would reach the default case, which does nothing.
    switch (Integer.parseInt(str)) {
      case ENTER_BYPASS: {
        boolean success = saveChanges();
        if (!success) {
          return;
        }
        view.update();
        view.getSignStreamSegmentPanel().getUtteranceView().getNonmanualFieldsView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
        SS3Singleton.getSignStreamApplication().repaint();
        parent.setVisible(false);
        System.gc();
        break;
      }
      case CANCEL: {
        // Reset the gesture type panel and close the dialog
        gstPanel.update();
        parent.setVisible(false);
        break;
      }
      case ENTER: {
        boolean complete = false;
        boolean handSizeNotMatch = false;
        boolean ornSizeNotMatch = false;
        // The size check applies only when the panel reports two hands.
        if (hshPanel.isTwoHanded()) {
          ArrayList<HandShapeImage> rhImages = hshPanel.getSelectedDomHandshapesPane().getHandshapes();
          ArrayList<HandShapeImage> lhImages = hshPanel.getSelectedNdomHandshapesPane().getHandshapes();
          ArrayList<OrientationImage> rOImages = hshPanel.getSelectedDomHandshapesPane().getOrientations();
          ArrayList<OrientationImage> lOImages = hshPanel.getSelectedNdomHandshapesPane().getOrientations();

          // Only a one-sided mismatch is rejected. Example: two dominant handshapes with none on
          // the other hand shows the empty-handshapes message, while two against one, or none on
          // both hands, passes. Orientations follow the same rule.
          handSizeNotMatch = rhImages.size() != lhImages.size();
          ornSizeNotMatch = rOImages.size() != lOImages.size();

          if ((handSizeNotMatch && (rhImages.size() == 0 || lhImages.size() == 0))
              || (ornSizeNotMatch && (rOImages.size() == 0 || lOImages.size() == 0))) {
            complete = true;
          }
        }

        // This path uses break, not return, so the sign bank controls are still refreshed after
        // the switch.
        if (complete) {
          SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GESTURE_EMPTY_HANDSHAPES_ORIENTATIONS);
          break;
        }

        boolean success = saveChanges();
        if (!success) {
          return;
        }
        view.update();
        view.getSignStreamSegmentPanel().getUtteranceView().getNonmanualFieldsView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
        SS3Singleton.getSignStreamApplication().repaint();
        parent.setVisible(false);
        System.gc();
        break;
      }
      default:
        break;
    }

    // Correct sign bank controls after any updates
    checkSignTypeAndUpdateSignBankFunctionality();
  }

  // Sign bank controls
  public void checkSignTypeAndUpdateSignBankFunctionality() {
    // Lexical, number and loan enable the primary entry field and the add button; fingerspelled,
    // gesture and classifier disable them. With none of these set, the controls keep their current
    // state, and Search Sign Bank is never affected.
    if (hshPanel.isLexical()
        || hshPanel.isNumber() || hshPanel.isLoan()) {
      enableSignBankFunctionality(true);
    } else if (hshPanel.isFingerspelled()
        || hshPanel.isGesture() || hshPanel.isClassifier()) {
      enableSignBankFunctionality(false);
    }
  }

  public void enableSignBankFunctionality(boolean enabled) {
    primaryEntryField.setEnabled(enabled);
    addNewSign.setEnabled(enabled);
  }

  // Handshapes functionality
  public boolean isOneHandedSelected() {
    // Delegates to hshPanel, so it needs an update() that has created the panel.
    return hshPanel.isOneHandedSelected();
  }

  public boolean isTwoHandedSelected() {
    return hshPanel.isTwoHandedSelected();
  }

  /**
   * Calling equals on the constant means a null dominantHand, before any successful load, gives
   * false.
   */
  public boolean isDominantHandRight() {
    return "R".equals(dominantHand);
  }

  // whether the dialog was opened from the dominant gesture field
  public boolean isCurrentGestureDominant() {
    // Based on the dialog's field, not the entity's field: true only for 27001.
    return wrapper.getGestureField().getFieldID().equals("27001");
  }

  public String getDominantHand() {
    return dominantHand;
  }

  public JDialog getParentDialog() {
    return parent;
  }

  public JButton getEnterButton() {
    return enter;
  }

  /**
   * Null until update() or updateChanges() has resolved an entity.
   */
  public GestureEventsEntity getCurrentGestureEntity() {
    return currentGestureEntity;
  }
  
  /**
   * Set by update() from the segment of the selected entity's parent presentation field.
   */
  public SS3GlossWindowSegment getCurrentSS3GlossWindowSegment(){
    return currentGlossWindowSegment;
  }

  public GestureTypePanel getGestureTypePanel() {
    return gstPanel;
  }

  public GestureNRelatedView getGestureNRelatedView() {
    return view;
  }
}
