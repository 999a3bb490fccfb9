/*
 * Shows the resource file names of a sign bank resource collection in a four-row scrolling list
 * under a title header. The constructor builds the list around one shared list model and fills it
 * through update, which can be called again later to replace the names shown.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.signbank.SignBankResourceCollection;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Lists the sign bank resource files in their priority order, the first consulted first.
 */
public class SignBankResourceCollectionView extends JScrollPane {
	private static final long serialVersionUID = 1L;

	/**
	 * The model backing the list. Because update rewrites this model in place, the visible list
	 * refreshes without being rebuilt.
	 */
	private final DefaultListModel<String> resources = new DefaultListModel<String>();

	public SignBankResourceCollectionView(SignBankResourceCollection resourceCollection) {
		JList<String> list = new JList<String>(resources);
		list.setVisibleRowCount(4);
		setViewportView(list);
		JLabel titleLbl = new JLabel("Sign Bank Resources");
		UserInterfaceUtil.setLabelLNF(titleLbl);
		setColumnHeaderView(titleLbl);
		update(resourceCollection);
	}

	public void update(SignBankResourceCollection resourceCollection) {
		// Clearing first makes a repeated call replace the names instead of appending to them.
		// Names are added in the order getResourceFileNames returns them.
		resources.clear();
		for (String fileName : resourceCollection.getResourceFileNames()) {
			resources.addElement(fileName);
		}
	}
}
