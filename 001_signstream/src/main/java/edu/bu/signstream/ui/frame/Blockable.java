/*
 * Contract for a component that can be blocked and unblocked, possibly nested.
 */
package edu.bu.signstream.ui.frame;

public interface Blockable
{
	void block();

	void unblock();

	/**
	 * Loops until blocked() reports false, so it ends only if unblock eventually clears the
	 * blocked state.
	 */
	default void unblockAll()
	{
		while (blocked()) unblock();
	}

	boolean blocked();
}
