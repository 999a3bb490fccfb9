package edu.bu.signstream.grepresentation.view;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Lets the rows of a label list be reordered by dragging them. Subclasses carry out a move on
 * their data; the Listener turns mouse drags on the list into moves.
 */
public abstract class LabelViewIndependentItems {

	private final JList list;

	public LabelViewIndependentItems(JList list) {
		this.list = list;
	}

	public JList getList() {
		return list;
	}

	/**
	 * Moves the row at fromIndex so that it ends up at toIndex.
	 */
	protected abstract void move(int fromIndex, int toIndex);

	/**
	 * The row under the point, or -1 when the point is below the last row.
	 */
	int rowAt(Point p) {
		int index = list.locationToIndex(p);
		if (index < 0) {
			return -1;
		}
		Rectangle bounds = list.getCellBounds(index, index);
		return bounds != null && bounds.contains(p) ? index : -1;
	}

	/**
	 * Mouse handler of a reorderable list: a row pressed with the left button follows the pointer
	 * while it is dragged over the other rows.
	 */
	public static class Listener extends MouseAdapter implements MouseListener, MouseMotionListener {

		private final LabelViewIndependentItems items;
		private int dragIndex = -1;

		public Listener(LabelViewIndependentItems items) {
			this.items = items;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Only a left press on a row starts a drag. Any other press clears a drag left over
			// from an earlier press.
			dragIndex = SwingUtilities.isLeftMouseButton(e) ? items.rowAt(e.getPoint()) : -1;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragIndex < 0) {
				return;
			}
			int target = items.rowAt(e.getPoint());
			// Over empty space or over its own row, the dragged row stays where it is.
			if (target < 0 || target == dragIndex) {
				return;
			}
			items.getList().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			// The row moves one step each time the pointer crosses into another row. dragIndex
			// then follows it, so the next move starts from the row's new place.
			items.move(dragIndex, target);
			dragIndex = target;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Ends the drag even when no move happened.
			dragIndex = -1;
			items.getList().setCursor(Cursor.getDefaultCursor());
		}
	}
}
