/*
 * Modal dialog that sets or clears the graph file linked to the participant shown in a
 * ParticipantView. Its label starts from the participant's graph ID, turned into a graph name by
 * the macro unit panel, or "None" when there is no ID. Select asks the user for a file, removes
 * any earlier graph from that panel, registers a new Graph built from the file and stores the new
 * graph's id on the participant. Clear removes the graph and sets the id to null. Both update this
 * dialog's label and the view's label, and each button then hides the dialog.
 */
package edu.bu.signstream.ui.panels;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.panels.newDatabase.CreateUpdateMacroUnit;
import edu.bu.signstream.ui.panels.newDatabase.ParticipantView;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GraphFileDialog extends JDialog implements ActionListener {

  private JLabel title = new JLabel("Change Graph File:");
  private JLabel filename = null;

  private JButton selectBtn = new JButton("Select");
  /**
   * Action commands that tell Select and Clear apart in actionPerformed.
   */
  private static final String SELECT = "SELECT";

  private JButton clearBtn = new JButton("Clear");
  private static final String CLEAR = "CLEAR";

  /**
   * Gets no action command of its own, so its events match neither branch and only hide the
   * dialog.
   */
  private JButton cancelBtn = new JButton("Cancel");

  private ParticipantView participantView;
  private SS3Database db;
  /**
   * Macro unit panel that owns the graphs referenced by participant graph IDs.
   */
  private CreateUpdateMacroUnit cumuPanel;

  public GraphFileDialog(ParticipantView participantView) {
    // Modal dialog owned by the macro unit dialog
    super(SS3Singleton.getSignStreamApplication().getMacroUnitDialog(), true);

    this.participantView = participantView;
    this.db = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database();
    this.cumuPanel = SS3Singleton.getSignStreamApplication().getMacroUnitDialog().getMacroUnitPanel();

    selectBtn.setActionCommand(SELECT);
    clearBtn.setActionCommand(CLEAR);

    selectBtn.addActionListener(this);
    clearBtn.addActionListener(this);
    cancelBtn.addActionListener(this);

    initUI();
  }


  private void initUI() {

    setMinimumSize(new Dimension(300, 150));

    String graphFileID = participantView.getParticipant().getGraphFileID();
    // The ID is resolved through cumuPanel, so it must name a graph that the panel still holds.
    filename = new JLabel(graphFileID == null ? "None" : this.cumuPanel.getGraph(graphFileID).name());

    JPanel buttonPanel = new JPanel(new FlowLayout());
    buttonPanel.add(selectBtn);
    buttonPanel.add(clearBtn);
    buttonPanel.add(cancelBtn);

    setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(1, 1, 1, 1);

    c.gridx = 0; c.gridy = 0;
    add(title, c);

    c.gridy = 1;
    add(filename, c);

    c.gridy = 2;
    add(buttonPanel, c);

    pack();

  }

  @Override
  public void actionPerformed(ActionEvent event) {

    SS3Participant participant = this.participantView.getParticipant();

    String s = event.getActionCommand();
    // One handler serves all three buttons and chooses its branch by the action command.
    if (SELECT.equals(s)) {
      File graphFile = UserInterfaceUtil.selectFile(SS3Singleton.getSignStreamApplication(),
          new File(SSResources.rootPath), null, UserInterfaceUtil.GRAPH_FILES_FILTER,
          "Locate Graph File");

      // A null file is treated as no choice, which leaves the participant and both labels
      // unchanged.
      if (graphFile != null) {
        // The old graph is removed before the new one is added, so the panel keeps at most one
        // graph for this participant.
        if (participant.getGraphFileID() != null) {
          this.cumuPanel.removeGraph(participant.getGraphFileID());
        }

        String name = graphFile.getName();
        URI uri = graphFile.toURI();

        // The time range is a nanosecond subrange of TimeRange.ABSOLUTE, named "Graph " followed
        // by the file name.
        TimeRange range = TimeRange.ABSOLUTE.subrange("Graph " + name,
            TimeUnit.NANOSECOND, Duration.ZERO, Duration.ZERO, 10_000_000L);

        Graph graph = new Graph(name, uri, range);
        this.cumuPanel.addGraph(graph);

        // The participant refers to the graph only by its id, so the Graph object itself lives in
        // cumuPanel.
        participant.setGraphFileID(graph.id());
        this.participantView.setGraphFileLblText(name);
        this.filename.setText(graphFile.getName());

      }
    }
    else if (CLEAR.equals(s)) {
      // Clearing a participant that has no graph changes nothing.
      if (participant.getGraphFileID() != null) {
        this.cumuPanel.removeGraph(participant.getGraphFileID());
        participant.setGraphFileID(null);
        this.filename.setText("None");
        this.participantView.setGraphFileLblText("None");
      }
    }

    // This line is reached for every command, so a cancelled file chooser also closes the dialog.
    this.setVisible(false);
  }

}
