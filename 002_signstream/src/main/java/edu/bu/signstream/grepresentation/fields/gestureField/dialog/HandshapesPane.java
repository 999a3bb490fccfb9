/*
 * Draws one hand's chosen handshapes and orientations as clickable labels, with a combo box and
 * Add button under each row. The lists it edits are fetched from the panel's current
 * GestureHandShapeBean on each refresh, so the pane follows a bean that update replaces. Each add
 * or remove changes the bean's list in place, then asks the owning panel to refresh both panes,
 * which rebuilds this pane from scratch.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The handshapes and orientations chosen for one hand, in order from the start of the gesture to
 * its end. A choice is added from the lists below it and removed by clicking it.
 */
public class HandshapesPane extends JPanel {
	private static final long serialVersionUID = 1L;

	private final GestureHandShapePanel panel;
	/**
	 * true makes the pane read and edit the dominant hand's lists, false the non-dominant hand's.
	 */
	private final boolean dominant;

	public HandshapesPane(GestureHandShapePanel panel, boolean dominant, String title) {
		this.panel = panel;
		this.dominant = dominant;
		setBorder(BorderFactory.createTitledBorder(title));
		setLayout(new GridLayout(0, 1));
		// The owning panel may have no bean yet; refresh then leaves the pane empty.
		refresh();
	}

	/**
	 * The handshapes chosen for this pane's hand (the bean's live list).
	 */
	public ArrayList<HandShapeImage> getHandshapes() {
		GestureHandShapeBean bean = panel.getHandShapeBean();
		return dominant ? bean.getSelectedDomHandShapeImages() : bean.getSelectedNdomHandShapeImages();
	}

	/**
	 * The orientations chosen for this pane's hand (the bean's live list).
	 */
	public ArrayList<OrientationImage> getOrientations() {
		GestureHandShapeBean bean = panel.getHandShapeBean();
		return dominant ? bean.getSelectedDomOrientationImages() : bean.getSelectedNdomOrientationImages();
	}

	/**
	 * Rebuilds the pane from the bean.
	 */
	public void refresh() {
		removeAll();
		// With no bean, neither the rows nor the combo boxes are drawn.
		if (panel.getHandShapeBean() == null) {
			return;
		}
		final ArrayList<HandShapeImage> handshapes = getHandshapes();
		JPanel hsRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		hsRow.add(new JLabel("Handshapes:"));
		for (final HandShapeImage image : handshapes) {
			// The closure removes from the list captured in this refresh. ArrayList.remove(Object)
			// drops the first equal entry, so with [B, B] clicking the second B removes the first,
			// with the same visible result.
			hsRow.add(choiceLabel(image.toString(), image.getImage(), () -> handshapes.remove(image)));
		}
		add(hsRow);
		// Built from an array copy of the catalog, so later changes to the catalog show only after
		// the next refresh.
		final JComboBox<HandShapeImage> hsChoices = new JComboBox<HandShapeImage>(
				panel.getHandShapeFormBean().getAvailableHandShapeImages().toArray(new HandShapeImage[0]));
		JButton addHs = new JButton("Add");
		addHs.addActionListener(e -> {
			// The same item can be added more than once; adding B twice gives [B, B].
			if (hsChoices.getSelectedItem() != null) {
				handshapes.add((HandShapeImage) hsChoices.getSelectedItem());
				panel.updateSelectedIconsPanel();
			}
		});
		JPanel hsAdd = new JPanel(new FlowLayout(FlowLayout.LEFT));
		hsAdd.add(hsChoices);
		hsAdd.add(addHs);
		add(hsAdd);

		final ArrayList<OrientationImage> orientations = getOrientations();
		JPanel ornRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ornRow.add(new JLabel("Orientations:"));
		for (final OrientationImage image : orientations) {
			ornRow.add(choiceLabel(image.toString(), image.getImage(), () -> orientations.remove(image)));
		}
		add(ornRow);
		final JComboBox<OrientationImage> ornChoices = new JComboBox<OrientationImage>(
				panel.getHandShapeFormBean().getAvailableOrientationImages().toArray(new OrientationImage[0]));
		JButton addOrn = new JButton("Add");
		addOrn.addActionListener(e -> {
			if (ornChoices.getSelectedItem() != null) {
				orientations.add((OrientationImage) ornChoices.getSelectedItem());
				panel.updateSelectedIconsPanel();
			}
		});
		JPanel ornAdd = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ornAdd.add(ornChoices);
		ornAdd.add(addOrn);
		add(ornAdd);
		revalidate();
		repaint();
	}

	private JLabel choiceLabel(String text, Image image, final Runnable remove) {
		JLabel label = new JLabel(text);
		// An entry without an image is shown as text only.
		if (image != null) {
			label.setIcon(new ImageIcon(image));
		}
		label.setToolTipText("Click to remove");
		label.setBorder(BorderFactory.createEtchedBorder());
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The label is discarded by the refresh that follows, which redraws the row from
				// the changed list.
				remove.run();
				panel.updateSelectedIconsPanel();
			}
		});
		return label;
	}
}
