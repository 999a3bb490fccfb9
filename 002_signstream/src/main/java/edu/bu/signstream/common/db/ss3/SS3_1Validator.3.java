package edu.bu.signstream.common.db.ss3;
import edu.bu.signstream.common.db.ss4.SS4Util;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.gstreamer.GstProbe;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.TimeUnit;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.freedesktop.gstreamer.Fraction;
import org.w3c.dom.Element;

/**
 * Checks an SS3 document element by element, recording errors and modifications through Validator.
 * Some problems are repaired in the document itself.
 */
public class SS3_1Validator extends Validator {

	/**
	 * rootEl and glossWindowEl must be set before the validate and populate methods run.
	 */
	Element rootEl = null;
	Element glossWindowEl = null;
	Long timebase;
	Long timestep;
	Long duration;
	TimeUnit frameTimeUnit = null; 

	/**
	 * These ID registries span the whole gloss window, so IDs must be unique across all partitions
	 * and tiers, not just within a parent. The first element with an ID is kept.
	 */
	HashMap<String, Element> partitionElements = new HashMap<String, Element>();
	HashMap<String, Element> tierElements = new HashMap<String, Element>();
	HashMap<String, Element> utteranceElements = new HashMap<String, Element>();

	HashMap<String, SS3Field> localSchemeFields = new HashMap<String, SS3Field>();

	/**
	 * Maps each entity ID to the FIELD-ID of the statement field that first referenced it.
	 */
	HashMap<String, String> refEntities = new HashMap<String, String>();


	SS3CodingScheme defScheme = null;

	/**
	 * Returns the inherited returns when MEDIA-FILES is absent, and null once validation has run.
	 * Also sets the timing fields and frameTimeUnit used later.
	 */
	private SS3ValidatorConverterReturns validateMediaFiles() {

		Element mediaFilesEl = SS4Util.readChildOpt(rootEl, "MEDIA-FILES").orElse(null);
		var medias = new HashMap<String, Element>();

		if (expect(mediaFilesEl != null, 10021, "Missing MEDIA-FILES element.", null)) {

			Long timebase = SS4Util.readLongOpt(mediaFilesEl, "MOVIE_TIMESCALE").orElse(null);
			Long timestep = SS4Util.readLongOpt(mediaFilesEl, "PACKET_DURATION").orElse(null);
			Long duration = SS4Util.readLongOpt(mediaFilesEl, "MOVIE_DURATION").orElse(null);

			// A zero counts as missing, as do absent attributes.
			boolean missingTimebase = timebase == null || timebase == 0;
			boolean missingTimestep = timestep == null || timestep == 0;
			boolean missingDuration = duration == null || duration == 0;

			// Recalculation needs at least one child to take the movie path from; the first
			// MEDIA-FILE is used.
			if ((missingTimebase || missingTimestep || missingDuration) && mediaFilesEl.hasChildNodes()) {

				String mediaFilePath = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get().getAttribute("PATH");
				File file = new File(mediaFilePath);
				if (!file.exists()) {

					File origFile = file;
					// Keeps prompting until the user selects a file that exists.
					while (file == null || !file.exists()) {
						JOptionPane.showMessageDialog(null, "The collection contains invalid movie file properties, however SignStream could not locate the\nmovie file on your system to update this information.\n\nAfter pressing OK, please locate the following movie file in the selection dialog:\n\n\"" + origFile + "\"", "Error Correction", JOptionPane.INFORMATION_MESSAGE);
						file = UserInterfaceUtil.selectFile(null, origFile, null, UserInterfaceUtil.VIDEO_FILES_FILTER, "Locate " + origFile.getName());
					}
					if (file == null || !file.exists()) {
						if (missingTimebase) {
							addToErrors(10022, "Media files missing MOVIE_TIMESCALE.", null);
						}
						if (missingTimestep) {
							addToErrors(10023, "Media files missing PACKET_DURATION.", null); 
						}
						if (missingDuration) {
							addToErrors(10024, "Media files missing MOVIE_DURATION.", null);
						}

						return returns;
					}
					else {
						// The new absolute path is written back before the per-file checks below,
						// so those checks read the relocated PATH.
						Element firstMediaElement = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get();
						SS4Util.write(firstMediaElement, "PATH", file.getAbsolutePath());
					}
				}

				//probe for video info
				HashMap<String, Object> caps = GstProbe.probe(file.toURI(), "video/x-raw");
				Fraction fr = (Fraction) caps.get("framerate");
				Duration dur = (Duration) caps.get("duration");

				// The probed framerate fraction supplies both values. For example, 30000/1001
				// gives 1001 units per frame and 30000 units per second, about 29.97 fps.
				timestep = (long) fr.getDenominator(); //#time units per frame
				timebase = (long) fr.getNumerator(); //#time units per second
				double framerate = (double)timebase / timestep; //#frames per second

				TimeUnit unit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, framerate);
				// Duration in timebase units, floored to whole frames. For example, 10 s at
				// 30000/1001 fps is floor(299.7) = 299 frames, times 1001 = 299299 units rather
				// than 300000.
				duration = dur.as(unit, Rounding.FLOOR) * timestep;

				// Timescale and step go through intValue, so they must fit in an int; duration is
				// written as a long.
				SS4Util.writeLong(mediaFilesEl, "MOVIE_TIMESCALE", timebase.intValue());
				SS4Util.writeLong(mediaFilesEl, "PACKET_DURATION", timestep.intValue());
				SS4Util.writeLong(mediaFilesEl, "MOVIE_DURATION", duration);

				// All three values are rewritten and reported whenever any one of them was missing
				// or zero.
				addToModifications(20018, "MOVIE_TIMESCALE recalculated to " + repr(timebase+"") + " because timescale, duration, and duration were blank.", null);
				addToModifications(20019, "PACKET_DURATION recalculated to " + repr(timestep+"") + " because timescale, duration, and duration were blank.", null);
				addToModifications(20020, "MOVIE_DURATION recalculated to " + repr(duration+"") + " because timescale, duration, and duration were blank.", null);

			}

			// The locals shadow the fields; copying them here makes either the read or the probed
			// values visible to later steps. This must precede the setTimeScale call and
			// frameTimeUnit.
			this.timebase = timebase;
			this.timestep = timestep;
			this.duration = duration;

			SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().setTimeScale(this.timebase, this.timestep, this.duration);

			// Frames per second is timebase / timestep, e.g. 30000 / 1001 ≈ 29.97.
			frameTimeUnit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, (double)this.timebase/this.timestep);

			var mEls = SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE");
			mEls.forEach(mEl-> {
				var repr = "Media file " + repr(mEl, "ID");

				var id = SS4Util.readOpt(mEl, "ID").orElse(null);
				expect(isNotBlank(id), 10025, "Media file missing ID.", null);
				expect(!medias.containsKey(id), 10026, repr + " has duplicate ID.", null);

				var path = SS4Util.readOpt(mEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10027, repr + " missing PATH.", null);
				// Path.of throws on a malformed path string, which test turns into error 10028.
				test(()->Path.of(path), 10028, repr + " has invalid PATH.", null);

				medias.put(id, mEl);
			});
		}
		else
			return returns;

		return null;
	}

	/**
	 * GRAPH-FILES is optional, so its absence is not an error.
	 */
	private SS3ValidatorConverterReturns validateGraphFiles() {

		Element graphFilesEl = SS4Util.readChildOpt(rootEl, "GRAPH-FILES").orElse(null);
		var graphs = new HashMap<String, Element>();

		if (graphFilesEl != null) {

			var gEls = SS4Util.readChildren(graphFilesEl, "GRAPH-FILE");
			gEls.forEach(gEl-> {
				var repr = "Graph file " + repr(gEl, "ID");

				var id = SS4Util.readOpt(gEl, "ID").orElse(null);
				expect(isNotBlank(id), 10029, "Graph file missing ID.", null);
				expect(!graphs.containsKey(id), 10030, repr + " has duplicate ID.", null);

				expect(SS4Util.readOpt(gEl, "NAME"), 10031, repr + " missing NAME.", null);

				var path = SS4Util.readOpt(gEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10032, repr + " missing PATH.", null);
				test(()->Path.of(path), 10033, repr + " has invalid PATH.", null);

				graphs.put(id, gEl);
			});
		}

		return null;
	}

	/**
	 * Rebuilds localSchemeFields from LOCAL-CODING-SCHEME and checks that each field and value has
	 * the attributes its kind requires.
	 */
	private void validateLocalCodingScheme() {
		Element localSchemeEl = SS4Util.readChildOpt(rootEl, "LOCAL-CODING-SCHEME").orElse(null);

		localSchemeFields = new HashMap<String, SS3Field>();

		if (expect(localSchemeEl != null, 10034, "Missing LOCAL-CODING-SCHEME element.", null)) {

			Element fieldsEl = SS4Util.readChildOpt(localSchemeEl, "FIELDS").orElse(null);

			if (fieldsEl != null) {
				for (Element fieldEl : SS4Util.readChildren(fieldsEl, "FIELD").collect(Collectors.toCollection(ArrayList::new))) {

					var repr = "Local coding scheme field " + repr(fieldEl, "ID");

					String fieldID = SS4Util.readOpt(fieldEl, "ID").orElse(null);
					// A field without an ID is skipped without an error.
					if (fieldID != null) {

						SS3Field localField = new SS3Field();
						localField.setId(fieldID);
						localSchemeFields.put(fieldID, localField);

						var fullyLocalField = false;

						// defScheme must be set before this method runs. A field ID absent from
						// the default scheme marks a fully local field.
						SS3Field defField = defScheme.getField(fieldID);

						if (defField == null)
							fullyLocalField = true;

						var fullyLocalTypeDefined = false;
						var fullyLocalGroupDefined = false;

						Element fieldAttributesEl = SS4Util.readChildOpt(fieldEl, "FIELD-ATTRIBUTES").orElse(null);


						if (fieldAttributesEl != null) {

							// Collected into a list first because TYPE and GROUP attribute
							// elements are removed from fieldAttributesEl inside this loop, so the
							// removals cannot change the sequence being walked.
							for (Element fieldAttributeEl : SS4Util.readChildren(fieldAttributesEl, "FIELD-ATTRIBUTE").collect(Collectors.toCollection(ArrayList::new))) {

								var name = SS4Util.readOpt(fieldAttributeEl, "NAME").orElse(null);
								if (isNotBlank(name)) {
									localField.setName(name);
								}

								var label = SS4Util.readOpt(fieldAttributeEl, "LABEL").orElse(null);
								if (isNotBlank(label)) {
									localField.setLabel(label);
								}

								var prefix = SS4Util.readOpt(fieldAttributeEl, "PREFIX").orElse(null);
								if (isNotBlank(prefix)) {
									localField.setPrefix(prefix);
								}

								var type = SS4Util.readOpt(fieldAttributeEl, "TYPE").orElse(null);
								if (isNotBlank(type)) {

									// Only fully local fields may carry TYPE. On a default field
									// the attribute element is removed from the document and the
									// change is logged.
									if (fullyLocalField) {
										fullyLocalTypeDefined = true;

										if (!Constants.EDITABLE_TYPE_VALUES.contains(type))
											addToErrors(10128, repr + " has an invalid TYPE.", null);
									}
									else {
										addToErrors(10130, "Local coding scheme field ID is originally a default field and was saved with a TYPE, which is invalid", null, false);
										fieldAttributesEl.removeChild(fieldAttributeEl);

										addToModifications(20092, repr + " had TYPE removed as it should not be possible to edit.", null);
									}
									localField.setType(type);
								}

								var group = SS4Util.readOpt(fieldAttributeEl, "GROUP").orElse(null);
								if (isNotBlank(group)) {

									if (fullyLocalField) {
										fullyLocalGroupDefined = true;

										if (!Constants.VALID_GROUP_VALUES.contains(group)) 
											addToErrors(10129, repr + " has an invalid GROUP.", null);

									}
									else {
										addToErrors(10131, "Local coding scheme field ID is originally a default field and was saved with a GROUP, which is invalid", null, false);
										fieldAttributesEl.removeChild(fieldAttributeEl);

										addToModifications(20093, repr + " had GROUP removed as it should not be possible to edit.", null);
									}
									localField.setGroup(group);
								}
							}

							// These checks run only when a FIELD-ATTRIBUTES element exists.
							if (fullyLocalField && !fullyLocalTypeDefined)
								addToErrors(10035, repr + " missing TYPE.", null);

							if (fullyLocalField && !fullyLocalGroupDefined)
								addToErrors(10036, repr + " missing GROUP.", null);

						}

						Element fieldValuesEl = SS4Util.readChildOpt(fieldEl, "FIELD-VALUES").orElse(null);

						if (fieldValuesEl != null) {

							HashMap<String, Element> values = new HashMap<>();

							for (Element fieldValueEl : SS4Util.readChildren(fieldValuesEl, "FIELD-VALUE").collect(Collectors.toCollection(ArrayList::new))) {
								var vrepr = repr + " value " + repr(fieldValueEl, "ID");

								String vid = SS4Util.readOpt(fieldValueEl, "ID").orElse(null);

								// track whether a fully local field value defines a label and a name
								var fullyLocalFieldValueLabelDefined = false;
								var fullyLocalFieldValueNameDefined = false;

								expect(isNotBlank(vid), 10037, repr + " value missing ID.", null);
								// Duplicate value IDs are reported but still stored, so the later
								// element replaces the earlier one in values.
								expect(!values.containsKey(vid), 10038, vrepr + " has duplicate ID.", null);

								Element fieldValueAttributesEl = SS4Util.readChildOpt(fieldValueEl, "FIELD-VALUE-ATTRIBUTES").orElse(null);

								if (fieldValueAttributesEl != null) {

									for (Element fieldValueAttributeEl : SS4Util.readChildren(fieldValueAttributesEl, "FIELD-VALUE-ATTRIBUTE").collect(Collectors.toCollection(ArrayList::new))) {

										var label = SS4Util.readOpt(fieldValueAttributeEl, "LABEL").orElse(null);
										if (isNotBlank(label)) {
											if (fullyLocalField) {
												fullyLocalFieldValueLabelDefined = true;
											}
										}

										var name = SS4Util.readOpt(fieldValueAttributeEl, "NAME").orElse(null);
										if (isNotBlank(name)) {
											if (fullyLocalField) {
												fullyLocalFieldValueNameDefined = true;
											}
										}
									}

									// Only values of fully local fields need LABEL and NAME; any
									// one attribute element supplying each is enough.
									if (fullyLocalField && !fullyLocalFieldValueLabelDefined)
										addToErrors(10039, vrepr + " missing LABEL.", "A local field value for field " + localField.getName() + " is missing a label.");

									if (fullyLocalField && !fullyLocalFieldValueNameDefined)
										addToErrors(10040, vrepr + " missing NAME.", "A local field value for field " + localField.getName() + " is missing a name.");

								}

								values.put(vid, fieldValueEl);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds refEntities from the temporal partitions and registers partition, tier and
	 * utterance IDs. The ID maps are not cleared here.
	 */
	private void populateRefEntities() {

		refEntities = new HashMap<>();

		Element partitionsEl = SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
			var partitionEls = SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION");


			partitionEls.forEach(partitionEl -> {

				var repr = "Partition " + repr(partitionEl, "LABEL");
				var internal_repr = "Partition " + repr(partitionEl, "ID");

				var pid = SS4Util.readOpt(partitionEl, "ID").orElse(null);
				if (expect(isNotBlank(pid), 10042, "Partition missing ID.", null)) {
					if (expect(!partitionElements.containsKey(pid), 10043, internal_repr + " has duplicate ID.", repr + " has duplicate ID.")) {
						partitionElements.put(pid, partitionEl);
					}
				}

				expect(SS4Util.readOpt(partitionEl, "LABEL"), 10044, internal_repr + " missing LABEL.", "A temporal partition is missing a label.");

				var tierEls = SS4Util.readChildren(partitionEl, "SEGMENT-TIER");

				tierEls.forEach(tierEl -> {

					var trepr = repr + " Segment Tier " + repr(tierEl, "LABEL");
					var internal_trepr = internal_repr + " Segment Tier " + repr(tierEl, "ID");

					var tid = SS4Util.readOpt(tierEl, "ID").orElse(null);
					if (expect(isNotBlank(tid), 10045, internal_repr + " segment tier missing ID.", repr + " Segment Tier missing ID.")) {
						if (expect(!tierElements.containsKey(tid), 10046, internal_trepr + " has duplicate ID.", trepr + " has duplicate ID.")) {
							tierElements.put(tid, tierEl);
						}
					}

					String partition = null;
					var partitionLabel = SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
					// Prefix for the user-facing message when a tier has no label.
					if (partitionLabel != null) 
						partition = "Temporal Partition (" + partitionLabel + ") ";

					expect(SS4Util.readOpt(tierEl, "LABEL"), 10047, internal_trepr + " missing LABEL.", partition + "A segment tier is missing a label.");

					SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {

						var srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
						var internal_srepr = internal_trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");

						var fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
						expect(isNotBlank(fid), 10048, internal_trepr + " statement field has missing ID.", trepr + " statement field has missing ID.");

						String eids;
						if (expect((eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null)) != null, 10049, internal_srepr + " missing ENTITY-IDS attribute.", srepr + " missing ENTITY-IDS.")) {

							// An empty ENTITY-IDS value means no entities. The split is on ", "
							// exactly, so "e1, e2" gives two IDs but "e1,e2" stays one.
							if (!eids.equals(""))
								for (var eid : eids.split(", ")) {
									// An entity ID may repeat under the same FIELD-ID but not
									// under a different one; the first FIELD-ID seen for an entity
									// is kept. Tier and utterance statement fields share
									// refEntities, so a clash between them is also caught.
									var existingFID = refEntities.get(eid);
									if (expect(existingFID == null || existingFID.equals(fid), 10050, "Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr + " already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value", "Duplicate entityID {ID=" + eid + "} detected in: " + srepr + " already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value."))
										refEntities.put(eid, fid);
								}
						}
					});


					SS4Util.readChildren(tierEl, "SEGMENT-TIER-UTTERANCE").forEach(utteranceEl -> {

						// The user-facing form names the utterance by its label and its S and E
						// attributes.
						var urepr = "Utterance " + repr(utteranceEl, "LABEL", "S", "E");
						var internal_urepr = internal_trepr + " Utterance " + repr(utteranceEl, "ID");

						var uid = SS4Util.readOpt(utteranceEl, "ID").orElse(null);
						if (expect(isNotBlank(uid), 10051, internal_trepr + " utterance missing ID.", trepr + " utterance missing ID.")) {
							if (expect(!utteranceElements.containsKey(uid), 10052, internal_urepr + " has duplicate ID.", urepr + " has duplicate ID.")) {
								utteranceElements.put(uid, utteranceEl);
							}
						}

						expect(SS4Util.readOpt(utteranceEl, "LABEL"), 10053, internal_urepr + " has missing LABEL.", "An utterance is missing a label.");

						SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {

							var srepr = urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
							var internal_srepr = internal_urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");

							var fid = SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
							expect(isNotBlank(fid), 10054, internal_urepr + " statement field has missing ID.", urepr + " statement field missing ID.");

							String eids;
							if (expect((eids = SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null)) != null, 10055, internal_srepr + " missing ENTITY-IDS attribute.", srepr + " missing ENTITY-IDS.")) {

								if (!eids.equals(""))
									for (var eid : eids.split(", ")) {
										var existingFID = refEntities.get(eid);
										if (expect(existingFID == null || existingFID.equals(fid), 10056, "Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr + " already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.", "Duplicate entityID {ID=" + eid + "} detected in: " + srepr + " already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value."))
											refEntities.put(eid, fid);
									}
							}
						});
					});	
				});
			});
		}
	}
}
