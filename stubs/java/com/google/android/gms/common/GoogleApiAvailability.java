// Stand-in for Play services' GoogleApiAvailability: the services are always available, so there is never an error to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return sInstance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	// Shows nothing and says so.
	public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode)
	{
		return false;
	}
}
