/*
 * Keeps one shared instance of each application service in static fields for the whole program.
 * Most getters are synchronized and create their object on the first call, then return that same
 * object on every later call. The application, the registered media tool bar, the legacy coding
 * schema, the current annotator and the two time ranges are never created here: they hold whatever
 * their setters last stored, and are null until then. The setters must therefore run before any
 * code that reads these values. bringAllVideosToFront works through the shared media player.
 */
package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.common.codingSchema.CodingSchema;
import edu.bu.signstream.common.files.FilesLocation;
import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingSchemeCollection;
import edu.bu.signstream.common.util.vo.ss3.db.SS3DatabaseCollection;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationConfig;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.grepresentation.view.main.VideoControlManager;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.grepresentation.view.signbank.SignBankParser;
import edu.bu.signstream.grepresentation.view.signbank.SignBankWriter;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.gstreamer.GstMediaPlayer;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.event.KeyListener;

/**
 * Holds the application-wide services. Each one is created on first use and kept for the life of
 * the application.
 */
public class SS3Singleton {

	/**
	 * Stays null until loadSignStreamApplication runs, so DatabaseView.doubleClicked relies on the
	 * application having been loaded before any utterance is opened.
	 */
	private static SS3SignStreamApplication application = null;
	private static Manager manager = null;
	private static ApplicationStateController stateController = null;
	private static VideoControlManager videoControlManager = null;
	/**
	 * Declared as the MediaPlayer interface, but getMediaPlayer fills it only with a
	 * GstMediaPlayer.
	 */
	private static MediaPlayer mediaPlayer = null;
	private static MediaToolBar mediaToolBar = null;
	private static ErrorMessages errorMessages = null;
	private static FilesLocation filesLocation = null;
	private static LocationConfig locationConfig = null;
	private static MediaFilesLocator mediaFilesLocator = null;
	private static SignBankParser signBankParser = null;
	private static SignBankWriter signBankWriter = null;
	private static NonManuelFieldDialogs nonManuelFieldDialogs = null;
	private static GestureFieldDialogs gestureFieldDialogs = null;
	private static SS3CodingSchemeCollection codingSchemeCollection = null;
	private static SS3DatabaseCollection databaseCollection = null;
	private static CodingSchema codingSchema = null;
	private static SS3Participant currentAnnotator = null;

	/**
	 * A null video range marks that no video is loaded. getVideoTimeRange hides this behind
	 * ABSOLUTE, while getRealVideoTimeRange reports it.
	 */
	private static TimeRange videoTimeRange = null;
	private static TimeRange audioTimeRange = null;

	/**
	 * The class has only static members, so no instances are made.
	 */
	private SS3Singleton() {
	}

	public static void loadSignStreamApplication(SS3SignStreamApplication app) {
		application = app;
	}

	public static SS3SignStreamApplication getSignStreamApplication() {
		return application;
	}

	/**
	 * The null check and the creation both run under the class lock. Two threads that call this at
	 * the same moment therefore get the same Manager, not two of them.
	 */
	public static synchronized Manager getManager() {
		if (manager == null) {
			manager = new Manager();
		}
		return manager;
	}

	public static synchronized ApplicationStateController getApplicationStateController() {
		if (stateController == null) {
			stateController = new ApplicationStateController();
		}
		return stateController;
	}

	public static synchronized VideoControlManager getVideoControlManager() {
		if (videoControlManager == null) {
			videoControlManager = new VideoControlManager();
		}
		return videoControlManager;
	}

	/**
	 * Goes through getVideoControlManager, so this call creates the manager too if none exists
	 * yet.
	 */
	public static KeyListener getVideoControlKeyListener() {
		return getVideoControlManager().getKeyListener();
	}

	/**
	 * The first call builds the GStreamer-backed player, and every later caller shares it along
	 * with its list of videos.
	 */
	public static synchronized MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new GstMediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * The tool bar stored here is only the fallback of getMediaToolBar(panel); it is not created
	 * on demand and stays null until set.
	 */
	public static void setMediaToolBar(MediaToolBar toolBar) {
		mediaToolBar = toolBar;
	}

	public static MediaToolBar getMediaToolBar() {
		return mediaToolBar;
	}

	/**
	 * Prefers the tool bar shown in the given panel; with no panel (the usual call passes null)
	 * the registered tool bar is returned.
	 */
	public static MediaToolBar getMediaToolBar(SignStreamSegmentPanel panel) {
		// The chain is tested from left to right, so no call is made on a null. For example, a
		// panel whose getToolBarPanels() is null falls through to the registered tool bar, which
		// itself is null if setMediaToolBar was never called.
		if (panel != null && panel.getToolBarPanels() != null
				&& panel.getToolBarPanels().getMediaToolBar() != null) {
			return panel.getToolBarPanels().getMediaToolBar();
		}
		return mediaToolBar;
	}

	public static synchronized ErrorMessages getErrorMessages() {
		if (errorMessages == null) {
			errorMessages = new ErrorMessages();
		}
		return errorMessages;
	}

	public static synchronized FilesLocation getFilesLocation() {
		if (filesLocation == null) {
			filesLocation = new FilesLocation();
		}
		return filesLocation;
	}

	public static synchronized LocationConfig getLocationConfig() {
		if (locationConfig == null) {
			locationConfig = new LocationConfig();
		}
		return locationConfig;
	}

	public static synchronized MediaFilesLocator getMediaFilesLocator() {
		if (mediaFilesLocator == null) {
			mediaFilesLocator = new MediaFilesLocator();
		}
		return mediaFilesLocator;
	}

	public static synchronized SignBankParser getSignBankParser() {
		if (signBankParser == null) {
			signBankParser = new SignBankParser();
		}
		return signBankParser;
	}

	public static synchronized SignBankWriter getSignBankWriter() {
		if (signBankWriter == null) {
			signBankWriter = new SignBankWriter();
		}
		return signBankWriter;
	}

	public static synchronized NonManuelFieldDialogs getNonManuelFieldDialogs() {
		if (nonManuelFieldDialogs == null) {
			nonManuelFieldDialogs = new NonManuelFieldDialogs();
		}
		return nonManuelFieldDialogs;
	}

	public static synchronized GestureFieldDialogs getGestureFieldDialogs() {
		if (gestureFieldDialogs == null) {
			gestureFieldDialogs = new GestureFieldDialogs();
		}
		return gestureFieldDialogs;
	}

	public static synchronized SS3CodingSchemeCollection getSS3CodingSchemeCollection() {
		if (codingSchemeCollection == null) {
			codingSchemeCollection = new SS3CodingSchemeCollection();
		}
		return codingSchemeCollection;
	}

	public static synchronized SS3DatabaseCollection getSS3DatabaseCollection() {
		if (databaseCollection == null) {
			databaseCollection = new SS3DatabaseCollection();
		}
		return databaseCollection;
	}

	/**
	 * The legacy coding schema of the last legacy file opened.
	 */
	public static void setCodingSchema(CodingSchema schema) {
		// Nothing is checked here, so passing null clears the schema and getCodingSchema then
		// returns null.
		codingSchema = schema;
	}

	public static CodingSchema getCodingSchema() {
		return codingSchema;
	}

	/**
	 * Null until an annotator is set, so readers must allow for the case where no annotator has
	 * been chosen.
	 */
	public static void setCurrentAnnotator(SS3Participant annotator) {
		currentAnnotator = annotator;
	}

	public static SS3Participant getCurrentAnnotator() {
		return currentAnnotator;
	}

	public static void setVideoTimeRange(TimeRange range) {
		videoTimeRange = range;
	}

	/**
	 * Falls back to the absolute range while no video range has been set.
	 */
	public static TimeRange getVideoTimeRange() {
		// The fallback means callers that convert coordinates to times always receive a range,
		// even before any media is opened.
		return videoTimeRange != null ? videoTimeRange : TimeRange.ABSOLUTE;
	}

	/**
	 * The video range as set, or null while no video is loaded.
	 */
	public static TimeRange getRealVideoTimeRange() {
		return videoTimeRange;
	}

	/**
	 * Unlike the video range, the audio range has no fallback: getAudioTimeRange returns null
	 * until this has been called.
	 */
	public static void setAudioTimeRange(TimeRange range) {
		audioTimeRange = range;
	}

	public static TimeRange getAudioTimeRange() {
		return audioTimeRange;
	}

	/**
	 * Calling this creates the media player if it does not exist yet. Only videos whose
	 * displayed() is true are raised; hidden ones are skipped.
	 */
	public static void bringAllVideosToFront() {
		for (Video video : getMediaPlayer().videos()) {
			if (video.displayed()) {
				video.view().toFront();
			}
		}
	}
}
