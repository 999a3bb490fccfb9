/*
 * Builds a Swing panel that lists a segment's coding-scheme fields in four tree tables: nonmanual,
 * gloss, custom and gesture. In each table, field rows sit under group rows and carry checkboxes
 * for utterance, tier and global visibility, plus a color cell. Every row is a
 * CodingSchemaFieldNode whose Object[] is indexed by the ARRAY_INDEX constants. populateFields
 * fills the rows from the stored scheme and the segment's label objects. Checkbox and color edits
 * change only that row data until apply writes them back to the label objects and the scheme,
 * syncs the other templates' panels and saves; discard rebuilds the rows and drops the edits.
 * Buttons reach actionPerformed through numeric action commands, and the current selection, kept
 * in selectedNode, drives edit, delete and the update methods.
 */
package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.FieldsGroup;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.CustomFieldsView;
import edu.bu.signstream.grepresentation.view.GestureNRelatedView;
import edu.bu.signstream.grepresentation.view.GlossNRelatedView;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.NonmanualFieldsView;
import edu.bu.signstream.grepresentation.view.RootLabelObject;
import edu.bu.signstream.grepresentation.view.SegmentControlPanel;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.ui.textgrid.OpenTextGridDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * This panel presents the coding scheme fields of a segment in tree tables,
 * and allows the user to add, edit and delete fields.
 */
public class CSFieldPanel extends JPanel implements ActionListener {

	/**
	 * Auto-generated serial ID
	 */
	private static final long serialVersionUID = 1L;

	/** The parent dialog for this panel */
	private final CSFieldDialog dialog;

	// ===========================================================================

	// Refers to the ease of working with arrays filled with data
	protected final int ARRAY_INDEX_FIELD_NAME = 0;
	/**
	 * Column positions in every row's Object[] and in the table models. Some methods use literal
	 * indexes instead: 3 for utterance visibility, 4 for tier visibility and 9 for the field ID.
	 * Renumbering these constants therefore also means changing those literals.
	 */
	protected final int ARRAY_INDEX_FIELD_LABEL = 1;
	protected final int ARRAY_INDEX_DISPLAY_LABEL = 2;
	protected final int ARRAY_INDEX_UTTERANCE_VISIBLE = 3;
	protected final int ARRAY_INDEX_SEGMENT_VISIBLE = 4;
	protected final int ARRAY_INDEX_GLOBAL_VISIBLE = 5;
	protected final int ARRAY_INDEX_ANNOTATED = 6;
	protected final int ARRAY_INDEX_COLOR = 7;
	protected final int ARRAY_INDEX_PREVIEW = 8;
	protected final int ARRAY_INDEX_FIELD_ID = 9;
	/**
	 * Row length for every node array and for the header array built in getTreeTableScrollPanel;
	 * adding a column means raising it.
	 */
	protected final int ARRAY_SIZE = 10;
	// ===========================================================================

	// ===========================================================================
	/* Basic stuff */
	private SignStreamSegmentPanel segmentPanel;
	/**
	 * The segment for which this panel is used.
	 */
	private Segment segment;

	/**
	 * The field to which this panel belongs.
	 */
	private PresentationField parentField;
	
	/**
	 * The parent Nonmanual view that manages children of this CSFieldPanel
	 */
	private NonmanualFieldsView nonManualView;
	/**
	 * The parent GlossNRelated view that manages children of this CSFieldPanel
	 */
	private GlossNRelatedView glossNRelatedView;
	
	/**
	 * Parent view for the custom fields; redraw updates, reloads and repaints it together with the
	 * other three views.
	 */
	private CustomFieldsView customView;
	
	/**
	 * The parent GestureNRelated view that manages children of this CSFieldPanel
	 */
	private GestureNRelatedView gestureView;
	
	/**
	 * The segment graphic representation for which this panel is used
	 */
	private SegmentGraphicRepresentation rep;

	// ===========================================================================

	private CodingSchemaFieldNode nonManualFieldsRootNode = new CodingSchemaFieldNode(new Object[ARRAY_SIZE]);
	/**
	 * The boolean flags are, in order, gloss (called manual), custom and gesture. The nonmanual
	 * root uses the one-argument constructor, which sets all three false. These root objects are
	 * kept for the panel's life; populateFields empties and refills them rather than replacing
	 * them.
	 */
	private CodingSchemaFieldNode glossFieldsRootNode = new CodingSchemaFieldNode(new Object[ARRAY_SIZE], true, false, false);
	private CodingSchemaFieldNode customFieldsRootNode = new CodingSchemaFieldNode(new Object[ARRAY_SIZE], false, true, false);
	private CodingSchemaFieldNode gestureFieldsRootNode = new CodingSchemaFieldNode(new Object[ARRAY_SIZE], false, false, true);
	/**
	 * Assigned only inside getTreeTableScrollPanel, so they are null until initUI has called it.
	 * The custom and gesture tables are built and configured but not added to the scroll pane;
	 * apply and discard still use their models.
	 */
	private JXTreeTable nonManualFieldsTable;
	private JXTreeTable glossFieldsTable;
	private JXTreeTable customFieldsTable;
	private JXTreeTable gestureFieldsTable;
	/**
	 * Holds the panel of stacked tables; scrollToAndSelectFieldByID resets its vertical bar to the
	 * top when given no ID.
	 */
	private JScrollPane scrollPane;
	
	// Dialog for editing the fields
	private JDialog editFieldDialog = null;
	/**
	 * Editor panels for the reusable edit dialog. The dialog's window-closing listener discards
	 * whichever is non-null and clears it.
	 */
	private AddOrUpdateField editFieldPanel = null;
	private AddOrUpdateCustomField editCustomFieldPanel = null;
	
	// Dialog for graphing fields
	private GraphFieldDialog graphFieldDialog = null;
	
	// Listens for selection events in the table.
	private SelectionListener selectionListener = null;
	/**
	 * Listener for the gloss table; the field has the same name as its lower-case type.
	 */
	private manualSelectionListener manualSelectionListener = null;
	private CustomSelectionListener customSelectionListener = null;
	private GestureSelectionListener gestureSelectionListener = null;

	// The currently selected tree table node.
	private MutableTreeTableNode selectedNode = null;
	// The currently selected nodeID.
	private String selectedNodeID = null;

	// For the top label which identifies the Temporal Partition
	private final static String PARTITION_LABEL_PREFIX = "Temporal Partition: ";
	/**
	 * The partition and tier labels are set once in initUI; only the utterance label changes
	 * later, through updateCurrentUtterance.
	 */
	private final JLabel partitionLabel = new JLabel();

	// For the top label which identifies the Segment Tier
	private final static String TIER_LABEL_PREFIX = "Tier: ";
	private final JLabel tierLabel = new JLabel();

	// For the top label which identifies the utterance
	private final static String UTTERANCE_LABEL_PREFIX = "Utterance: ";
	private final JLabel utteranceLabel = new JLabel();
	
	// Button actions
	private final JButton newFieldBtn = new JButton("New Nonmanual Field");
	/**
	 * Opens the editor for custom-table fields; the button text calls them default fields.
	 */
	private final JButton newCustomFieldBtn = new JButton("New Default Field");
	/**
	 * Wired below with a lambda and no action command, so it never reaches actionPerformed. That
	 * method's Integer.parseInt would fail on the button text, which a JButton reports as its
	 * command when none is set.
	 */
	private JButton importTextGridBtn = new JButton("Import TextGrid...");
	private JButton deleteBtn = new JButton("Delete"); //setActionCommand("9")
	private JButton editBtn = new JButton("Edit Field"); //setActionCommand("10")
	private JButton cancelBtn = new JButton("Cancel");
	private JButton doneBtn = new JButton("Done");
	private JButton indexBtn = new JButton("Set Field to Utterance Index");
	private JButton resetIndexBtn = new JButton("Reset Utterance Index");
	private JButton graphBtn = new JButton("Graph Fields");

	/**
	 * Returned by getGroup and getCustomGroup for null or non-group nodes. addNewField and
	 * addNewCustomField put a field under the table root when its group ID is negative or at least
	 * this value.
	 */
	public static final int BAD_GROUP_NUMBER = 99;

	// Stores times for visible fields from CodingSchemeEditor redraw.
	private HashMap<Time,Time> timeTuples = new HashMap<Time,Time>();
	
	// Definitions for actions
	private final int NEW_FIELD = 8;
	/**
	 * Action command codes. Each button's command is the decimal string of one of these, parsed
	 * back in actionPerformed, so the values must stay distinct.
	 */
	private final int NEW_CUSTOM_FIELD = 88;
	private final int DELETE = 9;
	private final int EDIT = 10;
	private final int CANCEL = 11;
	private final int DONE = 12;
	private final int INDEX = 13;
	private final int RESET_INDEX = 14;
	private final int GRAPH = 15;
	
	/**
	 * This is used in the creation of the scroll pane.
	 */
	private GridBagConstraints gbc = new GridBagConstraints();
	
	/**
	 * The most recently added field
	 */
	private ArrayList<SS3Field> recentlyAddedFields = new ArrayList<SS3Field>();

	// For utterance field addition
	private JDialog newFieldDialog = null;
	/**
	 * newFieldDialog is created once and shared by the nonmanual and custom new-field editors; the
	 * panel fields point at the editor last opened.
	 */
	private AddOrUpdateField newFieldPanel = null;
	private AddOrUpdateCustomField newCustomFieldPanel = null;
	// Which utterance we are currently using.
	private SS3TemporalPartition partition;
	/**
	 * Tier of the segment's parent field; its label is shown at the top right.
	 */
	private SS3GlossWindowSegment tier;
	/**
	 * The utterance selected in this segment's template, or null. It decides whether the utterance
	 * column can be edited, and it is the utterance that getFieldNodes reads visibility for and
	 * that apply writes visibility to.
	 */
	private SS3GlossWindowItem utterance;

	/** Constructor.
	 * 
	 * @param segmentPanel
	 * @param segment
	 * @param nonManualView
	 * @param dialog
	 * @param glossNRelatedView
	 * @param customView
	 * @param gestureView
	 * @param parentField
	 */
	public CSFieldPanel(SignStreamSegmentPanel segmentPanel, Segment segment, NonmanualFieldsView nonManualView, CSFieldDialog dialog, 
			GlossNRelatedView glossNRelatedView,
			CustomFieldsView customView,
			GestureNRelatedView gestureView,
			PresentationField parentField) {
		this.segmentPanel = segmentPanel;
		this.nonManualView = nonManualView;
		this.glossNRelatedView = glossNRelatedView;
		this.customView=customView;
		this.gestureView=gestureView;
		this.segment = segment;
		// Partition and tier come from the segment's parent field. updateCurrentUtterance must run
		// before initUI, because getFieldNodes, reached from initUI through
		// getTreeTableScrollPanel, reads utterance to fill the utterance column.
		this.partition = segment.getParentField().getTemporalPartition();
		this.tier = segment.getParentField().getSS3GlossWindowSegment();
		updateCurrentUtterance();
		this.dialog = dialog;
		this.parentField = parentField;
		// Created before initUI because apply and refreshVisibleFieldsHelper call into this
		// dialog.
		this.graphFieldDialog = new GraphFieldDialog(this.segmentPanel, this.segment, nonManualView, this.parentField);
		
		// Builds the tables and layout; the table fields stay null until this returns.
		initUI();
	}

	public CSFieldDialog dialog() {
		return dialog;
	}
	
	public GraphFieldDialog getGraphDialog() {
		return graphFieldDialog;
	}

	/**
	 * Wires the buttons, builds the four tables through getTreeTableScrollPanel and lays out the
	 * panel on a GridBagLayout. It then caps the column widths, which needs the tables to exist
	 * and must therefore stay after the scroll-pane creation.
	 */
	private void initUI() {

		// Edit and delete start disabled. setSelectedTreeTableNode enables them only for a field
		// row inside a recognized nonmanual or custom group.
		deleteBtn.setEnabled(false);
		editBtn.setEnabled(false);

		// This code ensures there is only one action listener on each button
		newFieldBtn.setActionCommand("" + NEW_FIELD);
		for (ActionListener l : newFieldBtn.getActionListeners()) {
			newFieldBtn.removeActionListener(l);
		}
		newFieldBtn.addActionListener(this);
		newCustomFieldBtn.setActionCommand("" + NEW_CUSTOM_FIELD);
		for (ActionListener l : newCustomFieldBtn.getActionListeners()) {
			newCustomFieldBtn.removeActionListener(l);
		}
		newCustomFieldBtn.addActionListener(this);
		for (ActionListener l: importTextGridBtn.getActionListeners()) {
			importTextGridBtn.removeActionListener(l);
		}
		// The lambda bypasses the numeric command switch; see the field comment for why this
		// button has no command.
		importTextGridBtn.addActionListener(e -> importTextGrid());

		deleteBtn.setActionCommand("" + DELETE);
		for (ActionListener l : deleteBtn.getActionListeners()) {
			deleteBtn.removeActionListener(l);
		}
		deleteBtn.addActionListener(this);

		editBtn.setActionCommand("" + EDIT);
		for (ActionListener l : editBtn.getActionListeners()) {
			editBtn.removeActionListener(l);
		}
		editBtn.addActionListener(this);

		cancelBtn.setActionCommand("" + CANCEL);
		for (ActionListener l : cancelBtn.getActionListeners()) {
			cancelBtn.removeActionListener(l);
		}
		cancelBtn.addActionListener(this);

		doneBtn.setActionCommand("" + DONE);
		for (ActionListener l : doneBtn.getActionListeners()) {
			doneBtn.removeActionListener(l);
		}
		doneBtn.addActionListener(this);
		
		indexBtn.setActionCommand("" + INDEX);
		for (ActionListener l : indexBtn.getActionListeners()) {
			indexBtn.removeActionListener(l);
		}
		indexBtn.addActionListener(this);
		
		resetIndexBtn.setActionCommand("" + RESET_INDEX);
		for (ActionListener l : resetIndexBtn.getActionListeners()) {
			resetIndexBtn.removeActionListener(l);
		}
		resetIndexBtn.addActionListener(this);
		
		graphBtn.setActionCommand("" + GRAPH);
		for (ActionListener l: graphBtn.getActionListeners()) {
			graphBtn.removeActionListener(l);
		}
		graphBtn.addActionListener(this);


		// =============================================================================================
		// Selection listeners for each of the tables.
		SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		// SelectionListener serves the nonmanual table, manualSelectionListener the gloss table,
		// and the other two the custom and gesture tables. They are attached to those tables
		// inside getTreeTableScrollPanel, so they must be created before it runs.
		selectionListener = new SelectionListener(this, dbScheme, segmentPanel);
		manualSelectionListener = new manualSelectionListener(this, dbScheme, segmentPanel);
		customSelectionListener = new CustomSelectionListener(this, dbScheme, segmentPanel);
		gestureSelectionListener = new GestureSelectionListener(this,dbScheme,segmentPanel);

		// Now that we have the selection listeners, we associate them with the
		// tree tables,
		// and create the scroll pane.
		scrollPane = getTreeTableScrollPanel();
		// The pane is the tables' preferred width plus 260 pixels wide and 250 pixels high.
		// Because the preferred, minimum and maximum sizes are all this Dimension, GridBagLayout
		// cannot stretch or shrink it; for example, a preferred width of 900 gives a fixed 1160 by
		// 250 area.
		Dimension d = new Dimension(scrollPane.getPreferredSize().width + 260, 250);
		scrollPane.setPreferredSize(d);
		scrollPane.setMinimumSize(d);
		scrollPane.setMaximumSize(d);
		
		// =============================================================================================

		// Begin layout
		setLayout(new GridBagLayout());
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// The scroll pane spans grid columns 0 to 8 and rows 0 to 3; the labels and new-field
		// buttons use column 10 to its right.
		gbc.gridheight = 4;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 9;
		add(scrollPane, gbc);

		// Labels for the partition, tier and utterance currently being edited
		// are in the top right.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.Y_AXIS));
		// partition and tier must be non-null here; the utterance label was already filled by
		// updateCurrentUtterance in the constructor.
		partitionLabel.setText(PARTITION_LABEL_PREFIX + partition.getLabel());
		tierLabel.setText(TIER_LABEL_PREFIX + tier.getLabel());
		labelsPanel.add(partitionLabel);
		labelsPanel.add(tierLabel);
		labelsPanel.add(utteranceLabel);
		
		// gbc is shared between all add calls, so each block sets only what differs; anchor,
		// insets and weighty carry over from the scroll pane settings.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 1;
		gbc.gridx = 10;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		add(labelsPanel, gbc);

		// New field button on the right.
		gbc.gridy = 1;
		JPanel newFieldPanel = new JPanel();
		newFieldPanel.setLayout(new BoxLayout(newFieldPanel, BoxLayout.Y_AXIS));
		newFieldPanel.add(newFieldBtn);
		newFieldPanel.add(newCustomFieldBtn);
		newFieldPanel.add(importTextGridBtn);
		// The earlier gridy of 1 is replaced before add, so the new-field button column is placed
		// in row 3 of column 10.
		gbc.gridy = 3;
		add(newFieldPanel, gbc);
		
		// Delete and edit buttons in bottom left.
		gbc.gridx = 0;
		// Row 14 puts the action buttons below the four rows spanned by the scroll pane.
		gbc.gridy = 14;
		add(editBtn, gbc);
		gbc.gridx = 1;
		add(deleteBtn, gbc);
		gbc.gridx = 2;
		JPanel indexPanel = new JPanel();
		indexPanel.add(indexBtn);
		indexPanel.add(resetIndexBtn);
		add(indexPanel, gbc);

		gbc.gridx = 3;
		// Strut is used so that graph fields doesn't show up right next
		// to delete.
		add(Box.createHorizontalStrut(365), gbc);
		gbc.gridx = 7;
		add(graphBtn, gbc);
		gbc.gridx = 8;
		add(cancelBtn,gbc);
		gbc.gridx = 10;
		add(doneBtn, gbc);

		// Adjust column widths.
		for (int i = 0; i <= 1; i++) {
			int width = this.gestureFieldsTable.getColumnModel().getColumn(i).getPreferredWidth();
			this.nonManualFieldsTable.getColumnModel().getColumn(i).setPreferredWidth(width);
			this.glossFieldsTable.getColumnModel().getColumn(i).setPreferredWidth(width);
			this.customFieldsTable.getColumnModel().getColumn(i).setPreferredWidth(width);
		}
		// Maximum widths in pixels are 120 for display-label, 60 for utterance, 45 each for tier
		// and global, 65 for annotated and 40 for color. These are view indexes. They equal the
		// ARRAY_INDEX values only because the two columns removed from view, preview (8) and field
		// ID (9), come after all of them.
		nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_DISPLAY_LABEL).setMaxWidth(120);
		glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_DISPLAY_LABEL).setMaxWidth(120);
		customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_DISPLAY_LABEL).setMaxWidth(120);
		gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_DISPLAY_LABEL).setMaxWidth(120);

		
		nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_UTTERANCE_VISIBLE).setMaxWidth(60);
		glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_UTTERANCE_VISIBLE).setMaxWidth(60);
		customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_UTTERANCE_VISIBLE).setMaxWidth(60);
		gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_UTTERANCE_VISIBLE).setMaxWidth(60);
		
		// Covers tier visibility (4) and global visibility (5).
		for (int i=ARRAY_INDEX_SEGMENT_VISIBLE;i<=ARRAY_INDEX_GLOBAL_VISIBLE;i++) {
			nonManualFieldsTable.getColumnModel().getColumn(i).setMaxWidth(45);
			glossFieldsTable.getColumnModel().getColumn(i).setMaxWidth(45);
			customFieldsTable.getColumnModel().getColumn(i).setMaxWidth(45);
			gestureFieldsTable.getColumnModel().getColumn(i).setMaxWidth(45);
		}
		nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_ANNOTATED).setMaxWidth(65);
		glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_ANNOTATED).setMaxWidth(65);
		customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_ANNOTATED).setMaxWidth(65);
		gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_ANNOTATED).setMaxWidth(65);

		nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR).setMaxWidth(40);
		glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR).setMaxWidth(40);
		customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR).setMaxWidth(40);
		gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR).setMaxWidth(40);
	}// end init


	// Cancels the dialog.
	public void close() {
		// Passing null keeps selectedNode but disables edit, delete and index before the owning
		// dialog is disposed.
		setSelectedTreeTableNode(null);
		dialog.dispose();
	}

	/**
	 * Resolves utterance from the template that the utterance view holds for this segment's ID; a
	 * missing view or template leaves it null.
	 */
	public void updateCurrentUtterance() {
		UtteranceView view = segmentPanel.getUtteranceView();
		if (view == null) {
			utterance = null;
		} else {
			SegmentTemplate template = view.getSegmentTemplate(segment.getID());
			if (template == null) {
				utterance = null;
			} else {
				// An index of -1, or one past the end of the segment's gloss window items, yields
				// null. For example, with three items, index 2 picks the third and index 3 gives
				// null.
				int i = template.getSelectedUtteranceIndex();
				utterance = i == -1
					|| i > segment.getSS3GlossWindowItems().size() - 1? null
					: segment.getSS3GlossWindowItems().get(i);
			}
		}
		// The label shows None when no utterance is resolved.
		utteranceLabel.setText(UTTERANCE_LABEL_PREFIX + (utterance==null? "None" : utterance.getLabel()));
	}

	/** Getter for selected node */
	public CodingSchemaFieldNode getSelectedNode() {
		// Callers get the stored node cast to CodingSchemaFieldNode; it is null until a row has
		// been selected.
		return (CodingSchemaFieldNode) selectedNode;
	}
	
	/**
	 * Setter for the selected CodingSchemaFieldNode
	 */
	public void setSelectedTreeTableNode(CodingSchemaFieldNode selectedNode) {
		// The stored selection changes only for a non-null node, so a null call keeps the previous
		// selection while still disabling the buttons below.
		if (selectedNode != null)
			this.selectedNode = selectedNode;

		// Edit, delete and index are disabled first and re-enabled below only when the node
		// qualifies; cancel and done are never disabled here.
		deleteBtn.setEnabled(false);
		editBtn.setEnabled(false);
		indexBtn.setEnabled(false);

		if (selectedNode == null) {
			return;
		} else {
			
			Boolean isNonManualNode=false;
			Boolean isManualNode=selectedNode.isManualNode();
			Boolean isCustomNode=selectedNode.isCustomNode();
			Boolean isGestureNode=selectedNode.isGestureNode();
			
			CodingSchemaFieldNode rootNode;
			
			// Pick the root node of the node's table and clear selection in the other tables
			if(isManualNode){
				nonManualFieldsTable.clearSelection();
				customFieldsTable.clearSelection();
				gestureFieldsTable.clearSelection();
				rootNode = glossFieldsRootNode;
			}else if(isCustomNode){
				nonManualFieldsTable.clearSelection();
				glossFieldsTable.clearSelection();
				gestureFieldsTable.clearSelection();
				rootNode = customFieldsRootNode;
			}else if(isGestureNode){
				nonManualFieldsTable.clearSelection();
				glossFieldsTable.clearSelection();
				customFieldsTable.clearSelection();
				rootNode = gestureFieldsRootNode;
			}else{
				glossFieldsTable.clearSelection();
				customFieldsTable.clearSelection();
				gestureFieldsTable.clearSelection();
				isNonManualNode=true;
				rootNode = nonManualFieldsRootNode;
			}
			
			// Only leaf field rows qualify; group rows are recognized by the list stored in their
			// field ID column. A field hanging directly from the table root enables only cancel
			// and done. Gloss and gesture fields never enable edit, delete or index.
			if(selectedNode != null && selectedNode.isLeaf() && !selectedNode.isGroup()){
				if (rootNode.equals(selectedNode.getParent())) {
					cancelBtn.setEnabled(true);
					doneBtn.setEnabled(true);
				} else if (isNonManualNode || isCustomNode) {
					
					boolean doNext = true;
					TreeTableNode pNode;
					while (doNext) {
						int selectedGroup;
						pNode = selectedNode.getParent();						
						// The group check runs for a field whose parent is a direct child of the
						// table root, that is, a field one level under a group.
						if (rootNode.equals(pNode.getParent())) {
							doNext = false; 
							
							if(isNonManualNode){
								selectedGroup = getGroup(pNode);
							}else{
								selectedGroup = getCustomGroup(pNode);
							}
							
							// getGroup or getCustomGroup returns BAD_GROUP_NUMBER when the parent
							// is not one of its known group rows, and the buttons then stay
							// disabled.
							if(selectedGroup != BAD_GROUP_NUMBER) {
								editBtn.setEnabled(true);
								deleteBtn.setEnabled(true);
								indexBtn.setEnabled(true);
							}
						}
					}					
				}
			}
		}		
	}

	/** Setter for selected nodeID */
	public void setSelectedNodeID(String id) {
		// A null ID keeps the previous ID; the INDEX action sends this ID to the control panel.
		if (id != null)
			this.selectedNodeID = id;
	}

	// Returns true if a field with the proposed fieldName and fieldLable
	// is not yet defined in the field list for the group
	// corresponding to the group ID
	public boolean isFieldNameAndLabelUnique(String fieldName, String fieldLabel, int groupID) {
		
		MutableTreeTableNode node;
		
		// groupID indexes the nonmanual root's children. A negative or out-of-range ID checks the
		// root's own children, the group rows, instead. Group rows have an empty label, so in that
		// case an empty proposed label is reported as not unique.
		if(groupID < 0 || groupID >= nonManualFieldsRootNode.getChildCount()){
			node = nonManualFieldsRootNode;
		}else{
			node = (MutableTreeTableNode) nonManualFieldsRootNode.getChildAt(groupID);
		}

		int numberOfChildren = node.getChildCount();
		for (int i = 0; i < numberOfChildren; i++) {
			MutableTreeTableNode childNode = (MutableTreeTableNode) node.getChildAt(i);
			String existingFieldName = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_NAME);
			String existingFieldLabel = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_LABEL);
			// A match on either name or label with any row of the group makes the result false.
			// For example, a new name with an existing label still fails. The String.equals
			// comparison is case-sensitive.
			if (existingFieldName.equals(fieldName) || existingFieldLabel.equals(fieldLabel))
				return false;
		}

		return true;
	}
	
	// Returns true if a field with the proposed fieldName and fieldLable
	// is not yet defined in the field list for the group
	// corresponding to the group ID
	public boolean isCustomFieldNameAndLabelUnique(String fieldName, String fieldLabel, int groupID) {
		
		MutableTreeTableNode node;
		
		// Same rule as isFieldNameAndLabelUnique, applied to the groups of the custom table.
		if(groupID < 0 || groupID >= customFieldsRootNode.getChildCount()){
			node = customFieldsRootNode;
		}else{
			node = (MutableTreeTableNode) customFieldsRootNode.getChildAt(groupID);
		}

		int numberOfChildren = node.getChildCount();
		for (int i = 0; i < numberOfChildren; i++) {
			MutableTreeTableNode childNode = (MutableTreeTableNode) node.getChildAt(i);
			String existingFieldName = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_NAME);
			String existingFieldLabel = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_LABEL);
			if (existingFieldName.equals(fieldName) || existingFieldLabel.equals(fieldLabel))
				return false;
		}

		return true;
	}


	/**
	 * Adds a row for the field to the nonmanual table and selects it; the field is also kept in
	 * recentlyAddedFields.
	 */
	public void addNewField(SS3Field field) {
		
		// Create the record to be stored in the tree table.
		recentlyAddedFields.add(field);
		int groupID = field.getGroupID();

		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable
				.getTreeTableModel();

		MutableTreeTableNode node;
		
		// Negative IDs or IDs of at least BAD_GROUP_NUMBER put the row under the root. Any ID from
		// 0 to 98 must index an existing group row, or getChildAt fails.
		if(groupID < 0 || groupID >= BAD_GROUP_NUMBER){
			node = nonManualFieldsRootNode;
		}else{
			node = (MutableTreeTableNode) nonManualFieldsRootNode.getChildAt(groupID);
		}
		
		//Create a new node based on that field record.
		Object[] newFieldObject = new Object[ARRAY_SIZE];
		newFieldObject[ARRAY_INDEX_FIELD_NAME] = (field.getName());
		newFieldObject[ARRAY_INDEX_FIELD_LABEL] = (field.getLabel());
		// A new row starts with all boxes unchecked and no annotated mark, and its color comes
		// from the field.
		newFieldObject[ARRAY_INDEX_UTTERANCE_VISIBLE] = false;
		newFieldObject[ARRAY_INDEX_SEGMENT_VISIBLE] = false;
		newFieldObject[ARRAY_INDEX_GLOBAL_VISIBLE] = false;
		newFieldObject[ARRAY_INDEX_ANNOTATED]	= "";
		newFieldObject[ARRAY_INDEX_COLOR] 		= (field.getColor());
		newFieldObject[ARRAY_INDEX_PREVIEW]		= false;
		newFieldObject[ARRAY_INDEX_FIELD_ID] = "" + field.getId();

		CodingSchemaFieldNode newFieldNode = new CodingSchemaFieldNode(newFieldObject);

		// Add the new field to the proper place.
		fieldsModel.insertNodeInto(newFieldNode, node, node.getChildCount());
		
		// Column 4 is tier visibility, so the new field starts visible across the tier. Because
		// the row is a leaf, setValueAt also rechecks its siblings and sets the group's box to
		// true only if all of them are now checked.
		newFieldNode.setValueAt(true,4);
		
		// Expands the group, scrolls to the row and makes it the selected node.
		scrollToAndSelectNode(newFieldNode);
	}

	/**
	 * Custom-table counterpart of addNewField. Nodes get the custom flag so that selection, edit
	 * and delete treat them as custom rows.
	 */
	public void addNewCustomField(SS3Field field) {
		
		// Create the record to be stored in the tree table.
		recentlyAddedFields.add(field);
		int groupID = field.getGroupID();

		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) customFieldsTable
				.getTreeTableModel();

		MutableTreeTableNode node;
		if (groupID < 0 || groupID >= BAD_GROUP_NUMBER){
			node = customFieldsRootNode;
		}else{
			node = (MutableTreeTableNode) customFieldsRootNode.getChildAt(groupID);
		}
		
		//Create a new node based on that field record.
		Object[] newFieldObject = new Object[ARRAY_SIZE];
		newFieldObject[ARRAY_INDEX_FIELD_NAME] = (field.getName());
		newFieldObject[ARRAY_INDEX_FIELD_LABEL] = (field.getLabel());
		newFieldObject[ARRAY_INDEX_UTTERANCE_VISIBLE] = false;
		newFieldObject[ARRAY_INDEX_SEGMENT_VISIBLE] = false;
		newFieldObject[ARRAY_INDEX_GLOBAL_VISIBLE] = false;
		newFieldObject[ARRAY_INDEX_ANNOTATED]	= "";
		newFieldObject[ARRAY_INDEX_COLOR] 		= (field.getColor());
		newFieldObject[ARRAY_INDEX_PREVIEW]		= false;
		newFieldObject[ARRAY_INDEX_FIELD_ID] = "" + field.getId();

		CodingSchemaFieldNode newFieldNode = new CodingSchemaFieldNode(newFieldObject,false, true, false);

		// Add the new field to the proper place.
		fieldsModel.insertNodeInto(newFieldNode, node, node.getChildCount());
		newFieldNode.setValueAt(true,4);
		
		scrollToAndSelectCustomNode(newFieldNode);
	}
	
	
	// Called when the "Save Changes" button is pressed for editing a field.
	public void updateField(SS3Field field) {
		// Stores the edited field in the live coding scheme and updates name, label and color in
		// selectedNode's row, which must still be the edited field's row.
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable
		.getTreeTableModel();
		
		segment.getRootLabelObject().getNonManuelLabelObject().getChildWithFieldID(field.getId());
		
		// The old group is read from the current parent before any change.
		int legacyGroupID = getGroup(selectedNode.getParent());
		int groupID = field.getGroupID();

		SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
		.getSS3CodingScheme();
		
		dbScheme.addField(field);
		
		// ARRAY_INDEX is the name,label,visible etc. etc. columns
		// The 0th index is the name column.
		fieldsModel.setValueAt(field.getName(), selectedNode,
			ARRAY_INDEX_FIELD_NAME);
		fieldsModel.setValueAt(field.getLabel(), selectedNode,
			ARRAY_INDEX_FIELD_LABEL);
		fieldsModel.setValueAt(field.getColor(),
				selectedNode, ARRAY_INDEX_COLOR);
		
		// When the group changes, the row is removed and addNewField inserts and selects a new
		// row. That row starts with addNewField's defaults, not with the old row's checkbox
		// values.
		if (legacyGroupID != groupID) {
			// Do the moving of nodes between groups.
			fieldsModel.removeNodeFromParent(selectedNode);
			// Create a new one
			addNewField(field);
		} 
	}
	
	public void updateCustomField(SS3Field field) {
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) customFieldsTable
	.getTreeTableModel();
		// Same flow as updateField for the custom table, with getCustomGroup and
		// addNewCustomField.
		int legacyGroupID = getCustomGroup(selectedNode.getParent());
		int groupID = field.getGroupID();

		SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
	.getSS3CodingScheme();
		
		dbScheme.addField(field);
		
		// ARRAY_INDEX is the name,label,visible etc. etc. columns
		// The 0th index is the name column.
		fieldsModel.setValueAt(field.getName(), selectedNode,
			ARRAY_INDEX_FIELD_NAME);
		fieldsModel.setValueAt(field.getLabel(), selectedNode,
			ARRAY_INDEX_FIELD_LABEL);
		fieldsModel.setValueAt(field.getColor(),
				selectedNode, ARRAY_INDEX_COLOR);
		
		if (legacyGroupID != groupID) {
			// Do the moving of nodes between groups.
			fieldsModel.removeNodeFromParent(selectedNode);
			// Create a new one
			addNewCustomField(field);
		} 
	}
	
	private void createNewFieldDialog() {
		
		// getGroup receives the selected node itself, so the editor gets a real group only when a
		// group row is selected. A field row, or no selection, passes BAD_GROUP_NUMBER.
		if (newFieldDialog == null)
			newFieldDialog = new JDialog(dialog, "Field Specifications Editor", true) {
				// The anonymous subclass calls block on the owning dialog when shown, and unblock
				// when hidden or disposed.
				@Override public void setVisible(boolean b) {
					if (b) {
						dialog.block();
					} else {
						dialog.unblock();
					}
					super.setVisible(b);
				}
				@Override public void dispose() {
					super.dispose();
					dialog.unblock();
				}
			};

		// Add a new field - use the AddOrUpdateField panel.
		// Pass the selected node's group to allow the new field to be inserted at the
		// correct place.
		newFieldPanel = new AddOrUpdateField(segmentPanel, segment,
				getGroup(selectedNode), null, this, newFieldDialog, parentField);
		newFieldDialog.pack();
		newFieldDialog.setLayout(new BorderLayout());
		newFieldDialog.add(newFieldPanel, BorderLayout.CENTER);

		// On window close, an unsaved editor panel is discarded and its reference cleared before
		// the owner is unblocked.
		newFieldDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				if (newFieldPanel != null) {
					newFieldPanel.discard();
					newFieldPanel = null;
				}
				dialog.unblock();
			}
		});
		newFieldDialog.setSize(newFieldDialog.getPreferredSize());
		newFieldDialog.setLocation(150, 150);
		// The dialog is modal, so this call does not return until the editor is closed.
		newFieldDialog.setVisible(true);

	}
	
	private void createNewCustomFieldDialog() {
		
		// Shares newFieldDialog with the nonmanual editor and seeds the custom editor with
		// getCustomGroup of the selected node.
		if (newFieldDialog == null)
			newFieldDialog = new JDialog(dialog, "Default Field Specifications Editor", true) {
				@Override public void setVisible(boolean b) {
					if (b) {
						dialog.block();
					} else {
						dialog.unblock();
					}
					super.setVisible(b);
				}
				@Override public void dispose() {
					super.dispose();
					dialog.unblock();
				}
			};

		// Add a new field - use the AddOrUpdateCustomField panel.
		// Pass the selected node's group to allow the new field to be inserted at the
		// correct place.
		newCustomFieldPanel = new AddOrUpdateCustomField(segmentPanel, segment,
				getCustomGroup(selectedNode), null, this, newFieldDialog, parentField);
		newFieldDialog.pack();
		newFieldDialog.setLayout(new BorderLayout());
		newFieldDialog.add(newCustomFieldPanel, BorderLayout.CENTER);

		newFieldDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				if (newCustomFieldPanel != null) {
					newCustomFieldPanel.discard();
					newCustomFieldPanel = null;
				}
				dialog.unblock();
			}
		});
		newFieldDialog.setSize(newFieldDialog.getPreferredSize());
		newFieldDialog.setLocation(150, 150);
		newFieldDialog.setVisible(true);

	}

	/**
	 * Every command arriving here is the decimal string of one action constant set in initUI. The
	 * parsed number picks the branch, and an unknown number falls to the default no-op.
	 */
	public void actionPerformed(ActionEvent ae) {

		String command = ae.getActionCommand();

		SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
				.getSS3CodingScheme();
		switch (Integer.parseInt(command)) {
		case NEW_FIELD:		
			createNewFieldDialog();
			break;
		case NEW_CUSTOM_FIELD:
			createNewCustomFieldDialog();
			break;
		case DELETE:
			// A null selection returns at the check below without doing anything.
			CodingSchemaFieldNode cNode = (CodingSchemaFieldNode) selectedNode;
			
			SS3Field fieldToEdit = null;
			String id;

			if (selectedNode == null) {
				return;
			} else {
				// get field using selected node
				id = (String) selectedNode.getValueAt(ARRAY_INDEX_FIELD_ID);
				
				// The field is found through the ID in the hidden field ID column of the row.
				fieldToEdit = dbScheme.getField(id);

				//check if the field is a default field. If so, no deleting allowed
				SS3CodingScheme defaultCodingScheme = SS3Singleton
						.getSS3CodingSchemeCollection().getDefaultCodingScheme();

				// A field whose ID also exists in the default coding scheme counts as a default
				// field and is refused with a one-button notice.
				SS3Field defaultField = defaultCodingScheme.getField(id);
				
				if(defaultField!=null){
					//Inform user default fields cannot be deleted.
					String warningDialogText = "You cannot delete default fields.";
					String warningTitleText = "Delete Field";
					
					int optionType = JOptionPane.YES_NO_OPTION;
					int messageType = JOptionPane.WARNING_MESSAGE;
					String[] options = { "OK" };
					
					try {
						JOptionPane.showOptionDialog(this, warningDialogText, 
							warningTitleText, optionType, messageType, null, 
							options, options[0]);
					} catch (HeadlessException he) {
						System.out.println("");
					}
					
					return;
				}
				
				// Check whether the user wants to delete the field.				
				String name = fieldToEdit.getLabelOrName();	
				String warningDialogText = "All annotated data for field \"" + name
				+ "\" from all segment tiers will be DELETED.\n\nAre you absolutely sure you want to delete field \"" + name + "\"?";
				String warningTitleText = "WARNING";
				int optionType = JOptionPane.YES_NO_OPTION;
				int messageType = JOptionPane.ERROR_MESSAGE;
				String[] options = { "Proceed", "Cancel" };

				// result stays -1 if the dialog cannot be shown, and JOptionPane also returns -1
				// when the user closes it. Only 0, Proceed, continues; Cancel is the initially
				// focused option.
				int result = -1;
				try {
					result = JOptionPane.showOptionDialog(this, warningDialogText, 
						warningTitleText, optionType, messageType, null, 
						options, options[1]);
				} catch (HeadlessException he) {
					System.out.println("");
				}
				
				if (result != 0) {
					// Cancel delete field
					return;
				}

				// remove field from the coding scheme
				segmentPanel.getSS3Database().getSS3CodingScheme()
						.removeField(fieldToEdit);

				//remove associated track
				segmentPanel.getSS3Database()
						.removeTrackByFieldID(fieldToEdit.getId());

				// For every segment of the panel, the field's label object is removed from the
				// nonmanual or custom subtree that matches the row's kind, its events are deleted,
				// and the tier's annotations for the field are removed. The loop variable shadows
				// the segment field.
				for (Segment segment : segmentPanel.getSegments()) {
					String fieldID = fieldToEdit.getId();
					RootLabelObject rootLabelObj = segment.getRootLabelObject();
					LabelObject objToRemove = null;
					
					// Get Label Object to remove
					if(cNode.isNonManualNode()){
						objToRemove = rootLabelObj.getNonManuelLabelObject().getChildWithFieldID(fieldID);
						rootLabelObj.getNonManuelLabelObject().removeChild(objToRemove);
					}else if(cNode.isCustomNode()){
						objToRemove = rootLabelObj.getCustomLabelObject().getChildWithFieldID(fieldID);
						rootLabelObj.getCustomLabelObject().removeChild(objToRemove);
					}

					// delete all entities associated with this field
					if( objToRemove != null ){
						Field fieldToRemove = objToRemove.getField();
						for(EventsEntity entity: fieldToRemove.getAllEntities()) {
							fieldToRemove.deleteEntity(entity);
						}
					}

					// remove annotations from field
					SS3GlossWindowSegment segmentTier = segment.getParentField().getSS3GlossWindowSegment(); 
					segmentTier.removeField(fieldID);
				}
				
				// The parent group becomes the selection before the row is detached, and because
				// it is not a leaf the edit and delete buttons end up disabled.
				setSelectedTreeTableNode((CodingSchemaFieldNode) cNode.getParent());
				
				// Remove the node from its tree table
				if (cNode.isNonManualNode()) {
					DefaultTreeTableModel model = (DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel();
					model.removeNodeFromParent(cNode);
				} else if (cNode.isCustomNode()) {
					DefaultTreeTableModel model = (DefaultTreeTableModel) customFieldsTable.getTreeTableModel();
					model.removeNodeFromParent(cNode);
				}
				
				// Refresh the field panels of all templates
				if(this.segment.getSignStreamSegmentPanel().getUtteranceView() != null &&
				      this.segment.getSignStreamSegmentPanel().getUtteranceView().getSegmentTemplates() != null) {
					
					// Every template's panel is rebuilt with discard and then applied, so all
					// templates drop the deleted field before this dialog closes.
					for(SegmentTemplate st : this.segment.getSignStreamSegmentPanel().getUtteranceView().getSegmentTemplates())
					{
						st.getNonmanView().getCSFieldDialog().getCSFieldPanel().discard();
						st.getNonmanView().getCSFieldDialog().getCSFieldPanel().apply();
						st.repaint();
					}
					
				}
					
				close();
				
			}
			
			break;
		case EDIT:
			SS3Field fieldToEdit_edit = null;
			// The edit button is enabled only after setSelectedTreeTableNode accepts a grouped
			// field, so this branch expects a selected node.
			if (selectedNode != null) {
				// get field using selected node
				String id_edit = (String) selectedNode.getValueAt(ARRAY_INDEX_FIELD_ID);
				fieldToEdit_edit = dbScheme.getField(id_edit);
			}
			
			CodingSchemaFieldNode cNode_edit = (CodingSchemaFieldNode) selectedNode;
			
			// One edit dialog is created and reused; each edit adds a new editor panel to it.
			if (editFieldDialog == null) {
				editFieldDialog = new JDialog(dialog, "Field Specifications Editor", true);
			}

			// Nonmanual rows open AddOrUpdateField and custom rows AddOrUpdateCustomField, each
			// given the group of the row's parent. Any other kind of row leaves the switch without
			// showing the dialog.
			if(cNode_edit.isNonManualNode()){
				editFieldPanel = new AddOrUpdateField(segmentPanel, this.segment, getGroup(cNode_edit.getParent()), fieldToEdit_edit, this, editFieldDialog, parentField);
				editFieldDialog.pack();
				editFieldDialog.setLayout(new BorderLayout());
				editFieldDialog.add(editFieldPanel, BorderLayout.CENTER);
			} else if (cNode_edit.isCustomNode()){
				editCustomFieldPanel = new AddOrUpdateCustomField(segmentPanel, this.segment, getCustomGroup(cNode_edit.getParent()), fieldToEdit_edit, this, editFieldDialog, parentField);
				editFieldDialog.pack();
				editFieldDialog.setLayout(new BorderLayout());
				editFieldDialog.add(editCustomFieldPanel, BorderLayout.CENTER);
			} else {
				break;
			}
			
			// Closing the window discards whichever editor panel is open and clears its reference.
			editFieldDialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					if( editFieldPanel != null )
					{
						editFieldPanel.discard();
						editFieldPanel = null;
					}
					if( editCustomFieldPanel != null )
					{
						editCustomFieldPanel.discard();
						editCustomFieldPanel = null;
					}
				}
			});

			editFieldDialog.setSize(editFieldDialog.getPreferredSize());
			editFieldDialog.setLocation(150, 150);
			editFieldDialog.setVisible(true);
			break;
		case CANCEL:
			// discard rebuilds the rows from the label objects, so unapplied checkbox and color
			// edits are dropped before the dialog closes.
			discard();
			close();
			break;
		case DONE:
			// apply writes the edits back and saves before the dialog closes.
			apply();
			close();
			break;
			
		case INDEX:
			// Sends the selected node ID to the control panel of the nonmanual view's label view;
			// RESET_INDEX sends null instead.
			if (selectedNodeID != null) {
				SegmentControlPanel segControlPanel = segmentPanel.getUtteranceView().getNonmanualFieldsView().getLabelView().getControlPanel();
				segControlPanel.updateUtteranceList(selectedNodeID);
			}
			break;
		case RESET_INDEX:
			SegmentControlPanel segControlPanel = segmentPanel.getUtteranceView().getNonmanualFieldsView().getLabelView().getControlPanel();
			segControlPanel.updateUtteranceList(null);
			break;
		case GRAPH:
			// Shows the graph dialog; no field is passed as the second argument.
			graphFieldDialog.setVisible(true, null);
			break;
		default:
			break;

		}

	}


	
	/**
	 * Fills the four roots, then builds one model and JXTreeTable per root with the same column
	 * names and configuration: color renderer and editor, single selection, hidden root, hidden
	 * field ID and preview columns, and no tree icons. It assigns the four table fields that later
	 * methods require.
	 */
	public JScrollPane getTreeTableScrollPanel() {

		RootLabelObject root = segment.getRootLabelObject();
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		populateFields(nonManualFieldsRootNode, root.getNonManuelLabelObject(), scheme.loadNonManualGroups());
		populateFields(glossFieldsRootNode, root.getGlossLabelObject(), scheme.loadGlossFieldGroups());
		populateFields(gestureFieldsRootNode,root.getGestureLabelObject(),scheme.loadGestureFieldGroups());
		populateFields(customFieldsRootNode,root.getCustomLabelObject(),scheme.loadCustomFieldGroups());
		
		// Column headers
		String[] cNames = new String[ARRAY_SIZE];
		cNames[ARRAY_INDEX_FIELD_NAME] = "Field Names";
		cNames[ARRAY_INDEX_FIELD_LABEL] = "Field Labels";
		cNames[ARRAY_INDEX_DISPLAY_LABEL] = "Display by Default: ";
		cNames[ARRAY_INDEX_UTTERANCE_VISIBLE] = "Utterance";
		cNames[ARRAY_INDEX_SEGMENT_VISIBLE] = "Tier";
		cNames[ARRAY_INDEX_GLOBAL_VISIBLE] = "Global";
		cNames[ARRAY_INDEX_ANNOTATED] = "Annotated";
		cNames[ARRAY_INDEX_COLOR] = "Color";
		cNames[ARRAY_INDEX_PREVIEW] = "Preview";
		// The header for the ID column is blank because the column is removed from view further
		// down.
		cNames[ARRAY_INDEX_FIELD_ID] = " ";
		
		
		DefaultTreeTableModel nonManualFieldsModel = new DefaultTreeTableModel(nonManualFieldsRootNode, Arrays.asList(cNames)) {

			// Sets the cell types per column
			@Override
			public Class<?> getColumnClass(int column){
				// Checkbox columns report Boolean so the table draws and edits them as checkboxes.
				// The color column reports Color for ColorRenderer and ColorEditor; every other
				// column is text.
				if (column == ARRAY_INDEX_UTTERANCE_VISIBLE ||
						column == ARRAY_INDEX_SEGMENT_VISIBLE ||
						column == ARRAY_INDEX_GLOBAL_VISIBLE ||
						column == ARRAY_INDEX_PREVIEW)
					return Boolean.class;
				else if (column == ARRAY_INDEX_COLOR )
					return java.awt.Color.class;
				else
					return String.class;
			}

			// The utterance column is only editable when an utterance is selected
			public boolean isCellEditable(Object node, int column) {
				// apply records the utterance flag against the current utterance, so that box is
				// editable only while one is selected. Name, label, display-label and annotated
				// cells are never editable.
				return column == ARRAY_INDEX_COLOR || (column == ARRAY_INDEX_UTTERANCE_VISIBLE && utterance != null)
					|| column == ARRAY_INDEX_SEGMENT_VISIBLE || column == ARRAY_INDEX_GLOBAL_VISIBLE;
			}			

			@Override
			public int getChildCount(Object parent) {
				return super.getChildCount(parent);

			}

		};//END

		// A new ColorRenderer is returned for each color cell; other columns use the default
		// renderers for their column class.
		nonManualFieldsTable = new JXTreeTable(nonManualFieldsModel) {

			// The color column uses a color renderer
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == ARRAY_INDEX_COLOR) {
					return new ColorRenderer(true);
				} else {
					return super.getCellRenderer(row, column);
				}
			}
		};//END
		
		/***Start CUSTOM**/
		DefaultTreeTableModel customFieldsModel = new DefaultTreeTableModel(customFieldsRootNode, Arrays.asList(cNames)) {

			
			@Override
			public Class<?> getColumnClass(int column){
				if (column == ARRAY_INDEX_UTTERANCE_VISIBLE ||
						column == ARRAY_INDEX_SEGMENT_VISIBLE ||
						column == ARRAY_INDEX_GLOBAL_VISIBLE ||
						column == ARRAY_INDEX_PREVIEW)
					return Boolean.class;
				else if (column == ARRAY_INDEX_COLOR )
					return java.awt.Color.class;
				else
					return String.class;
			}

			// Same editability rule as the nonmanual model, read live from utterance on each call.
			public boolean isCellEditable(Object node, int column) {
				return column == ARRAY_INDEX_COLOR || (column == ARRAY_INDEX_UTTERANCE_VISIBLE && utterance != null)
					|| column == ARRAY_INDEX_SEGMENT_VISIBLE || column == ARRAY_INDEX_GLOBAL_VISIBLE;
			}			

		};//END

		customFieldsTable = new JXTreeTable(customFieldsModel) {
			
			public TableCellRenderer getCellRenderer(int row, int column) {
				
				if (column == ARRAY_INDEX_COLOR) {
					return new ColorRenderer(true);
				} else {
					return super.getCellRenderer(row, column);
				}
			}
		};//END
		// The custom, gloss and gesture tables start fully expanded; the nonmanual table is not
		// expanded here.
		customFieldsTable.expandAll();
		/***END CUSTOM**/
		
		
		/**START MANUAL**/
		DefaultTreeTableModel manualFieldsModel = new DefaultTreeTableModel(glossFieldsRootNode, Arrays.asList(cNames)) {
			@Override
			public Class<?> getColumnClass(int column){
				if (column == ARRAY_INDEX_UTTERANCE_VISIBLE ||
						column == ARRAY_INDEX_SEGMENT_VISIBLE ||
						column == ARRAY_INDEX_GLOBAL_VISIBLE ||
						column == ARRAY_INDEX_PREVIEW)
					return Boolean.class;
				else if (column == ARRAY_INDEX_COLOR )
					return java.awt.Color.class;
				else
					return String.class;
			}
			
			public boolean isCellEditable(Object node, int column) {
				return column == ARRAY_INDEX_COLOR || (column == ARRAY_INDEX_UTTERANCE_VISIBLE && utterance != null)
					|| column == ARRAY_INDEX_SEGMENT_VISIBLE || column == ARRAY_INDEX_GLOBAL_VISIBLE;
			}		
		};//END
		
		// The gloss table's model is the local manualFieldsModel, and its selection listener is
		// manualSelectionListener.
		glossFieldsTable = new JXTreeTable(manualFieldsModel) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == ARRAY_INDEX_COLOR) {
					return new ColorRenderer(true);
				} else {
					return super.getCellRenderer(row, column);
				}
			}
		};//END
		glossFieldsTable.expandAll();
		
		/**END MANUAL **/
		
		
		/** START GESTURE **/
		DefaultTreeTableModel gestureFieldsModel = new DefaultTreeTableModel(gestureFieldsRootNode, Arrays.asList(cNames)) {
			@Override
			public Class<?> getColumnClass(int column){
				if (column == ARRAY_INDEX_UTTERANCE_VISIBLE ||
						column == ARRAY_INDEX_SEGMENT_VISIBLE ||
						column == ARRAY_INDEX_GLOBAL_VISIBLE ||
						column == ARRAY_INDEX_PREVIEW)
					return Boolean.class;
				else if (column == ARRAY_INDEX_COLOR )
					return java.awt.Color.class;
				else
					return String.class;
			}
			
			public boolean isCellEditable(Object node, int column) {
				return column == ARRAY_INDEX_COLOR || (column == ARRAY_INDEX_UTTERANCE_VISIBLE && utterance != null)
					|| column == ARRAY_INDEX_SEGMENT_VISIBLE || column == ARRAY_INDEX_GLOBAL_VISIBLE;
			}		
			@Override
			public int getChildCount(Object parent) {
				return super.getChildCount(parent);

			}
		};//END

		gestureFieldsTable = new JXTreeTable(gestureFieldsModel) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == ARRAY_INDEX_COLOR) {
					return new ColorRenderer(true);
				} else {
					return super.getCellRenderer(row, column);
				}
			}
		};//END
		gestureFieldsTable.expandAll();
		/** END GESTURE **/
		
		
		// Color cell editor for each table
		TableColumn customCol = nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR); 
		// Each table gets its own ColorEditor instance for the color column.
		customCol.setCellEditor(new ColorEditor());
		
		TableColumn customColorCol = customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR); 
		customColorCol.setCellEditor(new ColorEditor());
		
		TableColumn manualColorCol = glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR); 
		manualColorCol.setCellEditor(new ColorEditor());
		
		TableColumn gestureColorCol = gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_COLOR); 
		gestureColorCol.setCellEditor(new ColorEditor());
		
		// Radio cell editor for each table
		//For nonmanual
		TableColumn previewCol = nonManualFieldsTable
				.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW);
		// The preview column gets its editor here, before that column is removed from view further
		// down.
		RadioButtonEditor nmRadioButtonEditor = new RadioButtonEditor(
				new JCheckBox());
		previewCol.setCellEditor(nmRadioButtonEditor);
		
		//For custom fields
		TableColumn customPreviewCol = customFieldsTable
		.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW);
		RadioButtonEditor customRadioButtonEditor = new RadioButtonEditor(
			new JCheckBox());
		customPreviewCol.setCellEditor(customRadioButtonEditor);
		
		//For manual fields
		TableColumn manualPreviewCol = glossFieldsTable
		.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW);
		RadioButtonEditor manRadioButtonEditor = new RadioButtonEditor(
		new JCheckBox());
		manualPreviewCol.setCellEditor(manRadioButtonEditor);
		
		//For gesture fields
		TableColumn gesturePreviewCol = gestureFieldsTable
		.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW);
		RadioButtonEditor gestureRadioButtonEditor = new RadioButtonEditor(
		new JCheckBox());
		gesturePreviewCol.setCellEditor(gestureRadioButtonEditor);
		
		
		// minimum general configuration
		nonManualFieldsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Horizontal scrolling lets columns keep their widths instead of shrinking to the
		// available width.
		nonManualFieldsTable.setHorizontalScrollEnabled(true);
		nonManualFieldsTable.setFillsViewportHeight(false);

		// If rootVisible == false then top node of DB list in fieldsTable
		// will not be seen, disappear
		nonManualFieldsTable.setRootVisible(false);
		
		customFieldsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		customFieldsTable.setHorizontalScrollEnabled(true);
		customFieldsTable.setFillsViewportHeight(false);
		customFieldsTable.setRootVisible(false);

		glossFieldsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		glossFieldsTable.setHorizontalScrollEnabled(true);
		glossFieldsTable.setFillsViewportHeight(false);
		glossFieldsTable.setRootVisible(false);
		
		gestureFieldsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gestureFieldsTable.setHorizontalScrollEnabled(true);
		gestureFieldsTable.setFillsViewportHeight(false);
		gestureFieldsTable.setRootVisible(false);

		// Hide the fieldID column from view.
		nonManualFieldsTable.getColumnModel().removeColumn(
				nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_FIELD_ID));
		// With auto-creation off, a structure change in the model, such as the setRoot calls in
		// discard, does not rebuild the columns and bring the hidden ones back.
		nonManualFieldsTable.setAutoCreateColumnsFromModel(false);
		
		customFieldsTable.getColumnModel().removeColumn(
				customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_FIELD_ID));
		customFieldsTable.setAutoCreateColumnsFromModel(false);
		
		glossFieldsTable.getColumnModel().removeColumn(
				glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_FIELD_ID));
		glossFieldsTable.setAutoCreateColumnsFromModel(false);
		
		gestureFieldsTable.getColumnModel().removeColumn(
				gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_FIELD_ID));
		gestureFieldsTable.setAutoCreateColumnsFromModel(false);

		
		// Same for the "preview" column.
		nonManualFieldsTable.getColumnModel().removeColumn(
				nonManualFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW));
		// View index 8 still names the preview column, because the column removed just before it
		// was the last one.
		nonManualFieldsTable.setAutoCreateColumnsFromModel(false);
		
		customFieldsTable.getColumnModel().removeColumn(
				customFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW));
		customFieldsTable.setAutoCreateColumnsFromModel(false);
		
		glossFieldsTable.getColumnModel().removeColumn(
				glossFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW));
		glossFieldsTable.setAutoCreateColumnsFromModel(false);
		
		gestureFieldsTable.getColumnModel().removeColumn(
				gestureFieldsTable.getColumnModel().getColumn(ARRAY_INDEX_PREVIEW));
		gestureFieldsTable.setAutoCreateColumnsFromModel(false);
		

		// Reduce the tree's left child indent.
		UIDefaults uiDefs = UIManager.getDefaults();
		// This writes to the application-wide look-and-feel defaults, so it affects every tree
		// whose UI is installed after this point, not only these tables.
		uiDefs.put("Tree.leftChildIndent", new Integer(3));

		// Remove open/close expansion and leaf icons - these make too complex a
		// display
		nonManualFieldsTable.setOpenIcon(null);
		nonManualFieldsTable.setClosedIcon(null);
		nonManualFieldsTable.setLeafIcon(null);
		
		customFieldsTable.setOpenIcon(null);
		customFieldsTable.setClosedIcon(null);
		customFieldsTable.setLeafIcon(null);
		

		glossFieldsTable.setOpenIcon(null);
		glossFieldsTable.setClosedIcon(null);
		glossFieldsTable.setLeafIcon(null);
		
		gestureFieldsTable.setOpenIcon(null);
		gestureFieldsTable.setClosedIcon(null);
		gestureFieldsTable.setLeafIcon(null);

		// All four tables use the same row height from SegmentGraphReprUtil; only the nonmanual
		// table also disables dragging.
		nonManualFieldsTable.setRowHeight(SegmentGraphReprUtil.treeTableCellHeight);
		nonManualFieldsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		nonManualFieldsTable.setDragEnabled(false);
		
		customFieldsTable.setRowHeight(SegmentGraphReprUtil.treeTableCellHeight);
		customFieldsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		
		glossFieldsTable.setRowHeight(SegmentGraphReprUtil.treeTableCellHeight);
		glossFieldsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		
		gestureFieldsTable.setRowHeight(SegmentGraphReprUtil.treeTableCellHeight);
		gestureFieldsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		
		// Each table gets the selection listener created for it in initUI.
		nonManualFieldsTable.addTreeSelectionListener(selectionListener);
		
		customFieldsTable.addTreeSelectionListener(customSelectionListener);
		
		glossFieldsTable.addTreeSelectionListener(manualSelectionListener);
		
		gestureFieldsTable.addTreeSelectionListener(gestureSelectionListener);

		// Sizes columns to their content; initUI then copies some of these widths across tables
		// and caps others.
		nonManualFieldsTable.packAll();
		customFieldsTable.packAll();
		glossFieldsTable.packAll();
		gestureFieldsTable.packAll();
		
		// Only the nonmanual and gloss tables are shown
		JPanel tablesPanel = new JPanel();
		// The tables are not in their own scroll panes, which is where a JTable normally shows its
		// header, so each header is added above its table by hand.
		BoxLayout layout = new BoxLayout(tablesPanel, BoxLayout.PAGE_AXIS);
		tablesPanel.setLayout(layout);
		Dimension margin = new Dimension(0,10);
		tablesPanel.add(nonManualFieldsTable.getTableHeader());
		tablesPanel.add(nonManualFieldsTable);
		tablesPanel.add(Box.createRigidArea(margin));
		tablesPanel.add(glossFieldsTable.getTableHeader());
		tablesPanel.add(glossFieldsTable);
		JScrollPane jsp = new JScrollPane(tablesPanel);
		// Blit mode copies already painted pixels while scrolling instead of repainting the whole
		// view.
		jsp.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

		return jsp;
	}

	/**
	 * Maps a node to 0, 1, 2 or 3 when it equals the first, second, third or fourth child of the
	 * nonmanual root. Null, field rows and anything else give BAD_GROUP_NUMBER. The root must have
	 * at least four groups, or getChildAt fails.
	 */
	public int getGroup(TreeTableNode node) {
		
		if (node == null) {
			return BAD_GROUP_NUMBER;
		}

		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable
				.getTreeTableModel();
		TreeTableNode rootNode  = (TreeTableNode) fieldsModel.getRoot();
		TreeTableNode headNode  = (TreeTableNode) rootNode.getChildAt(0);
		TreeTableNode faceNode  = (TreeTableNode) rootNode.getChildAt(1);
		TreeTableNode bodyNode  = (TreeTableNode) rootNode.getChildAt(2);
		TreeTableNode gramNode  = (TreeTableNode) rootNode.getChildAt(3);

		if (node.equals((TreeTableNode) headNode)) {
			return 0;
		}
		if (node.equals((TreeTableNode) faceNode)) {
			return 1;
		}
		if (node.equals((TreeTableNode) bodyNode)) {
			return 2;
		}
		if (node.equals((TreeTableNode) gramNode)) {
			return 3;
		}

		return BAD_GROUP_NUMBER;
	}
	
	/**
	 * Maps the first two children of the custom root to 0 and 1, and anything else, including
	 * null, to BAD_GROUP_NUMBER. The custom root must have at least two groups.
	 */
	public int getCustomGroup(TreeTableNode node) {
		
		if (node == null) {
			return BAD_GROUP_NUMBER;
		}

		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) customFieldsTable
				.getTreeTableModel();
		TreeTableNode rootNode  = (TreeTableNode) fieldsModel.getRoot();
		TreeTableNode speechNode  = (TreeTableNode) rootNode.getChildAt(0);
		TreeTableNode genericNode  = (TreeTableNode) rootNode.getChildAt(1);

		if (node.equals((TreeTableNode) speechNode)) {
			return 0;
		}
		if (node.equals((TreeTableNode) genericNode)) {
			return 1;
		}

		return BAD_GROUP_NUMBER;
	}
	

	
	
	/** Returns a map from field ID to node for the fields to be shown in the tree.
	 * @param rep The segment graphic representation.
	 * @param allFields The coding scheme fields.
	 * @param root The root of the label object.
	 */
	private LinkedHashMap<String,CodingSchemaFieldNode> getFieldNodes(SegmentGraphicRepresentation rep, 
			Collection<SS3Field> allFields, LabelObject root) {
		
		// Makes one row for each non-static scheme field, whether or not the segment has a label
		// object for it. A field without a label object under root gets all boxes unchecked and no
		// annotated mark.
		ArrayList<SS3Field> fields = new ArrayList<SS3Field>();
		for (SS3Field f : allFields) {
			if (!Constants.isStaticField(f.getId())) {
				fields.add(f);
			}
		}

		Collection<LabelObject> labelObjLst = root.getAllChildren();
		
		// The annotated fields.
		HashSet<String> availSet = new HashSet<String>();
		
		// The fields visible for the utterance, the segment tier and globally.
		HashSet<String> utteranceVisibleSet = new HashSet<String>();
		HashSet<String> segmentVisibleSet = new HashSet<String>();
		HashSet<String> globalVisibleSet = new HashSet<String>();
		
		for (LabelObject obj : labelObjLst) {
			FieldWrapper wrapper = obj.getWrapper();
			String id = obj.getFieldID();
			
			if (Constants.isStaticField(id)) {
				continue;
			}
			
		    // Flags are read from the label objects under root. The utterance flag is asked for
		    // the current utterance, which may be null.
		    if( obj.isUtterancePermanentlyVisible( utterance ) )
		    {
				utteranceVisibleSet.add(id);
			}
		  
				
		    if( obj.isPermanentlyVisibleAcrossSegmentTier() )
		    {
				segmentVisibleSet.add(id);
		    }
			
		    if( obj.isPermanentlyVisibleGlobally() || Constants.isStaticField(id) )
		    {
				globalVisibleSet.add(id);
		    }
			
			// A field counts as annotated when its Field reports a size above zero; such rows get
			// an asterisk in the annotated column.
			int fieldSize = wrapper.getField().getFieldSize();
			
			if (fieldSize > 0) {
				availSet.add(id);
			}
		}
		
		// The map keeps the order of allFields, which populateFields passes already sorted; groups
		// later pick rows from it by ID.
		LinkedHashMap<String,CodingSchemaFieldNode> nodes = new LinkedHashMap<>();
		
		for (SS3Field field : fields) {
			String id = field.getId();

			
			Object[] values = new Object[ARRAY_SIZE];
			values[0] = field.getName(); 
			values[ARRAY_INDEX_FIELD_LABEL] = field.getLabel();
			values[ARRAY_INDEX_UTTERANCE_VISIBLE] = utteranceVisibleSet.contains( id );
			values[ARRAY_INDEX_SEGMENT_VISIBLE] = segmentVisibleSet.contains( id );
			values[ARRAY_INDEX_GLOBAL_VISIBLE] = globalVisibleSet.contains( id );
			values[ARRAY_INDEX_ANNOTATED] = availSet.contains( id ) ? "  *  " : "";
			values[ARRAY_INDEX_COLOR] = field.getColor();
			values[ARRAY_INDEX_PREVIEW] = false;
			values[ARRAY_INDEX_FIELD_ID] = id;

			// The row kind comes from comparing root by reference with the segment's gloss,
			// gesture and custom label objects; no match yields a nonmanual row.
			boolean isGloss = (root == this.segment.getRootLabelObject().getGlossLabelObject());
			boolean isGesture = (root == this.segment.getRootLabelObject().getGestureLabelObject());
			boolean isCustom = (root == this.segment.getRootLabelObject().getCustomLabelObject());
			nodes.put(id, new CodingSchemaFieldNode(values, isGloss, isCustom, isGesture));
		}
		
		return nodes;
	}

	
	
	/** Converts the fields to TreeTableNodes, adding them grouped to the given node.
	 * @param rootNode The root. 
	 * @param rootLabel The root label object corresponding to the root node.
	 * @param groups The groups to be displayed in the tree.
	 */
	private void populateFields(CodingSchemaFieldNode rootNode, LabelObject rootLabel, List<FieldsGroup> groups) {
		
		// Rebuilds rootNode in place: it empties the root, then adds one group row per FieldsGroup
		// with that group's non-static field rows under it, in the group's ID order.
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		List<SS3Field> values = new ArrayList<>();
		values.addAll( scheme.getSortedFields() );
		LinkedHashMap<String,CodingSchemaFieldNode> nodes = getFieldNodes(rep, values, rootLabel);
		
		// The existing root object is emptied rather than replaced, so the models that already
		// hold it keep working; discard still calls setRoot afterwards to refresh the tables.
		while( rootNode.getChildCount() != 0 )
		{
			rootNode.remove( 0 );
		}
		
		for (FieldsGroup group : groups) {
			
			List<CodingSchemaFieldNode> children = group.getFieldIDs().stream()
					.filter(id -> !Constants.isStaticField(id))
					.map(nodes::get)
					.collect(Collectors.toList());
			
			// A group is checked when all of its fields are checked
			Object[] value = new Object[ARRAY_SIZE];
			value[ARRAY_INDEX_FIELD_NAME] = group.getGroupName();
			value[ARRAY_INDEX_FIELD_LABEL] = "";
			// A group starts checked only if it has at least one field and every field is checked.
			// For example, fields true, true, false give false, and an empty group also gives
			// false.
			value[ARRAY_INDEX_UTTERANCE_VISIBLE] = !children.isEmpty() && children.stream().allMatch(n -> (Boolean) n.getValueAt(ARRAY_INDEX_UTTERANCE_VISIBLE));
			value[ARRAY_INDEX_SEGMENT_VISIBLE] = !children.isEmpty() && children.stream().allMatch(n -> (Boolean) n.getValueAt(ARRAY_INDEX_SEGMENT_VISIBLE));
			value[ARRAY_INDEX_GLOBAL_VISIBLE] = !children.isEmpty() && children.stream().allMatch(n -> (Boolean) n.getValueAt(ARRAY_INDEX_GLOBAL_VISIBLE));
			value[ARRAY_INDEX_ANNOTATED] = "";	
			value[ARRAY_INDEX_COLOR] = Color.BLACK;
			value[ARRAY_INDEX_PREVIEW] = false;
			// isGroup recognizes a row by an ArrayList in this column, so this relies on
			// getFieldIDs returning an ArrayList.
			value[ARRAY_INDEX_FIELD_ID] = group.getFieldIDs();
			
			boolean isGloss = (rootLabel == this.segment.getRootLabelObject().getGlossLabelObject());
			boolean isGesture = (rootLabel == this.segment.getRootLabelObject().getGestureLabelObject());
			boolean isCustom = (rootLabel == this.segment.getRootLabelObject().getCustomLabelObject());
			CodingSchemaFieldNode groupNode = new CodingSchemaFieldNode(value, isGloss, isCustom, isGesture);
			children.forEach(groupNode::add);
			rootNode.add(groupNode);
		}
	}
	
	public void setSelectedField(String fieldID,boolean selected){
	}

	/**
	 * Scrolls to and selects a field node with the given fieldID.
	 * @param fieldID The fieldID of the desired node.
	 */
	@SuppressWarnings("unchecked")
	public void scrollToAndSelectFieldByID(String fieldID) {
		
		// A null or empty ID only scrolls the panel to the top. Otherwise every nonmanual and
		// custom field row whose hidden ID matches is selected in turn, so the last match ends up
		// as selectedNode; gloss and gesture rows are not searched.
		if (fieldID == null || fieldID.isEmpty()) {
			scrollPane.getVerticalScrollBar().setValue(0);
			return;
		}
		
		//Handle nonmanual fields 
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel();
		TreeTableNode fieldsRootNode = (TreeTableNode) fieldsModel.getRoot();
		
		// traverse the child nodes of the root node
		for (int groupNumber = 0; groupNumber < fieldsRootNode.getChildCount(); groupNumber++) { 
			
			MutableTreeTableNode groupNode = (MutableTreeTableNode) fieldsRootNode.getChildAt(groupNumber);
			
			int childCount = groupNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				CodingSchemaFieldNode childNode = (CodingSchemaFieldNode) groupNode.getChildAt(i);
				
				String nodeID = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_ID);
				if (nodeID.equals(fieldID)) {
					
					// Scroll to or 'highlight' the field node with the given fieldID
					scrollToAndSelectNode(childNode);
				}
			}
			
		}
		
		//Handle custom fields 
		DefaultTreeTableModel customFieldsModel = (DefaultTreeTableModel) customFieldsTable.getTreeTableModel();
		TreeTableNode customFieldsRootNode = (TreeTableNode) customFieldsModel.getRoot();
		
		// traverse the child nodes of the root node
		for (int groupNumber = 0; groupNumber < customFieldsRootNode.getChildCount(); groupNumber++) { 
			
			MutableTreeTableNode groupNode = (MutableTreeTableNode) customFieldsRootNode.getChildAt(groupNumber);
			
			int childCount = groupNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				CodingSchemaFieldNode childNode = (CodingSchemaFieldNode) groupNode.getChildAt(i);
				
				String nodeID = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_ID);
				if (nodeID.equals(fieldID)) {
					
					// Scroll to or 'highlight' the field node with the given fieldID
					scrollToAndSelectCustomNode(childNode);
				}
			}
			
		}
		
	}

	/** Scrolls to and selects the given (leaf) node on the Coding Scheme field tree table.
	 * @param node The node to jump to and select.
	 */
	private void scrollToAndSelectNode(MutableTreeTableNode node) {
		
		// Builds the path from the model root down to node and expands its parent so the row
		// exists. It then scrolls to the row, selects the path, which notifies the table's
		// selection listener, and records the node. The node must already be in the nonmanual
		// model.
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel();
		
		TreeTableNode[] pathToRoot = fieldsModel.getPathToRoot(node);
		TreePath path = new TreePath(pathToRoot);
		
		// Barrage of jumping and selection commands.
		nonManualFieldsTable.expandPath(path.getParentPath());
		int row = nonManualFieldsTable.getRowForPath(path);
		// scrollRowToVisible works through scrollRectToVisible, which reaches the outer scroll
		// pane even though the table sits inside a plain panel.
		nonManualFieldsTable.scrollRowToVisible(row);
		nonManualFieldsTable.scrollPathToVisible(path);
		nonManualFieldsTable.getTreeSelectionModel().setSelectionPath(path);
		
		setSelectedTreeTableNode((CodingSchemaFieldNode) path.getLastPathComponent());
	}
	
	private void scrollToAndSelectCustomNode(MutableTreeTableNode node) {
		
		// Same steps as scrollToAndSelectNode, for a node already in the custom model.
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) customFieldsTable.getTreeTableModel();
		
		TreeTableNode[] pathToRoot = fieldsModel.getPathToRoot(node);
		TreePath path = new TreePath(pathToRoot);
		
		// Barrage of jumping and selection commands.
		customFieldsTable.expandPath(path.getParentPath());
		int row = customFieldsTable.getRowForPath(path);
		customFieldsTable.scrollRowToVisible(row);
		customFieldsTable.scrollPathToVisible(path);
		customFieldsTable.getTreeSelectionModel().setSelectionPath(path);
		
		setSelectedTreeTableNode((CodingSchemaFieldNode) path.getLastPathComponent());
	}
	
	/**
	 * Returns a map of field IDs to colors for the user-selected settings in the field table.
	 * @return The map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Color> getSelectedColors() {
		
		// Maps each nonmanual field row's ID to the color currently in the row, including
		// unapplied edits. Only rows under groups are visited, and no other table is included.
		HashMap<String, Color> fieldColors = new HashMap<String, Color>();
		
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel();
		TreeTableNode fieldsRootNode = (TreeTableNode) fieldsModel.getRoot();
		
		// traverse the child nodes of the root node
		for (int groupNumber = 0; groupNumber < fieldsRootNode.getChildCount(); groupNumber++) { 
			
			MutableTreeTableNode groupNode = (MutableTreeTableNode) fieldsRootNode.getChildAt(groupNumber);
			
			int childCount = groupNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MutableTreeTableNode childNode = (MutableTreeTableNode) groupNode.getChildAt(i);
				String fieldID = (String) childNode.getValueAt(ARRAY_INDEX_FIELD_ID);
				Color color = (Color) childNode.getValueAt(ARRAY_INDEX_COLOR);
				
				// Put next record into the list to return
				fieldColors.put(fieldID, color);
			}
			
		}

		return fieldColors;
	}
	
	/** This method collects and returns a list of the IDs of the fields
	 * checked as visible for the utterance.
	 * @return the field IDs
	 */
	public ArrayList<String> getSelectedFieldIDsNUpdateCodingSchema() {
		
		// Collects the IDs of nonmanual field rows whose utterance box is checked, in table order.
		// Groups 4 to 7 then add their own entries and checked children. Finally each checked
		// field of the first gloss group is moved to the end of the list.
		ArrayList<String> fieldIDs = new ArrayList<String> ();
		
		//add non-manual fields
		
		DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel();
		TreeTableNode fieldsRootNode = (TreeTableNode) fieldsModel.getRoot();
		
		Boolean value;
		
		// traverse the child nodes of the root node
		for (int groupNumber = 0; groupNumber < fieldsRootNode.getChildCount(); groupNumber++) {
			
			MutableTreeTableNode groupNode = (MutableTreeTableNode) fieldsRootNode.getChildAt(groupNumber);
			// field node is leaf node: has no child.
			int childCount = groupNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MutableTreeTableNode childNode = (MutableTreeTableNode) groupNode.getChildAt(i);
				 value = (Boolean) childNode.getValueAt(ARRAY_INDEX_UTTERANCE_VISIBLE);
				 if(value){
					 fieldIDs.add((String)childNode.getValueAt(ARRAY_INDEX_FIELD_ID));
				 }
			}
			
		}
		
		// These are positions among the nonmanual root's children, so that root must have at least
		// eight group rows. Positions 6 and 7 also descend into deeper children.
		getSelectedGlossFldIDs(4, fieldIDs);
		
		getSelectedGlossFldIDs(5, fieldIDs);
		
		getSelectedHandFields(6,fieldIDs);
		
		getSelectedHandFields(7,fieldIDs);
		
		// The fields of the first gloss group are added once, if checked
		TreeTableNode manualGroupNode = glossFieldsRootNode.getChildAt(0);
		for (int i = 0; i < manualGroupNode.getChildCount(); i++) {
			TreeTableNode fieldNode = manualGroupNode.getChildAt(i);
			String fieldID = (String) fieldNode.getValueAt(ARRAY_INDEX_FIELD_ID);
			fieldIDs.remove(fieldID);
			if ((Boolean) fieldNode.getValueAt(ARRAY_INDEX_UTTERANCE_VISIBLE) && !fieldIDs.contains(fieldID)) {
				fieldIDs.add(fieldID);
			}
		}
		
		return fieldIDs;
		
	}
	
	
	/**
	 * Columns 3 and 9 are the utterance-visible and field ID columns. Only when the group row
	 * itself is checked are its ID entry and each checked direct child added; an unchecked group
	 * adds nothing even if its children are checked.
	 */
	private void getSelectedGlossFldIDs(int index, ArrayList<String> fldIDs){
		
		MutableTreeTableNode node  = (MutableTreeTableNode)nonManualFieldsRootNode.getChildAt(index) ;
		Object value = node.getValueAt(3);
		Boolean display = (Boolean) value;
		
		if(display){
			fldIDs.add((String) node.getValueAt(9));
			
			int childCount = node.getChildCount();
			for (int count = 0; count< childCount;count++){
				MutableTreeTableNode cNode  = (MutableTreeTableNode)node.getChildAt(count) ;
				Boolean cDisplay = (Boolean) cNode.getValueAt(3);
			
				if(cDisplay){					
					fldIDs.add((String) cNode.getValueAt(9));
				}
		
			}
		}
	}
	
	/**
	 * Adds each checked child and recurses into it, so a descendant is included only when every
	 * node above it, up to this node's children, is checked too.
	 */
	private void getSelectedHandDependentFieldIDs(MutableTreeTableNode node,ArrayList<String> fldIDs){
		
		int childCount = node.getChildCount();
		for(int count = 0; count < childCount; count++){
			MutableTreeTableNode cNode  = (MutableTreeTableNode)node.getChildAt(count) ;
			Boolean cDisplay = (Boolean) cNode.getValueAt(3);
			
			if(cDisplay){					
				fldIDs.add((String) cNode.getValueAt(9));
				
				if(cNode.getChildCount()>0){
					
					getSelectedHandDependentFieldIDs(cNode,fldIDs);
				}
				
			}
		}
	}
	
	/**
	 * Like getSelectedGlossFldIDs, except that each checked child also contributes its checked
	 * descendants through getSelectedHandDependentFieldIDs.
	 */
	private void getSelectedHandFields(int index, ArrayList<String> fldIDs){
		
		MutableTreeTableNode node  = (MutableTreeTableNode)nonManualFieldsRootNode.getChildAt(index) ;
		Object value = node.getValueAt(3);
		Boolean display = (Boolean) value;
		
		if(display){
			fldIDs.add((String) node.getValueAt(9));
			
			int childCount = node.getChildCount();
			for (int count = 0; count< childCount;count++){
				MutableTreeTableNode cNode  = (MutableTreeTableNode)node.getChildAt(count) ;
				Boolean cDisplay = (Boolean) cNode.getValueAt(3);
			
				if(cDisplay){					
					fldIDs.add((String) cNode.getValueAt(9));
					
					getSelectedHandDependentFieldIDs(cNode,fldIDs);
					
				}
		
			}
		}
	}
	
	/** Streams the field nodes (children of the groups) of the given table. */
	private Stream<TreeTableNode> stream(JXTreeTable table) {
		// Returns only second-level rows, the fields under group rows. A field that addNewField
		// placed directly under the root is not included, so apply skips it.
		ArrayList<TreeTableNode> nodes = new ArrayList<>();
		TreeTableNode root = (TreeTableNode) table.getTreeTableModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeTableNode group = root.getChildAt(i);
			for (int j = 0; j < group.getChildCount(); j++) {
				nodes.add(group.getChildAt(j));
			}
		}
		return nodes.stream();
	}
	
	/**
	 * Rebuilds all four trees from the segment's label objects and the stored scheme, dropping
	 * unapplied edits. Each root is handed back with setRoot so the tables refresh; the nonmanual
	 * table is not re-expanded afterwards.
	 */
	public void discard() {
		
		RootLabelObject root = segment.getRootLabelObject();
		SS3CodingScheme scheme = segmentPanel.getSS3Database().getSS3CodingScheme();
		
		populateFields(nonManualFieldsRootNode, root.getNonManuelLabelObject(), scheme.loadNonManualGroups());
		((DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel()).setRoot(nonManualFieldsRootNode);
		populateFields(glossFieldsRootNode, root.getGlossLabelObject(), scheme.loadGlossFieldGroups());
		((DefaultTreeTableModel) glossFieldsTable.getTreeTableModel()).setRoot(glossFieldsRootNode);
		populateFields(gestureFieldsRootNode, root.getGestureLabelObject(), scheme.loadGestureFieldGroups());
		((DefaultTreeTableModel) gestureFieldsTable.getTreeTableModel()).setRoot(gestureFieldsRootNode);
		populateFields(customFieldsRootNode, root.getCustomLabelObject(), scheme.loadCustomFieldGroups());
		((DefaultTreeTableModel) customFieldsTable.getTreeTableModel()).setRoot(customFieldsRootNode);
		glossFieldsTable.expandAll();
		gestureFieldsTable.expandAll();
		customFieldsTable.expandAll();
	}
	
	/**
	 * Writes each field row's checkboxes and color to the matching label objects in all four
	 * subtrees, and the color also to the scheme. syncFieldPanels then runs, every template panel
	 * refreshes its shown fields, the database is updated and the graph dialog is refreshed. The
	 * label objects must be updated before the sync and refresh read them, and the utterance view
	 * must exist.
	 */
	public void apply() {
		// Save the changes you have made
		SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();

		// Utterance visibility is added or removed for the current utterance only; the tier and
		// global flags are copied straight from the row.
		BiConsumer<TreeTableNode, LabelObject> updateVisibility = (node, child) -> {
			boolean visibleOnUtterance = (Boolean) node.getValueAt(ARRAY_INDEX_UTTERANCE_VISIBLE);
			if (visibleOnUtterance) {
				child.setUtterancePermanentlyVisible(utterance);
			} else {
				child.removeUtterancePermanentlyVisible(utterance);
			}
			boolean visibleOnSegment = (Boolean) node.getValueAt(ARRAY_INDEX_SEGMENT_VISIBLE);
			child.setPermanentlyVisibleAcrossSegmentTier(visibleOnSegment);
			boolean visibleOnGlobal = (Boolean) node.getValueAt(ARRAY_INDEX_GLOBAL_VISIBLE);
			child.setPermanentlyVisibleGlobally(visibleOnGlobal);
		};

		// The color goes both to the label object's Field and to the scheme field with the same
		// ID, which dbScheme.getField must find.
		BiConsumer<TreeTableNode, LabelObject> updateColor = (node, child) -> {
			String id = child.getFieldID();
			Color color = (Color) node.getValueAt(ARRAY_INDEX_COLOR);
			child.getWrapper().getField().setColor(color);
			SS3Field currentField = dbScheme.getField(id);
			currentField.setColor(color);
		};

		LabelObject nonManualLabels = segment.getRootLabelObject().getNonManuelLabelObject();
		// Rows are matched to label objects by comparing the label's field ID with the row's
		// hidden ID column; a row without a matching label object changes nothing.
		stream(nonManualFieldsTable).forEach(node -> {
			for (LabelObject child : nonManualLabels.getAllChildren()) {
				if (child.getFieldID().equals(node.getValueAt(ARRAY_INDEX_FIELD_ID))) {
					updateVisibility.accept(node, child);
					updateColor.accept(node, child);
				}
			}
		});

		LabelObject manualLabels = segment.getRootLabelObject().getGlossLabelObject();
		stream(glossFieldsTable).forEach(node -> {
			for (LabelObject child : manualLabels.getAllChildren()) {
				if (child.getFieldID().equals(node.getValueAt(ARRAY_INDEX_FIELD_ID))) {
					updateVisibility.accept(node, child);
					updateColor.accept(node, child);
				}
			}
		});

		LabelObject customLabels = segment.getRootLabelObject().getCustomLabelObject();
		stream(customFieldsTable).forEach(node -> {
			for (LabelObject child : customLabels.getAllChildren()) {
				if (child.getFieldID().equals(node.getValueAt(ARRAY_INDEX_FIELD_ID))) {
					updateVisibility.accept(node, child);
					updateColor.accept(node, child);
				}
			}
		});

		LabelObject gestureLabels = segment.getRootLabelObject().getGestureLabelObject();
		stream(gestureFieldsTable).forEach(node -> {
			for (LabelObject child : gestureLabels.getAllChildren()) {
				if (child.getFieldID().equals(node.getValueAt(ARRAY_INDEX_FIELD_ID))) {
					updateVisibility.accept(node, child);
					updateColor.accept(node, child);
				}
			}
		});

		// Propagate global visibility to the other field panels
		syncFieldPanels();
		// Refresh the visible fields of every template
		for (SegmentTemplate template : segmentPanel.getUtteranceView().getSegmentTemplates()) {
			// showAllFieldsCurrentUtterance begins with discard, so every panel rebuilds its rows
			// from the label objects just written before its fields are shown.
			template.getNonmanView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
		}

		// Saves changes
		segmentPanel.updateLoadedDatabase();

		// Update the graph field dialog
		graphFieldDialog.enter();
	}
	
	/**
	 * Pushes the segment to all four views, clears the label selection in the media toolbar and
	 * reloads wrappers in the nonmanual and custom label views. It then reinstalls the UI of all
	 * four label views and repaints them.
	 */
	public void redraw() {
		nonManualView.update(segment);
		glossNRelatedView.update(segment);
		customView.update(segment);
		gestureView.update(segment);
		SS3Singleton.getMediaToolBar().deselectLabel();

		nonManualView.getLabelView().loadWrappers();
		customView.getLabelView().loadWrappers();

		nonManualView.getLabelView().updateUI();
		glossNRelatedView.getLableView().updateUI();
		customView.getLabelView().updateUI();
		gestureView.getLableView().updateUI();

		nonManualView.getLabelView().repaint();
		glossNRelatedView.getLableView().repaint();
		customView.getLabelView().repaint();
		gestureView.getLableView().repaint();
	}
	
	/** Updates the required fields in all the templates. */
	private void syncFieldPanels() {
		// Maps this segment's label objects by field ID; Collectors.toMap throws
		// IllegalStateException if two of them share an ID. Only the global flag is copied to
		// other templates' segments; tier and utterance flags stay per segment.
		Map<String, LabelObject> nodes = segment.getRootLabelObject().getAllLabelObjects().stream().collect(Collectors.toMap(o -> o.getFieldID(), o -> o));
		for (SegmentTemplate template : segmentPanel.getUtteranceView().getSegmentTemplates()) {
			CSFieldPanel panel = template.getNonmanView().getCSFieldDialog().getCSFieldPanel();
			if (panel == this) {
				continue;
			}
			panel.getSegment().getRootLabelObject().getAllLabelObjects().forEach(o -> {
				LabelObject self = nodes.get(o.getFieldID());
				if (self != null) {
					o.setPermanentlyVisibleGlobally(self.isPermanentlyVisibleGlobally());
				}
			});
		}
		// Every template panel, this one included, is rebuilt from its label objects so its
		// checkboxes show the synced flags.
		for (SegmentTemplate template : segmentPanel.getUtteranceView().getSegmentTemplates()) {
			template.getNonmanView().getCSFieldDialog().getCSFieldPanel().discard();
		}
	}

	public Segment getSegment() {
		return segment;
	}

	// Sets the visibility of a label object.
	// If the object is in a group, then then this also sets the visibility of
	// its group so that if
	// any child is visible, the group is visible.
	private void setVisible(LabelObject obj, boolean visible) {
		// Static fields are skipped. Showing an object also shows each ancestor up to one without
		// a parent, while hiding affects only the object itself.
		String id = obj.getFieldID();
		if (Constants.isStaticField(id)) {
			return;
		}
		obj.setVisible(visible);
		if (obj.getWrapper() != null) {
			obj.getWrapper().setVisible(visible);
		}
		if (visible && obj.getParent() != null) {
			setVisible(obj.getParent(), true);
		}
	}
	
	// Removes all time tuples.
	private void clearTimeTuples() {
		timeTuples.clear();
	}
	
	// Adds a tuple of Time objects to the time tuples
	private void addToTimeTuples(Time start, Time end) {
		// Keyed by start time, so two intervals with an equal start keep only the end added last.
		timeTuples.put(start, end);
	}
	
	/**
	 * With a selected utterance, its interval is the only time tuple and it is the only utterance
	 * checked for per-utterance flags. Without one, the shared visible range is used if both ends
	 * are set, and no utterance is passed, so per-utterance flags show nothing.
	 */
	public void showAllFieldsCurrentUtterance() {
		discard();
		clearTimeTuples();
		ArrayList<SS3GlossWindowItem> utterances = new ArrayList<SS3GlossWindowItem>();
		if (utterance != null) {
			addToTimeTuples(utterance.getStartTimeInfo(), utterance.getEndTimeInfo());
			utterances.add(utterance);
		} else {
			// no utterance is selected, use the visible time range
			if (SegmentGraphReprUtil.visibleStart != null && SegmentGraphReprUtil.visibleEnd != null) {
				addToTimeTuples(SegmentGraphReprUtil.visibleStart, SegmentGraphReprUtil.visibleEnd);
			}
		}
		refreshVisibleFieldsHelper(utterances, false);
	}
	
	/**
	 * Uses the visible range and every utterance of the segment that overlaps it, bounds included.
	 * For example, a range of 2 to 5 seconds picks an utterance from 5 to 7 seconds. With no
	 * visible range, both lists stay empty.
	 */
	private void refreshVisibleFields(boolean onlyAnnotated) {
		discard();
		clearTimeTuples();
		ArrayList<SS3GlossWindowItem> utterances = new ArrayList<SS3GlossWindowItem>();
		Time visibleStart = SegmentGraphReprUtil.visibleStart;
		Time visibleEnd = SegmentGraphReprUtil.visibleEnd;
		if (visibleStart != null && visibleEnd != null) {
			addToTimeTuples(visibleStart, visibleEnd);
			for (SS3GlossWindowItem utterance : this.segment.getSS3GlossWindowItems()) {
				if (visibleStart.to(visibleEnd).overlaps(utterance.interval(), Bound.INCLUSIVE)) {
					addToTimeTuples(utterance.getStartTimeInfo(), utterance.getEndTimeInfo());
					utterances.add(utterance);
				}
			}
		}
		refreshVisibleFieldsHelper(utterances, onlyAnnotated);
	}
	
	/** Refreshes the visible fields, looking at visibility rules. */
	public void refreshVisibleFields() {
		refreshVisibleFields(false);
	}
	
	/** Refreshes the visible fields, showing only the annotated ones. */
	public void refreshVisibleAnnotatedFields() {
		refreshVisibleFields(true);
	}
	
	/**
	 * Hides everything first, then shows fields by two rules that add up. Fields with content in
	 * any time tuple are shown when onlyAnnotated is set or the segment panel displays annotated
	 * fields. Unless onlyAnnotated is set, fields flagged for the tier, globally or for any passed
	 * utterance are shown when selected fields are displayed.
	 */
	private void refreshVisibleFieldsHelper(ArrayList<SS3GlossWindowItem> utterances, boolean onlyAnnotated) {
		// Update visibility based on time tuples.
		
		// Gather root label objects.
		RootLabelObject root = this.getSegment().getRootLabelObject();
		LabelObject nonManualLabelObject = root.getNonManuelLabelObject();
		LabelObject glossLabelObject = root.getGlossLabelObject();
		LabelObject gestureLabelObject = root.getGestureLabelObject();
		LabelObject customLabelObject = root.getCustomLabelObject();
		
		ArrayList<LabelObject> subs = new ArrayList<LabelObject>();
		subs.add(nonManualLabelObject);
		subs.add(glossLabelObject);
		subs.add(customLabelObject);
		subs.add(gestureLabelObject);
		
		
		for (LabelObject sub : subs) {
			for (LabelObject obj : sub.getAllChildren()) {
				setVisible(obj, false);
				if (obj.isLeaf()) {
					// Leaf label objects must have a wrapper, since its highlight is cleared here
					// without a null check.
					obj.getWrapper().setSelectedNHighlighted(false);
				}
			}
		}
		
		//Begin annotated fields presentation
		if (onlyAnnotated || this.segmentPanel.displayAnnotated()) {
			// Display any field which has a nonempty object in any of the visible time intervals.
			ArrayList<LabelObject> nonEmptyFieldLabels = nonManualLabelObject.getNonEmptyObjectsAcrossTimeTuples(this.timeTuples);
			
			nonEmptyFieldLabels.addAll(glossLabelObject.getNonEmptyObjectsAcrossTimeTuples(this.timeTuples));
			
			nonEmptyFieldLabels.addAll(gestureLabelObject.getNonEmptyObjectsAcrossTimeTuples(this.timeTuples));
			
			nonEmptyFieldLabels.addAll(customLabelObject.getNonEmptyObjectsAcrossTimeTuples(this.timeTuples));
			
			for (LabelObject field : nonEmptyFieldLabels) {
				setVisible(field, true);
			}
		}
		//End annotated fields presentation
		
		//Begin selected fields presentation
		if (!onlyAnnotated && this.segmentPanel.displaySelected()) {
			for (LabelObject sub : subs) {
				for (LabelObject obj : sub.getAllChildren()) {
					if (obj.isPermanentlyVisibleAcrossSegmentTier() || obj.isPermanentlyVisibleGlobally()) {
						setVisible(obj, true);
					}
					for (SS3GlossWindowItem utterance : utterances) {
						if( obj.isUtterancePermanentlyVisible( utterance) ) {
							setVisible(obj,true);
						}
					}
				}

			}
		}
		//End selected fields presentation
		
		LabelObject gphLabelObject = this.graphFieldDialog.getSegment().getRootLabelObject().getGraphLabelObject();
		// Each graph field in the graph dialog's segment is unhighlighted, and its selection in
		// that dialog is set from its own visible flag before the views are redrawn.
		List<LabelObject> gphFields = gphLabelObject.getAllChildren();

		for (LabelObject fieldLabel : gphFields) {
			fieldLabel.getWrapper().setSelectedNHighlighted( false );
			this.graphFieldDialog.setSelectedField(fieldLabel.getFieldID(), fieldLabel.isVisible());
		}
		redraw();
	}
	
	private void importTextGrid() {
		// The TextGrid dialog gets this panel both as its constructor argument and as the parent
		// it is displayed over.
		new OpenTextGridDialog(this).display(this);
	}

	/** Tree table node holding the column values of a field or group row. */
	class CodingSchemaFieldNode extends AbstractMutableTreeTableNode {
		/**
		 * The constructors in this file set at most one flag; none set means a nonmanual row. The
		 * flags pick the model in getFieldsModel and the branches taken in selection, edit and
		 * delete.
		 */
		protected boolean manualNode;
		protected boolean customNode;
		protected boolean gestureNode;

		public CodingSchemaFieldNode(Object[] data) {
			this(data, false, false, false);
		}

		public CodingSchemaFieldNode(Object[] data, boolean manualNode, boolean customNode, boolean gestureNode) {
			// super stores the array as the user object that getData returns. The null check
			// follows because a constructor call must come first.
			super(data);
			if (data == null) {
				throw new IllegalArgumentException("Node data cannot be null");
			}
			this.manualNode = manualNode;
			this.customNode = customNode;
			this.gestureNode = gestureNode;
		}

		public boolean isNonManualNode() {
			return !manualNode && !customNode && !gestureNode;
		}

		public boolean isManualNode() {
			return manualNode;
		}

		public boolean isCustomNode() {
			return customNode;
		}

		public boolean isGestureNode() {
			return gestureNode;
		}

		/**
		 * Returns the model of the table that matches the row's kind, or the nonmanual model when
		 * no flag is set.
		 */
		public DefaultTreeTableModel getFieldsModel() {
			DefaultTreeTableModel fieldsModel;
			if (manualNode) {
				fieldsModel = (DefaultTreeTableModel) glossFieldsTable.getTreeTableModel();
			} else if (customNode) {
				fieldsModel = (DefaultTreeTableModel) customFieldsTable.getTreeTableModel();
			} else if (gestureNode) {
				fieldsModel = (DefaultTreeTableModel) gestureFieldsTable.getTreeTableModel();
			} else {
				fieldsModel = (DefaultTreeTableModel) nonManualFieldsTable.getTreeTableModel();
			}
			return fieldsModel;
		}

		/**
		 * For rows built in this file, this is ARRAY_SIZE.
		 */
		public int getColumnCount() {
			return getData().length;
		}

		@Override
		public Object getValueAt(int column) {
			// Reads straight from the stored array, so unapplied edits are visible to every
			// reader.
			return getData()[column];
		}

		public Object[] getData() {
			return (Object[]) getUserObject();
		}

		public boolean isGroup() {
			return isGroup(this);
		}

		// Group nodes hold the list of their field IDs in the field ID column
		private boolean isGroup(TreeTableNode node) {
			return node.getValueAt(ARRAY_INDEX_FIELD_ID) instanceof ArrayList;
		}

		/**
		 * Sets one column without the cascade in setValueAt. A leaf uses it to update its parent's
		 * box without pushing the value back down to the siblings.
		 */
		public void setValueAtSelf(Object value, int column) {
			super.setValueAt(value, column);
			getData()[column] = value;
		}

		@Override
		public void setValueAt(Object value, int column) {
			super.setValueAt(value, column);
			// For the three checkbox columns, a group row pushes the new value to each non-static
			// child. Each child in turn recomputes the group from all of its siblings.
			if (column == ARRAY_INDEX_UTTERANCE_VISIBLE || column == ARRAY_INDEX_SEGMENT_VISIBLE
					|| column == ARRAY_INDEX_GLOBAL_VISIBLE) {
				Boolean isChecked = (Boolean) value;
				getData()[column] = isChecked;
				// Checking a group checks all its non-static fields
				if (isGroup(this)) {
					int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						TreeTableNode node = getChildAt(i);
						if (node != null) {
							String id = (String) node.getValueAt(ARRAY_INDEX_FIELD_ID);
							if (!Constants.isStaticField(id)) {
								node.setValueAt(value, column);
							}
						}
					}
				}
			}
			// The checkbox columns were already stored above; every other column, such as color,
			// is stored here without any cascade.
			if (column != ARRAY_INDEX_UTTERANCE_VISIBLE && column != ARRAY_INDEX_SEGMENT_VISIBLE
					&& column != ARRAY_INDEX_GLOBAL_VISIBLE) {
				getData()[column] = value;
			} else if (isLeaf()) {
				// The parent is checked only if all of its children are checked
				CodingSchemaFieldNode parent = (CodingSchemaFieldNode) getParent();
				boolean all = true;
				for (int i = 0; i < parent.getChildCount(); i++) {
					TreeTableNode child = parent.getChildAt(i);
					all = all && (Boolean) child.getValueAt(column);
				}
				parent.setValueAtSelf(all, column);
			}
		}
	}
	
}
