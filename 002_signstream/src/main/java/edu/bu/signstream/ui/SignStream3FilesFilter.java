package edu.bu.signstream.ui;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for collection files: ".ssc", and the older ".ss3" archives, also when they carry
 * the zip extension. Directories stay accepted so the user can navigate.
 */
public class SignStream3FilesFilter extends FileFilter {

    public SignStream3FilesFilter() {
    }

    @Override
    public boolean accept(File f) {
        // Directories are accepted whatever their name.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        // endsWith is case-sensitive, so upper-case extensions are rejected. The last test accepts
        // the database extension followed by the zip extension.
        return name.endsWith(".ssc") || name.endsWith(SS3Database.dbFileExtension)
                || name.endsWith(SS3Database.dbFileExtension + SS3Database.zipFileExtension);
    }

    @Override
    public String getDescription() {
        return "Accepts SignStream3 files only.";
    }
}
