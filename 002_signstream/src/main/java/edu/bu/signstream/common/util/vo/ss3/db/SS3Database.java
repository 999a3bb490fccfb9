package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.db.ss3.SS3Writer;
import edu.bu.signstream.common.files.FilesLocation;
import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.Reference;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldType;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldTypeImg;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.common.util.vo.ss3.note.SS3Note;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One macro unit of a collection: its media, time ranges, participants and annotators, coding
 * scheme, tracks of annotations, gloss window and notes.
 */
public class SS3Database extends SS3Element
{
	public static String tempDirectoryPrefix = "tmp_";
	public static String copyFilePrefix = "copy_";
	public static String dbFileExtension = ".ss3";
	public static String zipFileExtension = ".zip";
	public static String macroFileExtension = ".xml";

	private static final String DISTRIBUTOR = "";
	/**
	 * Field types whose group is rewritten when the local scheme is merged in createCodingScheme.
	 */
	private static final List<String> CUSTOM_TYPES = List.of(Constants.TYPE_CUSTOM_INTERVAL, Constants.TYPE_CUSTOM_POINT,
			Constants.TYPE_CUSTOM_SECTION);

	private String version = null;
	private String fileName = "";
	private String directory = "";
	// collections are saved in the default collection folder until saved elsewhere
	private String parentDirectoryPath = FilesLocation.defaultDatabaseLocation;
	private String excerpt = "";
	private String number = "";
	private Excerpt excerptObj = null;
	private String participantName = "";
	private boolean broken = false;
	private File readFromXMLFile = null;
	private DefaultMutableTreeNode dbNavigationPanelNode = null;

	private Time startTime = null;
	private Time endTime = null;

	// media keyed by their order
	private final TreeMap<Integer, Video> videos = new TreeMap<Integer, Video>();
	/**
	 * Like the videos, kept sorted by order: orders 3, 1, 2 come back as 1, 2, 3, and an order
	 * used twice keeps only the last medium.
	 */
	private final TreeMap<Integer, Audio> audios = new TreeMap<Integer, Audio>();
	private final ArrayList<Graph> graphs = new ArrayList<Graph>();
	private final ArrayList<TimeRange> timeRanges = new ArrayList<TimeRange>();
	private final HashMap<String, SS3MediaFile> mediaFiles = new HashMap<String, SS3MediaFile>();

	private ArrayList<SS3Participant> selectedParticipants = new ArrayList<SS3Participant>();
	private ArrayList<SS3Participant> selectedAnnotators = new ArrayList<SS3Participant>();
	private ArrayList<Reference> codingSchemeRef = new ArrayList<Reference>();

	// the overrides of the default coding scheme read with the macro unit
	private SS3CodingScheme localSS3CodingScheme = null;
	// the scheme the views and editors work on
	private SS3CodingScheme ss3CodingScheme = null;

	/**
	 * getTrack returns the first track with a field ID, so a second track added for the same field
	 * is never found by it.
	 */
	private final ArrayList<SS3Track> tracks = new ArrayList<SS3Track>();
	/**
	 * Starts as an empty window. Assigning the field directly skips the tracks that
	 * setSS3GlossWindow adds.
	 */
	private SS3GlossWindow glossWindow = new SS3GlossWindow();
	private final ArrayList<SS3Note> notes = new ArrayList<SS3Note>();

	private double temporalPartitionPixelInTimeFrame = 0;
	private int temporalPartitionOnScreenLocation = 0;
	private int temporalPartitionMovieTime = 0;

	public SS3Database()
	{
		super();
	}

	// -- identification ---------------------------------------------------------------------

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * The SignStream version comes from the default coding scheme; a macro unit without a
	 * version is written as the scheme's database version.
	 */
	public SS3DBProfile getProfile()
	{
		// The default coding scheme must already be set, otherwise this throws
		// NullPointerException.
		SS3CodingScheme scheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		// A macro unit read with a version keeps it; one without takes the scheme's database
		// version.
		String dbVersion = (version != null) ? version : scheme.getDbVersion();
		return new SS3DBProfile(scheme.getSignStreamVersion(), dbVersion, DISTRIBUTOR);
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * The collection folder the macro unit is saved in.
	 */
	public String getDirectory()
	{
		return directory;
	}

	public void setDirectory(String directory)
	{
		this.directory = directory;
	}

	public String getParentDirectoryPath()
	{
		return parentDirectoryPath;
	}

	public void setParentDirectoryPath(String parentDirectoryPath)
	{
		this.parentDirectoryPath = parentDirectoryPath;
	}

	public String getExcerpt()
	{
		return excerpt;
	}

	public void setExcerpt(String excerpt)
	{
		this.excerpt = excerpt;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public Excerpt getExcerptObj()
	{
		return excerptObj;
	}

	public void setExcerptObj(Excerpt excerptObj)
	{
		this.excerptObj = excerptObj;
	}

	public String getShortDescription()
	{
		// e.g. number "12" and excerpt "hello" give "12 hello".
		return number + " " + excerpt;
	}

	public void setParticipantName(String participantName)
	{
		this.participantName = participantName;
	}

	public String getParticipantName()
	{
		return participantName;
	}

	/**
	 * Marks a macro unit whose file had to be repaired when it was opened.
	 */
	public void setBroken()
	{
		// The mark is one-way; nothing here clears it.
		this.broken = true;
	}

	public boolean isBroken()
	{
		return broken;
	}

	public File getReadFromXMLFile()
	{
		return readFromXMLFile;
	}

	public void setReadFromXMLFile(File file)
	{
		this.readFromXMLFile = file;
	}

	public DefaultMutableTreeNode getDbNavigationPanelNode()
	{
		return dbNavigationPanelNode;
	}

	public void setDbNavigationPanelNode(DefaultMutableTreeNode node)
	{
		this.dbNavigationPanelNode = node;
	}

	/**
	 * True while the macro unit has no media and no annotations.
	 */
	public boolean isEmpty()
	{
		// A track counts as empty when it has no entities, so the empty tracks setSS3GlossWindow
		// adds leave the unit empty. Graphs, time ranges and notes are not checked.
		return videos.isEmpty() && audios.isEmpty() && mediaFiles.isEmpty()
				&& tracks.stream().allMatch(track -> track.getEntities().isEmpty());
	}

	/**
	 * Writes the macro unit into its collection folder; false when it could not be saved.
	 */
	public boolean save()
	{
		return new SS3Writer().writeDatabase(this);
	}

	// -- time --------------------------------------------------------------------------------

	public Time getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Time startTime)
	{
		this.startTime = startTime;
	}

	public Time getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Time endTime)
	{
		this.endTime = endTime;
	}

	/**
	 * A range with the ID of a stored range replaces it.
	 */
	public void addTimeRange(TimeRange range)
	{
		// Replacing in place keeps the range at the position where its ID was first added.
		for (int i = 0; i < timeRanges.size(); i++)
		{
			if (timeRanges.get(i).id().equals(range.id()))
			{
				timeRanges.set(i, range);
				return;
			}
		}
		timeRanges.add(range);
	}

	public TimeRange getTimeRange(String id)
	{
		for (TimeRange range : timeRanges)
		{
			if (range.id().equals(id))
			{
				return range;
			}
		}
		return null;
	}

	/**
	 * The video range ("1").
	 */
	public TimeRange getTimeRange()
	{
		return getTimeRange(TimeRange.VIDEO_ID);
	}

	public ArrayList<TimeRange> getTimeRanges()
	{
		return timeRanges;
	}

	/**
	 * The units of the stored time ranges and of the ranges of the media and graphs, each once.
	 */
	public ArrayList<TimeUnit> getTimeUnits()
	{
		// Works on a copy so the media ranges are not added to the stored list.
		ArrayList<TimeRange> ranges = new ArrayList<TimeRange>(timeRanges);
		for (Video video : videos.values())
		{
			ranges.add(video.range());
		}
		for (Audio audio : audios.values())
		{
			ranges.add(audio.range());
		}
		for (Graph graph : graphs)
		{
			ranges.add(graph.range());
		}
		ArrayList<TimeUnit> units = new ArrayList<TimeUnit>();
		for (TimeRange range : ranges)
		{
			// Media and graphs without a range are skipped.
			if (range == null)
			{
				continue;
			}
			TimeUnit unit = range.unit();
			boolean known = false;
			// Units are matched by ID, not equals, and the first one seen is kept: stored ranges
			// come first, then videos, audios and graphs.
			for (TimeUnit u : units)
			{
				if (u.id().equals(unit.id()))
				{
					known = true;
					break;
				}
			}
			if (!known)
			{
				units.add(unit);
			}
		}
		return units;
	}

	public TimeUnit getTimeUnit(String id)
	{
		// Rebuilds the unit list on every call, so a unit is found only while some range uses it.
		for (TimeUnit unit : getTimeUnits())
		{
			if (unit.id().equals(id))
			{
				return unit;
			}
		}
		return null;
	}

	/**
	 * The unit of the video range, or null when there is none.
	 */
	public TimeUnit getTimeUnit()
	{
		TimeRange range = getTimeRange();
		return (range != null) ? range.unit() : null;
	}

	// -- media -------------------------------------------------------------------------------

	/**
	 * A video added with the order of a stored video replaces it.
	 */
	public void addVideo(Video video, int order)
	{
		videos.put(order, video);
	}

	/**
	 * The videos in ascending order.
	 */
	public List<Video> getVideos()
	{
		// A copy, so changing the returned list does not change the macro unit.
		return new ArrayList<Video>(videos.values());
	}

	public void clearVideos()
	{
		videos.clear();
	}

	public void addAudio(Audio audio, int order)
	{
		audios.put(order, audio);
	}

	public List<Audio> getAudios()
	{
		// A copy, sorted by order like getVideos.
		return new ArrayList<Audio>(audios.values());
	}

	public void clearAudios()
	{
		audios.clear();
	}

	public void addGraph(Graph graph)
	{
		graphs.add(graph);
	}

	public List<Graph> getGraphs()
	{
		// Unlike videos and audios, this returns the live list.
		return graphs;
	}

	public void clearGraphs()
	{
		graphs.clear();
	}

	/**
	 * Media files are kept by ID, so a file with the ID of a stored one replaces it.
	 */
	public void addMediaFile(SS3MediaFile file)
	{
		mediaFiles.put(file.getId(), file);
	}

	public SS3MediaFile getMediaFile(String id)
	{
		return mediaFiles.get(id);
	}

	/**
	 * Returns the live map.
	 */
	public HashMap<String, SS3MediaFile> getMediaFiles()
	{
		return mediaFiles;
	}

	public ArrayList<SS3MediaFile> getMediaFilesCollection()
	{
		// A copy of the values, in HashMap order, which is unspecified.
		return new ArrayList<SS3MediaFile>(mediaFiles.values());
	}

	// -- references ----------------------------------------------------------------------------

	public ArrayList<Reference> getCodingSchemeRef()
	{
		return codingSchemeRef;
	}

	public void setCodingSchemeRef(ArrayList<Reference> references)
	{
		// Keeps the caller's list itself, so later changes to that list show here.
		this.codingSchemeRef = references;
	}

	public ArrayList<SS3Participant> getSelectedParticipants()
	{
		return selectedParticipants;
	}

	public void setSelectedParticipants(ArrayList<SS3Participant> participants)
	{
		// Keeps the caller's list itself, so later changes to that list show here.
		this.selectedParticipants = participants;
	}

	public void addSelectedParticipant(SS3Participant participant)
	{
		selectedParticipants.add(participant);
	}

	/**
	 * Returns the selected participant with the given ID, or null when none is selected.
	 */
	public SS3Participant getSelectedParticipant(String id)
	{
		return findByID(selectedParticipants, id);
	}

	public ArrayList<SS3Participant> getSelectedAnnotators()
	{
		return selectedAnnotators;
	}

	public void setSelectedAnnotators(ArrayList<SS3Participant> annotators)
	{
		// Keeps the caller's list itself, so later changes to that list show here.
		this.selectedAnnotators = annotators;
	}

	public void addSelectedAnnotator(SS3Participant annotator)
	{
		selectedAnnotators.add(annotator);
	}

	public SS3Participant getSelectedAnnotator(String id)
	{
		return findByID(selectedAnnotators, id);
	}

	private static SS3Participant findByID(ArrayList<SS3Participant> participants, String id)
	{
		for (SS3Participant participant : participants)
		{
			// When IDs repeat, the first match wins.
			if (participant.getId().equals(id))
			{
				return participant;
			}
		}
		return null;
	}

	// -- coding scheme -----------------------------------------------------------------------

	/**
	 * The coding scheme the macro unit is annotated with: the default scheme with the macro
	 * unit's own fields laid over it. It is built on first use, so fields added or changed later
	 * stay with this macro unit and do not change the default scheme.
	 */
	public SS3CodingScheme getSS3CodingScheme()
	{
		// Once this is built, getLocalSS3CodingScheme returns it instead of the overrides read
		// from the file.
		if (ss3CodingScheme == null)
		{
			ss3CodingScheme = createCodingScheme();
		}
		return ss3CodingScheme;
	}

	public void setSS3CodingScheme(SS3CodingScheme scheme)
	{
		this.ss3CodingScheme = scheme;
	}

	/**
	 * The scheme whose differences from the default scheme are saved with the macro unit: the
	 * working scheme once it exists, otherwise the overrides read with the macro unit.
	 */
	public SS3CodingScheme getLocalSS3CodingScheme()
	{
		return (ss3CodingScheme != null) ? ss3CodingScheme : localSS3CodingScheme;
	}

	public void setLocalSS3CodingScheme(SS3CodingScheme scheme)
	{
		this.localSS3CodingScheme = scheme;
	}

	private SS3CodingScheme createCodingScheme()
	{
		SS3CodingScheme def = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		SS3CodingScheme scheme = def.shallowCloneCodingScheme();
		scheme.setSignStreamVersion(def.getSignStreamVersion());
		scheme.setDbVersion(def.getDbVersion());
		scheme.setCodingSchemeRef(def.getCodingSchemeRef());
		scheme.setParticipantRef(def.getParticipantRef());
		scheme.setAuthors(def.getAuthors());
		scheme.setColor(def.getColor());
		scheme.setDefaultSegment(def.getDefaultSegment());
		scheme.setValueCollections(def.getValueCollections());
		scheme.setHandShapeTemplates(def.getHandShapeTemplates());
		scheme.setPanels(def.panels());
		scheme.setViewModes(def.viewModes());
		scheme.setDefaultViewMode(def.defaultViewMode());
		scheme.setGestureTypeObject(def.getGestureTypeObject());
		// Local fields are added after the default's properties, over what the clone holds.
		if (localSS3CodingScheme != null)
		{
			for (SS3Field field : localSS3CodingScheme.getFields().values())
			{
				// a custom field is saved with the non-manual group of its group's ID (see SS3Writer)
				if (CUSTOM_TYPES.contains(field.getType()) && Constants.VALID_GROUP_VALUES.contains(field.getGroup()))
				{
					// The generic group ID gives the generic name; any other group ID gives the
					// speech name.
					field.setGroup(field.getGroupID() == Constants.GENERIC_GROUP_ID ? Constants.GENERIC_GROUP_NAME_CAPS
							: Constants.SPEECH_GROUP_NAME_CAPS);
				}
				scheme.addField(field);
			}
		}
		// field types and images are carried over for the fields and values the scheme holds
		copyImage(def, scheme, Util.DNI_HANDSHAPE_IMAGE_ID);
		// Runs after the local fields are added, so their types and value images are copied too.
		for (SS3Field field : scheme.getFields().values())
		{
			// Types are looked up in the default scheme, so a type the default does not define
			// gives null and is skipped.
			copyFieldType(def, scheme, def.getFieldType(field.getType()));
			for (SS3FieldValue value : field.getValuesAsList())
			{
				copyImage(def, scheme, value.getIid());
			}
		}
		return scheme;
	}

	private static void copyFieldType(SS3CodingScheme from, SS3CodingScheme to, SS3FieldType type)
	{
		// Stops at types the target already has, which also ends the recursion when types contain
		// each other.
		if (type == null || to.getFieldType(type.getType()) != null)
		{
			return;
		}
		to.addFieldType(type);
		for (SS3FieldType contained : type.containsFields())
		{
			// Contained types are looked up by name in the source rather than taken from the list;
			// names it lacks give null and are skipped.
			copyFieldType(from, to, from.getFieldType(contained.getType()));
		}
	}

	private static void copyImage(SS3CodingScheme from, SS3CodingScheme to, String id)
	{
		// Values without an image ID are skipped, and an ID the source does not know adds nothing.
		if (id == null)
		{
			return;
		}
		SS3FieldTypeImg image = from.getImage(id);
		if (image != null)
		{
			to.addImage(image);
		}
	}

	// -- annotations -------------------------------------------------------------------------

	public void addTrack(SS3Track track)
	{
		tracks.add(track);
	}

	/**
	 * Returns the track of the field with the given ID, or null.
	 */
	public SS3Track getTrack(String fieldID)
	{
		for (SS3Track track : tracks)
		{
			if (track.getId().equals(fieldID))
			{
				return track;
			}
		}
		return null;
	}

	/**
	 * Returns a new track of the field holding only the entities the given segment tier lists
	 * for that field; it is empty when the tier has none.
	 */
	public SS3Track getTrack(String fieldID, SS3GlossWindowSegment segmentTier)
	{
		// The returned track is never added to the macro unit's tracks.
		SS3Track track = new SS3Track();
		track.setId(fieldID);
		SS3StatementField field = segmentTier.getSS3StatementField(fieldID);
		if (field != null)
		{
			for (SS3Entity entity : field.getSS3Entities())
			{
				track.addEntity(entity);
			}
		}
		return track;
	}

	public ArrayList<SS3Track> getTracksList()
	{
		return tracks;
	}

	public void removeTrackByFieldID(String fieldID)
	{
		// Removes every track with the ID, not just the first.
		tracks.removeIf(track -> track.getId().equals(fieldID));
	}

	public SS3GlossWindow getSS3GlossWindow()
	{
		return glossWindow;
	}

	/**
	 * Each field of the default coding scheme also gets an empty track, unless the macro unit
	 * already has one (read from its file), since the gloss window's items and the validators of
	 * the saved file look up such tracks before anything is annotated in them.
	 */
	public void setSS3GlossWindow(SS3GlossWindow window)
	{
		this.glossWindow = window;
		// Uses the default scheme's fields, not the working scheme, so a field only the macro unit
		// defines gets no track here.
		for (SS3Field field : SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme().getFields().values())
		{
			// Existing tracks are kept, and calling this again creates no duplicates.
			if (getTrack(field.getId()) == null)
			{
				SS3Track track = new SS3Track();
				track.setId(field.getId());
				tracks.add(track);
			}
		}
	}

	public void addNote(SS3Note note)
	{
		notes.add(note);
	}

	public ArrayList<SS3Note> getNotesList()
	{
		return notes;
	}

	// -- database view state -----------------------------------------------------------------

	public double getTemporalPartitionPixelInTimeFrame()
	{
		return temporalPartitionPixelInTimeFrame;
	}

	public void setTemporalPartitionPixelInTimeFrame(double value)
	{
		this.temporalPartitionPixelInTimeFrame = value;
	}

	public int getTemporalPartitionOnScreenLocation()
	{
		return temporalPartitionOnScreenLocation;
	}

	public void setTemporalPartitionOnScreenLocation(int value)
	{
		this.temporalPartitionOnScreenLocation = value;
	}

	public int getTemporalPartitionMovieTime()
	{
		return temporalPartitionMovieTime;
	}

	public void setTemporalPartitionMovieTime(int value)
	{
		this.temporalPartitionMovieTime = value;
	}
}
