/*
 * Sets interactive to false before the base setup builds the view manager, then switches that
 * manager to its WidgetConfiguration view.
 */
package org.solbetro.flashlight;

import android.os.Bundle;

import org.solbetro.flashlight.views.widget.WidgetConfiguration;

public class WidgetConfigure extends BaseActivity
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		interactive = false;
		super.onCreate( savedInstanceState );
		viewManager.changeView( viewManager.getViewOfClass( WidgetConfiguration.class), 0, 1, null, null );
	}
	
}
