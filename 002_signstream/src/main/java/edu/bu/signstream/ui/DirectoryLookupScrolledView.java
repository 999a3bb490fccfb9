/*
 * Scroll pane that lists the media library's search locations as rows, each with a lookup
 * checkbox, the path and a Remove button, under a header with Add, Lookup and Close. refreshRows
 * rebuilds the rows from the library's live list after every add or remove. The checkboxes and
 * Remove buttons write straight into that list and its entries. Lookup goes through the video
 * panels of the given view; for each missing one it searches the switched-on locations in list
 * order and locates the panel to the first matching file.
 */
package edu.bu.signstream.ui;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.ui.panels.newDatabase.VideoPanel;
import edu.bu.signstream.ui.panels.newDatabase.VideoPanelScrolledView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The search locations of the media library, in priority order. Locations can be added, removed
 * and switched on or off for lookup; "Lookup" searches the switched-on locations, and their
 * subdirectories, for the video files of the macro unit dialog that are missing, by file name.
 * The library is saved when the macro unit dialog is confirmed.
 */
public class DirectoryLookupScrolledView extends JScrollPane {
    private static final long serialVersionUID = 1L;

    /**
     * Rows and buttons edit the list from getDirectoriesToSearch in place, and the order of that
     * list is the lookup priority.
     */
    private final SS3MediaLibrary library;
    private final JPanel rowsPanel = new JPanel();

    public DirectoryLookupScrolledView(VideoPanelScrolledView videoView, SS3MediaLibrary library, Dimension size,
            JFrame frame, JDialog dialog) {
        this.library = library;

        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        JPanel viewPanel = new JPanel(new BorderLayout());
        // Placing the rows at NORTH of a BorderLayout keeps each row at its preferred height,
        // rather than letting the BoxLayout stretch a few rows over a tall viewport.
        viewPanel.add(rowsPanel, BorderLayout.NORTH);
        setViewportView(viewPanel);
        refreshRows();

        JButton addBtn = new JButton("Add...");
        addBtn.addActionListener(e -> {
            // The chooser starts in the working directory; a cancelled chooser returns null, and
            // that or a non-directory adds nothing.
            File directory = UserInterfaceUtil.selectDirectory(frame, new File(System.getProperty("user.dir")), this,
                    "Select a Directory to Search");
            if (directory != null && directory.isDirectory()) {
                // A new location is appended as searchable with a search count of 0, so it is
                // tried after every existing location.
                library.getDirectoriesToSearch().add(new SerchableDirectory(directory.getPath(), true, 0));
                refreshRows();
            }
        });
        JButton lookupBtn = new JButton("Lookup");
        lookupBtn.addActionListener(e -> {
            int[] counts = lookup(videoView);
            // counts[0] is the number of missing files and counts[1] the number located; 3 missing
            // and 2 found reads "Located 2 of 3 missing video files."
            String message = counts[0] == 0 ? "No video file is missing."
                    : "Located " + counts[1] + " of " + counts[0] + " missing video files.";
            JOptionPane.showMessageDialog(this, message, "Lookup Directories", JOptionPane.INFORMATION_MESSAGE);
        });
        JButton closeBtn = new JButton("Close");
        // Close only disposes the dialog; locations already added, removed or switched stay
        // changed in the library.
        closeBtn.addActionListener(e -> dialog.dispose());
        for (JButton btn : new JButton[] { addBtn, lookupBtn, closeBtn }) {
            UserInterfaceUtil.setButtonsLNF(btn);
        }

        JLabel titleLbl = new JLabel("Search Locations");
        UserInterfaceUtil.setLabelLNF(titleLbl);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttons.add(addBtn);
        buttons.add(lookupBtn);
        buttons.add(closeBtn);
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 5));
        header.add(titleLbl, BorderLayout.WEST);
        header.add(buttons, BorderLayout.EAST);
        setColumnHeaderView(header);

        setPreferredSize(size);
        // Rows never scroll sideways; the pane scrolls vertically only.
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Gives each missing video slot the first file of the same name found in the searchable
     * locations, taken in priority order.
     *
     * @return the number of missing files and the number of those located
     */
    int[] lookup(VideoPanelScrolledView videoView) {
        int missing = 0;
        int located = 0;
        for (VideoPanel panel : videoView.getVideoPanels()) {
            if (!panel.isMissing()) {
                continue;
            }
            missing++;
            // Only the file name is compared, without its directory, so a file moved anywhere
            // under a location can be found.
            String name = panel.getMediaFile().getMediaFile().getFile().getName();
            // Locations are tried in list order and the loop stops at the first hit, so the
            // earlier location wins when several hold the same name; unchecked locations are
            // skipped.
            for (SerchableDirectory directory : library.getDirectoriesToSearch()) {
                if (!directory.isSearchable()) {
                    continue;
                }
                File file = find(new File(directory.getDirectory()), name);
                if (file != null) {
                    panel.locate(file);
                    located++;
                    break;
                }
            }
        }
        return new int[] { missing, located };
    }

    private static File find(File directory, String name) {
        if (!directory.isDirectory()) {
            // A location that no longer exists, or is not a directory, yields no match.
            return null;
        }
        // Files.walk covers the location and all its subdirectories, and try-with-resources closes
        // the stream and its directory handles. A match needs the exact name, case included, and a
        // regular file, so a directory with that name is ignored.
        try (Stream<Path> paths = Files.walk(directory.toPath())) {
            return paths.filter(p -> p.getFileName().toString().equals(name) && Files.isRegularFile(p)).findFirst()
                    .map(Path::toFile).orElse(null);
        } catch (IOException | UncheckedIOException e) {
            // An unreadable subdirectory ends the search of this location.
            return null;
        }
    }

    private void refreshRows() {
        // Every row is rebuilt from scratch, and the listeners of old rows go away with their
        // components.
        rowsPanel.removeAll();
        ArrayList<SerchableDirectory> directories = library.getDirectoriesToSearch();
        for (SerchableDirectory directory : directories) {
            JCheckBox lookupCb = new JCheckBox("", directory.isSearchable());
            lookupCb.setToolTipText("Search this location");
            // The checkbox writes its flag straight onto its SerchableDirectory.
            lookupCb.addActionListener(e -> directory.setSearchable(lookupCb.isSelected()));
            JButton removeBtn = new JButton("Remove");
            UserInterfaceUtil.setButtonsLNF(removeBtn);
            removeBtn.addActionListener(e -> {
                // Removing from the live list and then rebuilding keeps the rows and the list in
                // step.
                directories.remove(directory);
                refreshRows();
            });
            JPanel row = new JPanel();
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(lookupCb);
            row.add(new JLabel(directory.getDirectory()));
            row.add(Box.createHorizontalGlue());
            row.add(removeBtn);
            rowsPanel.add(row);
        }
        // revalidate is needed after removeAll and add so the layout takes in the new rows;
        // repaint clears the space of removed ones.
        rowsPanel.revalidate();
        rowsPanel.repaint();
    }
}
