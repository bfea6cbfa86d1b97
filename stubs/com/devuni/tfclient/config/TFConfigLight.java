// Stand-in for the maker's com.devuni.tfclient.config.TFConfigLight library class, written from this app's calls.
package com.devuni.tfclient.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One light of the app as the broadcast API lists it: its reference name, shown name, version,
 * availability and store data.
 */
public final class TFConfigLight implements Parcelable
{
	private final String refName;
	private final String name;
	private final int version;
	private final int availability;
	private final int market;
	private final String marketId;
	private final String marketWebId;

	public TFConfigLight(String refName, String name, int version, int availability, int market, String marketId, String marketWebId)
	{
		this.refName = refName;
		this.name = name;
		this.version = version;
		this.availability = availability;
		this.market = market;
		this.marketId = marketId;
		this.marketWebId = marketWebId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(refName);
		out.writeString(name);
		out.writeInt(version);
		out.writeInt(availability);
		out.writeInt(market);
		out.writeString(marketId);
		out.writeString(marketWebId);
	}

	public static final Parcelable.Creator<TFConfigLight> CREATOR = new Parcelable.Creator<TFConfigLight>()
	{
		@Override
		public TFConfigLight createFromParcel(Parcel in)
		{
			return new TFConfigLight(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString());
		}

		@Override
		public TFConfigLight[] newArray(int size)
		{
			return new TFConfigLight[size];
		}
	};
}
