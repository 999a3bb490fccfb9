/*
 * Wraps a view in a JLayer that, while blocked, swallows mouse, wheel and key input and can paint
 * a translucent overlay. Blocks nest through a counter: block installs the filter UI each time,
 * and unblock restores a plain LayerUI only when the count reaches zero. Two blocks followed by
 * one unblock therefore leave the view blocked.
 */
package edu.bu.signstream.ui.frame;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.plaf.LayerUI;

public class Blocker extends JPanel implements Blockable
{
	public final JComponent view;
	private final JLayer<JComponent> layer;
	private final LayerUI<JComponent> filter;
	private final LayerUI<JComponent> empty;

	int blockCount = 0;

	public Blocker(JComponent view, Filter filter)
	{
		super(new BorderLayout());

		this.view = view;
		layer = new JLayer<>(view);
		// Without this mask the layer UI would not receive these events in eventDispatched, and
		// input would reach the view.
		layer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		this.filter = filter;
		empty = new LayerUI<>();

		add(layer);
	}

	@Override
	public void block()
	{
		blockCount++;
		layer.setUI(filter);
	}

	@Override
	public void unblock()
	{
		// Floored at zero so extra unblock calls never make the count negative.
		blockCount = Math.max(0, blockCount - 1);
		if (blockCount == 0) layer.setUI(empty);
	}

	@Override
	public boolean blocked()
	{
		return blockCount > 0;
	}

	private static class Filter extends LayerUI<JComponent>
	{
		@Override
		public void eventDispatched(AWTEvent e, JLayer<? extends JComponent> l)
		{
			// Consuming each input event keeps it from reaching the wrapped view.
			if (e instanceof InputEvent) ((InputEvent)e).consume();
		}
	}

	/**
	 * Alpha runs from 0 (no darkening) to 1 (opaque black). The view is painted first and the
	 * black fill goes over it.
	 */
	public static Filter Darken(float alpha)
	{
		return new Filter()
		{
			@Override
			public void paint(Graphics g, JComponent c)
			{
				super.paint(g, c);
				Graphics2D g2 = (Graphics2D)g;
				g2.setComposite(AlphaComposite.SrcOver);
				g2.setColor(new Color(0, 0, 0, alpha));
				g2.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
		};
	}

	public static Filter Darken()
	{
		// The default of 0.4 covers the view with 40 percent black.
		return Darken(.4f);
	}
}
