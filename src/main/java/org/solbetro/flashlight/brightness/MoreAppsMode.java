/*
 * Mode that loads a more-apps list through MoreAppsClient and publishes its progress as listener
 * states. The constructor configures the client and starts loading. onLoaded stores the sorted
 * entries, publishes state 2 and starts a PackageCheckTask, while onLoadStarted starts a
 * BitmapLoadTask when entries already exist. Both tasks report back through handler messages 1 and
 * 0, which onMessage turns into states 7 and 4. Nulling the client in release stops icon loading
 * and makes onMessage ignore late results.
 */
package org.solbetro.flashlight.brightness;

import android.content.Context;
import android.os.Message;

import com.devuni.helper.MessageListener;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.TimerHandler;
import com.devuni.helper.DeviceUtils;
import com.devuni.moreapps.MoreAppsActionListener;
import com.devuni.moreapps.MoreAppsClient;
import com.devuni.moreapps.MoreAppsLoadListener;

import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.views.AdditionalLights;

import java.util.ArrayList;
import java.util.HashMap;

public final class MoreAppsMode extends LightMode implements MessageListener, MoreAppsLoadListener, MoreAppsActionListener {

	MoreAppsClient client;
	TimerHandler handler;
	ArrayList entries;
	private HashMap installedPacks;
	private boolean loadFailed = false;
	
	public MoreAppsMode (Context context, int siteId, boolean showLike, boolean showEditorsChoice, boolean showBuy) {
		super(MORE_APPS_MODE);
		handler = new TimerHandler(this);
		// SDK version 4 and above get a normalized model string; older versions get the raw one.
		String model = DeviceUtils.getSdkVersion() >= 4 ? ScreenHelper.normalize(ScreenHelper.getModel()) : ScreenHelper.getModel();
		client = new MoreAppsClient(context, siteId, model, "http://apps.example/", new MAEntryComparator());
		client.setActionListener(this);
		if (showLike)
			client.addParam("l", "");
		if (showEditorsChoice)
			client.addParam("s", "");
		if (showBuy)
			client.addParam("b", "");
		client.load();
	}
	
	/**
	 * Drops any install result already queued, then scans on a new thread.
	 */
	private void checkInstalled (MoreAppsClient client, ArrayList entries) {
		if (client == null || entries == null)
			return;
		
		handler.removeMessages(1);
		new Thread(new PackageCheckTask(this, entries, client)).start();
	}
	
	private void cancelMessages () {
		handler.removeMessages(0);
		handler.removeMessages(1);
	}
	
	@Override
	public final void onEvent (int what, int arg1, int arg2, Object obj) {
		super.onEvent(what, arg1, arg2, obj);
		
		// Event 3 updates installed state: arg1 1 marks obj's package as installed and 3 removes
		// it. Before the first scan result exists, a full scan runs instead.
		if (what == 3) {
			switch (arg1) {
				case 1:
					if (installedPacks != null) {
						installedPacks.put((String)obj, Boolean.TRUE);
						setState(7, 0, installedPacks, false);
					} else
						checkInstalled(client, entries);
					break;
				case 3:
					if (installedPacks != null) {
						installedPacks.remove((String)obj);
						setState(7, 0, installedPacks, false);
					} else
						checkInstalled(client, entries);
					break;
			}
		}
	}
	
	@Override
	public final void onLoadFailed (int code, Exception e) {
		// Both load failures set loadFailed, so the next onStart retries by attaching the load
		// listener again.
		loadFailed = true;
		setState(5, code, e, false);
	}
	
	@Override
	public final void onStart (Context context) {
		super.onStart(context);
		if (loadFailed)
			loadEntries();
	}
	
	@Override
	public final void onStop (Context context, boolean userAction) {
		super.onStop(context, userAction);
	}
	
	@Override
	public final void onMessage (Message msg, int id) {
		if (client != null) {
			switch (msg.what) {
				case 0:
					// Message 0 carries the icon map; message 1 carries the installed-package map,
					// which is kept for later events.
					setState(4, 0, msg.obj, false);
					break;
				case 1:
					installedPacks = (HashMap)msg.obj;
					setState(7, 0, installedPacks, false);
					break;
			}
		}
	}
	
	@Override
	public final void onLoadStarted (MoreAppsClient client) {
		if (entries != null)
			new Thread(new BitmapLoadTask(this, client)).start();
	}
	
	@Override
	public final void onLoaded (MoreAppsClient client, ArrayList entries) {
		this.entries = entries;
		setState(2, 0, entries, false);
		checkInstalled(client, entries);
	}
	
	@Override
	public final void onLoadError (int code, Exception e) {
		loadFailed = true;
		setState(6, code, e, false);
	}
	
	@Override
	public final void onPrepare (Context context) {
		super.onPrepare(context);
		// Stops the client and drops queued task results, then clears the failure flag for a fresh
		// start.
		client.stop();
		cancelMessages();
		loadFailed = false;
	}
	
	@Override
	public final void release (Context context, boolean userAction) {
		client.pause();
		client = null;
		cancelMessages();
		super.release(context, userAction);
	}
	
	/**
	 * Only attaches this mode as the client's load listener; loading itself began in the
	 * constructor.
	 */
	public final void loadEntries () {
		client.setLoadListener(this);
	}

	@Override
	public final void onTutorialRequested () {
		OverlayHost ui = getUi();
		ui.getViewDatabase().setEntryMarked(ui.getContext(), AdditionalLights.class.getSimpleName(), true);
	}
	
	@Override
	public final void onLikeRequested () {
		setState(1, 0, null, false);
	}

	@Override
	public final void onBuyRequested () {
		setState(3, 0, null, false);
	}
	
}
