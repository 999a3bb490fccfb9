package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.TextEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.SegmentTemplate;
import edu.bu.signstream.grepresentation.view.UtteranceView;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.time.ui.TimeRangeEditDialog;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The media tool bar of the main window. It plays, pauses, steps and changes the speed of the
 * media, sets the start or end of the selected event to the current time, chooses the
 * annotator and opens the editor of a time range of the loaded macro unit. It also keeps what
 * the user is working on: the open utterance, the selected event with its entity and field, and
 * the field label chosen in a label list.
 */
public class MediaToolBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private final SignStreamSegmentPanel segmentPanel;
	private final MediaPlayer player;

	private Event selectedEvent = null;
	private EventsEntity selectedEntity = null;
	private Field selectedField = null;
	private LabelObject selectedLabel = null;
	private PresentationEventsEntity utterance = null;

	private final JButton play = new JButton("Play");
	private final JButton slower = new JButton("Slower");
	private final JButton faster = new JButton("Faster");
	private final JButton stepBack = new JButton("<");
	private final JButton stepForward = new JButton(">");
	private final JButton startBack = new JButton("<S");
	private final JButton startForward = new JButton("S>");
	private final JButton setStart = new JButton("Set Start");
	private final JButton setEnd = new JButton("Set End");
	private final JLabel time = new JLabel("0.00s");
	private final JLabel rate = new JLabel(" ");
	private final JLabel utteranceLabel = new JLabel("Utterance: None");
	private final JLabel eventLabel = new JLabel(" ");
	private final JComboBox<String> annotators = new JComboBox<String>();
	/** Set while the annotator list is filled, so filling it does not change the annotator. */
	private boolean updatingAnnotators = false;
	private final JComboBox<TimeRange> ranges = new JComboBox<TimeRange>();
	/** Set while the range list is filled, so filling it opens no editor. */
	private boolean updatingRanges = false;

	public MediaToolBar(SignStreamSegmentPanel segmentPanel) {
		this.segmentPanel = segmentPanel;
		this.player = SS3Singleton.getMediaPlayer();

		play.addActionListener(e -> MediaToolbarVideoController.togglePlay());
		play.setToolTipText("Play / Pause");
		slower.addActionListener(e -> MediaToolbarVideoController.slower());
		faster.addActionListener(e -> MediaToolbarVideoController.faster());
		stepBack.addActionListener(e -> MediaToolbarVideoController.step(false));
		stepBack.setToolTipText("Step Back");
		stepForward.addActionListener(e -> MediaToolbarVideoController.step(true));
		stepForward.setToolTipText("Step Forward");

		startBack.addActionListener(new StartFrameListener(this) {
			@Override
			Time getNewTime(Event event) {
				Time start = event.getStartTimeInfo();
				// The step comes from the range the start time belongs to, unlike the step
				// buttons, which use the global step range.
				return start.subtract(Util.getStep(start.range()));
			}
		});
		startBack.setToolTipText("Move Start of Selected Event Back One Step");
		startForward.addActionListener(new StartFrameListener(this) {
			@Override
			Time getNewTime(Event event) {
				Time start = event.getStartTimeInfo();
				return start.add(Util.getStep(start.range()));
			}
		});
		startForward.setToolTipText("Move Start of Selected Event Forward One Step");
		setStart.addActionListener(new SetStartTimeListener(this));
		setStart.setToolTipText("Set Start of Selected Event to Current Time");
		setEnd.addActionListener(new SetEndTimeListener(this));
		setEnd.setToolTipText("Set End of Selected Event to Current Time");

		annotators.addActionListener(e -> {
			// Filling the list fires this listener on each change. The flag keeps that from
			// switching the current annotator to whichever item is added first.
			if (!updatingAnnotators) {
				selectAnnotator((String) annotators.getSelectedItem());
			}
		});
		annotators.setToolTipText("Annotator");
		ranges.addActionListener(e -> {
			// The selection is null while the list is empty, as when reset() empties it with the
			// flag off.
			if (!updatingRanges && ranges.getSelectedItem() != null) {
				new TimeRangeEditDialog((TimeRange) ranges.getSelectedItem()).display();
			}
		});
		ranges.setToolTipText("Edit Time Range");

		// The buttons are not focusable, so clicking one leaves keyboard focus where it was.
		for (JButton b : new JButton[] { play, slower, faster, stepBack, stepForward, startBack, startForward, setStart, setEnd }) {
			UserInterfaceUtil.setButtonsLNF(b);
			b.setFocusable(false);
		}
		UserInterfaceUtil.setComboBoxLNF(annotators);
		// A null size lets Swing compute it from the items again, so the box widens to fit the
		// longest annotator label.
		annotators.setPreferredSize(null);
		annotators.setMaximumSize(null);
		annotators.setFocusable(false);
		UserInterfaceUtil.setComboBoxLNF(ranges);
		ranges.setPreferredSize(null);
		ranges.setMaximumSize(null);
		ranges.setFocusable(false);

		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		add(play);
		add(slower);
		add(faster);
		add(rate);
		add(stepBack);
		add(stepForward);
		add(time);
		add(setStart);
		add(setEnd);
		add(startBack);
		add(startForward);
		add(eventLabel);
		add(utteranceLabel);
		add(new JLabel("Annotator:"));
		add(annotators);
		add(ranges);

		// Player callbacks may arrive off the event dispatch thread, so invokeLater runs the Swing
		// updates on it.
		player.addTimeListener(t -> SwingUtilities.invokeLater(() -> timeChanged(t)));
		player.addStateListener(p -> SwingUtilities.invokeLater(() -> play.setText(p ? "Pause" : "Play")));
		// At rate 1 a single space rather than empty text keeps the label's height. Any other rate
		// shows "x" followed by the rate.
		player.addRateListener(r -> SwingUtilities.invokeLater(() -> rate.setText(r == 1 ? " " : "x" + r)));

		// This is called last, after every component exists, so the event actions start disabled
		// and the range list starts filled.
		update();
	}

	/**
	 * Moves the time line of the views to the player's time. While playing, a view whose visible
	 * part no longer holds that time is scrolled to it.
	 */
	private void timeChanged(Time t) {
		// The time shows with two decimals and grouping, e.g. 1234.5 seconds shows as 1,234.50s in
		// an English locale.
		time.setText(String.format("%,.2fs", t.absolute().as(TimeUnit.SECOND)));
		segmentPanel.getSlider().setSliderPositionTime(t);
		Time visibleStart = SegmentGraphReprUtil.visibleStart;
		Time visibleEnd = SegmentGraphReprUtil.visibleEnd;
		// The view scrolls only while playing, so a seek or step while paused leaves the view
		// where the user scrolled it. Nothing scrolls until both visible bounds are set.
		if (player.playing() && visibleStart != null && visibleEnd != null
				&& (t.lessThan(visibleStart) || t.greaterThan(visibleEnd))) {
			segmentPanel.scroll(t);
		}
		segmentPanel.repaint();
	}

	public SignStreamSegmentPanel segmentPanel() {
		return segmentPanel;
	}

	public Event selectedEvent() {
		return selectedEvent;
	}

	public EventsEntity selectedEntity() {
		return selectedEntity;
	}

	public Field selectedField() {
		return selectedField;
	}

	/**
	 * The field the tool bar works on: the one whose label was chosen, else the field of the
	 * selected event.
	 */
	public Field activeField() {
		// A chosen label overrides the selected event's field.
		return selectedLabel != null ? selectedLabel.getField() : selectedField;
	}

	/**
	 * Makes the event the target of the set-start and set-end actions. Passing nulls clears the
	 * target.
	 */
	public void selectEvent(Event event, EventsEntity entity, Field field) {
		selectedEvent = event;
		selectedEntity = entity;
		selectedField = field;
		update();
	}

	public void select(Event event, ChainedEventsEntity entity) {
		// The entity must not be null, because its field is read here.
		selectEvent(event, entity, entity.getField());
	}

	/**
	 * Unselects the selected event and clears the target.
	 */
	public void deselect() {
		if (selectedEvent != null) {
			// The event is unselected before the reference is cleared, since afterwards it would
			// be lost.
			selectedEvent.unselect();
		}
		selectEvent(null, null, null);
	}

	/**
	 * Makes the label's field the active field and highlights its row.
	 */
	public void selectLabel(LabelObject label) {
		if (selectedLabel != null && selectedLabel != label) {
			selectedLabel.getWrapper().setSelectedNHighlighted(false);
		}
		selectedLabel = label;
		// The label must not be null; deselectLabel() is the way to clear it.
		label.getWrapper().setSelectedNHighlighted(true);
		setHideEnabled(label);
		update();
		segmentPanel.repaint();
	}

	public void deselectLabel() {
		if (selectedLabel != null) {
			selectedLabel.getWrapper().setSelectedNHighlighted(false);
			selectedLabel = null;
		}
		setHideEnabled(null);
		UtteranceView view = segmentPanel.getUtteranceView();
		if (view != null) {
			// Every template's label views are cleared, not only the one that held the label.
			for (SegmentTemplate template : view.getSegmentTemplates()) {
				template.getNonmanView().getLabelView().deselect();
				template.getCustomView().getLabelView().deselect();
			}
		}
		update();
		segmentPanel.repaint();
	}

	/**
	 * Enables the hide button of the pane whose list holds the label; every other pane's is
	 * disabled.
	 */
	private void setHideEnabled(LabelObject label) {
		UtteranceView view = segmentPanel.getUtteranceView();
		if (view == null) {
			return;
		}
		for (SegmentTemplate template : view.getSegmentTemplates()) {
			// A label counts as held by a template if it is in the template's nonmanual or custom
			// list, or is the nonmanual view's selected field. Only the nonmanual view's hide
			// button is switched.
			boolean holds = label != null
					&& (template.getNonmanView().getLabelView().getLabels().contains(label)
							|| template.getNonmanView().getLabelView().getSelectedField() == label
							|| template.getCustomView().getLabelView().getLabels().contains(label));
			template.getNonmanView().getLabelView().getButtonPanel().setHideEnabled(holds);
		}
	}

	/**
	 * Makes the utterance the open one; null leaves the utterance.
	 */
	public void enterUtterance(PresentationEventsEntity utterance) {
		if (utterance == null) {
			exitUtterance();
			return;
		}
		this.utterance = utterance;
		// The span is kept in shared fields that the views read. exitUtterance() leaves them as
		// they are.
		SegmentGraphReprUtil.utteranceStart = utterance.getStartTimeInfo();
		SegmentGraphReprUtil.utteranceEnd = utterance.getEndTimeInfo();
		update();
	}

	/**
	 * Leaves the open utterance. The last utterance span is kept, so views built afterwards still
	 * have one to size themselves by.
	 */
	public void exitUtterance() {
		this.utterance = null;
		update();
	}

	/**
	 * Fills the annotator list with the labels and selects the current annotator's, then refreshes
	 * the tool bar for the macro unit they belong to.
	 */
	public void updateAnnotatorList(ArrayList<String> annotatorLabels, Object currentAnnotator) {
		updatingAnnotators = true;
		annotators.removeAllItems();
		for (String label : annotatorLabels) {
			annotators.addItem(label);
		}
		if (currentAnnotator instanceof SS3Participant) {
			annotators.setSelectedItem(((SS3Participant) currentAnnotator).getLabel());
		}
		updatingAnnotators = false;
		// A current annotator missing from the list is replaced by the first one listed.
		if (annotators.getItemCount() > 0 && !annotatorLabels.contains(annotators.getSelectedItem())) {
			annotators.setSelectedIndex(0);
		} else if (annotators.getSelectedItem() != null) {
			selectAnnotator((String) annotators.getSelectedItem());
		}
		update();
	}

	private void selectAnnotator(String label) {
		SS3Database database = segmentPanel.getSS3Database();
		// A label with no match among the database's selected annotators leaves the current
		// annotator unchanged.
		if (label == null || database == null) {
			return;
		}
		for (SS3Participant annotator : database.getSelectedAnnotators()) {
			if (label.equals(annotator.getLabel())) {
				SS3Singleton.setCurrentAnnotator(annotator);
				return;
			}
		}
	}

	/**
	 * Shows the selected event and the open utterance, and enables the actions that need a
	 * selected event. An entered text has no start to move a step; set start and set end make it
	 * an event. Lists the time ranges of the loaded macro unit: video, audio when it has audio, and
	 * each graph's.
	 */
	public void update() {
		boolean hasEvent = selectedEvent != null;
		setStart.setEnabled(hasEvent);
		setEnd.setEnabled(hasEvent);
		startBack.setEnabled(hasEvent && !(selectedEvent instanceof TextEventsEntity));
		startForward.setEnabled(hasEvent && !(selectedEvent instanceof TextEventsEntity));

		StringBuilder text = new StringBuilder();
		Field field = activeField();
		if (field != null) {
			text.append(field.getName());
		}
		if (hasEvent) {
			text.append(" ").append(timeText(selectedEvent.getStartTimeInfo()))
				.append(" - ").append(timeText(selectedEvent.getEndTimeInfo()));
		}
		// A single space keeps the label's height when there is nothing to show.
		eventLabel.setText(text.length() == 0 ? " " : text.toString());

		utteranceLabel.setText("Utterance: " + (utterance == null ? "None" : utterance.getEvent().getText()));

		updatingRanges = true;
		ranges.removeAllItems();
		SS3Database database = segmentPanel.getSS3Database();
		// Without a video no range is listed at all, not even the graphs'.
		if (database != null && !database.getVideos().isEmpty()) {
			ranges.addItem(SS3Singleton.getVideoTimeRange());
			if (!database.getAudios().isEmpty()) {
				ranges.addItem(SS3Singleton.getAudioTimeRange());
			}
			for (Graph graph : database.getGraphs()) {
				ranges.addItem(graph.range());
			}
		}
		updatingRanges = false;
		revalidate();
		repaint();
	}

	private static String timeText(Time t) {
		// A null time shows as "?".
		return t == null ? "?" : String.format("%,.2fs", t.absolute().as(TimeUnit.SECOND));
	}

	/**
	 * Clears all selections, leaves the utterance and empties the annotator and time range lists,
	 * as for a newly opened collection.
	 */
	public void reset() {
		selectedEvent = null;
		selectedEntity = null;
		selectedField = null;
		if (selectedLabel != null) {
			selectedLabel.getWrapper().setSelectedNHighlighted(false);
			selectedLabel = null;
		}
		utterance = null;
		// The flag keeps the emptying of the list from selecting an annotator.
		updatingAnnotators = true;
		annotators.removeAllItems();
		updatingAnnotators = false;
		update();
		// The list is emptied after update() refilled it, so it ends empty. This runs with the
		// flag off, and the listener's null check keeps it from opening an editor.
		ranges.removeAllItems();
	}
}
