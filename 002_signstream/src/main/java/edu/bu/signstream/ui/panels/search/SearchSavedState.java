package edu.bu.signstream.ui.panels.search;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.view.UtteranceViewState;

/**
 * The state of the utterance view at one moment of a search (before it started, or while a result
 * was shown), together with the macro unit it was taken in.
 */
public class SearchSavedState {

    private final SS3Database database;
    private final UtteranceViewState utteranceViewState;

    /**
     * Neither argument is checked; a restore gets back exactly the database and view state passed
     * here, nulls included.
     */
    public SearchSavedState(SS3Database database, UtteranceViewState state) {
        this.database = database;
        this.utteranceViewState = state;
    }

    public SS3Database getDatabase() {
        return database;
    }

    public UtteranceViewState getUtteranceViewState() {
        return utteranceViewState;
    }
}
