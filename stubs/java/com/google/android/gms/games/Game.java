// Stand-in for Play services' Game: the current game, carried as an Intent extra and holding no data.
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

public class Game implements Parcelable
{
	Game()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}
}
