/*
 * Activity base that forwards its lifecycle, state, menu, back key and analytics callbacks to one
 * OverlayHost view manager. onCreate builds ViewManagerNew by reflection when
 * BaseFlashlightView.isLollipop() is true, otherwise a FadeViewManager, and passes the interactive
 * flag to either constructor. It then sets the manager as the content view and initializes it, so
 * subclasses must set interactive before calling super.onCreate. onDestroy nulls the manager, and
 * startActivity checks for null so it still falls back to the framework.
 */
package org.solbetro.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.Constructor;

import com.devuni.helper.DeviceUtils;
import org.solbetro.flashlight.ui.FadeViewManager;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.views.BaseFlashlightView;

public class BaseActivity extends Activity
{
	
	protected boolean			interactive	= true;
	protected OverlayHost	viewManager;
	
	/**
	 * Static, so later instances reuse the reflective constructor lookup instead of repeating it
	 * for each activity.
	 */
	private static Constructor	viewManagerConstructor;
	
	public final OverlayHost getViewManager( )
	{
		return viewManager;
	}
	
	/**
	 * Goes straight to the framework, skipping the override below that first offers the intent to
	 * the view manager.
	 */
	public final void startActivityDirect( Intent intent )
	{
		super.startActivity( intent );
	}
	
	@Override
	public void onBackPressed( )
	{
		// A true result means the manager showed an exit dialog, so the activity stays open.
		if ( viewManager.showExitDialog( ) == false )
			finish( );
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		viewManager.handleConfigurationChange( newConfig );
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		final boolean interactive = this.interactive;
		if ( BaseFlashlightView.isLollipop( ) )
		{
			try
			{
				if ( viewManagerConstructor == null )
					viewManagerConstructor = Class.forName( "org.solbetro.flashlight.ui.ViewManagerNew" ).getConstructor( Activity.class, boolean.class );
				viewManager = (OverlayHost)viewManagerConstructor.newInstance( this, interactive );
			}
			catch ( Exception e )
			{}
		}
		else
			viewManager = new FadeViewManager( this, interactive );
		setContentView( viewManager );
		viewManager.initialize( );
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		return viewManager.createMenu( menu ) ? true : super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public void onDestroy( )
	{
		viewManager.destroy( );
		viewManager = null;
		super.onDestroy( );
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back is handled here only below SDK 5, where onBackPressed is not called; a repeat count
		// of 0 ignores repeats from a held key.
		if ( keyCode == KeyEvent.KEYCODE_BACK && DeviceUtils.getSdkVersion( ) < 5 && event.getRepeatCount( ) == 0 )
		{
			if ( viewManager.showExitDialog( ) )
				return true;
		}
		return super.onKeyDown( keyCode, event );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Every item toggles the panel; which item was chosen is not checked.
		return viewManager.togglePanel( );
	}
	
	@Override
	public void onPause( )
	{
		viewManager.pause( );
		super.onPause( );
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// Returning false keeps the menu from showing when the manager reports no menu button.
		return !viewManager.hasMenuButton( ) ? false : super.onPrepareOptionsMenu( menu );
	}
	
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		viewManager.restoreState( savedInstanceState );
	}
	
	@Override
	public void onResume( )
	{
		super.onResume( );
		viewManager.resume( );
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		viewManager.saveState( outState );
	}
	
	@Override
	public void onStart( )
	{
		super.onStart( );
		viewManager.startAnalytics( );
	}
	
	@Override
	public void onStop( )
	{
		viewManager.stopAnalytics( );
		super.onStop( );
	}
	
	@Override
	public void startActivity( Intent intent )
	{
		if ( viewManager == null || viewManager.restartWith( intent ) == false )
			super.startActivity( intent );
	}
	
}
