package edu.bu.signstream.grepresentation.view.mediaControl;

import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEvent;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.time.Time;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Abstract toolbar action that moves the selected event's start to a time that a subclass computes
 * through getNewTime. It uses the bar, panel and player inherited from BaseListener. When no event
 * is selected it returns without any change.
 */
public abstract class StartFrameListener  extends BaseListener implements ActionListener {
	
	public StartFrameListener(MediaToolBar bar) {
		super(bar);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Event event = bar.selectedEvent();
		EventsEntity entity = bar.selectedEntity();
		bar.selectedField();
		if(event==null)
			return;
		
		Time newTime = getNewTime(event);
		// The computed time is passed through clamp with the player's whole interval before it is
		// stored and sought to.
		newTime = newTime.clamp(SS3Singleton.getMediaPlayer().interval());
		
		boolean success = false;
		if(event instanceof PresentationEvent){
			MediaToolbarCommons.setPresentationEventStartTime(newTime,event, entity); 
			success = true;
		}else {
			success = MediaToolbarCommons.setSelectedEventStartTime(newTime); 
		}
		
		if (success) {
			bar.update();
			panel.repaint();
			player.seek(newTime);
		}
	}
	
	/**
	 * Receives the selected event, which is never null here; the caller clamps the result.
	 */
	abstract Time getNewTime(Event event);
}
