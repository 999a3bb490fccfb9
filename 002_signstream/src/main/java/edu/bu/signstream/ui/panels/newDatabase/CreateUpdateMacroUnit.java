/*
 * A Swing form for adding a new macro unit or updating an existing one, backed by an SS3Database.
 * The form has a label field, a video chooser, participant and annotator panes, and Cancel and
 * confirm buttons. The constructor sets up the form according to a function code, and button
 * clicks go through actionPerformed to enterEntry for add, editEntry for update, or cancelEntry.
 * Both entry paths check the form, write the participant, annotator and media libraries, and
 * register each chosen audio and video with the shared MediaPlayer. They then copy that media and
 * its time ranges into the database and refresh the navigation tree, the segment panel, the time
 * scale and the zoom. Graphs come from the database in update mode or through addGraph and
 * removeGraph, and are written into the database on submit.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.db.UtilityFilesXMLWriter;
import edu.bu.signstream.common.db.ss3.SS3Writer;
import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.signbank.SignBankResourceCollection;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3DatabaseCollection;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindow;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;
import edu.bu.signstream.navigation.DbNavigationPanel;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.ButtonPanel;
import edu.bu.signstream.ui.DirectoryLookupScrolledView;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.panels.AnnotatorSelectionDialog;
import edu.bu.signstream.ui.panels.AnnotatorsDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The panel is its own ActionListener: each button's action command is the decimal string of
 * CANCEL, SUBMIT or LOOKUP, and actionPerformed parses it back to an int to choose the branch.
 */
public class CreateUpdateMacroUnit extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private ParticipantsLibrary participantsLibrary;
	private ParticipantsLibrary annotatorsLibrary;
	private SignStreamSegmentPanel segmentPanel;
	private ArrayList<LoadedMediaFile> mFiles;
	private ArrayList<LoadedMediaFile> mAudioFiles;
	/**
	 * Graphs keyed by their id(), so adding a graph whose id is already present replaces the
	 * earlier entry instead of adding a second one.
	 */
	private HashMap<String, Graph> graphs;
	/**
	 * Participant rows. This same list object is handed to every ParticipantView and to the
	 * participants pane, so those objects all hold one shared list rather than separate ones.
	 */
	private ArrayList<ParticipantView> prtView;
	/**
	 * Annotator rows, shared in the same way with each annotator ParticipantView and the
	 * annotators pane.
	 */
	private ArrayList<ParticipantView> antView;

	private ParticipantsPaneScrolledView participantsPaneScrolledView;
	private ParticipantsPaneScrolledView annotatorsPaneScrolledView;
	private AnnotatorsDialog participantsDialog;
	private AnnotatorsDialog annotatorsDialog;
	private SignBankResourceCollectionView signBankResourceCollectionView;
	private SS3MediaLibrary mLibrary;
	private JTextField macroUnitTxt;
	private JButton cancelBtn;
	private JButton submitBtn;
	private JButton lookupBtn;
	/**
	 * Action command codes for the three buttons; the values only need to be distinct from one
	 * another, because they are compared after Integer.parseInt.
	 */
	private final int CANCEL = 1;
	private final int SUBMIT = 2;
	private final int LOOKUP = 3;
	/**
	 * Function codes passed in by the caller; the stored function decides whether SUBMIT runs
	 * enterEntry or editEntry and which checks cancelEntry makes.
	 */
	public static final int FUNCTION_ADD = 10;
	public static final int FUNCTION_UPDATE = 11;
	public static final int FUNCTION_DELETE = 12;
	private int function = FUNCTION_ADD;
	private VideoPanelScrolledView videoPanel;
	private final AudioPanelScrolledView audioPanel;
	private JFrame frame;
	private JDialog parentDialog = null;
	private SS3Database db;
	private boolean didMakeChanges;

	/**
	 * Every field is first reset to an empty or null default and then overwritten from the
	 * arguments, and a null database becomes a new empty SS3Database. In update mode the form is
	 * filled from the database: the label comes from its excerpt, there is one row per selected
	 * participant and annotator, and the graphs come from its graph list. That branch reads the db
	 * argument directly, so update mode expects a non-null database.
	 */
	public CreateUpdateMacroUnit(int function, SS3Database db, Excerpt excerptToUpdate,
			ArrayList<LoadedMediaFile> mFiles, ArrayList<LoadedMediaFile> mAudioFiles, SS3MediaLibrary mLibrary,
			ParticipantsLibrary participantsLibrary, ParticipantsLibrary annotatorsLibrary,
			SignBankResourceCollection resourceCollection, SignStreamSegmentPanel segmentPanel, JDialog parentDialog,
			JFrame frame) {
		this.participantsLibrary = new ParticipantsLibrary();
		this.annotatorsLibrary = new ParticipantsLibrary();
		this.graphs = new HashMap<String, Graph>();
		this.prtView = new ArrayList<ParticipantView>();
		this.antView = new ArrayList<ParticipantView>();
		this.segmentPanel = null;
		this.mFiles = new ArrayList<LoadedMediaFile>();
		this.mAudioFiles = new ArrayList<LoadedMediaFile>();
		this.participantsPaneScrolledView = null;
		this.annotatorsPaneScrolledView = null;
		this.participantsDialog = null;
		this.annotatorsDialog = null;
		this.signBankResourceCollectionView = null;
		this.mLibrary = null;
		this.macroUnitTxt = new JTextField(29);
		this.cancelBtn = new JButton("Cancel");
		this.submitBtn = new JButton("");
		this.lookupBtn = new JButton("Lookup");
		this.function = FUNCTION_ADD;
		this.frame = null;
		this.parentDialog = null;
		this.db = null;
		this.didMakeChanges = false;

		this.mFiles = mFiles;
		this.mAudioFiles = mAudioFiles;
		this.mLibrary = mLibrary;
		this.participantsLibrary = participantsLibrary;
		this.annotatorsLibrary = annotatorsLibrary;

		this.segmentPanel = segmentPanel;
		this.parentDialog = parentDialog;
		this.frame = frame;

		this.function = function;
		this.db = db;
		this.function = function;
		if (this.db == null) {
			this.db = new SS3Database();
		}
		// Both media panels get the same 396 by 135 size; the video panel also receives lookupBtn,
		// which is wired to LOOKUP further down.
		videoPanel = new VideoPanelScrolledView(mFiles, lookupBtn, new Dimension(396, 135), frame);
		audioPanel = new AudioPanelScrolledView(mAudioFiles, new Dimension(396, 135), frame);
		this.signBankResourceCollectionView = new SignBankResourceCollectionView(resourceCollection);

		// Add and update attach the same two listeners. In delete mode only the submit text
		// changes and no listener is attached to the submit or cancel button here.
		switch (function) {
		case FUNCTION_ADD:
			submitBtn.setText("Confirm Selections");
			submitBtn.setActionCommand(SUBMIT + "");
			submitBtn.addActionListener(this);
			cancelBtn.setText("Cancel");
			cancelBtn.setActionCommand(CANCEL + "");
			cancelBtn.addActionListener(this);
			// getDefaultMacroUnitLabel walks the navigation tree through segmentPanel, so
			// segmentPanel must already be assigned, as it is above.
			macroUnitTxt.setText(getDefaultMacroUnitLabel());
			break;

		case FUNCTION_UPDATE:
			submitBtn.setText("Confirm Selections");
			submitBtn.setActionCommand(SUBMIT + "");
			submitBtn.addActionListener(this);
			cancelBtn.setText("Cancel");
			cancelBtn.setActionCommand(CANCEL + "");
			cancelBtn.addActionListener(this);
			macroUnitTxt.setText(db.getExcerpt());
			ArrayList<SS3TemporalPartition> tPartitions = db.getSS3GlossWindow().getTemporalPartitions();
			ArrayList<SS3Participant> selectedParticipants = db.getSelectedParticipants();
			ArrayList<SS3Participant> selectedAnnotators = db.getSelectedAnnotators();
			// A participant counts as associated when any segment of any temporal partition points
			// to a participant with the same id. For example, with two partitions whose segments
			// name participants 7 and 9, participant 9 is associated and participant 4 is not.
			// Segments with no participant are skipped.
			for (SS3Participant participant : selectedParticipants) {
				boolean isAssociatedParticipant = false;
				for (SS3TemporalPartition partition : tPartitions) {
					ArrayList<SS3GlossWindowSegment> segments = partition.getTemporalPartitionSegments();
					for (SS3GlossWindowSegment segment : segments) {
						SS3Participant segmentParticipant = segment.getParticipant();
						if (segmentParticipant != null)
							if (participant.getId().equals(segmentParticipant.getId())) {
								isAssociatedParticipant = true;
							}
					}
				}
				participant.setSelected(true);
				// The second argument is true here and false for annotators below, the same split
				// as the last argument of the two ParticipantsPaneScrolledView calls; the row list
				// is passed in as well as having the row added to it.
				ParticipantView pv = new ParticipantView(participant, true, isAssociatedParticipant,
						participantsLibrary, annotatorsLibrary, prtView);
				prtView.add(pv);
				participant.setSelected(true);
			}
			for (SS3Participant annotator : selectedAnnotators) {
				ParticipantView pv = new ParticipantView(annotator, false, false, participantsLibrary,
						annotatorsLibrary, antView);
				antView.add(pv);
			}
			// Graphs are keyed by id, so if the database lists two graphs with the same id, the
			// later one wins.
			for (Graph g : db.getGraphs())
				graphs.put(g.id(), g);
			break;
		case FUNCTION_DELETE:
			submitBtn.setText("Delete");
			break;
		}
		// The lookup button is wired in every mode, including delete.
		lookupBtn.setActionCommand(LOOKUP + "");
		lookupBtn.addActionListener(this);
		JLabel macroUnitLbl = new JLabel("Macro Unit: Label");
		UserInterfaceUtil.setLabelLNF(macroUnitLbl);
		UserInterfaceUtil.setTextFieldLNF(macroUnitTxt);

		// Both panes share the 400 by 91 size and the same database, and each builds its own
		// AnnotatorsDialog, which is read back just below.
		Dimension prtD = new Dimension(400, 91);
		participantsPaneScrolledView = new ParticipantsPaneScrolledView(prtView, participantsLibrary, db,
				"Participants", prtD, true);
		annotatorsPaneScrolledView = new ParticipantsPaneScrolledView(antView, annotatorsLibrary, db, "Annotators",
				prtD, false);
		// The participants dialog is later passed to AnnotatorSelectionDialog in enterEntry, and
		// the annotators dialog is passed when the final annotator choice is shown.
		participantsDialog = participantsPaneScrolledView.getAnnotatorsDialog();
		annotatorsDialog = annotatorsPaneScrolledView.getAnnotatorsDialog();

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(macroUnitLbl);
		labelPanel.add(macroUnitTxt);

		centerPanel.add(labelPanel);
		lookupBtn.setAlignmentX(Component.RIGHT_ALIGNMENT);
		centerPanel.add(videoPanel);
		centerPanel.add(participantsPaneScrolledView);
		centerPanel.add(annotatorsPaneScrolledView);
		// Empty border of 20 pixels at the top, 25 at the sides and 10 at the bottom around the
		// stacked label, video and pane sections.
		centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 25, 10, 25));

		ButtonPanel bPanel = new ButtonPanel();
		bPanel.add(cancelBtn);
		bPanel.add(submitBtn);
		this.setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		add(bPanel, BorderLayout.SOUTH);
	}

	/**
	 * Swaps in new media, libraries, function and database without rebuilding the participant and
	 * annotator rows or the graphs. A null database becomes a new empty one. The video, audio and
	 * SignBank views are refreshed from the arguments.
	 */
	public void update(int function, SS3Database db, ArrayList<LoadedMediaFile> mFiles,
			ArrayList<LoadedMediaFile> mAudioFiles, SS3MediaLibrary mLibrary,
			ParticipantsLibrary participantsLibrary, ParticipantsLibrary annotatorsLibrary,
			SignBankResourceCollection resourceCollection) {

		this.mFiles = mFiles;
		this.mLibrary = mLibrary;
		this.participantsLibrary = participantsLibrary;
		this.annotatorsLibrary = annotatorsLibrary;

		this.function = function;
		this.db = db;
		this.function = function;
		if (this.db == null) {
			this.db = new SS3Database();
		}
		videoPanel.update(mFiles);
		videoPanel.repaint();
		audioPanel.update(mAudioFiles);
		audioPanel.repaint();
		this.signBankResourceCollectionView.update(resourceCollection);
	}

	/**
	 * Integer.parseInt throws on a non-numeric command, so any new button added to this listener
	 * must use a numeric action command as the three above do.
	 */
	public void actionPerformed(ActionEvent ae) {
		String str = ae.getActionCommand();
		switch (Integer.parseInt(str)) {
		case CANCEL:
			cancelEntry();
			break;

		case SUBMIT:
			// The loaded collection is marked updated once enterEntry or editEntry returns,
			// whichever branch of their checks they took.
			if (function == FUNCTION_ADD) {
				enterEntry();
				SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
			} else if (function == FUNCTION_UPDATE) {
				editEntry();
				SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
			} else if (function == FUNCTION_DELETE) {

			}
			break;

		case LOOKUP:
			// Each click opens a new non-modal lookup dialog holding a
			// DirectoryLookupScrolledView, which is given the video panel, the media library and
			// the dialog itself.
			JDialog lDialog = new JDialog();
			DirectoryLookupScrolledView directoryPanel = new DirectoryLookupScrolledView(videoPanel, mLibrary, new Dimension(400, 180),
					frame, lDialog);
			Container contentPane = lDialog.getContentPane();
			contentPane.setLayout(new BorderLayout(50, 50));
			contentPane.add(directoryPanel, BorderLayout.CENTER);
			lDialog.setTitle("Lookup Directories ");
			lDialog.pack();
			lDialog.setVisible(true);
			break;
		}
	}

	/**
	 * Media slots with no file are skipped, so a form with every slot empty passes the video and
	 * audio checks. Each graph URI goes through Paths.get, which needs a URI whose scheme has an
	 * installed file system provider, such as file.
	 */
	public boolean allFilesValid() {
		boolean video = videoPanel.getVideoPanels().stream().filter(p -> p.getMediaFile() != null)
				.allMatch(p -> p.getMediaFile().getMediaFile().getFile().exists());
		boolean audio = audioPanel.getAudioPanels().stream().filter(p -> p.getMediaFile() != null)
				.allMatch(p -> p.getMediaFile().getMediaFile().getFile().exists());
		boolean graph = graphs.values().stream().allMatch(g -> Paths.get(g.uri()).toFile().exists());
		return video && audio && graph;
	}

	/**
	 * Three outcomes: in add mode with no media chosen the dialog closes at once; in add mode with
	 * media chosen a Discard or Cancel prompt appears; in any other mode a Save or Discard prompt
	 * appears, and in update mode it first runs the same form checks when a chosen file no longer
	 * exists.
	 */
	public void cancelEntry() {
		// allMatch on an empty stream is true, so a form with no video or audio slots at all also
		// closes directly.
		if (function == FUNCTION_ADD && videoPanel.getVideoPanels().stream().allMatch(p -> p.getMediaFile() == null)
				&& audioPanel.getAudioPanels().stream().allMatch(p -> p.getMediaFile() == null)) {
			parentDialog.dispose();
			SS3Singleton.getSignStreamApplication().block();
			return;
		} else {
			if (function == FUNCTION_ADD) {
				// A modal dialog owned by parentDialog, so setVisible(true) below blocks until one
				// of its buttons disposes it.
				JDialog dialog = new JDialog(parentDialog, "Unsaved Data", true);
				JButton discardBtn = new JButton("Discard");
				discardBtn.addActionListener(e -> {
					dialog.dispose();
					parentDialog.dispose();
					SS3Singleton.getSignStreamApplication().block();
				});
				JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(l -> {
					dialog.dispose();
				});
				ButtonPanel buttonPanel = new ButtonPanel();
				buttonPanel.add(cancelBtn);
				buttonPanel.add(discardBtn);
				JPanel centerPanel = new JPanel();
				// GridLayout(1, 1) with two labels keeps one row and adds a column, so the two
				// warning lines sit side by side, not stacked.
				centerPanel.setLayout(new GridLayout(1, 1));
				JLabel l1 = new JLabel("Warning:  Unless you enter this information");
				JLabel l2 = new JLabel("before proceeding, it will be discarded.");
				centerPanel.add(l1);
				centerPanel.add(l2);
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(centerPanel, BorderLayout.CENTER);
				panel.add(buttonPanel, BorderLayout.SOUTH);
				panel.add(new JLabel(" "), BorderLayout.WEST);
				// The packed panel is padded 10 pixels wider and 40 taller; a preferred size of
				// 300 by 60 becomes 310 by 100.
				Dimension d = panel.getPreferredSize();
				Dimension nD = new Dimension(d.width + 10, d.height + 40);
				panel.setPreferredSize(nD);
				Container contentPane = dialog.getContentPane();
				contentPane.setLayout(new BorderLayout(40, 40));
				contentPane.add(panel, BorderLayout.CENTER);
				dialog.setLocation(new Point(250, 250));
				dialog.pack();
				dialog.setVisible(true);
				return;
			} else {
				// A slot counts as missing only when it holds a media file whose file is absent on
				// disk; empty slots never count.
				boolean videoMissing = videoPanel.getVideoPanels().stream()
						.anyMatch(p -> p.getMediaFile() != null && !p.getMediaFile().getMediaFile().getFile().exists());
				boolean audioMissing = audioPanel.getAudioPanels().stream()
						.anyMatch(p -> p.getMediaFile() != null && !p.getMediaFile().getMediaFile().getFile().exists());
				boolean missing = videoMissing || audioMissing;
				// These checks repeat those in editEntry in the same order. Any failure shows a
				// warning and returns before the Save or Discard prompt is built, and so also
				// before the annotator list refresh at the end of this method.
				if (function == FUNCTION_UPDATE && missing) {
					if (!videoPanel.isAtLeastOneValidVideoFileAvailable()) {
						SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
								"Warning:  Please select at least one valid available video file.");
						return;
					} else if (!allFilesValid()) {
						SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
								"Warning:  Please select a valid location for all files.");
						return;
					} else if (participantsPaneScrolledView.isParticipantViewListEmpty()) {
						SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
								"<html>Warning:  You must add at least one participant to the collection before proceeding.<br><br>To do this, click the 'Add' button under the 'Participants' section of this window.</html>");
						return;
					} else if (annotatorsPaneScrolledView.isParticipantViewListEmpty()) {
						SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
								"<html>Warning:  You must add at least one annotator to the collection before proceeding.<br><br>To do this, click the 'Add' button under the 'Annotators' section of this window.</html>");
						return;
					}
				}
				// Save runs enterEntry or editEntry according to the current function; both
				// dispose parentDialog, and Window.dispose also disposes windows it owns, such as
				// this prompt. Discard only disposes parentDialog.
				JDialog dialog = new JDialog(parentDialog, "Unsaved Data", true);
				JButton cancelBtn = new JButton("Discard");
				JButton saveBtn = new JButton("Save");
				saveBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						switch (function) {
						case FUNCTION_ADD:
							enterEntry();
							break;

						case FUNCTION_UPDATE:
							editEntry();
							break;
						}
					}
				});
				cancelBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						parentDialog.dispose();
					}
				});
				ButtonPanel buttonPanel = new ButtonPanel();
				buttonPanel.add(cancelBtn);
				buttonPanel.add(saveBtn);
				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new GridLayout(1, 1));
				JLabel l1 = new JLabel("Warning:  Unless you save this information");
				JLabel l2 = new JLabel("before proceeding, it will be discarded.");
				centerPanel.add(l1);
				centerPanel.add(l2);
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(centerPanel, BorderLayout.CENTER);
				panel.add(buttonPanel, BorderLayout.SOUTH);
				panel.add(new JLabel(" "), BorderLayout.WEST);
				Dimension d = panel.getPreferredSize();
				Dimension nD = new Dimension(d.width + 10, d.height + 40);
				panel.setPreferredSize(nD);
				Container contentPane = dialog.getContentPane();
				contentPane.setLayout(new BorderLayout(40, 40));
				contentPane.add(panel, BorderLayout.CENTER);
				dialog.setLocation(new Point(250, 250));
				dialog.pack();
				dialog.setVisible(true);
			}
		}
		// Reached only on the path that shows the Save or Discard prompt, after that modal prompt
		// closes; both add-mode branches return earlier.
		updateMediaToolBarAnnotatorList();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: a non-blank label, at least one
	 * valid video, every chosen file and graph present, at least one participant, and at least one
	 * annotator. After that the database gets the participants, annotators, label, graphs and
	 * media, and then the time scale and zoom are rebuilt.
	 */
	public void editEntry() {
		if (this.macroUnitTxt.getText().isBlank()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"Warning:  Please enter a name for the macro unit.");
			return;
		} else if (!videoPanel.isAtLeastOneValidVideoFileAvailable()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"Warning:  Please select at least one valid available video file.");
			return;
		} else if (!allFilesValid()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"Warning:  Please select a valid location for all files.");
			return;
		} else if (participantsPaneScrolledView.isParticipantViewListEmpty()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"<html>Warning:  You must add at least one participant to the collection before proceeding.<br><br>To do this, click the 'Add' button under the 'Participants' section of this window.</html>");
			return;
		} else if (annotatorsPaneScrolledView.isParticipantViewListEmpty()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"<html>Warning:  You must add at least one annotator to the collection before proceeding.<br><br>To do this, click the 'Add' button under the 'Annotators' section of this window.</html>");
			return;
		} else if (this.videoPanel.equals(""))
			return;
		// Participants and annotators are put into the database before the libraries are saved,
		// and the label change runs after that, so a rename affects the tree entry but not the
		// library files.
		setParticipants();
		setAnnotators();
		saveParticipantsAndAnnotatorsLibraries();
		setMacroUnitLabel();
		// Graphs are rewritten from the map. If the database already holds a time range with the
		// graph's range name, the graph is pointed at that object; otherwise the graph's own range
		// is registered. So two graphs whose ranges share the name "gaze" end up sharing the first
		// one's TimeRange.
		db.clearGraphs();
		for (Graph g : graphs.values()) {
			db.addGraph(g);
			if (db.getTimeRange(g.range().name()) != null) {
				// reuse the time range already registered under this name
				g.range(db.getTimeRange(g.range().name()));
			} else {
				db.addTimeRange(g.range());
			}
		}
		updateMediaToolBarAnnotatorList();
		segmentPanel.update(db);
		// The player is closed before the media is registered again, and the audio list is cleared
		// and rebuilt in panel order.
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		player.close();
		db.clearAudios();
		ArrayList<AudioPanel> audioPanels = audioPanel.getAudioPanels();
		// Order numbers start at 1 and only filled slots use one, so slots holding a, nothing and
		// b give a order 1 and b order 2.
		int order = 1;
		for (AudioPanel ap : audioPanels) {
			LoadedMediaFile media = ap.getMediaFile();
			if (media == null || media.getMediaFile() == null)
				continue;
			SS3MediaFile file = media.getMediaFile();
			// Media without an id gets a new unique number before use, so the database never
			// stores a null or empty id for it.
			if (file.getId() == null || file.getId().isEmpty())
				file.setId(Util.getLongUniqueNumber());
			URI uri = file.getUri();
			// Media already known to the player under the same URI is reused; otherwise it is
			// added at the current order.
			Audio audio = player.audio(uri).orElse(null);
			if (audio == null) {
				audio = player.addAudio(uri, order);
			}
			// Media not marked for display is hidden in the player but still added to the database
			// at its order.
			if (!media.isDisplay()) {
				audio.hide();
			}
			db.addAudio(audio, order);
			order++;
		}
		db.clearVideos();
		ArrayList<VideoPanel> videoPanels = videoPanel.getVideoPanels();
		order = 1;
		for (VideoPanel vp : videoPanels) {
			LoadedMediaFile media = vp.getMediaFile();
			if (media == null || media.getMediaFile() == null)
				continue;
			SS3MediaFile file = media.getMediaFile();
			if (file.getId() == null || file.getId().isEmpty())
				file.setId(Util.getLongUniqueNumber());
			URI uri = file.getUri();
			Video video = player.video(uri).orElse(null);
			if (video == null) {
				video = player.addVideo(uri, order);
			}
			if (!media.isDisplay()) {
				video.hide();
			}
			db.addVideo(video, order);
			order++;
		}

		// The shared audio range is created only once, from the first audio the player holds, as
		// subrange "2" of TimeRange.ABSOLUTE; later edits keep the existing one.
		if (SS3Singleton.getAudioTimeRange() == null && !player.audios().isEmpty()) {
			TimeRange audio = player.audios().get(0).range();
			SS3Singleton.setAudioTimeRange(TimeRange.ABSOLUTE.subrange("2", "Audio", audio.unit(), audio.offset(),
					audio.duration(), audio.step()));
			db.addTimeRange(SS3Singleton.getAudioTimeRange());
		}
		// Every media item's own range is added too, so the database holds a range per loaded file
		// as well as the shared ones.
		player.media().forEach(m -> {
			db.addTimeRange(m.range());
		});
		parentDialog.dispose();
		/* important code to fully update UI and Player */
		player.preroll();
		// get(0) needs at least one video, which the video check at the start of this method
		// requires. The scale width is seconds times frame rate times timestep: a 10 second clip
		// at 30 fps with timestep 100 gives 30000.
		Video v = player.videos().get(0);
		int timestep = v.timestep();
		int timebase = v.timebase();
		double framerate = v.framerate();
		double duration = player.duration().as(TimeUnit.SECOND) * framerate * timestep;
		SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().setTimeScale(timebase, timestep,
				duration);

		// Zooming runs last, after the time scale is set, so fillEntirePage works from the new
		// duration.
		updateZooming();
	}

	public AnnotatorsDialog getParticipantsDialog() {
		return participantsDialog;
	}

	public AnnotatorsDialog getAnnotatorsDialog() {
		return annotatorsDialog;
	}

	/**
	 * Acts only when the trimmed field differs from the database's excerpt. It removes the
	 * database from the shared collection and renames the matching excerpt under the first child
	 * of the tree root. It then puts the database back, refreshes and expands the tree, and sets
	 * the window title to the group name, a colon and the new label.
	 */
	private void setMacroUnitLabel() {
		String macroUnitLabel = macroUnitTxt.getText().trim();
		if (!db.getExcerpt().equals(macroUnitLabel)) {
			DbNavigationPanel navigation = segmentPanel.getDbNavigationPanel();
			Object root = navigation.getJTree().getModel().getRoot();
			if (root == null)
				return;
			SS3DatabaseCollection dbcol = SS3Singleton.getSS3DatabaseCollection();
			// need to make sure to remove database from database collection being displayed
			dbcol.deleteSS3Database(db.getExcerptObj());
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
			// An empty tree skips the rename entirely, after the database has already been removed
			// from the collection above.
			if (rootNode.getChildCount() > 0) {
				Object obj = rootNode.getChildAt(0);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
				String str = (String) node.getUserObject();
				SS3Singleton.getSignStreamApplication().setTitle(str + ": " + macroUnitLabel);
				Enumeration children = node.children();
				while (children.hasMoreElements()) {
					DefaultMutableTreeNode fNode = (DefaultMutableTreeNode) children.nextElement();
					Excerpt excerpt = (Excerpt) fNode.getUserObject();
					// The comparison uses the database's old excerpt, which is still unchanged at
					// this point because only the tree's Excerpt object is renamed below.
					if (excerpt.getExcerpt().equals(db.getExcerpt())) {
						excerpt.setExcerpt(macroUnitLabel);
						db.setExcerptObj(excerpt);

						dbcol.addSS3SDatabase(db);
						navigation.refresh(rootNode);
						expandAll(navigation.getJTree(), new TreePath(rootNode), true);
						// With the tree fully expanded and the root shown, rows run root 0, group
						// 1, then the children; with 3 children and fNode at level 2 this gives 3
						// + 2 - 1 = 4, the row of the last child.
						int rowToSelect = ((node.getChildCount() + fNode.getLevel()) - 1);
						navigation.getJTree().setSelectionRow(rowToSelect);
					}
				}
			}
		}
	}

	/**
	 * The field libraries are replaced by the panes' current libraries before writing, so later
	 * code sees any participants added in the panes. Any failure is logged and swallowed, and the
	 * caller carries on.
	 */
	private void saveParticipantsAndAnnotatorsLibraries() {
		UtilityFilesXMLWriter writer = new UtilityFilesXMLWriter();
		SS3Writer dbWriter = new SS3Writer();
		try {
			participantsLibrary = participantsPaneScrolledView.getParticipantLibrary();
			annotatorsLibrary = annotatorsPaneScrolledView.getParticipantLibrary();
			writer.saveParticipantsLibrary(participantsLibrary);
			writer.saveAnnotatorsLibrary(annotatorsLibrary);
			dbWriter.saveMediaLibrary(mLibrary);
		} catch (Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", ex);
		}
	}

	/**
	 * A participant whose id is not yet selected in the database is added to it; one already there
	 * is updated in the participants pane's library.
	 */
	private void setParticipants() {
		String prtName = "";
		if (prtView.size() > 0) {
			ParticipantView participantView = prtView.get(0);
			prtName = participantView.getParticipant().getFullName();
		}
		for (ParticipantView view : prtView) {
			SS3Participant prt = view.getParticipant();
			if (db.getSelectedParticipant(prt.getId()) == null) {
				db.addSelectedParticipant(prt);
			} else {
				participantsPaneScrolledView.getParticipantLibrary().editParticipant(prt);
			}
		}
	}

	/**
	 * New annotator ids are added to the database; for existing ones the pane's annotator library
	 * entry is edited.
	 */
	private void setAnnotators() {
		for (ParticipantView view : antView) {
			SS3Participant annotator = view.getParticipant();
			SS3Participant databaseAnnotator = db.getSelectedAnnotator(annotator.getId());
			if (databaseAnnotator == null) {
				db.addSelectedAnnotator(annotator);
			} else {
				databaseAnnotator = annotator;
				annotatorsPaneScrolledView.getParticipantLibrary().editParticipant(annotator);
			}
		}
	}

	/**
	 * Replaces the database's media map with the given files keyed by id, saves the database, then
	 * zips its working directory under the parent path. A failure in either step is logged and not
	 * rethrown.
	 */
	private void updateDatabase(ArrayList<SS3MediaFile> filesToLoad) {
		db.getMediaFiles().clear();
		for (SS3MediaFile file : filesToLoad) {
			db.getMediaFiles().put(file.getId(), file);
		}
		try {
			db.save();
			String dbDirectory = db.getParentDirectoryPath();
			String dir = db.getDirectory();
			String directory = dbDirectory + File.separator + dir;
			zipDirectory(directory);
		} catch (Exception e) {
			e.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", e);
		}
	}

	/**
	 * Every file gets an id if it has none and is added to the database, but only files marked for
	 * display are returned.
	 */
	private ArrayList<SS3MediaFile> getFilesToLoad(ArrayList<LoadedMediaFile> selectedFiles) {
		ArrayList<SS3MediaFile> filesToLoad = new ArrayList<SS3MediaFile>();
		for (LoadedMediaFile file : selectedFiles) {
			SS3MediaFile mFile = file.getMediaFile();
			String id = mFile.getId();
			if (id == null || id.isEmpty()) {
				mFile.setId(Util.getLongUniqueNumber());
			}
			db.addMediaFile(mFile);
			if (file.isDisplay()) {
				filesToLoad.add(mFile);
			}
		}
		return filesToLoad;
	}

	/**
	 * Same id assignment and database registration as getFilesToLoad, but every file is returned
	 * whether displayed or not.
	 */
	private ArrayList<SS3MediaFile> getAllFiles(ArrayList<LoadedMediaFile> selectedFiles) {
		ArrayList<SS3MediaFile> allFiles = new ArrayList<SS3MediaFile>();
		for (LoadedMediaFile file : selectedFiles) {
			SS3MediaFile mFile = file.getMediaFile();
			String id = mFile.getId();
			if (id == null || id.isEmpty()) {
				mFile.setId(Util.getLongUniqueNumber());
			}
			db.addMediaFile(mFile);
			allFiles.add(mFile);
		}
		return allFiles;
	}

	/**
	 * Only video slots whose media file and underlying File are both set are returned; audio slots
	 * are not looked at.
	 */
	private ArrayList<LoadedMediaFile> getSelectedFiles() {
		ArrayList<LoadedMediaFile> selectedFiles = new ArrayList<LoadedMediaFile>();
		ArrayList<VideoPanel> videoPanels = videoPanel.getVideoPanels();
		for (VideoPanel vp : videoPanels) {
			LoadedMediaFile lFile = vp.getMediaFile();
			if (lFile != null) {
				if (lFile.getMediaFile() != null && lFile.getMediaFile().getFile() != null) {
					selectedFiles.add(lFile);
				}
			}
		}
		return selectedFiles;
	}

	/**
	 * The width comes from the utterance view when an utterance is loaded, and from the database
	 * view otherwise. Only values above -1 rescale: -1 skips the zoom, and 0 still calls
	 * fillEntirePage.
	 */
	private void updateZooming() {
		double width;
		if (segmentPanel.isUtteranceLoaded()) {
			width = segmentPanel.getUtteranceView().getVisibleWidth2();
		} else {
			width = segmentPanel.getDatabaseView().getVisibleWidth2();
		}
		if (width > -1) {
			segmentPanel.getZoomer().fillEntirePage(0, 0, width);
			segmentPanel.updateJMenuBar();
			segmentPanel.repaint();
		}
	}

	/**
	 * Zips the top-level files of a directory into a file beside it, named after the directory
	 * minus its first four characters when the name starts with the temp prefix. It then deletes
	 * those files, the directory, and any file at that path plus the zip extension. Returns false
	 * after logging when a stream cannot be opened or written; FileInputStream on a subdirectory
	 * throws FileNotFoundException, so a nested folder also gives false.
	 */
	public boolean zipDirectory(String dirName) {
		try {
			File dirFile = new File(dirName);
			String cDirName = dirFile.getName();
			if (cDirName.startsWith(SS3Database.tempDirectoryPrefix)) {
				cDirName = cDirName.substring(4);
			}
			String zipFile = dirFile.getParentFile().getPath() + File.separatorChar + cDirName;
			// Files are copied through a 1 KB buffer; read returns -1 at end of file, so the loop
			// copies whole files of any size, including empty ones.
			byte[] buffer = new byte[1024];
			try {
				FileOutputStream fout = new FileOutputStream(zipFile);
				ZipOutputStream zout = new ZipOutputStream(fout);
				File dir = new File(dirName);
				File[] children = dir.listFiles();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						File file = children[i];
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
				// The zip is closed before any source is deleted, so every entry is written first;
				// deletion happens only if zipping got this far.
				zout.close();
				fout.close();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						File file = children[i];
						file.delete();
					}
				}
				// File.delete removes a directory only when it is empty, which holds here only if
				// every child file delete above worked.
				dir.delete();
				if (zipFile != null) {
					String fileToDelete = zipFile + SS3Database.zipFileExtension;
					File file = new File(fileToDelete);
					if (file.exists()) {
						file.delete();
					}
				}
				return true;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", ex);
				return false;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", ioe);
			return false;
		}
	}

	/**
	 * Suggests a label one past the largest numeric excerpt id under the first group; ids 1, 3 and
	 * 2 give macro_unit_4. Text already in the field is kept instead. An empty tree or group gives
	 * an empty string. Integer.parseInt throws on an id that is not a number.
	 */
	private String getDefaultMacroUnitLabel() {
		DbNavigationPanel nav = segmentPanel.getDbNavigationPanel();
		Object root = nav.getJTree().getModel().getRoot();
		if (root == null)
			return "";
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
		String txt = macroUnitTxt.getText().trim();
		if (rootNode.getChildCount() > 0) {
			Object obj = rootNode.getChildAt(0);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
			int counter = 0;
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				DefaultMutableTreeNode fNode = (DefaultMutableTreeNode) children.nextElement();
				Excerpt excerpt = (Excerpt) fNode.getUserObject();
				int fnID = Integer.parseInt(excerpt.getID());
				counter = fnID > counter ? fnID : counter;
			}
			txt = txt.isEmpty() ? "macro_unit_" + (counter + 1) : txt;
			return txt;
		} else {
			return "";
		}
	}

	/**
	 * After the same checks as editEntry, builds a new database for the next numbered excerpt
	 * under the first tree group. It gives the database a default gloss window, picks the segment
	 * participant and registers the chosen media with the player. Then it saves the database,
	 * selects and loads the new node in the tree, and finally asks for the current annotator.
	 */
	private void enterEntry() {
		if (this.macroUnitTxt.getText().isBlank()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"Warning:  Please enter a valid name for the macro unit.");
			return;
		} else if (!videoPanel.isAtLeastOneValidVideoFileAvailable()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"Warning:  Please select at least one valid available video file.");
			return;
		} else if (!allFilesValid()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"Warning:  Please select a valid location for all files.");
			return;
		} else if (participantsPaneScrolledView.isParticipantViewListEmpty()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"<html>Warning:  You must add at least one participant to the collection before proceeding.<br><br>To do this, click the 'Add' button under the 'Participants' section of this window.</html>");
			return;
		} else if (annotatorsPaneScrolledView.isParticipantViewListEmpty()) {
			SS3Singleton.getSignStreamApplication().confirmationDialog("Macro Unit Warning",
					"<html>Warning:  You must add at least one annotator to the collection before proceeding.<br><br>To do this, click the 'Add' button under the 'Annotators' section of this window.</html>");
			return;
		}
		saveParticipantsAndAnnotatorsLibraries();
		db = null;
		Excerpt excerpt = null;
		DbNavigationPanel navigation = segmentPanel.getDbNavigationPanel();
		Object root = navigation.getJTree().getModel().getRoot();
		if (root == null)
			return;
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
		DefaultMutableTreeNode cNode = null;
		DefaultMutableTreeNode node = null;
		String excTxt = this.macroUnitTxt.getText().trim();
		// The new excerpt id is one past the largest existing id; with ids 1, 2 and 5 the new unit
		// is 6, and a blank label becomes macro_unit_6.
		if (rootNode.getChildCount() > 0) {
			Object obj = rootNode.getChildAt(0);
			node = (DefaultMutableTreeNode) obj;
			int counter = 0;
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				DefaultMutableTreeNode fNode = (DefaultMutableTreeNode) children.nextElement();
				Excerpt ex = (Excerpt) fNode.getUserObject();
				int fnID = Integer.parseInt(ex.getID());
				counter = fnID > counter ? fnID : counter;
			}
			excTxt = excTxt.length() == 0 ? "macro_unit_" + (counter + 1) : excTxt;
			excerpt = new Excerpt((counter + 1) + "", excTxt);
			cNode = new DefaultMutableTreeNode(excerpt);
			node.add(cNode);
		}
		db = new SS3Database();

		// Graph ranges are registered along with the graphs, so each graph's range is present
		// before the media ranges are added later.
		for (Graph g : graphs.values()) {
			db.addTimeRange(g.range());
			db.addGraph(g);
		}

		// A fresh database starts with a Display Time Period segment and one temporal partition
		// holding a single segment tier, which becomes its default segment and gets a new unique
		// id.
		SS3GlossWindow glsWindow = new SS3GlossWindow();
		SS3GlossWindowSegment displayTimePeriod = new SS3GlossWindowSegment();
		displayTimePeriod.setLabel("Display Time Period");
		glsWindow.setDisplayTimePeriod(displayTimePeriod);

		SS3TemporalPartition temporalPartition = new SS3TemporalPartition();
		temporalPartition.setLabel("Temporal Partition 1");

		SS3GlossWindowSegment tpSegment = new SS3GlossWindowSegment();
		tpSegment.setLabel("Segment Tier 1");
		tpSegment.setID("" + Util.getUniqueNumber());

		// With exactly one participant row it is used directly; otherwise the user picks one in
		// AnnotatorSelectionDialog, and the choice is read after setVisible returns.
		if (prtView.size() == 1) {
			tpSegment.setParticipant(prtView.get(0).getParticipant());
		} else {
			ArrayList<SS3Participant> participants = new ArrayList<>(prtView.size());
			for (ParticipantView pView : prtView)
				participants.add(pView.getParticipant());
			AnnotatorSelectionDialog annotatorSelectionDialog = new AnnotatorSelectionDialog(participants,
					getParticipantsDialog(), parentDialog);
			annotatorSelectionDialog.setLocation(250, 250);
			annotatorSelectionDialog.setVisible(true);
			SS3Participant participant = annotatorSelectionDialog.getAnnotatorSelectionPanel().getSelectedAnnotator();
			tpSegment.setParticipant(participant);
		}

		temporalPartition.addTemporalPartitionSegment(tpSegment);
		temporalPartition.setDefaultSegment(tpSegment);
		ArrayList<SS3TemporalPartition> partitions = new ArrayList<SS3TemporalPartition>();
		partitions.add(temporalPartition);
		glsWindow.setTemporalPartitions(partitions);

		db.setSS3GlossWindow(glsWindow);
		// The file name is the label plus ".xml", and the directory is the text of the group node
		// that the new excerpt was added under.
		db.setFileName(excTxt + ".xml");
		db.setDirectory(node.getUserObject().toString());
		db.setExcerpt(excerpt.getExcerpt());
		db.setExcerptObj(excerpt);
		SS3Singleton.getSS3DatabaseCollection().addSS3SDatabase(db);
		segmentPanel.updateLoadedDatabase();

		for (ParticipantView view : prtView) {
			db.addSelectedParticipant(view.getParticipant());
		}
		for (ParticipantView annot : antView) {
			db.addSelectedAnnotator(annot.getParticipant());
		}

		String prtName = "";
		if (prtView.size() > 0) {
			ParticipantView participantView = prtView.get(0);
			prtName = participantView.getParticipant().getFullName();
		}
		// Same media registration as in editEntry: close the player, then add audio and then video
		// in panel order, reusing player media with matching URIs and hiding media not marked for
		// display.
		MediaPlayer player = SS3Singleton.getMediaPlayer();
		player.close();
		db.clearAudios();
		ArrayList<AudioPanel> audioPanels = audioPanel.getAudioPanels();
		int order = 1;
		for (AudioPanel ap : audioPanels) {
			LoadedMediaFile media = ap.getMediaFile();
			if (media == null || media.getMediaFile() == null)
				continue;
			SS3MediaFile file = media.getMediaFile();
			if (file.getId() == null || file.getId().isEmpty())
				file.setId(Util.getLongUniqueNumber());
			URI uri = file.getUri();
			Audio audio = player.audio(uri).orElse(null);
			if (audio == null) {
				audio = player.addAudio(uri, order);
			}
			if (!media.isDisplay()) {
				audio.hide();
			}
			db.addAudio(audio, order);
			order++;
		}
		db.clearVideos();
		ArrayList<VideoPanel> videoPanels = videoPanel.getVideoPanels();
		order = 1;
		for (VideoPanel vp : videoPanels) {
			LoadedMediaFile media = vp.getMediaFile();
			if (media == null || media.getMediaFile() == null)
				continue;
			SS3MediaFile file = media.getMediaFile();
			if (file.getId() == null || file.getId().isEmpty())
				file.setId(Util.getLongUniqueNumber());
			URI uri = file.getUri();
			Video video = player.video(uri).orElse(null);
			if (video == null) {
				video = player.addVideo(uri, order);
			}
			if (!media.isDisplay()) {
				video.hide();
			}
			db.addVideo(video, order);
			order++;
		}
		navigation.refresh(rootNode);
		expandAll(navigation.getJTree(), new TreePath(rootNode), true);
		// The database is loaded back from the shared collection by its excerpt, so the segment
		// panel shows the entry that was just registered.
		if (cNode != null) {
			int rowToSelect = ((node.getChildCount() + cNode.getLevel()) - 1);
			segmentPanel.updateLoadedDatabase();

			SS3Database nDB = SS3Singleton.getSS3DatabaseCollection().getSS3Database(excerpt);
			segmentPanel.loadDatabase(nDB);
			segmentPanel.repaint();
			JFrame frame = segmentPanel.getParentFrame();
			if (frame != null) {
				Object uo = cNode.getUserObject();
				if (uo instanceof String) {
					frame.setTitle((String) uo);
					frame.repaint();
				}
			}
			navigation.getJTree().setSelectionRow(rowToSelect);
			navigation.getJTree().repaint();
		}
		// When a unit comes before the new one, the new unit's start and end are both set to the
		// previous unit's end time; if the previous one ends at 42.5, the new one spans 42.5 to
		// 42.5. getChildBefore returns null for the first child, so the first unit is left as is.
		DefaultMutableTreeNode bNode = (DefaultMutableTreeNode) node.getChildBefore(cNode);
		if (bNode != null) {
			Excerpt ex = (Excerpt) bNode.getUserObject();
			SS3Database ndb = SS3Singleton.getSS3DatabaseCollection().getSS3Database(ex);
			Excerpt cEx = (Excerpt) cNode.getUserObject();
			SS3Database cdb = SS3Singleton.getSS3DatabaseCollection().getSS3Database(cEx);
			cdb.setStartTime(ndb.getEndTime());
			cdb.setEndTime(ndb.getEndTime());
		}

		setMacroUnitLabel();
		updateMediaToolBarAnnotatorList();
		segmentPanel.loadDatabase(db);
		segmentPanel.update(db);
		/* important code to fully update UI and Player */
		player.preroll();
		// Same time scale formula as in editEntry: duration in seconds times frame rate times
		// timestep, taken from the first video.
		Video template = player.videos().get(0);
		int timestep = template.timestep();
		int timebase = template.timebase();
		double framerate = template.framerate();
		double duration = player.duration().as(TimeUnit.SECOND) * framerate * timestep;
		SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().setTimeScale(timebase, timestep,
				duration);

		this.segmentPanel.updateSize();

		// Unlike editEntry, both shared ranges are always rebuilt here: video as subrange "1" and
		// audio as subrange "2" of TimeRange.ABSOLUTE, each from the first item of its kind. The
		// audio range is rebuilt only if the player holds an audio.
		db.addTimeRange(TimeRange.ABSOLUTE);
		TimeRange video = player.videos().get(0).range();
		SS3Singleton.setVideoTimeRange(TimeRange.ABSOLUTE.subrange("1", "Video", video.unit(), video.offset(),
				video.duration(), video.step()));
		if (!player.audios().isEmpty()) {
			TimeRange audio = player.audios().get(0).range();
			SS3Singleton.setAudioTimeRange(TimeRange.ABSOLUTE.subrange("2", "Audio", audio.unit(), audio.offset(),
					audio.duration(), audio.step()));
		}

		db.addTimeRange(SS3Singleton.getVideoTimeRange());
		if (SS3Singleton.getAudioTimeRange() != null)
			db.addTimeRange(SS3Singleton.getAudioTimeRange());
		player.media().forEach(m -> {
			db.addTimeRange(m.range());
		});

		// Videos and audios are added again in the player's own order, numbered from 1, after the
		// panel-order pass above.
		order = 1;
		for (Video v : player.videos()) {
			db.addVideo(v, order);
			order++;
		}
		order = 1;
		for (Audio a : player.audios()) {
			db.addAudio(a, order);
			order++;
		}
		// A failed save is logged only; the zoom update and the annotator prompt below still run.
		try {
			db.save();
		} catch (Exception e) {
			e.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", e);
		}

		updateZooming();
		parentDialog.dispose();
		// The annotator choices come from the database the main segment panel holds at this point,
		// not from the list of annotator rows in this form.
		AnnotatorSelectionDialog annotatorSelectionDialog = new AnnotatorSelectionDialog(
				SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database()
						.getSelectedAnnotators(),
				annotatorsDialog, parentDialog);
		annotatorSelectionDialog.setLocation(250, 250);
		annotatorSelectionDialog.setVisible(true);
		SS3Singleton.bringAllVideosToFront();
	}

	/**
	 * Walks the tree depth first and expands or collapses each child path before its parent, so
	 * the whole subtree under the starting path ends up open or closed.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		}
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}

	/**
	 * Reads the annotators from the main segment panel's database, not from this form's db, and
	 * passes their labels in that order, with the current annotator, to the media toolbar.
	 */
	private void updateMediaToolBarAnnotatorList() {
		ArrayList<SS3Participant> selectedAnnotators = SS3Singleton.getSignStreamApplication()
				.getSignStreamSegmentPanel().getSS3Database().getSelectedAnnotators();
		ArrayList<String> annotatorStrings = new ArrayList<String>();
		for (SS3Participant annotator : selectedAnnotators) {
			annotatorStrings.add(annotator.getLabel());
		}
		SS3Singleton
				.getMediaToolBar(SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel()).updateAnnotatorList(
						annotatorStrings, SS3Singleton.getCurrentAnnotator());
	}

	/**
	 * Sets the flag that records a change made in this form; nothing here clears it again.
	 */
	public void madeChange() {
		this.didMakeChanges = true;
	}

	/**
	 * Stored under g.id(), so a graph with an id already present replaces the earlier one.
	 */
	public void addGraph(Graph g) {
		this.graphs.put(g.id(), g);
	}

	/**
	 * The lookup key is the graph id used by addGraph, whatever the parameter is called.
	 */
	public Graph getGraph(String name) {
		return graphs.get(name);
	}

	/**
	 * Removing an id that is not present leaves the map unchanged.
	 */
	public void removeGraph(String id) {
		graphs.remove(id);
	}
}
