/*
 * Turns SignStream XML files into in-memory models: readDatabase builds an SS3Database from a
 * database file, and the two coding-scheme readers build an SS3CodingScheme. Each entry point
 * parses the file with DOM and hands sections of the tree to private helpers that create tracks,
 * entities, items, gloss-window tiers, notes, fields and location settings. Database reading needs
 * a fixed order: parseMedia registers time range "1", which parseTime uses for every interval, and
 * tracks are added to the database before the gloss window resolves entity IDs through them.
 * Several helpers also write into application-wide state reached through SS3Singleton and
 * IPAKeyboard.
 */
package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.UtilityFilesXMLWriter;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.Author;
import edu.bu.signstream.common.util.vo.ss3.Reference;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.Panel;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldType;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldTypeImg;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ValueCollection;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ValueCollections;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeItem;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapePalette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeTemplate;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.handShapes.CSHandShapeTemplates;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindow;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItemNote;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Selection;
import edu.bu.signstream.common.util.vo.ss3.db.SS3StatementField;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.common.util.vo.ss3.note.SS3Note;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEntityProperties;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureCategory;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureType;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeCategoryObject;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.IPAKeyboard;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationConfig;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationImage;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.fields.nonManualField.GlossEntityProperties;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.signbank.SignBankCollection;
import edu.bu.signstream.grepresentation.view.signbank.SignBankOccurrence;
import edu.bu.signstream.media.VideoInfo;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields; every helper works on its arguments, on the database or scheme being built, and
 * on application-wide objects reached through SS3Singleton, so the result of a call depends on
 * that shared state too.
 */
public class SS3Reader {

	public SS3Reader() {

	}

	/**
	 * Builds the interval for one timed element from its S and E attributes, rounding each to the
	 * nearest whole unit, so S="12.6" and E="40.2" give 13 to 40 on time range "1". S must be
	 * present and numeric, or Double.parseDouble throws and the exception travels up to the
	 * caller; a missing E falls back to the literal in the code.
	 */
	private Interval parseTime(SS3Database db, Element el) {
		long start = Math.round(Double.parseDouble(el.getAttribute("S")));
		long end = Math.round(Double.parseDouble(el.hasAttribute("E") ? el.getAttribute("E") : "999999999999999"));
		
		// Range "1" is the one parseMedia registers, so this helper only works once parseMedia has
		// run on the same database; both ends are counted in that range's own unit, which
		// parseMedia makes a frame unit.
		TimeRange range = db.getTimeRange("1");
		TimeUnit unit = range.unit();
		return range.time(start, unit).to(range.time(end, unit));
	}
	
	/**
	 * Reads the MEDIA-FILES section: its timing attributes set the shared video time scale and
	 * define time range "1", then every MEDIA-FILE becomes a VideoInfo registered on the database
	 * under its ORDER value.
	 */
	private void parseMedia(SS3Database db, Element el) {
		
		Element mediasEl = (Element) el.getElementsByTagName("MEDIA-FILES").item(0);
		// The element list comes from SS4Util, while the timing attributes below are read from the
		// first MEDIA-FILES element found anywhere under the database element.
		ArrayList<Element> medias = SS4Util.readChildListOrdered(el, "MEDIA-FILES", "MEDIA-FILE")
									       .collect(Collectors.toCollection(ArrayList::new));
		
		
		// With no MOVIE_TIMESCALE the rate below is 0 divided by 1, i.e. 0, and with no
		// PACKET_DURATION the divisor is 1; an explicit PACKET_DURATION of 0 is not guarded and
		// yields an infinite or NaN rate.
		Long timebase = SS4Util.readLongOpt(mediasEl, "MOVIE_TIMESCALE").orElse(0l);
		Long timestep = SS4Util.readLongOpt(mediasEl, "PACKET_DURATION").orElse(1l);
		// The frame rate is timescale units per packet: MOVIE_TIMESCALE 600 with PACKET_DURATION
		// 20 gives 30.0.
		double framerate = (double)timebase / timestep;
		// MOVIE_DURATION is rounded to whole units, so 1234.6 becomes 1235, and this one value is
		// reused as the length of range "1" and of every video below.
		long duration = Math.round(SS4Util.readDoubleOpt(mediasEl, "MOVIE_DURATION").orElse(0d));
		
		// Pushes the raw timescale, step and duration into the zoomer's coordinate/time converter
		// before any interval is built, so on-screen conversions match the file being loaded; this
		// changes application-wide state even if parsing later fails.
		SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().setTimeScale(
			timebase, timestep, duration
		);
		
		TimeUnit unit = new TimeUnit("Video0", "FRAMES", TimeUnit.Type.FRAME, framerate);
		// The subrange ID "1" is the key parseTime looks up; the range starts at zero and spans
		// the rounded duration in frames of the unit above.
		TimeRange range = TimeRange.ABSOLUTE.subrange(
			"1",
			"Video",
			unit,
			Duration.ZERO,
			new Duration(duration, unit),
			1l
		);
			
		db.addTimeRange(range);
		
		// Each media file gets its own unit and subrange named after its position in the list, but
		// all share the frame rate and duration read from the MEDIA-FILES element, so files of
		// different lengths are registered with the same length.
		for(int i = 0; i < medias.size(); ++i) {
			Element media = medias.get(i);
			// Paths.get(...).toUri() resolves a relative PATH against the current working
			// directory and yields an absolute file URI.
			URI uri = Paths.get(media.getAttribute("PATH")).toUri();
			String orderStr = media.getAttribute("ORDER");
			// ORDER must be an integer; a missing or non-numeric value throws
			// NumberFormatException, which ends the whole database read.
			int order = Integer.parseInt(orderStr);
			
			TimeUnit subunit =  new TimeUnit("Video" + i, "FRAMES", TimeUnit.Type.FRAME, framerate);
			TimeRange subrange = TimeRange.ABSOLUTE.subrange(
				"Video " + i,
				subunit,
				Duration.ZERO,
				new Duration(duration, subunit),
				1l
			);
			
			db.addVideo(new VideoInfo(uri, order, new Duration(duration, subunit), subrange, 0, 0, framerate), order);
		}
	}
	
	/**
	 * Reads the optional GRAPH-FILES section; when it is absent the database simply has no graphs.
	 * Each GRAPH-FILE becomes a Graph keyed by its ID attribute, with a zero-length nanosecond
	 * range named after its NAME.
	 */
	private void parseGraphs(SS3Database db, Element dbEl) {
		
		Element graphsEl = (Element)dbEl.getElementsByTagName("GRAPH-FILES").item(0);
		if( graphsEl == null )
			return;
		
		// getElementsByTagName searches all descendants, so GRAPH-FILE elements nested at any
		// depth below the first GRAPH-FILES element are included.
		NodeList graphs = graphsEl.getElementsByTagName("GRAPH-FILE");
		for( int i=0; i<graphs.getLength(); i++ ) {
			Element graph = (Element)graphs.item(i);
			String name = graph.getAttribute("NAME");
			URI uri = Paths.get(graph.getAttribute("PATH")).toUri();
			
			TimeRange range = TimeRange.ABSOLUTE.subrange(
					"Graph " + name,
					TimeUnit.NANOSECOND,
					Duration.ZERO,
					Duration.ZERO,
					10000000l
			);
			
			db.addGraph(new Graph(
				graph.getAttribute("ID"),
				name,
				uri,
				range
			));
		}
	}


	/**
	 * Loads a database file and returns the filled SS3Database, or null if any step throws. Steps
	 * run in this order: media and time ranges, graphs, excerpt, then for each SIGNSTREAM-DATABASE
	 * element the UTILS settings, participants, annotators, references, screen locations, local
	 * coding scheme, and finally tracks, gloss window and notes. The default coding scheme and the
	 * participant libraries reached through SS3Singleton are used along the way.
	 */
	public SS3Database readDatabase(String fileName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = null;
			
			try {
				// DocumentBuilder.parse(String) treats the argument as a URI, so a plain path
				// containing spaces can fail with MalformedURLException and is retried below.
				doc = builder.parse(fileName);
			}
			catch(MalformedURLException ex) {
				// we probably had a space in the file name
				String space = "%20";
				StringBuffer sb = new StringBuffer();
				
				// StringTokenizer splits on any whitespace and drops empty tokens, so each run of
				// spaces or tabs becomes a single %20: "my data/a b.xml" is retried as
				// "my%20data/a%20b.xml". An empty name makes the first nextElement throw, which
				// the outer catch turns into a null result.
				StringTokenizer tokenizer = new StringTokenizer(fileName);
				sb.append(tokenizer.nextElement());
				while(tokenizer.hasMoreTokens()) {
					sb.append(space).append(tokenizer.nextElement());
				}
				
				doc = builder.parse(sb.toString());
			}

			// Only the first SIGNSTREAM-DATABASE element feeds the version, media, graphs and
			// excerpt; the loop further down visits every such element and lets later ones
			// overwrite the settings stored by earlier ones.
			NodeList nodes1 = doc.getElementsByTagName("SIGNSTREAM-DATABASE");
			Element dbEl = (Element) nodes1.item(0);
			SS3Database db = new SS3Database();

			db.setVersion(SS4Util.read(dbEl, "DATABASE-VERSION"));

			// parseMedia has to come before anything that calls parseTime, because it registers
			// time range "1" that every interval is built on.
			parseMedia(db, dbEl);
			parseGraphs(db, dbEl);

			// The stored name is the one passed in, not the %20-encoded retry string.
			db.setFileName(fileName);

			// DOM getAttribute returns an empty string for a missing attribute, so an absent
			// excerpt or excerpt number is stored as "" rather than null.
			String excerpt = dbEl.getAttribute("EXCERPT");
			String excerptID = dbEl.getAttribute("EXCERPT_NUMBER");
			db.setExcerpt(excerpt);
			db.setNumber(excerptID);
			db.setExcerptObj(new Excerpt(excerptID, excerpt));

			for (int i = 0; i < nodes1.getLength(); i++) {
				Element el1 = (Element) nodes1.item(i);

				NodeList utilsList = el1.getElementsByTagName("UTILS");
				// Each UTILS element overwrites the same three database settings, so with several
				// elements only the last one's values survive.
				for(int ii = 0; ii < utilsList.getLength(); ii++){
					Element utilsEl = (Element)utilsList.item(ii);
					String pixelInTimeFrameStr = utilsEl.getAttribute("TP_PIXEL_IN_TIME_FRAME");
					String onScreenLocationStr = utilsEl.getAttribute("TP_ONSCREEN_LOCATION");
					String movieTimeStr = utilsEl.getAttribute("TP_MOVIE_TIME");

					String showAllGestureCountersStr = utilsEl.getAttribute("CURRENT_GESTURE_COUNTER");
					showAllGestureCountersStr = utilsEl.getAttribute("SHOW_ALL_GESTURE_COUNTERS");
					boolean showAllGestureCounters = false;
					if(showAllGestureCountersStr != null && showAllGestureCountersStr.trim().equalsIgnoreCase("T")){
						showAllGestureCounters = true;
					}
					String defaultShowGestureCountersStr = utilsEl.getAttribute("DEFAULT_SHOW_GESTURE_COUNTERS");
					boolean defaultShowGestureCounters = false;
					if(defaultShowGestureCountersStr != null && defaultShowGestureCountersStr.trim().equalsIgnoreCase("T")){
						defaultShowGestureCounters = true;
					}
					// All three values start at 0 and stay 0 when the attribute is blank or fails
					// to parse, because the parse exceptions are swallowed; TP_MOVIE_TIME and
					// TP_ONSCREEN_LOCATION must be integers, so "12.5" leaves 0 there, while
					// TP_PIXEL_IN_TIME_FRAME accepts "12.5".
					double pixelInTimeFrame = 0;
					int onScreenLocation = 0;
					int movieTime = 0;
					if( (pixelInTimeFrameStr == null) || (pixelInTimeFrameStr.trim().length() > 0)){
						try{
							pixelInTimeFrame = Double.valueOf(pixelInTimeFrameStr);
						}
						catch(Exception e){}
					}
					if( (onScreenLocationStr == null) || (onScreenLocationStr.trim().length() > 0)){
						try{
							onScreenLocation = Integer.parseInt(onScreenLocationStr);
						}
						catch(Exception e){}
					}
					if( (movieTimeStr == null) || (movieTimeStr.trim().length() > 0)){
						try{
							movieTime = Integer.parseInt(movieTimeStr);
						}
						catch(Exception e){}
					}

					db.setTemporalPartitionPixelInTimeFrame(pixelInTimeFrame);
					db.setTemporalPartitionOnScreenLocation(onScreenLocation);
					db.setTemporalPartitionMovieTime(movieTime);
				}

				// REFERENCES is required: without it the cast yields null and the lookups below
				// throw, making readDatabase return null. Only the first REFERENCES element is
				// used.
				NodeList refList = el1.getElementsByTagName("REFERENCES");
				Element el2 = (Element) refList.item(0);
				NodeList cSchRefList = el2.getElementsByTagName("CODING-SCHEMES");
				NodeList prtRefList = el2.getElementsByTagName("PARTICIPANTS");
				NodeList antRefList = el2.getElementsByTagName("ANNOTATORS");

				// Participants are resolved in document order. A REF with more than two attributes
				// carries a full record and becomes a new local participant in the library; a REF
				// with only ID and LABEL is looked up by ID in the loaded library; REFs that
				// resolve to nothing are dropped.
				ArrayList<SS3Participant> selectedParticipants = new ArrayList<>();
				Element prtElement0 = (Element) prtRefList.item(0);
				if(prtElement0 != null) {
					NodeList prtcpNode = prtElement0.getElementsByTagName("REF");
					ParticipantsLibrary participantsLibrary = SS3Singleton.getManager().getLoadedParticipantsLibrary();
					for (int ii = 0; ii < prtcpNode.getLength(); ii++) {
						Element prtElement = (Element) prtcpNode.item(ii);
						SS3Participant participant = null;
						String participantID = prtElement.getAttribute("ID");
						String participantLabel = prtElement.getAttribute("LABEL");
						if(prtElement.getAttributes().getLength() > 2) {
							participant = new SS3Participant();
							participant.setId(participantID);
							participant.setLabel(participantLabel);
							participant.setBackground(prtElement.getAttribute("BACKGROUND"));
							participant.setComments(prtElement.getAttribute("COMMENTS"));
							participant.setDominantHand(prtElement.getAttribute("DOMINANT_HAND"));
							participant.setFullName(prtElement.getAttribute("FULL_NAME"));
							participant.setGender(prtElement.getAttribute("GENDER"));
							participant.setNativeLanguage(prtElement.getAttribute("NATIVE_LANGUAGE"));
							participant.setParentsInfo(prtElement.getAttribute("PARENT_INFO"));
							// saveParticipantsLibrary runs once for each full REF, right after
							// that participant is added, so those saves have already happened even
							// if the database read fails later.
							participant.setYearOfBirth(prtElement.getAttribute("YEAR_OF_BIRTH"));
							
							// Create local participant
							participantsLibrary.addLocalParticipant(participant);
							(new UtilityFilesXMLWriter()).saveParticipantsLibrary(participantsLibrary);
						} else if (participantID != null && participantID.length() > 0) {
							// The lookup needs a non-empty participantID; a REF with an empty ID
							// and at most two attributes yields no participant.
							participant = participantsLibrary.getParticipant(participantID);
						}
						
						if(participant != null) {
							// Read graph file id
							String graphFileID = prtElement.getAttribute("GRAPH_FILE_ID");
							
							// An empty GRAPH_FILE_ID leaves whatever graph ID the participant
							// object already carries; a non-empty one is set on that object, which
							// for looked-up participants is the object the library returned.
							if(!graphFileID.isEmpty())
								participant.setGraphFileID(graphFileID);
							
							selectedParticipants.add(participant);
						}
					}
				}

				// Annotators are never looked up: each REF creates a new participant from ID and
				// LABEL, adds it to the annotators library as a local entry and triggers
				// saveAnnotatorsLibrary, once per REF.
				ArrayList<SS3Participant> selectedAnnotators = new ArrayList<>();
				Element antElement0 = (Element) antRefList.item(0);
				if(antElement0 != null) {
					NodeList antNode = antElement0.getElementsByTagName("REF");
					ParticipantsLibrary annotatorsLibrary = SS3Singleton.getManager().getLoadedAnnotatorsLibrary();
					for (int jj = 0; jj < antNode.getLength(); jj++) {
						Element antElement = (Element) antNode.item(jj);
						String annotatorID = antElement.getAttribute("ID");
						String annotatorLabel = antElement.getAttribute("LABEL");
						SS3Participant annotator = new SS3Participant();
						annotator.setId(annotatorID);
						annotator.setLabel(annotatorLabel);
						
						// Create local annotator
						annotatorsLibrary.addLocalParticipant(annotator);
						(new UtilityFilesXMLWriter()).saveAnnotatorsLibrary(annotatorsLibrary);
						
						selectedAnnotators.add(annotator);
					}
				}

				// parseReferences needs a CODING-SCHEMES element under REFERENCES; if it is
				// missing the helper throws and the whole read returns null.
				ArrayList<Reference> cShRef = parseReferences(cSchRefList);

				db.setCodingSchemeRef(cShRef);

				db.setSelectedParticipants(selectedParticipants);

				db.setSelectedAnnotators(selectedAnnotators);

				// This section is optional; with no MEDIA_FILES_ON_SCREEN_LOCATION element the
				// database gets an empty map.
				NodeList mediaOnScreenLocationList = el1.getElementsByTagName("MEDIA_FILES_ON_SCREEN_LOCATION");
				db.setVideoOnScreenLocations(parseMFilesOnScreenLocation(mediaOnScreenLocationList));


				SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
				// The local scheme holds only the fields listed in LOCAL-CODING-SCHEME, each built
				// by parseLocalFields on top of a clone of the default scheme's field with the
				// same ID.
				SS3CodingScheme cScheme = new SS3CodingScheme();
				NodeList lCodingSchemeList = el1.getElementsByTagName("LOCAL-CODING-SCHEME");
				cScheme.setFields(parseLocalFields(lCodingSchemeList));
				db.setLocalSS3CodingScheme(cScheme);

				NodeList dbList = el1.getElementsByTagName("DATABASE");
				for (int l = 0; l < dbList.getLength(); l++) {
					Element el10 = (Element) dbList.item(i);
					NodeList tracksList = el10.getElementsByTagName("TRACKS");
					// Tracks go into the database before the gloss window is parsed, because
					// statement fields in the gloss window find their entities through
					// db.getTrack.
					ArrayList<SS3Track> tracks = parseTracks(tracksList, db);
					for(SS3Track track:tracks){
						db.addTrack(track);
					}

					NodeList glossWindowList = el10.getElementsByTagName("WINDOW");
					// setSS3GlossWindow replaces any gloss window set before, so only the last one
					// parsed is kept.
					SS3GlossWindow glossWinow =  parseSS3GlossWindow(glossWindowList, db);
					db.setSS3GlossWindow(glossWinow);

					// NOTES is required; parseNotes throws on a missing element, which ends the
					// read with null.
					NodeList ndsList = el10.getElementsByTagName("NOTES");
					ArrayList<SS3Note> notes = parseNotes(ndsList);
					for(int k = 0; k < notes.size(); k++) {
						SS3Note note = notes.get(k);
						db.addNote(note);
					}
				}
			}
			return db;
		} catch (Exception e) {
			// Any exception, including a NullPointerException from a missing required element, is
			// printed and logged at INFO with its message, and the caller receives null instead of
			// a partial database; settings already pushed to SS3Singleton and libraries already
			// saved stay changed.
			e.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Builds the gloss window from the first WINDOW element: permanently visible fields, a Display
	 * Time Period segment of utterances, and one SS3TemporalPartition per TEMPORAL-PARTITION with
	 * its tiers, statement fields and utterance items. Utterance times go through parseTime, tiers
	 * look up participants selected earlier and statement fields look up entities on tracks
	 * already in the database, so readDatabase calls this only after both are set.
	 */
	private SS3GlossWindow parseSS3GlossWindow(NodeList glsWindowNode, SS3Database database) {	
		SS3Database db = database;
		SS3GlossWindow glsWindow = new SS3GlossWindow();
		
		Element glsWindowElement = (Element)glsWindowNode.item(0);
		
		SS4Util.readRefsOpt(glsWindowElement, "VISIBLE", "FIELD")
		.ifPresent(ids -> ids.forEach(id -> glsWindow.addPermanentFieldAsID(id)));
			
		// DISPLAY-TIME-PERIOD and TEMPORAL-PARTITIONS are both required; either missing leaves a
		// null element and the next getElementsByTagName call throws.
		NodeList displayTimePeriodNode = glsWindowElement.getElementsByTagName("DISPLAY-TIME-PERIOD");
		Element displayTimePeriodElement = (Element) displayTimePeriodNode.item(0);
		
		SS3GlossWindowSegment displayTimePeriod = new SS3GlossWindowSegment();
		displayTimePeriod.setLabel("Display Time Period");
		glsWindow.setDisplayTimePeriod(displayTimePeriod);
		
		// Utterances of the display period get an empty partition label and the fixed segment
		// label "Display Time Period".
		NodeList displayTimePeriodGlsWindowItemNode = displayTimePeriodElement.getElementsByTagName("SEGMENT-TIER-UTTERANCE");
		for (int i = 0; i < displayTimePeriodGlsWindowItemNode.getLength(); i++) {
		    Element displayTimePeriodGlsWindowItemEl = (Element) displayTimePeriodGlsWindowItemNode.item(i);
		    SS3GlossWindowItem displayTimePeriodWindowItem = new SS3GlossWindowItem("", "Display Time Period");
		    displayTimePeriodWindowItem.setId(displayTimePeriodGlsWindowItemEl.getAttribute("ID"));
		    displayTimePeriodWindowItem.setLabel(displayTimePeriodGlsWindowItemEl.getAttribute("LABEL"));
		    Interval interval = parseTime(db, displayTimePeriodGlsWindowItemEl);
		    displayTimePeriodWindowItem.setStartTimeInfo(interval.t0);
		    displayTimePeriodWindowItem.setEndTimeInfo(interval.t1);
		    displayTimePeriod.addSS3GlossWindowItem(displayTimePeriodWindowItem);
		}
		
		NodeList temporalPartitionsNode = glsWindowElement.getElementsByTagName("TEMPORAL-PARTITIONS");
		Element temporalPartitionsElement = (Element) temporalPartitionsNode.item(0);
		
		NodeList temporalPartitionNode = temporalPartitionsElement.getElementsByTagName("TEMPORAL-PARTITION");
		for (int j = 0; j < temporalPartitionNode.getLength(); j++) {
		    Element temporalPartitionEl = (Element)temporalPartitionNode.item(j);
		    
		    SS3TemporalPartition temporalPartition = new SS3TemporalPartition();
		    String temporalPartitionLabel = temporalPartitionEl.getAttribute("LABEL");
		    temporalPartition.setID(temporalPartitionEl.getAttribute("ID"));
		    temporalPartition.setLabel(temporalPartitionLabel);
		    glsWindow.addTemporalPartition(temporalPartition);
		    // Shared by every tier of this partition and keyed by start Time, so the first
		    // utterance seen at a given start fixes the interval for all later utterances with
		    // that start, whatever their own end. Example: tier A has 100 to 250 and tier B later
		    // has 100 to 240; B's item is given 100 to 250. Matching uses Time's equals and
		    // hashCode.
		    HashMap<Time, SS3GlossWindowItem> segmentItems = new HashMap<>();
		    
		    // Tag matching is exact, so this finds SEGMENT-TIER elements but not
		    // SEGMENT-TIER-UTTERANCE ones.
		    NodeList temporalPartitionSegmentNode = temporalPartitionEl.getElementsByTagName("SEGMENT-TIER");
		    for(int l = 0; l < temporalPartitionSegmentNode.getLength(); l++) {
		    	Element temporalPartitionSegmentEl = (Element)temporalPartitionSegmentNode.item(l);
			    SS3GlossWindowSegment temporalPartitionSegment = new SS3GlossWindowSegment();
			    String temporalPartitionSegmentID = temporalPartitionSegmentEl.getAttribute("ID");
			    
			    SS4Util.readRefsOpt(temporalPartitionSegmentEl, "VISIBLE", "FIELD")
			    	.ifPresent(ids -> ids.forEach(id -> temporalPartitionSegment.addPermanentFieldAsID(id)));
			    
			    SS4Util.readRefsOpt(temporalPartitionSegmentEl, "VISIBLE", "PANEL")
			    	.ifPresent(ids -> temporalPartitionSegment.setVisiblePanelIDs(ids.collect(Collectors.toSet())));
				
			    // Resolves PARTICIPANT_ID against the participants selected earlier in
			    // readDatabase; when that yields null, the label is handled differently below.
			    SS3Participant part = db.getSelectedParticipant(temporalPartitionSegmentEl.getAttribute("PARTICIPANT_ID"));
			    String isDef = temporalPartitionSegmentEl.getAttribute("IS_DEFAULT");
			    String indexFieldID = temporalPartitionSegmentEl.getAttribute("INDEX_FIELD_ID");
			    String temporalPartitionSegmentLabel = temporalPartitionSegmentEl.getAttribute("LABEL");
			    String note = temporalPartitionSegmentEl.getAttribute("NOTE");
			    
			    if(note != null && !note.isEmpty()) {
			    	SS3GlossWindowItemNote noteItem = new SS3GlossWindowItemNote();
			    	noteItem.setNote(note);
			    	temporalPartitionSegment.setNote(noteItem);
			    }
				
				// Only an exact "T" marks the default tier; a missing attribute reads as "" and
				// counts as false.
				boolean isDefault = (isDef.equals("T"));
				temporalPartitionSegment.setID(temporalPartitionSegmentID);
				temporalPartitionSegment.setParticipant(part);
				
				// Without a resolved participant the label loses everything up to and including
				// the first colon: "P1:Main" becomes "Main". If there is no colon, indexOf returns
				// -1 and substring(0) keeps the whole label.
				int indexOfSeparator = temporalPartitionSegmentLabel.indexOf(":");
				temporalPartitionSegment.setLabel((part != null)?temporalPartitionSegmentLabel:temporalPartitionSegmentLabel.substring(indexOfSeparator + 1));
				temporalPartitionSegment.setIndexFieldID(indexFieldID);
				temporalPartition.addTemporalPartitionSegment(temporalPartitionSegment);
				
				// The first tier becomes the default and any later tier with IS_DEFAULT="T"
				// replaces it, so the last flagged tier wins and an unflagged partition defaults
				// to its first tier.
				if(isDefault || l == 0) {
				    temporalPartition.setDefaultSegment(temporalPartitionSegment);
				}
				
			    // getElementsByTagName covers all descendants, so this list also includes
			    // STATEMENT-FIELD elements nested inside the tier's utterances, which the
			    // utterance loop below attaches to their items as well.
			    NodeList statementFieldNode1 = temporalPartitionSegmentEl.getElementsByTagName("STATEMENT-FIELD");
			    for(int s = 0; s < statementFieldNode1.getLength(); s++) {
				    Element statementFieldEl = (Element)statementFieldNode1.item(s);
				    SS3StatementField statementField = new SS3StatementField();
				    statementField.setId(statementFieldEl.getAttribute("FIELD-ID"));
				    String entityIDs = statementFieldEl.getAttribute("ENTITY-IDS");
				    
				    String color = statementFieldEl.getAttribute("COLOR");
				    if(color != null && !color.isEmpty()) {
					    // COLOR is a decimal RGB integer: "16711680" is 0xFF0000, red; the
					    // Color(int) constructor ignores the top eight bits. A non-numeric value
					    // throws NumberFormatException and aborts the whole database read.
					    int rgbColor = Integer.parseInt(color);
					    statementField.setColor(new Color(rgbColor));
				    }
				    
				    ArrayList<SS3Entity> statementFieldEntitiesList = new ArrayList<>();
				    
				    // ENTITY-IDS is split on commas and spaces, so "e1, e2" yields e1 and e2, and
				    // an empty attribute yields no entities.
				    StringTokenizer st = new StringTokenizer(entityIDs, ", ");
				    
				    while(st.hasMoreTokens()) {
				    	String ss3EntityID = st.nextToken();
				    	// Entities are looked up on the track whose ID equals the statement
				    	// field's FIELD-ID; IDs not found there are skipped, so the list can be
				    	// shorter than the attribute.
				    	SS3Entity ss3Entity = db.getTrack(statementField.getId()).getSS3Entity(ss3EntityID);
				    	if(ss3Entity != null)
				    		statementFieldEntitiesList.add(ss3Entity);
				    }
				    
				    statementField.setSS3Entities(statementFieldEntitiesList);
				    temporalPartitionSegment.addField(statementField);
			    } 
			    
			    NodeList temporalPartitionSegmentGlossWindowItemNode = temporalPartitionSegmentEl.getElementsByTagName("SEGMENT-TIER-UTTERANCE");
			    for(int k = 0; k < temporalPartitionSegmentGlossWindowItemNode.getLength(); k++) {
				    Element temporalPartitionSegmentGlossWindowItemEl = (Element)temporalPartitionSegmentGlossWindowItemNode.item(k);
				    // Utterance items carry the partition label and the tier label as set above,
				    // after the colon handling.
				    SS3GlossWindowItem temporalPartitionSegmentWindowItem = new SS3GlossWindowItem(
				        temporalPartition.getLabel(),
				        temporalPartitionSegment.getLabel()
				    );
				    temporalPartitionSegmentWindowItem.setId(temporalPartitionSegmentGlossWindowItemEl.getAttribute("ID"));
				    temporalPartitionSegmentWindowItem.setLabel(temporalPartitionSegmentGlossWindowItemEl.getAttribute("LABEL"));
				    
				    // Fields listed under the utterance's own VISIBLE element stay visible for
				    // that item.
				    SS4Util.readRefsOpt(temporalPartitionSegmentGlossWindowItemEl, "VISIBLE", "FIELD")
				    	.ifPresent(ids -> ids.forEach(id -> temporalPartitionSegmentWindowItem.addPermanentlyVisibleFieldAsID(id)));
				    
				    // Add to segmentItems list
				    Interval interval = parseTime(db, temporalPartitionSegmentGlossWindowItemEl);
				    // A start already present takes the first item's start and end; otherwise this
				    // item's own interval is stored as the reference for later tiers.
				    SS3GlossWindowItem enteredItem = segmentItems.get(interval.t0);
				    if(enteredItem == null) {
				    	temporalPartitionSegmentWindowItem.setStartTimeInfo(interval.t0);
				    	temporalPartitionSegmentWindowItem.setEndTimeInfo(interval.t1);
				    	segmentItems.put(interval.t0, temporalPartitionSegmentWindowItem);
				    }
				    else {
				    	temporalPartitionSegmentWindowItem.setStartTimeInfo(enteredItem.getStartTimeInfo());
				    	temporalPartitionSegmentWindowItem.setEndTimeInfo(enteredItem.getEndTimeInfo());
				    }

				    // Every utterance is added to its tier, duplicate start or not; only its times
				    // are shared.
				    temporalPartitionSegment.addSS3GlossWindowItem(temporalPartitionSegmentWindowItem);

				    // Statement fields under an utterance are attached to that item and read the
				    // same way as the tier-level ones: decimal RGB color, comma- or
				    // space-separated entity IDs resolved on the field's track.
				    NodeList statementFieldNode = temporalPartitionSegmentGlossWindowItemEl.getElementsByTagName("STATEMENT-FIELD");
				    for(int s = 0; s < statementFieldNode.getLength(); s++) {
				    	Element statementFieldEl = (Element)statementFieldNode.item(s);
					    SS3StatementField statementField = new SS3StatementField();
					    statementField.setId(statementFieldEl.getAttribute("FIELD-ID"));
					    String entityIDs = statementFieldEl.getAttribute("ENTITY-IDS");
					    
					    String color = statementFieldEl.getAttribute("COLOR");
					    if(color != null && !color.isEmpty()) {
						    int rgbColor = Integer.parseInt(color);
						    statementField.setColor(new Color(rgbColor));
					    }
					    
					    StringTokenizer st = new StringTokenizer(entityIDs, ", ");
					    ArrayList<SS3Entity> statementFieldEntitiesList = new ArrayList<>();
					    
					    while(st.hasMoreTokens()) {
					    	String ss3EntityID = st.nextToken();
					    	SS3Entity ss3Entity = db.getTrack(statementField.getId()).getSS3Entity(ss3EntityID);
					    	if(ss3Entity != null)
					    		statementFieldEntitiesList.add(ss3Entity);
					    }
					    
					    statementField.setSS3Entities(statementFieldEntitiesList);
					    temporalPartitionSegmentWindowItem.addField(statementField);
					} 
				}
			    // This block sits inside the tier loop, so it runs after every tier and each pass
			    // replaces the partition's summary segment; the one kept is built after the last
			    // tier, from the utterances of all tiers, and its items carry that last tier's raw
			    // LABEL.
			    SS3GlossWindowSegment listOfSegmentItems = new SS3GlossWindowSegment();
			    // Items are collapsed to one per label, keeping whichever HashMap iteration
			    // reaches first, which has no defined order; two start times both labelled "Q"
			    // leave one "Q" item with one of the two intervals. Each survivor is copied into a
			    // new item, so the summary shares no item objects with the tiers.
			    for(SS3GlossWindowItem item : segmentItems.values().stream().collect(Collectors.toMap(SS3GlossWindowItem::getLabel, i -> i, (a, b)-> a)).values()) {
			    	SS3GlossWindowItem tpItem = new SS3GlossWindowItem(
		            		temporalPartitionLabel,
		            		temporalPartitionSegmentLabel
		            	);
			    	tpItem.setLabel(item.getLabel());
		            tpItem.setStartTimeInfo(item.getStartTimeInfo());
		            tpItem.setEndTimeInfo(item.getEndTimeInfo());
		            listOfSegmentItems.addSS3GlossWindowItem(tpItem);
			    }
			    temporalPartition.setGlossWindowSegment(listOfSegmentItems);
		    }
		}
		
		return glsWindow;
	}
	
	/**
	 * Reads every NOTE below the first element of the list into an SS3Note, with ID, coder and the
	 * creation and update stamps kept as strings. With several SUBJECT or BODY elements the last
	 * one wins, and each contributes only the first text child that getCharacterDataFromElement
	 * returns.
	 */
	private ArrayList<SS3Note> parseNotes(NodeList nodes) {
		ArrayList<SS3Note> list = new ArrayList<>();
		Element element  = (Element) nodes.item(0);
		NodeList noteNode = element.getElementsByTagName("NOTE");
		for( int i=0; i<noteNode.getLength(); i++ ) {
			SS3Note note = new SS3Note();
			Element line = (Element) noteNode.item(i);
			note.setID(line.getAttribute("ID"));
			note.setCoderID(line.getAttribute("CODER-ID"));
			note.setTimeCreated(line.getAttribute("TIME_CREATED"));
			note.setTimeUpdated(line.getAttribute("TIME_UPDATED"));
			NodeList sNode = line.getElementsByTagName("SUBJECT");
			for( int j=0; j<sNode.getLength(); j++ ) {
				Element sEl = (Element) sNode.item(j);
				note.setSubject(getCharacterDataFromElement(sEl));
			}

			NodeList bNode = line.getElementsByTagName("BODY");
			for( int l=0; l<bNode.getLength(); l++ ) {
				Element bEl = (Element) bNode.item(l);
				note.setBody(getCharacterDataFromElement(bEl));
			}

			list.add(note);
		}
		return list;
	}

	/**
	 * Turns each REF below the first element of the list into a Reference with ID, file name and
	 * signature. An empty list yields a null element and the call throws; a present element with
	 * no REF children yields an empty list.
	 */
	private ArrayList<Reference> parseReferences(NodeList nodes) {
		ArrayList<Reference> list = new ArrayList<>();
		Element element  = (Element) nodes.item(0);
		NodeList prtcpNode = element.getElementsByTagName("REF");
		for( int i=0; i<prtcpNode.getLength(); i++ ) {
			Reference ref = new Reference();
			Element line = (Element) prtcpNode.item(i);
			ref.setId(line.getAttribute("ID"));
			ref.setFileName(line.getAttribute("FILE_NAME"));
			ref.setSignature(line.getAttribute("SIGNATURE"));
			list.add(ref);
		}
		return list;
	}

	/**
	 * Maps each MEDIA-FILE's FILE_NAME to a Point built from LOCATION_X and LOCATION_Y; a missing
	 * section returns an empty map. Coordinates must be integers, and a repeated file name keeps
	 * the last location.
	 */
	private HashMap<String, Point> parseMFilesOnScreenLocation(NodeList nodes) {
		HashMap<String, Point> locations = new HashMap<>();
		Object obj;

		SS3SignStreamApplication.logger.log(Level.INFO, "Starting parsing media on screen locations");
		obj = nodes.item(0);
		if(obj != null ) {
			Element element = (Element)obj;
			NodeList mfNode = element.getElementsByTagName("MEDIA-FILE");
			for(int i=0; i < mfNode.getLength(); i++) {
				Element line = (Element)mfNode.item(i);
				String fileName = line.getAttribute("FILE_NAME");
				String x = line.getAttribute("LOCATION_X");
				String y = line.getAttribute("LOCATION_Y");
				try {
					int X = Integer.parseInt(x);
					int Y = Integer.parseInt(y);
					locations.put(fileName, new Point(X, Y));
				} catch(NullPointerException ex) {
					SS3SignStreamApplication.logger.log(Level.INFO, "Parsing media on screen location: fileName = " +fileName + " could not parse properly");
				}

				SS3SignStreamApplication.logger.log(Level.INFO, "Parsed media on screen location: fileName = " +fileName + ", x = " + x + ", y = " +y);
			}
		}
		SS3SignStreamApplication.logger.log(Level.INFO, "Media on screen locations parsed");
		return locations;
	}

	/**
	 * Builds one SS3Track per TRACK element, keyed by FID, with its non-complete events, entered
	 * text and entities, whose items and dependency IDs come from the entity attributes. Tracks
	 * with certain FIDs are remembered while parsing, and after all tracks are built the ones with
	 * FIDs 10000 and 10001 are checked against the sign bank using tracks 1000 and 2000. An entity
	 * is only added when at least one of its items is kept.
	 */
	private ArrayList<SS3Track> parseTracks(NodeList nodes, SS3Database db) {
		ArrayList<SS3Track> tracks = new ArrayList<>();
		Element element  = (Element) nodes.item(0);
		NodeList tNode = element.getElementsByTagName("TRACK");

		// These are set inside the entity loop, so a track with one of these FIDs is only
		// remembered when it has at least one ENTITY element; otherwise it stays null and the
		// sign-bank sync at the end is skipped.
		SS3Track track1000 = null;
		SS3Track track2000 = null;
		SS3Track track10501 = null;
		SS3Track track10502 = null;

		SS3Track track10000 = null;
		SS3Track track10001 = null;

		boolean setGlossDependencies = false;

		for( int i=0; i<tNode.getLength(); i++ ) {
			SS3Track track = new SS3Track();
			Element tEl = (Element) tNode.item(i);
			String fieldID = tEl.getAttribute("FID");
			track.setId(fieldID);

			// ITEM elements under NON_COMPLETE_EVENTS become events with an interval, text, SF/EF
			// finality flags read through Util.isTrue, and the compound start and end entity IDs.
			NodeList ncNode = tEl.getElementsByTagName("NON_COMPLETE_EVENTS");
			for( int nc=0; nc<ncNode.getLength(); nc++ ) {
				Element entEl = (Element) ncNode.item(nc);
				NodeList ncItmNode = entEl.getElementsByTagName("ITEM");
				for (int nci = 0; nci < ncItmNode.getLength(); nci++) {
					SS3Item ncItem = new SS3Item();
					Element ncItmEl = (Element) ncItmNode.item(nci);

					Interval interval = parseTime(db, ncItmEl);
					ncItem.setStartTimeInfo(interval.t0);
					ncItem.setEndTimeInfo(interval.t1);

					ncItem.setText(getCharacterDataFromElement(ncItmEl));
					String sf = ncItmEl.getAttribute("SF");
					String ef = ncItmEl.getAttribute("EF");
					ncItem.setStartTimeFinal(Util.isTrue(sf));
					ncItem.setEndTimeFinal(Util.isTrue(ef));

					String startEntID = ncItmEl.getAttribute("COMP_START_ENTITY_ID");
					String endEntID = ncItmEl.getAttribute("COMP_END_ENTITY_ID");
					ncItem.setStartCompoundEntityID(startEntID);
					ncItem.setEndCompoundEntityID(endEntID);
					track.addNonCompleteEvent(ncItem);
				}
			}

			// Entered-text items keep only their text and start time; whitespace-only text is
			// dropped.
			NodeList etNode = tEl.getElementsByTagName("ENTERED_TEXT");
			String trackID = tEl.getAttribute("FID");
			for( int et=0; et<etNode.getLength(); et++ ) {
				Element etEl = (Element) etNode.item(et);
				NodeList etItmNode = etEl.getElementsByTagName("ITEM");
				for (int eti = 0; eti < etItmNode.getLength(); eti++) {
					Element etItmEl = (Element) etItmNode.item(eti);
					Interval interval = parseTime(db, etItmEl);
					String enteredTxt = getCharacterDataFromElement(etItmEl);

					if(enteredTxt.trim().length() != 0)
						track.addEnteredTextEvent(new SS3Item(enteredTxt, interval.t0));
				}
			}

			// The ENTITY search is descendant-wide within the TRACK element.
			NodeList entNode = tEl.getElementsByTagName("ENTITY");
			for( int j=0; j<entNode.getLength(); j++ ) {
				SS3Entity entity = new SS3Entity();
				Element entEl = (Element) entNode.item(j);
				entity.setID(entEl.getAttribute("ID"));
				entity.setRefEntityId(entEl.getAttribute("REF_ENTITY_ID"));
				String compStartEntityID = entEl.getAttribute("COMP_START_ENTITY_ID");
				// getAttribute never returns null in DOM, so these checks always pass and a
				// missing attribute stores an empty string.
				if(compStartEntityID != null) {
					entity.setStartCompoundEntityID(compStartEntityID);
				}

				String compEndEntityID = entEl.getAttribute("COMP_END_ENTITY_ID");
				if(compEndEntityID != null) {
					entity.setEndCompoundEntityID(compEndEntityID);
				}

				entity.setReference(entEl.getAttribute("REF"));
				// For FIDs 1000, 2000, 10501 and 10502 the gloss-phon lock is read here and the
				// track is remembered; the lock flags are set once more from the same attributes
				// near the end of this loop.
				if(fieldID.equalsIgnoreCase("1000") || fieldID.equalsIgnoreCase("2000") || fieldID.equalsIgnoreCase("10501") || fieldID.equalsIgnoreCase("10502")){
					String lockedGlossPhoneAlignment = entEl.getAttribute("LOCKED_GLOSS_PHON_ALIGNMENT");
					boolean isLockedGlossPhoneAlignment = "T".equalsIgnoreCase(lockedGlossPhoneAlignment);
					entity.setLockedGlossPhoneAlignments(isLockedGlossPhoneAlignment);
					if(fieldID.equalsIgnoreCase("1000")){
						track1000 = track;
					}
					if(fieldID.equalsIgnoreCase("2000")){
						track2000 = track;
					}
					if(fieldID.equalsIgnoreCase("10501")){
						track10501 = track;
					}
					if(fieldID.equalsIgnoreCase("10502")){
						track10502 = track;
					}
				}
				else if(fieldID.equalsIgnoreCase("27007") || fieldID.equalsIgnoreCase("27008") || fieldID.equalsIgnoreCase("27005") || fieldID.equalsIgnoreCase("27006")){
					String lockedGesturePhoneAlignment = entEl.getAttribute("LOCKED_GESTURE_PHON_ALIGNMENT");
					boolean isLockedGesturePhoneAlignment = "T".equalsIgnoreCase(lockedGesturePhoneAlignment);
					entity.setLockedGesturePhoneAlignments(isLockedGesturePhoneAlignment);
				}

				String depGlsID = null;
				// For FIDs 10000 and 10001 the entity records the IDs of its dependent gloss,
				// hand, handshape, location and sign-type entities, and gets gloss properties,
				// created here when absent, so later code finds an object.
				if(fieldID.equalsIgnoreCase("10000") || fieldID.equalsIgnoreCase("10001")){
					if(fieldID.equalsIgnoreCase("10000")){
						track10000 = track;
					}
					if(fieldID.equalsIgnoreCase("10001")){
						track10001 = track;
					}
					depGlsID = entEl.getAttribute("DEPENDENT_GLOSS_ID");
					String depHandID = entEl.getAttribute("DEPENDENT_HAND_ID");
					String depHandShapeID = entEl.getAttribute("DEPENDENT_HAND_SHAPE_ID");
					String depLocationID = entEl.getAttribute("DEPENDENT_LOCATION_ID");
					String depSignTypeID = entEl.getAttribute("DEPENDENT_SIGN_TYPE_ID");
					//Fix for mismatched attribute names:
					if(depGlsID == null || depGlsID.length() == 0){
						depGlsID = entEl.getAttribute("CORRESPONDING_GLOSS_ENTITY_ID");
					}
					entity.setDependentGlossEntityID(depGlsID);
					entity.setDependentHandEntityID(depHandID);
					entity.setDependentHandShapeEntityID(depHandShapeID);
					entity.setDependentLocationEntityID(depLocationID);
					entity.setDependentSignTypeEntityID(depSignTypeID);
					GlossEntityProperties properties = entity.getGlossEntityProperties();
					if(properties == null){
						properties = new GlossEntityProperties();
						entity.setGlossEntityProperties(properties);
					}
					String dominance = entEl.getAttribute("DOMINANCE");
					String markedNumberOfHands = entEl.getAttribute("MARKED_NUMBER_OF_HANDS");
					properties.setMarkedNumberOfHandsString(markedNumberOfHands);

					// Each PROPERTIES element overwrites the same properties object, so the last
					// one wins. Flags count only for "T" after trimming, in any case; a missing
					// attribute reads as "" and gives false.
					NodeList propNode = entEl.getElementsByTagName("PROPERTIES");
					for( int jj=0; jj<propNode.getLength(); jj++ ) {
						Element propEl = (Element) propNode.item(jj);
						String sign = propEl.getAttribute("SIGN");
						String nameSign = propEl.getAttribute("NAME_SIGN");
						String passiveBaseArm = propEl.getAttribute("PASSIVE_BASE_ARM");
						String numberOfHands = propEl.getAttribute("NO_OF_HANDS");
						// The handshape classification is read from TWOHANDED_HADSHAPES first and
						// from TWOHANDED_HANDSHAPES when that is blank, so files using either
						// spelling load.
						String twoHanded = propEl.getAttribute("TWOHANDED_HADSHAPES");
						if(twoHanded == null || twoHanded.isBlank()){
							twoHanded = propEl.getAttribute("TWOHANDED_HANDSHAPES");
						}
						String startEndHandshape = propEl.getAttribute("START_END_HANDSHAPES");
						String ndomHandStartEndHandshape = propEl.getAttribute("NDOM_HAND_START_END_HANDSHAPE");
						String domHandStartEndHandshape = propEl.getAttribute("DOM_HAND_START_END_HANDSHAPE");
	
						properties.setSignTypeAsString(sign);
						properties.setNameSign(nameSign.trim().equalsIgnoreCase("T") ? true : false);
						properties.setPassiveBaseArm(passiveBaseArm.trim().equalsIgnoreCase("T") ? true : false);
						// Two-handed is true when the entity has a non-blank dependent gloss ID or
						// NO_OF_HANDS is "2": DEPENDENT_GLOSS_ID "e7" with NO_OF_HANDS "1" still
						// gives true, and an empty ID with "2" also gives true.
						properties.setTwoHanded((!entity.getDependentGlossEntityID().trim().isEmpty()) || numberOfHands.trim().equalsIgnoreCase("2") ? true : false);
						properties.setTwoHandedHandshapesClassification(twoHanded);
						properties.setStartEndHandshape(startEndHandshape);
						properties.setStartEndHandshapeNdomHand(ndomHandStartEndHandshape);
						properties.setStartEndHandshapeDomHand(domHandStartEndHandshape);
						entity.setGlossEntityProperties(properties);
					}
				}
				// For FIDs 27001 and 27002 the same scheme is applied to gestures: dependent
				// gesture, apex, hand, handshape, orientation, location and gesture-type IDs, an
				// INCOMPLETE flag from "T", the dominance string, and gesture properties created
				// when absent.
				if(fieldID.equalsIgnoreCase("27001") || fieldID.equalsIgnoreCase("27002")){
					depGlsID = entEl.getAttribute("DEPENDENT_GESTURE_ID");
					String depApexID = entEl.getAttribute("DEPENDENT_APEX_ID");
					String depHandID = entEl.getAttribute("DEPENDENT_HAND_ID");
					String depHandShapeID = entEl.getAttribute("DEPENDENT_HAND_SHAPE_ID");
					String depOrientationID = entEl.getAttribute("DEPENDENT_ORIENTATION_ID");
					String depLocationID = entEl.getAttribute("DEPENDENT_LOCATION_ID");
					String depGestureTypeID = entEl.getAttribute("DEPENDENT_GESTURE_TYPE_ID");
					
					String incompleteGesture = entEl.getAttribute("INCOMPLETE");
					
					if(incompleteGesture != null && incompleteGesture.trim().equalsIgnoreCase("T"))
						entity.setIncompleteGesture(true);
					else
						entity.setIncompleteGesture(false);
					
					// As in the gloss branch, an empty DEPENDENT_GESTURE_ID falls back to
					// CORRESPONDING_GESTURE_ENTITY_ID.
					if(depGlsID == null || depGlsID.length() == 0){
						depGlsID = entEl.getAttribute("CORRESPONDING_GESTURE_ENTITY_ID");
					}
					entity.setDependentGestureEntityID(depGlsID);
					entity.setDependentApexEntityID(depApexID);
					entity.setDependentHandEntityID(depHandID);
					entity.setDependentHandShapeEntityID(depHandShapeID);
					entity.setDepenentOrientationEntityID(depOrientationID);
					entity.setDependentLocationEntityID(depLocationID);
					entity.setDependentSignTypeEntityID(depGestureTypeID);
					GestureEntityProperties properties = entity.getGestureEntityProperties();
					if(properties == null){
						properties = new GestureEntityProperties();
						entity.setGestureEntityProperties(properties);
					}
					String dominance = entEl.getAttribute("DOMINANCE");
					String markedNumberOfHands = entEl.getAttribute("MARKED_NUMBER_OF_HANDS");
					properties.setDominamtHand(dominance);
					properties.setMarkedNumberOfHandsString(markedNumberOfHands);
					NodeList propNode = entEl.getElementsByTagName("PROPERTIES");
					for( int jj=0; jj<propNode.getLength(); jj++ ) {
						Element propEl = (Element) propNode.item(jj);
						String sign = propEl.getAttribute("SIGN");
						String nameSign = propEl.getAttribute("NAME_SIGN");
						String passiveBaseArm = propEl.getAttribute("PASSIVE_BASE_ARM");
						String incomplete = propEl.getAttribute("INCOMPLETE");
						String numberOfHands = propEl.getAttribute("NO_OF_HANDS");
						String twoHanded = propEl.getAttribute("TWOHANDED_HADSHAPES");
						if(twoHanded == null || twoHanded.isBlank()){
							twoHanded = propEl.getAttribute("TWOHANDED_HANDSHAPES");
						}
						String startEndHandshape = propEl.getAttribute("START_END_HANDSHAPES");
						String ndomHandStartEndHandshape = propEl.getAttribute("NDOM_HAND_START_END_HANDSHAPE");
						String domHandStartEndHandshape = propEl.getAttribute("DOM_HAND_START_END_HANDSHAPE");
	
						properties.setSignTypeAsString(sign);
						properties.setNameSign(nameSign.trim().equalsIgnoreCase("T") ? true : false);
						properties.setPassiveBaseArm(passiveBaseArm.trim().equalsIgnoreCase("T") ? true : false);
						// Two-handed follows the same rule as for glosses, using the dependent
						// gesture ID: a non-blank ID or NO_OF_HANDS of "2".
						properties.setTwoHanded((!entity.getDependentGestureEntityID().trim().isEmpty()) || numberOfHands.trim().equalsIgnoreCase("2") ? true : false);
						properties.setTwoHandedHandshapesClassification(twoHanded);
						properties.setStartEndHandshape(startEndHandshape);
						properties.setStartEndHandshapeNdomHand(ndomHandStartEndHandshape);
						properties.setStartEndHandshapeDomHand(domHandStartEndHandshape);
						entity.setGestureEntityProperties(properties);
					}
				}

				// The parent IDs are the SEGMENT-TIER-UTTERANCE_ID values of the REF children
				// under SEGMENT-TIER-UTTERANCE-REFS, tying this entity to gloss-window utterances
				// by ID; null entries from the stream are skipped.
				Element glossWindowItemRefsEl = SS4Util.readChild(entEl, "SEGMENT-TIER-UTTERANCE-REFS");
				ArrayList<String> parentEntityIDs = new ArrayList<>();
				for(Element glossWindowItemRefEl : SS4Util.readChildren(glossWindowItemRefsEl, "REF").collect(Collectors.toList())) {
					if(glossWindowItemRefEl != null) {
						String parentEntityID = SS4Util.read(glossWindowItemRefEl, "SEGMENT-TIER-UTTERANCE_ID");
						parentEntityIDs.add(parentEntityID);
					}
				}

				entity.setParentEntityIDs(parentEntityIDs);

				// Unlike the event lists above, items come from the entity's ITEM children via
				// SS4Util.readChildrenOrdered rather than from a descendant search.
				ArrayList<Element> nodeList = SS4Util.readChildrenOrdered(entEl, "ITEM")
						.collect(Collectors.toCollection(ArrayList::new));
				
				for (int l = 0; l < nodeList.size(); l++) {
						SS3Item item = new SS3Item();
						Element itmEl = (Element) nodeList.get(l);

						String txt = getCharacterDataFromElement(itmEl);

						// VID becomes the item ID that the sign-bank sync later maps to a
						// coding-scheme value label; IID is stored as the image ID.
						String vid = itmEl.getAttribute("VID");
						item.setId(vid);
						item.setImageID(itmEl.getAttribute("IID"));
						String textOnly = itmEl.getAttribute("TEXT_ONLY");
						if(textOnly != null & textOnly.trim().equalsIgnoreCase("T") ){
							item.setTextOnly(true);
						}

						item.setLocationRegionID(itmEl.getAttribute("LOCATION_REGION_ID"));
						// A non-empty LOCATION_TYPE_ID must be an integer and must name a type
						// registered in the shared LocationConfig, which parseLocationTypes fills
						// when a coding scheme is read. The skip happens before times and text are
						// set, and an entity whose items are all skipped is not added to its
						// track.
						String locationTypeIDStr = itmEl.getAttribute("LOCATION_TYPE_ID");
						if(locationTypeIDStr != null && !locationTypeIDStr.isEmpty()) {
							int locationTypeID = Integer.parseInt(locationTypeIDStr);
							if(SS3Singleton.getLocationConfig().getLocationType(locationTypeID) != null) {
							    item.setLocationTypeID(locationTypeID);
							}
							else {
							    // Items of unknown location types are skipped
							    continue;
							}
						}

						item.setNoteID(itmEl.getAttribute("NOTE_ID"));
						
						// Times are set last, so they are only parsed for items that passed the
						// location-type check.
						Interval interval = parseTime(db, itmEl);
						item.setStartTimeInfo(interval.t0);
						item.setEndTimeInfo(interval.t1);
						item.setText(txt);
						entity.addItem(item);
				}
				// The left/right lock is read from LOCKED_LEF_RIGHT_ALIGNMENT and, when that is
				// blank, from LOCKED_DOM_NDOM_ALIGNMENT, so both spellings are accepted.
				String lockedDomNdomAlignment = entEl.getAttribute("LOCKED_LEF_RIGHT_ALIGNMENT");
				if(lockedDomNdomAlignment == null || lockedDomNdomAlignment.isBlank()){
					lockedDomNdomAlignment = entEl.getAttribute("LOCKED_DOM_NDOM_ALIGNMENT");
				}
				String lockedGlossPhoneAlignment = entEl.getAttribute("LOCKED_GLOSS_PHON_ALIGNMENT");
				String lockedGesturePhoneAlignment = entEl.getAttribute("LOCKED_GESTURE_PHON_ALIGNMENT");
				if(lockedGlossPhoneAlignment.trim().length() == 0){
					//No information on whether time alignment is locked or not;
					setGlossDependencies = true;
				}

				// Each lock is true only for "T" in any case; blank or any other text gives false.
				boolean isLockedDomNdomAlignment = "T".equalsIgnoreCase(lockedDomNdomAlignment);
				boolean isLockedGlossPhoneAlignment = "T".equalsIgnoreCase(lockedGlossPhoneAlignment);
				boolean isLockedGesturePhoneAlignment = "T".equalsIgnoreCase(lockedGesturePhoneAlignment);

				if(depGlsID != null){
					SS3Track depTrack = null;
					if(track.equals(track10000)){
						depTrack = track10001;
					}
					else if(track.equals(track10001)){
						depTrack = track10000;
					}
					if(depTrack != null){
						SS3Entity depEntity = depTrack.getSS3Entity(depGlsID);
					}
				}

				// These setters run for every entity on every track and overwrite the lock flags
				// set in the FID branches above, with values from the same attributes.
				entity.setLockedGlossPhoneAlignments(isLockedGlossPhoneAlignment);
				entity.setLockedDomNdomAlignments(isLockedDomNdomAlignment);
				entity.setLockedGesturePhoneAlignments(isLockedGesturePhoneAlignment);
				// An entity with no items is not added; the track itself is always added, even
				// when it ends up with no entities.
				if (!entity.getItems().isEmpty()) {
					track.addEntity(entity);
				}
			}
			tracks.add(track);
		}
		if(setGlossDependencies && track1000 != null){
			ArrayList<SS3Entity> entities = track1000.getEntities();
			for(SS3Entity entity : entities){
			    ArrayList<SS3Item > items = entity.getItems();
			}
		}
		// The sync runs once with 10000 as the source hand and once with 10001, so entities on
		// both tracks are checked; each call returns false and changes nothing when any of the
		// four tracks was not remembered.
		syncTracksToSignBank(track10000, track10001, track1000, track2000);
		syncTracksToSignBank(track10001, track10000, track1000, track2000);

		return tracks;
	}

	/**
	 * Returns the data of the element's first child when that child is character data, which
	 * covers text, CDATA and also comments; an element whose first child is another element, or
	 * that has no children, yields "". Only the first child counts, so text split by a comment
	 * returns just the part before it.
	 */
	private String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}

	/**
	 * Checks the four tracks' IDs, then for every entity already marked verified from the sign
	 * bank calls syncEntityToSignBank with its item texts, stopping at the first item for which
	 * that call returns true. Empty texts and the hold, onset and offset markers are skipped.
	 * Returns false only when a track is missing or an ID does not match; true does not mean any
	 * entity was synced.
	 */
	private boolean syncTracksToSignBank(
		SS3Track entitySourceHandTrack,
		SS3Track oppositeHandTrack,
		SS3Track domHSTrack,
		SS3Track nondomHSTrack
	) {
		if(entitySourceHandTrack == null || oppositeHandTrack == null || domHSTrack == null || nondomHSTrack == null) {
			return false;
		}

		// The handshape tracks must be exactly 1000 and 2000, and the source and opposite tracks
		// must be 10000 and 10001 in either order.
		if(!domHSTrack.getId().equals("1000")) {
			return false;
		}

		if(!nondomHSTrack.getId().equals("2000")) {
			return false;
		}

		if(entitySourceHandTrack.getId().equals("10000") && !oppositeHandTrack.getId().equals("10001")){
			return false;
		}
		if(entitySourceHandTrack.getId().equals("10001") && !oppositeHandTrack.getId().equals("10000")){
			return false;
		}

		for(SS3Entity entity : entitySourceHandTrack.getEntities()) {
			// Entities on tracks 10000 and 10001 are given gloss properties in parseTracks, so
			// this call has an object to ask.
			if(entity.getGlossEntityProperties().isVerifiedFromSignBank()) {
				for(SS3Item item : entity.getItems()) {
					String itemText = item.getText();
					if(itemText == null || itemText.isEmpty() || itemText.equals("Final Hold") || itemText.equals("Initial Hold") || itemText.equals("Onset") || itemText.equals("Offset")) {
						// Skip empty items and hold/onset/offset items
						continue;
					}
					else {
						if(syncEntityToSignBank(entity, itemText, entitySourceHandTrack, oppositeHandTrack, domHSTrack, nondomHSTrack))
							break;
					}
				}
			}
		}

		return true;
	}


	/**
	 * Compares one verified entity with its sign-bank occurrence and records the result on its
	 * gloss properties: whether it differs, the occurrence's resource file name, and the verified
	 * flag. Returns false without changes when the occurrence named by the entity's main gloss,
	 * variant and occurrence IDs is not in the collection. Handshape labels come from the first
	 * and last items of the dominant and non-dominant handshape entities, mapped through the
	 * default coding scheme.
	 */
	private boolean syncEntityToSignBank(
		SS3Entity entity,
		String entityLabel,
		SS3Track entitySourceHandTrack,
		SS3Track oppositeHandTrack,
		SS3Track domHSTrack,
		SS3Track nondomHSTrack
	) {

		SignBankCollection signBankCollection = SS3Singleton.getSignStreamApplication().getSignBankCollection();
		SS3CodingScheme cs = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();

		GlossEntityProperties properties = entity.getGlossEntityProperties();

		String mainGlossID = properties.getMainGlossID();
		String variantID = properties.getVariantID();
		String occurrenceID = properties.getOccurrenceID();

		SignBankOccurrence entityOccurrence = signBankCollection.getOccurrenceWithID(mainGlossID, variantID, occurrenceID);


		if(entityOccurrence == null) {
			return false;
		}

		String occSourceResource = entityOccurrence.getSIgnBankResourceFileName();
		String occDomStartHS = entityOccurrence.getDomStartHS();
		String occNondomStartHS = entityOccurrence.getNondomStartHS();
		String occDomEndHS = entityOccurrence.getDomEndHS();
		String occNondomEndHS = entityOccurrence.getNondomEndHS();
		String occLeftRightHS = entityOccurrence.getLeftRightHS();
		String occStartEndHS = entityOccurrence.getStartEndHS();
		String occStartEndLeftHS = entityOccurrence.getStartEndLeftHS();
		String occStartEndRightHS = entityOccurrence.getStartEndRightHS();
		boolean occTwoHanded = entityOccurrence.isTwoHanded();
		boolean occMarkedHands = entityOccurrence.isMarkedHands();
		boolean occPassiveBaseArm = entityOccurrence.isPassiveBaseArm();
		String occSignType = entityOccurrence.getSignType();

		String leftRightHS = properties.getTwoHandedHandshapesClassification();
		String startEndHS = properties.getStartEndHandshape();
		String startEndLeftHS = properties.getStartEndHandshapeNdomHand();
		String startEndRightHS = properties.getStartEndHandshapeDomHand();
		boolean twoHanded = properties.isTwoHanded();
		boolean markedHands = properties.isMarkedNumberOfHands();
		boolean passiveBaseArm = properties.isPassiveBaseArm();

		// The sign type is the first flag that holds, checked in this order; with none set it
		// stays null, which does not equal the occurrence's type, so such an entity is marked as
		// differing.
		String signType = null;
		if(properties.isLexical()) {
			signType = "LEXICAL";
		} else if(properties.isFingerspelled()) {
			signType = "FINGERSPELLED";
		} else if(properties.isLoan()) {
			signType = "LOAN";
		} else if(properties.isNumber()) {
			signType = "NUMBER";
		} else if(properties.isClassifier()) {
			signType = "CLASSIFER";
		} else if(properties.isGesture()) {
			signType = "GESTURE";
		}


		SS3Track domGlossTrack = null;
		SS3Track nondomGlossTrack = null;
		String domGlossEntityID = null;
		String nondomGlossEntityID = null;
		String domHSEntityID = null;
		String nondomHSEntityID = null;

		String domStartHS = null;
		String nondomStartHS = null;
		String domEndHS = null;
		String nondomEndHS = null;

		// The source track decides which side the entity is on: on 10000 it is the dominant gloss
		// and its own dependent handshape ID is known, while the non-dominant gloss is its
		// dependent gloss; on 10001 the roles are mirrored.
		if(entitySourceHandTrack.getId().equals("10000")) {
			domGlossTrack = entitySourceHandTrack;
			nondomGlossTrack = oppositeHandTrack;
			domGlossEntityID = entity.getID();
			domHSEntityID = entity.getDependentHandShapeEntityID();
			nondomGlossEntityID = entity.getDependentGlossEntityID();

		}
		else if(entitySourceHandTrack.getId().equals("10001")) {
			nondomGlossTrack = entitySourceHandTrack;
			domGlossTrack = oppositeHandTrack;
			nondomGlossEntityID = entity.getID();
			nondomHSEntityID = entity.getDependentHandShapeEntityID();
			domGlossEntityID = entity.getDependentGlossEntityID();
		}

		if(domGlossEntityID != null && !domGlossEntityID.isEmpty()) {
			// When the handshape ID for this side is not yet known, it comes from the gloss entity
			// with the matching ID on the other gloss track.
			if(domHSEntityID == null || domHSEntityID.isEmpty()) {
				for(SS3Entity dGlossEntity : domGlossTrack.getEntities()) {
					if(dGlossEntity.getID().equals(domGlossEntityID)) {
						domHSEntityID = dGlossEntity.getDependentHandShapeEntityID();
						break;
					}
				}
			}

			// The handshape entity is found by ID on track 1000; the first item's value label
			// becomes the start handshape and the last item's the end, so items [A, B, C] give
			// start A and end C, and a single item gives the same label for both. The loop stops
			// at the first matching entity that has items.
			if(domHSEntityID != null && !domHSEntityID.isEmpty()) {
				for(SS3Entity dHSEntity : domHSTrack.getEntities()) {
					if(dHSEntity.getID().equals(domHSEntityID)) {
						ArrayList<SS3Item> domHSItems = dHSEntity.getItems();
						if(!domHSItems.isEmpty()) {
							int domHSItemsSize = domHSItems.size();

							SS3Item domStartHSItem = domHSItems.get(0);
							SS3Item domEndHSItem = domHSItems.get(domHSItemsSize - 1);

							String domStartHSItemID = domStartHSItem.getId();
							String domEndHSItemID = domEndHSItem.getId();

							// Item IDs are value IDs of field "1000" in the default coding scheme;
							// the label, not the ID, is what gets compared with the occurrence.
							SS3FieldValue domStartHSValue = cs.getFieldsMapSS3FieldValue("1000", domStartHSItemID);
							domStartHS = domStartHSValue.getLabel();

							SS3FieldValue domEndHSValue = cs.getFieldsMapSS3FieldValue("1000", domEndHSItemID);
							domEndHS = domEndHSValue.getLabel();

							break;
						}
					}
				}
			}
		}

		// The non-dominant side repeats the same steps with the track passed as nondomHSTrack and
		// field "2000" for the value lookup.
		if(nondomGlossEntityID != null && !nondomGlossEntityID.isEmpty()) {
			if(nondomHSEntityID == null || nondomHSEntityID.isEmpty()) {
				for(SS3Entity ndGlossEntity : nondomGlossTrack.getEntities()) {
					if(ndGlossEntity.getID().equals(nondomGlossEntityID)) {
						nondomHSEntityID = ndGlossEntity.getDependentHandShapeEntityID();
						break;
					}
				}
			}

			if(nondomHSEntityID != null && !nondomHSEntityID.isEmpty()) {
				for(SS3Entity ndHSEntity : nondomHSTrack.getEntities()) {
					if(ndHSEntity.getID().equals(nondomHSEntityID)) {
						ArrayList<SS3Item> nondomHSItems = ndHSEntity.getItems();
						if(!nondomHSItems.isEmpty()) {
							int nondomHSItemsSize = nondomHSItems.size();

							SS3Item nondomStartHSItem = nondomHSItems.get(0);
							SS3Item nondomEndHSItem = nondomHSItems.get(nondomHSItemsSize - 1);

							String nondomStartHSItemID = nondomStartHSItem.getId();
							String nondomEndHSItemID = nondomEndHSItem.getId();

							SS3FieldValue nondomStartHSValue = cs.getFieldsMapSS3FieldValue("2000", nondomStartHSItemID);
							nondomStartHS = nondomStartHSValue.getLabel();

							SS3FieldValue nondomEndHSValue = cs.getFieldsMapSS3FieldValue("2000", nondomEndHSItemID);
							nondomEndHS = nondomEndHSValue.getLabel();
							break;
						}

					}
				}
			}
		}

		// Each handshape comparison counts only when both sides have a label, so missing handshape
		// data on either side never marks a difference, while an occurrence start of "X" against
		// an entity start of "Y" does.
		boolean differingFromOccurrence = false;

		if(occDomStartHS != null && domStartHS != null && !occDomStartHS.equals(domStartHS)) {
			differingFromOccurrence = true;
		}

		if(occNondomStartHS != null && nondomStartHS != null && !occNondomStartHS.equals(nondomStartHS)) {
			differingFromOccurrence = true;
		}

		if(occDomEndHS != null && domEndHS != null && !occDomEndHS.equals(domEndHS)) {
			differingFromOccurrence = true;
		}

		if(occNondomEndHS != null && nondomEndHS != null && !occNondomEndHS.equals(nondomEndHS)) {
			differingFromOccurrence = true;
		}

		// For a two-handed entity, an occurrence left/right value of "SAME" or "DIFFERENT" that
		// does not match the entity's two-handed classification constant marks a difference; a
		// one-handed entity or a null occurrence value skips this check.
		if(occLeftRightHS != null) {
			if(twoHanded && occLeftRightHS.equals("SAME") && !leftRightHS.equals(GlossEntityProperties.SAME_HANDSHAPES_DOM_NDOM)){
				differingFromOccurrence = true;
				if(occStartEndHS != null) {
					if(occStartEndHS.equals("SAME") && !startEndHS.equals(GlossEntityProperties.SAME_START_END_HANDSHAPE))
						differingFromOccurrence = true;
					else if(occStartEndHS.equals("DIFFERENT") && !startEndHS.equals(GlossEntityProperties.DIFFERENT_START_END_HANDSHAPE))
						differingFromOccurrence = true;
				}
			}
			else if(twoHanded && occLeftRightHS.equals("DIFFERENT") && !leftRightHS.equals(GlossEntityProperties.DIFFERENT_HANDSHAPES_DOM_NDOM)){
				differingFromOccurrence = true;
				if(occStartEndLeftHS != null) {
					if(occStartEndLeftHS.equals("SAME") && !startEndLeftHS.equals(GlossEntityProperties.SAME_START_END_HANDSHAPE))
						differingFromOccurrence = true;
					else if(occStartEndLeftHS.equals("DIFFERENT") && !startEndLeftHS.equals(GlossEntityProperties.DIFFERENT_START_END_HANDSHAPE))
						differingFromOccurrence = true;
				}

				if(occStartEndRightHS != null) {
					if(occStartEndRightHS.equals("SAME") && !startEndRightHS.equals(GlossEntityProperties.SAME_START_END_HANDSHAPE))
						differingFromOccurrence = true;
					else if(occStartEndRightHS.equals("DIFFERENT") && !startEndRightHS.equals(GlossEntityProperties.DIFFERENT_START_END_HANDSHAPE))
						differingFromOccurrence = true;
				}
			}
		}

		// The two-handed, marked-hands and passive-base-arm flags and the sign type are compared
		// unconditionally.
		if(occTwoHanded != twoHanded)
			differingFromOccurrence = true;

		if(occMarkedHands != markedHands)
			differingFromOccurrence = true;

		if(occPassiveBaseArm != passiveBaseArm)
			differingFromOccurrence = true;

		if(!occSignType.equals(signType))
			differingFromOccurrence = true;

		// The entity is marked verified whether or not it differs, and the occurrence's resource
		// file name is recorded as its source.
		properties.setDifferingFromOccurrence(differingFromOccurrence);
		properties.setSourceResource(occSourceResource);
		properties.setVerifiedFromSignBank(true);

		return true;
	}


	//////// SS3 CODING SCHEME READER ///////////////////

	public SS3CodingScheme parseCodingScheme(String fileName) {
		// Builds a coding scheme from each CODING-SCHEME element: handshape images, panels and
		// view modes with the default view mode, location images, regions and types, handshape
		// templates, field types, gesture types and categories, value collections, fields with the
		// default color, the default segment and the IPA characters. On any exception it prints
		// the trace and returns the scheme filled so far, never null.
		SS3CodingScheme cScheme = new SS3CodingScheme();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fileName);

			NodeList nodes1 = doc.getElementsByTagName("SIGNSTREAM-DATABASE");

			for (int i = 0; i < nodes1.getLength(); i++) {
				Element el1 = (Element) nodes1.item(i);
				// With several SIGNSTREAM-DATABASE or REFERENCES elements, each overwrites the
				// versions and references set by the previous one.
				cScheme.setSignStreamVersion(el1.getAttribute("SIGNSTREAM-VERSION"));
				cScheme.setDbVersion(el1.getAttribute("DATABASE-VERSION"));

				NodeList refList = el1.getElementsByTagName("REFERENCES");

				for(int j = 0; j < refList.getLength(); j++) {
					Element el2 = (Element) refList.item(j);
					NodeList cSchRefList = el2.getElementsByTagName("CODING-SCHEMES");
					NodeList prtRefList = el2.getElementsByTagName("PARTICIPANTS");
					cScheme.setCodingSchemeRef(parseReferences(cSchRefList));
					cScheme.setParticipantRef(parseReferences(prtRefList));
				}

				NodeList authorList = el1.getElementsByTagName("AUTHORS");
				cScheme.setAuthors(parseAuthors(authorList));

				NodeList csList = el1.getElementsByTagName("CODING-SCHEME");
				for(int l = 0; l < csList.getLength(); l++) {
					Element el10 = (Element) csList.item(l);

					NodeList imgsList = el10.getElementsByTagName("IMGS");
					ArrayList<SS3FieldTypeImg> imgs = parseHandshapeImages(imgsList);
					// Images from every CODING-SCHEME element accumulate on the same scheme.
					for(SS3FieldTypeImg img : imgs) {
						cScheme.addImage(img);
					}

					// Panels are stored on the scheme before view modes are read, and each view
					// mode is read with the scheme passed in.
					List<Panel> panels = SS4Util.readChildListOrdered(el10, "PANELS", "PANEL")
							.map(SS4Util::readPanelEl)
							.collect(Collectors.toList());
					cScheme.setPanels(panels);
					
					List<ViewMode> viewModes = SS4Util.readChildListOrdered(el10, "VIEW-MODES", "VIEW-MODE")
							.map(el -> SS4Util.readViewModeEl(cScheme, el))
							.collect(Collectors.toList());
					cScheme.setViewModes(viewModes);

					String defViewMode = SS4Util.readRef(
						SS4Util.readChild(el10, "VIEW-MODES"),
						"DEFAULT",
						"VIEW-MODE"
					);
					// The DEFAULT reference is resolved through the view modes just set, so it has
					// to name one of them.
					cScheme.setDefaultViewMode(cScheme.viewMode(defViewMode));
					
					// LOCATION_CONFIG and its IMAGES, REGIONS, REGION_AREAS and TYPES children are
					// required; their contents go into the shared LocationConfig and its static
					// image base path rather than into this scheme, and each call adds to that
					// shared config.
					Element locationConfigEl = (Element)el10.getElementsByTagName("LOCATION_CONFIG").item(0);
					parseLocationImages((Element)locationConfigEl.getElementsByTagName("IMAGES").item(0));
					Element regionsEl = (Element)locationConfigEl.getElementsByTagName("REGIONS").item(0);
					Element regionAreasEl = (Element)locationConfigEl.getElementsByTagName("REGION_AREAS").item(0);
					parseRegions(regionsEl, regionAreasEl);
					parseLocationTypes((Element)locationConfigEl.getElementsByTagName("TYPES").item(0));

					NodeList tmpltsList = el10.getElementsByTagName("TEMPLATES");
					Element tmpltsEl = (Element) tmpltsList.item(0);
					CSHandShapeTemplates templates = parseHandShapeTemplates(tmpltsEl);
					cScheme.setHandShapeTemplates(templates);

					NodeList fldsList = el10.getElementsByTagName("FIELD_TYPES");
					ArrayList<SS3FieldType> flds = parseFieldTypes(fldsList);
					for(int k = 0; k < flds.size(); k++) {
						cScheme.addFieldType(flds.get(k));
					}

					// Read gesture types and categories
					GestureTypeCategoryObject gestureTypeObject = new GestureTypeCategoryObject();
					NodeList gstList = el10.getElementsByTagName("GESTURE_TYPES");
					// Gesture types are parsed before categories because each category links to
					// its types by ID through this map.
					HashMap<String, GestureType> gestTypes = parseGestureTypes(gstList);

					NodeList gstCatList = el10.getElementsByTagName("GESTURE_CATEGORIES");
					HashMap<String, GestureCategory> gestureCategories = parseGestureCategories(gstCatList, gestTypes);
					gestureTypeObject.setGestureCategories(gestureCategories);
					cScheme.setGestureTypeObject(gestureTypeObject);

					NodeList vcNode = el10.getElementsByTagName("VALUE_COLLECTIONS");
					ValueCollections col = parseValueCollections(vcNode);
					cScheme.setValueCollections(col);

					NodeList stmtList = el10.getElementsByTagName("FIELDS");
					Element valEl = (Element)stmtList.item(0);
					// The scheme's default color is the DFLT_COLOR of the first FIELDS element,
					// and the fields come from that same element.
					cScheme.setColor(valEl.getAttribute("DFLT_COLOR"));

					cScheme.setFields(parseFields(stmtList));

					NodeList dList = el10.getElementsByTagName("DEFAULT-SEGMENT");
					ArrayList<String> defaultSegmentList = new ArrayList<>();
					Element pEl = (Element)dList.item(0);
					// The default segment is the list of F IDs in document order; DEFAULT-SEGMENT
					// is required.
					NodeList vNode = pEl.getElementsByTagName("F");
					for(int j = 0; j<vNode.getLength(); j++) {
						Element vEl = (Element)vNode.item(j);
						String id = vEl.getAttribute("ID");
						defaultSegmentList.add(id);
					}
					cScheme.setDefaultSegment(defaultSegmentList);
					
					Element ipaCharsEl = (Element)el10.getElementsByTagName("IPA-CHARS").item(0);
					// IPA-CHARS is required here and replaces the keyboard's symbol and diacritic
					// sets.
					parseIPAChars(ipaCharsEl);
				}
			}

		} catch(Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.setLevel(Level.SEVERE);
			SS3SignStreamApplication.logger.info(ex.getMessage());
		}
		return cScheme;
	}
	
	/* Reads an SS3_3_5 coding scheme; gesture types and categories are not read here. */
	public SS3CodingScheme parseSS3_3_5CodingScheme(String fileName) {
		// Follows the same path as parseCodingScheme but reads no panels, view modes or IPA
		// characters, so no default view mode is set and the keyboard keeps its current sets.
		// Errors are handled the same way: trace printed, partly filled scheme returned.
		SS3CodingScheme cScheme = new SS3CodingScheme();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fileName);

			NodeList nodes1 = doc.getElementsByTagName("SIGNSTREAM-DATABASE");

			for (int i = 0; i < nodes1.getLength(); i++) {
				Element el1 = (Element) nodes1.item(i);
				cScheme.setSignStreamVersion(el1.getAttribute("SIGNSTREAM-VERSION"));
				cScheme.setDbVersion(el1.getAttribute("DATABASE-VERSION"));

				NodeList refList = el1.getElementsByTagName("REFERENCES");

				for(int j = 0; j < refList.getLength(); j++) {
					Element el2 = (Element) refList.item(j);
					NodeList cSchRefList = el2.getElementsByTagName("CODING-SCHEMES");
					NodeList prtRefList = el2.getElementsByTagName("PARTICIPANTS");
					cScheme.setCodingSchemeRef(parseReferences(cSchRefList));
					cScheme.setParticipantRef(parseReferences(prtRefList));
				}

				NodeList authorList = el1.getElementsByTagName("AUTHORS");
				cScheme.setAuthors(parseAuthors(authorList));

				NodeList csList = el1.getElementsByTagName("CODING-SCHEME");
				for(int l = 0; l < csList.getLength(); l++) {
					Element el10 = (Element) csList.item(l);

					NodeList imgsList = el10.getElementsByTagName("IMGS");
					ArrayList<SS3FieldTypeImg> imgs = parseHandshapeImages(imgsList);
					for(SS3FieldTypeImg img : imgs) {
						cScheme.addImage(img);
					}
					
					Element locationConfigEl = (Element)el10.getElementsByTagName("LOCATION_CONFIG").item(0);
					parseLocationImages((Element)locationConfigEl.getElementsByTagName("IMAGES").item(0));
					Element regionsEl = (Element)locationConfigEl.getElementsByTagName("REGIONS").item(0);
					Element regionAreasEl = (Element)locationConfigEl.getElementsByTagName("REGION_AREAS").item(0);
					parseRegions(regionsEl, regionAreasEl);
					parseLocationTypes((Element)locationConfigEl.getElementsByTagName("TYPES").item(0));

					NodeList tmpltsList = el10.getElementsByTagName("TEMPLATES");
					Element tmpltsEl = (Element) tmpltsList.item(0);
					CSHandShapeTemplates templates = parseHandShapeTemplates(tmpltsEl);
					cScheme.setHandShapeTemplates(templates);

					NodeList fldsList = el10.getElementsByTagName("FIELD_TYPES");
					ArrayList<SS3FieldType> flds = parseFieldTypes(fldsList);
					for(int k = 0; k < flds.size(); k++) {
						cScheme.addFieldType(flds.get(k));
					}

					NodeList vcNode = el10.getElementsByTagName("VALUE_COLLECTIONS");
					ValueCollections col = parseValueCollections(vcNode);
					cScheme.setValueCollections(col);

					NodeList stmtList = el10.getElementsByTagName("FIELDS");
					Element valEl = (Element)stmtList.item(0);
					cScheme.setColor(valEl.getAttribute("DFLT_COLOR"));

					cScheme.setFields(parseFields(stmtList));

					NodeList dList = el10.getElementsByTagName("DEFAULT-SEGMENT");
					ArrayList<String> defaultSegmentList = new ArrayList<>();
					Element pEl = (Element)dList.item(0);
					NodeList vNode = pEl.getElementsByTagName("F");
					for(int j = 0; j<vNode.getLength(); j++) {
						Element vEl = (Element)vNode.item(j);
						String id = vEl.getAttribute("ID");
						defaultSegmentList.add(id);
					}
					cScheme.setDefaultSegment(defaultSegmentList);
				}
			}

		} catch(Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.setLevel(Level.SEVERE);
			SS3SignStreamApplication.logger.info(ex.getMessage());
		}
		return cScheme;
	}


	/**
	 * Reads each AUTHOR under the first AUTHORS element, keeping only PARTICIPANT_ID; AUTHORS is
	 * required.
	 */
	private ArrayList<Author> parseAuthors(NodeList nodes) {
		ArrayList<Author> list = new ArrayList<>();
		Element element  = (Element) nodes.item(0);
		NodeList authorNode = element.getElementsByTagName("AUTHOR");
		for( int i=0; i<authorNode.getLength(); i++ ) {
			Author author = new Author();
			Element line = (Element) authorNode.item(i);
			author.setParticipantID(line.getAttribute("PARTICIPANT_ID"));
			list.add(author);
		}
		return list;
	}
	
	/**
	 * Fills the IPA keyboard from the SYMBOLS and DIACRITICS sections, both required. Each code is
	 * hexadecimal text, so "0251" gives the single character U+0251, and the cast to char keeps
	 * only the low 16 bits. A diacritic string is its PREVIEW-CHAR text followed by the character
	 * from its SYMBOL code.
	 */
	private void parseIPAChars(Element ipaCharsEl) {
		// SYMBOLS
		Element symbolsEl = (Element)ipaCharsEl.getElementsByTagName("SYMBOLS").item(0);
		NodeList symbolsList = symbolsEl.getElementsByTagName("SYMBOL");
		String[] symbols = new String[symbolsList.getLength()];
		for(int i=0; i<symbolsList.getLength(); i++){
			Element symbolEl = (Element)symbolsList.item(i);
			symbols[i] = Character.toString((char)Integer.parseInt(symbolEl.getTextContent(), 16));
		}
	
		// DIACRITICS
		Element diasEl = (Element)ipaCharsEl.getElementsByTagName("DIACRITICS").item(0);
		NodeList diaList = diasEl.getElementsByTagName("DIACRITIC");
		String[] diacritics = new String[diaList.getLength()];
		for(int i=0; i<diaList.getLength(); i++){
			Element diaEl = (Element)diaList.item(i);
			Element symbolEl = (Element)diaEl.getElementsByTagName("SYMBOL").item(0);
			Element previewCharEl = (Element)diaEl.getElementsByTagName("PREVIEW-CHAR").item(0);
			diacritics[i] = previewCharEl.getTextContent() + Character.toString((char)Integer.parseInt(symbolEl.getTextContent(), 16));
		}
		
		// The static setters replace the keyboard's arrays, so the last coding scheme read decides
		// the keyboard contents.
		IPAKeyboard.setSymbols(symbols);
		IPAKeyboard.setDiacritics(diacritics);
	}

	/**
	 * Builds templates from nested TEMPLATE, PALETTE and ITEM elements, keeping their IDs, names
	 * and labels; UNMARKED and FINGERSPELLED on each item are read through Util.isTrue.
	 */
	private CSHandShapeTemplates parseHandShapeTemplates(Element element) {
		CSHandShapeTemplates templates = new CSHandShapeTemplates();
		NodeList templateList = element.getElementsByTagName("TEMPLATE");
		for(int n = 0; n < templateList.getLength(); n++) {
			Element templateEl = (Element) templateList.item(n);
			CSHandShapeTemplate template = new CSHandShapeTemplate();
			template.setId(templateEl.getAttribute("ID"));
			template.setName(templateEl.getAttribute("NAME"));
			template.setLabel(templateEl.getAttribute("LABEL"));
			NodeList paletteList = templateEl.getElementsByTagName("PALETTE");
			for(int p = 0; p < paletteList.getLength(); p++) {
				Element paletteEl = (Element) paletteList.item(p);
				CSHandShapePalette palette = new CSHandShapePalette();
				palette.setId(paletteEl.getAttribute("ID"));
				palette.setName(paletteEl.getAttribute("NAME"));
				NodeList itemList = paletteEl.getElementsByTagName("ITEM");
				for(int i = 0; i < itemList.getLength(); i++) {
					Element itemEl = (Element) itemList.item(i);
					CSHandShapeItem item = new CSHandShapeItem();
					item.setId(itemEl.getAttribute("ID"));
					item.setDescription(itemEl.getAttribute("DESCRIPTION"));
					item.setUnmarked(Util.isTrue(itemEl.getAttribute("UNMARKED")));
					item.setFingerspelled(Util.isTrue(itemEl.getAttribute("FINGERSPELLED")));
					palette.addHandShapeItem(item);
				}
				template.addHandShapePalette(palette);
			}
			templates.addHandShapeTemplate(template);
		}
		return templates;
	}

	/**
	 * Reads each VALUE_COLLECTION under the first VALUE_COLLECTIONS element into a ValueCollection
	 * keyed by its ID, with values holding ID, name and label; the section is required.
	 */
	private ValueCollections parseValueCollections(NodeList cNode) {
		ValueCollections col = new ValueCollections();
		Element pEl = (Element)cNode.item(0);
		NodeList vNode = pEl.getElementsByTagName("VALUE_COLLECTION");
		for(int i = 0; i<vNode.getLength(); i++) {
			Element vEl = (Element)vNode.item(i);
			String id = vEl.getAttribute("ID");
			ValueCollection vc = new ValueCollection(id);
			NodeList node = vEl.getElementsByTagName("VALUE");
			for(int j = 0; j < node.getLength(); j++) {
				Element e = (Element)node.item(j);
				SS3FieldValue value = new SS3FieldValue();
				value.setId(e.getAttribute("ID"));
				value.setName(e.getAttribute("NAME"));
				value.setLabel(e.getAttribute("LABEL"));
				vc.addValue(value);
			}
			col.addCollection(vc);
		}
		return col;
	}

	private ArrayList<SS3GlossWindowItem> parseStatements(NodeList nodes) {
		ArrayList<SS3GlossWindowItem> statements = new ArrayList<>();
		Element element  = (Element) nodes.item(0);
		NodeList tNode = element.getElementsByTagName("STATEMENT");
		for( int i=0; i<tNode.getLength(); i++ ) {
			SS3GlossWindowItem statement = new SS3GlossWindowItem("", "");
			Element tEl = (Element) tNode.item(i);
			NodeList mediaOnScreenLocationList = tEl.getElementsByTagName("MEDIA_FILES_ON_SCREEN_LOCATION");
			
			statement.setVideoOnScreenLocations(parseMFilesOnScreenLocation(mediaOnScreenLocationList));
			statement.setId(tEl.getAttribute("ID"));
			statement.setNoteID(tEl.getAttribute("NOTE_ID"));
			statement.setLabel(tEl.getAttribute("EXCERPT"));
			Time strTimeInfo = SS3Singleton.getVideoTimeRange().time(Integer.parseInt(tEl.getAttribute("S")), TimeUnit.TIMESTAMP);
			Time endTimeInfo = SS3Singleton.getVideoTimeRange().time(Integer.parseInt(tEl.getAttribute("E")), TimeUnit.TIMESTAMP);
			statement.setStartTimeInfo(strTimeInfo);
			statement.setEndTimeInfo(endTimeInfo);

			NodeList pnl = tEl.getElementsByTagName("PARTICIPANT");
			ArrayList<String> participants = new ArrayList<>();
			for(int r = 0; r < pnl.getLength(); r++) {
				Element pel  = (Element) pnl.item(r);
				participants.add(pel.getAttribute("ID"));
			}
			statement.setParticipants(participants);

			NodeList cnl = tEl.getElementsByTagName("CODER");
			ArrayList<String> coders = new ArrayList<>();
			for(int c = 0; c < cnl.getLength(); c++) {
				Element cel  = (Element) cnl.item(c);
				coders.add(cel.getAttribute("ID"));
			}
			statement.setCoders(coders);

			NodeList fnls = tEl.getElementsByTagName("FIELDS");
			for(int j = 0; j < fnls.getLength(); j++) {
				Element fel = (Element) fnls.item(j);
				NodeList fnl = fel.getElementsByTagName("FIELD");
				for(int l = 0; l < fnl.getLength(); l++) {
					Element fEl = (Element) fnl.item(l);
					SS3StatementField field = new SS3StatementField();
					field.setId(fEl.getAttribute("ID"));

					ArrayList<SS3Entity> statementFieldEntitiesList = new ArrayList<>();
					NodeList ent = fEl.getElementsByTagName("ENTITIES");
					if(ent != null && ent.getLength()>0) {
						Element eEl = (Element)ent.item(0);
						NodeList eNl = eEl.getElementsByTagName("ENTITY");

						for(int e = 0; e < eNl.getLength(); e++) {
							Element entEl = (Element)eNl.item(e);
							SS3Entity ss3Entity = new SS3Entity();
							ss3Entity.setID(entEl.getAttribute("ID"));
							statementFieldEntitiesList.add(ss3Entity);
						}
					}
					field.setSS3Entities(statementFieldEntitiesList);
					statement.addField(field);
				}
			}

			statements.add(statement);
		}
		return statements;
	}

	private ArrayList<SS3Selection> parseSelections(NodeList nodes) {
		ArrayList<SS3Selection> selections = new ArrayList<>();

		Element element  = (Element) nodes.item(0);
		NodeList sNode = element.getElementsByTagName("SELECTION");
		for( int i = 0; i < sNode.getLength(); i++ ) {
			SS3Selection selection = new SS3Selection();
			Element sEl = (Element) sNode.item(i);
			selection.setId(sEl.getAttribute("ID"));
			selection.setLabel(sEl.getAttribute("LABEL"));

			NodeList pnl = sEl.getElementsByTagName("STATEMENT");
			for(int r = 0; r < pnl.getLength(); r++) {
				Element pel = (Element) pnl.item(r);
				selection.addStatementID(pel.getAttribute("ID"));
			}
			selections.add(selection);
		}
		return selections;
	}

	/**
	 * Maps field ID to SS3Field for every FIELD under the first element of the list, with its
	 * VALUE children as field values; a repeated ID replaces the earlier field. ORDER, GROUP and
	 * TYPE are kept as strings.
	 */
	private HashMap<String, SS3Field> parseFields(NodeList nodes) {
		HashMap<String, SS3Field> fields = new HashMap<>();
		Element element  = (Element) nodes.item(0);
		NodeList fNode = element.getElementsByTagName("FIELD");
		for( int i = 0; i < fNode.getLength(); i++ ) {
			SS3Field fld = new SS3Field();
			Element fEl = (Element) fNode.item(i);
			fld.setId(fEl.getAttribute("ID"));
			fld.setColor(fEl.getAttribute("COLOR"));
			fld.setLabel(fEl.getAttribute("LABEL"));
			fld.setName(fEl.getAttribute("NAME"));
			fld.setPrefix(fEl.getAttribute("PREFIX"));
			fld.setType(fEl.getAttribute("TYPE"));
			fld.setGroup(fEl.getAttribute("GROUP"));
			fld.setOrder(fEl.getAttribute("ORDER"));

			NodeList valNode = fEl.getElementsByTagName("VALUE");
			for(int j = 0; j < valNode.getLength(); j++) {
				SS3FieldValue val = new SS3FieldValue();
				Element valEl = (Element) valNode.item(j);
				val.setId(valEl.getAttribute("ID"));
				val.setIid(valEl.getAttribute("IID"));
				val.setLabel(valEl.getAttribute("LABEL"));
				val.setName(valEl.getAttribute("NAME"));
				val.setType(valEl.getAttribute("TYPE"));
				fld.addValue(val);
			}
			fields.put(fld.getId(), fld);
		}
		return fields;
	}


	/**
	 * Merges local overrides onto the default scheme: each FIELD starts as a clone of the default
	 * field with the same ID, or as a new field when the default has none, and then takes only the
	 * non-empty attributes given locally. Fields marked deleted are stored as they are; other
	 * fields get their values merged the same way. The default scheme must be available from
	 * SS3Singleton.
	 */
	private HashMap<String, SS3Field> parseLocalFields(NodeList nodes) {
		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		HashMap<String, SS3Field> fields = new HashMap<>();
		Element element  = (Element) nodes.item(0);
		Optional<Element> fieldsEl = SS4Util.readChildOpt(element, "FIELDS");

		if(fieldsEl.isPresent()) {
			SS4Util.readChildren(fieldsEl.get(), "FIELD").forEach(fieldEl -> {

				SS3Field field = null;

				String fieldID = SS4Util.read(fieldEl, "ID");
				SS3Field defaultField = defScheme.getField(fieldID);

				if(defaultField != null) {
					field = defaultField.cloneField();
				}
				else {
					field = new SS3Field();
					field.setId(fieldID);
				}

				String deletedField = SS4Util.readOpt(fieldEl, "DELETED").orElse(null);
				// DELETED of "T" marks the field deleted; any other non-empty value clears the
				// flag, and an absent one keeps what the clone had.
				if(deletedField != null && !deletedField.isEmpty()) {
					field.setDeleted(("T").equals(deletedField) ? true : false);
				}

				if(!field.isDeleted()) {

					Element fieldAttrsEl = SS4Util.readChildOpt(fieldEl, "FIELD-ATTRIBUTES").orElse(null);

					// Only non-empty attributes override, so a blank LABEL keeps the default
					// label.
					if(fieldAttrsEl != null) {
						for(Element fieldAttrEl : SS4Util.readChildren(fieldAttrsEl, "FIELD-ATTRIBUTE").collect(Collectors.toList())) {

							String name = SS4Util.readOpt(fieldAttrEl, "NAME").orElse(null);
							if(name != null && !name.isEmpty()) {
								field.setName(name);
							}

							String label = SS4Util.readOpt(fieldAttrEl, "LABEL").orElse(null);
							if(label != null && !label.isEmpty()) {
								field.setLabel(label);
							}

							String prefix = SS4Util.readOpt(fieldAttrEl, "PREFIX").orElse(null);
							if(prefix != null && !prefix.isEmpty()) {
								field.setPrefix(prefix);
							}

							String color = SS4Util.readOpt(fieldAttrEl, "COLOR").orElse(null);
							if(color != null && !color.isEmpty()) {
								field.setColor(color);
							}

							String type = SS4Util.readOpt(fieldAttrEl, "TYPE").orElse(null);
							if(type != null && !type.isEmpty()) {
								field.setType(type);
							}

							String alignment= SS4Util.readOpt(fieldAttrEl, "ALIGNMENT").orElse(null);
							if(alignment != null && !alignment.isEmpty()) {
								SS3Field.Alignment alignmentEnum = null;

								// An ALIGNMENT value other than the four known names sets the
								// alignment to null.
								if(alignment.equals("RIGHT")){
									alignmentEnum = SS3Field.Alignment.RIGHT;
								} else if(alignment.equals("LEFT")) {
									alignmentEnum = SS3Field.Alignment.LEFT;
								} else if(alignment.equals("RIGHT_LEFT")) {
									alignmentEnum = SS3Field.Alignment.RIGHT_LEFT;
								} else if(alignment.equals("CENTER")) {
									alignmentEnum = SS3Field.Alignment.CENTER;
								}

								field.setAlignment(alignmentEnum);
							}
				
							String group = SS4Util.readOpt(fieldAttrEl, "GROUP").orElse(null);
							if(group != null && !group.isEmpty()) {
								// Known groups also set a numeric group ID: HEAD 0, FACE 1, BODY
								// 2, GRAMMATICAL 3; any other value leaves group and ID unchanged.
								switch (group) {
									case "HEAD":
										field.setGroup("HEAD");
										field.setGroupID(0);
										break;
									case "FACE":
										field.setGroup("FACE");
										field.setGroupID(1);
										break;
									case "BODY":
										field.setGroup("BODY");
										field.setGroupID(2);
										break;
									case "GRAMMATICAL":
										field.setGroup("GRAMMATICAL");
										field.setGroupID(3);
										break;
									default:
										break;
								}
							}

							String order = SS4Util.readOpt(fieldAttrEl, "ORDER").orElse(null);
							if(order != null && !order.isEmpty()) {
								field.setOrder(order);
							}
						}
					}

					Element fieldValuesEl = SS4Util.readChildOpt(fieldEl, "FIELD-VALUES").orElse(null);

					if(fieldValuesEl != null) {

						for(Element fieldValueEl : SS4Util.readChildren(fieldValuesEl, "FIELD-VALUE").collect(Collectors.toList())) {
							SS3FieldValue fieldValue = null;

							String fieldValueID = SS4Util.read(fieldValueEl, "ID");
							SS3FieldValue defaultFieldValue = null;

							// A value starts as a clone of the default field's value with the same
							// ID when there is one, so local attributes only patch it.
							if(defaultField != null) {
								defaultFieldValue = defaultField.getFieldValue(fieldValueID);
							}

							if(defaultFieldValue != null) {
								fieldValue = defaultFieldValue.cloneFieldValue();
							}
							else {
								fieldValue = new SS3FieldValue();
								fieldValue.setId(fieldValueID);
							}

							String deletedValue = SS4Util.readOpt(fieldValueEl, "DELETED").orElse(null);
							if(deletedValue != null && !deletedValue.isEmpty()) {
								// DELETED of "T" removes the value from the field and skips it, so
								// it is not added back below.
								if(("T").equals(deletedValue)) {
									field.remove(fieldValue);
									continue;
								}
							}

							Element fieldValueAttrsEl = SS4Util.readChildOpt(fieldValueEl, "FIELD-VALUE-ATTRIBUTES").orElse(null);

							if(fieldValueAttrsEl != null) {
								for(Element fieldValueAttrEl : SS4Util.readChildren(fieldValueAttrsEl, "FIELD-VALUE-ATTRIBUTE").collect(Collectors.toList())) {

									String vName = SS4Util.readOpt(fieldValueAttrEl, "NAME").orElse(null);
									if(vName != null && !vName.isEmpty()) {
										fieldValue.setName(vName);
									}

									String vLabel = SS4Util.readOpt(fieldValueAttrEl, "LABEL").orElse(null);
									if(vLabel != null && !vLabel.isEmpty()) {
										fieldValue.setLabel(vLabel);
									}

									String vType = SS4Util.readOpt(fieldValueAttrEl, "TYPE").orElse(null);
									if(vType != null && !vType.isEmpty()) {
										fieldValue.setType(vType);
									}

									String vIID = SS4Util.readOpt(fieldValueAttrEl, "IID").orElse(null);
									if(vIID != null && !vIID.isEmpty()) {
										fieldValue.setIid(vIID);
									}
								}
							}
							// Every remaining value is added to the field after its overrides,
							// including values cloned from the default.
							field.addValue(fieldValue);
						}
					}
				}
				fields.put(fieldID, field);
			});
		}
		return fields;
	}



	/**
	 * Returns ArrayList of SS3FieldTypeImg objects of Coding Scheme xml file.
	 * @param imgsNode List of nodes
	 * @return imgs ArrayList of SS3FieldTypeImg objects
	 */
	private ArrayList<SS3FieldTypeImg> parseHandshapeImages(NodeList imgsNode) {
		// IMGS is required; each IMG keeps both image paths, its label and the handshape feature
		// IDs read from lower-case attributes, with missing ones stored as empty strings.
		ArrayList<SS3FieldTypeImg> images = new ArrayList<>();

		Element element  = (Element) imgsNode.item(0);
		NodeList imgNode = element.getElementsByTagName("IMG");
		for( int j=0; j<imgNode.getLength(); j++ ) {
			SS3FieldTypeImg img = new SS3FieldTypeImg();
			Element imgEl = (Element) imgNode.item(j);

			img.setId(imgEl.getAttribute("ID"));
			img.setPath1(imgEl.getAttribute("PATH1"));
			img.setPath2(imgEl.getAttribute("PATH2"));
			img.setLabel(imgEl.getAttribute("LABEL"));
			img.setSelectedFingersID(imgEl.getAttribute("slct_fingers"));
			img.setBaseJointsID(imgEl.getAttribute("base_joints"));
			img.setSpreadID(imgEl.getAttribute("spread"));
			img.setNonBaseJointsID(imgEl.getAttribute("non_base_joints"));
			img.setNonSelectedFingersID(imgEl.getAttribute("non_slct_fingers"));
			img.setThumbContactID(imgEl.getAttribute("thumb_contact"));

			images.add(img);
		}
		return images;
	}
	
	/**
	 * Parses and sets images of signing space for location config.
	 * @param imagesEl Node holding images information
	 */
	private void parseLocationImages(Element imagesEl) {
		NodeList imagesList = imagesEl.getElementsByTagName("IMAGE");
		String basePath = imagesEl.getAttribute("BASE_PATH");
		// The base path is set on a static LocationConfig field as the resources path, a slash and
		// BASE_PATH: BASE_PATH "loc" gives resourcesPath + "/loc". Every call replaces it and adds
		// more images to the shared config.
		LocationConfig.IMAGE_BASE_PATH = SSResources.resourcesPath + "/" + basePath;
		
		for(int i = 0; i < imagesList.getLength(); i++) {
			Element imageEl = (Element)imagesList.item(i);
			
			String id = imageEl.getAttribute("ID");
			String path = imageEl.getAttribute("PATH");
			String dominance = imageEl.getAttribute("DOMINANCE");
			
			SS3Singleton.getLocationConfig().addImage(new LocationImage(id, path, dominance));
		}
	}
	
	/**
	 * Parses and sets signing space regions for location config.
	 * @param regionsEl Node holding regions information
	 * @param regionAreasEl Node holding regions areas information
	 */
	private void parseRegions(Element regionsEl, Element regionAreasEl) {
		// Runs two passes: the first registers each REGION and remembers which region owns each
		// region area, the second gives each area's owner its image and attaches its subregions
		// with their order and polygons. All regions are registered before any area is read, so
		// every subregion ID can already be found.
		LocationConfig locationConfig = SS3Singleton.getLocationConfig();

		// REGIONS SECTION
		NodeList regionsList = regionsEl.getElementsByTagName("REGION");
		// Region area ID -> ID of the region owning that area
		HashMap<String, String> regionAreasMap = new HashMap<>();
		for(int i = 0; i < regionsList.getLength(); i++) {
			Element regionEl = (Element)regionsList.item(i);
			String id = regionEl.getAttribute("ID");
			String name = regionEl.getAttribute("NAME");
			String abbr = regionEl.getAttribute("ABBR");
			String selectableAttr;
			boolean selectable = false;

			selectableAttr = regionEl.getAttribute("SELECTABLE");
			if(selectableAttr != null && !selectableAttr.isEmpty()) {
				// Only SELECTABLE of "1" makes a region selectable; blank or any other value gives
				// false.
				selectable = (selectableAttr.equals("1"));
			}

			Region region = new Region(id, name, abbr);
			region.setSelectable(selectable);
			
			locationConfig.addRegion(region);
			
			// Remember which region owns this region area
			String regionAreaId = regionEl.getAttribute("REGION_AREA_ID");
			if(regionAreaId != null && !regionAreaId.isEmpty())
				regionAreasMap.put(regionAreaId, id);
		}
		
		// REGION_AREAS: each region can be divided into several subregions
		NodeList regionAreasList = regionAreasEl.getElementsByTagName("REGION_AREA");
		for(int i = 0; i < regionAreasList.getLength(); i++) {
			Element regionAreaEl = (Element)regionAreasList.item(i);
			String regionAreaID = regionAreaEl.getAttribute("ID");
			String imageID = regionAreaEl.getAttribute("IMAGE_ID");
			
			// The owner comes from REGION_AREA_ID on a REGION element, so an area that no region
			// points to has no owner in the map.
			Region parentRegion = locationConfig.getRegion(regionAreasMap.get(regionAreaID));
			parentRegion.setImageID(imageID);
			
			// SUBREGIONS
			NodeList subregionsList = regionAreaEl.getElementsByTagName("SUB_REGION_AREA");
			// Subregions' order
			HashMap<String, Integer> subregionOrders = new HashMap<>();
			for(int j = 0; j < subregionsList.getLength(); j++) {
				Element subregionEl = (Element)subregionsList.item(j);
				String subregionID = subregionEl.getAttribute("REGION_ID");
				// ORDER must be an integer; it is recorded per subregion and passed along with the
				// polygons.
				int subregionOrder = Integer.parseInt(subregionEl.getAttribute("ORDER"));
				subregionOrders.put(subregionID, subregionOrder);
				Region subregion = locationConfig.getRegion(subregionID);
				
				subregion.setParent(parentRegion);
				
				NodeList polygonsList = subregionEl.getElementsByTagName("POLYGON");
				ArrayList<Polygon> polygons = new ArrayList<>();
				for(int k = 0; k < polygonsList.getLength(); k++) {
					Element polygonEl = (Element)polygonsList.item(k);
					// Get and convert to int the xcoord and ycoord of the polygon
					String[] xcoordsStr = polygonEl.getAttribute("X").split(",");
					// X and Y are comma-separated integers with no spaces, since Integer.parseInt
					// rejects " 10": X="0,10,10" and Y="0,0,5" give a three-point polygon. The
					// point count comes from X, so Y needs at least as many values or the Polygon
					// constructor throws.
					String[] ycoordsStr = polygonEl.getAttribute("Y").split(",");
					int[] xcoords = new int[xcoordsStr.length];
					for(int l = 0; l < xcoordsStr.length; l++) {
						xcoords[l] = Integer.parseInt(xcoordsStr[l]);
					}
					int[] ycoords = new int[ycoordsStr.length];
					for(int l = 0; l < ycoordsStr.length; l++) {
						ycoords[l] = Integer.parseInt(ycoordsStr[l]);
					}
					polygons.add(new Polygon(xcoords, ycoords, xcoords.length));
				}
				parentRegion.addSubregion(subregion, subregionOrder, polygons);
			}
		}
	}

	/**
	 * Parses and sets location types.
	 * @param typesEl Node holding information on location types
	 */
	private void parseLocationTypes(Element typesEl) {
		// Each TYPE needs integer ID and ORDER; these IDs are what parseTracks checks an item's
		// LOCATION_TYPE_ID against.
		NodeList typesList = typesEl.getElementsByTagName("TYPE");
		
		for(int i = 0; i < typesList.getLength(); i++) {
			Element typeEl = (Element)typesList.item(i);
			String type = typeEl.getAttribute("NAME");
			int id = Integer.parseInt(typeEl.getAttribute("ID"));
			int order = Integer.parseInt(typeEl.getAttribute("ORDER"));
			SS3Singleton.getLocationConfig().addLocationType(new LocationType(type, id, order));
		}
	}
	
	// Parse gesture categories
	private HashMap<String, GestureCategory> parseGestureCategories(NodeList nodes, HashMap<String, GestureType> gestureTypes) {

		// Each GESTURE_CATEGORY keeps its parent category ID and dominant and non-dominant field
		// IDs as strings, and is linked both ways with the gesture types it lists. Every
		// GESTURE_TYPE_ID must exist in gestureTypes, or setParentCategory is called on null and
		// throws. A type listed by several categories ends up with the last one as its parent.
		HashMap<String, GestureCategory> gCategories = new HashMap<>();
		Element element  = (Element) nodes.item(0);
		NodeList tNode = element.getElementsByTagName("GESTURE_CATEGORY");
		for( int i = 0; i < tNode.getLength(); i++ ) {
			GestureCategory gc = new GestureCategory();
			Element tEl = (Element) tNode.item(i);
			gc.setId(tEl.getAttribute("ID"));
			gc.setName(tEl.getAttribute("NAME"));
			gc.setParentCategoryId(tEl.getAttribute("PARENT_GESTURE_CATEGORY_ID"));
			gc.setDomFieldID(tEl.getAttribute("DOM_FIELD_ID"));
			gc.setNDomFieldID(tEl.getAttribute("NDOM_FIELD_ID"));

			NodeList types = tEl.getElementsByTagName("GESTURE_TYPE");
			for(int j = 0; j < types.getLength(); j++) {
				Element type  = (Element) types.item(j);
				String id = type.getAttribute("GESTURE_TYPE_ID");
				GestureType gestureType = gestureTypes.get(id);
				gc.addGestureType(gestureType);
				gestureType.setParentCategory(gc);
			}
			gCategories.put(gc.getId(), gc);
		}
		return gCategories;
	}

	// Parse gesture types
	private HashMap<String, GestureType> parseGestureTypes(NodeList nodes) {

		// Reads GESTURE_TYPE elements only under the first GESTURE_TYPES element, keyed by ID; a
		// repeated ID replaces the earlier type.
		HashMap<String, GestureType> gTypes = new HashMap<>();
		Element element  = (Element) nodes.item(0);
		NodeList tNode = element.getElementsByTagName("GESTURE_TYPE");
		for( int i = 0; i < tNode.getLength(); i++ ) {
			GestureType gt = new GestureType();
			Element tEl = (Element) tNode.item(i);
			gt.setId(tEl.getAttribute("ID"));
			gt.setName(tEl.getAttribute("NAME"));
			gt.setAbbr(tEl.getAttribute("ABBR"));

			gTypes.put(gt.getId(), gt);
		}
		return gTypes;
	}
	
	/**
	 * Runs two passes: the first reads every FIELD_TYPE and indexes it by TYPE, the second adds
	 * each type as a dependent of the type named in its REF. With types A and B where B has
	 * REF="A", A gains B as a dependent. A REF that names no type links nothing, and with
	 * duplicate TYPE names dependents attach to the last one.
	 */
	private ArrayList<SS3FieldType> parseFieldTypes(NodeList nodes) {
		ArrayList<SS3FieldType> fTypes = new ArrayList<>();
		HashMap<String, SS3FieldType> hTypes = new HashMap<>();
		Element element  = (Element) nodes.item(0);
		NodeList tNode = element.getElementsByTagName("FIELD_TYPE");
		for( int i = 0; i < tNode.getLength(); i++ ) {
			SS3FieldType ft = new SS3FieldType();
			Element tEl = (Element) tNode.item(i);
			ft.setType(tEl.getAttribute("TYPE"));
			ft.setLabel(tEl.getAttribute("LABEL"));
			ft.setDecsription(tEl.getAttribute("DESCRIPTION"));
			ft.setRefType(tEl.getAttribute("REF"));
			ft.setDepType(tEl.getAttribute("DEP_TYPE"));
			fTypes.add(ft);
			hTypes.put(ft.getType(), ft);
		}
		for(int j = 0; j < fTypes.size(); j++) {
			SS3FieldType ft = fTypes.get(j);
			String refType = ft.getRefType();
			Object obj = (Object)hTypes.get(refType);
			if (obj != null) {
				SS3FieldType ftm = (SS3FieldType)obj;
				ftm.addDependentField(ft);
			}
		}
		return fTypes;
	}
}
