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

/**
 * Start-time counterpart of SetEndTimeListener, with the same flow. It reads the bar's selection,
 * stops the video and takes the player's current time. A text entity in a gloss field, or a
 * gesture text entity in a gesture field, has its start set directly. A presentation event in any
 * other field goes through setPresentationEventStartTime, and every other case goes through
 * setSelectedEventStartTime. When the setter succeeds, the bar is refreshed, the panel is shown at
 * and repainted for the new time, and the player seeks there.
 */
public class SetStartTimeListener implements ActionListener{
	private MediaToolBar bar;
	protected final MediaPlayer player;
	
	public SetStartTimeListener(MediaToolBar bar) {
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

		// The player time is passed through in() with the event's current start range, or with
		// Util's current range for the field if no start is set. The selected event must be
		// non-null, because it is dereferenced here.
		Time time = SS3Singleton.getMediaPlayer().time();
		if(event.getStartTimeInfo()!=null)
			time = time.in(event.getStartTimeInfo().range());
		else
			time = time.in(Util.getCurrentRange(field));		
				
		System.out.println("SetStartTime "+time);
		if (field instanceof GlossField) {
			if(event instanceof TextEventsEntity){
				event.setStartTimeInfo(time);
				success = true;
			}else{
				success = MediaToolbarCommons.setSelectedEventStartTime(time);
			}
		} else if (field instanceof GestureField) {
			if(event instanceof GestureTextEventsEntity){
				event.setStartTimeInfo(time);
				success = true;
			}else{
				success = MediaToolbarCommons.setSelectedEventStartTime(time);
			}
		} else {
			if(event instanceof PresentationEvent){
				success = MediaToolbarCommons.setPresentationEventStartTime(time, event, selectedEntity);
			}else{
				success = MediaToolbarCommons.setSelectedEventStartTime(time);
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
