/*
 * Turns an in-memory SS3Database into a SIGNSTREAM-DATABASE XML document through the DOM and saves
 * it with XMLWriter; it also writes a media library's search locations and deletes a database's
 * file. writeDatabase drives a save: it normalizes the database directory, creates the parent and
 * collection directories, derives a cleaned macro-unit file name, then asks the private builders
 * for one element each and appends them to the root in a fixed order. Each builder creates its
 * element from the shared Document, fills it from the database and returns it for the caller to
 * attach; the builders share no fields. Most failures in writeDatabase are shown through
 * SS3Singleton's error messages and reported as a false return, whereas saveMediaLibrary throws.
 * The only state kept between calls is a lazily built confirmation popup.
 */
package edu.bu.signstream.common.db.ss4;

import static edu.bu.signstream.common.db.ss4.SS4Util.write;
import static edu.bu.signstream.common.db.ss4.SS4Util.writeChildList;
import static edu.bu.signstream.common.db.ss4.SS4Util.writeInterval;
import static edu.bu.signstream.common.db.ss4.SS4Util.writeRef;
import static edu.bu.signstream.common.db.ss4.SS4Util.writeRefs;

import edu.bu.signstream.common.db.XMLWriter;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.Reference;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3DBProfile;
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
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.SerchableDirectory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The class holds no database state of its own; each save builds a fresh DOM document, so one
 * instance can serve repeated saves, and only the two popup fields at the end persist between
 * calls.
 */
public class SS4Writer {

	/***********************************************************************************************
	 * 
	 * Private Methods
	 * 
	 ***********************************************************************************************/

	private Element createDistributorElement(SS3DBProfile prf, Document document) {
		// DISTRIBUTOR holds the profile's distributor as plain text content rather than as an
		// attribute.
		Element root = document.createElement("DISTRIBUTOR");
		root.appendChild(document.createTextNode(prf.getDistributor()));
		return root;
	}

	/**
	 * Groups three reference lists in a fixed order (coding schemes, participants, annotators),
	 * each built by its own method from the same database.
	 */
	private Element createReferencesElement(SS3Database db, Document document) {
		Element root = document.createElement("REFERENCES");
		root.appendChild(createCodingSchemasElement(db, document));
		root.appendChild(createParticipantsElement(db, document));
		root.appendChild(createAnnotatorsElement(db, document));
		return root;
	}

	private Element createCodingSchemasElement(SS3Database db, Document document) {
		Element root = document.createElement("CODING-SCHEMES");
		// Coding-scheme references come from a raw list, so each element is cast to Reference; the
		// "" + concatenation turns a null ID, file name or signature into the text "null" instead
		// of failing.
		ArrayList csRef = db.getCodingSchemeRef();
		for (int i = 0; i < csRef.size(); i++) {
			Reference ref = (Reference) csRef.get(i);
			Element rEl = document.createElement("CODING-SCHEME");
			rEl.setAttribute("ID", "" + ref.getId());
			rEl.setAttribute("FILE_NAME", "" + ref.getFileName());
			rEl.setAttribute("SIGNATURE", "" + ref.getSignature());
			root.appendChild(rEl);
		}
		return root;
	}

	private Element createParticipantsElement(SS3Database db, Document document) {
		Element root = document.createElement("PARTICIPANTS");
		// Only participants the database marks as selected are written; every attribute passes
		// through "" + so null values appear as "null". The GRAPH reference is added only when the
		// graph file ID is non-null and non-empty.
		ArrayList<SS3Participant> participants = db.getSelectedParticipants();
		for (SS3Participant participant : participants) {
			Element pEl = document.createElement("PARTICIPANT");
			pEl.setAttribute("ID", "" + participant.getId());
			pEl.setAttribute("LABEL", "" + participant.getLabel());
			pEl.setAttribute("BACKGROUND", "" + participant.getBackground());
			pEl.setAttribute("COMMENTS", "" + participant.getComments());
			pEl.setAttribute("DOMINANT_HAND", "" + participant.getDominantHand());
			pEl.setAttribute("FULL_NAME", "" + participant.getFullName());
			pEl.setAttribute("GENDER", "" + participant.getGender());
			pEl.setAttribute("NATIVE_LANGUAGE", "" + participant.getNativeLanguage());
			pEl.setAttribute("PARENT_INFO", "" + participant.getParentsInfo());
			pEl.setAttribute("YEAR_OF_BIRTH", "" + participant.getYearOfBirth());
			if (participant.getGraphFileID() != null && !participant.getGraphFileID().isEmpty()) {
				writeRef(pEl, "GRAPH", participant.getGraphFileID());
			}
			root.appendChild(pEl);
		}

		return root;
	}

	private Element createAnnotatorsElement(SS3Database db, Document document) {
		Element root = document.createElement("ANNOTATORS");
		// Annotators are SS3Participant objects too, but only their ID and label are kept; as with
		// participants, only the selected ones are written.
		ArrayList<SS3Participant> annotators = db.getSelectedAnnotators();
		for (SS3Participant annotator : annotators) {
			Element aEl = document.createElement("ANNOTATOR");
			aEl.setAttribute("ID", "" + annotator.getId());
			aEl.setAttribute("LABEL", "" + annotator.getLabel());
			root.appendChild(aEl);
		}
		return root;
	}

	/**
	 * Records the local coding scheme as differences from the default scheme held by SS3Singleton,
	 * so the file stores only what was changed, added or deleted. With no local scheme the
	 * LOCAL-CODING-SCHEME element is returned empty with no FIELDS child; otherwise FIELDS is
	 * always appended, even when every field matched the default and it has no children.
	 */
	private Element createCodingSchemeElement(SS3Database db, Document document) {
		Element root = document.createElement("LOCAL-CODING-SCHEME");
		SS3CodingScheme localScheme = db.getLocalSS3CodingScheme();
		SS3CodingScheme defScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		if (localScheme == null) {
			return root;
		}

		Element fieldsEl = document.createElement("FIELDS");
		// Fields are visited in HashMap key order, so the order of FIELD elements in the output is
		// not tied to field IDs or insertion order.
		HashMap fields = localScheme.getFields();
		Set keys = fields.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			Object obj = fields.get(it.next());
			SS3Field localField = (SS3Field) obj;
			// defaultField is null for a field the default scheme lacks; every comparison below
			// then treats each non-empty attribute as new and writes it.
			SS3Field defaultField = defScheme.getField(localField.getId());
			// A field equal to its default is skipped entirely, so an unchanged field leaves no
			// trace in the file.
			if (localField.equals(defaultField)) {
				continue;
			}

			// Null attributes are normalized to "" so that the non-empty checks below mean "has a
			// value"; an order of -1 counts as unset and is likewise mapped to "".
			String name = localField.getName() == null ? "" : localField.getName();
			String label = localField.getLabel() == null ? "" : localField.getLabel();
			String prefix = localField.getPrefix() == null ? "" : localField.getPrefix();
			String color = localField.getColor() == null ? "" : "" + Util.color2HexString(localField.getColor());
			String type = localField.getType() == null ? "" : localField.getType();
			String alignment = localField.getAlignment() == null ? "" : localField.getAlignment().toString();
			String group = localField.getGroup() == null ? "" : localField.getGroup();
			String order = localField.getOrder() == -1 ? "" : String.valueOf(localField.getOrder());
			boolean deleted = localField.isDeleted();

			// appendFieldEl decides whether this FIELD reaches FIELDS at all; it turns true when
			// any attribute, the DELETED flag or any field value is written. appendFieldAttrsEl
			// separately keeps an empty FIELD-ATTRIBUTES out of the output.
			boolean appendFieldEl = false;
			Element fieldEl = document.createElement("FIELD");
			fieldEl.setAttribute("ID", localField.getId());

			boolean appendFieldAttrsEl = false;
			Element fieldAttrsEl = document.createElement("FIELD-ATTRIBUTES");

			// Each attribute gets its own FIELD-ATTRIBUTE element holding a single XML attribute.
			// Example: a local field whose label is "Head" while the default's is "head", all else
			// equal, yields one FIELD-ATTRIBUTE LABEL="Head" and nothing more.
			if (!name.isEmpty() && (defaultField == null || !name.equals(defaultField.getName()))) {
				Element fieldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fieldAttrEl.setAttribute("NAME", name);
				fieldAttrsEl.appendChild(fieldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			if (!label.isEmpty() && (defaultField == null || !label.equals(defaultField.getLabel()))) {
				Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fldAttrEl.setAttribute("LABEL", label);
				fieldAttrsEl.appendChild(fldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			if (!prefix.isEmpty() && (defaultField == null || !prefix.equals(defaultField.getPrefix()))) {
				Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fldAttrEl.setAttribute("PREFIX", prefix);
				fieldAttrsEl.appendChild(fldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			// Colors compare as hex strings from Util.color2HexString. When a default field exists
			// but has no color, no COLOR is written; when no default field exists, the color is
			// compared with SS3Field.defaultColor and written only if it differs from it.
			if (!color.isEmpty()) {
				boolean writeIt = false;
				if (defaultField != null) {
					Color defaultFieldColor = defaultField.getColor();
					if (defaultFieldColor != null) {
						String defaultFieldHexColor = Util.color2HexString(defaultFieldColor);
						if (!color.equals(defaultFieldHexColor)) {
							writeIt = true;
						}
					}
				} else if (!color.equals(Util.color2HexString(SS3Field.defaultColor))) {
					writeIt = true;
				}

				if (writeIt) {
					Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
					fldAttrEl.setAttribute("COLOR", color);
					fieldAttrsEl.appendChild(fldAttrEl);
					appendFieldEl = true;
					appendFieldAttrsEl = true;
				}
			}

			if (!type.isEmpty() && (defaultField == null || !type.equals(defaultField.getType()))) {
				Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fldAttrEl.setAttribute("TYPE", type);
				fieldAttrsEl.appendChild(fldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			if (!alignment.isEmpty()
					&& (defaultField == null || !alignment.equals(defaultField.getAlignment().toString()))) {
				Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fldAttrEl.setAttribute("ALIGNMENT", alignment);
				fieldAttrsEl.appendChild(fldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			if (!group.isEmpty() && (defaultField == null || !group.equals(defaultField.getGroup()))) {
				Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fldAttrEl.setAttribute("GROUP", group);
				fieldAttrsEl.appendChild(fldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			// Order is compared as text, so a local order of 3 against a default of 3 writes
			// nothing, while 4 against 3 writes ORDER="4"; an unset local order (-1, now "") is
			// never written.
			if (!order.isEmpty() && (defaultField == null || !order.equals(String.valueOf(defaultField.getOrder())))) {
				Element fldAttrEl = document.createElement("FIELD-ATTRIBUTE");
				fldAttrEl.setAttribute("ORDER", order);
				fieldAttrsEl.appendChild(fldAttrEl);
				appendFieldEl = true;
				appendFieldAttrsEl = true;
			}

			// "DELETED" is written when the deletion state differs from the default field.
			if (defaultField != null && deleted != defaultField.isDeleted()) {
				// DELETED is only ever written as "T"; a field with no default counterpart never
				// carries it, whatever its own deletion flag.
				fieldEl.setAttribute("DELETED", "T");
				appendFieldEl = true;
			}

			if (appendFieldAttrsEl) {
				fieldEl.appendChild(fieldAttrsEl);
			}

			// FIELD-VALUES follows the same pattern: built eagerly, appended to FIELD only when a
			// changed, added or deleted value was recorded.
			boolean appendFieldValuesEl = false;
			Element fieldValuesEl = document.createElement("FIELD-VALUES");

			// Default field values that are missing from the local field count as deleted
			ArrayList<SS3FieldValue> localFieldValues = localField.getValuesAsList();
			ArrayList<SS3FieldValue> defaultFieldValues = null;
			ArrayList<SS3FieldValue> deletedFieldValues = new ArrayList<SS3FieldValue>();
			if (defaultField != null) {
				defaultFieldValues = defaultField.getValuesAsList();
				// Example: if the default field has values A, B and C and the local field has A
				// and C, getFieldValue returns null only for B, so B alone lands in
				// deletedFieldValues.
				defaultFieldValues.stream().filter(val -> localField.getFieldValue(val.getId()) == null)
						.forEach(val -> deletedFieldValues.add(val));
			}

			// Changed and added field values
			for (SS3FieldValue localFieldValue : localFieldValues) {
				SS3FieldValue defaultFieldValue = null;
				if (defaultField != null) {
					// defaultFieldValue stays null for a value added locally or for a field
					// without a default; every non-empty attribute of such a value is then
					// written.
					defaultFieldValue = defaultField.getFieldValue(localFieldValue.getId());
				}

				// Values identical to their default counterpart are skipped, so only edits and
				// additions produce FIELD-VALUE elements here.
				if (localFieldValue.equals(defaultFieldValue)) {
					continue;
				}

				String vName = localFieldValue.getName() == null ? "" : localFieldValue.getName();
				String vLabel = localFieldValue.getLabel() == null ? "" : localFieldValue.getLabel();
				String vType = localFieldValue.getType() == null ? "" : localFieldValue.getType();
				String iid = localFieldValue.getIid() == null ? "" : localFieldValue.getIid();

				// Same two-flag pattern as for fields: the value element and its attribute
				// container reach the output only when at least one attribute differs, and either
				// being written also forces the enclosing FIELD-VALUES and FIELD in.
				boolean appendFieldValueEl = false;
				Element fieldValueEl = document.createElement("FIELD-VALUE");
				fieldValueEl.setAttribute("ID", localFieldValue.getId());

				boolean appendFieldValueAttrsEl = false;
				Element fieldValueAttrsEl = document.createElement("FIELD-VALUE-ATTRIBUTES");

				if (!vName.isEmpty() && (defaultFieldValue == null || !vName.equals(defaultFieldValue.getName()))) {
					Element fldValAttrEl = document.createElement("FIELD-VALUE-ATTRIBUTE");
					fldValAttrEl.setAttribute("NAME", vName);
					fieldValueAttrsEl.appendChild(fldValAttrEl);
					appendFieldValueEl = true;
					appendFieldValueAttrsEl = true;
				}

				if (!vLabel.isEmpty() && (defaultFieldValue == null || !vLabel.equals(defaultFieldValue.getLabel()))) {
					Element fldValAttrEl = document.createElement("FIELD-VALUE-ATTRIBUTE");
					fldValAttrEl.setAttribute("LABEL", vLabel);
					fieldValueAttrsEl.appendChild(fldValAttrEl);
					appendFieldValueEl = true;
					appendFieldValueAttrsEl = true;
				}

				if (!vType.isEmpty() && (defaultFieldValue == null || !vType.equals(defaultFieldValue.getType()))) {
					Element fldValAttrEl = document.createElement("FIELD-VALUE-ATTRIBUTE");
					fldValAttrEl.setAttribute("TYPE", vType);
					fieldValueAttrsEl.appendChild(fldValAttrEl);
					appendFieldValueEl = true;
					appendFieldValueAttrsEl = true;
				}

				if (!iid.isEmpty() && (defaultFieldValue == null || !iid.equals(defaultFieldValue.getIid()))) {
					Element fieldValueAttrEl = document.createElement("FIELD-VALUE-ATTRIBUTE");
					fieldValueAttrEl.setAttribute("IID", iid);
					fieldValueAttrsEl.appendChild(fieldValueAttrEl);
					appendFieldValueEl = true;
					appendFieldValueAttrsEl = true;
				}

				// FIELD-VALUE-ATTRIBUTES is not appended unless some attribute had been written out
				if (appendFieldValueAttrsEl) {
					fieldValueEl.appendChild(fieldValueAttrsEl);
					appendFieldValuesEl = true;
					appendFieldEl = true;
				}

				if (appendFieldValueEl) {
					fieldValuesEl.appendChild(fieldValueEl);
					appendFieldValuesEl = true;
					appendFieldEl = true;
				}
			}

			// Deleted field values carry only their ID and DELETED="T"
			for (SS3FieldValue deletedFieldValue : deletedFieldValues) {
				Element fieldValueEl = document.createElement("FIELD-VALUE");
				fieldValueEl.setAttribute("ID", deletedFieldValue.getId());
				fieldValueEl.setAttribute("DELETED", "T");
				fieldValuesEl.appendChild(fieldValueEl);
				// Any deleted value alone is enough to make both FIELD-VALUES and the FIELD
				// appear, even when no attribute of the field changed.
				appendFieldValuesEl = true;
				appendFieldEl = true;
			}

			if (appendFieldValuesEl) {
				fieldEl.appendChild(fieldValuesEl);
			}

			if (appendFieldEl) {
				fieldsEl.appendChild(fieldEl);
			}
		}

		// FIELDS is appended unconditionally here, unlike the nested elements above.
		root.appendChild(fieldsEl);

		return root;
	}

	private Element createMediaElement(SS3Database db, Document doc) {
		var root = doc.createElement("MEDIA");

		// Videos and audios are sorted ascending by their order() value before serialization, so
		// the list order held by the database does not affect the file; graphs are written in list
		// order without sorting.
		List<Video> videosList = db.getVideos().stream().sorted(Comparator.comparing(n -> n.order())).collect(Collectors.toList());
		List<Audio> audiosList = db.getAudios().stream().sorted(Comparator.comparing(n -> n.order())).collect(Collectors.toList());

		SS4Util.writeChildListOrdered(root, "VIDEOS", videosList.stream().map(v -> SS4Util.writeVideoEl(doc, v)));
		SS4Util.writeChildListOrdered(root, "AUDIOS", audiosList.stream().map(a -> SS4Util.writeAudioEl(doc, a)));
		SS4Util.writeChildList(root, "GRAPHS", db.getGraphs().stream().map(g -> SS4Util.writeGraphEl(doc, g)));

		return root;
	}

	private Element createDatabaseElement(SS3Database db, Document document) {
		// DATABASE content order: TRACKS first, then the gloss window's permanently visible field
		// IDs, then TEMPORAL-PARTITIONS with their segment tiers.
		Element root = document.createElement("DATABASE");

		root.appendChild(createTracksElement(db, document));

		// DISPLAY TIME PERIOD

		SS3GlossWindow window = db.getSS3GlossWindow();
		window.getDisplayTimePeriod().getSS3GlossWindowItems();

		// Window-level permanent field IDs are written as VISIBLE references of type FIELD through
		// writeRefs.
		writeRefs(root, "VISIBLE", "FIELD", window.getPermanentFieldIDs().stream());

		// SEGMENT TIERS (aka Temporal Partitions)

		Element tpEl = document.createElement("TEMPORAL-PARTITIONS");
		root.appendChild(tpEl);

		// Each temporal partition becomes one TEMPORAL-PARTITION with SEGMENT-TIER children; each
		// tier gets its attributes and statement fields before being appended, and its utterances
		// are appended to it afterwards.
		ArrayList<SS3TemporalPartition> temporalPartitions = window.getTemporalPartitions();
		for (SS3TemporalPartition temporalPartition : temporalPartitions) {
			Element tp1El = document.createElement("TEMPORAL-PARTITION");
			tp1El.setAttribute("ID", temporalPartition.getID());
			tp1El.setAttribute("LABEL", temporalPartition.getLabel());
			tpEl.appendChild(tp1El);

			ArrayList<SS3GlossWindowSegment> segments = temporalPartition.getTemporalPartitionSegments();

			for (SS3GlossWindowSegment segment : segments) {
				Element sEl = document.createElement("SEGMENT-TIER");
				sEl.setAttribute("ID", segment.getID());
				sEl.setAttribute("LABEL", segment.getLabel());

				// Booleans in this format are encoded as "T" or "F"; IS_DEFAULT,
				// SHOW_ALL_GESTURE_COUNTERS and DEFAULT_SHOW_GESTURE_COUNTERS always appear with
				// one of the two.
				String isdefault = segment.isDefault() ? "T" : "F";
				sEl.setAttribute("IS_DEFAULT", "" + isdefault);

				writeRef(sEl, "INDEX", "FIELD", segment.getIndexFieldID());

				// A tier without a participant passes an empty ID to writeRef rather than skipping
				// the call.
				String participantID = segment.getParticipant() != null ? segment.getParticipant().getId() : "";
				writeRef(sEl, "PARTICIPANT", participantID);

				sEl.setAttribute("CURRENT_GESTURE_COUNTER", "" + segment.getCurrentGestureCounter());

				boolean showAllGestureCounters = segment.getShowAllGestureCounters();
				if (showAllGestureCounters)
					sEl.setAttribute("SHOW_ALL_GESTURE_COUNTERS", "T");
				else
					sEl.setAttribute("SHOW_ALL_GESTURE_COUNTERS", "F");

				boolean defaultShowGestureCounters = segment.getDefaultShowGestureCounters();
				if (defaultShowGestureCounters)
					sEl.setAttribute("DEFAULT_SHOW_GESTURE_COUNTERS", "T");
				else
					sEl.setAttribute("DEFAULT_SHOW_GESTURE_COUNTERS", "F");

				writeRefs(sEl, "VISIBLE", "FIELD", segment.getPermanentFieldIDs().stream());
				writeRefs(sEl, "VISIBLE", "PANEL", segment.getVisiblePanelIDs().stream());

				// NOTE is written only when the note object exists and its text is non-empty, so a
				// blank note leaves no attribute.
				SS3GlossWindowItemNote note = segment.getNote();
				if (note != null) {
					String noteStr = note.getNote();
					if (noteStr != null && !noteStr.isEmpty()) {
						sEl.setAttribute("NOTE", noteStr);
					}
				}

				ArrayList<SS3StatementField> statementFields = segment.getStatementFields();
				for (SS3StatementField statementField : statementFields) {
					Element stmtEl = document.createElement("STATEMENT-FIELD");
					write(stmtEl, "ID", statementField.getId());

					// Statement-field colors are stored as the signed packed ARGB integer from
					// Color.getRGB, not the hex string used in the coding scheme; opaque red, for
					// example, becomes COLOR="-65536".
					Color fieldColor = statementField.getColor();
					if (fieldColor != null) {
						stmtEl.setAttribute("COLOR", "" + fieldColor.getRGB());
					}
					// TIMERANGE refers to a time range by ID, the same IDs listed under TIMERANGES
					// at the top of the document; ENTITY references list entity IDs and are
					// omitted when there are none.
					TimeRange timeRange = statementField.getTimeRange();
					if (timeRange != null)
						writeRef(stmtEl, "TIMERANGE", timeRange.id());

					if (!statementField.getSS3Entities().isEmpty())
						writeRefs(stmtEl, "ENTITY", statementField.getSS3Entities().stream().map(SS3Entity::getID));

					sEl.appendChild(stmtEl);
				}
				tp1El.appendChild(sEl);

				// Utterances for each segment
				ArrayList<SS3GlossWindowItem> segmentItems = segment.getSS3GlossWindowItems();
				for (SS3GlossWindowItem segmentItem : segmentItems) {
					// synchronize() runs on each utterance item before its ID, label, visible
					// fields and interval are read for output.
					segmentItem.synchronize();

					Element wEl = document.createElement("SEGMENT-TIER-UTTERANCE");
					wEl.setAttribute("ID", segmentItem.getId());
					wEl.setAttribute("LABEL", segmentItem.getLabel());
					writeRefs(wEl, "VISIBLE", "FIELD", segmentItem.getPermanentVisibleFieldIDs().stream());
					writeInterval(wEl, segmentItem.interval());
					sEl.appendChild(wEl);
				}
			}
		}
		return root;
	}

	/**
	 * Each track becomes a TRACK with one ENTITY per entity, followed by optional
	 * NON_COMPLETE_EVENTS and ENTERED_TEXT blocks. Which extra entity attributes are written
	 * depends on the track ID string, compared case-insensitively against fixed IDs.
	 */
	private Element createTracksElement(SS3Database db, Document document) {
		Element root = document.createElement("TRACKS");
		// tracks is a raw list, so each element is cast to SS3Track.
		ArrayList tracks = db.getTracksList();
		for (int i = 0; i < tracks.size(); i++) {
			SS3Track track = (SS3Track) tracks.get(i);
			Element tEl = document.createElement("TRACK");
			tEl.setAttribute("ID", "" + track.getId());
			ArrayList<SS3Entity> entities = track.getEntities();
			for (SS3Entity entity : entities) {
				Element eEl = document.createElement("ENTITY");
				eEl.setAttribute("ID", entity.getID());
				// PARENT_ENTITY_ID comes from getRefEntityId; COMP_START and COMP_END reference
				// the entities at the compound's start and end.
				eEl.setAttribute("PARENT_ENTITY_ID", entity.getRefEntityId());
				writeRef(eEl, "COMP_START", "ENTITY", entity.getStartCompoundEntityID());
				writeRef(eEl, "COMP_END", "ENTITY", entity.getEndCompoundEntityID());

				GlossEntityProperties properties = entity.getGlossEntityProperties();
				GestureEntityProperties gestureProperties = entity.getGestureEntityProperties();

				// Gloss tracks use the gloss alignment lock, these gesture tracks the gesture one
				if (!track.getId().equalsIgnoreCase("1000") &&
						!track.getId().equalsIgnoreCase("2000") &&
						!track.getId().equalsIgnoreCase("10501") &&
						!track.getId().equalsIgnoreCase("10502")) {

					// Only these four IDs get LOCKED_HAND_ALIGNMENT from the gesture lock in this
					// block; any other ID outside the first four gets no lock attribute here,
					// though the branches below may still set it.
					if (track.getId().equalsIgnoreCase("27007") ||
							track.getId().equalsIgnoreCase("27008") ||
							track.getId().equalsIgnoreCase("27005") ||
							track.getId().equalsIgnoreCase("27006")) {

						boolean locked = entity.isLockedGesturePhoneAlignments();
						if (locked)
							eEl.setAttribute("LOCKED_HAND_ALIGNMENT", "T");
						else
							eEl.setAttribute("LOCKED_HAND_ALIGNMENT", "F");
					}

				} else {
					// For the four IDs excluded above, the lock comes from the gloss flag instead.
					boolean locked = entity.isLockedGlossPhoneAlignments();
					if (locked)
						eEl.setAttribute("LOCKED_HAND_ALIGNMENT", "T");
					else
						eEl.setAttribute("LOCKED_HAND_ALIGNMENT", "F");
				}

				// Gloss tracks carrying gloss properties
				if (track.getId().equalsIgnoreCase("10000") ||
						track.getId().equalsIgnoreCase("10001")) {

					// For IDs 10000 and 10001, the PROPERTIES child and MARKED_NUMBER_OF_HANDS are
					// added only when gloss properties exist; SIGN holds the sign type's enum
					// name, or "" when it is null.
					if (properties != null) {
						Element pEl = document.createElement("PROPERTIES");
						pEl.setAttribute("SIGN", properties.getSignType() == null ? "" : properties.getSignType().name());
						pEl.setAttribute("NAME_SIGN", properties.getNameSign());
						pEl.setAttribute("PASSIVE_BASE_ARM", properties.getPassiveBaseArm());
						pEl.setAttribute("NO_OF_HANDS", properties.getNumberOfHands());
						pEl.setAttribute("TWOHANDED_HADSHAPES", properties.getTwoHandedHandshapesClassification());
						pEl.setAttribute("START_END_HANDSHAPES", properties.getStartEndHandshape());
						pEl.setAttribute("NDOM_HAND_START_END_HANDSHAPE", properties.getStartEndHandshapeNdomHand());
						pEl.setAttribute("DOM_HAND_START_END_HANDSHAPE", properties.getStartEndHandshapeDomHand());
						eEl.appendChild(pEl);

						eEl.setAttribute("MARKED_NUMBER_OF_HANDS", properties.getMarkedNumberOfHands());
						writeRef(eEl, "CORRESPONDING_GLOSS", "ENTITY", entity.getDependentGlossEntityID());

					}

					// LOCKED_HAND_ALIGNMENT is written again here from the gloss lock;
					// setAttribute replaces any earlier value, so the last assignment wins for
					// these tracks.
					boolean lockedGlossPhoneAlignments = entity.isLockedGlossPhoneAlignments();
					boolean lockedDomNdomAlignments = entity.isLockedDomNdomAlignments();
					String lockedGlossPhonAlignment = lockedGlossPhoneAlignments ? "T" : "F";
					String lockedDomNdomAlignment = lockedDomNdomAlignments ? "T" : "F";

					// The dependent-entity links and PRIMARY_ENTRY are written for every entity of
					// these tracks, whether or not gloss properties exist.
					String depGlossID = entity.getDependentGlossEntityID();
					String depHandID = entity.getDependentHandEntityID();
					String depHandShapeID = entity.getDependentHandShapeEntityID();
					String depLocationID = entity.getDependentLocationEntityID();
					String depSignTypeID = entity.getDependentSignTypeEntityID();
					String primaryEntry = entity.getPrimaryEntry();

					eEl.setAttribute("LOCKED_DOM_NDOM_ALIGNMENT", lockedDomNdomAlignment);
					eEl.setAttribute("LOCKED_HAND_ALIGNMENT", lockedGlossPhonAlignment);
					writeRef(eEl, "DEPENDENT_GLOSS", "ENTITY", depGlossID);
					writeRef(eEl, "DEPENDENT_HAND", "ENTITY", depHandID);
					writeRef(eEl, "DEPENDENT_HAND_SHAPE", "ENTITY", depHandShapeID);
					writeRef(eEl, "DEPENDENT_LOCATION", "ENTITY", depLocationID);
					writeRef(eEl, "DEPENDENT_SIGN_TYPE", "ENTITY", depSignTypeID);
					eEl.setAttribute("PRIMARY_ENTRY", primaryEntry);

				} else if (track.getId().equalsIgnoreCase("27001") ||
						track.getId().equalsIgnoreCase("27002")) {
					// Gesture tracks carrying gesture properties

					boolean incompleteGesture = entity.isIncompleteGesture();
					// For IDs 27001 and 27002, INCOMPLETE and SHOW_UNIQUE_NUMBER are always
					// written as T or F, and UNIQUE_NUMBER is copied as given.
					if (incompleteGesture)
						eEl.setAttribute("INCOMPLETE", "T");

					else
						eEl.setAttribute("INCOMPLETE", "F");

					boolean showUniqueNumber = entity.getShowUniqueNumber();
					if (showUniqueNumber)
						eEl.setAttribute("SHOW_UNIQUE_NUMBER", "T");
					else
						eEl.setAttribute("SHOW_UNIQUE_NUMBER", "F");

					eEl.setAttribute("UNIQUE_NUMBER", entity.getUniqueNumber());

					// Gesture PROPERTIES mirror the gloss ones, plus DOMINANCE from the
					// dominant-hand value and a CORRESPONDING_GESTURE reference.
					if (gestureProperties != null) {
						Element pEl = document.createElement("PROPERTIES");
						pEl.setAttribute("SIGN", gestureProperties.getSignType() == null ? "" : gestureProperties.getSignType().name());
						pEl.setAttribute("NAME_SIGN", gestureProperties.getNameSign());
						pEl.setAttribute("PASSIVE_BASE_ARM", gestureProperties.getPassiveBaseArm());
						pEl.setAttribute("NO_OF_HANDS", gestureProperties.getNumberOfHands());
						pEl.setAttribute("TWOHANDED_HADSHAPES", gestureProperties.getTwoHandedHandshapesClassification());
						pEl.setAttribute("START_END_HANDSHAPES", gestureProperties.getStartEndHandshape());
						pEl.setAttribute("NDOM_HAND_START_END_HANDSHAPE", gestureProperties.getStartEndHandshapeNdomHand());
						pEl.setAttribute("DOM_HAND_START_END_HANDSHAPE", gestureProperties.getStartEndHandshapeDomHand());
						eEl.appendChild(pEl);

						eEl.setAttribute("DOMINANCE", gestureProperties.getDominamtHand());
						eEl.setAttribute("MARKED_NUMBER_OF_HANDS", gestureProperties.getMarkedNumberOfHands());
						writeRef(eEl, "CORRESPONDING_GESTURE", "ENTITY", entity.getDependentGestureEntityID());

					}

					// As with gloss tracks, LOCKED_HAND_ALIGNMENT is overwritten here, this time
					// from the gesture lock; the gesture-type reference reads the entity's
					// sign-type dependency.
					boolean lockedGesturePhoneAlignments = entity.isLockedGesturePhoneAlignments();
					boolean lockedDomNdomAlignments = entity.isLockedDomNdomAlignments();
					String lockedGesturePhonAlignment = lockedGesturePhoneAlignments ? "T" : "F";
					String lockedDomNdomAlignment = lockedDomNdomAlignments ? "T" : "F";

					String depGestureID = entity.getDependentGestureEntityID();
					String depApexID = entity.getDependentApexEntityID();
					String depHandID = entity.getDependentHandEntityID();
					String depHandShapeID = entity.getDependentHandShapeEntityID();
					String depOrientationID = entity.getDependentOrientationEntityID();
					String depGestureTypeID = entity.getDependentSignTypeEntityID();

					eEl.setAttribute("LOCKED_DOM_NDOM_ALIGNMENT", lockedDomNdomAlignment);
					eEl.setAttribute("LOCKED_HAND_ALIGNMENT", lockedGesturePhonAlignment);
					writeRef(eEl, "DEPENDENT_GESTURE", "ENTITY", depGestureID);
					writeRef(eEl, "DEPENDENT_APEX", "ENTITY", depApexID);
					writeRef(eEl, "DEPENDENT_HAND", "ENTITY", depHandID);
					writeRef(eEl, "DEPENDENT_HAND_SHAPE", "ENTITY", depHandShapeID);
					writeRef(eEl, "DEPENDENT_ORIENTATION", "ENTITY", depOrientationID);
					writeRef(eEl, "DEPENDENT_GESTURE_TYPE", "ENTITY", depGestureTypeID);
				} else if (!track.getId().equalsIgnoreCase("30000") ||
						!track.getId().equalsIgnoreCase("27011") ||
						!track.getId().equalsIgnoreCase("27012")) {

					// VALID_TIME is written only for track 30000
					if (track.getId().equalsIgnoreCase("30000") && entity.isValidTime())
						eEl.setAttribute("VALID_TIME", "T");

				}

				// Items are written in list order; order starts at 0 and is incremented before
				// use, so the first item gets ORDER="1", the second "2", and the count restarts
				// for each entity.
				ArrayList<SS3Item> items = entity.getItemsAsList();
				int order = 0;
				for (SS3Item item : items) {

					Element iEl = document.createElement("ITEM");
					iEl.setAttribute("ID", item.getId());

					// Images
					String imageID = item.getImageID();
					// An image reference is written only for a non-blank ID, so an ID of only
					// whitespace is skipped as well.
					if (imageID != null && !imageID.isBlank()) {
						writeRef(iEl, "IMG", imageID);
					}

					if (item.isTextOnly())
						iEl.setAttribute("TEXT_ONLY", "T");

					// The location type is written only together with a non-empty location region,
					// converted with String.valueOf.
					if (item.getLocationRegionID() != null && !item.getLocationRegionID().isEmpty()) {

						writeRef(iEl, "LOCATION-REGION", item.getLocationRegionID());
						writeRef(iEl, "LOCATION-TYPE", String.valueOf(item.getLocationTypeID()));
					}

					if (item.getNoteID() != null && item.getNoteID().length() > 0) {
						writeRef(iEl, "NOTE", item.getNoteID());
					}

					writeInterval(iEl, item.interval());

					// Item order
					order++;
					write(iEl, "ORDER", String.valueOf(order));

					if (item.getText() != null && item.getText().length() > 0) {
						// Item text goes into a text node of ITEM, after all attributes and
						// references; empty text adds no node.
						iEl.appendChild(document.createTextNode(item.getText()));
					}
					eEl.appendChild(iEl);
				}

				// GLOSS-WINDOW-ITEM-REFS is always appended, empty when the entity has no parent
				// entity IDs; each parent ID becomes a REF with a GLOSS-WINDOW-ITEM_ID attribute.
				Element glossWindowItemRefsEl = document.createElement("GLOSS-WINDOW-ITEM-REFS");
				ArrayList<String> parentEntityIDs = entity.getParentEntityIDs();
				if (parentEntityIDs != null && !parentEntityIDs.isEmpty()) {
					for (String parentEntityID : parentEntityIDs) {
						Element glossWindowItemRefEl = document.createElement("REF");
						write(glossWindowItemRefEl, "GLOSS-WINDOW-ITEM_ID", parentEntityID);
						glossWindowItemRefsEl.appendChild(glossWindowItemRefEl);
					}
				}
				eEl.appendChild(glossWindowItemRefsEl);

				tEl.appendChild(eEl);
			}

			// Non-complete events
			ArrayList<SS3Item> nonCompleteEventsList = track.getNonCompleteEvents();
			// Non-complete events belong to the track, not to an entity; each records its
			// interval, SF and EF flags for whether start and end times are final, optional text,
			// and compound start and end references. The block is omitted when the list is empty.
			if (nonCompleteEventsList.size() > 0) {
				Element neEl = document.createElement("NON_COMPLETE_EVENTS");
				for (int n = 0; n < nonCompleteEventsList.size(); n++) {
					SS3Item item = nonCompleteEventsList.get(n);
					Element iEl = document.createElement("ITEM");

					writeInterval(iEl, item.interval());

					String sf = item.isStartTimeFinal() ? "T" : "F";
					iEl.setAttribute("SF", sf);
					String ef = item.isEndTimeFinal() ? "T" : "F";
					iEl.setAttribute("EF", ef);

					if (item.getText() != null && item.getText().length() > 0) {
						iEl.appendChild(document.createTextNode(item.getText()));
					}

					writeRef(iEl, "COMP_START", "ENTITY", item.getStartCompoundEntityID());
					writeRef(iEl, "COMP_END", "ENTITY", item.getEndCompoundEntityID());

					neEl.appendChild(iEl);
				}
				tEl.appendChild(neEl);
			}

			// Entered text items
			ArrayList<SS3Item> enteredTxtList = track.getEnteredTextEvents();
			// Entered text items keep only interval and text; like the previous block,
			// ENTERED_TEXT is omitted when its list is empty.
			if (enteredTxtList.size() > 0) {
				Element etEl = document.createElement("ENTERED_TEXT");
				for (int t = 0; t < enteredTxtList.size(); t++) {
					SS3Item item = enteredTxtList.get(t);
					Element iEl = document.createElement("ITEM");

					writeInterval(iEl, item.interval());

					if (item.getText() != null && item.getText().length() > 0) {
						iEl.appendChild(document.createTextNode(item.getText()));
					}
					etEl.appendChild(iEl);
				}
				tEl.appendChild(etEl);
			}

			root.appendChild(tEl);
		}
		return root;
	}

	/**
	 * Builds NOTES with one NOTE per database note: ID, coder reference and creation and update
	 * times as attributes, subject and body as text children.
	 */
	private Element createNotesElement(SS3Database db, Document document) {
		Element root = document.createElement("NOTES");
		ArrayList<SS3Note> notes = db.getNotesList();
		for (SS3Note note : notes) {
			Element nEl = document.createElement("NOTE");
			nEl.setAttribute("ID", note.getID());

			writeRef(nEl, "CODER", note.getCoderID());
			nEl.setAttribute("TIME_CREATED", note.getTimeCreated());
			nEl.setAttribute("TIME_UPDATED", note.getTimeUpdated());

			Element sEl = document.createElement("SUBJECT");
			sEl.appendChild(document.createTextNode(note.getSubject()));
			nEl.appendChild(sEl);

			Element bEl = document.createElement("BODY");
			bEl.appendChild(document.createTextNode(note.getBody()));
			nEl.appendChild(bEl);

			root.appendChild(nEl);
		}
		return root;
	}

	/***********************************************************************************************
	 * 
	 * Public Methods
	 * 
	 ***********************************************************************************************/

	public void saveMediaLibrary(SS3MediaLibrary library) throws Exception {
		// Writes a media library's search-location list to its own file. createNewXMLDocument sits
		// outside the try, so its exception reaches the caller unchanged; any failure inside,
		// including saveDocument returning false, is logged at INFO and rethrown as a new
		// Exception naming the file.
		Document document = XMLWriter.createNewXMLDocument(library.getFileName());
		try {
			Element root = document.createElement("SIGNSTREAM-DATABASE");
			Element searchLocationElement = document.createElement("SEARCH_LOCATIONS");
			root.appendChild(searchLocationElement);
			// PRIORITY follows list order starting at 1, so the first directory gets "1" and the
			// third "3".
			int priority = 1;
			ArrayList<SerchableDirectory> searchLocations = library.getDirectoriesToSearch();
			for (SerchableDirectory directory : searchLocations) {
				Element searchElement = document.createElement("SEARCH_LOCATION");
				File dirFile = new File(directory.getDirectory());
				// Paths are stored relative to the working directory given by the user.dir system
				// property.
				File baseDir = new File(System.getProperty("user.dir"));
				String relativizedPath = Util.relativizePath(baseDir, dirFile);
				searchElement.setAttribute("PATH", relativizedPath);

				String searchable = directory.isSearchable() ? "Y" : "N";
				searchElement.setAttribute("LOOKUP", searchable);
				searchElement.setAttribute("PRIORITY", "" + priority);
				// The written SEARCH_COUNT is one more than the stored count for searchable
				// directories only; a searchable directory with 4 searches is written as "5", and
				// the SerchableDirectory itself is not changed here.
				int numberOfSearches = directory.isSearchable() ? directory.getNumberOfSearches() + 1 : directory.getNumberOfSearches();
				searchElement.setAttribute("SEARCH_COUNT", "" + numberOfSearches);
				priority++;
				searchLocationElement.appendChild(searchElement);
			}
			if (!XMLWriter.saveDocument(root, library.getFileName())) {
				throw new Exception("Media library [" + library.getFileName() + "] had NOT been saved.");
			}
		} catch (Exception ex) {
			SS3SignStreamApplication.logger.log(Level.INFO, "Media library [" + library.getFileName() + "] had NOT been saved. " + ex.getStackTrace());
			throw new Exception("Media library [" + library.getFileName() + "] had NOT been saved.");
		}
	}

	/**
	 * Deletes the database's file and returns File.delete's result, false when nothing was
	 * deleted. A database read from an XML file is deleted at that file's path; otherwise the path
	 * is built from "SignStreamDatabases", the database directory and its file name, resolved
	 * against the working directory.
	 */
	public boolean deleteDatabase(SS3Database db) {
		String directory = "SignStreamDatabases" + File.separator + db.getDirectory();
		String fileName = db.getFileName();
		if (db.getReadFromXMLFile() != null) {
			fileName = db.getReadFromXMLFile().getPath();
		} else {
			fileName = directory + File.separator + db.getFileName();
		}
		File file = new File(fileName);
		return file.delete();

	}

	/**
	 * Saves a database as one XML file inside its collection directory. Returns true only when the
	 * document was written; other outcomes show a message through SS3Singleton's error messages
	 * and return false. It renames the database's directory as a side effect.
	 */
	public boolean writeDatabase(SS3Database db) throws Exception {
		String dbDirectory = db.getParentDirectoryPath();
		String dir = db.getDirectory();
		// The directory name is made to start with tempDirectoryPrefix and end with
		// dbFileExtension, then stored back on the database so later calls see the same name; a
		// name that already has both is left as is.
		if (!dir.startsWith(SS3Database.tempDirectoryPrefix)) {
			dir = SS3Database.tempDirectoryPrefix + dir;
		}

		if (!dir.endsWith(SS3Database.dbFileExtension)) {
			dir = dir + SS3Database.dbFileExtension;
		}
		db.setDirectory(dir);

		String directory = dbDirectory + File.separator + dir;

		SS3SignStreamApplication.logger.log(Level.INFO, "Saving database [" + directory + "]...");

		String collectionName = SS3Singleton.getSignStreamApplication().getTitle();

		// mkdir creates only the last path level, so the parent of dbDirectory must already exist;
		// a false return and a SecurityException both abort the save with a message.
		File databasesFile = new File(dbDirectory);
		if (!databasesFile.exists()) {
			try {
				boolean createDirectory = databasesFile.mkdir();
				if (!createDirectory) {
					String[] str = new String[4];
					str[0] = "Collection " + collectionName + " could not be saved ";
					str[1] = "because its parent directory could not be created.";
					str[2] = "Please make sure that only legal characters are used.";
					str[3] = "Also try saving the collection in a different directory.";
					SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
					return false;
				}

			} catch (SecurityException sEx) {
				String str[] = new String[4];
				str[0] = "Collection " + collectionName + " could not be saved ";
				str[1] = "The Security manager does not permit the named";
				str[2] = "directory to be created.  Please verify write";
				str[3] = "permissions and try again.";
				SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
				return false;
			}
		}

		// The collection directory is created inside dbDirectory the same way, after the parent is
		// known to exist.
		File directoryFile = new File(directory);
		// determine if directory exists, if not, create it.
		if (!directoryFile.exists()) {
			try {
				boolean createFile = directoryFile.mkdir();
				if (!createFile) {
					String str[] = new String[4];
					str[0] = "Collection " + collectionName + " could not be saved ";
					str[1] = "because collection directory was not created. ";
					str[2] = "Please make sure that only legal characters had been used.";
					str[3] = "Also try saving the collection in different directory.";
					SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
					return false;
				}

			} catch (SecurityException sEx) {
				String str[] = new String[4];
				str[0] = "Collection " + collectionName + " could not be saved. ";
				str[1] = "The Security manager does not permit the named";
				str[2] = "directory to be created.  Please verify write";
				str[3] = "permissions and try again.";
				SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
				return false;
			}
		}

		// Macro unit file name
		String name0 = db.getFileName();
		// The name is cut at the first macroFileExtension or, if absent, at the first ".xml"; with
		// neither, the full name is kept.
		int t = name0.indexOf(SS3Database.macroFileExtension);
		if (t == -1) {
			t = name0.indexOf(".xml");
		}
		String name = name0;
		if (t > -1) {
			name = name0.substring(0, t);
		}

		String newFileName = "";
		// Rebuilds the name character by character: letters, digits, whitespace, "-" and "+" are
		// kept, "#" becomes "loan", a character equal to File.pathSeparator becomes "or", and all
		// other characters are dropped. Example: the stripped name "My file#2" becomes "My
		// fileloan2", and "a_b" becomes "ab".
		char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (Character.isLetterOrDigit(c)) {
				newFileName += c;
			}

			else if (Character.isWhitespace(c)) {
				newFileName.trim();
				newFileName += c;

			} else {
				String str = new String("" + c);
				if (str.equalsIgnoreCase("-") || str.equalsIgnoreCase("+")) {
					newFileName += str;
				} else if (str.equalsIgnoreCase("#"))

					newFileName += "loan";

				else if (str.equalsIgnoreCase(File.pathSeparator))

					newFileName += "or";

			}
		}

		// The cleaned name is placed in the collection directory with macroFileExtension, and any
		// existing file at that path is deleted before a new document is created.
		String fileName = directory + File.separator + newFileName + SS3Database.macroFileExtension;
		// delete the file before starting to write a new one
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}

		Document _doc = null;
		try {
			_doc = XMLWriter.createNewXMLDocument(fileName);
		} catch (Exception ex) {
			String str[] = new String[4];
			str[0] = "Collection " + collectionName + " could not be saved. ";
			str[1] = ex.getMessage();
			str[2] = "";
			str[3] = "";
			SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
			return false;
		}
		// _doc is assigned twice and so is not effectively final; this final copy lets the lambdas
		// below capture the document.
		final Document doc = _doc;

		try {

			SS3DBProfile prf = db.getProfile();
			// The root carries version, excerpt and excerpt-number attributes, and its children
			// are appended in the fixed order TIMEUNITS, TIMERANGES, MEDIA, DISTRIBUTOR,
			// REFERENCES, LOCAL-CODING-SCHEME, DATABASE.
			Element root = doc.createElement("SIGNSTREAM-DATABASE");
			root.setAttribute("SIGNSTREAM-VERSION", "" + prf.getSignStreamVersion());
			root.setAttribute("DATABASE-VERSION", "" + prf.getDatabaseVersion());
			root.setAttribute("EXCERPT", db.getExcerpt());
			root.setAttribute("EXCERPT_NUMBER", db.getNumber());

			// INTERNAL KNOWLEDGE

			writeChildList(root, "TIMEUNITS", db.getTimeUnits().stream().map(u -> SS4Util.createTimeUnitEl(doc, u)));
			writeChildList(root, "TIMERANGES", db.getTimeRanges().stream().map(r -> SS4Util.createTimeRangeEl(doc, r)));

			root.appendChild(createMediaElement(db, doc));
			root.appendChild(createDistributorElement(prf, doc));

			// REFERENCES

			root.appendChild(createReferencesElement(db, doc));

			// Only the local coding scheme is written here, under 'LOCAL-CODING-SCHEME'.
			root.appendChild(createCodingSchemeElement(db, doc));
			root.appendChild(createDatabaseElement(db, doc));

			// Write XML file
			boolean savedCoolection = XMLWriter.saveDocument(root, fileName);
			// saveDocument reports failure by returning false, which becomes a message asking the
			// user to clear the directory; exceptions from any builder above end in the catch
			// below.
			if (savedCoolection) {
				return true;
			} else {
				String str[] = new String[4];
				str[0] = "Collection " + collectionName + " could not be saved. ";
				str[1] = "Please manually delete the directory and/or file";
				str[2] = "with the collection name and try again.";
				str[3] = "";
				SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
				return false;
			}
		} catch (Exception ex) {
			// Any exception raised while building or saving is logged, shown to the user with its
			// message, printed, and turned into a false return, so callers see only the boolean.
			SS3SignStreamApplication.logger.log(Level.INFO, "Collection [" + dbDirectory + "] had NOT been saved. Error in Macro Unit [" + fileName + "]" + ex.getStackTrace());
			String str[] = new String[4];
			str[0] = "Collection " + collectionName + " could not be saved. ";
			str[1] = ex.getMessage();
			str[2] = "";
			str[3] = "";
			SS3Singleton.getErrorMessages().showSaveCollectionErrorMessage(str);
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * Built on first use by showCollectionSavedMessage and reused afterwards; null until then.
	 */
	private JPopupMenu collectionSavedPopup = null;
	/**
	 * The message label is created with the writer and added to the popup panel once, when the
	 * popup is first built.
	 */
	private JLabel label = new JLabel("Collection had been saved.");

	/**
	 * Shows a "saved" popup; the popup and its panel are built only the first time, and later
	 * calls show the same instance again.
	 */
	private void showCollectionSavedMessage() {
		if (collectionSavedPopup == null) {

			UserInterfaceUtil.setLabelLNF(label);
			collectionSavedPopup = new JPopupMenu();
			JButton okBtn = new JButton("OK");

			JPanel msgPanel = new JPanel();
			GridBagConstraints gbc = new GridBagConstraints();
			msgPanel.setLayout(new GridBagLayout());
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 3;
			gbc.gridx = 0;
			gbc.gridy = 0;
			msgPanel.add(label, gbc);

			gbc.gridy = 1;
			gbc.gridx = 0;
			msgPanel.add(new JLabel(" "), gbc);

			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridy = 3;
			gbc.gridx = 0;
			msgPanel.add(new JLabel(" "), gbc);
			gbc.gridx = 2;
			msgPanel.add(okBtn, gbc);

			// The OK button only hides the popup, leaving it ready for reuse.
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					collectionSavedPopup.setVisible(false);
				}

			});

			// give the OK button the focus
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					// Run through invokeLater so the focus request happens after the current event
					// has been processed.
					okBtn.requestFocus();
				}
			});

			// set popup size
			Dimension d = new Dimension();
			// The popup is sized from the panel's preferred size plus 30 pixels wide and 20 high;
			// a 200 by 60 panel gives a 230 by 80 popup.
			int width = msgPanel.getPreferredSize().width + 30;
			int height = msgPanel.getPreferredSize().height + 20;
			d.setSize(width, height);

			collectionSavedPopup.add(msgPanel);
			collectionSavedPopup.setPopupSize(d);

		}
		// The popup is anchored at offset 250,250 within a view of the segment panel taken from
		// the application singleton.
		JPanel panel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getUtteranceView();
		if (panel != null) {
			panel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getDatabaseView();
		}
		collectionSavedPopup.show(panel, 250, 250);
		collectionSavedPopup.setVisible(true);

	}

}
