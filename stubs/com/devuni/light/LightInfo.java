// Stand-in for the maker's com.devuni.light.LightInfo library class, written from this app's calls.
package com.devuni.light;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * The camera flash as a torch, through CameraManager: on and off with setTorchMode (API 23+), and
 * strength levels with turnOnTorchWithStrengthLevel where the camera reports more than one (API 33+):
 * the app gets at most three, spread over the camera's range, the top one the brightest.
 * controller is the mode that has the torch lit, null while no mode does.
 */
public final class LightInfo
{
	public TorchMode controller;

	private final LightHolder holder;
	private final CameraManager manager;
	private final String cameraId;
	final int maxLevel;
	final int defaultLevel;
	private final int torchMax;
	private boolean lit;
	private Callback callback;

	LightInfo(LightHolder holder, CameraManager manager, String cameraId, CameraCharacteristics chars)
	{
		this.holder = holder;
		this.manager = manager;
		this.cameraId = cameraId;

		int max = 1;
		int def = 1;
		if (Build.VERSION.SDK_INT >= 33)
		{
			Integer m = chars.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
			Integer d = chars.get(CameraCharacteristics.FLASH_INFO_STRENGTH_DEFAULT_LEVEL);
			if (m != null && m.intValue() > 1)
			{
				max = m.intValue();
				def = (d != null && d.intValue() >= 1 && d.intValue() <= max) ? d.intValue() : max;
			}
		}
		torchMax = max;
		maxLevel = Math.min(max, 3);
		defaultLevel = (def * maxLevel + max - 1) / max;
	}

	/**
	 * Whether this SDK can switch the torch (setTorchMode came with API 23).
	 */
	public boolean isSupported()
	{
		return Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * The owner, or with null whichever mode has it, stops being the torch's controller. A lit
	 * torch stays lit.
	 */
	public void release(Context context, Object owner)
	{
		if (owner == null || owner == controller)
			controller = null;
	}

	/**
	 * Listens to the torch state for the holder's life, so the holder knows when another app has
	 * the camera.
	 */
	void register()
	{
		if (callback == null && isSupported())
		{
			callback = new Callback();
			manager.registerTorchCallback(callback, new Handler(Looper.getMainLooper()));
		}
	}

	/**
	 * Lights the torch, at the level where the camera has levels. Returns whether it is lit.
	 */
	boolean on(int level)
	{
		if (!isSupported())
			return false;
		try
		{
			if (maxLevel > 1)
				manager.turnOnTorchWithStrengthLevel(cameraId, 1 + (level - 1) * (torchMax - 1) / (maxLevel - 1));
			else
				manager.setTorchMode(cameraId, true);
			lit = true;
			return true;
		}
		catch (CameraAccessException e)
		{
			return false;
		}
	}

	void off()
	{
		if (!isSupported())
			return;
		lit = false;
		try
		{
			manager.setTorchMode(cameraId, false);
		}
		catch (CameraAccessException e)
		{
		}
	}

	private final class Callback extends CameraManager.TorchCallback
	{
		@Override
		public void onTorchModeUnavailable(String id)
		{
			if (cameraId.equals(id))
			{
				// Another app has the camera, which turns the torch off.
				holder.external = true;
				if (controller != null)
					controller.lost();
			}
		}

		@Override
		public void onTorchModeChanged(String id, boolean enabled)
		{
			if (cameraId.equals(id))
			{
				holder.external = false;
				// Switched off outside the app, which loses the torch as another app taking it does.
				if (!enabled && lit)
				{
					lit = false;
					holder.mode.lost();
				}
			}
		}
	}
}
