/*
 * Process-wide registry of light views, kept as a serialized list of DataEntry objects in the
 * private file views_db and loaded once by the reference-counted getInstance. Built-in views are
 * keyed by simple class name and matched against knownClassNames. Packages whose names start with
 * the app prefix become PluginView instances. syncWithInstalled either reconciles the whole list
 * or replays pending package checks; both paths use a worker thread that posts package lists to
 * messageHandler, and onMessage then creates or updates entries and clears syncing. Changes are
 * saved through saveAll, usually on a new thread that writes a snapshot of the list.
 */
package org.solbetro.flashlight.ui.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Message;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.MessageListener;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.TimerHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.views.AdditionalLights;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.ColorLight;
import org.solbetro.flashlight.views.LEDLight;
import org.solbetro.flashlight.views.MorseCode;
import org.solbetro.flashlight.views.PluginView;
import org.solbetro.flashlight.views.ScreenLight;
import org.solbetro.flashlight.views.StrobeLight;

public final class ViewDatabase implements MessageListener  {

	/**
	 * Built-in views that each full sync gives a local entry. syncWithInstalled works on a clone
	 * because it nulls out the names it matches.
	 */
	private static final String[] knownClassNames = {
		LEDLight.class.getSimpleName(),
		ScreenLight.class.getSimpleName(),
		StrobeLight.class.getSimpleName(),
		MorseCode.class.getSimpleName(),
		ColorLight.class.getSimpleName(),
		AdditionalLights.class.getSimpleName()
	};
	
	/**
	 * Package of the built-in view classes; createViewByName prefixes it to a simple name to load
	 * the class by reflection.
	 */
	private static final String packageName = ScreenLight.class.getPackage().getName();
	
	private static ViewDatabase instance;
	/**
	 * Each getInstance adds one and each release removes one; the shared instance is dropped when
	 * the count reaches 0, so the calls must be paired.
	 */
	private static int instanceCount = 0;
	
	/**
	 * Raw list of DataEntry, never null after construction; asynchronous saves write a copy of it.
	 */
	private ArrayList entries = null;
	
	/**
	 * Any failure to open, read or cast views_db, including a first run with no file, leaves
	 * entries as a new empty list, which makes the next syncWithInstalled run a full sync.
	 */
	private ViewDatabase(Context context) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput("views_db"));
			entries = (ArrayList) in.readObject();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) {}
			}
		}
		
		if (entries == null) {
			entries = new ArrayList();
		}

	}
	
	/**
	 * Builds an entry, caches its icon and appends it to entries. It neither checks for a
	 * duplicate refName nor saves; callers save afterwards.
	 */
	private DataEntry createEntry(Context context, String refName, boolean isLocal,
			int availability, BaseFlashlightView view, int localIconRes,
			int version, String viewName, int localNameRes, String lang,
			boolean threadedIcon, int iconScaling, int market,
			String marketId, String marketWebId) {
		
		DataEntry entry = new DataEntry();
		
		entry.setEntryInfo(isLocal, refName, availability, version);
		// refreshIcon must come after setEntryInfo, because the icon file name is derived from
		// refName.
		entry.refreshIcon(context, localIconRes, view, iconScaling, threadedIcon);
		entry.setDetails(viewName, localNameRes, lang, market, marketId, marketWebId);
		
		entries.add(entry);
		
		return entry;
	}
	
	/**
	 * Later calls ignore context and return the existing instance.
	 */
	public static ViewDatabase getInstance(Context context) {
		instanceCount += 1;
		if (instance == null) {
			instance = new ViewDatabase(context);
		}
		return instance;
	}
	
	/**
	 * Needs a public constructor that takes only an OverlayHost. Any reflection failure, such as a
	 * missing constructor or one that throws, returns null.
	 */
	public static BaseFlashlightView createView(OverlayHost host,
			Class viewClass) {
		BaseFlashlightView view;
		try {
			Constructor c = viewClass.getConstructor(new Class[] {
					OverlayHost.class });
			view = (BaseFlashlightView) c.newInstance(new Object[] { host });
		} catch (Exception e) {
			view = null;
		}
		return view;
	}
	
	/**
	 * alreadyOnList skips the lookup when the caller knows there is no entry. Only
	 * org.solbetro.flashlight names become plugin views, and only modes 2, 3 and 7 get a stored entry.
	 * isFromInstalled makes the icon save threaded.
	 */
	private BaseFlashlightView resolveView(OverlayHost host, String className,
			boolean alreadyOnList, boolean isFromInstalled) {
		DataEntry entry = null;
		
		if (!alreadyOnList) {
			entry = findEntry(className);
		}
		
		if (entry != null) {
			return viewForEntry(host, entry);
		} else
		if (ViewDatabase.isFlashlightPackage(className)) {
			BaseFlashlightView view = createPluginView(host, className);
			int currentMode = view.getCurrentLayoutMode();
			switch (currentMode) {
			case  2:
			case  3:
			case  7:
				Context context = host.getContext();
				// For plugin entries, availability stores the current mode and version stores the
				// view's screen density, so updateEntry can detect later changes to either.
				createEntry(context, className,
						false, currentMode, view, 0, view.getScreenDensity(),
						view.getTitle(), 0, currentLanguage(),
						isFromInstalled, host.getScaler().getDensity(),
						view.getViewType(), view.getPackageTag(), view.getSuffix());
				saveAll(context, true);
				break;
			}
			return view;
		} else {
			return null;
		}
	}
	
	/**
	 * Local entries flagged by isLocalRestricted yield null. Other local entries are built by class
	 * name, and non-local ones become plugin views.
	 */
	private static BaseFlashlightView viewForEntry(OverlayHost host, DataEntry entry) {
		return entry.isLocal()
			? ((entry.isLocalRestricted(host.getContext()))
				? null
				: createViewByName(host, entry.getRefName()))
			: createPluginView(host, entry.getRefName());
	}
	
	/**
	 * The count is clamped at 0, so an extra release cannot drive it negative; the next
	 * getInstance then reloads views_db from disk.
	 */
	public static void release() {
		instanceCount -= 1;
		
		if (instanceCount <= 0) {
			instanceCount = 0;
			instance = null;
		}
	}
	
	/**
	 * Appends a package to the views_db_check list that ReadCheckListTask later replays. A package
	 * already present returns early, without rewriting the file.
	 */
	public static void addPackageToCheck(Context context, String packageName) {
		ArrayList list = loadPackageCheckList(context);
		if (list == null) {
			list = new ArrayList();
		}
		if (!list.contains(packageName)) {
			list.add(packageName);
		} else {
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput("views_db_check", Context.MODE_PRIVATE));
			out.writeObject(list);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Overwrites views_db with the given list. It is synchronized on the database, so overlapping
	 * SaveEntriesTask threads write one after another. Errors are swallowed, so a failed save is
	 * not reported.
	 */
	synchronized void saveEntries(Context context, ArrayList list) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput("views_db", Context.MODE_PRIVATE));
			out.writeObject(list);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Runs on a worker thread. The check list is deleted because every matching installed package
	 * is queued here. Found packages go to onMessage through messageHandler; otherwise syncing
	 * ends here.
	 */
	static void scanInstalled(ViewDatabase vdb, OverlayHost host) {
		Context context = host.getContext();
		// Flag 0 asks PackageManager for basic information on every installed application.
		List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(0);
		ArrayList foundPackages = new ArrayList();
		for (ApplicationInfo ai : installedApplications) {
			String pkg = ai.packageName;
			// Packages are chosen by name prefix alone.
			if (ViewDatabase.isFlashlightPackage(pkg))
				foundPackages.add(pkg);
		}
		context.deleteFile("views_db_check");
		if (foundPackages.size() > 0) {
			Message m = Message.obtain();
			m.obj = new Object[] { host, foundPackages };
			vdb.messageHandler.sendMessage(m);
		} else {
			vdb.syncing = false;
		}
	}
	
	/**
	 * For a non-null view in mode 2, calls onDetach with its content layout; any other view is
	 * left alone.
	 */
	public static void refreshView(BaseFlashlightView view) {
		if (view != null && view.getCurrentLayoutMode() == 2)
			view.onDetach(view.getContentLayout(false));
	}
	
	/**
	 * Because the prefix ends with a dot, a name equal to org.solbetro.flashlight itself does not
	 * match.
	 */
	public static boolean isFlashlightPackage(String packageName) {
		return packageName.startsWith("org.solbetro.flashlight.");
	}
	
	/**
	 * True when the live database holds an entry for the package, so the app can open it.
	 */
	public static boolean contains(String packageName) {
		// Requires a live instance from getInstance; with none, instance is null and this throws a
		// NullPointerException.
		return instance.findEntry(packageName) != null;
	}
	
	/**
	 * Example: "LEDLight" loads org.solbetro.flashlight.views.LEDLight. An unknown class or a
	 * failed construction returns null.
	 */
	private static BaseFlashlightView createViewByName(OverlayHost host, String viewName) {
		try {
			Class clazz = Class.forName(packageName+"."+viewName);
			return createView(host, clazz);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Always constructs a PluginView, so this never returns null.
	 */
	private static BaseFlashlightView createPluginView(OverlayHost host, String pluginName) {
		return new PluginView(host, pluginName);
	}
	
	/**
	 * Compares a live view with its stored entry and saves only when something changed. Local
	 * entries track availability alone. Plugin entries are rebuilt when the language, availability
	 * or density version differ; otherwise only an icon that failed to load (status 2) is saved
	 * again.
	 */
	private void updateEntry(BaseFlashlightView view, DataEntry entry) {
		if (entry == null) return;
		
		final int version;
		final int availability = view.getCurrentLayoutMode();
		final Context context = view.getContext();

		if (entry.isLocal()) {
			if (entry.getAvailability() != availability) {
				entry.setAvailabilityVersion(availability, entry.getVersion());
				this.saveAll(context, true);
			}
		} else {
			boolean changed;
			version = view.getScreenDensity();
			String entryLanguage = entry.getLang();
			String currentLanguage = currentLanguage();
			
			// Changed when exactly one language is null, or when both are set and differ; two
			// nulls count as unchanged. Example: stored "en" with current "de" marks the entry
			// changed.
			if ((entryLanguage != null && currentLanguage != null && !entryLanguage.equals(currentLanguage))
					|| (entryLanguage == null && currentLanguage != null)
					|| (entryLanguage != null && currentLanguage == null)) {
				changed = true;
			} else {
				changed = false;
			}
			if (changed
					|| entry.getAvailability() != availability
					|| entry.getVersion() != version) {
				entry.setAvailabilityVersion(availability, version);
				entry.refreshIcon(context, 0, 
						view, view.getUiHelper().getDensity(), true);
				entry.setDetails(view.getTitle(), 0,
						currentLanguage, view.getViewType(),
						view.getPackageTag(), view.getSuffix());
				this.saveAll(context, true);
			} else {
				if (entry.getIconStatus() == 2) {
					entry.refreshIcon(context, 0, 
							view, view.getUiHelper().getDensity(), true);
				}
			}
		}
	}
	
	/**
	 * Returns the default locale's language code, such as "en".
	 */
	private static String currentLanguage() {
		Locale currentLocale = Locale.getDefault();
		return (currentLocale == null) ? null : currentLocale.getLanguage();
	}
	
	/**
	 * Created by syncWithInstalled with this database as its listener; worker tasks post package
	 * lists to it. Null before the first sync.
	 */
	TimerHandler messageHandler;
	/**
	 * volatile because worker threads set and clear it while other threads read isSyncing.
	 */
	volatile boolean syncing;
	
	/**
	 * Returns null when the file is missing or cannot be read as a list; callers treat null as an
	 * empty list.
	 */
	static ArrayList loadPackageCheckList(Context context) {
		ArrayList list = null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput("views_db_check"));
			list = (ArrayList) in.readObject();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) {}
			}
		}
		return list;
	}
	
	/**
	 * Returns the first entry, in list order, whose stored availability is 2, which is not
	 * restricted and whose freshly built view still reports mode 2. Views built for entries that
	 * fail the last test are discarded.
	 */
	public final BaseFlashlightView findActiveView(OverlayHost host) {
		Context context = host.getContext();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			DataEntry e = (DataEntry) i.next();
			if (e.getAvailability() != 2) continue;
			if (e.isLocalRestricted(context)) continue;
			BaseFlashlightView v = viewForEntry(host, e);
			if (v != null && v.getCurrentLayoutMode() == 2)
				return v;
		}
		return null;
	}
	
	/**
	 * Looks up by name and creates and stores an entry for a newly seen plugin package; names
	 * outside the app prefix with no entry return null.
	 */
	public final BaseFlashlightView openView(OverlayHost host, String viewName) {
		return resolveView(host, viewName, false, false);
	}
	
	/**
	 * Deletes the icon file asynchronously and drops the entry from memory only; callers must save
	 * to persist the removal.
	 */
	public final void removeEntry(Context context, DataEntry entry) {
		entry.removeIcon(context);
		entries.remove(entry);
	}
	
	public final void saveAll(Context context, boolean asynch) {
		// Asynchronous saves write a copy of the list and are not awaited.
		if (asynch) {
			new Thread(new SaveEntriesTask(this, context, new ArrayList(entries))).start();
		} else {
			// Synchronous saves pass the live list itself.
			saveEntries(context, entries);
		}
	}

	/**
	 * Handles package lists posted by scanInstalled or ReadCheckListTask. A package with no entry
	 * gets one through resolveView. An entry with availability 1 is updated from a new plugin view
	 * and gets no update broadcast. Every other package gets a plugin update with the current icon
	 * setting. syncing is cleared at the end.
	 */
	@Override
	public final void onMessage(Message msg, int id) {
		if (entries == null) return;
		
		// The senders put the host at index 0 and the package list at index 1.
		Object[] params = (Object[]) msg.obj;
		OverlayHost host = (OverlayHost) params[0];
		ArrayList<String> list = (ArrayList<String>) params[1];
		for (String pkg:list) {
			DataEntry e = findEntry(pkg);
			if (e == null) {
				refreshView(resolveView(host, pkg, true, true));
			} else if (e.getAvailability() == 1) {
				BaseFlashlightView v = createPluginView(host, pkg);
				if (v != null)
					updateEntry(v, e);
				refreshView(v);
				continue;
			}
			BaseFlashlightView.sendPluginUpdate(host.getContext(), pkg, BaseFlashlightView.isPluginIconsEnabled(host.getContext()));
		}
		
		this.syncing = false;
	}

	/**
	 * Returns true only when an entry exists and its flag actually changed, which also starts a
	 * background save.
	 */
	public final boolean setEntryMarked(Context context, String refName, boolean isMarked) {
		DataEntry entry = findEntry(refName);
		if (entry != null && entry.isMarked() != isMarked) {
			entry.setMarked(isMarked);
			saveAll(context, true);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Linear search by exact refName. refName must not be null, and with duplicates the first
	 * match wins.
	 */
	public final DataEntry findEntry(String refName) {
		for (Iterator i = entries.iterator(); i.hasNext(); ) {
			DataEntry entry = (DataEntry) i.next();
			if (refName.equals(entry.getRefName()))
				return entry;
		}
		return null;
	}

	public final void flushEntries(Context context) {
		this.saveAll(context, true);
	}
	
	/**
	 * A full sync runs when the list is empty or the vdb_sync preference is not set. It reconciles
	 * local entries with knownClassNames, adds missing built-ins, saves if anything changed, then
	 * scans installed packages in the background. Otherwise only the pending check list is
	 * replayed. Both paths create a fresh messageHandler before starting their worker.
	 */
	public final void syncWithInstalled(OverlayHost host) {
		final Context context = host.getContext();
		final SharedPreferences prefs = PackageUtils.getPreferences(context);
		if (entries.size() == 0 || !prefs.getBoolean("vdb_sync", false)) {
			SharedPreferences.Editor editor = prefs.edit();
			// The flag is written before the work, so later calls take the lighter path even if
			// this sync does not finish.
			editor.putBoolean("vdb_sync", true);
			PackageUtils.save(editor);
			
			boolean changed = false;
			final int currentVersion = DeviceUtils.getAppVersion(context);
			// Cloned so that matched names can be nulled without touching the static array; names
			// still non-null afterwards are built-ins with no entry.
			final String[] knownNames = knownClassNames.clone();
			int entriesSize = entries.size();
			final int length = knownNames.length;
			// Local entries are matched against the built-in views; unmatched ones are removed
			if (entriesSize > 0) {
				int i = 0;
				// Example: with entries [A local and unknown, B], removing A at i = 0 sets i to -1
				// and the size to 1, so i++ revisits index 0, which now holds B.
				while (i < entriesSize) {
					boolean unmatched = true;
					final DataEntry e = (DataEntry) entries.get(i);
					if (e.isLocal() && length > 0) {
						String className = e.getRefName();
						int j = 0;
						while (j < length) {
							if (knownNames[j] != null && knownNames[j].equals(className)) {
								unmatched = false;
								knownNames[j] = null;
								// If the stored version differs from the app version, the entry's
								// details are rebuilt from a fresh instance; an equal version
								// leaves the entry as it is.
								if (currentVersion != e.getVersion()) {
									BaseFlashlightView v = createViewByName(host, className);
									e.setAvailabilityVersion(
											v.getCurrentLayoutMode(), currentVersion);
									// Local icons record the menu resource id; no view is passed,
									// so no file is written.
									e.refreshIcon(context, v.getMenuRes(),
											null, 0, false);
									e.setDetails(v.getTitle(), v.getTitleResId(),
											null, v.getViewType(),
											v.getPackageTag(), v.getSuffix());
									changed = true;
									refreshView(v);
								}
								break;
							} else {
								j++;
							}
						}
						if (unmatched) {
							removeEntry(context, e);
							changed = true;
							i--;
							entriesSize--;
						}
					}
					i++;
				}
			}
			if (length > 0) {
				for (int i = 0; i < length; i++)
					if (knownNames[i] != null) {
						BaseFlashlightView v = createViewByName(host, knownNames[i]);
						// New local entries get no language and the current app version; the icon
						// step records only the resource id, because no view is passed.
						createEntry(
								context, knownNames[i], true, 
								v.getCurrentLayoutMode(), null, v.getMenuRes(),
								currentVersion, v.getTitle(), v.getTitleResId(),
								null, true, 0, v.getViewType(), v.getPackageTag(),
								v.getSuffix());
						refreshView(v);
						changed = true;
					}
			}

			if (changed)
				saveAll(context, true);
			
			// Stays true until scanInstalled or onMessage clears it.
			syncing = true;
			// The handler must exist before the thread starts, because the task posts to it.
			messageHandler = new TimerHandler(this);
			new Thread(new ScanInstalledTask(this, host)).start();
		} else {
			messageHandler = new TimerHandler(this);
			new Thread(new ReadCheckListTask(this, host)).start();
		}
	}
	
	/**
	 * Looks the entry up by getViewName; nothing happens when no entry matches.
	 */
	public final void updateEntryFor(BaseFlashlightView view) {
		updateEntry(view, findEntry(view.getViewName()));
	}

	public final boolean isSyncing() {
		return syncing;
	}
	
	/**
	 * Returns the live list, not a copy; callers that change it must save the change themselves.
	 */
	public final ArrayList getEntries() {
		return entries;
	}
	
}
