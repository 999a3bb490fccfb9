package edu.bu.signstream.ui.panels.search;

import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The window of Collection ▸ New Search. It stays open beside the main window while results are
 * shown in the utterance view; once closed it gives up its search panel, so that New Search
 * starts a fresh one.
 */
public class SearchDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private SearchPanel searchPanel;

    public SearchDialog(SS3SignStreamApplication application) {
        // The dialog is modeless, so the main window stays usable while it is open.
        super(application, "Search", false);
        searchPanel = new SearchPanel(application);
        setContentPane(searchPanel);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // This runs once DISPOSE_ON_CLOSE has disposed the window. From then on
                // getSearchPanel returns null.
                searchPanel = null;
            }
        });
        pack();
        setLocationRelativeTo(application);
    }

    public SearchPanel getSearchPanel() {
        return searchPanel;
    }
}
