/*
 * A frame whose content sits inside a Blocker, so the whole window can be blocked and darkened.
 * Its block calls go to the Blocker, and callers add their components to child().
 */
package edu.bu.signstream.ui.frame;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SSFrame extends JFrame implements Blockable
{
	private final Blocker blocker;

	public SSFrame(Blocker blocker)
	{
		this.blocker = blocker;
		getContentPane().add(blocker);
	}

	public SSFrame()
	{
		// By default this is an empty BorderLayout panel, darkened at the standard alpha when
		// blocked.
		this(new Blocker(new JPanel(new BorderLayout()), Blocker.Darken()));
	}

	public JComponent child()
	{
		return blocker.view;
	}

	@Override
	public void block()
	{
		blocker.block();
	}

	@Override
	public void unblock()
	{
		blocker.unblock();
	}

	@Override
	public boolean blocked()
	{
		return blocker.blocked();
	}
}
