/*
 * Reuses the video slot list for audio files: the superclass makes each slot through createPanel,
 * which is overridden here to return AudioPanel slots.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * The audio file slots of the macro unit dialog, kept as the video slots are.
 */
public class AudioPanelScrolledView extends VideoPanelScrolledView {
	private static final long serialVersionUID = 1L;

	public AudioPanelScrolledView(ArrayList<LoadedMediaFile> files, Dimension size, JFrame frame) {
		super("Audio Files", null, files, size, frame);
	}

	public ArrayList<AudioPanel> getAudioPanels() {
		ArrayList<AudioPanel> audioPanels = new ArrayList<AudioPanel>();
		for (VideoPanel panel : getVideoPanels()) {
			// The cast holds as long as every slot comes from the createPanel override below.
			audioPanels.add((AudioPanel) panel);
		}
		return audioPanels;
	}

	@Override
	protected VideoPanel createPanel(LoadedMediaFile file, Runnable onChange) {
		return new AudioPanel(file, frame, onChange);
	}
}
