/*
 * Builds the Swing form, hosted in a JDialog, that creates a new non-manual coding-scheme field or
 * edits an existing SS3Field. The constructor collects the selectable time ranges, builds the
 * sub-panels and the values table, lays everything out, and when a field is given copies its
 * settings in and locks its input type. Radio-button changes go through itemStateChanged, which
 * adds or removes the value-table widgets and re-packs the dialog. Button clicks go through
 * actionPerformed, which switches on numeric action-command strings. On Done the input is
 * validated, getCreatedOrUpdatedSS3Field writes it into the field, the database coding scheme and
 * every segment's label objects, the result goes to the owning CSFieldPanel or GraphFieldPanel,
 * and discard() detaches the listeners.
 */
package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field.Alignment;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualField;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFreeTextFieldWrapper;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.ButtonPanel;
import edu.bu.signstream.ui.panels.DocumentModelListener;
import edu.bu.signstream.ui.panels.colorChooser.ColorChooser;
import edu.bu.signstream.ui.panels.table.sortable.TableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This panel is the part of the UI shown when a new coding scheme field is added or an existing
 * one is edited; its scheme field information.
 *
 */
@SuppressWarnings("unchecked")
public class AddOrUpdateField extends JPanel implements ActionListener, ItemListener
{
    private final static long serialVersionUID = 1L;

    /**
     * Dialog that hosts this panel; it is re-packed after each input-type change, hidden after a
     * successful Done, and hidden and disposed when Cancel is confirmed with Continue.
     */
    private JDialog parent = null;
    private SignStreamSegmentPanel segmentPanel;
    /**
     * Owning list panel; Done picks its branch by whether this is a CSFieldPanel or not, and any
     * other panel is cast to GraphFieldPanel.
     */
    private JPanel fieldPanel = null;
    /**
     * Segment being edited: the constructor reads the current time range from it, and a newly
     * created field's label object stays visible only in this segment.
     */
    private Segment segment = null;
    /**
     * Passed to every NonManualField built for a new field.
     */
    private PresentationField parentField = null;

    private JLabel fieldNameLbl = new JLabel("Field Name: ");
    private JLabel fieldLabelLbl = new JLabel("Field Label: ");
    private JLabel fieldPrefixLbl = new JLabel("Value Prefix: ");
    private JLabel fieldColorLbl = new JLabel("Field Color: ");
    private JLabel fieldGroupLbl = new JLabel("Field Group: ");
    private JLabel fieldRangeLbl = new JLabel("Field Auto Range: ");
    private JTextField fieldNameTxt = new JTextField(13);
    private JTextField fieldLabelTxt = new JTextField(7);
    private JTextField fieldPrefixTxt = new JTextField(7);
    private ColorChooser fieldColorChooser = new ColorChooser();
    private JButton fieldDefaultColorBtn = new JButton("Default");
    /**
     * The index order here is what getCreatedOrUpdatedSS3Field maps to group strings (0 HEAD, 1
     * FACE, 2 BODY, 3 GRAMMATICAL) and what the constructor's group argument selects.
     */
    private String[] fieldGroups = new String[]{ "Head","Face","Body","Grammatical" };
    private JComboBox<String> fieldGroupCb = new JComboBox<String>(fieldGroups);
    /**
     * Created in the constructor because its entries depend on the loaded media and on the
     * database's graphs.
     */
    private JComboBox<TimeRange> fieldRangeCb;

    /**
     * Text and Graphic form one exclusive group, Free and Menu a second; only the Menu choice
     * shows the values table.
     */
    private JRadioButton inputText = new JRadioButton(" Text ");
    private JRadioButton inputTextFree = new JRadioButton(" Free ");
    private JRadioButton inputTextMenu = new JRadioButton(" Menu ");
    private JRadioButton inputGraphic = new JRadioButton(" Graphic ");
    /**
     * The four alignment buttons carry no text; each sits beside a ValueAlignmentPanel preview of
     * the same alignment.
     */
    private JRadioButton rightAlignment = new JRadioButton("");
    private JRadioButton leftAlignment = new JRadioButton("");
    private JRadioButton centerAlignment = new JRadioButton("");
    private JRadioButton rightNLeftAlignment = new JRadioButton("");

    private JTable valuesTable;
    /**
     * Model with three columns (name, label, id); the JTable views it through a TableSorter, so a
     * view row index and a model row index can differ.
     */
    private DefaultTableModel valuesTableModel = null;
    private JLabel newValueNameLbl = new JLabel("Value Name:");
    private JLabel newValueLabelLbl = new JLabel("Value Label:");
    private JTextField newValueNameTxt = new JTextField(9);
    private JTextField newValueLabelTxt = new JTextField(6);
    private JButton doneBtn = new JButton("Done");
    private JButton cancelBtn = new JButton("Cancel");
    private JButton newValueBtn = new JButton("New Value");
    private JButton deleteValueBtn = new JButton("Delete Value");
    /**
     * Ids of the values the field already had when the editor opened; deleting one of them
     * requires an extra confirmation, while rows added in this session are deleted at once.
     */
    private ArrayList<String> valuesThatCantBeRemoved = new ArrayList<String>();

    /**
     * Passed to setEnabled in the constructor.
     */
    private boolean updateFieldInfo = true;
    /**
     * These constants are turned into action-command strings and parsed back with Integer.parseInt
     * in the two switch statements; 0 to 3 belong to the input-type radio buttons and 4 to 7 to
     * the push buttons.
     */
    private final int INPUT_TEXT = 0;
    private final int INPUT_TEXT_FREE = 1;
    private final int INPUT_TEXT_MENU = 2;
    private final int INPUT_GRAPHIC = 3;
    private final int DONE = 4;
    private final int CANCEL = 5;
    private final int ADD_VALUE = 6;
    private final int REMOVE_VALUE = 7;

    /**
     * Shared by initUI and itemStateChanged, so settings left by one placement carry into the
     * next; each placement sets gridx and gridy and resets gridwidth and gridheight to 1 after
     * wider widgets.
     */
    private GridBagConstraints gbc = new GridBagConstraints();

    private JPanel fieldTypeInputPanel = null;
    private JPanel valueAlignmentPanel = null;
    private JScrollPane valuesTablePane = null;
    /**
     * Gates the value name and label editors in both layout paths that add the values table.
     */
    private boolean showNewValueFields = true;
    private SS3Field field = null;
    /**
     * Field with the same id in the default coding scheme, or null; when present, the group cannot
     * be changed and values that belong to it cannot be deleted.
     */
    private SS3Field defaultField = null;

    /**
     * These listener references are kept only so that discard() can remove exactly the instances
     * that were registered.
     */
    private DocumentModelListener dmListener = null;
    private UpdateValueListener updateNameValueListener = null;
    private UpdateValueListener updateLabelValueListener = null;
    private TableSelectionListener1 tableSelectionListener = null;

    /**
     * group selects the Field Group entry, and 99 means no group, which falls back to Head. field
     * is null when adding and the field to edit otherwise; it is changed in place when Done
     * succeeds.
     */
    public AddOrUpdateField(
    	SignStreamSegmentPanel segmentPanel, Segment segment, int group, SS3Field field, JPanel fieldPanel, JDialog dialog, PresentationField parentField
    )
    {
        this.segmentPanel = segmentPanel;
        this.segment = segment;
        this.field = field;
        this.fieldPanel = fieldPanel;
        this.parent = dialog;
        this.parentField = parentField;

        // The range list is ordered: video range if present, audio range if present, one range per
        // graph in the database, and ABSOLUTE, which is always the last entry.
        ArrayList<TimeRange> ranges = new ArrayList<TimeRange>();
        if(SS3Singleton.getRealVideoTimeRange()!=null) ranges.add(SS3Singleton.getVideoTimeRange());
        if(SS3Singleton.getAudioTimeRange()!=null) ranges.add(SS3Singleton.getAudioTimeRange());
        for(Graph g : segmentPanel.getSS3Database().getGraphs()) ranges.add(g.range());
        ranges.add(TimeRange.ABSOLUTE);
        fieldRangeCb = new JComboBox<>(ranges.toArray(TimeRange[]::new));
        if(field!=null){
            // When editing, the field's label object is looked up under the non-manual root of the
            // edited segment, and the range its wrapper uses now is preselected; that child is
            // expected to exist.
            FieldWrapper wrapper = segment.getRootLabelObject().getNonManuelLabelObject().getChildWithFieldID(field.getId()).getWrapper();
            fieldRangeCb.setSelectedItem(wrapper.timeRange());
        }
        else {
            // For a new field, index 1 is chosen when an audio range exists. Example: with video,
            // audio and two graphs the list is [video, audio, graph1, graph2, ABSOLUTE] and index
            // 1 is the audio range.
            if(SS3Singleton.getAudioTimeRange()!=null) fieldRangeCb.setSelectedIndex(1);
            else fieldRangeCb.setSelectedIndex(0);
        }

        // Applies the application's shared styling to every label, text field, radio button and
        // combo box before layout.
        UserInterfaceUtil.setLabelLNF(fieldNameLbl);
        UserInterfaceUtil.setLabelLNF(fieldLabelLbl);
        UserInterfaceUtil.setLabelLNF(fieldPrefixLbl);
        UserInterfaceUtil.setLabelLNF(fieldColorLbl);
        UserInterfaceUtil.setLabelLNF(fieldGroupLbl);
        UserInterfaceUtil.setLabelLNF(newValueNameLbl);
        UserInterfaceUtil.setLabelLNF(newValueLabelLbl);
        UserInterfaceUtil.setLabelLNF(fieldRangeLbl);
        
        UserInterfaceUtil.setTextFieldLNF(fieldNameTxt);
        UserInterfaceUtil.setTextFieldLNF(fieldLabelTxt);
        UserInterfaceUtil.setTextFieldLNF(fieldPrefixTxt);
        UserInterfaceUtil.setTextFieldLNF(newValueNameTxt);
        UserInterfaceUtil.setTextFieldLNF(newValueLabelTxt);

        UserInterfaceUtil.setRadioBtnLNF(inputText);
        UserInterfaceUtil.setRadioBtnLNF(inputTextFree);
        UserInterfaceUtil.setRadioBtnLNF(inputTextMenu);
        UserInterfaceUtil.setRadioBtnLNF(inputGraphic);
        UserInterfaceUtil.setRadioBtnLNF(rightAlignment);
        UserInterfaceUtil.setRadioBtnLNF(leftAlignment);
        UserInterfaceUtil.setRadioBtnLNF(centerAlignment);
        UserInterfaceUtil.setRadioBtnLNF(rightNLeftAlignment);
        
        UserInterfaceUtil.setComboBoxLNF(fieldGroupCb);
        UserInterfaceUtil.setComboBoxLNF(fieldRangeCb);

        // All four push buttons are given the preferred size of Delete Value so they line up in
        // column 5.
        Dimension btnSize = deleteValueBtn.getPreferredSize();
        doneBtn.setPreferredSize(btnSize);
        cancelBtn.setPreferredSize(btnSize);
        newValueBtn.setPreferredSize(btnSize);
        // Each button's command is the string form of its constant, which actionPerformed parses
        // back to pick a case.
        doneBtn.setActionCommand(Integer.toString(DONE));
        doneBtn.addActionListener(this);
        cancelBtn.setActionCommand(Integer.toString(CANCEL));
        cancelBtn.addActionListener(this);
        newValueBtn.setActionCommand(Integer.toString(ADD_VALUE));
        newValueBtn.addActionListener(this);
        deleteValueBtn.setActionCommand(Integer.toString(REMOVE_VALUE));
        deleteValueBtn.addActionListener(this);
        // Order matters: the alignment panel must exist before createValuesTable, because the
        // table pane takes its preferred size from valueAlignmentPanel.
        fieldTypeInputPanel = createFieldTypeInputPanel();
        valueAlignmentPanel = createValuesAlignmentPanel();
        valuesTablePane = createValuesTable(field);
        // Delete Value and Done start disabled; dmListener is handed both the name field and the
        // Done button and stays attached until discard().
        deleteValueBtn.setEnabled(false);
        doneBtn.setEnabled(false);
        dmListener = new DocumentModelListener(fieldNameTxt,doneBtn);
        fieldNameTxt.getDocument().addDocumentListener(dmListener);
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside -1 to 3
        // here, so callers pass 0 to 3 or 99.
        if (group != 99) fieldGroupCb.setSelectedIndex(group);
        else fieldGroupCb.setSelectedIndex(0);
        SS3CodingScheme defaultCodingScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
        if (field != null)
        {
            // A field that also exists in the default coding scheme keeps its group.
            defaultField = defaultCodingScheme.getField(field.getId());
            if (defaultField != null) fieldGroupCb.setEnabled(false);
        }
        setEnabled(updateFieldInfo);
        // initRadioButtons selects Menu and registers the item listeners, so initUI always lays
        // out the values table; any selection change made after this point runs itemStateChanged,
        // which calls parent.pack().
        initRadioButtons();
        initUI();
        // Center is preselected so one alignment is always selected for a new field, which
        // getCreatedOrUpdatedSS3Field relies on to set one.
        centerAlignment.setSelected(true);
        // Default resets the chooser to SS3Field.defaultColor; this lambda is not removed by
        // discard().
        fieldDefaultColorBtn.addActionListener(e -> fieldColorChooser.setColor(SS3Field.defaultColor));

        // Editing/modifying a coding scheme field as opposed to adding a new one.
        if (field != null)
        {
            // Editing path: the stored name, label, prefix and color are copied into the widgets.
            fieldNameTxt.setText(field.getName());
            fieldLabelTxt.setText(field.getLabel());
            fieldPrefixTxt.setText(field.getPrefix());
            fieldColorChooser.setColor(field.getColor());
            inputText.setSelected(true);
            Alignment alignment = field.getAlignment();
            // Any alignment other than RIGHT, LEFT or CENTER, including null, selects the
            // right-and-left button.
            if (alignment == Alignment.RIGHT) rightAlignment.setSelected(true);
            else
            if (alignment == Alignment.LEFT) leftAlignment.setSelected(true);
            else
            if (alignment == Alignment.CENTER) centerAlignment.setSelected(true);
            else rightNLeftAlignment.setSelected(true);
            ArrayList<SS3FieldValue> values = field.getValuesAsList();
            // A field becomes Menu when its type is NMN or it already has values, and Free
            // otherwise; selecting Free here fires itemStateChanged, which removes the table
            // widgets that initUI just added.
            if ("NMN".equals(field.getType()) || (values.size() > 0)) inputTextMenu.setSelected(true);
            else inputTextFree.setSelected(true);
            // The input type is locked while editing, so an existing field never switches between
            // Free and Menu.
            inputText.setEnabled(false);
            inputTextMenu.setEnabled(false);
            inputTextFree.setEnabled(false);
            inputGraphic.setEnabled(false);
        }
    }

    /**
     * Text and Menu are selected before any item listener is attached, so these selections fire no
     * itemStateChanged; the listeners are added afterwards for later user changes.
     */
    private void initRadioButtons()
    {
        // Graphic input type is disabled.
        inputGraphic.setEnabled(false);
        inputText.setSelected(true);
        inputTextMenu.setSelected(true);

        // Disabling some options.
        if (!inputText.isSelected())
        {
            inputTextFree.setEnabled(false);
            inputTextMenu.setEnabled(false);
        }

        // Three ButtonGroups make the choices exclusive: Text or Graphic, Free or Menu, and one of
        // the four alignments.
        ButtonGroup grp1 = new ButtonGroup();
        ButtonGroup grp2 = new ButtonGroup();
        ButtonGroup grp3 = new ButtonGroup();

        grp1.add(inputText);
        grp1.add(inputGraphic);
        grp2.add(inputTextFree);
        grp2.add(inputTextMenu);
        grp3.add(rightAlignment);
        grp3.add(leftAlignment);
        grp3.add(centerAlignment);
        grp3.add(rightNLeftAlignment);

        // Only the input-type buttons get item listeners; the alignment buttons are read only when
        // the field is built.
        inputText.addItemListener(this);
        inputTextFree.addItemListener(this);
        inputTextMenu.addItemListener(this);
        inputGraphic.addItemListener(this);

        // The command strings are what itemStateChanged parses to choose its case.
        inputText.setActionCommand(Integer.toString(INPUT_TEXT));
        inputTextFree.setActionCommand(Integer.toString(INPUT_TEXT_FREE));
        inputTextMenu.setActionCommand(Integer.toString(INPUT_TEXT_MENU));
        inputGraphic.setActionCommand(Integer.toString(INPUT_TEXT));

        // Editing an existing coding scheme field.
        if (field != null)
        {
            // Same alignment mapping as in the constructor, which sets it again after initUI.
            Alignment alignment = field.getAlignment();
            if (alignment == Alignment.RIGHT) rightAlignment.setSelected(true);
            else
            if (alignment == Alignment.LEFT) leftAlignment.setSelected(true);
            else
                if (alignment == Alignment.CENTER) centerAlignment.setSelected(true);
                else rightNLeftAlignment.setSelected(true);
        }
    }

    /**
     * Lays out the form on a grid: row 0 group and Done, row 1 range, row 2 name and Cancel, row 3
     * label, row 4 prefix, row 5 color and Default, row 6 the input-type and alignment panels side
     * by side; columns 0 to 4 hold the form and column 5 the push buttons.
     */
    private void initUI()
    {
        setLayout(new GridBagLayout());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        add(fieldGroupLbl,gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        add(fieldGroupCb,gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 5;
        add(doneBtn,gbc);

        gbc.gridy = 1;
        gbc.gridx = 0;
        add(fieldRangeLbl,gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        add(fieldRangeCb,gbc);
        gbc.gridwidth = 1;

        gbc.gridy = 2;
        gbc.gridx = 0;
        add(fieldNameLbl,gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        add(fieldNameTxt,gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 5;
        add(cancelBtn,gbc);
        gbc.gridy = 3;
        gbc.gridx = 0;
        add(fieldLabelLbl,gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        add(fieldLabelTxt,gbc);

        gbc.gridwidth = 1;
        gbc.gridy = 4;
        gbc.gridx = 0;
        add(fieldPrefixLbl,gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        add(fieldPrefixTxt,gbc);

        gbc.gridwidth = 1;
        gbc.gridy = 5;
        gbc.gridx = 0;
        add(fieldColorLbl,gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        add(fieldColorChooser,gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 4;
        add(fieldDefaultColorBtn,gbc);
        gbc.gridy = 6;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        add(fieldTypeInputPanel,gbc);
        gbc.gridx = 2;
        gbc.gridwidth = 3;
        add(valueAlignmentPanel,gbc);

        // The table spans columns 0 to 4 from row 10 with a height of 15 rows, New Value sits at
        // row 15 and Delete Value at row 17 in column 5, and the value editors follow at rows 25
        // and 27.
        if (inputTextMenu.isSelected())
        {
            gbc.gridy = 10;
            gbc.gridx = 0;
            gbc.gridwidth = 5;
            gbc.gridheight = 15;
            add(valuesTablePane,gbc);
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.gridy = 15;
            gbc.gridx = 5;
            add(newValueBtn,gbc);
            gbc.gridy = 17;
            add(deleteValueBtn,gbc);
            if (showNewValueFields)
            {
                gbc.gridy = 25;
                gbc.gridx = 0;
                add(newValueNameLbl,gbc);
                gbc.gridx = 1;
                gbc.gridwidth = 4;
                add(newValueNameTxt,gbc);
                gbc.gridwidth = 1;
                gbc.gridy = 27;
                gbc.gridx = 0;
                add(newValueLabelLbl,gbc);
                gbc.gridx = 1;
                gbc.gridwidth = 4;
                add(newValueLabelTxt,gbc);
            }
        }
    }

    /**
     * Returns the raw name text, which can be empty.
     */
    public String getNameTxt()
    {
        return fieldNameTxt.getText();
    }

    /**
     * Runs on both selection and deselection; every case first checks isSelected, so only the
     * newly selected button acts. Example: switching Menu to Free fires a Menu deselect, which
     * does nothing, and a Free select, which removes the seven value widgets.
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        JRadioButton radioButton = (JRadioButton)event.getSource();
        String command = radioButton.getActionCommand();
        switch (Integer.parseInt(command)) {
            case INPUT_TEXT:
                if (inputText.isSelected())
                {
                    inputTextFree.setEnabled(true);
                    inputTextMenu.setEnabled(true);
                }
                break;
            case INPUT_TEXT_FREE:
                if (inputTextFree.isSelected())
                {
                    // Container.remove does nothing for a component that is not a child, so
                    // selecting Free when the table is already gone has no effect.
                    remove(valuesTablePane);
                    remove(newValueBtn);
                    remove(deleteValueBtn);
                    remove(newValueNameLbl);
                    remove(newValueNameTxt);
                    remove(newValueLabelLbl);
                    remove(newValueLabelTxt);
                }
                break;
            case INPUT_TEXT_MENU:
                if (inputTextMenu.isSelected())
                {
                    // Puts the value widgets back at the same grid positions initUI uses, so
                    // switching back to Menu restores the same layout.
                    gbc.gridy = 10;
                    gbc.gridx = 0;
                    gbc.gridwidth = 5;
                    gbc.gridheight = 15;
                    add(valuesTablePane,gbc);
                    gbc.gridwidth = 1;
                    gbc.gridheight = 1;
                    gbc.gridy = 15;
                    gbc.gridx = 5;
                    add(newValueBtn,gbc);
                    gbc.gridy = 17;
                    add(deleteValueBtn,gbc);
                    if (showNewValueFields)
                    {
                        gbc.gridy = 25;
                        gbc.gridx = 0;
                        add(newValueNameLbl,gbc);
                        gbc.gridx = 1;
                        gbc.gridwidth = 4;
                        add(newValueNameTxt,gbc);
                        gbc.gridwidth = 1;
                        gbc.gridy = 27;
                        gbc.gridx = 0;
                        add(newValueLabelLbl,gbc);
                        gbc.gridx = 1;
                        gbc.gridwidth = 4;
                        add(newValueLabelTxt,gbc);
                    }
                }
                break;
            case INPUT_GRAPHIC:
                if (inputGraphic.isSelected())
                {
                    // Choosing Graphic disables the Free and Menu choices.
                    inputTextFree.setEnabled(false);
                    inputTextMenu.setEnabled(false);
                }
                break;
        }
        // Packs the dialog after every event so it grows or shrinks to fit the widgets just added
        // or removed.
        parent.pack();
    }

    /**
     * Builds the titled box of input-type buttons. gridwidth is set several times, but only its
     * value at each add counts; REMAINDER makes every radio button end its row, so the buttons
     * stack vertically.
     */
    private JPanel createFieldTypeInputPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(1,1,1,1);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(inputText,gbc);
        // The struts are added without constraints, so GridBagLayout places them with default
        // constraints.
        int hStrut = 25;
        panel.add(Box.createHorizontalStrut(hStrut));
        panel.add(inputTextFree,gbc);
        panel.add(Box.createHorizontalStrut(hStrut));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(inputTextMenu,gbc);
        gbc.gridwidth = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE; 
        panel.add(inputGraphic,gbc);
        panel.setBorder(new TitledBorder("Field input type"));
        return panel;
    }

    /**
     * Builds four rows, each an alignment radio button, a 10-pixel strut and a ValueAlignmentPanel
     * preview that ends the row; every preview has a fixed preferred size of 120 by 17.
     */
    private JPanel createValuesAlignmentPanel()
    {
        JPanel panel = new JPanel();
        Dimension cellSize = new Dimension(120,17);
        ValueAlignmentPanel rightPanel = new ValueAlignmentPanel(ValueAlignmentPanel.ALGMNT_RIGHT);
        ValueAlignmentPanel leftPanel = new ValueAlignmentPanel(ValueAlignmentPanel.ALGMNT_LEFT);
        ValueAlignmentPanel centerPanel = new ValueAlignmentPanel(ValueAlignmentPanel.ALGMNT_CENTER);
        ValueAlignmentPanel rightNLeftPanel = new ValueAlignmentPanel(ValueAlignmentPanel.ALGMNT_RIGHT_N_LEFT);
        rightPanel.setPreferredSize(cellSize);
        leftPanel.setPreferredSize(cellSize);
        centerPanel.setPreferredSize(cellSize);
        rightNLeftPanel.setPreferredSize(cellSize);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(1,1,1,1);
        panel.add(rightAlignment,gbc);
        panel.add(Box.createHorizontalStrut(10));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(rightPanel,gbc);
        gbc.gridwidth = 1;
        panel.add(leftAlignment,gbc);
        panel.add(Box.createHorizontalStrut(10));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(leftPanel,gbc);
        gbc.gridwidth = 1;
        panel.add(centerAlignment,gbc);
        panel.add(Box.createHorizontalStrut(10));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(centerPanel,gbc);
        gbc.gridwidth = 1;
        panel.add(rightNLeftAlignment,gbc);
        panel.add(Box.createHorizontalStrut(10));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(rightNLeftPanel,gbc);
        panel.setBorder(new TitledBorder("Alignment of values"));
        return panel;
    }

    /**
     * Done runs its checks in order and stops at the first failure, leaving the dialog open;
     * Cancel, New Value and Delete Value act on the dialog or the values table.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();
        switch (Integer.parseInt(command)) {
            case DONE:
                // Only the name text is required here; an empty string fails, while a name of
                // spaces passes this check.
                if(fieldNameTxt.getText().length() == 0)
                {
                    String label = "<HTML>The field's name and/or label has no text.<BR>Please provide some text for it or else<BR>use the Cancel button to exit this editor.</HTML>";
                    SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",label);
                    newValueNameTxt.requestFocus();
                    break;
                }
                // A Menu field needs at least one value row before it can be saved.
                if ((inputTextMenu.isSelected()) && (valuesTableModel.getRowCount() == 0))
                {
                    String label = "<HTML>The field does not have values. Please provide at least<BR>one value or change fields input type to Free Text.</HTML>";
                    SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",label);
                    newValueNameTxt.requestFocus();
                    break;
                }
                if (fieldGroupCb.getSelectedIndex() == 99)
                {
                    String label = "<HTML>The field must belong to a specific group of existing fields.<BR>Please select a group from the dropdown.</HTML>";
                    SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",label);
                    newValueNameTxt.requestFocus();
                    break;
                }

                // The group index is read again inside getCreatedOrUpdatedSS3Field; here it feeds
                // the uniqueness check.
                int groupID = fieldGroupCb.getSelectedIndex();
                String fieldName = fieldNameTxt.getText();
                String fieldLabel = fieldLabelTxt.getText();
                CSFieldPanel csFieldPanel = null;
                GraphFieldPanel graphFieldPanel = null;
                // The branch is chosen by the runtime class of fieldPanel; any panel that is not a
                // CSFieldPanel takes the graph branch.
                if(fieldPanel instanceof CSFieldPanel) csFieldPanel = (CSFieldPanel)fieldPanel;
                else if(fieldPanel instanceof GraphFieldPanel) graphFieldPanel = (GraphFieldPanel)fieldPanel;

                if(csFieldPanel!=null){

                    // Name and label uniqueness within the group is checked only for new fields;
                    // an edited field keeps its identity.
                    if ((field == null) && (!csFieldPanel.isFieldNameAndLabelUnique(fieldName,fieldLabel,groupID)))
                    {
                        StringBuffer nameNotUniqueBfr = new StringBuffer();
                        nameNotUniqueBfr.append("<HTML>The field name and/or label are already in use by<BR>");
                        nameNotUniqueBfr.append("another field. Please change it or use the Cancel <BR>");
                        nameNotUniqueBfr.append("button to exit this editor.</HTML>");
                        SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",nameNotUniqueBfr.toString());
                        fieldNameTxt.requestFocus();
                        break;
                    }

                    // Every row must have a non-blank name and label; isBlank also rejects
                    // whitespace-only text. Then each row is compared with every other row, so
                    // three rows cost six comparisons. Example: rows (a, A) and (b, A) fail at row
                    // 0 against row 1 on the shared label, and row 1 is selected.
                    Vector data = valuesTableModel.getDataVector();
                    int size = data.size();
                    ListSelectionModel selectionModel = valuesTable.getSelectionModel();
                    for (int row=0; row<size; row++)
                    {
                        Vector obj = (Vector)data.get(row);
                        String name = (String)obj.get(0);
                        String label = (String)obj.get(1);

                        if ((name == null) || (name.isBlank()) || (label == null) || (label.isBlank()))
                        {
                            StringBuffer noNameBfr = new StringBuffer();
                            noNameBfr.append("<HTML>An entered value name and/or label has no text. <BR>");
                            noNameBfr.append("Please provide some text for it or delete the value.</HTML>");
                            SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",noNameBfr.toString());
                            selectionModel.setSelectionInterval(row,row);
                            newValueNameTxt.requestFocus();
                            // return exits the handler just as break would, since nothing follows
                            // the switch; the dialog stays open for correction.
                            return;
                        }
                        for (int else_row=0; else_row<size; else_row++)
                        {
                            if (row == else_row) continue;
                            String else_name = (String)valuesTableModel.getValueAt(else_row,0);
                            String else_label = (String)valuesTableModel.getValueAt(else_row,1);
                            if ((else_name.equals(name)) || (else_label.equals(label)))
                            {
                                StringBuffer notUniqueNameOrLabelMsg = new StringBuffer();
                                notUniqueNameOrLabelMsg.append("<HTML>A value name and/or label is already in use <BR>");
                                notUniqueNameOrLabelMsg.append("or duplicated by another value within this field. <BR>");
                                notUniqueNameOrLabelMsg.append("Please change it, delete it or use Cancel button <BR>");
                                notUniqueNameOrLabelMsg.append("to exit this editor. </HTML>");
                                SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",notUniqueNameOrLabelMsg.toString());
                                selectionModel.setSelectionInterval(else_row,else_row);
                                newValueNameTxt.requestFocus();
                                return;
                            }
                        }
                    }
                    // getCreatedOrUpdatedSS3Field already updates the database scheme and the
                    // segments' label objects before addNewField or updateField receives the
                    // result.
                    if (field == null)
                    {
                        csFieldPanel.addNewField(getCreatedOrUpdatedSS3Field(field));
                        parent.setVisible(false);
                    }
                    else
                    {
                        SS3Field updatedField = getCreatedOrUpdatedSS3Field(field);
                        csFieldPanel.updateField(updatedField);
                        parent.setVisible(false);
                    }
                }
                else {
                    // The graph branch checks only name uniqueness for new fields; it does not run
                    // the per-value checks.
                    if(field == null && !graphFieldPanel.isFieldNameAndLabelUnique(fieldName,fieldLabel,groupID)){
                        StringBuffer nameNotUniqueBfr = new StringBuffer();
                        nameNotUniqueBfr.append("<HTML>The field name and/or label are already in use by<BR>");
                        nameNotUniqueBfr.append("another field. Please change it or use the Cancel <BR>");
                        nameNotUniqueBfr.append("button to exit this editor.</HTML>");
                        SS3Singleton.getSignStreamApplication().confirmationDialog("Warning",nameNotUniqueBfr.toString());
                        fieldNameTxt.requestFocus();
                        break;
                    }
                    if (field == null)
                    {
                        graphFieldPanel.addNewField(getCreatedOrUpdatedSS3Field(field));
                        parent.setVisible(false);
                    }
                    else
                    {
                        SS3Field updatedField = getCreatedOrUpdatedSS3Field(field);
                        graphFieldPanel.updateField(updatedField);
                        parent.setVisible(false);
                    }
                }
                // Reached only after a successful save; the dialog is hidden, not disposed, and
                // this panel's listeners and children are released.
                discard();
                break;
            // Cancel asks for confirmation in a modal dialog; setVisible(true) blocks until one of
            // its two buttons disposes it.
            case CANCEL:
                StringBuffer cancelBfr = new StringBuffer();
                cancelBfr.append("<HTML>If proceeded, all entered data will be lost. <BR><BR>");
                cancelBfr.append("Are you sure you want to continue?</HTML>");
                final JDialog dialog = new JDialog(parent, "Save Resource", true);
                final JButton cancelBtn = new JButton("Cancel");
                final JButton continueBtn = new JButton("Continue");
                continueBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Both handlers strip every listener from both buttons before disposing,
                        // so neither button keeps a reference to the other handler.
                        ActionListener al[] = cancelBtn.getActionListeners();
                        for (int i=0; i<al.length; i++) cancelBtn.removeActionListener(al[i]);
                        ActionListener cl[] = continueBtn.getActionListeners();
                        for (int j=0; j<cl.length; j++) continueBtn.removeActionListener(cl[j]);
                        dialog.dispose();
                        // Continue closes the confirmation dialog and the editor dialog and
                        // detaches this panel; nothing entered is saved.
                        parent.setVisible(false);
                        parent.dispose();
                        discard();
                    }
                });
                cancelBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        ActionListener al[] = cancelBtn.getActionListeners();
                        for (int i=0; i<al.length; i++) cancelBtn.removeActionListener(al[i]);
                        ActionListener cl[] = continueBtn.getActionListeners();
                        for (int j=0; j<cl.length; j++) continueBtn.removeActionListener(cl[j]);
                        dialog.dispose();
                    }
                });
                ButtonPanel buttonPanel = new ButtonPanel();
                buttonPanel.add(cancelBtn);
                buttonPanel.add(continueBtn);
                JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());
                JLabel messageLbl = new JLabel(cancelBfr.toString());
                panel.add(messageLbl,BorderLayout.CENTER);
                panel.add(buttonPanel,BorderLayout.SOUTH);
                panel.add(new JLabel("  "),BorderLayout.WEST);
                // The message panel is padded by 10 pixels in width and 40 in height. Example: a
                // preferred size of 300 by 60 becomes 310 by 100.
                Dimension prefSize = panel.getPreferredSize();
                Dimension paddedSize = new Dimension(prefSize.width + 10, prefSize.height + 40);
                panel.setPreferredSize(paddedSize);
                Container contentPane = dialog.getContentPane();
                contentPane.setLayout(new BorderLayout(40,40));
                contentPane.add(panel,BorderLayout.CENTER);
                // The confirmation dialog always opens at screen position 150,150, not relative to
                // the editor.
                dialog.setLocation(new java.awt.Point(150,150));
                dialog.pack();
                dialog.setVisible(true);
                break;
            // A new row has an empty name and label and a fresh unique number, as a string, in the
            // hidden id column; that id later becomes the SS3FieldValue id. It is not added to
            // valuesThatCantBeRemoved, so it can be deleted without confirmation.
            case ADD_VALUE:
                Object newRow[] = new Object[3];
                newRow[0] = "";
                newRow[1] = "";
                newRow[2] = Util.getUniqueNumber()+"";
                valuesTableModel.addRow(newRow);
                ListSelectionModel selectionModel = valuesTable.getSelectionModel();
                // Selects the last row, where the empty row was appended, so the value editors
                // work on it.
                selectionModel.setSelectionInterval(valuesTableModel.getRowCount()-1,valuesTableModel.getRowCount()-1);
                deleteValueBtn.setEnabled(true);
                newValueNameTxt.setText("");
                newValueLabelTxt.setText("");
                newValueNameTxt.requestFocus();
                // JScrollBar clamps a value above its maximum, so this scrolls to the bottom;
                // setRowVisible then scrolls the new row into view.
                valuesTablePane.getVerticalScrollBar().revalidate();
                valuesTablePane.getVerticalScrollBar().setValue(valuesTablePane.getVerticalScrollBar().getMaximum()+10);
                setRowVisible(valuesTableModel.getRowCount()-1);
                break;
            case REMOVE_VALUE:
                // After a deletion the row above is selected, or row 0 when the first row was
                // deleted. Example: deleting view row 3 selects row 2, and deleting row 0 selects
                // the row that moves up into place 0.
                final int row = valuesTable.getSelectedRow();
                final int selectRow = row > 0 ? row-1 : row;
                // The selected view row is mapped through the TableSorter to a model row, because
                // the id and the removal both use the model.
                final int modelRow = ((TableSorter) valuesTable.getModel()).modelIndex(row);
                final String valueID = (String) valuesTableModel.getValueAt(modelRow,2);
                // Values the default coding scheme defines for this field cannot be deleted; an
                // OK-only warning is shown, and in a headless environment only a blank line is
                // printed.
                SS3FieldValue defaultFieldValue = defaultField != null ? defaultField.getFieldValue(valueID) : null;
                if (defaultFieldValue != null)
                {
                    final String warningDialogText = "You cannot delete default field values.";
                    final String warningTitleText = "Delete Field VALUE";
                    final int optionType = JOptionPane.YES_NO_OPTION;
                    final int messageType = JOptionPane.WARNING_MESSAGE;
                    final String options[] = {"OK"};
                    try {
                        JOptionPane.showOptionDialog(
                                this, warningDialogText, warningTitleText, optionType, messageType, null, options, options[0]
                        );
                    } catch (HeadlessException he) {
                        System.out.println("");
                    }
                    return;
                }
                // Values the field had when the editor opened need an explicit Continue before
                // they are removed.
                if (valuesThatCantBeRemoved.contains(valueID))
                {
                    StringBuffer removeBfr = new StringBuffer();
                    removeBfr.append("<HTML>Before a value specification is deleted, all instances where this <BR>");
                    removeBfr.append("value has been coded should be located and deleted or recoded <BR>");
                    removeBfr.append("from the fields defined by this field specification in all <BR>");
                    removeBfr.append("databases/utterances manually by a user. <BR><BR>");
                    removeBfr.append("(Note that after you have exit the main field specifications editor, <BR>");
                    removeBfr.append("any changes that you have made are not undoable) <BR><BR>");
                    removeBfr.append("Are you sure you want to continue?</HTML>");
                    final JDialog dialog1 = new JDialog(parent, "Delete Resource", true);
                    final JButton cancelBtn1 = new JButton("Cancel");
                    final JButton continueBtn1 = new JButton("Continue");
                    continueBtn1.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Runs only on Continue and uses modelRow and selectRow captured when
                            // Delete was pressed.
                            valuesTableModel.removeRow(modelRow);
                            if (valuesTable.getRowCount() > selectRow)
                            {
                                valuesTable.setRowSelectionInterval(selectRow,selectRow);
                                setRowVisible(selectRow);
                            }
                            // When the last row goes, this path also disables the two value
                            // editors, while the direct path below only clears them.
                            if (valuesTable.getRowCount() < 1)
                            {
                                deleteValueBtn.setEnabled(false);
                                newValueNameTxt.setText("");
                                newValueNameTxt.setEnabled(false);
                                newValueLabelTxt.setText("");
                                newValueLabelTxt.setEnabled(false);
                            }
                            ActionListener al[] = cancelBtn1.getActionListeners();
                            for (int i=0; i<al.length; i++) cancelBtn1.removeActionListener(al[i]);
                            ActionListener cl[] = continueBtn1.getActionListeners();
                            for (int j=0; j<cl.length; j++) continueBtn1.removeActionListener(cl[j]);
                            dialog1.dispose();
                        }
                    });
                    cancelBtn1.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            ActionListener al[] = cancelBtn1.getActionListeners();
                            for (int i=0; i<al.length; i++) cancelBtn1.removeActionListener(al[i]);
                            ActionListener cl[] = continueBtn1.getActionListeners();
                            for (int j=0; j<cl.length; j++) continueBtn1.removeActionListener(cl[j]);
                            dialog1.dispose();
                        }
                    });
                    ButtonPanel buttonPanel1 = new ButtonPanel();
                    buttonPanel1.add(cancelBtn1);
                    buttonPanel1.add(continueBtn1);
                    JPanel panel1 = new JPanel();
                    panel1.setLayout(new BorderLayout());
                    JLabel label2 = new JLabel(removeBfr.toString());
                    panel1.add(label2,BorderLayout.CENTER);
                    panel1.add(buttonPanel1,BorderLayout.SOUTH);
                    panel1.add(new JLabel("  "),BorderLayout.WEST);
                    Dimension d1 = panel1.getPreferredSize();
                    Dimension nD1 = new Dimension(d1.width+10,d1.height+40);
                    panel1.setPreferredSize(nD1);
                    Container contentPane1 = dialog1.getContentPane();
                    contentPane1.setLayout(new BorderLayout(40,40));
                    contentPane1.add(panel1,BorderLayout.CENTER);
                    dialog1.setLocation(new java.awt.Point(150,150));
                    dialog1.pack();
                    dialog1.setVisible(true);
                    // The dialog is modal, so this break is reached only after the user has
                    // answered.
                    break;
                }
                else
                {
                    // Rows added in this session are removed at once, with the same reselection as
                    // the confirmed path.
                    valuesTableModel.removeRow(modelRow);
                    if (valuesTable.getRowCount() > selectRow)
                    {
                        valuesTable.setRowSelectionInterval(selectRow,selectRow);
                        setRowVisible(selectRow);
                    }
                    if (valuesTable.getRowCount() < 1)
                    {
                        deleteValueBtn.setEnabled(false);
                        newValueNameTxt.setText("");
                        newValueLabelTxt.setText("");
                    }
                    break;
                }
        }
    }

    /**
     * Scrolls the table's viewport so that the column-0 cell of the given view row, including cell
     * spacing, is visible.
     */
    private void setRowVisible(int row)
    {
        Rectangle rect = valuesTable.getCellRect(row,0,true);
        valuesTable.scrollRectToVisible(rect);
    }

    /**
     * Copies the form into csField, creating one with a fresh unique id when null, and changes the
     * given object in place otherwise. It also changes the database coding scheme and the
     * segments' label objects, so it runs only after Done's validation has passed.
     */
    private SS3Field getCreatedOrUpdatedSS3Field(SS3Field csField) {
        boolean newField = false;
        if (csField == null) {
            newField = true;
            csField = new SS3Field();
            csField.setId(Util.getUniqueNumber());
        }
        boolean textFreeSelected = inputTextFree.isSelected();
        boolean textMenuSelected = inputTextMenu.isSelected();
        boolean rAlgnmnt = rightAlignment.isSelected();
        boolean lAlgnmnt = leftAlignment.isSelected();
        boolean cAlgnmnt = centerAlignment.isSelected();
        boolean rlAlgnmnt = rightNLeftAlignment.isSelected();

        // The group id is captured before it is overwritten so an edit can tell whether the field
        // moved to another group.
        int origFieldGroupID = csField.getGroupID();

        csField.setGroupID(fieldGroupCb.getSelectedIndex());
        csField.setName(fieldNameTxt.getText());
        csField.setLabel(fieldLabelTxt.getText());
        csField.setPrefix(fieldPrefixTxt.getText());
        csField.setColor(fieldColorChooser.getColor());
        int groupIndex = fieldGroupCb.getSelectedIndex();
        // The index follows the fieldGroups order; an index outside 0 to 3 leaves the group string
        // unchanged.
        switch (groupIndex) {
            case 0:
                csField.setGroup("HEAD");
                break;
            case 1:
                csField.setGroup("FACE");
                break;
            case 2:
                csField.setGroup("BODY");
                break;
            case 3:
                csField.setGroup("GRAMMATICAL");
                break;
        }
        // Free and Menu share a ButtonGroup, so at most one type is set. For Menu, all stored
        // values are replaced by the model's rows in model order, not in the sorted view order.
        if (textFreeSelected) csField.setType("NMNFRT");
        if (textMenuSelected) {
            csField.setType("NMN");

            Vector data = valuesTableModel.getDataVector();

            csField.removeAllValues();
            for (int i = 0; i < data.size(); i++)
            {
                Vector valueRow = (Vector) data.get(i);
                SS3FieldValue fValue = new SS3FieldValue();

                // Model columns: 0 name, 1 label, 2 id.
                fValue.setId((String) valueRow.get(2));
                fValue.setName((String) valueRow.get(0));
                fValue.setLabel((String) valueRow.get(1));
                csField.addValue(fValue);
            }
        }
        // The alignment buttons share a ButtonGroup, so only one of these assignments applies.
        if (rAlgnmnt) csField.setAlignment(Alignment.RIGHT);
        if (lAlgnmnt) csField.setAlignment(Alignment.LEFT);
        if (cAlgnmnt) csField.setAlignment(Alignment.CENTER);
        if (rlAlgnmnt) csField.setAlignment(Alignment.RIGHT_LEFT);
        TimeRange timeRange = (TimeRange)fieldRangeCb.getSelectedItem();

        // Processing a new field based on user's input from the panel.
        if (newField) {
            // New field: it is registered with the database's coding scheme via addFieldAndOrder,
            // a track with the field's id is created, and every segment receives a NonManualField,
            // a wrapper and a label object for it.
            SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();
            dbScheme.addFieldAndOrder(csField);
            SS3Track track = new SS3Track();
            track.setId(csField.getId());
            for (Segment segment : segmentPanel.getSegments())
            {
                NonManualField nmField = new NonManualField(track,segmentPanel, parentField);
                nmField.setName(csField.getLabelOrName());
                nmField.setColor(csField.getColor());
                NonManualFieldWrapper nmWrapper;
                // NMNFRT fields get the free-text wrapper; any other type gets the plain wrapper;
                // both use the selected time range.
                if (csField.getType().equals("NMNFRT"))
                {
                    nmWrapper = new NonManualFreeTextFieldWrapper(nmField,segmentPanel,timeRange);
                }
                else
                {
                    nmWrapper = new NonManualFieldWrapper(nmField,segmentPanel,timeRange);
                }
                // Inside this loop, parent is a local LabelObject that hides the dialog field of
                // the same name.
                LabelObject parent = segment.getRootLabelObject().getNonManuelLabelObject();
                LabelObject lObj = new LabelObject(parent, csField.getId(), csField.getLabelOrName());
                lObj.setWrapper(nmWrapper);
                lObj.setPermanentlyVisibleAcrossSegmentTier(true);
                parent.addChild(lObj);
                // Only the segment being edited shows the new row; in every other segment both the
                // label object and its wrapper start hidden.
                if (!segment.equals(this.segment))
                {
                    lObj.setVisible(false);
                    lObj.getWrapper().setVisible(false);
                }
            }
        }
        // User updated an existing field.
        else {
            // Existing field: in every segment, each label object with this field id gets the new
            // label or name, color and time range; type and values are not changed here.
            for (Segment segment : segmentPanel.getSegments()) {
                ArrayList<LabelObject> labelObjs = segment.getRootLabelObject().getNonManuelLabelObject().getChildrenAsList();
                for (LabelObject labelObj: labelObjs) {
                    if (labelObj.getFieldID().equals(csField.getId()))
                    {
                        labelObj.setLabel(csField.getLabelOrName());
                        labelObj.getWrapper().getField().setName(csField.getLabelOrName());
                        labelObj.getWrapper().getField().setColor(csField.getColor());
                        labelObj.getWrapper().setTimeRange(timeRange);
                    }
                }
            }
            SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();
            // When the group changed, the field is removed and re-added with addFieldAndOrder so
            // its position follows the new group; otherwise it is passed to addField without that
            // reordering.
            if (origFieldGroupID != csField.getGroupID()) {
                dbScheme.removeField(csField);
                dbScheme.addFieldAndOrder(csField);
            }
            else {
                dbScheme.addField(csField);
            }
        }
        return csField;
	}

	/**
	 * Fills the table model with one row of name, label and id per existing value and records each
	 * id as needing confirmation to delete. The table views the model through a TableSorter with
	 * single selection, and the returned scroll pane is what the layout code adds and removes.
	 */
	private JScrollPane createValuesTable(SS3Field csField)
	{
        ArrayList<Object[]> valueList = new ArrayList<Object[]>();
        if (csField != null)
        {
            ArrayList<SS3FieldValue> values = csField.getValuesAsList();
            for (int i=0; i<values.size(); i++)
            {
                SS3FieldValue csValue = values.get(i);
                Object value[] = new Object[3];
                value[0] = csValue.getName();
                value[1] = csValue.getLabel();
                value[2] = csValue.getId();
                valueList.add(value);
                valuesThatCantBeRemoved.add(csValue.getId());
            }
        }
        Object valueData[][] = new Object[valueList.size()][];
        for (int j=0; j<valueList.size(); j++) valueData[j] = valueList.get(j);
        Object valuesColumnNames[] = {"Value Names","Value Labels",""};
        valuesTableModel = new DefaultTableModel(valueData,valuesColumnNames);
        TableSorter sorter = new TableSorter(valuesTableModel);
        valuesTable = new JTable(sorter);

        // The value-editor listeners are created only when null, so the same instances are
        // registered here and removed in discard(); the column argument, 0 for name and 1 for
        // label, is the model column each one writes to.
        if (updateNameValueListener == null) {
            updateNameValueListener = new UpdateValueListener(newValueNameTxt, valuesTable, valuesTableModel, 0, deleteValueBtn);
        }
        newValueNameTxt.getDocument().addDocumentListener(updateNameValueListener);
        // Both value editors start disabled.
        newValueNameTxt.setEnabled(false);

        if (updateLabelValueListener == null) {
            updateLabelValueListener = new UpdateValueListener(newValueLabelTxt, valuesTable, valuesTableModel, 1, deleteValueBtn);
        }
        newValueLabelTxt.getDocument().addDocumentListener(updateLabelValueListener);
        newValueLabelTxt.setEnabled(false);

        sorter.setTableHeader(valuesTable.getTableHeader());
        valuesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The selection listener receives both value editors and the Delete Value button.
        tableSelectionListener = new TableSelectionListener1(valuesTable, newValueNameTxt, newValueLabelTxt, deleteValueBtn);
        valuesTable.getSelectionModel().addListSelectionListener(tableSelectionListener);
        // The id column is removed from the view but kept in the model; with automatic column
        // creation off, a model structure change does not rebuild the columns and bring the id
        // column back.
        valuesTable.getColumnModel().removeColumn(valuesTable.getColumnModel().getColumn(2));
        valuesTable.setAutoCreateColumnsFromModel(false);
        JScrollPane valuesTablePane = new JScrollPane(valuesTable);
        valuesTablePane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // The table pane is 5 pixels narrower than the alignment panel and equally tall, so it
        // depends on valueAlignmentPanel having been built.
        valuesTablePane.setPreferredSize(new Dimension(valueAlignmentPanel.getPreferredSize().width-5,valueAlignmentPanel.getPreferredSize().height));
        return valuesTablePane;
	}

	/**
	 * Returns the larger of the fixed header width and the widest cell plus padding. Example:
	 * widest cell 90 gives 100, which beats 75; widest cell 50 gives 60, so 75 is returned.
	 */
	public int getPreferredWidthForColumn(final TableColumn col)
	{
        int hw = columnHeaderWidth(col);
        int cw = widestCellInColumn(col);
        return hw > cw ? hw : cw;
	}

	/**
	 * Every column reports a fixed header width of 75 pixels.
	 */
	private int columnHeaderWidth(final TableColumn col)
	{
        return 75;
	}

	/**
	 * Renders each row's value in the column with its renderer, keeps the largest preferred width
	 * and adds 10 pixels; an empty table gives 10.
	 */
	private int widestCellInColumn(final TableColumn col)
	{
        int c = col.getModelIndex();
        int width = 0;
        int maxw = 0;
        for (int r = 0; r < valuesTable.getRowCount(); r++)
        {
            TableCellRenderer renderer = valuesTable.getCellRenderer(r,c);
            Component comp = renderer.getTableCellRendererComponent(valuesTable,valuesTable.getValueAt(r,c),false,false,r,c);
            width = comp.getPreferredSize().width;
            maxw = width > maxw ? width : maxw;
        }
        return maxw + 10;
	}

	/**
	 * Removes every listener this panel registered on its own widgets and table, then removes all
	 * child components, so the panel cannot be used again afterwards.
	 */
	public void discard()
	{
		doneBtn.removeActionListener(this);
		cancelBtn.removeActionListener(this);
		newValueBtn.removeActionListener(this);
		deleteValueBtn.removeActionListener(this);
		newValueNameTxt.getDocument().removeDocumentListener(updateNameValueListener);
		newValueLabelTxt.getDocument().removeDocumentListener(updateLabelValueListener);
        valuesTable.getSelectionModel().removeListSelectionListener(tableSelectionListener);
		fieldNameTxt.getDocument().removeDocumentListener(dmListener);
		inputText.removeItemListener(this);
		inputTextFree.removeItemListener(this);
		inputTextMenu.removeItemListener(this);
		inputGraphic.removeItemListener(this);
		removeAll();
	}
}
