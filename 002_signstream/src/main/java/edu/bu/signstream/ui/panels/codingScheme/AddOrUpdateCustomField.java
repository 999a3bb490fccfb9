/*
 * Panel that creates a custom field or edits an existing one, shown inside the JDialog it is
 * given. The constructor builds the time-range choices from the singleton and the database, and
 * preselects a range and a group. For an existing field it also fills in and locks the inputs.
 * Done checks a new field's name and label, then getCreatedOrUpdatedSS3Field writes the field into
 * the database's coding scheme and into the custom label objects of every segment before the
 * result goes to the CSFieldPanel. Done and Cancel both hide the dialog and call discard, which
 * leaves the panel unusable.
 */
package edu.bu.signstream.ui.panels.codingScheme;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Constants;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.FieldsFactory;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.panels.DocumentModelListener;
import edu.bu.signstream.ui.panels.colorChooser.ColorChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The editor of a default (custom) field: its group (Speech or Generic), name, label, value
 * prefix, colour, kind (intervals or points) and time range. Values of these fields are added
 * while annotating, so the editor has no values table.
 */
public class AddOrUpdateCustomField extends JPanel implements ActionListener
{
    private final static long serialVersionUID = 1L;

    /**
     * Hidden, not disposed, when Done or Cancel finishes.
     */
    private JDialog parent = null;
    private SignStreamSegmentPanel segmentPanel;
    private CSFieldPanel csFieldPanel;
    /**
     * The segment being edited: a new field is visible only here, and an existing field's current
     * range is read from here.
     */
    private Segment segment = null;
    /**
     * Handed to the FieldsFactory for each wrapper created for a new field.
     */
    private PresentationField parentField = null;
    /**
     * Null while adding; otherwise the field being edited, which is changed in place.
     */
    private SS3Field field = null;

    private JLabel fieldGroupLbl = new JLabel("Field Group: ");
    private JLabel fieldNameLbl = new JLabel("Field Name: ");
    private JLabel fieldLabelLbl = new JLabel("Field Label: ");
    private JLabel fieldPrefixLbl = new JLabel("Value Prefix: ");
    private JLabel fieldColorLbl = new JLabel("Field Color: ");
    private JLabel fieldRangeLbl = new JLabel("Field Auto Range: ");
    private JTextField fieldNameTxt = new JTextField(13);
    private JTextField fieldLabelTxt = new JTextField(7);
    private JTextField fieldPrefixTxt = new JTextField(7);
    private ColorChooser fieldColorChooser = new ColorChooser();
    private JButton fieldDefaultColorBtn = new JButton("Default");
    // The order follows the custom groups of the field panel: Speech is group 0, Generic group 1.
    private String[] fieldGroups = new String[]{ Constants.SPEECH_GROUP_NAME, Constants.GENERIC_GROUP_NAME };
    private JComboBox<String> fieldGroupCb = new JComboBox<String>(fieldGroups);
    /**
     * Built in the constructor, because its choices depend on the media and graphs loaded at that
     * moment.
     */
    private JComboBox<TimeRange> fieldRangeCb;
    private JRadioButton intervalType = new JRadioButton(" Intervals ");
    private JRadioButton pointType = new JRadioButton(" Points ");
    private JButton doneBtn = new JButton("Done");
    private JButton cancelBtn = new JButton("Cancel");

    /**
     * Kept so that discard can take it off the name field's document.
     */
    private DocumentModelListener dmListener = null;

    /**
     * Action commands of Done and Cancel, written as strings and parsed back in actionPerformed;
     * as final fields with constant values they can serve as case labels.
     */
    private final int DONE = 0;
    private final int CANCEL = 1;

    /**
     * A null field means a new field is added. group is the index of Speech or Generic, or
     * CSFieldPanel.BAD_GROUP_NUMBER for none, which selects Speech.
     */
    public AddOrUpdateCustomField(
        SignStreamSegmentPanel segmentPanel, Segment segment, int group, SS3Field field, CSFieldPanel csFieldPanel, JDialog dialog, PresentationField parentField
    )
    {
        this.segmentPanel = segmentPanel;
        this.segment = segment;
        this.field = field;
        this.csFieldPanel = csFieldPanel;
        this.parent = dialog;
        this.parentField = parentField;

        // Custom fields are annotated against the audio when there is audio, as when they are
        // loaded; graphs and the absolute range can be chosen as well.
        ArrayList<TimeRange> ranges = new ArrayList<TimeRange>();
        // The video range is offered only when a real video range exists; the choices run video,
        // audio, each graph's range, then ABSOLUTE.
        if (SS3Singleton.getRealVideoTimeRange() != null) ranges.add(SS3Singleton.getVideoTimeRange());
        if (SS3Singleton.getAudioTimeRange() != null) ranges.add(SS3Singleton.getAudioTimeRange());
        for (Graph g : segmentPanel.getSS3Database().getGraphs()) ranges.add(g.range());
        ranges.add(TimeRange.ABSOLUTE);
        fieldRangeCb = new JComboBox<>(ranges.toArray(TimeRange[]::new));
        if (field != null) {
            // An existing field needs a label object in the edited segment for this lookup. On
            // this uneditable combo, setSelectedItem changes nothing when the wrapper's range
            // equals none of the choices, and the first choice then stays selected.
            FieldWrapper wrapper = segment.getRootLabelObject().getCustomLabelObject().getChildWithFieldID(field.getId()).getWrapper();
            fieldRangeCb.setSelectedItem(wrapper.timeRange());
        } else if (SS3Singleton.getAudioTimeRange() != null) {
            fieldRangeCb.setSelectedItem(SS3Singleton.getAudioTimeRange());
        }

        UserInterfaceUtil.setLabelLNF(fieldGroupLbl);
        UserInterfaceUtil.setLabelLNF(fieldNameLbl);
        UserInterfaceUtil.setLabelLNF(fieldLabelLbl);
        UserInterfaceUtil.setLabelLNF(fieldPrefixLbl);
        UserInterfaceUtil.setLabelLNF(fieldColorLbl);
        UserInterfaceUtil.setLabelLNF(fieldRangeLbl);
        UserInterfaceUtil.setTextFieldLNF(fieldNameTxt);
        UserInterfaceUtil.setTextFieldLNF(fieldLabelTxt);
        UserInterfaceUtil.setTextFieldLNF(fieldPrefixTxt);
        UserInterfaceUtil.setRadioBtnLNF(intervalType);
        UserInterfaceUtil.setRadioBtnLNF(pointType);
        UserInterfaceUtil.setComboBoxLNF(fieldGroupCb);
        UserInterfaceUtil.setComboBoxLNF(fieldRangeCb);

        // Done and Cancel take the Default button's preferred size so that the three buttons
        // match.
        Dimension btnSize = fieldDefaultColorBtn.getPreferredSize();
        doneBtn.setPreferredSize(btnSize);
        cancelBtn.setPreferredSize(btnSize);
        doneBtn.setActionCommand(Integer.toString(DONE));
        doneBtn.addActionListener(this);
        cancelBtn.setActionCommand(Integer.toString(CANCEL));
        cancelBtn.addActionListener(this);
        fieldDefaultColorBtn.addActionListener(e -> fieldColorChooser.setColor(SS3Field.defaultColor));

        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(intervalType);
        typeGroup.add(pointType);
        intervalType.setSelected(true);

        // Done starts disabled; its later state is left to the listener registered on the name
        // field's document.
        doneBtn.setEnabled(false);
        dmListener = new DocumentModelListener(fieldNameTxt, doneBtn);
        fieldNameTxt.getDocument().addDocumentListener(dmListener);

        // Only indexes 0 and 1 are taken; any other value, negative ones included, falls back to
        // 0.
        if (group >= 0 && group < fieldGroups.length) fieldGroupCb.setSelectedIndex(group);
        else fieldGroupCb.setSelectedIndex(0);

        initUI();

        if (field != null)
        {
            fieldNameTxt.setText(field.getName());
            fieldLabelTxt.setText(field.getLabel());
            fieldPrefixTxt.setText(field.getPrefix());
            fieldColorChooser.setColor(field.getColor());
            // Any type other than the custom point type leaves Intervals selected.
            if (Constants.TYPE_CUSTOM_POINT.equals(field.getType())) pointType.setSelected(true);
            // The kind of an existing field is fixed, since its annotations are of that kind.
            intervalType.setEnabled(false);
            pointType.setEnabled(false);
            // Fields of the default coding scheme keep their group.
            SS3CodingScheme defaultCodingScheme = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
            // A field counts as default when the default coding scheme has a field with its ID;
            // fields found only in the database's scheme can still change group.
            if (defaultCodingScheme.getField(field.getId()) != null) fieldGroupCb.setEnabled(false);
        }
    }

    private void initUI()
    {
        // Column 0 holds the labels and columns 1 to 3 the inputs; column 5 holds Done and Cancel
        // in the first two rows, and column 4 stays empty.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridy = 0;
        gbc.gridx = 0;
        add(fieldGroupLbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        add(fieldGroupCb, gbc);
        // One constraints object serves every component, so gridwidth is reset to 1 after each
        // wide one; GridBagLayout copies the constraints on add, so later changes leave components
        // already added where they are.
        gbc.gridwidth = 1;
        gbc.gridx = 5;
        add(doneBtn, gbc);

        gbc.gridy = 1;
        gbc.gridx = 0;
        add(fieldNameLbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        add(fieldNameTxt, gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 5;
        add(cancelBtn, gbc);

        gbc.gridy = 2;
        gbc.gridx = 0;
        add(fieldLabelLbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        add(fieldLabelTxt, gbc);
        gbc.gridwidth = 1;

        gbc.gridy = 3;
        gbc.gridx = 0;
        add(fieldPrefixLbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        add(fieldPrefixTxt, gbc);
        gbc.gridwidth = 1;

        gbc.gridy = 4;
        gbc.gridx = 0;
        add(fieldColorLbl, gbc);
        gbc.gridx = 1;
        // The colour chooser spans two columns to leave column 3 for the Default button.
        gbc.gridwidth = 2;
        add(fieldColorChooser, gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 3;
        add(fieldDefaultColorBtn, gbc);

        gbc.gridy = 5;
        gbc.gridx = 0;
        add(fieldRangeLbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        add(fieldRangeCb, gbc);
        gbc.gridwidth = 1;

        JPanel typePanel = new JPanel();
        typePanel.add(intervalType);
        typePanel.add(pointType);
        typePanel.setBorder(new TitledBorder("Field annotates"));
        gbc.gridy = 6;
        gbc.gridx = 0;
        gbc.gridwidth = 4;
        add(typePanel, gbc);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // The command string is the DONE or CANCEL number set on the button in the constructor.
        switch (Integer.parseInt(ae.getActionCommand())) {
            case DONE:
                String fieldName = fieldNameTxt.getText();
                String fieldLabel = fieldLabelTxt.getText();
                int groupID = fieldGroupCb.getSelectedIndex();
                // As for nonmanual fields, only a new field must differ in name and label from
                // the fields of its group.
                if (field == null && !csFieldPanel.isCustomFieldNameAndLabelUnique(fieldName, fieldLabel, groupID))
                {
                    // The warning is shown through the application's confirmation dialog.
                    StringBuffer nameNotUniqueBfr = new StringBuffer();
                    nameNotUniqueBfr.append("<HTML>The field name and/or label are already in use by<BR>");
                    nameNotUniqueBfr.append("another field. Please change it or use the Cancel <BR>");
                    nameNotUniqueBfr.append("button to exit this editor.</HTML>");
                    SS3Singleton.getSignStreamApplication().confirmationDialog("Warning", nameNotUniqueBfr.toString());
                    // The dialog stays open with the entered text, and focus goes back to the
                    // name.
                    fieldNameTxt.requestFocus();
                    break;
                }
                // getCreatedOrUpdatedSS3Field runs as the argument, so the scheme and the segment
                // label objects are already updated when CSFieldPanel is called.
                if (field == null)
                {
                    csFieldPanel.addNewCustomField(getCreatedOrUpdatedSS3Field(null));
                }
                else
                {
                    csFieldPanel.updateCustomField(getCreatedOrUpdatedSS3Field(field));
                }
                // The dialog is hidden before discard, so the emptied panel is never shown.
                parent.setVisible(false);
                discard();
                break;
            case CANCEL:
                parent.setVisible(false);
                discard();
                break;
        }
    }

    private SS3Field getCreatedOrUpdatedSS3Field(SS3Field csField)
    {
        // A null csField means a fresh SS3Field is made; an existing field is the object passed
        // in, changed in place and returned.
        boolean newField = (csField == null);
        if (newField)
        {
            csField = new SS3Field();
            // The ID from Util.getUniqueNumber keys the track and the label objects in every
            // segment. The kind is set only here, which matches the radio buttons locked while
            // editing.
            csField.setId(Util.getUniqueNumber());
            csField.setType(pointType.isSelected() ? Constants.TYPE_CUSTOM_POINT : Constants.TYPE_CUSTOM_INTERVAL);
        }
        // The group before this edit, compared at the end to decide whether the field must be
        // placed again.
        String origGroup = csField.getGroup();
        csField.setName(fieldNameTxt.getText());
        csField.setLabel(fieldLabelTxt.getText());
        csField.setPrefix(fieldPrefixTxt.getText());
        csField.setColor(fieldColorChooser.getColor());
        // The group ID is the combo index, 0 for Speech and 1 for Generic; it is set after the
        // group because setGroup does not know the upper-case Generic name.
        int groupIndex = fieldGroupCb.getSelectedIndex();
        // Index GENERIC_GROUP_ID maps to the Generic name, and every other index maps to Speech.
        csField.setGroup(groupIndex == Constants.GENERIC_GROUP_ID
                ? Constants.GENERIC_GROUP_NAME_CAPS : Constants.SPEECH_GROUP_NAME_CAPS);
        csField.setGroupID(groupIndex);
        // The one chosen range is applied to the field in every segment.
        TimeRange timeRange = (TimeRange) fieldRangeCb.getSelectedItem();
        SS3CodingScheme dbScheme = segmentPanel.getSS3Database().getSS3CodingScheme();

        if (newField)
        {
            // The field enters the scheme before any wrapper is made, because the factory reads
            // its type from the scheme.
            dbScheme.addFieldAndOrder(csField);
            // A single track carrying only the field's ID is passed to every factory call below.
            SS3Track track = new SS3Track();
            track.setId(csField.getId());
            // Every segment gets the field, but it is shown only in the segment being edited.
            for (Segment segment : segmentPanel.getSegments())
            {
                // The factory picks the point or interval wrapper from the field's type in the scheme.
                FieldWrapper wrapper = new FieldsFactory().createFieldWrapper(track, segmentPanel, parentField, timeRange);
                // Wrapper and label object both show getLabelOrName.
                wrapper.getField().setName(csField.getLabelOrName());
                wrapper.getField().setColor(csField.getColor());
                LabelObject customLabels = segment.getRootLabelObject().getCustomLabelObject();
                LabelObject lObj = new LabelObject(customLabels, csField.getId(), csField.getLabelOrName());
                lObj.setWrapper(wrapper);
                // The label object is also marked permanently visible across the segment tier.
                lObj.setPermanentlyVisibleAcrossSegmentTier(true);
                customLabels.addChild(lObj);
                // In every segment other than the edited one, both the label object and the
                // wrapper are hidden.
                if (!segment.equals(this.segment))
                {
                    lObj.setVisible(false);
                    wrapper.setVisible(false);
                }
            }
        }
        else
        {
            for (Segment segment : segmentPanel.getSegments())
            {
                // Segments with no label object for this ID are skipped.
                LabelObject labelObj = segment.getRootLabelObject().getCustomLabelObject().getChildWithFieldID(csField.getId());
                if (labelObj != null)
                {
                    labelObj.setLabel(csField.getLabelOrName());
                    labelObj.getWrapper().getField().setName(csField.getLabelOrName());
                    labelObj.getWrapper().getField().setColor(csField.getColor());
                    // The range change applies to the wrapper in each segment that holds the
                    // field.
                    labelObj.getWrapper().setTimeRange(timeRange);
                }
            }
            // A field that changed group is placed again among the fields of its new group.
            if (!csField.getGroup().equals(origGroup))
            {
                // Removing the field and adding it back with ordering moves it among the fields of
                // its new group; when the group is unchanged, addField is called without the
                // remove.
                dbScheme.removeField(csField);
                dbScheme.addFieldAndOrder(csField);
            }
            else
            {
                dbScheme.addField(csField);
            }
        }
        return csField;
    }

    /**
     * Detaches this panel's listeners and removes its components, so it cannot be used again.
     */
    public void discard()
    {
        // Called after the dialog is hidden, on both Done and Cancel; the three removals undo the
        // registrations made in the constructor.
        doneBtn.removeActionListener(this);
        cancelBtn.removeActionListener(this);
        fieldNameTxt.getDocument().removeDocumentListener(dmListener);
        removeAll();
    }
}
