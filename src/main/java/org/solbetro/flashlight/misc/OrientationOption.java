/*
 * Immutable value and label pair; callers read value, and toString returns the label so an
 * ArrayAdapter can show it directly.
 */
package org.solbetro.flashlight.misc;

/**
 * A spinner entry: a number (orientation, mode or color) with the label the adapter shows.
 */
public final class OrientationOption
	{
	public final int value;
	private final String label;

	public OrientationOption(final int value, final String label)
		{
		this.value = value;
		this.label = label;
		}

	@Override
	public String toString()
		{
		return label;
		}
	}
