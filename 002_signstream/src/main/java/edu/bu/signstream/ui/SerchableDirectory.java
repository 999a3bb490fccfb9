package edu.bu.signstream.ui;

/**
 * One search location of the media library: a directory that is looked through for media files
 * that cannot be found where a collection says they are.
 */
public class SerchableDirectory {
    /**
     * Held as a path string; the lookup view passes File.getPath.
     */
    private String directory;
    private boolean searchable;
    /**
     * Nothing in this class changes the count; new entries from the lookup view start at 0.
     */
    private int numberOfSearches;

    public SerchableDirectory(String directory, boolean searchable, int numberOfSearches) {
        this.directory = directory;
        this.searchable = searchable;
        this.numberOfSearches = numberOfSearches;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Only searchable directories take part in a lookup.
     */
    public boolean isSearchable() {
        return searchable;
    }

    /**
     * Set by the row's check box in the lookup view.
     */
    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public int getNumberOfSearches() {
        return numberOfSearches;
    }
}
