/*
 * Contract for a player that plays, pauses, seeks and changes rate over a set of media. It holds
 * videos and audios added by URI with an order, and it exposes start, end, interval and duration.
 * Listeners can be registered for time, play-state and rate changes. The toolbar listeners in this
 * code read time() and interval() from it and call seek(Time) after a successful edit.
 */
package edu.bu.signstream.media;

import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public interface MediaPlayer {
	public void preroll();
	
	public boolean playing();
	
	public void play();
	
	public void pause();
	
	public Time time();
	
	public Interval range();
	
	public void seek(Time time);
	
	/**
	 * There are three seek overloads: to one Time, to an Interval, or to an Interval at a given
	 * rate. The toolbar code uses only the Time form.
	 */
	public void seek(Interval range);
	
	public void seek(Interval range, double rate);
	
	public double rate();
	
	public void rate(double rate);
	
	public void close();

	// *** Media *****************************************************************************

	public List<Media> media();

	public Optional<Media> media(URI uri);

	public void remove(Media media);

	public void offset(Media media, Duration offset);

	// ***  Video ****************************************************************************
	public List<Video> videos();
	
	public Optional<Video> video(URI uri);
	
	public Video addVideo(URI uri, int order);
	
	// ***  Audio ****************************************************************************
	public List<Audio> audios();
	
	public Optional<Audio> audio(URI uri);
	
	public Audio addAudio(URI uri, int order);
	
	public Time start();
	
	public Time end();
	
	public Interval interval();
	
	public Duration duration();
	
	public void addTimeListener(Consumer<Time> listener);
	
	public void removeTimeListener(Consumer<Time> listener);
	
	public void addStateListener(Consumer<Boolean> listener);
	
	public void removeStateListener(Consumer<Boolean> listener);
	
	public void addRateListener(Consumer<Double> listener);
	
	public void removeRateListener(Consumer<Double> listener);
}
