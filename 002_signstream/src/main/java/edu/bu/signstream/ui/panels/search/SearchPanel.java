package edu.bu.signstream.ui.panels.search;

import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class SearchPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private JLabel searchDomain = null;
    private JButton changeDomainButton = null;
    private JLabel searchQueryBuilderLabel = null;
    private SearchQueryBuilderPanel searchQueryBuilderPanel = null;
    private JLabel searchQueryTextLabel = null;
    private JTextArea searchQueryTextPanel = null;
    private JButton searchButton = null;
    private JButton clearButton = null;
    private JButton returnOriginalState = null;
    private JSplitPane splitPane = null;
    private JList<String> resultsList = null;
    private JScrollPane resultsListScroller = null;
    private ResultsListSelectionListener resultsListSelectionListener = null;
    private SearchEngine searchEngine = null;

    private SearchSavedState originalSavedState;
    private HashMap<Integer, SearchSavedState> searchSavedStates;

    // The list entry of the result visible in the window
    // Format = <partition label>;<segment label>;<item label> followed by gloss text
    private String currentResultVisible = null;
    private int currentResultIndexVisible = -1;

    private SS3SignStreamApplication application;

    private SS3Database database;

    private final int CHANGE_DOMAIN = 10;
    private final int SEARCH = 20;
    private final int RETURN_ORIGINAL_STATE = 30;
    private final int CLEAR = 40;

    public SearchPanel(SS3SignStreamApplication application) {
        this.application = application;
        this.searchQueryBuilderLabel = new JLabel("Query Builder: \n");
        this.searchQueryTextLabel = new JLabel("Query: \n");
        this.searchQueryBuilderPanel = null;
        // Without a segment panel and its database, database stays null; the engine is built on
        // null, and createUI returns early before building any widgets.
        if (this.application.getSignStreamSegmentPanel() != null
                && this.application.getSignStreamSegmentPanel()
                        .getSS3Database() != null) {
            this.database = this.application.getSignStreamSegmentPanel()
                    .getSS3Database();

            // Set savedState to current window state
            if (this.application.getSignStreamSegmentPanel().isUtteranceLoaded()) {
                originalSavedState = this.application
                        .getSignStreamSegmentPanel().getUtteranceView()
                        .saveCurrentState();
            }
        }

        this.searchEngine = new SearchEngine(this.database);
        this.searchSavedStates = new HashMap<Integer, SearchSavedState>();
        createUI();
    }

    private void createUI() {
        SignStreamSegmentPanel segmentPanel = this.application
                .getSignStreamSegmentPanel();
        // Returns before any widget exists, so later button and list calls assume this check
        // passed.
        if (segmentPanel == null) {
            return;
        }

        // Handle search domain full path
        String dName = this.database.getDirectory();
        // Only the leading temporary prefix is removed; other paths show in full.
        if (dName.startsWith(SS3Database.tempDirectoryPrefix)) {
            dName = dName.substring(SS3Database.tempDirectoryPrefix.length());
        }

        // Set Search Domain
        this.searchDomain = new JLabel("Search Domain: " + dName);

        // Set change domain button
        changeDomainButton = new JButton("Change Search Domain");
        changeDomainButton.addActionListener(this);
        changeDomainButton.setActionCommand("" + CHANGE_DOMAIN);

        this.searchQueryBuilderPanel = new SearchQueryBuilderPanel(this.database);
        this.searchQueryTextPanel = new JTextArea();

        // Set search button which executes the current query
        searchButton = new JButton("Perform Search");
        searchButton.addActionListener(this);
        searchButton.setActionCommand("" + SEARCH);

        // Set clear button which clears the results and the query
        clearButton = new JButton("Clear Search");
        clearButton.addActionListener(this);
        clearButton.setActionCommand("" + CLEAR);

        // Set "Return to Original State" Button
        returnOriginalState = new JButton("Return to Original State");
        returnOriginalState.addActionListener(this);
        returnOriginalState.setActionCommand("" + RETURN_ORIGINAL_STATE);

        // Set resultsList
        resultsList = new JList<String>();
        resultsListScroller = new JScrollPane(resultsList);
        // SIMPLE_SCROLL_MODE repaints the whole viewport on each scroll instead of blitting.
        resultsListScroller.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        resultsListScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        resultsList.setDragEnabled(false);
        resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set resultsList selection listener
        resultsListSelectionListener = new ResultsListSelectionListener(this,
                resultsList);
        resultsList.getSelectionModel().addListSelectionListener(
                resultsListSelectionListener);

        JPanel top = new JPanel();
        JPanel bottom = new JPanel();

        top.setLayout(new GridBagLayout());

        bottom.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        // Set Search Domain Label
        c.gridy = 0;
        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;

        top.add(searchDomain, c);

        // Add separator
        c.gridx = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridy++;
        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
        sep.setPreferredSize(new Dimension(5, 5));
        top.add(sep, c);

        // Add the query builder
        c.gridy++;
        top.add(this.searchQueryBuilderLabel, c);
        // The query builder takes 0.8 of spare vertical space in the top panel, and the result
        // list 0.2 in the bottom one.
        c.weighty = 0.8;
        c.gridy++;
        top.add(this.searchQueryBuilderPanel, c);

        // Add the search and clear buttons
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        bottom.add(searchButton, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.CENTER;
        bottom.add(clearButton, c);
        c.gridx = 2;
        bottom.add(returnOriginalState, c);

        // Add box to view result list
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridy++;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.BOTH;
        // gridwidth 3 lets the list span the three button columns.
        c.gridwidth = 3;
        bottom.add(resultsListScroller, c);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(top);
        splitPane.setBottomComponent(bottom);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(splitPane);
    }

    private void saveCurrentState() {
        UtteranceView utteranceView = this.application
                .getSignStreamSegmentPanel().getUtteranceView();
        if (utteranceView == null) {
            return;
        }

        // Get current state of utterance view
        SearchSavedState tempState = utteranceView.saveCurrentState();

        // Save the state to the searchSavedStates given the saved index value
        if (currentResultIndexVisible > -1) {
            searchSavedStates.put(currentResultIndexVisible, tempState);
        }
    }

    private void revertToSavedState(SearchSavedState searchSavedState) {
        SignStreamSegmentPanel panel = this.application
                .getSignStreamSegmentPanel();

        // A state from another database switches the domain first; the view is reverted even if
        // the switch fails.
        SS3Database savedStateDatabase = searchSavedState.getDatabase();
        if (!savedStateDatabase.equals(this.database)) {
            // Configure the domain
            boolean success = changeDomain(savedStateDatabase);
            if (success) {
                // Videos are closed and the main panel reloaded only after the domain switch
                // succeeds.
                panel.closeAllLoadedVideoFiles();
                resetPanelToDatabase(panel, savedStateDatabase);
            }
        }
        UtteranceView utteranceView = panel.getUtteranceView();
        if (utteranceView == null) {
            return;
        }

        // Reverts to the saved state
        utteranceView.revertToSavedState(searchSavedState);
    }

    private void loadSearchResult() {
        SignStreamSegmentPanel panel = this.application
                .getSignStreamSegmentPanel();

        // Videos are closed when the main panel's database differs from the search domain, unless
        // no search database is set.
        if (!panel.getSS3Database().equals(this.database)) {
            //Check if there is a database loaded
            if(this.database != null){
                panel.closeAllLoadedVideoFiles();
            }
        }

        UtteranceView utteranceView = panel.getUtteranceView();
        if (utteranceView == null) {
            return;
        }

        // Reload utteranceView with content in result set
        utteranceView.parseSegmentStringAndReloadView(this.currentResultVisible);
    }

    private void  resetPanelToDatabase(SignStreamSegmentPanel panel, SS3Database database) {
        panel.loadDatabase(database);
    }

    private ArrayList<SS3GlossWindowItem> search(SearchTreeNode searchTreeNode) {
        return this.searchEngine.search(searchTreeNode);
    }

    /**
     * Switches the search domain to the given database, or to one chosen by
     * the user if none is given, offering to save the open collection first.
     * 
     * @return false if saving the open collection was requested but failed
     */
    private boolean changeDomain(SS3Database optionalDatabase) {
        // Check if database has changed since opening the SearchPanel
        if (this.database.equals(this.application.getSignStreamSegmentPanel()
                .getSS3Database())) {
            // Save current content before changing domain if needed
            String warningDialogText = "You are about to open a new SignStream collection (in this search window).\n\n"
                    + "Do you wish to save the collection currently open in the main\n\n"
                    + "SignStream window before proceeding?\n\n";
            String warningTitleText = "WARNING";
            int optionType = JOptionPane.YES_NO_OPTION;
            int messageType = JOptionPane.WARNING_MESSAGE;
            String[] options = { "Save", "Do Not Save" };
            int result = JOptionPane.NO_OPTION;
            try {
                result = JOptionPane.showOptionDialog(this, warningDialogText,
                        warningTitleText, optionType, messageType, null,
                        options, options[1]);
            } catch (HeadlessException he) {
                SS3SignStreamApplication.logger.log(Level.INFO, he.getMessage());
            }
            if (result == JOptionPane.YES_OPTION) {
                // Get collection and save data
                Object root = this.application
                        .getSignStreamSegmentPanel().getDbNavigationPanel()
                        .getJTree().getModel().getRoot();

                // Saving needs a tree root; with none, no domain change happens and false is
                // returned.
                if (root == null) {
                    return false;
                }

                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
                int childCount = rootNode.getChildCount();
                DefaultMutableTreeNode node = null;
                // The node checked is the root's first child, or that child's first child when its
                // user object is a String; with no children, node stays null and saving is
                // refused.
                if (childCount > 0) {
                    node = (DefaultMutableTreeNode) rootNode.getChildAt(0);

                    // We need the user object to be of String
                    if (node.getChildCount() > 0) {
                        DefaultMutableTreeNode dNode = (DefaultMutableTreeNode) node
                                .getChildAt(0);
                        Object uo = dNode.getUserObject();
                        if (uo instanceof String) {
                            node = dNode;
                        }
                    }
                }

                if (node == null) {
                    this.application.confirmationDialog(
                            "Save Collection Warning",
                            "Collection not available");
                    return false;
                }
                this.application.saveCollection(SS3SignStreamApplication.SAVE);
            }
        }

        // Use the given database if there is one
        if (optionalDatabase != null) {
            // Add reference to panel
            this.database = optionalDatabase;
        }
        // Else, let the user open one
        else {
            // Load SignStream SS3 file/.db database
            SS3Database openedDatabase = this.application.openDatabaseSS3();
            if (openedDatabase != null) {
                // Add reference to panel
                this.database = openedDatabase;
            }
        }

        // Handle search domain full path
        String dName = this.database.getDirectory();
        if (dName.startsWith(SS3Database.tempDirectoryPrefix)) {
            dName = dName.substring(SS3Database.tempDirectoryPrefix.length());
        }

        // Set Search Domain
        this.searchDomain.setText("Search Domain: " + dName);

        // Set the query builder update with categories from new Database
        updateQueryBuilderPanel();

        // Set the domain database for the new search engine
        this.searchEngine = new SearchEngine(this.database);

        return true;
    }

    public SearchTreeNode getQueryBuilderPanelRootNode() {
        return this.searchQueryBuilderPanel.getRootSearchTreeNode();
    }

    public void updateQueryBuilderPanel() {
        this.searchQueryBuilderPanel.updateQuery(this.database);
    }

    public String getQueryTextPanelText() {
        return this.searchQueryTextPanel.getText();
    }

    /**
     * Calls have no effect; the text area is left as it is.
     */
    public void updateQueryTextPanel(String text) {
    }

    private void updateResultPanel(
            ArrayList<SS3GlossWindowItem> resultItems) {
        // From last saved search result, list results
        ArrayList<String> utterances = new ArrayList<String>();

        // Build combined label
        for (int i = 0; i < resultItems.size(); i++) {
            SS3GlossWindowItem item = resultItems.get(i);
            SS3TemporalPartition partition = this.database.getSS3GlossWindow()
                    .getTemporalPartitionByLabel(item.getPartitionLabel());
            SS3GlossWindowSegment segment = partition
                    .getTemporalPartitionSegmentByLabel(item.getSegmentLabel());
            String fieldID = null;
            // Pick the gloss field by the participant's dominant hand
            if (segment.getParticipant() != null && !segment.getParticipant().isDominantHandRight()) {
                fieldID = "10001";
            } else {
                fieldID = "10000";
            }

            // Starts with two spaces so the gloss text stays apart from the
            // "partition;segment;item" prefix; an item with no glosses ends in just these spaces.
            String combinedTextLabels = "  ";
            if (segment.getSS3StatementField(fieldID) != null) {
                // Set the translation gloss text
                ArrayList<SS3Entity> ss3Entities = segment.getSS3StatementField(fieldID).getSS3Entities();

                for (SS3Entity ss3Entity : ss3Entities) {
                    // Skip entities whose parents do not include this utterance
                    if (ss3Entity.getParentEntityIDs() != null) {
                        boolean partiallyWithinUtterance = false;
                        for (String parentEntityID : ss3Entity.getParentEntityIDs()) {
                            if (item.getEvent().getID().equalsIgnoreCase(parentEntityID)) {
                                partiallyWithinUtterance = true;
                            }
                        }
                        if (!partiallyWithinUtterance) {
                            continue;
                        }
                    }

                    ArrayList<SS3Item> entItems = ss3Entity.getItems();
                    for (SS3Item entItem : entItems) {
                        if(entItem.isTextOnly()) {
                            // Skip over text only items
                            continue;
                        }

                        try {
                            // Check if item is a phase item
                            // If it is, skip it because it will not be visible in the UI
                            Integer id = Integer.valueOf(entItem.getId());
                            if(Constants.PHASES_CODES.contains(id)) {
                                continue;
                            }
                        }catch (NumberFormatException nfe) {
                            // Not a number error, skip
                        }

                        // Add gloss text to the list
                        combinedTextLabels += entItem.getText() + " ";
                    }
                }
            }

            String temporalPartitionLabel = item.getPartitionLabel();
            String segmentLabel = item.getSegmentLabel();
            String utteranceLabel = item.getLabel();

            // The delimeter must be ";"
            String combinedItemLabel = temporalPartitionLabel + ";"
                    + segmentLabel + ";" + utteranceLabel;
            utterances.add(combinedItemLabel + combinedTextLabels);
        }

        // Update resultsList
        resultsList.setListData(Arrays.copyOf(utterances.toArray(),
                utterances.size(), String[].class));

        // Once the data is set, reset the saved states and clear visible result
        searchSavedStates.clear();
        setCurrentResultVisible(null);
        setCurrentResultIndexVisible(-1);
    }

    private void clearResultPanel() {
        updateResultPanel(new ArrayList<SS3GlossWindowItem>());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String str = e.getActionCommand();
        // Action commands are the integer constants set as strings in createUI, so parseInt always
        // receives one of them.
        switch (Integer.parseInt(str)) {
            case RETURN_ORIGINAL_STATE:
                // Check that there is a saved state to use
                if (this.originalSavedState != null) {
                    // Save the current state if it is not null
                    saveCurrentState();

                    // Revert to the loaded saved state
                    revertToSavedState(this.originalSavedState);

                    // Clear any selection in result window
                    this.resultsList.clearSelection();
                }
                // The visible result is forgotten even when no original state exists, so the next
                // click on any row, including the last one shown, reloads it.
                setCurrentResultVisible(null);
                setCurrentResultIndexVisible(-1);
                break;
            // CHANGE_DOMAIN falls through to SEARCH, so that button reruns the current query
            // against the current database and never calls changeDomain.
            case CHANGE_DOMAIN:
            case SEARCH:
                updateResultPanel(search(getQueryBuilderPanelRootNode()));
                break;
            case CLEAR:
                // Clear the search result panel
                this.resultsList.setListData(new String[0]);

                // Clear the search query panel
                this.searchQueryBuilderPanel.getOuterSearchGroup().clear();
                break;
        }
    }

    // ------------------------------------------------------------------------------
    // Getters and Setters
    // ------------------------------------------------------------------------------
    public void setCurrentResultVisible(String currentResultVisible) {
        this.currentResultVisible = currentResultVisible;
    }

    public String getCurrentResultVisible() {
        return this.currentResultVisible;
    }

    public void setCurrentResultIndexVisible(int currentResultIndexVisible) {
        this.currentResultIndexVisible = currentResultIndexVisible;
    }

    public int getCurrentResultIndexVisible() {
        return this.currentResultIndexVisible;
    }

    // ------------------------------------------------------------------------------
    // List Selection Listener
    // ------------------------------------------------------------------------------
    private class ResultsListSelectionListener implements ListSelectionListener {

        private SearchPanel searchPanel = null;
        private JList resultsList = null;

        public ResultsListSelectionListener(SearchPanel searchPanel,
                JList resultsList) {
            this.searchPanel = searchPanel;
            this.resultsList = resultsList;
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Only the final event of a selection change is acted on, so a drag across rows loads
            // one result rather than each row passed.
            if (e.getValueIsAdjusting())
                return;

            ListSelectionModel resultsListSelectionModel = (ListSelectionModel) e
                    .getSource();

            // Clearing the list data or the selection fires an event with no selection; returning
            // here leaves the view as it is.
            if (resultsListSelectionModel.isSelectionEmpty()) {
                // No ListSelections occurring
                return;
            }

            // With SINGLE_SELECTION the max selection index is the one selected row, so it indexes
            // the model entry that becomes the visible result.
            int resultsListIndex = resultsListSelectionModel
                    .getMaxSelectionIndex();
            String resultsListString = (String) this.resultsList.getModel()
                    .getElementAt(resultsListIndex);

            int currentIndexVisible = searchPanel.getCurrentResultIndexVisible();

            // Clicked on same component as currently visible
            if (resultsListIndex == currentIndexVisible)
                return;

            // Save the current state before reloading content
            searchPanel.saveCurrentState();

            // Configure currentResultVisible and currentIndexVisible
            // string and index values to new values
            searchPanel.setCurrentResultIndexVisible(resultsListIndex);
            searchPanel.setCurrentResultVisible(resultsListString);

            // Load the selected result
            searchPanel.loadSearchResult();
        }

    }

}
