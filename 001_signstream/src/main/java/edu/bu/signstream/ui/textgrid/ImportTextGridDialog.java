/*
 * Lets the user choose how a parsed TextGrid is imported into the current segment: a field group
 * (Speech or Generic), a time range, and which interval and text tiers to include. All tiers start
 * out checked. On Done, each checked text tier and then each checked interval tier becomes a new
 * coding-scheme field. That field gets a track with one entity per point or interval, with times
 * converted into the chosen range, a custom field wrapper, and a label object under the Speech or
 * Generic custom label. The dialog then marks the loaded collection as updated, disposes itself,
 * unblocks the dialog that OpenTextGridDialog blocked, and calls apply, discard and close on the
 * field panel. Closing the window instead only unblocks that dialog.
 */
package edu.bu.signstream.ui.textgrid;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.textgrid.TextGrid;
import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.customField.CustomIntervalField;
import edu.bu.signstream.grepresentation.fields.customField.CustomIntervalFieldWrapper;
import edu.bu.signstream.grepresentation.fields.customField.CustomPointField;
import edu.bu.signstream.grepresentation.fields.customField.CustomPointFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldPanel;
import edu.bu.signstream.ui.popup.Popup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImportTextGridDialog extends Popup {

    /**
     * Creates a new dialog to import the `grid`, providing a UI to select the import options.
     *
     * Whenever possible, the dialog will do a best-effort guess as to which parameters to pick.
     *
     * @param csFieldPanel the field panel to import into
     * @param grid the TextGrid read from file
     */
    public ImportTextGridDialog(CSFieldPanel csFieldPanel, TextGrid grid) {
        setAlwaysOnTop(true);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Field group selection
        String[] groups = new String[]{"Speech", "Generic"};
        JComboBox<String> groupSelect = new JComboBox<>(groups);
        // Any value other than 99 is used directly as the combo index, so it must be 0 or 1.
        int groupIndex = csFieldPanel.getCustomGroup(csFieldPanel.getSelectedNode());
        if (groupIndex != 99) {
            // custom groups are stored as 0, 1; UI as 0 => speech; 1 => generic
            groupSelect.setSelectedIndex(groupIndex);
        } else { // If it hasn't been set, select "generic"
            groupSelect.setSelectedIndex(1);
        }
        panel.add(new JLabel("Field Group"), gbc);
        panel.add(groupSelect, gbc);

        // Time range selection
        ArrayList<TimeRange> ranges = new ArrayList<>();
        // Ranges are listed in a fixed order: video (when the real video range exists), audio
        // (when present), one per graph in the database, and ABSOLUTE last.
        if (SS3Singleton.getRealVideoTimeRange() != null) {
            ranges.add(SS3Singleton.getVideoTimeRange());
        }
        if (SS3Singleton.getAudioTimeRange() != null) {
            ranges.add(SS3Singleton.getAudioTimeRange());
        }
        for (Graph g : SS3Singleton.getMediaToolBar().segmentPanel().getSS3Database().getGraphs()) {
            ranges.add(g.range());
        }
        ranges.add(TimeRange.ABSOLUTE);
        JComboBox<TimeRange> rangeSelect = new JComboBox<>(ranges.toArray(TimeRange[]::new));
        // With both video and audio, index 1 is the audio range. With no media and no graphs,
        // index 0 is ABSOLUTE.
        if (SS3Singleton.getAudioTimeRange() != null) { // Prefer to use audio time range if it exists
            rangeSelect.setSelectedIndex(1);
        } else {
            rangeSelect.setSelectedIndex(0);
        }
        panel.add(new JLabel("Time Range"), gbc);
        panel.add(rangeSelect, gbc);

        // Interval tier selection
        panel.add(new JLabel("Interval Tiers"), gbc);
        JPanel intervalPanel = new JPanel();
        intervalPanel.setLayout(new BoxLayout(intervalPanel, BoxLayout.Y_AXIS));
        // Note: Pairs of selection indicator to tier
        ArrayList<Pair<JCheckBox, TextGrid.IntervalTier>> intervalTiers = new ArrayList<>();
        for (TextGrid.IntervalTier tier : grid.intervalTiers) {
            JCheckBox cb = new JCheckBox(tier.name);
            cb.setSelected(true);
            intervalPanel.add(cb);
            intervalTiers.add(Pair.of(cb, tier));
        }
        panel.add(new JScrollPane(intervalPanel), gbc);

        // Text tier selection
        panel.add(new JLabel("Text Tiers"), gbc);
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        // Note: Pairs of selection indicator to tier
        ArrayList<Pair<JCheckBox, TextGrid.TextTier>> textTiers = new ArrayList<>();
        for (TextGrid.TextTier tier : grid.textTiers) {
            JCheckBox cb = new JCheckBox(tier.name);
            cb.setSelected(true);
            textPanel.add(cb);
            textTiers.add(Pair.of(cb, tier));
        }
        panel.add(new JScrollPane(textPanel), gbc);

        // Done button
        JButton done = new JButton("Done");
        done.addActionListener((l) -> {
            // Read all variables necessary and perform the import
            TimeRange range = (TimeRange) rangeSelect.getSelectedItem();
            // The upper-case group string is stored on each new field. The add methods also
            // compare it to pick custom label child 0 for Speech or child 1 for Generic.
            String group = groupSelect.getSelectedIndex() == 0 ? "SPEECH" : "GENERIC";
            Segment segment = csFieldPanel.getSegment();
            // Text tiers are added before interval tiers. Each tier appends its own field through
            // addFieldAndOrder in that order.
            for (Pair<JCheckBox, TextGrid.TextTier> pair : textTiers) {
                if (pair.first.isSelected()) {
                    addTextTier(pair.second, range, group, segment);
                }
            }
            for (Pair<JCheckBox, TextGrid.IntervalTier> pair : intervalTiers) {
                if (pair.first.isSelected()) {
                    addIntervalTier(pair.second, range, group, segment);
                }
            }
            SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
            // Close all dialogs
            dispose(); // This dialog
            // This unblocks the dialog that OpenTextGridDialog blocked before this one was opened.
            csFieldPanel.dialog().unblock(); // The dialog under it
            // the panel
            csFieldPanel.apply();
            csFieldPanel.discard();
            csFieldPanel.close();
        });
        panel.add(done, gbc);

        // Handle the window being closed (clicking the x in the corner); unblock the previous dialog
        addWindowListener(new WindowAdapter() {
            // Closing by the window control imports nothing and leaves the field panel open. It
            // only releases the blocked dialog.
            @Override
            public void windowClosing(WindowEvent e) {
                csFieldPanel.dialog().unblock();
            }
        });

        add(panel);
    }

    // Helper method for adding a new field to the coding scheme.
    private SS3Field addFieldToCodingScheme(String name, String type, String group, Segment segment) {
        SS3Database db = segment.getSignStreamSegmentPanel().getSS3Database();
        SS3CodingScheme dbScheme = db.getSS3CodingScheme();

        // Add the new field
        SS3Field field = new SS3Field();
        field.setId(Util.getUniqueNumber());
        field.setName(name);
        field.setType(type);
        field.setLabel(name);
        field.setPrefix("");
        field.setGroup(group);
        dbScheme.addFieldAndOrder(field);

        return field;
    }

    /**
     * Converts an interval tier into a "CSTI" field. Each (text, interval) pair becomes one entity
     * holding one item, whose start and end are the interval's t0 and t1 converted into the chosen
     * range and whose text is the pair's text.
     */
    private void addIntervalTier(TextGrid.IntervalTier tier, TimeRange range, String group, Segment segment) {
        SS3Field schemeField = addFieldToCodingScheme(tier.name, "CSTI", group, segment);

        SS3Track track = new SS3Track();
        // Giving the track the scheme field's id links the imported data to its new coding-scheme
        // definition.
        track.setId(schemeField.getId());

        for (Pair<String, Interval> pair : tier.intervals) {
            String text = pair.first;
            Interval interval = pair.second;

            SS3Entity entity = new SS3Entity();

            SS3Item item = new SS3Item();

            item.setStartTimeInfo(interval.t0.in(range));
            item.setEndTimeInfo(interval.t1.in(range));
            item.setText(text);
            entity.addItem(item);
            track.addEntity(entity);
        }

        SignStreamSegmentPanel segmentPanel = segment.getSignStreamSegmentPanel();
        CustomIntervalField field = new CustomIntervalField(track, segmentPanel, segment.getParentField());
        field.setName(tier.name);
        // The wrapper keeps the chosen range alongside the field and panel, and it is attached to
        // the label object below.
        CustomIntervalFieldWrapper wrapper = new CustomIntervalFieldWrapper(field, segmentPanel, range);

        // Add value selection parent
        LabelObject parent = segment.getRootLabelObject().getCustomLabelObject().getChildren()[group.equals("SPEECH") ? 0 : 1];
        // Add value selection child
        LabelObject label = new LabelObject(parent, field.getFieldID(), field.getName());
        label.setWrapper(wrapper);
        // The label is marked visible across the segment tier, then added under its group's label.
        label.setPermanentlyVisibleAcrossSegmentTier(true);
        parent.addChild(label);
    }

    /**
     * Converts a text tier into a "CSTP" field. Each point becomes a zero-length item, and its
     * text is also added as a selectable value of the field. Points that share the same text each
     * produce a separate value with its own id.
     */
    private void addTextTier(TextGrid.TextTier tier, TimeRange range, String group, Segment segment) {
        SS3Field schemeField = addFieldToCodingScheme(tier.name, "CSTP", group, segment);

        SS3Track track = new SS3Track();
        track.setId(schemeField.getId());

        for (Pair<String, Time> pair : tier.points) {
            String text = pair.first;
            // The time is converted once and used as both the start and the end, so the item marks
            // a single instant.
            Time time = pair.second.in(range);

            SS3Entity entity = new SS3Entity();
            SS3Item item = new SS3Item();
            item.setStartTimeInfo(time);
            item.setEndTimeInfo(time);
            item.setText(text);
            entity.addItem(item);
            track.addEntity(entity);

            // Every point's text is also added as a selectable value of the field.
            SS3FieldValue value = new SS3FieldValue();
            value.setId(Util.getUniqueNumber());
            value.setName(text);
            value.setLabel(text);
            schemeField.addValue(value);
        }

        SignStreamSegmentPanel segmentPanel = segment.getSignStreamSegmentPanel();
        CustomPointField field = new CustomPointField(track, segmentPanel, segment.getParentField());
        field.setName(tier.name);
        CustomPointFieldWrapper wrapper = new CustomPointFieldWrapper(field, segmentPanel, range);

        // Add value selection parent
        LabelObject parent = segment.getRootLabelObject().getCustomLabelObject().getChildren()[group.equals("SPEECH") ? 0 : 1];
        // Add value selection child
        LabelObject label = new LabelObject(parent, field.getFieldID(), field.getName());
        label.setWrapper(wrapper);
        label.setPermanentlyVisibleAcrossSegmentTier(true);
        parent.addChild(label);
    }

}
