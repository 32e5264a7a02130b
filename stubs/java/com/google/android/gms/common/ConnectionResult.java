// Stand-in for Play services' ConnectionResult: the availability codes, and a failure that may carry a resolution the caller can start.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SERVICE_INVALID = 9;

	private final int mStatusCode;
	private final PendingIntent mResolution;

	public ConnectionResult(int statusCode, PendingIntent resolution)
	{
		mStatusCode = statusCode;
		mResolution = resolution;
	}

	public int getErrorCode()
	{
		return mStatusCode;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
