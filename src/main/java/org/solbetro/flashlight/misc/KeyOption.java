/*
 * Holds an immutable key and label; code reads key directly, and an adapter displays the label
 * through toString.
 */
package org.solbetro.flashlight.misc;

/**
 * A spinner item keyed by a string. The spinner shows the label, which toString returns.
 */
public final class KeyOption
{

	public final String key;
	private final String label;

	public KeyOption(String key, String label)
	{
		this.key = key;
		this.label = label;
	}

	@Override
	public final String toString()
	{
		return label;
	}

}
