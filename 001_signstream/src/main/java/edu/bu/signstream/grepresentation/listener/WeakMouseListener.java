package edu.bu.signstream.grepresentation.listener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

/**
 * Forwards a component's mouse events to a listener that the component holds only weakly. Once
 * the listener has been collected, this wrapper removes itself from the component.
 */
public class WeakMouseListener implements MouseListener {

	private final WeakReference<MouseListener> listener;
	/**
	 * The component is held weakly as well, so the wrapper does not pin it.
	 */
	private final WeakReference<Component> component;

	public WeakMouseListener(MouseListener listener, Component component) {
		this.listener = new WeakReference<MouseListener>(listener);
		this.component = new WeakReference<Component>(component);
	}

	/**
	 * Returns the listener, or null after removing this wrapper when the listener is gone.
	 */
	private MouseListener target() {
		// Every event checks for collection, entered and exited included. The wrapper therefore
		// leaves at the first event of any kind after the listener is gone.
		MouseListener l = listener.get();
		if (l == null) {
			Component c = component.get();
			if (c != null) {
				c.removeMouseListener(this);
			}
		}
		// Null also when the component itself is gone. Callers then drop the event.
		return l;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Keeping the result in a local holds a strong reference, so the listener cannot be
		// collected between the check and the call.
		MouseListener l = target();
		if (l != null) {
			l.mouseClicked(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		MouseListener l = target();
		if (l != null) {
			l.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		MouseListener l = target();
		if (l != null) {
			l.mouseReleased(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		MouseListener l = target();
		if (l != null) {
			l.mouseEntered(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		MouseListener l = target();
		if (l != null) {
			l.mouseExited(e);
		}
	}
}
