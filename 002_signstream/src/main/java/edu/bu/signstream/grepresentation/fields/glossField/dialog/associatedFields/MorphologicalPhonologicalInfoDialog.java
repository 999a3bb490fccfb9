/*
 * Edits the morphological and phonological information of one gloss in a non-modal dialog and
 * writes it back into the gloss and the entities around it when Enter is pressed. open and update
 * load the gloss's text, properties, other-hand gloss, handshapes and location into a text field,
 * sign-type radio buttons, a HandShapePanel and a location tab rebuilt from the location
 * configuration. The wrapper and gloss stored by update are the state that every save step reads.
 * saveChanges checks for overlap, writes the text and properties, then creates or deletes the
 * other hand's gloss and rebuilds the hand chains, handshapes, location and sign type entities in
 * the fields of the segment that holds the wrapper. Clicks on the region maps feed back into the
 * per-type combo boxes through chooseRegion.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationConfig;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationImage;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationInfo;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEvent;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Time;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The morphological and phonological information of a gloss: its text, its sign type, whether it
 * is one- or two-handed, the handshapes of its hands and its location. Enter writes them into the
 * gloss and the entities that depend on it: the gloss of the other hand, the hand chains and
 * handshapes of both hands, the location and the sign type.
 */
public class MorphologicalPhonologicalInfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by update and cleared by discardChanges; isDominant and field dereference it, so every
	 * save step needs update to have run first.
	 */
	private GlossFieldWrapper wrapper = null;
	/**
	 * The gloss being edited; null means no gloss is open, and saveChanges then returns false at
	 * once.
	 */
	private GlossChainedEventsEntity currentGlossEntity = null;

	private final JTextField glossText = new JTextField(30);
	private final JButton ipaButton = new JButton("IPA");
	/**
	 * LinkedHashMap keeps the buttons in SignType.values() order, which is also the order in which
	 * selectedSignType checks them.
	 */
	private final LinkedHashMap<SignType, JRadioButton> signTypeButtons = new LinkedHashMap<SignType, JRadioButton>();
	private final JCheckBox nameSign = new JCheckBox("Name sign");
	private final JCheckBox markedNumberOfHands = new JCheckBox("Marked number of hands");
	private final JCheckBox passiveBaseArm = new JCheckBox("Passive base arm");
	private final JPanel handShapeTab = new JPanel(new BorderLayout());
	/**
	 * Null until the first update, which is why the sign-type listeners test it before calling it.
	 */
	private HandShapePanel handShapePanel = null;
	/**
	 * The scheme the current handShapePanel was built from, compared by identity in update.
	 */
	private SS3CodingScheme handShapeScheme = null;
	private final JPanel locationTab = new JPanel(new GridBagLayout());
	/**
	 * Refilled by buildLocationTab with one combo per configured location type; updateLocation
	 * reads the selection of each.
	 */
	private final HashMap<LocationType, JComboBox<Region>> locationCombos = new HashMap<LocationType, JComboBox<Region>>();
	/**
	 * Picks which location type a click on a region map sets; chooseRegion reads its selection.
	 */
	private final JComboBox<LocationType> mapLocationType = new JComboBox<LocationType>();
	private final JButton enter = new JButton("Enter");
	private final JButton cancel = new JButton("Cancel");

	public MorphologicalPhonologicalInfoDialog(Frame owner) {
		super(owner, "Morphological/Phonological Information", false);
		JPanel textRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textRow.add(new JLabel("Gloss"));
		textRow.add(glossText);
		textRow.add(ipaButton);
		// Kept out of the focus cycle so pressing it leaves the focus in the gloss text; the
		// palette's target is also set explicitly before it opens.
		ipaButton.setFocusable(false);
		ipaButton.addActionListener(e -> {
			// The palette is shared, and each press reopens it: its open disposes any earlier
			// window and rebuilds the buttons from the current tables.
			IPAKeyboard keyboard = SS3Singleton.getNonManuelFieldDialogs().getIPAKeyboard();
			keyboard.setTarget(glossText);
			keyboard.open();
		});

		JPanel signTypeTab = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		ButtonGroup group = new ButtonGroup();
		// One radio button per SignType in a single ButtonGroup, so at most one is selected; each
		// button also passes its type to the handshape panel at once.
		for (SignType type : SignType.values()) {
			JRadioButton button = new JRadioButton(type.getLabel());
			button.addActionListener(e -> {
				// A click before any gloss has been loaded only selects the button.
				if (handShapePanel != null) {
					handShapePanel.setSignType(type);
				}
			});
			group.add(button);
			signTypeButtons.put(type, button);
			signTypeTab.add(button, c);
			c.gridy++;
		}
		// The extra top inset separates the checkboxes from the radio buttons; it is reset for the
		// rows that follow.
		c.insets = new Insets(8, 0, 0, 0);
		signTypeTab.add(nameSign, c);
		c.insets = new Insets(0, 0, 0, 0);
		c.gridy++;
		signTypeTab.add(markedNumberOfHands, c);
		c.gridy++;
		signTypeTab.add(passiveBaseArm, c);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Sign Type", signTypeTab);
		tabs.addTab("Handshapes", handShapeTab);
		tabs.addTab("Location", locationTab);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(enter);
		buttons.add(cancel);
		enter.addActionListener(e -> {
			// The dialog stays open when saveChanges returns false, for example when a new
			// other-hand gloss would overlap an existing one.
			if (saveChanges()) {
				setVisible(false);
			}
		});
		// Cancel writes nothing; it only hides the dialog and forgets the gloss.
		cancel.addActionListener(e -> discardChanges());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(textRow, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows the information of the gloss of the wrapper's field.
	 */
	public void open(GlossFieldWrapper wrapper, GlossChainedEventsEntity gloss) {
		// update runs before pack so the preferred size counts the rebuilt handshape and location
		// tabs.
		update(wrapper, gloss);
		pack();
		setVisible(true);
	}

	public GlossChainedEventsEntity getCurrentGlossEntity() {
		return currentGlossEntity;
	}

	public JTextField getGlossTextField() {
		return glossText;
	}

	public HandShapePanel getHandShapePanel() {
		return handShapePanel;
	}

	public JComboBox<Region> getLocationComboBox(LocationType type) {
		return locationCombos.get(type);
	}

	/**
	 * Closes the dialog without writing anything into the gloss.
	 */
	public void discardChanges() {
		setVisible(false);
		// With the gloss cleared, a later saveChanges returns false until update runs again.
		currentGlossEntity = null;
		wrapper = null;
	}

	/**
	 * Fills the dialog from the gloss and the entities that depend on it.
	 */
	public void update(GlossFieldWrapper wrapper, GlossChainedEventsEntity gloss) {
		this.wrapper = wrapper;
		this.currentGlossEntity = gloss;
		// The coding scheme comes from the database of the wrapper's segment panel.
		SS3CodingScheme scheme = wrapper.getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();
		// The panel is rebuilt only on first use or when a different scheme object is in use;
		// otherwise the existing panel is just reloaded below.
		if (handShapePanel == null || handShapeScheme != scheme) {
			handShapeScheme = scheme;
			handShapePanel = new HandShapePanel(scheme);
			handShapeTab.removeAll();
			handShapeTab.add(handShapePanel, BorderLayout.CENTER);
		}

		GlossEntityProperties properties = gloss.getGlossEntityProperties();
		GlossChainedEventsEntity dependent = gloss.getDependentGlossEntity();
		// The edited gloss takes the dominant or non-dominant role according to the wrapper's
		// field, and the other-hand gloss, which may be null, takes the other role.
		GlossChainedEventsEntity domGloss = isDominant() ? gloss : dependent;
		GlossChainedEventsEntity ndomGloss = isDominant() ? dependent : gloss;

		glossText.setText(gloss.getText());
		SignType signType = SignType.getSignTypeFromGloss(gloss);
		// Selecting through the button group deselects whichever sign type was selected for the
		// previous gloss.
		signTypeButtons.get(signType).setSelected(true);
		nameSign.setSelected(properties.isNameSign());
		markedNumberOfHands.setSelected(properties.isMarkedNumberOfHands());
		passiveBaseArm.setSelected(properties.isPassiveBaseArm());

		// Each hand's images come from the handshape entity of that hand's gloss; a missing gloss
		// or entity gives an empty list.
		HandShapeFormBean formBean = new HandShapeFormBean();
		formBean.setSelectedDomHandShapeImages(handShapeImages(domGloss));
		formBean.setSelectedNdomHandShapeImages(handShapeImages(ndomGloss));

		// Any classification other than the two constants checked below, including an empty one,
		// loads as SAME.
		DomNdomHandshapesType domNdom = DomNdomHandshapesType.SAME;
		if (GlossEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM.equals(properties.getTwoHandedHandshapesClassification())) {
			domNdom = DomNdomHandshapesType.DIFFERENT;
		} else if (GlossEntityProperties.ALTERNATING_SAME_HANDSHAPES_DOM_NDOM
				.equals(properties.getTwoHandedHandshapesClassification())) {
			domNdom = DomNdomHandshapesType.ALTERNATING;
		}
		// A gloss whose start time equals its end time is passed to the panel as one frame.
		boolean oneFrame = gloss.getStartTimeInfo().equals(gloss.getEndTimeInfo());
		// dependent != null tells the panel whether the gloss is two-handed now.
		handShapePanel.load(formBean, dependent != null, isDominant(), domNdom,
				startEnd(properties.getStartEndHandshape()), startEnd(properties.getStartEndHandshapeDomHand()),
				startEnd(properties.getStartEndHandshapeNdomHand()), signType, oneFrame);

		// The location tab is rebuilt for each gloss so its combos match the current configuration
		// and this gloss's regions.
		buildLocationTab(locationInfo(gloss));
	}

	private static StartEndHandshapesType startEnd(String value) {
		// Only the DIFFERENT constant maps to DIFFERENT; null, empty or any other string maps to
		// SAME.
		return GlossEntityProperties.DIFFERENT_START_END_HANDSHAPE.equals(value) ? StartEndHandshapesType.DIFFERENT
				: StartEndHandshapesType.SAME;
	}

	private static ArrayList<HandShapeImage> handShapeImages(GlossChainedEventsEntity gloss) {
		// The null check covers the missing other-hand role of a one-handed gloss.
		if (gloss == null || gloss.getDependentHandShapeEntity() == null) {
			return new ArrayList<HandShapeImage>();
		}
		return gloss.getDependentHandShapeEntity().getHandShapeImages();
	}

	/**
	 * The location of the gloss, or the one kept in its properties.
	 */
	private static LocationInfo locationInfo(GlossChainedEventsEntity gloss) {
		LocationEntity location = gloss.getDependentLocationEntity();
		// A location entity wins over the copy kept in the properties; with neither, an empty
		// LocationInfo makes every combo show NONE.
		if (location != null) {
			return location.getLocationInfo();
		}
		LocationInfo info = gloss.getGlossEntityProperties().getLocationInfo();
		return info == null ? new LocationInfo() : info;
	}

	/**
	 * One choice of the selectable regions per location type, and the maps of the region areas on
	 * which a click chooses a region for the type picked above them.
	 */
	private void buildLocationTab(LocationInfo info) {
		// Cleared first because update calls this for every gloss it loads.
		locationTab.removeAll();
		locationCombos.clear();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		LocationConfig config = SS3Singleton.getLocationConfig();
		for (LocationType type : config.getLocationTypes()) {
			JComboBox<Region> combo = new JComboBox<Region>();
			// NONE comes first and stands for no region; updateLocation skips it.
			combo.addItem(Region.NONE);
			for (Region region : config.getRegions().values()) {
				if (region.isSelectable()) {
					combo.addItem(region);
				}
			}
			Region selected = info.getLocation(type);
			// A type with no region in the info shows NONE.
			combo.setSelectedItem(selected == null ? Region.NONE : selected);
			locationCombos.put(type, combo);
			c.gridx = 0;
			locationTab.add(new JLabel(type.getName()), c);
			c.gridx = 1;
			locationTab.add(combo, c);
			c.gridy++;
		}
		// The same combo object is refilled rather than replaced, since chooseRegion reads it
		// through the field.
		mapLocationType.removeAllItems();
		for (LocationType type : config.getLocationTypes()) {
			mapLocationType.addItem(type);
		}
		c.gridx = 0;
		locationTab.add(new JLabel("Map sets"), c);
		c.gridx = 1;
		locationTab.add(mapLocationType, c);
		c.gridy++;
		c.gridx = 0;
		// The maps row spans both grid columns.
		c.gridwidth = 2;
		JPanel maps = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Region region : config.getRegions().values()) {
			// Only regions whose image ID resolves to an image get a map; the others can still be
			// picked in the combos.
			LocationImage image = region.getImageID() == null ? null : config.getImage(region.getImageID());
			if (image != null) {
				maps.add(new RegionMap(region, image));
			}
		}
		locationTab.add(maps, c);
	}

	/**
	 * Chooses the region for the location type picked for the maps.
	 */
	private void chooseRegion(Region region) {
		// Nothing is chosen when no type is picked, the type has no combo, or the subregion is not
		// selectable.
		LocationType type = (LocationType) mapLocationType.getSelectedItem();
		JComboBox<Region> combo = type == null ? null : locationCombos.get(type);
		if (combo != null && region.isSelectable()) {
			combo.setSelectedItem(region);
		}
	}

	/**
	 * The image of a region area with the outlines of its subregions; a click on a subregion
	 * chooses it.
	 */
	private class RegionMap extends JPanel {
		private static final long serialVersionUID = 1L;
		private final Region area;
		private final Image image;

		RegionMap(Region area, LocationImage locationImage) {
			this.area = area;
			this.image = locationImage.getImage();
			// Image size -1 (not yet known) is raised to 1, and the bounds grow to hold every
			// subregion polygon, so outlines beyond the image stay visible; a 200x150 image with a
			// polygon reaching x = 230 gives a preferred width of 0 + 230 + 1 = 231.
			Rectangle bounds = new Rectangle(0, 0, Math.max(image.getWidth(null), 1), Math.max(image.getHeight(null), 1));
			for (Polygon polygon : area.getSubregionPolygons()) {
				bounds.add(polygon.getBounds());
			}
			setPreferredSize(new Dimension(bounds.x + bounds.width + 1, bounds.y + bounds.height + 1));
			setToolTipText(area.getName());
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// The press point is in this panel's coordinates, the same ones the polygons
					// are drawn in, so no translation is needed.
					Region region = RegionMap.this.area.getSubregionAt(e.getPoint());
					if (region != null) {
						chooseRegion(region);
					}
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The panel is the image observer, so the map repaints as image data arrives; the
			// outlines are drawn over the image.
			g.drawImage(image, 0, 0, this);
			g.setColor(Color.BLUE);
			for (Polygon polygon : area.getSubregionPolygons()) {
				g.drawPolygon(polygon);
			}
		}
	}

	// ---------------------------------------------------------------- saving

	private boolean isDominant() {
		// Decides the gloss's role from the ID of the wrapper's gloss field.
		return wrapper.getGlossField().getFieldID().equals(Util.DOM_GLOSS_FIELD_ID);
	}

	private SignType selectedSignType() {
		// Returns the first selected button in SignType order, or null when none is selected.
		for (SignType type : signTypeButtons.keySet()) {
			if (signTypeButtons.get(type).isSelected()) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The field with the given ID in the segment tier of the gloss.
	 */
	private Field field(String fieldID) {
		SignStreamSegmentPanel panel = wrapper.getSignStreamSegmentPanel();
		// Finds the segment whose wrapper collection holds this dialog's wrapper, compared by
		// identity, and asks that segment for the field; null when no segment holds it.
		for (Segment segment : panel.getSegments()) {
			for (FieldWrapper w : segment.getFieldWrappersCollection().getWrappers()) {
				if (w == wrapper) {
					return segment.getField(fieldID);
				}
			}
		}
		return null;
	}

	/**
	 * Writes the dialog into the gloss and its dependent entities.
	 *
	 * @return false when the gloss could not take the changes; an error has been shown then
	 */
	public boolean saveChanges() {
		GlossChainedEventsEntity gloss = currentGlossEntity;
		if (gloss == null) {
			return false;
		}
		boolean dominant = isDominant();
		// The gloss field of the other hand in the same segment as the edited gloss.
		GlossField otherGlossField = (GlossField) field(dominant ? Util.NDOM_GLOSS_FIELD_ID : Util.DOM_GLOSS_FIELD_ID);
		GlossChainedEventsEntity dependent = gloss.getDependentGlossEntity();
		// Whether the gloss is two-handed comes from the handshape panel, not from the sign type.
		boolean twoHanded = handShapePanel.isTwoHandedSelected();

		// a new gloss of the other hand needs a free interval in its field
		if (twoHanded && dependent == null) {
			// Entities without a start time are skipped; the check uses exclusive bounds and runs
			// before anything is written, so an overlap leaves the gloss unchanged.
			for (Object obj : otherGlossField.getEntities()) {
				EventsEntity other = (EventsEntity) obj;
				if (other.getStartTimeInfo() != null && other.overlaps(gloss.interval(), Bound.EXCLUSIVE)) {
					SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.GLOSS_CHAINS_CANNOT_OVERLAP);
					return false;
				}
			}
		}

		// The trimmed text is written to this gloss and, for two hands, to the other-hand gloss as
		// well.
		String text = glossText.getText().trim();
		gloss.setText(text);
		GlossEntityProperties properties = gloss.getGlossEntityProperties();
		SignType signType = selectedSignType();
		// The sign type is stored by its enum name, or empty when none is selected.
		properties.setSignTypeAsString(signType == null ? "" : signType.name());
		properties.setNameSign(nameSign.isSelected());
		// The marked-number-of-hands flag is stored as the string "T" or "F".
		properties.setMarkedNumberOfHandsString(markedNumberOfHands.isSelected() ? "T" : "F");
		properties.setPassiveBaseArm(passiveBaseArm.isSelected());
		properties.setTwoHanded(twoHanded);
		// This runs before copyProperties below, so the other-hand gloss gets the new
		// classification too.
		setHandshapeClassification(properties, twoHanded);

		if (twoHanded) {
			if (dependent == null) {
				// A new other-hand gloss is made only after the overlap check has passed.
				dependent = createDependentGloss(gloss, otherGlossField);
			}
			dependent.setText(text);
			// The other-hand gloss gets the same text and a copy of the properties.
			copyProperties(properties, dependent.getGlossEntityProperties());
		} else if (dependent != null) {
			// Clearing the two-handed choice removes the other gloss with its hand, handshapes,
			// location and sign type, then unlinks this gloss and unlocks its alignments.
			deleteGloss(dependent);
			gloss.setDependentGlossEntity(null);
			gloss.setLockedDomNdomAlignments(false);
			dependent = null;
		}

		// Recomputed because the other-hand gloss may have just been created or deleted; for a
		// one-handed gloss one of the two is null.
		GlossChainedEventsEntity domGloss = dominant ? gloss : dependent;
		GlossChainedEventsEntity ndomGloss = dominant ? dependent : gloss;
		HandShapeBean bean = handShapePanel.getHandShapeBean();
		// A hand with an empty image list loses its hand chain and handshapes in updateHandShapes.
		if (domGloss != null) {
			updateHandShapes(domGloss, bean.getSelectedDomHandShapeImages(), Util.DOM_HAND_FIELD_ID,
					Util.DOM_HANDSHAPE_FIELD_ID);
		}
		if (ndomGloss != null) {
			updateHandShapes(ndomGloss, bean.getSelectedNdomHandShapeImages(), Util.NDOM_HAND_FIELD_ID,
					Util.NDOM_HANDSHAPE_FIELD_ID);
		}

		// the location and sign type are kept in the fields of the gloss's own hand; those of a
		// non-dominant gloss refer to its dominant gloss when it has one
		GlossChainedEventsEntity refGloss = dominant || dependent == null ? gloss : dependent;
		// The location and sign type are written for the edited gloss only, never for its
		// other-hand gloss.
		updateLocation(gloss, refGloss, dominant ? Util.DOM_LOCATION_FIELD_ID : Util.NDOM_LOCATION_FIELD_ID);
		updateSignType(gloss, refGloss, signType, dominant ? Util.DOM_SIGN_TYPE_FIELD_ID : Util.NDOM_SIGN_TYPE_FIELD_ID);

		gloss.updateParentEntity();
		// The controller may be null, so the collection is marked as changed only when one exists.
		if (SS3Singleton.getApplicationStateController() != null) {
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		}
		wrapper.getSignStreamSegmentPanel().repaint();
		return true;
	}

	private void setHandshapeClassification(GlossEntityProperties properties, boolean twoHanded) {
		// All four values are cleared first so only those of the current case remain; going from
		// two hands with different handshapes to one hand drops the per-hand start/end values.
		properties.setTwoHandedHandshapesClassification("");
		properties.setStartEndHandshape("");
		properties.setStartEndHandshapeDomHand("");
		properties.setStartEndHandshapeNdomHand("");
		DomNdomHandshapesType domNdom = handShapePanel.getSelectedSameDifDomNdomHandshapes();
		// For example, two hands with DIFFERENT handshapes store per-hand start/end values and
		// leave the shared one empty.
		if (twoHanded && domNdom == DomNdomHandshapesType.DIFFERENT) {
			properties.setTwoHandedHandshapesClassification(GlossEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM);
			properties.setStartEndHandshapeDomHand(startEnd(handShapePanel.getSelectedSameDifStartEndHandshapesDom()));
			properties.setStartEndHandshapeNdomHand(startEnd(handShapePanel.getSelectedSameDifStartEndHandshapesNdom()));
		} else if (twoHanded) {
			properties.setTwoHandedHandshapesClassification(domNdom == DomNdomHandshapesType.ALTERNATING
					? GlossEntityProperties.ALTERNATING_SAME_HANDSHAPES_DOM_NDOM
					: GlossEntityProperties.SAME_HANDSHAPES_DOM_NDOM);
			properties.setStartEndHandshape(startEnd(handShapePanel.getSelectedSameDifStartEndHandshapes()));
		} else {
			// A one-handed gloss takes its start/end choice from the side of the panel matching
			// its own role.
			properties.setStartEndHandshape(startEnd(isDominant() ? handShapePanel.getSelectedSameDifStartEndHandshapesDom()
					: handShapePanel.getSelectedSameDifStartEndHandshapesNdom()));
		}
	}

	private static String startEnd(StartEndHandshapesType type) {
		// Anything but DIFFERENT, including null, is stored as SAME.
		return type == StartEndHandshapesType.DIFFERENT ? GlossEntityProperties.DIFFERENT_START_END_HANDSHAPE
				: GlossEntityProperties.SAME_START_END_HANDSHAPE;
	}

	private static void copyProperties(GlossEntityProperties from, GlossEntityProperties to) {
		// The sign type is copied by name, or as empty when the source has none.
		to.setSignTypeAsString(from.getSignType() == null ? "" : from.getSignType().name());
		to.setNameSign(from.isNameSign());
		to.setMarkedNumberOfHandsString(from.getMarkedNumberOfHands());
		to.setPassiveBaseArm(from.isPassiveBaseArm());
		to.setTwoHanded(from.isTwoHanded());
		to.setTwoHandedHandshapesClassification(from.getTwoHandedHandshapesClassification());
		to.setStartEndHandshape(from.getStartEndHandshape());
		to.setStartEndHandshapeDomHand(from.getStartEndHandshapeDomHand());
		to.setStartEndHandshapeNdomHand(from.getStartEndHandshapeNdomHand());
	}

	/**
	 * The gloss of the other hand: a copy of the gloss's chain in the other gloss field, linked to
	 * it both ways and aligned with it.
	 */
	private GlossChainedEventsEntity createDependentGloss(GlossChainedEventsEntity gloss, GlossField otherGlossField) {
		SignStreamSegmentPanel panel = gloss.getSignStreamSegmentPanel();
		ChainedEventsCollection collection = new ChainedEventsCollection();
		// Each event that is present goes through its clone method into a new collection; an
		// absent onset, hold or offset stays absent.
		if (gloss.getOnset() != null) {
			collection.setOnsetEvent(gloss.getOnset().cloneChainedEvent());
		}
		if (gloss.getInitialHold() != null) {
			collection.setInitialHoldEvent(gloss.getInitialHold().cloneChainedEvent());
		}
		collection.setTextValueEvent(gloss.getGlossChainedEvent().cloneGlossChainedEvent());
		if (gloss.getFinalHold() != null) {
			collection.setFinalHoldEvent(gloss.getFinalHold().cloneChainedEvent());
		}
		if (gloss.getOffset() != null) {
			collection.setOffsetEvent(gloss.getOffset().cloneChainedEvent());
		}
		GlossChainedEventsEntity dependent = new GlossChainedEventsEntity(collection, panel, otherGlossField);
		// The new gloss gets its own unique ID and refers back to the edited gloss by its ID.
		dependent.setID(Util.getLongUniqueNumber());
		dependent.setRefEntityId(gloss.getID());
		dependent.setLockedGlossPhonAlignments(gloss.isLockedGlossPhonAlignments());
		otherGlossField.addEventsEntity(dependent);
		// The two glosses are linked both ways and their dom/ndom alignments are locked; the
		// one-hand branch of saveChanges undoes the link and lock on the edited gloss.
		gloss.setDependentGlossEntity(dependent);
		dependent.setDependentGlossEntity(gloss);
		gloss.setLockedDomNdomAlignments(true);
		dependent.setLockedDomNdomAlignments(true);
		dependent.updateParentEntity();
		return dependent;
	}

	/**
	 * Removes the gloss of the other hand with the entities that depend on it.
	 */
	private void deleteGloss(GlossChainedEventsEntity dependent) {
		// The links are cleared only at the end, because the steps before them still need them to
		// reach the entities they remove.
		dependent.getField().deleteEntity(dependent);
		deleteHand(dependent);
		if (dependent.getDependentLocationEntity() != null) {
			dependent.getDependentLocationEntity().getField().deleteEntity(dependent.getDependentLocationEntity());
		}
		if (dependent.getDependentSignTypeEntity() != null) {
			dependent.getDependentSignTypeEntity().getField().deleteEntity(dependent.getDependentSignTypeEntity());
		}
		dependent.setDependentGlossEntity(null);
		dependent.setDependentLocationEntity(null);
		dependent.setDependentSignTypeEntity(null);
	}

	/**
	 * Used both when the other-hand gloss is deleted and when a hand gets no handshapes.
	 */
	private static void deleteHand(GlossChainedEventsEntity gloss) {
		ChainedEventsEntity hand = gloss.getDependentHandEntity();
		if (hand != null) {
			hand.getField().deleteEntity(hand);
		}
		HandShapeEntity handShapes = gloss.getDependentHandShapeEntity();
		if (handShapes != null) {
			handShapes.getField().deleteEntity(handShapes);
		}
		gloss.setDependentHandEntity(null);
		gloss.setDependentHandShapeEntity(null);
	}

	/**
	 * Gives a gloss's hand the picked handshapes: the hand chain is copied from the gloss when it
	 * has none, and the handshapes span the gloss's value with its holds. No handshapes remove the
	 * hand chain and the handshapes.
	 */
	private void updateHandShapes(GlossChainedEventsEntity gloss, ArrayList<HandShapeImage> images, String handFieldID,
			String handShapeFieldID) {
		// An empty list removes the hand and returns without locking any alignments.
		if (images.isEmpty()) {
			deleteHand(gloss);
			return;
		}
		gloss.setLockedGlossPhonAlignments(true);
		// The span runs from the initial hold, else the gloss event, to the final hold, else the
		// gloss event, so onset and offset are left out; a hold at 10–12, a gloss event at 12–20
		// and no final hold give 10 to 20.
		ChainedEvent first = gloss.getInitialHold() != null ? gloss.getInitialHold() : gloss.getGlossChainedEvent();
		ChainedEvent last = gloss.getFinalHold() != null ? gloss.getFinalHold() : gloss.getGlossChainedEvent();
		Time start = first.getStartTimeInfo();
		Time end = last.getEndTimeInfo();

		ChainedEventsEntity hand = gloss.getDependentHandEntity();
		// A missing hand chain is cloned from the gloss into the hand field; an existing one only
		// gets the gloss's current text.
		if (hand == null) {
			Field handField = field(handFieldID);
			hand = gloss.clone(handFieldID);
			handField.addEventsEntity(hand);
			hand.updateParentEntity();
			gloss.setDependentHandEntity(hand);
		} else if (hand.getTextValue() != null) {
			hand.getTextValue().setText(gloss.getText());
		}
		hand.setLockedGlossPhonAlignments(true);

		HandShapeEntity handShapes = gloss.getDependentHandShapeEntity();
		if (handShapes != null) {
			// An existing handshape entity is reset in place from a newly built entity; a new one
			// is added to its field and refers to the hand's ID.
			handShapes.resetEntity(HandShapeEntity.createSS3Entity(images, start, end));
		} else {
			Field handShapeField = field(handShapeFieldID);
			handShapes = HandShapeEntity.createHandShapeEntity(images, start, end, handShapeField);
			handShapes.setRefEntityId(hand.getID());
			handShapeField.addEventsEntity(handShapes);
			handShapes.updateParentEntity();
			gloss.setDependentHandShapeEntity(handShapes);
		}
		handShapes.setLockedGlossPhonAlignments(true);
	}

	/**
	 * Gives the gloss the regions chosen per location type. No region removes its location.
	 */
	private void updateLocation(GlossChainedEventsEntity gloss, GlossChainedEventsEntity refGloss,
			String locationFieldID) {
		// Built fresh from the combos, so types left at NONE are absent from the info.
		LocationInfo info = new LocationInfo();
		for (LocationType type : locationCombos.keySet()) {
			Region region = (Region) locationCombos.get(type).getSelectedItem();
			if (region != null && region != Region.NONE) {
				info.setLocation(type, region);
			}
		}
		// The properties keep null rather than an empty info.
		gloss.getGlossEntityProperties().setLocationInfo(info.isEmpty() ? null : info);

		LocationEntity location = gloss.getDependentLocationEntity();
		// An existing location with an empty info is deleted; a non-empty info creates or updates
		// one; with neither, the location stays null.
		if (location != null && info.isEmpty()) {
			location.getField().deleteEntity(location);
			location = null;
		} else if (!info.isEmpty()) {
			if (location == null) {
				Field locationField = field(locationFieldID);
				// A new location is timed from the reference gloss, not from the edited gloss.
				location = new LocationEntity(Util.getLongUniqueNumber(), info, refGloss.getStartTimeInfo(),
						refGloss.getEndTimeInfo(), gloss.getSignStreamSegmentPanel(), locationField);
				locationField.addEventsEntity(location);
			} else {
				location.setLocationInfo(info);
			}
			// The reference gloss and times are refreshed for new and existing locations alike.
			location.setRefGlossEntity(refGloss);
			location.updateTimes();
			location.updateParentEntity();
		}
		// Reassigned on every path, so a deleted location leaves no link behind.
		gloss.setDependentLocationEntity(location);
	}

	/**
	 * Gives the gloss the chosen sign type. No sign type removes its sign type entity.
	 */
	private void updateSignType(GlossChainedEventsEntity gloss, GlossChainedEventsEntity refGloss, SignType signType,
			String signTypeFieldID) {
		SignTypeEntity entity = gloss.getDependentSignTypeEntity();
		// Same pattern as the location: no sign type deletes the entity, and a sign type creates
		// or updates one.
		if (entity != null && signType == null) {
			entity.getField().deleteEntity(entity);
			entity = null;
		} else if (signType != null) {
			if (entity == null) {
				// The sign type field of this hand, found in the segment that holds the wrapper.
				SignTypeField signTypeField = (SignTypeField) field(signTypeFieldID);
				SignTypeEvent event = new SignTypeEvent(gloss.getSignStreamSegmentPanel(), refGloss.getStartTimeInfo(),
						refGloss.getEndTimeInfo());
				entity = new SignTypeEntity(event, gloss.getSignStreamSegmentPanel(), signTypeField);
				entity.setID(Util.getLongUniqueNumber());
				signTypeField.addEventsEntity(entity);
			}
			entity.getEvent().setSignType(signType);
			// The name-sign flag is also written into the sign type event, in addition to the
			// gloss properties.
			entity.getEvent().setNameSign(nameSign.isSelected());
			entity.setRefGlossEntity(refGloss);
			entity.updateTimes();
			entity.updateParentEntity();
		}
		// Reassigned on every path, so a deleted sign type entity leaves no link behind.
		gloss.setDependentSignTypeEntity(entity);
	}
}
