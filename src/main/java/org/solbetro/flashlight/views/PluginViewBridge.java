/*
 * Receives the numbered calls a plugin view makes back into the host and maps each one to a
 * PluginView operation, a settings menu call, a string resource lookup or a light-mode operation.
 * onPluginMessage switches on the type. Its params are positional and cast to the types each case
 * expects, so a call with missing or wrongly typed arguments throws. Void operations and unknown
 * types return null. Light modes 2 and 4 are reached through getCachedLight, which keeps weak
 * references, so a mode is acquired again from the view once its reference has been cleared.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SpinnerAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import com.devuni.helper.PackageUtils;
import com.devuni.light.LightHolder;
import com.devuni.light.LightManager;
import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.DrawableIds;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.ViewIds;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.brightness.LightMode;
import org.solbetro.flashlight.brightness.ScreenController;

class PluginViewBridge
{
	private final PluginView view;
	private final Context context;
	/**
	 * Maps a light mode id to a WeakReference holding the LightMode acquired for it.
	 */
	private SparseArray bridgeCache = new SparseArray();
	
	public PluginViewBridge(PluginView host)
	{
		view = host;
		// The context is taken once, from the host view and not from the plugin's package context.
		context = view.getContext();
	}
	
	private LightMode getCachedLight(int which)
	{
		WeakReference ref = (WeakReference) bridgeCache.get(which);
		LightMode result = ref != null ? (LightMode) ref.get() : null;
		
		// This covers both a missing entry and a cleared reference. A null result is stored too,
		// so the mode is requested again on the next call.
		if (result == null)
		{
			result = view.acquireLightMode(which);
			bridgeCache.put(which, new WeakReference(result));
		}
		
		return result;
	}
	
	/**
	 * Example: type 6 with no params returns Boolean.TRUE in landscape. Type 9 with (3, false)
	 * calls setItemEnabled(3, false) when a menu is present and returns null either way.
	 */
	public Object onPluginMessage(int type, Object... params)
	{
		switch (type)
		{
		case 1:
			return PackageUtils.getPackageData(context, view.getPluginPackageName());
		case 2:
			return PackageUtils.getPackageData(context, view.getPluginPackageName(), view.getScreenDensity());
		case 3:
			return view.getTabIndex();
		case 4:
			view.getController().openView((String) params[0], ((Integer) params[1]).intValue(), (String) params[2], params[3]);
			break;
		case 5:
			// When params[1] is true, the timeout is disabled and params[0] is ignored.
			if (((Boolean) params[1]).booleanValue())
				view.disableTimeout();
			else
				view.setTimeoutEnabled(((Boolean) params[0]).booleanValue());
			break;
		case 6:
			return Boolean.valueOf(view.isLandscape());
		case 7:
			return view.getUiHelper().getDensity();
		case 8:
			return context.getPackageName();
		case 9:
			// Cases 9 to 17 return null whenever no settings menu is stored, which is the case
			// outside addSettings and after onPanelRemoved.
			SettingsMenu sc = view.getSettingsMenu();
			if (sc == null)
				return null;
			
			sc.setItemEnabled(((Integer) params[0]).intValue(), ((Boolean) params[1]).booleanValue());
			break;
		case 10:
			SettingsMenu tc = view.getSettingsMenu();
			if (tc == null)
				return null;
			
			tc.setItemValue(((Integer) params[0]).intValue(), ((Integer) params[1]).intValue());
			break;
		case 11:
			SettingsMenu rc = view.getSettingsMenu();
			return rc == null ? null : rc.getItem(((Integer) params[0]).intValue());
		case 12:
			SettingsMenu rc2 = view.getSettingsMenu();
			return rc2 == null ? null : Integer.valueOf(rc2.addHeader((String) params[0]));
		case 13:
			SettingsMenu sc2 = view.getSettingsMenu();
			return sc2 == null ? null : Integer.valueOf(sc2.addToggle((String) params[0], (String) params[1],
				(CompoundButton.OnCheckedChangeListener) params[2], ((Boolean) params[3]).booleanValue(), ((Boolean) params[4]).booleanValue()));
		case 14:
			SettingsMenu sc3 = view.getSettingsMenu();
			return sc3 == null ? null : Integer.valueOf(sc3.addItem((String) params[0], (String) params[1], (Drawable) params[2], (View.OnClickListener) params[3]));
		case 15:
			SettingsMenu nc = view.getSettingsMenu();
			return nc == null ? null : Integer.valueOf(nc.addTextButton((String) params[0], (String) params[1], (String) params[2], (View.OnClickListener) params[3]));
		case 16:
			SettingsMenu pc = view.getSettingsMenu();
			return pc == null ? null : Integer.valueOf(pc.addSpinner((String) params[0], (String) params[1],
				(SpinnerAdapter) params[2], (AdapterView.OnItemSelectedListener) params[3], ((Integer) params[4]).intValue(), ((Integer) params[5]).intValue()));
		case 17:
			SettingsMenu rs = view.getSettingsMenu();
			if (rs == null)
				return null;
			
			view.addLightSettings(rs);
			break;
		case 18:
			view.acquireLightMode(((Integer) params[0]).intValue());
			break;
		case 19:
			view.releaseLightMode(((Integer) params[0]).intValue());
			break;
		case 20:
			view.requestMode(((Integer) params[0]).intValue());
			break;
		// Cases 21 to 24, 50 and 51 work on light mode 4, cast to ScreenController.
		case 21:
			((ScreenController) getCachedLight(4)).resetBrightness();
			break;
		case 22:
			((ScreenController) getCachedLight(4)).keepScreenOnFlag();
			break;
		case 23:
			((ScreenController) getCachedLight(4)).allowScreenOff();
			break;
		case 24:
			((ScreenController) getCachedLight(4)).setBrightness(((Float) params[0]).floatValue());
			break;
		case 25:
			// resolves string resource names in place, stopping at the first unknown one
			String[] ids = (String[]) params[0];
			// The caller's array is rewritten in place. Names after the first failed lookup stay
			// as given, and null is returned.
			int len = ids.length;
			for (int i = 0; i < len; i++)
			{
				try {
					// Each name must be a public static int field of ViewIds that holds a string
					// resource id.
					Field f = ViewIds.class.getField(ids[i]);
					int rStringId = f.getInt(null);
					ids[i] = context.getString(rStringId);
				} catch (Exception e) {
					break;
				}
			}
			break;
		case 26:
			return view.createBackground();
		case 27:
			try {
				Field f = ViewIds.class.getField((String) params[0]);
				int rStringId = f.getInt(null);
				// params[1] supplies the format arguments. Any failure falls through to return
				// null.
				return context.getString(rStringId, (Object[]) params[1]);
			} catch (Exception e) {}
			break;
		case 28:
			return view.isFirstRun();
		case 29:
			// Type 29 also suppresses the title, then returns the same FlashMode state as type 30.
			view.suppressTitle();
			// falls through
		case 30:
			// The FlashMode queries below call getCachedLight(2) first, which acquires light mode
			// 2 again if its reference is gone. The returned mode itself is not used.
			getCachedLight(2);
			return FlashMode.getState(context);
		case 31:
			getCachedLight(2);
			return FlashMode.getTorchState(context);
		case 32:
			getCachedLight(2);
			return FlashMode.getAvailability(context);
		case 33:
			getCachedLight(2);
			return FlashMode.getMaxLevel(context);
		case 34:
			getCachedLight(2);
			LightHolder lh = LightManager.getHolder(context, false);
			// A holder without a light gives false rather than null.
			return lh.light != null ? Boolean.valueOf(lh.light.isSupported()) : Boolean.valueOf(false);
		case 35:
			((FlashMode) getCachedLight(2)).setLevel(context, ((Integer) params[0]).intValue(), ((Boolean) params[1]).booleanValue());
			break;
		case 36:
			getCachedLight(2);
			return FlashMode.getLevel(context);
		case 37:
			getCachedLight(2);
			return context.getString(R.string.ls_ce);
		case 38:
			getCachedLight(2);
			return FlashMode.isOn(context);
		case 39:
			// Types 35, 39, 42, 43 and 53 need the mode object itself and cast it to FlashMode.
			FlashMode flash = (FlashMode) getCachedLight(2);
			return flash.switchOnDefault(context,
				((Boolean) params[0]).booleanValue(), ((Boolean) params[1]).booleanValue(), (String) params[2],
				((Boolean) params[3]).booleanValue(), ((Integer) params[4]).intValue());
		case 40:
			getCachedLight(2);
			FlashMode.startMode(context);
			break;
		case 41:
			getCachedLight(2);
			FlashMode.stopMode(context);
			break;
		case 42:
			((FlashMode) getCachedLight(2)).switchOffNow(context);
			break;
		case 43:
			((FlashMode) getCachedLight(2)).turnOffNow(context);
			break;
		case 44:
			return BaseFlashlightView.isLedNotificationEnabled(context);
		case 45:
			return view.getParentName();
		case 46:
			return view.getParentTag();
		case 47:
			return view.getBottomBarHeight();
		case 48:
			try {
				Field f = DrawableIds.class.getField((String) params[0]);
				int rDrawableId = f.getInt(null);
				// The drawable name is resolved through DrawableIds in the same way as string
				// names, with params[1] passed on to the UI helper. Any failure returns null.
				return view.getUiHelper().getDrawable(rDrawableId, ((Integer) params[1]).intValue());
			} catch (Exception e) {}
			break;
		case 49:
			view.setDelay(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), ((Boolean) params[2]).booleanValue());
			break;
		case 50:
			((ScreenController) getCachedLight(4)).cancelAutoHide();
			break;
		case 51:
			((ScreenController) getCachedLight(4)).setImmersiveMode((View) params[0]);
			break;
		case 52:
			return BaseFlashlightView.isKeepScreenEnabled(context);
		case 53:
			((FlashMode) getCachedLight(2)).startOn(context, (ArrayList) params[0],
				((Boolean) params[1]).booleanValue(), (String) params[2], ((Boolean) params[3]).booleanValue(),
				((Boolean) params[4]).booleanValue(), ((Integer) params[5]).intValue());
			break;
		case 54:
			return view.startStrobe((ArrayList) params[0], ((Boolean) params[1]).booleanValue(), ((Integer) params[2]).intValue(),
				((Boolean) params[3]).booleanValue(), ((Boolean) params[4]).booleanValue(), params[5]);
		case 55:
			view.setTopVisible(((Boolean) params[0]).booleanValue(), ((Boolean) params[1]).booleanValue());
			break;
		case 56:
			return view.getTopBarHeight();
		}
		// Reached by void cases, by settings cases that found a menu, and by any type that is not
		// listed.
		return null;
	}
}
