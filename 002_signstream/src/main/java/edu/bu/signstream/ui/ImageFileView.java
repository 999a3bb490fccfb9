package edu.bu.signstream.ui;

import edu.bu.signstream.common.util.ImageMaker;
import edu.bu.signstream.common.util.Util;

import java.io.File;
import java.io.FileFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * Marks directories that hold SignStream XML files with the SignStream type and icon. Returning
 * null from a method lets the look and feel's default view decide.
 */
public class ImageFileView extends FileView {
    /**
     * Only the direct children are checked, by name alone; subdirectories are not opened.
     */
    private final FileFilter signStreamFiles = file -> Util.isXML3File(file.getName());

    public ImageFileView() {
    }

    @Override
    public String getName(File f) {
        return null;
    }

    @Override
    public String getDescription(File f) {
        return null;
    }

    @Override
    public Boolean isTraversable(File f) {
        return null;
    }

    @Override
    public String getTypeDescription(File f) {
        // Every call lists the directory again, so each directory shown costs a listing.
        return holdsSignStreamFiles(f) ? "SignStream file" : null;
    }

    @Override
    public Icon getIcon(File f) {
        // A new icon is built on each call.
        return holdsSignStreamFiles(f) ? new ImageIcon(ImageMaker.PALETTE_ICON, "SignStream") : null;
    }

    private boolean holdsSignStreamFiles(File f) {
        // Plain files never get the SignStream type or icon.
        if (!f.isDirectory()) {
            return false;
        }
        // listFiles returns null for an unreadable directory.
        File[] filteredFiles = f.listFiles(signStreamFiles);
        return filteredFiles != null && filteredFiles.length > 0;
    }
}
