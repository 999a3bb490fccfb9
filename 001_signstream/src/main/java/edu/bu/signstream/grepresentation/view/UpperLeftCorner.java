/*
 * Holds the zoom slider and the zoom lock toggle for the segment panel. The slider's integer
 * range, 0 to SLIDER_MAX, stands for zoom fractions 0 to 1. A user move zooms the panel and locks
 * the zoom, while setZoom moves the slider without feeding back. The lock button's listener is the
 * only place the locked flag flips, so the button text and the panel's lock stay in step.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

public class UpperLeftCorner extends Corner {
	/**
	 * Example: a zoom of 0.25 maps to slider value 250,000,000, and the maximum still fits well
	 * inside an int.
	 */
	public static final int SLIDER_MAX = 1000000000;

	private final JSlider zoomInOut = new JSlider();
	private boolean updating = false;
	private final JButton lock = new JButton("U");
	private boolean locked = false;

	public UpperLeftCorner(SignStreamSegmentPanel segmentPanel) {
		zoomInOut.setMajorTickSpacing(SLIDER_MAX / 5);
		zoomInOut.setMinorTickSpacing(SLIDER_MAX / 20);
		zoomInOut.setPaintTicks(true);

		zoomInOut.setMaximum(SLIDER_MAX);
		zoomInOut.setMinimum(0);		
		
		// Left and right are unbound so the arrow keys don't nudge the zoom; up and down move the
		// utterance list selection instead.
		zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("LEFT"), "none");
		zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("RIGHT"), "none");

		zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("UP"), "utteranceUp");
		zoomInOut.getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "utteranceDown");
		zoomInOut.getActionMap().put("utteranceUp", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
                moveUtteranceList(true);
			}
		});
		zoomInOut.getActionMap().put("utteranceDown", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
                moveUtteranceList(false);
			}
		});

		zoomInOut.addKeyListener(SS3Singleton.getVideoControlKeyListener());
		zoomInOut.setValue((int) Math.round(segmentPanel.getZoomer().zoom() * SLIDER_MAX));
		zoomInOut.setPreferredSize(new Dimension(140, 30));
		zoomInOut.addChangeListener(event -> {
			// Set by setZoom, so a slider move made in code neither rezooms the panel nor trips
			// the lock.
			if (updating)
				return;

			var value = zoomInOut.getValue() / (double) SLIDER_MAX;
			segmentPanel.zoom(value);

			// Any manual zoom locks the zoom through a button click, which also updates the text
			// and the panel's lock.
			if (!locked) {
				lock.doClick();
			}
		});

		locked = segmentPanel.zoomLocked();
		lock.setFocusable(false);
		UserInterfaceUtil.setButtonsLNF(lock);
		lock.addActionListener(l -> {
			locked = !locked;
			lock.setText(locked ? "L" : "U");
			lock.setToolTipText(locked ? "Lock Zoom" : "Unlock Zoom");
			segmentPanel.zoomLock(locked);
		});
		// Two clicks return locked to the value read from the panel but run the listener, so the
		// label, tooltip and panel lock match it. Example: starting from true, the first click
		// gives false and "U", the second gives true and "L".
		lock.doClick();
		lock.doClick();

		var row = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		row.add(zoomInOut);
		row.add(lock);

		setLayout(new BorderLayout(0, 0));
		add(row, BorderLayout.CENTER);
	}
	
	@Deprecated
	private void moveUtteranceList(boolean up) {
		SignStreamSegmentPanel segmentPanel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		// Acts on the application's segment panel taken from SS3Singleton, and only when an
		// utterance is loaded.
		if(segmentPanel.isUtteranceLoaded()) {
			SegmentControlPanel controlPanel = segmentPanel.getUtteranceView().getSegmentTemplate().getSegmentControlPanel();
			controlPanel.moveUtteranceListSelection(up);
		}
	}

	public boolean locked() {
		return locked;
	}

	public void lock(boolean locked) {
		// Clicks only on a real change, because each click flips the flag.
		if (locked != this.locked)
			lock.doClick();
	}

	public void setZoom(double value) {
		// JSlider's model clamps the value into 0..SLIDER_MAX; the flag is cleared afterwards so
		// later user moves zoom again.
		updating = true;
		zoomInOut.setValue((int) Math.round(value * SLIDER_MAX));
		updating = false;
	}

	@Deprecated
	public JSlider getZoomInOut() {
		return zoomInOut;
	}
}
