/*
 * Checks under Robolectric that the app runs as package org.solbetro.flashlight and that every
 * public field of ViewIds and DrawableIds holds a resource id whose entry name equals the field's
 * name. Each string id must resolve to non-empty text and each drawable id to a drawable.
 */
package org.solbetro.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void stringsAndDrawablesResolveByTheirFixedIds() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("org.solbetro.flashlight", ctx.getPackageName());
		for (java.lang.reflect.Field f : ViewIds.class.getFields())
		{
			// getInt(null) reads the static field, and the field name is the assertion message, so
			// a failure names the id at fault.
			assertEquals(f.getName(), ctx.getResources().getResourceEntryName(f.getInt(null)));
			assertFalse(f.getName(), ctx.getString(f.getInt(null)).isEmpty());
		}
		for (java.lang.reflect.Field f : DrawableIds.class.getFields())
		{
			assertEquals(f.getName(), ctx.getResources().getResourceEntryName(f.getInt(null)));
			assertNotNull(f.getName(), ctx.getDrawable(f.getInt(null)));
		}
	}
}
