/*
 * After the base setup, creates an SDialog for itself and passes the launch intent and later
 * intents to the view manager to load.
 */
package org.solbetro.flashlight;

import android.content.Intent;
import android.os.Bundle;

import utils.act.core.SDialog;

public class MainActivity extends BaseActivity
{

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		new SDialog( this );
		// The launch intent is loaded on a fresh start, or when the saved bundle lacks a "__ksr_"
		// string.
		if ( savedInstanceState == null || savedInstanceState.getString( "__ksr_" ) == null )
			viewManager.loadIntent( this.getIntent() );
	}
	
	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		// intents re-delivered from the recent apps list are ignored
		if ( intent != null && ( intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) == 0 )
			viewManager.loadIntent( intent );
	}
	
}
