package edu.bu.signstream.ui.panels.codingScheme;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static edu.bu.signstream.ui.panels.codingScheme.FieldEditorFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.junit.Test;

/**
 * The "Graph Fields" window of the field editor: the graph fields shown in a pane are those
 * checked for the tier's participant.
 */
public class GraphFieldsTest {

	private static SS3Field graphField(String id, String name) {
		SS3Field field = new SS3Field();
		field.setId(id);
		field.setName(name);
		field.setLabel(name);
		field.setType("GPH");
		field.setGroup("GPH");
		return field;
	}

	@Test
	public void uncheckedGraphFieldIsHiddenForTheParticipant() throws Exception {
		macroUnitWithUtterances();
		SS3Participant participant = edt(() -> panel().getSS3Database().getSelectedParticipants().get(0));
		try {
			checkGraphFields(participant);
		} finally {
			// the participant comes from the library shared by later macro units
			participant.setGraphFileID(null);
		}
	}

	private void checkGraphFields(SS3Participant participant) throws Exception {
		File csv = File.createTempFile("graph", ".csv");
		csv.deleteOnExit();
		Files.writeString(csv.toPath(), "Time:100,FieldID:95001,FieldName:pitch,Value:1.0\n"
				+ "Time:100,FieldID:95002,FieldName:loudness,Value:2.0\n"
				+ "Time:900,FieldID:95001,FieldName:pitch,Value:3.0\n"
				+ "Time:900,FieldID:95002,FieldName:loudness,Value:1.0\n");
		// a macro unit whose coding scheme has two graph fields, and a graph file of its participant
		edt(() -> {
			SS3Database db = panel().getSS3Database();
			// as a macro unit read with graph fields of its own: its scheme is built again from them
			SS3CodingScheme local = new SS3CodingScheme();
			local.addField(graphField("95001", "pitch"));
			local.addField(graphField("95002", "loudness"));
			db.setSS3CodingScheme(null);
			db.setLocalSS3CodingScheme(local);
			TimeRange range = TimeRange.ABSOLUTE.subrange("Graph", TimeUnit.NANOSECOND, Duration.ZERO, Duration.ZERO, 10_000_000L);
			db.addGraph(new Graph("g1", csv.getName(), csv.toURI(), range));
			participant.setGraphFileID("g1");
			return null;
		});
		openUtterance(0);
		SegmentTemplate template = edt(() -> panel().getUtteranceView().getSegmentTemplates().get(0));
		LabelObject graphs = edt(() -> template.getSegment().getRootLabelObject().getGraphLabelObject());
		assertTrue(edt(() -> label(graphs, "95001").isVisible() && label(graphs, "95002").isVisible()));

		CSFieldDialog dialog = openFieldDialog(template);
		edt(() -> {
			button(dialog, "Graph Fields").doClick();
			return null;
		});
		JDialog graphDialog = dialog(w -> "Graph Fields".equals(w.getTitle()));
		edt(() -> {
			JXTreeTable table = find(graphDialog, JXTreeTable.class);
			table.expandAll();
			for (int row = 0; row < table.getRowCount(); row++) {
				TreePath path = table.getPathForRow(row);
				if ("95001".equals(((TreeTableNode) path.getLastPathComponent()).getValueAt(5))) {
					// the "Display by Default" check box
					table.setValueAt(false, row, 2);
				}
			}
			button(graphDialog, "Done").doClick();
			return null;
		});
		assertFalse(edt(() -> graphDialog.isShowing()));
		assertFalse(edt(() -> label(graphs, "95001").isVisible()));
		assertTrue(edt(() -> label(graphs, "95002").isVisible()));
		List<String> shown = edt(() -> template.getSegment().getRootLabelObject().getGraphLabelObject()
				.getAllChildren(template.getSegment().getParentField().getSS3GlossWindowSegment().getParticipant())
				.stream().filter(LabelObject::isVisible).map(LabelObject::getFieldID).collect(java.util.stream.Collectors.toList()));
		assertEquals(List.of("95002"), shown);
	}
}
