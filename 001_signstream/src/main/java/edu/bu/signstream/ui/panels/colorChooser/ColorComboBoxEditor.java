package edu.bu.signstream.ui.panels.colorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.event.EventListenerList;

/**
 * The editor of the ColorChooser: a button painted in the current colour. Clicking it opens a
 * colour dialog, so any colour can be chosen, not only the preset ones; the listeners (the combo
 * box among them) are then told the item changed.
 */
public class ColorComboBoxEditor implements ComboBoxEditor {

	private final JButton editor = new JButton("");
	private final EventListenerList listenerList = new EventListenerList();
	private Item item = null;

	public ColorComboBoxEditor() {
		// A button paints its background only when opaque; without it the colour would not show.
		editor.setOpaque(true);
		// With no border the colour fills the whole button.
		editor.setBorderPainted(false);
		editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no item yet, the dialog opens on black.
				Color current = (item == null) ? Color.black : item.getColor();
				Color color = JColorChooser.showDialog(editor, "Field Color", current);
				// Closing the colour dialog without a choice leaves the colour as it was.
				if (color != null) {
					// The chosen colour becomes a new Item with no text, so it shows as a bare
					// swatch, whatever text the previous entry had.
					setItem(new Item(new Object[]{color, null}));
					// Listeners are told only after the item is set, so getItem already returns
					// the new colour when they ask.
					fireActionEvent();
				}
			}
		});
	}

	public Component getEditorComponent() {
		return editor;
	}

	/**
	 * Anything other than an Item is ignored, so the editor always holds a colour.
	 */
	public void setItem(Object anObject) {
		if (anObject instanceof Item) {
			item = (Item) anObject;
			editor.setBackground(item.getColor());
		}
	}

	public Object getItem() {
		return item;
	}

	public void selectAll() {
		editor.requestFocusInWindow();
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	private void fireActionEvent() {
		// The editor itself is the event source, as the combo box expects of events coming from
		// its editor.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxEdited");
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(event);
		}
	}
}
