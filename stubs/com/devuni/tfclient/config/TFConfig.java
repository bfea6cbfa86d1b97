// Stand-in for the maker's com.devuni.tfclient.config.TFConfig library class, written from this app's calls.
package com.devuni.tfclient.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The configuration the broadcast API answers "load_c" with (extra "lcfg"): whether the app has
 * the LED torch, whether it has levels, whether the LED is available, the highest level, whether
 * another app holds the light and its name, and the app's lights.
 */
public final class TFConfig implements Parcelable
{
	private final boolean led;
	private final boolean levels;
	private final boolean ledAvailable;
	private final int maxLevel;
	private final boolean external;
	private final String externalName;
	private final ArrayList<TFConfigLight> lights;

	public TFConfig(boolean led, boolean levels, boolean ledAvailable, int maxLevel, boolean external, String externalName, ArrayList<TFConfigLight> lights)
	{
		this.led = led;
		this.levels = levels;
		this.ledAvailable = ledAvailable;
		this.maxLevel = maxLevel;
		this.external = external;
		this.externalName = externalName;
		this.lights = lights;
	}

	/**
	 * Whether the app has the LED torch.
	 */
	public boolean isEnabled()
	{
		return led;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(led ? 1 : 0);
		out.writeInt(levels ? 1 : 0);
		out.writeInt(ledAvailable ? 1 : 0);
		out.writeInt(maxLevel);
		out.writeInt(external ? 1 : 0);
		out.writeString(externalName);
		out.writeTypedList(lights);
	}

	public static final Parcelable.Creator<TFConfig> CREATOR = new Parcelable.Creator<TFConfig>()
	{
		@Override
		public TFConfig createFromParcel(Parcel in)
		{
			return new TFConfig(in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt(), in.readInt() != 0, in.readString(), in.createTypedArrayList(TFConfigLight.CREATOR));
		}

		@Override
		public TFConfig[] newArray(int size)
		{
			return new TFConfig[size];
		}
	};
}
