/*
 * Builds a modal rename dialog with a text field that starts with the current name, fully
 * selected. OK stores the trimmed text, while Cancel, Escape or closing the window leaves it null,
 * and getText reports the result once the modal dialog has returned. Subclasses work out the
 * starting name with the static helpers selectedNode and label before they call this constructor.
 */
package edu.bu.signstream.grepresentation.fields.presentation.dialog;

import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.TreeNodeVector;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Modal dialog asking for the new name of what is selected in the database view. The field starts
 * with the current name.
 */
public abstract class RenameDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JTextField textField = new JTextField(20);
	/**
	 * Stays null until OK is pressed, so a cancelled or closed dialog reads as null rather than as
	 * an empty name.
	 */
	private String text = null;

	protected RenameDialog(SignStreamSegmentPanel segmentPanel, String title, String prompt, String name) {
		// The true argument makes the dialog modal, so showing it blocks until dispose runs, and
		// getText is final after that.
		super(segmentPanel.getParentFrame(), title, true);
		textField.setText(name);
		// With the whole text selected, the first keystroke replaces the current name.
		textField.selectAll();

		JPanel fieldPanel = new JPanel(new BorderLayout(5, 5));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		fieldPanel.add(new JLabel(prompt), BorderLayout.NORTH);
		fieldPanel.add(textField, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			// Trimmed, so a name of only spaces comes back as an empty text, not null, and callers
			// must handle both.
			text = textField.getText().trim();
			dispose();
		});
		cancel.addActionListener(e -> {
			text = null;
			dispose();
		});
		// Enter in the text field presses OK through the root pane's default button.
		getRootPane().setDefaultButton(ok);
		// Escape anywhere in the window goes through the Cancel button, so it takes the same path
		// that resets text to null.
		getRootPane().registerKeyboardAction(e -> cancel.doClick(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window disposes it without touching text, so the result stays null.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * The entered name, or null when the dialog was cancelled or closed.
	 */
	public String getText() {
		return text;
	}

	/**
	 * The node selected in the database view, or null.
	 */
	protected static DefaultMutableTreeNode selectedNode(SignStreamSegmentPanel segmentPanel) {
		if (segmentPanel.getDatabaseView() == null) {
			return null;
		}
		return segmentPanel.getDatabaseView().getLabelView().getSelectedNode();
	}

	/**
	 * The label of the node's label object, or null.
	 */
	protected static String label(DefaultMutableTreeNode node) {
		Object obj = node == null ? null : node.getUserObject();
		// A node may wrap its label object in a TreeNodeVector, and unwrapping first lets both
		// forms yield a label.
		if (obj instanceof TreeNodeVector) {
			obj = ((TreeNodeVector) obj).getObject();
		}
		// A null node, or any user object that is not a LabelObject, gives null.
		return obj instanceof LabelObject ? ((LabelObject) obj).getLabel() : null;
	}
}
