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
 * Validates an SS3 collection document. Errors and modifications are recorded by code, and expect
 * returns whether its condition held, so failed checks skip the steps that depend on them.
 */
public class SS3Validator extends Validator {
	
	/**
	 * Returns null once the media section has been processed, and returns otherwise when
	 * MEDIA-FILES is absent or the movie could not be located.
	 */
	private SS3ValidatorConverterReturns validateMediaFiles () {
		Element mediaFilesEl = (Element) SS4Util.readChildOpt(rootEl, "MEDIA-FILES").orElse(null);
		HashMap<String, Element> medias = new HashMap<>();
		if (expect(mediaFilesEl != null, 10021, "Missing MEDIA-FILES element.", null)) {
			Long timebase = (Long) SS4Util.readLongOpt(mediaFilesEl, "MOVIE_TIMESCALE").orElse(null);
			Long timestep = (Long) SS4Util.readLongOpt(mediaFilesEl, "PACKET_DURATION").orElse(null);
			Long duration = (Long) SS4Util.readLongOpt(mediaFilesEl, "MOVIE_DURATION").orElse(null);
			// Zero is treated like absent because timestep divides timebase at line 80, and zero
			// timebase or duration would give an unusable time scale.
			boolean missingTimebase = timebase == null || timebase == 0;
			boolean missingTimestep = timestep == null || timestep == 0;
			boolean missingDuration = duration == null || duration == 0;
			if((missingTimebase || missingTimestep || missingDuration) && mediaFilesEl.hasChildNodes()) {
				String mediaFilePath = ((Element)SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get()).getAttribute("PATH");
				File file = new File(mediaFilePath);
				if(!file.exists()) {
					File origFile = file;
					// Keeps prompting until an existing file is chosen, so the movie can be
					// probed.
					while(file == null || !file.exists()) {
						JOptionPane.showMessageDialog(null, 
								"The collection contains invalid movie file properties, however SignStream could not locate the" + //$NON-NLS-1$
								"\nmovie file on your system to update this information." + //$NON-NLS-1$
								"\n\nAfter pressing OK, please locate the following movie file in the selection dialog:\n\n\"" + origFile + "\"", "Error Correction", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						file = UserInterfaceUtil.selectFile(null, origFile, null, UserInterfaceUtil.VIDEO_FILES_FILTER, "Locate " + origFile.getName()); //$NON-NLS-1$
					}
					if(file == null || !file.exists()) {
						if (missingTimebase) addToErrors(10022, "Media files missing MOVIE_TIMESCALE.", null);
						if (missingTimestep) addToErrors(10023, "Media files missing PACKET_DURATION.", null);
						if (missingDuration) addToErrors(10024, "Media files missing MOVIE_DURATION.", null);
						return returns;
					}
					// Store the relocated movie path
					Element firstMediaElement = (Element)SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").findFirst().get();
					// The relocated path is written back so the MEDIA-FILE loop below validates
					// the new PATH.
					SS4Util.write(firstMediaElement, "PATH", file.getAbsolutePath());
				}
				// Populate the missing values from the movie itself
				HashMap<String, Object> caps = GstProbe.probe(file.toURI(), "video/x-raw");
				Fraction fr = (Fraction)caps.get("framerate");
				Duration dur = (Duration)caps.get("duration");
				// The probed framerate fraction is split so the numerator is ticks per second and
				// the denominator is ticks per frame, e.g. 30000/1001 gives timebase 30000 and
				// timestep 1001.
				timestep = (long)fr.getDenominator();
				timebase = (long)fr.getNumerator();
				double framerate = (double)timebase / timestep;
				TimeUnit unit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, framerate);
				// Duration is stored in timebase ticks: whole frames, rounded down, times ticks
				// per frame. At 30000/1001 fps a 10 s movie gives floor(299.7) = 299 frames, and
				// 299 × 1001 = 299299.
				duration = dur.as(unit, Rounding.FLOOR) * timestep;
				SS4Util.writeLong(mediaFilesEl, "MOVIE_TIMESCALE", timebase.intValue());
				SS4Util.writeLong(mediaFilesEl, "PACKET_DURATION", timestep.intValue());
				SS4Util.writeLong(mediaFilesEl, "MOVIE_DURATION", duration);
				// All three values are replaced and reported, even when only one of them was
				// missing.
				addToModifications(20018, "MOVIE_TIMESCALE recalculated to " + repr("" + timebase) + " because timescale, duration, and duration were blank.", null);
				addToModifications(20019, "PACKET_DURATION recalculated to " + repr("" + timestep) + " because timescale, duration, and duration were blank.", null);
				addToModifications(20020, "MOVIE_DURATION recalculated to " + repr("" + duration) + " because timescale, duration, and duration were blank.", null);
			}
			
			this.timebase = timebase;
			this.timestep = timestep;
			this.duration = duration;
			SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor()
				.setTimeScale(this.timebase.longValue(), this.timestep.longValue(), this.duration.longValue());
			// Frames per second is timebase / timestep, e.g. 600 / 20 = 30.
			frameTimeUnit = new TimeUnit("temp", "", TimeUnit.Type.FRAME, (double)this.timebase.longValue() / this.timestep.longValue());
			// Each MEDIA-FILE needs a unique, non-blank ID and a PATH that Path.of accepts. The
			// entry is stored even when a check fails, so a later duplicate replaces the earlier
			// one.
			SS4Util.readChildren(mediaFilesEl, "MEDIA-FILE").forEach(mEl -> {
				String repr = "Media file " + repr(mEl, "ID");
				String id = (String) SS4Util.readOpt(mEl, "ID").orElse(null);
				expect(isNotBlank(id), 10025, "Media file missing ID.", null);
				expect(!medias.containsKey(id), 10026, repr + " has duplicate ID.", null);
				String path = (String) SS4Util.readOpt(mEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10027, repr + " missing PATH.", null);
				test(() -> Path.of(path), 10028, repr + " has invalid PATH.", null);
				medias.put(id, mEl);
			});
			return null;
		}
		return returns;
	}

	/**
	 * GRAPH-FILES is optional, so its absence adds no error and the method always returns null.
	 */
	private SS3ValidatorConverterReturns validateGraphFiles() {
		Element graphFilesEl = (Element) SS4Util.readChildOpt(rootEl, "GRAPH-FILES").orElse(null);
		HashMap<String, Element> graphs = new HashMap<>();
		if (graphFilesEl != null) {
			SS4Util.readChildren(graphFilesEl, "GRAPH-FILE").forEach(gEl -> {
				String repr = "Graph file " + repr(gEl, "ID");
				String id = (String) SS4Util.readOpt(gEl, "ID").orElse(null);
				expect(isNotBlank(id), 10029, "Graph file missing ID.", null);
				expect(!graphs.containsKey(id), 10030, repr + " has duplicate ID.", null);
				expect(SS4Util.readOpt(gEl, "NAME"), 10031, repr + " missing NAME.", null);
				String path = (String) SS4Util.readOpt(gEl, "PATH").orElse(null);
				expect(isNotBlank(path), 10032, repr + " missing PATH.", null);
				test(() -> Path.of(path), 10033, repr + " has invalid PATH.", null);
				graphs.put(id, gEl);
			});
		}
		return null;
	}
	
	
	Element rootEl = null;
	Element glossWindowEl = null;
 	Long timebase;
	Long timestep;
	Long duration;
	TimeUnit frameTimeUnit = null;
	/**
	 * Element maps are keyed by ID. The String maps link tier to partition, utterance to tier,
	 * entity to utterance and entity to FIELD-ID.
	 */
	HashMap<String, Element> partitionElements = new HashMap<>();
	HashMap<String, Element> tierElements = new HashMap<>();
	HashMap<String, Element> utteranceElements = new HashMap<>();
	HashMap<String, String> tierPartitionMap = new HashMap<>();
	HashMap<String, String> utteranceTierMap = new HashMap<>();
	HashMap<String, String> entityUtteranceMap = new HashMap<>();
	HashMap<String, Element> localSchemeFieldElements = new HashMap<>();
	/**
	 * Field ID to (value ID to VALUE element).
	 */
	HashMap<String, HashMap<String, Element>> localSchemeFieldValues = new HashMap<>();
	HashMap<String, String> refEntities = new HashMap<>();
	
	SS3CodingScheme defScheme3_3_5 = null;
	
	
	/**
	 * Cleared only by validateLocalCodingScheme when the local "down" label is changed.
	 */
	private boolean modifyFieldBodyMvmtValue = true;

	/**
	 * defScheme3_3_5 must be set before this runs, because it is dereferenced for each editable
	 * field. Both local scheme maps are rebuilt on every call.
	 */
	private void validateLocalCodingScheme() {
		Element localSchemeEl = (Element) SS4Util.readChildOpt(rootEl, "LOCAL-CODING-SCHEME").orElse(null);
		localSchemeFieldElements = new HashMap<>();
		localSchemeFieldValues = new HashMap<>();
		if (expect(localSchemeEl != null, 10034, "Missing LOCAL-CODING-SCHEME element.", null)) {
			for (Element fEl : SS4Util.readChildren(localSchemeEl, "FIELD").collect(Collectors.toCollection(ArrayList::new))) {
				String repr = "Local coding scheme field " + repr(fEl, "ID");
				String id = (String) SS4Util.readOpt(fEl, "ID").orElse(null);
				// Field id 36 is skipped.
				if ("36".equals(id)) continue;
				String type = (String) SS4Util.readOpt(fEl, "TYPE").orElse(null);
				// A blank TYPE is reported but the field is still processed. A present TYPE
				// outside EDITABLE_TYPE_VALUES drops the field from both maps.
				if (expect(isNotBlank(type), 10035, repr + " missing TYPE.", null) &&
						!Constants.EDITABLE_TYPE_VALUES.contains(type)) continue;
				
				
				//Check if field exists in default scheme
				SS3Field defaultField3_3_5 = defScheme3_3_5.getField(id);
				// group
				String group = (String) SS4Util.readOpt(fEl, "GROUP").orElse(null);
				String alignment = (String) SS4Util.readOpt(fEl, "ALIGNMENT").orElse(null);
				String label = (String) SS4Util.readOpt(fEl, "LABEL").orElse(null);
				String name = (String) SS4Util.readOpt(fEl, "NAME").orElse(null);
				String prefix = (String) SS4Util.readOpt(fEl, "PREFIX").orElse(null);
				// A blank GROUP is filled from the default scheme field with the same ID, if that
				// field has a non-blank group.
				if (isBlank(group)) {
					if (defaultField3_3_5 != null) { 
						String defGroup = defaultField3_3_5.getGroup();
						if (isNotBlank(defGroup) && !defGroup.isBlank()) {
							SS4Util.write(fEl, "GROUP", defGroup);
							group = defGroup;
							String defLabel = defaultField3_3_5.getLabel();
							boolean labelEquals = defLabel.equals(label);
							String defName = defaultField3_3_5.getName();
							boolean nameEquals = defName.equals(name);
							String defPrefix = defaultField3_3_5.getPrefix();
							boolean prefixEquals = defPrefix.equals(prefix);
							String str = repr + " had GROUP updated from (null)"
						   		+ 	" to " + defGroup + " to match the default scheme field.";
							String public_repr = "Local coding scheme field " + repr(fEl, "NAME");
							String public_str = null;
							if (!labelEquals || !nameEquals || !prefixEquals) {
								public_str = public_repr + " had GROUP updated from (null)"
										+ " to " + defGroup + " to match the default scheme field.";
							}
							addToModifications(20021, str, null);
						}
					}
				}
				// Checked after the default-scheme fill, so only fields whose default has no group
				// are reported.
				expect(isNotBlank(group), 10036, repr + " missing GROUP.", null); 
				
				
				HashMap<String, Element> values = new HashMap<>();
				SS4Util.readChildren(fEl, "VALUE").forEach(vEl -> {
					String vrepr = repr + " value " + repr(vEl, "ID");
					String vid = (String) SS4Util.readOpt(vEl, "ID").orElse(null);
					expect(isNotBlank(vid), 10037, repr + " value missing ID.", null);
					expect(!values.containsKey(vid), 10038, vrepr + " has duplicate ID.", null);
					expect(SS4Util.readOpt(vEl, "LABEL"), 10039, vrepr + " missing LABEL." ,
							"A local field value for field " + name + " is missing a label.");
					expect(SS4Util.readOpt(vEl, "NAME"), 10040, vrepr + " missing NAME." ,
							"A local field value for field " + name + " is missing a name.");
					SS4Util.readOpt(vEl, "IID").ifPresent(iid -> {});
					values.put(vid, vEl);
				});
				
				localSchemeFieldValues.put(id, values);
				localSchemeFieldElements.put(id, fEl);
			}
			// If the local Body Mvmt. field relabels its "down" value, that field value is not modified.
			String fieldIDBodyMvmt = "32";
			String valueIDDown = "0";
			String valueLabelDown = "down";
			HashMap<String, Element> localFieldBodyMvmt = localSchemeFieldValues.get(fieldIDBodyMvmt);
			if(localFieldBodyMvmt != null) {
				Element localValueDown = localFieldBodyMvmt.get(valueIDDown);
				String localLabel = (String) SS4Util.readOpt(localValueDown, "LABEL").orElse(null);
				if (isNotBlank(localLabel) && !localLabel.equals(valueLabelDown)) {
					modifyFieldBodyMvmtValue = false;
				}
			}
		}
	}
	
	/**
	 * glossWindowEl must be set first. This walks partitions, segment tiers and their gloss-window
	 * items (utterances), and fills the ID maps and the entity-to-field map. The second message
	 * names items by LABEL rather than ID.
	 */
	private void populateRefEntities() {
		refEntities = new HashMap<>();
		Element partitionsEl = (Element) SS4Util.readChildOpt(glossWindowEl, "TEMPORAL-PARTITIONS").orElse(null);
		if (expect(partitionsEl != null, 10041, "Missing TEMPORAL-PARTITIONS element.", null)) {
			SS4Util.readChildren(partitionsEl, "TEMPORAL-PARTITION").forEach(partitionEl -> {
				String repr = "Temporal Partition " + repr(partitionEl, "LABEL");  
				String internal_repr = "Temporal Partition " + repr(partitionEl, "ID");
				String pid = (String) SS4Util.readOpt(partitionEl, "ID").orElse(null);
				if (expect(isNotBlank(pid), 10042, "Temporal Partition missing ID.", null)
				&& expect(!partitionElements.containsKey(pid), 10043, 
						internal_repr + " has duplicate ID.", repr + " has duplicate ID.")) {
					partitionElements.put(pid, partitionEl);
				}
				expect(SS4Util.readOpt(partitionEl, "LABEL"), 10044, internal_repr + " missing LABEL.", "A temporal partition is missing a label.");
				SS4Util.readChildren(partitionEl, "TEMPORAL-PARTITION-SEGMENT").forEach(tierEl -> {
					String trepr = repr + " Segment Tier " + repr(tierEl, "LABEL"); 
					String internal_trepr = internal_repr + " Segment Tier " + repr(tierEl, "ID");
					String tid = (String) SS4Util.readOpt(tierEl, "ID").orElse(null);
					// The tier-to-partition link is stored before the duplicate check, so a
					// repeated tier ID points to the later partition while tierElements keeps the
					// first element.
					if (isNotBlank(tid) && isNotBlank(pid)) {
						tierPartitionMap.put(tid, pid);
					}
					if(expect(isNotBlank(tid), 10045, internal_repr + " Segment Tier missing ID.", repr + " Segment Tier missing ID.") &&
							expect(!tierElements.containsKey(tid), 10046, internal_trepr + " has duplicate ID.", trepr + " has duplicate ID.")){
						tierElements.put(tid, tierEl);
					}
					String partition = null;
					String partitionLabel = (String) SS4Util.readOpt(partitionEl, "LABEL").orElse(null);
					if (partitionLabel != null) {
						partition = "Temporal Partition (" + partitionLabel + ") ";
					}
					expect(SS4Util.readOpt(tierEl, "LABEL"), 10047, internal_trepr + " missing LABEL.", "A segment tier is missing a label.");
					SS4Util.readChildren(tierEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {
						String srepr = trepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
						String internal_srepr = internal_trepr + "statement field " + repr(stmtFieldEl, "FIELD-ID");
						String fid = (String) SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
						expect(isNotBlank(fid), 10048, 
								internal_trepr + " statement field has missing ID.", trepr + " statement field has missing ID.");
						String eids = (String) SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
						if(expect(eids != null, 10049, 
								internal_srepr + " missing ENTITY-IDS.", srepr + " missing ENTITY-IDS." ) && !eids.equals("")) {
							// IDs are separated by exactly comma plus space: "4, 7" gives "4" and
							// "7", while "4,7" stays one ID. An empty attribute means no entities.
							for(String eid : eids.split(", ")) {
								String existingFID = refEntities.get(eid);
								// An entity ID may be listed by several statement fields only if
								// they share a FIELD-ID. refEntities is shared by tier and
								// utterance statement fields, and on conflict the first FIELD-ID
								// is kept.
								if( expect(existingFID == null || existingFID.equals(fid),  10050, 
										"Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr +
												" already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.",
												"Duplicate entityID {ID=" + eid + "} detected in: " + srepr +
												" already found in another segment tier statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.")) {
								refEntities.put(eid, fid);
								}
							}
						}
					});
					SS4Util.readChildren(tierEl, "GLOSS-WINDOW-ITEM").forEach(utteranceEl -> {
						String urepr = trepr + "Utterance " + repr(utteranceEl, "LABEL", "S", "E"); 
						String internal_urepr = internal_trepr + " Utterance " + repr(utteranceEl, "ID");
						String uid = (String) SS4Util.readOpt(utteranceEl, "ID").orElse(null);
						if (isNotBlank(uid) && isNotBlank(tid)) {
							utteranceTierMap.put(uid, tid);
						}
						if(expect(isNotBlank(uid), 10051, internal_trepr + " utterance missing ID.", trepr + " utterance missing ID." ) &&
								expect(!utteranceElements.containsKey(uid), 10052, internal_urepr + " has duplicate ID." , urepr + " has duplicate ID." )) {
							utteranceElements.put(uid, utteranceEl);
						}
						expect(SS4Util.readOpt(utteranceEl, "LABEL"), 10053, internal_urepr + " has missing LABEL.", "An utterance is missing a label.");
						SS4Util.readChildren(utteranceEl, "STATEMENT-FIELD").forEach(stmtFieldEl -> {
							String srepr = urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
							String internal_srepr = internal_urepr + " statement field " + repr(stmtFieldEl, "FIELD-ID");
							String fid = (String) SS4Util.readOpt(stmtFieldEl, "FIELD-ID").orElse(null);
							expect(isNotBlank(fid), 10054,
									internal_urepr + " statement field has missing ID.", urepr + " statement field missing ID.");
							String eids = (String) SS4Util.readOpt(stmtFieldEl, "ENTITY-IDS").orElse(null);
							if(expect(eids != null, 10055, 
									internal_srepr + " missing ENTITY-IDS." , srepr + " missing ENTITY-IDS.") && !eids.equals("")) {
								for(String eid : eids.split(", ")) {
									String existingFID = refEntities.get(eid);
									if( expect(existingFID == null || existingFID.equals(fid), 10056, 
											"Duplicate entityID {ID=" + eid + "} detected in: " + internal_srepr +
													" already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.",
													"Duplicate entityID {ID=" + eid + "} detected in: " + srepr +
													" already found in another utterance statement field {ID=" + existingFID + "} ENTITY-IDS attribute value.")) {
									refEntities.put(eid, fid);
									}
									// Recorded even when the duplicate check fails, so the last
									// utterance listing an entity wins. Tier-level statement
									// fields never add entries here.
									entityUtteranceMap.put(eid, uid);
								}
							}
						});
					});
				});
			});
		}
	}
}
