/*
 * An ArrayAdapter of OrientationOption built empty with the given item layout; it shows each entry
 * through toString, which is its label.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter for the color choices; each entry shows its label.
 */
public final class OptionAdapter extends ArrayAdapter<OrientationOption>
	{
	public OptionAdapter(final Context context, final int resource)
		{
		super(context, resource);
		}
	}
