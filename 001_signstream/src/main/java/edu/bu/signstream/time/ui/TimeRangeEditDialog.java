/*
 * Builds a popup for editing a time range's offset and step and pushes the edits into the media
 * player. Both text fields regroup typed digits on a later event-queue pass. The shared updating
 * flag stops those programmatic setText calls from setting off the listeners again. The +/-
 * buttons shift the offset by the parent range's step and apply it at once. Apply commits the
 * offset and then the step, and refreshes the toolbar and the segment panel.
 */
package edu.bu.signstream.time.ui;

import edu.bu.signstream.common.util.CoordinateTimeConverter;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.popup.Popup;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TimeRangeEditDialog extends Popup
{
	private final TimeRange range;
	private final JTextField offsetField;
	private final JTextField stepField;
	/**
	 * Set while the code itself rewrites a field's text, so the document listeners skip the events
	 * that rewrite fires instead of looping.
	 */
	private boolean updating;

	public TimeRangeEditDialog(TimeRange range)
	{
		offsetField = new JTextField();
		stepField = new JTextField();
		updating = false;

		this.range = range;
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new EmptyBorder(5, 0, 0, 0));

		panel.add(new JLabel("Edit Time Range " + range.name()));
		panel.add(Box.createVerticalStrut(5));
		{
			JPanel offsetRow = new JPanel(new FlowLayout());
			offsetField.setText(String.format("%,d", range.offset().value()));
			offsetField.setPreferredSize(new Dimension(120, 17));
			// The absolute range keeps its offset: its field and both +/- buttons are disabled,
			// and applyOffset also leaves it unchanged.
			offsetField.setEnabled(range != TimeRange.ABSOLUTE);
			offsetField.getDocument().addDocumentListener(new DocumentListener()
			{
				private void update()
				{
					if (updating) return;

					try
					{
						// Commas are stripped before parsing. Unparsable text such as "-" or an
						// empty field is ignored so the user can keep typing.
						long offset = Long.parseLong(offsetField.getText().replaceAll(",", ""));
						// The rewrite is deferred because a document must not be modified from
						// inside its own listener notification.
						SwingUtilities.invokeLater(() -> {
							updating = true;
							offsetField.setText(String.format("%,d", offset));
							updating = false;
						});
					}
					catch (Exception ignored)
					{
					}
				}

				@Override
				public void insertUpdate(DocumentEvent e)
				{
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update();
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
					update();
				}
			});

			JButton offsetAdd = new JButton("+");
			UserInterfaceUtil.setButtonsLNF(offsetAdd);
			offsetAdd.addActionListener(e -> SwingUtilities.invokeLater(() -> {
				try
				{
					// Example: a field reading "1,500" with a parent step of 100 gives 1600, which
					// is redisplayed grouped and applied at once. Any failure, including the
					// invalid-offset exception from applyOffset, is swallowed with no message.
					long offset = Long.parseLong(offsetField.getText().replaceAll(",", ""));
					offset += range.parent().step();
					updating = true;
					offsetField.setText(String.format("%,d", offset));
					updating = false;
					applyOffset();
				}
				catch (Exception ignored)
				{
				}
			}));
			JButton offsetSub = new JButton("-");
			UserInterfaceUtil.setButtonsLNF(offsetSub);
			offsetSub.addActionListener(e -> SwingUtilities.invokeLater(() -> {
				try
				{
					long offset = Long.parseLong(offsetField.getText().replaceAll(",", ""));
					// Same as the + button, but subtracts the parent range's step.
					offset -= range.parent().step();
					updating = true;
					offsetField.setText(String.format("%,d", offset));
					updating = false;
					applyOffset();
				}
				catch (Exception ignored)
				{
				}
			}));
			offsetAdd.setEnabled(range != TimeRange.ABSOLUTE);
			offsetSub.setEnabled(range != TimeRange.ABSOLUTE);

			offsetRow.add(new JLabel("Offset: "));
			offsetRow.add(offsetField);
			offsetRow.add(new JLabel(range.offset().unit().suffix()));
			offsetRow.add(offsetSub);
			offsetRow.add(offsetAdd);

			panel.add(offsetRow);
		}
		panel.add(Box.createVerticalStrut(5));
		{
			JPanel stepRow = new JPanel(new FlowLayout());
			stepField.setText(String.format("%,d", range.step()));
			stepField.setPreferredSize(new Dimension(120, 17));
			stepField.getDocument().addDocumentListener(new DocumentListener()
			{
				private void update()
				{
					if (updating) return;

					try
					{
						long step = Long.parseLong(stepField.getText().replaceAll(",", ""));
						SwingUtilities.invokeLater(() -> {
							updating = true;
							stepField.setText(String.format("%,d", step));
							updating = false;
						});
					}
					catch (Exception ignored)
					{
					}
				}

				@Override
				public void insertUpdate(DocumentEvent e)
				{
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update();
				}

				// changedUpdate reports attribute changes only, which do not alter the text, so
				// nothing is reformatted here.
				@Override
				public void changedUpdate(DocumentEvent e)
				{
				}
			});

			stepRow.add(new JLabel("Step: "));
			stepRow.add(stepField);
			// The step is labelled in the range's own unit, while the offset row uses the unit of
			// the offset duration.
			stepRow.add(new JLabel(range.unit().suffix()));

			panel.add(stepRow);
		}
		panel.add(Box.createVerticalStrut(5));
		{
			JButton apply = new JButton("Apply");
			apply.addActionListener(l -> {
				try
				{
					// The offset is committed before the step. If the offset text is invalid, the
					// step is not applied and the exception message is shown in an error dialog.
					applyOffset();
					applyStep();
					SS3Singleton.getMediaToolBar().update();
					SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().repaint();
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			});

			JButton close = new JButton("Close");
			// Close only hides the popup; unapplied edits stay in the fields.
			close.addActionListener(l -> setVisible(false));

			JPanel row = new JPanel(new FlowLayout());

			row.add(close);
			row.add(apply);

			panel.add(row);
		}

		add(panel);
	}

	/**
	 * Parses the offset field and keeps the existing offset's unit. For the shared video or audio
	 * range, each track is re-offset in the player and in its own range before the shared range is
	 * set. Any other non-absolute range is offset directly, and the absolute range is left as is.
	 */
	private void applyOffset() throws Exception
	{
		long value = 0;
		try
		{
			value = Long.parseLong(offsetField.getText().replaceAll(",", ""));
		}
		catch (NumberFormatException ignore)
		{
			throw new Exception("Invalid offset.");
		}

		Duration offset = new Duration(value, range.offset().unit());

		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (range == SS3Singleton.getVideoTimeRange())
		{
			player.videos().forEach(v -> {
				player.offset(v, offset);
				v.range().offset(offset);
			});
			range.offset(offset);
		}
		else if (range == SS3Singleton.getAudioTimeRange())
		{
			player.audios().forEach(a -> {
				player.offset(a, offset);
				a.range().offset(offset);
			});
			range.offset(offset);
		}
		else if (range != TimeRange.ABSOLUTE)
		{
			range.offset(offset);
		}

		// The time scale is rebuilt from the player's current duration in timestamp units, keeping
		// the converter's timebase and timestep, so the timeline matches the shifted media.
		CoordinateTimeConverter converter = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor();
		double duration = player.duration().as(TimeUnit.TIMESTAMP);
		converter.setTimeScale(converter.timebase(), converter.timestep(), duration);

		// Seeking to the current time repositions playback under the new offsets.
		player.seek(player.time());
	}

	/**
	 * Unlike applyOffset, the step is stored on the range even when it is the absolute range. For
	 * the video or audio range it is first pushed to each track's own range.
	 */
	private void applyStep() throws Exception
	{
		long step;
		try
		{
			step = Long.parseLong(stepField.getText().replaceAll(",", ""));
		}
		catch (NumberFormatException ignore)
		{
			throw new Exception("Invalid step.");
		}

		MediaPlayer player = SS3Singleton.getMediaPlayer();
		if (range == SS3Singleton.getVideoTimeRange())
		{
			player.videos().forEach(v -> v.range().step(step));
		}
		else if (range == SS3Singleton.getAudioTimeRange())
		{
			player.audios().forEach(a -> a.range().step(step));
		}
		range.step(step);
	}
}
