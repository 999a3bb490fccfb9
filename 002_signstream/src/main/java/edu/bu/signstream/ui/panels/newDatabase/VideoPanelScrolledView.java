package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The video file slots of the macro unit dialog, one per file and one empty slot at the end; a new
 * empty slot is added once the last one is filled. The lookup button sits in the title row.
 */
public class VideoPanelScrolledView extends JScrollPane {
	private static final long serialVersionUID = 1L;

	private final ArrayList<VideoPanel> videoPanels = new ArrayList<VideoPanel>();
	private final JPanel slotsPanel = new JPanel();
	protected final JFrame frame;

	public VideoPanelScrolledView(ArrayList<LoadedMediaFile> files, JButton lookupBtn, Dimension size, JFrame frame) {
		this("Video Files", lookupBtn, files, size, frame);
	}

	/**
	 * @param headerBtn shown at the right of the title, if not null
	 */
	protected VideoPanelScrolledView(String title, JButton headerBtn, ArrayList<LoadedMediaFile> files,
			Dimension size, JFrame frame) {
		this.frame = frame;

		slotsPanel.setLayout(new BoxLayout(slotsPanel, BoxLayout.Y_AXIS));
		// The slots sit in the NORTH of a BorderLayout so that they keep their preferred height at
		// the top instead of stretching to fill the viewport.
		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.add(slotsPanel, BorderLayout.NORTH);
		setViewportView(viewPanel);

		JLabel titleLbl = new JLabel(title);
		UserInterfaceUtil.setLabelLNF(titleLbl);
		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 5));
		header.add(titleLbl, BorderLayout.WEST);
		if (headerBtn != null) {
			header.add(headerBtn, BorderLayout.EAST);
		}
		setColumnHeaderView(header);

		setPreferredSize(size);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		update(files);
	}

	/**
	 * Replaces the slots with one per given file, plus the empty one.
	 */
	public void update(ArrayList<LoadedMediaFile> files) {
		// Both lists are emptied together, so videoPanels stays in step with the slots shown. The
		// trailing empty slot always comes last.
		videoPanels.clear();
		slotsPanel.removeAll();
		for (LoadedMediaFile file : files) {
			addSlot(file);
		}
		addSlot(null);
	}

	public ArrayList<VideoPanel> getVideoPanels() {
		return videoPanels;
	}

	public boolean isAtLeastOneValidVideoFileAvailable() {
		// Neither empty slots, including the trailing one, nor slots whose file is not on disk
		// count.
		return videoPanels.stream().anyMatch(p -> p.getMediaFile() != null && !p.isMissing());
	}

	/**
	 * Subclasses override this to fill the slots with another kind of panel.
	 */
	protected VideoPanel createPanel(LoadedMediaFile file, Runnable onChange) {
		return new VideoPanel(file, frame, onChange);
	}

	private void addSlot(LoadedMediaFile file) {
		VideoPanel panel = createPanel(file, () -> {
			// Every slot's callback checks only the last slot. Filling the trailing empty slot
			// appends a new empty one. Choosing or clearing a file in an earlier slot adds
			// nothing.
			if (videoPanels.get(videoPanels.size() - 1).getMediaFile() != null) {
				addSlot(null);
			}
		});
		videoPanels.add(panel);
		slotsPanel.add(panel);
		slotsPanel.revalidate();
		slotsPanel.repaint();
	}
}
