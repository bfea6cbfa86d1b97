// Stand-in for the maker's utils.act.core.SDialog library class, written from this app's calls.
package utils.act.core;

import android.app.Activity;

/**
 * A dialog the main activity builds at start. The stand-in shows nothing.
 */
public class SDialog
{
	public SDialog(Activity activity)
	{
	}
}
