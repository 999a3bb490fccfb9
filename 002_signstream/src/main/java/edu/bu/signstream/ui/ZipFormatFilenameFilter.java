package edu.bu.signstream.ui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The collection-file rule of SignStream3FilesFilter, for the AWT FileDialog.
 */
public class ZipFormatFilenameFilter implements FilenameFilter {
    private final SignStream3FilesFilter filter = new SignStream3FilesFilter();

    public ZipFormatFilenameFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        // The File is rebuilt from dir and name so directories pass, as in the chooser.
        return filter.accept(new File(dir, name));
    }
}
