/*
 * Serialises an SS3Database into the version 3.1 macro-unit XML tree and saves it inside the
 * database's collection directory. writeDatabase normalises the directory name, creates the
 * directories, removes an old macro file and hands a fresh DOM to createDatabaseDocument. That
 * method first sets the shared range and frameUnit fields, which frames() reads, and then calls
 * one builder per section, each returning an element that it appends in a fixed order. The
 * coding-scheme builder is static and writes only differences from the default scheme. Failures
 * are reported through saveFailed, which shows an error message and returns false.
 */
package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.XMLWriter;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.db.ss4.SS4Writer;
import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.Reference;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindow;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItemNote;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3StatementField;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.common.util.vo.ss3.note.SS3Note;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an SS3Database as a version 3.1 macro-unit file, the format SS3Reader reads: times are
 * frame numbers on the database's time range "1", whose frame rate is stored as
 * MOVIE_TIMESCALE / PACKET_DURATION.
 */
public class SS3Writer {

	/**
	 * Written as the DATABASE-VERSION attribute of the root element.
	 */
	public static final String DATABASE_VERSION = "3.1";

	/**
	 * Time range "1" of the database being written; createDatabaseDocument sets it before any
	 * builder runs, and frames() converts every time through it.
	 */
	private TimeRange range;
	/**
	 * Frame unit at the rate chosen in createDatabaseDocument; every S, E and MOVIE_DURATION value
	 * is counted in it.
	 */
	private TimeUnit frameUnit;

	public SS3Writer() {

	}

	/**
	 * The media library file is the one SS4Writer writes, so it is written there.
	 */
	public void saveMediaLibrary(SS3MediaLibrary library) throws Exception {
		new SS4Writer().saveMediaLibrary(library);
	}

	/**
	 * Saves the database as a macro-unit XML file inside its collection directory under the
	 * parent directory, creating both directories when missing. The directory name gets the
	 * temporary prefix and the ".ssc" extension when it lacks them, and is stored back on db; the
	 * folder is then zipped under the name without the prefix, e.g. tmp_name.ssc into name.ssc.
	 */
	public boolean writeDatabase(SS3Database db) {
		String dir = db.getDirectory();
		if (!dir.startsWith(SS3Database.tempDirectoryPrefix)) {
			dir = SS3Database.tempDirectoryPrefix + dir;
		}
		if (!dir.endsWith(".ssc")) {
			dir = dir + ".ssc";
		}
		// Storing the normalised name back makes a second call find both prefix and extension and
		// leave the name unchanged.
		db.setDirectory(dir);

		File parentDir = new File(db.getParentDirectoryPath());
		File directory = new File(parentDir, dir);
		SS3SignStreamApplication.logger.log(Level.INFO, "Saving database [" + directory + "]...");

		// File.mkdir creates one level only, so when a directory above parentDir is missing the
		// save fails here.
		if (!parentDir.exists() && !parentDir.mkdir()) {
			return saveFailed(dir, "because its parent directory could not be created.");
		}
		if (!directory.exists() && !directory.mkdir()) {
			return saveFailed(dir, "because collection directory was not created.");
		}

		File file = new File(directory, macroFileName(db.getFileName()) + SS3Database.macroFileExtension);
		// An older macro file of the same name is removed before the new one is written.
		if (file.exists()) {
			file.delete();
		}

		try {
			Document doc = XMLWriter.createNewXMLDocument(file.getPath());
			Element root = createDatabaseDocument(db, doc);
			// A false result from saveDocument becomes a failure message asking for manual
			// deletion.
			if (!XMLWriter.saveDocument(root, file.getPath())) {
				return saveFailed(dir, "Please manually delete the directory and/or file with the collection name and try again.");
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, "Collection [" + directory + "] had NOT been saved: " + ex);
			return saveFailed(dir, String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Shows a four-line error message whose last two lines are empty, and always returns false so
	 * callers can return its result directly.
	 */
	private boolean saveFailed(String collection, String reason) {
		String[] str = new String[4];
		str[0] = "Collection " + collection + " could not be saved ";
		str[1] = reason;
		str[2] = "";
		str[3] = "";
		SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
		return false;
	}

	/**
	 * The macro-unit name up to its extension, keeping letters, digits, whitespace, '-' and '+',
	 * with '#' spelled "loan" and the path separator "or", as SS4Writer names its files.
	 */
	private String macroFileName(String name) {
		// The name is cut at the first occurrence of the macro extension, or of ".xml" when that
		// is absent.
		int t = name.indexOf(SS3Database.macroFileExtension);
		if (t == -1) {
			t = name.indexOf(".xml");
		}
		if (t > -1) {
			name = name.substring(0, t);
		}
		StringBuilder sb = new StringBuilder();
		// Characters outside the kept set are dropped, e.g. "a#b_c.xml" becomes "a", "loan", "b",
		// "c", that is "aloanbc".
		for (char c : name.toCharArray()) {
			String str = String.valueOf(c);
			if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || str.equals("-") || str.equals("+")) {
				sb.append(c);
			} else if (str.equals("#")) {
				sb.append("loan");
			} else if (str.equals(File.pathSeparator)) {
				sb.append("or");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the whole SIGNSTREAM-DATABASE element of db in doc.
	 */
	public Element createDatabaseDocument(SS3Database db, Document doc) {
		// Must run before any builder below, since they all convert times through range and
		// frameUnit.
		range = db.getTimeRange("1");
		// Times are written in frames even when range "1" counts in another unit.
		double framerate = range.unit().type() == TimeUnit.Type.FRAME ? range.unit().factor() : firstVideo(db).framerate();
		frameUnit = new TimeUnit("FRAMES", "FRAMES", TimeUnit.Type.FRAME, framerate);

		Element root = doc.createElement("SIGNSTREAM-DATABASE");
		root.setAttribute("DATABASE-VERSION", DATABASE_VERSION);
		// value() writes a null version, excerpt or number as an empty attribute.
		root.setAttribute("SIGNSTREAM-VERSION", value(db.getProfile().getSignStreamVersion()));
		root.setAttribute("EXCERPT", value(db.getExcerpt()));
		root.setAttribute("EXCERPT_NUMBER", value(db.getNumber()));

		// Child order is media files, graph files, utils, references, on-screen locations and
		// local coding scheme, followed by DATABASE holding tracks, window and notes.
		root.appendChild(createMediaFilesElement(db, doc, framerate));
		root.appendChild(createGraphFilesElement(db, doc));
		root.appendChild(createUtilsElement(db, doc));
		root.appendChild(createReferencesElement(db, doc));
		root.appendChild(createOnScreenLocationsElement(db, doc));
		root.appendChild(createCodingSchemeElement(db.getLocalSS3CodingScheme(), doc));

		Element dbEl = doc.createElement("DATABASE");
		dbEl.appendChild(createTracksElement(db, doc));
		dbEl.appendChild(createWindowElement(db.getSS3GlossWindow(), doc));
		dbEl.appendChild(createNotesElement(db, doc));
		root.appendChild(dbEl);
		return root;
	}

	/**
	 * Null becomes "", anything else its toString.
	 */
	private static String value(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * True for null or "", the test that writeOpt and addAttribute use.
	 */
	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Optional attributes are left out when empty; SS3Reader reads a missing attribute as "".
	 */
	private static void writeOpt(Element el, String attr, String value) {
		if (!isEmpty(value)) {
			el.setAttribute(attr, value);
		}
	}

	/**
	 * Flags are written as "T" or "F".
	 */
	private static String bool(boolean value) {
		return value ? "T" : "F";
	}

	/**
	 * Rounds twice to the nearest unit: first onto range "1", then from that time into whole
	 * frames of frameUnit.
	 */
	private long frames(Time time) {
		return time.in(range, Rounding.NEAREST).as(frameUnit, Rounding.NEAREST);
	}

	/**
	 * S and E in frames. An item that only has a start, such as entered text, gets E = S.
	 */
	private void writeTimes(Element el, Time start, Time end) {
		el.setAttribute("S", String.valueOf(frames(start)));
		el.setAttribute("E", String.valueOf(frames(end != null ? end : start)));
	}

	private Video firstVideo(SS3Database db) {
		// The video with the lowest order; with no videos orElseThrow throws
		// NoSuchElementException.
		return db.getVideos().stream().min(Comparator.comparingInt(Video::order)).orElseThrow();
	}

	/**
	 * The frame rate as the fraction with the smallest denominator that gives it back, for
	 * example 30000/1001 for 29.97 frames per second and 25/1 for 25.
	 */
	private static long[] timescale(double framerate) {
		// Tries each denominator from 1 to 100000 and returns the first whose rounded numerator
		// reproduces the rate within 1e-9. For 25 it stops at d = 1 with 25/1. For 30000.0/1001 no
		// smaller denominator comes close enough, so it stops at d = 1001 with n = 30000.
		for (long d = 1; d <= 100000; d++) {
			long n = Math.round(framerate * d);
			if (Math.abs((double) n / d - framerate) < 1e-9) {
				return new long[] { n, d };
			}
		}
		// Without an exact match, the rate is rounded to a multiple of 1/100000.
		return new long[] { Math.round(framerate * 100000), 100000 };
	}

	/**
	 * Only videos are written: SS3Reader opens every MEDIA-FILE as a video.
	 */
	private Element createMediaFilesElement(SS3Database db, Document doc, double framerate) {
		Element root = doc.createElement("MEDIA-FILES");
		// Element 0 is written as MOVIE_TIMESCALE and element 1 as PACKET_DURATION, so dividing
		// the first by the second gives frames per second.
		long[] timescale = timescale(framerate);
		root.setAttribute("MOVIE_TIMESCALE", String.valueOf(timescale[0]));
		root.setAttribute("PACKET_DURATION", String.valueOf(timescale[1]));
		// The length of range "1", in whole frames.
		root.setAttribute("MOVIE_DURATION", String.valueOf(range.duration().as(frameUnit, Rounding.NEAREST)));

		// Videos are written in ascending order, and each one's order serves as both its ID and
		// its ORDER.
		List<Video> videos = db.getVideos().stream().sorted(Comparator.comparingInt(Video::order)).collect(Collectors.toList());
		for (Video video : videos) {
			Element mEl = doc.createElement("MEDIA-FILE");
			mEl.setAttribute("ID", String.valueOf(video.order()));
			mEl.setAttribute("ORDER", String.valueOf(video.order()));
			// Paths.get(URI) accepts only URIs of an installed file system provider and throws for
			// other schemes.
			mEl.setAttribute("PATH", Paths.get(video.uri()).toString());
			root.appendChild(mEl);
		}
		return root;
	}

	private Element createGraphFilesElement(SS3Database db, Document doc) {
		Element root = doc.createElement("GRAPH-FILES");
		// One GRAPH-FILE per graph, in the order getGraphs returns them.
		for (Graph graph : db.getGraphs()) {
			Element gEl = doc.createElement("GRAPH-FILE");
			gEl.setAttribute("ID", graph.id());
			gEl.setAttribute("NAME", graph.name());
			gEl.setAttribute("PATH", Paths.get(graph.uri()).toString());
			root.appendChild(gEl);
		}
		return root;
	}

	private Element createUtilsElement(SS3Database db, Document doc) {
		Element root = doc.createElement("UTILS");
		root.setAttribute("TP_PIXEL_IN_TIME_FRAME", String.valueOf(db.getTemporalPartitionPixelInTimeFrame()));
		root.setAttribute("TP_ONSCREEN_LOCATION", String.valueOf(db.getTemporalPartitionOnScreenLocation()));
		root.setAttribute("TP_MOVIE_TIME", String.valueOf(db.getTemporalPartitionMovieTime()));
		return root;
	}

	/**
	 * Participants are written with their whole description, so that the collection carries them
	 * to a library that does not know them yet.
	 */
	private Element createReferencesElement(SS3Database db, Document doc) {
		Element root = doc.createElement("REFERENCES");

		Element csEl = doc.createElement("CODING-SCHEMES");
		// Coding-scheme references are written with null parts as empty attributes.
		for (Reference ref : db.getCodingSchemeRef()) {
			Element rEl = doc.createElement("REF");
			rEl.setAttribute("ID", value(ref.getId()));
			rEl.setAttribute("FILE_NAME", value(ref.getFileName()));
			rEl.setAttribute("SIGNATURE", value(ref.getSignature()));
			csEl.appendChild(rEl);
		}
		root.appendChild(csEl);

		Element pEl = doc.createElement("PARTICIPANTS");
		for (SS3Participant participant : db.getSelectedParticipants()) {
			Element rEl = doc.createElement("REF");
			rEl.setAttribute("ID", value(participant.getId()));
			rEl.setAttribute("LABEL", value(participant.getLabel()));
			rEl.setAttribute("FULL_NAME", value(participant.getFullName()));
			rEl.setAttribute("DOMINANT_HAND", value(participant.getDominantHand()));
			rEl.setAttribute("GENDER", value(participant.getGender()));
			rEl.setAttribute("NATIVE_LANGUAGE", value(participant.getNativeLanguage()));
			rEl.setAttribute("BACKGROUND", value(participant.getBackground()));
			rEl.setAttribute("COMMENTS", value(participant.getComments()));
			rEl.setAttribute("PARENT_INFO", value(participant.getParentsInfo()));
			rEl.setAttribute("YEAR_OF_BIRTH", value(participant.getYearOfBirth()));
			// The graph file ID is the only participant attribute that is left out when empty.
			writeOpt(rEl, "GRAPH_FILE_ID", participant.getGraphFileID());
			pEl.appendChild(rEl);
		}
		root.appendChild(pEl);

		Element aEl = doc.createElement("ANNOTATORS");
		// Annotators carry only their ID and label, unlike participants.
		for (SS3Participant annotator : db.getSelectedAnnotators()) {
			Element rEl = doc.createElement("REF");
			rEl.setAttribute("ID", value(annotator.getId()));
			rEl.setAttribute("LABEL", value(annotator.getLabel()));
			aEl.appendChild(rEl);
		}
		root.appendChild(aEl);
		return root;
	}

	private Element createOnScreenLocationsElement(SS3Database db, Document doc) {
		Element root = doc.createElement("MEDIA_FILES_ON_SCREEN_LOCATION");
		HashMap<String, Point> locations = db.getVideoOnScreenLocations();
		// A null location map gives an empty element; entries come out in HashMap iteration order,
		// which is not fixed.
		if (locations != null) {
			for (Map.Entry<String, Point> entry : locations.entrySet()) {
				Element mEl = doc.createElement("MEDIA-FILE");
				mEl.setAttribute("FILE_NAME", entry.getKey());
				mEl.setAttribute("LOCATION_X", String.valueOf(entry.getValue().x));
				mEl.setAttribute("LOCATION_Y", String.valueOf(entry.getValue().y));
				root.appendChild(mEl);
			}
		}
		return root;
	}

	/**
	 * Writes a local coding scheme as its differences from the default coding scheme, which is
	 * what SS3Reader applies to copies of the default fields: fields equal to their default are
	 * left out, an attribute is written only where it differs, and default values missing from
	 * the local field are written as deleted.
	 */
	public static Element createCodingSchemeElement(SS3CodingScheme localScheme, Document doc) {
		Element root = doc.createElement("LOCAL-CODING-SCHEME");
		// A null local scheme gives an empty element without FIELDS.
		if (localScheme == null) {
			return root;
		}
		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		Element fieldsEl = doc.createElement("FIELDS");
		root.appendChild(fieldsEl);

		// IDs are compared as strings, so "10" sorts before "2".
		List<SS3Field> fields = localScheme.getFields().values().stream()
				.sorted(Comparator.comparing(SS3Field::getId)).collect(Collectors.toList());
		for (SS3Field field : fields) {
			SS3Field defField = defScheme.getField(field.getId());
			// A field that SS3Field.equals finds equal to its default is skipped entirely; a field
			// with no default is never skipped, since it cannot equal null.
			if (field.equals(defField)) {
				continue;
			}
			Element fieldEl = doc.createElement("FIELD");
			fieldEl.setAttribute("ID", field.getId());
			// Without a default, DELETED appears only as "T". With one, it appears only when the
			// flag differs: a default that is not deleted and a deleted local field give "T", and
			// the reverse gives "F".
			if (defField == null ? field.isDeleted() : field.isDeleted() != defField.isDeleted()) {
				fieldEl.setAttribute("DELETED", bool(field.isDeleted()));
			}

			Element attrsEl = doc.createElement("FIELD-ATTRIBUTES");
			// With no default field each def argument is null, so every non-empty local attribute
			// is written.
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "NAME", field.getName(), defField == null ? null : defField.getName());
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "LABEL", field.getLabel(), defField == null ? null : defField.getLabel());
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "PREFIX", field.getPrefix(), defField == null ? null : defField.getPrefix());
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "COLOR", hex(field.getColor()), defField == null ? null : hex(defField.getColor()));
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "TYPE", field.getType(), defField == null ? null : defField.getType());
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "ALIGNMENT", alignment(field), defField == null ? null : alignment(defField));
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "GROUP", group(field), defField == null ? null : group(defField));
			// ORDER is never empty, so it is written whenever there is no default or the number
			// differs.
			addAttribute(attrsEl, "FIELD-ATTRIBUTE", "ORDER", String.valueOf(field.getOrder()), defField == null ? null : String.valueOf(defField.getOrder()));
			if (attrsEl.hasChildNodes()) {
				fieldEl.appendChild(attrsEl);
			}

			Element valuesEl = doc.createElement("FIELD-VALUES");
			for (SS3FieldValue val : sortedValues(field)) {
				// Values are matched to the default field by ID; a value missing from the default
				// is written with all its non-empty attributes.
				SS3FieldValue defVal = defField == null ? null : defField.getFieldValue(val.getId());
				if (val.equals(defVal)) {
					continue;
				}
				Element valEl = doc.createElement("FIELD-VALUE");
				valEl.setAttribute("ID", val.getId());
				Element valAttrsEl = doc.createElement("FIELD-VALUE-ATTRIBUTES");
				addAttribute(valAttrsEl, "FIELD-VALUE-ATTRIBUTE", "NAME", val.getName(), defVal == null ? null : defVal.getName());
				addAttribute(valAttrsEl, "FIELD-VALUE-ATTRIBUTE", "LABEL", val.getLabel(), defVal == null ? null : defVal.getLabel());
				addAttribute(valAttrsEl, "FIELD-VALUE-ATTRIBUTE", "TYPE", val.getType(), defVal == null ? null : defVal.getType());
				addAttribute(valAttrsEl, "FIELD-VALUE-ATTRIBUTE", "IID", val.getIid(), defVal == null ? null : defVal.getIid());
				if (valAttrsEl.hasChildNodes()) {
					valEl.appendChild(valAttrsEl);
				}
				valuesEl.appendChild(valEl);
			}
			if (defField != null) {
				// A default value that has no local value of the same ID is written as an ID with
				// DELETED="T" and no attributes.
				for (SS3FieldValue defVal : sortedValues(defField)) {
					if (field.getFieldValue(defVal.getId()) == null) {
						Element valEl = doc.createElement("FIELD-VALUE");
						valEl.setAttribute("ID", defVal.getId());
						valEl.setAttribute("DELETED", "T");
						valuesEl.appendChild(valEl);
					}
				}
			}
			// Empty FIELD-VALUES and FIELD-ATTRIBUTES containers are not appended.
			if (valuesEl.hasChildNodes()) {
				fieldEl.appendChild(valuesEl);
			}
			fieldsEl.appendChild(fieldEl);
		}
		return root;
	}

	/**
	 * One element per attribute, written when the local value is not empty and differs from the
	 * default one; an empty local value cannot clear a default.
	 */
	private static void addAttribute(Element parent, String tag, String attr, String local, String def) {
		// A null default never equals local, so any non-empty value is written. For example, local
		// "hn" against default "hn" writes nothing, local "hx" writes hx, and local "" writes
		// nothing.
		if (!isEmpty(local) && !local.equals(def)) {
			Element el = parent.getOwnerDocument().createElement(tag);
			el.setAttribute(attr, local);
			parent.appendChild(el);
		}
	}

	private static String hex(Color color) {
		// A null color gives null, which addAttribute treats as empty.
		return color == null ? null : Util.color2HexString(color);
	}

	private static String alignment(SS3Field field) {
		// The alignment's enum name, or null when unset.
		return field.getAlignment() == null ? null : field.getAlignment().name();
	}

	/**
	 * The group as the 3.1 format holds it, which knows only the non-manual groups: the Speech or
	 * Generic group of a custom field is written as the non-manual group of the same group ID.
	 */
	private static String group(SS3Field field) {
		// Index 0 for the Speech name and 1 for the Generic name select entries 0 and 1 of
		// VALID_GROUP_VALUES; any other group, including null, gives -1 and is written unchanged.
		int custom = List.of(Constants.SPEECH_GROUP_NAME_CAPS, Constants.GENERIC_GROUP_NAME_CAPS).indexOf(field.getGroup());
		return custom < 0 ? field.getGroup() : Constants.VALID_GROUP_VALUES.get(custom);
	}

	/**
	 * Values sorted by string ID, so output order does not depend on map order.
	 */
	private static List<SS3FieldValue> sortedValues(SS3Field field) {
		return field.getValues().values().stream()
				.sorted(Comparator.comparing(SS3FieldValue::getId)).collect(Collectors.toList());
	}

	private Element createTracksElement(SS3Database db, Document doc) {
		Element root = doc.createElement("TRACKS");
		// Each track becomes a TRACK keyed by its ID as FID, with its entities first and the
		// optional event lists after.
		for (SS3Track track : db.getTracksList()) {
			String fid = track.getId();
			Element tEl = doc.createElement("TRACK");
			tEl.setAttribute("FID", fid);

			for (SS3Entity entity : track.getEntities()) {
				tEl.appendChild(createEntityElement(fid, entity, doc));
			}

			// NON_COMPLETE_EVENTS is written only when the track has such events; SF and EF record
			// whether each end time is final.
			if (!track.getNonCompleteEvents().isEmpty()) {
				Element ncEl = doc.createElement("NON_COMPLETE_EVENTS");
				for (SS3Item item : track.getNonCompleteEvents()) {
					Element iEl = doc.createElement("ITEM");
					writeTimes(iEl, item.getStartTimeInfo(), item.getEndTimeInfo());
					iEl.setAttribute("SF", bool(item.isStartTimeFinal()));
					iEl.setAttribute("EF", bool(item.isEndTimeFinal()));
					writeOpt(iEl, "COMP_START_ENTITY_ID", item.getStartCompoundEntityID());
					writeOpt(iEl, "COMP_END_ENTITY_ID", item.getEndCompoundEntityID());
					if (!isEmpty(item.getText())) {
						iEl.appendChild(doc.createTextNode(item.getText()));
					}
					ncEl.appendChild(iEl);
				}
				tEl.appendChild(ncEl);
			}

			// Entered text always gets a text node, empty when the text is null, whereas other
			// items add one only for non-empty text.
			if (!track.getEnteredTextEvents().isEmpty()) {
				Element etEl = doc.createElement("ENTERED_TEXT");
				for (SS3Item item : track.getEnteredTextEvents()) {
					Element iEl = doc.createElement("ITEM");
					writeTimes(iEl, item.getStartTimeInfo(), item.getEndTimeInfo());
					iEl.appendChild(doc.createTextNode(value(item.getText())));
					etEl.appendChild(iEl);
				}
				tEl.appendChild(etEl);
			}
			root.appendChild(tEl);
		}
		return root;
	}

	private Element createEntityElement(String fid, SS3Entity entity, Document doc) {
		Element eEl = doc.createElement("ENTITY");
		eEl.setAttribute("ID", entity.getID());
		writeOpt(eEl, "REF_ENTITY_ID", entity.getRefEntityId());
		writeOpt(eEl, "REF", entity.getReference());
		writeOpt(eEl, "COMP_START_ENTITY_ID", entity.getStartCompoundEntityID());
		writeOpt(eEl, "COMP_END_ENTITY_ID", entity.getEndCompoundEntityID());
		// The three lock flags are written for every entity, whatever its track.
		eEl.setAttribute("LOCKED_DOM_NDOM_ALIGNMENT", bool(entity.isLockedDomNdomAlignments()));
		eEl.setAttribute("LOCKED_GLOSS_PHON_ALIGNMENT", bool(entity.isLockedGlossPhoneAlignments()));
		eEl.setAttribute("LOCKED_GESTURE_PHON_ALIGNMENT", bool(entity.isLockedGesturePhoneAlignments()));

		// Only dominant and non-dominant gloss or gesture tracks get dependent IDs and PROPERTIES;
		// entities of other tracks stop at the common attributes.
		if (fid.equals(Util.DOM_GLOSS_FIELD_ID) || fid.equals(Util.NDOM_GLOSS_FIELD_ID)) {
			// The dependent gloss is written under both names the validators compare.
			writeOpt(eEl, "DEPENDENT_GLOSS_ID", entity.getDependentGlossEntityID());
			writeOpt(eEl, "CORRESPONDING_GLOSS_ENTITY_ID", entity.getDependentGlossEntityID());
			writeOpt(eEl, "DEPENDENT_HAND_ID", entity.getDependentHandEntityID());
			writeOpt(eEl, "DEPENDENT_HAND_SHAPE_ID", entity.getDependentHandShapeEntityID());
			writeOpt(eEl, "DEPENDENT_LOCATION_ID", entity.getDependentLocationEntityID());
			writeOpt(eEl, "DEPENDENT_SIGN_TYPE_ID", entity.getDependentSignTypeEntityID());
			GlossEntityProperties properties = entity.getGlossEntityProperties();
			if (properties != null) {
				// The marked number of hands goes on the entity itself, and the rest of the
				// properties go on a PROPERTIES child.
				eEl.setAttribute("MARKED_NUMBER_OF_HANDS", value(properties.getMarkedNumberOfHands()));
				Element pEl = doc.createElement("PROPERTIES");
				// The sign type is written by its enum name, or "" when unset.
				pEl.setAttribute("SIGN", properties.getSignType() == null ? "" : properties.getSignType().name());
				pEl.setAttribute("NAME_SIGN", value(properties.getNameSign()));
				pEl.setAttribute("PASSIVE_BASE_ARM", value(properties.getPassiveBaseArm()));
				pEl.setAttribute("NO_OF_HANDS", value(properties.getNumberOfHands()));
				pEl.setAttribute("TWOHANDED_HANDSHAPES", value(properties.getTwoHandedHandshapesClassification()));
				pEl.setAttribute("START_END_HANDSHAPES", value(properties.getStartEndHandshape()));
				pEl.setAttribute("NDOM_HAND_START_END_HANDSHAPE", value(properties.getStartEndHandshapeNdomHand()));
				pEl.setAttribute("DOM_HAND_START_END_HANDSHAPE", value(properties.getStartEndHandshapeDomHand()));
				eEl.appendChild(pEl);
			}
		} else if (fid.equals(Util.DOM_GESTURE_FIELD_ID) || fid.equals(Util.NDOM_GESTURE_FIELD_ID)) {
			writeOpt(eEl, "DEPENDENT_GESTURE_ID", entity.getDependentGestureEntityID());
			// As in the gloss branch, one ID is written under two attribute names.
			writeOpt(eEl, "CORRESPONDING_GESTURE_ENTITY_ID", entity.getDependentGestureEntityID());
			writeOpt(eEl, "DEPENDENT_APEX_ID", entity.getDependentApexEntityID());
			writeOpt(eEl, "DEPENDENT_HAND_ID", entity.getDependentHandEntityID());
			writeOpt(eEl, "DEPENDENT_HAND_SHAPE_ID", entity.getDependentHandShapeEntityID());
			writeOpt(eEl, "DEPENDENT_ORIENTATION_ID", entity.getDependentOrientationEntityID());
			writeOpt(eEl, "DEPENDENT_LOCATION_ID", entity.getDependentLocationEntityID());
			// SS3Reader keeps the gesture type entity as the entity's sign type entity.
			writeOpt(eEl, "DEPENDENT_GESTURE_TYPE_ID", entity.getDependentSignTypeEntityID());
			// INCOMPLETE is written for every gesture entity, whether or not it has properties.
			eEl.setAttribute("INCOMPLETE", bool(entity.isIncompleteGesture()));
			GestureEntityProperties properties = entity.getGestureEntityProperties();
			if (properties != null) {
				writeOpt(eEl, "DOMINANCE", properties.getDominamtHand());
				eEl.setAttribute("MARKED_NUMBER_OF_HANDS", value(properties.getMarkedNumberOfHands()));
				Element pEl = doc.createElement("PROPERTIES");
				pEl.setAttribute("SIGN", properties.getSignType() == null ? "" : properties.getSignType().name());
				pEl.setAttribute("NAME_SIGN", value(properties.getNameSign()));
				pEl.setAttribute("PASSIVE_BASE_ARM", value(properties.getPassiveBaseArm()));
				pEl.setAttribute("NO_OF_HANDS", value(properties.getNumberOfHands()));
				pEl.setAttribute("TWOHANDED_HANDSHAPES", value(properties.getTwoHandedHandshapesClassification()));
				pEl.setAttribute("START_END_HANDSHAPES", value(properties.getStartEndHandshape()));
				pEl.setAttribute("NDOM_HAND_START_END_HANDSHAPE", value(properties.getStartEndHandshapeNdomHand()));
				pEl.setAttribute("DOM_HAND_START_END_HANDSHAPE", value(properties.getStartEndHandshapeDomHand()));
				eEl.appendChild(pEl);
			}
		}

		// The refs container is always appended, left empty when the entity has no parent IDs.
		Element refsEl = doc.createElement("SEGMENT-TIER-UTTERANCE-REFS");
		if (entity.getParentEntityIDs() != null) {
			for (String parentID : entity.getParentEntityIDs()) {
				Element rEl = doc.createElement("REF");
				rEl.setAttribute("SEGMENT-TIER-UTTERANCE_ID", parentID);
				refsEl.appendChild(rEl);
			}
		}
		eEl.appendChild(refsEl);

		// ORDER numbers items 1, 2, 3 in list position, regardless of any order the items hold.
		int order = 1;
		for (SS3Item item : entity.getItemsAsList()) {
			Element iEl = doc.createElement("ITEM");
			iEl.setAttribute("VID", value(item.getId()));
			writeOpt(iEl, "IID", item.getImageID());
			if (item.isTextOnly()) {
				iEl.setAttribute("TEXT_ONLY", "T");
			}
			// LOCATION_TYPE_ID is written only together with a non-empty region ID.
			if (!isEmpty(item.getLocationRegionID())) {
				iEl.setAttribute("LOCATION_REGION_ID", item.getLocationRegionID());
				iEl.setAttribute("LOCATION_TYPE_ID", String.valueOf(item.getLocationTypeID()));
			}
			writeOpt(iEl, "NOTE_ID", item.getNoteID());
			writeTimes(iEl, item.getStartTimeInfo(), item.getEndTimeInfo());
			iEl.setAttribute("ORDER", String.valueOf(order++));
			if (!isEmpty(item.getText())) {
				iEl.appendChild(doc.createTextNode(item.getText()));
			}
			eEl.appendChild(iEl);
		}
		return eEl;
	}

	private Element createWindowElement(SS3GlossWindow window, Document doc) {
		Element root = doc.createElement("WINDOW");
		SS4Util.writeRefs(root, "VISIBLE", "FIELD", window.getPermanentFieldIDs().stream());

		Element dtpEl = doc.createElement("DISPLAY-TIME-PERIOD");
		// A null display time period gives an empty DISPLAY-TIME-PERIOD element.
		if (window.getDisplayTimePeriod() != null) {
			for (SS3GlossWindowItem item : window.getDisplayTimePeriod().getSS3GlossWindowItems()) {
				dtpEl.appendChild(createUtteranceElement(item, doc));
			}
		}
		root.appendChild(dtpEl);

		Element tpsEl = doc.createElement("TEMPORAL-PARTITIONS");
		// Each partition becomes a TEMPORAL-PARTITION containing one SEGMENT-TIER per segment.
		for (SS3TemporalPartition partition : window.getTemporalPartitions()) {
			Element tpEl = doc.createElement("TEMPORAL-PARTITION");
			tpEl.setAttribute("ID", value(partition.getID()));
			tpEl.setAttribute("LABEL", value(partition.getLabel()));
			for (SS3GlossWindowSegment segment : partition.getTemporalPartitionSegments()) {
				tpEl.appendChild(createSegmentTierElement(partition, segment, doc));
			}
			tpsEl.appendChild(tpEl);
		}
		root.appendChild(tpsEl);
		return root;
	}

	/**
	 * Statement fields are written on the tier only. SS3Reader collects the STATEMENT-FIELD
	 * elements of a tier at any depth, so copies under its utterances would be merged into the
	 * tier's fields a second time.
	 */
	private Element createSegmentTierElement(SS3TemporalPartition partition, SS3GlossWindowSegment segment, Document doc) {
		Element sEl = doc.createElement("SEGMENT-TIER");
		sEl.setAttribute("ID", value(segment.getID()));
		sEl.setAttribute("LABEL", value(segment.getLabel()));
		// A segment without a participant gets an empty PARTICIPANT_ID.
		sEl.setAttribute("PARTICIPANT_ID", segment.getParticipant() != null ? value(segment.getParticipant().getId()) : "");
		// Compares by identity, so only the very segment object the partition holds as default is
		// marked "T".
		sEl.setAttribute("IS_DEFAULT", bool(segment == partition.getDefaultSegment()));
		writeOpt(sEl, "INDEX_FIELD_ID", segment.getIndexFieldID());
		SS3GlossWindowItemNote note = segment.getNote();
		// NOTE is written only when the segment has a note with non-empty text.
		if (note != null) {
			writeOpt(sEl, "NOTE", note.getNote());
		}
		SS4Util.writeRefs(sEl, "VISIBLE", "FIELD", segment.getPermanentFieldIDs().stream());
		SS4Util.writeRefs(sEl, "VISIBLE", "PANEL", segment.getVisiblePanelIDs().stream());

		for (SS3StatementField field : segment.getStatementFields()) {
			Element fEl = doc.createElement("STATEMENT-FIELD");
			fEl.setAttribute("FIELD-ID", field.getId());
			// Entity IDs are joined with ", ", e.g. "12, 15"; a field without entities gets an
			// empty attribute.
			fEl.setAttribute("ENTITY-IDS", field.getSS3Entities().stream().map(SS3Entity::getID).collect(Collectors.joining(", ")));
			if (field.getColor() != null) {
				// Masking drops the alpha byte and writes the RGB as a decimal, e.g. opaque red
				// 0xFFFF0000 becomes 0xFF0000, written as 16711680.
				fEl.setAttribute("COLOR", String.valueOf(field.getColor().getRGB() & 0xFFFFFF));
			}
			sEl.appendChild(fEl);
		}

		for (SS3GlossWindowItem item : segment.getSS3GlossWindowItems()) {
			// synchronize() runs on each tier utterance before it is written; utterances of the
			// display time period are written without it.
			item.synchronize();
			sEl.appendChild(createUtteranceElement(item, doc));
		}
		return sEl;
	}

	private Element createUtteranceElement(SS3GlossWindowItem item, Document doc) {
		Element uEl = doc.createElement("SEGMENT-TIER-UTTERANCE");
		uEl.setAttribute("ID", value(item.getId()));
		uEl.setAttribute("LABEL", value(item.getLabel()));
		writeTimes(uEl, item.getStartTimeInfo(), item.getEndTimeInfo());
		// VISIBLE refs are added only when the utterance has visible field IDs.
		if (!item.getPermanentVisibleFieldIDs().isEmpty()) {
			SS4Util.writeRefs(uEl, "VISIBLE", "FIELD", item.getPermanentVisibleFieldIDs().stream());
		}
		return uEl;
	}

	private Element createNotesElement(SS3Database db, Document doc) {
		Element root = doc.createElement("NOTES");
		// Subject and body are child text elements rather than attributes, with null written as
		// empty text.
		for (SS3Note note : db.getNotesList()) {
			Element nEl = doc.createElement("NOTE");
			nEl.setAttribute("ID", value(note.getID()));
			nEl.setAttribute("CODER-ID", value(note.getCoderID()));
			nEl.setAttribute("TIME_CREATED", value(note.getTimeCreated()));
			nEl.setAttribute("TIME_UPDATED", value(note.getTimeUpdated()));
			Element subjectEl = doc.createElement("SUBJECT");
			subjectEl.appendChild(doc.createTextNode(value(note.getSubject())));
			nEl.appendChild(subjectEl);
			Element bodyEl = doc.createElement("BODY");
			bodyEl.appendChild(doc.createTextNode(value(note.getBody())));
			nEl.appendChild(bodyEl);
			root.appendChild(nEl);
		}
		return root;
	}
}
