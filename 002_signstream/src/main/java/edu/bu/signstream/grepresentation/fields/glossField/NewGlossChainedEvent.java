package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Time;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A gloss text being typed in the gloss row, in a text field at its start. Enter gives the typed
 * text to the new gloss the field was opened for, or adds it as an entered text without times;
 * Escape, or Enter on blank text, drops the text and the new gloss.
 */
public class NewGlossChainedEvent {
	private final GlossField glossField;
	private final GlossChainedEventsEntity entity;
	private final Time startTimeInfo;
	/**
	 * The field is 12 columns wide.
	 */
	private final JTextField textField = new JTextField(12);

	/**
	 * The text of a gloss just created with the mouse.
	 */
	public NewGlossChainedEvent(GlossField glossField, GlossChainedEventsEntity entity) {
		// A mouse-made gloss has its text field at the gloss's start.
		this(glossField, entity, entity.getStartTimeInfo());
	}

	/**
	 * A text to be entered at the given time.
	 */
	public NewGlossChainedEvent(GlossField glossField, Time startTimeInfo) {
		this(glossField, null, startTimeInfo);
	}

	private NewGlossChainedEvent(GlossField glossField, GlossChainedEventsEntity entity, Time startTimeInfo) {
		this.glossField = glossField;
		this.entity = entity;
		this.startTimeInfo = startTimeInfo;
		// The field is sized now so it has a visible size wherever it is placed.
		textField.setSize(textField.getPreferredSize());
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					cancel();
				}
			}
		});
		// Focus is requested later, after the field has been added and shown.
		SwingUtilities.invokeLater(textField::requestFocusInWindow);
	}

	public JTextField getTextField() {
		return textField;
	}

	/**
	 * The new gloss, or null for an entered text.
	 */
	public GlossChainedEventsEntity getEntity() {
		return entity;
	}

	public double getStartTimeCoordinate() {
		return glossField.getSignStreamSegmentPanel().getZoomer().getCoordinateTimeConvertor()
				.convertTimeInfoToCoordinate(startTimeInfo);
	}

	public void commit() {
		String text = textField.getText().trim();
		// Blank or whitespace-only text cancels, and that deletes the new gloss.
		if (text.isEmpty()) {
			cancel();
			return;
		}
		if (entity != null) {
			entity.setText(text);
		} else {
			glossField.getGlossChainedEventsEntityCollection().getEnteredText()
					.addText(new Text(text, startTimeInfo, glossField));
		}
		// The controller may be null. When it exists, the collection is marked as updated.
		if (SS3Singleton.getApplicationStateController() != null) {
			SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
		}
		close();
	}

	public void cancel() {
		if (entity != null) {
			// Only a gloss made for this text is deleted; an entered text has none.
			glossField.deleteEntity(entity);
		}
		close();
	}

	private void close() {
		// This clears the pending reference, so another text field can be opened.
		glossField.setNewGlossChainedEvent(null);
		if (textField.getParent() != null) {
			textField.getParent().remove(textField);
		}
		glossField.repaint();
	}
}
