package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.Sorter;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.FieldsGroup;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.NonmanualFieldsView;
import edu.bu.signstream.grepresentation.view.SegmentGraphicRepresentation;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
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
 * Panel that lists the graph fields of a segment in a tree table and lets the
 * user specify which of them are visible.
 */
public class GraphFieldPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private JDialog parent = null;
    private SignStreamSegmentPanel segmentPanel; // the panel that's displaying
    // the segment
    private Segment segment; // segment to which this panel belongs
    private NonmanualFieldsView nonManualView;
    private SegmentGraphicRepresentation rep; // the graphic representation of
    // the segment
    private CodingSchemaFieldNode fieldsRootNode; // the root node of
    // the tree
    // table
    private JXTreeTable fieldsTable; // the tree table itself
    private JScrollPane scrollPane; // the scroll pane holding the tree table
    private TSelectionListener selectionListener = null; // listens to changes
    // in the TreeTable
    // selection
    private MutableTreeTableNode selectedNode = null; // the last field that's
    // been selected in the tree
    private JButton doneBtn = new JButton("Done");
    private GridBagConstraints gbc = new GridBagConstraints();
    private ArrayList<String> fieldIDs = new ArrayList<String>();
    private ArrayList<SS3Field> recentlyAddedFields = new ArrayList<SS3Field>();
    private AddOrUpdateField newFieldPanel = null;

    /**
     * Constructor.
     *
     * @param parentField
     *            {@link PresentationField}
     * @param segmentPanel
     *            {@link SignStreamSegmentPanel}
     * @param segment
     *            {@link edu.bu.signstream.grepresentation.fields.Segment}
     * @param nonManualView
     *            {@link NonmanualFieldsView}
     * @param dialog
     *            {@link JDialog}
     */
    public GraphFieldPanel(final SignStreamSegmentPanel segmentPanel,
            final Segment segment, final NonmanualFieldsView nonManualView, final JDialog dialog, final PresentationField parentField) {
        super();
        this.segmentPanel = segmentPanel;
        this.nonManualView = nonManualView;
        this.segment = segment;
        parent = dialog;

        doneBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                enter();
            }
        });

        final SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
                .getSS3CodingScheme();
        // The listener must exist before getTreeTableScrollPanel runs, because that method
        // registers it with the new table.
        selectionListener = new TSelectionListener(this, dbScheme);

        // Building the scroll pane also populates fieldsRootNode and assigns fieldsTable. Every
        // other method that reads them depends on this having run.
        scrollPane = getTreeTableScrollPanel();
        // Minimum, preferred and maximum size are all set to the same value, so GridBagLayout
        // keeps the table at its packed width plus 260 pixels and a height of 250.
        final Dimension d = new Dimension(scrollPane.getPreferredSize().width + 260, 250);
        scrollPane.setPreferredSize(d);
        scrollPane.setMinimumSize(d);
        scrollPane.setMaximumSize(d);

        setLayout(new GridBagLayout());

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 9;
        add(scrollPane, gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 2;
        add(Box.createHorizontalStrut(365), gbc);
        gbc.gridx = 10;
        // The Done button sits at column 10, to the right of the nine columns spanned by the
        // table.
        add(doneBtn, gbc);

    }

    /**
     * setSelectedTreeTableNode
     * <p>
     * Saves the selected node. This is to handle the selection acrobatics
     * (unselect prev, make new selection), by TSelectionListener.
     * <p>
     *
     * @param selectedNode
     *            &nbsp; The node to save.
     *
     */
    public void setSelectedTreeTableNode(final MutableTreeTableNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    /**
     * isFieldNameAndLabelUnique
     */
    public boolean isFieldNameAndLabelUnique(final String fieldName,
            final String fieldLabel, final int groupID) {
        final int uNF = 0;
        final int uLF = 1;
        MutableTreeTableNode node = null;

        // Group IDs 0 to 3 select one group node. Any other value compares against the direct
        // children of the root instead. Nested descendants are never compared.
        if (groupID < 0 || groupID >= 4) {
            // check everything
            node = fieldsRootNode;
        } else {
            node = (MutableTreeTableNode) fieldsRootNode.getChildAt(groupID);
        }

        final int numberOfChildren = node.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            final MutableTreeTableNode childNode = (MutableTreeTableNode) node
                    .getChildAt(i);
            final String existingFieldName = (String) childNode.getValueAt(uNF);
            final String existingFieldLabel = (String) childNode.getValueAt(uLF);
            // A match on either the name or the label is enough to make the pair non-unique.
            if (existingFieldName.equals(fieldName)
                    || existingFieldLabel.equals(fieldLabel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * addNewField
     */
    public void addNewField(final SS3Field field) {
        recentlyAddedFields.add(field);

        // add the field to the DB
        final SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
                .getSS3CodingScheme();
        // The coding scheme is updated before the tree, so the DB already holds the field when the
        // new row is selected.
        dbScheme.addFieldAndOrder(field);

        // get the relevant Group
        final int groupID = field.getGroupID();
        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                .getTreeTableModel();
        MutableTreeTableNode node = null;

        if (groupID < 0 || groupID >= 4) {
            // no group specified, add to root fields
            node = fieldsRootNode;
        } else {
            node = (MutableTreeTableNode) fieldsRootNode.getChildAt(groupID);
        }

        // Create the new JTree node
        final Object[] newFieldObject = { field.getName(), field.getLabel(),
                new Boolean(true), " ", Color.RED, "" + field.getId() }; // TODO
        // color needs to be set here

        final CodingSchemaFieldNode newFieldNode = new CodingSchemaFieldNode(newFieldObject);

        // and add it to the TreeTableModel to update the UI
        fieldsModel.insertNodeInto(newFieldNode, node, node.getChildCount());
        scrollToAndSelectNode(newFieldNode); // make the new field node
        // selected and visible too
    }

    /**
     * updateField
     *
     * @param field &nbsp;The updated field.
     */
    public void updateField(final SS3Field field) {
        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                .getTreeTableModel();

        // The old group is read from the tree before the node is rewritten or moved. getGroup
        // returns 0 for the first group node and 1 for anything else.
        final int legacyGroupID = getGroup(selectedNode.getParent());
        final int groupID = field.getGroupID();

        // add the field to the DB
        final SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
                .getSS3CodingScheme();
        dbScheme.addField(field);

        // Create the new tree node
        // Color.RED below TODO
        final Object[] newFieldObject = { field.getName(), field.getLabel(),
                new Boolean(true), " ", Color.RED, "" + field.getId() };
        // The row is rewritten in place first. If the group differs, the node is then removed, and
        // addNewField inserts and selects a fresh node under the new group. That path also calls
        // addFieldAndOrder and records the field in recentlyAddedFields.
        fieldsModel.setUserObject(selectedNode, newFieldObject);
        if (legacyGroupID != groupID) {
            // create a new node for this field under appropriate group and
            // delete old node; works even for top-level fields
            fieldsModel.removeNodeFromParent(selectedNode);
            addNewField(field);
        }
    }

    /**
     * enter
     * <p>
     * Make changes-- get visible fields. Enter visible fields. Close dialog.
     * <p>
     *
     */
    public void enter() {
        ArrayList<String> slctFieldIDs = getSelectedFieldIDsNUpdateCodingSchema();
        final LabelObject object = segment.getRootLabelObject().getGraphLabelObject();
        final SS3Participant currParticipant = segment.getParentField().getSS3GlossWindowSegment().getParticipant();
        final ArrayList<LabelObject> children = object.getAllChildren(currParticipant);
        // First every graph-field label object for the current participant is hidden. Then only
        // the checked ones are shown again, so anything unchecked ends up hidden.
        for (final LabelObject child : children) {
            if (child.getWrapper() instanceof GraphFieldWrapper) {
                child.setVisible(false);
            }
        }
        for (final LabelObject child : children) {
            final String id = child.getFieldID();
            if (containsID(slctFieldIDs, id)) {
                // The matched ID is dropped from the list. remove matches the exact string, while
                // containsID ignores surrounding whitespace.
                slctFieldIDs.remove(id);
                child.setVisible(true);
            }
        }

        // The view is updated from the segment first. The label view then reloads its wrappers and
        // repaints, so it reflects the new visibility.
        nonManualView.update(segment);

        nonManualView.getLabelView().loadWrappers();
        nonManualView.getLabelView().updateUI();
        nonManualView.getLabelView().repaint();


        SS3Singleton.getMediaToolBar().deselectLabel();
        // Closing the dialog ends the edit; discard is not called here.
        parent.dispose();

    }

    /**
     * containsID
     * <p>
     *
     * @return <code>true</code> if the list contains the ID (ignoring
     *         surrounding whitespace), <code>false</code> otherwise
     * @param slctFieldIDs &nbsp;The list of field IDs to search
     * @param id &nbsp;The field ID to look for
     */
    private boolean containsID(final ArrayList<String> slctFieldIDs, final String id) {
        for (int i = 0; i < slctFieldIDs.size(); i++) {
            String fID = slctFieldIDs.get(i);
            // Both sides are trimmed, so an ID like " 12 " matches "12".
            final String trimmedID = id.trim();
            fID = fID.trim();
            if (fID.equals(trimmedID)) {
                return true;
            }
        }
        return false;
    } // containsID

    /**
     * getTreeTableScrollPanel This function is the one that creates the
     * actual tree table. In addition to tree table, it also adds the tree
     * selection listener to it.
     *
     * @return JScrollPane Scroll pane with JXTreeTable above in it.
     */
    public JScrollPane getTreeTableScrollPanel() {
        // These column indices must match the Object[] layout of every node row and the order of
        // cNames.
        final int uNF = 0;
        final int uLF = 1;
        final int uDEF = 2;
        final int uDT = 3;
        final int uFC = 4;
        final int uID = 5;
        populateFieldsTable();
        final String[] cNames = { " Field  Names   ", "Field Labels",
                "Display by Default", "Annotated", "Color", " " };

        final DefaultTreeTableModel fieldsModel = new DefaultTreeTableModel(
                fieldsRootNode, Arrays.asList(cNames)) {
            public Class<?> getColumnClass(final int column) {
                // Declaring Boolean makes the display column render as a check box. Declaring
                // Color routes the color column to the color renderer and editor.
                if (column == uDEF)
                {
                    return Boolean.class;
                } else if (column == uFC)
                {
                    return Color.class;
                } else
                {
                    return String.class;
                }
            }
            public boolean isCellEditable(final Object node, final int column) {
                // Only the display column is editable through the model.
                if (column != uDEF)
                {
                    return false;
                } else
                {
                    return true;
                }
            }

            // Only root children whose ID column holds an ArrayList are counted, and in
            // populateFieldsTable only group nodes store a list there; top-level fields store a
            // String ID. The tree therefore shows just the groups at the top level. Because the
            // count is used with index-based lookup, group nodes must come before any ungrouped
            // root child.
            public int getChildCount(Object parent) {
              if (parent == fieldsRootNode) {
                // override the number of children to be only as many as the
                // root children whose ID column holds a list (the groups)
                CodingSchemaFieldNode root = (CodingSchemaFieldNode)parent;
                int children = 0;
                for(int i=0; i<root.getChildCount(); i++) {
                  TreeTableNode child = root.getChildAt(i);
                  if( child.getValueAt(5) instanceof ArrayList) {
                    ++children;
                  }
                }
                return children;
              } else {
                return super.getChildCount(parent);
              }
            }
        };

        fieldsTable = new JXTreeTable(fieldsModel) {
            private static final long serialVersionUID = 1L;

            public TableCellRenderer getCellRenderer(final int row, final int column) {
                if (column == uFC)
                {
                    // A new renderer instance is created on every call for the color column.
                    return (new ColorRenderer(true));
                } else
                {
                    return (super.getCellRenderer(row, column));
                }
            }
        };

        final TableColumn customCol = fieldsTable.getColumnModel().getColumn(uFC);
        customCol.setCellEditor(new ColorEditor());

        fieldsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fieldsTable.setHorizontalScrollEnabled(true);
        fieldsTable.setFillsViewportHeight(false);
        fieldsTable.setRootVisible(false);
        // The ID column is removed only from the view. The model still keeps it, so getValueAt(5)
        // keeps returning the field ID.
        fieldsTable.getColumnModel().removeColumn(
                fieldsTable.getColumnModel().getColumn(uID));
        // Turning this off stops a model structure change from rebuilding the columns, which would
        // bring back the removed ID column.
        fieldsTable.setAutoCreateColumnsFromModel(false);
        final UIDefaults uiDefs = UIManager.getDefaults();
        // This writes to the global UI defaults, so it affects every tree created after this
        // point, not just this table.
        uiDefs.put("Tree.leftChildIndent", new Integer(3));
        fieldsTable.setOpenIcon(null);
        fieldsTable.setClosedIcon(null);
        fieldsTable.setLeafIcon(null);
        fieldsTable.setRowHeight(SegmentGraphReprUtil.treeTableCellHeight);
        // This replaces the SINGLE_SELECTION mode set above; the later call is the one that takes
        // effect.
        fieldsTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        fieldsTable.addTreeSelectionListener(selectionListener);
        fieldsTable.packAll();
        final JScrollPane jsp = new JScrollPane(fieldsTable);
        jsp.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        return jsp;
    }

    /**
     * getGroup
     * 0 if the node is the first (graph field) group node, 1 otherwise
     * <p>
     *
     */
    public int getGroup(final TreeTableNode node) {
        if (node == null)
        {
            // A null node, such as the parent of the root, is treated as group 1.
            return 1;
        }
        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                .getTreeTableModel();
        TreeTableNode rootNode = (TreeTableNode) fieldsModel.getRoot();
        final TreeTableNode gphNode = (TreeTableNode) rootNode.getChildAt(0);
        if (node.equals(gphNode))
        {
            return 0;
        }
        return 1;
    }

    ////////////////////////// INNER CLASS ///////////////////////////////////////////
    /**
     * TreeTableNode implementation holding the column values of one row.
     */
    private class CodingSchemaFieldNode extends AbstractMutableTreeTableNode {
        /**
         * Constructs a new node with the specified data.
         *
         * @param data
         *            Object the data for the node.
         */
        public CodingSchemaFieldNode(final Object[] data) {
            super(data);

            // The superclass stores the data first, so a null array still gets through super but
            // is rejected before the node can be used.
            if (data == null) {
                throw new IllegalArgumentException("Node data cannot be null");
            }
        }

        /**
         * Return the column count of the node.
         *
         * @return int the column count of the node
         */
        public int getColumnCount() {
            // Every row array built in this class has six entries, so each node reports six
            // columns.
            return getData().length;
        }

        /**
         * Returns the object that should be displayed for the column at the
         * specified index
         *
         * @param column
         *            int the index of the displayable column.
         * @return Object the value for the specified column
         */
        public Object getValueAt(final int column) {
            return getData()[column];
        }

        /**
         * Return the data.
         *
         * @return Object[] the data for this node.
         */
        public Object[] getData() {
            return (Object[]) getUserObject();
        }

        /**
         * isGroup Returns whether the node is a Group node or not.
         * <p>
         *
         * @return boolean
         * @param node &nbsp;The node to check
         */
        private boolean isGroup(final TreeTableNode node) {
            final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                    .getTreeTableModel();
            TreeTableNode rootNode = (TreeTableNode) fieldsModel.getRoot();
            TreeTableNode gphNode = null;
            if (rootNode != null && rootNode.getChildAt(0)!=null) {
              gphNode = (TreeTableNode) rootNode.getChildAt(0);
            }
            return node.equals(gphNode);
        }

        /**
         * Sets the Column value.
         *
         * @param value
         *            Object the new value
         * @param column
         *            int the column to hold the new value
         */
        public void setValueAt(final Object value, final int column) {
            super.setValueAt(value, column);
            // Column 2 is the display check box. A group passes its new value to every direct
            // child. Unchecking a field cascades recursively through its whole subtree. Checking a
            // nested field checks its parent only when the top-level ancestor is not the first
            // group, and that repeats upward.
            if (column == 2)
            {
                final Boolean isChecked = (Boolean) value;
                getData()[column] = isChecked;
                if (isGroup(this))
                {
                    // This is a Group - set all children to same value
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++)
                    {
                        TreeTableNode node = getChildAt(i);
                        if (node != null)
                        {
                            node.setValueAt(value, column);
                        }
                    }
                } else
                {
                    // this is a field
                    // if field not visible -> set all children's
                    if (isChecked == false)
                    {
                        int childCount = getChildCount();
                        for (int i = 0; i < childCount; i++)
                        {
                            TreeTableNode node = getChildAt(i);
                            node.setValueAt(value, column);
                        }
                    } else
                    {
                        // If visible and nested below a non-group top-level
                        // field, set parent to visible
                        TreeTableNode parentNode;
                        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                                .getTreeTableModel();
                        TreeTableNode rootNode = (TreeTableNode) fieldsModel.getRoot();
                        // Walks up until parentNode is a direct child of the root. This assumes
                        // the node is attached under the root; a node without a parent would fail
                        // here.
                        for(parentNode = this; !parentNode.getParent().equals(
                                rootNode); parentNode = parentNode.getParent());
                        if (parentNode != this && !isGroup(parentNode))
                        {
                            getParent().setValueAt(value, column);
                        }
                    }
                }
            } else if (column == 4)
            {
                // Only the display and color columns are written back into the row array; values
                // for other columns are not stored by this branch.
                getData()[column] = value;
            }
        }

    } // class CodingSchemaFieldNode
    ////////////////////////// END: INNER CLASS ///////////////////////////////////////////

    /**
     * getFieldsList
     * gets a complete (nested) list of fields and converts to HashMap of
     * [Field_ID-CodingSchemaFieldNode]
     */
    private HashMap<String, CodingSchemaFieldNode> getFieldsList(
            final Collection<SS3Field> fieldsToDisplay, // all fields ordered -
            // recursion will
            // handle parents
            final SegmentGraphicRepresentation rep) { // current graphic
        // representation of
        // segment
        final HashMap<String, SS3Field> fields = new HashMap<String, SS3Field>();
        final Iterator<SS3Field> iter = fieldsToDisplay.iterator();
        while (iter.hasNext()) {
            final SS3Field csField = iter.next();
            final String ssIDStr = csField.getId();
            fields.put(ssIDStr, csField);
        }

        final LabelObject object = segment.getRootLabelObject()
                .getGraphLabelObject();
        // This collects all graph label objects without a participant filter, unlike enter, which
        // filters by the current participant.
        final ArrayList<LabelObject> leafsOnly = object.getAllChildren();

        final ArrayList<String> available = new ArrayList<String>();
        final ArrayList<String> visible = new ArrayList<String>();
        final Hashtable<String, Color> colors = new Hashtable<String, Color>();

        final HashMap<String, CodingSchemaFieldNode> nodes = new HashMap<String, CodingSchemaFieldNode>();

        for (int i = 0; i < leafsOnly.size(); i++) {
            final LabelObject obj = leafsOnly.get(i);
            final FieldWrapper wrapper = obj.getWrapper();
            final String id = wrapper.getField().getFieldID();
            final Color color = wrapper.getField().getColor();
            if (color != null)
            {
                colors.put(id, color);
            }
            if (obj.isVisible() == true) {
                visible.add(id);
            }
            // A field counts as annotated when at least one of its label objects has a field size
            // above 0. It counts as visible when any of its label objects is visible.
            if (available.contains(id) == false)
                if (wrapper.getField().getFieldSize() > 0)
                {
                    available.add(id);
                }
        }
        if (fields != null) {
            final Set<String> csKeys = fields.keySet();
            final Object[] sortedKeys = Sorter.sortIntegerSet(csKeys);

            for (int i = 0; i < sortedKeys.length; i++) {
                final SS3Field csField = fields.get(sortedKeys[i]);

                final String fieldID = "" + csField.getId();

                // Boolean to specify whether or not a field is visible
                final Boolean checked = (visible.contains(fieldID) ? new Boolean(
                        true) : new Boolean(false));

                // * , if field is annotated in the segment
                final String dt = (available.contains(fieldID) ? "  *  " : ""); // the
                // * for
                // data
                // column
                Color color = csField.getColor();
                final Object col = colors.get(fieldID);
                if (col != null)
                    color = (Color) col;

                final Object[] values = { csField.getName(), csField.getLabel(),
                        checked, dt, Color.RED, fieldID };
                final CodingSchemaFieldNode node = new CodingSchemaFieldNode(
                        values);
                nodes.put(fieldID, node);
            }
        }
        return nodes;
    }

    /**
     * populateFieldsTable Tree Table is populated with values from the DB.
     * IMPORTANT: the code below does NOT check for corruption of the coding
     * scheme, e.g. a loop of child-parent-child-parent... causing an infinite
     * loop.
     *
     */
    private void populateFieldsTable() {
        final Object[] rootValues = { "Field Name", "Field Label", "true",
                "Data", "Color.BLUE", "" };
        fieldsRootNode = new CodingSchemaFieldNode(rootValues);

        final SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
                .getSS3CodingScheme();
        // Important
        // /////////////////////////////////////////////////////////////////////////////////////
        // Get only independent/root fields.
        // The children will be added when a parent is discovered.
        final HashMap<String, SS3Field> fields = dbScheme.getDependentRootFields();

        // Getting all fields of the DB in order
        final HashMap<String, CodingSchemaFieldNode> gphNodes = getFieldsList(
                dbScheme.getSortedFields(), rep);

        // Loads graph-group Children List
        // sets values to the graph group node

        final FieldsGroup group = dbScheme.loadGphFieldGroup();
        Boolean checked = null;
        String dt = "";

        final ArrayList<CodingSchemaFieldNode> nodes = new ArrayList<CodingSchemaFieldNode>();
        final ArrayList<String> ids = group.getFieldIDs();
        Iterator<String> idsiter = ids.iterator();
        while (idsiter.hasNext()) {
            final String id = idsiter.next();
            fieldIDs.add(id);
            final CodingSchemaFieldNode node = (CodingSchemaFieldNode) gphNodes
                    .get(id);
            // Group IDs with no matching node among the sorted fields are recorded in fieldIDs but
            // get no row.
            if (node != null) {
                final Object[] values = (Object[]) node.getUserObject();
                checked = (Boolean) values[2];

                final String dt1 = (String) values[3];
                // dt keeps the last non-blank annotated marker among the members. The group row
                // therefore shows the marker if at least one member is annotated, and stays blank
                // if none is.
                if (dt1.trim().length() > 0)
                    dt = dt1;

                nodes.add(node);
            }
        }// while

        // Column 5 holds the group's ID list instead of a String. The getChildCount override uses
        // this to tell a group from a field. The group starts checked for display.
        final Object[] value = { group.getGroupName(), "", true, dt, Color.RED,
                group.getFieldIDs() };

        final CodingSchemaFieldNode gNode = new CodingSchemaFieldNode(value);
        // The graph group is added before any top-level field, so it is always root child 0.
        // getGroup, isGroup and setSelectedField rely on that position.
        fieldsRootNode.add(gNode);

        final Iterator<CodingSchemaFieldNode> iter = nodes.iterator();
        while (iter.hasNext()) {
            final CodingSchemaFieldNode node = iter.next();

            gNode.add(node);
        }

        if (fields != null) {
            // Iterating over the CodingSchemaFields in the DB
            final Set<String> csKeys = fields.keySet();
            final Object[] sortedKeys = Sorter.sortIntegerSet(csKeys);

            for (int i = 0; i < sortedKeys.length; i++) {
                final SS3Field childField = fields.get(sortedKeys[i]);
                // Top-level fields become further root children after the group, each with its
                // dependents added recursively. They remain reachable through getChildAt but are
                // not counted by the model's getChildCount.
                addChild(fieldsRootNode, childField);
            }
        }

    } // populateFieldsTable

    /**
     * addChild This function takes a node(root by default) then adds child
     * fields to to it. If the children have other children node, then it calls
     * itself.
     *
     * @param parent
     *            CodingSchemaFieldNode A root parent if no other parent
     * @param childField
     *            SS3Field The field being added.
     */
    private void addChild(final CodingSchemaFieldNode parent,
            final SS3Field childField) {
        final CodingSchemaFieldNode child = createFieldNode(childField);
        parent.add(child);

        // see if childField has any children in the DB
        final SS3CodingScheme dbScheme = segmentPanel.getSS3Database()
                .getSS3CodingScheme();
        final ArrayList<SS3Field> depFields = dbScheme.getDependentFields(childField.getId());
        for (int i = 0; i < depFields.size(); i++) {
            final SS3Field f = depFields.get(i);
            // add the child to the field and get its children etc.
            addChild(child, f);
        }
    }

    /**
     * createFieldNode
     * <p>
     * Creates a CodingSchemaFieldNode from an SS3Field.
     * <p>
     *
     * @param field
     *            &nbsp; The field from which we're creating a node.
     *
     */
    private CodingSchemaFieldNode createFieldNode(final SS3Field field) {

        // Which Fields are available and used in the Gloss Window
        final LabelObject object = segment.getRootLabelObject()
                .getGlossLabelObject();
        final ArrayList<LabelObject> list = object.getAllChildren();

        final ArrayList<String> available = new ArrayList<String>();
        final ArrayList<String> visible = new ArrayList<String>();

        // The gloss label list is scanned again for every node created, so the cost grows with
        // fields times label objects.
        for (int i = 0; i < list.size(); i++) {
            final LabelObject obj = list.get(i);
            final FieldWrapper wrapper = obj.getWrapper();
            final String id = wrapper.getField().getFieldID();
            if (obj.isVisible() == true)
                visible.add(id);
            if (available.contains(id) == false)
                if (wrapper.getField().getFieldSize() > 0)
                    available.add(id);
        }

        final String fieldID = "" + field.getId();
        final boolean checked = visible.contains(fieldID);
        final boolean data = available.contains(fieldID);
        final String dataStr = (data == true ? "*" : "");

        final Object[] fieldNodeObj = { field.getName(), field.getLabel(),
                checked, dataStr, Color.RED, field.getId() }; // TODO Color
        // needs to be
        // set here too

        final CodingSchemaFieldNode fNode = new CodingSchemaFieldNode(
                fieldNodeObj);
        return (fNode);
    }

    /**
     * setSelectedField This method sets the display check box of the field
     * with the given ID in the first group.
     *
     * @param fieldID
     *            String Field ID
     * @param selected
     *            boolean Whether the field is to be displayed
     */
    public void setSelectedField(final String fieldID, final boolean selected) {
        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                .getTreeTableModel();
        final TreeTableNode fieldsRootNode = fieldsModel.getRoot();

        // Only the direct children of the first group are searched. setValueAt then applies the
        // same propagation as a check-box edit.
        if (fieldsRootNode.getChildAt(0) != null)
        {
            final MutableTreeTableNode groupNode = (MutableTreeTableNode) fieldsRootNode.getChildAt(0);
            final int childCount = groupNode.getChildCount();

            for (int i = 0; i < childCount; i++)
            {
                final CodingSchemaFieldNode childNode = (CodingSchemaFieldNode) groupNode.getChildAt(i);
                final String nodeID = (String) childNode.getValueAt(5);

                if (nodeID.equals(fieldID))
                    childNode.setValueAt(selected, 2);
            }
        }
    } // setSelectedField

    /**
     * scrollToAndSelectFieldByID
     */
    public void scrollToAndSelectFieldByID(final String fieldID) {
        // Please note, importance is not given to hierarchical structure when
        // choosing the node to highlight and scroll to

        if (fieldID != null && !fieldID.isEmpty()) {
            final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                    .getTreeTableModel();
            final TreeTableNode fieldsRootNode = fieldsModel.getRoot();

            // Every match in the first four groups is selected in turn, so the last match is the
            // one left selected.
            for (int groupNumber = 0; groupNumber < 4; groupNumber++) {
                final MutableTreeTableNode groupNode = (MutableTreeTableNode) fieldsRootNode
                        .getChildAt(groupNumber);
                final int childCount = groupNode.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    final CodingSchemaFieldNode childNode = (CodingSchemaFieldNode) groupNode
                            .getChildAt(i);
                    final String nodeID = (String) childNode.getValueAt(5);
                    if (nodeID.equals(fieldID)) {
                        // found our node, now highlight that row and
                        // scroll to it
                        scrollToAndSelectNode(childNode);
                    }
                }
            }
        } else {
            // make sure the vertical scroll bar moves to the top
            // when fieldID is null or empty
            scrollPane.getVerticalScrollBar().setValue(0);
        }
    } // scrollToAndSelectFieldByID
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * scrollToAndSelectNode
     * <p>
     * Expands the path to the node, scrolls to it and selects its row in the
     * TreeTable.
     * <p>
     *
     * @param node
     *            &nbsp;The field node to be made visible and selected.
     *
     */
    private void scrollToAndSelectNode(final MutableTreeTableNode node) {
        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                .getTreeTableModel();
        final TreeTableNode[] pathToRoot = fieldsModel.getPathToRoot(node);

        final TreePath path = new TreePath(pathToRoot);

        // make sure the path is expanded
        fieldsTable.expandPath(path.getParentPath());

        // get the row of our node in the tree
        final int row = fieldsTable.getRowForPath(path);
        fieldsTable.scrollRowToVisible(row);
        fieldsTable.scrollPathToVisible(path);
        // Selecting the row notifies the tree selection listener, which keeps track of the
        // selected node.
        fieldsTable.setRowSelectionInterval(row, row); // select the row in which
        // the node is located

    } // scrollToAndSelectNode
    // //////////////////////////////////////////////////////////////////////////

    /**
     * getSelectedFieldIDsNUpdateCodingSchema
     *
     * @return ArrayList of Strings. This is a list that contains the IDs of
     *         all fields checked for display in the tree table.
     */
    public ArrayList<String> getSelectedFieldIDsNUpdateCodingSchema() {
        final ArrayList<String> visibleFieldIDs = new ArrayList<String>();
        final DefaultTreeTableModel fieldsModel = (DefaultTreeTableModel) fieldsTable
                .getTreeTableModel();
        final TreeTableNode fieldsRootNode = fieldsModel.getRoot();

        final int numberOfGroups = 4;

        // This assumes root children 0 to 3 are groups and collects only their direct children
        // that are checked. Deeper descendants are not collected here.
        for (int groupNumber = 0; groupNumber < numberOfGroups; groupNumber++) {
            final MutableTreeTableNode groupNode = (MutableTreeTableNode) fieldsRootNode
                    .getChildAt(groupNumber);
            final int childCount = groupNode.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final MutableTreeTableNode childNode = (MutableTreeTableNode) groupNode
                        .getChildAt(i);
                final Boolean display = (Boolean) childNode.getValueAt(2);
                if (display == true) {
                    visibleFieldIDs.add((String) childNode.getValueAt(5));
                }
            }
        }
        // Get the node at index 4 and its children
        getSelectedGlossFldIDs(4, visibleFieldIDs);

        final int numberOfChildrenAfterGroupedNonManuals = fieldsRootNode
                .getChildCount();
        // used below for visible fields that are *not* in a group
        final int counter = 5;

        // Root children from index 5 on are ungrouped fields. Only the node itself is checked
        // here, not its descendants.
        for (int i = counter; i < numberOfChildrenAfterGroupedNonManuals; i++) {
            final MutableTreeTableNode node = (MutableTreeTableNode) fieldsRootNode
                    .getChildAt(i);
            final Boolean display = (Boolean) node.getValueAt(2);
            if (display == true) {
                visibleFieldIDs.add((String) node.getValueAt(5));
            }
        }
        return visibleFieldIDs;
    }

    /**
     * getSelectedGlossFldIDs
     */
    private void getSelectedGlossFldIDs(final int index, final ArrayList<String> ids) {
        final MutableTreeTableNode node = (MutableTreeTableNode) fieldsRootNode
                .getChildAt(index);
        final Object obj = node.getValueAt(2);
        final Boolean display = (Boolean) obj;
        if (display == true) {
            ids.add((String) node.getValueAt(5));
            final int childCount = node.getChildCount();
            for (int count = 0; count < childCount; count++) {
                final MutableTreeTableNode cNode = (MutableTreeTableNode) node
                        .getChildAt(count);
                final Boolean cDisplay = (Boolean) cNode.getValueAt(2);
                if (cDisplay == true) {
                    ids.add((String) cNode.getValueAt(5));
                }
            }
        }
    }

    /**
     * discard
     */
    public void discard() {
        // Removing the listener stops selection events from reaching the coding scheme after the
        // panel is finished.
        fieldsTable.removeTreeSelectionListener(selectionListener);
        if (newFieldPanel != null) {
            newFieldPanel.discard();
        }
    } // discard

    /**
     * getSegment
     */
    public edu.bu.signstream.grepresentation.fields.Segment getSegment() {
        return segment;
    }

}
