package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The tool bar strip along the top of the main panel, which holds the media tool bar.
 */
public class ToolBarPanels extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SignStreamSegmentPanel segmentPanel;
    private MediaToolBar mediaToolBar = null;

    public ToolBarPanels(SignStreamSegmentPanel segmentPanel) {
        this.segmentPanel = segmentPanel;
        setLayout(new BorderLayout());
    }

    /**
     * Shows the tool bar, in place of the one shown before.
     */
    public void addMediaToolBar(MediaToolBar toolBar) {
        // Adding at CENTER alone would leave the old tool bar as a child of this panel.
        if (mediaToolBar != null) {
            remove(mediaToolBar);
        }
        mediaToolBar = toolBar;
        add(toolBar, BorderLayout.CENTER);
        // Adding and removing children does not lay the panel out again, so revalidate is needed
        // for the new tool bar to show.
        revalidate();
        segmentPanel.repaint();
    }

    public MediaToolBar getMediaToolBar() {
        return mediaToolBar;
    }
}
