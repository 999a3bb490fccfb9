package edu.bu.signstream.grepresentation.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;

/**
 * Forwards a button's actions to a listener that the button holds only weakly, so the button does
 * not keep a closed panel alive. Once the listener has been collected, this wrapper removes itself
 * from the button.
 */
public class WeakActionListener implements ActionListener {

	private final WeakReference<ActionListener> listener;
	/**
	 * The button is held weakly too, so this wrapper, while still registered, does not keep its
	 * own button alive.
	 */
	private final WeakReference<AbstractButton> button;

	public WeakActionListener(ActionListener listener, AbstractButton button) {
		this.listener = new WeakReference<ActionListener>(listener);
		this.button = new WeakReference<AbstractButton>(button);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ActionListener l = listener.get();
		// The strong local keeps the listener alive through the call. The wrapper stays on the
		// button until the first action after the listener is collected.
		if (l != null) {
			l.actionPerformed(e);
			return;
		}
		AbstractButton b = button.get();
		if (b != null) {
			b.removeActionListener(this);
		}
	}
}
