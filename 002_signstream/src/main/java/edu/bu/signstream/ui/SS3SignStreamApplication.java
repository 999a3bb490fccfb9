package edu.bu.signstream.ui;

import edu.bu.signstream.common.EnterKeyListener;
import edu.bu.signstream.common.db.parser.SS3Parser;
import edu.bu.signstream.common.db.ss3.SS3Reader;
import edu.bu.signstream.common.files.FilesLocation;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.Panel;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3DatabaseCollection;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindow;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.FieldWrappersCollection;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.MorphologicalPhonologicalInfoDialog;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.fields.presentation.dialog.RenameSegmentDialog;
import edu.bu.signstream.grepresentation.fields.presentation.dialog.RenameTemporalPartitionDialog;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.grepresentation.view.signbank.SignBankCollection;
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;
import edu.bu.signstream.navigation.DatabaseDelegate;
import edu.bu.signstream.navigation.DbNavigationPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.frame.SSFrame;
import edu.bu.signstream.ui.frame.dialog.SaveDialog;
import edu.bu.signstream.ui.panels.AnnotatorSelectionDialog;
import edu.bu.signstream.ui.panels.newDatabase.CreateUpdateMacroUnitDialog;
import edu.bu.signstream.ui.panels.search.SearchDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Top-level frame that listens to every menu item it creates and also receives key events. block
 * and unblock from SSFrame are extended so that the Macro Unit menu and every displayed media view
 * follow the frame's blocked state.
 */
public class SS3SignStreamApplication extends SSFrame implements ActionListener, KeyListener {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by the nested classes and callbacks below. Most messages go out at INFO; open, zip
     * and save failures go out at SEVERE.
     */
    public static Logger logger = Logger.getLogger("edu.bu.signstream.ui");

    /**
     * Action command codes. Each menu item stores one as a decimal string, and actionPerformed
     * turns it back into an int for its switch. The values used as case labels must stay distinct,
     * because a duplicate case label would not compile.
     */
    public final int NEW_COLLECTION = 0; // new database

    public final int CLOSE_DB = 3; // close database

    public final int SAVE_DB = 4; // save database

    private final int SAVE_AS_DB = 5; // save database as

    public final int OPEN_AS_SS3 = 6; // open a collection

    private final int NEW_SEARCH = 50;

    private final int SAVED_SEARCH = 51;

    private final int NEW_MACRO_UNIT = 7;

    private final int DELETE_MACRO_UNIT = 8;

    /**
     * openDatabaseSS3 also sends this code as the literal string "9" when media files are missing,
     * so its value must stay in step with that literal.
     */
    private final int RENAME_MACRO_UNIT = 9;

    private final int CREATE_SEGMENT = 10;

    private final int RENAME_SEGMENT = 11;

    private final int RENAME_PARTICIPANT = 12;

    private final int DELETE_SEGMENT = 13;

    private final int SET_DEFAULT_SEGMENT = 14;

    /**
     * Temporal partition codes. RENUMBER_UTTERANCES rewrites event labels in place, and its own
     * warning dialog tells the user the change is irreversible.
     */
    private final int CREATE_TEMPORAL_PARTITION = 20;

    private final int RENAME_TEMPORAL_PARTITION = 21;

    private final int DELETE_TEMPORAL_PARTITION = 22;

    private final int RENUMBER_UTTERANCES = 23;

    /**
     * Sent by the view-mode checkbox items that addTogglingOptions builds: one item per view mode
     * of the default coding scheme, for each segment template.
     */
    private final int SET_VIEW_MODE = 39;

    /**
     * Sent by the checkboxes inside each Custom submenu. The handler refuses any change that would
     * leave a template with no visible panel.
     */
    private final int TOGGLE_PANEL = 40;

    private final int HELP = 100; // help option

    /**
     * UPDATE and the sign bank codes launch shell scripts in a Terminal window through osascript
     * and return without waiting for them.
     */
    private final int UPDATE = 150;

    private final int UPDATE_SIGN_BANK = 151;

    private final int INSTALL_SIGN_BANK = 152;

    private final int UNINSTALL_SIGN_BANK = 153;

    /**
     * Codes for the two Help items that display the validation result files. actionPerformed skips
     * updateLoadedDatabase for these two codes only.
     */
    private final int VIEW_ERRORS = 154;

    private final int VIEW_MODIFICATIONS = 155;

    /**
     * Opens the IPA keyboard held by SS3Singleton's non-manual field dialogs.
     */
    private final int SHOW_IPA = 200;

    private final int EXIT = 30; // exit.

    private final int MENU_NUM_ITEMS = 5;

    /**
     * Parses the media, participants and annotators libraries. newCollection swaps in a fresh
     * instance, so no parser state carries over from one collection to the next.
     */
    private SS3Parser parser = null;

    /**
     * Cached delegate of the navigation panel. Several methods re-read it from the panel before
     * use, so it keeps following whatever delegate the panel currently holds.
     */
    private DatabaseDelegate dbDelegate = null;

    /**
     * Null until New Search opens a dialog. closeUtteranceViewDialogs hides it and sets it back to
     * null, which is what lets New Search create a fresh one.
     */
    private SearchDialog searchDialog = null;

    /**
     * Main segment panel, created late in the constructor, after the menu bar. block, unblock and
     * almost every command read it, so none of them may run before construction ends.
     */
    private final SignStreamSegmentPanel panel;

    /**
     * Set only by parseSignBank. loadNewMacroUnitDialog and Edit Macro Unit read its resource
     * collection, which is why the constructor parses the sign bank before main opens the first
     * dialog.
     */
    private SignBankCollection signBankCollection = null;

    /**
     * Directory of the XML resource files, ending in the file separator. The constructor replaces
     * this initial value, so once the frame exists files are looked up under SSResources.xmlPath.
     */
    public static String path = "newXMLFiles";

    /**
     * Plain file names. loadNewMacroUnitDialog and Edit Macro Unit build full paths by prefixing
     * path to string literals of the same text, not by reading these fields.
     */
    public static String globalParticipantsFileName = "globalParticipants.xml";

    public static String localParticipantsFileName = "localParticipants.xml";

    public static String globalAnnotatorsFileName = "globalAnnotators.xml";

    public static String localAnnotatorsFileName = "localAnnotators.xml";

    public static String mediaLibraryFileName = "mediaLibrary.xml";

    /**
     * Full path of the default coding scheme. The constructor sets it just before
     * parseDefaultSS3CodingScheme reads it.
     */
    private String scPath = null;

    /**
     * The Collection menu and its items are fields, not locals, because actionPerformed re-enables
     * them after every command that ends with break.
     */
    JMenu fileMenu = new JMenu("Collection");

    JMenuItem newItem = new JMenuItem(" New Blank Collection ");

    JMenuItem openAsItem = new JMenuItem(" Open...");

    JMenuItem openLegacyItem = new JMenuItem(" Open Legacy...");

    JMenuItem closeItem = new JMenuItem(" Close ");

    JMenuItem saveItem = new JMenuItem(" Save ");

    JMenuItem saveAsItem = new JMenuItem(" Save As... ");

    /**
     * Both start disabled in createFileMenu. toggleSearchOption later switches only New Search.
     */
    JMenuItem newSearch = new JMenuItem("New Search");

    JMenuItem savedSearch = new JMenuItem("Open Saved Search");

    /**
     * Macro unit dialog currently or last shown. loadNewMacroUnitDialog and Edit Macro Unit
     * replace it with a new dialog rather than reusing it, and closeCollection disposes it.
     */
    private CreateUpdateMacroUnitDialog macroUnitDialog = null;

    /**
     * Save type flags for saveCollection. They hold the same numbers as SAVE_DB and SAVE_AS_DB,
     * but these are the ones saveDatabaseToFile compares against.
     */
    public static int SAVE = 4;

    public static int SAVE_AS = 5;

    /**
     * Both scripts live under SSResources.rootPath. The checks run them through /bin/bash; the
     * interactive update and install steps run them inside Terminal through osascript.
     */
    private final String BASH_UPDATE_SCRIPT = SSResources.rootPath + "/Update.command";

    private final String BASH_SIGN_BANK_SCRIPT = SSResources.rootPath + "/GetSignBank.command";

    /**
     * Each line of this file is read as "code --- message". VIEW_ERRORS displays it, and
     * closeCollection and deleteValidationFiles remove it.
     */
    public static final String VALIDATION_ERRORS = SSResources.rootPath + "/SignStreamValidationErrors.txt";

    public static final String VALIDATION_MODIFICATIONS = SSResources.rootPath
            + "/SignStreamValidationModifications.txt";

    /**
     * At most one errors window and one modifications window are kept. Opening either view again
     * disposes the old window first.
     */
    private JDialog validationErrorsDialog = null;

    private JDialog validationModificationsDialog = null;

    /**
     * Exit status of a check script: 0 answers yes and 1 answers no. Any other status, or a thrown
     * exception, matches neither.
     */
    private final int BASH_EXIT_CODE_YES = 0;

    private final int BASH_EXIT_CODE_NO = 1;

    /**
     * Installs the log stream before anything prints. It then builds, sizes and shows the frame on
     * the event dispatch thread, and opens the first macro unit dialog for an empty database.
     */
    public static void main(String args[]) {
        // Set up a log file.

        LogStream log = new LogStream(System.out);
        // Both streams share one LogStream. Stack traces from the default handler that the
        // constructor sets therefore reach the log file too.
        System.setOut(log);
        System.setErr(log);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The constructor calls System.exit if the sign bank is still outdated after the
                // update step; in that case nothing below runs.
                SS3SignStreamApplication app = new SS3SignStreamApplication();
                app.setExtendedState(JFrame.MAXIMIZED_HORIZ);
                app.setSize(1450, 640);
                app.setVisible(true);
                // Replaces the EXIT_ON_CLOSE set in the constructor. Closing the window then goes
                // only through the WindowAdapter, whose exit() asks for confirmation and checks
                // for unsaved changes.
                app.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                // Relies on the constructor's parseSignBank and SS3Singleton registration having
                // happened, since the dialog reads the sign bank resources and the segment panel.
                app.loadNewMacroUnitDialog(new SS3Database());
            }
        });
    }

    // We are assuming that the created log file will remain open for the duration of application life.

    private static class LogStream extends PrintStream {

        /**
         * Second sink beside the console. Every bulk write is copied here, so the file keeps the
         * whole session's output.
         */
        private final OutputStream log;

        /**
         * Opens SignStreamOut.txt under SSResources.rootPath without append, so each launch
         * overwrites the previous run's log. If the file cannot be opened, the RuntimeException
         * stops startup in main before any window exists.
         */
        public LogStream(OutputStream out) {
            super(out);

            try {
                log = new FileOutputStream(new File(SSResources.rootPath + "/SignStreamOut.txt"));
            } catch (FileNotFoundException e) {
                // No hope.
                throw new RuntimeException(e);
            }
        }

        /**
         * PrintStream's print and println methods encode their text and deliver the bytes through
         * this overload, so the console and the file receive the same bytes in the same order.
         */
        @Override
        public void write(byte[] buf, int off, int len) {
            super.write(buf, off, len);

            try {
                // A write error on the file side is rethrown unchecked on whatever thread was
                // printing.
                log.write(buf, off, len);
            } catch (IOException e) {
                // No hope.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void close() {
            // Closing releases both the console stream and the log file.
            super.close();

            try {
                log.close();
            } catch (IOException e) {
                // No hope.
                throw new RuntimeException(e);
            }
        }
    }

    // Constructor - no argument /////////////////////////////////////////////////////////////////////////////////

    public SS3SignStreamApplication() {
        // Applies to every thread that has no handler of its own. Because main redirected
        // System.out, these banners and stack traces are also written to the log file.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            System.out.println("====================================================================================");
            System.out.println("SEVERE: Uncaught exception on thread '" + thread.getName() + "':");
            exception.printStackTrace();
            System.out.println("====================================================================================");
        });

        // A failure here is only logged at INFO, and Swing's default look and feel stays in place.
        try {
            // Let's ensure we can run on multiple platforms and look like a local application.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            logger.log(Level.INFO, "Could not set system look and feel", ex);
        }

        // Set up tooltip delay.
        ToolTipManager.sharedInstance().setInitialDelay(400);

        // macOS-specific properties: one places the menu bar at the top of the screen, the other
        // turns off the Cocoa component compatibility mode. Other platforms ignore them.
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        System.setProperty("com.apple.eawt.CocoaComponent.CompatibilityMode", "false");

        // Points JNA at the bundled native libraries in SSResources.libPath. Load debugging is on,
        // so the chosen library paths appear in the log.
        System.setProperty("jna.library.path", SSResources.libPath);
        System.setProperty("jna.debug_load", "true");

        // add Arrow keys
        KeyStroke nextFrameKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
        KeyStroke prevFrameKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
        KeyStroke prevUtteranceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        KeyStroke nextUtteranceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

        // Bound WHEN_IN_FOCUSED_WINDOW so the arrow keys work whichever component in the frame has
        // focus. A focused component that binds the same key itself, such as a text field moving
        // its caret, takes precedence.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(nextFrameKeyStroke, "nextFrame");

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(prevFrameKeyStroke, "prevFrame");

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(nextUtteranceKeyStroke, "nextUtterance");

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(prevUtteranceKeyStroke, "prevUtterance");

        // Right arrow. Pauses playback, then seeks one step forward from the player's current
        // time. The step and the step range both come from Util, and the new time passes through
        // in() with that range before the seek.
        getRootPane().getActionMap().put("nextFrame", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                SS3Singleton.getMediaToolBar(null);
                MediaPlayer player = SS3Singleton.getMediaPlayer();
                Duration step = Util.getStep();
                TimeRange range = Util.getStepRange();
                player.pause();
                player.seek(player.time().add(step).in(range));
            }
        });
        // Left arrow. Same as nextFrame, but subtracts one step instead of adding it.
        getRootPane().getActionMap().put("prevFrame", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                SS3Singleton.getMediaToolBar(null);
                MediaPlayer player = SS3Singleton.getMediaPlayer();
                Duration step = Util.getStep();
                TimeRange range = Util.getStepRange();
                player.pause();
                player.seek(player.time().subtract(step).in(range));
            }
        });
        // Down arrow. Moves the selected utterance on the selected segment template forward by
        // one, and does nothing unless an utterance view is loaded.
        getRootPane().getActionMap().put("nextUtterance", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSignStreamSegmentPanel().isUtteranceLoaded()) {
                    panel.getUtteranceView().getSelectedSegmentTemplate().getSegmentControlPanel()
                            .offsetSelectedUtterance(1);
                }
            }
        });
        // Up arrow. Moves the selected utterance back by one, under the same condition.
        getRootPane().getActionMap().put("prevUtterance", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSignStreamSegmentPanel().isUtteranceLoaded()) {
                    panel.getUtteranceView().getSelectedSegmentTemplate().getSegmentControlPanel()
                            .offsetSelectedUtterance(-1);
                }
            }
        });

        // delete temp Files from previous run of app. 
        deleteTempFiles();

        // close non-modal windows with the Escape key, except for the important dialogs
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            // Receives every key event in the application before the focused component handles it.
            // Only Escape presses are acted on.
            @Override
            public void eventDispatched(final AWTEvent e) {
                // lets catch everything that is ESC
                if (e.getID() == KeyEvent.KEY_PRESSED && ((KeyEvent) e).getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // The source of a key event is a Component, so the cast holds. The loop below
                    // walks it up to its Window.
                    Component comp = (Component) e.getSource(); // get the event source

                    // find the containing Window
                    while (comp.getParent() != null && !(comp instanceof Window)) {
                        comp = comp.getParent();
                    }

                    // avoid the important dialogs
                    final boolean canClose = !Constants.importantDialogs.contains(comp.getClass());

                    // avoid modal dialogs
                    final boolean isModal = (comp instanceof JDialog) ? ((JDialog) comp).isModal() : false;

                    // if we could identify the window and we can close it, close it.
                    if (comp instanceof Window && canClose && !isModal) {
                        // Posting WINDOW_CLOSING lets each window's own close operation and
                        // listeners decide what closing means. For this frame that means exit()
                        // with its Quit confirmation, unless the frame's class is in
                        // Constants.importantDialogs. That set is matched by exact class, so
                        // subclasses are not covered.
                        comp.dispatchEvent(new WindowEvent((Window) comp, WindowEvent.WINDOW_CLOSING));
                    } // else pass the event along
                }
            } // end dispactched method body
        }, AWTEvent.KEY_EVENT_MASK);

        // Give every focused button an Enter key listener
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        // Runs on every permanent focus change. The scan below ensures a button
                        // gets at most one EnterKeyListener, however often it regains focus.
                        if (e.getNewValue() instanceof JButton) {
                            JButton btn = ((JButton) e.getNewValue());
                            for (KeyListener keyListener : btn.getKeyListeners()) {
                                if (keyListener instanceof EnterKeyListener) {
                                    return;
                                }
                            }
                            // The listener is added lazily, so buttons created later in any dialog
                            // get it the first time they are focused.
                            btn.addKeyListener(new EnterKeyListener(btn));
                        }
                    }
                });

        logger.log(Level.INFO, "Starting the Sign Stream application... ");

        // path always ends in a separator, so file names can be appended directly. For example,
        // xmlPath "res" with separator "/" makes scPath "res/defCodingScheme.xml".
        String separator = System.getProperty("file.separator", "/");
        path = SSResources.xmlPath + separator;
        scPath = path + "defCodingScheme.xml";

        // main overrides this with DO_NOTHING_ON_CLOSE once the frame is built.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        parser = new SS3Parser();
        // The default coding scheme is set before the menus and the panel are built, because the
        // view-mode menu entries and the segment view modes read it from SS3Singleton.
        SS3Singleton.getSS3CodingSchemeCollection().setDefaultCodingScheme(this.parseDefaultSS3CodingScheme());
        // A fresh database with the default gloss window and a new excerpt; newCollection builds
        // its database the same way.
        SS3Database ss3db = new SS3Database();

        ss3db.setSS3GlossWindow(this.createNewGlossWindow());
        Excerpt excerpt = new Excerpt(Util.getUniqueNumber(), ss3db.getFileName());
        ss3db.setExcerptObj(excerpt);

        // Check whether the ASLLRP Sign Bank is installed ('--check_asllrp') and outdated ('--check_outdated').
        // - If it is not installed, the Help menu offers to install it.
        boolean menuInstallSignBank = false;
        Process proc = null;
        // menuInstallSignBank decides which sign bank item the Help menu gets: true yields
        // Install, false yields Uninstall. ret starts at 1, so a check whose process cannot be
        // started or waited for counts as a no.
        int ret = 1;
        try {
            // First check, --check_asllrp: exit status 0 means the sign bank is present. waitFor
            // blocks startup until the script ends.
            proc = Runtime.getRuntime().exec("/bin/bash " + BASH_SIGN_BANK_SCRIPT + " --check_asllrp");
            ret = proc.waitFor();
        } catch (Exception e) {
            System.out.println("Error running " + BASH_SIGN_BANK_SCRIPT + " --check_asllrp");
            logger.log(Level.INFO, "Error running " + BASH_SIGN_BANK_SCRIPT + " --check_asllrp");
            logger.log(Level.INFO, "Exception: " + e.getMessage());
            menuInstallSignBank = true;
        }
        // The sign bank is present, so --check_outdated asks whether it needs updating. ret is
        // reset first, so an exception there cannot leave the earlier 0 standing.
        if (ret == BASH_EXIT_CODE_YES) {
            ret = 1;
            try {
                proc = Runtime.getRuntime().exec("/bin/bash " + BASH_SIGN_BANK_SCRIPT + " --check_outdated");
                ret = proc.waitFor();
            } catch (Exception e) {
                System.out.println("Error running " + BASH_SIGN_BANK_SCRIPT + " --check_outdated");
                logger.log(Level.INFO, "Error running " + BASH_SIGN_BANK_SCRIPT + " --check_outdated");
                logger.log(Level.INFO, "Exception: " + e.getMessage());
                menuInstallSignBank = true;
            }
        } else if (ret == BASH_EXIT_CODE_NO) {
            // The sign bank is missing, so installation is offered. Any status other than 0 or 1
            // leaves the flag false, and the Uninstall item is offered instead.
            menuInstallSignBank = true;
        }
        // ret is 0 here only when both checks answered yes, that is, the sign bank is present and
        // outdated. A bank that is present and current leaves ret at 1, and this block is skipped.
        if (ret == BASH_EXIT_CODE_YES) {
            try {
                // An invisible, always-on-top frame owns the warning, so the warning appears in
                // front even though the main window is not shown yet.
                JFrame dummyFrame = new JFrame();
                dummyFrame.setVisible(false);
                dummyFrame.setLocationRelativeTo(null);
                dummyFrame.setAlwaysOnTop(true);
                dummyFrame.toFront();
                String warningDialogText = "SignStream\u00ae will launch momentarily.\n\nThe ASLLRP Sign Bank first needs to be updated (or deleted). \nPlease follow the steps in the Terminal window to do that.\n\nThanks very much!";
                String warningTitleText = "Sign Bank Check";
                int optionType = JOptionPane.YES_NO_OPTION;
                int messageType = JOptionPane.WARNING_MESSAGE;
                String[] options = new String[] { "OK" };
                try {
                    // Tell the user that the Sign Bank update runs in a Terminal window
                    JOptionPane.showOptionDialog(dummyFrame, warningDialogText, warningTitleText, optionType,
                            messageType, null, options, options[0]);
                } catch (HeadlessException he) {
                    // Without a display the warning is skipped, and the update script is still
                    // launched.
                    System.out.println("");
                }
                // Runs the sign bank script with no argument in a new Terminal window, which exits
                // when the script ends, then brings Terminal to the front. The user completes the
                // update there.
                String command1 = "tell application \"Terminal\" to do script \"" + BASH_SIGN_BANK_SCRIPT + "; exit; "
                        + "\"";
                String command2 = "tell application \"Terminal\" to activate";
                String[] commands = new String[] { "osascript", "-e", command1, "-e", command2 };
                java.lang.ProcessBuilder p = new java.lang.ProcessBuilder(commands);
                // Waits one second, then waits for the osascript process itself to end.
                Thread.sleep(1000);
                p.start().waitFor();
            } catch (Exception e) {
                System.out.println("'" + BASH_SIGN_BANK_SCRIPT + "' failed");
                logger.log(Level.INFO, "'" + BASH_SIGN_BANK_SCRIPT + "' failed");
                logger.log(Level.INFO, "Exception: " + e.getMessage());
                // Any failure to launch the update switches the Help item to Install.
                menuInstallSignBank = true;
            }
        }

        // Check the Sign Bank again.
        // - If it is still outdated, the application will not be launched:
        ret = 1;
        // Second round of the same checks, run whether or not the update step took place. If the
        // sign bank is still present and still outdated, the process exits before the menu bar,
        // the panel or the window exist.
        try {
            proc = Runtime.getRuntime().exec("/bin/bash " + BASH_SIGN_BANK_SCRIPT + " --check_asllrp");
            ret = proc.waitFor();
        } catch (Exception e) {
            System.out.println("Error running " + BASH_SIGN_BANK_SCRIPT + " --check_asllrp");
            logger.log(Level.INFO, "Error running " + BASH_SIGN_BANK_SCRIPT + " --check_asllrp");
            logger.log(Level.INFO, "Exception: " + e.getMessage());
        }
        if (ret == BASH_EXIT_CODE_YES) {
            ret = 1;
            try {
                proc = Runtime.getRuntime().exec("/bin/bash " + BASH_SIGN_BANK_SCRIPT + " --check_outdated");
                ret = proc.waitFor();
                if (ret == BASH_EXIT_CODE_YES) {
                    // Both checks answered yes again, so startup stops here.
                    System.exit(0); // Exit the whole application.
                }
            } catch (Exception e) {
                System.out.println("Error running " + BASH_SIGN_BANK_SCRIPT + " --check_outdated");
                logger.log(Level.INFO, "Error running " + BASH_SIGN_BANK_SCRIPT + " --check_outdated");
                logger.log(Level.INFO, "Exception: " + e.getMessage());
            }
        }

        // Parsed after both checks, so it reads the sign bank as any update left it.
        parseSignBank();
        MenuItemsCollection menuItemsCollection = new MenuItemsCollection();

        // The menu order is fixed at Collection, Macro Unit, View, Help. toggleMacroUnitMenu reads
        // index 1 and all view-menu code reads index 2, so inserting a menu before them would
        // shift both.
        JMenuBar mb = new JMenuBar();
        JMenu fileMenu = this.createFileMenu(menuItemsCollection);
        mb.add(fileMenu);

        // Items for the Macro Unit menu. Its Edit item opens the macro unit dialog for the macro
        // unit selected in the navigation tree, and the Segment Tier and Temporal Partition
        // submenus follow it.
        JMenu muMenu = new JMenu("Macro Unit");
        JMenuItem newItem = new JMenuItem(" New Macro Unit ");
        JMenuItem renameItem = new JMenuItem(" Edit Macro Unit ");
        JMenu viewMenu = new JMenu("View");

        JMenu helpMenu = new JMenu("Help");
        JMenuItem helpItem = new JMenuItem(" Help... ");
        JMenuItem updateItem = new JMenuItem("Update SignStream...");
        JMenuItem updateSignBankItem = null;

        // Offer to install the Sign Bank when it is missing, otherwise offer to uninstall it.
        if (menuInstallSignBank) {
            updateSignBankItem = new JMenuItem("Install ASLLRP Sign Bank...");
            updateSignBankItem.setActionCommand("" + INSTALL_SIGN_BANK);
        } else {
            updateSignBankItem = new JMenuItem("Uninstall ASLLRP Sign Bank...");
            updateSignBankItem.setActionCommand("" + UNINSTALL_SIGN_BANK);
        }

        JMenuItem viewModifications = new JMenuItem("View Collection File Modifications");

        JMenuItem viewErrors = new JMenuItem("View Collection File Errors");

        // The Help item's code shows the summary of terms through confirmationDialog.
        helpItem.setActionCommand("" + HELP);
        helpItem.addActionListener(this);

        helpMenu.add(updateItem);
        updateItem.setActionCommand("" + UPDATE);
        updateItem.addActionListener(this);

        // Enabled unconditionally. The label and code chosen above decide whether this item
        // installs or uninstalls.
        helpMenu.add(updateSignBankItem);
        updateSignBankItem.addActionListener(this);
        updateSignBankItem.setEnabled(true);

        // Both viewing items are exempt from updateLoadedDatabase in actionPerformed, so opening
        // them does not push pending edits.
        viewModifications.setActionCommand("" + VIEW_MODIFICATIONS);
        viewModifications.addActionListener(this);
        helpMenu.add(viewModifications);

        viewErrors.setActionCommand("" + VIEW_ERRORS);
        viewErrors.addActionListener(this);
        helpMenu.add(viewErrors);

        menuItemsCollection.setMacroUnitMenu(fileMenu);
        menuItemsCollection.setNewMacroUnitItem(newItem);
        menuItemsCollection.setEditMacroUnitItem(renameItem);
        muMenu.add(renameItem);
        newItem.setActionCommand("" + NEW_MACRO_UNIT);
        renameItem.setActionCommand("" + RENAME_MACRO_UNIT);
        newItem.addActionListener(this);
        renameItem.addActionListener(this);

        muMenu.addSeparator();
        JMenu sMenu = this.createSegmentMenu(menuItemsCollection);
        muMenu.add(sMenu);
        muMenu.addSeparator();

        JMenu tpMenu = this.createTemporalPartitionMenu(menuItemsCollection);
        muMenu.add(tpMenu);

        mb.add(muMenu);
        mb.add(viewMenu);
        mb.add(helpMenu);

        // Installed before toggleViewMenu, which needs the bar in place to find the View menu at
        // index 2.
        setJMenuBar(mb);
        // Hides View until it is needed. The menu is stashed in tempView and Help moves to index 2
        // meanwhile, so view-menu code must wait for toggleViewMenu(true).
        toggleViewMenu(false);

        // Handle Cmd+Q on macOS.
        if (System.getProperty("os.name").toLowerCase().contains("mac")) {
            // Cmd+Q goes to the Desktop quit handler rather than to the window listener, so it
            // gets its own unsaved-changes check.
            addQuitHandler();
        }

        // Built with a null delegate. The delegate actually used is read back from the panel's
        // navigation panel on the next line.
        panel = new SignStreamSegmentPanel((DatabaseDelegate) null, this);

        this.dbDelegate = panel.getDbNavigationPanel().getDatabaseDelegate();
        logger.log(Level.INFO, "Starting the Sign Stream application... 1");
        // Window closing goes through exit(). main switches the close operation to
        // DO_NOTHING_ON_CLOSE, so this listener alone decides.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        logger.log(Level.INFO, "Starting the Sign Stream application... 2");

        logger.log(Level.INFO, "Starting the Sign Stream application... 3");

        // Registers this frame with SS3Singleton. Other classes, and methods here that call
        // SS3Singleton.getSignStreamApplication(), reach the frame through it, so registration
        // must precede any such call.
        SS3Singleton.loadSignStreamApplication(this);
        logger.log(Level.INFO, "Starting the Sign Stream application... 4");
        // The panel goes into the container that SSFrame exposes through child(), after
        // registration.
        child().add(this.panel);
        logger.log(Level.INFO, "The Sign Stream application started successfully");
    }

    /**
     * Blocks the frame through SSFrame. When no utterance view is loaded, it then sets the Macro
     * Unit menu's enabled state from !blocked(). Every displayed media view is blocked as well;
     * media that are not displayed are left alone.
     */
    @Override
    public void block() {
        super.block();
        if (!panel.isUtteranceLoaded()) {
            toggleMacroUnitMenu(!blocked());
        }
        for (Media m : SS3Singleton.getMediaPlayer().media()) {
            if (m.displayed()) {
                m.view().block();
            }
        }
    }

    /**
     * Mirror of block. It unblocks through SSFrame, then updates the Macro Unit menu and every
     * displayed media view the same way.
     */
    @Override
    public void unblock() {
        super.unblock();
        if (!panel.isUtteranceLoaded()) {
            toggleMacroUnitMenu(!blocked());
        }
        for (Media m : SS3Singleton.getMediaPlayer().media()) {
            if (m.displayed()) {
                m.view().unblock();
            }
        }
    }

    /**
     * The frame reports itself as focusable in every state.
     */
    public boolean isFocusable() {
        return true;
    }

    /**
     * Hides the given popup the first time the frame loses focus. The listener removes itself
     * after firing, so each call installs one single-use listener.
     */
    public void forcePopupInvisibleOnWindowLostFocus(JPopupMenu popup) {
        final JFrame frame = this;
        frame.addWindowFocusListener(new WindowFocusListener() {

            public void windowGainedFocus(WindowEvent arg0) {
            }

            public void windowLostFocus(WindowEvent arg0) {
                popup.setVisible(false);
                frame.removeWindowFocusListener(this);
            }
        });
    }

    public SignStreamSegmentPanel getSignStreamSegmentPanel() {
        return this.panel;
    }

    public DatabaseDelegate getDatabaseDelegate() {
        return this.dbDelegate;
    }

    public CreateUpdateMacroUnitDialog getMacroUnitDialog() {
        return this.macroUnitDialog;
    }

    /**
     * Reads the default coding scheme from scPath. scPath is null until the constructor sets it,
     * and the constructor calls this method right after.
     */
    public SS3CodingScheme parseDefaultSS3CodingScheme() {
        SS3Reader reader = new SS3Reader();
        SS3CodingScheme scheme = reader.parseCodingScheme(scPath);
        return scheme;
    }

    /**
     * Replaces any existing macro unit dialog with a new one for ss3db, keeping the old dialog's
     * screen position, or (300, 100) on first use. It also registers a new timestamp-named
     * collection in the navigation tree.
     */
    private void loadNewMacroUnitDialog(SS3Database ss3db) {
        Point location = new Point(300, 100);
        if (this.macroUnitDialog != null) {
            this.macroUnitDialog.setVisible(false);
            location = this.macroUnitDialog.getLocation();
            this.macroUnitDialog.dispose();
            this.macroUnitDialog = null;
        }

        // The timestamp name becomes both the window title and the collection's node. The
        // last-opened location is pointed at that name plus .ssc in the default database folder,
        // where the next Open or Save As dialog starts.
        String defCollectionCreatedOnLoad = this.resetTitleToDefault();
        SS3Singleton.getFilesLocation().setLastOpenedDatabaseLocation(FilesLocation.defaultDatabaseLocation
                + File.separator + defCollectionCreatedOnLoad + ".ssc");

        DbNavigationPanel navigation = this.panel.getDbNavigationPanel();
        DatabaseDelegate delegate = navigation.getDatabaseDelegate();
        // Adds a database node named after the timestamp, then refreshes and repaints the tree so
        // the node shows.
        delegate.addNewDatabase(defCollectionCreatedOnLoad);
        navigation.refresh(navigation.getDatabaseDelegate().getMutableTreeNode());
        navigation.getJTree().repaint();

        // These locals shadow the static file-name fields. Each is path plus the literal name; for
        // example, path "res/" gives "res/globalParticipants.xml".
        String globalParticipantsFileName = path + "globalParticipants.xml";
        String localParticipantsFileName = path + "localParticipants.xml";
        String globalAnnotatorsFileName = path + "globalAnnotators.xml";
        String localAnnotatorsFileName = path + "localAnnotators.xml";
        String mediaLibraryFileName = path + "mediaLibrary.xml";
        // Participants and annotators come from the SS3Singleton manager, each read from a global
        // and a local file. The media library is parsed directly by the parser.
        SS3Singleton.getManager().loadParticipantsLibrary(globalParticipantsFileName, localParticipantsFileName);
        SS3Singleton.getManager().loadAnnotatorsLibrary(globalAnnotatorsFileName, localAnnotatorsFileName);
        ParticipantsLibrary participantsLibrary = SS3Singleton.getManager().getLoadedParticipantsLibrary();
        ParticipantsLibrary annotatorsLibrary = SS3Singleton.getManager().getLoadedAnnotatorsLibrary();
        SS3MediaLibrary mLibrary = this.parser.parseMediaLibrary(mediaLibraryFileName);

        // Both branches pass the same arguments. The first argument, 10, goes to the dialog
        // unchanged, together with empty video and audio lists because a new macro unit has no
        // media yet.
        if (this.macroUnitDialog == null) {
            this.macroUnitDialog = new CreateUpdateMacroUnitDialog(10, ss3db, ss3db
                    .getExcerptObj(), new ArrayList<LoadedMediaFile>(), new ArrayList<LoadedMediaFile>(), mLibrary,
                    participantsLibrary, annotatorsLibrary, this.signBankCollection.getSignBankResourceCollection(),
                    this.panel, this);
        } else {
            this.macroUnitDialog.update(10, ss3db, ss3db.getExcerptObj(),
                    new ArrayList<LoadedMediaFile>(), new ArrayList<LoadedMediaFile>(), mLibrary, participantsLibrary,
                    annotatorsLibrary, this.signBankCollection.getSignBankResourceCollection());
        }
        // The location is applied after the dialog is made visible.
        macroUnitDialog.setVisible(true);
        macroUnitDialog.setLocation(location);
    }

    /**
     * All three key callbacks hand the event to displayInfo with a label naming the kind of event.
     */
    public void keyTyped(KeyEvent e) {
        displayInfo(e, "KEY TYPED: ");
    }

    public void keyPressed(KeyEvent e) {
        displayInfo(e, "KEY PRESSED: ");
    }

    public void keyReleased(KeyEvent e) {
        displayInfo(e, "KEY RELEASED: ");
    }

    /**
     * Builds three descriptions of a key event: its extended modifiers, whether it is an action
     * key, and which key location it came from. A plain letter with no modifiers yields "extended
     * modifiers = 0 (no extended modifiers)", "action key? NO" and "key location: standard".
     */
    private void displayInfo(KeyEvent e, String keyStatus) {
        int modifiersEx = e.getModifiersEx();
        String modString = "extended modifiers = " + modifiersEx;
        String tmpString = InputEvent.getModifiersExText(modifiersEx);
        if (tmpString.length() > 0) {
            modString += " (" + tmpString + ")";
        } else {
            modString += " (no extended modifiers)";
        }

        String actionString = "action key? ";
        if (e.isActionKey()) {
            actionString += "YES";
        } else {
            actionString += "NO";
        }

        String locationString = "key location: ";
        int location = e.getKeyLocation();
        if (location == KeyEvent.KEY_LOCATION_STANDARD) {
            locationString += "standard";
        } else if (location == KeyEvent.KEY_LOCATION_LEFT) {
            locationString += "left";
        } else if (location == KeyEvent.KEY_LOCATION_RIGHT) {
            locationString += "right";
        } else if (location == KeyEvent.KEY_LOCATION_NUMPAD) {
            locationString += "numpad";
        } else { // (location == KeyEvent.KEY_LOCATION_UNKNOWN)
            locationString += "unknown";
        }
    }

    /**
     * Builds the Segment Tier submenu with five items. It records each item in menuItemsCollection
     * and routes all of them to actionPerformed through their codes.
     */
    private JMenu createSegmentMenu(MenuItemsCollection menuItemsCollection) {
        JMenu sMenu = new JMenu("Segment Tier");
        JMenuItem newItem = new JMenuItem(" New Segment Tier");
        JMenuItem renameItem = new JMenuItem(" (Re)name Segment Tier");
        JMenuItem renameParticipantItem = new JMenuItem(" (Re)name Participant");
        JMenuItem deleteItem = new JMenuItem(" Delete Segment Tier");
        JMenuItem setDefaultItem = new JMenuItem(" Set Default Segment Tier");

        menuItemsCollection.setSegmentMenu(sMenu);
        menuItemsCollection.setNewSegmentItem(newItem);
        menuItemsCollection.setRenameSegmentItem(renameItem);
        menuItemsCollection.setRenameParticipantItem(renameParticipantItem);
        menuItemsCollection.setDeleteSegmentItem(deleteItem);
        menuItemsCollection.setSetDefaultSegmentItem(setDefaultItem);
        sMenu.add(newItem);
        sMenu.add(renameItem);
        sMenu.add(renameParticipantItem);
        sMenu.add(deleteItem);
        sMenu.add(setDefaultItem);

        newItem.setActionCommand("" + CREATE_SEGMENT);
        renameItem.setActionCommand("" + RENAME_SEGMENT);
        renameParticipantItem.setActionCommand("" + RENAME_PARTICIPANT);
        deleteItem.setActionCommand("" + DELETE_SEGMENT);
        setDefaultItem.setActionCommand("" + SET_DEFAULT_SEGMENT);

        newItem.addActionListener(this);
        renameItem.addActionListener(this);
        renameParticipantItem.addActionListener(this);
        deleteItem.addActionListener(this);
        setDefaultItem.addActionListener(this);
        return sMenu;
    }

    /**
     * Builds the Temporal Partition submenu with new, rename, delete and renumber items, all
     * routed to actionPerformed. The rename and delete handlers protect the Display Time Period
     * and the last partition.
     */
    private JMenu createTemporalPartitionMenu(MenuItemsCollection menuItemsCollection) {
        JMenu tpMenu = new JMenu("Temporal Partition");
        JMenuItem newItem = new JMenuItem(" New Temporal Partition");
        JMenuItem renameItem = new JMenuItem(" Rename Temporal Partition");
        JMenuItem deleteItem = new JMenuItem(" Delete Temporal Partition");

        JMenuItem renumberItem = new JMenuItem(" Renumber Utterances");

        menuItemsCollection.setSegmentMenu(tpMenu);
        menuItemsCollection.setNewSegmentItem(newItem);
        menuItemsCollection.setRenameSegmentItem(renameItem);
        menuItemsCollection.setDeleteSegmentItem(deleteItem);
        tpMenu.add(newItem);
        tpMenu.add(renameItem);
        tpMenu.add(deleteItem);
        tpMenu.add(renumberItem);

        newItem.setActionCommand("" + CREATE_TEMPORAL_PARTITION);
        deleteItem.setActionCommand("" + DELETE_TEMPORAL_PARTITION);
        renameItem.setActionCommand("" + RENAME_TEMPORAL_PARTITION);
        renumberItem.setActionCommand("" + RENUMBER_UTTERANCES);

        newItem.addActionListener(this);
        renameItem.addActionListener(this);
        deleteItem.addActionListener(this);
        renumberItem.addActionListener(this);
        return tpMenu;
    }

    /**
     * Fills the field-held Collection menu with new, open, close, save and save as, then the two
     * search items. Command-key accelerators use META_MASK, which is the Command key on macOS.
     */
    private JMenu createFileMenu(MenuItemsCollection menuItemsCollection) {
        menuItemsCollection.setCollectionMenu(fileMenu);
        menuItemsCollection.setNewCollectionItem(newItem);
        menuItemsCollection.setOpenCoolectionItem(openAsItem);
        menuItemsCollection.setOpenLegacyItem(openLegacyItem);
        menuItemsCollection.setCloseCollectionItem(closeItem);
        menuItemsCollection.setSaveCollectionItem(saveItem);
        menuItemsCollection.setSaveAsCollectionItem(saveAsItem);
        menuItemsCollection.setNewSearchCollectionItem(this.newSearch);
        menuItemsCollection.setSavedSearchCollectionItem(this.savedSearch);
        this.fileMenu.add(newItem);
        this.fileMenu.add(openAsItem);
        this.fileMenu.addSeparator();
        this.fileMenu.add(closeItem);
        this.fileMenu.add(saveItem);
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.META_MASK));
        this.fileMenu.add(saveAsItem);
        this.fileMenu.addSeparator();
        this.fileMenu.add(newSearch);
        this.fileMenu.add(savedSearch);
        // Both search items stay disabled until toggleSearchOption(true) turns on New Search.
        newSearch.setEnabled(false);
        savedSearch.setEnabled(false);
        newItem.setActionCommand("" + NEW_COLLECTION);
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.META_MASK));
        openAsItem.setActionCommand("" + OPEN_AS_SS3);
        openAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.META_MASK));
        closeItem.setActionCommand("" + CLOSE_DB);
        closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.META_MASK));
        saveItem.setActionCommand("" + SAVE_DB);
        saveAsItem.setActionCommand("" + SAVE_AS_DB);
        this.newSearch.setActionCommand("" + NEW_SEARCH);
        this.savedSearch.setActionCommand("" + SAVED_SEARCH);
        newItem.addActionListener(this);
        openAsItem.addActionListener(this);
        closeItem.addActionListener(this);
        saveItem.addActionListener(this);
        saveAsItem.addActionListener(this);
        this.newSearch.addActionListener(this);
        this.savedSearch.addActionListener(this);
        return fileMenu;
    }

    /**
     * Builds the gloss window for a new macro unit: a Display Time Period segment plus one
     * temporal partition, "Temporal Partition 1", holding a single tier, "Segment Tier 1".
     */
    private SS3GlossWindow createNewGlossWindow() {

        SS3GlossWindow glsWindow = new SS3GlossWindow();
        SS3GlossWindowSegment displayTimePeriod = new SS3GlossWindowSegment();
        displayTimePeriod.setLabel("Display Time Period");
        glsWindow.setDisplayTimePeriod(displayTimePeriod);

        SS3TemporalPartition temporalPartition = new SS3TemporalPartition();
        temporalPartition.setLabel("Temporal Partition 1");

        SS3GlossWindowSegment tpSegment = new SS3GlossWindowSegment();
        tpSegment.setLabel("Segment Tier 1");
        temporalPartition.addTemporalPartitionSegment(tpSegment);

        // The only tier is also made the partition's default segment.
        temporalPartition.setDefaultSegment(tpSegment);

        ArrayList<SS3TemporalPartition> partitions = new ArrayList<SS3TemporalPartition>();
        partitions.add(temporalPartition);
        glsWindow.setTemporalPartitions(partitions);

        return glsWindow;
    }

    // let the user pick a collection file; returns null when cancelled
    public File openZipDatabase() {
        File selectedFile = null;
        FilesLocation location = SS3Singleton.getFilesLocation();
        // Holds the look-and-feel class name, not the OS name. The Windows look and feel selects a
        // Swing JFileChooser; every other look and feel gets the native AWT FileDialog.
        String osName = UIManager.getSystemLookAndFeelClassName();

        if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equalsIgnoreCase(osName)) {
            JFileChooser fc = new JFileChooser();
            // Directories can be chosen as well as files, and a chosen directory is returned like
            // a file.
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            String dbLocation = location.getLastOpenedDatabaseLocation();
            fc.addChoosableFileFilter(new SignStream3FilesFilter());

            File file = new File(dbLocation);
            String absPath = file.getAbsolutePath();
            // Preselects the last opened collection, so the chooser opens in its folder.
            fc.setSelectedFile(new File(absPath));
            fc.setFileView(new ImageFileView());
            int returnVal = fc.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                selectedFile = fc.getSelectedFile();
                logger.log(Level.INFO, "Opening [" + selectedFile.getName() + "]");
            } else {
                logger.log(Level.INFO, "Open command cancelled by user.");
            }
        } else {
            // A FileDialog is modal, so setVisible below blocks until the user picks a file or
            // cancels.
            FileDialog fd = new FileDialog(this, "Open a Collection", FileDialog.LOAD);
            String dbLocation = location.getLastOpenedDatabaseLocation();
            File file = new File(dbLocation);
            String absPath = file.getAbsolutePath();
            fd.setFilenameFilter(new ZipFormatFilenameFilter());
            fd.setDirectory(absPath);
            // Both the directory and the file are set from the last opened path, which preselects
            // that collection.
            fd.setFile(absPath);

            // The menu bar stays disabled while the modal dialog is open and is re-enabled once it
            // closes.
            getJMenuBar().setEnabled(false);
            fd.setVisible(true);
            getJMenuBar().setEnabled(true);

            // Resets the macOS property that would make FileDialog pick folders, so later dialogs
            // select files.
            System.setProperty("apple.awt.fileDialogForDirectories", "false");

            // getFile is null on cancel. Otherwise the directory and the name are joined with a
            // separator.
            if (fd.getFile() != null) {
                String selectedFileName = fd.getDirectory() + File.separator + fd.getFile();
                selectedFile = new File(selectedFileName);
            }
        }
        return selectedFile;
    }

    /**
     * Only exit() calls this, with false. The run action clears the loaded collection, media, tree
     * and unsaved flag, then ends the process.
     */
    private void saveChangesToTheCollection(boolean loadNewDatabase) {
        final JTree tree = this.panel.getDbNavigationPanel().getJTree();
        final DefaultMutableTreeNode rootNode = this.dbDelegate.getMutableTreeNode();
        Runnable run = () -> {
            SS3DatabaseCollection dbCol = SS3Singleton.getSS3DatabaseCollection();
            dbCol.removeAll();
            SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(false);

            panel.closeAllLoadedVideoFiles();
            rootNode.removeAllChildren();
            ((DefaultTreeModel) tree.getModel()).reload(rootNode);
            SS3Singleton.getSS3DatabaseCollection().removeAll();
            if (loadNewDatabase) {
                panel.loadDatabase(null);
            }
            // The process ends here whatever loadNewDatabase was, so anything loaded just above
            // does not survive.
            System.exit(0);
        };

        // With unsaved changes, SaveDialog gets run as its proceed action and an empty action for
        // cancel, so cancelling leaves the application open. Without unsaved changes, run starts
        // at once.
        if (SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated()) {
            new SaveDialog(run, () -> {
            }).display();
        } else {
            run.run();
        }
    }

    /**
     * Opens a collection file chosen by the user in place of the current one. The current
     * collection is closed and a blank one created before the file is loaded; on success the
     * annotator selection dialog follows.
     */
    private void openCollection() {
        final JTree tree = this.panel.getDbNavigationPanel().getJTree();
        this.dbDelegate = panel.getDbNavigationPanel().getDatabaseDelegate();
        DefaultMutableTreeNode root = this.dbDelegate.getMutableTreeNode();
        // Finds the collection node as saveCollection does: the database node under the root, or
        // that node's first child when its user object is a String.
        DefaultMutableTreeNode node = null;
        if (root.getChildCount() > 0) {
            node = (DefaultMutableTreeNode) root.getChildAt(0); // database node
            if (node.getChildCount() > 0) {
                DefaultMutableTreeNode dNode = (DefaultMutableTreeNode) node.getChildAt(0);
                Object uo = dNode.getUserObject();
                if (uo instanceof String) {
                    node = dNode; // excerpt node
                }
            }
        }
        final DefaultMutableTreeNode fnode = node;

        Runnable open = () -> {
            File file = openZipDatabase();
            // If the user cancels while the current macro unit is still empty, the macro unit
            // dialog is shown again and the method carries on. closeCollection and newCollection
            // then run, openDatabaseSS3 returns false for the null file, and the else branch below
            // shows the new dialog when the database is empty. Any other cancel returns at once.
            if (file == null && this.macroUnitDialog != null && this.getSignStreamSegmentPanel().getSS3Database().isEmpty()) {
                this.macroUnitDialog.setVisible(true);
            } else if (file == null) {
                return;
            }

            // Close followed by new leaves a blank collection and a fresh macro unit dialog.
            // this.macroUnitDialog on the next line is the dialog newCollection just opened.
            closeCollection();
            newCollection();

            this.macroUnitDialog.setVisible(false);
            // Loads the file into the tree and the panel. It returns false for a null file, an
            // archive that cannot be read, no macro units, or an exception while loading.
            boolean opened = openDatabaseSS3(file, tree, root, fnode);

            if (opened) {
                // Resets the zoom to 0 and unlocks it for the newly loaded macro unit.
                this.getSignStreamSegmentPanel().getDatabaseView().getUpperLeft().setZoom(0d);
                this.getSignStreamSegmentPanel().getDatabaseView().getUpperLeft().lock(false);
                this.getSignStreamSegmentPanel().zoomLock(false);

                // The annotator choice is built from the loaded database's selected annotators and
                // from the annotators dialog of the macro unit dialog that newCollection created.
                AnnotatorSelectionDialog annotatorSelectionDialog = new AnnotatorSelectionDialog(
                        SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database()
                                .getSelectedAnnotators(), this.macroUnitDialog.getMacroUnitPanel()
                                .getAnnotatorsDialog(), this);
                annotatorSelectionDialog.setLocation(250, 250);
                annotatorSelectionDialog.setVisible(true);
                SS3Singleton.bringAllVideosToFront();
            } else {
                if (this.macroUnitDialog != null && this.getSignStreamSegmentPanel().getSS3Database().isEmpty()) {
                    this.macroUnitDialog.setVisible(true);
                }
            }
        };

        // Same save gate as exit. With unsaved changes, SaveDialog decides whether open runs, and
        // cancelling leaves the current collection loaded.
        if (SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated()) {
            new SaveDialog(open, () -> {
            }).display();
        } else {
            open.run();
        }
    }

    public void closeUtteranceViewDialogs() {
        // Hides the CS field dialog of each segment template when an utterance view is loaded. The
        // steps after it hide and drop the window-level dialogs, delete the validation files and
        // discard pending edits in two field dialogs.
        if (panel.isUtteranceLoaded() && panel.isUtteranceLoaded()) {
            for (SegmentTemplate template : panel.getUtteranceView().getSegmentTemplates()) {
                template.getNonmanView().getCSFieldDialog().setVisible(false);
            }
        }

        if (this.searchDialog != null) {
            this.searchDialog.setVisible(false);
        }

        // reset dialogs
        this.searchDialog = null;

        // hide and reset dialogs that are unique to the main application window
        if (this.validationErrorsDialog != null) {
            this.validationErrorsDialog.setVisible(false);
        }
        this.validationErrorsDialog = null;

        // hide and reset dialogs that are unique to the main application window
        if (this.validationModificationsDialog != null) {
            this.validationModificationsDialog.setVisible(false);
        }
        this.validationModificationsDialog = null;

        // delete the validation result files
        deleteValidationFiles();

        // discard pending changes in the morphological/phonological dialog
        MorphologicalPhonologicalInfoDialog phoneDialog;
        // Save and Save As call this method before saving, so the validation files are gone
        // afterwards, and View Collection File Errors then reports no errors.
        if ((phoneDialog = SS3Singleton.getNonManuelFieldDialogs().getMorphologicalPhonologicalInfoDialog()) != null) {
            phoneDialog.discardChanges();
        }

        // reset Gesture dialogs
        if (SS3Singleton.getGestureFieldDialogs().getGestureInfoDialog() != null) {
            SS3Singleton.getGestureFieldDialogs().getGestureInfoDialog().discardChanges();
        }
    }

    private String resetTitleToDefault() {
        // Builds a collection name from the current local time and uses it as the window title.
        // The fields are not zero-padded, so hour 14, minute 7, second 9 end the name with
        // "_14_7_9". Two calls within the same second return the same name.
        Calendar rightNow = Calendar.getInstance();
        int dayOfMonth = rightNow.get(Calendar.DAY_OF_MONTH);
        int month = rightNow.get(Calendar.MONTH) + 1; // zero-based answer.
        int year = rightNow.get(Calendar.YEAR);
        int timeHrs = rightNow.get(Calendar.HOUR_OF_DAY);
        int timeMin = rightNow.get(Calendar.MINUTE);
        int timeSec = rightNow.get(Calendar.SECOND);
        // The order is month, day, year, hour, minute, second, joined by underscores after
        // "Collection_".
        String defCollectionCreatedOnLoad = "Collection_" + month + "_" + dayOfMonth + "_" + year + "_" + timeHrs + "_"
                + timeMin + "_" + timeSec;
        this.setTitle(defCollectionCreatedOnLoad);
        return defCollectionCreatedOnLoad; // return name of new collection.
    }

    private void closeCollection() {
        // Unblocks first, so the menus and panels toggled below respond. The method ends by
        // calling block() again.
        unblockAll(); //unlock all buttons and panels

        if (this.macroUnitDialog != null) {
            this.macroUnitDialog.dispose();
        }

        // Disposes only the errors dialog here. closeUtteranceViewDialogs, just below, hides the
        // modifications dialog and deletes both validation files.
        if (this.validationErrorsDialog != null) {
            this.validationErrorsDialog.dispose();
        }

        File validationErrorsFile = new File(VALIDATION_ERRORS);
        if (validationErrorsFile.exists()) {
            validationErrorsFile.delete(); // delete errors file
        }

        this.closeUtteranceViewDialogs();
        // With an utterance view loaded, search is disabled, the Macro Unit menu is enabled and
        // View is hidden. The header then switches back to the database view.
        if (panel.isUtteranceLoaded()) {
            this.toggleSearchOption(false);
            this.toggleMacroUnitMenu(true);
            this.toggleViewMenu(false);
        }
        if (panel.isUtteranceLoaded()) {
            this.panel.getUtteranceView().getHeader().loadDatabaseView();
        }

        // Media are closed and the tool bar reset before the panel is emptied.
        SS3Singleton.getMediaPlayer().close();
        SS3Singleton.getMediaToolBar().reset();

        // loadDatabase(null) empties the panel. The tree, the shared database collection, the
        // painter, the segments and the segment templates are cleared next, so nothing of the old
        // collection stays loaded.
        this.panel.loadDatabase(null); // remove everything from panel
        final DefaultMutableTreeNode root = this.panel.getDbNavigationPanel().getDatabaseDelegate().getMutableTreeNode();
        root.removeAllChildren();
        ((DefaultTreeModel) this.panel.getDbNavigationPanel().getJTree().getModel()).reload(root);
        SS3Singleton.getSS3DatabaseCollection().removeAll();
        this.panel.resetPainter();
        this.panel.getSegments().clear();
        if (this.panel.getUtteranceView() != null) {
            this.panel.getUtteranceView().clearSegmentTemplates();
        }
        // Cleared data counts as saved, so the next New, Open or Quit does not ask to save.
        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(false);

        //select a default collection name
        this.resetTitleToDefault();

        // Leaves the frame blocked. With no utterance view loaded, block also sets the Macro Unit
        // menu from !blocked().
        block();
    }

    private void newCollection() {
        // Resets the same dialogs and menus as closeCollection, but unblocks instead of blocking.
        // It then loads a new empty macro unit and opens its dialog. New Collection and
        // openCollection call closeCollection just before this.
        this.closeUtteranceViewDialogs();

        if (this.validationErrorsDialog != null) {
            this.validationErrorsDialog.dispose();
        }

        if (this.panel.isUtteranceLoaded()) {
            // These calls go through SS3Singleton's registered application, which is this frame.
            SS3Singleton.getSignStreamApplication().toggleViewMenu(false);
            SS3Singleton.getSignStreamApplication().toggleMacroUnitMenu(true);
            SS3Singleton.getSignStreamApplication().toggleSearchOption(false);
        }
        unblockAll();

        final JTree tree = this.panel.getDbNavigationPanel().getJTree();
        this.dbDelegate = this.panel.getDbNavigationPanel().getDatabaseDelegate();
        final DefaultMutableTreeNode root = this.dbDelegate.getMutableTreeNode();
        // The tree and the shared database collection are emptied again here, so this method also
        // works when closeCollection has not run.
        root.removeAllChildren();
        ((DefaultTreeModel) tree.getModel()).reload(root);
        SS3Singleton.getSS3DatabaseCollection().removeAll();

        this.parser = new SS3Parser();
        // Built exactly as in the constructor: the default gloss window and a new excerpt with a
        // unique number, named after the database's file name.
        SS3Database ss3db = new SS3Database();

        ss3db.setSS3GlossWindow(this.createNewGlossWindow());
        Excerpt excerpt = new Excerpt(Util.getUniqueNumber(), ss3db.getFileName());
        ss3db.setExcerptObj(excerpt);

        // Loading null first clears any panel state before the new database goes in.
        this.panel.loadDatabase(null);
        this.panel.loadDatabase(ss3db);

        // Re-reads the sign bank, so the new collection sees any change written since startup.
        parseSignBank();

        SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(false);
        this.getSignStreamSegmentPanel().getDatabaseView().getUpperLeft().setZoom(0d);
        this.getSignStreamSegmentPanel().getDatabaseView().getUpperLeft().lock(false);
        this.getSignStreamSegmentPanel().zoomLock(false);
        // Adds the timestamp-named collection node and shows the macro unit dialog for the new
        // database.
        this.loadNewMacroUnitDialog(ss3db);
    }

    /**
     * A normal save without backup. saveType is SAVE or SAVE_AS.
     */
    public File saveCollection(int saveType) {
        return saveCollection(saveType, false);
    }

    /**
     * Finds the collection node (the root's first child, or that node's first child when its user
     * object is a String) and saves it. The node must exist, and actionPerformed checks this
     * before Save and Save As. makeBackup skips the Save As file dialog, the success message and
     * the clearing of the unsaved flag.
     */
    public File saveCollection(int saveType, boolean makeBackup) {
        this.dbDelegate = this.panel.getDbNavigationPanel().getDatabaseDelegate();
        DefaultMutableTreeNode root = this.dbDelegate.getMutableTreeNode();
        DefaultMutableTreeNode node = null;
        if (root.getChildCount() > 0) {
            node = (DefaultMutableTreeNode) root.getChildAt(0); // database node
            if (node.getChildCount() > 0) {
                DefaultMutableTreeNode dNode = (DefaultMutableTreeNode) node.getChildAt(0);
                Object uo = dNode.getUserObject();
                if (uo instanceof String) {
                    node = dNode; // excerpt node
                }
            }
        }
        return saveDatabaseToFile(node, saveType, makeBackup);
    }

    // Implementation of the ActionListener interface.

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Every item wired to this listener sets a decimal code, and openDatabaseSS3 sends "9". A
        // non-numeric command would throw NumberFormatException here.
        String command = ae.getActionCommand();
        Integer commandId = Integer.parseInt(command);

        // push pending edits into the loaded database, except when only viewing errors/modifications
        if (commandId != VIEW_ERRORS && commandId != VIEW_MODIFICATIONS) {
            // Writes pending panel edits into the loaded database before any command acts on it.
            this.panel.updateLoadedDatabase();
        }

        JTree tree = this.panel.getDbNavigationPanel().getJTree();
        this.dbDelegate = panel.getDbNavigationPanel().getDatabaseDelegate();
        DefaultMutableTreeNode rootNode = this.dbDelegate.getMutableTreeNode();
        int childCount = rootNode.getChildCount();

        DefaultMutableTreeNode node = null;
        // Same collection-node lookup as saveCollection. node stays null when the tree is empty,
        // which several cases treat as having no collection.
        if (childCount > 0) {
            node = (DefaultMutableTreeNode) rootNode.getChildAt(0); // database node
            if (node.getChildCount() > 0) {
                DefaultMutableTreeNode dNode = (DefaultMutableTreeNode) node.getChildAt(0);
                Object uo = dNode.getUserObject();
                if (uo instanceof String) {
                    node = dNode; // excerpt node
                }
            }
        }
        // Cases that return instead of break skip the menu re-enabling after the switch.
        switch (commandId) {
            case NEW_COLLECTION: //new database
                // Close followed by new, wrapped so SaveDialog can run it after the user's choice
                // when there are unsaved changes.
                Runnable run = () -> {
                    closeCollection();
                    newCollection();
                };
                if (SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated()) {
                    new SaveDialog(run, () -> {
                    }).display();
                } else {
                    run.run();
                }
                break;
            case CLOSE_DB: // close a collection
                if (node == null) {
                    this.confirmationDialog("Save Resource", "Collection not available.");
                    return;
                }
                run = () -> closeCollection();
                if (SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated()) {
                    new SaveDialog(run, () -> {
                    }).display();
                } else {
                    run.run();
                }
                break;
            case SAVE_DB:
                // Saving needs a collection node with at least one child. Dialogs tied to the
                // utterance view are closed first, and unblock runs after the save whatever its
                // result.
                if (node == null || node.children().hasMoreElements() == false) {
                    this.confirmationDialog("Save Resource", "Collection is not available.");
                    return;
                }
                this.closeUtteranceViewDialogs();
                this.saveCollection(SAVE);
                this.unblock();
                break;
            case SAVE_AS_DB:
                if (node == null || node.children().hasMoreElements() == false) {
                    this.confirmationDialog("Save Resource", "Collection not available.");
                    return;
                }
                this.closeUtteranceViewDialogs();
                this.saveCollection(SAVE_AS);
                this.unblock();
                break;

            case OPEN_AS_SS3:
                logger.log(Level.INFO, "Opening a collection...");
                this.openCollection();
                break;

            // New and Delete Macro Unit both only show the not-implemented message.
            case NEW_MACRO_UNIT: //not working yet
                SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.FUNCTIONALITY_NOT_YET_IMPLEMENTED);
                break;
            case DELETE_MACRO_UNIT: //not working yet
                SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.FUNCTIONALITY_NOT_YET_IMPLEMENTED);
                break;
            case RENAME_MACRO_UNIT:
                // Does nothing while a macro unit dialog is already showing.
                if (macroUnitDialog != null && macroUnitDialog.isVisible()) {
                    break;
                }
                Object selectedObject = tree.getLastSelectedPathComponent();
                if (selectedObject == null) {
                    this.confirmationDialog("Rename Macro Unit Warning", "Please select a Macro Unit to rename.");
                    return;
                }
                // A leaf of the navigation tree is a macro unit. Its user object must be an
                // Excerpt, as the cast below requires.
                DefaultMutableTreeNode macroUnitNode = (DefaultMutableTreeNode) selectedObject;
                if (!macroUnitNode.isLeaf()) {
                    this.confirmationDialog("Rename Macro Unit Warning", "Please select a Macro Unit to rename.");
                    return;
                }

                Object rootObject = macroUnitNode.getUserObject();
                Excerpt selectedExcerpt = (Excerpt) rootObject;
                SS3DatabaseCollection dbCollection = SS3Singleton.getSS3DatabaseCollection();
                SS3Database db = dbCollection.getSS3Database(selectedExcerpt);
                // Copies the excerpt's name into the database before the dialog reads it.
                db.setExcerpt(selectedExcerpt.getExcerpt());
                ArrayList<LoadedMediaFile> videoFiles = new ArrayList<LoadedMediaFile>();
                // Wraps each video of the database as an already loaded and located
                // LoadedMediaFile that keeps its displayed state, so the dialog lists it as
                // present. new File(URI) requires an absolute file: URI.
                for (Video v : db.getVideos()) {
                    SS3MediaFile media = new SS3MediaFile();
                    media.setId(v.uri().toString());
                    media.setFile(new File(v.uri()));
                    media.setVideo(v);
                    LoadedMediaFile file = new LoadedMediaFile();
                    file.setMediaFile(media);
                    file.setDisplay(v.displayed());
                    file.setLoaded(true);
                    file.setLocated(true);
                    videoFiles.add(file);
                }
                ArrayList<LoadedMediaFile> audioFiles = new ArrayList<LoadedMediaFile>();
                for (Audio a : db.getAudios()) {
                    SS3MediaFile media = new SS3MediaFile();
                    media.setId(a.uri().toString());
                    media.setFile(new File(a.uri()));
                    media.setAudio(a);
                    LoadedMediaFile file = new LoadedMediaFile();
                    file.setMediaFile(media);
                    file.setDisplay(a.displayed());
                    file.setLoaded(true);
                    file.setLocated(true);
                    // Marks the entry as audio; the video loop above leaves this unset.
                    file.setAudio();
                    audioFiles.add(file);
                }

                String globalParticipantsPath = path + "globalParticipants.xml";
                String localParticipantsPath = path + "localParticipants.xml";
                String globalAnnotatorsPath = path + "globalAnnotators.xml";
                String localAnnotatorsPath = path + "localAnnotators.xml";
                String mediaLibraryPath = path + "mediaLibrary.xml";
                // Unlike loadNewMacroUnitDialog, this path has the parser read the libraries
                // directly, from the same file names.
                ParticipantsLibrary participantsLibrary = this.parser.parseParticipantsLibrary(globalParticipantsPath,
                        localParticipantsPath);
                ParticipantsLibrary annotatorsLibrary = this.parser.parseAnnotatorsLibrary(globalAnnotatorsPath,
                        localAnnotatorsPath);
                SS3MediaLibrary mediaLibrary = this.parser.parseMediaLibrary(mediaLibraryPath);
                // A new dialog replaces the field. It gets 11 as its first argument, where
                // loadNewMacroUnitDialog passes 10.
                this.macroUnitDialog = new CreateUpdateMacroUnitDialog(11, db,
                        selectedExcerpt, videoFiles, audioFiles, mediaLibrary, participantsLibrary, annotatorsLibrary,
                        this.signBankCollection.getSignBankResourceCollection(), this.panel, this);
                this.macroUnitDialog.setVisible(true);
                break;
            case CREATE_SEGMENT:

                logger.log(Level.INFO, "Create Segment");
                if (node == null) {
                    this.confirmationDialog("Create Segment Warning", "Please select a Macro Unit and try again");
                    break;
                }
                // The selected node of the label view decides where the tier goes. A level-1 node
                // with no previous sibling is the Display Time Period, which cannot take segments.
                DefaultMutableTreeNode labelViewSelectedNode = this.panel.getDatabaseView().getLabelView()
                        .getSelectedNode();
                DefaultMutableTreeNode prevSiblingNode = labelViewSelectedNode.getPreviousSibling();
                int level = labelViewSelectedNode.getLevel();
                if (prevSiblingNode == null && level == 1) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_SELECT_DISPLAY_TIME_PERIOD);
                    return;
                }
                ArrayList<SS3Participant> participants = this.panel.getSS3Database().getSelectedParticipants();
                // With exactly one selected participant, the tier is created for that participant.
                // Any other count, zero included, goes through AnnotatorSelectionDialog, and the
                // annotator selected there is used.
                if (participants.size() == 1) {
                    this.panel.createSegment(participants.get(0));
                } else {
                    AnnotatorSelectionDialog annotatorSelectionDialog = new AnnotatorSelectionDialog(participants,
                            this.macroUnitDialog.getMacroUnitPanel().getParticipantsDialog(), this.macroUnitDialog);
                    annotatorSelectionDialog.setLocation(250, 250);
                    annotatorSelectionDialog.setVisible(true);
                    SS3Participant participant = annotatorSelectionDialog.getAnnotatorSelectionPanel()
                            .getSelectedAnnotator();
                    this.panel.createSegment(participant);
                }
                // Marks the collection as having unsaved changes.
                SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                break;
            case RENAME_SEGMENT:

                logger.log(Level.INFO, "Rename Segment");
                if (node == null) {
                    this.confirmationDialog("Rename Segment Warning", "Please select a Macro Unit and try again");
                    break;
                }
                // Level 2 in the label view is a segment tier. Rename, participant rename, delete
                // and set-default accept only that level.
                level = this.panel.getDatabaseView().getLabelView().getSelectedNode().getLevel();
                if (level != 2) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_SEGMENT_TIER);
                    break;
                }
                RenameSegmentDialog renameDialog = new RenameSegmentDialog(this.panel);
                renameDialog.setLocation(150, 150);
                renameDialog.setVisible(true);
                // A cancelled or empty name leaves both the tier and the unsaved flag untouched.
                if (renameDialog.getText() != null && !renameDialog.getText().isEmpty()) {
                    String txt = renameDialog.getText();
                    this.panel.renameSegment(txt);
                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                }
                break;
            case RENAME_PARTICIPANT:

                logger.log(Level.INFO, "Rename Participant");
                if (node == null) {
                    this.confirmationDialog("Rename Participant Warning", "Please select a Macro Unit and try again");
                    break;
                }
                level = this.panel.getDatabaseView().getLabelView().getSelectedNode().getLevel();
                if (level != 2) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_SEGMENT_TIER);
                    return;
                }

                // Offers the selected participants through the participants dialog of the macro
                // unit dialog, then applies the chosen participant to the selected tier.
                AnnotatorSelectionDialog annotatorSelectionDialog = new AnnotatorSelectionDialog(
                        SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database()
                                .getSelectedParticipants(), this.macroUnitDialog.getMacroUnitPanel()
                                .getParticipantsDialog(), this);
                annotatorSelectionDialog.setLocation(250, 250);
                annotatorSelectionDialog.setVisible(true);
                SS3Participant participant = annotatorSelectionDialog.getAnnotatorSelectionPanel()
                        .getSelectedAnnotator();
                this.panel.renameParticipant(participant);
                break;
            case DELETE_SEGMENT:

                logger.log(Level.INFO, "Delete Segment");
                if (node == null) {
                    this.confirmationDialog("Delete Segment Warning", "Please select a Macro Unit and try again");
                    break;
                }
                level = this.panel.getDatabaseView().getLabelView().getSelectedNode().getLevel();
                if (level != 2) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_SEGMENT_TIER);
                    break;
                }
                DefaultMutableTreeNode parentOfSelectedNode = (DefaultMutableTreeNode) this.panel.getDatabaseView()
                        .getLabelView().getSelectedNode().getParent();
                // Each temporal partition keeps at least one segment tier, so the delete is
                // refused when the parent has a single child.
                if (parentOfSelectedNode.getChildCount() == 1) {
                    this.confirmationDialog("Delete Segment Tier",
                            "You cannot delete the last Segment Tier of any given Temporal Partition");
                    break;
                }

                LabelObject selectedLabelObject = (LabelObject) this.panel.getDatabaseView().getLabelView()
                        .getSelectedNode().getUserObject();
                String label = selectedLabelObject.getLabel();
                String warningDialogText = "All annotated data for segment \"" + label
                        + "\" will be DELETED.\n\n" + "Are you absolutely sure you want to delete segment \"" + label
                        + "\"?";
                String warningTitleText = "WARNING";
                int optionType = JOptionPane.YES_NO_OPTION;
                int messageType = JOptionPane.YES_NO_OPTION;
                // showOptionDialog returns the index of the chosen option. "Proceed" is 0, equal
                // to JOptionPane.YES_OPTION; "Cancel" is 1; closing the dialog gives -1. Only
                // Proceed deletes, and Cancel is the preselected choice.
                String[] options = new String[] { "Proceed", "Cancel" };
                int result = -1;
                try {
                    // Show the dialog
                    result = JOptionPane.showOptionDialog(this, warningDialogText, warningTitleText, optionType,
                            messageType, null, options, options[1]);
                } catch (HeadlessException he) {
                    logger.log(Level.INFO, he.getMessage());
                }
                if (result == JOptionPane.YES_OPTION) {
                    this.panel.deleteSegment();
                }
                SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                break;
            case SET_DEFAULT_SEGMENT:

                logger.log(Level.INFO, "Set Default Segment");
                if (node == null) {
                    this.confirmationDialog("Set Default Segment Warning",
                            "Please select a Macro Unit and try again");
                    break;
                }
                level = this.panel.getDatabaseView().getLabelView().getSelectedNode().getLevel();
                if (level != 2) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_SEGMENT_TIER);
                    break;
                }
                this.panel.setDefaultSegment();
                break;
            case CREATE_TEMPORAL_PARTITION:

                logger.log(Level.INFO, "Create Temporal Partition");
                if (node == null) {
                    this.confirmationDialog("Create Temporal Partition Warning",
                            "Please select a Macro Unit and try again");
                    break;
                }
                labelViewSelectedNode = this.panel.getDatabaseView().getLabelView().getSelectedNode();
                prevSiblingNode = labelViewSelectedNode.getPreviousSibling();
                level = labelViewSelectedNode.getLevel();
                if (prevSiblingNode == null && level == 1) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_SELECT_DISPLAY_TIME_PERIOD);
                    return;
                }
                participants = this.panel.getSS3Database().getSelectedParticipants();
                // Same participant rule as Create Segment: a single participant is used directly,
                // otherwise the annotator dialog chooses.
                if (participants.size() == 1) {
                    this.panel.createTemporalPartition(participants.get(0));
                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                } else {
                    annotatorSelectionDialog = new AnnotatorSelectionDialog(participants,
                            this.macroUnitDialog.getMacroUnitPanel().getParticipantsDialog(), this);
                    annotatorSelectionDialog.setLocation(250, 250);
                    annotatorSelectionDialog.setVisible(true);
                    participant = annotatorSelectionDialog.getAnnotatorSelectionPanel().getSelectedAnnotator();
                    this.panel.createTemporalPartition(participant);
                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                }
                break;
            case RENAME_TEMPORAL_PARTITION:

                logger.log(Level.INFO, "Rename Temporal Partition");
                if (node == null) {
                    this.confirmationDialog("Rename Temporal Partition Warning",
                            "Please select a Macro Unit and try again");
                    break;
                }
                level = this.panel.getDatabaseView().getLabelView().getSelectedNode().getLevel();
                // Accepts a partition (level 1) or one of its tiers (level 2). When a tier is
                // selected, its parent partition is the one renamed.
                if (level != 1 && level != 2) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_TEMPORAL_PARTITION);
                    break;
                }
                labelViewSelectedNode = this.panel.getDatabaseView().getLabelView().getSelectedNode();
                prevSiblingNode = null;
                if (labelViewSelectedNode.getLevel() == 1) {
                    prevSiblingNode = labelViewSelectedNode.getPreviousSibling();
                } else {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) labelViewSelectedNode.getParent();
                    prevSiblingNode = parent.getPreviousSibling();
                }
                // The Display Time Period is the first child of the label view root, so it has no
                // previous sibling, and a selection there cannot be renamed.
                if (prevSiblingNode == null) {
                    this.confirmationDialog("Rename Temporal Partiton", "You cannot rename the Display Time Period");
                    break;
                }
                RenameTemporalPartitionDialog renameDialog1 = new RenameTemporalPartitionDialog(this.panel);
                renameDialog1.setLocation(150, 150);
                renameDialog1.setVisible(true);
                if (renameDialog1.getText() != null && !renameDialog1.getText().isEmpty()) {
                    // Labels stay unique. A name already used by any temporal partition of the
                    // gloss window is refused, including the partition's current name.
                    if (this.panel.getSS3Database().getSS3GlossWindow()
                            .getTemporalPartitionByLabel(renameDialog1.getText()) != null) {
                        this.confirmationDialog(
                                "Rename Temporal Partiton",
                                "The name '" + renameDialog1.getText()
                                        + "' has already been used.  Please choose a different name");
                        break;
                    }
                    this.panel.renameTemporalPartition(renameDialog1.getText());
                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                }
                break;
            case DELETE_TEMPORAL_PARTITION:

                logger.log(Level.INFO, "Delete Temporal Partiton");
                if (node == null) {
                    this.confirmationDialog("Delete Temporal Partiton", "Please select a Macro Unit and try again");
                    break;
                }
                labelViewSelectedNode = this.panel.getDatabaseView().getLabelView().getSelectedNode();
                prevSiblingNode = null;
                if (labelViewSelectedNode.getLevel() == 1) {
                    prevSiblingNode = labelViewSelectedNode.getPreviousSibling();
                } else {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) labelViewSelectedNode.getParent();
                    prevSiblingNode = parent.getPreviousSibling();
                }
                // The label view root holds the Display Time Period plus one child per partition,
                // so two children or fewer means a single partition is left. With three children,
                // one partition can still be deleted.
                DefaultMutableTreeNode databaseViewRootNode = (DefaultMutableTreeNode) this.panel.getDatabaseView()
                        .getLabelView().getSelectedNode().getRoot();
                if (databaseViewRootNode.getChildCount() <= 2 || prevSiblingNode == null) {
                    this.confirmationDialog("Delete Temporal Partiton",
                            "You cannot delete the last Temporatoral Partition or the Display Time Period");
                    break;
                }
                level = this.panel.getDatabaseView().getLabelView().getSelectedNode().getLevel();
                if (level != 1 && level != 2) {
                    SS3Singleton.getErrorMessages().showErrorMessage(ErrorMessages.CANT_EDIT_NON_TEMPORAL_PARTITION);
                    break;
                }

                selectedLabelObject = null;
                label = "";
                // The warning names the partition. When a tier is selected, the label comes from
                // its parent.
                if (level == 2) {
                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) this.panel.getDatabaseView()
                            .getLabelView().getSelectedNode().getParent();
                    selectedLabelObject = (LabelObject) parentNode.getUserObject();
                    label = selectedLabelObject.getLabel();
                } else {
                    selectedLabelObject = (LabelObject) this.panel.getDatabaseView().getLabelView().getSelectedNode()
                            .getUserObject();
                    label = selectedLabelObject.getLabel();
                }
                warningDialogText = "All annotated data for Temporal Partition  \"" + label
                        + "\" will be DELETED.\n\n"
                        + "Are you absolutely sure you want to delete Temporal Partition \"" + label + "\"?";
                warningTitleText = "WARNING";
                optionType = JOptionPane.YES_NO_OPTION;
                messageType = JOptionPane.YES_NO_OPTION;
                // Same index rule as for segment tiers: only "Proceed", index 0, deletes.
                options = new String[] { "Proceed", "Cancel" };
                result = -1;
                try {
                    // Show the dialog
                    result = JOptionPane.showOptionDialog(this, warningDialogText, warningTitleText, optionType,
                            messageType, null, options, options[1]);
                } catch (HeadlessException he) {
                    logger.log(Level.INFO, he.getMessage());
                }
                if (result == JOptionPane.YES_OPTION) {
                    this.panel.deleteTemporalPartition();
                }
                SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);

                break;

            case RENUMBER_UTTERANCES:

                // After a warning, renames every utterance of one temporal partition to U1, U2 and
                // so on, in the order of each field's entity list.
                SignStreamSegmentPanel segmentPanel = getSignStreamSegmentPanel();
                FieldWrappersCollection collection = segmentPanel.getDatabaseView().getSegmentGraphicRepresentation()
                        .getFieldWrappersCollection();
                DefaultMutableTreeNode selectedNode = segmentPanel.getDatabaseView().getLabelView().getSelectedNode();
                LabelObject partitionObj;
                // A selected tier stands for its parent partition. The partition is then looked up
                // by label, and the command stops if no partition has that label.
                if (selectedNode.getLevel() == 2) {
                    partitionObj = (LabelObject) ((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject();
                } else {
                    partitionObj = (LabelObject) selectedNode.getUserObject();
                }
                SS3TemporalPartition partition = segmentPanel.getSS3Database().getSS3GlossWindow()
                        .getTemporalPartitionByLabel(partitionObj.getLabel());

                if (partition == null) {
                    break;
                }

                // The options are ordered Cancel, OK, so index 1 means OK. Closing the dialog
                // gives -1 and changes nothing.
                int result1 = JOptionPane.showOptionDialog(this,
                        "You are about to renumber all utterances\nin the current temporal partition. This\n"
                                + "action is irreversible. Are you sure you\nwant to continue?",
                        "Renumber Utterances?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
                        new Object[] { "Cancel", "OK" }, "Cancel");

                // option index 1 is "OK"
                if (result1 == 1) {
                    ArrayList<SS3GlossWindowSegment> segmentTiers = partition.getTemporalPartitionSegments();
                    // Every wrapper's field must be a PresentationField for this cast. A field
                    // qualifies if it is named after the partition or belongs to one of its tiers.
                    // Its entities are numbered from 1, so three entities become U1, U2 and U3.
                    for (FieldWrapper wrapper : collection.getWrappers()) {
                        PresentationField field = (PresentationField) wrapper.getField();
                        ArrayList<PresentationEventsEntity> entities = field.getEntities();
                        if (field.getName().equals(partitionObj.getLabel())
                                || segmentTiers.contains(field.getSS3GlossWindowSegment())) {
                            for (int i = 0; i < entities.size(); i++) {
                                PresentationEvent event = entities.get(i).getEvent();
                                event.setText("U" + (i + 1));
                            }
                        }
                    }
                    // Repaints the graphic representation so the new labels appear.
                    segmentPanel.getDatabaseView().getSegmentGraphicRepresentation().repaint();
                }
                break;

            case EXIT:
                exit();
                break;
            case SET_VIEW_MODE:
                SS3CodingScheme schema = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
                // View menu layout for the segment template at position index: a separator, a
                // label, one checkbox per view mode, then Custom, so numItems = modes + 3. With
                // two view modes and index 1, the block spans 5 to 9, with the modes at 7 and 8
                // and Custom at 9.
                JMenu viewMenu = getJMenuBar().getMenu(2);
                JCheckBoxMenuItem item = (JCheckBoxMenuItem) ae.getSource();
                ViewMode mode = (ViewMode) item.getClientProperty("mode");
                Segment segment = (Segment) item.getClientProperty("segment");
                int index = (Integer) item.getClientProperty("index");
                int numItems = schema.viewModes().size() + 3;

                // Unchecks every mode of this block, then checks the chosen one, so exactly one
                // mode per block ends up checked.
                for (int i = 0; i < numItems - 3; i++) {
                    viewMenu.getItem(index * numItems + i + 2).setSelected(false);
                }
                item.setSelected(true);
                JMenu customMenu = (JMenu) viewMenu.getItem(index * numItems + (numItems - 1)); // Custom
                for (int i = 0; i < customMenu.getItemCount(); i++) {
                    JCheckBoxMenuItem panelItem = (JCheckBoxMenuItem) customMenu.getItem(i);
                    // Syncs each Custom checkbox with the chosen mode's panels. The local named
                    // panel shadows the field, hence this.panel on the next line.
                    Object panel = panelItem.getClientProperty("panel");
                    panelItem.setSelected(mode.panels.contains(panel));
                }
                // The template is found by the segment ID stored on the item.
                SegmentTemplate template = this.panel.getUtteranceView().getSegmentTemplate(segment.getID());
                template.setViewMode(mode);
                break;
            case TOGGLE_PANEL:
                schema = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
                viewMenu = getJMenuBar().getMenu(2);
                item = (JCheckBoxMenuItem) ae.getSource();
                segment = (Segment) item.getClientProperty("segment");
                template = this.panel.getUtteranceView().getSegmentTemplate(segment.getID());
                index = (Integer) item.getClientProperty("index");
                Panel toggledPanel = (Panel) item.getClientProperty("panel");
                // Works on a copy of the template's current panels, adding or removing the toggled
                // one.
                HashSet<Panel> newPanels = new HashSet<Panel>(template.viewMode().panels);
                if (item.isSelected()) {
                    newPanels.add(toggledPanel);
                } else {
                    newPanels.remove(toggledPanel);
                }
                ViewMode newMode = new ViewMode(newPanels);
                // An empty panel set is refused by re-checking the item, so a template always
                // keeps a visible panel. Otherwise each mode item of the block is checked exactly
                // when its mode matches the new set, so a combination that no mode matches leaves
                // all of them unchecked.
                if (!newMode.panels.isEmpty()) {
                    numItems = schema.viewModes().size() + 3;
                    for (int i = 0; i < numItems - 3; i++) {
                        JMenuItem modeItem = viewMenu.getItem(index * numItems + i + 2);
                        boolean matches = ((ViewMode) modeItem.getClientProperty("mode")).matches(newMode);
                        modeItem.setSelected(matches);
                    }
                    template.setViewMode(newMode);
                } else {
                    item.setSelected(true);
                }
                break;
            case NEW_SEARCH:
                // Only one search dialog at a time. A new one is made only when none exists or the
                // existing one has no search panel.
                if (this.searchDialog != null && this.searchDialog.getSearchPanel() != null) {
                    break;
                }
                this.searchDialog = new SearchDialog(this);
                this.searchDialog.setVisible(true);
                break;
            case HELP:
                // JLabel renders this text as HTML because it starts with <HTML>.
                this.confirmationDialog(
                        "Help Dialog",
                        "<HTML>"
                                + "     <center><h3>Summary of SignStream Terms </h3></center>"
                                + "    <br>"
                                + "     <b>Temporal Partition: </b>  A tier for a macro unit containing non-overlapping utterances. <br>"
                                + "     <b>Segment Tier: </b> Shown below a temporal partition, corresponding to a unique participant. <br>"
                                + "     <b>Utterance: </b>  A time unit that is represented by the Utterance Bar in the temporal partition. <br>"
                                + "     <b>Segment: </b>  A time unit under a segment tier with the same boundaries as its corresponding utterance. <br>"
                                + "     <b>Entity (Chained Event): </b>  An Entity includes the main event (its value is represented by a label)<br> plus any associated elements that are tied to it. <br>"
                                + "</HTML>");
                break;
            case UPDATE:
                try {
                    // Runs the update script with --patch --install latest in a new Terminal
                    // window, then activates Terminal. start does not wait, so the frame stays
                    // responsive.
                    String command1 = "tell application \"Terminal\" to do script \"" + BASH_UPDATE_SCRIPT
                            + " --patch --install latest; exit; " + "\"";
                    String command2 = "tell application \"Terminal\" to activate";
                    String[] commands = new String[] { "osascript", "-e", command1, "-e", command2 };
                    java.lang.ProcessBuilder p = new java.lang.ProcessBuilder(commands);
                    p.start();
                } catch (IOException e) {
                    System.out.println("'" + BASH_UPDATE_SCRIPT + " --patch --install latest' failed");
                    logger.log(Level.INFO, "'" + BASH_UPDATE_SCRIPT + " --patch --install latest' failed");
                    logger.log(Level.INFO, "Exception: " + e.getMessage());
                }
                break;
            case INSTALL_SIGN_BANK:
                try {
                    // Runs the sign bank script with no argument in Terminal, as startup does when
                    // the bank is outdated.
                    String command1 = "tell application \"Terminal\" to do script \"" + BASH_SIGN_BANK_SCRIPT
                            + "; exit; " + "\"";
                    String command2 = "tell application \"Terminal\" to activate";
                    String[] commands = new String[] { "osascript", "-e", command1, "-e", command2 };
                    java.lang.ProcessBuilder p = new java.lang.ProcessBuilder(commands);
                    p.start();
                } catch (IOException e) {
                    System.out.println("'" + BASH_SIGN_BANK_SCRIPT + "' failed");
                    logger.log(Level.INFO, "'" + BASH_SIGN_BANK_SCRIPT + "' failed");
                    logger.log(Level.INFO, "Exception: " + e.getMessage());
                }
                break;
            case UNINSTALL_SIGN_BANK:
                try {
                    // Same pattern as the install item, with --uninstall.
                    String command1 = "tell application \"Terminal\" to do script \"" + BASH_SIGN_BANK_SCRIPT
                            + " --uninstall; exit; " + "\"";
                    String command2 = "tell application \"Terminal\" to activate";
                    String[] commands = new String[] { "osascript", "-e", command1, "-e", command2 };
                    java.lang.ProcessBuilder p = new java.lang.ProcessBuilder(commands);
                    p.start();
                } catch (IOException e) {
                    System.out.println("'" + BASH_SIGN_BANK_SCRIPT + " --uninstall' failed");
                    logger.log(Level.INFO, "'" + BASH_SIGN_BANK_SCRIPT + " --uninstall' failed");
                    logger.log(Level.INFO, "Exception: " + e.getMessage());
                }
                break;
            case VIEW_ERRORS:
                // closeCollection and closeUtteranceViewDialogs delete this file, so after either
                // one the view reports no errors.
                File validationErrorsFile = new File(VALIDATION_ERRORS);

                if (!validationErrorsFile.exists()) {
                    JOptionPane.showMessageDialog(null, "No errors in this collection!");
                    break;
                }

                try {
                    // Replaces any previous errors window.
                    if (this.validationErrorsDialog != null) {
                        this.validationErrorsDialog.dispose();
                        this.validationErrorsDialog = null;
                    }
                    // set up new JDialog
                    this.validationErrorsDialog = new JDialog();
                    this.validationErrorsDialog = new JDialog(this, "Collection Errors");
                    ScrollablePanel panel = new ScrollablePanel();
                    BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
                    panel.setLayout(layout);

                    // add one row per "code --- message" line
                    BufferedReader br = new BufferedReader(new FileReader(validationErrorsFile));
                    String aLineFromFile = null;
                    // Lines are split on "---", and only lines with exactly two parts become rows.
                    // "E1 --- Bad label" gives the code "E1" and the message "Bad label"; a line
                    // whose message itself contains "---" is skipped.
                    while ((aLineFromFile = br.readLine()) != null) {
                        String[] tuple = aLineFromFile.split("---");
                        if (tuple.length != 2) {
                            continue;
                        }
                        final String errorCode = tuple[0].trim();
                        final String errorMsg = tuple[1].trim();
                        JPanel jp = new JPanel();

                        GridBagConstraints gbc = new GridBagConstraints();
                        jp.setLayout(new GridBagLayout());
                        gbc.anchor = GridBagConstraints.WEST;
                        gbc.fill = GridBagConstraints.HORIZONTAL;

                        gbc.weightx = 0;
                        gbc.gridx = 0;
                        // Column 0 holds the help button at its natural width. Column 1, with
                        // weight 1, takes the remaining width.
                        JButton jb = new JButton("Help - Error Code " + errorCode);
                        jp.add(jb, gbc);

                        // Fifty columns set the preferred width that the wrapping text area
                        // reports.
                        JTextArea jta = new JTextArea(errorMsg, 0, 50);
                        jta.setLineWrap(true); // When at EOL, wrap to the next line.
                        jta.setWrapStyleWord(true); // When wrapping, don't split in the middle of a word
                        jta.setOpaque(false); // Don't draw the jtextarea's background - match the Panel's color
                        jta.setEditable(false); // don't allow user to change text
                        gbc.weightx = 1;
                        gbc.gridx = 1;
                        jp.add(jta, gbc);

                        jb.addActionListener(new ActionListener() {

                            // opens the online help page for this error code
                            public void actionPerformed(ActionEvent e) {
                                try {
                                    // Builds the help address from fixed parts plus the error code
                                    // and opens it in the default browser. A code with characters
                                    // not allowed in a URI ends in URISyntaxException, which is
                                    // only printed.
                                    String DAI_PROTOCOL = "http";
                                    String DAI_SITE = "docs.example";
                                    String DAI_PATH = "/docs/errors/" + errorCode;
                                    String manualURI = DAI_PROTOCOL + "://" + DAI_SITE + DAI_PATH;
                                    URI uri = new URI(manualURI);
                                    Desktop.getDesktop().browse(uri);
                                } catch (MalformedURLException exception) {
                                    System.out.println("Invalid URL Format. " + exception);
                                } catch (IOException exception) {
                                    System.out.println("Error opening URL using browser: " + exception);
                                } catch (URISyntaxException exception) {
                                    System.out.println("Error converting URL to URI: " + exception);
                                }
                            }
                        });

                        panel.add(jp);
                        panel.add(Box.createHorizontalStrut(5));
                        panel.add(new JSeparator(SwingConstants.HORIZONTAL));
                    }
                    // Vertical scrolling only, so rows wrap instead of scrolling sideways. The
                    // preferred size is the content plus 20 by 40 pixels.
                    final JScrollPane jsp = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    Dimension d = panel.getPreferredSize();
                    Dimension nD = new Dimension(d.width + 20, d.height + 40);
                    jsp.setPreferredSize(nD);

                    Container contentPane = this.validationErrorsDialog.getContentPane();
                    contentPane.setLayout(new BorderLayout());
                    contentPane.add(jsp, BorderLayout.CENTER);
                    this.validationErrorsDialog.setLocation(new Point(150, 150));
                    this.validationErrorsDialog.pack();
                    // The dialog is not modal, so setVisible returns at once and the reader is
                    // closed right after.
                    this.validationErrorsDialog.setVisible(true);
                    br.close();
                } catch (Exception e) {
                    // Any failure while reading the file or building the window is only logged,
                    // and no window appears.
                    System.out.println("Failed to open: " + VALIDATION_ERRORS);
                    logger.log(Level.INFO, "\"Failed to open: \" + VALIDATION_ERRORS");
                }
                break;
            case VIEW_MODIFICATIONS:
                // Same as the errors view, but for the modifications file and its own window.
                File validationModificationsFile = new File(VALIDATION_MODIFICATIONS);

                if (!validationModificationsFile.exists()) {
                    JOptionPane.showMessageDialog(null, "No modifications for this collection!");
                    break;
                }
                try {
                    if (this.validationModificationsDialog != null) {
                        this.validationModificationsDialog.dispose();
                        this.validationModificationsDialog = null;
                    }
                    // set up new JDialog
                    this.validationModificationsDialog = new JDialog();
                    this.validationModificationsDialog = new JDialog(this, "Collection Modifications");
                    ScrollablePanel panel = new ScrollablePanel();
                    BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
                    panel.setLayout(layout);

                    // add one row per "code --- message" line
                    BufferedReader br = new BufferedReader(new FileReader(validationModificationsFile));
                    String aLineFromFile = null;
                    while ((aLineFromFile = br.readLine()) != null) {
                        String[] tuple = aLineFromFile.split("---");
                        if (tuple.length != 2) {
                            continue;
                        }
                        final String modificationsCode = tuple[0].trim();
                        final String modificationMsg = tuple[1].trim();
                        JPanel jp = new JPanel();

                        GridBagConstraints gbc = new GridBagConstraints();
                        jp.setLayout(new GridBagLayout());
                        gbc.anchor = GridBagConstraints.WEST;
                        gbc.fill = GridBagConstraints.HORIZONTAL;

                        gbc.weightx = 0;
                        gbc.gridx = 0;
                        JButton jb = new JButton("Help - Modification Code " + modificationsCode);
                        jp.add(jb, gbc);

                        JTextArea jta = new JTextArea(modificationMsg, 0, 50);
                        jta.setLineWrap(true); // When at EOL, wrap to the next line.
                        jta.setWrapStyleWord(true); // When wrapping, don't split in the middle of a word
                        jta.setOpaque(false); // Don't draw the jtextarea's background - match the Panel's color
                        jta.setEditable(false); // don't allow user to change text
                        gbc.weightx = 1;
                        gbc.gridx = 1;
                        jp.add(jta, gbc);

                        jb.addActionListener(new ActionListener() {

                            // opens the online help page for this modification code
                            public void actionPerformed(ActionEvent e) {
                                try {
                                    String DAI_PROTOCOL = "http";
                                    String DAI_SITE = "docs.example";
                                    // Modification codes use their own path segment in the help
                                    // address.
                                    String DAI_PATH = "/docs/modifications/" + modificationsCode;
                                    String manualURI = DAI_PROTOCOL + "://" + DAI_SITE + DAI_PATH;
                                    URI uri = new URI(manualURI);
                                    Desktop.getDesktop().browse(uri);
                                } catch (MalformedURLException exception) {
                                    System.out.println("Invalid URL Format. " + exception);
                                } catch (IOException exception) {
                                    System.out.println("Error opening URL using browser: " + exception);
                                } catch (URISyntaxException exception) {
                                    System.out.println("Error converting URL to URI: " + exception);
                                }
                            }
                        });

                        panel.add(jp);
                        panel.add(Box.createHorizontalStrut(5));
                        panel.add(new JSeparator(SwingConstants.HORIZONTAL));
                    }
                    final JScrollPane jsp = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    Dimension d = panel.getPreferredSize();
                    Dimension nD = new Dimension(d.width + 20, d.height + 40);
                    jsp.setPreferredSize(nD);

                    Container contentPane = this.validationModificationsDialog.getContentPane();
                    contentPane.setLayout(new BorderLayout());
                    contentPane.add(jsp, BorderLayout.CENTER);
                    this.validationModificationsDialog.setLocation(new Point(150, 150));
                    this.validationModificationsDialog.pack();
                    this.validationModificationsDialog.setVisible(true);
                    br.close();
                } catch (Exception e) {
                    System.out.println("Failed to open: " + VALIDATION_MODIFICATIONS);
                    logger.log(Level.INFO, "\"Failed to open: \" + VALIDATION_MODIFICATIONS");
                }
                break;
            case SHOW_IPA:
                SS3Singleton.getNonManuelFieldDialogs().getIPAKeyboard().open();
                break;
        }
        // Every command that ends with break re-enables the Collection menu and its main items,
        // then repaints the frame.
        this.fileMenu.setEnabled(true);
        this.newItem.setEnabled(true);
        this.openAsItem.setEnabled(true);
        this.openLegacyItem.setEnabled(true);
        this.closeItem.setEnabled(true);
        this.saveItem.setEnabled(true);
        this.saveAsItem.setEnabled(true);
        this.repaint();
        this.fileMenu.setEnabled(true);
        this.newItem.setEnabled(true);
        this.openAsItem.setEnabled(true);
        this.openLegacyItem.setEnabled(true);
        this.closeItem.setEnabled(true);
        this.saveItem.setEnabled(true);
        this.saveAsItem.setEnabled(true);
    }

    /**
     * Rebuilds the View menu from scratch, one block per template. Each block's index is the
     * template's position in the list, and SET_VIEW_MODE and TOGGLE_PANEL use it to find the
     * block, so the template order must match the menu order. View must be in the menu bar at
     * index 2.
     */
    public void recreateTogglingOptions(List<SegmentTemplate> templates) {
        JMenu viewMenu = getJMenuBar().getMenu(2);
        viewMenu.removeAll();

        for (int i = 0; i < templates.size(); i++) {
            this.addTogglingOptions(templates.get(i), i);
        }
    }

    /**
     * Only New Search follows this flag; Open Saved Search keeps its state.
     */
    public void toggleSearchOption(boolean enabled) {
        this.newSearch.setEnabled(enabled);
    }

    /**
     * Index 1 is the Macro Unit menu, given the fixed menu order.
     */
    public void toggleMacroUnitMenu(boolean enabled) {
        JMenu megaUnitsMenu = getJMenuBar().getMenu(1);
        megaUnitsMenu.setEnabled(enabled);
    }

    // hide/show view menu
    private JMenu tempView;

    /**
     * Removes View from index 2 into tempView, or puts it back at index 2. Calls must alternate,
     * starting with false as the constructor does: a second false would remove the menu that has
     * moved to index 2, and a second true would insert null.
     */
    public void toggleViewMenu(boolean enabled) {
        if (!enabled) {
            tempView = getJMenuBar().getMenu(2);
            getJMenuBar().remove(2); // remove View menu
        } else {
            getJMenuBar().add(this.tempView, 2); // add view menu in the 3rd position.
            tempView = null;
        }
    }

    /**
     * Labels the block with the names of the segment's temporal partition and tier, both taken
     * from its parent field.
     */
    private void addTogglingOptions(SegmentTemplate template, int index) {
        Segment segment = template.getSegment();
        this.addTogglingOptions(template, segment.getParentField().getTemporalPartition().getLabel(), segment
                .getParentField().getSS3GlossWindowSegment().getLabel(), index);
    }

    /**
     * Appends one block to the View menu: a separator, a disabled label, one checkbox per view
     * mode of the default coding scheme, and a Custom submenu with one checkbox per panel. Each
     * checkbox stores its mode or panel, the segment and the block index as client properties,
     * which the handlers read back.
     */
    private void addTogglingOptions(SegmentTemplate template, String temporalPartitionName, String segmentTierName,
            int index) {
        Segment segment = template.getSegment();
        JMenu viewMenu = getJMenuBar().getMenu(2);
        viewMenu.addSeparator();

        JMenuItem label = new JMenuItem(" " + temporalPartitionName + " - " + segmentTierName);
        label.setEnabled(false);
        viewMenu.add(label);

        SS3CodingScheme schema = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
        ViewMode segmentMode = template.viewMode();
        for (ViewMode m : schema.viewModes()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(m.label, m.matches(segmentMode));
            item.setActionCommand("" + SET_VIEW_MODE);
            item.addActionListener(this);
            item.putClientProperty("mode", m);
            item.putClientProperty("segment", segment);
            item.putClientProperty("index", index);
            viewMenu.add(item);
        }

        JMenu customMenu = new JMenu("Custom");
        viewMenu.add(customMenu);
        for (Panel p : schema.panels()) {
            // Each panel's checkbox starts checked when the template's current mode shows that
            // panel.
            JCheckBoxMenuItem i = new JCheckBoxMenuItem(p.label, segmentMode.panels.contains(p));
            i.setActionCommand("" + TOGGLE_PANEL);
            i.addActionListener(this);
            i.putClientProperty("panel", p);
            i.putClientProperty("segment", segment);
            i.putClientProperty("index", index);
            customMenu.add(i);
        }
    }

    /**
     * Removes the block that belongs to targetSegment, compared by identity.
     */
    public void removeTogglingOptions(Segment targetSegment) {
        JMenu viewMenu = getJMenuBar().getMenu(2);
        // getItem returns null for separators, which this check skips. The label carries no
        // segment property, so the first match is the block's first mode item, two places after
        // its separator.
        for (int i = 1; i < viewMenu.getItemCount(); i++) {
            if (viewMenu.getItem(i) != null) {
                Segment segment = (Segment) viewMenu.getItem(i).getClientProperty("segment");
                if (segment != null && segment == targetSegment) {
                    // The whole block that addTogglingOptions added is removed: the separator,
                    // the label, one item per view mode and the Custom menu.
                    int numItems = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme()
                            .viewModes().size() + 3;
                    for (int k = 0; k < numItems; k++) {
                        // Removing at the same position numItems times deletes the whole block,
                        // since each removal shifts the rest left. With two modes and the first
                        // mode at 7, position 5 is removed five times, taking entries 5 to 9.
                        viewMenu.remove(i - 2);
                    }
                    return;
                }
            }
        }
    }

    // open the given collection file and load its first macro unit
    boolean openDatabaseSS3(File file, JTree tree, DefaultMutableTreeNode root, DefaultMutableTreeNode node) {
        if (file != null) {
            MorphologicalPhonologicalInfoDialog dialog;
            if ((dialog = SS3Singleton.getNonManuelFieldDialogs().getMorphologicalPhonologicalInfoDialog()) != null) {
                dialog.discardChanges();
            }
            // Pending morphological/phonological edits are discarded and the tool bar is reset
            // before extraction.
            SS3Singleton.getMediaToolBar().reset(); // reset the main media tool bar
            // Extracts into a temporary directory under the working directory. null means an I/O
            // error or a config newer than this version accepts.
            File unzippedFiles = this.unzipDirectory(file);
            if (unzippedFiles == null) {
                logger.log(Level.INFO, "Wrong file format.");
                String txt = "<HTML>SignStream is unable to open this file.  Either it was not <BR>created by SignStream or it has been corrupted.</HTML>";
                this.confirmationDialog("File format", txt);
                return false;
            }

            // Old media, tree nodes, panel contents and shared databases are cleared before openDb
            // fills them again.
            this.panel.closeAllLoadedVideoFiles();
            root.removeAllChildren();
            ((DefaultTreeModel) tree.getModel()).reload(root);
            this.panel.loadDatabase(null);
            SS3Singleton.getSS3DatabaseCollection().removeAll();

            try {
                // openDb reads the extracted files into SS3Singleton's database collection and
                // into the delegate's tree.
                this.dbDelegate.openDb(unzippedFiles, file);

                Set<Map.Entry<Excerpt, SS3Database>> databases = SS3Singleton.getSS3DatabaseCollection()
                        .getDatabases().entrySet();
                if (databases.size() == 0) { // no sense checking the nodes if there aren't any.
                    return false;
                }

                // The first database entry supplies the stored video and audio time ranges.
                SS3Database odb = databases.iterator().next().getValue();
                SS3Singleton.getFilesLocation().setLastOpenedDatabaseLocation(file.getPath());
                this.panel.getDbNavigationPanel().refresh(this.dbDelegate.getMutableTreeNode());

                // After rows 0 and 1 are expanded, row 2 is selected. Edit Macro Unit, if it is
                // triggered below, acts on that selection.
                if (root.getChildCount() > 0) {
                    DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) root.getChildAt(0);
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) node1.getFirstChild();
                    this.panel.getDbNavigationPanel().getJTree().requestFocus();
                    this.panel.getDbNavigationPanel().getJTree().expandRow(0);
                    this.panel.getDbNavigationPanel().getJTree().expandRow(1);
                    this.panel.getDbNavigationPanel().getJTree().setSelectionRow(2);
                    logger.log(Level.INFO, "Node [" + node + "] had been selected.");

                    SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication()
                            .getSignStreamSegmentPanel();
                    if (selectedNode != null) {
                        // Clears the static utterance bounds, so the previous collection's
                        // utterance does not constrain the new view.
                        SegmentGraphReprUtil.utteranceStart = TimeRange.ABSOLUTE.zero();
                        SegmentGraphReprUtil.utteranceEnd = null;
                        Object obj = selectedNode.getUserObject();

                        if (obj instanceof Excerpt) {
                            Excerpt excerpt = (Excerpt) obj;
                            SS3DatabaseCollection dbCol = SS3Singleton.getSS3DatabaseCollection();
                            SS3Database db = dbCol.getSS3Database(excerpt);

                            // close the players when new collection is loaded
                            MediaPlayer player = SS3Singleton.getMediaPlayer();
                            player.close();

                            // missing becomes true if any audio or video URI names a file that
                            // does not exist. In that case no media are opened, and the macro unit
                            // dialog is opened instead.
                            boolean missing = false;

                            for (Audio a : db.getAudios()) {
                                if (!Paths.get(a.uri()).toFile().exists()) missing = true;
                            }

                            for (Video v : db.getVideos()) {
                                if (!Paths.get(v.uri()).toFile().exists()) missing = true;
                            }

                            this.panel.loadDatabase(db);

                            // Time range "1" is the video range. Without a stored one, it is
                            // derived from the first video's unit, offset, duration and step, so
                            // at least one video is needed then.
                            TimeRange video = odb.getTimeRange("1");
                            if (video == null) {
                                TimeRange template = db.getVideos().get(0).range();
                                video = TimeRange.ABSOLUTE.subrange("1", "Video", template.unit(), template.offset(),
                                        template.duration(), template.step());
                            }
                            SS3Singleton.setVideoTimeRange(video);

                            // An audio range, with id "2", is set only when the macro unit has
                            // audio.
                            if (!db.getAudios().isEmpty()) {
                                TimeRange audio = odb.getTimeRange("2");
                                if (audio == null) {
                                    TimeRange template = db.getAudios().get(0).range();
                                    audio = TimeRange.ABSOLUTE.subrange("2", "Audio", template.unit(), template
                                            .offset(), template.duration(), template.step());
                                }
                                SS3Singleton.setAudioTimeRange(audio);
                            }

                            if (!missing) {
                                // Videos already open in the player are reused. Others are added
                                // with order 1, 2 and so on, by their position in the database,
                                // and each one is displayed.
                                int order = 1;
                                // opens video files
                                for (Video v : db.getVideos()) {
                                    Video vv = player.video(v.uri()).orElse(null);
                                    if (vv == null) {
                                        vv = player.addVideo(v.uri(), order);
                                    }
                                    order++;
                                    if (!vv.displayed()) {
                                        vv.display();
                                    }
                                }
                                order = 1;
                                // opens audio files
                                for (Audio a : db.getAudios()) {
                                    Audio aa = player.audio(a.uri()).orElse(null);
                                    if (aa == null) {
                                        aa = player.addAudio(a.uri(), order);
                                    }
                                    order++;
                                    if (!aa.displayed()) {
                                        aa.display();
                                    }
                                }
                            }

                            // The coordinate converter is resized to the visible width before the
                            // time scale is set.
                            int width = this.panel.getDatabaseView().getVisibleWidth2();

                            this.panel.getZoomer().getCoordinateTimeConvertor().resize(width);
                            if (missing) {
                                // let the user relocate the missing media in the macro unit dialog
                                ActionEvent event = new ActionEvent(this, 0, "9");
                                // "9" is RENAME_MACRO_UNIT. Going through actionPerformed also
                                // runs updateLoadedDatabase and opens the macro unit dialog for
                                // the selected tree node, where the missing media can be located
                                // again.
                                this.actionPerformed(event);
                            } else {
                                // Prerolls first. The time scale then comes from the first video:
                                // duration is seconds × frame rate × timestep, so 10 seconds at 30
                                // frames per second with a timestep of 1 gives 300.
                                player.preroll();

                                Video v = player.videos().get(0);
                                int timestep = v.timestep();
                                int timebase = v.timebase();
                                double framerate = v.framerate();
                                double duration = player.duration().as(TimeUnit.SECOND) * framerate * timestep;

                                SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor()
                                        .setTimeScale(timebase, timestep, duration);

                                segmentPanel.updateSize();
                            }

                            try {
                                MediaToolBar mToolBar = SS3Singleton.getMediaToolBar(null);
                                // Any exception from leaving the utterance view is ignored.
                                mToolBar.exitUtterance();
                            } catch (Exception e) {
                                // ignored
                            }

                            SS3CodingScheme schema = SS3Singleton.getSS3CodingSchemeCollection()
                                    .getDefaultCodingScheme();
                            // Restores each tier's stored visible panels as its view mode, mapping
                            // the panel IDs through the default coding scheme.
                            for (SS3TemporalPartition partition : db.getSS3GlossWindow().getTemporalPartitions()) {
                                for (SS3GlossWindowSegment segment : partition.getTemporalPartitionSegments()) {
                                    Set<Panel> panels = segment.getVisiblePanelIDs().stream()
                                            .map(id -> schema.panel(id)).collect(Collectors.toSet());
                                    ViewMode mode = new ViewMode(panels);
                                    segmentPanel.setSegmentViewMode(segment.getID(), mode);
                                }
                            }
                        }

                        // The collection node's String user object becomes the window title.
                        Object uo = node1.getUserObject();
                        if (uo instanceof String) {
                            this.setTitle((String) uo);
                        }
                    }
                }
                // A freshly opened collection counts as saved.
                SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(false);
                this.panel.resetPainter();
                logger.log(Level.INFO, "Database [" + file.getName() + "] had been loaded.");

                // delete the tmp directory
                System.out.println(unzippedFiles.getPath());
                // The temporary directory is removed only on success, after its path is printed to
                // the log.
                Util.removeDirectory(unzippedFiles.getPath());
                return true;

            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not open collection [" + file.getName() + "].", ex);
                JOptionPane
                        .showMessageDialog(
                                this,
                                "Failed to open collection file!\nPlease send SignStreamOut.txt to the developers.",
                                "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }

    // let the user pick a collection and return the macro unit read from it
    public SS3Database openDatabaseSS3() {
        File file = this.openZipDatabase();
        if (file == null) {
            return null;
        }
        File unzippedFiles = this.unzipDirectory(file);
        if (unzippedFiles == null) {
            return null;
        }
        try {
            this.dbDelegate.openDb(unzippedFiles, file);
            SS3Singleton.getFilesLocation().setLastOpenedDatabaseLocation(file.getPath());
            logger.log(Level.INFO, "Database [" + file.getName() + "] had been loaded.");
            Set<Map.Entry<Excerpt, SS3Database>> dbEntrySet = SS3Singleton.getSS3DatabaseCollection().getDatabases()
                    .entrySet();
            for (Map.Entry<Excerpt, SS3Database> dbEntry : dbEntrySet) {
                SS3Database db = dbEntry.getValue();
                String readPath = db.getReadFromXMLFile().toString();
                // The trailing separator makes the prefix test exact: extraction directory "x"
                // matches "x/file1.xml" but not "xy/file1.xml", which came from another archive.
                if (readPath.startsWith(unzippedFiles.getPath() + File.separator)) {
                    return db;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Could not open collection [" + file.getName() + "].", ex);
        }
        return null;
    }

    /**
     * Writes the collection's macro unit to a temporary directory, zips it into the collection
     * archive and returns that file. Returns null when the user cancels or a step fails. node must
     * carry the collection name as a String and have an Excerpt on its first leaf.
     */
    private File saveDatabaseToFile(DefaultMutableTreeNode node, int saveType, boolean makeBackup) {

        if (this.panel.isUtteranceLoaded()) {
            panel.updateLoadedDatabase(); // Save all changes made by user before writing to the
            // collection.
        }

        String newArchivePath = null;
        String collectionName = (String) node.getUserObject();
        FilesLocation lastLocation = SS3Singleton.getFilesLocation();

        // Only the first leaf's macro unit is saved. Its number, excerpt name and file name are
        // set from the Excerpt before writing.
        Excerpt ex = (Excerpt) node.getFirstLeaf().getUserObject();
        SS3DatabaseCollection dbCol = SS3Singleton.getSS3DatabaseCollection();
        SS3Database db = dbCol.getSS3Database(ex);
        db.setNumber(ex.getID());
        db.setExcerpt(ex.getExcerpt());
        String macroName = ex.getExcerpt();

        db.setFileName(macroName + SS3Database.macroFileExtension);
        File dir = new File(db.getParentDirectoryPath());

        // remove leftover copies of this collection
        String copyFileName = collectionName;
        // Deletes leftover copy directories of this collection in the database's parent directory
        // first: names that start with the copy prefix, end in the database extension and contain
        // the collection name.
        File[] files = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(SS3Database.copyFilePrefix) && name.endsWith(SS3Database.dbFileExtension)
                        && name.contains(copyFileName);
            }
        });
        for (File file : files) {
            Util.removeDirectory(file.getAbsolutePath());
        }
        // save as
        String dbOrigVersionStr = db.getVersion();
        String dbOrigCollectionName = collectionName;
        // Save As asks for a name and a directory unless this is a backup. A cancelled FileDialog
        // returns a null name, and the save stops.
        if (saveType == SAVE_AS) {
            String parentDirectoryName = null;
            if (!makeBackup) {
                FileDialog fd = new FileDialog(this, "Save Collection As...", FileDialog.SAVE);
                fd.setFilenameFilter(new ZipFormatFilenameFilter());
                File lastOpened = new File(lastLocation.getLastOpenedDatabaseLocation());
                fd.setDirectory(lastOpened.getParent());
                fd.setFile(Util.basename(lastOpened.getName()));
                fd.setVisible(true);
                collectionName = fd.getFile();
                parentDirectoryName = fd.getDirectory();
            }

            if (collectionName == null) {
                return null;
            }

            db.setParentDirectoryPath(parentDirectoryName);
            // The archive name always ends in .ssc, so "Corpus" becomes "Corpus.ssc". The
            // temporary directory is the temp prefix plus that name.
            if (!collectionName.endsWith(".ssc")) {
                collectionName = collectionName + ".ssc";
            }
            db.setDirectory(SS3Database.tempDirectoryPrefix + collectionName);
            newArchivePath = parentDirectoryName + File.separator + collectionName;

        } else { // save
            // A plain save writes to the temp prefix plus the current collection name plus .ssc.
            db.setDirectory(SS3Database.tempDirectoryPrefix + collectionName + ".ssc");
        }

        // Warn user when overwriting an old-version Macro Unit
        double dbCurrentVersion = 3.1;
        // A database with no stored version is treated as current (3.1). Otherwise both names are
        // normalized before comparing: the database extension is dropped and .ssc ensured. When an
        // older-version database is saved under its own name, the user is warned about the new
        // format, and Cancel aborts the save.
        if (dbOrigVersionStr != null) {
            // A version string that is not a number makes parseDouble throw NumberFormatException,
            // which ends the save with that exception.
            dbCurrentVersion = Double.parseDouble(dbOrigVersionStr);

            if (dbOrigVersionStr != null) {

                if (collectionName.endsWith(SS3Database.dbFileExtension)) {
                    collectionName = collectionName.substring(0, collectionName.length() - SS3Database.dbFileExtension.length());
                }
                if (!collectionName.endsWith(".ssc")) {
                    collectionName = collectionName + ".ssc";
                }
                if (!dbOrigCollectionName.endsWith(".ssc")) {
                    dbOrigCollectionName = dbOrigCollectionName + ".ssc";
                }

                if (dbCurrentVersion < 3.1 && dbOrigCollectionName.equals(collectionName)) {
                    if (JOptionPane
                            .showConfirmDialog(
                                    (Component) null,
                                    "You are about to save this SignStream\u00ae collection, which was previously saved with an older\n"
                                            + "version of the application. It will be saved with a completely new file format and extension, (\".ssc\"), meaning\n"
                                            + "it will not be possible to open it with versions of the SignStream\u00ae software prior to 3.4.0.\n"
                                            + "\nYour original collection with its original file extension, (\".ss3\"), remains unaffected.",
                                    "Database Version Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) { // dialog is asking user
                        // if they want to continue
                        return null;
                    }
                }
            }
        }

        // set version for db and save it
        db.setVersion("3.1");
        // db.save writes the temporary directory. Any exception there counts as failure and
        // returns null.
        boolean saved = saveDatabase(db);
        if (!saved) {
            return null;
        }

        // zip the archive and move to requested dir
        String tempDirectoryPath = db.getParentDirectoryPath() + File.separator + db.getDirectory();
        String cDirName = tempDirectoryPath;
        // Drops four characters when the directory name starts with the temp prefix, so the
        // derived name matches the archive path only while tempDirectoryPrefix is four characters
        // long.
        if (db.getDirectory().startsWith(SS3Database.tempDirectoryPrefix)) {
            String newDir = db.getDirectory().substring(4);
            cDirName = db.getParentDirectoryPath() + File.separator + newDir;
        }
        File dirFile = new File(cDirName);

        // If Macro Unit version is older than the latest version, ask user if they are sure they want to overwrite the Macro Unit.
        if (dbOrigVersionStr != null && dbCurrentVersion < 3.1 && dirFile.exists()
                && saveType == SAVE) {

            // Overwrite check for a plain save of an older-version database whose archive already
            // exists. Cancel removes the temporary directory and puts back the version as a
            // double's text, so a stored "3" returns as "3.0".
            if (JOptionPane.showConfirmDialog((Component) null,
                    "You are about to overwrite an existing collection. Are you sure you wish to proceed?",
                    "Overwrite Database Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
                Util.removeDirectory(tempDirectoryPath);
                db.setVersion("" + dbCurrentVersion);
                return null;
            }
        } else if (dirFile.exists() && saveType == SAVE_AS) {

            // Save As onto an existing archive asks the same question, and Cancel removes the
            // temporary directory.
            if (JOptionPane.showConfirmDialog((Component) null,
                    "You are about to overwrite an existing collection. Are you sure you wish to proceed?",
                    "Overwrite Database Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
                Util.removeDirectory(tempDirectoryPath);
                return null;
            }
        }

        // zipDirectory also writes the config and removes the temporary directory on success; on
        // failure the directory is removed here.
        File collectionFile = this.zipDirectory(tempDirectoryPath);
        boolean zipped = collectionFile != null;

        if (!zipped) {
            Util.removeDirectory(tempDirectoryPath);
        }
        // Backups stop after zipping: no renaming, no message and no change to the unsaved flag.
        if (saved && zipped && !makeBackup) {
            if (saveType == SAVE_AS) {
                // The tree node and the title take the new name without .ssc, so "Corpus.ssc"
                // becomes "Corpus".
                String nodeName = collectionName.substring(0, collectionName.lastIndexOf(".ssc"));
                node.setUserObject(nodeName);
                this.panel.getDbNavigationPanel().getJTree().repaint();
                setTitle(nodeName);
                lastLocation.setLastOpenedDatabaseLocation(newArchivePath);
            }
            this.confirmationDialog("Saved Resource", "Collection " + node.getUserObject() + " has been saved.");
            SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(false);
        }
        return collectionFile;
    }

    /**
     * Extracts a collection archive into a temporary directory, named from the temp prefix plus
     * the archive name and relative to the working directory, and checks its config version.
     * Returns that directory, or null on an I/O error or a config that is too new.
     */
    public File unzipDirectory(File zFile) {
        try {

            String name = zFile.getName();
            // Drops four characters of extension when the name ends in zipFileExtension, which
            // removes exactly the extension only when it is four characters long.
            if (name.endsWith(SS3Database.zipFileExtension)) {
                name = name.substring(0, name.length() - 4);
            }
            FileInputStream fin = new FileInputStream(zFile.getPath());
            File tmpDir = new File(SS3Database.tempDirectoryPrefix + name);
            tmpDir.mkdir();
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry entry;
            String zipEntryName = null;
            int i = 0;
            entry = null;
            boolean confFileDetected = false;

            // entries are written to fixed names, never to the entry's own path
            while ((entry = zin.getNextEntry()) != null) {

                // Every entry is written flat into the temporary directory. The config keeps its
                // name, and any other entry becomes file<i>.xml, with i its position in the
                // archive. Entries [signstream.conf, a.xml, b.xml] become signstream.conf,
                // file1.xml and file2.xml.
                String fileName = tmpDir.getName() + File.separator;
                zipEntryName = entry.getName();

                if (zipEntryName != null && zipEntryName.equals("signstream.conf")) {
                    fileName += "signstream.conf";
                    confFileDetected = true;
                } else {
                    fileName += ("file" + i + ".xml");
                }

                OutputStream os = new FileOutputStream(fileName);
                byte[] buffer = new byte[1024];
                int length;
                // Copies the entry in 1 KB chunks until read reports no more bytes.
                while ((length = zin.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.close();
                i++;
            }
            zin.close();

            // Archives without a config skip the version check. With a config, its key=value pairs
            // are printed to the log.
            if (confFileDetected) {
                File confFile = Paths.get(tmpDir.getAbsolutePath(), "signstream.conf").toFile();
                if (!confFile.exists()) {
                    throw new RuntimeException("Missing config!");
                }
                final Map<String, String> conf = readConf(confFile);

                System.out.println("BEGIN CONFIG");
                for (Map.Entry<String, String> e : conf.entrySet()) {
                    System.out.println("\"" + e.getKey() + "\": \"" + e.getValue() + "\"");
                }
                System.out.println("END CONFIG");

                String version = conf.get("version");

                // A config without a version key makes parseDouble throw NullPointerException,
                // which is not an IOException and so propagates out of this method.
                double currentVersion = Double.parseDouble(version);
                double maxVersion = Double.parseDouble("1.0");

                // 1.0 is the highest version accepted, the same value zipDirectory writes.
                if (currentVersion > maxVersion) {
                    this.confirmationDialog("Collection Error",
                            "Collection cannot be parsed. A newer version of SignStream is required to open this collection.");
                    return null;
                }
            }
            return tmpDir;
        } catch (IOException e) {
            System.out.println("IOException :" + e);
            return null;
        }
    }

    /**
     * Writes signstream.conf into dirName, then zips the directory's files, plus one level of
     * subdirectories, into an archive named after the directory minus its temp prefix. Deletes the
     * directory afterwards and returns the archive, or null after an error message.
     */
    public File zipDirectory(String dirName) {

        File collectionFile = null;
        try {

            File dirFile = new File(dirName);
            String cDirName = dirFile.getName();
            // Strips four characters for the temp prefix, as saveDatabaseToFile does.
            if (cDirName.startsWith(SS3Database.tempDirectoryPrefix)) {
                cDirName = cDirName.substring(4);
            }
            String zipFile = dirFile.getParentFile().getPath() + File.separatorChar + cDirName;

            File xml = null;
            File[] childFiles = dirFile.listFiles();
            // The single XML file is either the only child or the only file inside a sole
            // subdirectory. It is recorded under macro_unit.1.xml; with any other layout that key
            // is left out.
            if (childFiles != null && childFiles.length == 1) {
                File check = childFiles[0];
                if (check.isDirectory()) {
                    File[] secondLevelChildFiles = check.listFiles();
                    if (secondLevelChildFiles != null && secondLevelChildFiles.length == 1) {
                        xml = secondLevelChildFiles[0];
                    }
                } else {
                    xml = childFiles[0];
                }
            }

            final Map<String, String> conf = new HashMap<String, String>();

            conf.put("version", "1.0");
            if (xml != null) {
                conf.put("macro_unit.1.xml", xml.getName());
            }

            File confFile = Paths.get(dirFile.getAbsolutePath(), "signstream.conf").toFile();
            // The config is written into the directory before the directory is listed, so it
            // becomes one of the archive's entries.
            writeConf(conf, confFile);

            byte[] buffer = new byte[1024];
            try {
                FileOutputStream fout = new FileOutputStream(zipFile);
                ZipOutputStream zout = new ZipOutputStream(fout);
                File[] children = dirFile.listFiles();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        File file = children[i];
                        // Subdirectory contents become entries named subdirectory + File.separator
                        // + file name. Deeper levels are not walked.
                        if (file.isDirectory()) {
                            File[] secondLevelChildren = file.listFiles();
                            for (int j = 0; j < secondLevelChildren.length; j++) {
                                File secondLevelFile = secondLevelChildren[j];
                                FileInputStream fin = new FileInputStream(secondLevelFile);
                                zout.putNextEntry(new ZipEntry(file.getName() + File.separator
                                        + secondLevelFile.getName()));
                                int length;
                                while ((length = fin.read(buffer)) > 0) {
                                    zout.write(buffer, 0, length);
                                }
                                zout.closeEntry();
                                fin.close();
                            }
                        } else {
                            FileInputStream fin = new FileInputStream(file);
                            zout.putNextEntry(new ZipEntry(file.getName()));
                            int length;
                            while ((length = fin.read(buffer)) > 0) {
                                zout.write(buffer, 0, length);
                            }
                            zout.closeEntry();
                            fin.close();
                        }
                    }
                }
                zout.close();
                fout.close();
                // The directory is deleted only after the archive has been fully written and
                // closed.
                Util.removeDirectory(dirFile.getAbsolutePath());

                // Delete old zip files if they exist.
                if (zipFile != null) {
                    // Removes an older archive of the same name with zipFileExtension appended, if
                    // one exists.
                    String fileToDelete = zipFile + SS3Database.zipFileExtension;
                    File file = new File(fileToDelete);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                collectionFile = new File(zipFile);
                return collectionFile;
            } catch (FileNotFoundException ex) {
                // A FileNotFoundException while writing the archive is reported to the user as
                // access denied.
                ex.printStackTrace();
                logger.log(Level.SEVERE, "Exception", ex);
                String[] messages = new String[4];
                messages[0] = "Collection could not be saved as .ss3 file";
                messages[1] = "because access is denied.";
                messages[2] = "Please close zip file and try again.";
                messages[3] = "";
                SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(messages);
                return null;
            }
        } catch (IOException ioe) {
            // Other I/O errors, including a failed config write, show their own message.
            ioe.printStackTrace();
            logger.log(Level.SEVERE, "Exception", ioe);
            String[] messages = new String[4];
            messages[0] = "Collection could not be saved as .ss3 file";
            messages[1] = ioe.getMessage();
            messages[2] = "";
            messages[3] = "";
            SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(messages);
            return null;
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above is reported as the collection not existing
            // yet.
            String[] messages = new String[4];
            messages[0] = "Collection could not be saved as it does not exist yet.";
            messages[1] = "Please Confirm your settings in the Macro Unit Dialog";
            messages[2] = "before saving.";
            messages[3] = "";
            SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(messages);
            return null;
        }
    }

    /**
     * Parses key=value lines, splitting at the first '=' and trimming both sides. Lines without
     * '=' are ignored, and a repeated key keeps its last value. For example, "version = 1.0" maps
     * "version" to "1.0".
     */
    private Map<String, String> readConf(File file) throws IOException {
        final Map<String, String> map = new HashMap<String, String>();
        Files.lines(Paths.get(file.getAbsolutePath())).forEach(l -> {
            final String[] kv = l.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0].trim(), kv[1].trim());
            }
        });
        return map;
    }

    /**
     * Writes each entry as key=value on its own line, in UTF-8, replacing any existing file. The
     * lambda serves as the Iterable, and because the map is a HashMap the lines come in no fixed
     * order.
     */
    private void writeConf(Map<String, String> entries, File file) throws IOException {
        Files.write(file.toPath(), () -> entries.entrySet().stream()
                .<CharSequence> map(e -> e.getKey() + "=" + e.getValue()).iterator());
    }

    /**
     * Shows a modal message dialog at (150, 150) and returns only after OK disposes it. msg may be
     * HTML, as the help and file-format texts are.
     */
    public void confirmationDialog(String title, String msg) {
        final JDialog collectionSavedDialog = new JDialog(this, title, true);// true == modal
        JButton okBtn = new JButton("OK");
        ButtonPanel collectionSavedButtonPanel = new ButtonPanel();
        collectionSavedButtonPanel.add(okBtn);
        JPanel collectionSavedPanel = new JPanel();
        collectionSavedPanel.setLayout(new BorderLayout());
        JLabel collectionSavedLabel = new JLabel(msg);
        okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                collectionSavedDialog.dispose();
            }
        });
        collectionSavedPanel.add(collectionSavedLabel, BorderLayout.CENTER);
        collectionSavedPanel.add(collectionSavedButtonPanel, BorderLayout.SOUTH);
        collectionSavedPanel.add(new JLabel("  "), BorderLayout.WEST);
        Dimension d = collectionSavedPanel.getPreferredSize();
        Dimension nD = new Dimension(d.width + 20, d.height + 40);
        collectionSavedPanel.setPreferredSize(nD);

        Container contentPane = collectionSavedDialog.getContentPane();
        contentPane.setLayout(new BorderLayout(40, 40));
        contentPane.add(collectionSavedPanel, BorderLayout.CENTER);
        collectionSavedDialog.setLocation(new Point(150, 150));
        collectionSavedDialog.pack();
        collectionSavedDialog.setVisible(true);
    }

    /**
     * Turns any exception from db.save into false after logging it, so callers see a single
     * failure signal.
     */
    private boolean saveDatabase(SS3Database db) {
        {
            try {
                return db.save();
            } catch (Exception e) {
                e.printStackTrace();
                logger.log(Level.SEVERE, "Exception", e);
                return false;
            }
        }
    }

    /**
     * Asks for confirmation, and Cancel keeps the application running. With unsaved changes, the
     * decision passes to SaveDialog through saveChangesToTheCollection; otherwise the frame is
     * disposed and the process ends.
     */
    public void exit() {
        int option = JOptionPane.showConfirmDialog(this, "Quit SignStream?", "Confirm Quit",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_CANCEL_OPTION);
        if (option == JOptionPane.CANCEL_OPTION) {
            return;
        }

        if (SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated()) {
            saveChangesToTheCollection(false);
        } else {
            this.dispose();
            System.exit(0); // exit from application
        }
    }

    /**
     * Deletes leftover extraction directories from earlier runs, in the working directory, where
     * unzipDirectory creates them, and in SSResources.collectionPath. It takes directories whose
     * names start with the temp prefix and end with the database extension or .ssc. Any exception
     * is printed and ends the cleanup.
     */
    private void deleteTempFiles() {
        try {
            // working directory
            File currentDir = null;
            File[] tmpDirs = null;

            currentDir = new File(".");
            tmpDirs = currentDir.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    return pathname.isDirectory() && pathname.getName().startsWith(SS3Database.tempDirectoryPrefix)
                            && (pathname.getName().endsWith(SS3Database.dbFileExtension) || pathname.getName().endsWith(".ssc"));
                }
            });

            // collections folder
            currentDir = new File(SSResources.collectionPath);
            File[] dbTmpDirs = currentDir.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    return pathname.isDirectory() && pathname.getName().startsWith(SS3Database.tempDirectoryPrefix)
                            && (pathname.getName().endsWith(SS3Database.dbFileExtension) || pathname.getName().endsWith(".ssc"));
                }
            });

            ArrayList<File> allTmpDirs = new ArrayList<File>();
            Collections.addAll(allTmpDirs, tmpDirs);
            Collections.addAll(allTmpDirs, dbTmpDirs);
            if (allTmpDirs != null && allTmpDirs.size() > 0) {
                for (File tmpDir : allTmpDirs) {

                    this.deleteDir(tmpDir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because File.delete removes a directory only when it is empty. A plain
     * file has no listing and is deleted directly.
     */
    private void deleteDir(File file) {
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                this.deleteDir(f);
            }
        }
        file.delete();
    }

    // Handle Cmd+Q (file quit events) to allow us to gracefully handle collection saving.
    private void addQuitHandler() {
        // Deletes temporary directories first, then completes the quit at once or, with unsaved
        // changes, through SaveDialog. Every path calls performQuit or cancelQuit, as a
        // QuitResponse requires.
        final QuitHandler quitHandler = new QuitHandler() {

            @Override
            public void handleQuitRequestWith(QuitEvent event, QuitResponse res) {
                deleteTempFiles();
                Runnable run = () -> res.performQuit();
                Runnable cancel = () -> res.cancelQuit();
                if (SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated()) {
                    new SaveDialog(run, cancel).display();
                } else {
                    run.run();
                }
            }
        };
        // Desktop.getDesktop throws when the desktop API is unsupported. The constructor installs
        // this handler only when the OS name contains "mac".
        Desktop.getDesktop().setQuitHandler(quitHandler);
    }

    public SignBankCollection getSignBankCollection() {
        return signBankCollection;
    }

    // (re)loads the Sign Bank collection
    public SignBankCollection parseSignBank() {
        signBankCollection = SS3Singleton.getSignBankParser().parseSignBank();
        return signBankCollection;
    }

    /**
     * Writes the in-memory sign bank collection back through SS3Singleton's writer.
     */
    public void writeSignBankCollection() {
        SS3Singleton.getSignBankWriter().writeCollectionToSignBank(signBankCollection);
    }

    /**
     * True only while a search dialog exists and is showing.
     */
    public boolean isSearchDialogVisible() {
        return this.searchDialog != null && this.searchDialog.isVisible();
    }

    /**
     * Static, so other classes can clear the files too. File.delete just returns false when a file
     * is absent, so calling this with nothing to delete has no effect.
     */
    public static void deleteValidationFiles() {
        File errorsFile = new File(VALIDATION_ERRORS);
        errorsFile.delete();

        File modificationsFile = new File(VALIDATION_MODIFICATIONS);
        modificationsFile.delete();
    }
}
