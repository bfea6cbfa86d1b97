/*
 * Collects records in one growing list of boxed ints; toList returns that same list, so later
 * addState calls also show up in it.
 */
package org.solbetro.flashlight.misc;

import java.util.ArrayList;

/**
 * Builds the flat record list played by StrobeController: four ints per record, namely duration,
 * flags, state color and brightness.
 */
public final class StateList
	{
	private final ArrayList<Integer> states = new ArrayList<Integer>();

	/**
	 * Appends one record. Its brightness is -1, so the record leaves the torch level unchanged.
	 */
	public void addState(final int duration, final int flags, final int color)
		{
		// The four values must stay in this order, as each record is read by offset.
		states.add(duration);
		states.add(flags);
		states.add(color);
		states.add(-1);
		}

	public ArrayList<Integer> toList()
		{
		return states;
		}
	}
