/*
 * Audio file slot that VideoPanel builds in full; it differs only in passing true as the
 * superclass constructor's last argument.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;

import javax.swing.JFrame;

/**
 * Media file slot for an audio file.
 */
public class AudioPanel extends VideoPanel {
	private static final long serialVersionUID = 1L;

	public AudioPanel(LoadedMediaFile mediaFile, JFrame frame, Runnable onChange) {
		super(mediaFile, frame, onChange, true);
	}
}
