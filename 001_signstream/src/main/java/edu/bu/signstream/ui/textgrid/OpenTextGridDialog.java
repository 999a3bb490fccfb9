/*
 * The first step of TextGrid import. It blocks the field panel's dialog, lets the user pick a file
 * and a character encoding, and on Open parses and validates the file. On success it passes the
 * grid to ImportTextGridDialog, which unblocks the dialog when it finishes or is closed. On any
 * parse or validation error it shows a message and unblocks the dialog itself. Open stays disabled
 * until a file has been chosen, so uri is set whenever Open can be pressed. Closing this window
 * also unblocks the underlying dialog.
 */
package edu.bu.signstream.ui.textgrid;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.textgrid.TextGrid;
import edu.bu.signstream.common.textgrid.TextGridParser;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldPanel;
import edu.bu.signstream.ui.popup.Popup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OpenTextGridDialog extends Popup {

    private final JLabel fileLabel = new JLabel("No file selected.");
    private final JButton file = new JButton("Select...");
    private final JLabel charsetsLabel = new JLabel("Character Encoding");
    private final JComboBox<Charset> charsets = new JComboBox<>(new Charset[]{
        StandardCharsets.US_ASCII,
        StandardCharsets.UTF_8,
        StandardCharsets.UTF_16
    });
    /**
     * Index 1 of the charsets list is UTF-8, which is the initial encoding.
     */
    private final int charsetsDefaultIndex = 1;

    private final JButton open = new JButton("Open");

    /**
     * Set only by the file chooser, and stays null until a file is picked.
     */
    private URI uri;
    /**
     * Mirrors the combo's current selection so that Open reads the chosen encoding directly.
     */
    private Charset charset;

    public OpenTextGridDialog(CSFieldPanel csFieldPanel) {
        setAlwaysOnTop(true);
        // Block the underlying dialog while this one is open
        csFieldPanel.dialog().block();

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // File selection
        panel.add(fileLabel, gbc);
        panel.add(file, gbc);
        file.addActionListener((e)->{
            // The chooser starts at the resources root and shows all files. A null result means
            // nothing was chosen, and the label, uri and Open button stay as they were.
            File file = UserInterfaceUtil.selectFile(
                SS3Singleton.getSignStreamApplication(),
                new File(SSResources.rootPath),
                null,
                UserInterfaceUtil.ALL_FILES_FILTER,
                "Import TextGrid File"
            );
            if (file != null) {
                // The normalized path is turned into the URI the parser reads. The label shows
                // only the file name.
                Path path = Paths.get(file.getPath()).normalize();
                uri = path.toUri();
                fileLabel.setText(path.getFileName().toString());
                open.setEnabled(true);
            }
        });

        // Character encoding selection
        panel.add(charsetsLabel, gbc);
        panel.add(charsets, gbc);
        // Initial default selection
        charsets.setSelectedIndex(charsetsDefaultIndex);
        // charset is set from the default selection here, so it has a value even if the combo is
        // never touched.
        charset = (Charset) charsets.getSelectedItem();
        charsets.addActionListener(e -> {
            charset = (Charset) charsets.getSelectedItem();
        });

        // Open button
        open.setEnabled(false);
        panel.add(open, gbc);
        open.addActionListener((e)->{
            // The dialog is hidden before parsing, and it is not shown again on either outcome.
            setVisible(false);

            TextGrid grid;
            try {
                // Exceptions from both parsing and validation land in the catch block, and the
                // user sees the exception's message.
                grid = TextGridParser.parse(uri, charset);
                grid.validate();
            } catch (Exception ex) {
                String message = "Error importing TextGrid file:\n" + ex.getMessage();
                JOptionPane.showMessageDialog(
                    this,
                    message,
                    "Import Error",
                    JOptionPane.ERROR_MESSAGE
                );
                // Invalid grid; unblock the underlying dialog
                csFieldPanel.dialog().unblock();
                return;
            }
            // Give the TextGrid to the selector UI
            new ImportTextGridDialog(csFieldPanel, grid).display(csFieldPanel);
        });

        // Handle the window being closed (clicking the x in the corner); unblock the previous dialog
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing this window releases the dialog blocked in the constructor.
                csFieldPanel.dialog().unblock();
            }
        });

        add(panel);
    }

}
