package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The modal window in which the coding scheme of a legacy file is compared with the default
 * scheme and migrated into it, before the file's excerpts are loaded.
 */
public class CodingSchemeUpdateDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public CodingSchemeUpdateDialog(String fileName, HashMap legacyCodingScheme, SignStreamSegmentPanel ssPanel,
			JFrame frame) {
		// The dialog is modal, so a caller that shows it waits in setVisible until it is closed.
		super(frame, "Legacy Coding Scheme: " + fileName, true);
		CodingSchemeUpdatePanel panel = new CodingSchemeUpdatePanel(legacyCodingScheme, ssPanel, this);
		getContentPane().add(panel);
		// The dialog takes the panel's size, so the panel has to set its own size when it is
		// built.
		setSize(panel.getSize());
		setLocationRelativeTo(frame);
	}
}
