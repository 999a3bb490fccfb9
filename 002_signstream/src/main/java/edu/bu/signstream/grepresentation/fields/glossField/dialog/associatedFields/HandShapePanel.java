/*
 * Edits the handshapes of one gloss: how many hands sign it, which hand is being edited, how the
 * two hands' handshapes relate, whether each hand ends on its start handshape, and which
 * handshapes each hand gets, picked from three palette tabs. The constructor builds the palettes
 * and calls init for the layout. load then puts in a gloss's state with the listeners muted and
 * redraws. Each palette pick arrives through setItem, which writes the new lists into both beans
 * and redraws the selected icons. The Clear buttons undo picks the same way. init must run again
 * whenever a choice changes which rows should show.
 */
package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeItem;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapePalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeTemplate;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapePalletClient;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The handshapes of a gloss in the morphological/phonological dialog: one or two hands, whether
 * the two hands have the same (or alternating) or different handshapes, whether each hand ends
 * with the handshape it starts with, and the handshapes picked for each hand from the palettes.
 * <p>
 * A pick replaces the hand's handshape while its start and end handshapes are the same, and is
 * appended to the hand's handshapes while they differ, and always for fingerspelled, number and
 * loan signs. With two hands of the same handshapes, a pick goes to both hands.
 */
public class HandShapePanel extends JPanel implements HandShapePalletClient {
	private static final long serialVersionUID = 1L;

	private final SS3CodingScheme codingScheme;
	/**
	 * The lists drawn in the selected-handshapes panel. load replaces it with a fresh bean holding
	 * copies of the form bean's lists, so clearing these lists in place leaves the caller's lists
	 * untouched.
	 */
	private HandShapeBean handShapeBean = new HandShapeBean();
	/**
	 * The caller's bean once load has run, so picks and clears land in the object the caller holds
	 * and reads back. Its setters store copies, never the list passed in.
	 */
	private HandShapeFormBean handShapeFormBean = new HandShapeFormBean();

	/**
	 * Null, or any type other than fingerspelled, number or loan, means picks follow the start/end
	 * choices rather than always appending.
	 */
	private SignType signType = null;
	/**
	 * Read only by the shared start/end listener, which refuses DIFFERENT start and end handshapes
	 * for a gloss one frame long.
	 */
	private boolean oneFrameGloss = false;

	private final JRadioButton oneHanded = new JRadioButton("One-handed");
	private final JRadioButton twoHanded = new JRadioButton("Two-handed");
	private final JRadioButton domHand = new JRadioButton("Dominant hand");
	private final JRadioButton ndomHand = new JRadioButton("Non-dominant hand");

	private final JLabel domNdomLabel = new JLabel("Dom/ndom handshapes");
	private final JComboBox<DomNdomHandshapesType> domNdomCombo = new JComboBox<DomNdomHandshapesType>(
			DomNdomHandshapesType.values());
	private final JLabel startEndLabel = new JLabel("Start/end handshapes");
	private final JComboBox<StartEndHandshapesType> startEndCombo = new JComboBox<StartEndHandshapesType>(
			StartEndHandshapesType.values());
	private final JLabel startEndDomLabel = new JLabel("Dominant start/end");
	private final JComboBox<StartEndHandshapesType> startEndDomCombo = new JComboBox<StartEndHandshapesType>(
			StartEndHandshapesType.values());
	private final JLabel startEndNdomLabel = new JLabel("Non-dominant start/end");
	private final JComboBox<StartEndHandshapesType> startEndNdomCombo = new JComboBox<StartEndHandshapesType>(
			StartEndHandshapesType.values());

	/**
	 * These flags hold a hidden state chosen through the visibility setters, because init
	 * re-applies visibility from them each time it lays the panel out.
	 */
	private boolean startEndVisible = true;
	private boolean startEndDomVisible = true;
	private boolean startEndNdomVisible = true;

	private final SameHandshapesDomNdomComboBoxListener domNdomListener;
	private final SameHandshapesStartEndDomComboBoxListener startEndDomListener;
	private final SameHandshapesStartEndNdomComboBoxListener startEndNdomListener;
	/**
	 * Mutes the shared start/end listener while load sets the combo, since setSelectedItem can
	 * fire the combo's action listeners.
	 */
	private boolean ignoreStartEnd = false;

	private final JPanel selectedIconsPanel = new JPanel(new GridBagLayout());
	private final JButton clearDom = new JButton("Clear");
	private final JButton clearNdom = new JButton("Clear");

	private final PaletteUtil paletteUtil;
	private final JPanel lettersPalette = new JPanel(new BorderLayout());
	private final JTabbedPane palettes = new JTabbedPane();

	public HandShapePanel(SS3CodingScheme codingScheme) {
		this.codingScheme = codingScheme;

		// Each group keeps one radio of its pair selected; a new panel starts one-handed, editing
		// the dominant hand.
		ButtonGroup hands = new ButtonGroup();
		hands.add(oneHanded);
		hands.add(twoHanded);
		oneHanded.setSelected(true);
		ButtonGroup hand = new ButtonGroup();
		hand.add(domHand);
		hand.add(ndomHand);
		domHand.setSelected(true);

		domNdomListener = new SameHandshapesDomNdomComboBoxListener(this);
		domNdomCombo.addActionListener(domNdomListener);
		// The hand-count radios share the dom/ndom combo's listener, so switching between one and
		// two hands reaches it too.
		oneHanded.addActionListener(domNdomListener);
		twoHanded.addActionListener(domNdomListener);
		startEndDomListener = new SameHandshapesStartEndDomComboBoxListener(this);
		startEndDomCombo.addActionListener(startEndDomListener);
		startEndNdomListener = new SameHandshapesStartEndNdomComboBoxListener(this);
		startEndNdomCombo.addActionListener(startEndNdomListener);
		// the start/end choice shared by both hands has the same one-frame rule
		startEndCombo.addActionListener(e -> {
			// Resetting to SAME fires this listener again, but SAME fails the test, so the error
			// is shown only once.
			if (!ignoreStartEnd && getSelectedSameDifStartEndHandshapes() == StartEndHandshapesType.DIFFERENT
					&& isOneFrameGloss()) {
				SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_SET_DIF_START_END_ONE_FRAME);
				setSelectedSameDifStartEndHandShapes(StartEndHandshapesType.SAME);
			}
		});
		// Switching the edited hand changes which start/end combo and icon row a one-handed sign
		// shows, so the layout is rebuilt.
		domHand.addActionListener(e -> init());
		ndomHand.addActionListener(e -> init());

		// When two hands share handshapes, setItem writes every pick to both hands, so clearing
		// one hand clears the other as well. With DIFFERENT handshapes, only this hand is cleared.
		clearDom.addActionListener(e -> {
			handShapeBean.clearDomHandShapeImages();
			handShapeFormBean.setSelectedDomHandShapeImages(new ArrayList<HandShapeImage>());
			if (isTwoHandedSelected() && getSelectedSameDifDomNdomHandshapes() != DomNdomHandshapesType.DIFFERENT) {
				handShapeBean.clearNdomHandShapeImages();
				handShapeFormBean.setSelectedNdomHandShapeImages(new ArrayList<HandShapeImage>());
			}
			updateSelectedIconsPanel();
		});
		clearNdom.addActionListener(e -> {
			handShapeBean.clearNdomHandShapeImages();
			handShapeFormBean.setSelectedNdomHandShapeImages(new ArrayList<HandShapeImage>());
			if (isTwoHandedSelected() && getSelectedSameDifDomNdomHandshapes() != DomNdomHandshapesType.DIFFERENT) {
				handShapeBean.clearDomHandShapeImages();
				handShapeFormBean.setSelectedDomHandShapeImages(new ArrayList<HandShapeImage>());
			}
			updateSelectedIconsPanel();
		});

		// All three palettes offer the values of the dominant handshape field. paletteUtil must
		// exist before buildLettersPalette runs, because that method registers letters with it.
		ArrayList<SS3FieldValue> handshapes = handShapeValues();
		paletteUtil = new PaletteUtil(codingScheme, this);
		buildLettersPalette(handshapes);
		palettes.addTab("Unmarked", new JScrollPane(new UnmarkedHandshapesPalette(handshapes, this, codingScheme)));
		palettes.addTab("Numbers", new JScrollPane(new NumbersHandshapesPallete(handshapes, this, codingScheme)));
		palettes.addTab("All handshapes", lettersPalette);
		palettes.setPreferredSize(new Dimension(440, 260));

		// Lays out the initial one-handed, dominant-hand state before any gloss is loaded.
		init();
	}

	/**
	 * The values of the dominant handshape field, or none when the scheme lacks the field.
	 */
	private ArrayList<SS3FieldValue> handShapeValues() {
		SS3Field field = codingScheme.getField(Util.DOM_HANDSHAPE_FIELD_ID);
		return field == null ? new ArrayList<SS3FieldValue>() : field.getValuesAsList();
	}

	/**
	 * Every handshape of the field, the fingerspelling ones under the letter of their template item,
	 * with the field for typing letters above them.
	 */
	private void buildLettersPalette(ArrayList<SS3FieldValue> handshapes) {
		// The values are copied into a new list, so putting lettered clones into it leaves the
		// field's own value list unchanged.
		ArrayList<SS3FieldValue> shown = new ArrayList<SS3FieldValue>();
		for (SS3FieldValue value : handshapes) {
			shown.add(value);
		}
		if (codingScheme.getHandShapeTemplates() != null) {
			for (CSHandShapeTemplate template : codingScheme.getHandShapeTemplates().getHandShapeTemplates()) {
				for (CSHandShapePalette palette : template.getHandShapePalettes()) {
					for (CSHandShapeItem item : palette.getHandShapeItems()) {
						if (!item.isFingerspelled()) {
							continue;
						}
						for (int i = 0; i < shown.size(); i++) {
							SS3FieldValue value = shown.get(i);
							// Only a value with no letter yet is cloned, so when two fingerspelled
							// items share an id, the first one gives the letter and later ones
							// find the clone already lettered and skip it.
							if (item.getId().equalsIgnoreCase(value.getIid()) && value.getLetter().isEmpty()) {
								SS3FieldValue letterValue = value.cloneFieldValue();
								letterValue.setLetter(item.getDescription());
								paletteUtil.addLetter(item.getDescription(), letterValue);
								shown.set(i, letterValue);
							}
						}
					}
				}
			}
		}
		// The grid has four columns, and its background alternates by row: indexes 0 to 3 get the
		// first colour, 4 to 7 white, and 8 to 11 the first colour again.
		JPanel grid = new JPanel(new GridLayout(0, 4));
		grid.setBackground(UIPalette.getBackground());
		Color color1 = new Color(123, 166, 172);
		Color color2 = new Color(255, 255, 255);
		for (int i = 0; i < shown.size(); i++) {
			grid.add(paletteUtil.getHandhsapeVisualRepresentation(shown.get(i), (i / 4) % 2 == 0 ? color1 : color2));
		}
		JPanel letters = new JPanel(new BorderLayout());
		letters.add(new JLabel("Letters "), BorderLayout.WEST);
		letters.add(paletteUtil.getLettersTxtfld(), BorderLayout.CENTER);
		lettersPalette.add(letters, BorderLayout.NORTH);
		lettersPalette.add(new JScrollPane(grid), BorderLayout.CENTER);
		// Letter mode starts off; load and setSignType turn it on only for fingerspelled signs.
		paletteUtil.setLetter(false);
	}

	/**
	 * Shows the state of a gloss: its number of hands, the hand of its field, its handshape
	 * classification and the handshapes of its hands.
	 */
	public void load(HandShapeFormBean formBean, boolean twoHandedSign, boolean domHandSign,
			DomNdomHandshapesType domNdom, StartEndHandshapesType startEnd, StartEndHandshapesType startEndDom,
			StartEndHandshapesType startEndNdom, SignType signType, boolean oneFrameGloss) {
		// With every listener muted, setting the radios and combos below replays the gloss's saved
		// state without their reactions, such as the one-frame error.
		domNdomListener.setIgnoreFlag(true);
		startEndDomListener.setIgnoreFlag(true);
		startEndNdomListener.setIgnoreFlag(true);
		ignoreStartEnd = true;
		this.handShapeFormBean = formBean;
		// A new bean holding copies of the form bean's lists, so the displayed lists and the
		// caller's lists are separate objects.
		this.handShapeBean = new HandShapeBean();
		handShapeBean.setSelectedDomHandShapeImages(formBean.getSelectedDomHandShapeImages());
		handShapeBean.setSelectedNdomHandShapeImages(formBean.getSelectedNdomHandShapeImages());
		this.signType = signType;
		this.oneFrameGloss = oneFrameGloss;
		// The start/end combos are hidden for sequence signs, but here they keep the values passed
		// in; only setSignType forces them to SAME.
		boolean sequence = isFingerspelled() || isNumber() || isLoan();
		startEndVisible = !sequence;
		startEndDomVisible = !sequence;
		startEndNdomVisible = !sequence;
		(twoHandedSign ? twoHanded : oneHanded).setSelected(true);
		(domHandSign ? domHand : ndomHand).setSelected(true);
		domNdomCombo.setSelectedItem(domNdom);
		startEndCombo.setSelectedItem(startEnd);
		startEndDomCombo.setSelectedItem(startEndDom);
		startEndNdomCombo.setSelectedItem(startEndNdom);
		paletteUtil.setLetter(isFingerspelled());
		// The letters field starts empty for each gloss that is loaded.
		paletteUtil.getLettersTxtfld().setText("");
		domNdomListener.setIgnoreFlag(false);
		startEndDomListener.setIgnoreFlag(false);
		startEndNdomListener.setIgnoreFlag(false);
		ignoreStartEnd = false;
		// The listeners are live again before init and the icon redraw, so later user changes get
		// their normal reactions.
		init();
		updateSelectedIconsPanel();
	}

	/**
	 * Fingerspelled, number and loan signs take their handshapes in sequence, so their start/end
	 * choices are hidden and set to the same.
	 */
	public void setSignType(SignType signType) {
		this.signType = signType;
		paletteUtil.setLetter(isFingerspelled());
		boolean sequence = isFingerspelled() || isNumber() || isLoan();
		// These setters are not muted here, so any combo listeners run on the change to SAME.
		if (sequence) {
			setSelectedSameDifStartEndHandShapes(StartEndHandshapesType.SAME);
			setSelectedSameDifStartEndHandshapesDom(StartEndHandshapesType.SAME);
			setSelectedSameDifStartEndHandshapesNdom(StartEndHandshapesType.SAME);
		}
		startEndVisible = !sequence;
		startEndDomVisible = !sequence;
		startEndNdomVisible = !sequence;
		init();
	}

	/**
	 * Lays the panel out for the current choices.
	 */
	public void init() {
		// Each call re-adds the same radios, combos and palettes in fresh row panels, so their
		// selections survive a relayout.
		removeAll();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;

		boolean two = isTwoHandedSelected();
		boolean sequence = isFingerspelled() || isNumber() || isLoan();

		JPanel handsRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		handsRow.add(oneHanded);
		handsRow.add(twoHanded);
		add(handsRow, c);

		// one-handed signs are made by the hand of the gloss's field
		domHand.setEnabled(two);
		ndomHand.setEnabled(two);
		c.gridy++;
		JPanel handRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		handRow.add(domHand);
		handRow.add(ndomHand);
		add(handRow, c);

		// The dom/ndom relation only matters with two hands, so its row is left out for one-handed
		// signs.
		if (two) {
			c.gridy++;
			JPanel domNdomRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			domNdomRow.add(domNdomLabel);
			domNdomRow.add(domNdomCombo);
			add(domNdomRow, c);
		}

		c.gridy++;
		JPanel startEndRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		// The choice of start/end combo works as follows. Two hands that are the same or
		// alternating share one combo. Two DIFFERENT hands get one combo each. A one-handed sign
		// shows only the edited hand's combo: with the non-dominant hand selected, the first test
		// fails and the second passes, so only the non-dominant combo appears.
		if (two && getSelectedSameDifDomNdomHandshapes() != DomNdomHandshapesType.DIFFERENT) {
			startEndRow.add(startEndLabel);
			startEndRow.add(startEndCombo);
		} else {
			if (!two && isDomHandSelected() || two) {
				startEndRow.add(startEndDomLabel);
				startEndRow.add(startEndDomCombo);
			}
			if (!two && !isDomHandSelected() || two) {
				startEndRow.add(startEndNdomLabel);
				startEndRow.add(startEndNdomCombo);
			}
		}
		add(startEndRow, c);
		// Visibility is applied after the combos are added, so hidden flags and sequence sign
		// types win over the layout.
		applyStartEndVisibility(sequence);

		c.gridy++;
		add(selectedIconsPanel, c);

		c.gridy++;
		// Only the palettes get fill and weight, so they take any extra space while the rows above
		// keep their preferred size.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		add(palettes, c);

		revalidate();
		repaint();
	}

	private void applyStartEndVisibility(boolean sequence) {
		startEndLabel.setVisible(startEndVisible && !sequence);
		startEndCombo.setVisible(startEndVisible && !sequence);
		startEndDomLabel.setVisible(startEndDomVisible && !sequence);
		startEndDomCombo.setVisible(startEndDomVisible && !sequence);
		startEndNdomLabel.setVisible(startEndNdomVisible && !sequence);
		startEndNdomCombo.setVisible(startEndNdomVisible && !sequence);
	}

	/**
	 * Shows the handshapes picked for each hand, from the start handshape to the end handshape.
	 */
	public void updateSelectedIconsPanel() {
		// The panel is rebuilt from the current bean on every call, so it always matches the
		// latest pick or clear.
		selectedIconsPanel.removeAll();
		selectedIconsPanel.setBorder(BorderFactory.createTitledBorder("Selected handshapes"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		// Two-handed signs show both rows; a one-handed sign shows only the row of the hand making
		// it.
		if (isTwoHandedSelected() || isDomHandSelected()) {
			addIconsRow("Dominant", handShapeBean.getSelectedDomHandShapeImages(), clearDom, c);
			c.gridy++;
		}
		if (isTwoHandedSelected() || !isDomHandSelected()) {
			addIconsRow("Non-dominant", handShapeBean.getSelectedNdomHandShapeImages(), clearNdom, c);
		}
		selectedIconsPanel.revalidate();
		selectedIconsPanel.repaint();
	}

	/**
	 * The caller sets the row; each row starts again at column 0. The same Clear button moves into
	 * the rebuilt panel on every call.
	 */
	private void addIconsRow(String title, ArrayList<HandShapeImage> images, JButton clear, GridBagConstraints c) {
		c.gridx = 0;
		selectedIconsPanel.add(new JLabel(title + ": "), c);
		c.gridx++;
		JPanel icons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		for (HandShapeImage image : images) {
			JLabel label = new JLabel(image.getSS3FieldValue().getLabelOrName(), new SameWidhtIcon(image.getImage()),
					JLabel.LEFT);
			icons.add(label);
		}
		selectedIconsPanel.add(icons, c);
		c.gridx++;
		selectedIconsPanel.add(clear, c);
	}

	/**
	 * Takes a handshape picked in a palette for the hand being edited (see the class comment).
	 */
	@Override
	public void setItem(SS3FieldValue value) {
		// The picked value is first mapped to the matching value of the dominant or non-dominant
		// field, so each hand stores its own field's value.
		boolean sequence = isFingerspelled() || isNumber() || isLoan();
		if (isTwoHandedSelected() && getSelectedSameDifDomNdomHandshapes() != DomNdomHandshapesType.DIFFERENT) {
			HandShapeImage image = new HandShapeImage(fieldValue(value, Util.DOM_HANDSHAPE_FIELD_ID), codingScheme);
			// With shared handshapes, the dominant list decides the new list and both hands get
			// it; the setters copy it, so the hands never hold the same list object.
			ArrayList<HandShapeImage> images = pick(handShapeBean.getSelectedDomHandShapeImages(), image,
					sequence || getSelectedSameDifStartEndHandshapes() == StartEndHandshapesType.DIFFERENT);
			handShapeBean.setSelectedDomHandShapeImages(images);
			handShapeBean.setSelectedNdomHandShapeImages(images);
			handShapeFormBean.setSelectedDomHandShapeImages(images);
			handShapeFormBean.setSelectedNdomHandShapeImages(images);
		} else if (isDomHandSelected()) {
			HandShapeImage image = new HandShapeImage(fieldValue(value, Util.DOM_HANDSHAPE_FIELD_ID), codingScheme);
			ArrayList<HandShapeImage> images = pick(handShapeBean.getSelectedDomHandShapeImages(), image,
					sequence || getSelectedSameDifStartEndHandshapesDom() == StartEndHandshapesType.DIFFERENT);
			handShapeBean.setSelectedDomHandShapeImages(images);
			handShapeFormBean.setSelectedDomHandShapeImages(images);
		} else {
			HandShapeImage image = new HandShapeImage(fieldValue(value, Util.NDOM_HANDSHAPE_FIELD_ID), codingScheme);
			ArrayList<HandShapeImage> images = pick(handShapeBean.getSelectedNdomHandShapeImages(), image,
					sequence || getSelectedSameDifStartEndHandshapesNdom() == StartEndHandshapesType.DIFFERENT);
			handShapeBean.setSelectedNdomHandShapeImages(images);
			handShapeFormBean.setSelectedNdomHandShapeImages(images);
		}
		updateSelectedIconsPanel();
	}

	/**
	 * The result is always a new list. For example, with [A, B] already picked, picking C with
	 * append gives [A, B, C], and without append gives [C].
	 */
	private static ArrayList<HandShapeImage> pick(ArrayList<HandShapeImage> images, HandShapeImage image, boolean append) {
		ArrayList<HandShapeImage> picked = append ? new ArrayList<HandShapeImage>(images) : new ArrayList<HandShapeImage>();
		picked.add(image);
		return picked;
	}

	/**
	 * The value of the handshape field with the same image as the picked value; the picked value
	 * itself when the field has none.
	 */
	private SS3FieldValue fieldValue(SS3FieldValue picked, String fieldID) {
		// The match is by image id, ignoring case, so a lettered copy from the letters palette is
		// stored as the field's own value with that id. The picked value is returned unchanged
		// when the field is missing, the id is null, or nothing matches.
		SS3Field field = codingScheme.getField(fieldID);
		if (field != null && picked.getIid() != null) {
			for (SS3FieldValue value : field.getValuesAsList()) {
				if (picked.getIid().equalsIgnoreCase(value.getIid())) {
					return value;
				}
			}
		}
		return picked;
	}

	// ---------------------------------------------------------------- state

	public HandShapeBean getHandShapeBean() {
		// This is the live bean, so the caller sees later picks without asking again.
		return handShapeBean;
	}

	public HandShapeFormBean getHandShapeFormBean() {
		return handShapeFormBean;
	}

	public boolean isOneHandedSelected() {
		return oneHanded.isSelected();
	}

	public boolean isTwoHandedSelected() {
		return twoHanded.isSelected();
	}

	/**
	 * Whether the dominant hand is the one being edited (for a one-handed sign, the one signing).
	 */
	public boolean isDomHandSelected() {
		return domHand.isSelected();
	}

	public boolean isFingerspelled() {
		return signType == SignType.FINGERSPELLED;
	}

	public boolean isLoan() {
		return signType == SignType.LOAN;
	}

	public boolean isNumber() {
		return signType == SignType.NUMBER;
	}

	public boolean isOneFrameGloss() {
		return oneFrameGloss;
	}

	public DomNdomHandshapesType getSelectedSameDifDomNdomHandshapes() {
		return (DomNdomHandshapesType) domNdomCombo.getSelectedItem();
	}

	public void setSelectedSameDifDomNdomHandshapes(DomNdomHandshapesType type) {
		domNdomCombo.setSelectedItem(type);
	}

	public StartEndHandshapesType getSelectedSameDifStartEndHandshapes() {
		return (StartEndHandshapesType) startEndCombo.getSelectedItem();
	}

	public void setSelectedSameDifStartEndHandShapes(StartEndHandshapesType type) {
		startEndCombo.setSelectedItem(type);
	}

	public StartEndHandshapesType getSelectedSameDifStartEndHandshapesDom() {
		return (StartEndHandshapesType) startEndDomCombo.getSelectedItem();
	}

	public void setSelectedSameDifStartEndHandshapesDom(StartEndHandshapesType type) {
		startEndDomCombo.setSelectedItem(type);
	}

	public StartEndHandshapesType getSelectedSameDifStartEndHandshapesNdom() {
		return (StartEndHandshapesType) startEndNdomCombo.getSelectedItem();
	}

	public void setSelectedSameDifStartEndHandshapesNdom(StartEndHandshapesType type) {
		startEndNdomCombo.setSelectedItem(type);
	}

	/**
	 * Each visibility setter stores its flag as well as hiding the components, so a later init
	 * keeps the choice. Sequence sign types still hide the combos whatever the flag says.
	 */
	public void setSelectedSameDifStartEndHandshapesVisible(boolean visible) {
		startEndVisible = visible;
		startEndLabel.setVisible(visible);
		startEndCombo.setVisible(visible);
	}

	public void setSelectedSameDifStartEndHandshapesDomVisible(boolean visible) {
		startEndDomVisible = visible;
		startEndDomLabel.setVisible(visible);
		startEndDomCombo.setVisible(visible);
	}

	public void setSelectedSameDifStartEndHandshapesNdomVisible(boolean visible) {
		startEndNdomVisible = visible;
		startEndNdomLabel.setVisible(visible);
		startEndNdomCombo.setVisible(visible);
	}
}
