/*
 * Serializable record for one selectable light view, kept in the list ViewDatabase stores. A view
 * is either built into the app (local) or comes from another package. Besides the reference name,
 * availability mode, version, display details, store ids and a marked flag, it manages the icon.
 * Local entries take their icon from a resource id. Other entries cache the view's widget icon as
 * a private PNG named from refName: saveIconBitmap writes it (often through SaveIconTask),
 * loadIcon reads it and DeleteIconTask deletes it. iconStatus is 0 after refreshIcon, 1 after a
 * successful load and 2 when loading a non-local file produced no bitmap.
 */
package org.solbetro.flashlight.ui.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.devuni.helper.ConfigHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.solbetro.flashlight.views.AdditionalLights;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.LEDLight;

public class DataEntry implements Serializable {
	/**
	 * Fixed so entries already written to views_db still deserialize. Changing it makes the stored
	 * list unreadable, and ViewDatabase then starts with an empty list.
	 */
	private static final long serialVersionUID = -2816963918229827508L;

	/**
	 * True for views built into the app, whose refName is a simple class name; false for entries
	 * whose refName is a package name.
	 */
	private boolean isLocal;
	private String refName;
	
	/**
	 * Last layout mode reported by the view; findActiveView only considers entries with mode 2.
	 */
	private int availability;
	/**
	 * For local entries this is the app version at sync time; for other entries it is the view's
	 * screen density value.
	 */
	private int version;
	
	private String viewName;
	private int localNameRes;
	
	private String lang;
	private boolean isMarked;
	
	private int market;
	private String marketId;
	private String marketWebId;
	
	private int iconStatus;
	/**
	 * Drawable resource id used by local entries; 0 means no icon.
	 */
	private int localIconRes;
	
	/**
	 * Encodes the bitmap as a full-quality PNG into this entry's private icon file. Any error is
	 * swallowed, so a failed save is not reported and loadIcon later leaves iconStatus at 2.
	 */
	final void saveIconBitmap(Context context, BitmapDrawable drawable) {
		FileOutputStream out = null;
		try {
			Bitmap bm = drawable.getBitmap();
			// On old platform versions the icon is redrawn into an ARGB_8888 bitmap before saving
			if (DeviceUtils.getSdkVersion() <= 3) {
				Bitmap newbm = Bitmap.createBitmap(
						bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newbm);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bm, 0, 0, paint);
				bm = newbm;
			}
			// MODE_PRIVATE replaces any earlier file with the same name.
			out = context.openFileOutput(iconFileName(), Context.MODE_PRIVATE);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception e) {}
			}
		}
	}
	
	final String iconFileName() {
		// The file name depends only on refName, so saving, loading and deleting all find the same
		// file; refName must be set before any of them run. Example: refName
		// "org.solbetro.flashlight.x" gives "lsicn_org.solbetro.flashlight.x".
		return "lsicn_"+refName;
	}
	
	public final int getIconStatus() {
		return iconStatus;
	}
	
	/**
	 * Local entries return the resource drawable, or null when localIconRes is 0, with status 1
	 * either way. Other entries start at status 2, which becomes 1 only when the file decodes to a
	 * bitmap and the helper wraps it.
	 */
	public final Drawable loadIcon(Context context, DisplayHelper uiHelper) {
		Drawable icon = null;
		if (isLocal) {
			iconStatus = 1;
			if (localIconRes != 0) {
				icon = uiHelper.getDrawable(localIconRes);
			}
		}
		else {
			iconStatus = 2;
			FileInputStream in = null;
			try {
				in = context.openFileInput(iconFileName());
				Bitmap bm = BitmapFactory.decodeStream(in);
				BitmapDrawable bd = uiHelper.createDrawable(bm);
				// decodeStream gives null for an image it cannot decode, and a missing file
				// throws. In both cases the status stays 2, which ViewDatabase uses to request a
				// fresh icon.
				if (bm != null && bd != null) {
					iconStatus = 1;
				}
				icon = bd;
			} catch (Exception e) {
				icon = null;
			} finally {
				if (in != null) {
					try { in.close(); } catch (Exception e) {}
				}
			}
		}
		return icon;
	}
	
	/**
	 * Keeps isLocal and refName and overwrites only the two numbers.
	 */
	public final void setAvailabilityVersion(int availability, int version) {
		setEntryInfo(isLocal, refName, availability, version);
	}

	/**
	 * Local entries have no icon file, so nothing is deleted. The deletion runs on its own thread
	 * and is not awaited.
	 */
	public final void removeIcon(Context context) {
		if (!isLocal) {
			new Thread(new DeleteIconTask(this, context)).start();
		}
	}
	
	/**
	 * Resets iconStatus to 0. Local entries only record the resource id. Other entries save the
	 * view's widget icon at the given scaling, on a new thread when threaded is true or before
	 * returning otherwise. With no view or no icon, nothing is written and any old file stays.
	 */
	public final void refreshIcon(Context context, int localIconRes, 
			BaseFlashlightView view, int scaling, boolean threaded) {
		BitmapDrawable bitmapCache = null;
		iconStatus = 0;
		if (isLocal) {
			this.localIconRes = localIconRes;
		}
		else
		if (view != null) {
			bitmapCache = view.getWidgetIcon(scaling);
			if (bitmapCache != null) {
				if (threaded) {
					new Thread(new SaveIconTask(this, context, bitmapCache))
							.start();
				} else {
					saveIconBitmap(context, bitmapCache);
				}
			}
		}
	}

	/**
	 * Replaces all display and store fields together. A null lang means no recorded language,
	 * which updateEntry treats as different from any current language.
	 */
	public final void setDetails(String viewName, int localNameRes,
			String lang, int market, String marketId, String marketWebId) {
		this.viewName = viewName;
		this.localNameRes = localNameRes;
		this.lang = lang;
		this.market = market;
		this.marketId = marketId;
		this.marketWebId = marketWebId;
	}
	
	public final void setMarked(boolean isMarked) {
		this.isMarked = isMarked;
	}
	
	public final void setEntryInfo(boolean isLocal, String refName, 
			int availability, int version) {
		this.isLocal = isLocal;
		this.refName = refName;
		this.availability = availability;
		this.version = version;
	}
	
	public final String getLang() {
		return lang;
	}
	
	/**
	 * True only for a local LEDLight or AdditionalLights entry on a restricted device, and then
	 * whatever its isRestricted returns. viewForEntry and findActiveView skip such
	 * entries.
	 */
	public final boolean isLocalRestricted(Context context) {
		if (isLocal) {
			if (ConfigHelper.isManaged(context)) {
				// For local entries refName holds a simple class name, so it is compared with the
				// view classes' simple names.
				if (refName.equals(LEDLight.class.getSimpleName()))
					return LEDLight.isRestricted(context);

				if (refName.equals(AdditionalLights.class.getSimpleName()))
					return AdditionalLights.isRestricted(context);
			}
		}
		return false;
	}
	
	/**
	 * Local entries prefer the string resource. If the id is 0 or the lookup throws, the stored
	 * viewName is returned, which may be null.
	 */
	public final String getName(Context context) {
		if (isLocal && localNameRes != 0) {
			try {
				return context.getString(localNameRes);
			} catch (Exception e) {
			}
		}
		return viewName;
	}
	
	public final boolean isLocal() {
		return isLocal;
	}
	
	public final boolean isMarked() {
		return isMarked;
	}
	
	public final String getRefName() {
		return refName;
	}
	
	public final int getMarket() {
		return market;
	}
	
	public final String getMarketId() {
		return marketId;
	}
	
	public final String getMarketWebId() {
		return marketWebId;
	}
	
	public final int getAvailability() {
		return availability;
	}
	
	public final int getVersion() {
		return version;
	}
}
