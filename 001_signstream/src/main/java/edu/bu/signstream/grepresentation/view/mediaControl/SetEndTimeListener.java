/*
 * Toolbar action that sets the selected annotation event's end time from the media player's
 * current position. It reads the event, field and entity selected in the MediaToolBar, stops the
 * video and derives the time. It then picks a setter by field kind and event kind. Text entities
 * in gloss or gesture fields are set directly, presentation events in other fields go through
 * setPresentationEventEndTime, and all other cases go through setSelectedEventEndTime. Only when
 * the setter reports success does it refresh the bar, pass the time to the segment panel's
 * setVisible, repaint the panel and seek the player to the new time.
 */
package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.GestureTextEventsEntity;
import edu.bu.signstream.grepresentation.fields.TextEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureField;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.time.Time;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SetEndTimeListener implements ActionListener {
	private MediaToolBar bar;
	protected final MediaPlayer player;

	public SetEndTimeListener(MediaToolBar bar) {
		this.bar = bar;
		this.player = SS3Singleton.getMediaPlayer();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Event event = bar.selectedEvent();
		Field field = bar.selectedField();
		boolean success = false;
		SignStreamSegmentPanel panel = bar.segmentPanel();
		MediaToolbarVideoController.stopPlayingVideo(panel);

		EventsEntity selectedEntity = bar.selectedEntity();

		// The time is read from the player that SS3Singleton returns now, not from the cached
		// player field. It is passed through in() with the event's existing end range, or with the
		// field's current range from Util when the event has no end yet. The event is dereferenced
		// here, so a selected event is required.
		Time time = SS3Singleton.getMediaPlayer().time();
		if(event.getEndTimeInfo()!=null)
			time = time.in(event.getEndTimeInfo().range());
		else
			time = time.in(Util.getCurrentRange(field));
				
		System.out.println("SetEndTime "+time);
		if (field instanceof GlossField) {
			if(event instanceof TextEventsEntity){
				event.setEndTimeInfo(time);
				success = true;
			}else{
				success = MediaToolbarCommons.setSelectedEventEndTime(time);
			}
		} else if (field instanceof GestureField) {
			if(event instanceof GestureTextEventsEntity){
				event.setEndTimeInfo(time);
				success = true;
			}else{
				success = MediaToolbarCommons.setSelectedEventEndTime(time);
			}
		} else {
			if(event instanceof PresentationEvent){
				success = MediaToolbarCommons.setPresentationEventEndTime(time, event, selectedEntity);
			}else{
				success = MediaToolbarCommons.setSelectedEventEndTime(time);
			}
		}
		if (success) {
			bar.update();
			panel.setVisible(time);
			panel.repaint();
			player.seek(time);
		}

	}
}
