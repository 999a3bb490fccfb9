package edu.bu.signstream.common.util.vo.ss3.media;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Video;

import java.io.File;
import java.net.URI;

/**
 * A media file of a macro unit, with the video or audio opened from it.
 */
public class SS3MediaFile {
	private String id = "";
	private File file = null;
	/**
	 * The video and the audio are set independently of the file and of each other, and either may
	 * be null.
	 */
	private Video video = null;
	private Audio audio = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * The URI of the file, or null while no file is set.
	 */
	public URI getUri() {
		// File.toURI resolves a relative path against the working directory, giving an absolute
		// file: URI.
		return (file != null) ? file.toURI() : null;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}
}
