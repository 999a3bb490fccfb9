package edu.bu.signstream.common;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;

/**
 * Presses the button when Enter is typed while it has the focus.
 */
public class EnterKeyListener implements KeyListener {

	private final JButton button;

	public EnterKeyListener(JButton button) {
		this.button = button;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// While the button is disabled, Enter is left alone and reaches the other listeners.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && button.isEnabled()) {
			button.doClick();
			// Consumed, so the same Enter is not handled again by later listeners.
			e.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
