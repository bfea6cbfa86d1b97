/*
 * Hosts a view supplied by a separately installed package and loaded through reflection.
 * getPreferredLayout compares the package's signature with the host's, creates a package context,
 * loads its TFView class with a PluginViewBridge for calls back into the host, and asks it for a
 * mode. When that mode is 2, the plugin's layout is kept in pluginLayout, and later lifecycle
 * calls are forwarded to it as numbered messages through callPlugin. For modes 3 and 7, only its
 * icon and texts are read once and kept in fields. The getters ask the live layout when it exists
 * and fall back to those fields otherwise.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import com.devuni.sharing.ShareData;
import com.devuni.helper.DeviceUtils;
import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.brightness.LightMode;
import org.solbetro.flashlight.ui.OverlayHost;

public class PluginView extends BaseFlashlightView
{
	/**
	 * Shared by all instances, it maps a plugin package name to the getScreenDensity value seen
	 * when that package was first checked. An entry is never replaced, so a later differing value
	 * keeps making vc true.
	 */
	private static HashMap versionCache;
	
	private final String packageName;
	private Context pluginContext;
	private Method onHostMessageMethod;
	private RelativeLayout pluginLayout;
	
	private BitmapDrawable ico;
	private String title, subtitle, sum;
	/**
	 * cache holds the last positive getScreenDensity result; 0 means it has not been computed yet.
	 */
	private int tp, cache = 0;
	/**
	 * Bit flags read from plugin message 22 in mode 2; initLayout checks only the lowest bit.
	 */
	private long flags;
	/**
	 * Read from message 14 in modes 3 and 7 when vc is false; getSubtitle returns it.
	 */
	private String msg = null;
	
	/**
	 * Held from addSettings until onPanelRemoved so that PluginViewBridge can reach the menu the
	 * plugin fills.
	 */
	private SettingsMenu settings;
	
	private Context createPluginContext(String s)
	{
		if (pluginContext != null)
			return pluginContext;
		
		Context pc = null;
		try {
			// CONTEXT_INCLUDE_CODE lets the package's classes load through this context's class
			// loader. Any failure leaves pc null, which getPreferredLayout turns into 4 or 5.
			pc = getContext().createPackageContext(s, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {}
		
		return pc;
	}
	
	/**
	 * Requires onHostMessageMethod, which is set only after getPreferredLayout gets past its
	 * reflection steps. Any failure, including one thrown by the plugin itself, reaches the caller
	 * as an unchecked RuntimeException.
	 */
	private Object callPlugin(Object o, int msg, Object... args)
	{
		try {
			// The trailing arguments travel as one Object[] to match the onHostMessage(int,
			// Object[]) method looked up in getPreferredLayout.
			return onHostMessageMethod.invoke(o, Integer.valueOf(msg), args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected final int getPreferredLayout()
	{
		// rm is the value returned if the next step fails: 1 for a signature mismatch, then 1001,
		// 1002, 1004 and 1003 as loading proceeds.
		int rm = 1;
		Context context = getContext();
		PackageManager pm = context.getPackageManager();
		
		// Only SIGNATURE_MATCH creates a context. SIGNATURE_UNKNOWN_PACKAGE falls through with
		// pluginContext still null unless an earlier call set it. Any other result returns 1.
		int v = pm.checkSignatures(context.getPackageName(), packageName);
		boolean vc = false;
		
		if (v == PackageManager.SIGNATURE_MATCH)
		{
			int dev = getScreenDensity();
			if (versionCache == null)
				versionCache = new HashMap();
			
			// Example: if this package was first stored with 5 and getScreenDensity now gives 6,
			// vc is true, and mode 7 is used without asking the plugin for its mode.
			if (versionCache.containsKey(packageName))
				vc = (dev != ((Integer) versionCache.get(packageName)).intValue());
			else
				versionCache.put(packageName, Integer.valueOf(dev));
			
			pluginContext = createPluginContext(packageName);
		}
		else if (v != PackageManager.SIGNATURE_UNKNOWN_PACKAGE)
			return rm;
		
		if (pluginContext == null)
		{
			// FLAG_EXTERNAL_STORAGE is checked only on FROYO and later. A failed lookup falls
			// through to 4.
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO)
			{
				try {
					ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					
					// plugin installed on external storage
					if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
						return 5;
				} catch (Exception e) {}
			}
			
			return 4;
		}
		
		ClassLoader loader = pluginContext.getClassLoader();
		Class pluginClass;
		
		rm = 1001;
		
		try {
			// The class name is fixed: the plugin package name followed by .TFView.
			pluginClass = loader.loadClass(pluginContext.getPackageName() + ".TFView");
		} catch (ClassNotFoundException e) {
			return rm;
		}
		
		rm = 1002;
		
		Constructor pluginConstructor;
		
		try {
			pluginConstructor = pluginClass.getConstructor(new Class[]{Context.class, Object.class});
		} catch (NoSuchMethodException e) {
			return rm;
		}
		
		rm = 1004;
		
		RelativeLayout tmpLayout;
		
		try {
			// rm becomes 1003 only after construction succeeds, so a failing constructor returns
			// 1004 and a missing onHostMessage returns 1003.
			tmpLayout = (RelativeLayout) pluginConstructor.newInstance(new Object[]{pluginContext, new PluginViewBridge(this)});
			rm = 1003;
			onHostMessageMethod = pluginClass.getMethod("onHostMessage", new Class[]{Integer.TYPE, Object[].class});
		} catch (Exception e) {
			return rm;
		}
		
		int newMode;
		
		if (vc)
			newMode = 7;
		else
		{
			// If message 12 returns a value above the host app version, 6 is returned before the
			// mode is asked for; for example, 40 against a host version of 39 returns 6.
			int sdk = ((Integer) callPlugin(tmpLayout, 12)).intValue();
			if (sdk > DeviceUtils.getAppVersion(context))
				return 6;
			
			newMode = ((Integer) callPlugin(tmpLayout, 13)).intValue();
		}
		
		switch (newMode)
		{
		// In modes 3 and 7, tmpLayout is dropped once its icon and texts are stored, so
		// pluginLayout stays null and the getters return these fields.
		case 7:
		case 3:
			if (!vc)
				msg = (String) callPlugin(tmpLayout, 14);
			
			ico = (BitmapDrawable) callPlugin(tmpLayout, 5, Integer.valueOf(getUiHelper().getDensity()));
			
			title = (String) callPlugin(tmpLayout, 15);
			tp = ((Integer) callPlugin(tmpLayout, 16)).intValue();
			subtitle = (String) callPlugin(tmpLayout, 17);
			sum = (String) callPlugin(tmpLayout, 18);
			break;
		case 2:
			// Only mode 2 keeps the plugin's layout. A null reply to message 22 leaves flags at 0.
			pluginLayout = tmpLayout;
			
			Object obj = callPlugin(pluginLayout, 22);
			if (obj != null)
				flags = ((Long) obj).longValue();
			
			break;
		}
		
		// Any other mode from message 13 is returned as is, with nothing stored and pluginLayout
		// unset.
		return newMode;
	}
	
	public PluginView(OverlayHost host, String className)
	{
		super(host);
		packageName = className;
	}
	
	@Override
	public final Drawable getShareIcon()
	{
		Drawable result = null;
		try {
			result = getContext().getPackageManager().getApplicationIcon(packageName);
		} catch (Exception e) {}
		return result;
	}
	
	@Override
	public final String getTitle()
	{
		// This getter and those below it ask the live plugin in mode 2 and otherwise return what
		// getPreferredLayout stored, which stays null or 0 if nothing was stored.
		if (pluginLayout != null)
			return (String) callPlugin(pluginLayout, 15);
		return title;
	}
	
	@Override
	public final int getScreenDensity()
	{
		// A result of zero or less is not kept, so DeviceUtils.getPackageVersion is asked again on
		// the next call.
		if (cache > 0)
			return cache;
		
		cache = DeviceUtils.getPackageVersion(getContext(), packageName, false);
		return cache;
	}
	
	@Override
	public final String getViewName()
	{
		return packageName;
	}
	
	@Override
	public final int getViewType()
	{
		if (pluginLayout != null)
			return ((Integer) callPlugin(pluginLayout, 16)).intValue();
		return tp;
	}
	
	@Override
	public final String getPackageTag()
	{
		if (pluginLayout != null)
			return (String) callPlugin(pluginLayout, 17);
		return subtitle;
	}
	
	@Override
	public final BitmapDrawable getWidgetIcon(int section)
	{
		if (pluginLayout != null)
			return (BitmapDrawable) callPlugin(pluginLayout, 5, Integer.valueOf(section));
		return ico;
	}
	
	@Override
	public final String getSuffix()
	{
		if (pluginLayout != null)
			return (String) callPlugin(pluginLayout, 18);
		return sum;
	}
	
	@Override
	public final String getShareText()
	{
		return getTracker().format(new ShareData(getViewType(), packageName, getPackageTag(), getSuffix()));
	}
	
	@Override
	public final boolean openParentView()
	{
		// Like the calls below it, this messages pluginLayout directly, so it expects the view to
		// be in mode 2. The superclass runs only when the plugin replies false.
		if (((Boolean) callPlugin(pluginLayout, 1)).booleanValue())
			return true;
		return super.openParentView();
	}
	
	@Override
	protected final void addSettings(SettingsMenu container)
	{
		// The menu is stored before message 3, so the plugin can add items through the bridge
		// while it handles that message.
		settings = container;
		callPlugin(pluginLayout, 3);
	}
	
	@Override
	public final boolean hasMenuButton()
	{
		return ((Boolean) callPlugin(pluginLayout, 2)).booleanValue();
	}
	
	@Override
	public final void onDetach(RelativeLayout overlayHost)
	{
		if (isInitialized())
			overlayHost.removeView(pluginLayout);
		
		super.onDetach(overlayHost);
		
		// Message 11 is sent after the superclass detaches. Once the layout is dropped, the
		// getters fall back to the stored fields.
		callPlugin(pluginLayout, 11);
		
		pluginLayout = null;
	}
	
	@Override
	public final boolean initLayout(RelativeLayout overlayHost)
	{
		if (super.initLayout(overlayHost))
			return true;
		
		// The top bar is hidden when the lowest bit of flags is clear.
		if (((flags & 1L) == 0))
			setTopVisible(false, true);
		
		overlayHost.addView(pluginLayout);
		
		// Message 6 is sent only after the layout is attached to the host.
		callPlugin(pluginLayout, 6);
		
		return false;
	}
	
	@Override
	public final void onRefresh()
	{
		super.onRefresh();
		callPlugin(pluginLayout, 7);
	}
	
	@Override
	protected final void onPanelRemoved()
	{
		callPlugin(pluginLayout, 4);
		// Cleared after message 4, so the bridge's settings calls return null from then on.
		settings = null;
	}
	
	@Override
	public final String getSubtitle()
	{
		return msg;
	}
	
	@Override
	public final void onPluginEvent(int e, int x, int y, Object msg)
	{
		super.onPluginEvent(e, x, y, msg);
		callPlugin(pluginLayout, 19, Integer.valueOf(e), Integer.valueOf(x), Integer.valueOf(y), msg);
	}
	
	@Override
	public final void onSaveState(Bundle outState)
	{
		super.onSaveState(outState);
		callPlugin(pluginLayout, 21, outState);
	}
	
	@Override
	public final void onRestoreState(Bundle inState)
	{
		super.onRestoreState(inState);
		callPlugin(pluginLayout, 20, inState);
	}
	
	@Override
	public final void setLandscape(boolean landscape)
	{
		super.setLandscape(landscape);
		callPlugin(pluginLayout, 9, Boolean.valueOf(landscape));
	}
	
	@Override
	public final LightMode acquireLightMode(int viewId)
	{
		// The plugin layout is passed as the owner of each light mode it requests or releases.
		return controller.getModule(viewId, pluginLayout);
	}
	
	@Override
	public final void releaseLightMode(int providerId)
	{
		controller.updateModules(providerId, pluginLayout);
	}
	
	public final String getPluginPackageName()
	{
		return packageName;
	}
	
	public final SettingsMenu getSettingsMenu()
	{
		return settings;
	}
	
	@Override
	public final void onHide(boolean paused)
	{
		// The plugin hears of hiding before the superclass handles it, and of showing after.
		callPlugin(pluginLayout, 10, Boolean.valueOf(paused));
		super.onHide(paused);
	}
	
	@Override
	public final void onShow(boolean resumed)
	{
		super.onShow(resumed);
		
		callPlugin(pluginLayout, 8, Boolean.valueOf(resumed));
	}
}
