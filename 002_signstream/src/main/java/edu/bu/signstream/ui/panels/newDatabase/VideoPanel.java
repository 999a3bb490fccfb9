package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;

import java.awt.Color;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One media file slot of the macro unit dialog: the chosen file, whether it is shown, and buttons
 * to choose and to clear it. A file that does not exist is shown in red until it is located.
 */
public class VideoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final boolean audio;
	private final JFrame frame;
	private final Runnable onChange;
	private LoadedMediaFile mediaFile;

	private final JCheckBox displayCb = new JCheckBox("Show");
	private final JTextField fileTxt = new JTextField(20);
	private final JButton clearBtn = new JButton("Clear");

	/**
	 * @param mediaFile the slot's file, or null for an empty slot
	 * @param onChange run after the user chooses or clears the file
	 */
	public VideoPanel(LoadedMediaFile mediaFile, JFrame frame, Runnable onChange) {
		this(mediaFile, frame, onChange, false);
	}

	protected VideoPanel(LoadedMediaFile mediaFile, JFrame frame, Runnable onChange, boolean audio) {
		this.mediaFile = mediaFile;
		this.frame = frame;
		this.onChange = onChange;
		this.audio = audio;

		fileTxt.setEditable(false);
		UserInterfaceUtil.setTextFieldLNF(fileTxt);
		// This reads the field, not the constructor argument, so it acts on whatever file the slot
		// holds now. The box is enabled only while a file is present, so the field is not null
		// when this runs.
		displayCb.addActionListener(e -> this.mediaFile.setDisplay(displayCb.isSelected()));
		JButton browseBtn = new JButton("Browse...");
		UserInterfaceUtil.setButtonsLNF(browseBtn);
		browseBtn.addActionListener(e -> browse());
		UserInterfaceUtil.setButtonsLNF(clearBtn);
		clearBtn.addActionListener(e -> {
			// Clearing drops the whole LoadedMediaFile. A file chosen later starts a new one,
			// which is shown by default and, in an audio slot, marked as audio.
			this.mediaFile = null;
			refresh();
			onChange.run();
		});

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		add(displayCb);
		add(fileTxt);
		add(Box.createHorizontalStrut(5));
		add(browseBtn);
		add(Box.createHorizontalStrut(5));
		add(clearBtn);
		refresh();
	}

	/**
	 * The slot's file, or null when the slot is empty.
	 */
	public LoadedMediaFile getMediaFile() {
		return mediaFile;
	}

	/**
	 * Points the slot at the given file. A file already in the slot keeps its id, so a moved file
	 * stays the same medium of the macro unit.
	 */
	public void locate(File file) {
		// A new medium is shown by default and marked as audio in an audio slot. An existing one
		// keeps its display setting and only gets the new file.
		if (mediaFile == null) {
			mediaFile = new LoadedMediaFile();
			mediaFile.setMediaFile(new SS3MediaFile());
			mediaFile.setDisplay(true);
			if (audio) {
				mediaFile.setAudio();
			}
		}
		mediaFile.getMediaFile().setFile(file);
		mediaFile.setLocated(true);
		refresh();
		onChange.run();
	}

	/**
	 * Whether the slot holds a file that is not where it is said to be.
	 */
	public boolean isMissing() {
		// The disk is checked on every call, so the answer can change while the slot stays the
		// same. An empty slot is never missing.
		return mediaFile != null && !mediaFile.getMediaFile().getFile().exists();
	}

	private void browse() {
		String directory = SS3Singleton.getMediaFilesLocator().getLastLoadedDirectory();
		// With no remembered directory, the chooser opens in the working directory.
		File start = new File(directory == null ? System.getProperty("user.dir") : directory);
		File file = UserInterfaceUtil.selectFile(frame, start, this,
				audio ? UserInterfaceUtil.AUDIO_FILES_FILTER : UserInterfaceUtil.VIDEO_FILES_FILTER,
				audio ? "Select Audio File" : "Select Video File");
		// A cancelled chooser returns null and leaves both the slot and the remembered directory
		// unchanged.
		if (file != null) {
			SS3Singleton.getMediaFilesLocator().setLastLoadedDirectory(file.getParentFile().getPath());
			locate(file);
		}
	}

	private void refresh() {
		boolean present = mediaFile != null;
		fileTxt.setText(present ? mediaFile.getMediaFile().getFile().getPath() : "");
		// isMissing is false for an empty slot, so an empty field is black and has no tool tip.
		fileTxt.setForeground(isMissing() ? Color.RED : Color.BLACK);
		fileTxt.setToolTipText(isMissing() ? "File not found" : null);
		displayCb.setEnabled(present);
		displayCb.setSelected(present && mediaFile.isDisplay());
		clearBtn.setEnabled(present);
	}
}
