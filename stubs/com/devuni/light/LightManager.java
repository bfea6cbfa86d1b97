// Stand-in for the maker's com.devuni.light.LightManager library class, written from this app's calls.
package com.devuni.light;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Finds the device's torch: the first camera (a back-facing one first) whose characteristics say
 * FLASH_INFO_AVAILABLE. Where no camera has a flash, the holder stays without mode and light, and
 * the app reports that there is no torch.
 */
public final class LightManager
{
	private static Context appContext;
	private static LightHolder holder;

	/**
	 * The application's one holder. existingOnly (true on the switch-off paths) hands it out as it is;
	 * false also sets the torch up when it is not yet set up.
	 */
	public static LightHolder getHolder(Context context, boolean existingOnly)
	{
		Context app = context.getApplicationContext();
		if (holder == null || app != appContext)
		{
			appContext = app;
			holder = new LightHolder();
		}

		if (!existingOnly)
		{
			if (holder.light == null)
				findTorch(app, holder);
			if (holder.light != null)
				holder.light.register();
		}
		return holder;
	}

	/**
	 * The device's torch, as the holder has it (null where there is none).
	 */
	public static LightInfo get(Context context, boolean existingOnly)
	{
		return getHolder(context, existingOnly).light;
	}

	private static void findTorch(Context context, LightHolder holder)
	{
		CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
		if (manager == null)
			return;

		String found = null;
		CameraCharacteristics foundChars = null;
		try
		{
			for (String id : manager.getCameraIdList())
			{
				CameraCharacteristics chars = manager.getCameraCharacteristics(id);
				if (!Boolean.TRUE.equals(chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
					continue;
				Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
				if (found == null || (facing != null && facing.intValue() == CameraCharacteristics.LENS_FACING_BACK))
				{
					found = id;
					foundChars = chars;
					if (facing != null && facing.intValue() == CameraCharacteristics.LENS_FACING_BACK)
						break;
				}
			}
		}
		catch (CameraAccessException e)
		{
			found = null;
		}

		if (found != null)
		{
			holder.light = new LightInfo(holder, manager, found, foundChars);
			holder.mode = new TorchMode(holder.light);
		}
	}
}
