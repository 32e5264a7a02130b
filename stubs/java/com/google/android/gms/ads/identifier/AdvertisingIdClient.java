// Stand-in for Play services' AdvertisingIdClient: answers one random advertising ID for the process, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives a random per-process ID, tracking never limited, unlike Play services, which reports the
 * device's ID.
 */
public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String mId;
		private final boolean mLimitAdTrackingEnabled;

		private Info(String id, boolean limitAdTrackingEnabled)
		{
			mId = id;
			mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId()
		{
			return mId;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return mLimitAdTrackingEnabled;
		}
	}

	private static final String ADVERTISING_ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		return new Info(ADVERTISING_ID, false);
	}
}
