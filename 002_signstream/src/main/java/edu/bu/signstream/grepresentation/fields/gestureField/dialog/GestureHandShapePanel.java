/*
 * Builds and rebuilds the hands tab of the gesture dialog, and exposes the user's choices through
 * getters the dialog reads. Choosing one or two hands, or the hand a one-handed gesture uses,
 * triggers rebuild, which clears the panel and lays it out again so only the rows and panes that
 * apply are shown. The four classification combo boxes are recreated on every layout. Their values
 * survive because readCombos copies them into fields first and init selects those values in the
 * new boxes. update loads everything from the gesture's properties, and the two HandshapesPane
 * instances draw from the GestureHandShapeBean this panel owns.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The "Hands" tab of the gesture dialog: one or two hands, the sign type, the classification of
 * the hands' handshapes, and the handshapes and orientations of each hand.
 */
public class GestureHandShapePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the form bean, the current gesture, the sign-type check and the parent dialog that
	 * is repacked after a rebuild.
	 */
	private final GestureInfoPanel infoPanel;
	private GestureHandShapeFormBean formBean = null;
	/**
	 * Working bean built from the form bean and the current gesture; null while no form bean
	 * exists, in which case both panes draw nothing.
	 */
	private GestureHandShapeBean bean = null;
	/**
	 * Loaded from the gesture's properties in update; while true, the start/end combo turns
	 * DIFFERENT back into SAME.
	 */
	private boolean oneFrameGloss = false;

	private final JRadioButton oneHanded = new JRadioButton("One-handed");
	private final JRadioButton twoHanded = new JRadioButton("Two-handed");
	private final JRadioButton domHand = new JRadioButton("Dominant hand");
	private final JRadioButton ndomHand = new JRadioButton("Non-dominant hand");

	/**
	 * Kept as a field, unlike the two hand groups, so setSignType can clear it when the selected
	 * type is switched off.
	 */
	private final ButtonGroup signTypeGroup = new ButtonGroup();
	private final JRadioButton lexical = new JRadioButton("Lexical");
	private final JRadioButton fingerspelled = new JRadioButton("Fingerspelled");
	private final JRadioButton loan = new JRadioButton("Loan");
	private final JRadioButton number = new JRadioButton("Number");
	private final JRadioButton classifier = new JRadioButton("Classifier");
	private final JRadioButton gesture = new JRadioButton("Gesture");
	private final JCheckBox nameSign = new JCheckBox("Name sign");

	private final JCheckBox markedNumberOfHands = new JCheckBox("Marked number of hands");
	private final JCheckBox passiveBaseArm = new JCheckBox("Passive base arm");

	/**
	 * Last values of the classification combos. They outlive the combos, which init replaces, and
	 * they decide which combos init shows.
	 */
	private DomNdomHandshapesType sameDifDomNdom = DomNdomHandshapesType.SAME;
	private StartEndHandshapesType sameDifStartEnd = StartEndHandshapesType.SAME;
	private StartEndHandshapesType sameDifStartEndDom = StartEndHandshapesType.SAME;
	private StartEndHandshapesType sameDifStartEndNdom = StartEndHandshapesType.SAME;

	private JComboBox<DomNdomHandshapesType> domNdomCombo = null;
	private JComboBox<StartEndHandshapesType> startEndCombo = null;
	private JComboBox<StartEndHandshapesType> startEndDomCombo = null;
	private JComboBox<StartEndHandshapesType> startEndNdomCombo = null;

	/**
	 * Made once and re-attached to each new combo, so setIgnore can silence all three while update
	 * lays the tab out again.
	 */
	private final SameHandshapesDomNdomComboBoxListener domNdomListener = new SameHandshapesDomNdomComboBoxListener(this);
	private final SameHandshapesStartEndDomComboBoxListener startEndDomListener = new SameHandshapesStartEndDomComboBoxListener(this);
	private final SameHandshapesStartEndNdomComboBoxListener startEndNdomListener = new SameHandshapesStartEndNdomComboBoxListener(this);

	/**
	 * Built once and re-added on every layout, so rebuilding the panel does not lose them; refresh
	 * redraws their content from the bean.
	 */
	private final HandshapesPane domPane;
	private final HandshapesPane ndomPane;

	public GestureHandShapePanel(GestureInfoPanel infoPanel) {
		this.infoPanel = infoPanel;
		ButtonGroup hands = new ButtonGroup();
		hands.add(oneHanded);
		hands.add(twoHanded);
		ButtonGroup hand = new ButtonGroup();
		hand.add(domHand);
		hand.add(ndomHand);
		for (JRadioButton b : new JRadioButton[] { lexical, fingerspelled, loan, number, classifier, gesture }) {
			signTypeGroup.add(b);
			b.addActionListener(e -> infoPanel.checkSignTypeAndUpdateSignBankFunctionality());
		}
		oneHanded.setSelected(true);
		domHand.setSelected(true);
		for (JRadioButton b : new JRadioButton[] { oneHanded, twoHanded, domHand, ndomHand }) {
			// setSelected does not fire action events, so only a user's click rebuilds the tab. A
			// click on an already selected button still rebuilds it.
			b.addActionListener(e -> rebuild());
		}
		// The form bean may be missing at construction; bean then stays null and the panes stay
		// empty until update supplies one.
		formBean = infoPanel.getGestureHandShapeFormBean();
		if (formBean != null) {
			bean = new GestureHandShapeBean(formBean, infoPanel.getCurrentGestureEntity());
		}
		// The panes are created after the bean because each refreshes in its constructor and reads
		// the bean through this panel.
		domPane = new HandshapesPane(this, true, "Dominant hand");
		ndomPane = new HandshapesPane(this, false, "Non-dominant hand");
		init();
	}

	private void rebuild() {
		// init adds rows starting again at row 0, so the old components must go first or the rows
		// would be duplicated.
		removeAll();
		init();
		// The panes are redrawn and the dialog repacked because the number of rows can change,
		// e.g. from six for one hand to five for two.
		updateSelectedIconsPanel();
		if (infoPanel.getParentDialog() != null) {
			infoPanel.getParentDialog().pack();
		}
	}

	/**
	 * Lays the tab out for the current choices. The combo boxes are made anew, keeping the values
	 * they showed.
	 */
	public void init() {
		// Must run before the combos are replaced, or the user's choices in the old boxes would be
		// lost.
		readCombos();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(2, 2, 2, 2);

		// Each added row moves gridy down one. For one-handed and dominant, rows run hands 0, hand
		// 1, sign type 2, flags 3, combos 4, dominant pane 5. For two hands the hand row is
		// skipped and both panes follow at 4 and 5.
		add(row(oneHanded, twoHanded), c);
		c.gridy++;
		if (oneHanded.isSelected()) {
			add(row(domHand, ndomHand), c);
			c.gridy++;
		}
		add(row(lexical, fingerspelled, loan, number, classifier, gesture, nameSign), c);
		c.gridy++;
		add(row(markedNumberOfHands, passiveBaseArm), c);
		c.gridy++;

		// Each box gets its value before its listener is attached, so restoring a value fires no
		// listener.
		domNdomCombo = new JComboBox<DomNdomHandshapesType>(DomNdomHandshapesType.values());
		domNdomCombo.setSelectedItem(sameDifDomNdom);
		startEndCombo = new JComboBox<StartEndHandshapesType>(StartEndHandshapesType.values());
		startEndCombo.setSelectedItem(sameDifStartEnd);
		startEndDomCombo = new JComboBox<StartEndHandshapesType>(StartEndHandshapesType.values());
		startEndDomCombo.setSelectedItem(sameDifStartEndDom);
		startEndNdomCombo = new JComboBox<StartEndHandshapesType>(StartEndHandshapesType.values());
		startEndNdomCombo.setSelectedItem(sameDifStartEndNdom);
		domNdomCombo.addActionListener(domNdomListener);
		startEndDomCombo.addActionListener(startEndDomListener);
		startEndNdomCombo.addActionListener(startEndNdomListener);
		// A one-frame gesture cannot have different start and end handshapes. Setting SAME fires
		// this listener once more, but then it does nothing.
		startEndCombo.addActionListener(e -> {
			if (startEndCombo.getSelectedItem() == StartEndHandshapesType.DIFFERENT && oneFrameGloss) {
				startEndCombo.setSelectedItem(StartEndHandshapesType.SAME);
			}
		});

		JPanel combos = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (twoHanded.isSelected()) {
			combos.add(new JLabel("Dom/ndom handshapes"));
			combos.add(domNdomCombo);
		}
		// One shared start/end combo is shown unless two hands have DIFFERENT dom/ndom handshapes;
		// then each hand gets its own. The test uses the stored value, so the row changes only at
		// the next layout.
		if (oneHanded.isSelected() || sameDifDomNdom != DomNdomHandshapesType.DIFFERENT) {
			combos.add(new JLabel("Start/end handshapes"));
			combos.add(startEndCombo);
		} else {
			combos.add(new JLabel("Dom start/end"));
			combos.add(startEndDomCombo);
			combos.add(new JLabel("Ndom start/end"));
			combos.add(startEndNdomCombo);
		}
		add(combos, c);
		c.gridy++;

		// Two hands show both panes; one hand shows exactly one, chosen by the
		// dominant/non-dominant radio pair.
		if (twoHanded.isSelected() || domHand.isSelected()) {
			add(domPane, c);
			c.gridy++;
		}
		if (twoHanded.isSelected() || ndomHand.isSelected()) {
			add(ndomPane, c);
			c.gridy++;
		}
		revalidate();
		repaint();
	}

	private void readCombos() {
		// domNdomCombo is null before the first layout and after update clears it. In both cases
		// the stored values are kept instead of being read from boxes.
		if (domNdomCombo != null) {
			sameDifDomNdom = (DomNdomHandshapesType) domNdomCombo.getSelectedItem();
			sameDifStartEnd = (StartEndHandshapesType) startEndCombo.getSelectedItem();
			sameDifStartEndDom = (StartEndHandshapesType) startEndDomCombo.getSelectedItem();
			sameDifStartEndNdom = (StartEndHandshapesType) startEndNdomCombo.getSelectedItem();
		}
	}

	/**
	 * Lays buttons left to right in the order given.
	 */
	private static JPanel row(AbstractButton... buttons) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (AbstractButton b : buttons) {
			row.add(b);
		}
		return row;
	}

	/**
	 * Loads the tab from the dialog's form bean and the gesture's properties. The sign type is set
	 * by the dialog itself before this is called.
	 */
	public void update() {
		formBean = infoPanel.getGestureHandShapeFormBean();
		bean = new GestureHandShapeBean(formBean, infoPanel.getCurrentGestureEntity());
		GestureEntityProperties properties = formBean.getGestureEntityProperties();

		// The two-handed choice stays enabled for a gesture that is already two-handed, so its
		// existing state can be shown even when two hands are not otherwise allowed.
		twoHanded.setEnabled(properties.isTwoHandedEnabled() || properties.isTwoHanded());
		if (properties.isTwoHanded()) {
			twoHanded.setSelected(true);
		} else {
			oneHanded.setSelected(true);
		}
		// Picks the dominant hand unless only the non-dominant hand has data. E.g. with empty
		// dominant lists and one non-dominant handshape, ndomHand is selected; with everything
		// empty, domHand is selected.
		if (!bean.getSelectedDomHandShapeImages().isEmpty() || !bean.getSelectedDomOrientationImages().isEmpty()
				|| (bean.getSelectedNdomHandShapeImages().isEmpty() && bean.getSelectedNdomOrientationImages().isEmpty())) {
			domHand.setSelected(true);
		} else {
			ndomHand.setSelected(true);
		}
		markedNumberOfHands.setSelected(properties.isMarkedNumberOfHands());
		passiveBaseArm.setSelected(properties.isPassiveBaseArm());
		oneFrameGloss = properties.isOneFrameGesture();

		// Any classification other than the two named constants, including null, maps to SAME.
		String classification = properties.getTwoHandedHandshapesClassification();
		if (GestureEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM.equals(classification)) {
			sameDifDomNdom = DomNdomHandshapesType.DIFFERENT;
		} else if (GestureEntityProperties.ALTERNATING_SAME_HANDSHAPES_DOM_NDOM.equals(classification)) {
			sameDifDomNdom = DomNdomHandshapesType.ALTERNATING;
		} else {
			sameDifDomNdom = DomNdomHandshapesType.SAME;
		}
		sameDifStartEnd = startEnd(properties.getStartEndHandshape());
		sameDifStartEndDom = startEnd(properties.getStartEndHandshapeDomHand());
		sameDifStartEndNdom = startEnd(properties.getStartEndHandshapeNdomHand());

		// Listeners are silenced during the layout. domNdomCombo is cleared so readCombos keeps
		// the values just loaded instead of copying the old boxes over them.
		setIgnore(true);
		domNdomCombo = null;
		removeAll();
		init();
		setIgnore(false);
		// Runs after init so the panes draw the bean created at the top of this method.
		updateSelectedIconsPanel();
	}

	private static StartEndHandshapesType startEnd(String value) {
		// Only the DIFFERENT constant maps to DIFFERENT; null or any other text gives SAME.
		return GestureEntityProperties.DIFFERENT_START_END_HANDSHAPE.equals(value) ? StartEndHandshapesType.DIFFERENT
				: StartEndHandshapesType.SAME;
	}

	private void setIgnore(boolean ignore) {
		domNdomListener.setIgnoreFlag(ignore);
		startEndDomListener.setIgnoreFlag(ignore);
		startEndNdomListener.setIgnoreFlag(ignore);
	}

	/**
	 * Shows the bean's handshapes and orientations in the hands' panes.
	 */
	public void updateSelectedIconsPanel() {
		domPane.refresh();
		ndomPane.refresh();
		revalidate();
		repaint();
	}

	public GestureHandShapeBean getHandShapeBean() {
		return bean;
	}

	public GestureHandShapeFormBean getHandShapeFormBean() {
		return formBean;
	}

	public HandshapesPane getSelectedDomHandshapesPane() {
		return domPane;
	}

	public HandshapesPane getSelectedNdomHandshapesPane() {
		return ndomPane;
	}

	public DomNdomHandshapesType getSelectedSameDifDomNdomHandshapes() {
		// Reads the live combo, which exists once the constructor has run init.
		return (DomNdomHandshapesType) domNdomCombo.getSelectedItem();
	}

	public StartEndHandshapesType getSelectedSameDifStartEndHandshapes() {
		return (StartEndHandshapesType) startEndCombo.getSelectedItem();
	}

	public StartEndHandshapesType getSelectedSameDifStartEndHandshapesDom() {
		return (StartEndHandshapesType) startEndDomCombo.getSelectedItem();
	}

	public StartEndHandshapesType getSelectedSameDifStartEndHandshapesNdom() {
		return (StartEndHandshapesType) startEndNdomCombo.getSelectedItem();
	}

	public void setSelectedSameDifStartEndHandshapesDom(StartEndHandshapesType type) {
		// Selecting a value here fires the combo's listener unless update has set the ignore flag.
		startEndDomCombo.setSelectedItem(type);
	}

	public void setSelectedSameDifStartEndHandshapesNdom(StartEndHandshapesType type) {
		startEndNdomCombo.setSelectedItem(type);
	}

	public boolean isOneHandedSelected() {
		return oneHanded.isSelected();
	}

	public boolean isTwoHandedSelected() {
		return twoHanded.isSelected();
	}

	public boolean isTwoHanded() {
		// Same result as isTwoHandedSelected.
		return twoHanded.isSelected();
	}

	/**
	 * For a one-handed gesture, whether the dominant hand is the one used.
	 */
	public boolean isDomHandSelected() {
		return domHand.isSelected();
	}

	public boolean isOneFrameGloss() {
		return oneFrameGloss;
	}

	public boolean isMarkedNumberOfHands() {
		return markedNumberOfHands.isSelected();
	}

	public boolean isPassiveBaseArm() {
		return passiveBaseArm.isSelected();
	}

	public boolean isLexical() {
		return lexical.isSelected();
	}

	public boolean isFingerspelled() {
		return fingerspelled.isSelected();
	}

	public boolean isLoan() {
		return loan.isSelected();
	}

	public boolean isNumber() {
		return number.isSelected();
	}

	public boolean isClassifier() {
		return classifier.isSelected();
	}

	public boolean isGesture() {
		return gesture.isSelected();
	}

	public boolean isNameSign() {
		return nameSign.isSelected();
	}

	private void setSignType(JRadioButton button, boolean selected) {
		// Selecting a button deselects the others through the group. Clearing happens only when
		// this button is the selected one. E.g. setLoan(false) while Lexical is selected leaves
		// Lexical selected.
		if (selected) {
			button.setSelected(true);
		} else if (button.isSelected()) {
			signTypeGroup.clearSelection();
		}
	}

	public void setLexical(boolean selected) {
		setSignType(lexical, selected);
	}

	public void setFingerspelled(boolean selected) {
		setSignType(fingerspelled, selected);
	}

	public void setLoan(boolean selected) {
		setSignType(loan, selected);
	}

	public void setNumber(boolean selected) {
		setSignType(number, selected);
	}

	public void setClassifier(boolean selected) {
		setSignType(classifier, selected);
	}

	public void setGesture(boolean selected) {
		setSignType(gesture, selected);
	}

	public void setNameSign(boolean selected) {
		// Name sign is a check box outside the group, so it combines with any sign type.
		nameSign.setSelected(selected);
	}
}
